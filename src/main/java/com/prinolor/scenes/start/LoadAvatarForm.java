/*
 * Drives the window for restoring an existing character. The user enters a nickname, an id and an
 * auth code, each through an app input dialog opened in place of the on-screen keyboard. Results
 * return through onInputDialog, keyed by dialog id (0 name, 1 id, 2 code), and fill the matching
 * field. Pressing Load connects and sends those three values with the device's unique ID, while
 * Cancel hides the window. onCreate must run first, since every widget field is null until then.
 */
package com.prinolor.scenes.start;

import com.prinolor.SimpleString;
import com.prinolor.SogonSogonApp;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public class LoadAvatarForm extends ChangeListener implements IForm {

    /**
     * Set by the constructor to the latest instance, so the keyboard handlers can pass this form
     * as the dialog's result target.
     */
    public static LoadAvatarForm instance = null;

    private Button mWindow = null;
    private TextField mNameField = null;
    private Button mLoadButton = null;
    private Button mCancelButton = null;
    private TextField mSogonId = null;
    private TextField mPassword = null;


    public LoadAvatarForm()
    {
        instance = this;
    }

    @Override
    public void onCreate() {
        mWindow = (Button) UILib.instance.getActor("nwLoadAvatar",false);
        BiscuitImage.fullWindow(mWindow);
        Button btnPane = (Button) UILib.instance.getActor(mWindow,"pnlLoadAvatar");
        BiscuitImage.centerWindow(btnPane);

        mNameField = (TextField) UILib.instance.getActor(mWindow,"txtName");
        mNameField.setText("");
        // Each of the three keyboard handlers opens a dialog seeded with its field's current text
        // under its own id, so onInputDialog knows which field to fill.
        mNameField.setOnscreenKeyboard(new TextField.OnscreenKeyboard() {
            @Override
            public void show(boolean b) {
                SogonSogonApp.instance.showInputDialog(instance,0,"CHARACTER NAME",mNameField.getText(), "Enter the nickname",8);
            }
        });

        mSogonId = (TextField) UILib.instance.getActor(mWindow,"txtSogonId");
        mSogonId.setText("");
        mSogonId.setOnscreenKeyboard(new TextField.OnscreenKeyboard() {
            @Override
            public void show(boolean b) {
                SogonSogonApp.instance.showInputDialog(instance,1,"SOGONSOGON_ID",mSogonId.getText(), SimpleString.instance.getString("SS_REVID"),24);
            }
        });

        mPassword = (TextField) UILib.instance.getActor(mWindow,"txtPassword");
        mPassword.setText("");
        mPassword.setOnscreenKeyboard(new TextField.OnscreenKeyboard() {
            @Override
            public void show(boolean b) {
                SogonSogonApp.instance.showInputDialog(instance,2,"AUTH_CODE",mPassword.getText(), SimpleString.instance.getString("SS_REVPASS"),8);
            }
        });

        mLoadButton = (Button) UILib.instance.getActor(mWindow,"btnLoad");
        mLoadButton.addListener(this);
        mCancelButton = (Button) UILib.instance.getActor(mWindow,"btnCancel");
        mCancelButton.addListener(this);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void show() {
        // All three fields are cleared on show and again on hide, so a name or auth code typed
        // earlier is not left in the window.
        mWindow.toFront();
        mNameField.setText("");
        mSogonId.setText("");
        mPassword.setText("");
        mWindow.setVisible(true);
    }

    @Override
    public void hide() {
        mNameField.setText("");
        mSogonId.setText("");
        mPassword.setText("");
        mWindow.setVisible(false);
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

    public String getAvatarName()
    {
        return mNameField.getText();
    }

    @Override
    public void changed(ChangeListener.ChangeEvent event, Actor actor) {

        if (actor == mLoadButton) {

            String sNickName = mNameField.getText();
            String sAndroidID = SogonSogonApp.instance.getUniqueID();
            String sSogonId = mSogonId.getText();
            String sPassword = mPassword.getText();

            // Only the nickname must be non-empty; the id and auth code are sent as they are,
            // empty or not.
            if(sNickName.length() > 0) {

                // A connection is attempted on each press; on failure the app shows its
                // connection-failed notice and nothing is sent.
                if(!NetUtil.instance.connect()) {
                    SogonSogonApp.instance.showServerConnectionFailed();
                } else {
                    NetUtil.instance.sendREVC(sNickName, sAndroidID, sSogonId, sPassword);
                }
            }

        } else if (actor == mCancelButton) {
            hide();
        }

    }

    @Override
    public void onModalCompleted(IForm dialogform) {

    }


    @Override
    public void onInputDialog(int actorid, int which,String text) {

        // Unlike the create form, every result is applied whatever its which value, and unknown
        // ids are ignored.
        if (actorid == 0) {
            mNameField.setText(text);
        } else if (actorid == 1) {
            mSogonId.setText(text);
        } else if (actorid == 2) {
            mPassword.setText(text);
        }

    }

    @Override
    public void onConfirmDialog(int id, int which) {

    }
}
