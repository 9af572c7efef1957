/*
 * A small dialog that shows the name of a saved photo and offers close and share buttons.
 * PhotoForm.shotNow calls updateUI with the full file path and then show. show and hide bracket
 * the window with GameScreen blackIn and blackOut. Share opens a confirm dialog and hides this
 * form; onConfirmDialog does nothing with the answer.
 */
package com.prinolor.scenes;

import com.prinolor.SimpleString;
import com.prinolor.SogonSogonApp;
import com.prinolor.biscuit.BiscuitForm;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.ui.UILib;
import com.prinolor.util.PathUtil;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import java.io.File;

public class PhotoShareForm extends BiscuitForm {
	public static PhotoShareForm live = null;

	public Button mWindow = null;
	public Label mFileNameLabel = null;
	public Button mCloseButton = null;
	public Button mShareButton = null;
	
	/**
	 * Holds the full path given to updateUI; only the label shows the shortened name.
	 */
	public String mFileName = "";
	
	public PhotoShareForm() { live = this;}

	@Override
	public void onCreate() {
		mWindow = (Button)UILib.instance.getActor("nwPhotoShare", false);
		
		mFileNameLabel = (Label)UILib.instance.getActor(mWindow, "lblFileName");
		
		mCloseButton = (Button)UILib.instance.getActor(mWindow, "btnClose");
		mCloseButton.addListener(this);
		mShareButton = (Button)UILib.instance.getActor(mWindow, "btnShare");
		mShareButton.addListener(this);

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

	@Override
	public void onModalCompleted(IForm dialogform) {

	}

	@Override
	public void onInputDialog(int actorid, int which, String text) {

	}

	@Override
	public void onConfirmDialog(int actorid, int which) {

	}

	@Override
	public void changed(ChangeListener.ChangeEvent event, Actor actor) {
		if(actor==mCloseButton)
		{
			hide();
		}else if(actor==mShareButton){
			// Opens a confirm dialog with id 1001 and this form as the listener, showing the
			// SS_STOP string under the title "Error". The form then hides straight away.
			SogonSogonApp.instance.showConfirmDialogBox2(this,1001,"Error",SimpleString.instance.getString("SS_STOP"), "OK", "");
			hide();
		}
	}
	
	public void updateUI(String fname){
		// fname은 풀네임
		mFileName = fname;
		// The label shows PathUtil's long name for the file rather than the full path.
		String lname = PathUtil.getLongName(new File(fname));
		mFileNameLabel.setText(lname);
	}

}
