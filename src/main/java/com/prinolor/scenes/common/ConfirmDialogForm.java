/*
 * Shows a modal confirmation dialog built from the layout named fwMessage, and reports OK as 0 and
 * Cancel as -2 to the caller's onConfirmDialog along with the caller's actor id. Each show call
 * first runs reset, which hides the price and check panels and makes OK untouchable. update then
 * enables OK once the delay, counted from lastTime, has passed: 100 ms by default, or the value
 * given to showConfirmDialogDelay. A price line from setCost or a check box requirement only lasts
 * for the current showing, because the next reset clears both.
 */
package com.prinolor.scenes.common;

import com.prinolor.SimpleString;
import com.prinolor.SogonResolution;
import com.prinolor.SogonSogonApp;
import com.prinolor.SogonSogonApp.eUIMODE;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.biscuit.BiscuitUI;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;

/**
 * The form is itself the gesture listener for OK, Cancel and the check box, and tap tells them
 * apart by event target.
 */
public class ConfirmDialogForm extends ActorGestureListener implements IForm {

	/**
	 * Number of cost icon slots, and the exclusive upper bound that setCost accepts for costType.
	 */
	public static final int maxCostType = 8;

	/**
	 * The constructor sets this, so it points to the most recently constructed form.
	 */
	public static ConfirmDialogForm	instance = null;

	private Button  mWindow = null;
	private Button  mOKButton = null;
	private Button  mCancelButton = null;

	private Table mTable = null;
	private Label mTitleLabel = null;
	private Label mMessageLabel = null;
	private IForm mCallerForm = null;
	/**
	 * Passed back unchanged as the first argument of onConfirmDialog, so a caller can tell its
	 * dialogs apart.
	 */
	private int	mActorID = 0;

	private Image [] aImageGet = new Image [maxCostType];
	private NumberImage niPrice = null;
	private Button panelPrice = null;

	private Button panelCheck = null;
	private Button buttonCheck = null;
	private Label  labelCheck = null;
	
	/**
	 * Only showConfirmDialogCheck_ sets this, and reset clears it; while it is true, tap ignores
	 * OK until buttonCheck is checked.
	 */
	boolean checkMode = false;
	
	/**
	 * lastTime marks when the current delay started; update compares the elapsed milliseconds
	 * against delay.
	 */
	long lastTime = 0l;
	long delay = 0l;

	public ConfirmDialogForm() {
		instance = this;
	}

