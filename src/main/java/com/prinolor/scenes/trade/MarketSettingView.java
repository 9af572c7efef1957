/*
 * Backs the player's own market-stall window: a stall list with each entry's price and sales, a
 * grid of inventory items that can be placed on it, and a menu panel for the move count, moving
 * items in or out, and switching an entry on or off sale. Server records arrive through setItems,
 * setMarketItem, removeMarketItem and setInvenItem, and are parsed into mSettingArray and
 * mItemArray. updateMarketUI, updateItemUI and updateMenuUI rebuild the widgets from those arrays.
 * User clicks all come through changed(), which reads the current selection and count and turns
 * them into NetUtil requests. onCreate must run first, because every other method dereferences the
 * widgets it looks up.
 */
package com.prinolor.scenes.trade;

import com.prinolor.SogonSogonApp;
import com.prinolor.SogonSogonApp.eUIMODE;
import com.prinolor.avatar.HaveItem;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.biscuit.CommonIconComplex;
import com.prinolor.biscuit.CommonIconSimple;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.NumberInputForm;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.items.InventoryForm2;
import com.prinolor.tables.ItemTable;
import com.prinolor.tables.ItemTable.ItemData;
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
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

/**
 * Registers itself as the ChangeListener on every button it wires up, so one changed() method
 * handles every click.
 */
public class MarketSettingView extends ChangeListener implements IForm {
	/**
	 * Set by the constructor to the most recently constructed view.
	 */
	public static MarketSettingView instance = null; 

	private Button 			mWindow = null;
	private Button 			mChangeViewButton = null;
	
	private Button			mMarketPanel = null;
	private ScrollPane 		mMarketScrollPane = null;
	private Table			mMarketTable = null;
	/**
	 * A template that onCreate detaches from the stage; updateMarketUI clones it once per stall
	 * entry.
	 */
	private Button			mMarketSlot = null;
	/**
	 * Taken from the template's style in onCreate: the checked drawable marks an entry on sale, up
	 * marks one off sale, and down marks the selected slot.
	 */
	private Drawable 		mMarketSlotOnDrawable = null;
	private Drawable 		mMarketSlotOffDrawable = null;
	private Drawable 		mMarketSlotSelectedDrawable = null;
	
	private NumberImage 	mMarketTotalPriceImage = null;
	private NumberImage 	mMarketTotalFeeImage = null;
	private Button 			mGetMoneyButton = null;
	private NumberImage 	mMarketLimitImage = null;

	private Button 			mMenuPanel = null;
	private NumberImage 	mCountImage = null;
	private Button 			mCountEditButton = null;
	private Button 			mPutButton = null;
	private Button 			mGetButton = null;
	private Button 			mMarketOnOffButton = null;

	private Button			mInvenPanel = null;
	private Label 			mItemNameLabel = null;
	private ScrollPane 		mInvenScrollPane = null;
	private Table			mInvenTable = null;
	private NumberImage 	mInvenCountImage = null;
	
	/**
	 * After updateMarketUI runs, index i of mEditSlots, mMarketSlots and mSettingArray all refer
	 * to the same stall entry, and changed() and onModalCompleted rely on that alignment.
	 */
	private Array<Button> 			mEditSlots = new Array<Button>();
	private Array<Button> 			mMarketSlots = new Array<Button>();
	/**
	 * After updateItemUI runs, index i of mInvenSlots matches index i of mItemArray.
	 */
	private Array<Button> 			mInvenSlots = new Array<Button>();
	private Array<MarketSettingData> 	mSettingArray = new Array<MarketSettingData>();
	private Array<HaveItem> 		mItemArray = new Array<HaveItem>();
	/**
	 * changed() clears the other panel's selection whenever one is made, so at most one of these
	 * two is non-null after a click.
	 */
	private Button					mSelectedMarketSlot = null;
	private Button					mSelectedInvenSlot = null;
	/**
	 * Stall capacity from setItems; updateMenuUI enables putting only while mSettingArray.size is
	 * below it.
	 */
	private int						mMarketSlotCount = 0;	
	/**
	 * A count of 0 or less makes put and get send the whole stack, for example all 20 of a 20-item
	 * stack.
	 */
	private int						mInputCount = 0;
	/**
	 * Set from the selected entry's count and passed to NumberInputForm as the count dialog's
	 * upper value.
	 */
	private int						mMaxCount = 0;
	
