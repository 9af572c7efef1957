/*
 * Runs the player's own shop window. It shows the stands on sale, the player's inventory, and a
 * middle menu for moving items between the two and for opening or closing the shop. Server data
 * comes in through setItems, which only fills the arrays and must be followed by updateUI, and
 * through setShopItem, removeShopItem and setInvenItem, which each change one entry. User actions
 * in changed and onModalCompleted send NetUtil requests and never edit the arrays directly.
 * mStandArray and mItemArray hold the data; mShopSlots, mEditSlots and mInvenSlots hold the
 * buttons built from them at matching indices, which is how the handlers map a button back to its
 * entry.
 */
package com.prinolor.scenes.shop;

import com.prinolor.SogonSogonApp;
import com.prinolor.avatar.CharacterObject;
import com.prinolor.avatar.HaveItem;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.biscuit.CommonIconComplex;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.NumberInputForm;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.items.InventoryForm2;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.tables.ItemTable;
import com.prinolor.ui.Icon;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.badlogic.gdx.graphics.Color;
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

/**
 * 내 상점 관리화면
 */
public class MyShopForm extends ChangeListener implements IForm {
	/**
	 * Set by the constructor, so the most recently constructed form becomes the shared one whether
	 * or not onCreate ran on it.
	 */
	private static MyShopForm	instance = null;

	private Button				mWindow = null;
	
	private Button				mCloseButton = null;
	
	private Button				mShopPanel = null;
	private ScrollPane			mShopScrollPane = null;
	private Table				mShopTable = null;
	/**
	 * Template row found in the layout and detached in onCreate; updateShopUI clones it once per
	 * stand.
	 */
	private Button				mShopSlot = null;
	private NumberImage			mShopTotalPriceImage = null;
	private NumberImage			mShopTotalFeeImage = null;
	private Button				mGetMoneyButton = null;
	private NumberImage			mShopLimitImage = null;
	
	private Button				mMenuPanel = null;
	private NumberImage			mCountImage = null;
	private Button				mCountEditButton = null;
	private Button				mPutButton = null;
	private Button				mGetButton = null;
	private Button				mOpenShopButton = null;
	private Button				mCloseShopButton = null;
	private Button				mInvenPanel = null;
	private Label				mItemNameLabel = null;
	private ScrollPane			mInvenScrollPane = null;
	private Table				mInvenTable = null;
	private NumberImage			mInvenCountImage = null;

	/**
	 * Price-edit buttons, one per stand, at the same index as mShopSlots and mStandArray; an entry
	 * is null when setupStandSlot found no item data for that stand.
	 */
	private Array<Button>	mEditSlots = new Array<Button>();
	private Array<Button>	mShopSlots = new Array<Button>();
	private Array<Button>	mInvenSlots = new Array<Button>();

	private Array<MyShopStandData>	mStandArray = new Array<MyShopStandData>();
	private Array<HaveItem>			mItemArray = new Array<HaveItem>();
	
	/**
	 * At most one of the two selections is non-null at a time, because selecting in one list
	 * clears the other.
	 */
	private Button				mSelectedShopSlot = null;
	private Button				mSelectedInvenSlot = null;
	
	private int					mStandSlotCount = 0;
	
	/**
	 * Count used by the put and get buttons; zero or less means the whole stack or stand count is
	 * used.
	 */
	private int					mInputCount = 0;
	/**
	 * Count of the selected entry, recomputed by updateMenuUI and passed to the count dialog.
	 */
	private int					mMaxCount = 0;
	
	public MyShopForm() {
		instance = this;
	}
	
	/**
	 * Creating through here runs onCreate once; calling the constructor alone leaves every widget
	 * field null.
	 */
	public static MyShopForm getInstance() {
		if (instance == null) {
			MyShopForm newInstance = new MyShopForm();
			newInstance.onCreate();
		}
		return instance;
	}
	
	public static boolean checkInstance() {
		return (instance != null);
	}

