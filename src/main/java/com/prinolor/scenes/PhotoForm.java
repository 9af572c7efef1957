/*
 * A photo booth screen that poses a copy of the player's avatar over a chosen background and frame
 * and saves a screenshot of it. onCreate binds the actors by name. updateUI(photoshopid) loads the
 * photo table entry and its sprite sheet, rebuilds the emoticon slot row from the emoticons the
 * player has enabled, and resets the background and frame choice. show builds a fresh AvatarObject
 * cloned from the player, and each render draws it at mZoomValue into mAvatarImage. The shot
 * button captures the avatar image area, hides the form and, when a file was written, opens
 * PhotoShareForm; hide disposes the avatar.
 */
package com.prinolor.scenes;

import com.prinolor.SogonSogonApp;
import com.prinolor.UserPref;
import com.prinolor.avatar.AvatarObject;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.biscuit.BiscuitForm;
import com.prinolor.biscuit.CacheSpriteTexture;
import com.prinolor.common.eAction;
import com.prinolor.net.NetUtil;
import com.prinolor.queue.SoundManager;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.tables.ActionTable;
import com.prinolor.tables.PhotoTable;
import com.prinolor.ui.UILib;
import com.prinolor.util.PhotoUtil;
import com.prinolor.util.SpriteTexture;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Scaling;

public class PhotoForm extends BiscuitForm {
	public static PhotoForm live = null;

	/**
	 * Filled by updateUI and used by updatePhoto to look up background and frame drawables; hide
	 * clears the reference.
	 */
	private SpriteTexture mPhotoSprites = null;			// 포토샵용

	private Button mWindow = null;

	private Button mCloseButton = null;				// 닫기버튼
	private Image mBGImage = null;					// 배경이미지
	private Image mAvatarImage = null;				// 아바타 이미지(전체)
	private Image mFrameImage = null;				// 액자 이미지
	private Label mTitleLabel = null;				// 이름
	
	private ScrollPane mScrollPane = null;
	private Table mTable = null;
	/**
	 * Template slot that is removed from the table in onCreate and only cloned afterward.
	 */
	private Button mEmoticonSlot = null;				// 제일 아래 꼬챙이
	
	// 이모티콘 라인
	private Array<Button> mEmoticonSlots = new Array<Button>();
	/**
	 * ActionTable indices of the enabled emoticons, kept position for position with mEmoticonSlots
	 * so one index serves both lists.
	 */
	private IntArray mEmoticons = new IntArray();
	private Button mSelectedSlot = null;
	
	private Button mZoomInButton = null;				// 확대
	private Button mZoomOutButton = null;				// 축소
	private Button mBGPrevButton = null;				// 배경 왼쪽
	private Button mBGNextButton = null;				// 배경 오른쪽
	private Label mBGLabel = null;					// 배경 텍스트
	private Button mFramePrevButton = null;			// 액자 왼쪽
	private Button mFrameNextButton = null;			// 액자 오른쪽
	private Label mFrameLabel = null;				// 액자 텍스트
	private Button mNameOnOffButton = null;			// 이름표시
	private Button mShotButton = null;				// 촬영버튼
	
	private AvatarObject mAvatarObject = null;
	/**
	 * Used as the avatar's drawScale. Zooming in lowers it and zooming out raises it.
	 */
	private float mZoomValue = 1;	// 1.0 ~ 0.3
	/**
	 * Despite the name, this is the smallest allowed mZoomValue, reached by zooming in; mZoomMin
	 * is the largest.
	 */
	private float mZoomMax = 0.3f;
	private float mZoomMin = 1;
	
	private PhotoTable.PhotoData mPhotoData = null;
	/**
	 * Index into mPhotoData.backgrounds. updateUI sets it to -1, and updateMenu then clamps it to
	 * 0.
	 */
	private int mSelectedBG = 0;
	private int mSelectedFrame = 0;
	/**
	 * Holds the emoticon slots so that at most one is checked at a time.
	 */
	ButtonGroup<Button> buttonGroupEmo = new ButtonGroup<Button>();
			
	public PhotoForm()
	{
		live = this;
	}

