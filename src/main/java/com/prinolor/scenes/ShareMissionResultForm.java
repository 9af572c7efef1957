/*
 * Lists the player's shared-mission results in a scrolling table and shows details and rewards for
 * the selected one. setData parses server text records into ResultShareMissionData, updateUI
 * clones a success or fail template slot per record, and changed turns button presses into network
 * requests or a new selection. mRecords, mSlots and mGetButtons share one order, so the index of a
 * slot or receive button finds its record; this holds only after updateUI rebuilds the slots from
 * the current records. show and hide pair GameScreen.blackIn with blackOut.
 */
package com.prinolor.scenes;

import com.prinolor.avatar.CoreItem;
import com.prinolor.biscuit.BiscuitForm;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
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
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class ShareMissionResultForm extends BiscuitForm
{
	static public ShareMissionResultForm instance = null;

	class ResultShareMissionData
	{
		public String key = "";
		public String title = "";
		public String status = "";
		public String result = "";
		public String npcName = "";
		public CoreItem rewardItem1 = new CoreItem();
		public CoreItem rewardItem2 = new CoreItem();
		public String sendDate = "";
		public String bestName = "";
		public int bestCount = 0;
		public int myCount = 0;
		public int totalCount = 0;

		/**
		 * Splits the text on ':' and expects exactly 16 tokens: five strings, two rewards of three
		 * tokens each (a code and two numbers passed to CoreItem.set), then send date, best name
		 * and three counts. Any other token count leaves every field at its current value and
		 * returns false.
		 */
		public boolean set(String text)
		{
			boolean parsed = true;
			
			String items[] = ParseUtil.getTokens(text, ":");
			if (items != null && items.length == 16)
			{
				int pos = 0;
				key = items[pos++];
				title = items[pos++];
				status = items[pos++];
				result = items[pos++];
				npcName = items[pos++];
				rewardItem1.set(items[pos++], ParseUtil.toInt(items[pos++]), ParseUtil.toInt(items[pos++]));
				rewardItem2.set(items[pos++], ParseUtil.toInt(items[pos++]), ParseUtil.toInt(items[pos++]));
				sendDate = items[pos++];
				bestName = items[pos++];
				bestCount = ParseUtil.toInt(items[pos++]);
				myCount = ParseUtil.toInt(items[pos++]);
				totalCount = ParseUtil.toInt(items[pos++]);
			}
			else parsed = false;
						
			return parsed;
		}
	}
	
	private Button mWindow = null;
	private Button mCloseButton = null;
	private Button mGetAllButton = null;
	private Button mDeleteButton = null;
	private ScrollPane mScrollPane = null;
	private Table mTable = null;
	private Button mSuccessSlot = null;
	private Button mFailSlot = null;
	
	private Button mDetailPanel = null;
	private NumberImage mCloseDateImage = null;
	private NumberImage mCloseTimeImage = null;
	private Button mMyPanel = null;
	private NumberImage mMyResultImage = null;
	private Button mBestRankPanel = null;
	private Label mBestNameLabel = null;
	private NumberImage mBestCCountImage = null;
	private Button mRewardItemPanel1 = null;
	private Button mRewardItemPanel2 = null;
	
	private Array<ResultShareMissionData> mRecords = new Array<ResultShareMissionData>();
	private Array<Button> mSlots = new Array<Button>();
	/**
	 * Rebuilt in record order by updateUI; a fail slot adds a null entry here.
	 */
	private Array<Button> mGetButtons = new Array<Button>();
	/**
	 * The slot whose details are shown; null when nothing is selected.
	 */
	private Button mSelectedSlot = null;

	public ShareMissionResultForm()
	{
		instance = this;
	}

	@Override
	public void onCreate()
	{
		mWindow = (Button)UILib.instance.getActor("nwResultShareMission", false);
		
		mCloseButton = (Button)UILib.instance.getActor(mWindow, "btnClose");
		mCloseButton.addListener(this);
		
		mGetAllButton = (Button)UILib.instance.getActor(mWindow, "btnReceiveAll");
		mGetAllButton.addListener(this);
		
		mDeleteButton = (Button)UILib.instance.getActor(mWindow, "btnDelete");
		mDeleteButton.addListener(this);
		
		mScrollPane = (ScrollPane)UILib.instance.getActor(mWindow, "ScrollPane");
		mScrollPane.setCancelTouchFocus(true);
		
		mTable = (Table)UILib.instance.getActor(mWindow, "Table");
		mTable.align(Align.topLeft); // top | left
		// The template slots are detached from the window so they serve only as prototypes for
		// cloneActor in updateUI.
		mSuccessSlot = (Button)UILib.instance.getActor(mWindow, "btnSlotSuccess");
		mSuccessSlot.remove();
		mFailSlot = (Button)UILib.instance.getActor(mWindow, "btnSlotFail");
		mFailSlot.remove();

		mDetailPanel = (Button)UILib.instance.getActor(mWindow, "pnlDetail", false);
		mCloseDateImage = (NumberImage)UILib.instance.getActor(mDetailPanel, "niDateReceive");
		mCloseTimeImage = (NumberImage)UILib.instance.getActor(mDetailPanel, "niTimeReceive");
		mMyPanel = (Button)UILib.instance.getActor(mDetailPanel, "pnlRankMy");
		mMyResultImage = (NumberImage)UILib.instance.getActor(mMyPanel, "niResult");
		mBestRankPanel = (Button)UILib.instance.getActor(mDetailPanel, "pnlRank01");
		mBestNameLabel = (Label)UILib.instance.getActor(mBestRankPanel, "lblName");
		mBestCCountImage = (NumberImage)UILib.instance.getActor(mBestRankPanel, "niResult");
		mRewardItemPanel1 = (Button)UILib.instance.getActor(mDetailPanel, "pnlItem01");
		mRewardItemPanel2 = (Button)UILib.instance.getActor(mDetailPanel, "pnlItem02");
	}
	
	@Override
	public void onDestroy()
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
	}

	@Override
	public void onInputDialog(int actorid, int which, String text)
	{
	}
	
	@Override
	public void onConfirmDialog(int actorid, int which)
	{
	}
	
	@Override
	public void changed(ChangeListener.ChangeEvent event, Actor actor)
	{
		if (actor == mCloseButton)
		{
			hide();
		}
		else if (actor == mGetAllButton)
		{
			NetUtil.instance.sendSMGETALL();
		}
		else if (actor == mDeleteButton)
		{
			NetUtil.instance.sendSMCLEAR();
		}
		else if (actor instanceof Button && ((Button)actor).isChecked())
		{
			int npos = mGetButtons.indexOf((Button)actor, false);
			if (npos >= 0)
			{
				ResultShareMissionData r = mRecords.get(npos);
				NetUtil.instance.sendSMGET(r.key);
			}
			else 
			{
				npos = mSlots.indexOf((Button)actor, false);
				if (npos >= 0)
				{
					// The previous slot is unchecked and re-enabled before the new one replaces
					// it, so at most one slot shows as selected.
					if (mSelectedSlot != null)
					{
						mSelectedSlot.setDisabled(false);
						mSelectedSlot.setChecked(false);
					}
					
					mSelectedSlot = (Button)actor;
					
					updateDetailUI();
				}
			}
		}
	}

	/**
	 * With clear, drops all records and any selection, which hides the details, before appending.
	 * Each text becomes a record even when set returns false, in which case it keeps its empty
	 * defaults. Slots are not rebuilt here, so updateUI must follow.
	 */
	public void setData(String items[], boolean clear)
	{
		if (clear)
		{
			mRecords.clear();
			
			if (mSelectedSlot != null)
			{
				mSelectedSlot = null;
				
				updateDetailUI();
			}
		}
		
		for (String text : items)
		{
			ResultShareMissionData r = new ResultShareMissionData();
			
			r.set(text);
			
			mRecords.add(r);
		}
	}
	
	/**
	 * Updates the result of the first record whose key equals sKey. A result starting with 'X'
	 * removes that record and clears any selection, because removal shifts the indices that link
	 * slots to records.
	 */
	public void setData(String sKey, String sResult)
	{
		for (ResultShareMissionData r : mRecords)
		{
			if (r == null) continue;
			
			if (r.key.compareTo(sKey) == 0)
			{
				r.result = sResult;
				
				if (r.result.length() > 0 && r.result.charAt(0) == 'X') 
				{
					if (mSelectedSlot != null)
					{
						mSelectedSlot = null;
						
						updateDetailUI();
					}
					
					mRecords.removeValue(r, false);
				}
				
				break;
			}
		}
	}
	
	public int getDataCount()
	{
		return mRecords.size;
	}
	
	public void setupSuccessSlot(Button clone, ResultShareMissionData r)
	{
		Label lblTitle = (Label)UILib.instance.getActor(clone, "lblMissionName");
		Button btnReceive = (Button)UILib.instance.getActor(clone, "btnReceive");
		Image image = (Image)btnReceive.findActor("Image");
		// The inner image ignores touches, so presses land on the receive button itself.
		image.setTouchable(Touchable.disabled);
	
		lblTitle.setText(r.title);

		// An empty result leaves the button enabled; any non-empty result not starting with 'T'
		// disables it, so "X1" disables and "T1" does not.
		if (r.result.length() > 0 && r.result.charAt(0) != 'T')
			btnReceive.setDisabled(true);
		
		mGetButtons.add(btnReceive);
	}
	
	public void setupFailSlot(Button clone, ResultShareMissionData r)
	{
		Label lblTitle = (Label)UILib.instance.getActor(clone, "lblMissionName");
		Button btnReceive = null;
	
		lblTitle.setText(r.title);

		// keeps mGetButtons aligned with mRecords
		mGetButtons.add(btnReceive);
	}
	
	/**
	 * Shows the item's icon, tinted through icon.maskColor from item.color, and its table name; an
	 * item code missing from ItemTable blanks both.
	 */
	public void setupItemSlot(Button slot, CoreItem item)
	{
		Icon icon = (Icon)slot.findActor("Icon");
		Label label = (Label)slot.findActor("lblItemName");
		ItemTable.ItemData itemdata = ItemTable.instance.get(item.code);
		if (itemdata != null)
		{
			if (icon != null) 
			{
				Drawable image = BiscuitImage.getIcon(itemdata.icon);
				Color.rgb888(Color.LIGHT_GRAY);
				Color.rgb888ToColor(icon.maskColor, item.color);
				icon.setDrawable(image);
			}
			if (label != null) label.setText(itemdata.name);
		}
		else
		{
			if (icon != null) icon.setDrawable(null);
			if (label != null) label.setText("");
		}
	}

	public void updateDetailUI()
	{
		if (mSelectedSlot != null)
		{
			int npos = mSlots.indexOf(mSelectedSlot, false);
			if (npos >= 0)
			{
				ResultShareMissionData r = mRecords.get(npos);
				
				// sendDate must hold at least 14 characters; a shorter value returns early and
				// leaves the details panel as it was.
				if (r.sendDate.length() < 14) return;
				
				mDetailPanel.setVisible(true);
				
				// Characters 4–5 and 6–7 form the date text, and 9–10 and 11–12 form the time
				// text, each pair joined by a comma; for example "abcdefghijklmn" gives "ef,gh"
				// and "jk,lm".
				String datetext = new StringBuilder().append(r.sendDate.substring(4, 6)).append(",").append(r.sendDate.substring(6, 8)).toString();
				mCloseDateImage.setValue(datetext);

				String timetext = new StringBuilder().append(r.sendDate.substring(9, 11)).append(",").append(r.sendDate.substring(11, 13)).toString();
				mCloseTimeImage.setValue(timetext);
				
				// Counts are shown as a comma-joined pair, so myCount 3 and totalCount 10 give
				// "3,10".
				mMyResultImage.setValue(new StringBuilder().append(r.myCount).append(",").append(r.totalCount).toString());
				
				mBestNameLabel.setText(r.bestName);
				mBestCCountImage.setValue(new StringBuilder().append(r.bestCount).append(",").append(r.totalCount).toString());
				
				// Each reward panel is hidden first and shown again only when its item count is
				// above zero.
				mRewardItemPanel1.setVisible(false);
				if (r.rewardItem1.count > 0)
				{
					mRewardItemPanel1.setVisible(true);
					setupItemSlot(mRewardItemPanel1, r.rewardItem1);
				}
				
				mRewardItemPanel2.setVisible(false);
				if (r.rewardItem2.count > 0)
				{
					mRewardItemPanel2.setVisible(true);
					setupItemSlot(mRewardItemPanel2, r.rewardItem2);
				}
					
				return;
			}
		}
		
		// Reached when nothing is selected or the selected slot is no longer in mSlots.
		mDetailPanel.setVisible(false);
	}
	
	public void updateUI()
	{
		// All three collections are cleared together so the rebuilt slot and button lists line up
		// with mRecords from index 0.
		mTable.clear();
		mSlots.clear();
		mGetButtons.clear();
		
		for (ResultShareMissionData r : mRecords)
		{
			Button clone = null;
			
			// A status starting with 'S' picks the success template; anything else, including an
			// empty status, picks the fail template.
			if (r.status.length() > 0 && r.status.charAt(0) == 'S')
			{
				clone = (Button)UILib.instance.cloneActor(null, mSuccessSlot);
				setupSuccessSlot(clone, r);
			}
			else
			{
				clone = (Button)UILib.instance.cloneActor(null, mFailSlot);
				setupFailSlot(clone, r);
			}
			
			// Change events from the clone's receive button bubble up to this listener too, which
			// is how changed sees receive presses as well as slot selections.
			clone.addListener(this);
			
			mTable.add(clone).size(clone.getWidth(), clone.getHeight());
			mTable.row();
			
			mSlots.add(clone);
		}

		// With no records left, the window closes itself.
		if (mRecords.size == 0) hide();
	}
}
