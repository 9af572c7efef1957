/*
 * Drives the buying side of the market: server data arrives as colon-separated lines, is parsed
 * into MarketCategoryData and MarketListData, and is shown as a category grid, a listing sorted by
 * price and a detail panel for the selected listing. One object listens to every button, so
 * changed dispatches on the actor that fired: tabs and category slots send market requests, list
 * slots pick a listing, and the buy button opens a confirm dialog whose answer returns in
 * onConfirmDialog. mListSlots and mListArray are kept index-parallel, and so are mCategorySlots
 * and mCategoryArray, so an index found in one array reads the other. setCategoryItems and
 * setListItems only fill data; updateCategoryUI or updateListUI must follow to redraw.
 */
package com.prinolor.scenes.trade;

import com.prinolor.SimpleString;
import com.prinolor.SogonSogonApp;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.biscuit.CommonIconComplex;
import com.prinolor.biscuit.CommonIconSimple;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.NumberInputForm;
import com.prinolor.scenes.SceneManager;
import com.prinolor.scenes.common.ConfirmDialogForm;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.items.ItemDetailView;
import com.prinolor.tables.ItemTable;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.Comparator;

//===========================================================================================================
//장터 구매 목록
//===========================================================================================================
public class MarketListView extends ChangeListener implements IForm {
	/**
	 * The constructor sets this to the most recently built view; nothing here clears it.
	 */
	public static MarketListView instance = null;
	
	private Button mWindow = null;
	private Button mCategoryPanel = null;
	private ScrollPane mCategoryScrollPane = null;
	private Table mCategoryTable = null;
	private Button mListPanel = null;
	private ScrollPane mListScrollPane = null;
	private Table mListTable = null;
	/**
	 * Template slot from the layout; updateListUI clones it once per listing instead of adding the
	 * template itself.
	 */
	private Button mListSlot = null;
	
	private Button mDetailPanel = null;
	private Button mNoSelectPanel = null;
	
	private Label mItemNameLabel = null;
	
	private Label mDetailNickname = null;
	
	private NumberImage mCountImage = null;
	private Button mCountEditButton = null;
	private Button buttonDetail = null;
	
	private NumberImage mTotalImage = null;
	private Button mBuyButton = null;
	private Button mChangeViewButton = null;
	
	/**
	 * updateCategoryUI builds this in mCategoryArray order, and setCategoryItem reads slot i for
	 * data i, so the two arrays must stay aligned.
	 */
	private Array<Button> mCategorySlots = new Array<Button>();
	/**
	 * updateListUI builds this in mListArray order, so an index from indexOf here picks the
	 * matching listing.
	 */
	private Array<Button> mListSlots = new Array<Button>();
	
	private Array<MarketCategoryData> mCategoryArray = new Array<MarketCategoryData>();
	private Array<MarketListData> mListArray = new Array<MarketListData>();
	
	/**
	 * A selected slot stays disabled so a second click cannot uncheck it; rebuilding the grid or
	 * the list resets the matching selection to null.
	 */
	private Button mSelectedCategorySlot = null;
	private Button mSelectedListSlot = null;
	
	/**
	 * Quantity to buy. At 0 or below, the count image is blank, and both the buy handler and
	 * onConfirmDialog refuse to go on.
	 */
	private int mInputCount = 0;
	/**
	 * Stock of the selected listing, copied from MarketListData.count and passed to
	 * NumberInputForm when the count is edited.
	 */
	private int mHaveCount = 0;
	
	//===========================================================================================================
	// 탭 변수
	//===========================================================================================================
	private Button buttonWear = null;
	private Button buttonAcc = null;
	private Button buttonHair = null;
	private Button buttonUse = null;
	private Button tabButton = null;
	/**
	 * The listing last shown in the detail panel; the detail button opens the item view for it.
	 */
	MarketListData wantViewDetail = null;
	
	// ===========================================================================================================
	// 생성자
	// ===========================================================================================================
	public MarketListView() {
		MarketListView.instance = this;
	}

