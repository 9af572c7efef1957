/*
 * Drives the mailbox window: it parses mail records from colon-separated strings, builds one list
 * slot per mail, shows the selected mail's details and sends the network requests to collect,
 * delete or refresh mail. mMailItems, mSlots and mGetButtons are kept index-aligned, so position i
 * in each refers to the same mail, and every add or remove must touch all three together. Callers
 * are expected to call onCreate first, then setMailItems followed by updateUI to rebuild the
 * slots. Button presses arrive through changed(), and the delete confirmation comes back through
 * onConfirmDialog.
 */
package com.prinolor.scenes;

import com.prinolor.SogonSogonApp;
import com.prinolor.avatar.HaveItem;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.biscuit.CommonIconComplex;
import com.prinolor.common.StringEnum;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.AlarmForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.tables.ItemTable;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class MailForm extends ChangeListener implements IForm
{
	public static MailForm	instance = null;

	/**
	 * One received mail: the key identifies it in network requests, and item holds the attached
	 * item (code, color, count and two option pairs).
	 */
	class MailData
	{
		public String key = "";
		public String sender = "";
		public String senddate = "";
		public HaveItem item = new HaveItem();
		public String text = "";
	
		public MailData() {
		}
		
		/**
		 * Fills the fields from one tokenized record and returns false, leaving the fields
		 * untouched, when there are fewer than 7 tokens. A 7 to 11 token record is key, sender,
		 * senddate, item code, color, count, text. A record of 12 or more tokens instead carries
		 * option pairs at 6/7 and 8/9 and the text at 11, and token 10 is not read.
		 */
		public boolean set(String[] items) {
			boolean retv = false;
			if (items.length >= 7) {
				key = items[0];
				sender = items[1];
				senddate = items[2];
				String itemCode = items[3];
				int itemColor = ParseUtil.toInt(items[4]);
				int itemCount = ParseUtil.toInt(items[5]);
				
				String itemOpt1 = "", itemOpt2 = "";
				int itemNopt1 = 0, itemNopt2 = 0;
				// With fewer than 12 tokens the option fields keep their empty and zero defaults
				// before being passed to setManual.
				if (items.length < 12) {
					text = StringUtil.decodeString(items[6], null);
				} else {
					itemOpt1 = items[6];
					itemOpt2 = items[8];
					itemNopt1 = ParseUtil.toInt(items[7]);
					itemNopt2 = ParseUtil.toInt(items[9]);
					text = StringUtil.decodeString(items[11], null);
				}
			
				item.setManual(0, 0, itemCode, itemColor, itemCount, itemOpt1, itemNopt1, itemOpt2, itemNopt2, 0, 0);
				retv = true;
			}
			return retv;
		}
	};
	
	/**
	 * The indentation of the fields below mirrors the nesting of the actors in the UI layout.
	 */
	private Button mWindow = null;
	private Button mCloseButton = null;	
	
	private Button mMailView = null;
		private Button mGetAllButton = null;	
		private Button buttonOrange = null;
		private Button buttonRefresh = null;
		
		private ScrollPane mMailScrollPane = null;
			private Table mMailTable = null;
			/**
			 * Template slot that is removed from the stage in onCreate and only used as a clone
			 * source.
			 */
			private Button mItemMailSlot = null;	//!<  아이템이 달린 메일슬롯
			private Button mTextMailSlot = null;	//!<  아이템이 없는 메일슬롯
		/**
		 * Slot buttons in display order, where mSlots.get(i) shows mMailItems.get(i).
		 */
		private Array<Button> mSlots = new Array<Button>();
		
		private Button mDetailView = null;
			private Button mDetailPanel = null;
			private ScrollPane mDetailScrollPane = null;
				private Label mNicknameLabel = null;			//!<  보낸사람
				private Label mTextLabel = null;				//!<  보낸 글
				private Button mItemPanel = null;

				private Label mItemNameLabel = null;
				private NumberImage mTimeImage = null;
				
				private Button mDeleteButton = null;
				private Button buttonAddFriend = null;
				
			private Button mNoSelectPanel = null;				//!<  선택되지 않았을때 표시되는 패널

	/**
	 * Slot whose detail is shown, or null when nothing is selected; this drives which panel
	 * updateDetailUI shows.
	 */
	private Button mSelectedSlot = null;
	
	private Array<MailData> mMailItems = new Array<MailData>();	//!< 전체 메일목록
	private Array<Button> mGetButtons = new Array<Button>();	//!<  GET Button들의 목록,위치는 mMailItems 의 위치와 연관된다.
	private CommonIconComplex itemDetail = null;				//!< 상세보기에 표시되는 아이템 아이콘
	
	public MailForm()
	{
		instance = this;
	}
	
	//------------------------------------------------------------------
	// IForm
	//------------------------------------------------------------------
	@Override public void onCreate()
	{
		mWindow = (Button)UILib.instance.getActor("nwMail", false);
		mCloseButton = (Button)UILib.instance.getActor(mWindow, "btnClose");
		mCloseButton.addListener(this);
		
		mMailView = (Button)UILib.instance.getActor(mWindow, "pnlMail");
			mGetAllButton = (Button)UILib.instance.getActor(mMailView, "btnGetAll");
			mGetAllButton.addListener(this);
			
			buttonOrange = (Button)UILib.instance.getActor(mMailView, "btnOrangeAll");
			buttonOrange.addListener(this);
			
			buttonRefresh = (Button)UILib.instance.getActor(mMailView, "btnRefresh");
			buttonRefresh.addListener(this);
			
			mMailScrollPane = (ScrollPane)UILib.instance.getActor(mMailView, "ScrollPane");
			mMailScrollPane.setCancelTouchFocus(true);
				mMailTable = (Table)UILib.instance.getActor(mMailView, "Table");
				mMailTable.align(3);
				
				// Both slot templates are detached after lookup so they never appear themselves,
				// and updateMailUI clones them per mail.
				mItemMailSlot = (Button)UILib.instance.getActor(mMailView, "btnSlotItem");
				mItemMailSlot.remove();
				mTextMailSlot = (Button)UILib.instance.getActor(mMailView, "btnSlotMessage");
				mTextMailSlot.remove();
				
		mDetailView = (Button)UILib.instance.getActor(mWindow, "pnlInfoView");
			mDetailPanel = (Button)UILib.instance.getActor(mDetailView, "pnlDetail", false);

				mNicknameLabel = (Label)UILib.instance.getActor(mDetailPanel, "lblNickname");
				
				mDetailScrollPane = (ScrollPane)UILib.instance.getActor(mDetailView, "ScrollPane");
				mDetailScrollPane.setCancelTouchFocus(true);
				mDetailScrollPane.setScrollingDisabled(true, false);
					mTextLabel = (Label)UILib.instance.getActor(mDetailPanel, "lblMessage");
					mTextLabel.setWrap(true);
					
					mItemPanel = (Button)UILib.instance.getActor(mDetailPanel, "pnlItemInfo");
					Table tableItem = (Table)UILib.instance.getActor(mItemPanel, "Table");
					tableItem.align(Align.topLeft);
					// The single detail icon is taken from the pool once and added to the detail
					// table here, then redrawn in place by updateDetailUI.
					itemDetail = BiscuitImage.instance.getIconPool();
					itemDetail.mButton.setTouchable(Touchable.disabled);
					itemDetail.mButton.setVisible(true);
					tableItem.add(itemDetail.mButton).size(itemDetail.mButton.getWidth(), itemDetail.mButton.getHeight());
					
					mItemNameLabel = (Label)UILib.instance.getActor(mDetailPanel, "lblItemName");
					mTimeImage = (NumberImage)UILib.instance.getActor(mDetailPanel, "niTimeReceive");
					
					mDeleteButton = (Button)UILib.instance.getActor(mDetailPanel, "btnDeleteMessage");
					mDeleteButton.addListener(this);
					
					buttonAddFriend = (Button)UILib.instance.getActor(mDetailPanel, "btnAddFriends");
					buttonAddFriend.addListener(this);
				
				mNoSelectPanel = (Button)UILib.instance.getActor(mDetailView, "pnlNoSelect", true);	
	}
	
	@Override public void onDestroy()
	{
		
	}

	@Override
	public void show()
	{
		GameScreen.instance.blackIn();
		mWindow.toFront();
		mWindow.setVisible(true);		
	}

	@Override
	public void hide()
	{
		// The mail alarm is switched off only when no mail is left in the list at the moment of
		// closing.
		if (mMailItems.size == 0) {
			AlarmForm.instance.showMailAlarm(false, 0); //!< 메일을 전부 읽으면 알람을 끈다.
		}
	
		GameScreen.instance.blackOut();
		mWindow.setVisible(false);		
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
	public boolean isVisible() {
		return mWindow.isVisible();
	}

	@Override
	public void setPosition(float x, float y) {
		
	}

	@Override
	public void onModalCompleted(IForm dialogform)
	{		
	}
	
	//---------------------------------------------------------------------
	// New
	//---------------------------------------------------------------------
	/**
	 * 받은 메일목록에서 key 가 일치하는 메일을 삭제한다.
	 * 
	 * @param key 지울 메일의 key
	 * @return 삭제했으면 true
	 */
	public boolean removeMail(String key)
	{
		boolean retv = false;
		// Removes the same index from all three parallel arrays so they stay aligned. Clearing
		// mSelectedSlot first lets rebuildTableUI fall back to the no-selection panel when the
		// removed mail was the one on display. The remaining slots are re-laid out but not
		// rebuilt, so their icons and listeners stay as they were.
		for (int i=0;i<mMailItems.size;i++)
		{
			MailData maildata = mMailItems.get(i);
			if (maildata.key.compareTo(key) == 0) {
				mMailItems.removeIndex(i);
				Button clone = mSlots.get(i);
				if (clone == mSelectedSlot)
					mSelectedSlot = null;
				mSlots.removeIndex(i);
				mGetButtons.removeIndex(i);
				rebuildTableUI();
				retv = true;
				break;
			}
		}
		
		return retv;
	}
	
	public int getMailCount() {
		return mMailItems.size;
	}
	
	@Override public void changed(ChangeEvent event, Actor actor) 
	{
		// The named buttons are tested before the generic Button branch, because a GET button and
		// a slot are both Buttons and are told apart only by looking them up in mGetButtons and
		// mSlots.
		if (actor == mCloseButton) {
			hide();
		}
		else if (actor == mGetAllButton) {
			NetUtil.instance.sendGMALL();
		}
		else if (actor == buttonOrange) {
			NetUtil.instance.sendGMALLORG();
		}	
		else if (actor == mDeleteButton) {
			SogonSogonApp.instance.showConfirmDialogBox2(this, 1001, "Confirmation", 
					SogonSogonApp.instance.getString(StringEnum.eString.conf_del), "OK", "cancel");
		}
		else if (actor == buttonAddFriend) {
			// Senders whose name starts with '#' are never sent a friend request; updateDetailUI
			// also disables this button for them.
			if (mNicknameLabel.getText().charAt(0) != '#')
				NetUtil.instance.sendAddFriend(mNicknameLabel.getText().toString());
		}
		else if (actor == buttonRefresh) {
			NetUtil.instance.sendGMS();
		} 
		else if (actor instanceof Button) {
			// The GET button's index in mGetButtons is the index of its mail, so collecting sends
			// that mail's key.
			int npos = mGetButtons.indexOf((Button)actor, false);
			if (npos >= 0 && npos < mMailItems.size) //!< 0부터 숫자가 시작한다.
			{
				MailData maildata = mMailItems.get(npos);
				NetUtil.instance.sendGM(maildata.key);
			}
			else if (mSlots.indexOf((Button)actor, false) >= 0 ) {
				if (mSelectedSlot != null && actor != mSelectedSlot) {
					//!< ButtonGroup 을 쓰지 않았기때문에 직접 배타처리 해준다.
					mSelectedSlot.setDisabled(true);
					mSelectedSlot.setChecked(false);
					mSelectedSlot.setDisabled(false);
				}
				mSelectedSlot = (Button)actor;
				
				updateDetailUI();
			}
		}		
	}
	
	/**
	 * Only updates the data list; updateUI must be called afterwards for the slots to reflect it.
	 * With clear false the parsed records are appended, and any record that MailData.set rejects
	 * is skipped silently.
	 */
	public void setMailItems(String[] items, boolean clear)
	{
		if (clear) {
			mMailItems.clear();
		}
		
		for (String s : items) {
			String[] columns = ParseUtil.getTokens(s, ":");
			MailData md = new MailData();
			if (md.set(columns))
				mMailItems.add(md);
		}
	}
	
	/**
	 * Fills a cloned slot from one mail and must be called in the same order the slot is appended
	 * to mSlots, since it appends the slot's GET button to mGetButtons.
	 */
	void setupMailSlot(Button slot, MailData maildata)
	{
		if (slot != null && maildata != null)
		{
			Label lblNickname = (Label) slot.findActor("lblNickname");
			lblNickname.setText(maildata.sender);
			
			Label lblText = (Label) slot.findActor("lblText");
			lblText.setText(UILib.getClipText(lblText, maildata.text));
			
			Button btnGet = (Button)slot.findActor("btnGet");
			mGetButtons.add(btnGet);//	지울때 인덱스가 같아야 하기때문에 처음에 한번에 add 처리한다.
			
			Table itemTable = (Table) slot.findActor("Table");
			itemTable.align(Align.topLeft);
			
			ItemTable.ItemData itemdata = ItemTable.instance.get(maildata.item.code);
			boolean bEmptyMail = false;
			//ui 상태 업데이트
			if (maildata.item.code.isEmpty() || maildata.item.code.compareTo("0000") == 0) {
				btnGet.setVisible(false);
				bEmptyMail = true;
			}	
			
			// A dyeable item that arrives with color 0 takes the table's default color, and this
			// writes into the MailData itself, so the detail view sees the same color.
			if (itemdata != null && itemdata.enabledyeing && maildata.item.color == 0) {
				maildata.item.color = itemdata.color;
			}
			
			CommonIconComplex cIcon =  BiscuitImage.instance.getIconPool();
			if (bEmptyMail) {
				cIcon.iconClear();
				cIcon.drawIcon(false, "TBIMAIL");				
			} else {
				cIcon.drawIconOption(itemdata, maildata.item.color, maildata.item.count,
						false, false, 0, 
						maildata.item.opt1, maildata.item.nopt1, 
						maildata.item.opt2, maildata.item.nopt2);
			}
			cIcon.mButton.setVisible(true);
			cIcon.mButton.setTouchable(Touchable.disabled);
			itemTable.add(cIcon.mButton).size(cIcon.mButton.getWidth(), cIcon.mButton.getHeight());
			
			//------------------------------------------------------------------------
			slot.addListener(this);
			slot.setVisible(true);
		}
	}
	
	public void updateUI()
	{
		updateMailUI();
	}
	
	/**
	 * Re-adds every slot as its own row in mSlots order, then refreshes the detail panel because
	 * the selection may have been cleared.
	 */
	void rebuildTableUI()
	{
		mMailTable.clear();
		for (Button slot : mSlots) {
			mMailTable.add(slot).width(slot.getWidth()).height(slot.getHeight());
			mMailTable.row();
		}
		
		updateDetailUI();
	}
	
	void updateMailUI()
	{		
		// All slots are recreated from mMailItems, so the old selection and GET buttons are
		// discarded first.
		mSelectedSlot = null;
		mSlots.clear();
		mGetButtons.clear();
		
		for (MailData md : mMailItems)
		{
			Button clone;
			// The template is chosen by whether any code is present, so a "0000" mail gets the
			// item-slot layout but setupMailSlot hides its GET button and draws the mail icon.
			if (md.item.code.length() > 0 ) {
				clone = (Button)UILib.instance.cloneActor(null, mItemMailSlot);
			}
			else {
				clone = (Button)UILib.instance.cloneActor(null, mTextMailSlot);
			}
			setupMailSlot(clone, md);
			mSlots.add(clone);
		}
		
		rebuildTableUI();
	}
	
	void updateDetailUI()
	{
		if (mSelectedSlot == null) {
			mNoSelectPanel.setVisible(true);
			mDetailPanel.setVisible(false);
		}
		else {
			mNoSelectPanel.setVisible(false);
			mDetailPanel.setVisible(true);
			int npos = mSlots.indexOf(mSelectedSlot, false);
			if (npos >= 0) {
				MailData md = mMailItems.get(npos);
				mNicknameLabel.setText(md.sender);
				mTextLabel.setText(md.text);
				// The friend button is disabled for '#' senders and for senders already found in
				// FriendsForm, and enabled otherwise.
				if (md.sender.charAt(0) == '#') {
					buttonAddFriend.setDisabled(true);
				} else if (FriendsForm.instance.getFriendData(md.sender) != null) {
					buttonAddFriend.setDisabled(true);
				} else {
					buttonAddFriend.setDisabled(false);
				}
				boolean bEmptyMail = false;
				if (md.item.code.isEmpty() || md.item.code.compareTo("0000") == 0) {
					mItemNameLabel.setText("");
					bEmptyMail = true;
				}				
				ItemTable.ItemData itemdata = ItemTable.instance.get(md.item.code);
				if (bEmptyMail) {
					BiscuitImage.iconClear(itemDetail.mButton);
					itemDetail.drawIcon(false, "TBIMAIL");
				} else {
		 			mItemNameLabel.setText(itemdata != null ? itemdata.name : "");
					itemDetail.drawIconOption(
							itemdata, 
							md.item.color, 
							md.item.count,
							false, false, 0, 
							md.item.opt1,
							md.item.nopt1, 
							md.item.opt2, 
							md.item.nopt2);
					
				}
				// Splits the first eight characters of senddate as 4, 2 and 2 characters joined by
				// commas, e.g. "ABCDEFGH" becomes "ABCD,EF,GH" for the number image.
				String sDate = String.format("%s,%s,%s", 
						md.senddate.substring(0, 4),
						md.senddate.substring(4, 6),
						md.senddate.substring(6, 8));
				mTimeImage.setValue(sDate);
				
			 }
		}
	}

	@Override
	public void onInputDialog(int actorid, int which, String text) {		
	}

	@Override
	public void onConfirmDialog(int actorid, int which) {
		// Any answer other than -2 to dialog 1001, the id passed when the delete button opened the
		// dialog, sends a delete request for the selected mail. The local list is not changed
		// here.
		if (which != -2)
		{
			if (actorid == 1001)
			{
				if (mSelectedSlot != null) {
					int npos = mSlots.indexOf(mSelectedSlot, false);
					if (npos >= 0 && npos < mMailItems.size)//!< 0부터 숫자가 시작한다.
					{
						MailData maildata = mMailItems.get(npos);
						NetUtil.instance.sendGMDel(maildata.key);
					}
				}
			}
		}
	}
}
