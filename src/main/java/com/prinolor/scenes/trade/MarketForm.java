/*
 * Runs the market window: it finds the window and its close button, creates a listing view and a
 * setting view inside that window, and passes UI refreshes on to both. The form is the change
 * listener for the close button, so a close click goes through changed and then hide. onCreate
 * must run before show, hide, isVisible, changeView or updateUI, because each of them uses the
 * window or the views that onCreate builds. show and hide pair the window's visibility with
 * GameScreen's blackIn and blackOut calls.
 */
package com.prinolor.scenes.trade;

import com.prinolor.biscuit.BiscuitForm;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

//===========================================================================================================
//장터 구매창
//===========================================================================================================
public class MarketForm extends BiscuitForm {
	/**
	 * The constructor sets this to the most recently built form, so other code can reach it
	 * statically; nothing here ever clears it, not even onDestroy.
	 */
	public static MarketForm live = null;
	
	private Button mWindow = null;
	private Button mCloseButton = null;

	public MarketListView mMarketListView = null;
	public MarketSettingView mMarketSettingView = null;
	
	//===========================================================================================================
	//생성자
	//===========================================================================================================
	public MarketForm() {
		MarketForm.live = this;
	}
	
	@Override
	public void onCreate() {
		// The window is looked up by name through UILib, and the close button is then looked up
		// relative to it.
		this.mWindow = (Button) UILib.instance.getActor("nwMarket", false);
		this.mCloseButton = (Button) UILib.instance.getActor(this.mWindow, "btnClose");
		// The form itself is the listener, so close clicks arrive in changed below.
		this.mCloseButton.addListener(this);
		
		//MarketListView
		this.mMarketListView = new MarketListView();
		this.mMarketListView.onCreate();
		
		//MarketSettingView
		this.mMarketSettingView = new MarketSettingView();
		this.mMarketSettingView.onCreate();
		
		// The listing view starts visible and the setting view hidden. changeView flips each one on its own, so they swap places only
		// while exactly one of them is visible.
		this.mMarketListView.show();
		this.mMarketSettingView.hide();
	}
	
	@Override
	public void onDestroy() {
		// Each view is destroyed and then set to null, so the null checks make a second onDestroy
		// call do nothing.
		if (this.mMarketListView != null) {
			this.mMarketListView.onDestroy();
			this.mMarketListView = null;
		}
		
		if (this.mMarketSettingView != null) {
			this.mMarketSettingView.onDestroy();
			this.mMarketSettingView = null;
		}
	}
	
	@Override
	public void show() {
		GameScreen.instance.blackIn();
		
		// toFront raises the window above its sibling actors before it becomes visible; hide
		// reverses the steps, with blackOut after the window is hidden.
		this.mWindow.toFront();
		this.mWindow.setVisible(true);
	}

	@Override
	public void hide() {
		this.mWindow.setVisible(false);
		GameScreen.instance.blackOut();
	}
	
	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
	}

	@Override
	public void update(float fDeltaTime) {
	}

	@Override
	public boolean isVisible() {
		// Only the outer window's visibility counts; the visibility of the two sub-views is not
		// checked.
		return this.mWindow.isVisible();
	}

	@Override
	public void setPosition(float x, float y) {
	}

	//===========================================================================================================
	//IForm Interfaces
	//===========================================================================================================
	@Override
	public void onModalCompleted(IForm dialogform) {
	}
	
	@Override
	public void onInputDialog(int actorid, int which, String sInput) {
	}
	
	@Override
	public void onConfirmDialog(int actorid, int which) {
	}

	//===========================================================================================================
	//Event Interfaces
	//===========================================================================================================
	@Override
	public void changed(ChangeListener.ChangeEvent event, Actor actor) {
		// Only the close button is handled; any other actor reaching this listener is ignored.
		if (actor == this.mCloseButton) {
			this.hide();
		}
	}
	
	/**
	 * Only the two sub-views are touched, not the outer window, so this also works while the form
	 * is hidden.
	 */
	public void changeView() {
		if (this.mMarketListView.isVisible()) {
			this.mMarketListView.hide();
		}
		else {
			this.mMarketListView.show();
		}
		
		if (this.mMarketSettingView.isVisible()) {
			this.mMarketSettingView.hide();
		}
		else {
			this.mMarketSettingView.show();
		}
	}

	/**
	 * updateCategoryUI rebuilds the category grid and, through it, empties and redraws the
	 * listing, so every call drops any selected listing.
	 */
	public void updateUI() {
		this.mMarketListView.updateCategoryUI();
		this.mMarketSettingView.updateUI();
	}
}
