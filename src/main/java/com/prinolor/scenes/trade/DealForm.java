/*
 * Runs a two-party item trade window in which two slots show the other trader's offered items and
 * two slots show the player's own. getInstance builds the single instance and runs onCreate, which
 * looks up every widget by name from the UI layout. sets then clears the form and fills an
 * item-picker overlay from a comma-separated list. setItem parses one item string into a slot, and
 * updateUI redraws all four slots from that state. changed routes each button press to a NetUtil
 * deal call under mKey, and every1s counts down per-slot timers, redrawing the slots as they tick.
 */
package com.prinolor.scenes.trade;

import com.prinolor.SimpleString;
import com.prinolor.avatar.HaveItem;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.biscuit.CommonIconComplex;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.NumberInputForm;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.tables.ItemTable;
import com.prinolor.ui.Icon;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

/**
 * The form is its own ChangeListener for every button it wires up, so changed tells the sources
 * apart by comparing the actor against the stored fields.
 */
public class DealForm extends ChangeListener implements IForm
{
	/**
	 * Set by the constructor, so getInstance and checkInstance see whichever DealForm was built
	 * most recently.
	 */
	private static DealForm        instance = null;
	
	private Button                 mWindow = null;
	private Button                 mCloseButton = null;
	private Label                  mLabelUserName = null;
	private Label                  mLabelMyName = null;
	private Button                 mButtonAdd0 = null;
	private Button                 mButtonAdd1 = null;
	private CommonIconComplex      mButtonItem0 = null;
	private CommonIconComplex      mButtonItem1 = null;
	private CommonIconComplex      mButtonItemMy0 = null;
	private CommonIconComplex      mButtonItemMy1 = null;
	private Button                 mButtonDeal = null;
	private Button                 mButtonOk = null;
	private Button                 mPanelSelectItem = null;
	private Button                 mUserItem = null;
	private Button                 mButtonBlack = null;
	private Button                 mButtonAddSub = null;
	private Button                 mButtonCancel = null;
	
	private Label                  mLabelItem0 = null;
	private Label                  mLabelItem1 = null;
	
	private Label                  mLabelItemMy0 = null;
	private Label                  mLabelItemMy1 = null;
	private Label                  mLabelItemNameSub = null;
	private Label                  mLabelDeal = null;
	private Label                  mLabelOk = null;
	private Table                  mUserItemTable = null;
	/**
	 * mTrader is shown in the trader's name label, and mKey is passed to every NetUtil deal call
	 * to identify the deal.
	 */
	public  String                 mTrader = "";
	public  String                 mKey = "";
	
	public  long                   mMoney = 0;
	public	long                   mMoneyMy = 0;
	
	/**
	 * Holds 0 or 1 and names the own slot the picker will fill; the add buttons set it, and the
	 * cancel and confirm buttons of the picker read it.
	 */
	public int                     mCurrentSlot = 0;
	/**
	 * item0 and item1 are the trader's slots, itemMy0 and itemMy1 the player's. setItem replaces
	 * them, reset blanks them, and updateUI draws them.
	 */
	HaveItem                       item0 = null;
	HaveItem                       item1 = null;
	HaveItem                       itemMy0 = null;
	HaveItem                       itemMy1 = null;
	
	/**
	 * These are parallel lists: the button at index i in mUserItemSlots shows the item at index i
	 * in mUserItems, so indexOf on a clicked button yields its item.
	 */
	private Array<Button>          mUserItemSlots = new Array<Button>();
	private Array<HaveItem>        mUserItems = new Array<HaveItem>();
	
	private Drawable               mDrawNoItem = null;
	private Drawable               mDrawNull = null;
	private Drawable               mDrawGray = null;
	private Drawable               mDrawWhite = null;
	private Drawable               mDrawYellow = null;
	
