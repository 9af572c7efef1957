/*
 * Runs the player's inventory window. onCreate looks up the widgets from a named UI layout and
 * registers this object as the change listener on the window's buttons. updateUI then rebuilds the
 * equipped-item row, the owned-item grid filtered by category tab, the detail panel and the count
 * readouts, all from PlayerObject state. Slot clicks pass through changed() into
 * changeSelectedSlot, useItem, or the item-target mode that beginSelectItemMode opens and
 * endSelectItemMode closes; both send requests through NetUtil. Confirmation dialogs report back
 * to onConfirmDialog, where the dialog id picks the request. Slot buttons map to items by list
 * index, and onCreate must run before show, hide or any update method.
 */
package com.prinolor.scenes.items;

import com.prinolor.SimpleString;
import com.prinolor.SogonSogonApp;
import com.prinolor.avatar.AvatarObject;
import com.prinolor.avatar.EquipItem;
import com.prinolor.avatar.HaveItem;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.biscuit.CommonIconComplex;
import com.prinolor.biscuit.CommonIconMid;
import com.prinolor.common.Output;
import com.prinolor.common.StringEnum;
import com.prinolor.common.eDirection;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.SceneManager;
import com.prinolor.scenes.common.ConfirmDialogForm;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.scenes.shop.ShopForm;
import com.prinolor.tables.ItemTable;
import com.prinolor.ui.Icon;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

public class InventoryForm2 extends ChangeListener implements IForm {
	/**
	 * Set by the constructor, so it always refers to the most recently constructed form.
	 */
	public static InventoryForm2 instance = null;

	/**
	 * Zero means unset: updateCountUI replaces zero with 50 here and with 20 for maxEquipCount
	 * before displaying them.
	 */
	public int maxItemCount = 0;
	public int maxEquipCount = 0;

	
	/**
	 * When true, update() counts countSec down once per wall-clock second; updateDetailUI turns it
	 * on only for a time-limited item with less than four days left.
	 */
	private boolean mTwinkle;//깜빡임
	
	private Button mWindow = null;
	private Button mCloseButton = null;

	private Button mAvatarView = null;
	private Button mNudeButton = null;
	private Button mZoomInButton = null;
	private Button mZoomOutButton = null;
	private Image mAvatarImage = null;

	private Button mEquipView = null;
	/**
	 * Taken crosswise from the panel style: the normal look is the style's checked drawable and
	 * the highlighted look is its up drawable. updateDetailUI writes one of them into up and
	 * clears checked.
	 */
	private Drawable mEquipViewNormal = null;
	private Drawable mEquipViewChecked = null;
	private ScrollPane mEquipScrollPane = null;
	private Table mEquipTable = null;
	private Button mEquipSlot = null;
	/**
	 * Index i holds the button for PlayerObject.getEquipItems()[i]; updateEquipUI rebuilds it, and
	 * index lookups elsewhere depend on that order still matching.
	 */
	private Array<Button> mEquipSlots = new Array<>(); 
	private Button buttonItemDetail = null;

	private Button mItemView = null;
	private Drawable mItemViewNormal = null;
	private Drawable mItemViewChecked = null;
	private ScrollPane mItemScrollPane = null;
	private Table mItemTable = null;
	/**
	 * mItemSlots and mItemItems are parallel lists filled together, so the same index gives a
	 * button and its item. Because tab filtering skips items, an index here need not match the
	 * player's full item array.
	 */
	private Array<Button> mItemSlots = new Array<>();
	private Array<HaveItem> mItemItems = new Array<>();

	private Button mDetailView = null;
	private Button mNoSelectPanel = null;
	private Button mDetailPanel = null;
	private Table mDetailTable = null;
	private Label mDetailNameLabel = null; 
	private NumberImage niOption = null;
	private Button mWearOnButton = null;
	private Button mWearOffButton = null;
	private Button mUseButton = null;
	private Button mCancelButton = null;
	private Button mDeleteButton = null;

	private NumberImage mEquipLimitImage = null;
	private NumberImage mHaveLimitImage = null;

	/**
	 * The selected slot button from either slot list, or null when nothing is selected.
	 */
	private Button mSelectedSlot = null;
	private Button mPanelExpand = null;
	private Button mExpand = null;

	/**
	 * True between beginSelectItemMode and endSelectItemMode; mSourceSlot keeps the inventory slot
	 * id of the item that opened the mode.
	 */
	private boolean mSelectItemMode = false;
	private int mSourceSlot = 0;

	private AvatarObject mAvatarObject = null;

	/**
	 * mZoomValue becomes the avatar's drawScale. Zoom-in lowers it but not below mZoomMax, and
	 * zoom-out raises it but not above mZoomMin, so mZoomMax is the lower bound.
	 */
	private float mZoomValue = 0.5f;
	private float mZoomMax = 0.32f;
	private float mZoomMin = 1.00f;
	
	private Button mPanelLimit = null;
	private NumberImage mNumberLimit = null;
	private Image mImageDays = null;
	
	private Table tableTab = null;
	private Button buttonAll = null;
	private Button buttonWear = null;
	private Button buttonAcc = null;
	private Button buttonHair = null;
	private Button buttonUse = null;
	/**
	 * Remaining seconds of the selected time-limited item, copied from its times field.
	 */
	private int	mTimes = 0;
	/**
	 * Per-category item counts indexed by ShopForm.filterTabMarket's result; updateUITab reads
	 * only entries 0 to 4.
	 */
	private int[] tabArray = new int[9];
	private Button buttonCurrentTab = null;
	private Array<Button> buttonTabs = new Array<>();
	
	private int countSec = 0;			// 카운트다운 할 시간
	private long lastSec = 0;			// 마지막으로 기록한 초
	/**
	 * Shown as "cur,max" in niOption; updateCountUI treats a maxOption of 0 as 5.
	 */
	public int curOption = 0;
	public int maxOption = 0;

