/*
 * Draws one avatar part for the CharacterObject it is attached to, picking one sprite from a
 * character sprite sheet and placing it relative to that character's screen position. setData
 * stores the part's identity, per-direction z-orders and animation; setCode chooses the sheet by
 * code and the paint colour. update follows the animation so the sprite index changes only when
 * the frame does. render looks the sheet up again on each call, optionally applies the
 * colour-paint shader, and stores the drawn quad's corners so pick can hit-test them later.
 */
package com.prinolor.avatar;

import com.prinolor.common.ARAConst;
import com.prinolor.common.RenderObject;
import com.prinolor.common.eDirection;
import com.prinolor.gdx.ZOrder;
import com.prinolor.queue.SpriteManager;
import com.prinolor.scenes.main.Command;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.util.ResourceManager;
import com.prinolor.util.SpriteAnimationInstance;
import com.prinolor.util.SpriteInfo;
import com.prinolor.util.SpriteTexture;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.scenes.scene2d.Stage;

import java.io.DataOutputStream;
import java.io.IOException;

public class PartsObject extends RenderObject {
	/**
	 * Raised by every constructor call and lowered by dispose, so it counts live parts as long as
	 * each is disposed exactly once.
	 */
	public static int instanceCount = 0;
	
	/**
	 * Owning character; getZOrder reads its direction without a null check, while render skips
	 * drawing while it is null.
	 */
	public CharacterObject characterObject = null;
	
	public Color maskColor = new Color(Color.GRAY);
	
	public float drawZ = 0;
	
	private int mID = 0;
	private ePartsType mType = ePartsType.PT_PARTS;
	private String mName = "";
	private String mCode = "";
	/**
	 * One z-order per direction, indexed by eDirection ordinal; the length is DIR_MAX's ordinal,
	 * so DIR_MAX itself has no slot.
	 */
	private int[] mZOrders = new int[eDirection.DIR_MAX.ordinal()];
	private ShaderProgram mShader = null;
	private boolean mUseShader = false;
	
	private int mCurrentFrame = -1;
	private SpriteAnimationInstance mAnimation = null;
	
	/**
	 * Four corners of three floats each, filled by buildVertices during render and read by pick; a
	 * first value of 0 means there is nothing to hit.
	 */
	private float[] mVertices = new float[4*3];
	
	private String keyCode = "";
	public Color keyColor = new Color(Color.GRAY);
	
	/**
	 * Index of the sprite within the sheet; it stays -1 until setCode, setSpriteKey_ or a frame
	 * change in update sets it.
	 */
	private int keyInfo = -1;
	
	protected FrameBuffer tempFB = null;
	/**
	 * Sheet last looked up for keyCode; render refreshes it on every call, so getPy sees the
	 * result of the latest lookup.
	 */
	protected SpriteTexture memSt = null;
	
	/**
	 * Alpha applied to the batch colour; while runFade is set, each render lowers it by 0.02, so
	 * starting from 1.0 it reaches 0 after about 50 calls, and then runFade turns itself off.
	 */
	public float alphaGlobal = 1.0f;
	public boolean runFade = false;
		
	public PartsObject() {
		instanceCount++;
		
		mShader = ResourceManager.instance.getColorPaintShader();
	}
	
	public boolean isUseShader() {
		return mUseShader;
	}
	
	public int getID() {
		return mID;
	}
	
