/*
 * Runs a four-step window for sending a couple request: pick one friend from a list, pick one of
 * three emblems, set a heart count through a number-input modal, then review and send. updateUI
 * loads the friend names, resets the choices and opens step one, and changeStep shows one panel
 * and refreshes it. Every registered button reports to the single changed handler, which matches
 * the actor by identity and falls back to emblem and friend slot selection. mCoupleName, mEmblemID
 * and mHeartCount build up across the steps and are passed to sendCPREQ when OK is pressed.
 */
package com.prinolor.scenes;

import com.prinolor.avatar.PlayerObject;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.scenes.main.GameScreen2;
import com.prinolor.ui.Icon;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

/**
 * The form is its own change listener, so each button given addListener(this) ends up in changed.
 */
public class CoupleOrderForm extends ChangeListener implements IForm {

	/**
	 * Assigned in the constructor, so it refers to the last constructed form.
	 */
	public static CoupleOrderForm instance = null;
	
	private Button 				mWindow = null;
	private Button 				mCloseButton = null;
	
	/**
	 * Indexed by step number 0 to 3, the same numbering that mCurStep and changeStep use.
	 */
	private Button[]			mStepPanels = new Button[4];
	
	// step 1
	private ScrollPane			mStep1ScrollPane = null;
	private Table				mStep1Table = null;
	/**
	 * Template row: it is detached in onCreate and only its clones are shown, one per friend.
	 */
	private Button				mStep1Slot = null; 
	private Button 				mStep1NextButton = null;
	/**
	 * Filled in the same order as mFriends, so a slot's index is also the index of its friend's
	 * name.
	 */
	private Array<Button>		mStep1Slots = new Array<Button>();
	// step 2
	private Button 				mStep2PrevButton = null;
	private Button 				mStep2NextButton = null;
	/**
	 * Slot i stands for emblem ID i + 1.
	 */
	private Button[]			mStep2Slots = new Button[3];
	// step 3
	private Button 				mStep3PrevButton = null;
	private Button 				mStep3NextButton = null;
	private NumberImage 		mStep3HeartImage = null;
	private Button 				mStep3EditButton = null;
	// step 4
	private Button 				mStep4PrevButton = null;
	private Label 				mStep4NameLabel = null;
	private NumberImage 		mStep4HeartImage = null;
	private Button 				mStep4OKButton = null;
	
	private int 				mCurStep = 0;
	private String				mCoupleName = "";
	private int					mEmblemID = 1;
	/**
	 * Set only from the NumberInputForm result; a value of zero keeps step 3 Next and step 4 OK
	 * disabled.
	 */
	private int					mHeartCount = 0;
	private Array<String>		mFriends = new Array();
	
	/**
	 * Groups the friend slots so they act as radio buttons; it is cleared and refilled on each
	 * step-one refresh.
	 */
	private ButtonGroup<Button> buttonGroupFriends = new ButtonGroup<Button>(); 
	
	public CoupleOrderForm () {
		instance = this;
	}
	
