/*
 * Builds and drives a trade detail panel with three parts: a four-tab list of sell and buy entries
 * for the selected section, an order editor for a buy or sell price and count, and a pair of tabs
 * showing the player's open orders or trade log. onCreate must run first: it looks up the widgets
 * under the root, detaches the row templates so they can be cloned, registers this object as the
 * change listener, and groups the tabs into radio sets. Clicks arrive in changed, which edits the
 * selected SecData's price and count, opens the number input modal (its result returns through
 * onModalCompleted), or sends order and cancel requests. The update methods rebuild the lists from
 * TradeForm data and recompute the total and the fee.
 */
package com.prinolor.scenes;

import com.prinolor.avatar.PlayerObject;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.TradeForm.LogData;
import com.prinolor.scenes.TradeForm.OrderData;
import com.prinolor.scenes.TradeForm.SecData;
import com.prinolor.scenes.TradeForm.TradeData;
import com.prinolor.scenes.common.IForm;
import com.prinolor.ui.Icon;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

/**
 * A single listener instance serves every widget it is added to, and changed tells the widgets
 * apart by comparing the actor it receives.
 */
public class TradeDetailView extends ChangeListener {
	private TradeForm					mTradeForm = null;
	
	private Button						mView = null;
	private Button						mTradeListView = null; 
	/**
	 * Order is heart, clover, diamond, spade. A tab's index becomes mSelectedSecPos, is passed to
	 * getSecData, indexes mHeartIcons, and is sent to the server plus one.
	 */
	private Array<Button>				mTabButtons = new Array<Button>();
	private ScrollPane					mTradeListScrollPane = null;
	private Table 						mTradeListTable = null;
	private Button						mTradeListSlot = null;
	/**
	 * Index i in the sell array matches sellItems index i, and the buy array matches buyItems the
	 * same way. changed relies on this to map a clicked row back to its TradeData.
	 */
	private Array<Button>				mTradeListSellButtons = new Array<Button>();
	private Array<Button>				mTradeListBuyButtons = new Array<Button>();

	private Button						mTradeOrderView = null;
	/**
	 * Taken from the order panel's style in onCreate. updateOrderUI assigns one of them to the
	 * style's up drawable depending on the active tab.
	 */
	private Drawable					mTradeOrderBuyBG = null,mTradeOrderSellBG = null;
	private Button						mBuyTab = null;
	private Button						mSellTab = null;
	
	private Button						mOKButton = null;	
	private Button						mItemSlot = null;
	private Button						mPricePanel = null;
	private NumberImage					mPriceImage = null;
	private Button						mPriceEditButton = null;
	private Button						mPriceMaxButton = null,mPriceMinButton = null,mPriceCurButton = null;
	
	private Button						mCountPanel = null;
	private NumberImage					mCountImage = null;
	private Button						mCountEditButton = null,mCountMaxButton = null;
	private Button						mTotalPanel = null;
	private NumberImage					mTotalImage = null;
	private Button						mFeePanel = null;
	private NumberImage					mFeeImage = null;

	private Button						mTradeLogView = null;
	private Button						mOrderListTab = null,mOrderLogTab = null;
	private Button						mDeleteAllButton = null;
	private Button						mOrderListPanel = null;
	private ScrollPane					mOrderListScrollPane = null;
	private Table 						mOrderListTable = null;
	private Button						mOrderListSlot = null;
	private Button						mOrderLogPanel = null;
	private ScrollPane					mOrderLogScrollPane = null;
	private Table 						mOrderLogTable = null;
	private Button						mOrderLogSlot = null;
	
	private Array<Button>				mOrderListSlots = new Array<Button>();
	/**
	 * Parallel to the order items: index i is the cancel button of getOrderItems entry i, which
	 * changed passes to getOrderItem.
	 */
	private Array<Button>				mCancelButtons = new Array<Button>();
	private Array<Button>				mOrderLogSlots = new Array<Button>();
	
	/**
	 * Stays null, with position -1, until a tab in mTabButtons is clicked. The handlers in changed
	 * test it for null before touching prices or counts.
	 */
	private SecData						mSelectedSecData = null;
	private int 						mSelectedSecPos = -1;
	