	// ===========================================================================================================
	// Create, Destroy
	// ===========================================================================================================
	@Override
	public void onCreate() {
		this.mWindow = (Button) UILib.instance.getActor("pnlMarket", false);
		Button panelItemView = (Button) UILib.instance.getActor(this.mWindow,"pnlItemView");
		
		this.buttonWear = (Button) UILib.instance.getActor(panelItemView,"tabUpwear");
		this.buttonAcc = (Button) UILib.instance.getActor(panelItemView,"tabAcc");
		this.buttonAcc.addListener(this);
		this.buttonHair = (Button) UILib.instance.getActor(panelItemView,"tabHair");
		this.buttonHair.addListener(this);
		this.buttonUse = (Button) UILib.instance.getActor(panelItemView,"tabUseItem");
		this.buttonUse.addListener(this);
		
		// The group allows one checked tab, so checking a tab unchecks the previous one; that
		// uncheck also fires a change, which changed ignores because the button is no longer
		// checked.
		ButtonGroup<Button> buttonGroupTab = new ButtonGroup<Button>(this.buttonWear,this.buttonAcc,this.buttonHair, this.buttonUse);
		buttonGroupTab.setMaxCheckCount(1);
		
		this.mCategoryPanel = (Button) UILib.instance.getActor(this.mWindow,"pnlItem");
		this.mCategoryScrollPane = (ScrollPane) UILib.instance.getActor( this.mCategoryPanel, "ScrollPane");
		this.mCategoryScrollPane.setCancelTouchFocus(true);
		// Horizontal scrolling is off and vertical scrolling on, because the category slots wrap
		// into rows.
		this.mCategoryScrollPane.setScrollingDisabled(true, false);
		this.mCategoryScrollPane.setFadeScrollBars(false);
		
		this.mCategoryTable = (Table) UILib.instance.getActor(this.mCategoryPanel,"Table");
		this.mCategoryTable.align(Align.topLeft);
		
		this.mListPanel = (Button) UILib.instance.getActor(this.mWindow,"pnlList");
		this.mListScrollPane = (ScrollPane) UILib.instance.getActor(this.mListPanel, "ScrollPane");
		this.mListScrollPane.setCancelTouchFocus(true);
		this.mListScrollPane.setScrollingDisabled(true, false);
		
		this.mListTable = (Table) UILib.instance.getActor(this.mListPanel,"Table");
		this.mListSlot = (Button) UILib.instance.getActor(this.mListPanel,"btnSlotItem");
		this.mListTable.align(Align.topLeft);
		
		this.mNoSelectPanel = (Button) UILib.instance.getActor(this.mWindow,"pnlNoSelect");
		this.mDetailPanel = (Button) UILib.instance.getActor(this.mWindow,"pnlDetail");
		this.mItemNameLabel = (Label) UILib.instance.getActor(this.mDetailPanel,"lblName");
		
		this.mDetailNickname = (Label) UILib.instance.getActor(this.mDetailPanel,"lblNickName");
		
		this.mCountImage = (NumberImage) UILib.instance.getActor(this.mDetailPanel,"niCount");
		this.mCountEditButton = (Button) UILib.instance.getActor(this.mDetailPanel,"btnEdit");
		this.mCountEditButton.addListener(this);
		this.buttonDetail = (Button) UILib.instance.getActor(this.mDetailPanel, "btnDetail");
		this.buttonDetail.addListener(this);
		
		this.mTotalImage = (NumberImage) UILib.instance.getActor(this.mDetailPanel,"niGold");
		this.mBuyButton = (Button) UILib.instance.getActor(this.mDetailPanel,"btnBuy");
		this.mBuyButton.addListener(this);
		
		this.mChangeViewButton = (Button) UILib.instance.getActor(this.mWindow,"btnMyMarket");
		this.mChangeViewButton.addListener(this);

		// The wear tab is checked before its listener is added, so this first check sends no
		// market request and tabButton stays null, which getCurrentTab already reports as 'W'.
		buttonWear.setChecked(true);
		this.buttonWear.addListener(this);
		
		// Nothing is selected yet, so reset shows the no-selection panel in place of the detail
		// panel.
		this.reset();
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void show() {
		this.mWindow.setVisible(true);
	}

	@Override
	public void hide() {
		this.mWindow.setVisible(false);
	}

	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
	}

	@Override
	public void update(float fDeltaTime) {
	}
	
	@Override
	public boolean isVisible() {
		return this.mWindow.isVisible();
	}

	@Override
	public void setPosition(float x, float y) {
	}

	// ===========================================================================================================
	// IForm Interface
	// ===========================================================================================================
	@Override
	public void onModalCompleted(IForm dialogform) {
		// Only results for the count edit button are used; the value replaces the buy count, and
		// updateDetailUI then recomputes the total.
		if (dialogform instanceof NumberInputForm) {
			Actor actor = NumberInputForm.instance.getEventActor();
			int value = NumberInputForm.instance.getValue();

			if (actor == this.mCountEditButton) {
				updateInputCount(value);
				updateDetailUI();
			}
		}
	}
	
