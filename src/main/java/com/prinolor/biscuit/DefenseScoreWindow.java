/*
 * Runs a heads-up panel for a defense round. onCreate looks up the widgets of the "nwGhost"
 * layout, caches them in fields and resets them through clear(). setValue then pushes a full
 * snapshot from outside: grade, score, bullet counts, life, points, bomb count, bomb cooldown and
 * elapsed seconds. every1s advances the clock and counts the bomb cooldown down, and re-enables
 * the bomb button through setBomb when the cooldown reaches zero. Clicks on the two bullet panels
 * and the bomb button go through changed() and become network requests.
 */
package com.prinolor.biscuit;

import com.prinolor.UserPref;
import com.prinolor.common.Output;
import com.prinolor.net.NetUtil;
import com.prinolor.queue.SoundManager;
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
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

public class DefenseScoreWindow extends BiscuitForm {

	/**
	 * Set by the constructor, so it points at the most recently constructed window.
	 */
	public static DefenseScoreWindow instance = null;
	
	private Button mWindow = null;
	
	private NumberImage niScore = null;
	private NumberImage niTime = null;
	private NumberImage niPoint = null;
	
	private NumberImage niBulletA = null;
	private NumberImage niBulletB = null;
	private NumberImage niHoly = null; //bomb
	
	private NumberImage niCRBulletA = null;
	private NumberImage niCRBulletB = null;
	private NumberImage niCRPriceA = null;
	private NumberImage niCRPriceB = null;
	
	private Image imageGradeT = null;
	private Image imageGradeS = null;
	private Image imageGradeA = null;
	private Image imageGradeB = null;
	private Image imageGradeC = null;

	private Table tableLife = null;
	private Image imageLife = null;
	private Button buttonBomb = null;
	
	Button panelBulletA = null;
	Button panelBulletB = null;
	
	float gradeX = 0;
	float gradeY = 0;
	
	/**
	 * Current grade letter; gradeAnimation maps 'T', 'S', 'A', 'B' and 'C' to their images.
	 */
	private char mGrade = 'C';
	
	/**
	 * Shared by both bullet panels, so a click on one panel also blocks the other for 500 ms.
	 */
	long lasttime = 0; //for bullet limit click time
	/**
	 * Seconds left in the bomb cooldown, counted down by every1s; the bomb is usable only when
	 * this is 0 and counterHoly is above 0.
	 */
	int counterBomb = 0;
	int counterHoly = 0;
	/**
	 * Elapsed seconds shown by updateTimer; setValue overwrites it and every1s increments it.
	 */
	int mSecs = 0;
	
	/**
	 * Time of the last accepted setBlink, used to allow at most one blink per second.
	 */
	long lastBlink = 0;
	
	public DefenseScoreWindow() {
		super();
		instance = this;
	}
	
