/*
 * Puts cached or downloaded PNG images onto libGDX buttons and images. Each call first looks for a
 * local cache file; if one is present it is decoded into a linear-filtered texture and applied at
 * once. Otherwise a runnable is queued with Gdx.app.postRunnable, and the texture is applied if
 * HttpGetImage returns one; on null the widget stays unchanged.
 */
package com.prinolor.android;

import com.prinolor.common.Output;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class BiscuitResource
{	
	public enum eImageFormat {
		PNG, JPG
	};
	/**
	 * Uses caches/<fileName> as the cache path. A zero-byte cache file is not decoded, not deleted
	 * and not downloaded again, so the button keeps its current style.
	 */
	public static void slowDraw(Button button, String fileName)
	{
		String saveFileName = "caches/"+fileName;
		final FileHandle fh = Gdx.files.local(saveFileName);
		if( fh.exists() ) {
			// 간혹 0 byte 도 있다
			if( fh.length() >= 1 ) {
				// If decoding fails, the cache file is deleted so the next call downloads it again,
				// and the button keeps its previous style.
				try {
					// Creates texture from local cache file
					Texture tx = new Texture(fh);
					tx.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
					TextureRegionDrawable trd = new TextureRegionDrawable(new TextureRegion(tx));
					// Setting both up and down shows the same picture whether or not the button is
					// pressed; invalidate makes the button lay out again.
					button.getStyle().up = trd;
					button.getStyle().down = trd;				
					button.invalidate();
				}
				catch( GdxRuntimeException e  ) {
					fh.delete();
				}
			}
		}
		else {
			// Fetch online and create a file
			Gdx.app.postRunnable(new Runnable() {
	        	@Override
				public void run() {
	        		// Here the bare fileName goes to the downloader, whereas downloadDraw passes
	        		// the full cache path.
	        		Texture tx = HttpGetImage.getHttpImage(fileName, fh);
					if (tx != null) {
						tx.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
						TextureRegionDrawable trd = new TextureRegionDrawable(new TextureRegion(tx));
						button.getStyle().up = trd;
						button.getStyle().down = trd;
						button.invalidate();
					}
				}
	        });
		}
	}
	public static void slowDrawSticker(
			final Image image,
			final String code)
	{
		downloadDraw(image, "stickers", code);
	}
	/**
	 * Example: base "stickers" with code "A1" uses the local file stickers/A1.png, and the
	 * stickers directory is created first if it is missing.
	 */
	public static void downloadDraw(
			final Image image,
			final String base,
			final String code)
	{
		final String baseDir = base + "/";
		if( !Gdx.files.local(baseDir).exists() ) {
			Output.print("Creating cache directory : " + baseDir);
			Gdx.files.local(baseDir).mkdirs();
		}
		
		final String saveFileName = baseDir + code + ".png";
		final FileHandle fh = Gdx.files.local(saveFileName);
		
		if( fh.exists() ) {
			// An empty cache file, like one that fails to decode, is deleted and replaced on
			// screen by the placeholder drawable "000", so the next call downloads it again.
			if( fh.length() < 1 ) {
				fh.delete();
				image.setDrawable(UILib.instance.getDrawable("000"));
			}
			else {		
				try {
					Texture tx = new Texture(fh); // Creates texture from local cache file
					tx.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
					TextureRegionDrawable trd = new TextureRegionDrawable(new TextureRegion(tx));
					image.setDrawable(trd);
				}
				catch(GdxRuntimeException e)
				{
					//error 삭제해야지, 그래야 다시 만들어 낸다.
					fh.delete();
					image.setDrawable(UILib.instance.getDrawable("000"));
				}
			}
		}
		else
		{

			// The runnable executes later on the libGDX render thread, where Texture creation has
			// a GL context; this method returns before it runs.
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {

					Texture tx = HttpGetImage.getHttpImage(saveFileName, fh);
					if (tx != null) {
						tx.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
						TextureRegionDrawable trd = new TextureRegionDrawable(new TextureRegion(tx));
						image.setDrawable(trd);
					}
				}
			});
		}
	}	
}