	@Override
	public void onCreate() {
    	mWindow = (Button)UILib.instance.getActor("nwCoupleOrder", false);
    	mCloseButton = (Button)UILib.instance.getActor(mWindow, "btnClose");
    	mCloseButton.addListener(this);
    	
    	// step 1 창
    	mStepPanels[0] = (Button)UILib.instance.getActor(mWindow, "pnlStep1",false);
    	// step 1 창 리스트
    	mStep1ScrollPane = (ScrollPane)UILib.instance.getActor(mStepPanels[0],"ScrollPane");
    	// When the list starts scrolling, touch focus is taken from the slots, so a drag does not
    	// also press a slot.
    	mStep1ScrollPane.setCancelTouchFocus(true);
    	mStep1Table = (Table)UILib.instance.getActor(mStepPanels[0],"Table");
    	// center | top
    	mStep1Table.align(3);
    	mStep1Slot = (Button)UILib.instance.getActor(mStepPanels[0],"btnSlot");
    	// Removing the template from its parent keeps it out of the list, so only the clones
    	// appear.
    	mStep1Slot.remove();
    	mStep1NextButton = (Button)UILib.instance.getActor(mStepPanels[0], "btnNext");
    	mStep1NextButton.addListener(this);
    	// step 2 창
    	mStepPanels[1] = (Button)UILib.instance.getActor(mWindow, "pnlStep2",false);
    	mStep2PrevButton = (Button)UILib.instance.getActor(mStepPanels[1], "btnBack");
    	mStep2PrevButton.addListener(this);
    	mStep2NextButton = (Button)UILib.instance.getActor(mStepPanels[1], "btnNext");
    	mStep2NextButton.addListener(this);
    	
    	// Only a local variable holds this group; its job is to keep the three emblem slots
    	// mutually exclusive.
    	ButtonGroup<Button> buttonGroupEmo = new ButtonGroup<Button>();
    	for(int i = 0;i <mStep2Slots.length; i++){
    		mStep2Slots[i] = (Button)UILib.instance.getActor(mStepPanels[1], "btnSlot" + i);
    		mStep2Slots[i].addListener(this);
    		buttonGroupEmo.add(mStep2Slots[i]);
    	}
    	// step 3 창
    	mStepPanels[2] = (Button)UILib.instance.getActor(mWindow, "pnlStep3",false);
    	mStep3PrevButton = (Button)UILib.instance.getActor(mStepPanels[2], "btnBack");
    	mStep3PrevButton.addListener(this);
    	mStep3NextButton = (Button)UILib.instance.getActor(mStepPanels[2], "btnNext");
    	mStep3NextButton.addListener(this);
    	mStep3HeartImage = (NumberImage)UILib.instance.getActor(mStepPanels[2], "niHt");
    	mStep3EditButton = (Button)UILib.instance.getActor(mStepPanels[2], "btnEdit");
    	mStep3EditButton.addListener(this);
    	// step 4 창
    	mStepPanels[3] = (Button)UILib.instance.getActor(mWindow, "pnlStep4",false);
    	mStep4PrevButton = (Button)UILib.instance.getActor(mStepPanels[3], "btnBack");
    	mStep4PrevButton.addListener(this);
    	mStep4NameLabel = (Label)UILib.instance.getActor(mStepPanels[3], "lblName");
    	mStep4HeartImage = (NumberImage)UILib.instance.getActor(mStepPanels[3], "niHt");
    	mStep4OKButton = (Button)UILib.instance.getActor(mStepPanels[3], "btnOk");
    	mStep4OKButton.addListener(this);
	}

	@Override
	public void onDestroy() {
		
	}