	public InventoryForm2() {
		instance = this;
	}
	@Override
	public void onCreate() {

		// Only SD changes the zoom range (start 0.7, floor 0.6); FHD and every other mode use
		// start 0.5 and floor 0.32.
		switch(SogonSogonApp.instance.uiMode) {
			case SD: {
				mZoomValue = 0.7f;
				mZoomMax = 0.60f;
				mZoomMin = 1.00f;
			} break;
			case FHD: {
				mZoomValue = 0.5f;
				mZoomMax = 0.32f;
				mZoomMin = 1.00f;
			} break;
			default: {
				mZoomValue = 0.5f;
				mZoomMax = 0.32f;
				mZoomMin = 1.00f;
			} break;
		}

		// Offscreen avatar whose drawable render() copies into mAvatarImage every frame.
		mAvatarObject = new AvatarObject(Color.CLEAR, true);

		mWindow = (Button)UILib.instance.getActor("nwInventory2", false);

		mCloseButton = (Button)UILib.instance.getActor(mWindow, "btnClose");
		mCloseButton.addListener(this);

		mAvatarView = (Button)UILib.instance.getActor(mWindow, "pnlAvatarView");

		mNudeButton = (Button)UILib.instance.getActor(mAvatarView, "btnNude");
		mNudeButton.addListener(this);

		mZoomInButton = (Button)UILib.instance.getActor(mAvatarView, "btnZoomin");
		mZoomInButton.addListener(this);

		mZoomOutButton = (Button)UILib.instance.getActor(mAvatarView, "btnZoomout");
		mZoomOutButton.addListener(this);

		mAvatarImage = (Image)UILib.instance.getActor(mAvatarView, "imgAvatarView");
		mAvatarImage.setScaling(Scaling.none);
		mAvatarImage.setTouchable(Touchable.enabled);
		// Turns the preview avatar toward the side of the image that was touched, measured from
		// the image centre in stage coordinates.
		mAvatarImage.addListener(
				new InputListener() {
					@Override
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

						boolean bEat = false;

						Actor actor = event.getTarget();
						if(actor == mAvatarImage){
							float sx = event.getStageX();
							float sy = event.getStageY();

							eDirection e = eDirection.DIR_MAX;

							Vector2 vCenter = actor.localToStageCoordinates(
									new Vector2(
											mAvatarImage.getWidth()/2f,
											mAvatarImage.getHeight()/2f
											));

							// The larger axis distance picks the direction. With the centre at
							// (100,100), a touch at (130,110) gives |dx|=30 > |dy|=10 and sx > cx,
							// so DIR_RIGHT. Equal distances go to the vertical branch, and a touch
							// exactly on the centre leaves DIR_MAX, so the avatar does not turn.
							if(Math.abs(vCenter.x-sx) > Math.abs(vCenter.y-sy)){
								if(sx < vCenter.x){
									e = eDirection.DIR_LEFT;
								}else
								if(sx > vCenter.x){
									e = eDirection.DIR_RIGHT;
								}
							}else{
								if(sy < vCenter.y){
									e = eDirection.DIR_DOWN;
								}else
								if(sy > vCenter.y){
									e = eDirection.DIR_UP;
								}
							}

							if(e != eDirection.DIR_MAX){
								// Keeps the current action and changes only the facing.
								mAvatarObject.setNextAction(mAvatarObject.getAction(), e);
							}

							// Every touch on the image is consumed, including one on the exact
							// centre.
							bEat = true;
						}

						return bEat;
					}
		});

		mEquipView = (Button)UILib.instance.getActor(mWindow, "pnlEquip");
		mEquipViewNormal = mEquipView.getStyle().checked;
		mEquipViewChecked = mEquipView.getStyle().up;

		mEquipScrollPane = (ScrollPane)UILib.instance.getActor(mEquipView, "ScrollPane");
		mEquipScrollPane.setCancelTouchFocus(true);
		// The equipped-item row scrolls only horizontally.
		mEquipScrollPane.setScrollingDisabled(false, true);
		mEquipScrollPane.setSmoothScrolling(false);
		mEquipTable = (Table)UILib.instance.getActor(mEquipView, "Table");
		mEquipTable.align(Align.topLeft);
		// The template slot is detached from the panel so that it does not display.
		mEquipSlot = (Button)UILib.instance.getActor(mEquipView, "btnSlot", false);
		mEquipSlot.remove();
		niOption = (NumberImage)UILib.instance.getActor(mEquipView, "niOptionLimit");

		mItemView = (Button)UILib.instance.getActor(mWindow, "pnlItem");
		mItemViewNormal = mItemView.getStyle().checked;
		mItemViewChecked = mItemView.getStyle().up;


		Button panelItemList = (Button)UILib.instance.getActor(mItemView, "pnlItemList");
		mItemScrollPane = (ScrollPane)UILib.instance.getActor(panelItemList, "ScrollPane");
		mItemScrollPane.setCancelTouchFocus(true);
		// SD lays the owned items out in two rows that scroll sideways; other modes use five
		// columns that scroll vertically.
		if (SogonSogonApp.instance.uiMode == SogonSogonApp.eUIMODE.SD) {
			mItemScrollPane.setScrollingDisabled(false, true);
		} else {
			mItemScrollPane.setScrollingDisabled(true, false);
		}
		mItemScrollPane.setSmoothScrolling(false);

		mItemTable = (Table)UILib.instance.getActor(mItemScrollPane, "Table");
		mItemTable.align(Align.topLeft);

		// 탭 버튼들 처리
		tableTab = (Table)UILib.instance.getActor(mItemView, "Table");
		buttonAll = (Button)UILib.instance.getActor(tableTab, "tabAll");
		buttonWear = (Button)UILib.instance.getActor(tableTab, "tabUpwear");
		buttonAcc = (Button)UILib.instance.getActor(tableTab, "tabAcc");
		buttonHair = (Button)UILib.instance.getActor(tableTab, "tabHair");
		buttonUse = (Button)UILib.instance.getActor(tableTab, "tabUseItem");

		buttonAll.addListener(this);
		buttonWear.addListener(this);
		buttonAcc.addListener(this);
		buttonHair.addListener(this);
		buttonUse.addListener(this);

		// All is the starting tab, matching the initial filterTab of 0.
		buttonCurrentTab = buttonAll;

