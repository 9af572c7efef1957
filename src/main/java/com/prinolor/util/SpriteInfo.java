/*
 * Describes one sprite as a rectangle (x, y, w, h) on a texture, with px/py and ox/oy values,
 * optional nine-patch borders and a list of colour points. buildDrawable turns the rectangle into
 * a drawable, a nine-patch when npuse is set, and does nothing while texture is null. addPoints
 * picks out the points of a shared list that lie inside the rectangle and stores copies shifted to
 * rectangle-local coordinates.
 */
package com.prinolor.util;

import com.prinolor.common.ColorPoint;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

//-----------------------------------------------------------------
// 한개의 스프라이트 정보
//-----------------------------------------------------------------
public class SpriteInfo 
{
	public int id = 0;
	public String key = "";
	
	// 텍스쳐상의 위치
	public int x = 0;
	public int y = 0;
	public int w = 0;
	public int h = 0;
	
	// 앵커 포인트
	public int px = 0;
	public int py = 0;
	public int ox = 0;
	public int oy = 0;
	
	// 나인패치 정보 (drawable 생성용)
	public boolean npuse = false;
	public int npleft = 0;
	public int npright = 0;
	public int nptop = 0;
	public int npbottom = 0;
	
	public int texturepos = 0;
	
	public Texture texture = null;
	
	public Drawable drawable = null;
	
	// 스트라이트안의 컬러포인터리스트
	public Array<ColorPoint> colorPoints = new Array<ColorPoint>();
	
	// 파일의 경로
	public String fullpath = "";
	
	public SpriteInfo()
	{
	}
	
	/**
	 * Copies every field but drawable, colorPoints and fullpath; the texture reference is shared,
	 * not copied.
	 */
	public void set(SpriteInfo info)
	{
		setSpriteInfo(info.id, info.key, info.texturepos, info.x, info.y, info.w, info.h, info.px, info.py, info.ox, info.oy, info.texture);
		setDrawableInfo(info.npuse, info.npleft, info.npright, info.nptop, info.npbottom);
	}
	
	public void setSpriteInfo(
		int _id, 
		String _key,
		int _texturepos,
		int _x, 
		int _y, 
		int _w, 
		int _h, 
		int _px, 
		int _py, 
		int _ox, 
		int _oy, 
		Texture _texture
		)
	{
		id = _id;
		key = _key;
		x = _x;
		y = _y;
		w = _w;
		h = _h;
		px = _px;
		py = _py;
		ox = _ox;
		oy = _oy;		
		this.texturepos = _texturepos;
		texture = _texture;
	}
	
	public void setDrawableInfo(boolean np, int left, int right, int top, int bottom)
	{
		npuse = np;
		npleft = left;
		npright = right;
		nptop = top;
		npbottom = bottom;
	}
	
	/**
	 * Replaces any earlier drawable. The nine-patch borders are counted from the region's own
	 * edges, so the rectangle and border fields must be set before this call.
	 */
	public void buildDrawable()
	{
		if (texture != null)
		{
			TextureRegion region = new TextureRegion(texture, x, y, w, h);
			if (npuse)
			{
				NinePatch patch = new NinePatch(region, npleft, npright, nptop, npbottom);
				drawable = new NinePatchDrawable(patch);
			}
			else
			{
				drawable = new TextureRegionDrawable(region);
			}
		}
	}
	
	/**
	 * list 안의 포인트 값 중 가로세로 범위에 들어오는 것들만 해당 스트라이트가 갖는다.
	 * 
	 * @param list 전체 포인트 목록
	 */
	public void addPoints(Array<ColorPoint> list)
	{
		// The rectangle is half-open: with x=10 and w=20, a point at x=15 is stored as 5, and one
		// at x=30 is skipped. Points are appended, so calling again adds duplicates.
		for (ColorPoint v : list)
		{
			if (v.x >= x && v.x < x+w && v.y >= y && v.y < y+h)
			{
				colorPoints.add(new ColorPoint(v.color, (short)(v.x-x), (short)(v.y-y)));
			}
		}
	}
	

}
