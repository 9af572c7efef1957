/*
 * Shows one collection set at a time: up to seven item slots, a reward slot and a Get button, all
 * filled by updateUI from the CollectionTable entry whose id is in mCID and from the player's
 * owned counts. Prev/Next and the list form change mCID and then call updateUI, and onCreate must
 * run before either, because it looks up every widget and the shared slot backgrounds. Set slots
 * share a ButtonGroup, so at most one is checked. The reward slot sits outside that group, and
 * changed() unchecks one side whenever the other is checked. The ids passed to
 * setEnableCollections decide which sets may show and claim their reward.
 */
package com.prinolor.scenes.collection;

import com.prinolor.SogonSogonApp;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.biscuit.BiscuitForm;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.SceneManager;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.tables.CollectionTable;
import com.prinolor.tables.ItemTable;
import com.prinolor.ui.Icon;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;

public class CollectionForm extends BiscuitForm {

	public static CollectionForm	live = null;

	private	Button	mWindow = null;
	private	Button	mCloseButton = null;
	private	Button	mTitlePanel = null;
	private	Label	mSetTitleLabel = null;
	private	Button	mPrevButton = null;
	private	Button	mNextButton = null;
	private Button	mSetListPanel = null;
	private Array<Button> mSlots = new Array<>();
	private ButtonGroup<Button> buttonGroup = new ButtonGroup<>();
	private Button	mRewardPanel = null;
	private Button	mRewardSlot = null;
	private Button	mGetButton = null;
	private	Label	mInfoLabel = null;

	/**
	 * These backgrounds are taken from btnSlot00's style in onCreate: up for a missing or short
	 * item, checked for the selection, and the original disabled drawable reused as the up
	 * background of a slot with enough items.
	 */
	private	Drawable	mNothingDrawable = null;
	private	Drawable	mEnoughDrawable = null;
	private	Drawable	mSelectedDrawable = null;

	/**
	 * Id of the set on screen. An id missing from CollectionTable leaves the title and every slot
	 * blank.
	 */
	private	String		mCID = "";
	private	Array<String> mCIDArray = new Array<>();

	private	Button	mSelectedSlot = null;

	public CollectionForm() {
		live = this;
	}

	public void setCID(String sid) {
		mCID = sid;
	}

	/**
	 * Replaces the previous list rather than merging with it. A null array leaves it empty, so no
	 * set can enable its reward slot or Get button.
	 */
	public void setEnableCollections(String[] aids) {
		mCIDArray.clear();
		if( aids != null )
			mCIDArray.addAll(aids);
	}

