/*
 * Keeps the player's status strip in sync with game data. onCreate looks up the level, gold,
 * heart, star and one-heart widgets through UILib, and updatePropertyUI writes PlayerObject and
 * Wire values into them as text. Taps arrive through changed, which switches between a detailed
 * heart view and a one-heart view, posts memory and asset counts to chat in GM mode, or sends a
 * recharge request. onCreate must run before any other method, because every widget field starts
 * null. The star count has no field of its own: it is written to and read back from heart image
 * slot 6.
 */
package com.prinolor.scenes.main;

import com.prinolor.Wire;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.common.ARAConst;
import com.prinolor.net.NetUtil;
import com.prinolor.queue.SoundManager;
import com.prinolor.queue.SpriteManager;
import com.prinolor.scenes.common.IForm;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.ProgressBar;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public class BasicInfoForm extends ChangeListener implements IForm {
	
	/**
	 * Set by the constructor, so it points at the most recently built form.
	 */
	public static BasicInfoForm instance   = null;
	
	/**
	 * Records which view changed last chose; toDetailUI and toSimpleUI do not set it themselves,
	 * so callers set it after calling them.
	 */
	public boolean simpleMode    = false;
	/**
	 * Shown after a comma beside heart index 4; for example, 3 held and a max of 10 display as
	 * "3,10".
	 */
	public int maxAvailHeart     = 0;
	/**
	 * Shown after a comma beside heart index 3, in the same "count,max" form.
	 */
	public int maxSpade          = 0;
	
	private Button mWindow = null;
	private NumberImage mAvailHeartImage = null;
	
	private Button mLevelPanel = null;
	private NumberImage mLevelImage = null;
	private ProgressBar mExpProgress = null;
	private NumberImage mExpImage = null;
	
	private Button mMoneyPanel = null;
	private NumberImage mMoneyImage = null;
	
	private Button mHeartPanel = null;
	/**
	 * One slot per heart index, filled from actors "niHeart1" to "niHeartN". A slot whose actor is
	 * not found may stay null, and the refresh loop skips null slots.
	 */
	private NumberImage mHeartImages[] = new NumberImage[ARAConst.heartCountMax];
	
	private Button mHeartOnePanel = null;
	private NumberImage mHeartOneImage = null;
	
	private Button mStarPanel = null;
	
	private Image imageLoading  = null;
	
	public BasicInfoForm() {
		instance = this;
	}
	
	public void onCreate() {
		mWindow = (Button)UILib.instance.getActor("nwBasicInfo", true);
		mAvailHeartImage = (NumberImage)UILib.instance.getActor(mWindow, "niAvailHt");
		
		mLevelPanel = (Button)UILib.instance.getActor(mWindow, "pnlMyLevel");
		// Only the level, heart, star and one-heart panels get this listener, so those are the
		// only taps changed can see.
		mLevelPanel.addListener(this);
		
		imageLoading = (Image)UILib.instance.getActor(mWindow, "imgLoading");
		imageLoading.setVisible(false);
		
		mLevelImage = (NumberImage)UILib.instance.getActor(mLevelPanel, "niLevel");
		mExpImage = (NumberImage)UILib.instance.getActor(mLevelPanel, "niExp");
		mExpProgress = (ProgressBar)UILib.instance.getActor(mLevelPanel, "pgExp");
		
		mMoneyPanel = (Button)UILib.instance.getActor(mWindow, "pnlMyGold");
		mMoneyImage = (NumberImage)UILib.instance.getActor(mMoneyPanel, "niGold");
		
		mHeartPanel = (Button)UILib.instance.getActor(mWindow, "pnlMyHeart");
		mHeartPanel.addListener(this);
		for(int i=0; i<ARAConst.heartCountMax; i++) {
			mHeartImages[i] = (NumberImage)UILib.instance.getActor(mHeartPanel, "niHeart"+(i+1));
		}
		
		mStarPanel = (Button)UILib.instance.getActor(mWindow, "pnlMyStar");
		mStarPanel.addListener(this);
		// If the heart panel has no seventh image, slot 6 is taken from the star panel. That way
		// setStar, getStar and the refresh loop all reach the star number through the same array.
		if(mHeartImages[6] == null) {
			mHeartImages[6] = (NumberImage)UILib.instance.getActor(mStarPanel, "niStar");
		}
		
		mHeartOnePanel = (Button)UILib.instance.getActor(mWindow, "pnlMyHt1");
		mHeartOnePanel.addListener(this);
		mHeartOneImage = (NumberImage)UILib.instance.getActor(mHeartOnePanel, "niHeart1");
		
		// Starts in the detailed view, which hides the one-heart panel.
		toDetailUI();
		simpleMode = false;
	}

	public void onDestroy() {
		
	}
	
	public void show() {
		mWindow.toFront();
		mWindow.setVisible(true);
	}

	public void hide() {
		mWindow.setVisible(false);
	}

	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
		
	}

	public void update(float fDeltaTime) {
		if(isVisible() == false) return;
	}

	public boolean isVisible() {
		return mWindow.isVisible();
	}

	public void setPosition(float x, float y) {
	}

	public void onModalCompleted(IForm dialogform) {
		
	}
	
	public void updatePropertyUI() {
		// Heart index 4 is paired with maxAvailHeart in the same comma form used for index 3.
		mAvailHeartImage.setValue(   String.valueOf(PlayerObject.instance.getHeart(4))+","+String.valueOf(maxAvailHeart) );
		mLevelImage.setValue(        String.valueOf(PlayerObject.instance.level)       );
		mExpImage.setValue(          String.valueOf(PlayerObject.instance.expRate)     );
		// Turns the percentage into the bar's 0..1 range; for example, expRate 45 gives 0.45.
		mExpProgress.progressValue = PlayerObject.instance.expRate / 100.0f;

		// %,d adds the default locale's digit grouping; for example, 1234567 becomes "1,234,567".
		String sMoney = String.format("%,d", Wire.instance.getValue(Wire.EWIRE_MONEY));
		mMoneyImage.setValue(sMoney);
		
		for(int i=0; i<mHeartImages.length; i++) {
			if(mHeartImages[i] != null) {
			   // Index 3 also shows its cap, as "count,maxSpade". Every other non-null slot shows
			   // only the bare count.
			   if(i==3) {
			     String sText = String.format("%d,%d", PlayerObject.instance.getHeart(i), maxSpade);
			     mHeartImages[i].setValue(sText);
			   } else {
			     mHeartImages[i].setValue(String.valueOf(PlayerObject.instance.getHeart(i)));  			
			   }
			}
		}
		
		// The one-heart panel mirrors heart index 0, so it stays current even while it is hidden.
		mHeartOneImage.setValue(String.valueOf(PlayerObject.instance.getHeart(0)));
	}
	
	public void updateUI() {
		updatePropertyUI();
	}

	public void setExpImage(String text) {
		mExpImage.setValue(text);
	}
	
	public void onInputDialog(int actorid, int which, String text) {
		
	}

	public void onConfirmDialog(int actorid, int which) {
		
	}
	
	/**
	 * Reports used heap as total minus free, against the JVM's maximum. For example, 64 MB used of
	 * 256 MB prints as "> memory  25% ( 64.0/256.0 MB)".
	 */
	public void reportMemory() {
		float maxMem  = Runtime.getRuntime().maxMemory()/1024f/1024f;
		float usedMem = (Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory())/1024f/1024f;
		float usedRate = 100*usedMem/maxMem;
		
		String text = String.format("> memory %3.0f%% (%5.1f/%5.1f MB)", usedRate, usedMem, maxMem);
		ChatForm.instance.addText("", text, Color.rgb888(Color.YELLOW));
	}
	
	public void changed(ChangeEvent event, Actor actor) {
		// A heart-panel tap collapses to the one-heart view, and a one-heart tap below restores
		// the detailed view. Each branch updates simpleMode to match.
		if(actor == mHeartPanel) {
			toSimpleUI();
			simpleMode = true;
		} else if(actor == mLevelPanel) {
			// Level-panel taps do nothing unless GM mode is on.
			if(GameScreen.instance.gmMode) {
				reportMemory();
				
				String text = String.format("> Sprites:%d Sounds:%d", 
						SpriteManager.instance.getSizeSprites(), SoundManager.instance.getSize());
				ChatForm.instance.addText("", text, Color.rgb888(Color.YELLOW));					
			}
		} else if(actor == mHeartOnePanel) {
			toDetailUI();
			simpleMode = false;
		} else if(actor == mStarPanel) {
			// The recharge request is sent only when no other window is open, so a tap meant for a
			// window on top does not trigger it.
			if(GameScreen.instance.isOpenedWindow() == false) {			  
			  NetUtil.instance.sendRECHARGE();
			}
		}
	}
	
	public void setStar(int nStar) {
		mHeartImages[6].setValue(String.valueOf(nStar));
	}
	
	/**
	 * Parses the star count back from the displayed text, so it returns whatever setStar or
	 * updatePropertyUI last wrote there.
	 */
	public int getStar() {
		return ParseUtil.toInt(mHeartImages[6].getValue());
	}
	
	/**
	 * Only true has an effect. The image fades from 0 to full over 0.6 s and back to 0 over 0.4 s,
	 * and stays visible but transparent afterwards. Clearing first restarts a blink that is still
	 * running.
	 */
	public void showLoading(boolean bv) {
		if(bv) {
			imageLoading.clearActions();
			imageLoading.setVisible(true);
			imageLoading.addAction(Actions.sequence( 
					Actions.alpha(0), 
					Actions.alpha(1.0f, 0.6f), 
					Actions.alpha(0.0f, 0.4f)    
					));
		}
	}

	public void toDetailUI() {		
		mHeartOnePanel.setVisible(false);
		
		mHeartPanel.setVisible(true);
		mStarPanel.setVisible(true);
	}
	
	public void toSimpleUI() {
		mHeartPanel.setVisible(false);
		
		mHeartOnePanel.setVisible(true);
		mStarPanel.setVisible(false);
	}
}
