/*
 * Composes up to four same-sized layer textures into one RGBA pixmap, cuts it into grid cells, and
 * registers each cell as a named sprite on a SpriteTexture, optionally trimmed to its visible
 * bounds. build_Tools drives the flow: it merges the layers' pixels while collecting ColorPoints
 * from the fourth layer, turns the color key transparent with convertColorKeyToAlpha, then walks
 * the grid row by row. For each cell it uses calcSpriteRegion to trim the cell, with
 * SpriteRegionInfo holding the rectangle. The grid, alignment codes, key prefix and base number
 * are set in the constructor and shared by every build.
 */
package com.prinolor.util;

import com.prinolor.common.ColorPoint;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

/**
 * SpriteTexture를 생성해 주는 클래스
 */
public class SpriteTextureBuilder {
	
	/// <summary>
	/// SpriteKey
	/// </summary>
	private String mKeyCode = "";					
	/// <summary>
	/// Base Sprite번호
	/// </summary>
	private int mBaseNo = 0;						
	/// <summary>
	/// Color Key
	/// </summary>
	private Color mColorKey = Color.CLEAR;		
	/// <summary>
	/// Spirte Grid 너비
	/// </summary>
	private int mGridWidth = 60;						
	/// <summary>
	/// Sprite Grid 높이
	/// </summary>
	private int mGridHeight = 80;						
	/// <summary>
	/// HorizontalAlignment (수평정렬)
	/// </summary>
	private int mHAlign = 0;				
	/// <summary>
	/// VerticalAlignment (수직정렬)
	/// </summary>
	private int mVAlign = 0;				
	/// <summary>
	/// 스프라이트의 알파영역을 계산하여 Rect를 재조정하는가를 설정한다.
	/// </summary>
	private boolean mResizeImage = true;				
	/// <summary>
	/// SpriteTextureBuilder 생성자
	/// </summary>
	public SpriteTextureBuilder(String keycode, int baseno, Color colorkey, int gridwidth, int gridheight, int halign, int valign) {
		// mResizeImage keeps its default of true here, so every cell is trimmed.
		mKeyCode = keycode;
		mBaseNo = baseno;
		mColorKey = colorkey;
		mGridWidth = gridwidth;
		mGridHeight = gridheight;
		mHAlign = halign;
		mVAlign = valign;
	}
	/// <summary>
	/// SpriteTextureBuilder 생성자
	/// </summary>
	public SpriteTextureBuilder(String keycode, int baseno, Color colorkey, int gridwidth, int gridheight, int halign, int valign, boolean resizeImage) {
		mKeyCode = keycode;
		mBaseNo = baseno;
		mColorKey = colorkey;
		mGridWidth = gridwidth;
		mGridHeight = gridheight;
		mHAlign = halign;
		mVAlign = valign;
		mResizeImage = resizeImage;
	}
	/// <summary>
	/// 이미지 원본에서 ColorKey를 Alpha 값으로 변환한다.
	/// </summary>
	void convertColorKeyToAlpha(Pixmap pm, Color src) {
		// Without Blending.None, drawing a pixel with zero alpha would blend into the old pixel
		// and leave it unchanged instead of replacing it.
		pm.setBlending(Pixmap.Blending.None);
		Color c = new Color();
		for (int i=0; i<pm.getHeight(); i++) {
			for (int j=0; j<pm.getWidth(); j++) {
				Color.rgba8888ToColor(c, pm.getPixel(j,i));
				// Only an exact RGBA match with the key is cleared; near matches keep their color.
				if (c.equals(src)) {
					pm.drawPixel(j, i, Color.rgba8888(0, 0, 0, 0));
				}
			}
		}
	}
	/**
	 * Holds a cell's rectangle in sheet pixels. calcSpriteRegion shrinks it and stores in px/py
	 * how far the trimmed box moved from the cell's top-left corner.
	 */
	class SpriteRegionInfo {
		public int px = 0, py = 0;	// 그리드 내 x,y
		public int x = 0, y = 0;	// 스프라이트 x,y
		public int w = 0, h = 0;	// 스프라이트 w,h
		public int ox = 0, oy = 0;	// offset
		public SpriteRegionInfo(int _x, int _y, int _w, int _h) {
			x = _x;
			y = _y;
			w = _w;
			h = _h;
		}
		public TextureRegion getTextureRegion(Texture tex) {
			// Returns null when no texture is given.
			return tex != null ? new TextureRegion(tex, x,y,w,h) : null;
		}
	}
	/// <summary>
	/// 스프라이트의 색상 알파영역만 재조정한다.
	/// </summary>
	boolean calcSpriteRegion(Pixmap pm, SpriteRegionInfo info) {
		boolean found = false;
		if (pm != null && info != null && pm.getWidth() != 0 && pm.getHeight() != 0) {
			int left=-1,right=-1,top=-1,bottom=-1;	/// 조정된 스프라이트가 원본에서의 자리
			// Left
			Color c = new Color();
			// Each of the four scans stops at the first column or row holding any pixel that is
			// not exactly (0,0,0,0). A pixel with zero alpha but nonzero RGB still counts as
			// content.
			for (int i=0, j=0; i<info.w && left==-1; i++) {
				for (j=0; j<info.h && left==-1; j++) {
					Color.rgba8888ToColor(c, pm.getPixel(info.x+i, info.y+j));
					if (!c.equals(Color.CLEAR)) {
						left = i;
					}
				}
			}
			// Right
			for (int i=info.w-1, j=0; i>=0 && right==-1; i--) {
				for (j=0; j<info.h && right==-1; j++) {
					Color.rgba8888ToColor(c, pm.getPixel(info.x+i, info.y+j));
					if (!c.equals(Color.CLEAR)) {
						right = i;
					}
				}
			}
			// Top
			for (int i=0, j=0; i<info.h && top==-1; i++) {
				for (j=0; j<info.w && top==-1; j++) {
					Color.rgba8888ToColor(c, pm.getPixel(info.x+j, info.y+i));
					if (!c.equals(Color.CLEAR)) {
						top = i;
					}
				}
			}
			// Bottom
			for (int i=info.h-1, j=0; i>=0 && bottom==-1; i--) {
				for (j=0; j<info.w && bottom==-1; j++) {
					Color.rgba8888ToColor(c, pm.getPixel(info.x+j, info.y+i));
					if (!c.equals(Color.CLEAR)) {
						bottom = i;
					}
				}
			}
			// Example: a 60x80 cell at (60,0) with content in columns 10..49 and rows 5..74
			// becomes x=70, y=5, w=40, h=70, px=10, py=5. A fully clear cell leaves info untouched
			// and returns false.
			if (left!=-1 && right!=-1 && top!=-1 && bottom!=-1) {
				info.x += left;
				info.y += top;
				info.w = right - left + 1;
				info.h = bottom - top + 1;
				info.px = left;
				info.py = top;
				found = true;
			}
		}
		return found;
	}
	
