/*
 * Drives the character-creation window. onCreate looks up its widgets by name and registers this
 * object as their change listener. The user picks a gender, then enters a name and an optional
 * coupon through app input dialogs, whose results return through onInputDialog keyed by dialog id.
 * Pressing OK connects and sends a creation request, then update re-enables OK after a cooldown.
 * onCreate must run before any other method, since every widget field is null until then.
 */
package com.prinolor.scenes.start;

import com.prinolor.SimpleString;
import com.prinolor.SogonSogonApp;
import com.prinolor.UserPref;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.common.eGender;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public class CreateAvatarForm extends ChangeListener implements IForm {

    /**
     * Set by the constructor to the latest instance, so the keyboard handler and dialogs can route
     * results back to this form.
     */
    public static CreateAvatarForm instance = null;

    private Button mWindow = null;
    private Button mMaleButton = null;
    private Button mFemaleButton = null;
    private TextField mNameField = null;
    private Button mReferPanel = null;
    private TextField mReferField = null;
    private Button mOKButton = null;
    private Button mCancelButton = null;
    private Button mButtonCoupon = null;
    private Label mLabelCoupon = null;

    /**
     * Coupon text from the last confirmed coupon dialog; show clears it so a code entered during
     * an earlier showing is not sent again.
     */
    private String mCoupon = "";

    /**
     * Time in milliseconds of the last OK press, read by update to end the cooldown.
     */
    long lastOK = 0;

    public CreateAvatarForm()
    {
        instance = this;
    }

    @Override
    public void onCreate() {
        mWindow = (Button) UILib.instance.getActor("nwCreateAvatar",false);
        BiscuitImage.fullWindow(mWindow);
        Button btnPane = (Button) UILib.instance.getActor(mWindow,"pnlCreateAvatar");
        BiscuitImage.centerWindow(btnPane);

        mMaleButton = (Button) UILib.instance.getActor(mWindow,"btnMale");
        mFemaleButton = (Button) UILib.instance.getActor(mWindow,"btnFemale");
        mNameField = (TextField) UILib.instance.getActor(mWindow,"txtName");
        mNameField.setText("");
        // Tapping the name field opens the app's input dialog instead of the on-screen keyboard;
        // id 0 makes onInputDialog write the result back into this field.
        mNameField.setOnscreenKeyboard(new TextField.OnscreenKeyboard() {
            @Override
            public void show(boolean b) {
                SogonSogonApp.instance.showInputDialog(CreateAvatarForm.instance,0,"Create a character",mNameField.getText(), SimpleString.instance.getString("SS_NEWCHAR"),8);
            }
        });
        mReferPanel = (Button) UILib.instance.getActor(mWindow,"pnlRecommend");
        mReferPanel.setVisible(false);
        mButtonCoupon = (Button) UILib.instance.getActor(mWindow,"btnCoupon");
        mButtonCoupon.addListener(this);
        mLabelCoupon = (Label) UILib.instance.getActor(mWindow,"lblCoupon");
        mLabelCoupon.setText("");

        mOKButton = (Button) UILib.instance.getActor(mWindow,"btnOK");
        mCancelButton = (Button) UILib.instance.getActor(mWindow,"btnCancel");

        ButtonGroup<Button> radaioButtons = new ButtonGroup<Button>(mMaleButton,mFemaleButton);
        // Limits the pair to one checked button, so checking female unchecks male and
        // getAvatarGender can read the male button alone.
        radaioButtons.setMaxCheckCount(1);

        mMaleButton.addListener(this);
        mFemaleButton.addListener(this);
        mOKButton.addListener(this);
        mCancelButton.addListener(this);

        mMaleButton.setChecked(true);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void show() {
        mWindow.toFront();
        mWindow.setVisible(true);
        mCoupon = "";
        mLabelCoupon.setText("");
    }

    @Override
    public void hide() {
        mWindow.setVisible(false);
    }

    @Override
    public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {

    }

    @Override
    public void update(float fDeltaTime) {
        if (mOKButton.isDisabled()) {
            long cur = System.currentTimeMillis();
            // OK stays disabled for more than 3000 ms after a press: if it is pressed at 10000,
            // the first update with a time past 13000 re-enables it.
            if (cur - lastOK > 3000) {
                mOKButton.setDisabled(false);
            }
        }
    }

    @Override
    public boolean isVisible() {
        return mWindow.isVisible();
    }

    @Override
    public void setPosition(float x, float y) {

    }

    public eGender getAvatarGender()
    {
        return mMaleButton.isChecked() ? eGender.GENDER_MALE : eGender.GENDER_FEMALE;
    }

    public String getAvatarName()
    {
        return mNameField.getText();
    }

    public String getReferName() { return mReferField.getText(); }

    @Override
    public void changed(ChangeListener.ChangeEvent event, Actor actor) {
        // A Button fires a change event when unchecked as well as when checked; ignoring unchecked
        // ones means the setChecked(false) calls below, which fire their own event, do not rerun a
        // branch.
        if (actor instanceof Button && !((Button) actor).isChecked()) return;

        if (actor == mButtonCoupon) {
            mButtonCoupon.setChecked(false);
            // Id 1001 sends the entered code to onInputDialog's coupon branch.
            SogonSogonApp.instance.showInputDialog(instance,1001,"Enter the code", "",SimpleString.instance.getString("SS_NEWCHARCOUPON"),16);
        } else if (actor == mOKButton) {

            // Disabled first, so repeated taps during the cooldown are ignored even when the name
            // is empty and nothing is sent.
            mOKButton.setDisabled(true);
            lastOK = System.currentTimeMillis();

            mOKButton.setChecked(false);

            eGender gender = getAvatarGender();
            String sNickName = mNameField.getText();
            String sFingerPrint = SogonSogonApp.instance.getUniqueID();
            int nUUID = UserPref.instance.wantuuid;
            String sReferName = "";

            if (!sNickName.isEmpty()) {
                if (!NetUtil.instance.connect()) {
                    SogonSogonApp.instance.showServerConnectionFailed();
                } else {
                    // Creation is refused once preferences record any user.
                    if (UserPref.instance.getUserCount() > 0) {
                        SogonSogonApp.instance.showToastString("Cannot create any more characters.");
                    } else {
                        // Gender is sent as its enum ordinal and sReferName as empty. The last
                        // argument is the nickname with a fixed suffix appended.
                        NetUtil.instance.sendNEW(sNickName, gender.ordinal(), sFingerPrint, nUUID, sReferName, mCoupon, sNickName + ".2021.0129");
                    }
                }
            }
        } else if (actor == mCancelButton) {
            mCancelButton.setChecked(false);
            hide();
        }

    }

    @Override
    public void onModalCompleted(IForm dialogform) {

    }

    @Override
    public void onInputDialog(int actorid, int which,String text) {

        // Results with which equal to -2 are dropped, leaving the field and coupon unchanged.
        if (which == -2) return;

        if (actorid == 0) {
            mNameField.setText(text);
        } else if (actorid == 1) {
            mReferField.setText(text);
        } else if (actorid == 1001) {
            mCoupon = text;
            mLabelCoupon.setText(text);
        }
    }

    @Override
    public void onConfirmDialog(int actorid, int which) {

    }
}
