/*
 * Runs the options window shown from the login screen. onCreate looks up prebuilt widgets by name
 * through UILib.instance and sets them from the shared UserPref singleton. The same form is the
 * ChangeListener for every control, so all edits go through changed. changed writes each new value
 * back into UserPref. When a GameScreen exists, it also applies the value to live music, the chat,
 * note, toast and shout forms, or the network connection. onCreate must run before show, hide,
 * changed or updateUI, because those methods use the fields it fills.
 */
package com.prinolor.scenes.start;

import com.prinolor.SimpleString;
import com.prinolor.SogonResolution;
import com.prinolor.SogonSogonApp;
import com.prinolor.UserPref;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.NoteForm;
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

/**
 * A single listener serves every control, so changed tells the controls apart by object identity,
 * not by event type.
 */
public class LoginOptionForm extends ChangeListener implements IForm {
    /**
     * The constructor assigns this field, so it refers to whichever form was built most recently.
     */
    public static LoginOptionForm instance = null;

    private Button mWindow = null;
    private Button mCloseButton = null;

    private Image mBGMOnImage = null;
    private Image mBGMOffImage = null;
    private Slider mBGMSlider = null;

    private Image mSoundOnImage = null;
    private Image mSoundOffImage = null;
    private Slider mSoundSlider = null;

    private Button mHelpButton = null;
    private Button mTosButton = null;

    private Button mFontS = null;
    private Button mFontN = null;
    private Button mFontL = null;
    private Button mFontH = null;

    private Button mQXS = null;
    private Button mQS = null;
    private Button mQN = null;
    private Button mQL = null;
    private Button mQH = null;

    /**
     * Request id passed to showInputDialog. onInputDialog compares against it to recognise the
     * coupon answer.
     */
    final int COUPONDIALOG = 1001;
    private Button mCouponButton = null;

    /**
     * UI size choice. Its panel is hidden when the live viewport is narrower than 1900.
     */
    private Button buttonUiLarge, buttonUiSmall;

    public LoginOptionForm() {
        instance = this;
    }

