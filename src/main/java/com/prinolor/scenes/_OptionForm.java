/*
 * Runs the options popup. onCreate finds each widget inside the prebuilt "nwOption" window by name
 * and groups the font, quality and UI-size buttons so that one button per group is checked. It
 * then seeds the buttons and sliders from UserPref and registers this form as their listener.
 * After that, changed() routes each widget event: sliders write volumes back to UserPref and apply
 * them, font buttons set the chat scale and rescale other forms, quality buttons store the level
 * and report it over NetUtil, and UI-size buttons save a flag. Every other method reads fields set
 * in onCreate, so onCreate must run first.
 */
package com.prinolor.scenes;

import com.prinolor.SimpleString;
import com.prinolor.SogonSogonApp;
import com.prinolor.UserPref;
import com.prinolor.biscuit.BiscuitForm;
import com.prinolor.common.StringEnum;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.ChatForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.scenes.main.StringShoutForm;
import com.prinolor.scenes.main.StringToastForm;
import com.prinolor.ui.UILib;
import com.prinolor.util.ResourceManager;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

// 옵션창
public class _OptionForm extends BiscuitForm {
	/**
	 * Points at the most recently constructed instance, because the constructor assigns it.
	 */
	public static _OptionForm live = null;
	
	// OPTION 팝업
	private Button			mWindow = null;
	private Button			mCloseButton = null;

	private Image			mBGMOnImage = null;
	private Image			mBGMOffImage = null;
	private Slider			mBGMSlider = null;
	private Image			mSoundOnImage = null;
	private Image			mSoundOffImage = null;
	private Slider			mSoundSlider = null;
	
	private Button			mHelpButton = null;
	private Button			mTosButton = null;

	private Button			mFontS = null;
	private Button			mFontN = null;
	private Button			mFontL = null;
	private Button			mFontH = null;

  private Button      mQXS = null;
  private Button      mQS = null;
	private Button			mQN = null;
	private Button			mQL = null;
	private Button			mQH = null;
	private Button			mCouponButton = null;

  private Button buttonUiLarge = null;
  private Button uiSmall = null;

	public _OptionForm() {
		live = this;
	}
	