	@Override
	public void onCreate() {
		mWindow = (Button) UILib.instance.getActor("nwMyStore", false);
		mCloseButton = (Button) UILib.instance.getActor(mWindow, "btnClose");
		mCloseButton.addListener(this);
		
		mShopPanel = (Button) UILib.instance.getActor(mWindow, "pnlMyStore");
		mShopScrollPane = (ScrollPane) UILib.instance.getActor(mShopPanel, "ScrollPane");
		// Horizontal scrolling is turned off and vertical kept; the inventory pane below gets the
		// same setup.
		mShopScrollPane.setScrollingDisabled(true, false);
		mShopScrollPane.setSmoothScrolling(false);
		mShopScrollPane.setCancelTouchFocus(true);
		mShopTable = (Table) UILib.instance.getActor(mShopPanel, "Table");
		mShopTable.align(Align.top | Align.left);
		mShopSlot = (Button) UILib.instance.getActor(mShopPanel, "btnSlotItem");
		// Detached so the template itself is never drawn; only its clones are added to mShopTable.
		mShopSlot.remove();
		mShopTotalPriceImage = (NumberImage) UILib.instance.getActor(mShopPanel, "niTotalPrice");
		mShopTotalFeeImage = (NumberImage) UILib.instance.getActor(mShopPanel, "niTotalFee");
		mGetMoneyButton = (Button) UILib.instance.getActor(mShopPanel, "btnGet");
		mGetMoneyButton.addListener(this);
		mShopLimitImage = (NumberImage) UILib.instance.getActor(mShopPanel, "niShopLimit");
		
		mMenuPanel = (Button) UILib.instance.getActor(mWindow, "pnlSelectMenu");
		mCountImage = (NumberImage) UILib.instance.getActor(mMenuPanel, "niCount");
		mCountEditButton = (Button) UILib.instance.getActor(mMenuPanel, "btnEditCount");
		mCountEditButton.addListener(this);
		mPutButton = (Button) UILib.instance.getActor(mMenuPanel, "btnMoveL");
		mPutButton.addListener(this);
		mGetButton = (Button) UILib.instance.getActor(mMenuPanel, "btnMoveR");
		mGetButton.addListener(this);
		mOpenShopButton = (Button) UILib.instance.getActor(mMenuPanel, "btnOpenShop");
		mOpenShopButton.addListener(this);
		mCloseShopButton = (Button) UILib.instance.getActor(mMenuPanel, "btnCloseShop");
		mCloseShopButton.addListener(this);
		
		mInvenPanel = (Button) UILib.instance.getActor(mWindow, "pnlInven");
		mItemNameLabel = (Label) UILib.instance.getActor(mInvenPanel, "lblItemName");
		mInvenScrollPane = (ScrollPane) UILib.instance.getActor(mInvenPanel, "ScrollPane");
		mInvenScrollPane.setScrollingDisabled(true, false);
		mInvenScrollPane.setSmoothScrolling(false);
		mInvenScrollPane.setCancelTouchFocus(true);
		mInvenTable = (Table) UILib.instance.getActor(mInvenPanel, "Table");
		mInvenTable.align(Align.top | Align.left);
		mInvenCountImage = (NumberImage) UILib.instance.getActor(mInvenPanel, "niHaveLimit");
	}
	
	@Override
	public void onDestroy() {
	}

	@Override
	public void show() {
		GameScreen.instance.blackIn();
		
		// Raised before it is made visible so it draws above other windows while GameScreen
		// applies its black-in effect.
		mWindow.toFront();
		mWindow.setVisible(true); 
	}

	@Override
	public void hide() {
		mWindow.setVisible(false);
		GameScreen.instance.blackOut();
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
		if (dialogform instanceof NumberInputForm) {
			Actor actor = NumberInputForm.instance.getEventActor();
			int value = NumberInputForm.instance.getValue();

			// The dialog reports which actor opened it. The count button updates the local count
			// only, while a price-edit button is looked up in mEditSlots and its index reused in
			// mStandArray. That works because updateShopUI fills both lists in the same order.
			if (actor == mCountEditButton) {
				updateInputCount(value);
			} else {
				int npos = mEditSlots.indexOf((Button)actor, false);
				if (npos >= 0) {
					MyShopStandData stand = mStandArray.get(npos);
					NetUtil.instance.sendChangeMyShopPrice(stand.slot, value);
				}
			}
		}
	}
	
	@Override
	public void onInputDialog(int actorid, int which, String text) {
	}
	
	@Override
	public void onConfirmDialog(int actorid, int which) {
	}

	/**
	 * One stand row, filled from colon-separated server tokens.
	 */
	public class MyShopStandData {
		public int		slot = 0;
		public String	code = "";
		public int		color = 0;
		public int		count = 0;
		public int		sold = 0;
		public int		price = 0;
		public int		sales = 0;
		public int		fee = 0;
		public String	opt1 = "0";
		public int		nopt1 = 0;
		public String	opt2 = "0";
		public int		nopt2 = 0;
		
