/*
 * Hosts a GM tool window built from the UILib.gm layout. onCreate looks up the window and creates
 * a list view and an item view, and each of these registers itself through its static live field.
 * show and hide toggle the window while dimming and undimming the game screen. updateUI returns
 * the tool to a freshly filled list with the item view hidden.
 */
package com.prinolor.gmscenes;

import com.prinolor.biscuit.BiscuitForm;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public class GMToolForm extends BiscuitForm {
	
	// Static
	
	public static GMToolForm live = null;
	
	// Field

	private Button mWindow = null;
	private GMToolListView mListView = null;
	private GMToolItemView mItemView = null;
	
	//------------------------------------------------------------------------
	// init & release >>

	public GMToolForm() {
		live = this;
	}
	
	//------------------------------------------------------------------------
	// Override >>
	
	@Override
	public void onCreate() {
		// When UILib.gm is null nothing is built, while show, hide, isVisible and updateUI all
		// rely on the window and views set here.
		if(UILib.gm != null) {
			mWindow = (Button)UILib.gm.getActor("nwGMTool", false);
			
			mListView = new GMToolListView();
			mListView.onCreate();

			mItemView = new GMToolItemView();
			mItemView.onCreate();
		}
	}
	
	@Override
	public void onDestroy() {
		if(mListView != null) {
			mListView.onDestroy();
			mListView = null;
		}

		if(mItemView != null) {
			mItemView.onDestroy();
			mItemView = null;
		}
	}
	
	@Override
	public void show() {
		// The screen is dimmed first, then toFront lifts the window above actors added after it,
		// so the dimming does not cover it.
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
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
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
	public void changed(ChangeListener.ChangeEvent event, Actor actor) {
	}
	
	@Override
	public void onModalCompleted(IForm dialogform) {
	}
	
	@Override
	public void onInputDialog(int actorid, int which, String input) {
	}
	
	@Override
	public void onConfirmDialog(int actorid, int which) {
	}
	
	//------------------------------------------------------------------------
	// public functions >>
	
	public void updateUI() {
		// The list is rebuilt and shown and the item view hidden, so the tool always reopens on
		// the list.
		mListView.updateUI();
		mListView.show();
		mItemView.hide();
	}
	
	
}
