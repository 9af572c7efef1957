/*
 * Shows the player's profile window and keeps an offscreen avatar animating inside it. onCreate
 * looks up every widget under "nwPlayerInfo" and must run before any other method, since all
 * widget fields start null. updateUI fills the widgets from the PlayerObject singleton. While the
 * window is visible, update and render advance the avatar and copy its drawable into the avatar
 * image each frame. Button taps arrive through tap; the edit button opens input dialog 0, whose
 * text comes back through onInputDialog and is sent to the server.
 */
package com.prinolor.scenes;

import com.prinolor.SimpleString;
import com.prinolor.SogonSogonApp;
import com.prinolor.avatar.AvatarObject;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.common.eGender;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.ProgressBar;
import com.prinolor.ui.UILib;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Scaling;

public class PlayerInfoForm extends ActorGestureListener implements IForm {
	/**
	 * Set by the constructor, so it always holds the most recently constructed form.
	 */
	public static PlayerInfoForm instance = null;
	
	private Button 					mWindow = null;

	private Button 					mCloseButton = null;
	private Image					mAvatarImage = null;
	private NumberImage				mLevelImage = null;
	private Label					mNameLabel = null;
	private Button 					mGenderButton = null;
	
	private ProgressBar				mExpProgress		= null;
	private NumberImage				mExpImage			= null;
	private NumberImage				mExpDetailImage     = null;
	private Label					mCommentLabel       = null;
	private Label					mSogonIdLabel       = null;
	private Button					mEditButton			 = null;
	private Button                  buttonRecord         = null;
			
	private AvatarObject	mAvatarObject = null;


	/**
	 * Scale given to the avatar on every render: onCreate picks 0.5 when UILib reports high
	 * resolution and 1 otherwise.
	 */
	private float					mZoomValue = 0.5f;
	
	public PlayerInfoForm() {
		instance = this;
	}
	
	@Override
	public void onCreate () {
		if(UILib.instance.enableHigh)
			mZoomValue = 0.5f;
		else
			mZoomValue = 1f;

		// Created before the widgets are loaded; render draws it and then puts its drawable into
		// mAvatarImage.
		mAvatarObject = new AvatarObject( Color.CLEAR, true);
		
		// UILoad
		mWindow = (Button)UILib.instance.getActor("nwPlayerInfo", false);
		// Every later lookup is by child name inside this window.
		mCloseButton = (Button)UILib.instance.getActor(mWindow, "btnClose");
		// One listener serves the close, edit and record buttons; tap tells them apart by the
		// event target.
		mCloseButton.addListener(this);
		
		mAvatarImage = (Image)UILib.instance.getActor(mWindow, "imgAvatarView");
		// Scaling.none keeps the image from resizing the avatar, so its size is set only by
		// drawScale.
		mAvatarImage.setScaling(Scaling.none);
		mLevelImage = (NumberImage)UILib.instance.getActor(mWindow, "niLevel");
		mNameLabel = (Label)UILib.instance.getActor(mWindow, "lblName");
		mGenderButton = (Button)UILib.instance.getActor(mWindow, "pnlGender");
		
		mExpProgress = (ProgressBar)UILib.instance.getActor(mWindow, "pgExp");
		mExpImage = (NumberImage)UILib.instance.getActor(mWindow, "niExp");
		mExpDetailImage = (NumberImage)UILib.instance.getActor(mWindow, "niExpDetail");
		mCommentLabel = (Label)UILib.instance.getActor(mWindow, "lblProfile");
		mCommentLabel.setWrap(true);
		mSogonIdLabel = (Label)UILib.instance.getActor(mWindow, "lblSogonId");
		mEditButton = (Button)UILib.instance.getActor(mWindow, "btnEditProfile");
		mEditButton.addListener(this);

		buttonRecord = (Button)UILib.instance.getActor(mWindow, "btnPlayRecord");
		buttonRecord.addListener(this);
	}

	@Override
	public void onDestroy() {
		if(mAvatarObject != null) {
			mAvatarObject.dispose();
			mAvatarObject = null;
		}
	}

