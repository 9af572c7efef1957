/*
 * Runs a screenshot framing mode. The player can resize the frame window through three presets,
 * recentre it by touching it, hide the main UI, shoot at once, or shoot after a five-second spoken
 * countdown. One InputListener on the window handles every touch in touchDown, and update drives
 * the countdown each frame. shotNow renders a frame without the window, captures the framed area
 * through PhotoUtil and hands the file to the photo share form. updateUI resets the timer, focus
 * and button state, and it should run after onCreate and before the form is used.
 */
package com.prinolor.scenes;

import com.prinolor.SogonResolution;
import com.prinolor.SogonSogonApp;
import com.prinolor.UserPref;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.net.NetUtil;
import com.prinolor.queue.SoundManager;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.ui.UILib;
import com.prinolor.util.PhotoUtil;
import com.prinolor.util.ScreenUtil;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

public class CameraForm extends InputListener implements IForm
{
	public static CameraForm instance = null;
	
	private Button mWindow = null;
	private Button mMenuPanel = null;
	private Image mFocusImage = null;
	private Button mSizeButton = null;
	private Button mUIOnOffButton = null;
	private Button mShotButton = null;
	private Button mTimerShotButton = null;
	private Button mCancelButton = null;
	
	/**
	 * Frame sizes cycled by the size button: the window's own laid-out size, the full screen, and
	 * their midpoint. For a 400x300 window on a 1920x1080 screen, the middle preset is 1160x690.
	 */
	private Vector2[] mPresets = new Vector2[3];
	private int mCurPreset = 0;
	/**
	 * Touch point relative to the screen centre, with y counted downward, passed to
	 * ScreenUtil.move when the frame is placed.
	 */
	private Vector2	mFocusOffset = new Vector2();
	
	private boolean mTimerShotMode = false;
	private long mTimerShotTime = 0;
	private int mTimerShotCount = 0;
	
	public CameraForm()
	{
		instance = this;
	}
	
	public void onCreate()
	{
		mWindow = (Button) UILib.instance.getActor("nwScreenShot",false);
		mWindow.addListener(this);		
		
		mFocusImage = (Image) UILib.instance.getActor(mWindow,"imgFocus");
		mFocusImage.setTouchable(Touchable.disabled);
		
		mMenuPanel = (Button) UILib.instance.getActor(mWindow,"pnlMenu");
		mMenuPanel.setTouchable(Touchable.childrenOnly);
		
		mSizeButton = (Button) UILib.instance.getActor(mMenuPanel,"btnSize");
		mUIOnOffButton = (Button) UILib.instance.getActor(mMenuPanel,"btnUiOnOff");
		mShotButton = (Button) UILib.instance.getActor(mMenuPanel,"btnShot");
		mTimerShotButton = (Button) UILib.instance.getActor(mMenuPanel,"btnTimerShot");
		mCancelButton = (Button) UILib.instance.getActor(mMenuPanel,"btnCancel");
		
		float fminw = mWindow.getWidth();
		float fminh = mWindow.getHeight();
		float fmaxw = Gdx.graphics.getWidth();
		float fmaxh = Gdx.graphics.getHeight();
		
		mPresets[0] = new Vector2(fminw,fminh);
		mPresets[1] = new Vector2((fmaxw+fminw)/2,(fminh+fmaxh)/2);
		mPresets[2] = new Vector2(fmaxw,fmaxh);
		mCurPreset = 0;
	}

	public void onDestroy() 
	{
	}

	public void show()
	{
		// A checked UI toggle means the main UI is shown, and hide always restores it.
		GameScreen.instance.showMainUI(mUIOnOffButton.isChecked());
		
		mWindow.toFront();
		mWindow.setVisible(true);
	}

	public void hide() 
	{
		mWindow.setVisible(false);
		
		GameScreen.instance.showMainUI(true);
	}

	public void render(OrthographicCamera camera,SpriteBatch sb,float fDeltaTime)
	{
	}

	public void update(float fDeltaTime) 
	{
		if (this.isVisible() == false || mTimerShotMode == false)
			return;
		
		long curTime = System.currentTimeMillis();
		// Says one number per elapsed second: "5" at the start, "4" after one second, and so on,
		// with "cheese!" at five seconds. Only one announcement is made per frame, so a slow frame
		// delays the later ones.
		if (curTime >= mTimerShotTime + mTimerShotCount*1000)
		{
				String text = String.format("%d", 5-mTimerShotCount);
				if (mTimerShotCount == 5)
				text = "cheese!";
				
				GameScreen.instance.sendSay(text);
				mTimerShotCount++;					
		}
		// Reaching five seconds ends timer mode, clears the speech bubble before capture and
		// shoots, even if the announcements have fallen behind.
		if (curTime >= mTimerShotTime + 5000)
		{
			mTimerShotMode = false;
			PlayerObject.instance.hideSay();
			shotNow();
		}					
	}

	public boolean isVisible()
	{
		return mWindow.isVisible();
	}
	
	public void setPosition(float x,float y)
	{
	}
	
	// UI로 부터 전달받는 이벤트 통지
	public void onModalCompleted(IForm dialogform)
	{
	}
	public void onInputDialog(int actorid,int which,String text)
	{
	}
	public void onConfirmDialog(int actorid,int which)
	{
	}
		
