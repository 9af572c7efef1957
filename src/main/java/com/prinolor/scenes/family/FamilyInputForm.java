/*
 * Drives a window for picking and registering a new family name. Tapping the name button or the
 * name label opens input dialog 1001. The text is trimmed, stripped with
 * StringKorean.removeBadChar and sent with sendFAMCHK. setFamCheck then takes a checked name and
 * its result. An accepted name is kept in mFamNameNew and enables the confirm toggle. Checking the
 * toggle enables the rename button, which sends sendFAMMAK. onCreate fills every widget field, and
 * the other methods that touch them assume it found the nwFamilyInput window.
 */
package com.prinolor.scenes.family;

import com.prinolor.SogonSogonApp;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.tables.StringTable;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.StringKorean;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public class FamilyInputForm extends ChangeListener implements IForm
{
	/**
	 * The constructor sets this, so it holds the most recently constructed form.
	 */
	public static FamilyInputForm instance = null;
	
	private Button			mWindow = null;	//main window
	private Button			mCloseButton = null;
	private Button			buttonConfirm = null;
	
	private Button			panelName = null;
	private Label			labelNotice = null;
	private Label			labelOk = null;
	private Label			labelNo = null;
	private Label			labelNick = null;
	private Button			buttonName = null;
	private Button			buttonRename = null;
	
	/**
	 * Holds a name only after setFamCheck reports result 1. It is empty otherwise, and the confirm
	 * toggle and rename button are gated on it.
	 */
	private String			mFamNameNew = "";
	/**
	 * The number typed into dialog 1002 is compared against this. reset puts it back to the same
	 * starting value.
	 */
	private int				mConfirmNo = 99489948;

	public FamilyInputForm() {
		instance = this;	
	}
	
	/**
	 * Clears the check labels, the shown name and the pending name, and locks both buttons. It
	 * does nothing if onCreate found no window, because every widget field would still be null.
	 */
	private void reset()
	{
		if ( mWindow != null)
		{
			labelOk.setVisible(false);
			labelNo.setVisible(false);
			labelNick.setText("");
			
			buttonRename.setDisabled(true);
			buttonConfirm.setDisabled(true);
			buttonConfirm.setChecked(false);

			mFamNameNew = "";
			mConfirmNo = 99489948;
		}
	}
	
	@Override
	public void onCreate()
	{
		mWindow = (Button) UILib.instance.getActor("nwFamilyInput", false);
		if ( mWindow != null)
		{
			mCloseButton = (Button) UILib.instance.getActor(mWindow, "btnClose");
			mCloseButton.addListener(this);
			
			Button panelRename = (Button) UILib.instance.getActor(mWindow,"pnlRename");
			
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
			
			StringBuilder textNotice = new StringBuilder();

			StringUtil.decodeString(StringTable.instance.getText("NOTICE_FAMILY000"), textNotice);
			labelNotice.setWrap(true);
			labelNotice.setText(textNotice.toString());

			// reset runs last because it uses the labels and buttons looked up above.
			reset();
		}
	}

	@Override
	public void onDestroy()
	{
		
	}

	@Override
	public void show()
	{
		if ( mWindow != null)
		{
			GameScreen.instance.blackIn();
			
			mWindow.toFront();
			mWindow.setVisible(true);
			
			// Resetting on every show means a reopened window never carries over an earlier
			// accepted name.
			reset();
		}
	}

	@Override
	public void hide()
	{
		if ( mWindow != null)
		{
			mWindow.setVisible(false);
			
			GameScreen.instance.blackOut();
		}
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
		return (mWindow == null) ? false : mWindow.isVisible();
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
		//family name input
		if ( actorid == 1001 && text.length() > 0)
		{
			// A new entry cancels any earlier accepted name before the check starts, so rename
			// cannot send a name that was never checked.
			mFamNameNew = "";
			buttonRename.setDisabled(true);
			// For which == -2 nothing goes out; the name stays cleared and rename stays disabled.
			if ( which == -2)
			{
				
			}
			else
			{
				// If trimming and stripping leave nothing, no check request goes out.
				String checkNick = StringKorean.removeBadChar(text.trim());
				if ( ! checkNick.isEmpty())  NetUtil.instance.sendFAMCHK(checkNick);
			}
		}
		else
		if ( actorid == 1002)	//confirm number input
		{
			if ( which == -2)
			{
				buttonRename.setDisabled(false);
			}
			else
			{
				int mNo = ParseUtil.toInt(text);
				// A match sends the stored name with sendRENFIN. Any other number, or a which of
				// -2, only re-enables rename so the user can try again.
				if ( mNo == mConfirmNo)
				{
					NetUtil.instance.sendRENFIN(mFamNameNew);
				}
				else
				{
					buttonRename.setDisabled(false);
				}
			}
		}
	}

	@Override
	public void onConfirmDialog(int actorid, int which)
	{
		
	}

	@Override
	public void changed(ChangeListener.ChangeEvent event, Actor actor)
	{
		// Widgets are told apart by identity against the fields set in onCreate.
		if ( actor == mCloseButton)
		{
			hide();
		}
		else
		if ( actor == buttonName || actor == labelNick)
		{
			// The id 1001 passed here is what onInputDialog matches when the entered text comes
			// back.
			SogonSogonApp.instance.showInputDialog(this, 1001, "Making family", "", "Family name", 8);
		}
		else
		if ( actor == buttonConfirm)
		{
			// Checking enables rename only when a checked name is pending. Unchecking always locks
			// rename again.
			if ( buttonConfirm.isChecked())
			{
				if ( mFamNameNew.length() > 0)
				{
					buttonRename.setDisabled(false);
				}
			}
			else
			{
				buttonRename.setDisabled(true);
			}
		}
		else
		if ( actor == buttonRename)
		{
			// Rename is locked before sending, so repeated taps cannot send the request twice
			// until something re-enables it.
			buttonRename.setDisabled(true);
			
			NetUtil.instance.sendFAMMAK(mFamNameNew.trim());
		}
	}
	
	/**
	 * result 1 accepts nick, stores it and enables the confirm toggle. Any other result shows the
	 * rejection label and clears the stored name. Either way the toggle is unchecked and rename is
	 * locked, so every new result must be confirmed again.
	 */
	public void setFamCheck(String nick, int result)
	{
		buttonConfirm.setChecked(false);
		buttonRename.setDisabled(true);
		labelNick.setText(nick);
		if ( result == 1)
		{
			labelOk.setVisible(true);
			labelNo.setVisible(false);
			mFamNameNew = nick;
			buttonConfirm.setDisabled(false);
		}
		else
		{
			labelOk.setVisible(false);
			labelNo.setVisible(true);
			mFamNameNew = "";
			buttonConfirm.setDisabled(true);
		}
	}

}