	@Override
	public void onModalCompleted(IForm dialogform) {
	}

	@Override
	public void show() {
		// blackIn here pairs with blackOut in hide.
		GameScreen.instance.blackIn();
		mWindow.toFront();
		mWindow.setVisible(true);
	}
	@Override
	public void hide() {
		// Unlike onDestroy, hide disposes the avatar but keeps the reference.
		mAvatarObject.dispose();
		GameScreen.instance.blackOut();
		mWindow.setVisible(false);
	}

	@Override
	public void render (OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
		// Nothing is updated or drawn while the window is hidden.
		if(isVisible()) {
			mAvatarObject.drawScale = mZoomValue;
			mAvatarObject.render( camera,  sb,  fDeltaTime) ;
			// Set after rendering, so the image shows the frame just drawn.
			mAvatarImage.setDrawable(mAvatarObject.getDrawable());
		}
	}
	@Override
	public void update (float fDeltaTime) {
		if(isVisible()) {
			mAvatarObject.update( fDeltaTime) ;
		}
	}

	@Override
	public boolean isVisible() {
		return mWindow.isVisible();
	}

	@Override
	public void setPosition (float x, float y) {
	}
    
	@Override
    public void tap (InputEvent event, float x, float y, int count, int button) {
		Actor actor = event.getTarget();
		if(actor == mCloseButton) {
			hide();
		}
		else if(actor == mEditButton) {
			// Dialog id 0 sends its result through sendSETPF in onInputDialog; the player's
			// current comment is the starting text.
			SogonSogonApp.instance.showInputDialog(this, 0, "Enter a message", PlayerObject.instance.comment, SimpleString.instance.getString("SS_TODAY"), 20);
		}
		else if(actor == buttonRecord) {
			// Sends the STAT request, then closes the form.
			NetUtil.instance.sendSTAT();
			hide();
		}
	}

	public void updateAvatarUI() {
		// Copies the player's avatar into this form's own avatar object.
		PlayerObject.instance.cloneAvatar(mAvatarObject);
	}
	public void updatePropertyUI() {
		mLevelImage.setValue( String.valueOf(PlayerObject.instance.level) );
		mNameLabel.setText(PlayerObject.instance.objectName);
		if(PlayerObject.instance.gender == eGender.GENDER_MALE) {
			mGenderButton.getStyle().up = UILib.instance.getDrawable("IMGMALE");
		}
		else {
			mGenderButton.getStyle().up = UILib.instance.getDrawable("IMGFEMALE");
		}
		
		// expRate is a percentage: 75 gives a progress value of 0.75.
		mExpProgress.progressValue = (float)PlayerObject.instance.expRate / 100.0f;
		mExpImage.setValue( String.valueOf(PlayerObject.instance.expRate) );
		// curExp 120 and nextExp 300 give the string "120,300" for the number image.
		mExpDetailImage.setValue( String.format("%d,%d", PlayerObject.instance.curExp, PlayerObject.instance.nextExp) );
		mCommentLabel.setText( PlayerObject.instance.comment );
		// what Load Avatar asks for to recover the character on another device (sent in CRDATE)
		mSogonIdLabel.setText( String.format("ID %s  Auth code %s", PlayerObject.instance.mSogonid, PlayerObject.instance.mPassword) );
	}

	public void updateUI() {
		updateAvatarUI();
		updatePropertyUI();
	}

	@Override
	public void onInputDialog (int actorid, int which, String value) {
		// Ids 0, 1 and 2 pick the request; tap in this form opens only id 0, and any other id
		// sends nothing.
		if(actorid == 0) {
			NetUtil.instance.sendSETPF(StringUtil.encodeString(value, null));
		}
		else if(actorid == 1) {
			NetUtil.instance.sendSETEM(StringUtil.encodeString(value, null));
		}
		else if(actorid == 2) {
			NetUtil.instance.sendPASS(StringUtil.encodeString(value, null));
		}
	}

	@Override
	public void onConfirmDialog (int actorid, int which) {
	}
}
