/*
 * Extends the simple item icon with three overlay images: a star shown for cash items, a clock
 * shown for timed items, and a sign badge chosen by an option code. loadUI finds the overlays
 * inside the cloned button after the base class has found its icon and count. reset and iconClear
 * hide all three on top of the base clearing.
 */
package com.prinolor.biscuit;

import com.prinolor.tables.ItemTable;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class CommonIconMid extends CommonIconSimple {

	private Image cashImage = null;
	private Image timeImage = null;
	private Image sign = null;
	
	protected void loadUI() {
        super.loadUI();
        cashImage = (Image) mButton.findActor("imgStar");
        timeImage = (Image) mButton.findActor("imgTime");
        sign = (Image) mButton.findActor("imgSign");
	}

	@Override
	public void clone(Button copySource) {
		// Keeps the base order of clone, then load, then reset: the overlay fields are set only by
		// loadUI, and reset uses them.
		mButton = (Button) UILib.instance.cloneActor(null, copySource);
		loadUI();
		reset();
	}
	@Override
	public void reset() {
        super.reset();
		cashImage.setVisible(false);
		timeImage.setVisible(false);
		sign.setVisible(false);
	}
	
    @Override
    public void iconClear() {
    	super.iconClear();
		cashImage.setVisible(false);
		timeImage.setVisible(false);
		sign.setVisible(false);
    }
    
	public void drawIconMid(ItemTable.ItemData itemdata, int color, int count, boolean bShowNumber , boolean bExpired, int option ) {
		// Base drawing runs first, so the overlays raised with toFront end up above the icon and
		// the count.
		super.drawIconSimple(itemdata, color, count, bShowNumber);
		if ( itemdata == null ) {
			cashImage.setVisible(false);
			timeImage.setVisible(false);
		}
		else {
			cashImage.setVisible(itemdata.cashItem);	// 별은 항상 표시
			cashImage.toFront();	
			timeImage.setVisible(itemdata.timeItem);
			timeImage.toFront();
		}
		Drawable drawableSign = null;
		// Options 1 to 5 map to the IMGNEW, IMGHOT, IMGSALE, IMGLIMITED and IMGONCE drawables. Any
		// other value, such as 0, clears the drawable without changing the sign's visibility.
		if ( option == 1 ) {
			drawableSign = UILib.instance.getDrawable("IMGNEW");	
		}
		else if ( option == 2 ) {
			drawableSign = UILib.instance.getDrawable("IMGHOT");	
		}
		else if ( option == 3 ) {
			drawableSign = UILib.instance.getDrawable("IMGSALE");	
		}
		else if ( option == 4 ) {
			drawableSign = UILib.instance.getDrawable("IMGLIMITED");	
		}
		else if ( option == 5 ) {
			drawableSign = UILib.instance.getDrawable("IMGONCE");	
		}
		sign.setDrawable(drawableSign);
		if ( drawableSign != null ) {
			sign.setVisible(true);
			sign.toFront();
		}
	}
}
