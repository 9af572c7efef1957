/*
 * Queues shout messages and shows them one at a time in a strip as wide as the screen. update
 * polls each frame: when the window is hidden and the queue is not empty, popShout displays the
 * oldest entry. When the label's actions finish they run this object, which shows the next entry
 * or hides the window. showText queues every entry with isScroll false, so the messages it adds
 * use the fixed-position timing.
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

public class StringShoutForm implements IForm, Runnable
{
	public static StringShoutForm instance = null;
	public StringShoutForm()
	{
		instance = this;
	}

	/**
	 * One queued message: its text, its colour and whether it slides across the strip or sits
	 * still.
	 */
	class ShoutData
	{
		public String text = "";
		public Color color = Color.WHITE;
		public boolean isScroll = false;
		
		public ShoutData(String text, Color color, boolean isScroll)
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
	private Array<ShoutData> mShouts = new Array<StringShoutForm.ShoutData>();

	@Override
	public void onCreate() 
	{
		mWindow = UILib.instance.getActor("nwShout", false);
		// The window is stretched to the screen width, and the scroll path uses that width as its
		// starting x.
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
		// A new display starts only while the window is hidden, so a running one is never cut
		// short; within a run, the chain goes on through run().
		if (!isVisible() && mShouts.size > 0)
		{
			popShout();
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

	boolean popShout()
	{
		boolean shown = false;
		if (mShouts.size > 0)
		{
			ShoutData shout = mShouts.get(0);
			mShouts.removeIndex(0);
			
			// Alpha is set to 0 so that each fade-in starts from invisible.
			mWindow.setColor(1, 1, 1, 0);
			
			mTextLabel.setText(shout.text);
			mTextLabel.getStyle().fontColor = shout.color;
			
			if (shout.isScroll)
			{
				// The label is sized to its text and placed at the right edge, then moved to minus
				// its width over 8 s so it fully leaves on the left. The window fades in over 2 s,
				// holds 4 s and fades out over 2 s, also 8 s in total.
				mTextLabel.setWidth(mTextLabel.getGlyphLayout().width);
				mTextLabel.setX(mWindow.getWidth());
				mWindow.addAction(Actions.sequence(Actions.alpha(1, 2), Actions.delay(4), Actions.alpha(0, 2)));
				mTextLabel.addAction(Actions.sequence(Actions.moveTo(-mTextLabel.getWidth(), mTextLabel.getY(), 8), Actions.run(this)));
			}
			else
			{
				// A still message fills the window from x 0. The fade-in of 0.5 s, hold of 2 s and
				// fade-out of 0.5 s add up to the 3 s delay before run() is called.
				mTextLabel.setWidth(mWindow.getWidth());
				mTextLabel.setX(0);
				mWindow.addAction(Actions.sequence(Actions.alpha(1, 0.5f), Actions.delay(2.0f), Actions.alpha(0, 0.5f)));
				mTextLabel.addAction(Actions.sequence(Actions.delay(3.0f), Actions.run(this)));				
			}
			
			show();
			shown = true;
		}
		return shown;
	}
	
	/**
	 * The colour is read as 0xRRGGBB, so 0xFF0000 gives red. Alpha is set to 1 because a new Color
	 * starts with all components at 0 and the conversion fills only red, green and blue, which
	 * would leave the text fully transparent.
	 */
	public void showText(String text, int color)
	{
		Color c = new Color();
		Color.rgb888ToColor(c, color);
		c.a = 1;
		
		ShoutData shout = new ShoutData(text, c, false);
		mShouts.add(shout);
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
		if (popShout() == false)
		{
			hide();
		}
	}

	/**
	 * The label height is 38 times the scale and the window is 2 higher. At scale 1.6 this gives a
	 * label of 60.8 and a window of 62.8.
	 */
	public void resetFontScale(float fscale)
	{
		mTextLabel.setFontScale(fscale);
		
		float height = 38.0f * fscale;
		mTextLabel.setHeight(height);
		
		mWindow.setHeight(height + 2);
	}
	
}
