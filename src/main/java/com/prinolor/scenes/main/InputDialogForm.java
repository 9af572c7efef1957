package com.prinolor.scenes.main;

import com.prinolor.scenes.common.IForm;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

/**
 * Shared text-input dialog. On OK the caller gets onInputDialog with which 0 and the text. On
 * close or cancel it gets -2 and "". With no caller the dialog just hides.
 */
public class InputDialogForm extends ChangeListener implements IForm, TextField.TextFieldListener {
	
	static public InputDialogForm instance = null;
	
	private Window	mWindow = null;
	private Button	mCloseButton = null;
	private Button	mOKButton = null;
	private Button	mCancelButton = null;
	
	private TextField	mInputField = null;
	private Label		mMessageLabel = null;
	
	private IForm	mCallerForm = null;
	private int		mActorID = 0; 
	private int		mMaxLen = 0;
	
	public InputDialogForm() {
		instance = this;
	}
	
	/**
	 * Must run before show, hide or isVisible, which all use mWindow. Label wrap lets long
	 * messages break across lines.
	 */
	public void onCreate() {
		mWindow = (Window)UILib.instance.getActor("wStringDialog",false);
		mCloseButton = (Button)UILib.instance.getActor(mWindow, "btnClose");
		mCloseButton.addListener(this);
		mOKButton = (Button)UILib.instance.getActor(mWindow, "btnOK");
		mOKButton.addListener(this);
		mCancelButton = (Button)UILib.instance.getActor(mWindow, "btnCancel");
		mCancelButton.addListener(this);
		
		mInputField = (TextField)UILib.instance.getActor(mWindow, "txtInput");
		mInputField.setVisible(true);
		mInputField.setTextFieldListener(this);
		
		mMessageLabel = (Label)UILib.instance.getActor(mWindow, "lblDesc");
		mMessageLabel.setVisible(true);
		mMessageLabel.setWrap(true);
	}
	
	public void onDestroy() {
		
	}
	
	public void show() {
		// toFront keeps the dialog above windows opened earlier.
		mWindow.toFront();
		mWindow.setVisible(true);
		
		// show() 등 호출 시, 최상위에 올라갈 때 focus 해줘야한다.
		UILib.instance.getStage().setKeyboardFocus(mInputField);
	}
	
	public void hide() {
		mWindow.setVisible(false);
		// the hidden field would keep taking the keys the world needs (arrows, Enter, Space)
		UILib.instance.getStage().unfocus(mInputField);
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
	
	public void showInputDialog(IForm caller, int actorid, final String title, String text, String message, int maxlen) {
		mCallerForm = caller;
		mActorID = actorid;
		mMaxLen = maxlen;
		mInputField.setVisible(true);
		mInputField.setText(text);
		// The cursor goes after the preset text so typing continues at the end.
		mInputField.setCursorPosition(mInputField.getText().length() );
		// Each call replaces the previous filter, which reads mMaxLen on every keystroke. With
		// maxlen 5 a character is accepted at lengths 0 to 4, so typing stops at 5.
		mInputField.setTextFieldFilter(new TextField.TextFieldFilter() {
			@Override
			public boolean acceptChar(TextField tf, char key) {
				// 최대 길이 0이면 제한 없음
				return ( mMaxLen == 0 || tf.getText().length() < mMaxLen);
			}
		});
		mMessageLabel.setText(message);
		show();
	}
	
	public void appendText(String targetName) {
		String strRev = new StringBuilder(mInputField.getText()).append(targetName).toString();
		mInputField.setText(strRev);
	}
	
	public void setCaller(IForm form) { mCallerForm = form; }
	
	public void onModalCompleted(IForm dialogform) { }
	public void onInputDialog(int actorid, int which, String text) { }
	public void onConfirmDialog(int actorid, int which) { }

	@Override
	public void keyTyped(TextField textField, char key) {
		// Enter checks the OK button as a click does (the desktop types it as '\n', Android as
		// '\r'), so it goes through changed() and the same isChecked test.
		if(key == '\r' || key == '\n') {
			// 엔터 입력 시 확인 버튼 처리
			mOKButton.setChecked(true);
		}
	}

	@Override
	public void changed(ChangeEvent event, Actor actor) {
		// 클릭으로 체크되는 버튼들은 Checked를 사용한다. -> 클릭시 두번 호출되는 것을 방지한다.
		if(actor == mCloseButton || actor == mCancelButton) {
			// Hides before notifying, so a caller that reopens the dialog from onInputDialog
			// leaves it open.
			hide();
			if(mCallerForm != null){
				mCallerForm.onInputDialog(mActorID, -2, "");
			}
		}
		else if(actor == mOKButton) {
			if(mOKButton.isChecked()) {
				// unchecked again, or the next dialog's first OK click would only uncheck it
				mOKButton.setChecked(false);
				hide();
				if(mCallerForm != null){
					mCallerForm.onInputDialog(mActorID, 0, mInputField.getText());
				}
			}
		}
		else if( actor == mInputField) {
			// 입력적인 부분은 textField에서 변경을 인지해야한다.
			System.out.println(mInputField.getText());
		}
	}
	
	
}
