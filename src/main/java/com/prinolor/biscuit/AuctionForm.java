/*
 * Drives an auction window with three modes: open bidding, collecting a won item, and an empty
 * view that offers to register one. The public setters (setValueAuct, setValueAuctWin, setVoid,
 * setValueBest, setValueAuctNext) reset state, fill labels and icons, then call updateScreen,
 * which picks the panels to show from mode. Clicks handled in changed() become NetUtil requests,
 * some only after a confirm dialog whose answer comes back through onConfirmDialog. update()
 * counts mTime down in whole seconds while bidding and hides a flash animation 500 ms after the
 * best bid changes. onCreate must run before the other methods, since it looks up every widget and
 * allocates the icon slots that reset clears.
 */
package com.prinolor.biscuit;

import com.prinolor.SimpleString;
import com.prinolor.SogonSogonApp;
import com.prinolor.avatar.HaveItem;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.NumberInputForm;
import com.prinolor.scenes.common.ConfirmDialogForm;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.tables.ItemTable;
import com.prinolor.tables.StringTable;
import com.prinolor.ui.AniImage;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.StringUtil;
import com.prinolor.util.TDate;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

public class AuctionForm extends BiscuitForm
{
	/**
	 * Sizes the three cost-type image arrays and aStringItem; setters ignore a cost type at or
	 * above this value.
	 */
	public static final int auctionTypeMax = 8;	// 특별한 경우가 아니니까 늘어나지 않을 것이다
	/**
	 * Each new instance overwrites this, so it points at the most recently constructed form.
	 */
	public static AuctionForm live = null;

    public AuctionForm()
    {
    	live = this;	
    }

 	private Button mWindow = null;
	private Button mCloseButton = null;	
	private Button mPanelBidding = null;	// 입찰중 화면 
	private Button mPanelList = null;		// 경매 목록 리스트
	private Button mPanelNone = null;		// 참여 가능한 경매 없다 화면 
	private Button mPanelGet = null;		// 낙찰품 수령 패널 
	
	private NumberImage mNumberTime = null;
	private Label mLabelItem = null;
	private Label mLabelItemGet = null;	
	private Label mLabelTop = null;
	private NumberImage mNumberTop = null;
	private NumberImage mNumberInp = null;
	private NumberImage mNumberGet = null;

	private Button mButtonEdit = null;
	private Button mButtonBid = null;
	private Button mButtonGet = null;	 

	private Button mButtonPlus5 = null;
	private Button mButtonPlus10 = null;
	private Button mButtonDouble = null;
	
	private AniImage mLoadImage = null;
	private Button mPanelFlash = null;
    private Drawable mDrawableOrg = null;
	 
	/**
	 * Indexed by cost type; reset hides every entry and the setters then show only the one
	 * matching the current cost type.
	 */
	private Image[] aImageTop = new Image[auctionTypeMax];
	private Image[] aImageInp = new Image[auctionTypeMax];
	private Image[] aImageGet = new Image[auctionTypeMax];
	private String aStringItem[] = new String[auctionTypeMax];
	
	private int mTime = 0;		// 이벤트 입력 시점 부터 얼마나 남았는가 (초)
	
	enum auctMode
	{
		SHOW_AUCT, SHOW_WIN, SHOW_NONE
	};
	private auctMode mode = auctMode.SHOW_NONE;
	
	/**
	 * Best bid reported for the current auction; it is the base for the quick-bid buttons and for
	 * the give-up fees.
	 */
	private int mPriceTop = 0;
	/**
	 * Bid that a confirmed bid will send, set either by autoPrice or by the number input dialog.
	 */
	private int mPriceNew = 0;
	/**
	 * Time of the last countdown tick; update measures elapsed whole seconds from here.
	 */
	private long mTimeStart = 0;
	private HaveItem mHaveItem = null;
	private HaveItem mNextItem = null;
	private CommonIconComplex iconCur = null;
	private CommonIconComplex iconNext = null;
	private CommonIconComplex iconGet = null;
	private ItemTable.ItemData mItemData = null;
	private String mStringItem;
	private int mCostType = 0; 
	/**
	 * Start time of the best-bid flash; 0 means no flash is running.
	 */
	private long mTimeFlash;
	