	/**
	 * The picker entry currently chosen; it is kept disabled while chosen and re-enabled whenever
	 * the choice moves or is dropped.
	 */
	private Button                 mSelectedSlot = null;
	/**
	 * Countdown panels, one inside each of the four slots, which setTimer shows and updateTimer
	 * fills.
	 */
	Button         panelLimitMy0 = null;
	Button         panelLimitMy1 = null;
	Button         panelLimit0 = null;
	Button         panelLimit1 = null;
	

	public  DealForm()
	{
		instance = this;
	}
	/**
	 * The first call constructs the form and runs onCreate, and later calls return the same
	 * object, so callers never see a form whose widgets are unset.
	 */
	public static DealForm getInstance()
	{
		if (instance == null)
		{
			DealForm dlg = new DealForm();
			dlg.onCreate();
		}
		return instance;
	}
	
	/**
	 * Reports whether the form exists without creating it as a side effect.
	 */
	public static boolean checkInstance()
	{
		if (instance == null)
		{
			return false;
		}
		return true;
	}
	
	@Override
	public void onCreate()
	{
		mWindow = (Button)UILib.instance.getActor("nwDeal", false);
		mCloseButton = (Button)UILib.instance.getActor(mWindow, "btnClose");
		mCloseButton.addListener(this);
		mDrawNoItem = UILib.instance.getDrawable("NOITEM");
		mDrawNull = UILib.instance.getDrawable("BGGRAYDARK2");
		
		mButtonBlack = (Button)UILib.instance.getActor(mWindow, "pnlBlack");
		// The overlay is stretched over the whole window at its origin, so while visible it covers
		// the slots and buttons beneath it.
		mButtonBlack.setSize(mWindow.getWidth(), mWindow.getHeight());
		mButtonBlack.setPosition(0, 0);
		mButtonBlack.addListener(this);
		mButtonBlack.setVisible(false);

		Button lpnlTrader = (Button)UILib.instance.getActor(mWindow, "pnlTrader");
		Button lpnlUserName = (Button)UILib.instance.getActor(lpnlTrader, "pnlUserName");
		mLabelUserName = (Label)UILib.instance.getActor(lpnlUserName, "lblUserName");
		Button lSlot0 = (Button)UILib.instance.getActor(lpnlTrader, "btnSlotItem0");
		Button lSlot1 = (Button)UILib.instance.getActor(lpnlTrader, "btnSlotItem1");
		
		// The slot buttons themselves are disabled; the player interacts only through the add
		// buttons laid over the own slots.
		lSlot0.setDisabled(true);
		lSlot1.setDisabled(true);
		panelLimit0 = (Button)UILib.instance.getActor(lSlot0, "pnlLimit");
		panelLimit1 = (Button)UILib.instance.getActor(lSlot1, "pnlLimit");
		panelLimit0.setVisible(false);
		panelLimit1.setVisible(false);
		
		mLabelItem0 = (Label)UILib.instance.getActor(lSlot0, "lblNickname");
		mLabelItem1 = (Label)UILib.instance.getActor(lSlot1, "lblNickname");
		mButtonDeal = (Button)UILib.instance.getActor(lpnlTrader, "btnDeal");
		// The deal button's disabled look is captured here so the OK button can reuse it when it
		// is locked in changed.
		mDrawGray = mButtonDeal.getStyle().disabled;
		mButtonDeal.addListener(this);
		mButtonDeal.setDisabled(true);
		mLabelDeal = (Label)UILib.instance.getActor(mButtonDeal, "Label");
		mLabelDeal.setText(SimpleString.instance.getString("SS_DEALWAIT"));

		Button lpnlMy = (Button)UILib.instance.getActor(mWindow, "pnlMy");
		Button lpnlUserName2 = (Button)UILib.instance.getActor(lpnlMy, "pnlUserName");
		mLabelMyName = (Label)UILib.instance.getActor(lpnlUserName2, "lblUserName");
		mButtonOk = (Button)UILib.instance.getActor(lpnlMy, "btnOk");
		mButtonOk.addListener(this);
		mLabelOk = (Label)UILib.instance.getActor(mButtonOk, "Label");
		mLabelOk.setText(SimpleString.instance.getString("SS_DEALREADY"));
		
		Button lSlotMy0 = (Button)UILib.instance.getActor(lpnlMy, "btnSlotItem0");
		Button lSlotMy1 = (Button)UILib.instance.getActor(lpnlMy, "btnSlotItem1");
		lSlotMy0.setDisabled(true);
		lSlotMy1.setDisabled(true);
		
		panelLimitMy0 = (Button)UILib.instance.getActor(lSlotMy0, "pnlLimit");
		panelLimitMy1 = (Button)UILib.instance.getActor(lSlotMy1, "pnlLimit");
		panelLimitMy0.setVisible(false);
		panelLimitMy1.setVisible(false);

		mButtonAdd0 = (Button)UILib.instance.getActor(lSlotMy0, "btnAdd");
		mButtonAdd1 = (Button)UILib.instance.getActor(lSlotMy1, "btnAdd");
		mButtonAdd0.addListener(this);
		mButtonAdd1.addListener(this);

		mLabelItemMy0 = (Label)UILib.instance.getActor(lSlotMy0, "lblNickname");
		mLabelItemMy1 = (Label)UILib.instance.getActor(lSlotMy1, "lblNickname");

		mPanelSelectItem = (Button)UILib.instance.getActor(mButtonBlack, "pnlSelectItem");
		// Centres the picker on the overlay; for example, an 800x480 overlay and a 600x400 panel
		// give the position (100, 40).
		int posx = (int) ((mButtonBlack.getWidth() - mPanelSelectItem.getWidth()) / 2.0f);
		int posy = (int) ((mButtonBlack.getHeight() - mPanelSelectItem.getHeight()) / 2.0f);
		mPanelSelectItem.setPosition(posx, posy);
    	mButtonAddSub = (Button)UILib.instance.getActor(mPanelSelectItem, "btnAdd");
		mButtonAddSub.addListener(this);
    	mButtonCancel = (Button)UILib.instance.getActor(mPanelSelectItem, "btnCancel");
		mButtonCancel.addListener(this);
    	Button lpnlItemNameSub = (Button)UILib.instance.getActor(mPanelSelectItem, "pnlItemName");
    	mLabelItemNameSub = (Label)UILib.instance.getActor(lpnlItemNameSub, "Label");
		mLabelItemNameSub.setText("1818");
    	
		ScrollPane mItemScrollPane = (ScrollPane)UILib.instance.getActor(mPanelSelectItem, "ScrollPane");
		mItemScrollPane.setCancelTouchFocus(true);
		// Allows vertical scrolling only, which matches the fixed-width rows that setUserItems
		// builds.
		mItemScrollPane.setScrollingDisabled(true, false);
		mItemScrollPane.setSmoothScrolling(false);
		
		// 10 = top | left alignment
    	mUserItemTable = (Table)UILib.instance.getActor(mItemScrollPane, "Table");
    	mUserItemTable.align(Align.topLeft);
    	
    	// The template entry only supplies its up and down drawables; it is removed so it never
    	// shows as a pickable item.
    	mUserItem = (Button)UILib.instance.getActor(mUserItemTable, "btnItem", false);
        mDrawWhite = mUserItem.getStyle().up;
        mDrawYellow = mUserItem.getStyle().down;
    	mUserItem.remove();

    	Table table0 = (Table)UILib.instance.getActor(lSlot0, "Table");
    	table0.align(Align.topLeft);
    	Table table11 = (Table)UILib.instance.getActor(lSlot1, "Table");
    	table11.align(Align.topLeft);
    	
    	
		Table tableMy0 = (Table)UILib.instance.getActor(lSlotMy0, "Table");
		tableMy0.align(Align.topLeft);
		Table tableMy1 = (Table)UILib.instance.getActor(lSlotMy1, "Table");
		tableMy1.align(Align.topLeft);
		
		// Each slot gets its own pooled icon, added to the slot's table at the icon's own size.
		mButtonItem0 = BiscuitImage.instance.getIconPool();
		mButtonItem1 = BiscuitImage.instance.getIconPool();
		mButtonItemMy0 = BiscuitImage.instance.getIconPool();
		mButtonItemMy1 = BiscuitImage.instance.getIconPool();

		mButtonItem0.mButton.setVisible(true);
		mButtonItem1.mButton.setVisible(true);
		mButtonItemMy0.mButton.setVisible(true);
		mButtonItemMy1.mButton.setVisible(true);

		table0.add(mButtonItem0.mButton).size(mButtonItem0.mButton.getWidth(), mButtonItem0.mButton.getHeight());
		table11.add(mButtonItem1.mButton).size(mButtonItem1.mButton.getWidth(), mButtonItem1.mButton.getHeight());
		tableMy0.add(mButtonItemMy0.mButton).size(mButtonItemMy0.mButton.getWidth(), mButtonItemMy0.mButton.getHeight());
		tableMy1.add(mButtonItemMy1.mButton).size(mButtonItemMy1.mButton.getWidth(), mButtonItemMy1.mButton.getHeight());

		// Placeholder items, so reset and updateUI have objects to read before any setItem call.
		item0 = new HaveItem();
		item1 = new HaveItem();
		itemMy0 = new HaveItem();
		itemMy1 = new HaveItem();
	}

