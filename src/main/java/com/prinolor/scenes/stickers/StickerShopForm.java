/*
 * Runs a sticker shop window with three parts: a paged list of sticker records parsed from a text
 * string, a purchase panel for the picked record, and a pop-up panel that shows the stickers in a
 * set. setInfo stores the page numbers, then setItems clears the form, parses comma-separated
 * records into StickerItem objects and builds one cloned slot for each record. Clicks on slots,
 * info buttons, paging and buy buttons all arrive in changed. A purchase goes through a
 * confirmation dialog, and its answer comes back in onConfirmDialog, which sends the purchase
 * request. Records, mButtons and mSetButtons share indexes, with one entry per record.
 */
package com.prinolor.scenes.stickers;

import com.prinolor.SimpleString;
import com.prinolor.SogonSogonApp;
import com.prinolor.android.BiscuitResource;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.common.StringEnum;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.ConfirmDialogForm;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.StringUtil;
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

//--------------------------------------------------------------------------------------------------
public class StickerShopForm extends ChangeListener implements IForm {
	/**
	 * Set by the constructor so other code can reach the form; a newly built form replaces the
	 * previous reference.
	 */
	public static StickerShopForm instance = null;
	//------------------------------------------------------------------------------------------------------

	private Button mWindow = null;
	private Button mCloseButton = null;
	/**
	 * Close button of the set panel; it hides only that panel, while mCloseButton hides the whole
	 * window.
	 */
	private Button mCloseButtonSet = null;

	private Button panelSet = null;
	private Table mShopTable = null;
	private Button mShopSlot = null; // 스킨,스티커상점 등록정보 슬롯
	private Button mPageSlot = null; // 페이징 슬롯
	private Button buttonPrev = null;
	private Button buttonNext = null;

	private Table mSetTable = null;
	/**
	 * Template slot for one set sticker; onCreate detaches it from the table, and only its clones
	 * are ever shown.
	 */
	private Button mSetSlot = null;

	private Button buttonBuy = null;

	private Table tableSelect = null;
	private Button slotSelect = null;

	/**
	 * True when setInfo decides that the previous/next row should be appended under the records.
	 */
	private boolean showPage = false;

	/**
	 * Entries here, in mButtons and in mSetButtons are added in the same order by updateList and
	 * setupSlot, so an index found in either button array picks the matching record.
	 */
	public Array<StickerItem> Records = new Array<StickerItem>();
	public Array<Button> mButtons = new Array<Button>();
	public Array<Button> mSetButtons = new Array<Button>();

	private ButtonGroup<Button> buttonGroupStickerSet = null;
	private ButtonGroup<Button> buttonGroupStickerList = null;

	/**
	 * Page numbers as given by setInfo; a paging request goes out only while the neighbouring page
	 * stays between 1 and maxPage.
	 */
	public int maxPage = 0;
	public int curPage = 0;