	/**
	 * Both arrays are indexed by section number 0 to 3. The large icons go in the order editor
	 * slot, and the small ones go in order and log rows via secno.
	 */
	private String						mHeartIcons[] = {"BTTABHT1","BTTABCV1","BTTABDIA1","BTTABSPD1"};
	private String						mSmallHeartIcons[] = {"ICONHT01","ICONHT02","ICONHT03","ICONHT04"};
	
	public TradeDetailView(TradeForm tf)
	{
		mTradeForm = tf;
	}
	
	public void onCreate(Button root)
	{
		// Every later lookup in this method searches inside one of the panels found here.
		mView = (Button) UILib.instance.getActor(root, "pnlDetail",false);
		
		mTradeListView = (Button) UILib.instance.getActor(mView, "pnlTradeList");
		{  
			Button tabheart = (Button) UILib.instance.getActor(mTradeListView, "tabHeart");
			mTabButtons.add(tabheart);
			Button tabclover = (Button) UILib.instance.getActor(mTradeListView, "tabClover");
			mTabButtons.add(tabclover);
			Button tabdiamond = (Button) UILib.instance.getActor(mTradeListView, "tabDiamond");
			mTabButtons.add(tabdiamond);
			Button tabspade = (Button) UILib.instance.getActor(mTradeListView, "tabSpade");
			mTabButtons.add(tabspade);

			mTradeListScrollPane = (ScrollPane) UILib.instance.getActor(mTradeListView, "ScrollPane");
			mTradeListScrollPane.setCancelTouchFocus(true);
			
			mTradeListTable = (Table) UILib.instance.getActor(mTradeListView, "Table");
			mTradeListTable.align(Align.top | Align.center);
			
			// The template row is detached so it is never shown itself; updateTradeListUI clones
			// one copy per sell and buy entry.
			mTradeListSlot = (Button) UILib.instance.getActor(mTradeListView, "btnSlot",false);
			mTradeListSlot.remove();	
		}
		
		mTradeOrderView = (Button) UILib.instance.getActor(mView, "pnlTradeDetail");
		{
			// The checked and up drawables are saved as the buy and sell backgrounds, then cleared
			// so the panel's own checked state cannot swap them. updateOrderUI sets the up
			// drawable explicitly instead.
			mTradeOrderBuyBG = mTradeOrderView.getStyle().checked;
			mTradeOrderSellBG = mTradeOrderView.getStyle().up;
			mTradeOrderView.getStyle().up = null;
			mTradeOrderView.getStyle().checked = null;
			
			mBuyTab = (Button) UILib.instance.getActor(mTradeOrderView, "btnBuy");
			mSellTab = (Button) UILib.instance.getActor(mTradeOrderView, "btnSell");
			mOKButton = (Button) UILib.instance.getActor(mTradeOrderView, "btnOK");
			// A disabled OK button keeps its normal image; updateOrderUI marks the disabled state
			// by tinting it grey and half transparent instead.
			mOKButton.getStyle().disabled = mOKButton.getStyle().up;
			mOKButton.addListener(this);

			mItemSlot = (Button) UILib.instance.getActor(mTradeOrderView, "pnlIcon");
			mPricePanel = (Button) UILib.instance.getActor(mTradeOrderView, "pnlPrice");
			{
				mPriceImage = (NumberImage) UILib.instance.getActor(mPricePanel, "niGold");
				mPriceEditButton = (Button) UILib.instance.getActor(mPricePanel, "btnEdit");
				mPriceEditButton.addListener(this);
				mPriceMaxButton = (Button) UILib.instance.getActor(mPricePanel, "btnMax");
				mPriceMaxButton.addListener(this);
				mPriceMinButton = (Button) UILib.instance.getActor(mPricePanel, "btnMin");
				mPriceMinButton.addListener(this);
				mPriceCurButton = (Button) UILib.instance.getActor(mPricePanel, "btnCurrent");
				mPriceCurButton.addListener(this);
			}
			
			mCountPanel = (Button) UILib.instance.getActor(mTradeOrderView, "pnlEa");
			{
				mCountImage = (NumberImage) UILib.instance.getActor(mCountPanel, "niEa");
				mCountEditButton = (Button) UILib.instance.getActor(mCountPanel, "btnEdit");
				mCountEditButton.addListener(this);	
				mCountMaxButton = (Button) UILib.instance.getActor(mCountPanel, "btnMax");
				mCountMaxButton.addListener(this);				
			}
			
			mTotalPanel = (Button) UILib.instance.getActor(mTradeOrderView, "pnlTotal");
			{
				mTotalImage = (NumberImage) UILib.instance.getActor(mTotalPanel, "niGold");
			}
			
			mFeePanel = (Button) UILib.instance.getActor(mTradeOrderView, "pnlFee");
			{
				mFeeImage = (NumberImage) UILib.instance.getActor(mFeePanel, "niGold");
			}
		}
		
		mTradeLogView = (Button) UILib.instance.getActor(mView, "pnlMyPage");
		{
			mOrderListTab = (Button) UILib.instance.getActor(mTradeLogView, "tabOrderList");
			mOrderLogTab = (Button) UILib.instance.getActor(mTradeLogView, "tabLog");
			mDeleteAllButton = (Button) UILib.instance.getActor(mTradeLogView, "btnDeleteList");
			mDeleteAllButton.addListener(this);
			
			mOrderListPanel = (Button) UILib.instance.getActor(mTradeLogView, "pnlOrderList");
			{
				mOrderListScrollPane = (ScrollPane) UILib.instance.getActor(mOrderListPanel, "ScrollPane");
				mOrderListScrollPane.setCancelTouchFocus(true);
				
				mOrderListTable = (Table) UILib.instance.getActor(mOrderListPanel, "Table");
				mOrderListTable.align(Align.top | Align.center);	
				
				mOrderListSlot = (Button) UILib.instance.getActor(mOrderListPanel, "pnlSlot",false);
				mOrderListSlot.remove();	
				
			}
			
			mOrderLogPanel = (Button) UILib.instance.getActor(mTradeLogView, "pnlLog");
			{
				mOrderLogScrollPane = (ScrollPane) UILib.instance.getActor(mOrderLogPanel, "ScrollPane");
				mOrderLogScrollPane.setCancelTouchFocus(true);
				
				mOrderLogTable = (Table) UILib.instance.getActor(mOrderLogPanel, "Table");
				mOrderLogTable.align(Align.top | Align.center);
				
				mOrderLogSlot = (Button) UILib.instance.getActor(mOrderLogPanel, "pnlSlot",false);
				mOrderLogSlot.remove();
			}
		}
		
		// A ButtonGroup lets only one of its buttons be checked at a time. The variable is reused
		// below, and each group stays attached to its own buttons.
		ButtonGroup<Button> radios = new ButtonGroup<Button>();
		for(Button btn : mTabButtons) {
			btn.addListener(this);
			radios.add(btn);
		}
		
		radios = new ButtonGroup<Button>();
		mOrderListTab.addListener(this);
		radios.add(mOrderListTab);
		mOrderLogTab.addListener(this);
		radios.add(mOrderLogTab);
		
		radios = new ButtonGroup<Button>();
		radios.add(mBuyTab);
		mBuyTab.addListener(this);
		radios.add(mSellTab);
		mSellTab.addListener(this);
	}
	
