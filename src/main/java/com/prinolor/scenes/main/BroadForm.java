/*
 * Shows a broadcast message in a pop-up window that hides itself after a while. addMessage sets
 * the text and its color, shows the window, and calls animateShow. animateShow blinks the image
 * and runs the window's hold, fade and hide sequence. While that sequence is still running, a tap
 * on the touch button opens the sender in TargetForm, unless the sender is the local player.
 */
package com.prinolor.scenes.main;

import com.prinolor.SogonSogonApp;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.scenes.common.IForm;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public class BroadForm extends ChangeListener implements IForm  {

	private Button      mWindow      = null;
	private Button 		buttonTouch  = null;
	private Image 		imageBroad   = null;
	private Label 		labelMessage = null;
	
	/**
	 * Sender of the current message. It stays empty until the first addMessage, and changed
	 * ignores taps while it is empty.
	 */
	private String broadNickname = "";
	
	/**
	 * Set by the constructor, so it points at the most recently built form.
	 */
	public static BroadForm live = null;
	
	public BroadForm() {
		live = this;
	}

	public void onCreate() {
		mWindow = (Button)UILib.instance.getActor("nwBroad", true);
		
		imageBroad   = (Image)UILib.instance.getActor(mWindow, "Image");
		
		labelMessage = (Label)UILib.instance.getActor(mWindow, "lblText");		
		labelMessage.setText("");
		
		buttonTouch = (Button)UILib.instance.getActor(mWindow, "btnTouch");
		buttonTouch.addListener(this);
		
		// ui mode별 폰트 크기 조정 
		switch(SogonSogonApp.instance.uiMode) {
		case SD:
			labelMessage.setFontScale(0.8f); 
			break;
		case FHD:
			labelMessage.setFontScale(1.6f); 
			break;
		default:
			break;
		}
		
		labelMessage.addListener(this);
	}

	public void onDestroy() {
		
	}
	
	public void show() {
		mWindow.toFront();
		mWindow.setVisible(true);
	}

	public void hide() {
		mWindow.setVisible(false);
	}

	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
		
	}

	public void update(float fDeltaTime) {
		
	}
	
	public boolean isVisible() {
		return mWindow.isVisible();
	}

	public void setPosition(float x, float y) {
	}

	public void onModalCompleted(IForm dialogform) {
		
	}
	
	public void onInputDialog(int actorid, int which, String text) {
		
	}

	public void onConfirmDialog(int actorid, int which) {

	}


	/**
	 * The image blinks, stays on for 14 s, then blinks twice more, about 17 s of delays in all.
	 * Separately, the window holds for duration seconds, then fades out over 1 s and hides; a new
	 * message restarts it.
	 */
	private void animateShow(int duration) {
		Action actionNsec, actionBlink;
		
		actionBlink = Actions.sequence(
		    Actions.show(),
		    Actions.alpha(1.0f),   
		    Actions.delay(0.5f), Actions.alpha(0.0f), 
		    Actions.delay(0.5f), Actions.alpha(1.0f), 
		    Actions.delay(14.0f), Actions.alpha(1.0f),   
		    Actions.delay(0.5f), Actions.alpha(0.0f), 
		    Actions.delay(0.5f), Actions.alpha(1.0f), 
		    Actions.delay(0.5f), Actions.alpha(0.0f), 
		    Actions.delay(0.5f), Actions.alpha(1.0f)
			);
		
		// For example, secs 5 keeps the window up for 5 s, fades it for 1 s, and hides it at about
		// 6 s.
		actionNsec = Actions.sequence(
				Actions.alpha(1.0f),
				Actions.alpha(0.99f, duration),  // stay visible for duration
				Actions.alpha(0.0f, 1.0f),       // fade out to alpha 0.0
				Actions.hide()                   // and stop catching taps
				);
			
		imageBroad.clearActions();
		imageBroad.addAction(actionBlink);
		
		// Without this clear, a previous message's sequence would keep running and could hide the
		// new message early.
		mWindow.clearActions();
		mWindow.addAction(actionNsec);
	}
	
	public void addMessage(String nickname, String msg, int color, int secs) {
		Color c = new Color();
		// The int is read as a 24-bit RGB value, and alpha is forced to 1 so the text is always
		// opaque.
		Color.rgb888ToColor(c, color);	
		c.a = 1.0f;
		
		broadNickname = nickname;
		// The color is set on the label's style object rather than passed as a per-call value.
		labelMessage.getStyle().fontColor = c;
		labelMessage.setText(msg);
		
		// Re-enables the touch button for each new message.
		buttonTouch.setDisabled(false);
		
		show();
		animateShow(secs);
	}

	public void changed(ChangeEvent event, Actor actor) {
		if(actor == buttonTouch) {
			// A finished sequence is removed from the window, so the actions list is empty once
			// the message has hidden. After that, taps on the button are ignored.
			if(mWindow.getActions().size > 0 && broadNickname.isEmpty() == false) {
			  // Skips opening the target view when the sender is the local player.
			  if(broadNickname.compareTo(PlayerObject.instance.objectName) != 0) {
			    TargetForm.instance.prepare(broadNickname, true);
			  }
			}
		}
	}
}
