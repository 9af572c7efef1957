/*
 * Shows an item-exchange window: it lists candidate items parsed from a delimited string, lets the
 * player pick one, previews the source and result items, and sends a request through NetUtil after
 * confirmation. setData clears the form through reset, turns each entry into a list icon and keeps
 * the raw source and target strings in lists that run parallel to the icon buttons. A click on a
 * list icon reaches changed, which finds the icon's index and calls updateSelectedIcon; that fills
 * the previews through updateSource and sets curSlotNo. The Change and star buttons open a confirm
 * dialog, and its answer arrives in onConfirmDialog, which sends npcUid and curSlotNo. onCreate
 * must run before setData, reset or show touch the widgets.
 */
package com.prinolor.scenes.items;

import com.prinolor.SimpleString;
import com.prinolor.SogonSogonApp;
import com.prinolor.biscuit.BiscuitForm;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.biscuit.CommonIconComplex;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.tables.ItemTable;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class ItemChangeForm extends BiscuitForm {
	/**
	 * Holds the most recently constructed instance so other code can reach the form statically.
	 */
	public static ItemChangeForm live = null;
	
	private Button mWindow = null;
	private Button mCloseButton = null;
	private Button buttonChange = null;
	private Button buttonStar = null;
	private Label labelPrice = null;
	private Label itemNameTarget = null;
	private Table tableTarget = null;
	private Label itemNameSource = null;
	private Table tableSource = null;
	private Table tableList = null;
	private Label labelCooltime = null;

	private CommonIconComplex iconSource = null;
	private CommonIconComplex iconTarget = null;
	
	/**
	 * arrayButton, listSource and listTarget share indices: setData appends to the two string
	 * lists only when addIcon actually added a button, so index i in each refers to the same
	 * entry.
	 */
	private Array<Button> arrayButton = new Array<Button>();
	private Array<String> listSource = new Array<String>();
	private Array<String> listTarget = new Array<String>();
	/**
	 * Slot number parsed from the selected source entry; it stays 0 until an entry is selected, or
	 * when that entry has fewer than three fields.
	 */
	private int curSlotNo = 0; 
	private int npcUid = 0; 
	
	Button selectedButton = null;
	/**
	 * Set by setData; when false, selecting an entry leaves the Change button disabled and the
	 * cooldown label is shown.
	 */
	boolean isEnabled = false; 
	
	public ItemChangeForm(){
		live = this;
	}
	
	@Override
	public void onCreate() {
		mWindow = (Button)UILib.instance.getActor("nwChangeItem", false);

		Button panelWindow = (Button)UILib.instance.getActor(mWindow, "pnlChangeItem");
		
		mCloseButton = (Button)UILib.instance.getActor(panelWindow, "btnClose");
		mCloseButton.addListener(this);

		this.buttonChange = (Button)UILib.instance.getActor(panelWindow, "btnChange");
		this.buttonChange.addListener(this);
		this.buttonChange.setDisabled(true);
		this.labelPrice = (Label)UILib.instance.getActor(this.buttonChange, "lblPrice");
		
		this.buttonStar = (Button)UILib.instance.getActor(panelWindow, "btnChangeStar");
		this.buttonStar.addListener(this);
		this.buttonChange.setDisabled(true);
		
		Button panelTarget = (Button)UILib.instance.getActor(panelWindow, "pnlTargetItem");
		this.itemNameTarget = (Label)UILib.instance.getActor(panelTarget, "lblItemName");
		this.tableTarget = (Table)UILib.instance.getActor(panelTarget, "Table");
		this.tableTarget.align(Align.topLeft);
		this.itemNameTarget.setText("");
		
		Button panelSource = (Button)UILib.instance.getActor(panelWindow, "pnlItem");
		this.itemNameSource = (Label)UILib.instance.getActor(panelSource, "lblItemName");
		this.tableSource = (Table)UILib.instance.getActor(panelSource, "Table");
		this.tableSource.align(Align.topLeft);
		this.itemNameSource.setText(""); 
		
		// Both preview icons come from the shared icon pool and are made untouchable, so clicks on
		// them never reach changed and are not taken for list selections.
		this.iconSource = BiscuitImage.instance.getIconPool();
		this.iconSource.iconClear();
		this.iconTarget = BiscuitImage.instance.getIconPool();
		this.iconTarget.iconClear();
		
		this.iconSource.mButton.setVisible(true);
		this.iconSource.mButton.setTouchable(Touchable.disabled);
		this.iconTarget.mButton.setVisible(true);
		this.iconTarget.mButton.setTouchable(Touchable.disabled);

		this.tableSource.add(this.iconSource.mButton)
			.size(this.iconSource.mButton.getWidth(), this.iconSource.mButton.getHeight());
		this.tableTarget.add(this.iconTarget.mButton)
			.size(this.iconTarget.mButton.getWidth(), this.iconTarget.mButton.getHeight());

		Button panelSelect = (Button)UILib.instance.getActor(panelSource, "pnlSelectItem");

		
		ScrollPane spane = (ScrollPane)UILib.instance.getActor(panelSelect, "ScrollPane");
		spane.setCancelTouchFocus(true);
		spane.setSmoothScrolling(true);
		// Disables vertical scrolling only, so the candidate icon list scrolls horizontally.
		spane.setScrollingDisabled(false, true);
		
		this.tableList = (Table)UILib.instance.getActor(panelSelect, "Table");
		this.tableList.align(Align.topLeft);
		labelCooltime = (Label)UILib.instance.getActor(panelWindow, "lblCooltime");
		labelCooltime.setVisible(false); 
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void show() {
		// Guarded so show does nothing before onCreate has built the window; blackIn here is
		// paired with blackOut in hide.
		if(mWindow != null){
			GameScreen.instance.blackIn();
			mWindow.toFront();
			mWindow.setVisible(true);
		}
	}

	@Override
	public void hide() {
		if(mWindow != null){
			mWindow.setVisible(false);
			GameScreen.instance.blackOut();
		}
	}

	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
	}

	@Override
	public void update(float fDeltaTime) {
	}

	@Override
	public boolean isVisible() {
		return (mWindow == null) ? false : mWindow.isVisible();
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
    	// Returns without sending anything when which is -2; actorid matches the id passed to
    	// showConfirmDialogBox2 in changed, 1001 for Change and 2001 for the star button.
    	if (which == -2) return;
		if (actorid == 1001) { //Change
			if (curSlotNo >= 0) {
				NetUtil.instance.sendICHG(npcUid, curSlotNo);
				// Hides right after sending; nothing here waits for or handles a reply.
				hide();
			}
    	} else if (actorid == 2001) { // Star Change 
			if (curSlotNo >= 0) {
				NetUtil.instance.sendICHGS(npcUid, curSlotNo);
				hide();
			}
    	}
	}

	@Override
	public void changed(ChangeListener.ChangeEvent event, Actor actor) {
		if (actor == mCloseButton) {
			hide();
		} else if (actor == buttonChange) {
			SogonSogonApp.instance.showConfirmDialogBox2(this, 1001, "Confirmation", SimpleString.instance.getString("SS_CONF"), "OK", "cancel");
		} else if (actor == buttonStar) {
			SogonSogonApp.instance.showConfirmDialogBox2(this, 2001, "Confirmation", SimpleString.instance.getString("SS_CONF"), "OK", "cancel");
		} else if ((actor instanceof Button) && ((Button)actor).isChecked()) {
			int nPos = arrayButton.indexOf((Button)actor, false);
			if (nPos >= 0) {
				updateSelectedIcon(nPos); 
			}
		}
	}

	/**
	 * Parses the source as slot:itemId:color and the target as itemId:price-label text. For
	 * example, source 3:500:255 with target 600:100 sets curSlotNo to 3, draws items 500 and 600
	 * both with color 255, and puts 100 in labelPrice. With fewer than three source fields, only
	 * curSlotNo=0 changes; an unknown item id leaves that icon and name as they were.
	 */
	private void updateSource(String strSource, String strTarget) {
		this.curSlotNo = 0;
		String[] star = ParseUtil.getTokens(strSource, ":");
		if (star.length >= 3) {
			this.curSlotNo = ParseUtil.toInt(star[0]); 
			int itemColor = ParseUtil.toInt(star[2]);
			ItemTable.ItemData itemdataS = ItemTable.instance.get(star[1]);
			if (itemdataS != null) {
				this.iconSource.drawIconSimple(itemdataS, itemColor, 1, false);
				this.itemNameSource.setText(itemdataS.name);
			}

			String[] target = ParseUtil.getTokens(strTarget, ":");
			if (target.length >= 2) {
				ItemTable.ItemData itemdataT = ItemTable.instance.get(target[0]);
				if (itemdataT != null) {
					this.iconTarget.drawIconSimple(itemdataT, itemColor, 1, false);
					this.itemNameTarget.setText(itemdataT.name);
				}
				this.labelPrice.setText(target[1]);
			}
		}
	}
	
	/**
	 * Unchecks and re-enables the previous selection, then disables the chosen button so it cannot
	 * be picked again while it is selected. The star button is enabled on any selection, the
	 * Change button only when isEnabled.
	 */
	private void updateSelectedIcon(int npos) {
		if ((selectedButton != null)) {
			selectedButton.setChecked(false);
			selectedButton.setDisabled(false); 
		}
		Button iButton = arrayButton.get(npos); 
		String strSource = listSource.get(npos);
		String strTarget= listTarget.get(npos);
		this.updateSource(strSource, strTarget);
		iButton.setDisabled(true);
		this.buttonStar.setDisabled(false); 
		selectedButton = iButton;
		if (this.isEnabled) {
			this.buttonChange.setDisabled(false);
		}
	}
	
	/**
	 * Clears both previews, the list table and all three parallel arrays, and disables both action
	 * buttons until a new selection is made.
	 */
	public void reset() {
		this.itemNameSource.setText(SimpleString.instance.getString("SS_ICHGNO"));
		this.itemNameTarget.setText(SimpleString.instance.getString("SS_ICHGNO"));
		this.iconSource.iconClear();
		this.iconTarget.iconClear();
		this.tableList.clear();
		arrayButton.clear(); 
		listSource.clear(); 
		listTarget.clear();
		buttonChange.setDisabled(true); 
		buttonStar.setDisabled(true);
	}
	
	/**
	 * Adds a list icon only when the entry has at least three colon fields and its item id is
	 * found in ItemTable; the optional fourth field becomes drawIconOption's third argument,
	 * defaulting to 1.
	 */
	private void addIcon(String items) {
		String[] star = ParseUtil.getTokens(items, ":");
		if (star.length >= 3) {
			ItemTable.ItemData itemdataS = ItemTable.instance.get(star[1]);
			if (itemdataS != null) {
				CommonIconComplex cIcon = BiscuitImage.instance.getIconPool();
				cIcon.drawIconOption(itemdataS, ParseUtil.toInt(star[2]), star.length >= 4 ? ParseUtil.toInt(star[3]) : 1, false, false, 0, "", 0, "", 0);
				cIcon.mButton.setVisible(true);
				cIcon.mButton.addListener(this);
				this.tableList.add(cIcon.mButton).width(cIcon.mButton.getWidth()).height(cIcon.mButton.getHeight());
				arrayButton.add(cIcon.mButton);
			}
		}
	}
	
	/**
	 * Expects str as comma-separated source=target entries, e.g.
	 * 3:500:255=600:100,4:501:0=601:200; empty entries and entries without '=' are skipped.
	 */
	public void setData(int _npc, boolean bEnabled, String str) {
		reset();
		this.isEnabled = bEnabled;
		this.labelCooltime.setVisible(!this.isEnabled); 
		this.npcUid = _npc; 
		
		if (!str.isEmpty()) {
			String[] tokens = ParseUtil.getTokens(str, ",");
			for (int i=0; i<tokens.length; i++) {
				if (!tokens[i].isEmpty()) {
					String[] inTokens = ParseUtil.getTokens(tokens[i], "=");
					if (inTokens.length >= 2) {
						String strItem = inTokens[0];
						String strChange = inTokens[1];
						int nBefore = arrayButton.size;
						this.addIcon(strItem);
						// Compares sizes because addIcon silently skips bad entries; storing the
						// strings only when the size grows keeps listSource and listTarget aligned
						// with arrayButton.
						if (arrayButton.size > nBefore) {
							listSource.add(strItem);
							listTarget.add(strChange);
						}
					}
				}
			}
		}
	}
}
