/*
 * Shows one GM tool record in detail and lets an operator type a reply. setData hands over a
 * record picked in the list view, and updateUI copies its fields into labels. Chat lines for the
 * record arrive later through startKey, addChatText and stopKey, which must be called in that
 * order. Back returns to the list view, and Confirm encodes the preview text and sends it with the
 * record key through NetUtil.
 */
package com.prinolor.gmscenes;

import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.ui.UILib;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

public class GMToolItemView extends ChangeListener implements IForm {
	
	/**
	 * Set by the constructor; the list view reaches this view through it.
	 */
	public static GMToolItemView live = null;
	
	private Button mWindow = null;

	private Button mBackButton = null;
	private Button mConfirmButton = null;
	
	private Label mNicknameLabel = null;
	private Label mRegDateLabel = null;
	private Label mTargetLabel = null;
	private Label mTextLabel = null;

	private ScrollPane mScrollPane = null;
	private Label mChatTextLabel = null;
	
	private Label mOPNameLabel = null;
	private Label mOPDateLabel = null;
	private Label mMessageLabel = null;
	private TextField mMessageField = null;;
	
	private GMToolListView.GMTData mData = null;
	/**
	 * Key whose chat lines addChatText accepts; startKey sets it.
	 */
	private String mKey = "";
	/**
	 * Collects chat lines between startKey and stopKey and is reused by resetting its length.
	 */
	private StringBuilder mSB = new StringBuilder();
	
	//------------------------------------------------------------------------
	// init & release >>

	public GMToolItemView() {
		live = this;
	}
	
	//------------------------------------------------------------------------
	// override
	
	@Override
	public void onCreate() {
		mWindow = (Button)UILib.gm.getActor("pnlView", false);

		mBackButton = (Button)UILib.gm.getActor(mWindow, "btnBack");
		mBackButton.addListener(this);

		mConfirmButton = (Button)UILib.gm.getActor(mWindow, "btnConfirm");
		mConfirmButton.addListener(this);

		mNicknameLabel = (Label)UILib.gm.getActor(mWindow, "lblNickname");
		// Touching the nickname copies it to the system clipboard. Returning false means this
		// listener does not keep touch focus for the rest of the gesture.
		mNicknameLabel.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				Actor target = event.getTarget();
				if(target instanceof Label) {
					String text = ((Label)target).getText().toString();
					Gdx.app.getClipboard().setContents(text);
				}
				return false;
			}
		});
		
		mRegDateLabel = (Label)UILib.gm.getActor(mWindow, "lblRegDate");
		
		mTargetLabel = (Label)UILib.gm.getActor(mWindow, "lblTarget");
		mTargetLabel.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				Actor target = event.getTarget();
				if(target instanceof Label) {
					String text = ((Label)target).getText().toString();
					Gdx.app.getClipboard().setContents(text);
				}
				return false;
			}
		});
		
		mTextLabel = (Label)UILib.gm.getActor(mWindow, "lblText");
		mTextLabel.setWrap(true);
		mTextLabel.setAlignment(Align.topLeft);

		mScrollPane = (ScrollPane)UILib.gm.getActor(mWindow, "ScrollPane");
		// Only vertical scrolling is allowed, so wrapped chat text grows downwards.
		mScrollPane.setScrollingDisabled(true, false);

		mChatTextLabel = (Label)UILib.gm.getActor(mWindow, "lblChatText");
		mChatTextLabel.setWrap(true);
		mChatTextLabel.setAlignment(Align.topLeft);
		
		mOPNameLabel = (Label)UILib.gm.getActor(mWindow, "lblOpName");
		mOPDateLabel = (Label)UILib.gm.getActor(mWindow, "lblOpDate");
		mMessageLabel = (Label)UILib.gm.getActor(mWindow, "lblMessage");
		mMessageLabel.setAlignment(Align.left, Align.left);

		mMessageField = (TextField)UILib.gm.getActor(mWindow, "txtMessage");
		mMessageField.addListener(this);
		// The label is a preview: each typed key copies the field text with every "#n" turned into
		// CRLF, so "Hi#nBye" shows as two lines. Confirm sends this label text, not the field
		// text.
		mMessageField.setTextFieldListener(new TextField.TextFieldListener() {
			@Override
			public void keyTyped(TextField textField, char c) {
				mMessageLabel.setText(textField.getText().replace("#n", "\r\n"));
			}
		});
	}
	
	@Override
	public void onDestroy() {
	}
	
	@Override
	public void show() {
		mWindow.setVisible(true);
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
	public void onInputDialog(int actorid, int which, String input) {
	}
	
	@Override
	public void onConfirmDialog(int actorid, int which) {
	}
	
	@Override
	public void changed(ChangeListener.ChangeEvent event, Actor actor) {
		if(actor == mBackButton) {
			hide();
			GMToolListView.live.show();

		} else if (actor == mConfirmButton) {
			// Sends the preview text, passed through StringUtil.encodeString, with the key of the
			// record given to setData, which must have been called before.
			String message = mMessageLabel.getText().toString();
			message = StringUtil.encodeString(message, null);
			NetUtil.instance.sendGMRepFIN(mData.key, message);
		}
	}
	
	//------------------------------------------------------------------------
	// public functions >>

	public void setData(GMToolListView.GMTData data) {
		mData = data;
	}
	
	/**
	 * Clears the buffer and the shown chat, so lines from an earlier record do not remain.
	 */
	public void startKey(String key) {
		mKey = key;
		
		mSB.setLength(0);
		mChatTextLabel.setText("");
	}

	public void stopKey(String key) {
		// Flushes the collected lines into the label and sets the label height to the laid-out
		// text height, so the scroll pane can scroll over the whole text.
		mChatTextLabel.setText(mSB.toString());

		float h = mChatTextLabel.getGlyphLayout().height;
		mChatTextLabel.setHeight(h);
		mChatTextLabel.setTouchable(Touchable.enabled);

		mSB.setLength(0);
	}

	public void addChatText(String key, String text) {
		// Lines for any other key are dropped. After startKey("A"), adding ("A","hi") and
		// ("B","x") and then calling stopKey shows only "hi".
		if(mKey.compareTo(key) == 0) {
			mSB.append(text + "\r\n");
		}
	}

	public void updateUI() {
		// Chat, operator fields and reply are cleared on every call. Nickname, date, target and
		// text are replaced only when a record is set, so with null data they keep their earlier
		// values.
		mChatTextLabel.setText("");
		mOPNameLabel.setText("");
		mOPDateLabel.setText("");
		mMessageLabel.setText("");
		mMessageField.setText("");
		
		if(mData != null) {
			mNicknameLabel.setText(mData.nickname);
			mRegDateLabel.setText(mData.regdate);
			mTargetLabel.setText(mData.target);
			mTextLabel.setText(mData.text);
			mOPNameLabel.setText(mData.opname);
			mOPDateLabel.setText(mData.opdate);
		}
	}
	

}