	@Override
	public void onInputDialog(int actorid, int which, String sInput) {
	}
	
	@Override
	public void onConfirmDialog(int actorid, int which) {
		// An answer of -2 is dropped; any other answer to dialog 1010 goes on to the purchase.
		if (which == -2) return;

		// 1010 is the id that the buy button passes to showConfirmDialog. The selection and count
		// are checked again because setListItem or a list rebuild can change them while the dialog
		// is open.
		if (actorid == 1010) {
			if (this.mSelectedListSlot != null) {
				if (this.mInputCount > 0) {
					int npos = this.mListSlots.indexOf(this.mSelectedListSlot,false);
					if (npos >= 0) {
						MarketListData data = this.mListArray.get(npos);

						// 구매 요청 보내기 
						NetUtil.instance.sendMarketBuy(data.id, this.mInputCount);
					}
				}
			}
		}
	}

	// ===========================================================================================================
	// Event Interface
	// ===========================================================================================================
	@Override
	public void changed(ChangeEvent event, Actor actor) {
		if (actor == this.mChangeViewButton) {
			// Only a request is sent; this method does not switch views itself.
			NetUtil.instance.sendMarketSettingOpen();
		}
		else if (actor == this.mBuyButton) {
			if (this.mSelectedListSlot != null) {
				if (this.mInputCount > 0) {
					int npos = this.mListSlots.indexOf(this.mSelectedListSlot,false);
					if (npos >= 0) {
						ConfirmDialogForm.instance.showConfirmDialog(this, 1010, "Confirmation", SimpleString.instance.getString("SS_MKTBUY"),SimpleString.instance.getString("SS_Y"),SimpleString.instance.getString("SS_N"));
					}
				}
			}
		} else if(actor == this.buttonDetail){
			if (this.wantViewDetail != null) {		
				// The scene is prepared before ItemDetailView.live is used; the item is looked up
				// by code and shown with the listing's color and option values.
				SceneManager.live.prepare(SceneManager.eScene.ITEMDETAILVIEW);	  		
				ItemTable.ItemData itemdata = ItemTable.instance.get(this.wantViewDetail.code);
				ItemDetailView.live.setItem(itemdata, this.wantViewDetail.color, this.wantViewDetail.opt1, this.wantViewDetail.nopt1, this.wantViewDetail.opt2, this.wantViewDetail.nopt2);
				ItemDetailView.live.show();
			}
		}
		else if (actor == this.mCountEditButton) {
			// Opens the number input with the current count and the listing stock; the chosen
			// value comes back through onModalCompleted.
			NumberInputForm.instance.updateUI(this.mInputCount, this.mHaveCount, 1, this.mHaveCount);
			NumberInputForm.instance.showModal(this, actor);
		}else if(actor == this.buttonAcc || actor == this.buttonUse || actor == this.buttonWear || actor == this.buttonHair){
			if(actor instanceof Button) {
				if(((Button)actor).isChecked()){
					// A request is sent only while this view is visible, but changeTab records the
					// tab either way, so getCurrentTab stays right. The letters match
					// getCurrentTab's mapping.
					if(this.isVisible()){
						if(actor == this.buttonAcc){
							NetUtil.instance.sendMarketOpen('A');
						}else if(actor == this.buttonUse){
							NetUtil.instance.sendMarketOpen('U');
						}else if(actor == this.buttonWear){
							NetUtil.instance.sendMarketOpen('W');
						}else if(actor == this.buttonHair){
							NetUtil.instance.sendMarketOpen('H');
						}
					}
					changeTab((Button)actor);
				}
			}
		}
		else if (actor instanceof Button) {
			if (((Button) actor).isChecked()) {
				
				int npos = this.mCategorySlots.indexOf((Button) actor,false);
				if (npos >= 0) {
					
					// The old selection is unchecked and enabled again before the new one is
					// disabled, so only one slot stays selected.
					if (this.mSelectedCategorySlot != null) {
						this.mSelectedCategorySlot.setChecked(false);
						this.mSelectedCategorySlot.setDisabled(false);
					}
					
					this.mSelectedCategorySlot = (Button) actor;
					this.mSelectedCategorySlot.setDisabled(true);
					
					MarketCategoryData data = this.mCategoryArray.get(npos);
					// Choosing a category asks the server for that item code's listings.
					NetUtil.instance.sendMarketList(data.code);
				}
				else {
					npos = this.mListSlots.indexOf((Button) actor, false);
					
					if (npos >= 0) {
						
						if (this.mSelectedListSlot != null) {
							this.mSelectedListSlot.setChecked(false);
							this.mSelectedListSlot.setDisabled(false);
						}
						
						this.mSelectedListSlot = (Button) actor;
						this.mSelectedListSlot.setDisabled(true);
						
						MarketListData data = this.mListArray.get(npos);
						
						// A new selection starts at a count of 1, so the total first shown equals
						// the listing price.
						this.updateInputCount(1);
						this.mHaveCount = data.count;
						
						this.updateDetailUI();
					}
				}
			}
		}
	}
	
