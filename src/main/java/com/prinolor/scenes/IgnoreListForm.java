/*
 * Shows the player's ignore list: a name field with an add button, a scrolling table with one slot
 * per nickname, each slot holding a cancel button, and a delete-all button. Button presses only
 * send requests through NetUtil; the list on screen changes only through updateUI, addItem and
 * delItem. mNames, mSlots and mCancelButtons are kept at matching indices, so a cancel button's
 * index gives the nickname to remove. onCreate must run first, and it detaches the template slot
 * that addItem clones.
 */
package com.prinolor.scenes;

import com.prinolor.SimpleString;
import com.prinolor.SogonSogonApp;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class IgnoreListForm extends ChangeListener implements IForm {
	
	public static IgnoreListForm instance = null;

	private Button mWindow = null;
	private Button mCloseButton = null;
	private TextField mNameField = null;
	private Button mAddButton = null;
	
	private Button mListPanel = null;
	private Button mNoListPanel = null;
	
	private ScrollPane mScrollPane = null;
	private Table mTable = null;
	private Button mSlot = null;
	/**
	 * Parallel to mSlots and mCancelButtons: index i in each refers to the same entry, so every
	 * add and removal must touch all three.
	 */
	private Array<String> mNames = new Array<String>(); 
	private Array<Button> mSlots = new Array<Button>();
	private Array<Button> mCancelButtons = new Array<Button>();

	private Button mDeleteAllButton = null;
	
	
	public IgnoreListForm() {
		instance = this;
	}

	
	public void onCreate() {
		mWindow = (Button)UILib.instance.getActor("nwIgnoreList", false);
		
		mCloseButton = (Button)UILib.instance.getActor(mWindow, "btnClose");
		mCloseButton.addListener(this);
		
		mNameField = (TextField)UILib.instance.getActor(mWindow, "txtName");
		mNameField.setText("");
		// Replaces the on-screen keyboard with the app's input dialog; its reply comes back to
		// onInputDialog with actor id 0 and is written into the field.
		mNameField.setOnscreenKeyboard(new TextField.OnscreenKeyboard() {
			public void show(boolean show) {
				// The static instance is passed because this here refers to the anonymous keyboard
				// object, not the form.
				SogonSogonApp.instance.showInputDialog(instance, 0, "Enter the nickname", mNameField.getText(), SimpleString.instance.getString("SS_IGN"), 8);
			}
		});
		
		mAddButton = (Button)UILib.instance.getActor(mWindow, "btnAdd");
		mAddButton.addListener(this);

		mListPanel = (Button)UILib.instance.getActor(mWindow, "pnlList", false);
		mNoListPanel = (Button)UILib.instance.getActor(mWindow, "pnlNoList", false);
		
		mScrollPane = (ScrollPane)UILib.instance.getActor(mWindow, "ScrollPane");
		mScrollPane.setCancelTouchFocus(true);
        // Horizontal scrolling is disabled and vertical scrolling stays on.
        mScrollPane.setScrollingDisabled(true, false);
		
		mTable = (Table)UILib.instance.getActor(mWindow, "Table");
		mTable.align(Align.center | Align.top);
		mSlot = (Button)UILib.instance.getActor(mWindow, "btnSlot");
		// The template slot is taken out of the layout, so it is only ever cloned by addItem and
		// never shown itself.
		mSlot.remove();
		
		mDeleteAllButton = (Button)UILib.instance.getActor(mWindow, "btnDeleteAll");
		mDeleteAllButton.addListener(this);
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
		if (actorid == 0) {
			mNameField.setText(text);
		}
	}

	public void onConfirmDialog(int actorid, int which) {
	}
	

	public void changed(ChangeEvent event, Actor actor) {
		if (actor == mCloseButton)
			hide();
		else if (actor == mAddButton) {
			String sNickname = mNameField.getText();
			// Empty names and names already in the list are not sent; indexOf with false compares
			// using equals.
			if ( (sNickname.length() > 0) && (mNames.indexOf(sNickname, false) < 0) ) {
				NetUtil.instance.sendAddIgnoreList(sNickname, 0);
			}
		}
		else if (actor == mDeleteAllButton) {
			NetUtil.instance.sendDelAllIgnoreList();
		}
		else if (actor instanceof Button) {
			int npos = mCancelButtons.indexOf((Button)actor, false);
			if (npos >= 0) {
				String sNickname = mNames.get(npos);
				NetUtil.instance.sendDelIgnoreList(sNickname);
			}
		}
	}

	/**
	 * Appends to all three arrays at the same index without checking for duplicates, and adds the
	 * clone as a new table row.
	 */
	public void addItem(String nickname) {
		mNames.add(nickname);
		Button clone = (Button)UILib.instance.cloneActor(null, mSlot);
		Button btnCancel = setupSlot(clone, nickname);
		mCancelButtons.add(btnCancel);
		clone.addListener(this);
		
		// The cell is sized to the clone's own width and height.
		mTable.add(clone).size(clone.getWidth(), clone.getHeight());
		mTable.row();
		
		mSlots.add(clone);

		mListPanel.setVisible(mNames.size > 0);
		mNoListPanel.setVisible(mNames.size == 0);
	}
	
	public void delItem(String nickname) {
		// Exact-match linear search; an unknown nickname changes nothing but the panel visibility.
		int npos = -1;
		for (int i = 0; i < mNames.size; i++) {
			if (nickname.compareTo(mNames.get(i)) == 0) {
				npos = i;
				break;
			}
		}
		
		if (npos >= 0) {
			mNames.removeIndex(npos);
			
			Button slot = mSlots.get(npos);
			// The slot's cell is removed as well as the actor, so the row it held does not remain
			// in the table layout.
			mTable.getCells().removeValue(mTable.getCell(slot), true);
			mTable.removeActor(slot);
			
			mSlots.removeIndex(npos);
			mCancelButtons.removeIndex(npos);
			
			// Once no slots remain, the table is cleared entirely, dropping any cells left behind.
			if (mSlots.size == 0) {
				mTable.clear();
			}
			
		}
		
		mListPanel.setVisible(mNames.size > 0);
		mNoListPanel.setVisible(mNames.size == 0);
		
	}

	
	/**
	 * Expects the cloned slot to contain actors named "lblNickname" and "btnCancel"; the cancel
	 * button is returned so addItem can store it.
	 */
	public Button setupSlot(Button slot, String nickname) {
		Label label = (Label)slot.findActor("lblNickname");
		label.setText(nickname);
		
		return (Button)slot.findActor("btnCancel");
	}
	
	
	/**
	 * Rebuilds the list from scratch; a null array gives an empty list and shows the no-list
	 * panel.
	 */
	public void updateUI(String[] items) {
		mNameField.setText("");

		// Clear
		mNames.clear();
		mSlots.clear();
		mCancelButtons.clear();
		mTable.clear();

		if (items != null) {
			for (String nickname:items) {
				addItem(nickname);
			}
		}
		
		mListPanel.setVisible(mNames.size > 0);
		mNoListPanel.setVisible(mNames.size == 0);
	}

}
