/*
 * Renders the inherited scene into an offscreen frame buffer the size of its canvas, and exposes
 * the result as a texture region and a drawable for UI use. The buffer, region and drawable are
 * created on the first render call, so both getters return null until then. Each render clears the
 * buffer, points the caller's camera at the buffer's centre with zoom drawScale, and runs the
 * parent render inside a sprite batch begin/end pair. dispose releases the buffer before the base
 * class disposes.
 */
package com.prinolor.avatar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class UISceneObject extends SceneObject {

    public float drawScale = 1.f;
    private Color mClearColor = null;
    private FrameBuffer mFB = null;
    private TextureRegion mFBRegion = null;
    private TextureRegionDrawable mFBDrawable = null;

    public UISceneObject(Color clearColor) {
    	super();
    	
    	// The color is copied, so later changes to the caller's instance do not change the clear
    	// color.
    	mClearColor = new Color(clearColor);
    	
    	canvasSize.set(240.f, 360.f);
    	// With the default 240x360 canvas this puts screenPos at (102, 238): x is 120 - 18 and y
    	// is 180 + 18 + 40.
    	screenPos.x = (canvasSize.x / 2.f) - 18.f;
    	screenPos.y = (canvasSize.y / 2.f) + 18.f + 40.f;
    }
    
    public UISceneObject(Color clearColor, int canvasW, int canvasH, boolean usePlayer) {
    	super();
    	
    	mClearColor = new Color(clearColor);
    	
    	canvasSize.set(canvasW, canvasH);
    	screenPos.x = (canvasSize.x / 2.f) - 18.f;
    	screenPos.y = (canvasSize.y / 2.f) + 18.f + 40.f;
    }
    
    public TextureRegion getTextureRegion() { return mFBRegion; }
    public TextureRegionDrawable getDrawable() { return mFBDrawable; }

    @Override
    public void dispose() {
		if (mFB != null) {
			mFB.dispose(); mFB = null;
			mFBRegion = null;
		}
    	super.dispose();
    }
    
    @Override
    public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
        if (mFB == null) {
        	// The canvas size is truncated to whole pixels, and no depth buffer is requested.
        	mFB = new FrameBuffer(Pixmap.Format.RGBA8888, (int) canvasSize.x, (int) canvasSize.y, false);
        	
        	// Frame buffer textures are upside down, so flip the region vertically
        	mFBRegion = new TextureRegion(mFB.getColorBufferTexture());
        	mFBRegion.flip(false, true);
        	mFBDrawable = new TextureRegionDrawable(mFBRegion);
        }
        
        mFB.begin();
        {
            Gdx.gl.glClearColor(mClearColor.r, mClearColor.g, mClearColor.b, mClearColor.a);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            
            // The caller's camera zoom, position and viewport are overwritten here and stay
            // changed after render returns.
            camera.zoom = drawScale;
            // Centring on half the region size makes the view cover the whole buffer; a 240x360
            // canvas gives a camera at (120, 180).
            camera.position.set(mFBRegion.getRegionWidth() / 2.f, mFBRegion.getRegionHeight() / 2.f, 0.f);
        	camera.viewportWidth = mFBRegion.getRegionWidth();
            camera.viewportHeight = mFBRegion.getRegionHeight();
            camera.update();
            sb.setProjectionMatrix(camera.combined);
            
            // The batch must not already be begun by the caller, because SpriteBatch rejects a
            // second begin.
            sb.begin();
            super.render(camera, sb, fDeltaTime);
            sb.end();
        }
        mFB.end();
    }
}
