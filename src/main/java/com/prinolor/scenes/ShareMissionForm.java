/*
 * Shows one shared mission at a time from a cache of ShareMissionData keyed by mission key.
 * setData selects a mission, fills all of its fields and redraws. setStatus and setRank update any
 * cached mission but redraw only when it is the selected one. updateUI rebuilds the scrolling
 * table (description plus three reward rows cloned from detached templates) and fills the five
 * rank panels. While visible, update counts the selected mission's remainTime down once per
 * elapsed second, and Join sends the selected key, enabled only while the mission is open.
 */
package com.prinolor.scenes;

import com.prinolor.SimpleString;
import com.prinolor.avatar.CoreItem;
import com.prinolor.avatar.PlayerObject;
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
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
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
import com.badlogic.gdx.utils.ArrayMap;

public class ShareMissionForm extends BiscuitForm
{	
	public static ShareMissionForm instance = null;
	
	//Window
	private Button mWindow = null;

	private Button mCloseButton = null;
	private Button mJoinButton = null;
	private Label mTitleLabel = null;
	private Image mNPCImage = null;
	private Label mNPCNameLabel = null;

	private Button mTargetPanel = null;
	private Image mTargetImage = null;
	private NumberImage mTargetCountImage = null;
	private Button mTimePanel = null;
	private NumberImage mTimeImage = null;
	private Table mTable = null;
	private Label mCaptionLabel = null;
	private Button mRewardSlot = null;
	private Array<Button> mRewardSlots = new Array<Button>();
	/**
	 * Indices 0 to 2 are the top three ranks, 3 is the first-place entry and 4 is the local
	 * player.
	 */
	private Button[] mRankSlots = new Button[5];

	private enum eShareMissionStatus
	{
		SM_OPEN,
		SM_RUN,
		SM_SUCCESS,
		SM_FAIL,
		/**
		 * SM_MAX marks an unknown or unset status; updateUI maps its ordinal to an empty text
		 * image name.
		 */
		SM_MAX
	}

	public class ShareMissionData
	{
		public String missionKey = "";
		public String title = "";
		public String desc = "";
		public String npcName = "";
		public eShareMissionStatus status = eShareMissionStatus.SM_MAX;
		public int remainTime = 0;
		public int heartType = 0;
		public int heartMax = 0;
		public int heartCur = 0;
		public CoreItem targetItem = new CoreItem();
		public CoreItem everyRewardItem = new CoreItem();
		public CoreItem bestRewardItem = new CoreItem();
		public CoreItem firstRewardItem = new CoreItem();
		/**
		 * Holds the value passed as myRank and is shown as the player's count in rank panel 4.
		 */
		public int myCount = 0;
		public String firstName = "";
		public int firstCount = 0;
		/**
		 * Parallel with rankCounts; entries not supplied by setData or setRank are blanked to ""
		 * and 0.
		 */
		public String[] rankNames = new String[3];
		public int[] rankCounts = new int[3];
	}

	private ArrayMap<String, ShareMissionData> mShareMissions = new ArrayMap<String, ShareMissionData>();
	private ShareMissionData mSelectedMission = null;

	/**
	 * Wall-clock milliseconds up to which the countdown has been applied; it is reset by setData
	 * and by setRank on the selected mission.
	 */
	private long mUpdateTime = 0;

	public ShareMissionForm()
	{		
		instance = this;
	}
	
