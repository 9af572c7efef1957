/*
 * Shows a photo frame that follows the player and saves the framed screen area as a PNG.
 * startPhoto builds the frame texture and sets enable, and render moves the frame to the player
 * and draws it. shot reads the pixels under the current frame rectangle, writes them to a file
 * name supplied by the app and asks the app to scan that file. endPhoto and dispose free the
 * texture, and the first constructed instance is kept in instance.
 */
package com.prinolor.util;

import com.prinolor.SogonSogonApp;
import com.prinolor.avatar.PlayerObject;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class PhotoUtil implements Disposable {

	public static PhotoUtil instance = null;
	public boolean enable = false;
	private Texture mTexture = null;
	private Rectangle mRect = new Rectangle();
	private Vector2 mOffset = new Vector2();
	
	public PhotoUtil() {
		if(instance == null) instance = this;
	}
	
	public boolean startPhoto(boolean vertical) {
		
		boolean result = true;
		// Frees any frame left from an earlier start before making a new one.
		dispose();
		
		mOffset.set(0, 0);
		if(vertical) {
			mRect.set(0, 0, 200, 300);
		}
		else {
			mRect.set(0, 0, 300, 200);
		}
		
		// The frame takes its size from mRect, 200x300 when vertical and 300x200 otherwise; enable
		// stays false if creation fails.
		mTexture = TextureUtil.createRectangleTexture((int)mRect.width, (int)mRect.height, 4, Color.CLEAR, Color.GREEN);
		if(mTexture == null) {
			result = false;
		}
		else {
			enable = true;
		}
		return result;
	}

	public void endPhoto() {
		
		dispose();
		enable = false;
	}
	
	public String shot(float x, float y, float w, float h) {
		mRect.set(x, y, w, h);
		return shot();
	}
	
	/**
	 * Uses mRect as last placed by render or by shot(x, y, w, h), so render must have run for the
	 * capture to match the frame around the player.
	 */
	public String shot() {
		
		String screenShotFileName;
		final Pixmap pixmap = getScreenshot((int) mRect.x, (int) mRect.y, (int) mRect.width, (int) mRect.height, true);
		if(pixmap != null) {
			screenShotFileName = SogonSogonApp.instance.getScreenShotFileName();
			// With no file name from the app, the pixmap is freed and null is returned; on success
			// the written path is returned.
			if(screenShotFileName == null) {
				screenShotFileName = null;
				pixmap.dispose();
			}
			else {
				PixmapIO.writePNG(new FileHandle(screenShotFileName), pixmap);
				pixmap.dispose();
				SogonSogonApp.instance.scanScreenShotFile(screenShotFileName);
			}
		}
		else {
			screenShotFileName = "";
		}
		return screenShotFileName;
	}
	
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDelta) {
		if(enable && mTexture != null) {
			// Centres the frame horizontally on a point 18 units right of the player's screen
			// position and puts its y 30 units past the player's.
			mRect.x = mOffset.x + (PlayerObject.instance.screenPos.x + 18) - (mRect.width / 2);
			mRect.y = mOffset.y + PlayerObject.instance.screenPos.y + 30;

			sb.enableBlending();
			// mRect.y counts from the top, so it is subtracted from the screen height to get the
			// batch's bottom-up y.
			sb.draw( mTexture, mRect.x, Gdx.graphics.getHeight() - mRect.y, mRect.width, mRect.height, 0, 0, (int) mRect.width, (int) mRect.height, false, false);
			sb.disableBlending();
		}
	}
	
	@Override
	public void dispose() {
		if(mTexture != null) {
			mTexture.dispose();
			mTexture = null;
		}
	}
	
	/**
	 * Reads a w by h RGBA block from the framebuffer straight into the pixmap's own buffer, 4
	 * bytes per pixel.
	 */
	public Pixmap getScreenshot(int x, int y, int w, int h, boolean flipY) {
        // Alignment 1 makes rows tightly packed at w * 4 bytes each, which the row copy below
        // relies on.
        Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);

        final Pixmap pixmap = new Pixmap(w, h, Format.RGBA8888);
        final ByteBuffer pixels = pixmap.getPixels();
        Gdx.gl.glReadPixels(x, y, w, h, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixels);

        final int numBytes = w * h * 4;
        byte[] lines = new byte[numBytes];
        // OpenGL returns rows bottom first. Row i of the copy takes source row h - i - 1, then the
        // whole copy is written back so the image runs top first; with w = 300 each row is 1200
        // bytes.
        if (flipY) {
                final int numBytesPerLine = w * 4;
                for (int i = 0; i < h; i++) {
                        ((Buffer) pixels).position((h - i - 1) * numBytesPerLine);
                        pixels.get(lines, i * numBytesPerLine, numBytesPerLine);
                }
                ((Buffer) pixels).clear();
                pixels.put(lines);
        } else {
                ((Buffer) pixels).clear();
                pixels.get(lines);
        }

        return pixmap;
	}
}