	@Override
	public void show() {
		// blackIn here pairs with blackOut in hide; keep the two calls matched.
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
	public void render(OrthographicCamera camera, SpriteBatch sb,
			float fDeltaTime) {
		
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
		// Only a NumberInputForm result is used. Step 3 is refreshed so that Next becomes enabled
		// once the count is nonzero.
		if(dialogform instanceof NumberInputForm) {
			mHeartCount = NumberInputForm.instance.getValue();
			updateStep3UI();
		}
	}

	@Override
	public void onInputDialog(int actorid, int which, String text) {
		
	}

	@Override
	public void onConfirmDialog(int actorid, int which) {
		
	}
	
	@Override
	public void changed(ChangeEvent event, Actor actor) {
		if(actor == mCloseButton) {
			hide();
		}else if(actor == mStep3EditButton) {
			// The upper bound is the owned heart count capped at 100. For example, owning 250
			// hearts gives 100 and owning 40 gives 40.
			int havecount = PlayerObject.instance.getHeart(0);
			NumberInputForm.instance.updateUI(mHeartCount, havecount, 10, havecount < 100 ? havecount : 100);
			NumberInputForm.instance.showModal(this, actor);
		}else if(actor == mStep1NextButton) {
			// Each Next button opens the following step and each Back button opens the previous
			// one, using 0-based step indices.
			changeStep(1);
		}else if(actor == mStep2NextButton) {
			changeStep(2);
		}else if(actor == mStep3NextButton) {
			changeStep(3);
		}else if(actor == mStep2PrevButton) {
			changeStep(0);
		}else if(actor == mStep3PrevButton) {
			changeStep(1);
		}else if(actor == mStep4PrevButton) {
			changeStep(2);
		}else if(actor == mStep4OKButton) {
			// Sends the request with the collected name, heart count and emblem; this branch does
			// not close the form.
			NetUtil.instance.sendCPREQ(mCoupleName,mHeartCount,mEmblemID);
		}else if(actor instanceof Button) {
			Button button = (Button)actor;
			if(button.isChecked() == false) return;
			
			// Emblem slot index maps to ID index + 1; for example, the third slot gives emblem 3.
			for(int i = 0;i < mStep2Slots.length; i++) {
				if(button == mStep2Slots[i]) {
					mEmblemID = (i + 1);
					return;
				}
			}
			
			// Because mStep1Slots and mFriends are filled in the same order, the slot position
			// gives the friend's name directly.
			int npos = mStep1Slots.indexOf(button, false);
			if(npos >= 0) {
				mCoupleName = mFriends.get(npos);
				// An empty friend string keeps Next disabled.
				mStep1NextButton.setDisabled(mCoupleName.length() == 0);
			}
		}
	}
	
	/**
	 * Takes the first nCount entries of friends, so nCount must not exceed its length; a null
	 * array or a count of zero or less leaves the list empty.
	 */
	public void updateUI(int nCount, String[] friends) {
		mFriends.clear();
		if(nCount > 0 && friends != null) {
			mFriends.addAll(friends,0,nCount);
		}
		
		mCoupleName = "";
		mEmblemID = 1;
		// Checks the first emblem slot so the UI matches mEmblemID = 1.
		mStep2Slots[0].setChecked(true);
		mHeartCount = 0;
		
		changeStep(0);
	}
	
	/**
	 * Valid steps are 0 to 3. Any other value hides every panel and refreshes none.
	 */
	public void changeStep(int step) {
		mCurStep = step;
		for(int i = 0;i < mStepPanels.length; i++) {
			mStepPanels[i].setVisible(mCurStep == i);
		}
		
		if(mCurStep == 0) {
			updateStep1UI();
		}else if(mCurStep == 1) {
			updateStep2UI();
		}else if(mCurStep == 2) {
			updateStep3UI();
		}else if(mCurStep == 3) {
			updateStep4UI();
		}
	}
	
	public void updateStep1UI() {
		// The list is rebuilt from scratch, but mCoupleName is kept, so returning to step one
		// keeps Next enabled if a friend was already chosen.
		mStep1Table.clear();
		mStep1Slots.clear();
		buttonGroupFriends.clear();
		
		for(String text: mFriends) {
			Button clone = (Button)UILib.instance.cloneActor(null, mStep1Slot);
			// Each clone needs its own listener so that a tap on it reaches changed.
			clone.addListener(this);
			
			Label label = (Label)clone.findActor("lblName");
			label.setText(text);
			
			// Each row is fixed to the clone's own size, one friend per row.
			mStep1Table.add(clone).size(clone.getWidth(), clone.getHeight());
			mStep1Table.row();
			
			mStep1Slots.add(clone);
			
			buttonGroupFriends.add(clone);
		}
		
		mStep1NextButton.setDisabled(mCoupleName.length() == 0);
	}
	
	public void updateStep2UI() {
		Icon icon;
		icon = (Icon)mStep2Slots[0].findActor("Icon");
		// Slots show emblems 1, 2 and 3 in order, matching the i + 1 mapping used in changed.
		icon.setDrawable(GameScreen2.getEmblemDrawable(1));
		icon = (Icon)mStep2Slots[1].findActor("Icon");
		icon.setDrawable(GameScreen2.getEmblemDrawable(2));
		icon = (Icon)mStep2Slots[2].findActor("Icon");
		icon.setDrawable(GameScreen2.getEmblemDrawable(3));
	}
	
	public void updateStep3UI() {
		mStep3HeartImage.setValue(String.valueOf(mHeartCount));
		mStep3NextButton.setDisabled(mHeartCount == 0);
	}

	public void updateStep4UI() {
		mStep4NameLabel.setText(mCoupleName);
		mStep4HeartImage.setValue(String.valueOf(mHeartCount));
		
		// OK is enabled only when both a name and a nonzero heart count are set.
		if(mCoupleName.length() > 0 && mHeartCount > 0) {
			mStep4OKButton.setDisabled(false);
		}else {
			mStep4OKButton.setDisabled(true);
		}
	}
}
