/*
 * Runs the simple buy/sell half of a trade window. onCreate looks up named widgets under
 * "pnlSimple" and registers this object as their change listener. Choosing a tab selects a section
 * and fetches its SecData from the owning TradeForm. While the panel is visible, update redraws
 * both halves every frame: the buy side shows the first sellItems entry, the sell side the first
 * buyItems entry, each with a fee from the form's trade rate. Edit buttons open the shared
 * NumberInputForm and onModalCompleted writes the count back. onCreate must run before any other
 * method, since the rest dereference the widgets it stores.
 */
package com.prinolor.scenes;

import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.ui.Icon;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

/**
 * One listener instance receives change events from every widget it is added to, and changed tells
 * them apart by comparing object identity.
 */
public class TradeSimpleView extends ChangeListener
{
	/**
	 * Supplies per-section data and the trade rate, and is passed as the parent form when the
	 * number dialog is shown modally.
	 */
	private TradeForm					mTradeForm		= null;

	private Button						mView			= null;

	private Button						mTabPanel		= null;
	/**
	 * A tab's index in this array is the section position used for icons, for getSecData and for
	 * the section number sent with orders. onCreate adds the tabs in the order heart, clover,
	 * diamond, spade.
	 */
	private Array<Button>				mTabButtons		= new Array<Button>();
	
	private Button						mBuyView		= null;
	private Button						mBuyButton		= null;
	private Button						mBuyNoItemPanel	= null;
	private Button						mBuyItemPanel	= null;
	private Button						mBuyItemIconPanel		= null;
	private NumberImage					mBuyItemPriceImage		= null;
	private NumberImage					mBuyItemCountImage		= null;
	private Button						mBuyCountPanel			= null;
	private NumberImage					mBuyCountImage			= null;
	private Button						mBuyFeePanel			= null;
	private NumberImage					mBuyFeeImage			= null;
	private	Button						mBuyTotalPanel			= null;
	private NumberImage					mBuyTotalImage			= null;
	private Button						mBuyEditButton			= null;

	private Button						mSellView		= null;
	private Button						mSellButton		= null;
	private Button						mSellNoItemPanel	= null;
	private Button						mSellItemPanel	= null;
	private Button						mSellItemIconPanel		= null;
	private NumberImage					mSellItemPriceImage		= null;
	private NumberImage					mSellItemCountImage		= null;
	private Button						mSellCountPanel			= null;
	private NumberImage					mSellCountImage			= null;
	private Button						mSellFeePanel			= null;
	private NumberImage					mSellFeeImage			= null;
	private	Button						mSellTotalPanel			= null;
	private NumberImage					mSellTotalImage			= null;
	private Button						mSellEditButton			= null;

	/**
	 * Stays null and -1 until a tab is clicked, so the update methods return early and the action
	 * handlers do nothing before the first selection.
	 */
	private TradeForm.SecData			mSelectedSecData		= null;
	private int							mSelectedSecPos			= -1;
	
	/**
	 * Indexed by section position (0 to 3), one entry per tab. Slot setup indexes it by secno
	 * directly, so secno must be 0 to 3 there.
	 */
	private String[]					mSmallHeartIcons		=
	{
		"ICONHT01",
		"ICONHT02",
		"ICONHT03",
		"ICONHT04",
	};
	
	public TradeSimpleView(TradeForm form)	{ mTradeForm	= form;	}
	
