/*
 * Shows a room's name and comment in a window that appears at full opacity, stays for two seconds,
 * fades out over one second and then hides itself. setRoomText fills the two labels and sets
 * updated, and show clears it again. onCreate must run first to look up the window and the labels.
 */
package com.prinolor.scenes.main;

import com.prinolor.scenes.common.IForm;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class RoomTitleForm implements IForm
{
	public static RoomTitleForm instance = null;
	public RoomTitleForm()
	{
		instance = this;
	}
	
	/**
	 * True from setRoomText until the next show; this class only writes it and never reads it.
	 */
	public boolean updated = false;
	private Button mWindow = null;
	private Label mNameLabel = null;
	private Label mCommentLabel = null;
	
	@Override
	public void onCreate() 
	{
		mWindow = UILib.instance.getActor("nwRoomName", false);
		mNameLabel = UILib.instance.getActor(mWindow, "lblRoomName");
		// The white font colour is written into the label's style object, not onto the label
		// itself.
		mNameLabel.getStyle().fontColor = Color.WHITE;
		
		mCommentLabel = UILib.instance.getActor(mWindow, "lblRoomComment");
		mCommentLabel.getStyle().fontColor = Color.WHITE;
	}
	
	@Override
	public void onDestroy() 
	{
		
	}

	@Override
	public void show() 
	{
		updated = false;
		mWindow.toFront();
		
		// The window starts at alpha 0, becomes visible, and jumps to alpha 1 at once. After a 2 s
		// hold it fades to 0 over 1 s, and the final hide makes isVisible false about 3 s after
		// show.
		mWindow.addAction(Actions.sequence(Actions.alpha(0), Actions.show(), 
				Actions.alpha(1), Actions.delay(2.0f), Actions.alpha(0, 1.0f), Actions.hide()));
	}

	@Override
	public void hide() 
	{
		mWindow.setVisible(false);
	}
	
	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) 
	{
		
	}

	@Override
	public void update(float fDeltaTime) 
	{
		
	}
	
	@Override
	public boolean isVisible() 
	{
		return mWindow.isVisible();
	}

	@Override
	public void setPosition(float x, float y) 
	{
		
	}

	@Override
	public void onModalCompleted(IForm dialogform) 
	{
		
	}

	@Override
	public void onInputDialog(int actorid, int which, String text) 
	{
		
	}

	@Override
	public void onConfirmDialog(int actorid, int which) 
	{
		
	}

	public void setRoomText(String nickname, String comment)
	{
		mNameLabel.setText(nickname);
		mCommentLabel.setText(comment);
		updated = true;
	}
	
}