	@Override
	public void onCreate() {
		mWindow = (Button)UILib.instance.getActor("nwIdPhoto", false);

		mCloseButton = (Button)UILib.instance.getActor(mWindow, "btnClose");
		mCloseButton.addListener(this);	

		mBGImage = (Image)UILib.instance.getActor(mWindow, "imgBg");
		mBGImage.setScaling(Scaling.stretch);
		mAvatarImage = (Image)UILib.instance.getActor(mWindow, "imgAvatarView");
		mAvatarImage.setScaling(Scaling.fit);
		mFrameImage = (Image)UILib.instance.getActor(mWindow, "imgFrame");
		mFrameImage.setScaling(Scaling.stretch);
		
		mTitleLabel = (Label)UILib.instance.getActor(mWindow, "lblTitle");

		mScrollPane = (ScrollPane)UILib.instance.getActor(mWindow, "ScrollPane");
		mScrollPane.setCancelTouchFocus(true);
		mScrollPane.setScrollingDisabled(false,true);	// disableY
		mTable = (Table)UILib.instance.getActor(mScrollPane, "Table");
		mEmoticonSlot = (Button)UILib.instance.getActor(mTable, "btnSlot");
		// Detached so the template itself never appears in the emoticon row.
		mEmoticonSlot.remove();
		
		Button panel = (Button)UILib.instance.getActor(mWindow, "pnlZoom");
		mZoomInButton = (Button)UILib.instance.getActor(panel, "btnZoomin");
		mZoomInButton.addListener(this);	
		mZoomOutButton = (Button)UILib.instance.getActor(panel, "btnZoomout");
		mZoomOutButton.addListener(this);	

		panel = (Button)UILib.instance.getActor(mWindow, "pnlSelectBg");
		mBGPrevButton = (Button)UILib.instance.getActor(panel, "btnL");
		mBGPrevButton.addListener(this);
		mBGNextButton = (Button)UILib.instance.getActor(panel, "btnR");
		mBGNextButton.addListener(this);
		mBGLabel = (Label)UILib.instance.getActor(panel, "lblBg");

		panel = (Button)UILib.instance.getActor(mWindow, "pnlSelectFrame");
		mFramePrevButton = (Button)UILib.instance.getActor(panel, "btnL");
		mFramePrevButton.addListener(this);
		mFrameNextButton = (Button)UILib.instance.getActor(panel, "btnR");
		mFrameNextButton.addListener(this);
		mFrameLabel = (Label)UILib.instance.getActor(panel, "lblFrame");

		mNameOnOffButton = (Button)UILib.instance.getActor(mWindow, "btnNameOnOff");
		mNameOnOffButton.addListener(this);

		mShotButton = (Button)UILib.instance.getActor(mWindow, "btnShot");
		mShotButton.addListener(this);
		
		// The three toFront calls stack background, then avatar, then frame, so the frame is drawn
		// on top.
		mBGImage.toFront();
		mAvatarImage.toFront();
		mFrameImage.toFront();
	}

	@Override
	public void onDestroy() {
		if(mAvatarObject!=null)
		{
			mAvatarObject.dispose();
			mAvatarObject = null;
		}
	}
	
	@Override
	public void show() {
		// 새롭게 UI 나타날 때
		GameScreen.instance.blackIn();
		mWindow.toFront();
		mWindow.setVisible(true);
		
		// default action
		mAvatarObject = new AvatarObject(Color.CLEAR,true);
		mAvatarObject.setPhotoMode(true);
		mAvatarObject.createUI(GameScreen.instance.getHeadNameButton(),null, null,null,null,null,null);
		// The player's avatar is cloned into this one so the photo shows the player's current
		// look.
		PlayerObject.instance.cloneAvatar(mAvatarObject);		
	}