	@Override
	public void onCreate() {
		mWindow = (Button)UILib.instance.getActor("nwCollection", false);

		mCloseButton = (Button)UILib.instance.getActor(mWindow, "btnClose");
		mCloseButton.addListener(this);

		mTitlePanel = (Button)UILib.instance.getActor(mWindow, "pnlSetTitle");
		mTitlePanel.addListener(this);
		mSetTitleLabel = (Label)UILib.instance.getActor(mTitlePanel, "lblSetTitle");
		mSetTitleLabel.setTouchable(Touchable.disabled);

		mPrevButton = (Button)UILib.instance.getActor(mWindow, "btnSelectL");
		mPrevButton.addListener(this);
		mNextButton = (Button)UILib.instance.getActor(mWindow, "btnSelectR");
		mNextButton.addListener(this);

		mSetListPanel = (Button) UILib.instance.getActor(mWindow, "pnlSetList");

		// A zero minimum lets every slot be unchecked. The group's maximum stays at one, so
		// checking a slot unchecks the previous one.
		buttonGroup.setMinCheckCount(0);
		for( int i=0; i<7; i++ ) {
			Button abutton = (Button)UILib.instance.getActor(mSetListPanel, String.format("btnSlot%02d", i));
			if( abutton != null ) {
				abutton.addListener(this);
				mSlots.add(abutton);
				buttonGroup.add(abutton);

				// Only the first slot's style supplies the drawables. Every slot, and later the
				// reward slot, gets the same up and checked drawables and a null disabled one, so
				// a disabled slot falls back to its up background.
				if( i == 0 ) {
					mNothingDrawable = abutton.getStyle().up;
					mSelectedDrawable = abutton.getStyle().checked;
					mEnoughDrawable = abutton.getStyle().disabled;
				}
				abutton.getStyle().up = mNothingDrawable;
				abutton.getStyle().checked = mSelectedDrawable;
				abutton.getStyle().disabled = null;
			}
		}
		buttonGroup.setMinCheckCount(0);
		// uncheckAll()로 버튼 선택 해체가 모두 가능해짐.

		mRewardPanel = (Button)UILib.instance.getActor(mWindow, "pnlReward");
		mRewardSlot = (Button)UILib.instance.getActor(mRewardPanel, "btnSlot00");
		mRewardSlot.addListener(this);
		mRewardSlot.getStyle().up = mNothingDrawable;
		mRewardSlot.getStyle().checked = mSelectedDrawable;
		mRewardSlot.getStyle().disabled = null;

		mGetButton = (Button)UILib.instance.getActor(mRewardPanel, "btnGet");
		mGetButton.addListener(this);

		mInfoLabel = (Label)UILib.instance.getActor(mWindow, "lblItemName");

		if( CollectionTable.instance.tableArray.size > 0 ) {
			CollectionTable.CollectionData cd = CollectionTable.instance.tableArray.get(0);
			mCID = cd.id;
		}
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void show() {
		GameScreen.instance.blackIn();
		mWindow.setVisible(true);
		mWindow.toFront();
	}

	@Override
	public void hide() {
		GameScreen.instance.blackOut();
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
	public void onModalCompleted(IForm dialogform) {
	}

	@Override
	public void onInputDialog(int actorid, int which, String strinputted) {
	}

	@Override
	public void onConfirmDialog(int actorid, int which) {
	}

	@Override
	public void changed(ChangeListener.ChangeEvent event, Actor actor ) {
		if( actor == mCloseButton ) {
			hide();
		} else if( actor == mTitlePanel ) {
    		// CollectionListForm.live is used right after prepare, so that form must have been
    		// constructed by then. Its rows are rebuilt before it is shown.
    		SceneManager.live.prepare(SceneManager.eScene.COLLECTIONLIST);
    		CollectionListForm.live.updateUI();
    		CollectionListForm.live.show();
		} else if( actor == mPrevButton ) {
        	// This relies on updateUI disabling Prev on the first entry, and a disabled Button
        	// fires no change, so npos - 1 stays at zero or above. For example, at index 2 of a
        	// 5-entry table, mCID moves to index 1.
        	CollectionTable.CollectionData cd = CollectionTable.instance.get(mCID);
        	if( cd != null ) {
        		int npos = CollectionTable.instance.tableArray.indexOf(cd, false);
        		CollectionTable.CollectionData cd1 = CollectionTable.instance.tableArray.get(npos - 1);
        		mCID = cd1.id;
        		updateUI();
        	}
		} else if( actor == mNextButton ) {
        	// Mirrors Prev: it relies on updateUI disabling Next on the last entry, so npos + 1
        	// stays below the table size.
        	CollectionTable.CollectionData cd = CollectionTable.instance.get(mCID);
        	if( cd != null ) {
        		int npos = CollectionTable.instance.tableArray.indexOf(cd, false);
        		CollectionTable.CollectionData cd1 = CollectionTable.instance.tableArray.get(npos + 1);
        		mCID = cd1.id;
        		updateUI();
        	}
		} else if( actor == mGetButton ) {
			// 컬렉션 보상 수령 요청
			NetUtil.instance.sendGETCOLR(mCID);
		} else if( actor == mRewardSlot ) {
			if( mRewardSlot.isChecked() == false ) {
				mInfoLabel.setText("");
			} else {
				// uncheckAll fires change events on the set slots, whose unchecked branch clears
				// the label, so the reward name must be written after it.
				buttonGroup.uncheckAll();

				CollectionTable.CollectionData cd = CollectionTable.instance.get(mCID);
				if( cd != null ) {
					ItemTable.ItemData itemdata = ItemTable.instance.get(cd.rewardItem);
					if( itemdata != null )
						mInfoLabel.setText(itemdata.name);
				}
			}
		} else if( actor instanceof Button ) {
			// Every other Button with this listener is handled above, so here the actor is a set
			// slot. Its index in mSlots is also its index in cd.setItems.
			int npos = mSlots.indexOf((Button)actor, false);
			if( npos >= 0 ) {
				Button abutton = mSlots.get(npos);
				if( abutton.isChecked() == false ) {
					mInfoLabel.setText("");
				} else {
					// 상대편 버튼 선택 정리.
					mRewardSlot.setChecked(false);

					// Unchecking the reward slot just above fires its own change event, which
					// clears the label before this slot's item name is written.
					mSelectedSlot = (Button)actor;

					CollectionTable.CollectionData cd = CollectionTable.instance.get(mCID);
					if( cd != null && npos < cd.setItems.size ) {
						ItemTable.ItemData itemdata = ItemTable.instance.get(cd.setItems.get(npos));
						if( itemdata != null )
							mInfoLabel.setText(itemdata.name);
					}
				}
			}
		}
	}

	/**
	 * Draws one slot. It shows the icon for itemcode, or the drawable "0000" for an empty code,
	 * tinted by itemcolor, where 0 means the item's own color from ItemTable. The count shows only
	 * above 1, so 0 and 1 stay blank, and the enough background appears when enable is true.
	 */
	private	void setupSlot( Button slot, String itemcode, int itemcolor, int itemcount, boolean enable ) {
		Icon icon = (Icon)slot.findActor("Icon");
		NumberImage ni = (NumberImage)slot.findActor("niCount");

		if( itemcolor == 0 ) {
			ItemTable.ItemData itemdata = ItemTable.instance.get(itemcode);
			if( itemdata != null )
				itemcolor = itemdata.color;
		}
		Color.rgb888ToColor(icon.maskColor, itemcolor);

		if( itemcode.length() > 0 ) {
			String spritekey = ItemTable.instance.getIcon(itemcode);
			icon.setDrawable(BiscuitImage.getIcon(spritekey));
		} else
			icon.setDrawable(UILib.instance.getDrawable("0000"));
		// Scale and position are set outright, not added, so repeated calls for the same slot do
		// not compound.
		if( SogonSogonApp.instance.uiMode == SogonSogonApp.eUIMODE.FHD ) {
			icon.setScale(2.0f);
			icon.setPosition(icon.getOriginX() - 90.0f, icon.getOriginY() - 90.0f);
		}

		ni.setValue("");
		if( itemcount > 1 )
			ni.setValue(String.valueOf(itemcount));

		// Resetting up first means a slot that later falls short loses its enough background.
		slot.getStyle().up = mNothingDrawable;
		if( enable )
			slot.getStyle().up = mEnoughDrawable;
	}

	/**
	 * Redraws everything for mCID. Call it after any change to mCID, mCIDArray or the player's
	 * items, since nothing here refreshes on its own.
	 */
	public void updateUI() {
		// Unchecking fires change events that clear mInfoLabel. The selection is always dropped
		// because slot contents may change below.
		buttonGroup.uncheckAll();
		if( mSelectedSlot != null )
			mSelectedSlot = null;

		boolean disablePrev = true;
		boolean disableNext = true;
		boolean disableCID = true;
		boolean disableReward = false;

		// 컬렉션 버튼 활성화 여부 판정
		if( mCIDArray.indexOf(mCID, false) >= 0 )
			disableCID = false;

    	CollectionTable.CollectionData cd = CollectionTable.instance.get(mCID);

		// 컬렉션 페이지 이동 버튼 활성화 여부 판정
    	if( cd != null ) {
    		int datasize = CollectionTable.instance.tableArray.size;
    		if( datasize > 0 ) {
    			// The entry is compared by reference with the first and last entries. A 1-entry
    			// table disables both buttons, and a 5-entry table at index 2 enables both. A null
    			// cd leaves both disabled.
    			if( cd == CollectionTable.instance.tableArray.get(0) )
    				disablePrev = true;
    			else
    				disablePrev = false;

    			if( cd == CollectionTable.instance.tableArray.get(datasize - 1) )
    				disableNext = true;
    			else
    				disableNext = false;
    		}
    	}

		mPrevButton.setDisabled(disablePrev);
		mNextButton.setDisabled(disableNext);

		// 컬렉션 제목 업데이트
		if( cd != null )
			mSetTitleLabel.setText(cd.title);
		else
			mSetTitleLabel.setText("");

		// 컬렉션 구성품/조각 업데이트
		// 수령가능 여부에 따른 수령버튼 활성화 여부 반영
		disableReward = ( cd != null );

		String itemcode = "";
		int itemcount = 1;
		int havecount;
		for( int i=0; i<mSlots.size; i++ ) {
			Button slot = mSlots.get(i);
			itemcode = "";
			itemcount = 1;

			if( cd != null && i < cd.setItems.size )
				itemcode = cd.setItems.get(i);

			havecount = 0;
			if( itemcode.length() > 0 )
				havecount = PlayerObject.instance.checkItem(itemcode);

			// After the loop, disableReward is true only if the set is known and every filled slot's
			// havecount reached itemcount. Despite its name, true here enables the Get button.
			if( itemcode.length() > 0 && havecount < itemcount ) {
				disableReward = false;
			}

			// Each slot needs one copy. For a 3-item set owned 2, 0 and 1 times, slot 1 falls
			// short, so its background stays plain and Get stays disabled.
			setupSlot(slot, itemcode, 0, havecount, (havecount >= itemcount) ? true : false);
		}

		// 컬렉션 완성 보상 아이템 업데이트
		itemcode = "";
		int itemcolor = 0;
		itemcount = 0;

		if( cd != null ) {
			itemcode = cd.rewardItem;
			itemcolor = cd.rewardColor;
			itemcount = cd.rewardCount;
		}

		if( disableCID == false ) {
			// The reward slot gets the enough background exactly when the set is complete, the
			// same condition that enables Get.
			setupSlot(mRewardSlot, itemcode, itemcolor, itemcount, disableReward);

			mRewardSlot.setDisabled(false);
			mGetButton.setDisabled(disableReward == true ? false : true);
		} else {
			// A set not in mCIDArray shows a blank, disabled reward slot and a disabled Get
			// button, whatever the player owns.
			setupSlot(mRewardSlot, "", 0, 0, false);

			mRewardSlot.setDisabled(true);
			mGetButton.setDisabled(true);
		}

		mRewardSlot.setChecked(false);

		mInfoLabel.setText("");
	}
}