	/**
	 * Returns the form to an empty deal: clears identity, slot items, timers, picker contents,
	 * labels and icons, and restores the button states.
	 */
	public void reset()
	{
		mKey = "";
		mTrader = "";
		item0.code = "";
		item0.count = 0;
		// Zeroing the counter stops every1s from ticking this slot.
		mTimes0 = 0;
		panelLimit0.setVisible(false);
		
		item1.code = "";
		item1.count = 0;
		mTimes1 = 0;
		panelLimit1.setVisible(false);

		itemMy0.code = "";
		itemMy0.count = 0;
		mTimesMy0 = 0;
		panelLimitMy0.setVisible(false);

		itemMy1.code = "";
		itemMy1.count = 0;
		mTimesMy1 = 0;
		panelLimitMy1.setVisible(false);

		mMoney = 0;
		mMoneyMy = 0;
		
		// All three are cleared together so the parallel button and item indexes stay aligned for
		// the next sets call.
		mUserItemSlots.clear();
		mUserItems.clear();
		mUserItemTable.clear();
		
		mLabelUserName.setText("");
		mLabelItem0.setText("");
		mLabelItem1.setText("");
		mLabelItemMy0.setText("");
		mLabelItemMy1.setText("");
		mLabelItemNameSub.setText("");
		resetSlotIcon(mButtonItem0);
		resetSlotIcon(mButtonItem1);
		resetSlotIcon(mButtonItemMy0);
		resetSlotIcon(mButtonItemMy1);
		
		mLabelDeal.setText(SimpleString.instance.getString("SS_DEALWAIT"));
		mLabelOk.setText(SimpleString.instance.getString("SS_DEALREADY"));
		
		mButtonDeal.setDisabled(true);
		mButtonAdd0.setDisabled(false);
		mButtonAdd0.setVisible(true);
		mButtonAdd1.setDisabled(false);
		mButtonAdd1.setVisible(true);
		mButtonOk.setDisabled(false);

		mButtonBlack.setVisible(false);
		// Releases any picker entry still held as chosen, so it is not left disabled.
		if (mSelectedSlot != null)
		{
			mSelectedSlot.setChecked(false);
			mSelectedSlot.setDisabled(false);
			mSelectedSlot = null;
		}
		
	}
	