	public void onDestroy()
	{
		
	}
	
	public void show()
	{
		// Moves the panel above its siblings before showing it, so it draws on top.
		mView.toFront();
		mView.setVisible(true);
	}
	
	public void hide()
	{
		mView.setVisible(false);
	}
	
	public boolean isVisible()
	{
		return mView.isVisible();
	}
	
	public void onConfirmDialog(int modalCode, int nResult)
	{
	}

	public void onInputDialog(int modalCode, int nResult, final String sz)
	{
	}
	
	/**
	 * Runs when the number input modal closes. The event actor is the edit button passed to
	 * showModal, and it selects whether the value becomes a price or a count. The checked tab then
	 * picks the buy or sell field. For example, entering 500 after clicking the price edit button
	 * with Buy checked sets BuyPrice to 500.
	 */
	public void onModalCompleted(IForm form)
	{
		if( form instanceof NumberInputForm && mSelectedSecData != null ) {
			int value = NumberInputForm.instance.getValue();
			Actor modalActor = NumberInputForm.instance.getEventActor();
			if( modalActor == mPriceEditButton ) {
				if( mBuyTab.isChecked() ) {
					mSelectedSecData.BuyPrice = value;
				}
				else {
					mSelectedSecData.SellPrice = value;
				}					
			}
			else if( modalActor == mCountEditButton ) {
				if( mBuyTab.isChecked() ) {
					mSelectedSecData.BuyCount = value;					
				}
				else {
					mSelectedSecData.SellCount = value;					
				}					
			}
			updateOrderUI();
		}
	}
	
