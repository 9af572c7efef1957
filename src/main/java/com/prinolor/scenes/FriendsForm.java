/*
 * Drives the friends window: it builds a scrolling table of cloned slot buttons from
 * colon-separated server rows, shows the selected friend's details, and turns button presses into
 * network requests. Four arrays (friend data, slot buttons, send-heart buttons and room buttons)
 * are kept index-aligned, so a pressed button's index leads back to its friend. onCreate must run
 * before any other method touches the widgets. setFriendDataList adds or merges data,
 * updateFriendTableUI rebuilds the table, and update counts down heart wait timers once a second.
 * The slot, detail and dialog-callback paths all share the selection state in mSelectedSlot and
 * mSelectedFriendData.
 */
package com.prinolor.scenes;

import com.prinolor.SimpleString;
import com.prinolor.SogonSogonApp;
import com.prinolor.avatar.FriendData;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.ConfirmDialogForm;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.ChatForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.Comparator;

/**
 * The form is its own ChangeListener. Every button registered in onCreate and every cloned slot
 * reports to changed(), which finds the pressed control by comparing actor identity.
 */
public class FriendsForm extends ChangeListener implements IForm
{
	/**
	 * Set by the constructor, so it holds the most recently constructed form.
	 */
	public static FriendsForm instance = null;
	
	public FriendsForm()
	{
		instance = this;
	}
	
	/**
	 * Each nickname is followed by a comma, including the last one. Friends "a" and "b" give
	 * "a,b,", and an empty list gives "".
	 */
	public String getNameString()
	{
		StringBuilder sb = new StringBuilder();
		for (FriendData each : mFriendItems)
		{
			sb.append(each.nickname);
			sb.append(",");
		}
		return sb.toString();
	}
	
	public int getFriendCount()
	{
		return mFriendItems.size;
	}
	
	
	/**
	 * Nothing in this class assigns it. It is only read as the second number of the count shown by
	 * updateFriendTableUI.
	 */
	public int maxFriendCount = 0;
	
	private Button mWindow = null;
	private Button mCloseButton = null;
	private Button	mFriendView = null;
	private Button	mFriendPanel = null;
	private NumberImage mFriendCountImage = null;
	private ScrollPane	mFriendScrollPane = null;
	private Table mFriendTable = null;
	/**
	 * Template slot. onCreate detaches it, and every row in the table is a clone of it.
	 */
	private Button mFriendSlot = null;
	/**
	 * Index i in this array and in the next two arrays belongs to mFriendItems index i. Any
	 * removal or reorder must touch all four arrays together.
	 */
	private Array<Button> mFriendSlots = new Array<Button>();
	private Array<Button> mFriendSendButtons = new Array<Button>();
	private Array<Button> mFriendHomeButtons = new Array<Button>();
	
	private Button 	mMenuPanel = null;
	private Button	mAddFriendButton = null;
	private Button	mSendHeartFavoriteButton = null;
	private Button	mSendHeartAllButton = null;
	
	private Button 	mSortPanel = null;
	private Button	mSortNameButton = null;
	private Button	mSortFavoriteButton = null;
	private Button	mSortSearchButton = null;
	
	private Button mDetailView = null;
	private Button	mDetailPanel = null;
	private NumberImage  mDetailLevelImage = null;
	private Label		 mDetailNameLabel = null;
	private Label		 mDetailCommentLabel = null;
	private NumberImage  mDetailFriendShipImage = null;
	private Button mDetailSHWaitButton = null;
	private NumberImage  mDetailSHWaitImage = null;
	
	private Button	mAddFavoriteButton = null;
	private Button	mDelFriendButton = null;
	private Button	mNoteButton = null;
	
	private Button	mNoSelectPanel = null;
	
	/**
	 * The order of this list is the display order of the table and the index base for the three
	 * button arrays.
	 */
	private Array<FriendData> mFriendItems = new Array<FriendData>();
	private FriendData mSelectedFriendData = null;
	private Button 	mSelectedSlot = null;
	
