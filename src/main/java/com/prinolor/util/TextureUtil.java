/*
 * Creates, copies, trims and saves libGDX textures by working on CPU-side Pixmaps. Generated
 * textures are painted into an RGBA8888 Pixmap with blending off, so colors are stored exactly as
 * given, alpha included, and the Pixmap is then uploaded as a Texture. Code that reads an existing
 * texture prepares its TextureData if needed, consumes its Pixmap, works on it, and disposes that
 * Pixmap only when disposePixmap reports the caller owns it. Drawables wrap the results as
 * stretchable nine-patches or plain regions.
 */
package com.prinolor.util;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class TextureUtil
{
	static public Drawable createRectangleDrawable(int w, int h, int thick, Color c, Color line)
	{
		Texture tex = createRectangleTexture(w, h, thick, c, line);
		// Nine-patch insets equal to the border thickness keep the border from stretching when the
		// drawable is resized.
		return new NinePatchDrawable(new NinePatch(tex, thick, thick, thick, thick));
	}

	static public Texture createRectangleTexture(int w, int h, Color c)
	{
		// A thickness of zero skips the outline loop, so the texture is a plain fill.
		return createRectangleTexture(w, h, 0, c, c);
	}	

	static public Texture createRectangleTexture(int w, int h, int thick, Color c, Color line)
	{
		Pixmap pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
		// With blending off, drawing replaces pixels outright instead of mixing with the fill,
		// which matters for translucent colors.
		pixmap.setBlending(Pixmap.Blending.None);
		pixmap.setColor(c);
		pixmap.fill();
		pixmap.setColor(line);
		for(int i=0; i<thick; i++)
		{
			// Each pass draws an outline one pixel further in. For w=10, h=8, thick=2 the outlines
			// are 10x8 at (0,0) and 8x6 at (1,1).
			pixmap.drawRectangle(i, i, w-i*2, h-i*2);
		}
		return new Texture( pixmap, false);
	}
	
	static public Drawable createTextureRegionDrawable(Texture tex)
	{
		return new TextureRegionDrawable(new TextureRegion(tex));
	}
	
	static public Drawable createNinePatchDrawable(Texture tex)
	{
		// One-pixel insets on every side, so only the edge pixels stay fixed and the interior
		// stretches.
		return new NinePatchDrawable(new NinePatch(new TextureRegion(tex), 1,1,1,1));
	}
	
	static public Texture createBevelRectangleTexture(int w, int h, Color c)
	{
		return createBevelRectangleTexture(w,h,c, Color.WHITE, Color.BLACK);
	}
	
	static public Texture createBevelRectangleTexture(int w, int h, Color c, Color upedge, Color downedge)
	{
		Pixmap pm = new Pixmap(w,h,Pixmap.Format.RGBA8888);
		pm.setBlending(Pixmap.Blending.None);
		
		drawBevelRectangle(pm,0,0,w,h,c,upedge,downedge);
		
		return new Texture(pm);
	}
	
	static public Drawable createWindowBackgroundDrawable(Texture tex, int captionheight, Color captionbg, int w, int h, Color c)
	{
		// The top inset is the caption height, so the caption band keeps its height while the body
		// stretches.
		return new NinePatchDrawable(new NinePatch(tex, 1, 1, captionheight, 1));
	}	
	

	
	static public Texture createWindowBackgroundTexture(int captionheight, Color captionbg, int w, int h, Color c)
	{
		Pixmap pm = new Pixmap(w,h,Pixmap.Format.RGBA8888);
		pm.setBlending(Pixmap.Blending.None);
		
		// The body is drawn first and the caption band second, so the caption overwrites the top
		// captionheight rows.
		drawBevelRectangle(pm, 0 ,0, w, h, c, Color.LIGHT_GRAY, Color.DARK_GRAY);
		drawBevelRectangle(pm, 0 ,0, w, captionheight, captionbg, Color.LIGHT_GRAY, Color.DARK_GRAY);
		return new Texture(pm);
	}

	/**
	 * Fills the rectangle, outlines it in dc, then repaints the top and left edges in uc for a
	 * raised look.
	 */
	static void drawBevelRectangle(Pixmap pixmap, int x, int y, int w, int h, Color c, Color uc, Color dc)
	{
		pixmap.setColor(c);
		pixmap.fillRectangle(x, y, w, h);

		pixmap.setColor(dc);
		pixmap.drawRectangle(x, y, w, h);
	
		pixmap.setColor(uc);
		pixmap.drawLine(0, 0, 0, h-1);
		pixmap.drawLine(0, 0, w-1, 0);
	}
	
	static public boolean extractTexture(Texture tex, int x, int y, int w, int h, String filepath)
	{
		boolean result = false;
		if (tex != null)
		{
			TextureData td = tex.getTextureData();
			if (!td.isPrepared())
				td.prepare();
			// consumePixmap may hand back the texture data's own retained Pixmap, so it is
			// disposed only when disposePixmap says so.
			Pixmap pixmap = td.consumePixmap();
			Pixmap newpixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
			// Copies the w x h area starting at (x,y) in the source into the new pixmap at its
			// origin.
			newpixmap.drawPixmap(pixmap, 0, 0, x, y, w, h);
			TextureUtil.saveTexture(newpixmap, filepath);
			newpixmap.dispose();
			if (td.disposePixmap())
				pixmap.dispose();
			result = true;
		}
		return result;
	}

	static public boolean extractTexture(SpriteInfo info, int w, int h, String filepath)
	{
		boolean result = false;
		if ((info != null ) && (info.texture != null))
		{
			TextureData td = info.texture.getTextureData();
			if (!td.isPrepared())
				td.prepare();
			Pixmap pixmap = td.consumePixmap();
			Pixmap newpixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
			// Copies an info.w x info.h area from (info.x, info.y) to (info.px, info.py) inside a
			// w x h canvas, so the canvas can be larger than the sprite.
			newpixmap.drawPixmap(pixmap, info.px, info.py, info.x, info.y, info.w, info.h);
			TextureUtil.saveTexture(newpixmap, filepath);
			newpixmap.dispose();
			if (td.disposePixmap())
				pixmap.dispose();
			result = true;
		}
		return result;
	}


	/** Returns the region bounding the non-transparent pixels of tex, or null if there are none. */
	static public TextureRegion trimTexture(Texture tex)
	{
		TextureRegion region = null;
		if ((tex != null) && (tex.getWidth() != 0) && ( tex.getHeight() != 0))
		{
			TextureData td = tex.getTextureData();
			if (!td.isPrepared())
				td.prepare();
			Pixmap pm = td.consumePixmap();

			int left = -1;
			int top = -1;
			int right = -1;
			int bottom = -1;
			Color c = new Color();
			// Scans columns from the left and stops at the first column holding any pixel with
			// nonzero alpha. The three loops below find the right column and the top and bottom
			// rows in the same way.
			for(int j=0; (j<pm.getWidth()) && (left == -1); j++)
			{
				for(int i=0; (i<pm.getHeight()) && (left == -1); i++)
				{
					Color.rgba8888ToColor(c, pm.getPixel(j,i));
					if (c.a != 0)
					{
						left = j;
					}
				}
			}

			for(int j=pm.getWidth()-1; (j>=0) && (right == -1); j--)
			{
				for(int i=0; (i<pm.getHeight()) && (right == -1); i++)
				{
					Color.rgba8888ToColor(c, pm.getPixel(j,i));
					if (c.a != 0)
					{
						right = j;
					}
				}
			}

			for(int i=0; (i<pm.getHeight()) && (top == -1); i++)
			{
				for(int j=0; (j<pm.getWidth()) && (top == -1); j++)
				{
					Color.rgba8888ToColor(c, pm.getPixel(j,i));
					if (c.a != 0)
					{
						top = i;
					}
				}
			}

			for(int i=pm.getHeight()-1; (i>=0) && (bottom == -1); i--)
			{
				for(int j=0; (j<pm.getWidth()) && (bottom == -1); j++)
				{
					Color.rgba8888ToColor(c, pm.getPixel(j,i));
					if (c.a != 0)
					{
						bottom = i;
					}
				}
			}

			// If any opaque pixel exists, all four bounds are found. With opaque pixels only at
			// (3,2) and (5,6) the bounds are left 3, right 5, top 2, bottom 6, so the region is
			// 3x5 at (3,2).
			if ( (left != -1) && (right != -1) && (top != -1) && (bottom != -1))
			{
				pm.setBlending(Pixmap.Blending.None);

				// The bounds are inclusive, hence the +1.
				int w = right - left +1;
				int h = bottom - top +1;
				
				region = new TextureRegion(tex, left, top, w, h);
			}
			if (td.disposePixmap())
				pm.dispose();
		}
		return region;
	}
	
	static public boolean saveTexture(Pixmap pixmap, String filename)
	{
		boolean result = false;
		if (pixmap != null)
		{
			// No extension is added here, unlike the Texture overload.
			PixmapIO.writePNG(new FileHandle(filename), pixmap);
			result = true;
		}
		return result;
	}

	static public boolean saveTexture(Texture tex, String filename)
	{
		boolean result = false;
		if ((tex != null) && (filename.length() != 0))
		{
			// An empty filename returns false before anything is read. Otherwise ".png" is
			// appended when missing.
			if (!filename.endsWith(".png"))
				filename += ".png";
				
			TextureData td = tex.getTextureData();
			if (!td.isPrepared())
				td.prepare();
			Pixmap pm = td.consumePixmap();

			saveTexture(pm, filename);
			if (td.disposePixmap())
				pm.dispose();

			result = true;
		}
		return result;
	}
	
	static public Texture copyTexture(Texture stex, int x, int y, int w, int h)
	{
		TextureData std = stex.getTextureData();
		if (!std.isPrepared())
			std.prepare();

		Pixmap spm = std.consumePixmap();

		// The returned texture is new and owned by the caller; the source texture is left as it
		// was.
		Texture dtex = copyTexture(spm, x,y,w,h);

		if (std.disposePixmap())
			spm.dispose();

		return dtex;
	}

	static public Texture copyTexture(Pixmap spm, int x, int y, int w, int h)
	{
		// The destination keeps the source's pixel format.
		Pixmap dpm = new Pixmap(w, h, spm.getFormat());
		dpm.drawPixmap(spm, 0 ,0, x, y, w, h);
		return new Texture(dpm, false);
	}
	
	static public void drawTexture(Texture dt, int dx, int dy, Texture st, int sx, int sy, int sw, int sh)
	{
		if ((dt != null) && (st != null))
		{
			// Cuts the source area into a temporary texture, reads back its pixmap and uploads it
			// to dt at (dx,dy). Both temporaries are freed afterwards.
			Texture t = TextureUtil.copyTexture(st, sx, sy, sw, sh);
			if (!t.getTextureData().isPrepared())
				t.getTextureData().prepare();
			Pixmap pm = t.getTextureData().consumePixmap();

			dt.draw(pm, dx, dy);
			pm.dispose();
			t.dispose();
		}
	}

	/** st 텍스쳐를 dpm 에 그려넣는다.
	*/
	static public void drawTextureManual(Pixmap dpm, int dx, int dy, Texture st, int sx, int sy, int sw, int sh)
	{
		if ((dpm != null) && (st != null))
		{
			TextureData std = st.getTextureData();
			if (!std.isPrepared())
				std.prepare();

			Pixmap spm = std.consumePixmap();
			
			Color	color = new Color();

			for(int i=0; i<sh; i++)
			{
				for(int j=0; j<sw; j++)
				{
					// Each pixel is clipped against both pixmaps' bounds, so areas that overhang
					// either edge are copied only where they overlap.
					if (	(sx + j) >= 0 && (sx + j) < spm.getWidth() && 
						(sy + i) >= 0 && (sy + i) < spm.getHeight() && 
						(dx + j) >=0 && (dx + j) < dpm.getWidth() && 
						(dy + i) >= 0 && (dy + i) < dpm.getHeight()
					)
					{
						int c = spm.getPixel(sx + j, sy + i);
						Color.rgba8888ToColor(color, c);
						// Only pixels with all four channels zero are skipped, so the destination
						// shows through them. A pixel with zero alpha but some color is still
						// written.
						if ((color.a != 0) || (color.r != 0) || (color.g != 0) || (color.b != 0))
							dpm.drawPixel(dx + j, dy + i, c);
					}
				}
			}

			if (std.disposePixmap())
				spm.dispose();
		}
	}
	
	
	static public Texture createEmptyTexture(int w, int h, Color c)
	{
		// Blending is off, so a translucent color is stored as given rather than mixed with the
		// blank pixmap.
		Pixmap pixmap = new Pixmap(w,h,Pixmap.Format.RGBA8888);
		pixmap.setBlending(Pixmap.Blending.None);
		pixmap.setColor(c);
		pixmap.fill();
		return new Texture(pixmap, false);
	}
	
	
}
