/*
 * A scene whose lifecycle hooks do nothing: create and dispose report success, while show, hide,
 * update and the three render stages are empty. Only resize() and reinit() change state, by moving
 * or replacing the camera and stage inherited from Scene. As an EventListener it receives events
 * but never marks one handled.
 */
package com.prinolor.scenes;

import com.prinolor.scenes.common.Scene;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public class SelectAvatarScene extends Scene implements EventListener
{
	public static SelectAvatarScene instance = null;
	
	public SelectAvatarScene(OrthographicCamera camera, Stage stage) 
	{
		super(camera, stage);
		
		// Each new scene overwrites this static field, so it points at the most recent one.
		instance = this;
	}

	public boolean onCreate()
	{
		
		
		
		return true;
	}

	public boolean onDispose()
	{
		
		return true;
	}

	public void show()
	{
		

	}

	public void hide()
	{
	}

	public void update(float fDeltaTime)
	{
	}

	public void preRender(SpriteBatch sb, float fDeltaTime)
	{
		
	}

	public void render(SpriteBatch sb, float fDeltaTime)
	{
		
	}

	public void postRender(SpriteBatch sb, float fDeltaTime)
	{
		
	}

	public void resize(int w, int h)
	{
		// Centers the camera on half the screen size using integer division, so the view spans 0
		// to w and 0 to h. For example, w = 1281 gives x = 640.
		mCamera.position.set(w/2,h/2,0);
		
	}
	
	void updateSlots()
	{
		
	}

	public boolean handle (Event event) 
	{
		boolean isChange = event instanceof ChangeListener.ChangeEvent;
		// Always returns false, so the event is never marked handled by this listener.
		return false;
	}
	
	@Override
	public boolean reinit(OrthographicCamera camera, Stage stage) 
	{
		// Takes the new camera and stage as they are, without calling resize(), so the camera
		// position is left as the caller set it.
		mCamera = camera;
		mStage = stage;

		return true;
	}
}
