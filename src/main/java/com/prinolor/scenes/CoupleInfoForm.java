/*
 * Shows a popup with the player's couple information: two avatar previews, the couple level, a day
 * count, an emblem, and Fly and Charm action buttons. onCreate sets the zoom range for the UI
 * mode, looks up the widgets by name and registers listeners, and it must run before any other
 * method. updateUI fills the widgets from server-style values and builds the partner avatar from
 * "item:number" strings. While the window is visible, update advances both avatars and render
 * redraws them at one shared zoom into their image widgets. Every button click comes through
 * changed, which dispatches on which actor was clicked.
 */
package com.prinolor.scenes;

import com.prinolor.SogonSogonApp;
import com.prinolor.avatar.AvatarObject;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.common.eAction;
import com.prinolor.common.eDirection;
import com.prinolor.common.eGender;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.EmoticonForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.scenes.main.GameScreen2;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Scaling;

public class CoupleInfoForm extends ChangeListener implements IForm {
	/**
	 * Set by the constructor, so it refers to the most recently created form.
	 */
	public static CoupleInfoForm instance = null;
	
	private Button mWindow = null;
	private Button mCloseButton = null;
	
	private Button mCoupleInfoPanel = null;
	private Button mNoInfoPanel = null;
	
	private Button mMyPanel = null;
	private Button mMyZoomInButton = null;
	private Button mMyZoomOutButton = null;
	private Label mMyNameLabel = null;
	private Image mMyAvatarImage = null;
	
	private Button mOtherPanel = null;
	private Button mOtherZoomInButton = null;
	private Button mOtherZoomOutButton = null;
	private Label mOtherNameLabel = null;
	private Image mOtherAvatarImage = null;
	
	private NumberImage mLevelImage = null;
	private NumberImage mDaysImage = null;
	private Image mEmblemImage = null;
	private Button mFlyButton = null;
	private Button mCharmButton = null;
	
	private AvatarObject mMyAvatarObject = null;
	private AvatarObject mOtherAvatarObject = null;
	
	/**
	 * Used as the avatars' drawScale, so a smaller value shows them larger. mZoomMax is the lowest
	 * value zoom-in can reach, and mZoomMin is the highest value zoom-out can reach.
	 */
	private float mZoomValue = 1.0f;
	private float mZoomMax = 0.5f;
	private float mZoomMin = 1.0f;
	
	public CoupleInfoForm() {
		instance = this;
	}
	
	@Override
	public void onCreate() { 
		// SD starts at 0.7 within 0.6 to 1. FHD and every other mode start at 0.5 within 0.32 to
		// 1.
		switch (SogonSogonApp.instance.uiMode) {
		case SD:
			mZoomValue = 0.7f;
			mZoomMax = 0.6f;
			mZoomMin = 1f;
			break;
			
		case FHD:
			mZoomValue = 0.5f;
			mZoomMax = 0.32f;
			mZoomMin = 1f;
			break;
			
		default:
			mZoomValue = 0.5f;
			mZoomMax = 0.32f;
			mZoomMin = 1f;
			break;
		}
		
		// Both avatar objects exist before any render or update call, which uses them without null
		// checks.
		mMyAvatarObject = new AvatarObject(Color.CLEAR, true);
		mOtherAvatarObject = new AvatarObject(Color.CLEAR, true);
		
		mWindow = (Button)UILib.instance.getActor("nwCoupleInfo", false);
		mCloseButton = UILib.instance.getActor(mWindow, "btnClose");
		// This form is the ChangeListener for every button, and changed tells them apart by
		// identity.
		mCloseButton.addListener(this);
		
		mCoupleInfoPanel = (Button)UILib.instance.getActor(mWindow, "pnlCoupleInfo", false);
		mNoInfoPanel = (Button)UILib.instance.getActor(mWindow, "pnlNoInfo", false);
		
		mMyPanel = (Button)UILib.instance.getActor(mWindow, "pnlAvatarView");
		mMyZoomInButton = UILib.instance.getActor(mMyPanel, "btnZoomin");
		mMyZoomInButton.addListener(this);
		mMyZoomOutButton = UILib.instance.getActor(mMyPanel, "btnZoomout");
		mMyZoomOutButton.addListener(this);
		mMyNameLabel = UILib.instance.getActor(mMyPanel, "lblName");
		mMyAvatarImage = UILib.instance.getActor(mMyPanel, "imgAvatarView");
		
		mOtherPanel = (Button)UILib.instance.getActor(mWindow, "pnlCoupleAvatarView");
		mOtherZoomInButton = UILib.instance.getActor(mOtherPanel, "btnZoomin");
		mOtherZoomInButton.addListener(this);
		mOtherZoomOutButton = UILib.instance.getActor(mOtherPanel, "btnZoomout");
		mOtherZoomOutButton.addListener(this);
		mOtherNameLabel = UILib.instance.getActor(mOtherPanel, "lblName");
		mOtherAvatarImage = UILib.instance.getActor(mOtherPanel, "imgAvatarView");
		
		mLevelImage = UILib.instance.getActor(mWindow, "niLevel");
		mDaysImage = UILib.instance.getActor(mWindow, "niDays");
		mEmblemImage = UILib.instance.getActor(mWindow, "IconMb");
		mFlyButton = UILib.instance.getActor(mWindow, "btnFly");
		mFlyButton.addListener(this);
		mCharmButton = UILib.instance.getActor(mWindow, "btnCharm");
		mCharmButton.addListener(this);
		
		// No scaling, so the drawable appears at the size the avatar renders it; zoom comes only
		// from drawScale.
		mMyAvatarImage.setScaling(Scaling.none);
		mMyAvatarImage.setTouchable(Touchable.enabled);
		mMyAvatarImage.addListener(new InputListener() {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				boolean bResult = false;
				Actor actor = event.getTarget();
				
				// Only touches whose target is the image itself turn the avatar.
				if(actor == mMyAvatarImage) {
					float sx = event.getStageX();
					float sy = event.getStageY();
					
					eDirection nextDir = eDirection.DIR_MAX;
					
					Vector2 vCenter = actor.localToStageCoordinates(
							new Vector2(mMyAvatarImage.getWidth()/2, mMyAvatarImage.getHeight()/2));
					
					// The axis with the larger offset wins, and a tie goes to the vertical branch.
					// Example: center (100,100) and touch (130,110) give dx 30 > dy 10, so the
					// avatar faces right. A touch exactly at the center leaves DIR_MAX and changes
					// nothing.
					if (Math.abs(vCenter.x - sx) > Math.abs(vCenter.y - sy)) {
						if (sx < vCenter.x) {
							// 좌
							nextDir = eDirection.DIR_LEFT;
						} else if (sx > vCenter.x) {
							// 우
							nextDir = eDirection.DIR_RIGHT;
						}
					}
					else {
						// Stage y increases upward in scene2d, so a touch below the center faces
						// down.
						if (sy < vCenter.y) {
							// 하
							nextDir = eDirection.DIR_DOWN;
						} else if (sy > vCenter.y) {
							// 상
							nextDir = eDirection.DIR_UP;
						}
					}
					if(nextDir != eDirection.DIR_MAX) {
						// Keeps the current action and changes only the facing.
						mMyAvatarObject.setNextAction(mMyAvatarObject.getAction(), nextDir);
					}
					
					// Returning true claims the touch for this listener even when the direction
					// did not change.
					bResult = true;
				}
				
				return bResult;
			}
		});
		
