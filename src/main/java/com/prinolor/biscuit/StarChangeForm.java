/*
 * Shows a modal window that puts one star item beside its normal counterpart and lets the player
 * ask the server to convert it. onCreate finds the window's widgets and places two pooled,
 * non-touchable preview icons. setData then parses a server string, and updateIcon fills the
 * icons, name labels, day count and price, turning the change button on only when its checks pass.
 * Pressing that button opens confirmation dialog 1001, whose non-cancel answer sends curCode
 * through NetUtil. setData has to run after onCreate has found the window, because reset and
 * updateIcon write straight to the widgets onCreate assigns.
 */
package com.prinolor.biscuit;

import com.prinolor.SimpleString;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.ConfirmDialogForm;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.tables.ItemTable;
import com.prinolor.tables.StringTable;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

public class StarChangeForm extends BiscuitForm {
	/**
	 * Static handle set by the constructor so other code can reach the form; each new instance
	 * replaces the previous one.
	 */
	public static StarChangeForm instance = null;
	
	private Button mWindow = null;
	private Button mCloseButton = null;
	
	private Label labelNormal = null;
	private Label labelStar = null;
	private NumberImage niDays = null;
	private Table tableNormal = null;
	private Table tableStar = null;
	
	private Button buttonChange = null;
	private Label labelPrice = null;
	
	/**
	 * curCode, curPrice and curDays are filled by updateIcon from the star entry, and curCode is
	 * the value onConfirmDialog sends.
	 */
	private String	curCode = "";
	private int		curPrice = 0;
	private int		curDays = 0;
	
	private CommonIconComplex iconStar = null;
	private CommonIconComplex iconNormal = null;
	
	public StarChangeForm() {
		super();
		instance = this;
	}
	
	@Override
	public void onCreate() {
		// When the window is not found, every widget field stays null, show and hide do nothing
		// and isVisible returns false.
		mWindow = (Button) UILib.instance.getActor("nwChangeStar", false);
		if (mWindow != null) {
			mCloseButton = (Button) UILib.instance.getActor(mWindow, "btnClose");
			mCloseButton.addListener(this);

			Button panelChangeStar = (Button) UILib.instance.getActor(mWindow, "pnlChangeStar");
			
			Button panleStarItem = (Button) UILib.instance.getActor(panelChangeStar, "pnlStarItem");
			Button panleNormalItem = (Button) UILib.instance.getActor(panelChangeStar, "pnlNormalItem");
			
			labelStar = (Label) UILib.instance.getActor(panleStarItem, "lblItemName");
			niDays = (NumberImage) UILib.instance.getActor(panleStarItem, "niDays");			
			niDays.setValue("0");
			tableStar = (Table) UILib.instance.getActor(panleStarItem, "Table");
			
			labelNormal = (Label) UILib.instance.getActor(panleNormalItem, "lblItemName");
			tableNormal = (Table) UILib.instance.getActor(panleNormalItem, "Table");
			
			// Clearing the tables first leaves each one holding a single cell, the pooled icon
			// added below.
			tableStar.clear();
			tableStar.align(Align.topLeft);
			tableNormal.clear();
			tableNormal.align(Align.topLeft);
			
			// Two separate icons are taken from the shared pool and kept for the form's lifetime;
			// later calls redraw them in place rather than creating new ones.
			iconStar = BiscuitImage.instance.getIconPool();
			iconStar.iconClear();
			
			iconNormal = BiscuitImage.instance.getIconPool();
			iconNormal.iconClear();
			
			iconStar.mButton.setVisible(true);
			// The preview icons are display only, so they ignore touches.
			iconStar.mButton.setTouchable(Touchable.disabled);
			
			iconNormal.mButton.setVisible(true);
			iconNormal.mButton.setTouchable(Touchable.disabled);
			
			tableStar.add(iconStar.mButton).size(iconStar.mButton.getWidth(), iconStar.mButton.getHeight());
			tableNormal.add(iconNormal.mButton).size(iconNormal.mButton.getWidth(), iconNormal.mButton.getHeight());

			buttonChange = (Button) UILib.instance.getActor(panelChangeStar, "btnChange");
			buttonChange.addListener(this);
			// The button stays off until updateIcon has checked the data.
			buttonChange.setDisabled(true);
			
			labelPrice = (Label) UILib.instance.getActor(buttonChange, "lblPrice");
			labelPrice.setText("ERR");
		}
	}