	void shotNow()
	{
		// 카메라 셧터소리
		SoundManager.instance.playSound("sounds/camera.wav",UserPref.instance.soundVolume);
		
		// PhotoUtil is created on first use, and shot below reads PhotoUtil.instance.
		if (PhotoUtil.instance == null)
		{
			new PhotoUtil();
		}
		
		// 촬영 영역 창이 찍히지 않도록 숨긴다
		mWindow.setVisible(false);
		
		// 화면을 갱신하도록 담당 함수(update()를 실행하지 않고 화면만 재렌더링 합니다)
		GameScreen.instance.dontUpdate = true;		
		SogonSogonApp.instance.render();
		GameScreen.instance.dontUpdate = false;

		// 로컬좌표계에서 스테이지좌표계로...
		Vector2	vStage = mWindow.localToStageCoordinates(new Vector2(0,0));
		
		// 날린다!
		String fname = PhotoUtil.instance.shot(vStage.x,vStage.y,mWindow.getWidth(),mWindow.getHeight());
		
		// 포토샷폼을 보여준다!
		hide();
		// On a null file name the form only closes: no notice is sent and no share form opens.
		if (fname != null)
		{				
			NetUtil.instance.sendPHOTO();
			
			SceneManager.live.prepare(SceneManager.eScene.PHOTOSHARE);
			PhotoShareForm.live.updateUI(fname);
			PhotoShareForm.live.show();
			
		}				
	}
	
	@Override
	public boolean touchDown(InputEvent event,float x, float y, int pointer, int button) 
	{
		boolean handled = true;		
		Actor actor = event.getTarget();
		
		// Touches on disabled buttons are consumed with no effect. During a timer shot all five
		// buttons are disabled, so the countdown cannot be interrupted.
		if (actor instanceof Button && ((Button) actor).isDisabled())
			return true;
		
		if (actor == mCancelButton)
		{
			hide();
		}
		else
		if (actor == mSizeButton)
		{
			// The preset goes 0, 1, 2 and then back to 0, because updateCameraUI wraps any index
			// past the last preset.
			mCurPreset++;
			updateCameraUI();
		}
		else
		if (actor == mUIOnOffButton)
		{
			// touchDown runs before the Button's own click handling flips its checked state, so
			// the inverse of the current value is the state the toggle is about to take.
			GameScreen.instance.showMainUI(mUIOnOffButton.isChecked() ? false : true);
		}
		else
		if (actor == mShotButton)
		{
			shotNow();			
		}
		else
		if (actor == mTimerShotButton)
		{
			mTimerShotMode = true;
			mTimerShotTime = System.currentTimeMillis();
			mTimerShotCount = 0;
			
			// These buttons stay disabled after the shot, and only updateUI re-enables them.
			mSizeButton.setDisabled(true);
			mUIOnOffButton.setDisabled(true);
			mShotButton.setDisabled(true);
			mTimerShotButton.setDisabled(true);
			mCancelButton.setDisabled(true);
		}
		else
		if (actor == mWindow)
		{
			// Example: on a 1920x1080 screen, a touch at stage point (1160, 340) gives an offset
			// of (200, 200).
			Vector2	vScreen = mWindow.localToStageCoordinates(new Vector2(x, y));
			
			mFocusOffset.x = vScreen.x - Gdx.graphics.getWidth()/2f;
			mFocusOffset.y = Gdx.graphics.getHeight()/2f - vScreen.y;
			
			updateCameraUI();
		}
		else
		{
			handled = false;
		}
		
		return handled;
	}
	
	@Override
	public void touchUp(InputEvent event, float x, float y, int pointer, int button)
	{	
	}
	
	@Override
	public void touchDragged(InputEvent event,float x, float y, int pointer)
	{
	}
		
	public void updateUI()
	{
		mTimerShotMode = false;
		mTimerShotTime = 0;
		mFocusOffset.set(0,0);
		
		GameScreen.instance.showMainUI(mUIOnOffButton.isChecked());
		
		mSizeButton.setDisabled(false);
		mUIOnOffButton.setDisabled(false);
		mShotButton.setDisabled(false);
		mTimerShotButton.setDisabled(false);
		mCancelButton.setDisabled(false);		
		
		updateCameraUI();
		
	}
	
	public void updateCameraUI()
	{
		if (mCurPreset < 0)
			mCurPreset = 0;
		if (mCurPreset >= mPresets.length)
			mCurPreset = 0;		
		
		Vector2 vSize = mPresets[mCurPreset];
		mWindow.setSize(vSize.x,vSize.y);
		ScreenUtil.move(mWindow,Align.center,Align.center,mFocusOffset.x,mFocusOffset.y,false);
		
		// Keeps the resized and moved frame fully inside the viewport by pulling it back from
		// whichever edge it overshoots.
		if (mWindow.getX() < 0)
			mWindow.setX(0);
		if (mWindow.getX()+mWindow.getWidth() > SogonResolution.live.viewportWidth)
			mWindow.setX(SogonResolution.live.viewportWidth - mWindow.getWidth());
		if (mWindow.getY() < 0)
			mWindow.setY(0);
		if (mWindow.getY()+mWindow.getHeight() > SogonResolution.live.viewportHeight)
			mWindow.setY(SogonResolution.live.viewportHeight - mWindow.getHeight());
						
		// Re-aligns the focus mark to the centre and the menu panel to the bottom centre after
		// every resize.
		ScreenUtil.move(mFocusImage,Align.center,Align.center,0,0,false);
		ScreenUtil.move(mMenuPanel,Align.center,Align.bottom,0,0,false);
	}
}
