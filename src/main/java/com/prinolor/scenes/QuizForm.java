/*
 * Runs a round-based quiz window where the player guesses a four-digit number. onCreate looks up
 * the widgets under "nwSecret" and sets blank starting values. The server's state comes in through
 * setBasic, setUpdate and setSay, and every1s counts both timers down once per second. To enter a
 * guess, the player picks a number with the edit button, and onModalCompleted stores it in
 * mPassword. The entry button saves the current round and asks for confirmation with dialog 1001.
 * onConfirmDialog then sends that round and number unless the player cancelled or no round was
 * saved.
 */
package com.prinolor.scenes;

import com.prinolor.SogonSogonApp;
import com.prinolor.avatar.HaveItem;
import com.prinolor.biscuit.BiscuitForm;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.biscuit.CommonIconSimple;
import com.prinolor.common.StringEnum;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.tables.ItemTable;
import com.prinolor.tables.NPCTable;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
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

public class QuizForm extends BiscuitForm implements IForm {
	/**
	 * Set by the constructor to the most recently constructed form.
	 */
	public static QuizForm			live = null;

	private Button 					mWindow = null;

	private Button 					buttonClose = null;
	
	Button panelName = null;
	Button panelInput = null;
	Button buttonEntry = null;
	Button buttonEdit = null;
    NumberImage niTicketCount = null;
	NumberImage niTimer = null;
    Label labelTicket = null;
	
	Label labelWinner = null;
	Label labelResult = null;
    Label labelReward = null;
    CommonIconSimple iconReward = null;
	Label labelNpc = null;
	Image imageNpc = null;
    
    NumberImage niA = null;
    NumberImage niB = null;
    NumberImage niC = null;
    NumberImage niD = null;
    NumberImage niInput = null;

    Label labelConfirm = null;
    Button pnlWait = null;
	NumberImage niTimerUser = null;

	/**
	 * mTime is the seconds left in the round; mTimeUser is the player's wait before entering
	 * again.
	 */
	int mTime = 0;
	int mTimeUser = 0;
	int mRound = 0;
	/**
	 * Round saved when entry is pressed; 0 blocks sending, and setBasic resets it to 0.
	 */
	int copyRound = 0;
	/**
	 * Last number chosen in NumberInputForm, shown with four digits.
	 */
	int mPassword = 0;

