/*
 * Shows a received couple request (key, name and heart count) and sends back an accept or decline.
 * updateUI stores the values and fills the label and number image. OK sends sendCPOK with 1 and
 * Cancel sends it with 0, both with the stored key and name, and then either button closes the
 * window.
 */
package com.prinolor.scenes;

import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public class CoupleReceiveForm extends ChangeListener implements IForm {

	public static CoupleReceiveForm instance = null;
	
	private Button 				mWindow = null;
	private Label 				mNameLabel = null;
	private NumberImage 		mHeartImage = null;
	private Button 				mOKButton = null;
	private Button 				mCancelButton = null;
	
	/**
	 * Taken from updateUI and sent back unchanged in the reply so the request can be matched.
	 */
	private int 				mCoupleKey = 0;
	private String 				mCoupleName = "";
	/**
	 * Only displayed; the reply does not send it.
	 */
	private int 				mHeartCount = 0;
	
	public CoupleReceiveForm () {
		instance = this;
	}
	
	@Override
	public void onCreate() {
    	mWindow = (Button)UILib.instance.getActor("nwCoupleReceive", false);
    	mNameLabel = (Label)UILib.instance.getActor(mWindow, "lblName");
    	mHeartImage = (NumberImage)UILib.instance.getActor(mWindow, "niHt");
    	mOKButton = (Button)UILib.instance.getActor(mWindow, "btnOK");
    	mOKButton.addListener(this);
    	mCancelButton = (Button)UILib.instance.getActor(mWindow, "btnCancel");
    	mCancelButton.addListener(this);
	}

	@Override
	public void onDestroy() {
		
	}

	@Override
	public void show() {
		// blackIn pairs with blackOut in hide, which both buttons call after replying.
		GameScreen.instance.blackIn();

		mWindow.toFront();
		mWindow.setVisible(true);
		
	}

	@Override
	public void hide() {
		mWindow.setVisible(false);
		
		GameScreen.instance.blackOut();
		
	}

	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb,
			float fDeltaTime) {
		
	}

	@Override
	public void update(float fDeltaTime) {
		
	}

	@Override
	public boolean isVisible() {
		return mWindow.isVisible();
	}

	@Override
	public void setPosition(float x, float y) {
		
	}

	@Override
	public void onModalCompleted(IForm dialogform) {
		
	}

	@Override
	public void onInputDialog(int actorid, int which, String text) {
		
	}

	@Override
	public void onConfirmDialog(int actorid, int which) {
		
	}

	@Override
	public void changed(ChangeEvent event, Actor actor) {
		if(actor == mOKButton) {
			// The first argument is 1 for accept; the cancel branch sends 0 with the same key and
			// name.
			NetUtil.instance.sendCPOK(1, mCoupleKey, mCoupleName);
			hide();
		}else if(actor == mCancelButton) {
			NetUtil.instance.sendCPOK(0, mCoupleKey, mCoupleName);
			hide();
		}
	}
	
	/**
	 * Should run before show, because the buttons reply with whatever key and name it last stored.
	 */
	public void updateUI(int nKey,String sName,int nHeartCount) {
		mCoupleKey = nKey;
		mCoupleName = sName;
		mHeartCount = nHeartCount;
		
		mNameLabel.setText(mCoupleName);
		mHeartImage.setValue(String.valueOf(mHeartCount));
	}
}