	@Override
	public void onCreate() {
		mWindow = (Button) UILib.instance.getActor("nwOption", false);
		mCloseButton = (Button) UILib.instance.getActor(mWindow, "btnClose");
		mCloseButton.addListener(this);
		
		mBGMOnImage = (Image) UILib.instance.getActor(mWindow, "imgBGMOn"); 
		mBGMOffImage = (Image) UILib.instance.getActor(mWindow, "imgBGMOff"); 
		mBGMSlider = (Slider) UILib.instance.getActor(mWindow, "SliderBGM");
		mBGMSlider.addListener(this);

		mSoundOnImage = (Image) UILib.instance.getActor(mWindow, "imgSoundOn"); 
		mSoundOffImage = (Image) UILib.instance.getActor(mWindow, "imgSoundOff"); 
		mSoundSlider = (Slider) UILib.instance.getActor(mWindow, "SliderSound");
		mSoundSlider.addListener(this);

		mHelpButton = (Button) UILib.instance.getActor(mWindow, "btnHelp");
		mHelpButton.addListener(this);
		mTosButton = (Button) UILib.instance.getActor(mWindow, "btnTos");
		mTosButton.addListener(this);
		mCouponButton = (Button) UILib.instance.getActor(mWindow, "btnCoupon");
		mCouponButton.addListener(this);
		mCouponButton.setVisible(true);

		Button pnlF = (Button) UILib.instance.getActor(mWindow, "pnlFont");
		mFontS = (Button) UILib.instance.getActor(pnlF, "btnS");
		mFontN = (Button) UILib.instance.getActor(pnlF, "btnN");
		mFontL = (Button) UILib.instance.getActor(pnlF, "btnL");
		mFontH = (Button) UILib.instance.getActor(pnlF, "btnH");
		// The group object is not kept in a field; the buttons hold on to it, and it keeps the
		// font choices mutually exclusive.
		new ButtonGroup<Button>(mFontS, mFontN, mFontL, mFontH);

		Button pnlQ = (Button) UILib.instance.getActor(mWindow, "pnlQuality");
		mQXS = (Button) UILib.instance.getActor(pnlQ, "btnXS");
		mQS = (Button) UILib.instance.getActor(pnlQ, "btnS");
		mQN = (Button) UILib.instance.getActor(pnlQ, "btnN");
		mQL = (Button) UILib.instance.getActor(pnlQ, "btnL");
		mQH = (Button) UILib.instance.getActor(pnlQ, "btnH");
		new ButtonGroup<Button>(mQXS, mQS, mQN, mQL, mQH);
		
		// These setChecked calls run before the button listeners are added further down. So
		// seeding the current choice does not reach changed(), which would otherwise resend the
		// quality level or re-save preferences.
		switch(UserPref.instance.quality)
    {
      case VERYLOW:
        mQXS.setChecked(true);
        break;
      case LOW:
        mQS.setChecked(true);
        break;
			case MID:
				mQN.setChecked(true);
				break;
			case HIGH:
				mQL.setChecked(true);
				break;
			case UHIGH:
				mQH.setChecked(true);
				break;
    }

		// Maps the stored scale to a button by truncating scale × 10: 0.8 gives 8, 1.0 gives 10
		// and 1.3 gives 13. Any other value, such as 1.6 (16) or a stray 1.29 (12), falls through
		// to the largest button.
		int fontsize = (int)(UserPref.instance.fontsizeChat * 10);
		if (fontsize == 8)
			{ mFontS.setChecked(true); }
		else if (fontsize == 10)
			{ mFontN.setChecked(true); }
		else if (fontsize == 13)
			{ mFontL.setChecked(true); }
		else
			{ mFontH.setChecked(true); }
	
		// Preferences keep volumes in 0..1 while the sliders work in 0..100. Values are therefore
		// multiplied by 100 here and divided by 100 in changed(); for example, 0.5 shows as 50.
		mBGMSlider.setRange(0, 100);
		mSoundSlider.setRange(0, 100);

		mBGMSlider.setValue(UserPref.instance.bgmVolume * 100);
		mSoundSlider.setValue(UserPref.instance.soundVolume * 100);

		// option UI size
		Button pnlUi = (Button) UILib.instance.getActor(mWindow, "pnlUi");
    this.buttonUiLarge  = (Button) UILib.instance.getActor(pnlUi, "btnL");
    this.uiSmall        = (Button) UILib.instance.getActor(pnlUi, "btnS");
    new ButtonGroup<Button>(this.buttonUiLarge, this.uiSmall);

    if (UserPref.instance.uiLarge)
    {
      this.buttonUiLarge.setChecked(true);
    }
    else
    {
      this.uiSmall.setChecked(true);
    }

		mFontS.addListener(this);
		mFontN.addListener(this);
		mFontL.addListener(this);
		mFontH.addListener(this);

    mQXS.addListener(this);
    mQS.addListener(this);
		mQN.addListener(this);
		mQL.addListener(this);
		mQH.addListener(this);

    this.buttonUiLarge.addListener(this);
    this.uiSmall.addListener(this);

		// In FHD mode the UI-size choice is hidden. Its buttons are still created, seeded and
		// listened to.
		if (SogonSogonApp.instance.uiMode == SogonSogonApp.eUIMODE.FHD)
		{
			pnlUi.setVisible(false);
		}
	}

	@Override
	public void onDestroy() {
	}
		
	@Override
	public void show() {
		// Dims the screen behind the popup, and raises the window so it draws above other actors.
		GameScreen.instance.blackIn();
		mWindow.toFront();
		mWindow.setVisible(true);
	}
	
