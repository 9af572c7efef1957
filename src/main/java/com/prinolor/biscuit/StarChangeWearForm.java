/*
 * Shows a modal window that lists several star items; the player picks one to see it beside its
 * normal counterpart and can ask the server to convert it. setData resets the form and calls
 * addIcon for each "org=tgt" entry. addIcon builds a pooled, tappable icon in the scroll list and
 * stores the button and both strings at the same index in three parallel arrays. When a list
 * button becomes checked, changed maps it back to that index, and updateSelectedIcon draws the
 * preview, records the slot and code, and enables the change button only when both items are found
 * and the status is 2. Confirming dialog 1001 sends the recorded code and slot through NetUtil.
 */
package com.prinolor.biscuit;

import com.prinolor.SimpleString;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.ConfirmDialogForm;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.tables.ItemTable;
import com.prinolor.tables.StringTable;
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

public class StarChangeWearForm extends BiscuitForm {
	public static StarChangeWearForm instance = null;
	
	private Button mWindow = null;
	private Button mCloseButton = null;
	
	private Label labelNormal = null;
	private Label labelStar = null;
	private Table tableNormal = null;
	private Table tableStar = null;
	
	private Button buttonChange = null;
	private Label labelPrice = null;
	
	/**
	 * Set by updateSelectedIcon from the chosen entry and sent by onConfirmDialog.
	 */
	private String	curCode = "";
	private int		curSlotNo = 0;
	
	private ScrollPane scrollItems = null;
	private Table tableItems = null;
	
	private CommonIconComplex iconStar = null;
	private CommonIconComplex iconNormal = null;
	
	/**
	 * buttonItems, listStarItems and listNormalItems are parallel arrays: index i in each
	 * describes the same entry. addIcon appends to all three together, and reset clears all three.
	 */
	Array<Button> buttonItems = new Array<Button>();
	Array<String> listStarItems = new Array<String>();
	Array<String> listNormalItems = new Array<String>();
	
	/**
	 * The list button currently chosen, which is released when another one is picked.
	 */
	Button	selectedItem = null;
	
	public StarChangeWearForm() {
		super();
		instance = this;
	}
	
	@Override
	public void onCreate() {
		mWindow = (Button) UILib.instance.getActor("nwExpiredStar", false);
		if (mWindow != null) {
			mCloseButton = (Button) UILib.instance.getActor(mWindow, "btnClose");
			mCloseButton.addListener(this);

			Button panelChangeStar = (Button) UILib.instance.getActor(mWindow, "pnlExpiredStar");
			
			Button panleStarItem = (Button) UILib.instance.getActor(panelChangeStar, "pnlStarItem");
			Button panleNormalItem = (Button) UILib.instance.getActor(panelChangeStar, "pnlNormalItem");
			Button panelSelectItem = (Button) UILib.instance.getActor(panleStarItem, "pnlSelectItem");
			
			scrollItems = (ScrollPane) UILib.instance.getActor(panelSelectItem, "ScrollPane");
			// Lets a drag on the scroll pane cancel a pending tap on a list icon.
			scrollItems.setCancelTouchFocus(true);
			tableItems = (Table) UILib.instance.getActor(panelSelectItem, "Table");
			tableItems.align(Align.topLeft);

			labelStar = (Label) UILib.instance.getActor(panleStarItem, "lblItemName");
			tableStar = (Table) UILib.instance.getActor(panleStarItem, "Table");
			
			labelNormal = (Label) UILib.instance.getActor(panleNormalItem, "lblItemName");
			tableNormal = (Table) UILib.instance.getActor(panleNormalItem, "Table");
			
			// Only the two preview tables are cleared here; tableItems is emptied by reset.
			tableStar.align(Align.topLeft);
			tableNormal.align(Align.topLeft);
			
			tableStar.clear();
			tableNormal.clear();
			
			iconStar = BiscuitImage.instance.getIconPool();
			iconStar.iconClear();
			
			iconNormal = BiscuitImage.instance.getIconPool();
			iconNormal.iconClear();
			
			iconStar.mButton.setVisible(true);
			iconStar.mButton.setTouchable(Touchable.disabled);
			
			iconNormal.mButton.setVisible(true);
			iconNormal.mButton.setTouchable(Touchable.disabled);
			
			tableStar.add(iconStar.mButton).size(iconStar.mButton.getWidth(), iconStar.mButton.getHeight());
			tableNormal.add(iconNormal.mButton).size(iconNormal.mButton.getWidth(), iconNormal.mButton.getHeight());

			buttonChange = (Button) UILib.instance.getActor(panelChangeStar, "btnChange");
			buttonChange.addListener(this);
			buttonChange.setDisabled(true);
			
			labelPrice = (Label) UILib.instance.getActor(buttonChange, "lblPrice");
			labelPrice.setText("ERR");
		}
	}