	/**
	 * Named widgets are tested first. The final Button branch searches the tab, trade row and
	 * cancel button arrays in turn, because all of those are plain Buttons with this listener.
	 */
	@Override
	public void changed(ChangeEvent event, Actor actor)
	{
		if( (actor == mSellTab) || (actor == mBuyTab) ) {
			updateOrderUI();
		}
		else if( actor == mOKButton ) {
			if( mBuyTab.isChecked() ) {
				// Requires a positive price and count, which is the same condition updateOrderUI
				// uses to enable OK. The buy path sends type 1 and the sell path type 2, with the
				// section converted to a 1-based number.
				if( mSelectedSecData != null && mSelectedSecData.BuyPrice > 0 && mSelectedSecData.BuyCount > 0 ) {
					NetUtil.instance.sendTradeOrder(1,mSelectedSecPos+1,mSelectedSecData.BuyPrice,mSelectedSecData.BuyCount);
				}
			}
			else {
				if( mSelectedSecData != null && mSelectedSecData.SellPrice > 0 && mSelectedSecData.SellCount > 0 ) {
					NetUtil.instance.sendTradeOrder(2,mSelectedSecPos+1,mSelectedSecData.SellPrice,mSelectedSecData.SellCount);
				}
			}
		}
		else if( actor == mPriceEditButton ) {
			if( mSelectedSecData != null ) {
				if( mBuyTab.isChecked() ) {
					// Seeds the modal with the current value. The clicked button goes to showModal
					// so onModalCompleted can later tell which field to set.
					NumberInputForm.instance.updateUI(mSelectedSecData.BuyPrice, 0, 0, 0);
				}
				else {
					NumberInputForm.instance.updateUI(mSelectedSecData.SellPrice, 0, 0, 0);
				}
				NumberInputForm.instance.showModal(mTradeForm, actor);
			}			
		}
		else if( actor == mCountEditButton ) {
			if( mSelectedSecData != null ) {
				if( mBuyTab.isChecked() ) {
					NumberInputForm.instance.updateUI(mSelectedSecData.BuyCount, 0, 0, 0);					
				}
				else {
					NumberInputForm.instance.updateUI(mSelectedSecData.SellCount, 0, 0, 0);					
				}
				NumberInputForm.instance.showModal(mTradeForm, actor);
			}			
		}
		else if( actor == mPriceMaxButton ) {
			if( mSelectedSecData != null ) {
				if( mBuyTab.isChecked() ) {
					mSelectedSecData.BuyPrice = mSelectedSecData.maxPrice;					
				}
				else {
					mSelectedSecData.SellPrice = mSelectedSecData.maxPrice;					
				}
				updateOrderUI();
			}			
		}
		else if( actor == mPriceMinButton ) {
			if( mSelectedSecData != null ) {
				if( mBuyTab.isChecked() ) {
					mSelectedSecData.BuyPrice = mSelectedSecData.minPrice;					
				}
				else {
					mSelectedSecData.SellPrice = mSelectedSecData.minPrice;					
				}
				updateOrderUI();
			}			
		}
		else if( actor == mPriceCurButton ) {
			if( mSelectedSecData != null ) {
				// Buy takes the first sell entry's price and Sell takes the first buy entry's
				// price. If that list is empty, the price is left as it was but the editor is
				// still redrawn.
				if( mBuyTab.isChecked() && mSelectedSecData.sellItems.size > 0 ) {
					mSelectedSecData.BuyPrice = mSelectedSecData.sellItems.get(0).price;
				}
				else if( mSellTab.isChecked() && mSelectedSecData.buyItems.size > 0 ) {
					mSelectedSecData.SellPrice = mSelectedSecData.buyItems.get(0).price;					
				}
				updateOrderUI();
			}						
		}
		else if( actor == mCountMaxButton ) {
			if( mSelectedSecData != null ) {
				if( mBuyTab.isChecked() ) {
					if( mSelectedSecData.BuyPrice > 0 ) {
						// unit price including the trade fee
						double price = mSelectedSecData.BuyPrice * ((100 + mTradeForm.getTradeRate())/100.0);
						// Example with BuyPrice 100, rate 5 and money 1050: the unit price is
						// 105.0 and (1050 + 1) / 105 gives 10. The check then gives 1000 + 50 =
						// 1050, which is not more than the money, so the count stays 10.
						int cnt = (int)((PlayerObject.instance.getMoney(0) + 1.0) / price);
						// The fee on the total is truncated, so one unit more than money / price
						// may be paid. This loop lowers the count while the total plus the fee,
						// computed as in updateOrderUI, exceeds the player's money.
						while( cnt > 0 && PlayerObject.instance.getMoney(0) < (cnt * mSelectedSecData.BuyPrice) + (int)((cnt * mSelectedSecData.BuyPrice) * (mTradeForm.getTradeRate() / 100.0f)) ) {
							cnt--;
						}
						mSelectedSecData.BuyCount = cnt;
						updateOrderUI();
					}
				}
				else if( mSellTab.isChecked() ) {
					// For selling, the maximum is the count PlayerObject.getHeart returns for the
					// selected section position; price plays no part.
					mSelectedSecData.SellCount = PlayerObject.instance.getHeart(mSelectedSecPos);
					updateOrderUI();
				}
			}						
		}
		else if( (actor == mOrderListTab) || (actor == mOrderLogTab)) {
			updateLogUI();
		} 
		else if( actor == mDeleteAllButton ) {
			// The log list is redrawn only when clearLogItems reports success.
			if( mTradeForm.clearLogItems()) {
				updateOrderLogUI();
			}
		}
		else if( actor instanceof Button ) {
			// indexOf with false compares using equals. A tab hit switches the section and
			// rebuilds all three parts of the panel.
			int nIndex = mTabButtons.indexOf((Button)actor,false);
			if( nIndex >= 0 ) {
				mSelectedSecPos = nIndex;
				mSelectedSecData = mTradeForm.getSecData(nIndex);
				updateUI();
			}
			else {
				nIndex = mTradeListSellButtons.indexOf((Button)actor,false);
				if( nIndex >= 0 ) {
					if( mSelectedSecData != null ) {
						// The buttons were added in sellItems order even though they are displayed
						// reversed, so nIndex addresses the right entry. A row's price goes into
						// whichever side is being edited, not the side the row came from.
						TradeData td = mSelectedSecData.sellItems.get(nIndex);
						if( mBuyTab.isChecked() ) {
							mSelectedSecData.BuyPrice = td.price;
						}
						else {
							mSelectedSecData.SellPrice = td.price;
						}
						updateOrderUI();
					}
				}
				else {
					nIndex = mTradeListBuyButtons.indexOf((Button)actor,false);
					if( nIndex >= 0 ) {
						if( mSelectedSecData != null ) {
							TradeData td = mSelectedSecData.buyItems.get(nIndex);
							if( mBuyTab.isChecked() ) {
								mSelectedSecData.BuyPrice = td.price;
							}
							else {
								mSelectedSecData.SellPrice = td.price;
							}
							updateOrderUI();
						}
					}
					else {
						nIndex = mCancelButtons.indexOf((Button)actor,false);
						if( nIndex >= 0 ) {
							// Index alignment with getOrderItems comes from updateOrderListUI
							// adding cancel buttons in list order. The cancel request carries the
							// order's id.
							OrderData od = mTradeForm.getOrderItem(nIndex);
							if( od != null ) {
								NetUtil.instance.sendTradeCancel(od.id);
							}
						}
					}
				}
			}
		}
	}	
	/**
	 * Both drawables are cleared before the side's background is set, so a cloned row cannot keep
	 * the template's look. The price is formatted with grouping, so 12345 shows as "12,345". The
	 * row gets this listener so a click reaches changed.
	 */
	void setupTradeListSlot(Button clone,TradeData td,boolean bSell)
	{
		clone.getStyle().up = null;
		clone.getStyle().checked = null;
		if( bSell ) {
			clone.getStyle().up = UILib.instance.getDrawable("BGSELL");
		}
		else {
			clone.getStyle().up = UILib.instance.getDrawable("BGBUY");
		}
		
		NumberImage niGold = (NumberImage) clone.findActor("niGold");
		niGold.setValue(String.format("%,d",td.price));
		NumberImage niCount = (NumberImage) clone.findActor("niEa");
		niCount.setValue(String.valueOf(td.count));	
		clone.setVisible(true);
		clone.addListener(this);
	}
	