	public void onCreate(Button window)
	{
		mView		= (Button)UILib.instance.getActor(window, "pnlSimple", false);
		{
			mTabPanel		= (Button)UILib.instance.getActor(mView, "pnlTabBtn");
			{
				Button tab;
				// Each tab gets this listener and is appended, fixing its position index.
				tab	= (Button)UILib.instance.getActor(mTabPanel, "tabHeart");	{ tab.addListener(this);mTabButtons.add(tab); }
				tab	= (Button)UILib.instance.getActor(mTabPanel, "tabClover");	{ tab.addListener(this);mTabButtons.add(tab); }
				tab	= (Button)UILib.instance.getActor(mTabPanel, "tabDiamond");	{ tab.addListener(this);mTabButtons.add(tab); }
				tab	= (Button)UILib.instance.getActor(mTabPanel, "tabSpade");	{ tab.addListener(this);mTabButtons.add(tab); }
			}
			
			mBuyView		= (Button)UILib.instance.getActor(mView, "pnlBuy");
			{
				mBuyButton				= (Button)UILib.instance.getActor(mBuyView, "btnBuy");					{ mBuyButton.addListener(this); }
				mBuyNoItemPanel			= (Button)UILib.instance.getActor(mBuyView, "pnlNoBid");
				
				// The listed-item panel is clickable: in changed, clicking it copies that
				// listing's count into the order count.
				mBuyItemPanel			= (Button)UILib.instance.getActor(mBuyView, "pnlList");					{ mBuyItemPanel.addListener(this); }
				mBuyItemIconPanel		= (Button)UILib.instance.getActor(mBuyItemPanel, "pnlIcon");
				mBuyItemPriceImage		= (NumberImage)UILib.instance.getActor(mBuyItemPanel, "niGold");
				mBuyItemCountImage		= (NumberImage)UILib.instance.getActor(mBuyItemPanel, "niEa");
				
				mBuyCountPanel			= (Button)UILib.instance.getActor(mBuyView, "pnlEa");
				mBuyCountImage			= (NumberImage)UILib.instance.getActor(mBuyCountPanel, "niEa");
				
				mBuyFeePanel			= (Button)UILib.instance.getActor(mBuyView, "pnlFee");
				mBuyFeeImage			= (NumberImage)UILib.instance.getActor(mBuyFeePanel, "niGold");
				
				mBuyTotalPanel			= (Button)UILib.instance.getActor(mBuyView, "pnlTotal");
				mBuyTotalImage			= (NumberImage)UILib.instance.getActor(mBuyTotalPanel, "niGold");
				
				// The edit button is a child of the count panel, not of the buy view.
				mBuyEditButton			= (Button)UILib.instance.getActor(mBuyCountPanel, "btnEdit");			{ mBuyEditButton.addListener(this); }
			}

			mSellView		= (Button)UILib.instance.getActor(mView, "pnlSell");
			{
				mSellButton				= (Button)UILib.instance.getActor(mSellView, "btnSell");				{ mSellButton.addListener(this); }
				mSellNoItemPanel			= (Button)UILib.instance.getActor(mSellView, "pnlNoBid");

				mSellItemPanel			= (Button)UILib.instance.getActor(mSellView, "pnlList");				{ mSellItemPanel.addListener(this); }
				mSellItemIconPanel		= (Button)UILib.instance.getActor(mSellItemPanel, "pnlIcon");
				mSellItemPriceImage		= (NumberImage)UILib.instance.getActor(mSellItemPanel, "niGold");
				mSellItemCountImage		= (NumberImage)UILib.instance.getActor(mSellItemPanel, "niEa");

				mSellCountPanel			= (Button)UILib.instance.getActor(mSellView, "pnlEa");
				mSellCountImage			= (NumberImage)UILib.instance.getActor(mSellCountPanel, "niEa");

				mSellFeePanel			= (Button)UILib.instance.getActor(mSellView, "pnlFee");
				mSellFeeImage			= (NumberImage)UILib.instance.getActor(mSellFeePanel, "niGold");

				mSellTotalPanel			= (Button)UILib.instance.getActor(mSellView, "pnlTotal");
				mSellTotalImage			= (NumberImage)UILib.instance.getActor(mSellTotalPanel, "niGold");

				mSellEditButton			= (Button)UILib.instance.getActor(mSellCountPanel, "btnEdit");			{ mSellEditButton.addListener(this); }
			}
		}
		
		// The button group makes the four tabs mutually exclusive when checked.
		ButtonGroup buttongroup	= new ButtonGroup();
		for (Button btn : mTabButtons) buttongroup.add(btn);
	}

	public void onDestroy()
	{
	}
	
	public void show()
	{
		// Moving the panel to the front before showing it makes it draw above its sibling panels.
		mView.toFront();
		mView.setVisible(true);
	}

	public void hide()
	{
		mView.setVisible(false);
	}

	public boolean isVisible()	{ return mView.isVisible(); }
	
	public void update(float fDeltaTime)
	{
		// Redrawing every frame shows changes the form makes to the selected SecData without an
		// explicit refresh call.
		if ( isVisible() )
		{
			this.updateUI();
		}
	}

