/*
 * Shows a mission window for two kinds of mission, normal and today, keeping one stored record for
 * each. setMissionData only fills a record. setShowType copies one record into the display fields
 * and calls updateUI, which rebuilds the objective and reward tables from those fields. onCreate
 * must run before any of this: it looks up the widgets in the "nwMission" layout and detaches the
 * template panels, which updateUI re-adds only when the data calls for them. The close button
 * hides the window, and the reset button asks for confirmation before sending a reset request.
 */
package com.prinolor.scenes;

import com.prinolor.SogonSogonApp;
import com.prinolor.avatar.CoreItem;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.common.StringEnum;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.tables.ItemTable;
import com.prinolor.tables.MissionClassTable;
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
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

/**
 * Acts as the ChangeListener for both its own buttons, so changed tells them apart by comparing
 * actor identity.
 */
public class MissionForm extends ChangeListener implements IForm {
	public enum eMissionType {
		MISSION_NORMAL,
		MISSION_TODAY
	}
	
	/**
	 * Set by the constructor, so it refers to the most recently constructed form.
	 */
	public static MissionForm instance = null;
	
	
	private Button mWindow = null;
	private Button mCloseButton = null;
	
	private ScrollPane mScrollPane = null;
	
	private Label mBriefLabel = null;
	private Table mObjectiveTable = null;
	private Button mObjectiveClassPanel = null;
	private Button mObjectiveItemPanel =null;
	private Label mObjectiveNameLabel = null;
	private Table mRewardTable = null;
	private Button mRewardExpPanel = null;
	private Button mRewardMoneyPanel = null;
	private Button mRewardItemPanel = null;
	private Button buttonReset = null;
	
	/**
	 * Display fields that updateUI reads; setShowType copies them from whichever MissionData
	 * record was chosen.
	 */
	private int mMissionClass = 0;
	private CoreItem mRewardItem = new CoreItem();
	private int mRewardExp = 0;
	private int mRewardMoney = 0;
	
	private CoreItem mObjectiveItem = new CoreItem();
	private String mBriefText = "";
	private String mBriefParam1 = "";
	
	/**
	 * Keeping a separate record per type lets both missions be stored while only one is shown.
	 */
	private MissionData missionDataNormal = null;
	private MissionData missionDataToday = null;
	
	/**
	 * Holds exactly the values passed to setMissionData for one mission type.
	 */
	private class MissionData {
		int missionNo = 0;
		int classCode;
		String rewardItem;
		int rewardExp;
		int rewardMoney;
		String objectiveItem;
		String text;
		String param1;
		String param2;
	}

	public MissionForm() {
		instance = this;
		
		missionDataNormal = new MissionData();
		missionDataToday = new MissionData();
	}
	
	/**
	 * Always reads the normal record, whichever type is currently shown.
	 */
	public int getMissionNo() {
		return missionDataNormal.missionNo;
	}
	