	/**
	 * Type 1 gets buy styling and any other type gets sell styling. A completed order switches to
	 * the BGOFFLINE background and hides its cancel button. The count is shown as
	 * "completeCount,totalCount", so 3 of 10 displays "3,10".
	 */
	void setupOrderListSlot(Button clone,OrderData od)
	{
		clone.getStyle().up = null;
		clone.getStyle().down = null;
		clone.getStyle().checked = null;
		
		Button pnlState = (Button)clone.findActor("pnlState");
		pnlState.getStyle().up = null;
		pnlState.getStyle().down = null;
		pnlState.getStyle().checked = null;		
		
		if( od.type == 1 ) {
			clone.getStyle().up = UILib.instance.getDrawable("BGBUY");
			pnlState.getStyle().up = UILib.instance.getDrawable("ICONBUY");
		}
		else {
			clone.getStyle().up = UILib.instance.getDrawable("BGSELL");
			pnlState.getStyle().up = UILib.instance.getDrawable("ICONSELL");
		}
		if( od.completed ) {
			clone.getStyle().up = UILib.instance.getDrawable("BGOFFLINE");
		}
		Button itemSlot = (Button)clone.findActor("pnlIcon");
		Icon icon = (Icon)itemSlot.findActor("Icon");
		icon.setScaling(Scaling.none);
		icon.setDrawable(UILib.instance.getDrawable(mSmallHeartIcons[od.secno]));
		NumberImage niGold = (NumberImage) clone.findActor("niGold");
		niGold.setValue(String.format("%,d",od.price));
		NumberImage niCount = (NumberImage) clone.findActor("niEa");
		niCount.setValue(String.format("%d,%d", od.completeCount, od.totalCount));
		Button btnCancel = (Button)clone.findActor("btnCancel");
		btnCancel.addListener(this);
		btnCancel.setVisible(od.completed ? false : true);
		
		clone.setVisible(true);
	}
	