	@Override
	public void onCreate() 
	{
		//Window
		mWindow = (Button)UILib.instance.getActor("nwShareMission", false);

		mCloseButton = (Button)UILib.instance.getActor(mWindow, "btnClose");
		mCloseButton.addListener(this);

		mJoinButton = (Button)UILib.instance.getActor(mWindow, "btnJoin");
		mJoinButton.addListener(this);
		// The checked drawable becomes the pressed and disabled look, then checked is cleared so
		// the button has no toggled look of its own.
		mJoinButton.getStyle().down = mJoinButton.getStyle().checked;
		mJoinButton.getStyle().disabled = mJoinButton.getStyle().checked;
		mJoinButton.getStyle().checked = null;

		mRankSlots[0] = (Button)UILib.instance.getActor(mWindow, "pnlRank01");
		mRankSlots[1] = (Button)UILib.instance.getActor(mWindow, "pnlRank02");
		mRankSlots[2] = (Button)UILib.instance.getActor(mWindow, "pnlRank03");
		mRankSlots[3] = (Button)UILib.instance.getActor(mWindow, "pnlRankFirst");
		mRankSlots[4] = (Button)UILib.instance.getActor(mWindow, "pnlRankMy");

		mNPCImage = (Image)UILib.instance.getActor(mWindow, "ImageCr");
		mTitleLabel = (Label)UILib.instance.getActor(mWindow, "lblTitle");
		mNPCNameLabel = (Label)UILib.instance.getActor(mWindow, "lblNpcName");
		
		mTargetPanel = (Button)UILib.instance.getActor(mWindow, "pnlTarget");
		mTargetImage = (Image)UILib.instance.getActor(mTargetPanel, "imgGoal");
		mTargetCountImage = (NumberImage)UILib.instance.getActor(mTargetPanel, "niEa");

		mTimePanel = (Button)UILib.instance.getActor(mWindow, "pnlTime");
		mTimeImage = (NumberImage)UILib.instance.getActor(mTimePanel, "niTimeLimit");

		ScrollPane scrollPane = (ScrollPane)UILib.instance.getActor(mWindow, "ScrollPane");
		// Horizontal scrolling is off, so the table scrolls vertically only.
		scrollPane.setScrollingDisabled(true, false);
		scrollPane.setSmoothScrolling(true);

		mTable = (Table)UILib.instance.getActor(mWindow, "Table");
		mTable.align(Align.left);

		mCaptionLabel = (Label)UILib.instance.getActor(mTable, "lblCaption");
		// The caption wraps at the table's width and is detached here; updateUI re-adds it with
		// the mission description each time.
		mCaptionLabel.setWrap(true);
		mCaptionLabel.setWidth(mTable.getWidth());
		mCaptionLabel.setText("");
		mCaptionLabel.remove();

		mRewardSlot = (Button)UILib.instance.getActor(mTable, "pnlReward");
		mRewardSlot.remove();
	}
		
	@Override
	public void onDestroy() 
	{
		
	}
	
	@Override
	public void show() 
	{
		// Each show dims the game screen with blackIn, and hide undoes it with blackOut.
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
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
		
	}
	
