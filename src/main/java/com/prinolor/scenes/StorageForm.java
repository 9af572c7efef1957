/*
 * Drives a window for moving items between the player's inventory and a storage, built from actors
 * looked up by name in onCreate. Server data arrives through setItems, updateInvenItem and
 * updateStorageItem, which parse rows into HaveItem lists; updateStorageUI and updateInvenUI
 * rebuild icon grids whose slot buttons line up index for index with those lists. Checking a slot
 * goes through changed, which keeps the selection on one side and calls updateMenuUI to recompute
 * fee, send count and button states. The put and get buttons turn the checked slots into NetUtil
 * requests, with a confirmation step first when mKind is 7.
 */
package com.prinolor.scenes;

import com.prinolor.SimpleString;
import com.prinolor.SogonSogonApp;
import com.prinolor.avatar.HaveItem;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.biscuit.CommonIconComplex;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.tables.ItemTable;
import com.prinolor.tables.ItemTable.ItemData;
import com.prinolor.ui.Icon;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

/**
 * Acts as the ChangeListener of every button it wires up, so changed tells buttons apart by actor
 * identity; the most recently constructed form is published in instance.
 */
public class StorageForm extends ChangeListener implements IForm
{
	public static StorageForm instance = null;
	
	private Button mWindow = null;
	private Button mCloseButton = null;
	
	private Button 			mStoragePanel = null;
	private ScrollPane 		mStorageScrollPane = null;
	private Table 			mStorageTable = null;
	private Button 			mStorageSlot = null;
	private NumberImage 	mStorageCountImage = null;
	
	private Button 			mMenuPanel = null;
	private NumberImage 	mFeeImage = null;
	private NumberImage 	mCountImage = null;
	private Button 			mCountEditButton = null;
	
	private Button			mPutButton = null;
	private Button			mGetButton = null;
	
	private Button 			mInvenPanel = null;
	private ScrollPane 		mInvenScrollPane = null;
	private Table 			mInvenTable = null;
	private NumberImage 	mInvenCountImage = null;
	
	private Label			mLabelNameStr = null;
	private Label			mLabelNameInv = null;
	
	private Button 			mPanelExpandStorage = null;
	private Button 			mBtnExpandStorage = null;
	
	private Image			imageGold = null;
	private Image			imageStar = null;
	
	/**
	 * Position i of each slot array matches position i of mStorageItems or mInvenItems, which
	 * changed, updateMenuUI and the send paths rely on to map a checked button back to its item.
	 */
	private Array<Button>	mStorageSlots = new Array<Button>();
	private Array<Button>	mInvenSlots = new Array<Button>();
	
	/**
	 * mIndex 999 selects the plain storage requests; any other value is passed as the first
	 * argument of the EX variants of the same requests.
	 */
	private int				mIndex = 999;
	/**
	 * mKind 7 switches the fee display to the star image and puts a confirmation dialog before a
	 * put; mFee is charged per checked inventory slot.
	 */
	private int				mKind = 0;
	private int				mFee = 0;
	private int 			mInvenCountMax = 0;
	private int 			mInvenCountCurrent = 0;
	public  int 			mStorageCountMax = 0;
	
	/**
	 * mInputCount is the amount each checked slot sends on the next put or get, with 0 meaning
	 * each slot's full count; mMaxCount is the keypad's upper bound.
	 */
	private int 	mInputCount = 0;
	private int 	mMaxCount = 0;
	
	private Array<HaveItem>	mInvenItems = new Array<HaveItem>();	
	private Array<HaveItem>	mStorageItems = new Array<HaveItem>();
	
	public StorageForm() {
		instance = this;
	}