	/**
	 * Price and count show the log entry's deltas. The time field joins characters 9–10 and 11–12
	 * of dateUpdate with a comma, so the string must be at least 13 characters long or substring
	 * throws.
	 */
	void setupOrderLogSlot(Button clone,LogData ld)
	{
		clone.getStyle().up = null;
		clone.getStyle().checked = null;
		
		Button pnlState = (Button)clone.findActor("pnlState");

		if( ld.type == 1 ) {
			clone.getStyle().up = UILib.instance.getDrawable("BGBUY");
			pnlState.getStyle().up = UILib.instance.getDrawable("ICONBUY");
		}
		else {
			clone.getStyle().up = UILib.instance.getDrawable("BGSELL");
			pnlState.getStyle().up = UILib.instance.getDrawable("ICONSELL");
		}
		
		Button itemSlot = (Button)clone.findActor("pnlIcon");
		Icon icon = (Icon)itemSlot.findActor("Icon");
		icon.setScaling(Scaling.none);
		icon.setDrawable(UILib.instance.getDrawable(mSmallHeartIcons[ld.secno]));
		
		NumberImage niGold = (NumberImage) clone.findActor("niGold");
		niGold.setValue(String.format("%,d",ld.deltaPrice));
		NumberImage niCount = (NumberImage) clone.findActor("niEa");
		niCount.setValue(String.format("%d", ld.deltaCount));
		NumberImage niTimeLimit = (NumberImage) clone.findActor("niTimeLimit");
		String szH = ld.dateUpdate.substring(9, 11);
		String szM = ld.dateUpdate.substring(11, 13);
		niTimeLimit.setValue(szH+","+szM);
		
		clone.setVisible(true);
		clone.addListener(this);
	}
	
