/*
 * Queues toast messages and shows them one at a time in a strip as wide as the screen. update
 * starts a display when the window is hidden and the queue is not empty, and run() chains to the
 * next entry or hides the window when the label's actions end. There are two ways to add entries:
 * showToast queues white text that stays in place, and showText queues coloured text that scrolls.
 * onCreate must run before anything that uses the window.
 */
package com.prinolor.scenes.main;

import com.prinolor.SogonSogonApp;
import com.prinolor.UserPref;
import com.prinolor.scenes.common.IForm;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

public class StringToastForm implements IForm, Runnable
{
	public static StringToastForm instance = null;
	public StringToastForm()
	{
		instance = this;
	}

	/**
	 * One queued toast: its text, its colour and whether it scrolls across the strip.
	 */
	class ToastData
	{
		public String text = "";
		public Color color = Color.WHITE;
		public boolean isScroll = false;
		
		public ToastData(String text, Color color, boolean isScroll)
		{
			this.text = text;
			this.color = color;
			this.isScroll = isScroll;
		}
	}
	
	private Button mWindow = null;
	private Label mTextLabel = null;
	/**
	 * First in, first out: entries are added at the end and taken from index 0.
	 */
	private Array<ToastData> mToasts = new Array<StringToastForm.ToastData>();

	@Override
	public void onCreate() 
	{
		mWindow = UILib.instance.getActor("nwToast", false);
		mWindow.setSize(Gdx.graphics.getWidth(), mWindow.getHeight());
		
		mTextLabel = UILib.instance.getActor(mWindow, "lblText");
		mTextLabel.setText("");		
		mTextLabel.getStyle().fontColor = Color.WHITE;
		mTextLabel.setWrap(false);
		
		// FHD mode uses a fixed scale of 1.6; other modes follow the user's chat font size.
		if (SogonSogonApp.instance.uiMode == SogonSogonApp.eUIMODE.FHD)	resetFontScale(1.6f);
		else												resetFontScale(UserPref.instance.fontsizeChat);
	}

	@Override
	public void onDestroy() 
	{
		
	}

	@Override
	public void show() 
	{
		mWindow.toFront();
		mWindow.setVisible(true);
	}

	@Override
	public void hide() 
	{
		mWindow.setVisible(false);
	}

	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) 
	{
		
	}

	@Override
	public void update(float fDeltaTime) 
	{
		// Polled each frame; a visible window means a display is already running and will pull the
		// next entry itself through run().
		if (!isVisible() && mToasts.size > 0)
		{
			popToast();
		}
	}

	@Override
	public boolean isVisible() 
	{
		return mWindow.isVisible();
	}

	@Override
	public void setPosition(float x, float y) 
	{
		
	}

	@Override
	public void onModalCompleted(IForm dialogform) 
	{
		
	}

	boolean popToast()
	{
		boolean shown = false;
		if (mToasts.size > 0)
		{
			ToastData toast = mToasts.get(0);
			mToasts.removeIndex(0);
			
			// Alpha is set to 0 so that each fade-in starts from invisible.
			mWindow.setColor(1, 1, 1, 0);
			
			mTextLabel.setText(toast.text);
			mTextLabel.getStyle().fontColor = toast.color;
			
			if (toast.isScroll)
			{
				// The label's layout is recomputed for the text just set, so the glyph width read
				// next belongs to this toast and not to the previous one.
				mTextLabel.layout();
				mTextLabel.setWidth(mTextLabel.getGlyphLayout().width);
				mTextLabel.setX(mWindow.getWidth());
				mWindow.addAction(Actions.sequence(Actions.alpha(1, 2), Actions.delay(4), Actions.alpha(0, 2)));
				// The text starts past the right edge and moves to minus its width over 8 s. The
				// window's 2 s fade-in, 4 s hold and 2 s fade-out also take 8 s, so the fade and
				// the scroll end together.
				mTextLabel.addAction(Actions.sequence(Actions.moveTo(-mTextLabel.getWidth(), mTextLabel.getY(), 8), Actions.run(this)));
			}
			else
			{
				mTextLabel.setWidth(mWindow.getWidth());
				mTextLabel.setX(0);
				// A still toast fills the window from x 0. The fade-in of 0.5 s, hold of 2 s and
				// fade-out of 0.5 s add up to the 3 s delay before run() is called.
				mWindow.addAction(Actions.sequence(Actions.alpha(1, 0.5f), Actions.delay(2.0f), Actions.alpha(0, 0.5f)));
				mTextLabel.addAction(Actions.sequence(Actions.delay(3.0f), Actions.run(this)));				
			}
			
			show();
			shown = true;
		}
		return shown;
	}
	
	/**
	 * Plain toasts are always white and never scroll.
	 */
	public void showToast(String text)
	{
		ToastData toast = new ToastData(text, Color.WHITE, false);
		mToasts.add(toast);
	}
	
	/**
	 * The colour is read as 0xRRGGBB and alpha is forced to 1, because a new Color starts
	 * transparent and the conversion fills only red, green and blue. These toasts always scroll.
	 */
	public void showText(String text, int color)
	{
		Color c = new Color();
		Color.rgb888ToColor(c, color);
		c.a = 1;
		
		ToastData toast = new ToastData(text, c, true);
		mToasts.add(toast);
	}
	
	@Override
	public void onInputDialog(int actorid, int which, String text) 
	{
		
	}

	@Override
	public void onConfirmDialog(int actorid, int which) 
	{
		
	}

	@Override
	public void run() 
	{
		// When the queue is empty the window is hidden, so update can start a new chain once more
		// entries arrive.
		if (popToast() == false)
		{
			hide();
		}
	}

	/**
	 * The label height is 38 times the scale and the window is 2 higher; at scale 1.6 this gives
	 * 60.8 and 62.8.
	 */
	public void resetFontScale(float fscale)
	{
		mTextLabel.setFontScale(fscale);
		
		float height = 38.0f * fscale;
		mTextLabel.setHeight(height);
		
		mWindow.setHeight(height + 2);
	}
	
}