	public QuizForm() {
		live = this;
	}
	@Override
	public void onCreate () {
		mWindow = (Button)UILib.instance.getActor("nwSecret", true);
		buttonClose = (Button)UILib.instance.getActor(mWindow, "btnClose");
		buttonClose.addListener(this);
		
		Button panelInfo = (Button)UILib.instance.getActor(mWindow, "pnlInfo");
		Button panelCaption = (Button)UILib.instance.getActor(panelInfo, "pnlCaption");
		ScrollPane spane = (ScrollPane)UILib.instance.getActor(panelCaption, "ScrollPane");
		// Horizontal scrolling is off, so the wrapped caption scrolls only vertically.
		spane.setScrollingDisabled(true, false);
		spane.setSmoothScrolling(true);
		Table tableCaption= (Table)UILib.instance.getActor(spane, "Table");

		Label labelCaption = (Label)UILib.instance.getActor(tableCaption, "lblCaption");
		labelCaption.setWrap(true);
		labelCaption.setText( SogonSogonApp.instance.getString(StringEnum.eString.txt_quiz) );

		labelResult= (Label)UILib.instance.getActor(panelCaption, "lblResult");
		labelResult.setText("");
		labelResult.setWrap(true);

        Button panelReward = (Button)UILib.instance.getActor(panelCaption, "pnlReward");
		
		Table tableIcon = (Table)UILib.instance.getActor(panelReward, "Table");

        labelReward = (Label)UILib.instance.getActor(panelReward, "lblRewardType");
        labelReward.setText("");
		// Display-only icon: touch is disabled, it sits in the table at its own size, and it stays
		// cleared until setUIReward.
		iconReward = BiscuitImage.instance.getIconPoolMarketCategory();
		iconReward.mButton.setTouchable(Touchable.disabled);
		iconReward.mButton.setVisible(true);
		tableIcon.add(iconReward.mButton).width(iconReward.mButton.getWidth()).height(iconReward.mButton.getHeight());
		BiscuitImage.iconClear(iconReward.mButton);

		Button panelNpc = (Button)UILib.instance.getActor(panelInfo, "pnlNpc");
        labelNpc= (Label)UILib.instance.getActor(panelNpc, "lblNpcName");
		labelNpc.setText("");
        imageNpc= (Image)UILib.instance.getActor(panelNpc, "ImageCr");
		imageNpc.setDrawable(null);

		Button panelTime = (Button)UILib.instance.getActor(panelInfo, "pnlTime");
		niTimer = (NumberImage)UILib.instance.getActor(panelTime, "niTimeLimit");
		// Placeholder until updateTime writes the real time.
		niTimer.setValue("99,99,99");
		Label labelTime = (Label)UILib.instance.getActor(panelTime, "Label");
		
        Button panelSecret = (Button)UILib.instance.getActor(mWindow, "pnlSecret");
		Button panelSet = (Button)UILib.instance.getActor(panelSecret, "pnlSet");
        
		Label labelHave = (Label)UILib.instance.getActor(panelSet, "Label");
		
		panelName = (Button)UILib.instance.getActor(panelSet, "pnlName");
		// The winner panel and the input panel take turns; setUpdate switches them according to
		// active.
		panelName.setVisible(false);
			Label labelWin = (Label)UILib.instance.getActor(panelName, "Label");
			labelWinner = (Label)UILib.instance.getActor(panelName, "lblName");
			labelWinner.setText("");
		panelInput = (Button)UILib.instance.getActor(panelSet, "pnlInput");
		panelInput.setVisible(true);
			buttonEdit = (Button)UILib.instance.getActor(panelInput, "btnEdit");
			buttonEdit.addListener(this);
			niInput = (NumberImage)UILib.instance.getActor(panelInput, "niInput");
			niInput.setValue("0000");
		buttonEntry= (Button)UILib.instance.getActor(panelSet, "btnEntry");
		buttonEntry.addListener(this);
			labelConfirm = (Label)UILib.instance.getActor(buttonEntry, "Label");
			pnlWait = (Button)UILib.instance.getActor(buttonEntry, "pnlWait");
			niTimerUser = (NumberImage)UILib.instance.getActor(pnlWait, "niTimeWait");
			niTimerUser.setValue("0");
		niTicketCount = (NumberImage)UILib.instance.getActor(panelSet, "niTicketCount");
		labelTicket = (Label)UILib.instance.getActor(panelSet, "lblTicket");
		
		Button panelNumber = (Button)UILib.instance.getActor(panelSet, "pnlNumber");
		Label labelPassword = (Label)UILib.instance.getActor(panelNumber, "Label");
		Button panelA = (Button)UILib.instance.getActor(panelNumber, "pnlA");
		Button panelB = (Button)UILib.instance.getActor(panelNumber, "pnlB");
		Button panelC = (Button)UILib.instance.getActor(panelNumber, "pnlC");
		Button panelD = (Button)UILib.instance.getActor(panelNumber, "pnlD");
			niA = (NumberImage)UILib.instance.getActor(panelA, "niA");
			niB = (NumberImage)UILib.instance.getActor(panelB, "niB");
			niC = (NumberImage)UILib.instance.getActor(panelC, "niC");
			niD = (NumberImage)UILib.instance.getActor(panelD, "niD");

		// Starts with all four digit slots blank and no winner.
		setUIPasswordWinner(0, "");

		// In FHD mode, the labels get a 1.6 font scale and the caption and result labels are 60%
		// of the table width.
		if(SogonSogonApp.instance.uiMode == SogonSogonApp.eUIMODE.FHD) {
			labelCaption.setWidth(tableCaption.getWidth() * 0.6f);
			labelCaption.setFontScale(1.6f);
			labelPassword.setFontScale(1.6f);
			labelHave.setFontScale(1.6f);
			labelTime.setFontScale(1.6f);
			labelWin.setFontScale(1.6f);
			labelConfirm.setFontScale(1.6f);
			labelResult.setFontScale(1.6f);
			labelResult.setWidth(tableCaption.getWidth() * 0.6f);
			labelWinner.setFontScale(1.6f);
			labelTicket.setFontScale(1.6f);
			labelReward.setFontScale(1.6f);
			labelNpc.setFontScale(1.6f);
		}
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void show() {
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
	public void render (OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
	}
	@Override
	public void update (float fDeltaTime) {
	}

	@Override
	public boolean isVisible() {
		return mWindow.isVisible();
	}

	@Override
	public void setPosition (float x, float y) {
	}

	@Override
	public void onModalCompleted(IForm dialogform) {
		// Only a NumberInputForm result is handled, read from its singleton; 42 is shown as
		// "0042".
		if(dialogform instanceof NumberInputForm) {
			mPassword = NumberInputForm.instance.getValue();
			niInput.setValue(String.format("%04d", mPassword) );
		}
	}

	@Override
	public void onInputDialog (int actorid, int which, String text) {
	}

	@Override
	public void onConfirmDialog (int actorid, int which) {
		// -2 is the cancel choice
		if(which != -2) {
			// Dialog 1001 is the entry confirmation. Because copyRound was saved when the button
			// was pressed, the send uses that round even if mRound changes while the dialog is
			// open.
			if(actorid == 1001 && copyRound != 0) 
				NetUtil.instance.sendQZ(copyRound, mPassword);
		}
	}

	@Override
	public void changed(ChangeListener.ChangeEvent event, Actor actor) {
		if(actor == buttonClose) {
			hide();
		}
		else if(actor == buttonEntry) {
			// Saved before the dialog opens; onConfirmDialog sends this value, not mRound.
			copyRound = mRound;
			// The conf_quiz string is formatted with the chosen number.
			SogonSogonApp.instance.showConfirmDialogBox2(this, 1001, "Confirmation", 
					String.format(SogonSogonApp.instance.getString(StringEnum.eString.conf_quiz), mPassword), "OK", "cancel");
		}
		else if(actor == buttonEdit) {
			// Starts from the current number; the result comes back through onModalCompleted.
			NumberInputForm.instance.updateUI(mPassword, 9999, 0, 9999);
			NumberInputForm.instance.showModal(this, buttonEdit);
		}
	}

	private void updateTime() {
		// mTime 3725 gives hour 1, min 2, sec 5, shown as "01,02,05".
		int sec = mTime % 60;
		int min = (mTime % 3600)/60;
		int hour = mTime / 3600;
		
		niTimer.setValue( String.format("%02d,%02d,%02d", hour, min, sec) );
		niTimerUser.setValue( String.format("%d", mTimeUser) );
	}
    
    void setUIPasswordWinner(int password, String winner) {
        int one = 0;
        int ten = 0;
        int hundred = 0;
        int thousand = 0;
        
        // "," fills each slot when the password is 0 or negative, and the winner name is then left
        // empty.
        niA.setValue(",");
        niB.setValue(",");
        niC.setValue(",");
        niD.setValue(",");
		labelWinner.setText("");
        
        if(password > 0) {
            // niA gets the thousands digit and niD the units: 1234 puts 1, 2, 3, 4 in niA to niD.
            one = (password / 1000) % 10;
            ten = (password / 100) % 10;
            hundred = (password / 10) % 10;
            thousand = (password) % 10;
            
            niA.setValue(String.valueOf(one));
            niB.setValue(String.valueOf(ten));
            niC.setValue(String.valueOf(hundred));
            niD.setValue(String.valueOf(thousand));
            
            labelWinner.setText(winner);
        }
    }

    private void setUIReward(String reward) {
        // The reward string is parsed into an item; an unknown code clears both the label and the
        // icon.
        HaveItem haveitem = new HaveItem();
        haveitem.setItem(reward);
        ItemTable.ItemData itemdata = ItemTable.instance.get(haveitem.code);
        if(itemdata == null){
            labelReward.setText("");
            BiscuitImage.iconClear(iconReward.mButton);
        }
        else {
            labelReward.setText(itemdata.name);
            BiscuitImage.iconSetImage(iconReward.mButton, itemdata, haveitem.color, haveitem.count, false, false, 0);
        }
	}
	
	public void every1s() {
		// Both counters stop at zero and never go negative.
		if(mTime > 0)
			mTime--;
		if(mTimeUser > 0) {
			mTimeUser--;
			// Entry is unlocked only if the wait ends while the round still has time left.
			if(mTimeUser == 0 && mTime > 0)
				setNormal();
		}
		updateTime();
	}

	public void setSay(String str) {
		labelResult.setText(str);
	}

	public void setNormal() {
		pnlWait.setVisible(false);
		labelConfirm.setVisible(true);
		buttonEntry.setDisabled(false);
	}

	/**
	 * An active round shows the input panel and locks entry while userTimer is above 0. An
	 * inactive round shows the winner panel and keeps entry disabled.
	 */
	public void setUpdate(boolean active, int timer, int round, int password, String winner, int have, String reward, int userTimer) {
		if(active) {
			panelName.setVisible(false);
			panelInput.setVisible(true);
			
			if(userTimer > 0) {
				pnlWait.setVisible(true);
				labelConfirm.setVisible(false);
				buttonEntry.setDisabled(true);
			}
			else {
				setNormal();
			}
		}
		else {
			mTimeUser = 0;
			panelName.setVisible(true);
			panelInput.setVisible(false);

			// Hides the wait panel and shows the label; the next line disables the button again.
			setNormal();

			buttonEntry.setDisabled(true);
		}

		// updateTime refreshes the display at once instead of waiting for the next every1s.
		mTime = timer;
		mTimeUser = userTimer;
		updateTime();
		mRound = round;
		
		setUIPasswordWinner(password, winner);

		niTicketCount.setValue(String.valueOf(have));

		setUIReward(reward);
	}

	public void setBasic(String npcname, String cost) {
        labelNpc.setText(npcname);
        NPCTable.NPCData npcdata = NPCTable.instance.get(npcname);
        // The NPC image changes only if the table knows the name; the name label is always set.
        if(npcdata != null) {
    		BiscuitImage.instance.npcSetImage(imageNpc, npcname);
        }

        ItemTable.ItemData itemdata = ItemTable.instance.get(cost);
        if(itemdata != null) {
			labelTicket.setText(itemdata.name);
		}

		labelResult.setText("");
		
		// Clears the saved round, so a confirmation still open from before sends nothing.
		copyRound = 0;
	}
}