	// slots
	int selectedPos = -1;
	/**
	 * Sticker image of the last clicked slot; setupSlotSelect copies its drawable into the buy
	 * panel, so it must be assigned before that call.
	 */
	Image imageSelect = null;
	//------------------------------------------------------------------------------------------------------
	public StickerShopForm() {
		super();
		instance = this;
	}
	//------------------------------------------------------------------------------------------------------
	@Override
	public void onCreate() {
		// onCreate looks up every actor by name in the UI layout, and the later casts and calls
		// need each named actor to exist.
		mWindow = (Button) UILib.instance.getActor("nwStickerShop", false);

		Button panelStickerShop = (Button) UILib.instance.getActor(mWindow, "pnlStickerShop");
		mCloseButton = (Button) UILib.instance.getActor(panelStickerShop, "btnClose");
		mCloseButton.addListener(this);

		panelSet = (Button) UILib.instance.getActor(mWindow, "pnlInfo");
		ScrollPane mScrollPaneSet = (ScrollPane) UILib.instance.getActor(panelSet, "ScrollPane");
		// A drag that starts scrolling cancels the touch on the slot under the finger, so
		// scrolling does not pick a sticker.
		mScrollPaneSet.setCancelTouchFocus(true);
		mSetTable = (Table) UILib.instance.getActor(mScrollPaneSet, "Table");
		mSetTable.align(Align.topLeft); // top | left
		mSetSlot = (Button) UILib.instance.getActor(mSetTable, "btnSlot");
		// Detached so the template never appears inside the set table; setupSlotSet clones it once
		// per sticker.
		mSetSlot.remove();

		mCloseButtonSet = (Button) UILib.instance.getActor(panelSet, "btnClose");
		mCloseButtonSet.addListener(this);

		panelSet.setVisible(false);

		Button panelBuy = (Button) UILib.instance.getActor(panelStickerShop, "pnlBuy");
		Button panelList = (Button) UILib.instance.getActor(panelStickerShop, "pnlList");

		ScrollPane mScrollPane = (ScrollPane) UILib.instance.getActor(panelList, "ScrollPane");
		mScrollPane.setCancelTouchFocus(true);

		mShopTable = (Table) UILib.instance.getActor(mScrollPane, "Table");
		mShopTable.align(Align.topLeft); // top | left

		mShopSlot = (Button) UILib.instance.getActor(mShopTable, "pnlSlot");

		mPageSlot = (Button) UILib.instance.getActor(mShopTable, "pnlPage");
		buttonPrev = (Button) UILib.instance.getActor(mPageSlot, "btnPrev");
		buttonPrev.addListener(this);
		buttonNext = (Button) UILib.instance.getActor(mPageSlot, "btnNext");
		buttonNext.addListener(this);

		buttonBuy = (Button) UILib.instance.getActor(panelBuy, "btnBuy");
		buttonBuy.addListener(this);

		tableSelect = (Table) UILib.instance.getActor(panelBuy, "TablePrice");
		slotSelect = (Button) UILib.instance.getActor(panelBuy, "btnSlot");
		slotSelect.setDisabled(true);
		// Starts the buy panel in its empty state, with no image and a gold price of 0.
		setupSlotSelect(null);

		buttonGroupStickerSet = new ButtonGroup<Button>();
		buttonGroupStickerList= new ButtonGroup<Button>();
		// A minimum of 0 lets both groups have no checked button, which is their state after each
		// clear and refill.
		buttonGroupStickerSet.setMinCheckCount(0);
		buttonGroupStickerList.setMinCheckCount(0);
	}
	//------------------------------------------------------------------------------------------------------
	@Override
	public void onDestroy() {
	}
	//------------------------------------------------------------------------------------------------------
	@Override
	public void show() {
		// The null check covers calls made before onCreate has found the window.
		if (mWindow != null) {
			GameScreen.instance.blackIn();
			mWindow.toFront();
			mWindow.setVisible(true);

			// The buy button stays disabled and dimmed to 0.4 alpha until a slot is picked and
			// setupSlotSelect finds that the sticker is not owned.
			buttonBuy.setDisabled(true);
			buttonBuy.setColor(1.0f, 1.0f, 1.0f, 0.4f);
		}
	}
	//------------------------------------------------------------------------------------------------------
	@Override
	public void hide() {
		if (mWindow != null) {
			// Closing the window also closes the set panel, so it is not still open the next time
			// show runs.
			if (panelSet.isVisible()) {
				panelSet.setVisible(false);
			}
			mWindow.setVisible(false);
			GameScreen.instance.blackOut();
		}
	}
	//------------------------------------------------------------------------------------------------------
	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
	}

	//------------------------------------------------------------------------------------------------------
	@Override
	public void update(float fDeltaTime) {
	}

	//------------------------------------------------------------------------------------------------------
	@Override
	public boolean isVisible() {
		return (mWindow == null) ? false : mWindow.isVisible();
	}

	//------------------------------------------------------------------------------------------------------
	@Override
	public void setPosition(float x, float y) {
	}
	
	@Override
	public void onModalCompleted(IForm dialogform) {
	}
	
	@Override
	public void onInputDialog(int actorid, int which, String text) {
	}

	//------------------------------------------------------------------------------------------------------
	@Override
	public void onConfirmDialog(int actorid, int which) {
		// -2: dialog declined, 1001: purchase confirmation dialog
		if (which != -2) {
			// The 1002 dialog, shown for an owned set, needs no answer and falls through with no
			// action.
			if (actorid == 1001) {
				// reset sets selectedPos to -1, so an answer that arrives after the list was
				// rebuilt sends nothing.
				if (selectedPos >= 0) {
					StickerItem di = Records.get(selectedPos);
					if (di != null) {
						NetUtil.instance.sendSTCKBUY(di.code);
					}
				}
			}
		}
	}
	//------------------------------------------------------------------------------------------------------
	@Override
	public void changed(ChangeEvent event, Actor actor) {
		if (actor == mCloseButton) {
			hide();
		} else if (actor == mCloseButtonSet) {
			panelSet.setVisible(false);
		} else if (actor == buttonBuy) {
			if (selectedPos >= 0) {
				StickerItem di = Records.get(selectedPos);
				if (di != null) {
					// 이미 가지고 있는 스티커세트사면 메시지 보여준다.
					if (StickerForm.instance.haveSticker(di.code, di.sets)) {
						// haveSticker receives the set string as well as the code. Owned sets get
						// a one-button 1002 dialog; other sets get a 1001 ok/cancel dialog whose
						// text is formatted with the sticker name.
						String msg = SogonSogonApp.instance.getString(StringEnum.eString.txt_stck_dupset);
						ConfirmDialogForm.instance.showConfirmDialog(this, 1002, "Confirmation", msg, "OK", "");
					} else {
						String msg = String.format(SimpleString.instance.getString("SS_STKBUY"), di.name);
						ConfirmDialogForm.instance.showConfirmDialog(this, 1001, "Confirmation", msg, "ok", "cancel");
					}
				}
			} 
		} else if (actor == buttonPrev) {
			if (curPage > 1) {
				// Sends a request for the neighbouring page: with curPage 3 this sends
				// "V2STCKSHOP;2", and on page 1 nothing is sent.
				NetUtil.instance.sendMSG1("V2STCKSHOP;" + (curPage - 1));
			}
		} else if (actor == buttonNext) {
			if (curPage < maxPage) {
				NetUtil.instance.sendMSG1("V2STCKSHOP;" + (curPage + 1));
			}
		} else if (actor instanceof Button) {
			int npos = mSetButtons.indexOf((Button) actor, false);
			if (npos >= 0) {
				Button setButton = mSetButtons.get(npos);
				if (setButton != null) {
					// Info buttons of records with an empty set string are hidden, so clicking one
					// of them opens nothing.
					if (setButton.isVisible()) {
						StickerItem di = Records.get(npos);
						setupSlotSet(di.sets);
						panelSet.setVisible(true);
						panelSet.toFront();
					}
				}
			} else {
				// 상점스티커정보버튼
				npos = mButtons.indexOf((Button) actor, false);
				if (npos >= 0) {
					Button aButton = mButtons.get(npos);
					selectedPos = npos;
					StickerItem aRecord = Records.get(npos);
					if (aRecord != null) {
						// The image is read before setupSlotSelect runs, because that method
						// copies its drawable.
						imageSelect = (Image) ((Button) actor).findActor("imgSticker");
						setupSlotSelect(aRecord);

						// keep the set panel in front if it is open
						Button buttonSet = (Button) aButton.findActor("btnInfo");
						if (buttonSet != null) {
							if (buttonSet.isVisible()) {
								if (panelSet.isVisible()) {
									panelSet.toFront();
								}
							}
						}
					}
				}
			}
		}
	}

	//------------------------------------------------------------------------------------------------------
	private void setupSlotSet(String setstr) {
		// Clearing the table and the group first means each call shows only the set passed in.
		mSetTable.clear();
		buttonGroupStickerSet.clear();
		// Set members are separated by "+". Because a row break follows every fourth cell, six
		// names fill one row of four and a second row of two.
		String[] sets = ParseUtil.getTokens(setstr, "+");
		for (int i = 0; i < sets.length; i++) {
			Button clone = (Button) UILib.instance.cloneActor(null, mSetSlot);
			Image imageSticker = (Image) clone.findActor("imgSticker");
			BiscuitResource.slowDrawSticker(imageSticker, sets[i]);
			
			clone.setVisible(true);
			// Set stickers are only displayed, so their clones are disabled.
			clone.setDisabled(true);
			// 구매된 형태이면 반투명.
			if (StickerForm.instance.haveSticker(sets[i], "") == true) {
				imageSticker.setColor(1.0f, 1.0f, 1.0f, 0.4f);
			}
			mSetTable.add(clone).pad(6, 6, 6, 6).width(clone.getWidth()).height(clone.getHeight());
			if ((i + 1) % 4 == 0) {
				mSetTable.row();
			}
			buttonGroupStickerSet.add(clone);
		}
	}

	//------------------------------------------------------------------------------------------------------
	public void setItems(String itemstrs) {
		// reset empties the table and all three arrays, so the new records start at index 0 in
		// each.
		reset();

		String[] cols = ParseUtil.getTokens(itemstrs, ",");
		for (int i = 0; i < cols.length; i++) {
			// A record whose text set rejects is skipped, so Records can be shorter than the token
			// count.
			StickerItem di = new StickerItem();
			if (di.set(cols[i])) { // 리스트 아이템으로 등록
				Records.add(di);
			}
		}

		// 검색된 리스트로 아이템 슬롯 셋팅
		updateList();
	}
	//------------------------------------------------------------------------------------------------------
	private void updateList() {
		// mButtons is not cleared here; setItems calls reset first, which clears it along with the
		// table.
		buttonGroupStickerList.clear();
		for (StickerItem each : Records) {
			// Each record gets its own clone of the template slot, and setupSlot appends that
			// slot's info button to mSetButtons, which keeps the arrays aligned.
			Button clone = (Button) UILib.instance.cloneActor(null, mShopSlot);
			setupSlot(clone, each);
			mShopTable.add(clone).width(clone.getWidth()).height(clone.getHeight());
			mShopTable.row();

			// add buttons to focus
			mButtons.add(clone);
			buttonGroupStickerList.add(clone);
		}

		// updateList reads showPage, curPage and maxPage, so setInfo must run before setItems for
		// the page row to match the new page.
		if (showPage == true) {
			if (curPage < maxPage) { // 페이지 버튼 표시
				// The second argument is true when a further page exists in that direction; for
				// page 2 of 5, true is passed for both buttons.
				BiscuitImage.setGrayAll(buttonNext, true);
			} else {
				BiscuitImage.setGrayAll(buttonNext, false);
			}
			if (curPage > 1) {
				BiscuitImage.setGrayAll(buttonPrev, true);
			} else {
				BiscuitImage.setGrayAll(buttonPrev, false);
			}
			// The same page row actor is added again after each refill, because reset's table
			// clear removes it from the previous layout.
			mShopTable.add(mPageSlot).width(mPageSlot.getWidth()).height(mPageSlot.getHeight());
			mShopTable.row();
		}
	}

	//------------------------------------------------------------------------------------------------------
	private void setupSlotSelect(StickerItem each) {
		Image imageSticker = (Image) slotSelect.findActor("imgSticker");
		// Every price panel is hidden first, so only the panel chosen below ends up visible.
		imageSticker.setDrawable(null);
		((Image)slotSelect.findActor("imgStar")).setVisible(false);

		Button panelMoney = (Button) tableSelect.findActor("pnlGold");
		panelMoney.setVisible(false);
		
		((Button) tableSelect.findActor("pnlFamilyGold")).setVisible(false);
		((Button) tableSelect.findActor("pnlHeart1")).setVisible(false);
		((Button) tableSelect.findActor("pnlHeart2")).setVisible(false);
		((Button) tableSelect.findActor("pnlHeart3")).setVisible(false);
		((Button) tableSelect.findActor("pnlHeart4")).setVisible(false);
		Button panelH7 = (Button) tableSelect.findActor("pnlHeart7");
		panelH7.setVisible(false);

		NumberImage niPriceGold = (NumberImage) panelMoney.findActor("niGold");
		NumberImage niPriceStar = (NumberImage) panelH7.findActor("niHeart7");

		// With no record the panel shows a gold price of 0, and the buy button is left as the
		// caller set it.
		if (each == null) {
			niPriceGold.setValue("0");
			panelMoney.setVisible(true);
		} else {
			// show sticker
			if (imageSelect != null) {
				imageSticker.setDrawable(imageSelect.getDrawable());
			}
			// check is it star or gold
			switch (each.code.isEmpty() ? ' ' : each.code.charAt(0)) {
			case 'u':
				panelMoney.setVisible(true);
				niPriceGold.setValue(String.valueOf(each.priceGold));
				break;
			case 's':
			case 'a':
				panelH7.setVisible(true);
				niPriceStar.setValue(String.valueOf(each.priceStar));
				break;
			}

			// haveSticker gets an empty set string here, so only the code is checked; an owned
			// sticker leaves the buy button disabled and dimmed.
			if (StickerForm.instance.haveSticker(each.code, "") == true) {
				buttonBuy.setDisabled(true);
				buttonBuy.setColor(1.0f, 1.0f, 1.0f, 0.4f);
			} else {
				buttonBuy.setDisabled(false);
				buttonBuy.setColor(1.0f, 1.0f, 1.0f, 1.0f);
			}
		}
	}

	//------------------------------------------------------------------------------------------------------
	private void setupSlot(Button slot, StickerItem each) {
		Label labelName = ((Label) slot.findActor("lblName"));
		Label labelDetail = ((Label) slot.findActor("lblDetailSet"));
		Label labelCreate = ((Label) slot.findActor("lblMaker"));

		Table tablePrice  = ((Table) slot.findActor("TablePrice"));
		Table tableIcon = ((Table) slot.findActor("TableIcon"));
		// All price panels start hidden, and the price step below shows at most one of them.
		Button panelMoney = (Button) tablePrice.findActor("pnlGold");
		panelMoney.setVisible(false);
		Button panelMoneyF = (Button) tablePrice.findActor("pnlFamilyGold");
		panelMoneyF.setVisible(false);
		Button panelH1 = (Button) tablePrice.findActor("pnlHeart1");
		panelH1.setVisible(false);
		Button panelH2 = (Button) tablePrice.findActor("pnlHeart2");
		panelH2.setVisible(false);
		Button panelH3 = (Button) tablePrice.findActor("pnlHeart3");
		panelH3.setVisible(false);
		Button panelH4 = (Button) tablePrice.findActor("pnlHeart4");
		panelH4.setVisible(false);
		Button panelH7 = (Button) tablePrice.findActor("pnlHeart7");
		panelH7.setVisible(false);
		
		// 자세히버튼 sets 가 공백이 아닌경우에만 보여준다.
		Button buttonSet = (Button) slot.findActor("btnInfo");
		buttonSet.setVisible(false); // 기본은 안보이게.
		if (each.sets.isEmpty() == false) {
			buttonSet.setVisible(true);
		}
		// Added for every record, whether visible or not, so its index matches the record's index
		// in Records.
		mSetButtons.add(buttonSet);
		
		labelName.setText("");
		labelDetail.setText("");
		
		// creator
		if (each.creator.isEmpty() || each.creator.charAt(0) == '#') {
			labelCreate.setText("");
		} else {
			labelCreate.setText(each.creator);
		}
		labelName.setText(each.name);
		labelDetail.setText(each.desc);
		// show sticker
		Image image = ((Image) slot.findActor("imgSticker"));
		Image imageStar = ((Image) slot.findActor("imgStar"));
		Image imageSign = ((Image) slot.findActor("imgSign"));
		imageSign.setVisible(false);
		if (each.code.isEmpty() == false) {
			BiscuitResource.slowDrawSticker(image, each.code);
		} else {
			image.setDrawable(null);
		}
		// 구매된 형태이면 반투명.
		if (StickerForm.instance.haveSticker(each.code, "") == true) {
			labelName.setColor(1, 1, 1, 0.4f);
			image.setColor(1, 1, 1, 0.4f);
		}
		// 첫글자로 스타이미지 결정.
		if (each.code.isEmpty() == false) {
			// Codes starting with 'a' or 's' get the star badge, matching the star price case in
			// setupSlotSelect.
			switch (each.code.charAt(0)) {
			case 'a':
			case 's':
				imageStar.setVisible(true);
				imageStar.toFront();
				break;
			default:
				imageStar.setVisible(false);
			}
		}
		// 첫글자로 마크새로붙이기. 
		if (each.options.isEmpty() == false) {
			// The first option letter picks a badge: 'S', 'N', 'H' or 'L' selects one of four
			// drawables, and any other letter hides the sign.
			switch (each.options.charAt(0)) {
			case 'S':
				imageSign.setDrawable(UILib.instance.getDrawable("IMGSALE"));
				imageSign.setVisible(true);
				break;
			case 'N':
				imageSign.setDrawable(UILib.instance.getDrawable("IMGNEW"));
				imageSign.setVisible(true);
				break;
			case 'H':
				imageSign.setDrawable(UILib.instance.getDrawable("IMGHOT"));
				imageSign.setVisible(true);
				break;
			case 'L':
				imageSign.setDrawable(UILib.instance.getDrawable("IMGLIMITED"));
				imageSign.setVisible(true);
				break;
			default:
				imageSign.setVisible(false);
			}
		}
		// price
		if (each.priceGold > 0) {
			NumberImage ni = (NumberImage) panelMoney.findActor("niGold");
			ni.setValue(String.valueOf(each.priceGold));
			panelMoney.setVisible(true);
		} else if (each.priceStar > 0) {
			NumberImage ni = (NumberImage) panelH7.findActor("niHeart7");
			ni.setValue(String.valueOf(each.priceStar));
			panelH7.setVisible(true);
		}

		// add listener
		slot.addListener(this);
		slot.setVisible(true);
	}

	//------------------------------------------------------------------------------------------------------
	private void reset() {
		// Returns the buy panel to its empty state before the list is rebuilt.
		setupSlotSelect(null);
		selectedPos = -1;
		buttonBuy.setDisabled(true);
		buttonBuy.setColor(1.0f, 1.0f, 1.0f, 0.4f);
		mShopTable.clear();
		mButtons.clear();
		mSetButtons.clear();
		Records.clear();
	}

	//------------------------------------------------------------------------------------------------------
	public void setInfo(int l_curpage, int l_maxpage) {
		// Stores the page numbers the next list will use; paging is hidden when maxPage is 1 or
		// 101 and shown for any other value.
		curPage = l_curpage;
		maxPage = l_maxpage;
		if (maxPage == 1 || maxPage == 101) {
			showPage = false;
		} else {
			showPage = true;
		}
	}

	//------------------------------------------------------------------------------------------------------
	class StickerItem {
		public String code;
		public String name;
		public int priceGold;
		public int priceStar;
		public String creator;
		public String desc;
		public String options;
		public String sets;

		// temps
		StringBuilder sb = new StringBuilder();

		//-----------------------------------------------------------
		public boolean set(String strs) {
			// Fills the fields only when the string has at least 12 tokens and then returns true.
			// With 11 tokens or fewer, the fields are untouched and false is returned. Only tokens
			// 0 to 5, 9 and 10 are read.
			boolean found = false;

			String[] cols = ParseUtil.getTokens(strs, ":");
			if (cols.length >= 12) {
				code = cols[0];
				name = cols[1];
				// The price columns become ints; setupSlot shows a price only when it is above 0.
				priceGold= ParseUtil.toInt(cols[2]);
				priceStar= ParseUtil.toInt(cols[3]);
				creator = cols[4];
				options = cols[5];
				sets = cols[9];
				// decode desc
				StringUtil.decodeString(cols[10], sb);
				desc = sb.toString();
				found = true;
			}
			return found;
		}
	}
}
//--------------------------------------------------------------------------------------------------
