/*
 * Draws a scene object's parts into an off-screen frame buffer of fixed size (240x360 unless
 * given) and exposes the result as a TextureRegion and a drawable. render creates the buffer on
 * its first call, clears it, fits the supplied camera to it and draws mParts when present.
 * createTexture copies the buffer's current pixels into a separate Texture, so it needs at least
 * one earlier render.
 */
package com.prinolor.avatar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.ScreenUtils;

public class DrawableSceneObject extends SceneObject
{
	//------------------------------------------------------------------------------------------------
	public float drawScale = 1.0f;

	//------------------------------------------------------------------------------------------------
	private Color 		mClearColor = null;
	/**
	 * Pixel size of the off-screen buffer, fixed at construction.
	 */
	private Vector2		canvasSize = new Vector2();

	//------------------------------------------------------------------------------------------------
	private FrameBuffer		mFB = null;
	private TextureRegion 	mFBRegion = null;
	private TextureRegionDrawable mFBDrawable = null;
	
	//------------------------------------------------------------------------------------------------
	public DrawableSceneObject(Color clearColor)
	{
		mClearColor = new Color(clearColor);

		canvasSize.set(240.0f, 360.0f);
		// The anchor is the canvas center, truncated to whole pixels: 240x360 gives (120, 180),
		// and a width of 241 would also give 120.
		screenPos.x = (int)(canvasSize.x / 2.0f) ;
		screenPos.y = (int)(canvasSize.y / 2.0f);
	}
	
	public DrawableSceneObject(Color clearColor, int canvasW, int canvasH)
	{
		mClearColor = new Color(clearColor);

		canvasSize.set(canvasW, canvasH);
		screenPos.x = (int)(canvasSize.x / 2.0f);
		screenPos.y = (int)(canvasSize.y / 2.0f);
	}
	
	//------------------------------------------------------------------------------------------------
	public TextureRegion getTextureRegion() { return mFBRegion; }
	public TextureRegionDrawable getDrawable() { return mFBDrawable; }

	//------------------------------------------------------------------------------------------------
	@Override
	public void dispose()
	{
		super.dispose();
		
		if(mFB != null)
		{
			mFB.dispose();
			mFB = null;
			mFBRegion = null;
		}
	}
	
	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime)
	{
		// Created on first use; unlike the avatar version, no exception is caught here, so a
		// failure reaches the caller.
		if(mFB == null)
		{
			mFB = new FrameBuffer(Pixmap.Format.RGBA8888, (int)canvasSize.x, (int)canvasSize.y, false);
			mFBRegion = new TextureRegion(mFB.getColorBufferTexture());
			mFBRegion.flip(false, true);
			mFBDrawable = new TextureRegionDrawable(mFBRegion);
		}
		
		mFB.begin();
			Gdx.gl.glClearColor(mClearColor.r, mClearColor.g, mClearColor.b, mClearColor.a);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
			// The shared camera's zoom, position and viewport are overwritten to match the buffer
			// and are not restored afterwards.
			camera.zoom = drawScale;
			camera.position.set(mFBRegion.getRegionWidth() / 2.0f, mFBRegion.getRegionHeight() / 2.0f, 0.0f);
			camera.viewportWidth = mFBRegion.getRegionWidth();
			camera.viewportHeight = mFBRegion.getRegionHeight();
			camera.update();
			sb.setProjectionMatrix(camera.combined);

			// With no parts, the buffer is still cleared, so the texture shows only the clear
			// color.
			if(mParts != null)
			{
				sb.begin();
					mParts.render(camera, sb, fDeltaTime);
				sb.end();
			}
		mFB.end();
	}
	
	//------------------------------------------------------------------------------------------------
	public Texture createTexture()
	{
		// The pixels are read while the buffer is bound. mFB is null until render has run once, so
		// calling this earlier fails. The returned Texture belongs to the caller, and the
		// intermediate Pixmap is disposed right after the upload.
		mFB.begin();
		Pixmap dpm = ScreenUtils.getFrameBufferPixmap(0, 0, mFB.getWidth(), mFB.getHeight());
		mFB.end();
		 
		Texture dtex = new Texture(dpm);
		dpm.dispose();
		
		return dtex;
	}
	
}