	// code 10/11: trader's slots, 20/21: own slots
	public void setItem(int code, String text)
	{
		// Needs at least four colon-separated fields. The "0:" prefix supplies the leading field,
		// giving the same shape that setUserItems passes to set directly.
		String [] tokens = StringUtil.getTokens(text, ":");
		if (tokens.length >= 4)
		{
			HaveItem item = new HaveItem();
			item.set("0:"+text);

			// Codes other than 10, 11, 20 and 21 are ignored. No slot is redrawn here, so updateUI
			// must run afterwards for the change to show.
			switch(code)
			{
			case 10:
				item0 = item;
				// A nonzero topt starts that slot's countdown from item.times seconds.
				if (item.topt != 0)
				{
					mTimes0 = item.times;
					setTimer(panelLimit0, item.times);
				}
				
				break;
				
			case 11:
				item1 = item;
				if (item.topt != 0)
				{
					mTimes1 = item.times;
					setTimer(panelLimit1, item.times);
				}
				
				break;
				
			case 20: // MY
				itemMy0 = item;
				if (item.topt != 0)
				{
					mTimesMy0 = item.times;
					setTimer(panelLimitMy0, item.times);
				}
				
				break;
				
			case 21:
				itemMy1 = item;
				if (item.topt != 0)
				{
					mTimesMy1 = item.times;
					setTimer(panelLimitMy1, item.times);
				}
				
				break;
			}
			
		}
		
	}
	
