/*
 * Shows a popup of actions aimed at one named player, built from a scene2d window that UILib
 * loads. prepare sets the target name and remote flag, resets to the collapsed layout, and shows
 * or hides the window. changed routes each button click to a network request, a confirm dialog or
 * the note form, and confirmed friend and family requests come back through onConfirmDialog keyed
 * by 1001 and 2001. onCreate must run before show, hide, prepare or changed, which all use the
 * actors it looks up.
 */
package com.prinolor.scenes.main;

import com.prinolor.SogonSogonApp;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.avatar.UserObject;
import com.prinolor.common.StringEnum;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.FriendsForm;
import com.prinolor.scenes.NoteForm;
import com.prinolor.scenes.common.ConfirmDialogForm;
import com.prinolor.scenes.common.IForm;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public class TargetForm extends ChangeListener implements IForm {
	// global
	public String targetName = "";
	/**
	 * The constructor stores the most recently created form here.
	 */
	public static TargetForm instance = null;
	
	// Ui pointer
	private Button mWindow = null;
	private Label mNameLabel = null;
	private Button mSendHeartButton = null;
	private Button mAddFriendButton = null;
	private Button mLinkButton = null;		// @@Link
	private Button mIgnoreButton = null;		// @@Ignore
	private Button mMoreButton = null;		// [+]
	private Button mDealButton = null;		// Deal
	private Button mFamButton = null;		// Family
	private Button mNoteButton = null;
	private Button buttonRoom = null;
	/**
	 * Whether the extra row of buttons is shown; each prepare resets it to false and the [+]
	 * button flips it.
	 */
	private boolean mExpanded = false;

	
	// Assets
	Button panelBackSmall = null;
	Button panelBackLarge = null;
	
	
	// Logic
	boolean bRemote = false;
	
	
	public TargetForm() {
		instance = this;
	}
	
	@Override
	public void onCreate() {
		mWindow = (Button) UILib.instance.getActor("nwTarget2", false);
		mNameLabel = (Label) UILib.instance.getActor(mWindow, "lblName");
		
		panelBackSmall = (Button) UILib.instance.getActor(mWindow, "pnlBack");
		panelBackLarge = (Button) UILib.instance.getActor(mWindow, "pnlBack2");
		// Starts hidden so the collapsed layout shows only the small background.
		panelBackLarge.setVisible(false);
		
		mSendHeartButton = (Button) UILib.instance.getActor(mWindow, "btnSendHeart");
		// This form listens to every button, and changed tells them apart by object identity.
		mSendHeartButton.addListener(this);
		mAddFriendButton = (Button) UILib.instance.getActor(mWindow, "btnAddFriends");
		mAddFriendButton.addListener(this);
		mLinkButton = (Button) UILib.instance.getActor(mWindow, "btnLink");
		mLinkButton.addListener(this);
		mDealButton = (Button) UILib.instance.getActor(mWindow, "btnDeal");
		mDealButton.addListener(this);
		mFamButton = (Button) UILib.instance.getActor(mWindow, "btnFamily");
		mFamButton.addListener(this);
		mNoteButton = (Button) UILib.instance.getActor(mWindow, "btnNote");
		mNoteButton.addListener(this);
		mIgnoreButton = (Button) UILib.instance.getActor(mWindow, "btnIgnore");
		mIgnoreButton.addListener(this);
		mMoreButton = (Button) UILib.instance.getActor(mWindow, "btnAddMenu");
		mMoreButton.addListener(this);
		
		buttonRoom = (Button) UILib.instance.getActor(mWindow, "btnRoom");
		buttonRoom.addListener(this);
	}

	@Override
	public void onDestroy() {}

	@Override
	public void show() {
		// Brings the window to the front before showing it so it draws above sibling actors.
		mWindow.toFront();
		mWindow.setVisible(true);
	}

	@Override
	public void hide() {
		mWindow.setVisible(false);
	}

	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {}

	@Override
	public void update(float fDeltaTime) {}

	@Override
	public boolean isVisible() {
		return mWindow.isVisible();
	}

	@Override
	public void setPosition(float x, float y) {}

	@Override
	public void onModalCompleted(IForm dialogform) {}

	@Override
	public void onInputDialog(int actorid, int which, String text) {}

	@Override
	public void onConfirmDialog(int actorid, int which) {
		// A which of -2 is treated as cancel and sends nothing. With OK on the friend dialog,
		// actorid 1001 sends a friend request. targetName is read at confirm time, so a prepare
		// call while the dialog is open redirects the request to the new name.
		if ( which == -2 ) { }		// cancel
		else {
			if ( actorid == 1001 ) {		// friend
				NetUtil.instance.sendAddFriend(targetName);
			} else if ( actorid == 2001 ) {	// fam
				NetUtil.instance.sendFamReq(targetName);
			}
		}
	}
	
	@Override
	public void changed(ChangeEvent event, Actor actor) {
		if ( actor == mSendHeartButton ) {
			NetUtil.instance.sendSendHeart(targetName);	// @@heart
		} 
		else if ( actor == mAddFriendButton ) {		// @@add
			ConfirmDialogForm.instance.showConfirmDialog(TargetForm.this, 1001, 
					"Add a friend", String.format(SogonSogonApp.instance.getString(StringEnum.eString.fmt_addf), targetName), "OK", "Cancel");
		} 
		else if ( actor == mFamButton ) {			// @@fam
			ConfirmDialogForm.instance.showConfirmDialog(TargetForm.this, 2001, 
					"Invitation", String.format(SogonSogonApp.instance.getString(StringEnum.eString.fmt_addfam), targetName), "OK", "Cancel");
		}
		else if ( actor == mLinkButton ) {		// @@link
			// Resolves the name to a UserObject through GameScreen and makes it the player's
			// current target.
			UserObject user = GameScreen.instance.getUserObject(targetName);
			PlayerObject.instance.targetUser = user;
		} else if (actor == mIgnoreButton) {
			NetUtil.instance.sendAddIgnoreList(targetName, 0);	// @@ignore
		} else if (actor == mDealButton) {					// @@deal
			NetUtil.instance.sendDealStart(targetName);
			hide();
		} else if ( actor == mMoreButton ) {		// [+]
			// Flips the layout, then updateWindowUI re-applies visibility for the new state.
			mExpanded = !mExpanded;
			updateWindowUI();
		} else if ( actor == mNoteButton ) {		// @@note
			// Hides this form and the chat form and disables chat, then hands the same target to
			// the note form. targetName is set before show and startChat run.
			hide();
			ChatForm.instance.hide();

			ChatForm.instance.enable = false;
			NoteForm.instance.enable = true;
			NoteForm.instance.targetName = targetName;
			NoteForm.instance.show();
			NoteForm.instance.startChat();
			
		} else if ( actor == buttonRoom ) {	// @@rin
			NetUtil.instance.sendRIN(targetName);
			hide();
		}
	}

	/**
	 * Clears the player target and the label but keeps targetName.
	 */
	public void clearHide() {
		PlayerObject.instance.targetUser = null;
		mNameLabel.setText("");
		hide();
	}
	
	public void prepare(String uname, boolean lbRemote) {
		PlayerObject.instance.targetUser = null;
		targetName = uname;
		bRemote = lbRemote;
		mExpanded = false;
		// An empty name only hides the window, so the label keeps its previous text.
		if ( targetName.length() == 0 ) {
			hide();
		} else {
			mNameLabel.setText(targetName);
			updateWindowUI();
			show();
		}
	}
	
	/** 현재 대상에 따라 UI조정  */
	public void updateWindowUI() {
		// The heart button is enabled for every target.
		mSendHeartButton.setDisabled(false);
		
		// Add friend is enabled only when FriendsForm has no entry for the name, so an existing
		// friend leaves it disabled.
		mAddFriendButton.setDisabled(true);
		if ( FriendsForm.instance.getFriendData(targetName) == null )
			mAddFriendButton.setDisabled(false);
		
		if (bRemote ) {
			mLinkButton.setDisabled(true);

		}
		else {
			mLinkButton.setDisabled(false);
		}
		
		if ( mExpanded ) {
			panelBackSmall.setVisible(false);
			panelBackLarge.setVisible(true);
			mLinkButton.setVisible(true);
			mIgnoreButton.setVisible(true);
			
			mDealButton.setVisible(true);
			// For a remote target the deal button stays visible but disabled.
			mDealButton.setDisabled(bRemote);
			
			mFamButton.setVisible(true);
			mNoteButton.setVisible(true);
			buttonRoom.setVisible(true);
		} else {
			// The collapsed layout hides all six extra buttons. Heart and add friend stay visible
			// and change only their disabled state.
			panelBackSmall.setVisible(true);
			panelBackLarge.setVisible(false);
			mLinkButton.setVisible(false);
			mIgnoreButton.setVisible(false);
			mDealButton.setVisible(false);
			mFamButton.setVisible(false);
			mNoteButton.setVisible(false);
			buttonRoom.setVisible(false);
		}
		
	}

}