	private Button buttonCancel = null;
	private Button buttonAdd;
	private Label labelNotice = null;

	private Table tableIconGet = null;
	private Table tableIcon = null;
	private Table tableIconNext = null;

	@Override
	public void onCreate()
	{
		mWindow = (Button)UILib.instance.getActor("nwAuction", false);
		// Every lookup below sits inside this check, so if the window is missing all widgets stay
		// null and reset, show and hide do nothing.
		if (mWindow != null)
		{
			mCloseButton = (Button)UILib.instance.getActor(mWindow, "btnClose");
			mCloseButton.addListener(this);			

			mPanelBidding = (Button)UILib.instance.getActor(mWindow, "pnlBidding");

			// Hidden until a won item is shown through setValueAuctWin.
			mPanelGet = (Button)UILib.instance.getActor(mWindow, "pnlGet");		mPanelGet.setVisible(false);
			mButtonGet = (Button)UILib.instance.getActor(mPanelGet, "btnGet");	mButtonGet.addListener(this);
			buttonCancel = (Button)UILib.instance.getActor(mPanelGet, "btnCancel");
			// Unlike the other buttons, the cancel button may be absent, so its listener is added
			// only when it exists.
			if (buttonCancel != null)
				buttonCancel.addListener(this);
			Button lPanelGetInfo = (Button)UILib.instance.getActor(mPanelGet, "pnlGetInfo");
			mLabelItemGet = (Label)UILib.instance.getActor(lPanelGetInfo, "lblItemName");
			tableIconGet = (Table)UILib.instance.getActor(lPanelGetInfo, "Table");		tableIconGet.align(Align.topLeft);
			Button lPanelGetPrice = (Button)UILib.instance.getActor(lPanelGetInfo, "pnlPrice");
			labelNotice = (Label)UILib.instance.getActor(lPanelGetInfo, "lblNotice");
			
			aImageGet[0] = (Image)UILib.instance.getActor(lPanelGetPrice, "imgGold");			
			aImageGet[1] = (Image)UILib.instance.getActor(lPanelGetPrice, "imgHeart1");		
			aImageGet[2] = (Image)UILib.instance.getActor(lPanelGetPrice, "imgHeart2");		
			aImageGet[3] = (Image)UILib.instance.getActor(lPanelGetPrice, "imgHeart3");		
			aImageGet[4] = (Image)UILib.instance.getActor(lPanelGetPrice, "imgHeart4");		
			aImageGet[5] = (Image)UILib.instance.getActor(lPanelGetPrice, "imgHeart5");		
			aImageGet[6] = (Image)UILib.instance.getActor(lPanelGetPrice, "imgHeart6");		
			aImageGet[7] = (Image)UILib.instance.getActor(lPanelGetPrice, "imgHeart7");		
			mNumberGet = (NumberImage)UILib.instance.getActor(lPanelGetPrice, "niPrice");
			
			mPanelNone= (Button)UILib.instance.getActor(mPanelBidding, "pnlNotList");
			mPanelList = (Button)UILib.instance.getActor(mPanelBidding, "pnlList");

			buttonAdd = (Button)UILib.instance.getActor(mPanelNone, "btnOrder");		buttonAdd.addListener(this);
			Button lPanelItem = (Button)UILib.instance.getActor(mPanelList, "pnlItem");
			mPanelFlash = (Button)UILib.instance.getActor(mPanelList, "pnlTop");
			mLoadImage = (AniImage)UILib.instance.getActor(mPanelFlash, "AniImage");
			Button lPanelTime = (Button)UILib.instance.getActor(lPanelItem, "pnlTime");
			mNumberTime = (NumberImage)UILib.instance.getActor(lPanelTime, "niTime");
			mLabelItem = (Label)UILib.instance.getActor(lPanelItem, "lblItemName");
			tableIcon = (Table)UILib.instance.getActor(lPanelItem, "Table");			tableIcon.align(Align.topLeft);
			tableIconNext = (Table)UILib.instance.getActor(lPanelItem, "TableNext");			tableIconNext.align(Align.topLeft);
			Button lPanelName = (Button)UILib.instance.getActor(mPanelFlash, "pnlName");
			mLabelTop = (Label)UILib.instance.getActor(lPanelName, "lblName");
			Button lPanelTopPrice = (Button)UILib.instance.getActor(mPanelFlash, "pnlPrice");
			mNumberTop = (NumberImage)UILib.instance.getActor(lPanelTopPrice, "niPrice");		mNumberTop.addListener(this);
			aImageTop[0] = (Image)UILib.instance.getActor(lPanelTopPrice, "imgGold");	
			aImageTop[1] = (Image)UILib.instance.getActor(lPanelTopPrice, "imgHeart1");	
			aImageTop[2] = (Image)UILib.instance.getActor(lPanelTopPrice, "imgHeart2");	
			aImageTop[3] = (Image)UILib.instance.getActor(lPanelTopPrice, "imgHeart3");	
			aImageTop[4] = (Image)UILib.instance.getActor(lPanelTopPrice, "imgHeart4");	
			aImageTop[5] = (Image)UILib.instance.getActor(lPanelTopPrice, "imgHeart5");	
			aImageTop[6] = (Image)UILib.instance.getActor(lPanelTopPrice, "imgHeart6");	
			aImageTop[7] = (Image)UILib.instance.getActor(lPanelTopPrice, "imgHeart7");			 

			Button lPanelInput = (Button)UILib.instance.getActor(mPanelBidding, "pnlInput");
			Button lPanelPrice = (Button)UILib.instance.getActor(lPanelInput, "pnlPrice");
			mNumberInp = (NumberImage)UILib.instance.getActor(lPanelPrice, "niPrice");
			aImageInp[0] = (Image)UILib.instance.getActor(lPanelPrice, "imgGold");		
			aImageInp[1] = (Image)UILib.instance.getActor(lPanelPrice, "imgHeart1");		
			aImageInp[2] = (Image)UILib.instance.getActor(lPanelPrice, "imgHeart2");		
			aImageInp[3] = (Image)UILib.instance.getActor(lPanelPrice, "imgHeart3");		
			aImageInp[4] = (Image)UILib.instance.getActor(lPanelPrice, "imgHeart4");		
			aImageInp[5] = (Image)UILib.instance.getActor(lPanelPrice, "imgHeart5");		
			aImageInp[6] = (Image)UILib.instance.getActor(lPanelPrice, "imgHeart6");		
			aImageInp[7] = (Image)UILib.instance.getActor(lPanelPrice, "imgHeart7");
			mButtonEdit = (Button)UILib.instance.getActor(lPanelInput, "btnEditPrice");
			mButtonBid = (Button)UILib.instance.getActor(lPanelInput, "btnBidding");
			mButtonPlus5 = (Button)UILib.instance.getActor(lPanelInput, "btnPlus5");
			mButtonPlus10 = (Button)UILib.instance.getActor(lPanelInput, "btnPlus10");			
			mButtonDouble = (Button)UILib.instance.getActor(lPanelInput, "btnPlusDouble");		// PLUS100 
			
			// The plus-5 button's normal drawable is kept so it can be reused below as the checked
			// look of the top-price panel.
			mDrawableOrg = mButtonPlus5.getStyle().up;
			mButtonEdit.addListener(this);	
			mButtonBid.addListener(this);	
			mButtonPlus5.addListener(this);	
			mButtonPlus10.addListener(this);	
			mButtonDouble.addListener(this);
			
			mHaveItem = new HaveItem();
			// Default item data until a setter looks up the real item by code.
			mItemData = ItemTable.instance.get("2001");
			// Indexed by cost type, matching the image arrays; these names fill the bid and
			// give-up confirm messages.
			aStringItem[0] = SimpleString.instance.getString	("SS_GOLD");
			aStringItem[1] = SimpleString.instance.getString	("SS_SHEART");
			aStringItem[2] = SimpleString.instance.getString	("SS_SCLOVER");
			aStringItem[3] = SimpleString.instance.getString	("SS_SDIA");
			aStringItem[4] = SimpleString.instance.getString	("SS_SSPADE");
			aStringItem[5] = "<!ERROR!>";
			aStringItem[6] = "<!ERROR!>";
			aStringItem[7] = SimpleString.instance.getString	("SS_SSTAR");	
			
			mPanelFlash.getStyle().checked = mDrawableOrg;
			mPanelFlash.setTouchable(Touchable.disabled);
			tableIcon.clear();
			tableIconNext.clear();
			
			// Three separate pooled icons, one per table (current, next, won); touch is disabled
			// below so they only display.
			iconCur = BiscuitImage.instance.getIconPool();
			iconNext = BiscuitImage.instance.getIconPool();
			iconGet = BiscuitImage.instance.getIconPool();			
			
			iconCur.mButton.setVisible(true);	iconCur.mButton.setTouchable(Touchable.disabled);
			iconNext.mButton.setVisible(true);	iconNext.mButton.setTouchable(Touchable.disabled);
			iconGet.mButton.setVisible(true);	iconGet.mButton.setTouchable(Touchable.disabled);
			
			tableIconGet.add(iconGet.mButton).size(iconGet.mButton.getWidth(), iconGet.mButton.getHeight());
			tableIcon.add(iconCur.mButton).size(iconCur.mButton.getWidth(), iconCur.mButton.getHeight());
			tableIconNext.add(iconNext.mButton).size(iconNext.mButton.getWidth(), iconNext.mButton.getHeight());			
			
			// Kept apart from mHaveItem so the next-item preview never overwrites the item being
			// bid on.
			mNextItem = new HaveItem();	
			// Must come after the icons are allocated, because reset clears iconCur and iconNext.
			reset();
		}
	}

