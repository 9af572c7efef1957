/*
 * Drives a score window: onCreate looks up the window, its score and combo number images and five
 * grade images by name, and must run before any other method, since all of them use those fields.
 * Callers push targets through setValue. A grade change plays a zoom-in animation on the matching
 * image, and a combo change updates the combo number at once and shakes it. The displayed score
 * moves toward the target one step per every100ms call. The static live field holds the most
 * recently constructed instance so other code can reach it.
 */
package com.prinolor.biscuit;

import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.BasicInfoForm;
import com.prinolor.scenes.main.MenuForm;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public class BoatScoreWindow extends BiscuitForm {
	
	
	private Button mWindow = null;
	
	private NumberImage niScore = null;
	private NumberImage niCombo = null;
	
	private Button panelGrade = null;
	private Image imageGradeT = null;
	private Image imageGradeS = null;
	private Image imageGradeA = null;
	private Image imageGradeB = null;
	private Image imageGradeC = null;
	
	float gradeX = 0;
	float gradeY = 0;
	
	int mScore = 0;
	int mCombo = 0;
	char mGrade = 'C';
	
	int vScore = 0;
	
	/**
	 * Set in the constructor, so a newer instance replaces an older one here.
	 */
	public static BoatScoreWindow live = null;
	public  BoatScoreWindow  () {
		live = this;
	}
	
	long lasttime;
	@Override
	public void onCreate() {
		mWindow = (Button) UILib.instance.getActor("nwBoat", false);
		if ( mWindow != null ) {
			Button panelScore = (Button) UILib.instance.getActor(mWindow, "pnlScore");
			Button panelCombo = (Button) UILib.instance.getActor(mWindow, "pnlCombo");
			panelGrade = (Button) UILib.instance.getActor(mWindow, "pnlGrade");
			niScore = (NumberImage) UILib.instance.getActor(panelScore, "niScore");
			niCombo = (NumberImage) UILib.instance.getActor(panelCombo, "niCombo");
			imageGradeT = (Image) UILib.instance.getActor(panelGrade, "imgSS");
			imageGradeS = (Image) UILib.instance.getActor(panelGrade, "imgS");
			imageGradeA = (Image) UILib.instance.getActor(panelGrade, "imgA");
			imageGradeB = (Image) UILib.instance.getActor(panelGrade, "imgB");
			imageGradeC = (Image) UILib.instance.getActor(panelGrade, "imgC");
			// The B image's layout position is used as the resting spot for every grade image,
			// because gradeAnimation places whichever image it shows relative to this point.
			gradeX = imageGradeB.getX();
			gradeY = imageGradeB.getY();
			
			// All grade images except C are hidden, which matches reset() and the initial mGrade
			// of 'C'.
			imageGradeT.setVisible(false) ;
			imageGradeS.setVisible(false) ;
			imageGradeA.setVisible(false) ;
			imageGradeB.setVisible(false) ;
		}
	}

	@Override
	public void onDestroy() {
		
	}

	@Override
	public void show() {
		// The menu is closed and the basic info bar switched to its simple form before the window
		// is revealed.
		MenuForm.instance.openMenu(false);
		BasicInfoForm.instance.toSimpleUI();
		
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
	public void onInputDialog(int actorid, int which, String text) {
		
	}

	@Override
	public void onConfirmDialog(int actorid, int which) {
		
	}

	@Override
	public void changed(ChangeListener.ChangeEvent event, Actor actor) {
	}

	public void reset() {
		mScore = 0;
		mCombo = 0;
		mGrade = 'C';
		niScore.setValue("0");
		niCombo.setValue("0");
		imageGradeT.setVisible(false) ;
		imageGradeS.setVisible(false) ;
		imageGradeA.setVisible(false) ;
		imageGradeB.setVisible(false) ;
		// C is left visible so a reset window shows the starting grade, and setting mGrade back to
		// 'C' means a later setValue with 'C' plays no animation.
		imageGradeC.setVisible(true) ;
		vScore = 0;
	}
	
	/**
	 * The shown score counts toward mScore with a step size chosen by the gap. For example, with
	 * target 2345 from 0 the calls show 1000, 2000, 2100, 2200, 2300, 2310 … 2340, then 2341 to
	 * 2345. A shown value above the target snaps straight down.
	 */
	public void updateScreen() {
		if ( vScore > mScore ) {
			vScore = mScore;
		} else if ( (mScore-vScore ) > 1000 ) {
			vScore += 1000;
		} else if ( (mScore-vScore) > 100 ) {
			vScore += 100;
		} else if ( (mScore-vScore) > 10 ) {
			vScore += 10;
		} else if ( (mScore-vScore) > 0 ) {
			vScore ++;
		}
		
		niScore.setValue(String.valueOf(vScore));
	}
	
	/**
	 * The chosen image starts at four times its size, offset 120 left and 120 down, then moves
	 * back by (120, 120) and shrinks to scale 1 over 0.5 s, ending at gradeX/gradeY.
	 */
	public void gradeAnimation() {
		float newX = gradeX-120;
		float newY = gradeY-120;
		
		imageGradeT.setVisible(false) ;
		imageGradeS.setVisible(false) ;
		imageGradeA.setVisible(false) ;
		imageGradeB.setVisible(false) ;
		imageGradeC.setVisible(false) ;
		// A grade character not covered by the switch falls back to the B image.
		Image tgt = imageGradeB;
		switch ( mGrade  ) {
		case 'A':
			tgt = imageGradeA;
			break;
		case 'B':
			tgt = imageGradeB;
			break;
		case 'C':
			tgt = imageGradeC;
			break;
		case 'S':
			tgt = imageGradeS;
			break;
		case 'T':
			tgt = imageGradeT;
			break;
		}
		
		tgt.setScale(4f);
		tgt.setX(newX);
		tgt.setY(newY);
		tgt.setVisible(true);
		
		tgt.addAction(Actions.parallel(
				Actions.moveBy(120, 120, 0.5f),
				Actions.scaleTo(1f, 1f, 0.5f)
				));
	}
	
	/**
	 * Shakes the combo number left 10, right 20, then left 10, returning to its start after 0.24
	 * s.
	 */
	public void comboAnimation() {
		niCombo.addAction(Actions.sequence(
				Actions.moveBy(-10, 0, 0.08f),
				Actions.moveBy(20, 0, 0.08f),
				Actions.moveBy(-10, 0, 0.08f)
				));
	}
	
	/**
	 * The score is only stored, and every100ms makes the display catch up. The grade animation and
	 * combo shake run only when their value actually changes.
	 */
	public void setValue(int nScore, int nCombo, char cGrade) {
		mScore = nScore;
		if ( mGrade != cGrade ) {
			mGrade = cGrade;
			gradeAnimation();
		}
		if ( mCombo != nCombo ) {
			mCombo = nCombo;
			niCombo.setValue(String.valueOf(nCombo));
			comboAnimation();
		}
		
	}
	
	/**
	 * delta is not used: each call advances the shown score by exactly one updateScreen step.
	 */
	public void every100ms(long delta) {
		updateScreen();
	}
}
