/*
 * Runs an exchange shop window. setInfo records the shop number and family gold. setItems parses
 * the item list into ShopDataEx records, and updateList clones a slot template per record into the
 * scroll table, keeping mButtons index-aligned with Records. Clicking a slot makes it the single
 * selection tracked by selectedPos. The buy button opens a confirmation dialog, and
 * onConfirmDialog sends the request for the selected record together with shopNo. show and hide
 * toggle the window along with the screen fade.
 */
package com.prinolor.biscuit;

import com.prinolor.SimpleString;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.ConfirmDialogForm;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.tables.ItemTableEx;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class ExShopForm extends BiscuitForm {

	public static ExShopForm instance = null;

	private Button mWindow = null;
	private Button mCloseButton = null;
	private Table mShopTable = null;
	
	private Button mShopSlot = null;
	
	private Button buttonBuy = null;
	private Label labelBuy = null;
	
	private NumberImage niFamilyGold = null;

	/**
	 * Index into both Records and mButtons, or -1 when nothing is selected; setItems resets it
	 * because indices change.
	 */
	int selectedPos = -1;
	
	/**
	 * One shop entry parsed from a single colon-separated record.
	 */
	class ShopDataEx {
		public int index = 0;			// 고유 아이디
		public int pid = 0;				// 상품 아이디
		public String itemCode = "";			// 아이템 코드
		public int money = 0;			// 가격(개인)
		public int moneyFamily = 0;		// 가격(버섯)
		public int moneyCouple = 0;		// 가격(커플)
		/**
		 * Index 0 holds the 1-star price and index 6 the 7-star price.
		 */
		public int[] price = new int[7]; // 1~7성 가격
		public String comment = "";	// 추가 설명
		
		StringBuilder sb = new StringBuilder();
		public boolean set(String str) {
		
			String[] cols = ParseUtil.getTokens(str, ":");
			
			// A record needs 14 fields: 0-5 are scalars, 6-12 are the seven prices and 13 is the
			// encoded comment. Shorter records return false and setItems drops them; extra fields
			// are ignored.
			if ( cols.length >= 14 ) {
				index = ParseUtil.toInt(cols[0]);
				pid = ParseUtil.toInt(cols[1]);
				itemCode = cols[2];
				money = ParseUtil.toInt(cols[3]);
				moneyFamily = ParseUtil.toInt(cols[4]);
				moneyCouple = ParseUtil.toInt(cols[5]);
				for ( int i = 0; i < 7; i++ ) {
					price[i] = ParseUtil.toInt(cols[i+6]);
				}
				
				StringUtil.decodeString(cols[13], sb);
				comment = sb.toString();
				
				return true;
			}
			
			return false;
		}
		
	}
	
	public Array<ShopDataEx> Records = new Array<ShopDataEx>();
	public Array<Button> mButtons = new Array<Button>();
	
	/**
	 * Stays -1 until setInfo runs, and is sent with every purchase request.
	 */
	public int shopNo = -1;
	
	public ExShopForm() {
		instance = this;
	}

	
	
	@Override
	public void onCreate() {
		
		Button panelExShop;
		Button panelList;
		Button panelFamilyGold;
		ScrollPane scrollPane;
		
		mWindow = (Button)UILib.instance.getActor("nwExShop", false);

		if ( mWindow != null ) {
			
			mCloseButton = (Button)UILib.instance.getActor(mWindow, "btnClose");
			mCloseButton.addListener(this);
			
			panelExShop = (Button)UILib.instance.getActor(mWindow, "pnlExShop");
			
			panelList = (Button)UILib.instance.getActor(panelExShop, "pnlList");
			
			scrollPane = (ScrollPane)UILib.instance.getActor(panelList, "ScrollPane");
			// Lets a scroll drag take touch focus away from the slot buttons, so dragging the list
			// does not also press a slot.
			scrollPane.setCancelTouchFocus(true);
			
			mShopTable = (Table)UILib.instance.getActor(scrollPane, "Table");
			mShopTable.align(Align.topLeft);
			
			// The template stays referenced here after updateList clears the table, so it can
			// still be cloned on later rebuilds.
			mShopSlot = (Button)UILib.instance.getActor(mShopTable, "pnlSlot");
			
			buttonBuy = (Button)UILib.instance.getActor(panelExShop, "btnApply");
			buttonBuy.addListener(this);
			
			labelBuy = (Label)UILib.instance.getActor(buttonBuy, "lblApply");
			

			panelFamilyGold = (Button)UILib.instance.getActor(panelExShop, "pnlFamilyGold");
			niFamilyGold = (NumberImage)UILib.instance.getActor(panelFamilyGold, "niFamilyGold");
			
			niFamilyGold.setValue("0");
		}
	}

	@Override
	public void onDestroy() {
		
	}

	@Override
	public void show() {
		if ( mWindow != null ) {
			// The fade goes in before the window is raised; hide reverses it after hiding the
			// window.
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
		return ( mWindow == null ) ? false : mWindow.isVisible();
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
		
		// Any dialog result except -2 proceeds, and actorid is not checked.
		if ( which != -2 ) {
			if ( selectedPos >= 0 ) {
				ShopDataEx shopdataex = Records.get(selectedPos);
				if ( shopdataex != null ) {
					NetUtil.instance.sendEXSAPPLY(shopNo, shopdataex.pid, shopdataex.itemCode);
				}
			}
		}
		
	}

	@Override
	public void changed(ChangeListener.ChangeEvent event, Actor actor) {
		
		if ( actor == mCloseButton ) {
			hide();
		} else if ( actor == buttonBuy ) {
			// A purchase dialog needs a selection whose item code resolves in ItemTableEx.
			// Apply-class items use the apply message format, and 1001 is passed as the dialog's
			// actor id.
			if ( selectedPos >= 0 ) {
				ShopDataEx shopdataex = Records.get(selectedPos);
				if ( shopdataex != null ) {
					ItemTableEx.ItemDataEx itemdataex = ItemTableEx.instance.get(shopdataex.itemCode);

					if ( itemdataex != null ) {
						String msg = String.format(SimpleString.instance.getString("FMT_EXSHOPBUY"), itemdataex.itemName);
						if ( itemdataex.itemClass == ItemTableEx.eItemClassEx.ITEMCLASSEX_APPLY ) {
							msg = String.format(SimpleString.instance.getString("FMT_EXSHOPAPP"), itemdataex.itemName);
						}
						ConfirmDialogForm.instance.showConfirmDialog(this, 1001, "Confirmation", msg, "ok", "cancel");
					}
				}
			}			
		} else if ( actor instanceof Button ) {
			// Slots are matched by identity, so the index equals the record index because
			// updateList adds one button per record in order.
			int npos = mButtons.indexOf((Button)actor, false);
			if ( npos >= 0 ) {
				Button abutton = mButtons.get(npos);
				// Only the transition to checked is handled. The previous slot is unchecked and
				// re-enabled; its resulting change event fails this isChecked test and is ignored.
				// The new slot is disabled so clicking it again cannot uncheck it.
				if ( abutton.isChecked() ) {
					if ( selectedPos >= 0 ) {
						Button selected = mButtons.get(selectedPos);
						selected.setChecked(false);
						selected.setDisabled(false);
					}
					abutton.setDisabled(true);
					selectedPos = npos;
					
					ShopDataEx shopdataex = Records.get(npos);
					if ( shopdataex != null ) {
						ItemTableEx.ItemDataEx itemdataex = ItemTableEx.instance.get(shopdataex.itemCode);
						if ( itemdataex != null ) {
							// The buy button's label switches between apply wording and buy
							// wording based on the item class.
							if ( itemdataex.itemClass == ItemTableEx.eItemClassEx.ITEMCLASSEX_APPLY ) {
								labelBuy.setText(SimpleString.instance.getString("SS_EXSHOPAPP"));
							} else {
								labelBuy.setText(SimpleString.instance.getString("FMT_EXSHOPBUY"));
							}
						}

					}
				}
			}
		}
	}

	public void setItems(String itemstrs) {
		Records.clear();
		selectedPos = -1;
		
		// Records are separated by commas, and each record's fields by colons.
		String[] cols = ParseUtil.getTokens(itemstrs, ",");
		
		for ( int i = 0; i < cols.length; i++ ) {
			ShopDataEx shopdataex = new ShopDataEx();
			if ( shopdataex.set(cols[i]) == true ) {
				Records.add(shopdataex);
			}
		}
		
		updateList();
	}
	
	private void updateList() {
		
		// Clearing both containers together keeps mButtons aligned with the table rows being
		// rebuilt.
		mShopTable.clear();
		mButtons.clear();
		
		for ( ShopDataEx each : Records ) {
			
			Button clone = (Button)UILib.instance.cloneActor(null, mShopSlot);
			Button slot = clone;
			
			setupSlot(slot, each, mShopSlot);
			
			// Each row is sized to the clone's own dimensions, one slot per row.
			mShopTable.add(clone).width(slot.getWidth()).height(slot.getHeight());
			mShopTable.row();
			
			mButtons.add(clone);
		}
	}


	private void setupSlot(Button slot, ShopDataEx each, Button slotTemplate) {
		Label labelName = (Label)slot.findActor("lblName");
		Label labelDetail = (Label)slot.findActor("lblDetailSet");
		
		
		Table tablePrice = (Table)slot.findActor("TablePrice");
		Table tableIcon = (Table)slot.findActor("TableIcon");

		// Every price panel starts hidden; the chain below reveals at most one of them.
		Button panelMoney = (Button)tablePrice.findActor("pnlGold");	panelMoney.setVisible(false);
		Button panelMoneyF = (Button)tablePrice.findActor("pnlFamilyGold");	panelMoneyF.setVisible(false);
		Button panelH1 = (Button)tablePrice.findActor("pnlHeart1");	panelH1.setVisible(false);
		Button panelH2 = (Button)tablePrice.findActor("pnlHeart2");	panelH2.setVisible(false);
		Button panelH3 = (Button)tablePrice.findActor("pnlHeart3");	panelH3.setVisible(false);
		Button panelH4 = (Button)tablePrice.findActor("pnlHeart4");	panelH4.setVisible(false);
		Button panelH7 = (Button)tablePrice.findActor("pnlHeart7");	panelH7.setVisible(false);
		
		labelName.setText("");
		labelDetail.setText("");
		
		// A pooled icon is cleared, disabled so it does not react to touch, and placed in the
		// slot's icon table.
		CommonIconComplex iconSlot = BiscuitImage.instance.getIconPool();
		iconSlot.iconClear();
		
		iconSlot.mButton.setVisible(true);
		iconSlot.mButton.setDisabled(true);

		tableIcon.add(iconSlot.mButton).width(iconSlot.mButton.getWidth()).height(iconSlot.mButton.getHeight());
		
		tableIcon.row();
		
		ItemTableEx.ItemDataEx itemdataex = ItemTableEx.instance.get(each.itemCode);
		// Only slots whose item code resolves get this form as listener, so other slots never
		// reach changed().
		if ( itemdataex != null ) {
			
			// 이름
			labelName.setText(itemdataex.itemName);
			
			// 설명
			labelDetail.setText(each.comment);
			
			// 아이콘
			{
				String aRef = itemdataex.iconRef;
				boolean bDrawIcon = true;
				// A non-empty imageRef replaces iconRef and is drawn with bDrawIcon set to false.
				if ( !itemdataex.imageRef.isEmpty() ) {
					bDrawIcon = false;
					aRef = itemdataex.imageRef;
				}
				iconSlot.drawIcon(bDrawIcon, aRef);
			}
			
			// 가격
			if ( each.money > 0 ) {
				NumberImage ni = (NumberImage)panelMoney.findActor("niGold");
				ni.setValue(String.valueOf(each.money));
				panelMoney.setVisible(true);
			} else if ( each.moneyFamily > 0 ) {
				NumberImage ni = (NumberImage)panelMoneyF.findActor("niFamilyGold");
				ni.setValue(String.valueOf(each.moneyFamily));
				panelMoneyF.setVisible(true);
			} else if ( each.price[0] > 0 ) {
				NumberImage ni = (NumberImage)panelH1.findActor("niHeart1");
				ni.setValue(String.valueOf(each.price[0]));
				panelH1.setVisible(true);
			} else if ( each.price[1] > 0 ) {
				NumberImage ni = (NumberImage)panelH2.findActor("niHeart2");
				ni.setValue(String.valueOf(each.price[1]));
				panelH2.setVisible(true);
			} else if ( each.price[2] > 0 ) {
				NumberImage ni = (NumberImage)panelH3.findActor("niHeart3");
				ni.setValue(String.valueOf(each.price[2]));
				panelH3.setVisible(true);
			} else if ( each.price[3] > 0 ) {
				NumberImage ni = (NumberImage)panelH4.findActor("niHeart4");
				ni.setValue(String.valueOf(each.price[3]));
				panelH4.setVisible(true);
			} else if ( each.price[6] > 0 ) {
				NumberImage ni = (NumberImage)panelH7.findActor("niHeart7");
				ni.setValue(String.valueOf(each.price[6]));
				panelH7.setVisible(true);
			}
			
			slot.addListener(this);
			slot.setVisible(true);
		}
	}

	public void setInfo(int l_shopNo, String famName, int l_famMoney) {
		
		shopNo = l_shopNo;
		
		// An empty family name shows 0 in grey, and l_famMoney is ignored.
		if ( famName.isEmpty() ) {
			niFamilyGold.setValue("0");
			niFamilyGold.setColor(0.5f,0.5f,0.5f,1f);
			
		} else {
			niFamilyGold.setValue(String.valueOf(l_famMoney));
			niFamilyGold.setColor(1f,1f,1f,1f);
		}
		
	}
}