	/**
	 * Called when a modal closes. The event actor recorded by showModal tells whether the buy or
	 * the sell edit button opened the dialog.
	 */
	public void onModalCompleted(IForm dialogform)
	{
		if(dialogform instanceof NumberInputForm)
		{
			if(mSelectedSecData != null)
			{
				// The entered value is stored as the count unchanged, and only the matching half
				// is redrawn.
				int value =NumberInputForm.instance.getValue(); 
				Actor actor =NumberInputForm.instance.getEventActor();
				if(actor == mBuyEditButton)		{mSelectedSecData.BuyCount = value;this.updateBuyUI();}
				else if(actor == mSellEditButton){mSelectedSecData.SellCount = value;this.updateSellUI();}
			}
		}
	}

	@Override
	public void changed(ChangeEvent event, Actor actor)
	{
		// Specific widgets are tested first. The final Button branch handles tabs; other
		// registered buttons, such as slot cancel buttons, get -1 from indexOf and are ignored
		// there.
		if(actor == mBuyEditButton)
		{
			if(mSelectedSecData != null)
			{
				NumberInputForm.instance.updateUI(mSelectedSecData.BuyCount, 0, 0, 0);
				NumberInputForm.instance.showModal(mTradeForm, actor);
			}
		}
		else if(actor == mSellEditButton)
		{
			if(mSelectedSecData != null)
			{
				NumberInputForm.instance.updateUI(mSelectedSecData.SellCount, 0, 0, 0);
				NumberInputForm.instance.showModal(mTradeForm, actor);
			}
		}
		else if(actor == mBuyButton)
		{
			if(mSelectedSecData != null)
			{
				// BuyPrice becomes positive only after updateBuyUI has found a listing, so this
				// also blocks sending when nothing is for sale.
				if(mSelectedSecData.BuyPrice > 0 && mSelectedSecData.BuyCount > 0)
				{
					// Order type 1 is buy and 2 is sell, the same coding the order slots use for
					// their icons. The section is sent 1-based, so the spade tab (index 3) sends
					// 4.
					NetUtil.instance.sendTradeOrderSimple(1, mSelectedSecPos+1, mSelectedSecData.BuyPrice, mSelectedSecData.BuyCount);
				}
			}
		}
		else if(actor == mSellButton)
		{
			if(mSelectedSecData != null)
			{
				if(mSelectedSecData.SellPrice > 0 && mSelectedSecData.SellCount > 0)
				{
					NetUtil.instance.sendTradeOrderSimple(2, mSelectedSecPos+1, mSelectedSecData.SellPrice, mSelectedSecData.SellCount);
				}
			}
		}
		else if(actor == mBuyItemPanel)
		{
			// Clicking the listed item sets the buy count to the whole quantity on offer at that
			// price. For example, 12 listed gives BuyCount 12, which the next frame's redraw
			// displays.
			if(mSelectedSecData != null  && mSelectedSecData.sellItems.size > 0)
			{
				TradeForm.TradeData tradedata	= mSelectedSecData.sellItems.get(0);
				mSelectedSecData.BuyCount	= tradedata.count;
			}
		}
		else if(actor == mSellItemPanel)
		{
			// Mirrors the buy case: the sell count becomes the quantity of the first buy listing.
			if(mSelectedSecData != null && mSelectedSecData.buyItems.size > 0 )
			{
				TradeForm.TradeData tradedata	= mSelectedSecData.buyItems.get(0);
				mSelectedSecData.SellCount	= tradedata.count;
			}
		}
		else if(actor instanceof Button)
		{
			// tab selection
			int npos	= mTabButtons.indexOf( (Button)actor, false );
			if(npos >= 0)
			{
				mSelectedSecPos		= npos;
				mSelectedSecData	= mTradeForm.getSecData(npos);
				
				this.updateUI();
			}
		}
	}

	/**
	 * Prepares a cloned slot for a market listing. Clearing up and checked first means only the
	 * side's background is left.
	 */
	void setupTradeListSlot(Button clone, TradeForm.TradeData td,  boolean sell)
	{
		clone.getStyle().up		= null;
		clone.getStyle().checked	= null;

		if ( sell )			clone.getStyle().up		= UILib.instance.getDrawable("BGSELL");
		else				clone.getStyle().up		= UILib.instance.getDrawable("BGBUY");


		NumberImage priceImage	= (NumberImage)clone.findActor("niGold");
		// %,d groups thousands using the default locale, giving "12,345" for 12345 in a
		// comma-grouping locale.
		priceImage.setValue(String.format("%,d", td.price));

		NumberImage countImage	= (NumberImage)clone.findActor("niEa");
		countImage.setValue( String.valueOf(td.count) );

		clone.setVisible( true );
		clone.addListener( this );
	}

