/*
 * Confirms ending a couple link. updateUI stores the couple's key and name and shows the name in
 * the label. An OK click hides the window and then sends the stored values with NetUtil.sendCPEND,
 * while Cancel only hides. show and hide pair GameScreen.blackIn and blackOut around the window,
 * and onCreate must run first because every other method uses the fields it binds.
 */
package com.prinolor.scenes;

import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public class CoupleCancelForm extends ChangeListener implements IForm
{
	/**
	 * Set by the constructor, so it refers to the most recently constructed form.
	 */
	public static CoupleCancelForm instance = null;
	
	private Button mWindow = null;
	private Label mNameLabel = null;				
	private Button mOKButton = null;	
	private Button mCancelButton = null;	
	
	/**
	 * Couple key and name from the last updateUI call. They keep their initial values if updateUI
	 * was never called.
	 */
	private int mCoupleKey = 0;
	private String mCoupleName = "";
	
	public CoupleCancelForm()
	{
		instance = this;
	}
	
	public void onCreate()
	{
		mWindow = (Button) UILib.instance.getActor("nwCoupleCancel",false);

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
		GameScreen.instance.blackIn();

		mWindow.toFront();
		mWindow.setVisible(true);
	}

	public void hide() 
	{
		mWindow.setVisible(false);

		GameScreen.instance.blackOut();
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
			// The values sent are the ones stored by updateUI, not text read back from the label.
			hide();
			NetUtil.instance.sendCPEND(mCoupleKey,mCoupleName);
		}
		else
		if (actor == mCancelButton)
		{
			hide();
		}		
	}

	public void updateUI(int nKey,String sName)
	{
		mCoupleKey = nKey;
		mCoupleName = sName;
		
		mNameLabel.setText(mCoupleName);
	}
	
}
