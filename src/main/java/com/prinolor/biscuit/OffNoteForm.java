/*
 * Lets the player compose an offline note: a recipient name, a message text and an optional heart
 * attachment, which is sent through NetUtil.sendOFFNOTE after a confirmation dialog. The form
 * listens for change events on its own widgets and dispatches on actor identity in changed().
 * Recipient and message come back from the app's input dialogs through onInputDialog (ids 1001 and
 * 1002), or from SelectFriendForm through onModalCompleted. The send button is enabled by
 * checkSend() only when both recipient and message are non-empty. onCreate() must run before any
 * other method, since every other method uses the widgets it looks up.
 */
package com.prinolor.biscuit;

import com.prinolor.SimpleString;
import com.prinolor.SogonSogonApp;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.CoupleInfoForm;
import com.prinolor.scenes.FriendsForm;
import com.prinolor.scenes.SelectFriendForm;
import com.prinolor.scenes.common.ConfirmDialogForm;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.family.FamilyBoardForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.ui.UILib;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

/**
 * Acts as its own ChangeListener, so every widget registered with addListener(this) reports to
 * changed().
 */
public class OffNoteForm extends ChangeListener implements IForm {
	////////////////////////////////////////////////////////////////////////////////////////////////
	public static OffNoteForm 		instance = null;
	private Button 					mWindow = null;
	private Button 					mCloseButton = null;
	
	TextField						tfName		= null;

	Button							buttonFriend	= null;
	Button							buttonFamily	= null;
	Button							buttonCouple	= null;
	
	Button							panelMessage	= null;
	Label							labelMessage	= null;
	Button							buttonEdit	= null;
	
	Button							buttonNone	= null;
	Button							buttonHeart10	= null; 
	Button							buttonHeart20	= null;
	
	Button							buttonSend	= null;
	
	Image							imageOn10	= null;
	Image							imageOff10	= null;
	Image							imageOn20	= null;
	Image							imageOff20	= null;
	
	/**
	 * Fallback list of family names, used by the family button only when FamilyBoardForm returns
	 * an empty string; set from outside through setFamilyMemberString().
	 */
	String							mFamilyMemberString = "";
	
	/**
	 * Selected attachment index (0 none, 1 heart10, 2 heart20), written by attach() and sent as
	 * the third argument of sendOFFNOTE.
	 */
	int								mAttach		= 0;
	

