/*
 * Shows a window that lists time-limited items and lets the user renew one for 5, 15 or 30 days,
 * or for 7 days paid in hearts. setItems parses a server string into HaveItem records and pooled
 * icon buttons laid out in a grid. changed handles the selection and the renewal buttons,
 * onConfirmDialog sends the renewal for the selected slot, and every1s counts the remaining time
 * down. mUserItems and mUserItemSlots are parallel lists with matching indexes, filled only in
 * setItems and emptied together in reset. onCreate must have found the window before setItems or
 * reset run, since both use its child actors.
 */
package com.prinolor.biscuit;

import com.prinolor.SimpleString;
import com.prinolor.SogonSogonApp;
import com.prinolor.avatar.HaveItem;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.ConfirmDialogForm;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.tables.ItemTable;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class DaysForm extends BiscuitForm {
	
	/**
	 * Each constructed form replaces this static reference.
	 */
	public static DaysForm live = null;

	/**
	 * Index into mUserItems and mUserItemSlots of the item chosen for renewal.
	 */
	private int mCurItemSlotNo;

	private Table mUserItemTable;
	private Button mWindow = null;
	private Button mCloseButton = null;
	private Image imageDays = null;
	private NumberImage numberTime = null;
	
	private Array<Button> mUserItemSlots = new Array<Button>();
	private Array<HaveItem> mUserItems = new Array<HaveItem> ();

	private CommonIconComplex mIconItem = null;
	private Label mLabelItemName = null;
	
	private Button button5 = null; 
	private Button button15 = null; 
	private Button button30 = null; 
	private Button buttonHT = null;

	/**
	 * True while the selected item has under four days left, so its seconds countdown is shown and
	 * ticked by every1s.
	 */
	boolean mTwinkle = false;	// 아이템이 만료 시간이 가까우면 반짝이는게 좋겠다.
	/**
	 * Seconds left for the selected item, copied from its HaveItem and decremented separately from
	 * it.
	 */
	private int mTimes = 0;

	public DaysForm(){
		live = this;
	}
	
	@Override
	public void onCreate() {
		// If the window is absent, every child lookup is skipped, and show, hide and isVisible do
		// nothing.
		mWindow = (Button) UILib.instance.getActor("nwDays", false);
		if ( mWindow != null ) {
			mCloseButton = (Button) UILib.instance.getActor(mWindow, "btnClose");
			mCloseButton.addListener(this);
			
			Button pnlDays = (Button) UILib.instance.getActor(mWindow, "pnlDays");
			
	        ScrollPane itemScrollPane = (ScrollPane) UILib.instance.getActor(pnlDays, "ScrollPane");
			itemScrollPane.setCancelTouchFocus(true);
			// Only vertical scrolling is allowed in the item list.
			itemScrollPane.setScrollingDisabled(true, false);
			itemScrollPane.setSmoothScrolling(false);
			mUserItemTable = (Table) UILib.instance.getActor(itemScrollPane, "Table");
			mUserItemTable.align(Align.topLeft);	// 제일 좌측 위로 정렬

			Button pnlItemInfo = (Button) UILib.instance.getActor(pnlDays, "pnlItemInfo");
			Table iconTable = (Table) UILib.instance.getActor(pnlItemInfo, "Table");
			// A pooled complex icon shows the selected item in the info panel; it is cleared so
			// the panel starts empty.
			mIconItem = BiscuitImage.instance.getIconPool();
			mIconItem.iconClear();
			mIconItem.mButton.setVisible(true);
			iconTable.add(mIconItem.mButton).size(mIconItem.mButton.getWidth(), mIconItem.mButton.getHeight() );

			mLabelItemName = (Label) UILib.instance.getActor(pnlItemInfo, "lblItemName");

			Button pnlLimit = (Button) UILib.instance.getActor(pnlItemInfo, "pnlLimit");
			imageDays = (Image) UILib.instance.getActor(pnlLimit, "imgDays");
			numberTime = (NumberImage) UILib.instance.getActor(pnlLimit, "niDays");
			
			button5 = (Button) UILib.instance.getActor(pnlDays, "btn5Days");
			button15 = (Button) UILib.instance.getActor(pnlDays, "btn15Days");
			button30 = (Button) UILib.instance.getActor(pnlDays, "btn30Days");
			buttonHT = (Button) UILib.instance.getActor(pnlDays, "btnHeartDays");
			
			button5.addListener(this);
			button15.addListener(this);
			button30.addListener(this);
			buttonHT.addListener(this);
		}
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void show() {
		if ( mWindow != null ) {
			GameScreen.instance.blackIn();
			mWindow.toFront();
			mWindow.setVisible(true);
		}
	}

	@Override
	public void hide() {
		if ( mWindow != null ) {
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
		return mWindow == null ? false : mWindow.isVisible();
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
		if ( which != -2 ) {	// -2: cancel
			// The dialog id chosen in changed encodes the renewal length. 1001, 1002 and 1003 give
			// 5, 15 and 30 days, and 2007 gives 7 days. Any other id leaves renewDay at 0, and
			// nothing is sent.
			int renewDay = 0;
			if ( actorid == 1001 ) {	// 5일 
				renewDay = 5;
			}
			else if ( actorid == 1002 ) {	// 15일 
				renewDay = 15;
			}
			else if ( actorid == 1003 ) {	// 30일 
				renewDay = 30;
			}
			else if ( actorid == 2007 ) {	// 하트 7일 
				renewDay = 7;
			}
			if ( mCurItemSlotNo >= 0 && renewDay > 0 ) {
				HaveItem haveitem = mUserItems.get(mCurItemSlotNo);
				if ( haveitem != null ) {
					// The HaveItem's slot, not the list index, identifies the item to the server.
					NetUtil.instance.sendRENEW(haveitem.slot, renewDay);
				}
			}
		}
	}
	
	/**
	 * Splits seconds into hours, minutes and seconds: 3725 gives 62 whole minutes, so 1 hour, 2
	 * minutes and 5 seconds. Even seconds use commas and odd ones use spaces, so the separators
	 * flip on each tick; 3725 shows "01 02 05". Hours are not capped at 24.
	 */
	private void updateTimer(int countSec) {
		int totalMin = countSec / 60;
		int nHour = totalMin / 60;
		int nMin = totalMin % 60;
		int nSec = countSec % 60;
		if ( nSec % 2 == 0 ) {
			numberTime.setValue(String.format("%02d,%02d,%02d", nHour , nMin , nSec ));
		}
		else {
			numberTime.setValue(String.format("%02d %02d %02d", nHour , nMin , nSec ));
		}
	}

	@Override
	public void changed(ChangeListener.ChangeEvent event, Actor actor) {
		if ( actor == mCloseButton ) {
			hide();
		}
		else if ( ( actor == button5 || actor == button15 || actor == button30 || actor == buttonHT ) && mCurItemSlotNo >= 0 ) {
			Button btn = (Button) actor;
			Label _label = (Label) btn.findActor("lblDay");
			// The cost label is niStar on the star buttons and niHeart on the heart button, so the
			// second lookup covers the heart case.
			NumberImage _ni = (NumberImage)btn.findActor("niStar");
			if ( _ni == null ) {
				_ni = (NumberImage)btn.findActor("niHeart");
			}
			int actorid = 1001;
			String sKind = SimpleString.instance.getString("SS_SSTAR");
			if ( actor == button15) {
				actorid = 1002;
			}
			else if ( actor == button30) {
				actorid = 1003;
			}
			else if ( actor == buttonHT) {
				actorid = 2007;		// HEART
				sKind = SimpleString.instance.getString("SS_SHEART");
			}
			// The SS_DAYS template receives the item name, the button's day label, the currency
			// name and the cost shown on that button.
			String message = String.format(SimpleString.instance.getString("SS_DAYS"),mLabelItemName.getText(),_label.getText(),sKind,_ni.getValue());
			ConfirmDialogForm.instance.showConfirmDialog(this, actorid, "Item Renewal", message, "OK", "cancel");
		}
		else if ( actor instanceof Button ) {
			Button btn = (Button) actor;
			// Any other button is looked up among the slot buttons; buttons not in the list are
			// ignored.
			int npos = mUserItemSlots.indexOf(btn, false);
			if ( npos >= 0 ) {
				HaveItem haveitem = mUserItems.get(npos);
				if ( haveitem != null ) {
					ItemTable.ItemData itemdata= ItemTable.instance.get(haveitem.code);
					if ( itemdata != null ) {
						mLabelItemName.setText(itemdata.name);
					}
					else {
						mLabelItemName.setText("");
					}
					mCurItemSlotNo = npos;
					
					mIconItem.drawIconOption(itemdata,haveitem.color,haveitem.count,
							false, false, 0,haveitem.opt1,haveitem.nopt1,haveitem.opt2,haveitem.nopt2);
					if ( mCurItemSlotNo >= 0 ) {
						button5.setDisabled(false);
						button15.setDisabled(false);
						button30.setDisabled(false);
						buttonHT.setDisabled(false);
					}
					mTimes = haveitem.times;
					// Uses 86400 seconds per day: 345600 seconds is 4 days and shows the day
					// count. 300000 seconds gives 3 days, so the hh,mm,ss countdown starts and
					// twinkle turns on.
					int nDays = mTimes / (60*60*24);
					if ( nDays >= 4 ) {
						mTwinkle = false;
						imageDays.setVisible(true);
						numberTime.setValue(String.valueOf(nDays));
					}
					else {
						mTwinkle = true;
						imageDays.setVisible(false);
						updateTimer(mTimes);
					}
					if ( itemdata != null ) {
						setCost( itemdata.renewCost );
					}
					else {
						// Without table data, the cost shown falls back to 999.
						setCost(999);
					}
				}
				else {
					mLabelItemName.setText("");
				}
			}
		}
	}

	/**
	 * Fills the cost labels from one base cost. A base of 10 shows 10, 20 and 30 stars for 5, 15
	 * and 30 days, and 1000 hearts for the 7-day option.
	 */
	private void setCost(int renewCost) {
		NumberImage ni5 = (NumberImage)button5.findActor("niStar");
		NumberImage ni15 = (NumberImage)button15.findActor("niStar");
		NumberImage ni30 = (NumberImage)button30.findActor("niStar");
		NumberImage niHT = (NumberImage)buttonHT.findActor("niHeart");
		ni5.setValue(String.valueOf(renewCost));
		ni15.setValue(String.valueOf(renewCost*2));
		ni30.setValue(String.valueOf(renewCost*3));
		niHT.setValue(String.valueOf(renewCost*100));
	}

	public void setItems(String itemstr) {
		reset();
		
		// wc is the grid column count: 6 by default, 2 in SD mode and 5 in FHD mode.
		int wc = 6;	
		switch (SogonSogonApp.instance.uiMode) {
		case SD:
			wc = 2;
			break;
		case FHD:
			wc = 5;
			break;
		default:
			break;
		}
		String[] items = ParseUtil.getTokens(itemstr, ",");
		
		ButtonGroup<Button> buttonGroup = new ButtonGroup<Button>();
		// A minimum check count of zero lets the group start with no slot checked.
		buttonGroup.setMinCheckCount(0);
		for ( int i = 0; i < items.length ; i++ ) {

			String[] iteminfo = ParseUtil.getTokens(items[i], ":");
			// Entries with fewer than ten colon-separated fields are skipped, as are entries whose
			// third field starts with "0".
			if ( iteminfo.length < 10 ) {
				continue;
			}
			String sTime = iteminfo[2];
			if ( sTime.startsWith("0")) {	// 영구
				continue;
			}
			HaveItem haveitem = new HaveItem();
			haveitem.set(items[i]);
			ItemTable.ItemData itemdata= ItemTable.instance.get(haveitem.code);
			if ( itemdata != null ) {
				// The renewal cost is written into the shared ItemTable entry, so it changes for
				// every later user of that ItemData. The twelfth field is used when present;
				// otherwise the tenth field is used.
				if ( iteminfo.length >= 12 ) {	// 하트 갱신비용을 사용한다
					itemdata.setRenewCost(ParseUtil.toInt(iteminfo[11]));
				}
				else {
					itemdata.setRenewCost(ParseUtil.toInt(iteminfo[9]));	// 별 갱신비용으로 대치
				}
			}
			CommonIconComplex cIcon = BiscuitImage.instance.getIconPool();
			cIcon.drawIconOption(itemdata,haveitem.color,haveitem.count,
					false, haveitem.topt == 2, 0,haveitem.opt1,haveitem.nopt1,haveitem.opt2,haveitem.nopt2);
			cIcon.mButton.setVisible(true);
			cIcon.mButton.addListener(this);
			buttonGroup.add(cIcon.mButton);
			mUserItemSlots.add(cIcon.mButton);
			mUserItems.add(haveitem);

			mUserItemTable.add(cIcon.mButton).width(cIcon.mButton.getWidth()).height(cIcon.mButton.getHeight());
	    	// Rows break on the count of icons added, so skipped entries do not shift the grid.
	    	if ( i < items.length - 1 && mUserItems.size % wc == 0 ) {
	    		mUserItemTable.row();
	    	}
		}
	}
	/**
	 * Clears the lists and the grid, blanks the info panel, disables the renewal buttons until a
	 * slot is picked, and shows a base cost of 1.
	 */
	private void reset() {
		mUserItemSlots.clear();
		mUserItems.clear();
		mUserItemTable.clear();
		mIconItem.iconClear();
		mLabelItemName.setText("");
		numberTime.setValue("00,00,00");
		imageDays.setVisible(false);
		mTimes = 0;
		mCurItemSlotNo = 0;	// 아무것도 없는데서는 시작 아이템이라도 선택하도록 하자
		button5.setDisabled(true);
		button15.setDisabled(true);
		button30.setDisabled(true);
		buttonHT.setDisabled(true);
		setCost( 1 );
	}
	
	/**
	 * Each call takes one second off every item whose topt is 1. An item already at zero becomes
	 * topt 2, and its slot button is redrawn as expired.
	 */
	public void every1s() {
		for ( HaveItem haveitem :mUserItems ) {
			if ( haveitem.topt == 1 ) {
				if ( haveitem.times > 0 ) {
					haveitem.times -= 1;
				}
				else {
					haveitem.topt = 2;	// 시간 다함
					// 상태를 바꿔주지 않으면 표시되지 않는다
					int npos = mUserItems.indexOf(haveitem, false);
					if ( npos >= 0 ) {
						Button cur = mUserItemSlots.get(npos);
						if ( cur != null ) {
							BiscuitImage.iconSetExpired(cur);
						}
					}
				}
			}
		}
		// The selected item's countdown ends by showing 00,00,00 and turning the twinkle off.
		if ( mTwinkle ) {
			if ( mTimes > 0 ) {
				mTimes -= 1;
				updateTimer(mTimes);
			}
			else {
				numberTime.setValue("00,00,00");
				mTwinkle = false;
			}
		}
	}
	
}
