/*
 * Confirms a friend request. onCreate binds the "nwAddFriends" window, its name label and its OK
 * and Cancel buttons, and registers this listener on both buttons. setTargetUser writes a user
 * name into the label. An OK click sends that label text through NetUtil and then hides the
 * window. onCreate must run before any other method, since each one dereferences the fields it
 * fills.
 */
package com.prinolor.scenes;

import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public class AddFriendForm extends ChangeListener implements IForm
{
	/**
	 * Set by the constructor, so it refers to the most recently constructed form.
	 */
	public static AddFriendForm instance = null;
	
	private Button mWindow = null;
	private Label mNameLabel = null;				
	private Button mOKButton = null;	
	private Button mCancelButton = null;	
	
	public AddFriendForm()
	{
		instance = this;
	}
	
	public void onCreate()
	{
		mWindow = (Button) UILib.instance.getActor("nwAddFriends",false);

		mNameLabel = (Label) UILib.instance.getActor(mWindow,"lblName");

		mOKButton = (Button) UILib.instance.getActor(mWindow,"btnOK");
		mOKButton.addListener(this);

		mCancelButton = (Button) UILib.instance.getActor(mWindow,"btnCancel");
		mCancelButton.addListener(this);		
	}

	public void onDestroy() 
	{
	}

	public void show()
	{
		mWindow.toFront();
		mWindow.setVisible(true);
	}

	public void hide() 
	{
		mWindow.setVisible(false);
	}

	public void render(OrthographicCamera camera,SpriteBatch sb,float fDeltaTime)
	{
	}

	public void update(float fDeltaTime) 
	{
	}

	public boolean isVisible()
	{
		return mWindow.isVisible();
	}
	
	public void setPosition(float x,float y)
	{
	}
	
	// UI로 부터 전달받는 이벤트 통지
	public void onModalCompleted(IForm dialogform)
	{
	}
	public void onInputDialog(int actorid,int which,String text)
	{
	}
	public void onConfirmDialog(int actorid,int which)
	{
	}

	@Override
	public void changed(ChangeEvent event, Actor actor) 
	{
		if (actor == mOKButton)
		{
			// The name sent is read back from the label, so it is whatever setTargetUser last
			// wrote there.
			NetUtil.instance.sendAddFriend(mNameLabel.getText().toString());
			hide();
		}
		else
		if (actor == mCancelButton)
		{
			hide();
		}		
	}

	public void setTargetUser(String uname)
	{
		mNameLabel.setText(uname);
	}
}