	////////////////////////////////////////////////////////////////////////////////////////////////
	public OffNoteForm() {
		instance = this;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	public void onCreate() {
		// Widgets are looked up by name under this window; show(), reset() and changed() use them
		// directly, so this must run first.
		mWindow = (Button) UILib.instance.getActor("nwOffNote", false);
		
		Button panelOffNote = (Button) UILib.instance.getActor(mWindow, "pnlOffNote");
		
		mCloseButton = (Button) UILib.instance.getActor(panelOffNote, "btnClose");
        // toFront moves the close button to the end of its parent's children, so it draws last and
        // is hit first over overlapping siblings.
        mCloseButton.toFront();
        mCloseButton.addListener(this);
        
		Button panelTarget = (Button) UILib.instance.getActor(mWindow, "pnlTarget");
		tfName = (TextField) UILib.instance.getActor(panelTarget, "txtName");
		tfName.setText("");
		tfName.addListener(this);
		// Replaces the system keyboard, so tapping the field opens the app's input dialog with id
		// 1001; the typed text returns through onInputDialog.
		tfName.setOnscreenKeyboard(new TextField.OnscreenKeyboard() {
			public void show (boolean visible) {
				SogonSogonApp.instance.showInputDialog(OffNoteForm.instance, 1001, "Recipient", tfName.getText(), SimpleString.instance.getString("SS_OFFNOTEPNAME"), 10);
			}
		});
		buttonFriend = (Button) UILib.instance.getActor(panelTarget, "btnFriends");
		buttonFamily = (Button) UILib.instance.getActor(panelTarget, "btnFamily");
		buttonCouple = (Button) UILib.instance.getActor(panelTarget, "btnCouple");
		buttonFriend.addListener(this);
		buttonFamily.addListener(this);
		buttonCouple.addListener(this);
		
		panelMessage = (Button) UILib.instance.getActor(mWindow, "pnlMessage");
		labelMessage = (Label) UILib.instance.getActor(panelMessage, "lblMessage");
		buttonEdit = (Button) UILib.instance.getActor(panelMessage, "btnEditMessage");
		labelMessage.setWrap(true);
		labelMessage.setText("");
		buttonEdit.addListener(this);
		
        Button panelPresent = (Button) UILib.instance.getActor(mWindow, "pnlPresent");
        buttonNone = (Button) UILib.instance.getActor(panelPresent, "btnNone");
        buttonHeart10 = (Button) UILib.instance.getActor(panelPresent, "btnHeart10");
        buttonHeart20 = (Button) UILib.instance.getActor(panelPresent, "btnHeart20");
        // The group makes the three attachment buttons mutually exclusive; each button keeps a
        // reference to it, so the unused local does not matter.
        @SuppressWarnings("unused")
		ButtonGroup<Button> buttonGroup = new ButtonGroup<Button>(buttonNone, buttonHeart10, buttonHeart20);
        buttonNone.addListener(this);
        buttonHeart10.addListener(this);
        buttonHeart20.addListener(this);
        
        imageOn10 = (Image) UILib.instance.getActor(buttonHeart10, "imgOn");
        imageOff10 = (Image) UILib.instance.getActor(buttonHeart10, "imgOff");
        imageOn20 = (Image) UILib.instance.getActor(buttonHeart20, "imgOn");
        imageOff20 = (Image) UILib.instance.getActor(buttonHeart20, "imgOff");

        buttonSend = (Button) UILib.instance.getActor(mWindow, "btnSend");
        buttonSend.addListener(this);
        // Stays disabled until checkSend() sees both a recipient and a message.
        buttonSend.setDisabled(true);
        
	}

	public void onDestroy() {
		
	}
	
	public void show() {
		GameScreen.instance.blackIn();
		reset();
		mWindow.toFront();
		mWindow.setVisible(true);
	}
	
	public void hide() {
		mWindow.setVisible(false);
		GameScreen.instance.blackOut();
	}
	
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
	}

	public void update(float fDeltaTime) {
		
	}
	
	public boolean isVisible() {
		return mWindow.isVisible();
	}

	public void setPosition(float x, float y) {
		
	}

	/**
	 * Only a SelectFriendForm result is used; a null selection leaves the current recipient
	 * untouched.
	 */
	public void onModalCompleted(IForm dialogform) {
    	if (dialogform instanceof SelectFriendForm) {
    		String friend = SelectFriendForm.instance.getSelected();
    		if (friend != null) {
    			tfName.setText(friend);
    			checkSend();
    		}
    	}
	}

	/**
	 * Disables first, then re-enables only if both fields have text; for example, a name with an
	 * empty message keeps send disabled.
	 */
	void checkSend() {
		buttonSend.setDisabled(true);
		if (!tfName.getText().isEmpty() && !labelMessage.getText().toString().isEmpty()) {
			buttonSend.setDisabled(false);
		}
	}
	
	public void onInputDialog(int actorid, int which, String text) {
		if (which == -2) {
			// cancelled
		} else if (actorid == 1001) {
			// The recipient is trimmed, while the message below is stored exactly as typed.
			tfName.setText(text.trim());
			checkSend();
		} else if (actorid == 1002) {
			labelMessage.setText(text);
			checkSend();
		} 		
	}
	
