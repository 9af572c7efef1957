/*
 * Drives a trade window for one item at a time. setValues loads the item, its unit price and a
 * sell limit, and clears the counters. The plus, minus and count buttons then change countBuy and
 * countSell; the count buttons open NumberInputForm, whose result comes back through
 * onModalCompleted. Every count or price change goes through updateCount, which redraws both
 * counts, their totals and whether the buy and sell buttons are enabled. Pressing buy or sell
 * opens a confirmation box tagged 1001 or 1002, and onConfirmDialog sends the matching network
 * request, while changePrice and setHistory apply price data given as delimited strings.
 */
package com.prinolor.scenes.trade;

import com.prinolor.SogonSogonApp;
import com.prinolor.biscuit.BiscuitForm;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.common.StringEnum;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.NumberInputForm;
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
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

//====================================================================================================
//====================================================================================================
public class MooForm extends BiscuitForm {
	/**
	 * Set by the constructor, so it refers to the most recently built form.
	 */
	public static MooForm		instance 				= null;
	private Button  			mWindow					= null;
	private Button				mCloseButton			= null;

	private Button				buttonIcon				= null;
	private NumberImage			niPrice					= null;
	private Label				labelItemName			= null;
	private Label				labelNotice				= null;

	private Button				panelBuy				= null;
	private Button				buttonBuy				= null;
	private Button				buttonBuyNo				= null;
	private Button				buttonBuyAdd			= null;
	private Button				buttonBuySub			= null;
	private NumberImage			niBuy					= null;

	private Button				panelSell				= null;
	private Button				buttonSell				= null;
	private Button				buttonSellNo			= null;
	private Button				buttonSellAdd			= null;
	private Button				buttonSellSub			= null;
	private NumberImage			niSell					= null;

	private NumberImage			niSumBuy				= null;
	private NumberImage			niSumSell				= null;

	private Table				tablePriceList			= null;
	/**
	 * Template slot read from the price list table in onCreate; setHistory clones it once for each
	 * history entry.
	 */
	private Button				buttonPriceSlot			= null;

	/**
	 * curItemid, curPrice, bActive and maxSell are set by setValues; changePrice can later replace
	 * curPrice.
	 */
	String						curItemid				= "";
	int							countBuy				= 0;
	int							countSell				= 0;
	/**
	 * Upper bound for countSell, capped at 999 by setValues; both the plus button and the number
	 * dialog result respect it.
	 */
	int							maxSell					= 0;
	int							curPrice				= 0;
	boolean						bActive					= false;


	//=============================================================================================
	public MooForm() {
		instance 	= this;
	}