	/**
	 * Emptying the categories also empties the listing, because updateCategoryUI clears mListArray
	 * on both of its paths.
	 */
	public void clearCategory() {
		this.mCategoryArray.clear();
		this.updateCategoryUI();
	}
	
	/**
	 * Blank lines are skipped and each other line is split on ':'. The grid is not redrawn with
	 * the new data here; updateCategoryUI must be called afterwards.
	 */
	public void setCategoryItems(String[] sData) {
		clearCategory();
		
		for (String sLine : sData) {
			if (sLine.isEmpty()) continue;
			
			String[] columns = ParseUtil.getTokens(sLine,":");
			
			MarketCategoryData data = new MarketCategoryData();
			data.set(columns);
			
			this.mCategoryArray.add(data);
		}
	}

	/**
	 * A null array leaves the listing empty. Unlike setCategoryItems, blank lines are not skipped.
	 * The result is sorted by ascending price but not drawn until updateListUI runs.
	 */
	public void setListItems(String[] sData) {
		this.mListArray.clear();
		
		if (sData != null) {
			for (String sLine : sData) {
				String[] columns = ParseUtil.getTokens(sLine,":");
				
				MarketListData data = new MarketListData();
				data.set(columns);
				
				this.mListArray.add(data);
			}
				
			this.mListArray.sort(new MarketListDataSortComparator());
		}
	}
	
	/**
	 * Matches by code. A positive count redraws only that slot; a count of 0 or less removes the
	 * category and rebuilds the grid, which also empties the listing. An unknown code changes
	 * nothing.
	 */
	public void setCategoryItem(String code, int count) {
		for (int i=0; i<this.mCategoryArray.size; i++) {
			MarketCategoryData data = this.mCategoryArray.get(i);
			if (data.code.compareTo(code) == 0) {
				data.count = count;
				if (data.count > 0) {
					Button slot = this.mCategorySlots.get(i);
					setupCategorySlot(slot, data);
				}
				else {
					this.mCategoryArray.removeIndex(i);
					this.updateCategoryUI();
				}
				
				break;
			}
		}
	}

	/**
	 * A listing with a known id is replaced in place and only its slot is redrawn, without
	 * re-sorting. A new id is appended, the array is re-sorted and the whole list rebuilt, which
	 * clears the selection.
	 */
	public void setListItem(String[] columns) {
		if (columns != null) {
			MarketListData newdata = new MarketListData();
			newdata.set(columns);
			
			for (int i=0; i<this.mListArray.size; i++) {
				MarketListData data = this.mListArray.get(i);
				if (data.id == newdata.id) {
					this.mListArray.set(i,newdata);
					
					Button slot = this.mListSlots.get(i);
					setupListSlot(slot,newdata);
					
					if (slot == this.mSelectedListSlot) {
						this.mHaveCount = newdata.count;
						// For example, a count of 5 with stock falling to 3 becomes 3; stock of 0
						// sets the count to 0, blanking the count image.
						if (this.mInputCount > newdata.count) {
							this.updateInputCount(newdata.count);
						}
						this.updateDetailUI();
					}
					
					return;
				}
			}
			
			this.mListArray.add(newdata);
			this.mListArray.sort(new MarketListDataSortComparator());
			
			updateListUI();
		}
	}
	
	/**
	 * An unknown id changes nothing; a removal rebuilds the list and so clears the selection.
	 */
	public void removeListItem(int id) {
		for (int i=0; i<this.mListArray.size; i++) {
			MarketListData data = this.mListArray.get(i);
			if (data.id == id) {
				this.mListArray.removeIndex(i);
				
				updateListUI();
				
				break;
			}
		}
	}
	