    @Override
    public void onCreate() {
        mWindow = (Button)UILib.instance.getActor("fwMessage", false);
        mWindow.setSize(SogonResolution.live.viewportWidth, SogonResolution.live.viewportHeight);
		mWindow.setPosition(0, 0);
		
		Button panelMessage = UILib.instance.getActor(mWindow,"pnlMessage");
		Button panelText = UILib.instance.getActor(panelMessage,"pnlTxt");
		panelPrice = UILib.instance.getActor(panelText, "pnlPrice");
		panelPrice.setVisible(false);
		
		aImageGet[0] = UILib.instance.getActor(panelPrice, "imgGold");
		aImageGet[1] = UILib.instance.getActor(panelPrice, "imgHeart1");
		aImageGet[2] = UILib.instance.getActor(panelPrice, "imgHeart2");
		aImageGet[3] = UILib.instance.getActor(panelPrice, "imgHeart3");
		aImageGet[4] = UILib.instance.getActor(panelPrice, "imgHeart4");
		aImageGet[5] = UILib.instance.getActor(panelPrice, "imgHeart5");
		aImageGet[6] = UILib.instance.getActor(panelPrice, "imgHeart6");
		aImageGet[7] = UILib.instance.getActor(panelPrice, "imgHeart7");
		niPrice = UILib.instance.getActor(panelPrice, "niPrice");
		niPrice.setValue("0");
		
		panelCheck = UILib.instance.getActor(panelText, "pnlCheck");
		panelCheck.setVisible(false);
		buttonCheck = UILib.instance.getActor(panelText, "btnCheck");
		buttonCheck.setChecked(false);
		buttonCheck.addListener(this);
		labelCheck = UILib.instance.getActor(panelText, "lblCheck");
		labelCheck.setText(SimpleString.instance.getString("ANDROID9_CONF"));
		
		Button	lPanel = UILib.instance.getActor(mWindow, "pnlMessage");
        BiscuitUI.alignCenter(lPanel);

        mTable = UILib.instance.getActor(mWindow, "Table");
        mTable.align(Align.center);

        mOKButton = UILib.instance.getActor(mWindow, "btnOK");
        mOKButton.addListener(this);
        // Both buttons are detached from the layout so that each showing can put only the
        // requested ones into mTable.
        mOKButton.remove();
        mCancelButton = UILib.instance.getActor(mWindow, "btnCancel");
        mCancelButton.addListener(this);
        mCancelButton.remove();


        mTitleLabel = UILib.instance.getActor(mWindow, "lblTitle");
        mTitleLabel.setWrap(true);

        Table table =  UILib.instance.getActor(panelText, "Table");
        mMessageLabel = UILib.instance.getActor(table, "lblMessage");
        mMessageLabel.getStyle().fontColor.set(1, 1, 1, 1);
        mMessageLabel.setWrap(true);

		// In FHD mode the title, message and check labels are all drawn at 1.6 times the font
		// scale.
		if( SogonSogonApp.instance.uiMode == eUIMODE.FHD)
		{
			mMessageLabel.setFontScale(1.6f);
			labelCheck.setFontScale(1.6f);
			mTitleLabel.setFontScale(1.6f);
		}
    }
	@Override
	public void onDestroy() {
	}
	@Override
	public void show() {
		mWindow.toFront();
		mWindow.setVisible(true);
	}
	@Override
	public void hide() {
		mWindow.setVisible(false);
	}
	@Override
	public boolean isVisible() {
		return mWindow.isVisible();
	}
	