	@Override
	public void onCreate() {
		// The window and its child widgets are looked up by name in the UI layout. Each clickable
		// widget registers this form as its listener, so its events reach changed.
		mWindow 				= (Button)UILib.instance.getActor("nwMoo", false);		
		Button panelMain 		= (Button)UILib.instance.getActor(mWindow, "pnlMoo");
		mCloseButton  			= (Button) UILib.instance.getActor(panelMain, "btnClose");
		mCloseButton.addListener(this);

		Button panelInfo 		= (Button)UILib.instance.getActor(panelMain, "pnlInfo");

		panelBuy 				= (Button)UILib.instance.getActor(panelMain, "pnlBuy");
		buttonBuy				= (Button)UILib.instance.getActor(panelBuy, "btnBuy");
		buttonBuy.addListener(this);
		buttonBuyNo				= (Button)UILib.instance.getActor(panelBuy, "pnlCount");
		buttonBuyNo.addListener(this);
		buttonBuyAdd			= (Button)UILib.instance.getActor(panelBuy, "btnPlus");
		buttonBuyAdd.addListener(this);
		buttonBuySub			= (Button)UILib.instance.getActor(panelBuy, "btnMinus");
		buttonBuySub.addListener(this);
		niBuy					= (NumberImage)UILib.instance.getActor(buttonBuyNo, "niCount");

		
		panelSell 				= (Button)UILib.instance.getActor(panelMain, "pnlSell");
		buttonSell				= (Button)UILib.instance.getActor(panelSell, "btnSell");
		buttonSell.addListener(this);
		buttonSellNo			= (Button)UILib.instance.getActor(panelSell, "pnlCount");
		buttonSellNo.addListener(this);
		buttonSellAdd			= (Button)UILib.instance.getActor(panelSell, "btnPlus");
		buttonSellAdd.addListener(this);
		buttonSellSub			= (Button)UILib.instance.getActor(panelSell, "btnMinus");
		buttonSellSub.addListener(this);
		niSell					= (NumberImage)UILib.instance.getActor(buttonSellNo, "niCount");

		Button panelPrice1 		= (Button)UILib.instance.getActor(panelSell, "pnlPrice");
		niSumSell				= (NumberImage)UILib.instance.getActor(panelPrice1, "niPrice");

		Button panelPrice2		= (Button)UILib.instance.getActor(panelBuy, "pnlPrice");
		niSumBuy				= (NumberImage)UILib.instance.getActor(panelPrice2, "niPrice");

		buttonIcon  			= (Button) UILib.instance.getActor(panelInfo, "btnItem");
		Button panelItem 		= (Button)UILib.instance.getActor(panelInfo, "pnlItem");
		niPrice					= (NumberImage)UILib.instance.getActor(panelItem, "niPrice");
		labelItemName			= (Label) UILib.instance.getActor(panelInfo, "lblItemName");
		labelNotice				= (Label) UILib.instance.getActor(panelMain, "lblNotice");

		Button panelPriceList 	= (Button)UILib.instance.getActor(panelInfo, "pnlPriceList");
		ScrollPane spane 		= (ScrollPane)UILib.instance.getActor(panelPriceList, "ScrollPane");
		spane.setScrollingDisabled(true, false);
		spane.setSmoothScrolling(true);
		tablePriceList 			= (Table)UILib.instance.getActor(spane, "Table");
		// The template is fetched before the table is cleared, so the reference is still there for
		// cloning in setHistory while the table starts empty.
		buttonPriceSlot			= (Button)UILib.instance.getActor(tablePriceList, "btnPrice");
		tablePriceList.clear();
		// center | top
		tablePriceList.align(3);

		reset();
	}

	/**
	 * Returns the display and counters to an empty state; curItemid, curPrice and bActive keep
	 * their values, and setValues assigns them right after calling this.
	 */
	void reset() {
		BiscuitImage.iconClear(buttonIcon);
		niPrice.setValue("0");
		labelItemName.setText("(none)");
		countBuy				= 0;
		countSell				= 0;
		maxSell					= 0;
		niSell.setValue("000");
		niBuy.setValue("000");
		niSumBuy.setValue("0");
		niSumSell.setValue("0");
	}
	
	@Override
	public void onDestroy() {
		
	}

	@Override
	public void show() {
		// Does nothing until onCreate has found the window.
		if (mWindow != null) {
			GameScreen.instance.blackIn();
			mWindow.toFront();
			mWindow.setVisible(true);
		}
	}