	/**
	 * Shows the empty-slot look on the given icon.
	 * @param slot
	 */
	private void resetSlotIcon(CommonIconComplex slot)
	{
		// Tolerates a null icon; otherwise it clears the icon, sets the dark background and
		// no-item picture, and disables the button.
		if (slot != null)
		{
			slot.iconClear();
			slot.mButton.getStyle().up = mDrawNull;
			Icon icon = (Icon)slot.mButton.findActor("Icon");
			icon.setDrawable(mDrawNoItem);
			slot.mButton.setDisabled(true);
		}
	}
	
	/**
	 * For each slot, a non-empty code that is found in ItemTable sets the name, enables the button
	 * with the white background and draws the icon. topt == 2, the state every1s sets when a
	 * countdown ends, is passed as one of the drawing flags. An empty code resets the icon but
	 * leaves the name label alone. A code missing from the table leaves the slot exactly as it
	 * was.
	 */
	public void updateUI()
	{
		if (item0.code.isEmpty() == false)
		{
			ItemTable.ItemData itemdata = ItemTable.instance.get(item0.code);
			if (itemdata != null)
			{
				mLabelItem0.setText(itemdata.name);
				mButtonItem0.mButton.setDisabled(false);
				mButtonItem0.mButton.getStyle().up = mDrawWhite;
				mButtonItem0.drawIconOption(itemdata, item0.color, item0.count, false, item0.topt == 2, 0, item0.opt1, item0.nopt1, item0.opt2, item0.nopt2);
			}
		}
        else
        {
            resetSlotIcon(mButtonItem0);
        }

		if (!item1.code.isEmpty())
		{
			ItemTable.ItemData itemdata = ItemTable.instance.get(item1.code);
			if (itemdata != null)
			{
				mLabelItem1.setText(itemdata.name);
				mButtonItem1.mButton.setDisabled(false);
				mButtonItem1.mButton.getStyle().up = mDrawWhite;
				mButtonItem1.drawIconOption(itemdata, item1.color, item1.count, false, item1.topt == 2, 0, item1.opt1, item1.nopt1, item1.opt2, item1.nopt2);
			}
		}
        else
        {
            resetSlotIcon(mButtonItem1);
        }

		if (!itemMy0.code.isEmpty())
		{
			ItemTable.ItemData itemdata = ItemTable.instance.get(itemMy0.code);
			if (itemdata != null)
			{
				mLabelItemMy0.setText(itemdata.name);
				mButtonItemMy0.mButton.setDisabled(false);
				mButtonItemMy0.mButton.getStyle().up = mDrawWhite;
				mButtonItemMy0.drawIconOption(itemdata, itemMy0.color, itemMy0.count, false, itemMy0.topt == 2, 0, itemMy0.opt1, itemMy0.nopt1, itemMy0.opt2, itemMy0.nopt2);
			}
		}
		else
		{
			resetSlotIcon(mButtonItemMy0);
		}
		
		if (!itemMy1.code.isEmpty())
		{
			ItemTable.ItemData itemdata = ItemTable.instance.get(itemMy1.code);
			if (itemdata != null)
			{
				mLabelItemMy1.setText(itemdata.name);
				mButtonItemMy1.mButton.setDisabled(false);
				mButtonItemMy1.mButton.getStyle().up = mDrawWhite;
				mButtonItemMy1.drawIconOption(itemdata, itemMy1.color, itemMy1.count, false, itemMy1.topt == 2, 0, itemMy1.opt1, itemMy1.nopt1, itemMy1.opt2, itemMy1.nopt2);
			}
			
		}
		else
		{
			resetSlotIcon(mButtonItemMy1);
		}
		
		// Both names are rewritten on every call, so a change to mTrader shows after the next
		// updateUI.
		mLabelMyName.setText(PlayerObject.instance.objectName);
		mLabelUserName.setText(mTrader);
	}
	