	@Override
	public void hide() {
		// Undoes the dimming from show() along with hiding the window.
		GameScreen.instance.blackOut();
		mWindow.setVisible(false);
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
		// Visibility of the whole form is the window's own visibility, which show() and hide()
		// toggle.
		return mWindow.isVisible();
	}

	@Override
	public void setPosition(float x, float y) {
	}

	@Override
	public void onModalCompleted(IForm dialogform) {
	}

	@Override
	public void changed(ChangeListener.ChangeEvent event, Actor actor) {
		// Only one branch runs per event, chosen by comparing the source actor with each stored
		// widget.
		if (actor == mCloseButton) {
			hide();
		}
		else if (actor == mBGMSlider) {
			// The old volume is kept so that a change away from zero starts a fresh BGM track.
			// Otherwise only the volume of music that is already playing gets adjusted.
			float oldVolume = UserPref.instance.bgmVolume;
			UserPref.instance.bgmVolume = mBGMSlider.getValue() / 100;

			if (oldVolume == 0)
				GameScreen.instance.playNewBGM();
			else if (GameScreen.instance != null && GameScreen.instance.mCurrentMusic != null) {
				if (GameScreen.instance.mCurrentMusic.isPlaying())
					GameScreen.instance.mCurrentMusic.setVolume(UserPref.instance.bgmVolume);
			}
			updateUI();
		}
		else if (actor == mSoundSlider) {
			// Sound effects go through ResourceManager, so the new level must be pushed there as
			// well as stored.
			UserPref.instance.soundVolume = mSoundSlider.getValue() / 100;
			ResourceManager.instance.setSoundVolume(UserPref.instance.soundVolume);
			updateUI();
		}
		else if (actor == mHelpButton) {
			// The options window is closed before the help screen opens, and only when it is
			// currently showing.
			if (isVisible()) {
				hide();
				SogonSogonApp.instance.showHelp(1);
			}
		}
		else if (actor == mTosButton) {
			if (isVisible()) {
				hide();
				SogonSogonApp.instance.showTos();
			}
		}
		else if (actor == mCouponButton) {
			// Opens a text input for a coupon number under id 1001; the typed text comes back
			// through onInputDialog.
			SogonSogonApp.instance.showInputDialog(this, 1001, "Coupon No.", "", SogonSogonApp.instance.getString(StringEnum.eString.input_coupon), 10);
		}
		else if (actor == mFontS) {
			// The small and normal sizes reset the toast and shout forms to scale 1, while larger
			// sizes pass their scale on. Those two forms are left alone in FHD mode.
			UserPref.instance.fontsizeChat = 0.8f;
			ChatForm.instance.resetFontScale(0.8f);
			NoteForm.instance.resetFontScale(0.8f);
			if (SogonSogonApp.instance.uiMode != SogonSogonApp.eUIMODE.FHD) {
				StringToastForm.instance.resetFontScale(1);
				StringShoutForm.instance.resetFontScale(1);
			}
		}
		else if (actor == mFontN) {
			UserPref.instance.fontsizeChat = 1.0f;
			ChatForm.instance.resetFontScale(1.0f);
			NoteForm.instance.resetFontScale(1.0f);
			if (SogonSogonApp.instance.uiMode != SogonSogonApp.eUIMODE.FHD) {
				StringToastForm.instance.resetFontScale(1);
				StringShoutForm.instance.resetFontScale(1);
			}
		}
		else if (actor == mFontL) {
			UserPref.instance.fontsizeChat = 1.3f;
			NoteForm.instance.resetFontScale(1.3f);
			ChatForm.instance.resetFontScale(1.3f);
			if (SogonSogonApp.instance.uiMode != SogonSogonApp.eUIMODE.FHD) {
				StringToastForm.instance.resetFontScale(1.3f);
				StringShoutForm.instance.resetFontScale(1.3f);
			}
		}
		else if (actor == mFontH) {
			UserPref.instance.fontsizeChat = 1.6f;
			NoteForm.instance.resetFontScale(1.6f);
			ChatForm.instance.resetFontScale(1.6f);
			if (SogonSogonApp.instance.uiMode != SogonSogonApp.eUIMODE.FHD) {
				StringToastForm.instance.resetFontScale(1.6f);
				StringShoutForm.instance.resetFontScale(1.6f);
			}
		}
    else if (actor == mQXS)
    {
      // Quality levels are sent as indices 0 to 4, from VERYLOW through UHIGH, and each is
      // followed by a refresh request.
      UserPref.instance.quality = UserPref.eGRAPHICQUALITY.VERYLOW;
      NetUtil.instance.sendGQ(0);
      NetUtil.instance.sendREFRESH("F");
    }
    else if (actor == mQS)
    {
      UserPref.instance.quality = UserPref.eGRAPHICQUALITY.LOW;
      NetUtil.instance.sendGQ(1);
      NetUtil.instance.sendREFRESH("F");
    }
		else if (actor == mQN) {
			UserPref.instance.quality = UserPref.eGRAPHICQUALITY.MID;
			NetUtil.instance.sendGQ(2);
			NetUtil.instance.sendREFRESH("F");
		}
		else if (actor == mQL) {
			UserPref.instance.quality = UserPref.eGRAPHICQUALITY.HIGH;
			NetUtil.instance.sendGQ(3);
			NetUtil.instance.sendREFRESH("F");
		}
		else if (actor == mQH) {
			UserPref.instance.quality = UserPref.eGRAPHICQUALITY.UHIGH;
			NetUtil.instance.sendGQ(4);
			NetUtil.instance.sendREFRESH("F");
		}
    else if (actor == this.buttonUiLarge)
    {
      // The dialog reuses id 1001, but confirmation results arrive at onConfirmDialog, which is
      // empty. The new UI size is therefore stored and saved immediately, whatever the user
      // presses.
      SogonSogonApp.instance.showConfirmDialogBox2
      (
        this,
        1001,
        "Confirmation",
        SimpleString.instance.getString("SS_CONFUI"),
        "OK",
        ""
      );
			UserPref.instance.uiLarge = true;
			UserPref.instance.saveBiscuit();
    }
    else if (actor == this.uiSmall)
    {
      SogonSogonApp.instance.showConfirmDialogBox2
				(
					this,
					1001,
					"Confirmation",
					SimpleString.instance.getString("SS_CONFUI"),
				"OK",
				""
				);
			UserPref.instance.uiLarge = false;
			UserPref.instance.saveBiscuit();
    }
	}

	/**
	 * Switches each on/off icon pair to match its slider: any value above 0 shows the "on" image,
	 * and exactly 0 shows the "off" image.
	 */
	public void updateUI() {
		if (mBGMSlider.getValue() > 0) {
			mBGMOffImage.setVisible(false);
			mBGMOnImage.setVisible(true);
		}
		else {
			mBGMOffImage.setVisible(true);
			mBGMOnImage.setVisible(false);
		}

		if (mSoundSlider.getValue() > 0) {
			mSoundOffImage.setVisible(false);
			mSoundOnImage.setVisible(true);
		}
		else {
			mSoundOffImage.setVisible(true);
			mSoundOnImage.setVisible(false);
		}
	}

	@Override
	public void onInputDialog(int actorid, int which, String result) {
		// -2 is the negative (cancel) button
		if (which != -2) {
			// Id 1001 marks the coupon input from changed(); the entered text is sent unchanged.
			if (actorid == 1001) {
				NetUtil.instance.sendCOUPON(result);
			}
		}
	}

	/**
	 * Confirmation dialogs opened by this form need no follow-up, because the UI-size choice is
	 * saved when its button is pressed.
	 */
	@Override
	public void onConfirmDialog(int actorid, int which) {
	}
}