		mOtherAvatarImage.setScaling(Scaling.none);
		mOtherAvatarImage.setTouchable(Touchable.enabled);
		// Same direction picking as the player's avatar, applied to the partner avatar.
		mOtherAvatarImage.addListener(new InputListener() {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				boolean bResult = false;
				Actor actor = event.getTarget();
				
				if(actor == mOtherAvatarImage) {
					float sx = event.getStageX();
					float sy = event.getStageY();
					
					eDirection nextDir = eDirection.DIR_MAX;
					
					Vector2 vCenter = actor.localToStageCoordinates(
							new Vector2(mOtherAvatarImage.getWidth()/2, mOtherAvatarImage.getHeight()/2));
					
					if (Math.abs(vCenter.x - sx) > Math.abs(vCenter.y - sy)) {
						if (sx < vCenter.x) {
							// 좌
							nextDir = eDirection.DIR_LEFT;
						} else if (sx > vCenter.x) {
							// 우
							nextDir = eDirection.DIR_RIGHT;
						}
					}
					else {
						if (sy < vCenter.y) {
							// 하
							nextDir = eDirection.DIR_DOWN;
						} else if (sy > vCenter.y) {
							// 상
							nextDir = eDirection.DIR_UP;
						}
					}
					if(nextDir != eDirection.DIR_MAX) {
						mOtherAvatarObject.setNextAction(mOtherAvatarObject.getAction(), nextDir);
					}
					
					bResult = true;
				}
				
				return bResult;
			}
		});
	}
	@Override
	public void onDestroy() {
		// The null checks and resets make a second onDestroy call do nothing.
		if(mMyAvatarObject != null) {
			mMyAvatarObject.dispose();
			mMyAvatarObject = null;
		}
		
		if(mOtherAvatarObject != null) {
			mOtherAvatarObject.dispose();
			mOtherAvatarObject = null;
		}
	}
	
	@Override
	public void show() {
		GameScreen.instance.blackIn();
		
		mWindow.toFront();
		mWindow.setVisible(true);
		
	}
	@Override
	public void hide() {
		// The avatar objects are disposed but the fields keep their references.
		mMyAvatarObject.dispose();
		mOtherAvatarObject.dispose();
		
		mWindow.setVisible(false);
		GameScreen.instance.blackOut();
	}
	@Override
	public boolean isVisible() {
		return mWindow.isVisible();
	}

	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
		// Each frame, the current zoom is applied to both avatars and the freshly rendered
		// drawables replace the images' contents.
		if (isVisible()) {
			mMyAvatarObject.drawScale = mZoomValue;
			mMyAvatarObject.render(camera, sb, fDeltaTime);
			mMyAvatarImage.setDrawable(mMyAvatarObject.getDrawable());
			
			mOtherAvatarObject.drawScale = mZoomValue;
			mOtherAvatarObject.render(camera, sb, fDeltaTime);
			mOtherAvatarImage.setDrawable(mOtherAvatarObject.getDrawable());
		}
	}
	
	@Override
	public void update(float fDeltaTime) {
		// Animation advances only while the window is shown.
		if(isVisible()) {
			mMyAvatarObject.update(fDeltaTime);
			mOtherAvatarObject.update(fDeltaTime);
		}
	}
	@Override
	public void setPosition(float x, float y){
	}
	
	@Override
	public void onModalCompleted(IForm dialogform){
	}
	@Override
	public void onInputDialog(int actorid, int which, String text) {}
	@Override
	public void onConfirmDialog(int actorid, int which){}
	
	@Override
	public void changed(ChangeEvent event, Actor actor) {
		if(actor == mCloseButton) {
			hide();
		}
		else if(actor == mMyZoomInButton || actor == mOtherZoomInButton) {
			// 확대
			mZoomValue -= 0.1f;
			// Zoom-in clamp. Example in FHD: 0.5, then 0.4, then 0.3, which is clamped to 0.32.
			// Both panels share one value, so either panel's button zooms both.
			if(mZoomValue < mZoomMax)
				mZoomValue = mZoomMax;
		}
		else if(actor == mMyZoomOutButton || actor == mOtherZoomOutButton) {
			// 축소
			mZoomValue += 0.1f;
			// Zoom-out clamp at mZoomMin. Repeated steps from 0.5 stop at 1, and any float drift
			// above 1 is cut back.
			if(mZoomValue > mZoomMin)
				mZoomValue = mZoomMin;
		}
		else if(actor == mFlyButton) {
			// 비상
			hide();
			// The window is closed before the fly request goes out.
			NetUtil.instance.sendCPFLY();
		}
		else if(actor == mCharmButton) {
			// 매혹
			EmoticonForm.instance.runEmoticon(eAction.ACT_EMOTION04);
		}
	}

	/**
	 * An nStatus of 1 shows the couple panel and fills it. Any other value shows only the no-info
	 * panel and leaves the rest untouched. items must not be null when nStatus is 1.
	 */
	public void updateUI(int nStatus, String sName, int nLevel, int nEmblem, int nDays, String[] items) {
		mCoupleInfoPanel.setVisible(nStatus == 1);
		mNoInfoPanel.setVisible(nStatus != 1);
		
		if(nStatus == 1) {
			// 파트너 상태
			PlayerObject.instance.cloneAvatar(mMyAvatarObject);
			// The player's preview is cloned from the player's own avatar. The partner is always
			// built with the female gender, the given name and the given emblem.
			mOtherAvatarObject.setProperty(0, sName, nEmblem, eGender.GENDER_FEMALE, 1, 0, 0);
			
			for(String item : items) {
				String[] tokens = ParseUtil.getTokens(item, ":");
				// An entry is split on ":", and entries with fewer than two tokens are skipped.
				// Example: "A:3" equips "A" with 3.
				if(tokens.length >= 2) {
					mOtherAvatarObject.setEquipItem(-1, tokens[0], ParseUtil.toInt(tokens[1]), "0", 0, "0", 0, 0, 0, true);
				}
			}
			// The partner is shown standing and facing down once all items are equipped.
			mOtherAvatarObject.setAction(eAction.ACT_STAND, eDirection.DIR_DOWN, true);
			
			mMyNameLabel.setText(PlayerObject.instance.objectName);
			mOtherNameLabel.setText(sName);
			
			mLevelImage.setValue(String.valueOf(nLevel));
			mDaysImage.setValue(String.valueOf(nDays));
			mEmblemImage.setDrawable(GameScreen2.getEmblemDrawable(nEmblem));
			
			// Fly is enabled only at level 5 or higher, so level 4 disables it. A disabled button
			// is tinted half gray, and an enabled one is restored to full white.
			mFlyButton.setDisabled(nLevel < 5);
			if (mFlyButton.isDisabled()) 	mFlyButton.setColor(0.5f, 0.5f, 0.5f, 1f);
			else                            mFlyButton.setColor(1f, 1f, 1f, 1f);
			
			// Charm depends on the player's emoticon 3 being enabled and uses the same gray tint
			// when disabled.
			mCharmButton.setDisabled(!PlayerObject.instance.enableEmoticon(3));
			if (mCharmButton.isDisabled())	mCharmButton.setColor(0.5f, 0.5f, 0.5f, 1f);
			else                            mCharmButton.setColor(1f, 1f, 1f, 1f);
		}
	}
	
	/**
	 * Returns the partner name last set by updateUI or setCoupleName.
	 */
	public String getCoupleName(){
		return mOtherNameLabel.getText().toString();
	}
	public void setCoupleName(String str){
		mOtherNameLabel.setText(str);
	}
}
