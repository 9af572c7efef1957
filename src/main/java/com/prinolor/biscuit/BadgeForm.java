/*
 * Shows a window that lists badges one category ("title") at a time, from BadgeTable definitions
 * filled in with the user's progress. setValues is the entry point. It reloads the definitions
 * through reset, parses the progress records into them, sets the point total and then calls
 * setEquip, which stores the equipped code and rebuilds the list through updateUI. The arrow
 * buttons change curTitle and rebuild the list. Checking a completed badge's button opens a
 * confirm dialog, and OK sends that badge's code cat*10+level. onCreate must run first because it
 * looks up every widget, and hide drops the loaded definitions, so setValues must run again before
 * the list is rebuilt.
 */
package com.prinolor.biscuit;

import com.prinolor.SimpleString;
import com.prinolor.common.ARAConst;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.ConfirmDialogForm;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.tables.BadgeTable;
import com.prinolor.tables.BadgeTable.BadgeDef;
import com.prinolor.tables.ItemTable;
import com.prinolor.tables.ItemTable.ItemData;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class BadgeForm extends BiscuitForm {
	/**
	 * Upper bound for curTitle when stepping right; arrayTitle is one longer so category numbers
	 * up to 7 can index it directly.
	 */
	static final int constMaxBadge = 7;
	static final String csv_filename = "tables/badge.csv";
	/**
	 * Points at the most recently constructed form.
	 */
	public static BadgeForm live = null;
	
	
	private Button mWindow = null;						// 배경 윈도우

	private Button mCloseButton = null;					// 창 닫기
	
	private String[] arrayTitle = new String[constMaxBadge+1];
	/**
	 * Category shown now; it starts at 1 and the arrow handlers keep it between 1 and
	 * constMaxBadge.
	 */
	private int curTitle = 1;
	private Array<BadgeDef> arrayBadge = null;
	/**
	 * Largest cat among the loaded definitions; updateUI disables the right arrow once curTitle
	 * reaches it.
	 */
	private int maxBadge = 0;

	/**
	 * Parallel to arrayOnValue: the equip buttons of completed badges and, at the same index,
	 * their definitions, rebuilt on every updateUI.
	 */
	private Array<Button> arrayOn = new Array<Button>();
	private Array<BadgeDef> arrayOnValue = new Array<BadgeDef>();
	
	private Table tableList = null;
	// per slot
	private Button btnSlot = null;
	
	private NumberImage niPoint = null;
	// bottom
	private Button buttonCancel = null;
	private Label labelEquip = null;
	private Label labelTitle = null;
	private Button buttonLeft = null;
	private Button buttonRight = null;

	/**
	 * Kept disabled while the confirm dialog is open, so the cancel branch can re-enable and
	 * uncheck it.
	 */
	private Button mSelectedEquipButton = null;
	/**
	 * Badge awaiting confirmation, encoded as cat*10+level, e.g. cat 3 level 2 gives 32.
	 */
	private int selectedCode = 0;
	/**
	 * Equipped badge in the same encoding; setupSlot disables that badge's equip button.
	 */
	private int currentCode = 0;
	
	ButtonGroup<Button> buttonGroup = new ButtonGroup<Button>();
	
	public BadgeForm() {
		live = this;
	}

	@Override
	public void onCreate() {
		// When the window is not found every widget field stays null, so the other methods depend
		// on it being found.
		mWindow = (Button) UILib.instance.getActor("nwBadge", false);
		if(mWindow!=null) {
			Button pnlBadge = (Button)UILib.instance.getActor(mWindow,"pnlBadge");
			Button pnlList = (Button)UILib.instance.getActor(pnlBadge,"pnlList");
			Button pnlInfo = (Button)UILib.instance.getActor(pnlBadge,"pnlInfo");
			Button pnlTitle = (Button)UILib.instance.getActor(pnlBadge,"pnlTitle");
		
			mCloseButton = (Button) UILib.instance.getActor(pnlBadge, "btnClose");
			// The form is itself the ChangeListener, so all these clicks arrive in changed().
			mCloseButton.addListener(this);
		
			ScrollPane itemScrollPane = (ScrollPane) UILib.instance.getActor(pnlList,"ScrollPane");
			// A drag that starts scrolling cancels touch focus on the slot buttons, and only
			// vertical scrolling is allowed.
			itemScrollPane.setCancelTouchFocus(true);
			itemScrollPane.setScrollingDisabled(true, false);
			itemScrollPane.setSmoothScrolling(false);	
			
			tableList = (Table) UILib.instance.getActor(itemScrollPane,"Table");
			// Rows stack from the top even when there are only a few of them.
			tableList.align(Align.top);
			
			btnSlot = (Button) UILib.instance.getActor(tableList, "btnSlot");
			// The template row is taken out of the table and only cloned in updateUI.
			btnSlot.remove();
			
			niPoint = (NumberImage) UILib.instance.getActor(pnlInfo, "niPointAll");

			buttonCancel = (Button) UILib.instance.getActor(pnlInfo, "btnCancel");
			buttonCancel.addListener(this);
			
			labelEquip = (Label) UILib.instance.getActor(pnlInfo, "lblEquip");
			labelTitle = (Label) UILib.instance.getActor(pnlTitle, "lblTitle");

			buttonLeft = (Button) UILib.instance.getActor(pnlBadge, "btnSelectL");
			buttonRight = (Button) UILib.instance.getActor(pnlBadge, "btnSelectR");
			buttonLeft.addListener(this);
			buttonRight.addListener(this);
		}
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void show() {
		// Paired with blackOut in hide; toFront keeps the window above other actors.
		GameScreen.instance.blackIn();
		mWindow.toFront();
		mWindow.setVisible(true);
	}

	@Override
	public void hide() {
		//clear
		if(arrayBadge!=null) {
			arrayBadge.clear();
			arrayBadge = null;
		}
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
		// -2: negative (cancel) button
		if(which==-2) {
			// Cancel re-enables and unchecks the button so the same badge can be picked again.
			if(mSelectedEquipButton!=null) {
				mSelectedEquipButton.setDisabled(false);
				mSelectedEquipButton.setChecked(false);
			}
		}
		else if(actorid==1001) {
			// 1001 is the id that changed() passes when it opens the dialog, so only that dialog
			// sends the equip request.
			NetUtil.instance.sendBADGEON(selectedCode);
		}
	}
	
	@Override
	public void changed(ChangeEvent event, Actor actor) {
	
		if(actor==mCloseButton) {
			hide();
		}
		else if(actor==buttonCancel) {
			// Updates the screen before the request goes out; currentCode and the list stay as
			// they were until setEquip is called again.
			labelEquip.setText("");
			buttonCancel.setDisabled(true);
			NetUtil.instance.sendBADGEOFF();
		}
		else if(actor==buttonLeft) {
			// Clamped at 1; updateUI then sets both arrows from the new value.
			if(curTitle>1)
				curTitle -= 1;
			updateUI();
		}
		else if(actor==buttonRight) {
			if(curTitle<constMaxBadge)
				curTitle += 1;
			updateUI();
		}
		else if(actor instanceof Button) {
			Button checked = (Button)actor;
			if(checked.isChecked()) {
				int pos = arrayOn.indexOf(checked, false);
				if(pos>=0) {
					mSelectedEquipButton = checked;
					mSelectedEquipButton.setDisabled(true);

					BadgeDef bdef = arrayOnValue.get(pos);
					if(bdef!=null) {
						// setupSlot decodes this with /10 and %10, so the scheme holds only for
						// levels 0 to 9, e.g. cat 2 level 3 gives 23.
						selectedCode = bdef.cat*10 + bdef.level;
						if(bdef!=null) {
							// Fills the FMT_BADGE format from SimpleString with the badge's name.
							String msg = String.format(SimpleString.instance.getString("FMT_BADGE"),bdef.badge);
							ConfirmDialogForm.instance.showConfirmDialog(this, 1001, "Apply Title", msg, "OK", "cancel");
						}
					}
				}
			}
		}
	}

	/**
	 * Rebuilds arrayBadge from every BadgeTable entry and sets maxBadge to the largest cat, or 0
	 * when the table is empty; it always returns true.
	 */
	boolean loadDef() {
		if(arrayBadge!=null) {
			arrayBadge.clear();
			arrayBadge = null;
		}
		
		arrayBadge = new Array<BadgeDef>();
		maxBadge = 0;
		for(int i=0;i<BadgeTable.instance.size();i++) {
			BadgeDef bdef = BadgeTable.instance.getIndex(i);
			if(bdef.cat>maxBadge)
				maxBadge = bdef.cat;
			arrayBadge.add(bdef);
		}
		return true;
	}
	
	/**
	 * curTitle is not reset, so the last shown category stays, and the next updateUI sets the
	 * arrows to match it.
	 */
	void reset() {
		loadDef();
		buttonLeft.setDisabled(true);
		buttonRight.setDisabled(false);
		labelEquip.setText("");
		buttonGroup.clear();
	}
	
	void updateUI() {
		// Clearing the table discards the old clones, and setupSlot refills arrayOn and
		// arrayOnValue for the new rows.
		tableList.clear();
		buttonGroup.clear();
		arrayOn.clear();
		arrayOnValue.clear();
		
		for(BadgeDef each : arrayBadge) {
			// Titles come from every definition, so the label has text for any category, not only
			// the one shown.
			arrayTitle[each.cat] = each.title;
			// Only badges of the current category with a goal of at least 1 get a row, e.g. goals
			// 0 and 5 in that category give one row.
			if(each.userGoal>=1 && each.cat==curTitle) {
				Button clone = (Button)UILib.instance.cloneActor(null, btnSlot);
				setupSlot(clone, each);
				clone.addListener(this);
				buttonGroup.add(clone);
				tableList.add(clone).width(clone.getWidth()).height(clone.getHeight());
				tableList.row();
			}
		}
		labelTitle.setText(arrayTitle[curTitle]);
		
		if(curTitle>1)	buttonLeft.setDisabled(false);
		else			buttonLeft.setDisabled(true);
		if(curTitle<maxBadge)	buttonRight.setDisabled(false);
		else					buttonRight.setDisabled(true);
	}
	
	private void setupSlot(Button slot, BadgeDef bdef) {
		// Looks up the named parts inside the clone, not in the template.
		NumberImage niLevel = (NumberImage) slot.findActor("niPoint");
		NumberImage niTarget = (NumberImage)slot.findActor("niTarget");
		NumberImage niTargetMax = (NumberImage)slot.findActor("niTargetMax");
		Table tableIcon = (Table) slot.findActor("Table");
		Label labelBadge = (Label)slot.findActor("lblBadgeName");
		Label labelDesc = (Label)slot.findActor("lblComment");
		Button buttonAdd = (Button)slot.findActor("btnAdd");
		
		niLevel.setValue(String.valueOf(bdef.userPoint));
		niTarget.setValue(String.valueOf(bdef.userCur));
		niTargetMax.setValue(String.valueOf(bdef.userGoal));
		labelBadge.setText(bdef.badge);
		labelDesc.setText(bdef.desc);
		
		// Every slot shows the same item icon, tinted with the colorRainbow entry at the badge's
		// level.
		ItemData itemdata = ItemTable.instance.get("4302");
		CommonIconComplex newIcon = BiscuitImage.instance.getIconPool();
		newIcon.drawIcon(itemdata, ARAConst.colorRainbow[bdef.level], 1, false, false, 0);
		newIcon.mButton.setVisible(true);
		newIcon.mButton.setDisabled(true);
		
		tableIcon.add(newIcon.mButton).size(newIcon.mButton.getWidth(), newIcon.mButton.getHeight());
		// Complete when progress meets the goal, e.g. 5 of 5, and only such badges are registered
		// in arrayOn.
		if(bdef.userCur>=bdef.userGoal) {
			// Decodes, e.g., 32 into cat 3 and sub 2; 0 (nothing equipped) gives cat 0 and sub 0.
			int cat = currentCode/10;
			int sub = currentCode % 10;
			if(bdef.cat==cat && bdef.level==sub)
				buttonAdd.setDisabled(true);
			else
				buttonAdd.setDisabled(false);
			arrayOn.add(buttonAdd);
			arrayOnValue.add(bdef);
		}
		else {
			buttonAdd.setDisabled(true);
		}
	}

	public void updateValues(int cat,int sub,int userLevel,int userGoal,int userCur,int userPoint) {
		// Updates the first definition with matching cat and level, and ignores a pair that has no
		// definition.
		for(BadgeDef each : arrayBadge) {
			if(each.cat==cat && each.level==sub) {
				each.userLevel = userLevel;
				each.userGoal = userGoal;
				each.userCur = userCur;
				each.userPoint = userPoint;
				break;
			}
		}
	}
	public void setValues(int nPoint, int nCur,String strs) {
		// Definitions are reloaded before parsing, so values from an earlier call are dropped
		// first.
		reset();
		// E.g. "2:1:1:5:3:10" sets cat 2, sub 1, level 1, goal 5, current 3 and points 10; records
		// with fewer than six fields are skipped, and extra fields are ignored.
		String[] params = ParseUtil.getTokens(strs, ",");
		for(int i=0;i<params.length;i++) {
			String[] vars = ParseUtil.getTokens(params[i], ":");
			if(vars.length>=6) {
				int cat  = ParseUtil.toInt(vars[0]);
				int sub  = ParseUtil.toInt(vars[1]);
				int userLevel   = ParseUtil.toInt(vars[2]);
				int userGoal  = ParseUtil.toInt(vars[3]);
				int userCur  = ParseUtil.toInt(vars[4]);
				int userPoint = ParseUtil.toInt(vars[5]);
				updateValues(cat,sub,userLevel,userGoal,userCur,userPoint);
			}
		}
		niPoint.setValue(String.valueOf(nPoint));
		// Runs last so that updateUI draws the values parsed above.
		setEquip(nCur);
	}
	
	/**
	 * nCur <= 0 means nothing is equipped. If the name lookup fails, the label is left as is,
	 * but currentCode is stored and the list is still redrawn.
	 */
	public void setEquip(int nCur) {
		currentCode = nCur;
		if(nCur > 0) {
			String badgeName = BadgeTable.instance.getBadgeName(nCur);
			if(badgeName == null || badgeName.isEmpty()) {
				updateUI();
				return;
			}
			labelEquip.setText(badgeName);
			buttonCancel.setDisabled(false);
		}
		else {
			// The label is not cleared here; reset or the cancel button clears it.
			buttonCancel.setDisabled(true);
		}
		
		updateUI();
	}
}