	/**
	 * Redraws the price list, order editor and active log tab for the current section; changed
	 * calls it after a section tab is picked.
	 */
	public void updateUI() 
	{
		updateTradeListUI();
		updateOrderUI();
		updateLogUI();
	}

	/**
	 * Rebuilds the list from scratch: sell rows reversed on top, buy rows below, each side padded
	 * with empty cells. nBaseY adds up the height of the sell area so the pane can be scrolled to
	 * show the best sell prices just above the buy rows.
	 */
	void updateTradeListUI() {
		int minCount = 0;
		int scrollY = 0;
		if( UILib.instance.enableHigh ) {
			minCount = 5;
			scrollY = 0;
		}
		else {
			minCount = 4;
			scrollY = 14;
		}
		mTradeListTable.clear();
		mTradeListSellButtons.clear();
		mTradeListBuyButtons.clear();
		mTradeListTable.add().height(16);
		mTradeListTable.row();
		int nBaseY = 0;

		// Pads above the sell rows so they sit at the bottom of a block at least minCount rows
		// tall. With minCount 4 and 2 sell entries, 2 empty cells come first.
		if( mSelectedSecData.sellItems.size < minCount ) {
			for(int j=0;j<(minCount - mSelectedSecData.sellItems.size);j++) {
				mTradeListTable.add().width( mTradeListSlot.getWidth()).height(mTradeListSlot.getHeight());
				mTradeListTable.row();
				nBaseY += (int)mTradeListSlot.getHeight();
			}			
		}
		for(int j=0;j<mSelectedSecData.sellItems.size;j++) {
			Button clone = (Button) UILib.instance.cloneActor(null, mTradeListSlot);
			mTradeListSellButtons.add(clone);
		}
		for(int j=0;j<mSelectedSecData.buyItems.size;j++) {
			Button clone = (Button) UILib.instance.cloneActor(null, mTradeListSlot);
			mTradeListBuyButtons.add(clone);
		}
		
		// sell orders are listed in reverse so the best price sits next to the buy orders
		for(int i=mTradeListSellButtons.size-1;i>=0;i--) {
			TradeData td = mSelectedSecData.sellItems.get(i);
			Button clone = mTradeListSellButtons.get(i);
			setupTradeListSlot(clone, td, true);
			mTradeListTable.add(clone).width(clone.getWidth()).height(clone.getHeight());
			mTradeListTable.row();
			nBaseY += (int)mTradeListSlot.getHeight();
		}
		for(int i=0;i<mTradeListBuyButtons.size;i++) {
			TradeData td = mSelectedSecData.buyItems.get(i);
			Button clone = mTradeListBuyButtons.get(i);
			setupTradeListSlot(clone, td, false);
			mTradeListTable.add(clone).width(clone.getWidth()).height(clone.getHeight());
			mTradeListTable.row();
		}		
		// The buy side is padded to minCount + 1 rows so that, after scrolling, the buy block
		// fills the rest of the pane.
		if( mSelectedSecData.buyItems.size < (minCount+1) ) {
			for(int j=0;j<((minCount+1) - mSelectedSecData.buyItems.size);j++) {
				mTradeListTable.add().width( mTradeListSlot.getWidth()).height(mTradeListSlot.getHeight());
				mTradeListTable.row();
			}			
		}
		int scrollHeight = 0;
		// Scrolls past everything above the last minCount sell rows. For example, with minCount 4,
		// 6 sell rows and a row height of 40: 240 − 160 = 80, plus the 14-pixel offset in low mode
		// gives 94.
		if( nBaseY > (mTradeListSlot.getHeight() * minCount) ) {
			scrollHeight = (int) (nBaseY - (mTradeListSlot.getHeight() * minCount));
		}
		// Layout runs before setScrollY so the pane knows its scrollable height. act then applies
		// the new position at once.
		mTradeListTable.layout();
		mTradeListScrollPane.layout();
		mTradeListScrollPane.setScrollY(scrollHeight + scrollY);
		mTradeListScrollPane.act(1.0f);
	}
	