	public void onConfirmDialog(int actorid, int which) {
		if (which == -2) {
			// cancelled
		} else if (actorid == 1003) {
			// The label holds plain text; it is encoded only at send time, together with the
			// current attachment choice.
			String encoded = StringUtil.encodeString(labelMessage.getText().toString(), null);
			NetUtil.instance.sendOFFNOTE(tfName.getText(), encoded, mAttach, 0);
		}
	}

	public void changed(ChangeEvent event, Actor actor) {
		if (actor == mCloseButton) {
			hide();
		} else if (actor == buttonNone) {
			// Because of the ButtonGroup, a click can also fire a change on the button being
			// unchecked; attach() ignores unchecked buttons.
			attach((Button)actor, 0);
		} else if (actor == buttonHeart10) {
			attach((Button)actor, 1);
		} else if (actor == buttonHeart20) {
			attach((Button)actor, 2);
		} else if (actor == tfName) {
			// Same dialog as the onscreen-keyboard callback, so both paths end in onInputDialog
			// with id 1001.
			SogonSogonApp.instance.showInputDialog(this, 1001, "Recipient", tfName.getText(), SimpleString.instance.getString("SS_OFFNOTEPNAME"), 10);
		} else if (actor == buttonEdit) {
			SogonSogonApp.instance.showInputDialog(this, 1002, "Message", labelMessage.getText().toString(), SimpleString.instance.getString("SS_OFFNOTEMSG"), 40);
		} else if (actor == buttonSend) {
			// Sending only asks for confirmation here; the actual send happens in onConfirmDialog
			// when id 1003 is accepted.
			String message = String.format(SimpleString.instance.getString("FMT_OFFNOTECONF"), tfName.getText());
			ConfirmDialogForm.instance.showConfirmDialog(this, 1003, "Confirmation", message, "OK", "cancel");
		} else if (actor == buttonFriend) {
			String friends = FriendsForm.instance.getNameString();
			
			// With no friends nothing opens; otherwise the choice comes back in onModalCompleted.
			if (!friends.isEmpty()) {
				SelectFriendForm.instance.setData(friends, "");
				SelectFriendForm.instance.showModal(this, false);
			}
		} else if (actor == buttonFamily) {
			// Prefers the live family board list and falls back to the stored string; the player's
			// own objectName is passed to setData, where the friend list passes an empty string.
			String familymember = FamilyBoardForm.instance.getNameString();
			if (familymember.isEmpty()) {
				familymember = mFamilyMemberString;
			}
			
			if (!familymember.isEmpty()) {
				SelectFriendForm.instance.setData(familymember, PlayerObject.instance.objectName);
				SelectFriendForm.instance.showModal(this, false);
			}
		} else if (actor == buttonCouple) {
			// The couple name is copied straight into the field without a selection dialog.
			tfName.setText(CoupleInfoForm.instance.getCoupleName());
			checkSend();
		} 
	}
	
	void attach(Button button, int bUi) {
		// Acts only for the newly checked button; on/off images are swapped so that at most one
		// heart shows as on.
		if (button.isChecked()) {
			mAttach = bUi;
			switch (bUi) {
				case 0: /* none */
					imageOn10.setVisible(false);
					imageOff10.setVisible(true);
					imageOn20.setVisible(false);
					imageOff20.setVisible(true);
					break;
				case 1: /* heart10 */
					imageOn10.setVisible(true);
					imageOff10.setVisible(false);
					imageOn20.setVisible(false);
					imageOff20.setVisible(true);
					break;
				case 2: /* heart20 */
					imageOn10.setVisible(false);
					imageOff10.setVisible(true);
					imageOn20.setVisible(true);
					imageOff20.setVisible(false);
					break;
			}
		}
	}
	
	public void setFamilyMemberString(String s) {
		mFamilyMemberString = s;
	}
	
	public void reset() {
		// If buttonNone was not already checked, libGDX fires a change event that runs attach(…,
		// 0), resetting mAttach and the heart images; the recipient is kept.
		buttonNone.setChecked(true);
		labelMessage.setText("");
		checkSend();
		
	}
 


	
	
}
