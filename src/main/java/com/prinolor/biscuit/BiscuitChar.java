/*
 * Keeps a character record per nickname, built from equipment strings into parts sorted by draw
 * order and backed by a 1280x2400 framebuffer drawable. addChar creates a record or refills an
 * existing one through setData. setData clears the old parts and framebuffer, parses each
 * "x:code:color" token, and adds the part plus any part attached to it in ItemTable. It then sorts
 * the parts by the order from getOrder and calls build, which makes a new framebuffer and sets a
 * texture on each part's sprite frame.
 */
package com.prinolor.biscuit;

import com.prinolor.queue.SpriteManager;
import com.prinolor.tables.ItemTable;
import com.prinolor.tables.ItemTable.ItemData;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.ResourceManager;
import com.prinolor.util.SpriteAnimationInstance;
import com.prinolor.util.SpriteInfo;
import com.prinolor.util.SpriteTexture;
import com.prinolor.util.StringUtil;
import com.prinolor.v2.TextureFile;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;

public class BiscuitChar {
	/**
	 * Set by the constructor to the most recently created instance.
	 */
	public static BiscuitChar instance = null;
	ArrayMap<String,BiscuitCharInfo> chars;
	
	class TextureCount {
		public String		path;
		public Texture		texture;
		public long			ref;
		public int			textype;
		public boolean 		isZipAsset;
		public TextureCount() {
			path = "";
			texture = null;
			ref = 0;
			textype = 0;
			isZipAsset = false;
		}
		public void dispose() {
			if(texture!=null) {
				texture.dispose();
				texture = null;
			}
		}
	}
	private Texture getTexture(String fullpath, Application.ApplicationType apptype) {
		// Returns null when TextureFile has nothing; otherwise nearest filtering keeps pixel edges
		// sharp when scaled, and clamping stops sampling from wrapping.
		Texture texture = TextureFile.getTexture(fullpath);
		if(texture==null)
			texture = null;
		else {
			texture.setFilter (Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
			texture.setWrap (Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
		}
		return texture;
	}
	
	// draw order of an equip part, by the first letter of its code
	public int getOrder(char scode) {
		// Letters not listed get 9999, so their parts sort after all listed ones; e.g. 'y' (100)
		// sorts before 'e' (1400).
		int value = 9999;
		switch(scode) {
		case 'y':	value=100;	break;
		case 'b':	value=200;	break;
		case 'u':	value=300;	break;
		case 'p':	value=400;	break;
		case 'v':	value=500;	break;
		case 's':	value=600;	break;
		case 'w':	value=700;	break;
		case 'c':	value=800;	break;
		case 'd':	value=900;	break;
		case 'f':	value=1000;	break;
		case 'h':	value=1100;	break;
		case 'n':	value=1200;	break;
		case 'a':	value=1300;	break;
		case 'e':	value=1400;	break;
		}
		return value;
	}

	public BiscuitChar() {
		instance = this;
		chars = new ArrayMap<String,BiscuitCharInfo>();
	}
	
	public TextureRegionDrawable getDrawable(String nickName,int frameNo) {
		// Null for an unknown nickname; a record returns the same drawable whatever frameNo is.
		if(!chars.containsKey(nickName))
			return null;
		else
			return chars.get(nickName).getDrawable(frameNo);
	}
	
	//이름이 있으면 덮어씀
	public int addChar(String nickName,String[] equipstr) {
		if(chars.containsKey(nickName)) {
			BiscuitCharInfo charinfo = chars.get(nickName);
			// A nickname mapped to null gives -1 instead of the record count returned below.
			if(charinfo==null)	return -1;
			charinfo.setData(equipstr);
		}
		else {
			BiscuitCharInfo charinfo = new BiscuitCharInfo(nickName);
			charinfo.setData(equipstr);
			chars.put(nickName,charinfo);
		}
		return chars.size;
	}
	
	public void dispose() {
		for(BiscuitCharInfo each : chars.values()) {
			each.dispose();
		}
		chars.clear();
		// chars is set to null, so the object is finished after this call.
		chars = null;
	}
	
	/**
	 * One part: lowercase code, draw order from getOrder and packed RGB888 color; compareTo sorts
	 * by zorder ascending.
	 */
	public class BiscuitEquipItem implements Comparable<BiscuitEquipItem>{
		String 		code;
		int			zorder;
		int			color;
		public void dispose() {

		}

		@Override
		public int compareTo(BiscuitEquipItem man) {
			if (zorder < man.zorder) {
				return -1;
			} else if (zorder == man.zorder) {
				return 0;
			} else {
				return 1;
			}
		}
	}
	
	public class BiscuitCharInfo {
		String 						mNickname = "";
		Array<BiscuitEquipItem> 	equips;

		/**
		 * Created by prepare on each build and released by clear.
		 */
		private FrameBuffer	mFB = null;
		private TextureRegion mFBRegion;
		private Vector2 canvasSize = null;
		private TextureRegionDrawable mDrawable = null;
		
		public BiscuitCharInfo(String l_nickname) {
			mNickname = l_nickname;
			equips = new Array<BiscuitEquipItem>();
		}
		
		private void prepare() {
			canvasSize = new Vector2();
			canvasSize.x = 1280.0f;	// TODO 텍스쳐 기본 크기는 일단 1280X2400으로.
			canvasSize.y = 2400.0f;
			
			mFB = new FrameBuffer(Pixmap.Format.RGBA8888, (int)canvasSize.x, (int)canvasSize.y,false);
			mFBRegion = new TextureRegion(mFB.getColorBufferTexture());
			// Framebuffer color textures are stored upside down relative to screen drawing, so the
			// region is flipped vertically to show upright.
			mFBRegion.flip(false, true);
			mDrawable = new TextureRegionDrawable(mFBRegion);
		}
		
		private void build() {
			// Reused for every part and overwritten from its packed 0xRRGGBB color.
			Color maskColor = new Color(Color.GRAY);
			
			SpriteAnimationInstance animation = new SpriteAnimationInstance();
			
			// Each build gets a fresh framebuffer; setData has already released the old one
			// through clear.
			prepare();
			
			for(BiscuitEquipItem equip : equips) {
				
				SpriteTexture spritetex = SpriteManager.instance.getCharSprite(equip.code);
				
				Color.rgb888ToColor(maskColor, equip.color);
				
				animation.reset();
				// When the fixed animation lookup returns null, the part is skipped.
				animation.currentAnimation  = ResourceManager.instance.getAnimation("user",99999);
				if(animation.currentAnimation!=null) {
					// One frame is made per sprite of the part; the current frame key picks the
					// sprite whose texture is loaded from "character/textures/" + code + "0.png".
					animation.currentAnimation.createAutoFrames(spritetex.spriteArray.size);
					SpriteInfo spriteinfo = spritetex.getSprite(animation.getFrameKey());
					spriteinfo.texture = getTexture("character/textures/"+equip.code+"0.png", Gdx.app.getType());
				}
			}
			
		}

		private void add1(String code,int color) {
			BiscuitEquipItem ei = new BiscuitEquipItem();
			ei.code = code;
			// Uses the first character, so the code must be non-empty; codes are lowercased before
			// this, which matches getOrder's letters.
			ei.zorder = getOrder(ei.code.charAt(0));
			ei.color = color;
			equips.add(ei);
		}
		
		public void processParts(String code,int color) {
			add1(code,color);
			ItemData itemdata = ItemTable.instance.get(code);
			// An attached part is added only when attach has at least four characters and is not
			// "0000", and it gets the same color.
			if( itemdata!=null && itemdata.attach.length()>=4 && itemdata.attach.compareTo("0000")!=0 ) {
				add1(itemdata.attach.toLowerCase(),color);
			}
		}
		
		public void setData(String[] equipstr) {
			//clear
			clear();
			for(int i=0;i<equipstr.length;i++) {
				// E.g. "3:AB01:255" gives code "ab01" and color 255; field 0 is not used, and
				// tokens with fewer than three fields are skipped.
				String[] params = StringUtil.getTokens(equipstr[i], ":");
				if(params.length>=3) {
					String code = params[1].toLowerCase();
					int 	color = ParseUtil.toInt(params[2]);
					processParts(code,color);
				}
			}
			// Sorted before build so the parts are handled in draw order.
			equips.sort();
			build();
		}
		
		private void clear() {
			for(BiscuitEquipItem each : equips) {
				each.dispose();
			}
			equips.clear();
			
			// Releases framebuffer memory and drops the region, size and drawable, so getDrawable
			// gives null until build runs again.
			if(mFB!=null)			mFB.dispose();
			if(mFBRegion!=null)		mFBRegion = null;
			if(canvasSize!=null)	canvasSize = null;
			if(mDrawable!=null)		mDrawable = null;
		}
		
		public void dispose() {
			clear();
			// equips is null afterwards, so the record cannot be refilled.
			equips = null;
		}
		
		public void dump() {
			System.out.println("CHARNAME:"+mNickname);
			for(BiscuitEquipItem eq : equips)
				System.out.println(String.format("CODE:%s COLOR:%d", eq.code,eq.color));
		}
		
		public TextureRegionDrawable getDrawable(int frameNo) {
			return mDrawable;
		}
	}
}