	public void onCreate()
	{
		mWindow = (Button)UILib.instance.getActor("nwFriends", false);
		
		mCloseButton = (Button)UILib.instance.getActor(mWindow, "btnClose");
		mCloseButton.addListener(this);
		
		mFriendView = (Button)UILib.instance.getActor(mWindow, "pnlFriend");
		
		mFriendCountImage = (NumberImage)UILib.instance.getActor(mFriendView, "niPersons");
		
		mFriendPanel = (Button)UILib.instance.getActor(mFriendView, "pnlFriendsList");
				
		mFriendScrollPane = (ScrollPane)UILib.instance.getActor(mFriendPanel, "ScrollPane");
		// Dragging the list cancels touch focus on its children, so a scroll gesture does not also
		// press the slot under the finger.
		mFriendScrollPane.setCancelTouchFocus(true);
		
		mFriendTable = (Table)UILib.instance.getActor(mFriendPanel, "Table");		
		// Keeps a short list pinned to the top-left instead of centered in the pane.
		mFriendTable.align(Align.topLeft);
				
		mFriendSlot = (Button)UILib.instance.getActor(mFriendPanel, "btnSlot", false);
		// Removed from the stage so that only the clones appear.
		mFriendSlot.remove();
		
		mMenuPanel = (Button)UILib.instance.getActor(mFriendView, "pnlFriendsMenu");
		
		mAddFriendButton = (Button)UILib.instance.getActor(mMenuPanel, "btnAddFriends");
		mAddFriendButton.addListener(this);
		
		mSendHeartFavoriteButton = (Button)UILib.instance.getActor(mMenuPanel, "btnSendHtFavorite");
		mSendHeartFavoriteButton.addListener(this);
		
		mSendHeartAllButton = (Button)UILib.instance.getActor(mMenuPanel, "btnSendHtAll");
		mSendHeartAllButton.addListener(this);
		
		mSortPanel = (Button)UILib.instance.getActor(mFriendView, "pnlSortMenu");
		
		mSortNameButton = (Button)UILib.instance.getActor(mSortPanel, "btnSortName");
		mSortNameButton.addListener(this);
		
		mSortFavoriteButton = (Button)UILib.instance.getActor(mSortPanel, "btnSortFavorite");
		mSortFavoriteButton.addListener(this);
		
		mSortSearchButton = (Button)UILib.instance.getActor(mSortPanel, "btnSortSearch");
		mSortSearchButton.addListener(this);
		
		
		
		mDetailView = (Button)UILib.instance.getActor(mWindow, "pnlInfoView");
		
		mDetailPanel = (Button)UILib.instance.getActor(mDetailView, "pnlDetail", false);
		
		mDetailLevelImage = (NumberImage)UILib.instance.getActor(mDetailPanel, "niLevel");
		
		mDetailNameLabel = (Label)UILib.instance.getActor(mDetailPanel, "lblName");
		mDetailCommentLabel = (Label)UILib.instance.getActor(mDetailPanel, "lblProfile");
		// Wrapping lets a long profile comment break across lines within the label width.
		mDetailCommentLabel.setWrap(true);
		
		mDetailFriendShipImage = (NumberImage)UILib.instance.getActor(mDetailPanel, "niFriendsPoint");
			
		mAddFavoriteButton = (Button)UILib.instance.getActor(mDetailPanel, "btnFavorite");
		mAddFavoriteButton.addListener(this);
		
		mDelFriendButton = (Button)UILib.instance.getActor(mDetailPanel, "btnDeleteFriends");
		mDelFriendButton.addListener(this);
		
		mNoteButton = (Button)UILib.instance.getActor(mDetailPanel, "btnNote");
		mNoteButton.addListener(this);
		
		
		mDetailSHWaitButton = (Button)UILib.instance.getActor(mDetailPanel, "btnWaitHeart");
		// updateDetailUI later replaces the up drawable per heart state. Clearing the checked and
		// down drawables keeps the picture from changing when the button is pressed.
		mDetailSHWaitButton.getStyle().up = null;
		mDetailSHWaitButton.getStyle().checked = null;
		mDetailSHWaitButton.getStyle().down = null;
		mDetailSHWaitButton.addListener(this);
		
		mDetailSHWaitImage = (NumberImage)UILib.instance.getActor(mDetailPanel, "niWaitHeart");
		
		
		mNoSelectPanel = (Button)UILib.instance.getActor(mWindow, "pnlNoSelect", true);		
	}
	
	/**
	 * Disposes each FriendData but leaves it in mFriendItems. onDestroy clears the list
	 * afterwards.
	 */
	private void disposeData()
	{
		for (FriendData fd : mFriendItems)
		{
			fd.dispose();
		}		
	}
	