		public void set(String[] columns) {
			// With fewer than 8 tokens nothing is read and the defaults stay. With 8 to 11 tokens
			// only the first eight fields are set and both options stay "0" and 0; for example, 10
			// tokens leave opt1 and opt2 at their defaults.
			if (columns.length >= 8) {
				slot = ParseUtil.toInt(columns[0]);
				code = columns[1];
				color = ParseUtil.toInt(columns[2]);
				count = ParseUtil.toInt(columns[3]);
				sold = ParseUtil.toInt(columns[4]);
				price = ParseUtil.toInt(columns[5]);
				sales = ParseUtil.toInt(columns[6]);
				fee = ParseUtil.toInt(columns[7]);
			}
			if (columns.length >= 12) {
				opt1 = columns[8];
				nopt1 = ParseUtil.toInt(columns[9]);
				opt2 = columns[10];
				nopt2 = ParseUtil.toInt(columns[11]);
			}
		}
	}
	
	@Override
	public void changed(ChangeEvent event, Actor actor) {
		if (actor == mCloseButton) {
			hide();
		} else if (actor == mGetMoneyButton) {
			// Collects the shop's earnings through the server; totals refresh only when the server
			// later pushes new stand data.
			NetUtil.instance.sendMyShopC();
		} else if (actor == mPutButton) {
			if (mSelectedInvenSlot != null) {
				int npos = mInvenSlots.indexOf(mSelectedInvenSlot, false);
				// mInvenSlots and mItemArray share indices because updateItemUI builds them
				// together.
				HaveItem item = mItemArray.get(npos);
				int sendcount = item.count;
				// A positive typed count overrides the full stack; for example, a stack of 20 with
				// an input of 5 sends 5, and an input of 0 sends 20.
				if (mInputCount > 0) {
					sendcount = mInputCount;
				}
				if (sendcount > 0) {
					NetUtil.instance.sendMyShopR(item.slot, sendcount, 0);
				}
			}
		} else if (actor == mGetButton) {
			if (mSelectedShopSlot != null) {
				int npos = mShopSlots.indexOf(mSelectedShopSlot, false);
				if (npos >= 0) {
					MyShopStandData item = mStandArray.get(npos);
					// Same rule as putting: the stand's whole remaining count unless a positive
					// count was entered.
					int sendcount = item.count;
					if (mInputCount > 0) {
						sendcount = mInputCount;
					}
					NetUtil.instance.sendMyShopU(item.slot, sendcount);
				}
			}
		} else if (actor == mOpenShopButton) {
			// Opening sends the player's board text with surrounding whitespace trimmed; closing
			// sends an empty text.
			NetUtil.instance.sendMyShop(1, PlayerObject.instance.shopBoardText.trim());
		} else if (actor == mCloseShopButton) {
			NetUtil.instance.sendMyShop(0, "");
		} else if (actor == mCountEditButton) {
			// Seeds the number dialog with the current count and the selected entry's maximum; the
			// result comes back in onModalCompleted.
			NumberInputForm.instance.updateUI(mInputCount, mMaxCount, 1, 999);
			NumberInputForm.instance.showModal(this, actor);
		} else if (actor instanceof Button) {
			int npos = mShopSlots.indexOf((Button)actor, false);
			if (npos >= 0) {
				// Only the checked transition is handled. setChecked(false) on the old selection
				// fires another change event into this method, and this guard makes that event a
				// no-op.
				if (((Button)actor).isChecked()) {
					if (mSelectedInvenSlot != null) {
						mSelectedInvenSlot.setChecked(false);
						mSelectedInvenSlot.setDisabled(false);
						mSelectedInvenSlot = null;
					}
					if (mSelectedShopSlot != null) {
						mSelectedShopSlot.setChecked(false);
						mSelectedShopSlot.setDisabled(false);
					}
					mSelectedShopSlot = (Button)actor;
					// A disabled scene2d button ignores clicks, so the selected slot cannot be
					// unchecked by tapping it again; it is re-enabled when another slot takes the
					// selection.
					mSelectedShopSlot.setDisabled(true);
					
					updateMenuUI();
				}
			} else {
				npos = mInvenSlots.indexOf((Button)actor, false);
				if (npos >= 0) {
					if (((Button)actor).isChecked()) {
						if (mSelectedShopSlot != null) {
							mSelectedShopSlot.setChecked(false);
							mSelectedShopSlot.setDisabled(false);
							mSelectedShopSlot = null;
						}
						if (mSelectedInvenSlot != null) {
							mSelectedInvenSlot.setChecked(false);
							mSelectedInvenSlot.setDisabled(false);
						}
						mSelectedInvenSlot = (Button)actor;
						mSelectedInvenSlot.setDisabled(true);

						updateMenuUI();
					}
				} else {
					npos = mEditSlots.indexOf((Button)actor, false);
					if (npos >= 0) {
						MyShopStandData stand = mStandArray.get(npos);
						// Opens the number dialog with the stand's current price; the new price
						// goes to the server in onModalCompleted.
						NumberInputForm.instance.updateUI(stand.price, 0, 0, 1000000);
						NumberInputForm.instance.showModal(this, actor);
					}
				}
			}
		}
	}
	