	@Override
	public void onCreate() {
		
		Button panelScore;
		Button panelLife;
		Button panelGrade;
		Button panelPoint;
		
		mWindow = (Button)UILib.instance.getActor("nwGhost", false);

		if ( mWindow != null ) {
			panelScore = (Button)UILib.instance.getActor(mWindow, "pnlScore");
			panelLife = (Button)UILib.instance.getActor(mWindow, "pnlLife");
			panelGrade = (Button)UILib.instance.getActor(mWindow, "pnlGrade");
			panelPoint = (Button)UILib.instance.getActor(mWindow, "pnlPoint");
			
			buttonBomb = (Button)UILib.instance.getActor(mWindow, "btnBomb");
			// Registering this form as listener routes clicks on the bomb button and both bullet
			// panels into changed().
			buttonBomb.addListener(this);
			
			panelBulletA = (Button)UILib.instance.getActor(mWindow, "pnlBullet");
			panelBulletA.addListener(this);
			
			panelBulletB = (Button)UILib.instance.getActor(mWindow, "pnlSuperBullet");
			panelBulletB.addListener(this);
			
			niScore = (NumberImage)UILib.instance.getActor(panelScore,  "niScore");
			niTime = (NumberImage)UILib.instance.getActor(panelScore,  "niTime");
			
			niPoint = (NumberImage)UILib.instance.getActor(panelPoint, "niPoint");
			
			niBulletA = (NumberImage)UILib.instance.getActor(panelBulletA, "niBullet");
			niBulletB = (NumberImage)UILib.instance.getActor(panelBulletB, "niBullet");
			niHoly = (NumberImage)UILib.instance.getActor(buttonBomb, "niCount");
			niHoly.setVisible(true);
			
			Button buttonA = (Button)UILib.instance.getActor(panelBulletA, "btnAdd");
			Button buttonB = (Button)UILib.instance.getActor(panelBulletB, "btnAdd");
			niCRBulletA = (NumberImage)UILib.instance.getActor(buttonA, "niBullet");
			niCRBulletB = (NumberImage)UILib.instance.getActor(buttonB, "niBullet");
			niCRPriceA = (NumberImage)UILib.instance.getActor(buttonA, "niPrice");
			niCRPriceB = (NumberImage)UILib.instance.getActor(buttonB, "niPrice");
			
			niCRBulletA.setValue("111");
			niCRBulletB.setValue("222");
			niCRPriceA.setValue("333");
			niCRPriceB.setValue("444");
			
			imageGradeT = (Image)UILib.instance.getActor(panelGrade, "imgSS");
			imageGradeS = (Image)UILib.instance.getActor(panelGrade, "imgS");
			imageGradeA = (Image)UILib.instance.getActor(panelGrade, "imgA");
			imageGradeB = (Image)UILib.instance.getActor(panelGrade, "imgB");
			imageGradeC = (Image)UILib.instance.getActor(panelGrade, "imgC");
			
			// The B image's laid-out position becomes the landing spot that gradeAnimation uses
			// for every grade image.
			gradeX = imageGradeB.getX();
			gradeY = imageGradeB.getY();
			
			tableLife = (Table)UILib.instance.getActor(panelLife, "Table");
			imageLife = (Image)UILib.instance.getActor(tableLife, "imgHp");
			
			// The heart image is detached and kept only as a template that setLife clones five
			// times.
			imageLife.remove();
			
			tableLife.align(Align.topRight);

			
			// All fields are assigned by now, which clear() needs because it dereferences them.
			clear();
		}

	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void show() {
		// Closes the main menu and switches the basic info bar to its simple layout before the
		// panel appears.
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
		
		long cur = System.currentTimeMillis();
		
		if ( actor == panelBulletA ) {
			// Clicks less than 500 ms after the last accepted bullet click are dropped without
			// sending.
			if ( cur - lasttime >= 500 ) {
				lasttime = cur;
				NetUtil.instance.sendDEFEX(1);
			}
		} else if ( actor == panelBulletB ) {
			
			if ( cur - lasttime >= 500 ) {
				lasttime = cur;
				NetUtil.instance.sendDEFEX(2);
			}
		} else if ( actor == buttonBomb ) {
			
			// Acts only once the cooldown is over. It starts a local 10-second cooldown and dims
			// and disables the button; setBomb or setValue re-enables it later.
			if ( counterBomb <= 0 ) {
				NetUtil.instance.sendSIMPLE("V2USEDDR");
				counterBomb = 10;
				
				buttonBomb.setColor(1, 1, 1, 0.4f);
				buttonBomb.setDisabled(true);
			}
		}
	}

	
	public void clear() {
		
		// The grade is reset directly, so no animation plays, and only the C image is shown.
		mGrade = 'C';
		
		niScore.setValue("0");
		niPoint.setValue("0");
		
		niBulletA.setValue("0");
		niBulletB.setValue("0");
		niHoly.setValue("0");
		
		niHoly.toFront();

		setLife(5);
		
		imageGradeT.setVisible(false);
		imageGradeS.setVisible(false);
		imageGradeA.setVisible(false);
		imageGradeB.setVisible(false);
		imageGradeC.setVisible(true);
		
		// A 5-second cooldown with zero bombs keeps setBomb from enabling the button until
		// setValue reports bombs.
		counterBomb = 5;
		counterHoly = 0;
		
		buttonBomb.setDisabled(true);
	}

	private void setLife(int life) {

		// The row is rebuilt from scratch on every call.
		tableLife.clear();
		
		for ( int i = 0; i < 5; i++ ) {
			Image imageHp = (Image)UILib.instance.cloneActor(null, imageLife);
			
			// Missing hearts are dimmed from the left. For example, life 3 dims i=0 and i=1 (5>3
			// and 4>3) and leaves i=2..4 at full alpha.
			if ( life < 5 - i ) {
				imageHp.setColor(1, 1, 1, 0.4f);
			}
			
			tableLife.add(imageHp).width(imageHp.getWidth()).height(imageHp.getHeight()).pad(1);
		}
	}
	
	
	void updateTimer() {
		
		// For example, mSecs 125 gives 2 minutes and 5 seconds.
		int nMin = mSecs / 60;
		int nSec = mSecs % 60;
		
		// The separator alternates between comma and space each second, so 125 shows "2 05" and
		// 126 shows "2,06".
		if ( nSec % 2 == 0 ) {
			niTime.setValue(String.format("%d,%02d", nMin, nSec));		
		} else {
			niTime.setValue(String.format("%d %02d", nMin, nSec));
		}
	}
	
	public void setValue(char cGrade, int nTime, int nScore, int nBulletA, int nBulletB, int nLife, int nPoint, int nHoly, int nTimer) {
		
		// setGrade only animates when the letter actually changes.
		setGrade(cGrade);
		niScore.setValue(String.valueOf(nScore));
		niBulletA.setValue(String.valueOf(nBulletA));
		niBulletB.setValue(String.valueOf(nBulletB));
		
		niPoint.setValue(String.valueOf(nPoint));
		niHoly.setValue(String.valueOf(nHoly));
		
		// Stored so that every1s and setBomb can decide later when the bomb becomes usable.
		counterHoly = nHoly;
		counterBomb = nTimer;
		
		setBomb();
		
		Output.print(String.format("bomb:%d counter:%d", nHoly, nTimer));
		
		// Uses the same rule as setBomb: enabled only with at least one bomb and a zero timer.
		if ( nHoly < 1 ) {
			buttonBomb.setDisabled(true);
		} else {
			if ( nTimer == 0 ) {
				buttonBomb.setDisabled(false);
			} else {
				buttonBomb.setDisabled(true);
			}
		}
		
		setLife(nLife);
		

		// Resynchronizes the local clock with the value received from outside.
		mSecs = nTime;
		updateTimer();
	}

	public void gradeAnimation() {
		
		// The chosen image starts 120 units down-left at 4x scale, then slides back to the
		// recorded spot while shrinking to 1x over 0.5 s.
		float newX = gradeX - 120.0f;
		float newY = gradeY - 120.0f;
		
		imageGradeT.setVisible(false);
		imageGradeS.setVisible(false);
		imageGradeA.setVisible(false);
		imageGradeB.setVisible(false);
		imageGradeC.setVisible(false);
		
		// Any letter outside the switch falls back to the B image.
		Image tgt = imageGradeB;
		
		switch ( mGrade ) {
		case 'A': tgt = imageGradeA; break;
		case 'B': tgt = imageGradeB; break;
		case 'C': tgt = imageGradeC; break;
		case 'S': tgt = imageGradeS; break;
		case 'T': tgt = imageGradeT; break;
		}
		
		tgt.setScale(4.0f);
		tgt.setX(newX);
		tgt.setY(newY);
		
		tgt.setVisible(true);
		
		tgt.addAction(Actions.parallel(
					Actions.moveBy(120, 120, 0.5f),
					Actions.scaleTo(1, 1, 0.5f)));
	}

	public void setBomb() {
		if ( counterBomb == 0 && counterHoly > 0 ) {
			buttonBomb.setColor(1, 1, 1, 1.0f);
			buttonBomb.setDisabled(false);
		} else {
			buttonBomb.setColor(1, 1, 1, 0.4f);
			buttonBomb.setDisabled(true);
		}
	}
	
	public void every1s() {
		++mSecs;
		
		updateTimer();
	
		// setBomb runs only on the tick that reaches zero; while the counter stays at 0 nothing
		// changes here.
		if ( counterBomb > 0 ) {
			--counterBomb;
			if ( counterBomb == 0 ) {
				setBomb();
			}
				
		}
	}
	
	public void setBlink(int i) {
		
		long cur = System.currentTimeMillis();
		
		if ( cur - lastBlink >= 1000 ) {
			lastBlink = cur;
		} else {
			return;
		}
		
		SoundManager.instance.playSound("sounds/boat002.wav", UserPref.instance.soundVolume);

		// 1 blinks panel A; any other value blinks panel B.
		if ( i == 1 ) {
			BiscuitImage.showActorBlinking(panelBulletA);
		} else {
			BiscuitImage.showActorBlinking(panelBulletB);
		}
	}
	
	public void setGrade(char cGrade){
		
		if ( mGrade != cGrade ) {
			mGrade = cGrade;

			gradeAnimation();
		}
	}
	
	/**
	 * Fills the exchange numbers on both add buttons; the argument order differs from the A, B, A,
	 * B display order.
	 */
	public void setChangeRate(int bulletA, int priceA, int bulletB, int priceB){
		
		 niCRBulletA.setValue(String.valueOf(bulletA));
		 niCRBulletB.setValue(String.valueOf(bulletB));
		 niCRPriceA.setValue(String.valueOf(priceA));
		 niCRPriceB.setValue(String.valueOf(priceB));
	}
}