	@Override
	public void onDestroy() {
		;
	}

	@Override
	public void show() {
		if (mWindow != null) {
			GameScreen.instance.blackIn();
			mWindow.toFront();
			mWindow.setVisible(true);
		}
	}

	@Override
	public void hide() {
		if (mWindow != null) {
			mWindow.setVisible(false);
			GameScreen.instance.blackOut();
		}
	}

	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) { ; }

	@Override
	public void update(float fDeltaTime) {
		;
	}
	
	@Override
	public boolean isVisible() {
		return (mWindow == null) ? false : mWindow.isVisible();
	}
	
	@Override
	public void setPosition(float x, float y) {
	}


	/// IForm functions..
	///---------------------------------------------------------------------------------
	@Override
	public void onModalCompleted(IForm dialogform) { ; }

	@Override
	public void onInputDialog(int actorid, int which, String text) { ; }

	@Override
	public void onConfirmDialog(int actorid, int which) {
		// -2 is the cancel answer
		if (which != -2) {
			if (actorid == 1001) {
				NetUtil.instance.sendREMSTARWEAR(curCode, curSlotNo);
			}
		}
	}
	
	/// ChangeListener functions..
	///---------------------------------------------------------------------------------
	@Override
	public void changed(ChangeListener.ChangeEvent event, Actor actor) {
		if (actor == mCloseButton) {
			hide();
		} else if (actor == buttonChange) {
			String msg = StringTable.instance.getText("REMSTAR000");
			ConfirmDialogForm.instance.showConfirmDialog(this, 1001, "Denaturalization", msg, "OK", "Cancel");
		} else if (actor instanceof Button) {
			if (((Button)actor).isChecked()) {
				int nPos = buttonItems.indexOf((Button)actor, false);
				if (nPos >= 0) {
					updateSelectedIcon(nPos);
				}
			}
		}
	}

	/// Custom Functions..
	///---------------------------------------------------------------------------------
	public void addIcon(String orgStr, String tgtStr) {
		// Entries need at least five colon fields. Index 1 is the item code, indexes 2 and 3 go to
		// drawIconOption, and a status of 2 at index 4 sets a drawIconOption flag. Short entries
		// and unknown codes add nothing to any of the three arrays, so the arrays stay in step.
		String star[] = ParseUtil.getTokens(orgStr, ":");
		if (star.length >= 5) {
			int curStatus = ParseUtil.toInt(star[4]);
			
			ItemTable.ItemData itemdataS = ItemTable.instance.get(star[1]);
			if (itemdataS != null) {
				CommonIconComplex cIcon = BiscuitImage.instance.getIconPool();
				cIcon.drawIconOption(itemdataS, ParseUtil.toInt(star[2]), ParseUtil.toInt(star[3]),
						false, (curStatus==2), 0, "", 0, "", 0);
				cIcon.mButton.setVisible(true);
				// Unlike the two preview icons, list icons accept touches and report to changed.
				cIcon.mButton.addListener(this);
				tableItems.add(cIcon.mButton).width(cIcon.mButton.getWidth()).height(cIcon.mButton.getHeight());

				buttonItems.add(cIcon.mButton);
				listStarItems.add(orgStr);
				listNormalItems.add(tgtStr);
			}
		}
	}

	void updateSelectedIcon(int npos) {
		// Disabling first means the button ends up on only when this call finds the new selection
		// valid.
		buttonChange.setDisabled(true);
		if (selectedItem != null) {
			// Unchecks and re-enables the previous choice so it can be picked again.
			selectedItem.setChecked(false);
			selectedItem.setDisabled(false);
		}
		
		Button iButton = buttonItems.get(npos);
		// Disabling the chosen button stops a second tap from unchecking it.
		iButton.setDisabled(true);
		
		selectedItem = iButton;
		
		String orgStr = listStarItems.get(npos);
		String newStr = listNormalItems.get(npos);
		
		if (!orgStr.isEmpty() && !newStr.isEmpty()) {
			String star[] = ParseUtil.getTokens(orgStr, ":");
			String norm[] = ParseUtil.getTokens(newStr, ":");
			
			if (star.length >= 5 && norm.length >= 2) {
				// For example, "4:A1:3:1:2" with "B1:0" gives curSlotNo 4 and curCode "A1". Both
				// icons are drawn gray because the status is 2, and the button is enabled. With a
				// status of 1 the icons are drawn normally and the button stays disabled.
				curSlotNo = ParseUtil.toInt(star[0]);
				curCode = star[1];
				
				int curStatus = ParseUtil.toInt(star[4]);
				
				ItemTable.ItemData itemdataS = ItemTable.instance.get(star[1]);
				ItemTable.ItemData itemdataN = ItemTable.instance.get(norm[0]);
				
				boolean isOkStar = false;
				boolean isOkNorm = false;
				
				if (itemdataS != null) {
					iconStar.drawIconOption(itemdataS, ParseUtil.toInt(star[2]), 1, false, (curStatus==2), 0, "", 0, "", 0);
					BiscuitImage.setGray(iconStar.mButton, (curStatus==2));
					labelStar.setText(itemdataS.name);
					isOkStar = true;
				}
				if (itemdataN != null) {
					// The normal icon takes its second drawIconOption argument from norm[1], and
					// its gray state follows the star entry's status.
					iconNormal.drawIconOption(itemdataN, ParseUtil.toInt(norm[1]), 1, false, false, 0, "", 0, "", 0);
					BiscuitImage.setGray(iconNormal.mButton, (curStatus==2));
					labelNormal.setText(itemdataN.name);
					isOkNorm = true;
				}			
				
				// All three conditions are needed: both items found and a status of 2.
				if (isOkStar && isOkNorm && curStatus == 2) {
					buttonChange.setDisabled(false);
				}
			}
		}		
	}
	
	/**
	 * Every valid entry becomes a list icon, and nothing is selected until the player taps one.
	 */
	public void setData(String str) {
		reset();
		
		if (!str.isEmpty()) {
			String tokens[] = ParseUtil.getTokens(str, ",");
			for (int i = 0; i < tokens.length; i++) {
				if (!tokens[i].isEmpty()) {
					String inTokens[] = ParseUtil.getTokens(tokens[i], "=");
					if (inTokens.length >= 2) {
						String orgStr = inTokens[0];
						String newStr = inTokens[1];
						addIcon(orgStr, newStr);
					}
				}
			}
		}
	}
	
	/**
	 * Clears the list table and all three parallel arrays together so their indexes stay aligned
	 * for the next setData.
	 */
	private void reset() {
		labelStar.setText(SimpleString.instance.getString("SS_ICHGNO"));
		labelNormal.setText(SimpleString.instance.getString("SS_ICHGNO"));
		labelPrice.setText("20");
		buttonChange.setDisabled(true);
		
		tableItems.clear();
		buttonItems.clear();
		
		iconStar.iconClear();
		iconNormal.iconClear();
		
		listStarItems.clear();
		listNormalItems.clear();
	}
}