	/**
	 * Only replaces the data. The counts just gate whether each array is read, and the entries
	 * actually added are those in the string arrays. No UI is rebuilt here, so callers must follow
	 * with updateUI.
	 */
	public void setItems(int slotCount, int itemCount, String[] items, int standCount, String[] stands) {
		mStandSlotCount = slotCount;
		
		mItemArray.clear();
		mStandArray.clear();
		
		if (itemCount > 0 && items != null) {
			for (String text : items) {
				HaveItem msitem = new HaveItem();
				msitem.set(text);
				mItemArray.add(msitem);
			}
		}
		
		if (standCount > 0 && stands != null) {
			for (String text : stands) {
				// Each stand string is split on ':' into the columns that MyShopStandData.set
				// reads.
				String[] columns = ParseUtil.getTokens(text, ":");
				MyShopStandData msstand = new MyShopStandData();
				msstand.set(columns);
				mStandArray.add(msstand);
			}
		}
	}
	
	public void setShopItem(String[] columns) {
		MyShopStandData newstand = new MyShopStandData();
		newstand.set(columns);
		
		for (int i = 0; i < mStandArray.size; i++) {
			MyShopStandData stand = mStandArray.get(i);
			// Stands are matched by their slot field, not by list position.
			if (stand.slot == newstand.slot) {
				// Replacing in place keeps the existing button at index i valid, so only that row
				// and the totals are redrawn and the selection survives.
				mStandArray.set(i, newstand);

				Button button = mShopSlots.get(i);
				setupStandSlot(button, newstand);
				updateTotals();
				updateMenuUI();
				return;
			}
		}
		
		// A slot not yet listed is appended, which needs a full rebuild of the shop list.
		mStandArray.add(newstand);
		
		updateShopUI();
		updateMenuUI();
	}
	
	public void removeShopItem(int slot) {
		for (int i = 0; i < mStandArray.size; i++) {
			MyShopStandData stand = mStandArray.get(i);
			if (slot == stand.slot) {
				// Removal shifts the later indices, so the rows are rebuilt to keep buttons and
				// data aligned; a slot that is not listed changes nothing.
				mStandArray.removeIndex(i);

				updateShopUI();
				updateMenuUI();
				break;
			}
		}
	}
	
	public void setInvenItem(String columns) {
		HaveItem newitem = new HaveItem();
		newitem.set(columns);
		
		for (int i = 0; i < mItemArray.size; i++) {
			HaveItem item = mItemArray.get(i);
			if (item.slot == newitem.slot) {
				// A count of zero or less means the stack is gone, so it is dropped and the list
				// rebuilt; a positive count redraws just that slot.
				if (newitem.count > 0) {
					mItemArray.set(i, newitem);

					Button slot = mInvenSlots.get(i);
					setupItemSlot(slot, newitem);
				} else {
					mItemArray.removeIndex(i);
					
					updateItemUI();
					updateMenuUI();
				}
				return;
			}
		}
		
		// A new item is appended and the list rebuilt, which also clears the inventory selection.
		mItemArray.add(newitem);
		
		updateItemUI();
	}
	