	@Override
	public void onDestroy() { ; }

	@Override
	public void show() {
		if (mWindow != null) {
			// blackIn here is paired with blackOut in hide, so show and hide should be called in
			// matching pairs.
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
			// 1001 is the id passed to showConfirmDialog in changed, so only this form's own
			// confirmation triggers the send.
			if (actorid == 1001) {
				NetUtil.instance.sendREMSTAR(curCode);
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
			// Only asks for confirmation; nothing is sent until onConfirmDialog receives a
			// non-cancel answer.
			String msg = StringTable.instance.getText("REMSTAR000");
			ConfirmDialogForm.instance.showConfirmDialog(this, 1001, "Denaturalization", msg, "OK", "Cancel");
		}
	}

	/// Custom Functions..
	///---------------------------------------------------------------------------------
	private void updateIcon(String orgStr, String newStr) {
		// Disabling first means malformed input, which skips the block below, leaves the button
		// off.
		buttonChange.setDisabled(true);
		
		// orgStr needs at least four colon fields: code, a value passed to drawIconOption, days
		// and price; newStr needs at least two, with the code first. For example, "A1:3:20:50"
		// with "B1:0" gives curCode "A1", curDays 20 and curPrice 50, which enables the button.
		String star[] = ParseUtil.getTokens(orgStr, ":");
		String norm[] = ParseUtil.getTokens(newStr, ":");
		if (star.length >= 4 && norm.length >= 2) {
			curCode = star[0];
			curDays = ParseUtil.toInt(star[2]);
			curPrice = ParseUtil.toInt(star[3]);

			ItemTable.ItemData itemdataS = ItemTable.instance.get(star[0]);
			ItemTable.ItemData itemdataN = ItemTable.instance.get(norm[0]);
			// An unknown item code skips drawing only that side; the day count and price below are
			// still written.
			if (itemdataS != null) {
				iconStar.drawIconOption(itemdataS, ParseUtil.toInt(star[1]), 1, false, false, 0, "", 0, "", 0);
				labelStar.setText(itemdataS.name);
			}
			if (itemdataN != null) {
				iconNormal.drawIconOption(itemdataN, ParseUtil.toInt(star[1]), 1, false, false, 0, "", 0, "", 0);
				labelNormal.setText(itemdataN.name);
			}
			
			niDays.setValue(String.valueOf(curDays));
			// The price is shown negated, so a curPrice of 50 reads "-50".
			labelPrice.setText("-" + curPrice);
			
			// Both checks must hold: a day value of 14, or a price of 0, leaves the button
			// disabled.
			if (curDays >= 15 && curPrice > 0) {
				buttonChange.setDisabled(false);
			}
		}
	}
	
	/**
	 * Input is comma-separated "org=new" entries, and only the first entry with both halves is
	 * used because of the break. An empty string leaves the form in its reset state.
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
						updateIcon(orgStr, newStr);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Puts back the placeholder names, a zero day count, the default price text and a disabled
	 * button, and clears both icons so data from an earlier call does not linger.
	 */
	private void reset() {
		labelStar.setText(SimpleString.instance.getString("SS_ICHGNO"));
		labelNormal.setText(SimpleString.instance.getString("SS_ICHGNO"));
		niDays.setValue("0");
		labelPrice.setText("20");
		buttonChange.setDisabled(true);
		
		iconStar.iconClear();
		iconNormal.iconClear();
	}
}