	public void onDestroy()
	{
		disposeData();
		mFriendItems.clear();
	}
	
	/**
	 * Base time for the once-per-second countdown in update.
	 */
	private long mUpdateTime = 0; 
	
	public void show()
	{		
		GameScreen.instance.blackIn();
		mWindow.toFront();
		mWindow.setVisible(true);		
		
		// Restarting the base here makes the first tick come a full second after the window opens.
		mUpdateTime = System.currentTimeMillis();
	}
	
	public void hide()
	{
		disposeData();
				
		mWindow.setVisible(false);		
		GameScreen.instance.blackOut();
	}
	
	public void render(OrthographicCamera cam, SpriteBatch sb, float fDeltaTime)
	{
		
	}
	
	public void update(float fDeltaTime)
	{
		// The base advances by exactly 1000 rather than jumping to now, so a slow frame delays
		// seconds but does not drop them. If 2500 ms have passed, this frame and the next frame
		// each take one second off.
		if (System.currentTimeMillis() - mUpdateTime >= 1000)
		{
			mUpdateTime += 1000;
			for (FriendData fd : mFriendItems)
			{
				// Only friends in heart state 2 count down, and each stops at 0.
				if (fd.heart == 2 && fd.heartsecond > 0)
				{
					fd.heartsecond--;
					
					if (fd == mSelectedFriendData)
					{
						// Only the selected friend's detail countdown is redrawn. Slots show no
						// timer.
						mDetailSHWaitImage.setValue(getWaitText(fd));
					}
				}
			}
		}
	}	
	
	public boolean isVisible()
	{
		return mWindow.isVisible();
	}
	
	public void setPosition(float fX, float fY)
	{
		
	}
	
	/**
	 * Removes the first friend with an exactly matching nickname from all four arrays at the same
	 * index. The table is then rebuilt from the remaining slots. An unknown nickname does nothing.
	 */
	public void removeFriendData(String sNickName)
	{		
		for (int i=0; i<mFriendItems.size; i++)
		{
			FriendData fd = mFriendItems.get(i);
			if (fd.nickname.compareTo(sNickName) == 0)
			{
				fd.dispose();
				mFriendItems.removeIndex(i);
				mFriendSlots.removeIndex(i);
				mFriendSendButtons.removeIndex(i);
				mFriendHomeButtons.removeIndex(i);
				// Reuses the existing slot buttons. Because a selection may still point at a
				// removed slot, the rebuild clears any selection.
				updateFriendTableUI(false);
				break;
			}
		}
	}	
	
	/**
	 * Restyles the friend's slot in place and refreshes the details when that friend is selected.
	 * An unknown nickname does nothing.
	 */
	public void setHeartStatus(String sNickName, int nHeartStatus)
	{
		for (int i=0; i<mFriendItems.size; i++)
		{
			FriendData fd = mFriendItems.get(i);
			if (fd.nickname.compareTo(sNickName) == 0)
			{				
				fd.heart = nHeartStatus;
				
				Button slot = mFriendSlots.get(i);				
				setupSlot(slot, fd, false);							
				
				if (fd == mSelectedFriendData)
				{					
					updateDetailUI(false);
				}
				break;
			}
		}
	}
	
	/**
	 * Linear search with an exact, case-sensitive match. Returns null when the nickname is absent.
	 */
	public FriendData getFriendData(String sNickName)
	{
		for (FriendData fd : mFriendItems)
		{
			if (fd.nickname.compareTo(sNickName) == 0)
			{
				return fd;
			}
		}
		return null;
	}
	