    @Override
    public void onCreate() {
        // Root window. Every later lookup searches beneath it, so this lookup has to succeed
        // first.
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
        // Starts hidden. updateUI shows it once GameScreen.instance exists and never hides it
        // again.
        mCouponButton.setVisible(false);

        Button panelFont = (Button)UILib.instance.getActor(mWindow, "pnlFont");
        mFontS = (Button) UILib.instance.getActor(panelFont, "btnS");
        mFontN = (Button) UILib.instance.getActor(panelFont, "btnN");
        mFontL = (Button) UILib.instance.getActor(panelFont, "btnL");
        mFontH = (Button) UILib.instance.getActor(panelFont, "btnH");

        // A max check count of 1 makes the font buttons act like radio buttons. uncheckAll clears
        // any check the group set while the buttons were being added, so the saved preference
        // alone decides which one is checked.
        ButtonGroup<Button> buttonGroup = new ButtonGroup<Button>(mFontS, mFontN, mFontL, mFontH);
        buttonGroup.uncheckAll();
        buttonGroup.setMaxCheckCount(1);

        Button panelQ = (Button)UILib.instance.getActor(mWindow, "pnlQuality");
        mQXS = (Button) UILib.instance.getActor(panelQ, "btnXS");
        mQS = (Button) UILib.instance.getActor(panelQ, "btnS");
        mQN = (Button) UILib.instance.getActor(panelQ, "btnN");
        mQL = (Button) UILib.instance.getActor(panelQ, "btnL");
        mQH = (Button) UILib.instance.getActor(panelQ, "btnH");

        ButtonGroup<Button> buttonGroupQ = new ButtonGroup<Button>(mQXS, mQS, mQN, mQL, mQH);
        buttonGroupQ.uncheckAll();
        buttonGroupQ.setMaxCheckCount(1);

        // These checks run before listeners are attached to the quality and font buttons further
        // down. Restoring the saved choice therefore triggers no changed handling and sends
        // nothing to the server.
        switch(UserPref.instance.quality) {
            case VERYLOW: mQXS.setChecked(true); break;
            case LOW: mQS.setChecked(true); break;
            case MID: mQN.setChecked(true); break;
            case HIGH: mQL.setChecked(true); break;
            case UHIGH: mQH.setChecked(true); break;
        }

        // Maps the stored chat scale to a button by multiplying by ten and truncating. For
        // example, 0.8 gives 8 and checks the small button. Any result other than 8, 10 or 13
        // falls through to the largest button.
        int fontsize = (int)(UserPref.instance.fontsizeChat*10);
        if (fontsize == 8) {
            mFontS.setChecked(true);
        } else if (fontsize == 10){
            mFontN.setChecked(true);
        } else if (fontsize == 13) {
            mFontL.setChecked(true);
        } else {
            mFontH.setChecked(true);
        }

        // The sliders use a 0 to 100 scale, while UserPref keeps volumes from 0 to 1. For example,
        // a bgmVolume of 0.35 shows as 35. The range is set first because Slider clamps setValue
        // to its current range.
        mBGMSlider.setRange(0,100);
        mSoundSlider.setRange(0,100);

        // Both sliders already have this form as a listener, so these calls can pass through
        // changed. That writes the same volume back and refreshes the on/off icons.
        mBGMSlider.setValue( UserPref.instance.bgmVolume*100);
        mSoundSlider.setValue( UserPref.instance.soundVolume*100);

        //panelUi, btnL, btnS
        Button panelUi = (Button)UILib.instance.getActor(mWindow, "pnlUi");
        buttonUiLarge = (Button) UILib.instance.getActor(panelUi, "btnL");
        buttonUiSmall = (Button) UILib.instance.getActor(panelUi, "btnS");
        // The saved uiLarge flag decides which of the two UI size buttons starts checked.
        ButtonGroup<Button> buttonUi = new ButtonGroup<Button>(buttonUiLarge, buttonUiSmall);
        if (UserPref.instance.uiLarge )
            buttonUiLarge.setChecked(true);
        else
            buttonUiSmall.setChecked(true);

        mFontS.addListener(this);
        mFontN.addListener(this);
        mFontL.addListener(this);
        mFontH.addListener(this);

        mQXS.addListener(this);
        mQS.addListener(this);
        mQN.addListener(this);
        mQL.addListener(this);
        mQH.addListener(this);
        buttonUiLarge.addListener(this);
        buttonUiSmall.addListener(this);
        if ( SogonResolution.live.viewportWidth < 1900) {
            panelUi.setVisible(false);   // UI size choice is hidden on narrow viewports
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void show() {
        // Fades the login background in first, then raises the window so it draws above sibling
        // actors.
        LoginScreen.instance.blackIn();
        mWindow.toFront();
        mWindow.setVisible(true);
    }

    @Override
    public void hide() {
        // Reverses show: hides the window, then fades the login background back out.
        mWindow.setVisible(false);
        LoginScreen.instance.blackOut();
    }

    @Override
    public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {

    }

    @Override
    public void update(float fDeltaTime) {

    }

    @Override
    public boolean isVisible() {
        // The form counts as visible exactly when its root window is.
        return mWindow.isVisible();
    }

    @Override
    public void setPosition(float x, float y) {

    }

    @Override
    public void onModalCompleted(IForm dialogform) {

    }

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        // Holds only whether NetUtil.instance exists. The quality branches test it before calling
        // isConnected.
        boolean netReady = false;

        if( actor == mCloseButton) {
            // Clicking a Button toggles its checked state, so close is reset here and does not
            // stay pressed the next time the window opens.
            mCloseButton.setChecked(false);
            hide();
        }
        else if(actor == mBGMSlider) {
            // The previous volume is kept so that raising the slider from 0 starts a fresh track
            // through playNewBGM. Otherwise only a track that is currently playing gets the new
            // volume. For example, a slider at 40 stores 0.4.
            float oldVolume = UserPref.instance.bgmVolume;
            UserPref.instance.bgmVolume = mBGMSlider.getValue() / 100.0f;
            if( GameScreen.instance != null) {
                if( oldVolume == 0.0f)
                    GameScreen.instance.playNewBGM();
                else if( GameScreen.instance.mCurrentMusic != null && GameScreen.instance.mCurrentMusic.isPlaying())
                    GameScreen.instance.mCurrentMusic.setVolume(UserPref.instance.bgmVolume);
            }
            updateUI();
        }
        else if(actor == mSoundSlider) {
            // Sound volume reaches ResourceManager immediately, whether or not a GameScreen
            // exists.
            UserPref.instance.soundVolume= mSoundSlider.getValue() / 100.0f;
            ResourceManager.instance.setSoundVolume(UserPref.instance.soundVolume);
            updateUI();
        }
        else if( actor == mHelpButton) {
            // Help and terms open only while this window is visible. The window is closed before
            // the other screen opens.
            if( isVisible())
            {
                hide();
                SogonSogonApp.instance.showHelp(1);
            }
        }
        else if( actor == mTosButton) {
            if( isVisible())
            {
                hide();
                SogonSogonApp.instance.showTos();
            }
        }
        else if( actor == mCouponButton) {
            // The entered text comes back later through onInputDialog, tagged with COUPONDIALOG
            // and addressed to this form.
            SogonSogonApp.instance.showInputDialog(this,COUPONDIALOG, "Coupon No.", "",SimpleString.instance.getString("SS_COUPON"), 10 );
        }
        else if( actor == mFontS ){
            // Each font branch stores the scale in UserPref. Only when a GameScreen exists does it
            // push a scale to the chat and note forms. The toast and shout forms are rescaled only
            // when uiMode is not FHD.
            UserPref.instance.fontsizeChat = 0.8f;
            if( GameScreen.instance != null ) {
                ChatForm.instance.resetFontScale(0.8f);
                NoteForm.instance.resetFontScale(0.8f);
                if( SogonSogonApp.instance.uiMode != SogonSogonApp.eUIMODE.FHD) {
                    StringToastForm.instance.resetFontScale(1.0f);
                    StringShoutForm.instance.resetFontScale(1.0f);
                }
            }
        }
        else if(actor == mFontN) {
            UserPref.instance.fontsizeChat = 1.0f;
            if( GameScreen.instance != null){
                ChatForm.instance.resetFontScale(1.0f);
                NoteForm.instance.resetFontScale(1.0f);
                if( SogonSogonApp.instance.uiMode != SogonSogonApp.eUIMODE.FHD) {
                    StringToastForm.instance.resetFontScale(1.0f);
                    StringShoutForm.instance.resetFontScale(1.0f);
                }
            }
        }
        else if(actor == mFontL) {
            UserPref.instance.fontsizeChat = 1.3f;
            if( GameScreen.instance != null){
                NoteForm.instance.resetFontScale(1.3f);
                ChatForm.instance.resetFontScale(1.3f);
                if( SogonSogonApp.instance.uiMode != SogonSogonApp.eUIMODE.FHD) {
                    StringToastForm.instance.resetFontScale(1.3f);
                    StringShoutForm.instance.resetFontScale(1.3f);
                }
            }
        }
        else if(actor == mFontH) {
            UserPref.instance.fontsizeChat = 1.6f;
            if( GameScreen.instance != null){
                NoteForm.instance.resetFontScale(1.6f);
                ChatForm.instance.resetFontScale(1.6f);
                if( SogonSogonApp.instance.uiMode != SogonSogonApp.eUIMODE.FHD) {
                    StringToastForm.instance.resetFontScale(1.6f);
                    StringShoutForm.instance.resetFontScale(1.6f);
                }
            }
        }
        else if(actor == mQXS && mQXS.isChecked()){
            UserPref.instance.quality = UserPref.eGRAPHICQUALITY.VERYLOW;
            if( NetUtil.instance != null && NetUtil.instance.isConnected()) {
                NetUtil.instance.sendGQ(0);
                NetUtil.instance.sendREFRESH("F");
            }
        }
        else if(actor == mQS && mQS.isChecked()){
            UserPref.instance.quality = UserPref.eGRAPHICQUALITY.LOW;
            netReady = NetUtil.instance != null;
            if(netReady && NetUtil.instance.isConnected())
            {
                NetUtil.instance.sendGQ(1);
                NetUtil.instance.sendREFRESH("F");
            }
        }
        else if(actor == mQN && mQN.isChecked()){
            UserPref.instance.quality = UserPref.eGRAPHICQUALITY.MID;
            netReady = NetUtil.instance != null;
            if(netReady && NetUtil.instance.isConnected()){
                NetUtil.instance.sendGQ(2);
                NetUtil.instance.sendREFRESH("F");
            }
        }
        else if(actor == mQL && mQL.isChecked()){
            UserPref.instance.quality = UserPref.eGRAPHICQUALITY.HIGH;
            netReady = NetUtil.instance != null;
            if(netReady && NetUtil.instance.isConnected()) {
                NetUtil.instance.sendGQ(3);
                NetUtil.instance.sendREFRESH("F");
            }
        }
        else if(actor == mQH && mQH.isChecked()){
            UserPref.instance.quality = UserPref.eGRAPHICQUALITY.UHIGH;
            netReady = NetUtil.instance != null;
            if(netReady && NetUtil.instance.isConnected()) {
                NetUtil.instance.sendGQ(4);

                NetUtil.instance.sendREFRESH("F");
            }
        }
        else if(actor == buttonUiLarge && buttonUiLarge.isChecked()){
            // The preference is saved through saveBiscuit right away, alongside the confirmation
            // dialog. onConfirmDialog does nothing, so the choice stands whatever the dialog
            // answer.
            SogonSogonApp.instance.showConfirmDialogBox2(this, 1001, "Confirmation", SimpleString.instance.getString("SS_CONFUI"), "OK", "" );
            UserPref.instance.uiLarge = true; UserPref.instance.saveBiscuit();
        }
        else if(actor == buttonUiSmall && buttonUiSmall.isChecked()){
            SogonSogonApp.instance.showConfirmDialogBox2(this, 1001, "Confirmation", SimpleString.instance.getString("SS_CONFUI"), "OK", "" );
            UserPref.instance.uiLarge = false; UserPref.instance.saveBiscuit();
        }
    }

    /**
     * Shows exactly one icon of each on/off pair. A slider value of 0 shows the off image, and
     * anything above 0 shows the on image.
     */
    public void updateUI() {
        if( mBGMSlider.getValue() > 0.0f ){
            mBGMOffImage.setVisible(false);
            mBGMOnImage.setVisible(true);
        }
        else {
            mBGMOffImage.setVisible(true);
            mBGMOnImage.setVisible(false);
        }

        if( mSoundSlider.getValue() > 0.0f ) {
            mSoundOffImage.setVisible(false);
            mSoundOnImage.setVisible(true);
        }
        else {
            mSoundOffImage.setVisible(true);
            mSoundOnImage.setVisible(false);
        }

        // Once a GameScreen exists, the coupon entry becomes available.
        if( GameScreen.instance != null )
            mCouponButton.setVisible(true);
    }

    /**
     * Any answer other than -2 is acted on. Only a reply tagged COUPONDIALOG sends its text with
     * sendCOUPON.
     */
    @Override
    public void onInputDialog(int actorid, int which, String text) {
        // -2 is the negative (cancel) button
        if(which != -2) {
            if( actorid == COUPONDIALOG) {
                NetUtil.instance.sendCOUPON(text);
            }
        }
    }

    @Override
    public void onConfirmDialog(int actorid, int which) {

    }
}