	@Override
	public void onCreate() {
		mWindow = (Button)UILib.instance.getActor("nwStorage", false);
		mCloseButton = (Button)UILib.instance.getActor(mWindow, "btnClose");
		mCloseButton.addListener(this);
		
		mStoragePanel = (Button)UILib.instance.getActor(mWindow, "pnlStorage");
		
		// 창고목록
		mStorageScrollPane = (ScrollPane)UILib.instance.getActor(mStoragePanel, "ScrollPane");
		// Only vertical scrolling is allowed, and a drag that scrolls the list cancels the touch
		// on the slot under it instead of also toggling that slot.
		mStorageScrollPane.setScrollingDisabled(true, false);
		mStorageScrollPane.setSmoothScrolling(false);
		mStorageScrollPane.setCancelTouchFocus(true);
		
		
		mStorageTable = (Table)UILib.instance.getActor(mStoragePanel, "Table");
		mStorageTable.align(Align.topLeft); // top-left
		mStorageSlot = (Button)UILib.instance.getActor(mStoragePanel, "btnSlot");
		// The template slot is detached from the panel; grid icons come from the icon pool
		// instead, so it never shows in the table.
		mStorageSlot.remove();
		mStorageCountImage = (NumberImage)UILib.instance.getActor(mStoragePanel, "niHaveLimit");

		// 메뉴
		mMenuPanel = (Button)UILib.instance.getActor(mWindow, "pnlSelectMenu");
		mFeeImage = (NumberImage)UILib.instance.getActor(mMenuPanel, "niFee");
		mCountImage = (NumberImage)UILib.instance.getActor(mMenuPanel, "niCount");
		mCountEditButton = (Button)UILib.instance.getActor(mMenuPanel, "btnEditCount");
		mCountEditButton.addListener(this);
		
		mPutButton = (Button)UILib.instance.getActor(mMenuPanel, "btnMoveL");
		mPutButton.addListener(this);
		mGetButton = (Button)UILib.instance.getActor(mMenuPanel, "btnMoveR");
		mGetButton.addListener(this);
		
		// fee types..
		Button panelFee = (Button)UILib.instance.getActor(mMenuPanel, "pnlFee");
		imageGold = (Image)UILib.instance.getActor(panelFee, "imgGold");
		imageStar = (Image)UILib.instance.getActor(panelFee, "imgStar");
		
		
		// 인벤목록
		mInvenPanel = (Button)UILib.instance.getActor(mWindow, "pnlInven");
		mInvenScrollPane = (ScrollPane)UILib.instance.getActor(mInvenPanel, "ScrollPane");
		mInvenScrollPane.setScrollingDisabled(true, false);
		mInvenScrollPane.setSmoothScrolling(false);
		mInvenScrollPane.setCancelTouchFocus(true);
		mInvenTable = (Table)UILib.instance.getActor(mInvenPanel, "Table");
		mInvenTable.align(Align.topLeft); // top-left
		mInvenCountImage = (NumberImage)UILib.instance.getActor(mInvenPanel, "niHaveLimit");
		
		// 창고확장버튼...
		mPanelExpandStorage = (Button)UILib.instance.getActor(mWindow, "pnlExpandStorage");
		mBtnExpandStorage = (Button)UILib.instance.getActor(mPanelExpandStorage, "btnExpandStorage");
		mBtnExpandStorage.addListener(this);
		
		mLabelNameStr = (Label)UILib.instance.getActor(mStoragePanel, "lblItemName");
		mLabelNameInv = (Label)UILib.instance.getActor(mInvenPanel, "lblItemName");
		
		// Both slot arrays are still empty at this point, so these calls only blank the two name
		// labels.
		unselectInv();
		unselectStr();
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void show() {
		// black in
		GameScreen.instance.blackIn();
		// Raised to the front before being shown so it draws above the other actors.
		mWindow.toFront();
		mWindow.setVisible(true);
	}

	@Override
	public void hide() {
		mWindow.setVisible(false);
		
		// black out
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
		// The keypad's value replaces the send count; updateInputCount disables the edit button
		// again if that value is 0 or less.
		if( dialogform instanceof NumberInputForm) {
			updateInputCount( NumberInputForm.instance.getValue());
		}
	}
	
	@Override
	public void onInputDialog(int actorid, int which, String text) {
	}

	private void unselectInv()
	{
		for( Button button : mInvenSlots )
			button.setChecked(false);
		mLabelNameInv.setText("");
	}
	private void unselectStr()
	{
		for( Button button : mStorageSlots )
			button.setChecked(false);
		mLabelNameStr.setText("");
	}
	
	@Override
	public void onConfirmDialog(int actorid, int which) {
		// Any answer code other than -2 runs the action; id 3001 is the star-fee put confirmation
		// raised in changed.
		if( which != -2 ) {
			switch( actorid ) {
			case 3001:
				executeSend();
				break;
			}
		}
	}
	
	/**
	 * The confirmation text multiplies mFee by this slot count, not by item quantities.
	 */
	int countInvenChecked() {
		int count = 0;
		for( int i = 0; i < mInvenSlots.size; i ++) {
			Button slot = mInvenSlots.get(i);
			if( slot.isChecked())
				count ++;
		}
		return count;
	}
	/**
	 * With one slot checked, mInputCount holds the amount chosen for it; with several checked,
	 * updateMenuUI has reset it to 0, so each slot sends its full count. Example: one slot of 12
	 * lowered to 5 on the keypad sends 5.
	 */
	void executeSend() {
		for( int i = 0; i < mInvenSlots.size; i ++) {
			Button slot = mInvenSlots.get(i);
			if( slot.isChecked()) {
				HaveItem haveitem  = mInvenItems.get(i);
				int sendcount = haveitem.count;
				if( mInputCount > 0)
					sendcount = mInputCount;
				
				if( sendcount > 0 ) {
					if( mIndex == 999)
						NetUtil.instance.sendSTRPUT(haveitem.slot, sendcount );
					else
						NetUtil.instance.sendSTRPUTEX(mIndex, haveitem.slot, sendcount);
				}
			}
		}
		
		// Only the selection is dropped; the item lists stay as they are until updateInvenItem or
		// updateStorageItem apply the server's results.
		unselectInv();
		unselectStr();
	}
	
	
	@Override
	public void changed(ChangeEvent event, Actor actor) {
		if( actor == mCloseButton) {
			// Hide this window..
			this.hide();
		}
		else if( actor == mPutButton ) {
			// For kind 7 the user confirms first and onConfirmDialog then calls executeSend; if no
			// slot is checked nothing happens.
			if( mKind == 7 ) {
				int count = countInvenChecked();
				
				if( count > 0 ) {
					// Example: 3 checked slots with mFee 20 fill the format with 3 and 60.
					String text = String.format(SimpleString.instance.getString("FMT_STRPUTSTAR"), count, mFee * count);
					SogonSogonApp.instance.showConfirmDialogBox2(this, 3001, "Confirmation", text, "OK", "cancel");
				}
			}
			else
				executeSend();
		}
		else if( actor == mGetButton ) {
			// Same per-slot amount rule as executeSend, applied to storage slots, choosing
			// sendSTRGET or its EX form by mIndex.
			for( int i = 0; i < mStorageSlots.size; i ++) {
				Button slot = mStorageSlots.get(i);
				if( slot.isChecked()) {
					HaveItem haveitem = mStorageItems.get(i);
					int sendcount = haveitem.count;
					if( mInputCount > 0)
						sendcount = mInputCount;
					
					if( sendcount > 0 ) {
						if( mIndex == 999)
							NetUtil.instance.sendSTRGET(haveitem.slot, sendcount);
						else
							NetUtil.instance.sendSTRGETEX(mIndex, haveitem.slot, sendcount);
					}
				}
			}
			
			unselectInv();
			unselectStr();
		}
		else if( actor == mCountEditButton ) {
			// popup keypad
			NumberInputForm.instance.updateUI(mInputCount, mMaxCount, 1, mMaxCount);
			// The keypad opens seeded with the current count and mMaxCount, and its result comes
			// back through onModalCompleted.
			NumberInputForm.instance.showModal(this, actor);
		}
		else if( actor == mBtnExpandStorage ) {
			if( mIndex == 999)
				NetUtil.instance.sendExpandStorage();
			else
				NetUtil.instance.sendExpandStorageEx(mIndex);
		}
		else if( actor instanceof Button ) {
			// Any other button is looked up among storage slots first, then inventory slots; a
			// button in neither array is ignored.
			int npos = mStorageSlots.indexOf((Button)actor, false);
			if( npos >= 0 ) {
				// Only a newly checked slot updates the name; any change updates the menu. Checking
				// one side clears the other, so selections never span both lists.
				if( ((Button)actor).isChecked() ) {
					HaveItem haveitem = mStorageItems.get(npos);
					if( haveitem != null ) {
						ItemData itemdata = ItemTable.instance.get(haveitem.code);
						if( itemdata != null ) mLabelNameStr.setText(itemdata.name);
					}
					unselectInv();
					
					// recalculate...
					updateMenuUI();
				}
				else
					updateMenuUI();
			}
			else {
				npos = mInvenSlots.indexOf((Button)actor, false);
				if( npos >= 0 ) {
					if( ((Button)actor).isChecked() ) {
						HaveItem haveitem = mInvenItems.get(npos);
						if( haveitem != null ) {
							ItemData itemdata = ItemTable.instance.get(haveitem.code);
							if( itemdata != null ) mLabelNameInv.setText(itemdata.name);
						}
						unselectStr();
	
						// recalculate...
						updateMenuUI();
					}
					else
						updateMenuUI();
				}
			}
		}
	}
	
	public void setItems(int     index,
						 int     kind,
	   					 int     petfee,
	   					 int     maxicount,
	   					 int     curricount,
	   					 int     smaxicount,
	   					 int     scurricount,
	   					 String  invenitems[],
	   					 String  storageitems[]) {
		// Selections are cleared before the lists are replaced, so no checked slot refers to an
		// index of the old data.
		unselectInv();
		unselectStr();
		
		mIndex = index;
		mKind = kind;
		mFee = petfee;
		mInvenCountMax = maxicount;
		mInvenCountCurrent = curricount;
		
		// The storage counter later shows mStorageItems.size against this maximum.
		mStorageCountMax = smaxicount;
		
		mInvenItems.clear();
		mStorageItems.clear();
		
		if( invenitems != null ) {
			for( String item : invenitems ) {
				HaveItem haveitem = new HaveItem();
				haveitem.set(item);
				// Rows with an empty code or "0000" are skipped, so list positions and slot
				// indexes count only real items.
				if(!haveitem.code.isEmpty() && !haveitem.code.equals("0000"))
					mInvenItems.add(haveitem);
			}
		}
		
		if( storageitems != null ) {
			for( String item : storageitems ) {
				HaveItem haveitem = new HaveItem();
				haveitem.set(item);
				if(!haveitem.code.isEmpty() && !haveitem.code.equals("0000"))
					mStorageItems.add(haveitem);
			}
		}
		
		// Only the inventory counter is refreshed here; the grids and the storage counter are
		// redrawn by updateUI.
		updateCountUI();
	}
	
	private void updateCountUI()
	{
		// Example: 7 items held out of 30 gives the string "7,30".
		mInvenCountImage.setValue(String.format("%d,%d", mInvenCountCurrent, mInvenCountMax));			
	}
		
	/**
	 * Matches the parsed row to an existing entry by slot number and copies its count, or appends
	 * it as a new entry, then redraws the inventory grid and menu.
	 */
	public void updateInvenItem(String columns) {
		HaveItem changeditem = new HaveItem();
		changeditem.set(columns);
		
		boolean found = false;
		for( HaveItem haveitem : mInvenItems ) {
			if( changeditem.slot == haveitem.slot ) {
				// update
				haveitem.count = changeditem.count;

				// A count of 0 removes the entry, and the break right after stops the loop over
				// the changed array; the held counter never drops below 0.
				if( haveitem.count == 0 ) {
					mInvenItems.removeValue(haveitem, false);
					if( mInvenCountCurrent > 0 ) mInvenCountCurrent --; // 아이템이 사라진경우. 개수를 줄인다.
				}
				
				found = true;
				break;
			}
		}
		
		// An unknown slot is appended, so it takes the last grid position. Example: 7 held plus
		// one new slot gives 8.
		if( found == false ) {
			mInvenItems.add(changeditem);
			mInvenCountCurrent ++;
		}
		
		updateInvenUI();
		updateMenuUI();
	}
	
	/**
	 * Storage counterpart of updateInvenItem; no counter field is adjusted because the storage
	 * count shown comes from the list size.
	 */
	public void updateStorageItem(String columns) {
		HaveItem changeditem = new HaveItem();
		changeditem.set(columns);
		
		boolean found = false;
		for( HaveItem haveitem : mStorageItems ) {
			if( changeditem.slot == haveitem.slot ) {
				// update
				haveitem.count = changeditem.count;
				if( haveitem.count == 0 )
					mStorageItems.removeValue(haveitem, false);
				found = true;
				break;
			}
		}
		
		if( found == false )
			mStorageItems.add(changeditem);
	
		updateStorageUI();
		updateMenuUI();
	}
	
	public void updateUI() {
		updateStorageUI();
		updateInvenUI();
		updateMenuUI();
	}
	
	void setupSlot(Button slot, HaveItem haveitem) {
		if( slot != null && haveitem != null) {
			Icon icon = (Icon)slot.findActor("Icon");
			
			// 아이콘 업데이트
			if( icon != null ) {
				String iconname = ItemTable.instance.getIcon(haveitem.code.toUpperCase());
				icon.setDrawable(BiscuitImage.getIcon(iconname));
				
				Color.rgb888ToColor(icon.maskColor, haveitem.color);
			}
			
			// 개수 업데이트
			NumberImage nicount = (NumberImage)slot.findActor("niCount");
			if( nicount != null ) {
				if( haveitem.count > 1 )
					nicount.setValue(String.valueOf(haveitem.count));
				else
					nicount.setValue("");
			}
		
			// 별 타이머 아이템 표시  - 아이템 데이터가 있는 경우.
			Image imgCash = (Image)slot.findActor("imgStar");
			Image imgTime = (Image)slot.findActor("imgTime");
			
			ItemData itemdata = ItemTable.instance.get(haveitem.code);
			if( itemdata != null ) {
				imgCash.setVisible(itemdata.cashItem);
				imgTime.setVisible(itemdata.timeItem);
			}
			else {
				imgCash.setVisible(false);
				imgTime.setVisible(false);
			}
		}
	}
	
	/**
	 * Clearing the table and the slot array together keeps the index pairing; each item gets a
	 * pooled icon drawn from its table data, colour, count and options.
	 */
	public void updateStorageUI() {
		mStorageTable.clear();
		mStorageSlots.clear();
		
		int col = 0;
		int colmax = 3;
		// Example: in HD mode with 7 items, row() follows the 5th icon, giving rows of 5 and 2; a
		// mode not listed keeps 3 columns.
		switch( SogonSogonApp.instance.uiMode ) {
		case SD:	colmax = 3;		break;
		case HD:  	colmax = 5; 	break;
		case FHD: 	colmax = 4; 	break;
		default:	break;
		}
		
		for( HaveItem haveitem : mStorageItems ) {
			ItemData itemdata = ItemTable.instance.get(haveitem.code);			
			
			// 기본 아이콘 설정하기...
			CommonIconComplex cIcon = BiscuitImage.instance.getIconPool();
			cIcon.drawIconOption(itemdata, haveitem.color, haveitem.count, false, haveitem.topt == 2, 0, haveitem.opt1, haveitem.nopt1, haveitem.opt2, haveitem.nopt2);
			cIcon.mButton.setVisible(true);
			// Each new button reports to changed, where it is recognised by its position in
			// mStorageSlots.
			cIcon.mButton.addListener(this);
			mStorageTable.add(cIcon.mButton).size(cIcon.mButton.getWidth(), cIcon.mButton.getHeight());
			
			col++;
			if( col % colmax == 0 ) {
				mStorageTable.row();
			}
			mStorageSlots.add(cIcon.mButton);				
		}
		
		mStorageCountImage.setValue(String.format("%d,%d", mStorageItems.size, mStorageCountMax));		
	}
	
	/**
	 * Same grid layout as updateStorageUI, but the counter comes from mInvenCountCurrent rather
	 * than the list size.
	 */
	public void updateInvenUI() {
		mInvenTable.clear();
		mInvenSlots.clear();

		int col = 0;
		int colmax = 3;
		switch( SogonSogonApp.instance.uiMode ) {
		case SD:	colmax = 3;		break;
		case HD:  	colmax = 5; 	break;
		case FHD: 	colmax = 4; 	break;
		default:	break;
		}
		
		for( HaveItem haveitem : mInvenItems ) {
			ItemData itemdata = ItemTable.instance.get(haveitem.code);		
			
			// 기본 아이콘 설정하기...
			CommonIconComplex cIcon = BiscuitImage.instance.getIconPool();
			cIcon.drawIconOption(itemdata, haveitem.color, haveitem.count, false, haveitem.topt == 2, 0, haveitem.opt1, haveitem.nopt1, haveitem.opt2, haveitem.nopt2);
			cIcon.mButton.setVisible(true);
			cIcon.mButton.addListener(this);
			
			col++;
			
			mInvenTable.add(cIcon.mButton).size(cIcon.mButton.getWidth(), cIcon.mButton.getHeight());
			if( col % colmax == 0 ) {
				mInvenTable.row();
			}
			mInvenSlots.add(cIcon.mButton);
		}
		
		updateCountUI();
	}
	
	public void updateMenuUI() {
		int selectedstoragecount = 0;
		int selectedinvencount = 0;
		int storagecount = 0;
		int invencount = 0;
		
		for( int i = 0; i < mStorageSlots.size; i ++ ) {
			Button slot = mStorageSlots.get(i);
			if( slot.isChecked()) {
				HaveItem item = mStorageItems.get(i);
				storagecount += item.count;
				selectedstoragecount ++;
			}
		}
		
		for( int i = 0; i < mInvenSlots.size; i ++ ) {
			Button slot = mInvenSlots.get(i);
			if( slot.isChecked()) {
				HaveItem item = mInvenItems.get(i);
				invencount += item.count;
				selectedinvencount ++;
			}
		}
		
		// fee types
		if( mKind == 7 ) {
			imageGold.setVisible(false);
			imageStar.setVisible(true);
		}else{
			imageGold.setVisible(true);
			imageStar.setVisible(false);
		}
		// Fee counts checked slots, not quantities: 2 slots at mFee 15 show 30 whatever the item
		// counts.
		int fee = selectedinvencount * mFee;
		mFeeImage.setValue(String.valueOf(fee));
		
		// Only a single checked slot on one side fixes a count: one storage slot holding 12 sets
		// both max and input to 12. Any other mix sets them to 0, which disables the edit button
		// and makes sends use full counts.
		if( selectedstoragecount == 1 && selectedinvencount == 0 ) {
			mMaxCount = storagecount;
			updateInputCount(storagecount);
		}
		else if( selectedinvencount == 1 && selectedstoragecount == 0 ) {
			mMaxCount = invencount;
			updateInputCount(invencount);
		}
		else {
			mMaxCount = 0;
			updateInputCount(0);
		}

		// 왼쪽 버튼은 인벤에서 체크된게 있으면 활성화 시켜준다...
		mPutButton.setDisabled(true);
		if( selectedinvencount > 0 )
			mPutButton.setDisabled(false);
		
		// 오른쪽 버튼은 창고에서 체크된게 있으면 활성화시켜준다.
		mGetButton.setDisabled(true);
		if( selectedstoragecount > 0 )
			mGetButton.setDisabled(false);
	}
	
	/**
	 * A positive count is shown and enables the keypad button; 0 or less blanks the display and
	 * disables it.
	 */
	public void updateInputCount(int nCount) {
		mInputCount = nCount;
		if( mInputCount > 0 ) {
			mCountImage.setValue(String.valueOf(mInputCount));
			mCountEditButton.setDisabled(false);
		}else {
			mCountImage.setValue("");
			mCountEditButton.setDisabled(true);
		}
	}
}
