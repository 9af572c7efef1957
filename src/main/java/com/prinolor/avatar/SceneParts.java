/*
 * Draws one piece of a scene object and its attached item buttons. It draws the current animation
 * frame, taken from the object sprite set named by keyCode, at the owner's screen position. It
 * then draws an item button at each of the frame's color points. update copies the frame key from
 * the animation only when the animation marks a change, and setCode chooses the sprite set. render
 * looks up the sprite again on every frame and leaves a picking quad in vertices, which pick tests
 * rays against. setAnimationInstance must be called before setCode, because setCode dereferences
 * the animation.
 */
package com.prinolor.avatar;

import com.prinolor.SogonSogonApp;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.common.ColorPoint;
import com.prinolor.common.RenderObject;
import com.prinolor.gdx.ZOrder;
import com.prinolor.queue.SpriteManager;
import com.prinolor.tables.ItemTable;
import com.prinolor.ui.Icon;
import com.prinolor.ui.NumberImage;
import com.prinolor.util.ResourceManager;
import com.prinolor.util.SpriteAnimationInstance;
import com.prinolor.util.SpriteInfo;
import com.prinolor.util.SpriteTexture;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

public class SceneParts extends RenderObject {
	public SceneObject sceneObject = null;
	public float drawZ = 0.0f;
	
	private SpriteAnimationInstance mAnimation = null;
	
	/**
	 * Picking geometry built from the last drawn frame. A first value of 0 tells pick there is
	 * nothing to hit.
	 */
	public float[] vertices = new float[12];
	
	private String keyCode = "";
	/**
	 * -1 means no frame has been chosen yet, and getSpriteInfo then returns null.
	 */
	private int keyInfo = -1;
	private SpriteTexture memSt = null;
	
	public void setAnimationInstance(SpriteAnimationInstance ani) {
		mAnimation = ani;
	}

	public void update(float fDeltaTime) {
		if ((mAnimation != null) && (mAnimation.changed == true)) {
			// Clearing the flag makes the frame key update only once for each animation change.
			mAnimation.changed = false;
			keyInfo = mAnimation.getFrameKey();
		}
	}

    public void preRender(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
		zOrder = ZOrder.getZOrder();
    }
    
    public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
    	if (sceneObject == null) {
    		return;
    	}

    	if (SpriteManager.instance == null) {
    		SogonSogonApp.instance.criticalExit("SpriteManager instance is NULL");
    	}
    	
		// Looked up again each frame instead of relying on the copy that setCode stored.
		memSt = SpriteManager.instance.getObjectSprite(keyCode);
		if (memSt == null) {
			return;
		}
			
		SpriteInfo si = memSt.getSprite(keyInfo);
		if ((si == null) || (si.texture == null)) {
			return;
		}
			
		// Horizontal position is the owner's screen x plus its offset, plus the sprite's px, minus
		// its origin ox, plus 18. For example, 100 + 0 + 5 - 10 + 18 = 113.
		float dx = sceneObject.screenPos.x + sceneObject.screenPosOffset.x + si.px - si.ox + 18;
		// Vertical position is measured downward in screen space and flipped at draw time. For
		// example, h 40, screen y 200 and oy 30 give 40 + 200 - 30 + 36 = 246, drawn at 720 - 246
		// = 474 on a 720-high canvas.
		float dy = si.h + sceneObject.screenPos.y + sceneObject.screenPosOffset.y - si.oy + 36;
		
		ZOrder.getZOrder();
		dx += (float)sceneObject.offsetX;
		dy += (float)sceneObject.offsetY;
		
		// The color paint shader applies only to the sprite. It is removed again before the
		// buttons are drawn, so they use the default shader.
		ShaderProgram shader = ResourceManager.instance.getColorPaintShader();
		sb.setShader(shader);
		shader.setUniformf("u_maskColor", sceneObject.maskColor);
		sb.setColor(sceneObject.getDrawColor());
		sb.draw(si.texture, dx, sceneObject.canvasSize.y - dy,
				si.w, si.h, si.x, si.y, si.w, si.h, false, false);
		
		// A zero-size frame clears vertices[0], so pick ignores this part.
		if ((si.w == 0) && (si.h == 0)) {
			vertices[0] = 0;
        } else {
            RenderObject.buildVertices(vertices, dx, sceneObject.canvasSize.y - dy, si.w, si.h);
        }

		sb.setShader(null);
		
		if (si.colorPoints.size > 0) {
			// Color point i is paired with the owner's item i. A point is skipped when it has no
			// item, no table entry or no button.
			for(int i=0; i < si.colorPoints.size; i++) {
				ColorPoint point = si.colorPoints.get(i);
				CoreItem coreitem = sceneObject.getItem(i);
				if (coreitem != null) {
					ItemTable.ItemData itemdata = ItemTable.instance.get(coreitem.code);
					if (itemdata != null) {
						Button btn = sceneObject.getItemButton(i);
						if (btn != null) {
							// Centers the button horizontally on the point. The point's y is
							// measured from the top of the frame (dy - si.h), and half the button
							// height is added before the flip.
							float ox = point.x + dx - btn.getWidth() / 2;
							float oy = dy - si.h + point.y + btn.getHeight() / 2;

							NumberImage ni = btn.findActor("niCount");
							if (ni != null) {
								// The count is shown only for more than one item. Otherwise the
								// label is blank.
								if (coreitem.count > 1) {
									ni.setValue(String.valueOf(coreitem.count));
								} else {
									ni.setValue("");
								}
							}
	
							Icon icon = btn.findActor("Icon");
							if (icon != null) {
								// Tints the icon with the item's packed RGB888 color.
								Color.rgb888ToColor(icon.maskColor, coreitem.color);
								icon.setDrawable(BiscuitImage.getIcon(itemdata.icon));
							}
							
							btn.setPosition(ox, sceneObject.canvasSize.y - oy);
							btn.draw(sb, 1.0f);
						}
					}
				}
			}
		}
    }

    public void renderOthers(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
    }

    public void dispose() {
    	memSt = null;
    }

	public void reuse() {
	}

	public SpriteInfo getSpriteInfo() {
		// Returns null until a sprite set has been fetched and a frame key has been set.
		if ((memSt != null) && (keyInfo != -1)) {
			return memSt.getSprite(keyInfo);
		}
		return null;
	}
	
	public RenderObject pick(Ray ray) {
		if (vertices[0] == 0) {
			return null;
		} else if (Intersector.intersectRayTriangles(ray, vertices, pickIndices, 3, pickV) == false) {
			return null;
		}
		return this;
	}

     public void setCode(String code) {
    	 keyCode = code;
 		 memSt = SpriteManager.instance.getObjectSprite(keyCode);
 		 // The frame key is read only when an animation is playing. Otherwise the previous key is
 		 // kept.
 		 if (mAnimation.currentAnimation != null) {
 			keyInfo = mAnimation.getFrameKey();
 		 }
     }
     
     public boolean touchDown(Stage stage, int screenX, int screenY, int pointer, int button) {
    	System.out.println("sceneparts touchdown");
    	return false;
     }
    
     public boolean touchUp(Stage stage, int screenX, int screenY, int pointer, int button) {
    	System.out.println("sceneparts touchup");
  	 	return false;
  	 }
}