	/**
	 * Fills a cloned row with the stand's icon, name, price, sold count and sales. It returns the
	 * row's price-edit button, or null when the item code is unknown; in that case the row keeps
	 * its template contents.
	 */
	public Button setupStandSlot(Button slot, MyShopStandData stand) {
		ItemTable.ItemData itemdata = ItemTable.instance.get(stand.code);
		if (itemdata != null) {
			CommonIconComplex cIcon = BiscuitImage.instance.getIconPool();
			cIcon.drawIconOption(itemdata, stand.color, stand.count, true, false, 0, stand.opt1, stand.nopt1, stand.opt2, stand.nopt2);
			cIcon.mButton.setVisible(true);
			cIcon.mButton.setDisabled(true);
			
			Table tableItem = slot.findActor("Table");
			// Cleared first so a redraw of an existing row replaces the old icon instead of adding
			// a second one.
			tableItem.clear();
			tableItem.add(cIcon.mButton).size(cIcon.mButton.getWidth(), cIcon.mButton.getHeight());
			
			Label itemname = ((Button)slot.findActor("pnlItemName")).findActor("lblNickname");
			Button pnlPrice = slot.findActor("pnlPrice");
			NumberImage itemprice = pnlPrice.findActor("niPrice");
			Button btnEdit = pnlPrice.findActor("btnEditPrice");
			Button pnlResult = slot.findActor("pnlResult");
			NumberImage resultcount = pnlResult.findActor("niResultEa");
			NumberImage resultsales = pnlResult.findActor("niResultPrice");
			itemname.setText(itemdata.name);
			// The price is shown comma-formatted; the sold count and sales amount are shown as
			// plain digits.
			itemprice.setValue(ParseUtil.commaString(stand.price));
			resultcount.setValue(String.valueOf(stand.sold));
			resultsales.setValue(String.valueOf(stand.sales));
			return btnEdit;
		}
		return null;
	}
	
	public void setupItemSlot(Button slot, HaveItem item) {
		ItemTable.ItemData itemdata = ItemTable.instance.get(item.code);
		if (itemdata != null) {
			Icon itemicon = slot.findActor("Icon");
			NumberImage itemcount = slot.findActor("niCount");
			itemicon.setDrawable(BiscuitImage.getIcon(itemdata.icon));
			Color.rgb888ToColor(itemicon.maskColor, item.color);
			itemcount.toFront();
			// A count of 1 shows no number, so only stacks display a count.
			if (item.count > 1) {
				itemcount.setValue(String.valueOf(item.count));
			} else {
				itemcount.setValue("");
			}
		}
	}
	
	/**
	 * Selections are dropped before rebuilding because the rebuild replaces the buttons they point
	 * to.
	 */
	public void updateUI() {
		mSelectedShopSlot = null;
		mSelectedInvenSlot = null;
		
		updateShopUI();
		updateItemUI();
		updateMenuUI();
	}
	
	/**
	 * Locking disables every price edit and earnings collection. Unlocking re-enables collection
	 * only when at least one stand row exists, the same rule updateShopUI applies.
	 */
	public void updateLockStatus(boolean lock) {
		for (Button button : mEditSlots) {
			// Needed because mEditSlots holds null for stands whose item data was missing.
			if (button != null) {
				button.setDisabled(lock);
			}
		}
		if (lock) {
			mGetMoneyButton.setDisabled(true);
		} else {
			if (mShopSlots.size > 0) {
				mGetMoneyButton.setDisabled(false);
			} else {
				mGetMoneyButton.setDisabled(true);
			}
		}
	}
	
	/**
	 * Everything is rebuilt from mStandArray, which invalidates the old buttons, so the shop
	 * selection is cleared first.
	 */
	public void updateShopUI() {
		mSelectedShopSlot = null;
		mShopTable.clear();
		mShopSlots.clear();
		mEditSlots.clear();
		for (int i = 0; i < mStandArray.size; i++) {
			MyShopStandData stand = mStandArray.get(i);
			Button clone = (Button)UILib.instance.cloneActor(null, mShopSlot);
			clone.setVisible(true);
			clone.addListener(this);
			Button btnEdit = setupStandSlot(clone, stand);
			mShopSlots.add(clone);
			mEditSlots.add(btnEdit);
			mShopTable.add(clone).size(clone.getWidth(), clone.getHeight());
			mShopTable.row();
		}
		updateTotals();
		// Shows the stand count and the slot limit as a pair; for example, 3 stands out of 5 slots
		// gives "3,5".
		mShopLimitImage.setValue(String.format("%d,%d", mShopSlots.size, mStandSlotCount));
		mGetMoneyButton.setDisabled(mShopSlots.size == 0);
	}
	
	/** The totals are plain int sums of sales and fee over all stands. */
	private void updateTotals() {
		int sales = 0;
		int fee = 0;
		for (MyShopStandData stand : mStandArray) {
			sales += stand.sales;
			fee += stand.fee;
		}
		mShopTotalPriceImage.setValue(String.valueOf(sales));
		mShopTotalFeeImage.setValue(String.valueOf(fee));
	}
	