	public void updateCategoryItem() {
	}
	
	public void updateListItem() {
	}

	public void setupCategorySlot(Button slot, MarketCategoryData item) {
		ItemTable.ItemData itemdata = ItemTable.instance.get(item.code);
		BiscuitImage.iconSetImage(slot, itemdata, item.color, item.count, true, false, 0);
	}

	public void setupListSlot(Button slot, MarketListData data) {
		// The slot's widgets are found by name inside the cloned template, so these names must
		// match the layout.
		Label itemname = (Label) ((Button) slot.findActor("pnlItemName")).findActor("lblItemName");
		
		Button pnlPrice = (Button) slot.findActor("pnlPrice");
		NumberImage itemprice = (NumberImage) pnlPrice.findActor("niPrice");
		
		ItemTable.ItemData itemdata = ItemTable.instance.get(data.code);
		
		Table aTable = (Table) slot.findActor("Table");
		aTable.align(Align.topLeft);
		aTable.setColor(0.8f, 0.2f, 0.2f, 1.0f);

		// The icon comes from BiscuitImage's pool and is drawn with the listing's options; the
		// table is cleared first so a redraw replaces the old icon instead of adding to it.
		CommonIconComplex cIcon = BiscuitImage.instance.getIconPool();
		
		cIcon.drawIconOption(itemdata, data.color, data.count, true, false, 0, data.opt1, data.nopt1, data.opt2, data.nopt2);
    	
		cIcon.mButton.setVisible(true);
		// The icon ignores touches, so clicks fall through to the slot button that this view
		// listens to.
		cIcon.mButton.setTouchable(Touchable.disabled);
		
		aTable.clear();
		aTable.add(cIcon.mButton).size(cIcon.mButton.getWidth(), cIcon.mButton.getHeight());

		// When the code is not in ItemTable, the label keeps whatever text it had before.
		if (itemdata != null) {
			itemname.setText(itemdata.name);
		}
		
		itemprice.setValue(ParseUtil.commaString(data.price));
	}
	
	public void updateCategoryUI() {
		this.mSelectedCategorySlot = null;
		
		this.mCategoryTable.clear();
		this.mCategorySlots.clear();
		
		//기본 2열, HD 이상일때는 3열
		int row = 2;
		switch(SogonSogonApp.instance.uiMode){
		case FHD:
		case HD:
			row = 3;
			break;
		case SD:
			row = 2;
			break;
		}
		
		// With no categories, the listings and detail panel are cleared and the method returns.
		if (this.mCategoryArray.size < 1) {
			this.mListArray.clear();
			this.updateListUI();
			return;
		}
		
		for (int i=0; i<this.mCategoryArray.size; i++) {
			MarketCategoryData data = this.mCategoryArray.get(i);
			
			ItemTable.ItemData itemdata = ItemTable.instance.get(data.code);
			
			CommonIconSimple cIcon = BiscuitImage.instance.getIconPoolMarketCategory();
			
			cIcon.drawIconSimple(itemdata, data.color, data.count, true);
	    	
			cIcon.mButton.setVisible(true);
			cIcon.mButton.addListener(this);
			
			this.mCategorySlots.add(cIcon.mButton);
			this.mCategoryTable.add(cIcon.mButton).size(cIcon.mButton.getWidth(), cIcon.mButton.getHeight());
			
			// With 3 columns, a new table row starts after indexes 2, 5 and 8; seven categories
			// give rows of 3, 3 and 1.
			if (i % row == row - 1) {
				this.mCategoryTable.row();
			}
		}
		
		// The old category's listings are dropped; nothing is selected in the new grid, so a
		// category must be picked to fetch listings again.
		this.mListArray.clear();
		
		this.updateListUI();
	}
	
	/**
	 * Rebuilds every slot from mListArray and drops the selection, so the detail panel always
	 * returns to the no-selection state after a rebuild.
	 */
	public void updateListUI() {
		this.mSelectedListSlot = null;
		
		this.mListTable.clear();
		this.mListSlots.clear();
		
		for (int i=0; i<this.mListArray.size; i++) {
			MarketListData item = this.mListArray.get(i);
			
			Button clone = (Button) UILib.instance.cloneActor(null,this.mListSlot);
			clone.addListener(this);

			setupListSlot(clone, item); 
			
			this.mListSlots.add(clone);
			
			// One listing per table row, aligned left.
			this.mListTable.add(clone).size(clone.getWidth(),clone.getHeight()).left();
			this.mListTable.row();
		}
		
		this.updateDetailUI();
	}
	
