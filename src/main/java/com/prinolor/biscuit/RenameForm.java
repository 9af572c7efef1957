/*
 * Drives a nickname change in two server round trips. A name typed into input dialog 1001 is
 * cleaned with removeBadChar and sent with sendRENCHK; the reply arrives in setNickCheck(), where
 * a result of 1 stores it as mNicknameNew and enables the confirm toggle. Checking the toggle
 * enables the rename button, which asks the player to retype a random code in dialog 1002; a
 * matching code sends sendRENFIN with the stored name. Any new name input or check result unchecks
 * the toggle and disables rename again, so the steps must be repeated in this order.
 */
package com.prinolor.biscuit;

import com.prinolor.SimpleString;
import com.prinolor.SogonSogonApp;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.tables.StringTable;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.RandomUtil;
import com.prinolor.util.StringKorean;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public class RenameForm extends BiscuitForm {
	////////////////////////////////////////////////////////////////////////////////////////////////
	public static RenameForm live = null;
	private Button 			mWindow = null;
	private Button 			mCloseButton = null;
    private Button 			buttonConfirm = null;
    private Button 			buttonRename = null;
    
    private Button 			panelName = null;
    
    private Label			labelNotice = null;
    private Label 			labelOk = null;
    private Label 			labelNo = null;
    private Label 			labelNick = null;
    private Button			buttonName = null;
    
    private String			mNicknameNew = "";
    /**
     * Starting value restored by reset(); the rename button replaces it with a fresh code just
     * before dialog 1002 opens.
     */
    private int				mConfirmNo = 99489948;
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	public RenameForm() {
		live = this;
	}
	
	private void reset() {
		if (mWindow != null) {
			labelOk.setVisible(false);
			labelNo.setVisible(false);
			labelNick.setText("");
			
			buttonRename.setDisabled(true);
			buttonConfirm.setDisabled(true);
			buttonConfirm.setChecked(false);
			
			mNicknameNew = "";
			mConfirmNo = 99489948;
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	public void onCreate() {
        mWindow = (Button) UILib.instance.getActor("nwRename", false);
        // Every widget is looked up only when the window exists; show(), hide(), reset() and
        // isVisible() check this, but onInputDialog, changed and setNickCheck do not.
        if (mWindow != null) {
            mCloseButton = (Button) UILib.instance.getActor(mWindow, "btnClose");
            mCloseButton.addListener(this);
            
            Button panelRename = (Button) UILib.instance.getActor(mWindow, "pnlRename");
            Button panelInput = (Button) UILib.instance.getActor(panelRename, "pnlInput");
            
            buttonRename = (Button) UILib.instance.getActor(panelRename, "btnRename");
            buttonRename.addListener(this);
            
            labelNotice = (Label) UILib.instance.getActor(panelInput, "lblNotice");
            
            panelName = (Button) UILib.instance.getActor(panelRename, "pnlName");

            labelOk = (Label) UILib.instance.getActor(panelName, "lblOk");
            labelNo = (Label) UILib.instance.getActor(panelName, "lblNo");
            labelNick = (Label) UILib.instance.getActor(panelName, "lblName");
            labelNick.addListener(this);
            
            buttonName = (Button) UILib.instance.getActor(panelName, "btnName");
            buttonName.addListener(this);
            
            buttonConfirm = (Button) UILib.instance.getActor(panelInput, "btnConfirm");
            buttonConfirm.addListener(this);

            StringBuilder   textNotice = new StringBuilder();

            // The notice text is decoded from the string table into the builder before it is
            // shown.
            StringUtil.decodeString(StringTable.instance.getText("NOTICE_RENAME000"), textNotice);
            
            labelNotice.setWrap(true);
            labelNotice.setText(textNotice.toString());
            
            reset();
        }
        
	}

	public void onDestroy() {
		
	}
	
	public void show() {
        if (mWindow != null) {
            GameScreen.instance.blackIn();
            mWindow.toFront();
            mWindow.setVisible(true);
            // reset() runs after the window is shown, so each opening starts with no checked name
            // and both buttons disabled.
            reset();
        }
	}
	
	public void hide() {
        if (mWindow != null) {
            mWindow.setVisible(false);
            GameScreen.instance.blackOut();
        }
	}
	
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
	}

	public void update(float fDeltaTime) {
		
	}
	
	public boolean isVisible() {
		return (mWindow == null)? false : mWindow.isVisible();
	}

	public void setPosition(float x, float y) {
		
	}

	public void onModalCompleted(IForm dialogform) {
	}
	
	public void onInputDialog(int actorid, int which, String text) {
        // Any non-empty reply to dialog 1001, even a cancelled one, drops the previously accepted
        // name and disables renaming; only a non-cancelled reply sends a new check.
        if (actorid == 1001 && text.length() > 0) {
            mNicknameNew = "";
            buttonConfirm.setChecked(false);
            buttonRename.setDisabled(true);
            if (which != -2) {
                String checkNick = StringKorean.removeBadChar(text.trim());
                // If cleaning leaves nothing, no check is sent and the state stays cleared.
                if (!checkNick.isEmpty()) {
                    NetUtil.instance.sendRENCHK(checkNick);
                }
            }
        } else if (actorid == 1002) {
            // A cancel or a wrong code re-enables the rename button; the next press draws a new
            // code.
            if (which == -2) {
                buttonRename.setDisabled(false);
            } else {
                // The typed text is parsed as an integer and must equal the code shown in the
                // prompt.
                if (ParseUtil.toInt(text) == mConfirmNo) {
                    NetUtil.instance.sendRENFIN(mNicknameNew);
                } else {
                    buttonRename.setDisabled(false);
                }
            }
        }
	}
	
	public void onConfirmDialog(int actorid, int which) {
	}


	public void changed(ChangeListener.ChangeEvent event, Actor actor) {
		if (actor == mCloseButton) {
			hide();
		} else if (actor == buttonName || actor == labelNick) {
		    SogonSogonApp.instance.showInputDialog(this, 1001, "Nickname Change", "", "Enter a new nickname", 8);
		} else if (actor == buttonConfirm) {
		    // Rename is enabled only while the toggle is checked and a name has been accepted by
		    // setNickCheck.
		    if (buttonConfirm.isChecked()) {
		        if (mNicknameNew.length() > 0) {
		            buttonRename.setDisabled(false);
                }
            } else {
		        buttonRename.setDisabled(true);
            }
        } else if (actor == buttonRename) {
		    // Disabled while the final dialog is open; onInputDialog re-enables it on cancel or
		    // mismatch.
		    buttonRename.setDisabled(true);
		    // A new code each press, formatted into the prompt together with the new nickname.
		    mConfirmNo = RandomUtil.nextInt(9000) + 1000;
            SogonSogonApp.instance.showInputDialog(this, 1002, "Final Confirmation", "",
                    String.format(SimpleString.instance.getString("SS_RENAME"), mNicknameNew, mConfirmNo), 8);
        }
	}

	/**
	 * Applies the result of a name check: the checked name is always shown, and only result 1
	 * makes it the pending new nickname.
	 */
	public void setNickCheck(String nick, int result) {
		// Unchecking the toggle forces the player to confirm again after every check result.
		buttonConfirm.setChecked(false);
		buttonRename.setDisabled(true);
		
	    labelNick.setText(nick);
	    
	    if (result == 1) {
	    	labelOk.setVisible(true);
	    	labelNo.setVisible(false);
	    	mNicknameNew = nick;
		    buttonConfirm.setDisabled(false);
	    } else {
	    	labelOk.setVisible(false);
	    	labelNo.setVisible(true);
	    	mNicknameNew = "";
		    buttonConfirm.setDisabled(true);
	    }
		  

	}
	
	
}