	public class MarketSettingData {
		public int slot = 0;
		public String code = "";
		public int color = 0;
		public int count = 0;
		public int sold = 0;
		public int price = 0;
		public int sales = 0;
		public int fee = 0;
		public boolean show = false;

		public String opt1 = "0";
		public int nopt1 = 0;
		public String opt2 = "0";
		public int nopt2 = 0;

		/**
		 * Core fields are filled only when there are at least 9 columns, and option fields only
		 * when there are at least 13, so a 9-column record keeps opt1 and opt2 as "0" and nopt1
		 * and nopt2 as 0; show is true only when column 8 parses to 1.
		 */
		public void set(String[] columns) {
			if ( columns.length >= 9 ) {
				slot = ParseUtil.toInt( columns[0] );
				code = columns[1];
				color = ParseUtil.toInt( columns[2] );
				count = ParseUtil.toInt( columns[3] );
				sold = ParseUtil.toInt( columns[4] );
				price = ParseUtil.toInt( columns[5] );
				sales = ParseUtil.toInt( columns[6] );
				fee = ParseUtil.toInt( columns[7] );
				show = ParseUtil.toInt( columns[8] ) == 1 ? true : false;
			}
			if ( columns.length >= 13 ) {
				opt1 = columns[9];
				nopt1 = ParseUtil.toInt( columns[10] );
				opt2 = columns[11];
				nopt2 = ParseUtil.toInt( columns[12] );
			}
		}
	}
	
	public MarketSettingView() {
		instance = this;
	}
	
