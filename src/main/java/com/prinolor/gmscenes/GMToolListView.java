/*
 * Lists GM tool records received from the network and filters them by category tabs. setItems
 * parses text entries into GMTData records held in mGMTArray. updateUI and the tabs copy the
 * matching records into mSelectedArray, and updateListUI builds one cloned slot per record in the
 * table. Choosing a slot only highlights it. A slot's view button hides the list, passes its
 * record to GMToolItemView.live and asks the server for that record's details.
 */
package com.prinolor.gmscenes;

import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class GMToolListView extends ChangeListener implements IForm {
	
	/**
	 * The first token of a record picks the category by ordinal. GMT_NONE also serves as the All
	 * filter, and GMT_MAX only bounds the valid range.
	 */
	public enum eGMTDataType {
		GMT_NONE,
		GMT_CALL,
		GMT_QA,
		GMT_SUGGEST,
		GMT_CASH,
		GMT_MAX,
	}

	public static GMToolListView live = null;
	
	private Button mWindow = null;

	private Button mCloseButton = null;
	
	private Button mSelectAllButton = null;
	private Button mSelectCallButton = null;
	private Button mSelectQAButton = null;
	private Button mSelectSuggestButton = null;
	private Button mSelectCashButton = null;

	private ScrollPane mScrollPane = null;
	private Table mTable = null;
	
	/**
	 * Template slot taken from the layout and removed from it in onCreate; each list row is a
	 * clone of it.
	 */
	private Button mSlot = null;
	
	private Button mSelectedSlot = null;
	private Array<Button> mSlots = new Array<Button>();
	private Array<Button> mViewButtons = new Array<Button>();
	
	/**
	 * Every parsed record, in arrival order.
	 */
	private Array<GMTData> mGMTArray = new Array<GMTData>();
	
	/**
	 * Records shown by the current tab, in the same order as mSlots and mViewButtons, so an index
	 * into one is valid for the others.
	 */
	private Array<GMTData> mSelectedArray = new Array<GMTData>();

	//------------------------------------------------------------------------
	// Class
	
	public class GMTData {
		public eGMTDataType type;
		public String key = "";
		public String nickname = "";
		public String target = "";
		public String regdate = "";
		public String opname = "";
		public String opdate = "";
		public String text = "";

		public GMTData() {
		}
		
		/**
		 * A record needs at least 8 tokens: type, key, nickname, target, regdate, opname, opdate,
		 * encoded text. Shorter input leaves the defaults, with type null.
		 */
		public void set(String cmts[]) {
			if(cmts.length >= 8) {
				type = eGMTDataType.GMT_NONE;
				
				int value = ParseUtil.toInt(cmts[0]);
				// Only 1 to 4 map to a category. "3" gives GMT_SUGGEST, while 0, 5 or larger stay
				// GMT_NONE, which only the All filter shows.
				if(value > eGMTDataType.GMT_NONE.ordinal() && value < eGMTDataType.GMT_MAX.ordinal()) {
					type = eGMTDataType.values()[value];
				}
				
				key = cmts[1];
				nickname = cmts[2];
				target = cmts[3];
				regdate = cmts[4];
				opname = cmts[5];
				opdate = cmts[6];
				text = StringUtil.decodeString(cmts[7], null);
			}
		}
	}
	
	//------------------------------------------------------------------------
	// init & release >>

	public GMToolListView() {
		live = this;
	}
	
	//------------------------------------------------------------------------
	// override >>
	
	@Override
	public void onCreate() {
		mWindow = (Button)UILib.gm.getActor("pnlList", false);

		mCloseButton = (Button)UILib.gm.getActor(mWindow, "btnClose");
		mCloseButton.addListener(this);

		mSelectAllButton = (Button)UILib.gm.getActor(mWindow, "btnSelectAll");
		mSelectCallButton = (Button)UILib.gm.getActor(mWindow, "btnSelectCall");
		mSelectQAButton = (Button)UILib.gm.getActor(mWindow, "btnSelectQA");
		mSelectSuggestButton = (Button)UILib.gm.getActor(mWindow, "btnSelectSuggest");
		mSelectCashButton = (Button)UILib.gm.getActor(mWindow, "btnSelectCash");
		
		// The ButtonGroup keeps one tab checked at a time; it is not stored in a field, and the
		// buttons refer to it.
		new ButtonGroup<Button>(
				mSelectAllButton,
				mSelectCallButton,
				mSelectQAButton,
				mSelectSuggestButton,
				mSelectCashButton
				);
		
		mSelectAllButton.addListener(this);
		mSelectCallButton.addListener(this);
		mSelectQAButton.addListener(this);
		mSelectSuggestButton.addListener(this);
		mSelectCashButton.addListener(this);
		
		mScrollPane = (ScrollPane)UILib.gm.getActor(mWindow, "ScrollPane");
		// A drag that scrolls cancels touch focus on the slots, so scrolling does not press a
		// slot.
		mScrollPane.setCancelTouchFocus(true);
		mScrollPane.setScrollingDisabled(true, false);
		
		mTable = (Table)UILib.gm.getActor(mWindow, "Table");
		mTable.align(Align.center|Align.top);
		
		mSlot = (Button)UILib.gm.getActor(mWindow, "pnlSlot");
		mSlot.remove();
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
	public void onModalCompleted(IForm dialogform) {
	}
	
	@Override
	public void onInputDialog(int actorid, int which, String input) {
	}
	
	@Override
	public void onConfirmDialog(int actorid, int which) {
	}
	
	@Override
	public void changed(ChangeListener.ChangeEvent event, Actor actor) {
		if(actor == mCloseButton) {
			GMToolForm.live.hide();

		} else if(actor == mSelectAllButton) {
			changeTab(mSelectAllButton, eGMTDataType.GMT_NONE);
			updateListUI();
		} else if(actor == mSelectCallButton) {
			changeTab(mSelectCallButton, eGMTDataType.GMT_CALL);
			updateListUI();
		} else if(actor == mSelectQAButton) {
			changeTab(mSelectQAButton, eGMTDataType.GMT_QA);
			updateListUI();
		} else if(actor == mSelectSuggestButton) {
			changeTab(mSelectSuggestButton, eGMTDataType.GMT_SUGGEST);
			updateListUI();
		} else if(actor == mSelectCashButton) {
			changeTab(mSelectCashButton, eGMTDataType.GMT_CASH);
			updateListUI();

		} else if(actor instanceof Button) {
			Button button = (Button)actor;
			
			int idx = mSlots.indexOf(button, false);
			if(idx >= 0) {
				// The previous slot is unchecked and re-enabled. The new one is disabled, so
				// clicking it again cannot uncheck it.
				if(mSelectedSlot != null) {
					mSelectedSlot.setChecked(false);
					mSelectedSlot.setDisabled(false);
				}
				
				mSelectedSlot = button;
				mSelectedSlot.setDisabled(true);
				
			} else {
				// A view button's index equals its record's index in mSelectedArray, because
				// updateListUI adds both in the same pass.
				idx = mViewButtons.indexOf(button, false);
				if(idx >= 0) {
					hide();
					GMTData data = mSelectedArray.get(idx);
					GMToolItemView.live.setData(data);
					GMToolItemView.live.updateUI();
					GMToolItemView.live.show();

					// The item view is first filled with the summary fields, and then the details
					// are requested.
					NetUtil.instance.sendGMRepItem(data.key);
				}
			}			
		}
	}
	
	//------------------------------------------------------------------------
	// public functions >>
	
	public void setItems(String cmts[], boolean isClear) {
		// With isClear false, the new entries are appended after the records already held.
		if(isClear) {
			mGMTArray.clear();
		}
		
		if(cmts != null) {
			for(int i = 0; i < cmts.length; i++) {
				// Each entry is split on ":" into the tokens GMTData.set expects.
				String items[] = ParseUtil.getTokens(cmts[i], ":");
				GMTData data = new GMTData();
				data.set(items);
				mGMTArray.add(data);
			}
		}
	}
	
	private Button setupSlot(Button slot, GMTData data) {
		Button btnView = null;
		
		if(slot != null && data != null) {
			Label lblNickname = (Label)slot.findActor("lblNickname");
			Label lblText = (Label)slot.findActor("lblText");
			btnView = (Button)slot.findActor("btnView");
			
			lblNickname.setText(data.nickname);
			// At most 24 characters are shown: a 30-character text shows its first 24, and a
			// 10-character text shows whole.
			int len = data.text.length();
			if(len > 24) {
				len = 24;
			}
			lblText.setText(data.text.substring(0, len));
			
			// A record with an operator name is drawn in light gray, all others in white.
			if(data.opname.length() > 0) {
				lblText.getStyle().fontColor = Color.LIGHT_GRAY;
			} else {
				lblText.getStyle().fontColor =Color.WHITE;
			}
		}
		
		return btnView;
	}
	
	void changeTab(Button selectedTab, eGMTDataType e) {
		mSelectedArray.clear();
		for(GMTData data : mGMTArray) {
			// GMT_NONE passes every record; any other tab keeps only records of its own type.
			if(e != eGMTDataType.GMT_NONE && data.type != e) {
				continue;
			}
			
			mSelectedArray.add(data);
		}
	}

	/**
	 * Shows every record: mSelectedArray ends as a full copy of mGMTArray in order before the
	 * table is rebuilt.
	 */
	public void updateUI() {
		changeTab(mSelectAllButton, eGMTDataType.GMT_NONE);
		
		mSelectedArray.clear();
		mSelectedArray.addAll(mGMTArray);
		
		updateListUI();
	}
	
	void updateListUI() {
		// Clears the selection and the three parallel lists before rebuilding, so indexes from an
		// earlier build do not carry over.
		mSelectedSlot = null;
		mTable.clear();
		mSlots.clear();
		mViewButtons.clear();
		
		for(int i = 0; i < mSelectedArray.size; i++) {
			GMTData data = mSelectedArray.get(i);
			Button slot = (Button)UILib.gm.cloneActor(null, mSlot);
			// The listener on the slot also receives change events that bubble up from its view
			// button, with the button as the actor, which is how changed tells slot and button
			// apart.
			slot.addListener(this);
			
			Button btnView = setupSlot(slot, data);
			
			mViewButtons.add(btnView);
			mSlots.add(slot);
			
			// Each cell takes the template's own width and height.
			mTable.add(slot).size(slot.getWidth(), slot.getHeight());
			mTable.row();
		}
	}
}