	@Override
	public void hide() {
		if(mPhotoSprites!=null)
		{
			// destroy mPhotoSprites
			mPhotoSprites = null;
		}
		if(mAvatarObject!=null)
		{
			mAvatarObject.dispose();
			mAvatarObject = null;
		}
		mWindow.setVisible(false);
		GameScreen.instance.blackOut();
	}

	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
		if(isVisible()==false)
			return;
		if(mAvatarObject!=null)
		{
			// The scale is pushed every frame, so a zoom change takes effect on the next render.
			mAvatarObject.drawScale = mZoomValue;
			mAvatarObject.render(camera, sb, fDeltaTime);

			// The image is re-pointed at the avatar's drawable every frame.
			mAvatarImage.setDrawable(mAvatarObject.getDrawable());
		}
	}
	@Override
	public void update(float fDeltaTime) {
		if(isVisible()==false)
			return;
		if(mAvatarObject!=null)
		{
			mAvatarObject.update(fDeltaTime);
		}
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
	
	/**
	 * Order matters here. A full app frame is rendered with GameScreen updates suppressed, then
	 * the area under mAvatarImage is read from the screen. Hiding only afterward keeps the window
	 * visible in the captured frame.
	 */
	void shotNow(){
		SoundManager.instance.playSound("sounds/camera.wav",UserPref.instance.soundVolume);
		if(PhotoUtil.instance == null)
			new PhotoUtil();
		// 1. render 한번 호출해서 화면 그리고
		// 2. 스크린 샷을 떠서 저장한다.
		GameScreen.instance.dontUpdate = true;
		SogonSogonApp.instance.render();
		GameScreen.instance.dontUpdate = false;
		
		// 영역을 계산한다.
		Vector2 vStage = mAvatarImage.localToStageCoordinates(new Vector2(0,0));

		String fname = PhotoUtil.instance.shot(vStage.x,vStage.y,mAvatarImage.getWidth(),mAvatarImage.getHeight());
		
		// 플레이어 샷 한것으로 호출
		hide();

		// A null file name means no photo was saved, so the share screen is skipped.
		if(fname!=null)
		{
			NetUtil.instance.sendPHOTOBOX();
			// The scene is prepared before PhotoShareForm.live is used.
			SceneManager.live.prepare(SceneManager.eScene.PHOTOSHARE);
			PhotoShareForm.live.updateUI(fname);
			PhotoShareForm.live.show();
		}
	}

	public void changed(ChangeListener.ChangeEvent event, Actor actor) {
		if(actor==mCloseButton)
		{
			hide();
		}else if(actor==mShotButton)
		{
			shotNow();
		}else if(actor==mZoomInButton)
		{
			// Each press moves by 0.1, for example 1.0, 0.9, 0.8, with a floor at mZoomMax (0.3).
			mZoomValue-=0.1f;
			if(mZoomValue<mZoomMax)
				mZoomValue=mZoomMax;
		}else if(actor==mZoomOutButton)
		{
			mZoomValue+=0.1f;
			if(mZoomValue>mZoomMin)
				mZoomValue=mZoomMin;
		}else if(actor==mBGPrevButton)
		{
			// The index may go out of range here; updateMenu clamps it before updatePhoto reads
			// it.
			mSelectedBG--;
			updateMenu();
			updatePhoto();
		}else if(actor==mBGNextButton)
		{
			mSelectedBG++;
			updateMenu();
			updatePhoto();
		}else if(actor==mFramePrevButton)
		{
			mSelectedFrame--;
			updateMenu();
			updatePhoto();
		}else if(actor==mFrameNextButton)
		{
			mSelectedFrame++;
			updateMenu();
			updatePhoto();
		}else if(actor==mNameOnOffButton)
		{
			updatePhoto();
		}else if(actor instanceof Button)
		{
			Button btn = (Button)actor;
			// Finds which slot was pressed; a result of -1 means the actor is not an emoticon
			// slot.
			int npos = mEmoticonSlots.indexOf((Button)actor,false);
			if(npos>=0)
			{
				// Unchecking the current selection greys it, clears it and falls back to standing.
				// If another slot is unchecked while a selection exists, the selection is greyed
				// and nothing else happens.
				if(btn.isChecked()== false)
				{
					if(mSelectedSlot!=null)
					{
						mSelectedSlot.setColor(0.5f,0.5f,0.5f,1.0f);
						if(btn!=mSelectedSlot)
							return;
						mSelectedSlot = null;
					}
				}else{
					mSelectedSlot = btn;
					mSelectedSlot.setColor(1.0f,1.0f,1.0f,1.0f);
				}
				if(mSelectedSlot!=null)
				{
					// npos also indexes mEmoticons, because both lists were filled in the same
					// loop.
					ActionTable.ActionData actiondata =ActionTable.instance.getItems()[mEmoticons.get(npos)];
					// The action's code is used as an eAction ordinal.
					eAction act = eAction.values()[actiondata.code];
					mAvatarObject.setAction(act);
				}else{
					mAvatarObject.setAction(eAction.ACT_STAND);
				}
			}
		}
	}

	public boolean updateUI(int photoshopid) {
		mPhotoData = PhotoTable.instance.get(photoshopid);
		if(mPhotoData==null)
			return false;
		
		// The sprite sheet is loaded from the cache; if it is missing, the form is not set up and
		// false is returned.
		mPhotoSprites = CacheSpriteTexture.instance.getSpriteTexture("photo","ui/photo.spt",Application.ApplicationType.Desktop);
		if(mPhotoSprites==null)
			return false;

		mSelectedSlot=null;

		// 내가 쓸 수 있는 표정만 표시
		mEmoticons.clear();
		// Collects only the emoticon indices the player has enabled.
		for(int i=0;i<PlayerObject.instance.getEmoticonCount();i++)
		{
			if(PlayerObject.instance.enableEmoticon(i)==true)
			{
				mEmoticons.add(i);
			}
		}
		
		mTable.clear();
		mEmoticonSlots.clear();
		buttonGroupEmo.clear();
		buttonGroupEmo.setMinCheckCount(0);		// 아무것도 선택하지 않을수 있다.
		
		for(int i=0;i<mEmoticons.size;i++)
		{
			ActionTable.ActionData actiondata =ActionTable.instance.getItems()[mEmoticons.get(i)];

			// A clone is added to mEmoticonSlots and the group for every emoticon, keeping
			// positions aligned with mEmoticons. Only those with a code above 0 get an icon, a
			// listener and a table cell.
			Button clone = (Button)UILib.instance.cloneActor(null, mEmoticonSlot);
			mEmoticonSlots.add(clone);
			buttonGroupEmo.add(clone);
			
			if(actiondata.code>0){
				clone.setVisible(true);
				String iconname = actiondata.icon.toUpperCase();
				clone.getStyle().up = UILib.instance.getDrawable(iconname);
				// Grey marks an unselected slot; white marks the selected one.
				clone.setColor(0.5f,0.5f,0.5f,1.0f);
				clone.addListener(this);

				mTable.add(clone).pad(2, 2, 2, 2).width(clone.getWidth()).height(clone.getHeight());
			}
		}
		
		mTitleLabel.setText(mPhotoData.title);
		
		// menu
		mSelectedBG = -1;
		mSelectedFrame = -1;
		mNameOnOffButton.setChecked(true);
		updateMenu();
		updatePhoto();
		
		return true;
	}
	/**
	 * Clamps the selections to valid indices, updates the labels and disables an arrow at either
	 * end. For example, with 3 backgrounds and index 2, Next is disabled and Prev is enabled.
	 */
	private void updateMenu(){
		// background
		int maxBg = mPhotoData.backgrounds.length - 1;
		if(maxBg>=0){
			if(mSelectedBG<0)
				mSelectedBG = 0;
			else if(mSelectedBG>maxBg)
				mSelectedBG = maxBg;
			mBGLabel.setText(mPhotoData.bgtitles[mSelectedBG]);
			mBGPrevButton.setDisabled(mSelectedBG<1);
			mBGNextButton.setDisabled(mSelectedBG>=maxBg);
			// frame
			int maxFrame = mPhotoData.frames.length - 1;
			if(maxFrame>=0){
				if(mSelectedFrame<0)
					mSelectedFrame = 0;
				else if(mSelectedFrame>maxFrame)
					mSelectedFrame = maxFrame;
				mFrameLabel.setText(mPhotoData.frametitles[mSelectedFrame]);
				mFramePrevButton.setDisabled(mSelectedFrame<1);
				mFrameNextButton.setDisabled(mSelectedFrame>=maxFrame);
			}
		}
	}
	/**
	 * Applies the current choices; an index that is out of range yields a null drawable, which
	 * leaves that image empty.
	 */
	private void updatePhoto(){
		Drawable bg = null;
		if(mSelectedBG>=0&&mSelectedBG<mPhotoData.backgrounds.length)
			bg = mPhotoSprites.getDrawable(mPhotoData.backgrounds[mSelectedBG]);

		Drawable frame = null;
		if(mSelectedFrame>=0&&mSelectedFrame<mPhotoData.frames.length)
			frame = mPhotoSprites.getDrawable(mPhotoData.frames[mSelectedFrame]);
		
		mBGImage.setDrawable(bg);
		mFrameImage.setDrawable(frame);
		
		// The name setting reaches the avatar only while one exists, that is, after show and
		// before hide.
		if(mAvatarObject != null)
			mAvatarObject.setShowName(mNameOnOffButton.isChecked());
	}
}