	@Override
	public void tap(InputEvent event, float x, float y, int count, int button) {
		Actor actor = event.getTarget();
		// Cancel is never held back by the delay or by the check box.
		if( actor == mCancelButton )
		{
			hide();
			if( mCallerForm != null )
				mCallerForm.onConfirmDialog(mActorID, -2);
		}
		else if( actor == mOKButton )
		{
			// In check mode the OK button only works once the check box is ticked
			if( checkMode == true && buttonCheck.isChecked() == false)
				return;
			
			hide();
			if( mCallerForm != null )
				mCallerForm.onConfirmDialog(mActorID, 0);
		}
		else if( actor == buttonCheck )
		{
			// Outside check mode, ticking the box does not change OK; inside it, OK's gray flag
			// follows the box, the same flag update sets to true when the delay ends.
			if( checkMode == true )
			{
				if( buttonCheck.isChecked() == true )
				{
					BiscuitImage.setGray(mOKButton, true);
				}
				else
				{
					BiscuitImage.setGray(mOKButton, false);
				}
			}
		}
	}
	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
		
	}
	@Override
	public void update(float fDeltaTime) {
		// Enables the OK button once the delay has elapsed
		if( isVisible() && mOKButton.getTouchable() == Touchable.disabled)
		{
			long cur = System.currentTimeMillis();
			// Strictly greater than the delay, and OK becomes touchable, so this runs once. For
			// example, setDelay(3000) at t=10000 enables OK on the first visible update after
			// t=13000.
			if( (cur - lastTime) > delay )
			{
				delay = 0l;
				mOKButton.setTouchable(Touchable.enabled);
				BiscuitImage.setGray(mOKButton, true);
			}
		}
	}
	@Override
	public void setPosition(float x, float y) {
		
	}
	@Override
	public void onInputDialog(int actorid, int which, String text) {
		
	}
	@Override
	public void onConfirmDialog(int actorid, int which) {
		
	}
	@Override
	public void onModalCompleted(IForm dialogform) {
		
	}

	/**
	 * Call this after a show method, because reset hides panelPrice again. For example, setCost(0,
	 * 300) shows only aImageGet[0], the imgGold actor, and the number 300; a costType of 8 or more
	 * changes nothing.
	 */
	public void setCost(int costType, int price)
	{
		if( costType < maxCostType )
		{
			for (int i = 0; i < aImageGet.length; i++) 
				aImageGet[i].setVisible(false);
			
			panelPrice.setVisible(true);
			aImageGet[costType].setVisible(true);
			
			niPrice.setValue(String.valueOf(price));
		}
	}
	
	/**
	 * Restarts the timer from now, so calling it after a show replaces the 100 ms that reset set.
	 */
	void setDelay(long _delay)
	{
		delay = _delay;
		lastTime = System.currentTimeMillis();
	}
	
	void reset()
	{
		panelPrice.setVisible(false);
		panelCheck.setVisible(false);
		checkMode = false;
		// Default wait before OK becomes touchable; update enforces it.
		delay = 100;
		BiscuitImage.setGray(mOKButton, false);
		// OK stays untouchable until update, called while the dialog is visible, sees the delay
		// pass.
		mOKButton.setTouchable(Touchable.disabled);
	}
	
	/**
	 * OK taps are ignored until the check box is ticked. buttonCheck is cleared on each showing.
	 */
	public void showConfirmDialogCheck_(IForm caller, int actorid, String title, String message, String check, String oktext, String canceltext)
	{
		reset();
		
		mCallerForm = caller;
		mActorID = actorid;
		mTitleLabel.setText( title );
		mMessageLabel.setText( message );
		mMessageLabel.layout();
		
		panelCheck.setVisible(true);
		buttonCheck.setChecked(false);
		labelCheck.setText( check );
		
		checkMode = true;
		
		BiscuitImage.setGray(mOKButton, false);

		// Removes the buttons from the previous showing before adding the ones requested now.
		mTable.clear();

		// An empty oktext leaves OK out; the text itself is never put on the button, and a null
		// string throws NullPointerException.
		if( oktext.length() > 0 ) {
			mTable.add( mOKButton ).size(mOKButton.getWidth(),mOKButton.getHeight());
		}
		if( canceltext.length() > 0 )
		{
			// Gap before Cancel is 50 units, or 150 in FHD mode.
			float space = 50;
			if( SogonSogonApp.instance.uiMode == eUIMODE.FHD)
			{
				space = 150;
			}
			mTable.add( mCancelButton ).size(mCancelButton.getWidth(),mCancelButton.getHeight()).padLeft(space);
		}
		show();
	}
	
	/**
	 * The delay is set after show, so the dialog is visible with OK untouchable until _delay
	 * milliseconds have passed.
	 */
	public void showConfirmDialogDelay(IForm caller, int actorid, String title, String message, String oktext, String canceltext, long _delay)
	{
		showConfirmDialog(caller, actorid, title, message, oktext, canceltext);
		setDelay(_delay);
		
	}
	/**
	 * Plain dialog with no check box; checkMode stays false after reset, so OK works as soon as
	 * the delay has passed.
	 */
	public void showConfirmDialog(IForm caller, int actorid, String title, String message, String oktext, String canceltext)
	{
		reset();
		
		mCallerForm = caller;
		mActorID = actorid;
		mTitleLabel.setText( title );
		mMessageLabel.setText( message );
		
		mTable.clear();

		if( oktext.length() > 0 ) {
			mTable.add( mOKButton ).size(mOKButton.getWidth(),mOKButton.getHeight());
		}
		if( canceltext.length() > 0 )
		{
			float space = 50;
			if( SogonSogonApp.instance.uiMode == eUIMODE.FHD)
			{
				space = 150;
			}
			mTable.add( mCancelButton ).size(mCancelButton.getWidth(),mCancelButton.getHeight()).padLeft(space);
		}
		show();
	}
}