	/**
	 * Hides all cost-type images, returns to SHOW_NONE and zeroes the timers and new bid, but
	 * leaves mPriceTop, mStringItem and the panels alone; callers follow it with updateScreen.
	 */
	public void reset()
	{
		if (mWindow != null)
		{
			for (int i = 0;i < auctionTypeMax;i++)
			{
				if (aImageTop[i] != null) aImageTop[i].setVisible(false);
				if (aImageInp[i] != null) aImageInp[i].setVisible(false);
				if (aImageGet[i] != null) aImageGet[i].setVisible(false);
			}
		
			mode = auctMode.SHOW_NONE;

			mTime = 0;
			mTimeStart = 0;
			mPriceNew = 0;
			mCostType = 0;
			mTimeFlash = 0;
			if (mLoadImage != null)	mLoadImage.setVisible(false);
			if (mNumberInp != null)	mNumberInp.setValue("0");	
			// Stays disabled until updateScreen in SHOW_WIN enables it again.
			if (mButtonGet != null)	mButtonGet.setDisabled(true);
			
			BiscuitImage.iconClear(iconCur.mButton);
			BiscuitImage.iconClear(iconNext.mButton);
		}
	}

	@Override
	public void onDestroy()
	{}

	@Override
	public void show()
	{
		if (mWindow != null)
		{
			// Paired with blackOut in hide so the dimming is applied and removed together with the
			// window.
			GameScreen.instance.blackIn();
			mWindow.toFront();
			mWindow.setVisible(true);
		}
	}

