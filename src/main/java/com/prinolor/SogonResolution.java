/*
 * Holds the screen size and the libGDX rendering objects built from it. The constructor stores the
 * activity size as the viewport size and puts itself in live. init then creates the camera, fit
 * viewport, sprite batch and stage from that size. Call init before the getters, which return null
 * until then, and on the GL thread, since SpriteBatch needs a GL context.
 */
package com.prinolor;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.FitViewport;

public class SogonResolution 
{
	public static SogonResolution live = null;
	public static int WORLD_WIDTH = 1280;
	public static int WORLD_HEIGHT = 720;
	

	public int activityWidth = 0;
	public int activityHeight = 0;

	public int viewportWidth = 0;
	public int viewportHeight = 0;
	
	private OrthographicCamera camera = null;
	private FitViewport view = null;
	private SpriteBatch spriteBatch = null;
	private Stage	stage = null;
	
	public SogonResolution(int lactivityWidth, int lactivityHeight)
	{
		live = this;
		
		activityWidth = lactivityWidth;
		activityHeight = lactivityHeight;

		viewportWidth = lactivityWidth;
		viewportHeight = lactivityHeight;
	}
	
	public void init()
	{
        camera = new OrthographicCamera(viewportWidth, viewportHeight);
        view = new FitViewport(viewportWidth, viewportHeight);
        view.apply();
        // Centres the camera so world point (0,0) is the bottom-left corner; a 1280x720 viewport
        // puts the camera at (640, 360).
        camera.position.set(viewportWidth / 2f, viewportHeight / 2f, 0f);
        spriteBatch = new SpriteBatch();
        // The stage draws through this viewport and uses the same batch that getSpriteBatch
        // returns.
        stage = new Stage(view, spriteBatch);                                           
	}

	public OrthographicCamera getCamera()	{	return camera;	}
	public Stage getStage()	{	return stage;	}
	public SpriteBatch getSpriteBatch()	{	return spriteBatch;	}
	
	
	
	
}
