/*
 * Shows a window describing the player's home: the theme icon and title, a comment, an open/closed
 * toggle, width and height with expand buttons, and an object count. onCreate must run first,
 * because it looks up every widget by name from the UI library and registers this form as the
 * listener on its buttons. updateUI pushes the values it is given into the widgets and caches the
 * current size and expand costs in fields, which the add buttons later hand to ExpandForm.
 * setFamily switches between own-room and family-room mode, which changes which panels appear and
 * which expand mode is requested. Edits go out through NetUtil, either straight from a button or
 * from the input dialog callback.
 */
package com.prinolor.scenes;

import com.prinolor.SimpleString;
import com.prinolor.SogonSogonApp;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.biscuit.ExpandForm;
import com.prinolor.map.ARAMapObject;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.BasicInfoForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.tables.ItemTable;
import com.prinolor.tables.ThemeTable;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public class HomeInfoForm extends ChangeListener implements IForm {
	
	private enum eMode {
		MYROOM,
		FAMILYROOM,
	}
	
	/**
	 * Set by the constructor, so it always refers to the most recently constructed form.
	 */
	public static HomeInfoForm instance = null;
	
	
	private Button mWindow = null;
	private Button mCloseButton = null;
	private Label mThemeLabel = null;
	private Label mCommentLabel = null;
	private Button mEditButton = null;
	private Button mOpenCloseButton =  null;
	private Button mXSizePanel = null;
	private NumberImage mXSizeImage = null;
	private Button mXAddButton = null;
	private Button mYSizePanel = null;
	private NumberImage mYSizeImage = null;
	private Button mYAddButton = null;
	private Button mLockButton = null;
	private NumberImage mObjectCountImage = null;
	private eMode mode = eMode.MYROOM;
	private Button panelOpenClose =  null;
	private Button panelFamilyName = null;
	private Label labelFamilyName = null;
	private Button panelMoveMode = null;
	private Button buttonIcon = null;

	/**
	 * Size last passed to updateUI; passed to ExpandForm as the current dimension when an add
	 * button is pressed.
	 */
	private int curW = 0;
	private int curH = 0;
	/**
	 * Expand costs cached by changeHomeWidth and changeHomeHeight; they stay 0 until one of those
	 * runs.
	 */
	private int expandWidthMoney = 0;
	private int expandHeightMoney = 0;
	private int expandWidthStar = 0;
	private int expandHeightStar = 0;
	
	
	public HomeInfoForm() {
		instance = this;
	}

	public void onCreate() {
		// Every later lookup is relative to this window, so onCreate must run before show,
		// updateUI or any other method that touches the widgets.
		mWindow = (Button)UILib.instance.getActor("nwHomeInfo", false);
		
		mCloseButton = (Button)UILib.instance.getActor(mWindow, "btnClose");
		mCloseButton.addListener(this);
		
		mThemeLabel = (Label)UILib.instance.getActor(mWindow, "lblThemeName");
		
		{
			Table tableIcon = (Table)UILib.instance.getActor(mWindow, "Table");
			// The icon is built in code and added to the window's table; it is disabled so it only
			// displays the theme icon.
			buttonIcon = BiscuitImage.instance.getNewIcon();
			BiscuitImage.iconClear(buttonIcon);
			buttonIcon.setVisible(true);
			buttonIcon.setDisabled(true);
			tableIcon.add(buttonIcon);
		}
		
		mCommentLabel = (Label)UILib.instance.getActor(mWindow, "lblProfile");
		
		mEditButton = (Button)UILib.instance.getActor(mWindow, "btnEditComment");
		mEditButton.addListener(this);
		
		
		Button pnlHomeInfo = (Button)UILib.instance.getActor(mWindow, "pnlHomeInfo");

		Button pnlDetail = (Button)UILib.instance.getActor(pnlHomeInfo, "pnlDetail");

		
		panelOpenClose = (Button)UILib.instance.getActor(pnlDetail, "pnlOpenClose");
		mOpenCloseButton = (Button)UILib.instance.getActor(panelOpenClose, "btnOpenClose");
		mOpenCloseButton.addListener(this);

		panelFamilyName = (Button)UILib.instance.getActor(pnlHomeInfo, "pnlFamilyName");
		labelFamilyName = (Label)UILib.instance.getActor(panelFamilyName, "lblFamilyName");
		labelFamilyName.setText("");
		
		mXSizePanel = (Button)UILib.instance.getActor(mWindow, "pnlXSize");
		mXSizeImage = (NumberImage)UILib.instance.getActor(mXSizePanel, "niXSize");
		mXAddButton = (Button)UILib.instance.getActor(mXSizePanel, "btnAdd");
		mXAddButton.addListener(this);

		mYSizePanel = (Button)UILib.instance.getActor(mWindow, "pnlYSize");
		mYSizeImage = (NumberImage)UILib.instance.getActor(mYSizePanel, "niYSize");
		mYAddButton = (Button)UILib.instance.getActor(mYSizePanel, "btnAdd");
		mYAddButton.addListener(this);

		panelMoveMode = (Button)UILib.instance.getActor(mWindow, "pnlMoveMode");
		mLockButton = (Button)UILib.instance.getActor(panelMoveMode, "btnMoveMode");
		// Starts unchecked, so enableEditObject returns false until the player checks the button.
		mLockButton.setChecked(false);
		mLockButton.addListener(this);

		mObjectCountImage = (NumberImage)UILib.instance.getActor(mWindow, "niHaveLimit");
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
	
	/**
	 * Actor id 0 is the comment dialog opened by the edit button; the text is passed through
	 * StringUtil.encodeString before it is sent.
	 */
	public void onInputDialog(int actorid, int which, String text) {
		if (actorid == 0) {
			String replaced = StringUtil.encodeString(text, null);		
			NetUtil.instance.sendDMComment(replaced);
		}
	}

	public void onConfirmDialog(int actorid, int which) {
		// Any result other than -2 goes ahead; actor id 0 sends the width request and 1 the height
		// request.
		if (which != -2) {		 
			if (actorid == 0) {
				NetUtil.instance.sendDMSizeX();
			}
			else if (actorid == 1) {
				NetUtil.instance.sendDMSizeY();
			}
		}
	}
	

	/**
	 * Buttons are told apart by identity against the fields filled in onCreate.
	 */
	public void changed(ChangeEvent event, Actor actor) {
		if (actor == mCloseButton) {
			hide();
		}
		else if (actor == mEditButton) {
			String text = mCommentLabel.getText().toString(); 		
			// The dialog is prefilled with the current comment, and its reply comes back to
			// onInputDialog with actor id 0.
			SogonSogonApp.instance.showInputDialog(this, 0, "Welome Message", text, SimpleString.instance.getString("SS_HOMEINFO"), 8);
		}
		else if (actor == mOpenCloseButton) {
			// Sends the new checked state. changeHomeOpen suppresses change events, so values set
			// by updateUI do not come back through here.
			NetUtil.instance.sendDMOpen(mOpenCloseButton.isChecked());
		}
		else if (actor == mXAddButton) {
			// The mode picks the my-room or family-room variant. ExpandForm receives the player's
			// star count, the cached width and the cached width costs.
			ExpandForm.eExpMode expMode = ExpandForm.eExpMode.EXPMODE_MYROOMX;
			if (mode == eMode.FAMILYROOM)
				expMode = ExpandForm.eExpMode.EXPMODE_FAMROOMX;
			ExpandForm.instance.updateInfo(BasicInfoForm.instance.getStar(), curW, expandWidthMoney, expandWidthStar, expMode);
			ExpandForm.instance.show();
		}
		else if (actor == mYAddButton) {
			ExpandForm.eExpMode expMode = ExpandForm.eExpMode.EXPMODE_MYROOMY;
			if (mode == eMode.FAMILYROOM)
				expMode = ExpandForm.eExpMode.EXPMODE_FAMROOMY;
			ExpandForm.instance.updateInfo(BasicInfoForm.instance.getStar(), curH, expandHeightMoney, expandHeightStar, expMode);
			ExpandForm.instance.show();
		}
		else if (actor == mLockButton) {
		}
	}

	
	public void updateUI(int nWidth, int nHeight, int nObjectCountMax, int nObjectCountCur, String sThemeCode, 
							int nMoneyWidth, int nMoneyHeight, 
							int nStarWidth, int nStarHeight,
							boolean bOpen,  String sComment) {
		// curW and curH are stored in every call, but the widgets and costs change only when
		// GameScreen has a map object; with a null map the old costs stay.
		curW = nWidth;
		curH = nHeight;
		ARAMapObject map = GameScreen.instance.getMapObject();
		if (map != null) {
			changeTheme(sThemeCode);
			changeHomeComment(sComment);
			changeHomeOpen(bOpen);
			changeHomeWidth(nWidth, nMoneyWidth, nStarWidth);
			changeHomeHeight(nHeight, nMoneyHeight, nStarHeight);
			// Shown as current then maximum, e.g. 12 objects of 40 gives "12,40".
			mObjectCountImage.setValue(String.format("%d,%d", nObjectCountCur, nObjectCountMax));
		}
	}
	
	public void changeTheme(String sThemeCode) {
		// Cleared first so an unknown theme code leaves a blank icon and title rather than the
		// previous theme.
		BiscuitImage.iconClear(buttonIcon);
		mThemeLabel.setText("");

		// Loads the theme table on first use; the load goes through ThemeTable.instance, so the
		// constructor must assign it.
		if (ThemeTable.instance == null) {
			new ThemeTable();
			ThemeTable.instance.load("tables/theme.csv");
		}
		ThemeTable.ThemeData td = ThemeTable.instance.get(sThemeCode);
		if (td != null) {
			ItemTable.ItemData itemdata = ItemTable.instance.get(td.icon);
			BiscuitImage.iconSetImage(buttonIcon, itemdata, 0, 1, false, false, 0);
		    mThemeLabel.setText(td.title);
			
		}
	}

	
	public void changeHomeComment(String sComment) {
		mCommentLabel.setText(sComment);
		
	}

	public void changeHomeWidth(int nWidth, int nMoneyWidth, int nStarWidth) {
		mXSizeImage.setValue(String.valueOf(nWidth));
		expandWidthMoney = nMoneyWidth;
		expandWidthStar = nStarWidth;
	}
	public void changeHomeHeight(int nHeight, int nMoneyHeight, int nStarHeight) {
		mYSizeImage.setValue(String.valueOf(nHeight));
		expandHeightMoney = nMoneyHeight;
		expandHeightStar = nStarHeight;
	}
	
	public boolean enableEditObject() {
		return mLockButton.isChecked();
	}
	
	/**
	 * Family mode hides the open/close and move-mode panels and shows the family name in the
	 * family colour; the mode set here decides the expand mode used by the add buttons.
	 */
	public void setFamily(boolean bFam) {
		if (bFam) {
			panelOpenClose.setVisible(false);
			panelFamilyName.setVisible(true);
			panelMoveMode.setVisible(false);
			labelFamilyName.setText(PlayerObject.instance.familyName);
			// Unpacks the RGB888 integer into the label style's font colour object in place.
			Color.rgb888ToColor(labelFamilyName.getStyle().fontColor, PlayerObject.instance.familyColor);
			mode = eMode.FAMILYROOM;
		}
		else {
			panelOpenClose.setVisible(true);
			panelFamilyName.setVisible(false);
			panelMoveMode.setVisible(true);
			mode = eMode.MYROOM;
		}
	}
	
	
	public void changeHomeOpen(boolean bOpen) {
		// Programmatic change events are off around setChecked so changed() is not called and
		// sendDMOpen is not sent again for a value that came in through updateUI.
		mOpenCloseButton.setProgrammaticChangeEvents(false);
		mOpenCloseButton.setChecked(bOpen);
		mOpenCloseButton.setProgrammaticChangeEvents(true);
	}

}