	void setupOrderListSlot(Button clone, TradeForm.OrderData od)
	{
		clone.getStyle().up		= null;
		clone.getStyle().down		= null;
		clone.getStyle().checked	= null;

		Button pnlState	= (Button)clone.findActor("pnlState");
		pnlState.getStyle().up		= null;
		pnlState.getStyle().down		= null;
		pnlState.getStyle().checked	= null;

		// Type 1 is drawn as a buy and any other type as a sell.
		if ( od.type == 1 )
		{
			clone.getStyle().up		= UILib.instance.getDrawable("BGBUY");
			pnlState.getStyle().up	= UILib.instance.getDrawable("ICONBUY");
		}
		else
		{
			clone.getStyle().up		= UILib.instance.getDrawable("BGSELL");
			pnlState.getStyle().up	= UILib.instance.getDrawable("ICONSELL");
		}

		// 완료
		if ( od.completed )
		{
			// Completion replaces only the background chosen above; the buy/sell state icon stays.
			clone.getStyle().up		= UILib.instance.getDrawable("BGOFFLINE");
		}

		Button btn		= (Button)clone.findActor("pnlIcon");
		Icon icon		= (Icon)btn.findActor("Icon");
		icon.setScaling( Scaling.none );
		// secno indexes the icon table directly (0-based), unlike the +1 section number sent to
		// the server.
		icon.setDrawable( UILib.instance.getDrawable( mSmallHeartIcons[od.secno] ) );

		NumberImage priceImage	= (NumberImage)clone.findActor("niGold");
		priceImage.setValue(String.format("%,d", od.price));

		NumberImage countImage	= (NumberImage)clone.findActor("niEa");
		// Shows filled and total counts joined by a comma: completeCount 3 and totalCount 10 give
		// "3,10".
		countImage.setValue( String.format("%d,%d", od.completeCount, od.totalCount)  );

		Button cancelButton	= (Button)clone.findActor("btnCancel");
		cancelButton.addListener(this);
		// The cancel button appears only on orders that are still open.
		cancelButton.setVisible( !od.completed );

		clone.setVisible( true );
	}

	void setupOrderLogSlot(Button clone, TradeForm.LogData ld)
	{
		clone.getStyle().up		= null;
		clone.getStyle().checked	= null;

		Button pnlState	= (Button)clone.findActor("pnlState");

		if ( ld.type == 1 )
		{
			clone.getStyle().up		= UILib.instance.getDrawable("BGBUY");
			pnlState.getStyle().up	= UILib.instance.getDrawable("ICONBUY");
		}
		else
		{
			clone.getStyle().up		= UILib.instance.getDrawable("BGSELL");
			pnlState.getStyle().up	= UILib.instance.getDrawable("ICONSELL");
		}

		Button btn		= (Button)clone.findActor("pnlIcon");
		Icon icon		= (Icon)btn.findActor("Icon");
		icon.setScaling( Scaling.none );
		icon.setDrawable( UILib.instance.getDrawable( mSmallHeartIcons[ld.secno] ) );

		NumberImage priceImage	= (NumberImage)clone.findActor("niGold");
		priceImage.setValue(String.format("%,d", ld.deltaPrice));

		NumberImage countImage	= (NumberImage)clone.findActor("niEa");
		countImage.setValue( String.format("%d", ld.deltaCount)  );

		NumberImage timeImage	= (NumberImage)clone.findActor("niTimeLimit");
		// dateUpdate must have at least 13 characters: characters 9-10 are taken as the hour and
		// 11-12 as the minute. If they are "1530", the image shows "15,30".
		String timeHour	= ld.dateUpdate.substring(9,11);
		String timeMin	= ld.dateUpdate.substring(11,13);
		timeImage.setValue( timeHour + "," + timeMin  );

		clone.setVisible( true );
		clone.addListener( this );
	}

