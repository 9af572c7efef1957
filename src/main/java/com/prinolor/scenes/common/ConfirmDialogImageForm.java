/*
 * Shows a confirmation dialog with an icon, built from the layout named fwConfirmImage, and
 * reports OK as 0 and Cancel as -2 to the caller's onConfirmDialog along with the caller's actor
 * id. showConfirmDialog fills in the title, message, icon and star marker, rebuilds the button row
 * and shows the window. tap hides the window and then reports. There is no reset, delay or check
 * box, so OK works at once, and state from one showing, such as the icon, carries over unless the
 * next call replaces it.
 */
package com.prinolor.scenes.common;

import com.prinolor.SogonResolution;
import com.prinolor.biscuit.BiscuitUI;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;

public class ConfirmDialogImageForm extends ActorGestureListener implements IForm {

	/**
	 * Points to the most recently constructed instance.
	 */
	public static ConfirmDialogImageForm	instance = null;
	
	private Button  mWindow = null;
	private Button  mOKButton = null;
	private Button  mCancelButton = null;
	
	private Table mTable = null;
	private Label mTitleLabel = null;
	private Label mMessageLabel = null;
	private IForm mCallerForm = null;
	private int	mActorID = 0;
	
	private Button buttonIcon = null;
	private Image imageIcon = null;
	private Image imageStar = null;

	
	public ConfirmDialogImageForm() {
		instance = this;
	}
	
    @Override
    public void onCreate() {
        mWindow = (Button)UILib.instance.getActor("fwConfirmImage", false);
        mWindow.setSize(SogonResolution.live.viewportWidth, SogonResolution.live.viewportHeight);
		mWindow.setPosition(0, 0);
		
		Button	lPanel = UILib.instance.getActor(mWindow, "pnlMessage");
        BiscuitUI.alignCenter(lPanel);    

        mTable = (Table)UILib.instance.getActor(mWindow, "Table");
        mTable.align(Align.center);

        mOKButton = (Button)UILib.instance.getActor(mWindow, "btnOK");
        mOKButton.addListener(this);
        // Both buttons are detached so that showConfirmDialog can add back only the ones
        // requested.
        mOKButton.remove();
        mCancelButton = (Button)UILib.instance.getActor(mWindow, "btnCancel");
        mCancelButton.addListener(this);
        mCancelButton.remove();

        
        mTitleLabel = (Label)UILib.instance.getActor(mWindow, "lblTitle");
        mTitleLabel.setWrap(true);
        
        mMessageLabel = (Label)UILib.instance.getActor(mWindow, "lblMessage");
        mMessageLabel.getStyle().fontColor.set(1, 1, 1, 1);
        mMessageLabel.setWrap(true);
        
        buttonIcon = UILib.instance.getActor(lPanel, "btnImage");
        buttonIcon.setDisabled(true);
        
        imageIcon = UILib.instance.getActor(buttonIcon, "Image");
        // The icon starts empty; showConfirmDialog supplies the drawable.
        imageIcon.setDrawable(null);
        imageStar = UILib.instance.getActor(buttonIcon, "imgStar");
        imageStar.setVisible(false);
    }
    
	/**
	 * A null image keeps whatever drawable the previous showing set, while bStar is applied on
	 * every call.
	 */
	public void showConfirmDialog(IForm caller, int actorid, Image image,boolean bStar, String title, String message, String oktext, String canceltext)
	{
		mCallerForm = caller;
		mActorID = actorid;
		mTitleLabel.setText( title );
		if( image != null )
        {
			imageIcon.setDrawable(image.getDrawable());
        }
		imageStar.setVisible(bStar);
		if( bStar == true )
		{
			// Moves the star last among its siblings so it is drawn over the icon.
			imageStar.toFront();
		}

		mMessageLabel.setText( message );

		// Removes the buttons from the previous showing before adding the ones requested now; an
		// empty text leaves its button out.
		mTable.clear();


		if( oktext.length() > 0 ) {
			mTable.add( mOKButton ).size(mOKButton.getWidth(),mOKButton.getHeight());
		}
		// Cancel sits a fixed 10 units to the right of OK, with no FHD variant.
		if( canceltext.length() > 0 )
			mTable.add( mCancelButton ).size(mCancelButton.getWidth(),mCancelButton.getHeight()).padLeft(10);
		show();
	}

    @Override
    public void onDestroy() {
    	// Drops the reference to the last drawable shown.
    	if( imageIcon != null )
    	{
    		imageIcon.setDrawable(null);
    	}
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
		// The window is hidden before the callback runs, so a caller that opens this dialog again
		// from onConfirmDialog leaves it visible.
		if( actor == mCancelButton )
		{
			hide();
			if( mCallerForm != null )
				mCallerForm.onConfirmDialog(mActorID, -2);
		}
		else if( actor == mOKButton )
		{
			hide();
			if( mCallerForm != null )
				mCallerForm.onConfirmDialog(mActorID, 0);
		}
		else if( actor == mCancelButton )
		{
			hide();
		}

	}

	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
	}

	/**
	 * Nothing here depends on time, so no per-frame work is needed.
	 */
	@Override
	public void update(float fDeltaTime) {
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

}