	public void updateItemUI() {
		mSelectedInvenSlot = null;
		mInvenTable.clear();
		mInvenSlots.clear();

		// Two icons per row by default and five in HD or FHD modes. A row break follows every
		// colcount-th icon, so with five columns it comes after indices 4, 9, 14 and so on.
		int colcount = 2;
		switch (SogonSogonApp.instance.uiMode) {
		case HD:
		case FHD:
			colcount = 5;
			break;
		default:
			break;
		}

		for (int i = 0; i < mItemArray.size; i++) {
			HaveItem item = mItemArray.get(i);
			ItemTable.ItemData itemdata = ItemTable.instance.get(item.code);
			CommonIconComplex cIcon = BiscuitImage.instance.getIconPool();
			cIcon.drawIconOption(itemdata, item.color, item.count, false, (item.topt == 2), 0, item.opt1, item.nopt1, item.opt2, item.nopt2);
			cIcon.mButton.setVisible(true);
			cIcon.mButton.addListener(this);
			mInvenSlots.add(cIcon.mButton);

			mInvenTable.add(cIcon.mButton).size(cIcon.mButton.getWidth(), cIcon.mButton.getHeight());
			
			if (( i % colcount) == colcount - 1) {
				mInvenTable.row();
			}
		}

		// The shown count is the player's total held items, not the size of mItemArray.
		int cur = PlayerObject.instance.getHaveItems().length;
		int max = InventoryForm2.instance.maxItemCount;
		mInvenCountImage.setValue(String.format("%d,%d", cur, max));
	}
	
	public void updateMenuUI() {
		// Picking an entry preloads the count with its full amount; with nothing selected the
		// count is cleared and its edit button disabled.
		if (mSelectedShopSlot != null) {
			int npos = mShopSlots.indexOf(mSelectedShopSlot, false);
			MyShopStandData stand = mStandArray.get(npos);
			mMaxCount = stand.count;
			updateInputCount(mMaxCount);
		} else if (mSelectedInvenSlot != null) {
			int npos = mInvenSlots.indexOf(mSelectedInvenSlot, false);
			HaveItem item = mItemArray.get(npos);
			mMaxCount = item.count;
			updateInputCount(mMaxCount);
		} else {
			updateInputCount(0);
		}
		
		// Opening is allowed only if the shop is not already open, at least one stand exists, and
		// every stand has a non-zero price. For example, stands priced 100 and 0 keep it disabled.
		boolean enableShop = true;

		if (PlayerObject.instance.awayStatus == CharacterObject.eAwayStatus.AS_SHOP) {
			enableShop = false;
		}
		if (mStandArray.size == 0) {
			enableShop = false;
		}
		for (MyShopStandData stand : mStandArray) {
			if (stand.price == 0) {
				enableShop = false;
			}
		}
		mOpenShopButton.setDisabled(!enableShop);
		mCloseShopButton.setDisabled(PlayerObject.instance.awayStatus != CharacterObject.eAwayStatus.AS_SHOP);
		
		// While the shop is open, moving items and selecting stand rows are all blocked; otherwise
		// put and get each need a selection in their own list.
		if (PlayerObject.instance.awayStatus == CharacterObject.eAwayStatus.AS_SHOP) {
			mPutButton.setDisabled(true);
			mGetButton.setDisabled(true);
		} else {
			mPutButton.setDisabled(mSelectedInvenSlot == null);
			mGetButton.setDisabled(mSelectedShopSlot == null);
		}
		for (Button slot : mShopSlots) {
			// The selected row stays disabled, which keeps it from being toggled off by a second
			// tap.
			slot.setDisabled(PlayerObject.instance.awayStatus == CharacterObject.eAwayStatus.AS_SHOP || slot == mSelectedShopSlot);
		}

		if (mSelectedInvenSlot != null) {
			int npos = mInvenSlots.indexOf(mSelectedInvenSlot, false);
			if (npos >= 0) {
				HaveItem data = mItemArray.get(npos);
				if (data != null) {
					ItemTable.ItemData itemdata = ItemTable.instance.get(data.code);
					if (itemdata != null) {
						mItemNameLabel.setText(itemdata.name);
					}
				}
			}
		} else {
			mItemNameLabel.setText("");
		}
	}
	
	/**
	 * A positive value is shown and makes the count editable; zero or a negative value blanks the
	 * display and disables editing.
	 */
	public void updateInputCount(int nCount) {
		mInputCount = nCount;
		if (mInputCount > 0) {
			mCountImage.setValue(String.valueOf(mInputCount));
			mCountEditButton.setDisabled(false);
		} else {
			mCountImage.setValue("");
			mCountEditButton.setDisabled(true);
		}
	}
}
