/*
 * A numeric keypad dialog that lets a caller collect an integer within optional limits. onCreate
 * looks up the window, the control buttons, the digit buttons btn0 to btn9 and the number display
 * by actor name, and registers this object as the change listener on each button. A caller first
 * sets the limits with updateUI(init, have, min, max) and then opens the dialog with showModal.
 * Digit, back, clear and reset presses edit mInputValue and redraw the display. OK clamps the
 * value, hides the window and calls the caller's onModalCompleted, where the caller can read
 * getValue and getEventActor.
 */
package com.prinolor.scenes;

import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.scenes.common.IForm;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

public class NumberInputForm extends ChangeListener implements IForm {
	/**
	 * Set by the constructor, so it refers to whichever instance was built last.
	 */
	public static NumberInputForm instance = null;
	
	private Button mWindow = null;

	private Button mCloseButton = null;
	private Button mOKButton = null;
	private Button mBackButton = null;
	private Button mCButton = null;		// clear
	private Button mResetButton = null;
	private Array<Button> mNumberButtons = new Array<Button>();	
	private NumberImage mInputImage = null;
	
	private int mInitValue = 0;		// 처음 설정값
	/**
	 * Like mMinValue and mMaxValue, a value of zero means this bound is not applied when OK is
	 * pressed.
	 */
	private int mHaveValue = 0;		// 소지한(최대치)
	private int mMinValue = 0;		// 입력 최소값
	private int mMaxValue = 0;		// 입력 최대값
	private int mInputValue = 0;	// 실제 입력값
	/**
	 * Set only by showModal; OK calls its onModalCompleted, so showModal must come before OK is
	 * pressed.
	 */
	private IForm mCallerForm = null;
	/**
	 * Stored only so the caller can tell, through getEventActor, which of its actors opened the
	 * dialog.
	 */
	private Actor mEventActor = null;
	
	public Actor getEventActor() { return mEventActor; }
	public int getValue() { return mInputValue; }
	public void setValue(int value) { mInputValue = value; updateUI(); }
	
	public NumberInputForm()
	{
		instance = this;
	}
	
	@Override
	public void onCreate() {
		mWindow = (Button)UILib.instance.getActor("nwCal", false);
		BiscuitImage.fullWindow (mWindow);

		Button pnlCal = (Button)UILib.instance.getActor(mWindow, "pnlCal");
		BiscuitImage.rightWindow (pnlCal);

		mCloseButton = (Button)UILib.instance.getActor(mWindow, "btnClose");
		mCloseButton.addListener(this);	
		mOKButton = (Button)UILib.instance.getActor(mWindow, "btnOk");
		mOKButton.addListener(this);
		mBackButton = (Button)UILib.instance.getActor(mWindow, "btnBack");
		mBackButton.addListener(this);
		mCButton = (Button)UILib.instance.getActor(mWindow, "btnC");
		mCButton.addListener(this);
		mResetButton = (Button)UILib.instance.getActor(mWindow, "btnReset");
		mResetButton.addListener(this);
		// Digit buttons are added in order 0 to 9, so a button's index in mNumberButtons equals
		// the digit it enters.
		for(int i=0; i<10; i++)
		{
			Button btn = (Button)UILib.instance.getActor(mWindow, "btn"+i);
			btn.addListener(this);
			mNumberButtons.add(btn);
		}
		mInputImage = (NumberImage)UILib.instance.getActor(mWindow, "niNum");
	}

	@Override
	public void onDestroy() {		
	}

	@Override
	public void show() {
		mWindow.toFront();
		mWindow.setVisible(true);
	}
	public void showModal(IForm callerForm,Actor eventActor) {
		mCallerForm = callerForm;
		mEventActor = eventActor;
		show();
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
	public void changed(ChangeEvent event, Actor actor) {
		if(actor==mCloseButton)
		{
			hide();
		}else if(actor==mOKButton){
			// 보정
			if(mMinValue>0 && mInputValue<mMinValue)
				mInputValue = mMinValue;
			if(mMaxValue>0&&mInputValue>mMaxValue)
				mInputValue = mMaxValue;
			if(mHaveValue>0&&mInputValue>mHaveValue)
				mInputValue = mHaveValue;
			if(mMinValue>0&&mHaveValue<mMinValue)
				mInputValue = 0;
			
			// The window is hidden before the caller is notified, so the caller sees the dialog
			// already closed.
			hide();
			mCallerForm.onModalCompleted(this);
		}else if(actor==mBackButton){
			// Integer division drops the last digit, for example 1234 becomes 123.
			mInputValue = mInputValue /10;
			updateUI();
		}else if(actor==mResetButton){
			mInputValue = mInitValue;
			updateUI();
		}else if(actor==mCButton){
			mInputValue = 0;
			updateUI();
		}else if(actor instanceof Button)
		{
			int npos = mNumberButtons.indexOf((Button)actor,false);
			if(npos>=0)
			{
				// Rejects a digit if value*10+npos would pass Integer.MAX_VALUE. For example,
				// 214748364 with digit 8 fails because (2147483647-8)/10 is 214748363.
				if(mInputValue > (Integer.MAX_VALUE - npos) / 10)
					return;
				if(mInputValue>0)
					mInputValue = mInputValue *10;
				mInputValue = mInputValue+npos;
				
				// Live capping applies only when the maximum is 1000 or more. With a maximum of
				// 500, typing 999 shows 999 until OK caps it.
				if(mMaxValue>=1000&&mInputValue>mMaxValue)
					mInputValue = mMaxValue;
					
				updateUI();
			}
		}
	}
	
	/**
	 * Sets all limits and resets the input to initValue, so call it before each showModal.
	 */
	public void updateUI(int initValue,int havevalue,int minvalue,int maxvalue)
	{
		mInitValue = initValue;
		mMinValue = minvalue;
		mHaveValue = havevalue;
		mMaxValue = maxvalue;
		mInputValue = initValue;
		
		updateUI();
	}
	public void updateUI()
	{
		// %,d adds locale grouping separators, for example 12345 is shown as "12,345" in comma
		// locales.
		mInputImage.setValue(String.format("%,d",mInputValue));
	}

	@Override
	public void onInputDialog(int actorid, int which, String text) {
		
	}

	@Override
	public void onConfirmDialog(int actorid, int which) {
		
	}

}