	@Override
	public void update(float fDeltaTime) {

		if (this.isVisible() == true && this.mSelectedMission != null)
		{
			long curTime = System.currentTimeMillis();
			// Only whole seconds are applied: with mUpdateTime 10000 and curTime 12500, nSec is 2
			// and remainTime drops by 2. mUpdateTime then becomes 12000, which keeps the 500 ms
			// remainder. Counting stops at 0.
			if (this.mSelectedMission.remainTime > 0 && curTime >= mUpdateTime + 1000)
			{
				long nSec = (curTime - mUpdateTime) / 1000;
				this.mSelectedMission.remainTime -= (int)nSec;
				if (this.mSelectedMission.remainTime < 0)
					this.mSelectedMission.remainTime = 0;

				updateTimeUI();

				mUpdateTime += nSec * 1000;
			}
		}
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

	@Override
	public void onInputDialog(int actorid, int which, String text) 
	{
		
	}

	@Override	
	public void onConfirmDialog(int actorid, int which) 
	{
		
	}

	@Override
    public void changed(ChangeEvent e, Actor actor) 
    {   	    
		if (actor == mCloseButton)
		{
			this.hide();
		}
		else if (actor == mJoinButton)
		{
			// Sends the key of the mission currently shown.
			NetUtil.instance.sendSMJoin(mSelectedMission.missionKey);
		}
    }


	/**
	 * On a miss, a new entry is created and cached under the key, so the same key always returns
	 * the same object and the result is never null.
	 */
	public ShareMissionData getMissionData(String key)
	{
		ShareMissionData md;
		if (mShareMissions.containsKey(key))
		{
			md = mShareMissions.get(key);
		}
		else
		{
			md = new ShareMissionData();
			md.missionKey = key;

			mShareMissions.put(md.missionKey, md);
		}

		return md;
	}

	public void setCurrentMission(String missionKey)
	{
		mSelectedMission = getMissionData(missionKey);
	}
	

	public void setData(String key, String title, String desc, String npcName, 
						String status, int remainTime, int heartType, int heartMax, int heartCur,
						String targetItem, String rewardItem, String bestRewardItem, String firstRewardItem,
						int myRank, String firstName, int firstCount, String[] rankNames)
	{
		setCurrentMission(key);
		mSelectedMission.title = title;
		mSelectedMission.desc = desc;
		mSelectedMission.npcName = npcName;

		// Only the first character counts: 'O', 'R', 'S' and 'F' map to open, run, success and
		// fail, so "RUN" gives SM_RUN. An empty string or any other letter leaves SM_MAX.
		mSelectedMission.status = eShareMissionStatus.SM_MAX;
		if (status.length() > 0)
		{
			switch (status.charAt(0))
			{
			case 'O':
				mSelectedMission.status = eShareMissionStatus.SM_OPEN;
				break;
			case 'R':
				mSelectedMission.status = eShareMissionStatus.SM_RUN;
				break;
			case 'S':
				mSelectedMission.status = eShareMissionStatus.SM_SUCCESS;
				break;
			case 'F':
				mSelectedMission.status = eShareMissionStatus.SM_FAIL;
				break;
			default:
				mSelectedMission.status = eShareMissionStatus.SM_MAX;
				break;
			}
		}

		mSelectedMission.remainTime = remainTime;
		mSelectedMission.heartType = heartType;
		mSelectedMission.heartMax = heartMax;
		mSelectedMission.heartCur = heartCur;
		mSelectedMission.targetItem.set(targetItem);
		mSelectedMission.everyRewardItem.set(rewardItem);
		mSelectedMission.bestRewardItem.set(bestRewardItem);
		mSelectedMission.firstRewardItem.set(firstRewardItem);
		// The myRank argument is stored as myCount, the player's displayed count.
		mSelectedMission.myCount = myRank;
		mSelectedMission.firstName = firstName;
		mSelectedMission.firstCount = firstCount;

		// each rank entry is "name:count"
		for (int i = 0; i < mSelectedMission.rankNames.length; i++)
		{
			if (rankNames != null && i < rankNames.length)
			{
				// Each entry splits on ':' into a name and a count, so "name:12" gives count 12.
				String[] columns = StringUtil.getTokens(rankNames[i], ":");
				mSelectedMission.rankNames[i] = columns[0];
				mSelectedMission.rankCounts[i] = ParseUtil.toInt(columns[1]);
			}
			else
			{
				mSelectedMission.rankNames[i] = "";
				mSelectedMission.rankCounts[i] = 0;
			}
		}
		
		this.updateUI();

		// The timer is restarted after the new remainTime is shown, so the countdown runs from the
		// server value.
		mUpdateTime = System.currentTimeMillis();
	}

	public void setStatus(String key, String status)
	{		
		ShareMissionData md = getMissionData(key);
		md.status = eShareMissionStatus.SM_MAX;
		if (status.length() > 0)
		{
			switch (status.charAt(0))
			{
			case 'O':
				md.status = eShareMissionStatus.SM_OPEN;
				break;
			case 'R':
				md.status = eShareMissionStatus.SM_RUN;
				break;
			case 'S':
				md.status = eShareMissionStatus.SM_SUCCESS;
				break;
			case 'F':
				md.status = eShareMissionStatus.SM_FAIL;
				break;
			default:
				md.status = eShareMissionStatus.SM_MAX;
				break;
			}
		}

		// Non-selected missions are only updated in the cache and appear on their next selection.
		if (md == mSelectedMission)
			this.updateUI();
	}

	public void setRank(String key, int remainTime, int heartKind, int heartMax, int heartCur,
		int myRank, int firstCount, String[] rankArrays, String sFirst)
	{
		// Only the time, heart and ranking fields change; title, description, status and items
		// keep their values.
		ShareMissionData md = getMissionData(key);

		md.remainTime = remainTime;
		md.heartType = heartKind;
		md.heartMax = heartMax;
		md.heartCur = heartCur;
		md.myCount = myRank;

		md.firstCount = firstCount;		
		md.firstName = sFirst;

		for (int i = 0; i < md.rankNames.length; i++)
		{
			if (rankArrays != null && i < rankArrays.length)
			{
				String[] columns = StringUtil.getTokens(rankArrays[i], ":");
				md.rankNames[i] = columns[0];
				md.rankCounts[i] = ParseUtil.toInt(columns[1]);
			}
			else
			{
				md.rankNames[i] = "";
				md.rankCounts[i] = 0;
			}
		}

		if (md == mSelectedMission)
		{
			this.updateUI();
			mUpdateTime = System.currentTimeMillis();
		}
	}


	/**
	 * Splits seconds into hours, minutes and seconds: 3725 gives 1, 2 and 5, formatted as
	 * "01,02,05". Hours above 99 print more than two digits.
	 */
	public String convertTimeText(int second)
	{
		int nSec = second;

		int nHour = nSec / 3600;
		nSec -= (nHour * 3600);
		int nMin = nSec / 60;
		nSec -= (nMin * 60);

		return String.format("%02d,%02d,%02d", nHour, nMin, nSec);
	}
	

	private String getHeartName()
	{
		String[] heartNames = 
		{
			"iconht01",
			"iconht02",
			"iconht03",
			"iconht04",
			"iconht05",
			"iconht06"
		};

		// A heartType from 1 to 6 picks the matching icon name. Any other value, or no selected
		// mission, gives "".
		return (mSelectedMission != null && mSelectedMission.heartType >= 1 && mSelectedMission.heartType <= 6) ?
			heartNames[mSelectedMission.heartType-1] : "";
	}

	private void setRewardSlot(Button slot, CoreItem item, String text)
	{
        Drawable image;
		
		Icon icon = (Icon)slot.findActor("Icon");
		image = BiscuitImage.getIcon(ItemTable.instance.getIcon(item.code));

		Color.rgb888(Color.LIGHT_GRAY);
		// The icon's mask colour is taken from the item's packed RGB colour value.
		Color.rgb888ToColor(icon.maskColor, item.color);
		icon.setDrawable(image);
		
		NumberImage ni = (NumberImage)slot.findActor("niCount");
		// A count of 1 or less shows no number.
		if (item.count > 1)
			ni.setValue(String.valueOf(item.count));
		else
			ni.setValue("");

		Label lbl = (Label)slot.findActor("lblRewardType");
		lbl.setText(text);
	}

	private void setRankSlot(Button slot, String nickName, int heartCount)
	{
		Label lbl = (Label)slot.findActor("lblName");
		if (lbl != null)
			lbl.setText(nickName);		

		Image image = (Image)slot.findActor("imgHt");
		// Every rank panel uses the selected mission's heart icon.
		image.setDrawable(UILib.instance.getDrawable(getHeartName()));
		
		NumberImage ni = (NumberImage)slot.findActor("niEa");
		ni.setValue(String.valueOf(heartCount));
	}

	public void updateTimeUI()
	{
		if (mSelectedMission != null)
		{
			mTimeImage.setValue(convertTimeText(mSelectedMission.remainTime));
		}
	}

	public void updateUI()
	{
		if (mSelectedMission == null)
			return;

		mTitleLabel.setText(mSelectedMission.title);
		mNPCNameLabel.setText(mSelectedMission.npcName);

		// indexed by eShareMissionStatus ordinal
		String[] textNames =
		{
			"txtopen",
			"txtrun",
			"txtsuccess",
			"txtfail",
			""
		};

		Image image = (Image)mJoinButton.findActor("imgTxt");
		if (image != null)
			image.setDrawable(UILib.instance.getDrawable(textNames[mSelectedMission.status.ordinal()]));

		// Join can be pressed only while the mission is open.
		if (mSelectedMission.status == eShareMissionStatus.SM_OPEN)
			mJoinButton.setDisabled(false);
		else
			mJoinButton.setDisabled(true);

		updateTimeUI();
						
		mTargetImage.setDrawable(UILib.instance.getDrawable(getHeartName()));
		// Shown as "cur,max", current hearts before the maximum.
		mTargetCountImage.setValue(mSelectedMission.heartCur + "," + mSelectedMission.heartMax);

		mRewardSlots.clear();
		// The table and its reward clones are rebuilt from scratch on every redraw.
		mTable.clear();
		mTable.setRound(false);
		mTable.align(Align.left|Align.top);

		mCaptionLabel.setText(mSelectedMission.desc);
		// Layout runs first so the glyph layout reflects the wrapped text, and the caption's cell
		// is sized to that measured width and height.
		mCaptionLabel.layout();
		GlyphLayout tb = mCaptionLabel.getGlyphLayout();
		mTable.add(mCaptionLabel).size(tb.width, tb.height).padBottom(40.0f);
		mTable.row();
		
		Button clone = (Button)UILib.instance.cloneActor(null, mRewardSlot);
		// Three reward rows follow in fixed order (every, best, first), each a fresh clone of the
		// detached template with a localized caption.
		this.setRewardSlot(clone, mSelectedMission.everyRewardItem, SimpleString.instance.getString("SS_SMRWDA"));
		mTable.add(clone).size(clone.getWidth(), clone.getHeight()).left().padBottom(10.0f);
		mTable.row();
		mRewardSlots.add(clone);

		clone = (Button)UILib.instance.cloneActor(null, mRewardSlot);
		this.setRewardSlot(clone, mSelectedMission.bestRewardItem, SimpleString.instance.getString("SS_SMRWDB"));
		mTable.add(clone).size(clone.getWidth(), clone.getHeight()).left().padBottom(10.0f);
		mTable.row();
		mRewardSlots.add(clone);

		clone = (Button)UILib.instance.cloneActor(null, mRewardSlot);
		this.setRewardSlot(clone, mSelectedMission.firstRewardItem, SimpleString.instance.getString("SS_SMRWDC"));
		mTable.add(clone).size(clone.getWidth(), clone.getHeight()).left().padBottom(10.0f);
		mTable.row();
		mRewardSlots.add(clone);

		for (int i = 0; i < 3; i++)
		{
			setRankSlot(mRankSlots[i], mSelectedMission.rankNames[i], mSelectedMission.rankCounts[i]);
		}		

		setRankSlot(mRankSlots[3], mSelectedMission.firstName, mSelectedMission.firstCount);
		// The last panel always shows the local player's name with the mission's myCount.
		setRankSlot(mRankSlots[4], PlayerObject.instance.objectName, mSelectedMission.myCount);
		
		BiscuitImage.instance.npcSetImage(mNPCImage, mSelectedMission.npcName);
	}
	
}