	/**
	 * Each row is split on ':' and column 0 is the nickname key. An unseen nickname gets a new
	 * slot appended at the end of all four arrays. A known nickname is updated in place and keeps
	 * its row. With clearAll, all data, slots and the selection are discarded first.
	 */
	public void setFriendDataList(String[] items, boolean clearAll)
	{
		if (clearAll)
		{
			mUpdateTime = System.currentTimeMillis();
			mSelectedSlot = null;
			mSelectedFriendData = null;
			disposeData();
			mFriendItems.clear();
			mFriendSlots.clear();
			
			mFriendSendButtons.clear();
			mFriendHomeButtons.clear();
			mFriendTable.clear();
		}
		
		StringBuilder sb = new StringBuilder();
		
		for (int i=0; i<items.length; i++)
		{
			String columns[] = ParseUtil.getTokens(items[i], ":");
			// Rows with fewer than 17 fields are skipped silently.
			if (columns.length >= 17)
			{
				// Column 15 is decoded before FriendData.set reads it. The builder is shared as
				// scratch space across rows.
				columns[15] = StringUtil.decodeString(columns[15], sb);
								
				FriendData fd = getFriendData(columns[0]);
				if (fd == null)
				{
					// A null result means the row is dropped, and no slot is created for it.
					fd = FriendData.set(columns, null);
					if (fd != null)
					{
						Button clone = (Button)UILib.instance.cloneActor(null, mFriendSlot);
						setupSlot(clone, fd, true);
						
						mFriendSendButtons.add((Button)clone.findActor("btnSendHeart"));
						mFriendHomeButtons.add((Button)clone.findActor("btnRoom"));
						
						mFriendItems.add(fd);
						mFriendTable.add(clone).width(clone.getWidth()).height(clone.getHeight());
						mFriendTable.row();
						mFriendSlots.add(clone);
					}
				}
				else
				{
					// Identity lookup that gives the index used to find the friend's existing
					// slot.
					int npos = mFriendItems.indexOf(fd, false);
					if (npos >= 0)
					{
						FriendData.set(columns, fd);

						Button clone = mFriendSlots.get(npos);
						setupSlot(clone, fd, false);
						
						if (fd == mSelectedFriendData)
						{							
							updateDetailUI(false);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Every status icon is hidden first, then the icons for fd.status are shown. For offline
	 * friends, cday 0 shows the today icon, and cday 3 shows the days-ago panel with "3". A status
	 * other than 0, 1 or 2 leaves every icon hidden and the background unchanged.
	 */
	void setupSlot(Button slot, FriendData fd, boolean created)
	{
		if (slot != null)
		{
			slot.setVisible(true);
			// The listener is added only to a new clone, so restyling an existing slot does not
			// register it twice.
			if (created) slot.addListener(this);
			
			Image imgOnline = (Image)slot.findActor("imgOnline");
			Image imgAway = (Image)slot.findActor("imgAway");
			Image imgOffline = (Image)slot.findActor("imgOffline");
			Image imgToday = (Image)slot.findActor("imgToday");
			
			Button pnlAgo = (Button)slot.findActor("pnlAgo");
			NumberImage imgAgo = (NumberImage)slot.findActor("niAgo");
			imgOnline.setVisible(false);
			imgAway.setVisible(false);
			imgOffline.setVisible(false);
			imgToday.setVisible(false);
			pnlAgo.setVisible(false);
			switch (fd.status)
			{
			case 0:
				slot.getStyle().up = UILib.instance.getDrawable("BGOFFLINE");
				imgOffline.setVisible(true);
				if (fd.cday == 0)
					imgToday.setVisible(true);
				else
				{
					pnlAgo.setVisible(true);
					imgAgo.setValue(String.valueOf(fd.cday));
				}
				break;
			case 1:
				slot.getStyle().up= UILib.instance.getDrawable("BGONLINE");
				imgOnline.setVisible(true);
				break;
			case 2:
				slot.getStyle().up = UILib.instance.getDrawable("BGZZZ");
				imgAway.setVisible(true);
				break;
				
			} //switch
			
			// The highlight follows the button's checked state. A freshly cloned slot starts
			// unhighlighted.
			Button pnlSelect = (Button)slot.findActor("imgSelect");
			if (slot.isChecked())
				pnlSelect.setVisible(true);
			else
				pnlSelect.setVisible(false);
			
			Image imgFavorite = (Image)slot.findActor("imgFavorite");
			imgFavorite.setVisible(fd.favorite);
			
			Label lblName = (Label)slot.findActor("lblName");			
			lblName.setText(fd.nickname);
			
			Button btnSendHeart = (Button)slot.findActor("btnSendHeart");
			// Heart 1 and 2 have their own drawables. Any other value shows the X drawable.
			switch (fd.heart)
			{
			case 1:
				btnSendHeart.getStyle().up = UILib.instance.getDrawable("BTSENDHTON");
				break;
			case 2:
				btnSendHeart.getStyle().up = UILib.instance.getDrawable("BTSENDHTWAIT");
				break;
			default:
				btnSendHeart.getStyle().up = UILib.instance.getDrawable("BTSENDHTX");
				break;
			}
		}
	}
	
	/**
	 * Clears the selection and rebuilds every slot from mFriendItems, so the detail area shows the
	 * no-selection panel.
	 */
	public void updateUI()
	{
		mSelectedSlot = null;
		mSelectedFriendData = null;
		updateFriendTableUI(true);
	}
	
	/**
	 * With createslot true, new clones replace all slot buttons in mFriendItems order, which
	 * realigns the arrays after a sort. With false, the current slots are only re-added to the
	 * table.
	 */
	public void updateFriendTableUI(boolean createslot)
	{
		if (createslot)
		{
			mFriendSlots.clear();
			mFriendSendButtons.clear();
			mFriendHomeButtons.clear();
			
			for(FriendData fd : mFriendItems)
			{
				Button slot = (Button)UILib.instance.cloneActor(null, mFriendSlot);
				setupSlot(slot, fd, true);
				
				mFriendSendButtons.add((Button)slot.findActor("btnSendHeart"));
				mFriendHomeButtons.add((Button)slot.findActor("btnRoom"));
				
				mFriendSlots.add(slot);
			}
		}
		
		mFriendTable.clear();
		for (Button slot : mFriendSlots)
		{			
			mFriendTable.add(slot).width(slot.getWidth()).height(slot.getHeight());
			mFriendTable.row();
		}
				
		// Passes the string "size,max". For example, 12 friends with maxFriendCount 50 gives
		// "12,50".
		mFriendCountImage.setValue(
				new StringBuilder().append(mFriendItems.size)
				.append(",").append(maxFriendCount)
				.toString());
		
		// deselectFriendSlot refreshes the details itself. Otherwise the details are reset to the
		// no-selection layout.
		if (mSelectedSlot != null)
			deselectFriendSlot();
		else
			updateDetailUI(true);
	}
	
	/**
	 * Turns heartsecond into a zero-padded "HH,MM,SS" string. 3725 gives hour 1, leaving 125, then
	 * min 2 and sec 5, so "01,02,05". Hours are not capped. Returns "" unless heart is 2.
	 */
	String getWaitText(FriendData fd)
	{
		String s = "";		
		if (fd.heart == 2)
		{
			int sec = fd.heartsecond;
			int hour = sec/3600;
			sec -= hour*3600;
			int min = sec/60;				
			sec -= min*60;

			StringBuilder sb = new StringBuilder();
			if (hour < 10) sb.append("0");
			sb.append(hour);
			sb.append(",");
			if (min < 10) sb.append("0");
			sb.append(min);
			sb.append(",");
			if (sec < 10) sb.append("0");
			sb.append(sec);
			s = sb.toString();			
		}
		return s;		
	}
	
	/**
	 * Starts from the no-selection layout and fills the detail panel only when a friend is
	 * selected. doclear drops the selection without unchecking its slot button.
	 */
	public void updateDetailUI(boolean doclear)
	{
		if (doclear)
		{
			mSelectedSlot = null;
			mSelectedFriendData = null;
		}
		
		mDetailPanel.setVisible(false);
		mNoSelectPanel.setVisible(true);
		
		mDelFriendButton.setVisible(false);
		mNoteButton.setVisible(false);
		
		if (mSelectedFriendData != null)
		{
			mDetailPanel.setVisible(true);
			mNoSelectPanel.setVisible(false);
			mDelFriendButton.setVisible(true);
			// The note button appears only when the friend's status is not 0, the offline case in
			// setupSlot.
			mNoteButton.setVisible(mSelectedFriendData.status != 0);
			
			FriendData fd = mSelectedFriendData;
			mDetailLevelImage.setValue(String.valueOf(fd.level));
			
			mDetailNameLabel.setText(fd.nickname);
			mDetailCommentLabel.setText(fd.comment);
			
			mDetailFriendShipImage.setValue(String.valueOf(fd.point));
			
			// The child image is shown only in the waiting state, next to the countdown.
			Image image = (Image)mDetailSHWaitButton.findActor("Image");
			image.setVisible(false);
			switch(fd.heart)
			{
			case 1:
				mDetailSHWaitButton.getStyle().up = UILib.instance.getDrawable("IMGSENDHTTIMEON");
				break;
			case 2:
				mDetailSHWaitButton.getStyle().up = UILib.instance.getDrawable("IMGSENDHTTIMEOFF");
				image.setVisible(true);
				break;
			default:
				mDetailSHWaitButton.getStyle().up = UILib.instance.getDrawable("IMGSENDHTX");
				break;
			}
			mDetailSHWaitImage.setValue(getWaitText(fd));
			
			// Without muting programmatic events, setChecked would fire changed() for
			// mAddFavoriteButton and send a favorite toggle request.
			mAddFavoriteButton.setProgrammaticChangeEvents(false);
			mAddFavoriteButton.setChecked(fd.favorite);
			mAddFavoriteButton.setProgrammaticChangeEvents(true);
		}		
	}
	
	/**
	 * Requires mSelectedSlot to be set. The highlight is made untouchable so it does not catch
	 * taps meant for the slot.
	 */
	void selectFriendSlot()
	{
		Button pnlSelect = (Button)mSelectedSlot.findActor("imgSelect");
		pnlSelect.setTouchable(Touchable.disabled);
		pnlSelect.setVisible(true);
		
		updateDetailUI(false);
	}
	
	/**
	 * Requires mSelectedSlot to be set. Unchecks and unhighlights that slot, clears both selection
	 * fields, and shows the no-selection details.
	 */
	void deselectFriendSlot()
	{
		mSelectedSlot.setDisabled(true);
		mSelectedSlot.setChecked(false);
		mSelectedSlot.setDisabled(false);
		
		Button pnlSelect = (Button)mSelectedSlot.findActor("imgSelect");
		pnlSelect.setVisible(false);
		
		mSelectedSlot = null;
		mSelectedFriendData = null;
		
		updateDetailUI(false);
	}
	
	/**
	 * A click toggles a Button. Tapping the already selected slot would therefore uncheck it, so
	 * it is checked again and the selection stays. Tapping a different slot deselects the old one
	 * before selecting the new one.
	 */
	void changeSelectedSlot(Button slot, FriendData fd)
	{
		if (mSelectedSlot != null && mSelectedSlot == slot)
		{
			mSelectedSlot.setDisabled(true);
			mSelectedSlot.setChecked(true);
			mSelectedSlot.setDisabled(false);			
		}
		else
		{
			if (mSelectedSlot != null && mSelectedFriendData != null)
				deselectFriendSlot();
			
			mSelectedSlot = slot;
			mSelectedFriendData = fd;
			
			if (mSelectedSlot != null && mSelectedFriendData != null)
				selectFriendSlot();
		}		
	}
	
	/**
	 * Named buttons are tested first. Any other Button is looked up in the send, room and slot
	 * arrays in that order, and its index there also indexes mFriendItems.
	 */
	public void changed(ChangeEvent event, Actor actor)
	{
		if (actor == mCloseButton)
		{
			hide();
		}
		else if (actor == mAddFriendButton)
		{
			// Id 1001 is the id that onInputDialog matches to send the add-friend request.
			SogonSogonApp.instance.showInputDialog(this, 1001, "Add a buddy", "", "Enter a nickname", 8);
		}
		else if (actor == mSendHeartAllButton)
		{
			NetUtil.instance.sendSendHeartAll();
		}
		else if (actor == mSendHeartFavoriteButton)
		{
			// Sends one request per friend that is both a favorite and in heart state 1.
			for (FriendData fd : mFriendItems)
			{
				if (fd.heart == 1 && fd.favorite)
				{
					NetUtil.instance.sendSendHeart(fd.nickname);
				}
			}
		}
		else if (actor == mSortNameButton)
		{
			// Only mFriendItems is reordered. The full rebuild that follows realigns the button
			// arrays with it and drops any selection.
			mFriendItems.sort(new Comparator<FriendData>()
					{
						public int compare(FriendData fd1, FriendData fd2)
						{
							// String.compareTo orders by UTF-16 code units, so uppercase names
							// sort before lowercase ones.
							return fd1.nickname.compareTo(fd2.nickname); 
						}
					});
			updateFriendTableUI(true);
		}
		else if (actor == mSortFavoriteButton)
		{
			// Favorites first, then by friendship points, highest first
			mFriendItems.sort(new Comparator<FriendData>()
			{
				public int compare(FriendData fd1, FriendData fd2)
				{
					// A favorite placed against a non-favorite returns -1, and the reverse returns
					// 1. Between friends with the same favorite flag, fewer points returns 1,
					// equal points returns 0, and more points keeps -1. With points 5 and 9, the
					// result is 1, so the friend with 9 comes first.
					int i = -1;
					if ((fd1.favorite && !fd2.favorite))
					{
						
					}
					else
					if (!fd1.favorite && fd2.favorite)
					{
						i = 1;
					}
					else
					{
						if (fd1.point < fd2.point)
							i = 1;
						else
						if (fd1.point <= fd2.point)
							i = 0;
					}
					return i;
				}
				
			});
			updateFriendTableUI(true);
		}
		else if (actor == mSortSearchButton)
		{
			
		}
		else if (actor == mAddFavoriteButton)
		{
			// Requests the opposite of the current flag. fd.favorite itself is not changed here.
			if (mSelectedFriendData != null)
			{
				if (! mSelectedFriendData.favorite)
				{
					NetUtil.instance.sendSetFriend(mSelectedFriendData.nickname, 1);
				}
				else
				{
					NetUtil.instance.sendSetFriend(mSelectedFriendData.nickname, 0);
				}
			}
		}
		else if (actor == mDelFriendButton)
		{
			if (mSelectedFriendData != null)
			{
				// The prompt is the nickname followed by the localized suffix string.
				String text = new StringBuilder()
					.append(mSelectedFriendData.nickname)
					.append(SimpleString.instance.getString("SS_FRDEL"))
					.toString();
				
				// This is the only confirm dialog this form opens. onConfirmDialog acts on
				// whichever friend is selected when the answer arrives.
				ConfirmDialogForm.instance.showConfirmDialog(this, 0, "Confirmation", text, 
						SimpleString.instance.getString("SS_Y"), 
						SimpleString.instance.getString("SS_N"));
			}
		}
		else if (actor == mNoteButton)
		{
			// hide does not clear the selection fields, so the nickname can still be read below.
			hide();
			if (mSelectedFriendData != null)
			{
				ChatForm.instance.hide();
				// Chat is turned off and the note form is opened, aimed at the selected friend.
				ChatForm.instance.enable = false;
				
				NoteForm.instance.enable = true;
				NoteForm.instance.targetName = mSelectedFriendData.nickname;
				NoteForm.instance.show();
				NoteForm.instance.startChat();
			}
		}
		else if (actor instanceof Button)
		{
			// Identity lookup, so only the exact button instances taken from each slot match.
			int npos = mFriendSendButtons.indexOf((Button)actor, false);
			if (npos >= 0)
			{
				FriendData fd = mFriendItems.get(npos);
				NetUtil.instance.sendSendHeart(fd.nickname);
			}
			else
			{
				npos = mFriendHomeButtons.indexOf((Button)actor, false);
				if (npos >= 0)
				{
					FriendData fd = mFriendItems.get(npos);
					NetUtil.instance.sendRIN(fd.nickname);
					// Visiting a friend's room closes the list.
					hide();
				}
				else
				{
					npos = mFriendSlots.indexOf((Button)actor, false);
					if (npos >= 0)
					{						
						changeSelectedSlot(mFriendSlots.get(npos), mFriendItems.get(npos));
					}
				}
			}
		}
	}	

	public void onModalCompleted(IForm dialogform)
	{
	}
	
	/**
	 * Any value of which other than -2 is acted on. Surrounding whitespace is trimmed, and an
	 * empty result sends nothing.
	 */
	public void onInputDialog(int actorid, int which, String text)
	{
		if (which != -2)
		{
			if (actorid == 1001)
			{
				String buddy = text.trim();
				if (buddy.length() > 0)
					NetUtil.instance.sendAddFriend(buddy);
			}
		}
	}
	
	/**
	 * actorid is not checked. The request deletes whichever friend is selected at the time of the
	 * answer.
	 */
	public void onConfirmDialog(int actorid, int which)
	{
		if (which != -2)
		{
			if (mSelectedFriendData != null)
			{
				NetUtil.instance.sendDelFriend(mSelectedFriendData.nickname);
			}
		}
	}	

	/**
	 * Exact, case-sensitive match. Gives the same answer as checking getFriendData for a non-null
	 * result.
	 */
	public boolean hasNick(String sNickName)
	{
		for (FriendData each : mFriendItems)
		{
			if (each.nickname.compareTo(sNickName) == 0) return true;			
		}
		return false;
	}
	
}