		// Listed in filterTab order: All 0, Hair 1, Wear 2, Acc 3, Use 4, as assigned in
		// changed().
		buttonTabs.add(buttonAll);
		buttonTabs.add(buttonHair);
		buttonTabs.add(buttonWear);
		buttonTabs.add(buttonAcc);
		buttonTabs.add(buttonUse);

		tableTab.align(Align.topLeft);
		// Emptied here; updateUITab adds back All plus only the tabs whose category has items.
		tableTab.clear();


		mDetailView = (Button)UILib.instance.getActor(mWindow, "pnlInfoView");
		mDetailPanel = (Button)UILib.instance.getActor(mWindow, "pnlDetail");
		// The placeholder that updateDetailUI shows whenever no slot is selected.
		mNoSelectPanel = (Button)UILib.instance.getActor(mWindow, "pnlNoSelect", false);
		mDetailTable = (Table)UILib.instance.getActor(mDetailPanel, "Table");
		mDetailTable.align(Align.topLeft);
		mDetailNameLabel = (Label)UILib.instance.getActor(mDetailView, "lblName");

		buttonItemDetail = (Button)UILib.instance.getActor(mDetailPanel, "btnDetail");
		buttonItemDetail.addListener(this);

		mPanelLimit = (Button)UILib.instance.getActor(mDetailPanel, "pnlLimit");
		mNumberLimit = (NumberImage)UILib.instance.getActor(mPanelLimit, "niDays");
		mImageDays = (Image)UILib.instance.getActor(mPanelLimit, "imgDays");
		
		mWearOnButton = (Button)UILib.instance.getActor(mDetailView, "btnWear", false);
		mWearOnButton.addListener(this);

		mWearOffButton = (Button)UILib.instance.getActor(mDetailView, "btnRemove", false);
		mWearOffButton.addListener(this);

		mUseButton = (Button)UILib.instance.getActor(mDetailView, "btnUseItem", false);
		mUseButton.addListener(this);

		mCancelButton = (Button)UILib.instance.getActor(mDetailView, "btnCancel", false);
		mCancelButton.addListener(this);

		mDeleteButton = (Button)UILib.instance.getActor(mDetailView, "btnDelete", false);
		mDeleteButton.addListener(this);

		mEquipView.setTouchable(Touchable.childrenOnly);
		mItemView.setTouchable(Touchable.childrenOnly);

		mEquipLimitImage = (NumberImage)UILib.instance.getActor(mWindow, "niEquipLimit");
		mHaveLimitImage = (NumberImage)UILib.instance.getActor(mWindow, "niHaveLimit");

