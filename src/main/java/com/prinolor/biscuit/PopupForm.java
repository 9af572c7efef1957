/*
 * Shows an NPC's menu as a popup: setData() fills a title and one tappable label per menu entry,
 * and a tap sends the entry's key and the NPC id through NetUtil.sendNPCMenu and closes the popup.
 * mSlots and mMenuItems are filled in step, so a label's index in mSlots picks its key in
 * mMenuItems. Input arrives through touchDown on the labels and the close button, not through
 * change events. When the window is not found, onCreate() and setData() do nothing, but show(),
 * hide() and isVisible() still use the window.
 */
package com.prinolor.biscuit;

import com.prinolor.SogonSogonApp;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.tables.NPCMenuTable;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class PopupForm extends InputListener implements IForm {
	////////////////////////////////////////////////////////////////////////////////////////////////
	public static PopupForm instance = null;
	private Button 			mWindow = null;
	private Button 			mCloseButton = null;
	private Table 			mTable = null;
	private Label			mLabelTitle = null;
	/**
	 * Parallel to mMenuItems: index i holds the label whose tap sends mMenuItems.get(i).
	 */
	private Array<Label>	mSlots = new Array<Label>();
	private Array<String>	mMenuItems = new Array<String>();
	private int				mNPCUID = 0;

	////////////////////////////////////////////////////////////////////////////////////////////////
	public PopupForm() {
		instance = this;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	public void onCreate() {
		mWindow = (Button) UILib.instance.getActor("nwPopup", false);
        // Without the window, the widget fields stay null; reset() and setData() check this before
        // touching them.
        if (mWindow != null) {
            mCloseButton = (Button) UILib.instance.getActor(mWindow, "btnClose");
            mCloseButton.addListener(this);

            Button panelRoot = (Button) UILib.instance.getActor(mWindow, "pnlPopup");
            Button panelTitle = (Button) UILib.instance.getActor(panelRoot, "pnlTitle");
            Button panelMenu = (Button) UILib.instance.getActor(panelRoot, "pnlMenu");

            mLabelTitle = (Label) UILib.instance.getActor(panelTitle, "lblTitle");

            mTable = (Table) UILib.instance.getActor(panelMenu, "Table");
            mTable.align(Align.center);
        }
	}

	public void onDestroy() {
		
	}
	
	public void show() {
		GameScreen.instance.blackIn();
		mWindow.toFront();
		mWindow.setVisible(true);
	}
	
	public void hide() {
		mWindow.setVisible(false);
		GameScreen.instance.blackOut();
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

	public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		boolean handled = false;
		Actor actor = event.getTarget();
		
		// The target is the actor that was touched, so each menu label, registered with this
		// listener, is told apart by identity.
		if (actor == mCloseButton) {
			hide();
			handled = true;
		} else if (actor instanceof Label) {
			// false selects identity comparison, so only the exact label objects added by
			// setData() match.
			int npos = mSlots.indexOf((Label)actor, false);
			if (npos >= 0) {
				NetUtil.instance.sendNPCMenu(mNPCUID, mMenuItems.get(npos));
				hide();
			}
			// Labels not found in mSlots are still reported as handled.
			handled = true;
		} 
		
		return handled;
	}

	/**
	 * The caller is not stored; no result is reported back to it.
	 */
	public void showModal(IForm caller) {
		show();
	}
	
	private void reset() {
		// Reset to 0 even without a window, so a stale NPC id is not reused.
		mNPCUID = 0;

		if (mWindow != null) {
			mLabelTitle.setText("");
			mSlots.clear();
			mMenuItems.clear();
			// Clearing the table drops the old labels, so setData() rebuilds the menu from scratch
			// each time.
			mTable.clear();
		}
	}
	
    public void setData(String npcName, int npcUID, String[] menuItems) {
		if (mWindow != null) {
			reset();
			
			mNPCUID = npcUID;
			mLabelTitle.setText(npcName);
	
			for (String s : menuItems) {
				// An entry "key:text" uses its own text; "key:" with an empty second token, or a
				// plain "key", looks the text up in NPCMenuTable by key. For example, "shop:Buy"
				// shows "Buy" and sends "shop".
				String[] tokens = ParseUtil.getTokens(s, ":");
				String Key, Desc;
				if (tokens.length >= 2) {
					Key = tokens[0];
					if (tokens[1].length() > 0) {
						Desc = tokens[1];
					} else {
						Desc = NPCMenuTable.instance.getText(tokens[0]);
					}
				} else {
					Key = s;
					Desc = NPCMenuTable.instance.getText(Key);
				}
				
				mMenuItems.add(Key);
				
				// A new label is taken for every entry; in FHD mode the font is scaled by 1.5 and
				// the vertical padding goes from 12 to 24.
				Label clone = SogonSogonApp.instance.getLabelPopupFormMenu();
				float padding = 12;
				if (SogonSogonApp.instance.uiMode == SogonSogonApp.eUIMODE.FHD) {
					clone.setFontScale(1.5f);
					padding = 24;
				}
				clone.setText(Desc);
				// layout() runs before the size is read, so the glyph layout matches the new text.
				clone.layout();
				clone.addListener(this);
				GlyphLayout glLayout = clone.getGlyphLayout();
				
				// Each row's cell is sized to the measured text and padded above and below only.
				mTable.add(clone).size(glLayout.width, glLayout.height).pad(padding, 0, padding, 0).center();
				mTable.row();
				mSlots.add(clone); 
			}
		}
    }

}