	public void updateDetailUI() {
		// Exactly one of the two panels is visible at a time.
		this.mDetailPanel.setVisible(this.mSelectedListSlot != null);
		this.mNoSelectPanel.setVisible(this.mSelectedListSlot == null);
		
		if (this.mSelectedListSlot != null) {
			// When the slot is not found, only the panels switch and the labels keep their old
			// text.
			int npos = this.mListSlots.indexOf(this.mSelectedListSlot, false);
			if (npos >= 0) {
				MarketListData data = this.mListArray.get(npos);
				ItemTable.ItemData itemdata = ItemTable.instance.get(data.code);
				
				
				if (itemdata != null) {
					this.mItemNameLabel.setText(itemdata.name);
				}
				else {
					this.mItemNameLabel.setText("(unknown)");
				}

				this.mDetailNickname.setText(data.seller);
				// A listing with zero stock disables both count editing and buying.
				this.mCountEditButton.setDisabled(data.count == 0);
				// The total is count times price, for example 3 × 1200 = 3600, formatted by
				// commaString.
				this.mTotalImage.setValue(ParseUtil.commaString(this.mInputCount * data.price));
				
				wantViewDetail = data;
				
				this.mBuyButton.setDisabled(data.count == 0);
			}
		}
	}
	
	/**
	 * A count of 0 or below blanks the count image and disables the edit button; a positive count
	 * shows the number and enables it.
	 */
	public void updateInputCount(int nCount) {
		this.mInputCount = nCount;

		if (this.mInputCount > 0) {
			this.mCountImage.setValue("" + this.mInputCount);
			this.mCountEditButton.setDisabled(false);
		}
		else {
			this.mCountImage.setValue("");
			this.mCountEditButton.setDisabled(true);
		}
	}
	
	private void changeTab(Button newButton){
		this.tabButton = newButton;
	}
	
	public char getCurrentTab(){
		// Any tab other than acc, use or hair, including no tab recorded yet, is reported as 'W'.
		return this.tabButton == buttonAcc ? 'A' : this.tabButton == buttonUse ? 'U' : this.tabButton == buttonHair ? 'H' : 'W';
	}
	
	/**
	 * Clears the list table and the selection, but leaves mListArray and mListSlots as they were.
	 */
	void reset(){
		this.mListTable.clear();
		this.mSelectedListSlot = null;
		
		this.updateDetailUI();
	}

	// ===========================================================================================================
	// 내부 클래스
	// ===========================================================================================================
	public class MarketCategoryData {
		public String code = "";
		public int color = 0;
		public int count = 0;
		
		/**
		 * Fields are code, color and count; with fewer than three fields all defaults stay.
		 */
		public void set(String[] sData) {
			if (sData.length >= 3) {
				this.code = sData[0];
				this.color = ParseUtil.toInt(sData[1]);
				this.count = ParseUtil.toInt(sData[2]);
			}
		}
	}
	
	public class MarketListData {
		public int id = 0;
		public String code = "";
		public int color = 0;
		public int count = 0;
		public int price = 0;
		public String seller = "";
		public String opt1 = "0";
		public int nopt1 = 0;
		public String opt2 = "0";
		public int nopt2 = 0;
		
		public void set(String[] sData) {
			// Six to nine fields fill the basic fields and leave options at "0" and 0; ten or more
			// fill the options too; fewer than six leave every default, for example id 0.
			if (sData.length >= 6) {
				this.id = ParseUtil.toInt(sData[0]);
				this.code = sData[1];
				this.color = ParseUtil.toInt(sData[2]);
				this.count = ParseUtil.toInt(sData[3]);
				this.price = ParseUtil.toInt(sData[4]);
				this.seller = sData[5];
			}
			
			if (sData.length >= 10) {
				this.opt1 = sData[6];
				this.nopt1 = ParseUtil.toInt(sData[7]);
				this.opt2 = sData[8];
				this.nopt2 = ParseUtil.toInt(sData[9]);
			}
		}
	}
	
	public class MarketListDataSortComparator implements Comparator<MarketListData> {
		@Override
		public int compare(MarketListData data1, MarketListData data2) {
			// Sorts by ascending price; equal prices compare as 0, leaving their order to the
			// sort.
			if (data1.price > data2.price) return 1;
			else if (data1.price < data2.price) return -1;
			else return 0;
		}
	}
}