	public void updateUI()
	{
		// Both halves read the same selected SecData, so one tab change refreshes buy and sell
		// together.
		this.updateBuyUI();
		this.updateSellUI();
	}

	void updateBuyUI()
	{
		if(mSelectedSecData == null) return;
		
		Icon icon		= (Icon)mBuyItemIconPanel.findActor("Icon");
		icon.setDrawable( UILib.instance.getDrawable( mSmallHeartIcons[mSelectedSecPos] ) );
		
		// Everything is first reset to the disabled, no-listing, zero-fee state. It is re-enabled
		// only when a listing exists, so an empty sellItems leaves the buy and edit buttons
		// disabled.
		mBuyButton.setDisabled(true);
		mBuyEditButton.setDisabled(true);
		
		mBuyNoItemPanel.setVisible(true);
		mBuyItemPanel.setVisible(false);
		
		// Count
		mBuyCountImage.setValue(String.format("%,d", mSelectedSecData.BuyCount));
		
		// need clear fee and total
		mBuyFeeImage.setValue("0");
		mBuyTotalImage.setValue("0");
		
		if(mSelectedSecData.sellItems.size > 0)
		{
			TradeForm.TradeData tradedata	= mSelectedSecData.sellItems.get(0);

			mBuyNoItemPanel.setVisible(false);
			mBuyItemPanel.setVisible(true);
			
			mBuyItemPriceImage.setValue(String.format("%,d", tradedata.price));
			mBuyItemCountImage.setValue(String.format("%,d", tradedata.count));
			
			// Storing the listing price here is what lets the buy button pass its price check in
			// changed.
			mSelectedSecData.BuyPrice	= tradedata.price;
			
			// For price 200, count 5 and rate 3: subtotal 1000, fee (int)(1000 × 0.03) = 30, total
			// 1030.
			int pricetotal	= mSelectedSecData.BuyPrice * mSelectedSecData.BuyCount;
			int fee			= (int)(pricetotal * (mTradeForm.getTradeRate() / 100.0f) );
			int total		= pricetotal + fee;
			
			mBuyFeeImage.setValue(String.format("%,d", fee));
			mBuyTotalImage.setValue(String.format("%,d", total));
			
			mBuyButton.setDisabled(false);
			mBuyEditButton.setDisabled(false);
		}
	}

	void updateSellUI()
	{
		// Same as updateBuyUI but driven by buyItems and the sell count.
		if(mSelectedSecData == null) return;
		
		Icon icon		= (Icon)mSellItemIconPanel.findActor("Icon");
		icon.setDrawable( UILib.instance.getDrawable( mSmallHeartIcons[mSelectedSecPos] ) );
		
		mSellButton.setDisabled(true);
		mSellEditButton.setDisabled(true);
		
		mSellNoItemPanel.setVisible(true);
		mSellItemPanel.setVisible(false);
		
		// Count
		mSellCountImage.setValue(String.format("%,d", mSelectedSecData.SellCount));
		
		// need clear fee and total
		mSellFeeImage.setValue("0");
		mSellTotalImage.setValue("0");
		
		if(mSelectedSecData.buyItems.size > 0)
		{
			TradeForm.TradeData tradedata	= mSelectedSecData.buyItems.get(0);

			mSellNoItemPanel.setVisible(false);
			mSellItemPanel.setVisible(true);
			
			mSellItemPriceImage.setValue(String.format("%,d", tradedata.price));
			mSellItemCountImage.setValue(String.format("%,d", tradedata.count));
			
			mSelectedSecData.SellPrice	= tradedata.price;
			
			int pricetotal	= mSelectedSecData.SellPrice * mSelectedSecData.SellCount;
			int fee			= (int)(pricetotal * (mTradeForm.getTradeRate() / 100.0f) );
			// Selling deducts the fee: with the same numbers, 1000 − 30 = 970.
			int total		= pricetotal - fee;
			
			mSellFeeImage.setValue(String.format("%,d", fee));
			mSellTotalImage.setValue(String.format("%,d", total));
			
			mSellButton.setDisabled(false);
			mSellEditButton.setDisabled(false);
		}
	}
	
	/**
	 * Both dialog callbacks do nothing in this view.
	 */
	public void onInputDialog(int actorid, int which, String text)	{}
	public void onConfirmDialog(int actorid, int which)				{}
}