		mPanelExpand = (Button)UILib.instance.getActor(mWindow, "pnlExpandInven");
		mExpand = (Button)UILib.instance.getActor(mPanelExpand, "btnExpandInven");
		// The listener is attached only when the layout supplies the expand button.
		if(mExpand != null){
			mExpand.addListener(this);
		}
		mTwinkle = false;
		mTimes = 0;
	}

	@Override
	public void onDestroy() {
		// Disposes the avatar and drops the reference.
		if(mAvatarObject != null){
			mAvatarObject.dispose();
			mAvatarObject = null;
		}
	}

	@Override
	public void show() {
		// Starts the game screen's blackIn and brings the window to the front before showing it.
		GameScreen.instance.blackIn();

		mWindow.toFront();
		mWindow.setVisible(true);
	}

	@Override
	public void hide() {

		// The old avatar is disposed and a fresh empty one is created, so the next updateAvatarUI
		// clones into a clean object.
		mAvatarObject.dispose();
		mAvatarObject = new AvatarObject(Color.CLEAR, true);

		mWindow.setVisible(false);
		GameScreen.instance.blackOut();
	}

	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
		// The zoom is reapplied every frame, so changing mZoomValue takes effect on the next
		// render without any other call.
		if(isVisible()){
			mAvatarObject.drawScale = mZoomValue;
			mAvatarObject.render(camera, sb, fDeltaTime);
			mAvatarImage.setDrawable(mAvatarObject.getDrawable());
		}
	}

	@Override
	public void update(float fDeltaTime) {
		if(isVisible()){
			mAvatarObject.update(fDeltaTime);
		}
		// The countdown runs whether or not the window is visible. It steps once for each update
		// that sees a new whole second, so a three-second gap between updates removes only one
		// second.
		if (mTwinkle == true) {
			long cur = System.currentTimeMillis() / 1000;
			if (cur != lastSec) {
				lastSec = cur;
				if (countSec > 0) {
					countSec--;
					updateTimer();
				}
			}
		}
	}

	@Override
	public boolean isVisible() {
		// Reports false until onCreate has found the window.
		return mWindow != null ? mWindow.isVisible() : false;
	}

	@Override
	public void setPosition(float x, float y) {
	}

	/**
	 * Fills a slot's icon, tinted through a mask colour unpacked from a 0xRRGGBB int, and its
	 * count, star and time marks. The code is upper-cased before the icon lookup. A count of 1 or
	 * less leaves the count blank, so only stacks of 2 or more show a number.
	 */
	void setSlotIcon_(Button slot, String code, int color, int count, boolean isCash, boolean isTime) {
		if (slot != null) {
			Icon icon = (Icon)slot.findActor("Icon");
			if (icon != null) {
				icon.setScaling(Scaling.none);

				String iconname = ItemTable.instance.getIcon(code.toUpperCase());

				Color.rgb888ToColor(icon.maskColor, color);
				icon.setDrawable(BiscuitImage.getIcon(iconname));
			}
			NumberImage image = (NumberImage)slot.findActor("niCount");
			if (image != null) {
				image.toFront();
				if (count > 1) {
					image.setValue(String.valueOf(count));
				} else {
					image.setValue("");
				}
			}
			Image imgCash = (Image)slot.findActor("imgStar");
			imgCash.setVisible(isCash);

			Image imgTime = (Image)slot.findActor("imgTime");
			imgTime.setVisible(isTime);
		}
	}

	/**
	 * Clears select mode and the selection, then rebuilds everything. updateEquipUI and
	 * updateInvenUI each refresh the counts too, so the final updateCountUI runs after the detail
	 * panel.
	 */
	public void updateUI() {
		mSelectItemMode = false;
		mSelectedSlot = null;

		updateEquipUI();
		updateInvenUI();
		updateDetailUI(true);
		updateCountUI();
	}

	public void updateCountUI() {
		if(this.maxEquipCount==0) {
			this.maxEquipCount = 20;
		}

		// Formatted as "equipped,max"; for example, 3 equipped items with the default maximum give
		// "3,20".
		String text = String.format("%d,%d",
				mEquipSlots.size,
				this.maxEquipCount);
		mEquipLimitImage.setValue(text);

		if(this.maxItemCount==0) {
			this.maxItemCount = 50;
		}

		// Uses the total number of owned items, not the number shown under the current tab.
		text = String.format("%d,%d", this.getItemCountAll(), this.maxItemCount);
		mHaveLimitImage.setValue(text);

		if(this.maxOption == 0) {
			this.maxOption = 5;
		}
		text = String.format("%d,%d", this.curOption, this.maxOption);
		niOption.setValue(text);
	}

	public void updateAvatarUI() {
		PlayerObject.instance.cloneAvatar(mAvatarObject);
	}

	/**
	 * Reclones the avatar, then rebuilds the equipped row with one pooled icon per equipped item.
	 * Simple items use the mid-size shop icon; others use the complex icon with two option pairs,
	 * and topt==2 marks them time-limited.
	 */
	public void updateEquipUI() {
		updateAvatarUI();

		mEquipTable.clear();
		mEquipSlots.clear();

		EquipItem[] equipitems = PlayerObject.instance.getEquipItems();
		for(int i=0;i<equipitems.length;i++){
			EquipItem equipitem = equipitems[i];

			ItemTable.ItemData itemdata = ItemTable.instance.get(equipitem.code);

			Button aButton = null;
			if(equipitem.isSimple()) {
				CommonIconMid sIcon = BiscuitImage.instance.getIconPoolShop();
				sIcon.drawIconMid(
						itemdata,
						equipitem.color,
						1,
						false,
						false,
						0
				);
				aButton = sIcon.mButton;
			} else {
				CommonIconComplex cIcon = BiscuitImage.instance.getIconPool();
				cIcon.drawIconOption(
						itemdata,
						equipitem.color,
						1,
						false,
						equipitem.topt==2,  //기간제
						0,
						equipitem.opt1,
						equipitem.nopt1,
						equipitem.opt2,
						equipitem.nopt2
				);
				aButton = cIcon.mButton;
			}
			aButton.setVisible(true);
			aButton.addListener(this);
			mEquipSlots.add(aButton);

			// The row never breaks, so equipped items form a single horizontal line.
			mEquipTable.add(aButton)
					.width(aButton.getWidth())
					.height(aButton.getHeight())
					.pad(1);
		}

		updateCountUI();
	}

	/**
	 * Resets all nine counters and tallies every owned item by the category derived from the first
	 * character of its code; filterTab does not apply here.
	 */
	public void calcTabArray() {
		HaveItem[] haveitems = PlayerObject.instance.getHaveItems();
		// 탭 카운트 계산
		for (int i = 0; i < tabArray.length; i++)
			tabArray[i] = 0;
		for (int i = 0; i < haveitems.length; i++) {
			int cat = ShopForm.filterTabMarket(haveitems[i].code.charAt(0));
			tabArray[cat]++;
		}
	}

	/**
	 * Counts items that pass the current tab, where tab 0 passes everything. Unlike
	 * updateInvenCells, it also counts items missing from ItemTable.
	 */
	int countItemFilter(HaveItem[] haveitems) {
		int count = 0;

		for (int i = 0; i < haveitems.length; i++) {
			int category = ShopForm.filterTabMarket(haveitems[i].code.charAt(0));

			if (filterTab == 0 || filterTab == category)
				count++;
		}
		return count;
	}

	/**
	 * 0 shows every owned item; 1 to 4 keep only items whose filterTabMarket category equals it.
	 */
	int filterTab = 0;
	/**
	 * While true, changed() ignores slot buttons, so setChecked calls made by the code itself do
	 * not act as user selections.
	 */
	boolean justRightOn = false;
	/**
	 * Rebuilds cells and counts, then the tab bar, whose counters are recomputed from all owned
	 * items.
	 */
	public void updateInvenUI() {
		updateInvenCells();
		updateCountUI();
		updateUITab();
	}

	public void updateInvenCells() {
		mItemTable.clear();
		mItemSlots.clear();
		mItemItems.clear();
		// wc is the number of cells per row and ic the number placed so far. In SD, wc is the
		// filtered count halved and rounded up, so 7 items give wc=4: a row break after 4 cells,
		// then 3 more.
		int wc = 5;
		int ic = 0;
		HaveItem[] haveitems = PlayerObject.instance.getHaveItems();
		if (SogonSogonApp.instance.uiMode == SogonSogonApp.eUIMODE.SD) {
			wc = (countItemFilter(haveitems) + 1) / 2;
		}

		for(int i=0;i<haveitems.length;i++){
			HaveItem haveitem = haveitems[i];

			ItemTable.ItemData itemdata = ItemTable.instance.get(haveitem.code);

			// Items unknown to ItemTable are logged and get no cell, so neither parallel list
			// holds them.
			if(itemdata==null) {
				Output.print("InventoryForm2.updateInvenUI itemdata=null " + haveitem.code);
				continue;
			}

			int category = ShopForm.filterTabMarket(haveitems[i].code.charAt(0));

			if (filterTab != 0 && filterTab != category)
				continue;

			Button aButton = null;
			if(haveitem.isSimple()){
				CommonIconMid sIcon = BiscuitImage.instance.getIconPoolShop();
				sIcon.drawIconMid(
						itemdata,
						haveitem.color,
						haveitem.count,
						false,
						false,
						0
				);
				aButton = sIcon.mButton;
			} else {
				CommonIconComplex cIcon = BiscuitImage.instance.getIconPool();
				cIcon.drawIconOption(
						itemdata,
						haveitem.color,
						haveitem.count,
						false,
						haveitem.topt==2,
						0,
						haveitem.opt1,
						haveitem.nopt1,
						haveitem.opt2,
						haveitem.nopt2
				);
				aButton = cIcon.mButton;
			}

			aButton.setVisible(true);
			aButton.addListener(this);

			boolean bEnabled = true;
			if(this.mSelectItemMode) {
				if (!itemdata.enabledyeing) {
					bEnabled = false;
				} else {
					switch (itemdata.classkind) {
						case ITEMCLASS_CLOTH:
						case ITEMCLASS_FLY:
						case ITEMCLASS_NOFLY:
							break;
						case ITEMCLASS_MO:
							break;
						default:
							break;
					}
				}
			}

			// Both lists are appended at the same point, which keeps their indices aligned.
			mItemSlots.add(aButton);

			mItemItems.add(haveitem);

			mItemTable.add(aButton)
					.width(aButton.getWidth())
					.height(aButton.getHeight())
					.pad(1);

			// Starts a new table row after every wc cells.
			ic++;
			if (ic % wc == 0) {
				mItemTable.row();
			}
		}
	}

	/**
	 * Creates a new single-check ButtonGroup each time and re-adds All plus each category tab that
	 * has items, with its count written into the tab's niCount. The tab matching filterTab is then
	 * checked.
	 */
	public void updateUITab() {
		tableTab.clear();
		calcTabArray();

		ButtonGroup<Button> buttonGroupTab = new ButtonGroup<>(buttonAll);
		buttonGroupTab.uncheckAll();
		buttonGroupTab.setMaxCheckCount(1);
		Button[] arrayButton = {buttonAll, buttonHair, buttonWear, buttonAcc, buttonUse};
		for (int i = 0; i <= 4; i++) {
			// The category index doubles as the tab index, so tabArray[2] is the count shown on
			// the Wear tab. All never shows a count.
			if (i == 0 || tabArray[i] > 0) {
				if (i > 0) {
					NumberImage niCount = (NumberImage)UILib.instance.getActor(arrayButton[i], "niCount");
					niCount.setValue(String.valueOf(tabArray[i]));
				}

				tableTab.add(arrayButton[i]).size(arrayButton[i].getWidth(), arrayButton[i].getHeight());
				buttonGroupTab.add(arrayButton[i]);

				// SD keeps the tabs in one row; other modes stack them one per row.
				if (SogonSogonApp.instance.uiMode == SogonSogonApp.eUIMODE.SD) {
				} else {
					tableTab.row();
				}
			}
		}

		for (int i = 0; i <= 4; i++) {
			if (filterTab == i) {
				arrayButton[i].setChecked(true);
			}
		}
	}	
	/**
	 * Splits countSec into hours, minutes and seconds. For 3725 seconds that is 1 h, 2 min, 5 s,
	 * which is odd and gives "01 02 05". Even seconds use commas instead of spaces, so the
	 * separators alternate every second.
	 */
	private void updateTimer() {
		int totalMin = countSec / 60;
		int nHour = totalMin / 60;
		int nMin = totalMin % 60;
		int nSec = countSec % 60;

		if (nSec % 2 == 0) {
			mNumberLimit.setValue(String.format("%02d,%02d,%02d", nHour, nMin, nSec));
		} else {
			mNumberLimit.setValue(String.format("%02d %02d %02d", nHour, nMin, nSec));
		}
	}

	/**
	 * Hides every action button and resets both panel looks, then rebuilds them for mSelectedSlot,
	 * looking in the equipped list first and then the owned list. doclear=true forces the
	 * no-selection state.
	 */
	public void updateDetailUI(boolean doclear) {
		if(doclear){
			mSelectedSlot = null;
		}

		mDetailPanel.setVisible(false);
		mNoSelectPanel.setVisible(true);

		mWearOnButton.setVisible(false);
		mWearOffButton.setVisible(false);
		mUseButton.setVisible(false);
		mCancelButton.setVisible(false);
		mDeleteButton.setVisible(false);

		mEquipView.getStyle().up = mEquipViewNormal;
		mEquipView.getStyle().checked = null;

		mItemView.getStyle().up = mItemViewNormal;
		mItemView.getStyle().checked = null;

		if(mSelectedSlot != null){
			mDetailPanel.setVisible(true);
			mNoSelectPanel.setVisible(false);

			ItemTable.ItemData itemdata = null;
			int color = 0;
			HaveItem haveItem = null;
			EquipItem equipItem = null;

			// The position in mEquipSlots indexes the equip array directly, which depends on
			// updateEquipUI having built the list from the same array.
			int npos = mEquipSlots.indexOf(mSelectedSlot, false);
			if(npos >= 0){
				EquipItem[] equipitems = PlayerObject.instance.getEquipItems();
				equipItem = equipitems[npos];
				if(equipItem != null) {
					color = equipItem.color;
					itemdata = ItemTable.instance.get(equipItem.code);
				}

				mEquipView.getStyle().up = mEquipViewChecked;
			}
			else {
				npos = mItemSlots.indexOf(mSelectedSlot, false);
				if(npos >= 0){
					haveItem = mItemItems.get(npos);
					if(haveItem != null) {
						color = haveItem.color;
						itemdata = ItemTable.instance.get(haveItem.code);
					}

					mItemView.getStyle().up = mItemViewChecked;

					// Items flagged lockDelete never show the delete button; other owned items do.
					if(itemdata.lockDelete == true){
						mDeleteButton.setVisible(false);
					} else {
						mDeleteButton.setVisible(true);
					}
				}
			}

			if(itemdata != null){
				mDetailNameLabel.setText(itemdata.name);
			}
			
			// Reset so a countdown left from an earlier selection stops unless this item needs
			// one.
			mTwinkle = false;

			boolean	bShowLimitPanel = false;

			// Any topt above zero marks a time limit; only one of haveItem and equipItem can be
			// set for a single selection.
			if(haveItem != null && haveItem.topt > 0){
				bShowLimitPanel = true;
				mTimes = haveItem.times;
			}
			if(equipItem != null && equipItem.topt > 0){
				bShowLimitPanel = true;
				mTimes = equipItem.times;
			}

			if (bShowLimitPanel) {
				// Whole days are seconds divided by 86400. 345600 seconds shows "4" with the days
				// image; anything under 4 days, such as 3 days 23 hours, switches to the blinking
				// HH MM SS countdown seeded from mTimes.
				int nDays = mTimes / (60 * 60 * 24);

				if (nDays >= 4) {
					mNumberLimit.setValue(String.valueOf(nDays));
					mImageDays.setVisible(true);
				} else {
					mTwinkle = true;
					countSec = mTimes;
					updateTimer();
					mImageDays.setVisible(false);
				}

				mPanelLimit.setVisible(true);
			}
			else {
				mPanelLimit.setVisible(false);
			}

			// Equipped wearables offer Remove. Owned wearables offer Wear, and the listed
			// consumable classes offer Use. Any other class shows no action button.
			if (mEquipSlots.indexOf(mSelectedSlot, false) >= 0 && itemdata != null) {
				switch (itemdata.classkind) {
					case ITEMCLASS_CLOTH:
					case ITEMCLASS_FLY:
					case ITEMCLASS_NOFLY:
						mWearOffButton.setVisible(true);
						break;
					default:
						break;
				}
			}
			else if (mItemSlots.indexOf(mSelectedSlot, false) >= 0 && itemdata != null) {
				switch (itemdata.classkind) {
					case ITEMCLASS_CLOTH:
					case ITEMCLASS_FLY:
					case ITEMCLASS_NOFLY:
						mWearOnButton.setVisible(true);
						break;
					case ITEMCLASS_USE:
					case ITEMCLASS_USEYESNO:
					case ITEMCLASS_CLOTHPAINT:
					case ITEMCLASS_HAIRPAINT:
					case ITEMCLASS_MO:
					case ITEMCLASS_MOPUB:
					case ITEMCLASS_HT:
					case ITEMCLASS_MAT:
					case ITEMCLASS_HAIRCOUPON:
					case ITEMCLASS_LENS:
					case ITEMCLASS_KEY:
					case ITEMCLASS_FIXER:
					case ITEMCLASS_FACE:
					case ITEMCLASS_NAMEPEN:
						mUseButton.setVisible(true);
						break;
					default:
						break;
				}
			}

		}
	}

	/**
	 * Sends one wear-off request per equipped slot; no local state changes here.
	 */
	void wearOffAllItem() {
		EquipItem[] equipitems = PlayerObject.instance.getEquipItems();
		for(EquipItem e : equipitems) {
			NetUtil.instance.sendWearOff(e.slot);
		}
	}
	
	/**
	 * Acts only when the selection is an equipped slot.
	 */
	void wearOffItem(){
		EquipItem curEquip = getSelectedWear();
		if( curEquip != null){
			NetUtil.instance.sendWearOff(curEquip.slot);
		}
	}

	// 해당 아이템을 사용함
	// return: 아이템이 소멸된 경우 true, 그렇지 않은 경우 false 반환
	boolean useItem(){
		// True for owned wearables, which are equipped through PlayerObject.useHaveItem, for
		// non-cash USE/HT/MAT items and for KEY items. Classes that open a dialog or the target
		// mode return false, so the caller keeps the selection that onConfirmDialog later reads.
		boolean bConsume = false;

		if(mSelectedSlot != null){
			int npos = mItemSlots.indexOf(mSelectedSlot, false);
			if(npos >= 0){
				HaveItem haveitem = mItemItems.get(npos);

				ItemTable.ItemData itemdata = ItemTable.instance.get(haveitem.code);
				if (itemdata == null) {
					bConsume = false;
				} else {
					// Only the USEYESNO group's dialog uses this text.
					String fmt = SogonSogonApp.instance.getString(StringEnum.eString.fmt_deluse);
					String text = String.format(fmt, itemdata.name);

					switch (itemdata.classkind) {
						case ITEMCLASS_CLOTH:
						case ITEMCLASS_FLY:
						case ITEMCLASS_NOFLY:
							PlayerObject.instance.useHaveItem(haveitem.slot);
							bConsume = true;
							break;
						case ITEMCLASS_USE:
						case ITEMCLASS_HT:
						case ITEMCLASS_MAT:
							// Cash items ask first; confirming dialog id 1001 sends the use
							// request from onConfirmDialog.
							if (itemdata.cashItem) {
								String text_cash=String.format(SimpleString.instance.getString("FMT_ITEM_USESTAR"), itemdata.name);
								ConfirmDialogForm.instance.showConfirmDialog(this, 1001, "Confirmation", text_cash, SimpleString.instance.getString("SS_Y"), SimpleString.instance.getString("SS_N"));
							} else {
								NetUtil.instance.sendUseItem(haveitem.slot);

								if (itemdata.hideInventory) {
									hide();
								}

								bConsume = true;
							}
							break;
						case ITEMCLASS_USEYESNO:
						case ITEMCLASS_HAIRPAINT:
						case ITEMCLASS_HAIRCOUPON:
						case ITEMCLASS_LENS:
						case ITEMCLASS_FACE:
						case ITEMCLASS_NAMEPEN:
							// Passes 700L as the dialog's delay argument; its id 1001 is then
							// handled like the cash-item confirmation.
							ConfirmDialogForm.instance.showConfirmDialogDelay(this, 1001, "Confirmation", text, "OK", "cancel", 700L);
							break;
						case ITEMCLASS_CLOTHPAINT:	// 염색
						case ITEMCLASS_FIXER:	// 수선
							// Paint and fixer items wait for the player to choose a target slot,
							// so nothing is sent yet.
							beginSelectItemMode(haveitem.slot);
							break;
						case ITEMCLASS_MO:
						case ITEMCLASS_MOPUB:
							// Id 1011 is confirmed in onConfirmDialog with a plain use request.
							ConfirmDialogForm.instance.showConfirmDialog(this, 1011, "Confirmation", SogonSogonApp.instance.getString(StringEnum.eString.conf_mo), "OK", "cancel");
							break;
						case ITEMCLASS_KEY:
							NetUtil.instance.sendUseItem(haveitem.slot);

							if (itemdata.hideInventory) {
								hide();
							}

							bConsume = true;
							break;
						default:break;
					}

				}
			}
		}

		return bConsume;
	}

	/**
	 * The uncheck runs with justRightOn set so that its change event is not taken as a click; the
	 * panel is then refreshed with the selection already null.
	 */
	void deselectSlot(){
		if(mSelectedSlot != null){
			justRightOn = true;
			mSelectedSlot.setChecked(false);
			justRightOn = false;
			mSelectedSlot = null;
		}

		updateDetailUI(false);
	}

	void changeSelectedSlot(Button slot){

		// Pressing the selected slot again is a shortcut: an equipped slot is removed and
		// deselected, and an owned slot is used and deselected only if useItem reports it
		// consumed.
		if(slot == mSelectedSlot){
			// 동일한 슬롯을 다시 눌렀을 때
			int npos = mEquipSlots.indexOf(mSelectedSlot, false);
			if(npos >= 0){
				// 현재 선택된 아이템이 장착면일때
				wearOffItem();
				deselectSlot();
			}
			else if(mItemSlots.indexOf(mSelectedSlot, false) >= 0){
				// 현재 선택된 아이템이 소비면일때
				if(useItem()){
					deselectSlot();
				}

			}
		}
		else {
			// 새로운 슬롯이 눌려질때

			if(slot.isChecked()){
				Button backup = mSelectedSlot;
				mSelectedSlot = slot;
				if(backup != null){
					backup.setChecked(false);
				}
			}

			updateDetailUI(false);
		}

	}

	/**
	 * Marks every valid target by checking its button: dyeable wearables among equipped slots, and
	 * dyeable wearables or MO items among owned slots. justRightOn stays set throughout so these
	 * setChecked calls are not treated as clicks; Use is then hidden and Cancel shown.
	 */
	void beginSelectItemMode(int slotid) {
		mSourceSlot = slotid;
		mSelectItemMode = true;
		justRightOn = true;
		mEquipView.setChecked(true);
		mItemView.setChecked(false);

		EquipItem[] items = PlayerObject.instance.getEquipItems();
		for (Button slot : mEquipSlots) {
			// indexOf on the same list gives the loop position, which indexes the equip array.
			int npos = mEquipSlots.indexOf(slot, false);
			EquipItem equipitem = items[npos];
			ItemTable.ItemData itemdata = ItemTable.instance.get(equipitem.code);

			boolean checked = false;
			if (itemdata.enabledyeing) {
				switch (itemdata.classkind) {
					case ITEMCLASS_CLOTH:
					case ITEMCLASS_FLY:
					case ITEMCLASS_NOFLY:
						checked = true;
						break;
					default:
						break;
				}
			}
			slot.setChecked(checked);
		}

		for (Button slot : mItemSlots) {
			int npos = mItemSlots.indexOf(slot, false);
			HaveItem haveitem = mItemItems.get(npos);
			ItemTable.ItemData itemdata = ItemTable.instance.get(haveitem.code);

			boolean checked = false;
			if (itemdata.enabledyeing) {
				switch (itemdata.classkind) {
					case ITEMCLASS_CLOTH:
					case ITEMCLASS_FLY:
					case ITEMCLASS_NOFLY:
					case ITEMCLASS_MO:
						checked = true;
						break;
					default:
						break;
				}
			}
			slot.setChecked(checked);
		}

		mUseButton.setVisible(false);
		mCancelButton.setVisible(true);
		justRightOn = false;
	}

	/**
	 * slot is null on Cancel. Clicking a marked target toggles it off, so !isChecked() identifies
	 * a valid target, and the request names the source slot plus "W" for equipped or "I" for
	 * owned. Clicking an unmarked slot toggles it on and sends nothing, but still ends the mode.
	 */
	void endSelectItemMode(Button slot) {
		if (slot != null) {

			if (!slot.isChecked()) {
				int npos = mEquipSlots.indexOf(slot, false);
				if(npos >= 0) {
					EquipItem[] items = PlayerObject.instance.getEquipItems();
					EquipItem targetitem = items[npos];

					ItemTable.ItemData itemdata = ItemTable.instance.get(targetitem.code);
					if (itemdata != null) {
						switch (itemdata.classkind) {
							case ITEMCLASS_CLOTH:
							case ITEMCLASS_FLY:
							case ITEMCLASS_NOFLY:
								NetUtil.instance.sendUseMItem(mSourceSlot, "W", targetitem.slot);
								break;
							default:
								break;
						}
					}
				}
				else {
					int npos1 = mItemSlots.indexOf(slot, false);
					if (npos1 >= 0) {
						HaveItem targetitem = mItemItems.get(npos1);

						ItemTable.ItemData itemdata = ItemTable.instance.get(targetitem.code);
						if (itemdata != null) {
							if (itemdata.enabledyeing) {
								switch (itemdata.classkind) {
									case ITEMCLASS_CLOTH:
									case ITEMCLASS_FLY:
									case ITEMCLASS_NOFLY:
									case ITEMCLASS_MO:
										NetUtil.instance.sendUseMItem(mSourceSlot, "I", targetitem.slot);
										break;
									default:
										break;
								}
							}
						}
					}
				}
			}

			// Unchecked before justRightOn is raised, so this call's change event reaches
			// changed() again with mSelectItemMode still true.
			slot.setChecked(false);
		}

		mSelectItemMode = false;
		mEquipView.setChecked(true);
		mItemView.setChecked(false);

		// Clears every mark left by beginSelectItemMode without those changes counting as clicks.
		justRightOn = true;

		for(Button button : mEquipSlots){
			button.setChecked(false);
		}
		for(Button button : mItemSlots){
			button.setChecked(false);
		}

		justRightOn = false;

		updateDetailUI(true);
	}


	/**
	 * Dispatches on the identity of the actor that changed. Any slot button not matched earlier
	 * falls to the last branch.
	 */
	@Override
	public void changed(ChangeEvent event, Actor actor) {

		if(actor == mCloseButton){
			hide();
		}
		else
		if(actor == mNudeButton){
			wearOffAllItem();
		}
		else
		if(actor == mZoomInButton){
			// Zoom-in shrinks the value by 0.1 but not below the floor; in SD, 0.7 goes to 0.6 and
			// then stays there.
			mZoomValue -= 0.1f;
			if(mZoomValue < mZoomMax){
				mZoomValue = mZoomMax;
			}
		}
		else
		if(actor == mZoomOutButton){
			mZoomValue += 0.1f;
			if(mZoomValue > mZoomMin){
				mZoomValue = mZoomMin;
			}
		}
		else
		if(actor == mWearOnButton){
			useItem();
		}
		else
		if(actor == mWearOffButton){
			wearOffItem();
		}
		else
		if(actor == mUseButton){
			useItem();
		}
		else
		if(actor == mCancelButton){
			// Cancel ends target mode with no target, so no request is sent.
			endSelectItemMode(null);
		}
		else
		if(actor == mDeleteButton){
			HaveItem haveitem = getSelectedItem();
			if(haveitem != null){
				ItemTable.ItemData itemdata = ItemTable.instance.get(haveitem.code);
				if(itemdata != null){
					String text = String.format(SimpleString.instance.getString("FMT_ITEMDELETE"), itemdata.name, haveitem.count);
					// Dialog id 0 deletes the whole stack, since the item's full count is sent.
					ConfirmDialogForm.instance.showConfirmDialogDelay(this, 0, "Confirmation", text, SimpleString.instance.getString("SS_Y"), SimpleString.instance.getString("SS_N"), 700L);
				}
			}
		}
		else
		if(actor == mExpand){
			NetUtil.instance.sendExpand();
		}
		else
		if (actor == buttonAll) {
			// Tab buttons change only the filter and the cells; the tab bar and counts are left as
			// they were.
			filterTab = 0;
			updateInvenCells();
		}
		else
		if (actor == buttonAcc) {
			filterTab = 3;
			updateInvenCells();
		}
		else
		if (actor == buttonHair) {
			filterTab = 1;
			updateInvenCells();
		}
		else
		if (actor == buttonWear) {
			filterTab = 2;
			updateInvenCells();
		}
		else
		if (actor == buttonUse) {
			filterTab = 4;
			updateInvenCells();
		}
		else
		if (actor == buttonItemDetail) {
			// Uses the owned item if one is selected, otherwise the equipped one, and returns
			// early when there is no selection.
			String itemcode;
			String opt1, opt2;
			int ccolor;
			int nopt1, nopt2;

			HaveItem haveitem = getSelectedItem();
			EquipItem equipitem = getSelectedWear();
			if(haveitem!=null) {
				itemcode = haveitem.code;
				ccolor = haveitem.color;
				opt1 = haveitem.opt1; nopt1 = haveitem.nopt1;
				opt2 = haveitem.opt2; nopt2 = haveitem.nopt2;
			} else if(equipitem!=null) {
				itemcode = equipitem.code;
				ccolor = equipitem.color;
				opt1 = equipitem.opt1; nopt1 = equipitem.nopt1;
				opt2 = equipitem.opt2; nopt2 = equipitem.nopt2;
			} else {
				return;
			}

			ItemTable.ItemData itemdata = ItemTable.instance.get(itemcode);
			// The detail scene is prepared before ItemDetailView.live is given the item and shown.
			SceneManager.live.prepare(SceneManager.eScene.ITEMDETAILVIEW);
			ItemDetailView.live.setItem(itemdata, ccolor, opt1, nopt1, opt2, nopt2);
			ItemDetailView.live.show();
		}
		else if(actor instanceof Button) {
			// In target mode any slot click ends the mode; otherwise it changes the selection.
			if(!justRightOn) {
				Button btn = (Button) actor;
				if(mEquipSlots.indexOf(btn, false)>=0) {
					if(!mSelectItemMode) {
						changeSelectedSlot(btn);
					} else {
						endSelectItemMode(btn);
					}
				} else if(mItemSlots.indexOf(btn, false)>=0) {
					if(!mSelectItemMode) {
						changeSelectedSlot(btn);
					} else {
						endSelectItemMode(btn);
					}
				}
			}
		}
	}

	@Override
	public void onInputDialog(int actorid, int which, String text) {
	}

	@Override
	public void onConfirmDialog(int actorid, int which) {
		// which == -2 is treated as a refusal. Every other answer acts on the currently selected
		// owned item, so the selection must not change while a dialog is open.
		if(which != -2){
			HaveItem haveitem = getSelectedItem();
			if(haveitem != null) {
				ItemTable.ItemData itemdata = ItemTable.instance.get(haveitem.code);
				// Id 0 deletes; ids 1001, 2001 and 1011 send a use request, close the window when
				// the item has hideInventory set, and then deselect.
				if (actorid == 0) {
					NetUtil.instance.sendDeleteItem(haveitem.slot, haveitem.count);
				} else if(actorid == 2001 || actorid == 1001) {
					NetUtil.instance.sendUseItem(haveitem.slot);

					if (itemdata != null && itemdata.hideInventory) {
						hide();
					}

					deselectSlot();
				} else if(actorid == 1011) {
					NetUtil.instance.sendUseItem(haveitem.slot);

					if (itemdata != null && itemdata.hideInventory) {
						hide();
					}

					deselectSlot();
				}
			}
		}
	}

	/**
	 * Returns null when nothing is selected or the selection is an equipped slot.
	 */
	HaveItem getSelectedItem(){
		HaveItem haveitem = null;
		if(mSelectedSlot != null) {
			int npos = mItemSlots.indexOf(mSelectedSlot, false);
			if (npos >= 0) {
				haveitem = mItemItems.get(npos);
			}
			if (haveitem == null) {
				npos = mItemSlots.indexOf(mSelectedSlot, false);
				if (npos >= 0) {
					haveitem = mItemItems.get(npos);
				}
			}
		}
		return haveitem;
	}

	/**
	 * Returns null unless the selection is an equipped slot; the result comes from the current
	 * equip array at the slot's list index.
	 */
	EquipItem getSelectedWear() {
		EquipItem item = null;

		if(mSelectedSlot != null){
			int npos = mEquipSlots.indexOf(mSelectedSlot, false);
			if(npos >= 0){
				EquipItem[] equipitems = PlayerObject.instance.getEquipItems();
				item = equipitems[npos];
			}
		}

		return item;
	}

	@Override
	public void onModalCompleted(IForm dialogform) {

	}

	/**
	 * Counts all owned items, including ones hidden by the tab filter or missing from ItemTable.
	 */
	public int getItemCountAll(){
		return PlayerObject.instance.getHaveItems().length;
	}
}