	@Override
	public void hide() {
		// Pairs with the blackIn call in show.
		GameScreen.instance.blackOut();
		mWindow.setVisible(false);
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
	public void onModalCompleted(IForm dialogform) {
		// The dialog reports which count button opened it, so the value goes back to the buy or
		// sell count. Only the sell value is clamped here, to maxSell; for example, entering 50
		// with maxSell 12 stores 12.
		if (dialogform instanceof NumberInputForm) {
			Actor actor = NumberInputForm.instance.getEventActor();
			int value = NumberInputForm.instance.getValue();

			if (actor == buttonBuyNo) {
				countBuy = value;
				updateCount();
			} else if (actor == buttonSellNo) {
				countSell = value;
				if (countSell > maxSell)
					countSell = maxSell;
				updateCount();
			}
		}
	}
	
	@Override
	public void onInputDialog(int actorid, int which, String text) {
		
	}

	@Override
	public void onConfirmDialog(int actorid, int which) {
		// A which value of -2 returns without sending any request.
		if (which == -2) {
			return;
		}
		
		// These ids match the ones passed to showConfirmDialogBox2 in changed; the buy request
		// carries curPrice as well as the count.
		if (actorid == 1001) {
			// 사
			NetUtil.instance.sendTRRBUY(curItemid, countBuy, curPrice);
		} else if (actorid == 1002) {
			// 팔
			NetUtil.instance.sendTRRSELL(curItemid, countSell);
		}

	}

	//=============================================================================================
	@Override
	 public void changed(ChangeListener.ChangeEvent event, Actor actor) {
		// Each branch compares the source actor with a stored widget. The plus buttons stop at
		// 999, and selling also stops at maxSell.
		if (actor == mCloseButton) {
			hide();
		}
		else if (actor == buttonBuyAdd) {
			if (countBuy < 999) {
				countBuy ++;
				updateCount();
			}
		}
		else if (actor == buttonBuySub) {
			if (countBuy > 0) {
				countBuy --;
				updateCount();
			}
		}
		else if (actor == buttonSellAdd) {
			if (countSell < 999 && countSell < maxSell) {
				countSell ++;
				updateCount();
			}
		}
		else if (actor == buttonSellSub) {
			if (countSell > 0) {
				countSell --;
				updateCount();
			}
		}
		else if (actor == buttonBuyNo) {			
			// The buy dialog is given 999 where the sell dialog below is given maxSell.
			NumberInputForm.instance.updateUI(countBuy, 999, 1, 999);
			NumberInputForm.instance.showModal(this, actor);
		}
		else if (actor == buttonSellNo) {
			NumberInputForm.instance.updateUI(countSell, maxSell, 0, 999);
			NumberInputForm.instance.showModal(this, actor);			
		}
		else if (actor == buttonBuy) {
			// The message is built from the localized format string with the item name and the
			// current count; nothing is sent until onConfirmDialog.
			ItemTable.ItemData itemdata = ItemTable.instance.get(curItemid);
			String msg = String.format(SogonSogonApp.instance.getString(StringEnum.eString.fmt_trr_buy), itemdata.name, countBuy);
			SogonSogonApp.instance.showConfirmDialogBox2(this, 1001, "Confirmation", msg, "OK", "cancel");			
		}
		else if (actor == buttonSell) {			
			ItemTable.ItemData itemdata = ItemTable.instance.get(curItemid);
			String msg = String.format(SogonSogonApp.instance.getString(StringEnum.eString.fmt_trr_sell), itemdata.name, countSell);
			SogonSogonApp.instance.showConfirmDialogBox2(this, 1002, "Confirmation", msg, "OK", "cancel");
		}
	}

	
	/**
	 * Adds thousands separators by splitting the value into millions, thousands and units. For
	 * example, 1234567 gives mod3 1, mod2 234 and mod1 567, so "1,234,567"; 5007 gives "5,007",
	 * and 999 falls through to "999".
	 */
	String comma(int value) {
		int mod3 = value / 1000000;
		int mod2 = (value / 1000) % 1000;
		int mod1 = (value % 1000);
		String s;
		
		// The inner groups use %03d so that zeros are kept; for example, 2000050 becomes
		// "2,000,050".
		if (mod3 > 0)
			 s = String.format("%d,%03d,%03d", mod3, mod2, mod1);
		else if (mod2 > 0)
			 s = String.format("%d,%03d", mod2, mod1);
		else
			 s = String.valueOf(value);
		
		return s;
	}
	
	//=============================================================================================
	private void updateCount() {
		// Each total is the count times curPrice; for example, 3 at a price of 1500 shows "4,500".
		niBuy.setValue(String.valueOf(countBuy));
		niSumBuy.setValue(comma(countBuy * curPrice));
		niSell.setValue(String.valueOf(countSell));
		niSumSell.setValue(comma(countSell * curPrice));

		// The buy button is re-enabled only while bActive; when the form is inactive, setValues
		// has already disabled it and it stays that way. The sell button always follows countSell.
		if (bActive) {
			if (countBuy > 0) {
				buttonBuy.setDisabled(false);
				buttonBuy.setColor(1,1,1,1);
			} else {
				buttonBuy.setDisabled(true);
				buttonBuy.setColor(1,1,1,0.5f);			
			}
		}
		
		if (countSell > 0) {
			buttonSell.setDisabled(false);
			buttonSell.setColor(1,1,1,1);
		} else {
			buttonSell.setDisabled(true);
			buttonSell.setColor(1,1,1,0.5f);			
		}
	}
	
	//=============================================================================================
	public void setValues(boolean isActive, String itemid, int newPrice, int buyMax, int sellMax) {
		// reset runs first so that counts from a previous item are cleared.
		reset();
		
		bActive = isActive;
		curPrice = newPrice;
		
		niPrice.setValue(String.valueOf(newPrice));

		// An inactive form dims the buy panel and disables every buy control.
		if (! bActive) {
			panelBuy.setDisabled(true);
			panelBuy.setColor(1,1,1,0.5f);
			buttonBuy.setDisabled(true);
			buttonBuyNo.setDisabled(true);
			buttonBuyAdd.setDisabled(true);
			buttonBuySub.setDisabled(true);
		} else {
			panelBuy.setDisabled(false);
			panelBuy.setColor(1,1,1,1);
			buttonBuy.setDisabled(false);
			buttonBuyNo.setDisabled(false);
			buttonBuyAdd.setDisabled(false);
			buttonBuySub.setDisabled(false);
		}
		
		curItemid = itemid;		
		
		ItemTable.ItemData itemdata = ItemTable.instance.get(itemid);
		// With an unknown item id, the name stays as reset left it and the icon stays cleared.
		if (itemdata != null) {
			labelItemName.setText(itemdata.name);
    		BiscuitImage.iconSetImage(buttonIcon, itemdata, itemdata.color, 0, false, false, 0);			
		}
		
		// Only these two ids set labelNotice; for any other id it keeps whatever text it had.
		if (itemid.compareTo("4727") == 0) {
			labelNotice.setText(SogonSogonApp.instance.getString(StringEnum.eString.txt_trade_peach));
		} else if (itemid.compareTo("4729") == 0) {
			labelNotice.setText(SogonSogonApp.instance.getString(StringEnum.eString.txt_trade_yaja));
		}
		
		// The sell count starts at the full limit, capped at 999; for example, sellMax 1500 gives
		// maxSell and countSell of 999. countBuy stays 0, so updateCount dims the buy button when
		// the form is active.
		if (sellMax > 999)
			sellMax = 999;
		
		maxSell					= sellMax;
		countSell				= sellMax;
		
	    updateCount();
	}
	
	public void changePrice(String strs) {

		// Input is a comma-separated list of item:price pairs. Entries without both parts are
		// skipped, and only the pair for curItemid changes anything; for example, "10:50,20:70"
		// with curItemid "20" shows 70 and sets curPrice to 70.
		String[] params = ParseUtil.getTokens(strs, ",");
		
		for (int i = 0  ; i < params.length ; i++) {
			String[] inparams = ParseUtil.getTokens(params[i], ":");
			if (inparams.length < 2)
				continue;
			
			// 아이템번호:가격
			String itemid = inparams[0];
			if (itemid.compareTo(curItemid) == 0) {
				// The unit price, curPrice and the buy and sell totals follow the new price.
				niPrice.setValue(inparams[1]);
				curPrice = ParseUtil.toInt(inparams[1]);
				updateCount();
			}
		}
	}
	
	//=============================================================================================
	public void setHistory(String strs) {
		// History is a colon-separated price list, rebuilt from scratch on each call.
		String[] params = ParseUtil.getTokens(strs, ":");
		Button aSlot = null;		
		// This local shadows the niPrice field, so the loop writes only into cloned slots.
		NumberImage niPrice = null;
		tablePriceList.clear();
		
		float alpha = 1.0f;

		
		// 거꾸로 출력한다.
		for (int i = params.length-1; i >= 0; i--) {
			if (params[i].isEmpty()) 
				continue;

			aSlot 	= (Button)UILib.instance.cloneActor(null, buttonPriceSlot);
			niPrice = (NumberImage)aSlot.findActor("niPrice");
			
			niPrice.setValue(params[i]);
			aSlot.setColor(1,1,1,alpha);
			// Alpha fades by 0.15 per shown slot while above 0.3: 1.0, 0.85, 0.7, 0.55 and 0.4,
			// then 0.25 for the sixth and every later slot.
			if (alpha > 0.3f)
				alpha -= 0.15f;
			
			// Each clone keeps the template's size in its cell, and row() starts a new row so the
			// slots stack vertically.
			tablePriceList.add(aSlot).size(aSlot.getWidth(), aSlot.getHeight());
			tablePriceList.row();
		}
		
	}
}