	@Override
	public void onDestroy()
	{

	}

	@Override
	public void show()
	{
		// The game screen is dimmed before the window is raised and shown; hide undoes this in
		// reverse order.
		GameScreen.instance.blackIn();
		mWindow.toFront();
		mWindow.setVisible(true);
	}

	@Override
	public void hide()
	{
		mWindow.setVisible(false);
		GameScreen.instance.blackOut();
	}

	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime)
    {
    }

	@Override
	public void update(float fDeltaTime)
    {
    }

	@Override
	public boolean isVisible()
	{
		return mWindow.isVisible();
	}

	@Override
	public void setPosition(float x, float y)
	{
	}

	@Override
	public void onModalCompleted(IForm dialogform)
	{
		boolean isNumberInput = (dialogform instanceof NumberInputForm);
	}

	@Override
	public void onInputDialog(int actorid, int which, String text)
	{
	}

	@Override
	public void onConfirmDialog(int actorid, int which)
	{
	}
	
	/**
	 * Unchecks and re-enables the previous choice, then disables the new one so it cannot be
	 * clicked again while chosen.
	 */
	void selectSlot(Button slot)
	{
		if (mSelectedSlot != null)
		{
			mSelectedSlot.setChecked(false);
			mSelectedSlot.setDisabled(false);
		}
		
		slot.setDisabled(true);
		mSelectedSlot = slot;
	}
	
	/**
	 * Always drops the current choice and clears the name line, so the picker opens and closes
	 * with nothing selected.
	 */
	void onBlackView(boolean bshow)
	{
		if (mSelectedSlot != null)
		{
			mSelectedSlot.setChecked(false);
			mSelectedSlot.setDisabled(false);
		}
		
		mSelectedSlot = null;
		mLabelItemNameSub.setText("");
		mButtonBlack.setVisible(bshow);
	}
	
	@Override
	public void changed(ChangeEvent event, Actor actor)
	{
		if (actor == mCloseButton)
		{
			// 종료신호 
			NetUtil.instance.sendDealCancel(mKey);
			reset();
			hide();
		}
		else if (actor == mButtonDeal)
		{
			// Disabled right away so the final confirm is sent once; only setFinalConfirm enables
			// it again.
			NetUtil.instance.sendDealFinal(mKey);
			mButtonDeal.setDisabled(true);
		}
		else if (actor == mButtonAdd0)
		{
			// Records which own slot is being filled and hides its add button while the picker is
			// open.
			mCurrentSlot = 0;
			mButtonAdd0.setDisabled(true);
			mButtonAdd0.setVisible(false);
			onBlackView(true);
		}
		else if (actor == mButtonAdd1)
		{
			mCurrentSlot = 1;
			mButtonAdd1.setDisabled(true);
			mButtonAdd1.setVisible(false);
			onBlackView(true);
		}
		else if (actor == mButtonCancel)
		{
			// Cancelling restores the empty icon and the add button of the slot recorded in
			// mCurrentSlot.
			if (mCurrentSlot == 0)
			{
				resetSlotIcon(mButtonItemMy0);
				mButtonAdd0.setDisabled(false);
				mButtonAdd0.setVisible(true);
			}
			else
			{
				resetSlotIcon(mButtonItemMy1);
				mButtonAdd1.setDisabled(false);
				mButtonAdd1.setVisible(true);
			}
			
			onBlackView(false);
		}
		else if (actor == mButtonAddSub)
		{
			// Acts only when an entry is chosen. It maps the button back to its item through the
			// parallel lists and sends that item's slot number for own slot mCurrentSlot.
			if (mSelectedSlot != null)
			{
				int npos = mUserItemSlots.indexOf(mSelectedSlot, false);
				if (npos >= 0)
				{
					Button btn = mUserItemSlots.get(npos);
					if (btn != null)
					{
						// The entry stays disabled so the same item cannot be offered a second
						// time.
						btn.setDisabled(true);
					}
					// Cleared before onBlackView, because onBlackView would otherwise re-enable
					// the entry that was just used.
					mSelectedSlot = null;
					
					HaveItem haveitem = mUserItems.get(npos);
					
					NetUtil.instance.sendDealAddItem(mCurrentSlot, mKey, haveitem.slot);
					mButtonBlack.setVisible(false);
					
					// The add button of the filled slot stays disabled and hidden after the item
					// is sent.
					if (mCurrentSlot == 0)
					{
						mButtonAdd0.setDisabled(true);
					}
					else
						mButtonAdd1.setDisabled(true);
					
					onBlackView(false);
				}
			}
		}
		else if (actor == mButtonOk)
		{
			// 아이템거래 확정. 
			NetUtil.instance.sendDealClose(mKey);
			mButtonAdd0.setDisabled(true);
			mButtonAdd1.setDisabled(true);
			mButtonOk.getStyle().disabled = mDrawGray;
			mButtonOk.setDisabled(true);
		}
		else if (actor instanceof Button)
		{
			Button btn = (Button)actor;
			if (btn.isChecked() == true)
			{
				int npos = mUserItemSlots.indexOf(btn, false);
				if (npos >= 0)
				{
					selectSlot(btn);
					HaveItem haveitem = mUserItems.get(npos);
					if (haveitem != null)
					{
						ItemTable.ItemData itemdata = ItemTable.instance.get(haveitem.code);
						if (itemdata != null)
						{
							mLabelItemNameSub.setText(itemdata.name);
						}
						else
						{
							mLabelItemNameSub.setText("");
						}
					}
					else
					{
						mLabelItemNameSub.setText("");
					}
				}
			}
		}
	}
		
	/**
	 * Entries are split on commas, and each needs at least five colon fields; shorter entries are
	 * skipped and do not count toward the row count. With wc = 5, twelve valid entries lay out as
	 * rows of 5, 5 and 2, since row() runs after the 5th and the 10th.
	 */
	private void setUserItems(String itemstr)
	{
		int wc = 5;
        int ic = 0;
		String [] items = ParseUtil.getTokens(itemstr, ",");
		for (int i = 0 ; i < items.length ; i++)
		{
			String [] iteminfo = ParseUtil.getTokens(items[i], ":");
			if (iteminfo.length >= 5)
			{
				HaveItem haveitem = new HaveItem();
				haveitem.set(items[i]);
				
				ItemTable.ItemData itemdata = ItemTable.instance.get(haveitem.code);
				CommonIconComplex cIcon = BiscuitImage.instance.getIconPool();
				cIcon.drawIconOption(itemdata, haveitem.color, haveitem.count, false, haveitem.topt == 2, 0, haveitem.opt1, haveitem.nopt1, haveitem.opt2, haveitem.nopt2);
				// The disabled look is set to the highlight drawable, so a chosen or
				// already-offered entry appears highlighted.
				cIcon.mButton.getStyle().disabled = mDrawYellow;
				cIcon.mButton.setVisible(true);

				mUserItemSlots.add(cIcon.mButton);
				mUserItems.add(haveitem);

				mUserItemTable.add(cIcon.mButton).width(cIcon.mButton.getWidth()).height(cIcon.mButton.getHeight());
				
				// wc icons per row
				if (++ic % wc == 0)
				{
					mUserItemTable.row();
				}
			}
		}
		
	}	
	
	/**
	 * Remaining countdown seconds for each slot; 0 means the slot has no running countdown.
	 */
	int mTimes0 = 0; 
	int mTimes1 = 0;
	int mTimesMy0 = 0;
	int mTimesMy1 = 0;
	/**
	 * Each positive counter drops by one and its panel is refreshed. When a counter reaches 0,
	 * that item's topt becomes 2 and the slots are redrawn. For example, mTimes0 = 1 becomes 0,
	 * sets item0.topt = 2, and updateUI then draws the icon with that flag true. updateUI can run
	 * up to four times in one call.
	 */
	public void every1s()
	{
		if (mTimes0 > 0)
		{
			mTimes0--;
			updateTimer(panelLimit0, mTimes0);
			if (mTimes0 == 0)
				item0.topt = 2;

			updateUI();
		}

		if (mTimes1 > 0)
		{
			mTimes1--;
			updateTimer(panelLimit1, mTimes1);
			if (mTimes1 == 0)
				item1.topt = 2;
			updateUI();
		}

		if (mTimesMy0 > 0)
		{
			mTimesMy0--;
			updateTimer(panelLimitMy0, mTimesMy0);
			if (mTimesMy0 == 0)
				itemMy0.topt = 2;
			updateUI();
		}

		if (mTimesMy1 > 0)
		{
			mTimesMy1--;
			updateTimer(panelLimitMy1, mTimesMy1);
			if (mTimesMy1 == 0)
				itemMy1.topt = 2;
			updateUI();
		}
	}
	
	/**
	 * Shows the panel. At 4 days or more (secs / 86400 >= 4) it shows the day count with the day
	 * image; for example, 400000 s gives 4. Below that, it hands off to updateTimer's clock
	 * format.
	 */
	public void setTimer(Button panels, int secs)
	{
		panels.setVisible(true);
		NumberImage ni = (NumberImage) panels.findActor("niDays");
		Image imageDays = (Image)panels.findActor("imgDays");
		int nDay = 0;
		nDay = secs / 86400;
		if (nDay >= 4)
		{
			ni.setValue(String.valueOf(nDay));
			imageDays.setVisible(true);
		}
		else
		{
			imageDays.setVisible(false);
			updateTimer(panels, secs);
		}
	}

	private void updateTimer(Button panels, int secs)
	{
		// Values of 4 days or more are left as setTimer drew them. For 100000 s the clock gives
		// totalMin 1666, nHour 27, nMin 46 and nSec 40, so hours can go past 24 up to 95.
		if ((secs / 86400) < 4)
		{
			NumberImage ni = (NumberImage) panels.findActor("niDays");
			int totalMin = secs / 60;
			int nHour = totalMin / 60;
			int nMin = totalMin % 60;
			int nSec = secs % 60;
			
			// separator blinks every other second
			if ((nSec % 2) == 0)
				ni.setValue(String.format("%02d,%02d,%02d", nHour, nMin, nSec));
			else
				ni.setValue(String.format("%02d %02d %02d", nHour, nMin, nSec));
		}
	}
	
	/**
	 * Needs at least six params and reads indexes 2, 3 and 5. reset runs first so the previous
	 * deal's picker list is cleared before the new one is added.
	 */
	public void sets(String [] params)
	{
		reset();
		mTrader = params[2];
		mKey = params[3];
		setUserItems(params[5]);
	}
	
	public void setClose()
	{
	}
	
	/**
	 * Enables the final deal button with its final label; this is the only place the button is
	 * enabled after reset.
	 */
	public void setFinalConfirm()
	{
		mLabelDeal.setText(SimpleString.instance.getString("SS_DEALFINAL"));
		mButtonDeal.setDisabled(false);
	}
}
