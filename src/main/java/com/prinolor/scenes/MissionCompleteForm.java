/*
 * Shows the mission-complete window with the mission's brief text and whichever rewards it grants.
 * setMissionData only stores the values, updateUI builds the brief label and reward rows from
 * them, and show makes the window visible and plays a stamp animation with a sound. The exp, money
 * and item panel templates are detached in onCreate and re-added to the reward table on each
 * updateUI, so they must be looked up before updateUI runs.
 */
package com.prinolor.scenes;

import com.prinolor.UserPref;
import com.prinolor.avatar.CoreItem;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.queue.SoundManager;
import com.prinolor.scenes.common.IForm;
import com.prinolor.tables.ItemTable;
import com.prinolor.ui.Icon;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

public class MissionCompleteForm extends ChangeListener implements IForm
{
	public static MissionCompleteForm instance = null;
	
	private Button mWindow = null;
	private Button mCloseButton = null;
	private ScrollPane mScrollPane = null;
		private Label mBriefLabel = null;
		private Table mRewardTable = null;
			private Button mRewardExpPanel = null;
			private Button mRewardMoneyPanel = null;
			private Button mRewardItemPanel = null;
	
	private Image mCompleteImage = null;
	
	private CoreItem mRewardItem = new CoreItem();
	private int mRewardExp = 0;
	private int mRewardMoney = 0;					
	private String mBriefText = "";

	public MissionCompleteForm()
	{
		instance = this;
	}
	
	//------------------------------------------------------------------
	// IForm
	//------------------------------------------------------------------
	@Override public void onCreate()
	{
		mWindow = (Button)UILib.instance.getActor("nwMissionComplete", false);
		mCloseButton = (Button)UILib.instance.getActor(mWindow, "btnClose");
		mCloseButton.addListener(this);
		
		mScrollPane = (ScrollPane)UILib.instance.getActor(mWindow, "ScrollPane");
		mScrollPane.setCancelTouchFocus(true);
			mBriefLabel = (Label)UILib.instance.getActor(mWindow, "lblObject");
			mBriefLabel.setWrap(true);
			
			// The three reward panels are removed from the layout so that only the rewards
			// actually granted get added back in updateUI.
			Button panel = (Button)UILib.instance.getActor(mWindow, "pnlRewards");
				mRewardTable = (Table)UILib.instance.getActor(panel, "Table");
				mRewardTable.align(Align.topLeft);
				mRewardExpPanel = (Button)UILib.instance.getActor(panel, "pnlExp");
				mRewardExpPanel.remove();
				mRewardMoneyPanel = (Button)UILib.instance.getActor(panel, "pnlGold");
				mRewardMoneyPanel.remove();
				mRewardItemPanel = (Button)UILib.instance.getActor(panel, "pnlItem");
				mRewardItemPanel.remove();
				
		mCompleteImage = (Image)UILib.instance.getActor(mWindow, "imgComplete");
	}
	
	@Override public void onDestroy()
	{
		
	}

	@Override
	public void show()
	{		
		mWindow.toFront();
		mWindow.setVisible(true);
		// Centering the origin makes the scale and rotation pivot on the image's middle, and
		// resetting the scale to 2 and the rotation to 0 makes every showing replay the full
		// effect. Over one second with pow5 easing, the image shrinks to normal size while
		// spinning to 720 degrees, two full turns. In parallel, the sound fires 0.7 seconds in,
		// near the end of the spin.
		mCompleteImage.setOrigin(mCompleteImage.getWidth()/2,mCompleteImage.getHeight()/2);
		mCompleteImage.setScale(2);
		mCompleteImage.setRotation(0);
		// 축소 회전 후 효과음 재생
		mCompleteImage.addAction(Actions.parallel(Actions.scaleTo(1, 1, 1, Interpolation.pow5), Actions.rotateTo(720, 1, Interpolation.pow5), Actions.sequence(Actions.delay(0.7f),Actions.run(new Runnable() {
				      @Override
				      public void run () {
				            SoundManager.instance.playSound("sounds/seboom.wav", UserPref.instance.soundVolume);
				          }
				        }))));
	}

	@Override
	public void hide()
	{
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

	@Override
	public void onInputDialog(int actorid, int which, String text) {		
	}

	@Override
	public void onConfirmDialog(int actorid, int which) {
	}
	
	@Override public void changed(ChangeEvent event, Actor actor) 
	{
		if (actor == mCloseButton)
		{
			hide();
		}
	}
	
	/**
	 * Only stores the values; the no and classcode parameters are not kept, and nothing appears on
	 * screen until updateUI is called.
	 */
	public void setMissionData(int no, int classcode, String rewarditem, int rewardexp, int rewardmoney, String brieftext) {
		mRewardItem.set(rewarditem);
		mRewardExp = rewardexp;
		mRewardMoney = rewardmoney;
		mBriefText = brieftext;
	}
	
	public void updateUI() {				
		mBriefLabel.setText(mBriefText);
		
		// Clearing first lets updateUI be called repeatedly without stacking duplicate rows, and
		// each reward row appears only when its value is positive.
		mRewardTable.clear();
		if (mRewardExp > 0)
		{
			NumberImage ni = (NumberImage) mRewardExpPanel.findActor("niExpDetail");
			ni.setValue(String.valueOf(mRewardExp));
			mRewardTable.add(mRewardExpPanel).size(mRewardExpPanel.getWidth(), mRewardExpPanel.getHeight()).align(Align.left).padBottom(10);
			mRewardTable.row();
		}
		
		if (mRewardMoney > 0)
		{
			NumberImage ni = (NumberImage) mRewardMoneyPanel.findActor("niGold");
			ni.setValue(String.valueOf(mRewardMoney));
			mRewardTable.add(mRewardMoneyPanel).size(mRewardMoneyPanel.getWidth(), mRewardMoneyPanel.getHeight()).align(Align.left).padBottom(10);
			mRewardTable.row();
		}
		
		// The item row requires a 4-character code, a positive count and an entry in ItemTable,
		// and it is silently left out if any of these fails.
		if (mRewardItem.code.length() == 4 && mRewardItem.count > 0) {
			ItemTable.ItemData itemdata = ItemTable.instance.get(mRewardItem.code);
			if (itemdata != null) {
				Icon icon = (Icon) mRewardItemPanel.findActor("Icon");
				// Unpacks the stored 24-bit RGB value into the icon's mask color in place.
				Color.rgb888ToColor(icon.maskColor, mRewardItem.color);
				icon.setDrawable(BiscuitImage.getIcon(itemdata.icon)); 			
				NumberImage ni = (NumberImage) mRewardItemPanel.findActor("niCount");
				// The count is drawn only for stacks above one, so a count of 3 shows "3" while a
				// count of 1 shows nothing.
				if (mRewardItem.count > 1)
					ni.setValue(String.valueOf(mRewardItem.count));
				else
					ni.setValue("");
				
				Label label = (Label) mRewardItemPanel.findActor("lblName");
				label.setText(itemdata.name);
				mRewardTable.add(mRewardItemPanel).size(mRewardItemPanel.getWidth(), mRewardItemPanel.getHeight()).align(Align.left).padBottom(10);
				mRewardTable.row();
			}
		}
	}
}