	/**
	 * The fee is truncated. With price 200, count 3 and rate 5: total 600, fee (int)(600 × 0.05) =
	 * 30, and the paid amount shows 630 for a buy or 570 for a sell.
	 */
	void updateOrderUI() 
	{
		mItemSlot.getStyle().up = UILib.instance.getDrawable(mHeartIcons[mSelectedSecPos]);
		int nPrice = 0,nCount = 0;
		if( mBuyTab.isChecked() ) {
			nPrice = mSelectedSecData.BuyPrice;
			nCount = mSelectedSecData.BuyCount;
		}
		else {
			nPrice = mSelectedSecData.SellPrice;
			nCount = mSelectedSecData.SellCount;
		}
		int nTotal =  nPrice * nCount;
		int nFee = (int) ((nTotal) * (mTradeForm.getTradeRate() / 100.0f));
		int nPaid = nTotal;
		if( mBuyTab.isChecked() ) {
			nPaid += nFee;
		}
		else if( mSellTab.isChecked() ) {
			nPaid -= nFee;
		}
		mPriceImage.setValue(String.format("%,d",nPrice));
		mCountImage.setValue(String.valueOf(nCount));
		mTotalImage.setValue(String.format("%,d", nPaid));
		mFeeImage.setValue(String.format("%,d", nFee));
		
		if( mBuyTab.isChecked() ) {
			mTradeOrderView.getStyle().up = mTradeOrderBuyBG;
		}
		else {
			mTradeOrderView.getStyle().up = mTradeOrderSellBG;			
		}
		
		// OK starts disabled and greyed, and is re-enabled only when both price and count are
		// positive.
		mOKButton.setDisabled(true);
		mOKButton.setColor(0.5f,0.5f,0.5f,0.5f);
		if( nPrice > 0 && nCount > 0 ) {
			mOKButton.setDisabled(false);
			mOKButton.setColor(1,1,1,1);			
		}
	}
	
	void updateLogUI() 
	{
		// The Delete All button is shown only in the log tab, since it clears log items and not
		// open orders.
		if( mOrderListTab.isChecked() ) {			
			mOrderListPanel.setVisible(true);
			mOrderLogPanel.setVisible(false);
			mDeleteAllButton.setVisible(false);
			updateOrderListUI();
		}
		else {
			mOrderLogPanel.setVisible(true);
			mOrderListPanel.setVisible(false);
			mDeleteAllButton.setVisible(true);
			updateOrderLogUI();
		}
	}
	
	void updateOrderListUI() 
	{
		// The slot and cancel arrays are cleared along with the table, so their indexes again
		// match getOrderItems after the rebuild.
		mOrderListTable.clear();
		mOrderListSlots.clear();
		mCancelButtons.clear();

		Array<OrderData> orders = mTradeForm.getOrderItems();
		
		for(int i=0;i<orders.size;i++) {
			OrderData od = orders.get(i);
			Button clone = (Button) UILib.instance.cloneActor(null, mOrderListSlot);
			setupOrderListSlot(clone, od);
			Button btnCancel = (Button)clone.findActor("btnCancel");
			
			mOrderListSlots.add(clone);
			mCancelButtons.add(btnCancel);
			mOrderListTable.add(clone).width(clone.getWidth()).height(clone.getHeight());
			mOrderListTable.row();			
		}
	}
	
	void updateOrderLogUI() 
	{
		// Rebuilds the log rows from getLogItems in list order; an empty list leaves the table
		// blank.
		mOrderLogTable.clear();
		mOrderLogSlots.clear();

		Array<LogData> logs = mTradeForm.getLogItems();
		
		for(int i=0;i<logs.size;i++) {
			LogData ld = logs.get(i);
			Button clone = (Button) UILib.instance.cloneActor(null, mOrderLogSlot);
			setupOrderLogSlot(clone, ld);
			mOrderLogSlots.add(clone);
			mOrderLogTable.add(clone).width(clone.getWidth()).height(clone.getHeight());
			mOrderLogTable.row();
		}
	}
}