	@Override
	public void hide()
	{
		if (mWindow != null)
		{
			mWindow.setVisible(false);
			GameScreen.instance.blackOut();
		}
	}
	
	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime)
	{}

	@Override
	public void update(float fDeltaTime)
	{
		if (isVisible() == true)
		{
			//===== 경매가 매초 업데이트 되어야 하는데, 해도 될까? =====
			long cur = System.currentTimeMillis();
			if (mode == auctMode.SHOW_AUCT)
	    	{
				if (mTime > 0)
				{
					// Whole seconds only, for example 2300 ms gives 2.
					long elapseTime = (cur - mTimeStart) / 1000;
					if (elapseTime >= 1)
					{
						// The countdown drops by at most the remaining seconds, so mTime never
						// goes negative here.
						if (mTime > 0)
						{
							mTime -= Math.min(mTime, elapseTime);
							// Restarting from now drops the fractional remainder, so with 2300 ms
							// elapsed, 2 seconds are subtracted and the 300 ms is not carried
							// over.
							mTimeStart = cur;
							
							updateUITime();
						}
					}					
				}
	    	}
			// The flash is started by setValueBest and is hidden once more than 500 ms have
			// passed.
			if (mTimeFlash > 0)
			{
				if (cur - mTimeFlash > 500)
				{
					mLoadImage.setVisible(false);
					mTimeFlash = 0;
				}
			}
		}
	}
	
	@Override
	public boolean isVisible()
	{
		return mWindow == null ? false : mWindow.isVisible();
	}

	@Override
	public void setPosition(float x, float y)
	{}

	@Override
	public void onModalCompleted(IForm dialogform)
	{
		// Only the number dialog opened from the edit button changes the bid. The value is shown
		// with String.valueOf, so 12000 appears as "12000", while autoPrice shows "12,000".
		if (dialogform instanceof NumberInputForm)
		{
			int value = NumberInputForm.instance.getValue();
			Actor actor = NumberInputForm.instance.getEventActor();
			
			if (actor == mButtonEdit)
			{
				// 입력한 입찰가로 변경 
				mPriceNew = value; 
				mNumberInp.setValue(String.valueOf(mPriceNew));
			}
		}
	}

	@Override
	public void onInputDialog(int actorid, int which, String text)
	{}

	@Override
	public void onConfirmDialog(int actorid, int which)
	{
		// Both actions below also need which == 0, so any other answer sends nothing.
		if (which == -2)
			return;
		
		// 1001: 입찰 확인, 1021: 낙찰 포기 확인
		if (actorid == 1001 && which == 0)
		{
			// Sends whichever bid was set last, either by a quick-bid button or by the edit
			// dialog.
			NetUtil.instance.sendAUCTBID(mStringItem, mPriceNew);
		}
		if (actorid == 1021 && which == 0)
		{
			NetUtil.instance.sendAUCTDRAW();
		}
	}

	@Override
	public void changed(ChangeListener.ChangeEvent event, Actor actor)
	{
		// Dispatch goes by the identity of the actor that fired the change.
		if (actor == mCloseButton)
		{
			// The end request is sent before the window hides.
			NetUtil.instance.sendAUCTEND();
			hide();
		}
		else if (actor == mButtonEdit)
		{
			NumberInputForm.instance.setValue(mPriceNew);
			NumberInputForm.instance.showModal(this, mButtonEdit);			
		}
		else if (actor == mButtonBid)
		{
			// A countdown at zero means bidding is closed, so a toast appears instead of the
			// confirm dialog.
			if (mTime < 1)
			{
				SogonSogonApp.instance.showToastString(SimpleString.instance.getString("SS_AUCTEND"));
			}
			else
			{
				StringBuilder sb = new StringBuilder();
				StringUtil.decodeString(StringTable.instance.getText("AUCTION_BID000"), sb);
					
				// The template from the string table is decoded first and then receives the cost
				// name and the bid amount.
				String msg = String.format(sb.toString(), aStringItem[mCostType], mPriceNew);
				ConfirmDialogForm.instance.showConfirmDialog(this, 1001, "Confirm"
							, msg
							, "OK", "CANCEL");	
			}
		}
		else if (actor == mButtonPlus5)
		{
			// All three quick-bid buttons work from the current best price, not from the bid
			// already entered.
			autoPrice(mPriceTop, 5);
		}
		else if (actor == mButtonPlus10)
		{
			autoPrice(mPriceTop, 10);
		}
		else if (actor == mButtonDouble)
		{
			autoPrice(mPriceTop, 100);
		}
		else if (actor == mButtonGet)
		{
			// Collecting needs no confirmation; the request goes out and the window hides at once.
			NetUtil.instance.sendAUCTGET(mStringItem);
			hide();		
		}
		else if (actor == buttonCancel)
		{
			// 경매 포기
			StringBuilder sb = new StringBuilder();
			StringUtil.decodeString(StringTable.instance.getText("AUCTION_GIVEUP000"), sb);
			
			// The give-up cost is 10% plus 20% of the top price, each rounded down and raised to
			// at least 1. A top price of 25 gives 2 + 5 = 7, and a top price of 3 gives 1 + 1 = 2.
			int fee_system = mPriceTop * 10 / 100;
			if (fee_system < 1)
				fee_system = 1;
			int fee_user = mPriceTop * 20 / 100;
			if (fee_user < 1)
				fee_user = 1;
			
			String msg = String.format(sb.toString(), aStringItem[mCostType], (fee_system + fee_user));
			ConfirmDialogForm.instance.showConfirmDialog(this, 1021, "Confirm"
					, msg
					, "OK", "CANCEL");			
		}
		else if (actor == buttonAdd)
		{
			// Hides first, then asks to register an item.
			hide();
			NetUtil.instance.sendAUCTREGREQ();
		}
	}

	private void updateUITime()
	{
		// For example, 3725 s gives ch=1, cs=125→5, cm=2, shown as "01,02,05".
		int ch = mTime / 3600;
		int cs = mTime % 3600;
		int cm = cs / 60; 
		cs = cs % 60; 
		
		// Hours are not capped, so 360000 s shows "100,00,00".
		mNumberTime.setValue(String.format("%02d,%02d,%02d", ch, cm, cs));
	}
	
	
	/**
	 * Shared by the current-item and won-item slots; every option value comes from the parsed
	 * item.
	 */
	private void updateUIItem(CommonIconComplex slot, HaveItem haveitem, ItemTable.ItemData itemdata)
	{
		slot.drawIconOption(itemdata, haveitem.color, haveitem.count
			, false, false, 0, haveitem.opt1, haveitem.nopt1, haveitem.opt2, haveitem.nopt2);
	}
	
	/**
	 * In SHOW_AUCT and SHOW_NONE the bidding panel stays visible, and only its list and the
	 * enabled state of its input buttons change; SHOW_WIN hides it entirely in favour of the
	 * collect panel.
	 */
	public void updateScreen()
	{
		if (mode == auctMode.SHOW_AUCT)
		{
			mPanelGet.setVisible(false);
			mPanelNone.setVisible(false);
			
			mButtonPlus5.setDisabled(false);	mButtonPlus10.setDisabled(false);	mButtonBid.setDisabled(false);	mButtonEdit.setDisabled(false);
			mPanelList.setVisible(true);
			mPanelBidding.setVisible(true);
		}
		else if (mode == auctMode.SHOW_WIN)
		{
			mPanelBidding.setVisible(false);
			mPanelNone.setVisible(false);			
			mPanelGet.setVisible(true);
			// Re-enables the collect button that reset disabled.
			mButtonGet.setDisabled(false);
		}
		else if (mode == auctMode.SHOW_NONE)
		{
			mPanelGet.setVisible(false);
			mPanelNone.setVisible(true);
			
			mPanelList.setVisible(false);
			mButtonPlus5.setDisabled(true);	mButtonPlus10.setDisabled(true);	mButtonBid.setDisabled(true);	mButtonEdit.setDisabled(true);
			mPanelBidding.setVisible(true);
		}
	}
	
	public void setValueBest(String nameBest, int bid_best, int timeNew)
	{
		// An empty name shows the "none" text, the player's own name is shown in full, and any
		// other name is masked to its first character, for example "abc" becomes "a*******".
		if (nameBest.length() < 1)
			mLabelTop.setText(StringTable.instance.getText("AUCTION_NONE000"));
		else if (PlayerObject.instance.objectName.compareTo(nameBest) == 0)
			mLabelTop.setText(nameBest);
		else
			mLabelTop.setText(new StringBuilder().append(nameBest.substring(0,1)).append("*******").toString());
	
		// Starts the flash that update hides after 500 ms.
		mTimeFlash = System.currentTimeMillis();
		mLoadImage.setVisible(true);
		
		mPriceTop = bid_best;
		mNumberTop.setValue(ParseUtil.commaString(bid_best));
		
		// mTimeStart is not reset here, so the next tick still measures from the previous tick.
		mTime = timeNew;
		updateUITime();
	}
	
	/**
	 * Proposes the lowest bid at least plus percent above best. Plus 100 means doubling. The
	 * product is computed in long before dividing.
	 */
	void autoPrice(int best, int plus)
	{
		// 가능한 낮은 값으로 입찰가를 정한다.
		if (plus == 100)
			mPriceNew = best * 2;
		else 
			mPriceNew = (int)(((long)plus + 100) * best / 100);
		
		// Keeps the proposal strictly above best. With best 10 and plus 5: 105*10/100 = 10, raised
		// to 11. With best 0, every plus gives 1.
		if (mPriceNew <= best)
			mPriceNew = best + 1;
		// Shown with thousands separators, unlike the raw value the edit dialog displays.
		mNumberInp.setValue(ParseUtil.commaString(mPriceNew));
	}
	
	public void setValueAuctWin(String order, String nameBest, int cost_type, int bid_best, String itemString, int time_left, String expdate)
	{
		// Resets first so images and timers from an earlier auction don't linger.
		reset();
		
		mode = auctMode.SHOW_WIN;
		mStringItem = itemString;
		mHaveItem.setItem(mStringItem);
		mItemData = ItemTable.instance.get(mHaveItem.code);
		
		// A cost type at or above the limit leaves mCostType at 0 from reset and shows no currency
		// image.
		if (cost_type < auctionTypeMax)
		{
			mCostType = cost_type;
			aImageGet[cost_type].setVisible(true);
		}
		
		mPriceTop = bid_best;
		// The winning price is shown without separators.
		mNumberGet.setValue(String.valueOf(mPriceTop));
		
		// If the code has no item data, the label and icon keep their earlier contents.
		if (mItemData != null)
		{
			if (order.length() > 0)
				mLabelItemGet.setText(mItemData.name + " " + String.format(SimpleString.instance.getString("SS_AUCTREG"), order));
			else
				mLabelItemGet.setText(mItemData.name + " " + SimpleString.instance.getString("SS_AUCTREGEVNT"));
			
			updateUIItem(iconGet, mHaveItem, mItemData);
		}
		// The notice is the expiry date in short Korean form followed by the decoded template.
		TDate adate = new TDate(expdate);
		StringBuilder sb = new StringBuilder();
		StringUtil.decodeString(StringTable.instance.getText("AUCTION_WINGET000"), sb);
		labelNotice.setText(adate.toKoreanSimple() + sb.toString());
		
		updateScreen();
	}
	
	/**
	 * The order matters: reset, then mode and timers, then the item lookup, the default bid and
	 * the best-bid display, and finally updateScreen.
	 */
	public void setValueAuct(String order, String nameBest, int cost_type, int bid_best, String itemString, int time_left)
	{
		reset();
		
		mode = auctMode.SHOW_AUCT;
		mTime = time_left;
		mTimeStart = System.currentTimeMillis();
		mStringItem = itemString;
		mHaveItem.setItem(mStringItem);
		mItemData = ItemTable.instance.get(mHaveItem.code);
		
		if (cost_type < auctionTypeMax)
		{
			mCostType = cost_type;
			aImageTop[cost_type].setVisible(true);
			aImageInp[cost_type].setVisible(true);
		}
		
		mPriceTop = bid_best;
		// Pre-fills the lowest bid at least 5% above the best one.
		autoPrice(mPriceTop, 5);
		
		// Sets mPriceTop and mTime again and starts the best-bid flash.
		setValueBest(nameBest, bid_best, time_left);
		
		if (mItemData != null)
		{
			// A non-empty order fills the registration format; otherwise the event label is used.
			// Here a line break separates it from the name, where the won view uses a space.
			if (order.length() > 0)
				mLabelItem.setText(mItemData.name + "\n" + String.format(SimpleString.instance.getString("SS_AUCTREG"), order));
			else
				mLabelItem.setText(mItemData.name + "\n" + SimpleString.instance.getString("SS_AUCTREGEVNT"));
			
			updateUIItem(iconCur, mHaveItem, mItemData);
		}

		updateScreen();
	}
	
	/**
	 * Shows the empty view, with bidding inputs disabled and the register button available.
	 */
	public void setVoid()
	{
		if (mWindow != null)
		{
			reset();
			
			mode = auctMode.SHOW_NONE;

			updateScreen();
		}
	}
	
	/**
	 * Updates only the next-item preview; mode, timers and the other panels are left unchanged.
	 */
	public void setValueAuctNext(String itemstr)
	{
		mNextItem.setItem(itemstr);
		ItemTable.ItemData itemdata = ItemTable.instance.get(mNextItem.code);

		iconNext.drawIconOption(itemdata, mNextItem.color, mNextItem.count
			, false, false, 0, mNextItem.opt1, mNextItem.nopt1, mNextItem.opt2, mNextItem.nopt2);	
	}
	
	
	
}