	/// <summary>
	/// 아바타 의상을 위한 SpriteTexture생성
	/// </summary>
	public SpriteTexture build_Tools(SpriteTexture spritetex, Texture tex1, Texture tex2, Texture tex3, Texture tex4, boolean isclothicon, String filekey) {
		int texwidth = 0, texheight = 0;
		// 텍스쳐 가져오기
		if (tex1 != null) {
			texwidth = tex1.getWidth();
			texheight = tex1.getHeight();
		} else if (tex2 != null) {
			texwidth = tex2.getWidth();
			texheight = tex2.getHeight();
		} else if (tex3 != null) {
			texwidth = tex3.getWidth();
			texheight = tex3.getHeight();
		} else if (tex4 != null) {
			texwidth = tex4.getWidth();
			texheight = tex4.getHeight();
		}
		// The size comes from the first non-null layer. If no layer is given, or that layer has
		// zero size, null is returned and nothing is destroyed.
		if (texwidth == 0 || texheight ==0) {
			spritetex = null;
			return spritetex;
		}
		
		// 텍스쳐 사이즈가 다를 경우
		if (tex2 !=null && (tex2.getWidth()!=texwidth || tex2.getHeight()!=texheight)) {
			spritetex = null;
			return spritetex;
		} else if (tex3 !=null && (tex3.getWidth()!=texwidth || tex3.getHeight()!=texheight)) {
			spritetex = null;
			return spritetex;
		} else if (tex4 !=null && (tex4.getWidth()!=texwidth || tex4.getHeight()!=texheight)) {
			spritetex = null;
			return spritetex;
		}

		// spritetex must be non-null from here on. Its old textures are destroyed only after all
		// size checks have passed.
		spritetex.destroyTextures_avatartoolonly();
		Pixmap pm = new Pixmap(texwidth, texheight, Pixmap.Format.RGBA8888);
		Pixmap spm1=null, spm2=null, spm3=null, spm4=null;
		if (tex1 != null) {
			tex1.getTextureData().prepare();
			spm1 = tex1.getTextureData().consumePixmap();
			spm1.setBlending(Pixmap.Blending.None);
		}
		if (tex2 != null) {
			tex2.getTextureData().prepare();
			spm2 = tex2.getTextureData().consumePixmap();
			spm2.setBlending(Pixmap.Blending.None);
		}
		if (tex3 != null) {
			tex3.getTextureData().prepare();
			spm3 = tex3.getTextureData().consumePixmap();
			spm3.setBlending(Pixmap.Blending.None);
		}
		if (tex4 != null) {
			tex4.getTextureData().prepare();
			spm4 = tex4.getTextureData().consumePixmap();
			spm4.setBlending(Pixmap.Blending.None);
		}
		
		Array<ColorPoint> listPoints = new Array<ColorPoint>();
		Color c = new Color();
		Color c1 = new Color();
		Color c2 = new Color();
		Color c3 = new Color();
		Color c4 = new Color();
		// Grid크기 설정
		if (mGridWidth > 0 && mGridHeight > 0) {
			if (mGridWidth<=texwidth && mGridHeight<=texheight) {
				if (spm1 != null) {
					spm1.setColor(Color.CLEAR);
					// With blending off, this overwrites the outline of the first grid cell in
					// layer 1 with transparent pixels, so those pixels never reach the merged
					// image.
					spm1.drawRectangle(0, 0, mGridWidth, mGridHeight);
				}
			}
		}
		// Pixel Data 수집
		for (int i=0; i<texheight; i++) {
			for (int j=0; j<texwidth; j++) {
				c.set(0,0,0,0);		// 색상값
				c1.set(0,0,0,0);
				c2.set(0,0,0,0);
				c3.set(0,0,0,0);
				c4.set(0,0,0,0);		// offset
				if (spm1 != null) Color.rgba8888ToColor(c1, spm1.getPixel(j,i));
				if (spm2 != null) Color.rgba8888ToColor(c2, spm2.getPixel(j,i));
				if (spm3 != null) Color.rgba8888ToColor(c3, spm3.getPixel(j,i));
				if (spm4 != null) Color.rgba8888ToColor(c4, spm4.getPixel(j,i));	// offset
				// Adding to a zeroed color simply copies a visible layer-1 pixel.
				if (c1.a > 0) c.add(c1);
				// A visible layer-2 pixel replaces the layer-1 color with a data pixel. Example:
				// c2 = (0.5, _, _, 1.0) and c3.a = 0.25 give (r=0.5, g=0.25, b=1.0, a=0). Its
				// alpha is zero, but calcSpriteRegion still treats it as content.
				if (c2.a > 0) {
					c.a=0.0f;
					c.r=c2.r;
					c.g=0.0f;
					c.b=c2.a;
					if (c3.a>0) {
						c.g=c3.a;
					}
				} else {
					if (c3.a>0) {
					}
				}
				pm.drawPixel(j, i, Color.rgba8888(c));
				// listPoints collects points from the whole image, and this same list is later
				// given to every non-empty sprite.
				if (c4.a>0)	listPoints.add(new ColorPoint(Color.rgba8888(c4), (short)j, (short)i));
			}
		}
		// 원본 폐기
		if (tex1 != null) {
			tex1.getTextureData().disposePixmap();
			spm1.dispose();
		}
		if (tex2 != null) {
			tex2.getTextureData().disposePixmap();
			spm2.dispose();
		}
		if (tex3 != null) {
			tex3.getTextureData().disposePixmap();
			spm3.dispose();
		}
		if (tex4 != null) {
			tex4.getTextureData().disposePixmap();
			spm4.dispose();
		}
		
		// Convert ColorKey To Alpha
		convertColorKeyToAlpha(pm, mColorKey);
		
		// SpriteSheet에서 스프라이트 리스트 생성
		int gridwidth = mGridWidth;
		int gridheight = mGridHeight;
		// A grid size of 0 makes the whole image a single cell.
		if (gridwidth == 0)	gridwidth = pm.getWidth();
		if (gridheight == 0) gridheight = pm.getHeight();
		
		int xCount = pm.getWidth() / gridwidth;
		int yCount = pm.getHeight() / gridheight;
		// The count rounds up, so a partial cell at the edge is kept. Example: width 130 with grid
		// 60 gives 2 + 1 = 3 columns.
		if (pm.getWidth() % gridwidth > 0) xCount++;
		if (pm.getHeight() % gridheight > 0) yCount++;
		
		// 스프라이트 생성
		StringBuilder sb = new StringBuilder();
		int spritecount = 0;
		for (int i=0; i<yCount; i++) {
			for (int j=0; j<xCount; j++) {
				sb.setLength(0);
				if (isclothicon) {
					// Requires filekey to have at least two characters. The number runs from 1 by
					// row and column, e.g. row 1, column 0 with xCount 4 gives 005.
					sb.append(filekey.charAt(1));
					int spriteno = 1 + i*xCount + j;
					sb.append(String.format("%03d", spriteno));
				} else if (xCount==1 && yCount==1) {
					sb.append(filekey);
				} else {
					// Example: mKeyCode "K" with base 0 names the fifth cell "K004". %03d only
					// pads, so larger numbers keep all their digits.
					sb.append(mKeyCode);
					int spriteno = spritecount + mBaseNo;
					sb.append(String.format("%03d", spriteno));		// Etc01000
				}
				SpriteRegionInfo info = new SpriteRegionInfo(j*gridwidth, i*gridheight, gridwidth, gridheight);
				// When mResizeImage is false, short-circuiting skips trimming, and the full cell
				// is used with px = py = 0.
				if (mResizeImage && calcSpriteRegion(pm, info)==false) {	// 재계산했으나 색상 영역이 없음
					// 빈 스프라이트도 찾을 수 있도록 아무것도 그리지 않은 Sprite를 삽입함
					spritetex.addSprite(sb.toString(), pm, 0, 0, 0, 0, 0, 0, 0, 0);
				} else {
					// 증분 오프셋
					int offsetx=0, offsety=0;
					// H Align
					switch (mHAlign) {
						// Example for a 60-wide grid and a trimmed width of 40: code 1 gives 30,
						// code 8 gives 0, code 16 gives 40. Unlisted codes also give 0.
						case 1:		offsetx = gridwidth/2;	break;
						case 8:		offsetx = 0;			break;
						case 16:	offsetx = info.w;		break;
						default:	break;
					}
					// V Align
					switch (mVAlign) {
						case 1:		offsety = gridheight/2;		break;
						case 2:		offsety = 0;			break;
						case 4:		offsety = info.h;			break;
						default:	break;
					}
					// 스프라이트 추가
					SpriteInfo si = spritetex.addSprite(sb.toString(), pm, info.x, info.y, info.w, info.h, info.px, info.py, offsetx, offsety);
					si.addPoints(listPoints);
				}
				// The counter also advances for empty cells, so each name stays tied to its grid
				// position.
				spritecount++;
			}
		}
		// The same SpriteTexture that was passed in is returned, now filled with the new sprites.
		return spritetex;
	}
	
}