	@Override
	public void onCreate() {
		mWindow = (Button) UILib.instance.getActor("nwMission", false);
		mCloseButton = (Button) UILib.instance.getActor(mWindow, "btnClose");
		mCloseButton.addListener(this);
		
		mScrollPane = (ScrollPane) UILib.instance.getActor(mWindow, "ScrollPane");
		// Once a drag starts scrolling, touch focus is taken from child widgets so they don't also
		// react to that touch.
		mScrollPane.setCancelTouchFocus(true);
		
		mBriefLabel = (Label) UILib.instance.getActor(mWindow, "lblObject");
		mBriefLabel.setWrap(true);
		
		Button panel = (Button) UILib.instance.getActor(mWindow, "pnlObject");
		mObjectiveTable = (Table) UILib.instance.getActor(panel, "Table");
		mObjectiveTable.align(Align.topLeft);
		mObjectiveClassPanel = (Button) UILib.instance.getActor(panel, "pnlClass");
		// Detached so the panel appears only when updateUI adds it to the table; the field keeps
		// the reference for reuse.
		mObjectiveClassPanel.remove();
		mObjectiveItemPanel = (Button) UILib.instance.getActor(panel, "pnlObjectItem");
		mObjectiveItemPanel.remove();
		mObjectiveNameLabel = (Label) UILib.instance.getActor(panel, "lblObjectName");
		mObjectiveNameLabel.remove();
		
		Button panel1 = (Button) UILib.instance.getActor(mWindow, "pnlRewards");
		mRewardTable = (Table) UILib.instance.getActor(panel1, "Table");
		mRewardTable.align(Align.topLeft);
		mRewardExpPanel = (Button) UILib.instance.getActor(panel1, "pnlExp");
		mRewardExpPanel.remove();
		mRewardMoneyPanel = (Button) UILib.instance.getActor(panel1, "pnlGold");
		mRewardMoneyPanel.remove();
		mRewardItemPanel = (Button) UILib.instance.getActor(panel1, "pnlItem");
		mRewardItemPanel.remove();
		
		buttonReset = (Button) UILib.instance.getActor(mWindow, "btnReset");
		buttonReset.addListener(this);
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void show() {
		// Paired with blackOut in hide so the two calls stay balanced across show and hide.
		GameScreen.instance.blackIn();
		
		mWindow.toFront();
		mWindow.setVisible(true);
	}

	@Override
	public void hide() {
		mWindow.setVisible(false);
		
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
	}

	@Override
	public void onInputDialog(int actorid, int which, String text) {
	}

	@Override
	public void onConfirmDialog(int actorid, int which) {
		// -2 is the cancel button
		if (which != -2) {
			// 1001 is the id that changed passes to the confirmation dialog; any answer other than
			// -2 counts as confirmation.
			if (actorid == 1001) {
				NetUtil.instance.sendMISRESET();
				
				hide();
			}
		}
	}

	@Override
	public void changed(ChangeEvent event, Actor actor) {
		if (actor == mCloseButton) {
			hide();
		}
		else if (actor == buttonReset) {
			// The user's choice comes back through onConfirmDialog with actor id 1001.
			SogonSogonApp.instance.showConfirmDialogBox2(this, 1001, "Confirmation", SogonSogonApp.instance.getString(StringEnum.eString.conf_today_reset), "OK", "cancel");
		}
	}
	
	/**
	 * Only stores the data and leaves the widgets untouched; setShowType must be called afterwards
	 * to display it. Any type other than MISSION_TODAY, including null, writes the normal record.
	 */
	public void setMissionData(eMissionType mType, int no, int classcode, String rewarditem, int rewardexp, int rewardmoney, String objectiveitem, String brieftext, String briefparam1, String briefparam2) {
		// mission type
		MissionData ref = missionDataNormal;
		if (mType == eMissionType.MISSION_TODAY) {
			ref = missionDataToday;
		}
		ref.missionNo = no;
		ref.classCode = classcode;
		ref.rewardItem = rewarditem;
		ref.rewardExp = rewardexp;
		ref.rewardMoney = rewardmoney;
		ref.objectiveItem = objectiveitem;
		ref.text = brieftext;
		ref.param1 = briefparam1;
		ref.param2 = briefparam2;
	}
	
	/**
	 * Needs onCreate to have run, because buttonReset is toggled here. The reset button is made
	 * visible only for the today mission.
	 */
	public void setShowType(eMissionType mType) {
		// mission type
		MissionData ref = missionDataNormal;
		if (mType == eMissionType.MISSION_TODAY) {
			ref = missionDataToday;
			
			buttonReset.setVisible(true);
		}
		else {
			buttonReset.setVisible(false);
		}
		
		// value set
		mMissionClass = ref.classCode;
		mRewardItem.set(ref.rewardItem);
		mRewardExp = ref.rewardExp;
		mRewardMoney = ref.rewardMoney;
		mObjectiveItem.set(ref.objectiveItem);
		mBriefText = ref.text;
		mBriefParam1 = ref.param1;
		
		updateUI();
	}
	
	/**
	 * Clears both tables first, so repeated calls re-add the template panels instead of stacking
	 * duplicates.
	 */
	public void updateUI() {
		mBriefLabel.setText(mBriefText);
		
		Drawable drawable = null;
		MissionClassTable.MissionClassData mcdata;
		ItemTable.ItemData itemdata;
		Icon icon;
		
		// Objective
		mObjectiveTable.clear();
		drawable = null;
		// The class icon falls back to the drawable named "000" when the class code has no table
		// entry or its icon name resolves to nothing.
		mcdata = MissionClassTable.instance.getID(mMissionClass);
		if (mcdata != null) {
			drawable = UILib.instance.getDrawable(mcdata.icon);
		}
		if (drawable == null) {
			drawable = UILib.instance.getDrawable("000");
		}
		Image image = (Image) (mObjectiveClassPanel.findActor("Icon"));
		if (image != null) {
			image.setDrawable(drawable);
		}
		// The class panel is added on every call, sized to its own layout dimensions.
		mObjectiveTable.add(mObjectiveClassPanel).size(mObjectiveClassPanel.getWidth(), mObjectiveClassPanel.getHeight()).padRight(10);
		
		// Only a code exactly 4 characters long counts as an objective item; an empty code skips
		// the item panel entirely.
		if (mObjectiveItem.code.length() == 4) {
			drawable = null;
			itemdata = ItemTable.instance.get(mObjectiveItem.code);
			if (itemdata != null) {
				drawable = BiscuitImage.getIcon(itemdata.icon);
			}
			if (drawable == null) {
				drawable = UILib.instance.getDrawable("000");
			}
			icon = (Icon) (mObjectiveItemPanel.findActor("Icon"));
			if (icon != null) {
				icon.setDrawable(drawable);
			}
			if (itemdata != null) {
				// The table's rgb888 colour tints the icon, while an item missing from the table
				// is tinted light gray and still shown with the fallback icon.
				Color.rgb888ToColor(icon.maskColor, itemdata.color);
			} else {
				icon.maskColor.set(Color.LIGHT_GRAY);
			}
			NumberImage ni = (NumberImage)(mObjectiveItemPanel.findActor("niCount"));
			// The count is shown only above 1: a count of 3 shows "3", and a count of 1 shows
			// nothing.
			if (mObjectiveItem.count > 1) {
				ni.setValue(String.valueOf(mObjectiveItem.count));
			} else {
				ni.setValue("");
			}
			mObjectiveTable.add(mObjectiveItemPanel).size(mObjectiveItemPanel.getWidth(), mObjectiveItemPanel.getHeight()).padRight(10);
		}
		
		// Objective name
		if (mBriefParam1.length() > 0) {
			// The objective name label is added only when the first brief parameter is non-empty.
			mObjectiveNameLabel.setText(mBriefParam1);
			mObjectiveTable.add(mObjectiveNameLabel).size(mObjectiveNameLabel.getWidth(), mObjectiveNameLabel.getHeight()).padRight(10);
		}
		
		// REWARD
		mRewardTable.clear();
		// Each reward row is added only for a positive amount, and row() stacks the rewards
		// vertically; zero experience, for example, leaves no experience row.
		if (mRewardExp > 0) {
			NumberImage ni = (NumberImage)(mRewardExpPanel.findActor("niExpDetail"));
			ni.setValue(String.valueOf(mRewardExp));
			mRewardTable.add(mRewardExpPanel).size(mRewardExpPanel.getWidth(), mRewardExpPanel.getHeight()).align(Align.left).padBottom(10);
			mRewardTable.row();
		}
		
		if (mRewardMoney > 0) {
			NumberImage ni = (NumberImage)(mRewardMoneyPanel.findActor("niGold"));
			ni.setValue(String.valueOf(mRewardMoney));
			mRewardTable.add(mRewardMoneyPanel).size(mRewardMoneyPanel.getWidth(), mRewardMoneyPanel.getHeight()).align(Align.left).padBottom(10);
			mRewardTable.row();
		}
		
		// Unlike the objective item, a reward item with a 4-character code but no table entry is
		// skipped rather than shown with a fallback icon.
		if (mRewardItem.code.length() == 4 && mRewardItem.count > 0) {
			itemdata = ItemTable.instance.get(mRewardItem.code);
			if (itemdata != null) {
				icon = (Icon) (mRewardItemPanel.findActor("Icon"));
				icon.setDrawable(BiscuitImage.getIcon(itemdata.icon));
				// A colour of 0 means the item has no colour of its own, so the table's default
				// colour is used; any other value overrides it.
				if (mRewardItem.color == 0) {
					Color.rgb888ToColor(icon.maskColor, itemdata.color);
				} else {
					Color.rgb888ToColor(icon.maskColor, mRewardItem.color);
				}
				NumberImage ni = (NumberImage)(mRewardItemPanel.findActor("niCount"));
				if (mRewardItem.count > 1) {
					ni.setValue(String.valueOf(mRewardItem.count));
				} else {
					ni.setValue("");
				}
				Label label = (Label)(mRewardItemPanel.findActor("lblName"));
				label.setText(itemdata.name);
				mRewardTable.add(mRewardItemPanel).size(mRewardItemPanel.getWidth(), mRewardItemPanel.getHeight()).align(Align.left).padBottom(10);
				mRewardTable.row();
			}
		}
		
	}

}
