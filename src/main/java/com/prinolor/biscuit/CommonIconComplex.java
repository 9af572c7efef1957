/*
 * Extends the mid-size icon with an expiry mark, a disabled mark, an X mark, a sign image and two
 * option panels. loadUI finds these child actors by name, and clone runs loadUI before reset
 * because reset uses the fields loadUI fills. drawIconOption draws the base icon, then turns
 * letter codes into panel A (S, G or C with a number), a sign image (X or D), or panel B (F or H
 * with a progress bar).
 */
package com.prinolor.biscuit;

import com.prinolor.tables.ItemTable;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.ProgressBar;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class CommonIconComplex extends	CommonIconMid {
	
	private Image notImage = null;
	private Image disImage = null;
	private Image xImage = null;
	
	Button panelOptionA = null;
	Button panelOptionB = null;
	
	NumberImage niA = null;
	NumberImage niB = null;
	
	Image imageS = null;
	Image imageG = null;
	Image imageC = null;
	Image signImage = null;
	
	Image imageF = null;
	Image imageH = null;
	ProgressBar barF = null;

	@Override
	protected void loadUI() {
		super.loadUI();
		
		// Children are looked up by name inside the cloned button, so each clone holds its own
		// references.
		notImage = (Image) mButton.findActor("imgNot");
		signImage = (Image) mButton.findActor("imgSign");
		disImage = (Image) mButton.findActor("imgDisabled");
		xImage = (Image) mButton.findActor("imgX");
		
		panelOptionA = (Button) mButton.findActor("pnlOption");
		panelOptionB = (Button) mButton.findActor("pnlOption2");
		
		// Both option panels name their number child "NumberImage", so the search is scoped to
		// each panel.
		niA = (NumberImage) panelOptionA.findActor("NumberImage");
		niB = (NumberImage) panelOptionB.findActor("NumberImage");
		
		imageS = (Image) panelOptionA.findActor("imgOptionS");
		imageG = (Image) panelOptionA.findActor("imgOptionG");
		imageC = (Image) panelOptionA.findActor("imgOptionC");
		
		imageF = (Image) panelOptionB.findActor("imgOptionF");
		imageH = (Image) panelOptionB.findActor("imgOptionH");
		barF = (ProgressBar) panelOptionB.findActor("BarF");
	}

	@Override
	public void clone(Button copySource) {
		mButton = (Button) UILib.instance.cloneActor(null, copySource);
		loadUI();
		reset();
	}
	
	@Override
	public void reset() {
		super.reset();
		notImage.setVisible(false);;
		disImage.setVisible(false);
		xImage.setVisible(false);;
		panelOptionA.setVisible(false);
		panelOptionB.setVisible(false);
		niA.setVisible(false);
		niB.setVisible(false);
		imageS.setVisible(false);
		imageG.setVisible(false);
		imageC.setVisible(false);
		imageF.setVisible(false);
		imageH.setVisible(false);
		
		imageH.setVisible(false);
		barF.setVisible(false);
	}
	
	@Override
	public void iconClear() {
		super.iconClear();
		notImage.setVisible(false);
		xImage.setVisible(false);
		panelOptionA.setVisible(false);
		panelOptionB.setVisible(false);
	}
	
	/**
	 * Draws through drawIconMid, then shows the expiry mark brought in front of the other children
	 * when bExpired is set. It always returns true.
	 */
	public boolean drawIcon(ItemTable.ItemData itemdata, int color, int count, boolean bShowNumber, boolean bExpired, int option) {
		super.drawIconMid(itemdata, color, count, bShowNumber, bExpired, option);

		if ( bExpired ) {
			notImage.setVisible(true);
			notImage.toFront();
		} else {
			notImage.setVisible(false);
		}
		
		return true;
	}

	public boolean drawIconOption(ItemTable.ItemData itemdata, int color, int count, boolean bShowNumber, boolean bExpired, int option, 
			String optionA, int valA,
			String optionB, int valB) {
		
		drawIcon(itemdata, color, count, bShowNumber, bExpired, option);
		
		// Panel A is shown only for S, G or C. X and D only swap the sign image's drawable and
		// show it, leaving panel A hidden.
		boolean showPanelA = false;
		imageS.setVisible(false);
		imageG.setVisible(false);
		imageC.setVisible(false);
		
		if ( optionA.equals("S") ) {
			imageS.setVisible(true);
			showPanelA = true;
		} else if ( optionA.equals("G") ) {
			imageG.setVisible(true);
			showPanelA = true;
		} else if ( optionA.equals("C") ) {
			imageC.setVisible(true);
			showPanelA = true;
		} else if ( optionA.equals("X") ) {
			signImage.setDrawable(UILib.instance.getDrawable("imgdouble"));
			signImage.setVisible(true);
		} else if ( optionA.equals("D") ) {
			signImage.setDrawable(UILib.instance.getDrawable("imgdamage"));
			signImage.setVisible(true);
		}
		
		if ( showPanelA ) {
			// The value is passed to the number image as a string prefixed with ",".
			niA.setValue(","+String.valueOf(valA));
			niA.setVisible(true);
			panelOptionA.setVisible(true);
		} else {
			panelOptionA.setVisible(false);
		}
		
		boolean showPanelB = false;
		imageF.setVisible(false);
		imageH.setVisible(false);
		disImage.setVisible(false);
		if ( optionB.equals("F") || optionB.equals("H") ) {
			showPanelB = true;
		}
		
		if ( showPanelB ) {
			if ( optionB.equals("F") ) {
				imageF.setVisible(true);
				// F caps the value at 30 and fills the bar by value/30, e.g. 15 gives 0.5 and 45
				// is capped to a full bar.
				if ( valB > 30 ) {
					valB = 30;
				}
				barF.progressValue = (float) valB / 30.f;
			} else if ( optionB.equals("H") ) {
				imageH.setVisible(true);
				// H caps at 36 and fills by value/36, e.g. 18 gives 0.5. A value below 1 also
				// shows the disabled overlay in front.
				if ( valB > 36 ) {
					valB = 36;
				}
				barF.progressValue = (float) valB / 36.f;
				if ( valB < 1 ) {
					disImage.setVisible(true);
					disImage.toFront();
				} else {
					disImage.setVisible(false);
				}
			}
			barF.setVisible(true);
			panelOptionB.setVisible(true);
		} else {
			// Any other optionB code hides panel B, leaving the bar's previous progress untouched.
			panelOptionB.setVisible(false);
			
		}
		return true;
	}
}