	@Override
	public void onCreate() {
		// Every child below is found by name under this window, so renaming a widget in the layout
		// breaks the matching cast or lookup here.
		mWindow = (Button) UILib.instance.getActor("pnlMyMarket", false);
		
		mMarketPanel = (Button)			UILib.instance.getActor( mWindow, "pnlMyList" );
		mMarketScrollPane = (ScrollPane) UILib.instance.getActor( mMarketPanel, "ScrollPane" );
		// Horizontal scrolling is switched off and vertical scrolling kept, giving a single-column
		// list.
		mMarketScrollPane.setScrollingDisabled( true, false );
		mMarketScrollPane.setSmoothScrolling(false);
		mMarketScrollPane.setCancelTouchFocus(true);		//아이템 듣을때 들썩임 방지
		mMarketTable = (Table) 			UILib.instance.getActor(mMarketPanel, "Table");
		mMarketTable.align(Align.topLeft);
		mMarketSlot = (Button) 			UILib.instance.getActor( mMarketPanel, "btnSlotItem" );
		// The template is removed so it never shows on its own; its drawables are saved first, and
		// its style is remapped so that checked shows the selected look, the same mapping
		// setupStandSlot applies to each slot.
		mMarketSlot.remove();
		mMarketSlotOnDrawable = mMarketSlot.getStyle().checked;
		mMarketSlotOffDrawable = mMarketSlot.getStyle().up;
		mMarketSlotSelectedDrawable = mMarketSlot.getStyle().down;
		mMarketSlot.getStyle().checked = mMarketSlotSelectedDrawable;
		mMarketSlot.getStyle().down = null;
		
		mMarketTotalPriceImage = (NumberImage) UILib.instance.getActor( mMarketPanel, "niTotalPrice" );
		mMarketTotalFeeImage = (NumberImage) UILib.instance.getActor( mMarketPanel, "niTotalFee" );
		mGetMoneyButton = (Button) 		UILib.instance.getActor( mMarketPanel, "btnGet" );
		mGetMoneyButton.addListener(this);
		mMarketLimitImage = (NumberImage) UILib.instance.getActor( mMarketPanel, "niShopLimit" );

		mMenuPanel = (Button) 			UILib.instance.getActor( mWindow, "pnlSelectMenu" );
		mCountImage = (NumberImage) 	UILib.instance.getActor( mMenuPanel, "niCount" );
		mCountEditButton = (Button) 	UILib.instance.getActor( mMenuPanel, "btnEditCount" );
		mCountEditButton.addListener(this);
		mPutButton = (Button) 			UILib.instance.getActor( mMenuPanel, "btnMoveL" );
		mPutButton.addListener(this);
		mGetButton = (Button) 			UILib.instance.getActor( mMenuPanel, "btnMoveR" );
		mGetButton.addListener(this);
		mMarketOnOffButton = (Button) 	UILib.instance.getActor( mMenuPanel, "btnMarketOnOff" );
		mMarketOnOffButton.addListener(this);

		mChangeViewButton = (Button) UILib.instance.getActor( mWindow, "btnMarketList" );
		mChangeViewButton.addListener(this);

		mInvenPanel = (Button) UILib.instance.getActor( mWindow, "pnlInven" );
		mItemNameLabel = (Label) UILib.instance.getActor(mInvenPanel, "lblItemName");
		mInvenScrollPane = (ScrollPane) UILib.instance.getActor(mInvenPanel, "ScrollPane");
		mInvenScrollPane.setScrollingDisabled( true, false );
		mInvenScrollPane.setSmoothScrolling(false);
		mInvenScrollPane.setCancelTouchFocus(true);		//아이템 듣을때 들썩임 방지
		mInvenTable = (Table) UILib.instance.getActor(mInvenPanel, "Table");
		mInvenTable.align(Align.topLeft);

		mInvenCountImage = (NumberImage) UILib.instance.getActor( mInvenPanel, "niHaveLimit" );
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void show() {
		mWindow.setVisible(true);
	}

	@Override
	public void hide() {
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
	public void onModalCompleted( IForm dialogform ) {
		if ( dialogform instanceof NumberInputForm ) {
			Actor actor = NumberInputForm.instance.getEventActor();
			int value = NumberInputForm.instance.getValue();
			if ( actor == mCountEditButton ) {
				updateInputCount( value );
			} else {
				// The result is -1 when the actor is not a known edit button, and then nothing is
				// sent.
				int npos = mEditSlots.indexOf((Button) actor, false);
				if ( npos >= 0 ) {
					MarketSettingData stand = mSettingArray.get(npos); 
					NetUtil.instance.sendMarketSettingCP( stand.slot, value );
				}
			}
		}
	}
	
	@Override
	public void onInputDialog(int actorid, int which, String text) {
	}
	
	/**
	 * Sends the opposite of the entry's current show flag, then sets the toggle to bValue with
	 * programmatic change events off, so this setChecked does not call changed() again.
	 */
	void sendMarketStartStop( boolean bValue ) {
		if ( mSelectedMarketSlot != null ) {
			int npos = mMarketSlots.indexOf(mSelectedMarketSlot, false );
			if ( npos >= 0 ) {
				MarketSettingData item = mSettingArray.get(npos);
				NetUtil.instance.sendMarketSettingShow( item.slot, item.show == true ? false : true );
				mMarketOnOffButton.setProgrammaticChangeEvents(false);
				mMarketOnOffButton.setChecked(bValue);
				mMarketOnOffButton.setProgrammaticChangeEvents(true);
			}
		}		
	}
	
	@Override
	public void onConfirmDialog(int actorid, int which) {
		if ( which == -2 )
			return;

		if ( actorid == 1011 ) {
			// 판매시작 
			sendMarketStartStop( true );
		}
	}

	
	@Override
	public void changed(ChangeEvent event, Actor actor) {
		if ( actor == mChangeViewButton ) {
			MarketForm.live.changeView();
		}  else
		if ( actor == mGetMoneyButton ) {		// 비축금 수령
			NetUtil.instance.sendMarketSettingC();
		} else
		if ( actor == mPutButton ) {			// 장터 등록(인벤에서 이동) 
			if ( mSelectedInvenSlot != null ) {
				int npos = mInvenSlots.indexOf(mSelectedInvenSlot, false );
				HaveItem item = mItemArray.get(npos);
				int sendcount = item.count;
				// For example, with a 20-item stack and a count of 5, only 5 are sent.
				if ( mInputCount > 0 ) sendcount = mInputCount;
				NetUtil.instance.sendMarketSettingR( item.slot, sendcount, 0 );
			}
		} else
		if ( actor == mGetButton ) {			// 인벤으로 이동(장터에서 이동) 
			if ( mSelectedMarketSlot != null ) {
				int npos = mMarketSlots.indexOf(mSelectedMarketSlot, false );
				if ( npos >= 0 ) {
					MarketSettingData item = mSettingArray.get(npos);
					int sendcount = item.count;
					if ( mInputCount > 0 ) sendcount = mInputCount;
					NetUtil.instance.sendMarketSettingU( item.slot, sendcount );
				}
			}
		} else
		if ( actor == mMarketOnOffButton ) {		// 판매 시작/중지
			sendMarketStartStop( mMarketOnOffButton.isChecked() );
		} else
		if ( actor == mCountEditButton ) {
			NumberInputForm.instance.updateUI( mInputCount, mMaxCount, 1, 999 );
			// The result returns through onModalCompleted, with this button as the event actor.
			NumberInputForm.instance.showModal( this, actor );	
		} else
		if ( actor instanceof Button ) {
			int npos = mMarketSlots.indexOf((Button) actor, false);
			if ( npos >= 0 ) {	// 장터 슬롯 중 하나를 클릭
				// Only a newly checked slot is handled. The previous selection is unchecked and
				// re-enabled, and the new slot is disabled so clicking it again does nothing.
				if ( ((Button)actor).isChecked() ) {
					if ( mSelectedInvenSlot != null )  {
						mSelectedInvenSlot.setChecked( false );
						mSelectedInvenSlot.setDisabled( false );
						mSelectedInvenSlot = null;
					}
					if ( mSelectedMarketSlot != null ) {
						mSelectedMarketSlot.setChecked( false );
						mSelectedMarketSlot.setDisabled( false );
					}
					mSelectedMarketSlot = (Button) actor;
					mSelectedMarketSlot.setDisabled( true );

					updateMenuUI();
				}
			} else {
				npos = mInvenSlots.indexOf((Button) actor, false);
				if ( npos >= 0 ) {	// 인벤토리 슬롯 중 하나를 클릭
					if ( ((Button)actor).isChecked() ) {
						if ( mSelectedMarketSlot != null ) {
							mSelectedMarketSlot.setChecked( false );
							mSelectedMarketSlot.setDisabled( false );
							mSelectedMarketSlot = null;
						}
						if ( mSelectedInvenSlot != null ) {
							mSelectedInvenSlot.setChecked( false );
							mSelectedInvenSlot.setDisabled( false );
						}
						mSelectedInvenSlot = (Button) actor;
						mSelectedInvenSlot.setDisabled( true );
						updateMenuUI();
					}
				} else {
					npos = mEditSlots.indexOf((Button) actor, false);
					if ( npos >= 0 ) {		
						MarketSettingData stand = mSettingArray.get(npos); 
						// Opens the price dialog with the entry's current price; onModalCompleted
						// maps the edit button back to this entry.
						NumberInputForm.instance.updateUI( stand.price, 0, 0, 2000000 );
						NumberInputForm.instance.showModal( this, actor );	
					}
				}
			}
		}
	}

	/**
	 * Only replaces the data arrays and does not rebuild widgets, so an update method must run
	 * afterwards before the slot arrays match the data again.
	 */
	public void setItems( int slotCount, String[] items, String[] stands ) {
		mMarketSlotCount = slotCount;
		mItemArray.clear();
		mSettingArray.clear();
		// A null or empty array leaves the list empty.
		if ( items != null && items.length > 0 ) {
			for ( String item : items ) {
				HaveItem msitem = new HaveItem();
				msitem.set(item);
				mItemArray.add(msitem);
			}
		}
		if ( stands != null && stands.length > 0 ) {
			for ( String line : stands ) {
				// Each stall record is split on ":" into the columns that MarketSettingData.set
				// reads.
				String[] columns = ParseUtil.getTokens( line, ":" );
				MarketSettingData msstand = new MarketSettingData();
				msstand.set(columns);
				mSettingArray.add(msstand);
			}
		}
	}

	public void setMarketItem( String[] columns ) {
		// 마켓에 배치된 아이템 정보 갱신
		MarketSettingData newstand = new MarketSettingData();
		newstand.set(columns);
		for ( int i=0; i<mSettingArray.size; i++ ) {
			MarketSettingData stand = mSettingArray.get(i);
			if ( stand.slot != newstand.slot ) continue;
			
			mSettingArray.set( i, newstand );
			// Relies on mMarketSlots being index-aligned with mSettingArray.
			Button button = mMarketSlots.get(i);
			setupStandSlot( button, newstand );
			updateMenuUI();			// 판매중지/판매시작 관련 처리
			return;
		}
		mSettingArray.add(newstand);
		updateMarketUI();
		updateMenuUI();
	}
	
	public void removeMarketItem( int slot ) {
		// 마켓에 배치된 아이템 정보 갱신
		for ( int i=0; i<mSettingArray.size; i++ ) {
			MarketSettingData stand = mSettingArray.get(i);
			if ( slot != stand.slot ) continue;
			
			mSettingArray.removeIndex( i );
			updateMarketUI();
			updateMenuUI();
			break;
		}
	}

	public void setInvenItem( String columns ) {
		// A matching slot with a count above 0 is replaced and redrawn in place. A count of 0 or
		// less removes the item and rebuilds the grid. An unknown slot is appended and the grid
		// rebuilt without refreshing the menu.
		HaveItem newitem = new HaveItem();
		newitem.set(columns);
		for ( int i=0; i<mItemArray.size; i++ ) {
			HaveItem item = mItemArray.get(i);
			if ( item.slot != newitem.slot ) continue;		// 슬롯 번호가 가장 중요하다
			
			if ( newitem.count > 0 ) {
				mItemArray.set( i,newitem );
				Button slot = mInvenSlots.get(i);
				updateItemSlot( slot, newitem );
			} else {
				mItemArray.removeIndex(i);
				updateItemUI();
				updateMenuUI();
			}
			return;
		}
		mItemArray.add(newitem);
		updateItemUI();
	}
	
	// 판매하기 위해 판매대에 배치된 아이템 정보를 화면에 표시 
	public Button setupStandSlot( Button slot, MarketSettingData stand ) {
		ItemData itemdata = ItemTable.instance.get(stand.code);
		if ( itemdata == null )	return null;

		if ( stand.show == true ) {
			slot.getStyle().up = mMarketSlotOnDrawable;
		} else {
			slot.getStyle().up = mMarketSlotOffDrawable;
		}
		slot.getStyle().down = null;
		slot.getStyle().checked = mMarketSlotSelectedDrawable;

		CommonIconComplex cIcon = BiscuitImage.instance.getIconPool();
		cIcon.drawIconOption(itemdata, stand.color, stand.count, false, false, 0, stand.opt1, stand.nopt1, stand.opt2, stand.nopt2);
		// The pooled icon is disabled so it only displays and does not react to clicks itself.
		cIcon.mButton.setDisabled(true);
		cIcon.mButton.setVisible(true);

		Table aTable = (Table) slot.findActor("Table");
		// Clearing first means a repeat call from setMarketItem replaces the icon instead of
		// adding a second one.
		aTable.clear();
		aTable.align(Align.topLeft);
		aTable.add( cIcon.mButton ).size( cIcon.mButton.getWidth(), cIcon.mButton.getHeight() );
		
		Button pnlItemName = (Button) slot.findActor("pnlItemName");
		Label itemname = (Label) pnlItemName.findActor("lblItemName");
		
		Button pnlPrice = (Button) slot.findActor("pnlPrice");
		NumberImage itemprice = (NumberImage) pnlPrice.findActor("niPrice");
		Button btnEditPrice = (Button) pnlPrice.findActor("btnEditPrice");
		// Price editing is blocked while the entry is on sale or empty, for example when show is
		// true or count is 0.
		UILib.setDisabled(btnEditPrice, stand.show == true || stand.count == 0);
		
		Button pnlResult = (Button) slot.findActor("pnlResult");
		NumberImage resultcount = (NumberImage)pnlResult.findActor("niResultEa");
		NumberImage resultsales = (NumberImage)pnlResult.findActor("niResultPrice");
		
		itemname.setText(itemdata.name);
		itemprice.setValue(ParseUtil.commaString(stand.price));
		resultcount.setValue(String.valueOf(stand.sold));
		resultsales.setValue(String.valueOf(stand.sales));
		
		return btnEditPrice;
	}
	
	// 인벤에서 판매(등록) 가능한 아이템 정보 표시
	public void updateItemSlot( Button slot, HaveItem item ) {
		ItemData itemdata = ItemTable.instance.get(item.code);
		if ( itemdata == null )	return;

		Icon itemicon = (Icon) slot.findActor("Icon");
		NumberImage itemcount = (NumberImage) slot.findActor("niCount");

		itemicon.setDrawable(BiscuitImage.getIcon(itemdata.icon));
		// The item's colour integer is unpacked as RGB888 into the icon's mask colour.
		Color.rgb888ToColor( itemicon.maskColor, item.color );
		// A single item shows a blank count, so only stacks of 2 or more show a number.
		if ( item.count > 1 )
			itemcount.setValue(String.valueOf(item.count));
		else 
			itemcount.setValue("");
	}

	public void updateUI() {
		// Leaves the window hidden after rebuilding; show() must be called to display it.
		hide();
		updateMarketUI();
		updateItemUI();
		updateMenuUI();
	} 

	/**
	 * Locking disables every price-edit button and the collect button; unlocking re-enables every
	 * edit button and enables collect only when the stall has entries.
	 */
	public void updateLockStatus( boolean lock ) {
		for ( Button button : mEditSlots ) {
			button.setDisabled( lock );
		}
		if ( lock == true ) {
			mGetMoneyButton.setDisabled( true );			
		} else {
			if ( mMarketSlots.size > 0 )
				mGetMoneyButton.setDisabled( false );
			else
				mGetMoneyButton.setDisabled( true );
		}
	}
	
	public void updateMarketUI() {
		// Rebuilding drops the stall selection, and the old slot widgets are discarded.
		mSelectedMarketSlot = null;
		mMarketTable.clear();
		mMarketSlots.clear();
		mEditSlots.clear();
		int sales = 0, fee = 0;
		
		for ( int i=0; i<mSettingArray.size; i++ ) {
			MarketSettingData stand = mSettingArray.get(i);
			Button clone = (Button) UILib.instance.cloneActor( null, mMarketSlot );
			clone.addListener(this);
			
			// When setupStandSlot returns null, null is still added so that mEditSlots stays
			// index-aligned.
			Button btnEdit = setupStandSlot( clone, stand );
			mMarketSlots.add(clone);
			mEditSlots.add(btnEdit);
			mMarketTable.add(clone).size(clone.getWidth(), clone.getHeight());
			mMarketTable.row();
			
			sales += stand.sales;
			fee += stand.fee;
		}
		// Totals are summed over all entries; for example, sales of 100 and 250 with fees of 10
		// and 25 show 350 and 35.
		mMarketTotalPriceImage.setValue(String.valueOf(sales));
		mMarketTotalFeeImage.setValue(String.valueOf(fee));
		// Shown as "used,capacity", for example "2,5".
		mMarketLimitImage.setValue(String.format("%d,%d", mMarketSlots.size, mMarketSlotCount));
		mGetMoneyButton.setDisabled(mMarketSlots.size != 0 ? false : true );
	}
	
	public void updateItemUI() {		// 등록 가능한 아이템 배치
		mSelectedInvenSlot = null;
		mInvenTable.clear();
		mInvenSlots.clear();
		int colcount = 5;
		// With 5 columns, the row breaks after indices 4, 9, 14 and so on; with 2 columns, after
		// 1, 3, 5 and so on.
		if ( SogonSogonApp.instance.uiMode == eUIMODE.SD ) colcount = 2;
		
		for ( int i=0; i<mItemArray.size; i++ ) {
			HaveItem item = mItemArray.get(i);
			ItemData itemdata = ItemTable.instance.get(item.code);
			Button aButton = null; 
			// Non-cash simple items use the lighter market-category icon; everything else is drawn
			// with its options.
			if ( itemdata.cashItem == false && item.isSimple() == true ) {
				CommonIconSimple sIcon = BiscuitImage.instance.getIconPoolMarketCategory();
				sIcon.drawIconSimple( itemdata, item.color, item.count, false );
				aButton = sIcon.mButton;
			} else {
				CommonIconComplex cIcon = BiscuitImage.instance.getIconPool();
				cIcon.drawIconOption(itemdata, item.color, item.count, false, false, 0, item.opt1, item.nopt1, item.opt2, item.nopt2);
				aButton = cIcon.mButton; 
			}
			aButton.setVisible(true);
			aButton.addListener(this);
			
			mInvenSlots.add(aButton);
			mInvenTable.add( aButton ).size(aButton.getWidth(), aButton.getHeight());
			if ( i > 0 && (i % colcount)==(colcount-1) ) mInvenTable.row();
		}
		
		// The left number counts all items the player holds, not just those listed here, against
		// the inventory capacity.
		int cur = PlayerObject.instance.getHaveItems().length;
		int max = InventoryForm2.instance.maxItemCount;
		mInvenCountImage.setValue(String.format("%d,%d", cur, max));
	}

	public void updateMenuUI() {
	
		// Put is enabled only when the stall has room and an inventory item is selected; with a
		// capacity of 5 and 5 entries it stays disabled.
		mPutButton.setDisabled( mSettingArray.size < mMarketSlotCount ? mSelectedInvenSlot == null : true );
		mGetButton.setDisabled( mSelectedMarketSlot == null );

		if ( mSelectedMarketSlot != null ) {		// 판매대에 그려져있는 항목에 대한 처리
			int npos = mMarketSlots.indexOf(mSelectedMarketSlot, false );
			MarketSettingData stand = mSettingArray.get(npos);
			mMaxCount = stand.count;
			updateInputCount( mMaxCount );
			mCountEditButton.setDisabled( stand.count == 0 );
		} else				
		if ( mPutButton.isDisabled() == false && mSelectedInvenSlot != null ) {	// 인벤에 그려져있는 항목에 대한 처리
			int npos = mInvenSlots.indexOf(mSelectedInvenSlot, false );
			HaveItem item = mItemArray.get(npos);		
			mMaxCount = item.count;
			updateInputCount( mMaxCount );
			mCountEditButton.setDisabled( false );
		} else {		// 아무것도 선택하지 않은 경우
			updateInputCount( 0 );
			mCountEditButton.setDisabled( true );
		}

		// 현재 슬롯이 판매중지 / 수정 가능 상태에 따른 버튼 상태 변경
		if ( mSelectedMarketSlot != null ) {
			int npos = mMarketSlots.indexOf(mSelectedMarketSlot, false );
			MarketSettingData data = mSettingArray.get(npos);
			// The sale toggle appears only for an entry with stock and a price; its check state is
			// synced to show without firing changed().
			if ( data.count > 0 && data.price > 0 ) { 
				mMarketOnOffButton.setProgrammaticChangeEvents( false );		// 체크 시 이벤트 발생되지 않도록 설정
				mMarketOnOffButton.setChecked(data.show);
				mMarketOnOffButton.setProgrammaticChangeEvents( true );
				mMarketOnOffButton.setVisible(true);
			} else {
				mMarketOnOffButton.setVisible(false);
			}
		} else {
			mMarketOnOffButton.setVisible(false);
		}
		
		if ( mSelectedInvenSlot != null ) {
			int npos = mInvenSlots.indexOf(mSelectedInvenSlot, false );
			HaveItem data = mItemArray.get(npos);
			ItemData itemdata = ItemTable.instance.get(data.code);		
			mItemNameLabel.setText(itemdata.name);
		} else {
			mItemNameLabel.setText("");
		}
	}	
	
	/**
	 * A positive count is displayed and enables count editing; 0 or less blanks the display and
	 * disables it, and updateMenuUI may then override the enabled state.
	 */
	public void updateInputCount( int nCount ) {
		mInputCount = nCount;
		if ( mInputCount > 0 ) {
			mCountImage.setValue( String.valueOf(mInputCount)  );
			mCountEditButton.setDisabled(false);
		} else {
			mCountImage.setValue("");
			mCountEditButton.setDisabled(true);
		}
	}

}