	public ePartsType getType() {
		return mType;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getCode() {
		return mCode;
	}
	
	/**
	 * Returns the z-order stored for the owner's current direction; a direction whose ordinal
	 * falls outside the array, such as DIR_MAX, yields 0.
	 */
	public int getZOrder() {
		eDirection dir = characterObject.getDirection();
		if (dir.ordinal() < mZOrders.length) {
			return mZOrders[dir.ordinal()];
		}
		return 0;
	}
	
	/**
	 * A PT_LINK part gets its own new animation instead of ani, and update advances it itself; for
	 * the other types update only reads ani's current frame.
	 */
	public void setData(SpriteAnimationInstance ani,	int id, ePartsType type, String name, String code, boolean useshader, int zdown, int zup, int zright, int zleft) {
		mAnimation = ani;
		
		if (type == ePartsType.PT_LINK) {
			mAnimation = new SpriteAnimationInstance();
		}
		
		mID = id;
		mType = type;
		mName = name;
		mCode = code;
		mZOrders[eDirection.DIR_DOWN.ordinal()] = zdown;
		mZOrders[eDirection.DIR_UP.ordinal()] = zup;
		mZOrders[eDirection.DIR_RIGHT.ordinal()] = zright;
		mZOrders[eDirection.DIR_LEFT.ordinal()] = zleft;
		
		mUseShader = useshader;
		
		maskColor.set(Color.GRAY);
	}
		
	/**
	 * Sets the sprite index directly; the next frame change seen by update overwrites it.
	 */
	public boolean setSpriteKey_(int pos) {
		keyInfo = pos;
		return true;
	}
	
	/**
	 * Forces the next update to treat the animation's frame as new and reload keyInfo, unless that
	 * frame is also -1.
	 */
	public void resetAnimation() {
		mCurrentFrame = -1;
	}
		
	public void update(float fDeltaTime) {
		if (mAnimation != null && mAnimation.currentAnimation != null) {
			if (mType == ePartsType.PT_LINK) {
				mAnimation.update(fDeltaTime);
			}
			
			// keyInfo reloads only on a frame change, so a value set in between by setSpriteKey_
			// or setCode survives until then.
			if (mCurrentFrame != mAnimation.currentFrame) {
				mCurrentFrame = mAnimation.currentFrame;
				
				keyInfo = mAnimation.getFrameKey();
			}
		}	
	}
	
	public void preRender(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
		zOrder = ZOrder.getZOrder();
	}
	
	/**
	 * The colour is packed as 0xRRGGBB; for example, 0xFF0000 gives pure red in keyColor, which
	 * becomes the shader's mask colour.
	 */
	public void setCode(String code, int color) {
		keyCode = code;
		
		// Default sprite index, used when there is no animation to supply a frame key.
		keyInfo = 0;
		
		Color.rgb888ToColor(keyColor, color);
		
		memSt = SpriteManager.instance.getCharSprite(keyCode);
		
		if (mAnimation != null) {
			if (mType == ePartsType.PT_LINK) {
				// A link part with no animation yet loads the "user" animation and builds
				// automatic frames sized by the sheet's info count; when no sheet was found, the
				// animation is still assigned but no frames are built.
				if (mAnimation.currentAnimation == null) {
					mAnimation.reset();
					mAnimation.currentAnimation = ResourceManager.instance.getAnimation("user", 99999);
					if (memSt != null) {
						mAnimation.currentAnimation.createAutoFrames(memSt.getInfoSize());
					}
				}
			}
			
			if (mAnimation.currentAnimation != null) {
				keyInfo = mAnimation.getFrameKey();
			}
		}		
	}
	
	/**
	 * Returns 0 when no sheet is loaded, -1 when the sheet has no sprite at keyInfo, and otherwise
	 * the sprite's py.
	 */
	public int getPy() {
		if (memSt == null) return 0;
		
		int py = -1;
		SpriteInfo si = memSt.getSprite(keyInfo);
		if (si != null) {		
			py = si.py;
		}
		
		return py;
	}
	
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
		if (characterObject == null || SpriteManager.instance == null) {
			return;
		}
				
		// Each missing piece (sheet, sprite, texture list, texture) ends the call without drawing
		// and leaves mVertices as they were.
		memSt = SpriteManager.instance.getCharSprite(keyCode);
		if (memSt == null) return;
		
		SpriteInfo si = memSt.getSprite(keyInfo);
		if (si == null) return;
		
		if (memSt.textureArray.size < 1) return;
		
		if (si.texture == null) return;
				
		// Screen position adjusted by the sprite's offsets; for example, screenPos.x 100, offset
		// 10, avatarSpritePX 40 and px 5 give 100-10-40+5+18 = 73. dy reaches the sprite's bottom
		// edge (py + h), so canvasSize.y - dy is the y-up bottom-left corner the batch expects.
		float dx = characterObject.screenPos.x - characterObject.screenPosOffset.x - ARAConst.avatarSpritePX + si.px + 18;
		float dy = characterObject.screenPos.y - characterObject.screenPosOffset.y - ARAConst.avatarSpritePY + si.py + si.h;
		
		ZOrder.getZOrder();
		
		// The shader is used only when the part asks for it and, while a GameScreen exists, the
		// Command flag also allows it.
		boolean bShader = mUseShader;
		if (bShader && GameScreen.instance != null) {
			bShader = Command.instance.useShader;
		}
		
		if (bShader) {
			sb.setShader(mShader);
			mShader.setUniformf("u_maskColor", keyColor);
		} else {
			sb.setShader(null);
		}

		// The batch colour persists, so this alpha also applies to any later draws until something
		// resets it.
		sb.setColor(1.0f, 1.0f, 1.0f, alphaGlobal);
		
		if (runFade) {
			alphaGlobal -= 0.02f;
			if (alphaGlobal < 0.0f) {
				alphaGlobal = 0.0f;
				runFade = false;
			}
		}
		
		
		// A zero-sized sprite draws nothing and clears the pick quad, so pick returns null for it.
		if (si.w == 0 && si.h == 0) {
			mVertices[0] = 0;
		} else {
			buildVertices(mVertices, dx, characterObject.canvasSize.y - dy, si.w, si.h);
			
			// Draws the w-by-h source region at si.x, si.y of the texture at the same size,
			// without flipping.
			sb.draw(si.texture, dx, characterObject.canvasSize.y - dy, si.w, si.h, si.x, si.y, si.w, si.h, false, false);
		}
		
		// Restores the default shader so later draws in the same batch are not painted.
		if (bShader) {
			sb.setShader(null);
		}
	}
		
	public void renderOthers(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
		
	}
	
	public void dispose() {
		instanceCount--;
	}
	
	public void reuse() {
		
	}
	
	/**
	 * Record layout: id byte, name length byte plus name bytes, code length byte plus code bytes,
	 * then one byte per direction z-order. writeByte keeps only the low 8 bits, and writeBytes
	 * keeps the low byte of each char; for example, the name "hat" is written as 3, 'h', 'a', 't'.
	 * IO errors are printed, not thrown.
	 */
	public void save(DataOutputStream out) {
		if (out != null) {
			try {
				out.writeByte(mID);
				out.writeByte(mName.length());
				out.writeBytes(mName);
				out.writeByte(mCode.length());
				out.writeBytes(mCode);
				for (int z : mZOrders) {
					out.writeByte(z);
				}
			} catch (IOException e) { e.printStackTrace(); }
		}
	}
		
	/**
	 * Tests the ray against the triangles that pickIndices form from the stored corners, with 3
	 * floats per vertex.
	 */
	public RenderObject pick(Ray ray) {
		if (mVertices[0] == 0) return null;
		
		if (Intersector.intersectRayTriangles(ray, mVertices, pickIndices, 3, pickV)) {
			return this;
		}
		
		return null;
	}
		
	@Override
	public boolean touchDown(Stage stage, int screenX, int screenY, int pointer, int button) {
		System.out.println("partsobject touchdown");
		return false;
	}
	
	@Override
	public boolean touchUp(Stage stage, int screenX, int screenY, int pointer, int button) {
		System.out.println("partsobject touchup");
		return false;
	}
}
