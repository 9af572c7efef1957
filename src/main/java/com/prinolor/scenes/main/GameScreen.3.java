package com.prinolor.scenes.main;
import com.prinolor.SogonSogonApp;
import com.prinolor.UserPref;
import com.prinolor.avatar.CharacterObject;
import com.prinolor.avatar.NPCObject;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.avatar.SceneObject;
import com.prinolor.avatar.UserObject;
import com.prinolor.biscuit.BoatScoreWindow;
import com.prinolor.biscuit.DefenseScoreWindow;
import com.prinolor.biscuit.GetItemForm;
import com.prinolor.common.RenderObject;
import com.prinolor.common.eAction;
import com.prinolor.common.eDirection;
import com.prinolor.common.eGender;
import com.prinolor.map.ARAMapLayer;
import com.prinolor.map.ARAMapLayerCell;
import com.prinolor.map.ARAMapObject;
import com.prinolor.map.eLayerKind;
import com.prinolor.net.NetUtil;
import com.prinolor.queue.SpriteManager;
import com.prinolor.queue.UserManager;
import com.prinolor.scenes.AttendForm;
import com.prinolor.scenes.NoteForm;
import com.prinolor.scenes.SceneManager;
import com.prinolor.scenes.common.GDXScreen;
import com.prinolor.tables.ActionTable;
import com.prinolor.util.InputManager;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.RandomUtil;
import com.prinolor.util.ResourceManager;
import com.prinolor.util.ResourceUtil;
import com.prinolor.util.SpriteInfo;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntMap;

public class GameScreen implements GDXScreen, InputProcessor {
	public static GameScreen instance = null;
	public Music mCurrentMusic = null;
	private ARAMapObject mMap = null;
	private PlayerObject mPlayer = null;
	private IntMap<RenderObject> mObjectMap = new IntMap<RenderObject>();
	private Array<RenderObject> mObjects = new Array<RenderObject>();
	private MenuForm mMenuForm = null;
	private ChatForm mChatForm = null;
	private NoteForm mNoteForm = null;
	private EmoticonForm mEmoticonForm = null;
	private AlarmForm mAlarmForm = null;
	private TargetForm mTargetForm = null;
	private BasicInfoForm mBasicInfoForm = null;
	private RoomTitleForm mRoomTitleForm = null;
	// 페이드인/아웃 이미지
	private Image mFadeImage = null;
	private Button mHeadNameButton = null;
	private Button mHeadBubbleButton = null;
	private Image mLevelUpImage = null;
	private Button mTouchBalloonButton = null;
	private Button mRewardEffectButton = null;
	private Button mAwayBoardButton = null;
	private Button mShopBoardButton = null;
	private Button mStickerButton = null;
	
	private float mZoomTarget = 1.0f;

	private boolean mCacheLoading = false;

	private boolean mMapLoaded = true;
	private String mLoadMapID = "";

	float mZoomMax = 1.f;
	float mZoomMin = 1.f;
	
	/**
	 * These flags hold forms that are waiting to be shown at the next finalizeFadeIn.
	 */
	static class DelayedFormTag {
		public static boolean showAttendForm = false;
		public static boolean showGetItem = false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		// Zooming out steps by 0.08 and zooming in by 0.06. The result is kept between mZoomMin
		// and mZoomMax, which both start at 1, so zoom stays fixed until they are changed.
		if(amount > 0) {
			mZoomTarget += 0.08f;
		} else if(amount < 0) {
			mZoomTarget -= 0.06f;
		}
		// 너무 커지거나 작아지는 경우로 세팅
		if(mZoomTarget > mZoomMax) {
			mZoomTarget = mZoomMax;
		} else if(mZoomTarget < mZoomMin) {
			mZoomTarget = mZoomMin;
		}
		
		// Returns false so later input processors also get the scroll.
		return false;
	}

	public boolean runFadeIn = true;
	
	private void initializeFadeIn() {
		runFadeIn = true;
		InputManager.instance.removeProcessor();

		mRoomTitleForm.hide();
		mAlarmForm.hide();
		mEmoticonForm.hide();
		mMenuForm.hide();
		mTargetForm.hide();
		mBasicInfoForm.hide();
		mChatForm.hide();
		mNoteForm.hide();
	}
	
	private void finalizeFadeIn() {
		mFadeImage.setVisible(false);
		mFadeImage.clearActions();
		
		mAlarmForm.show();
		mEmoticonForm.show();
		mMenuForm.show();
		mBasicInfoForm.show();
		mChatForm.show();
		mNoteForm.show();
		
		// The room title comes back only if it has been updated. The target form is never shown
		// again here.
		if (mRoomTitleForm.updated)
			mRoomTitleForm.show();

		// 지연된 폼 표시
		if(DelayedFormTag.showAttendForm) {
			SceneManager.live.prepare(SceneManager.eScene.ATTEND);
			AttendForm.live.show();
			DelayedFormTag.showAttendForm = false;
		} else if(DelayedFormTag.showGetItem) {
			SceneManager.live.prepare(SceneManager.eScene.GETITEM);
			GetItemForm.live.show();
			DelayedFormTag.showGetItem = false;
		}

		if (InputManager.instance == null) {
			SogonSogonApp.instance.criticalExit("InputManager instance is NULL");
		}

		// 입력 처리기 등록
		InputManager.instance.addProcessor(SogonSogonApp.instance.getStage());
		InputManager.instance.addProcessor(instance);
		InputManager.instance.addProcessor(PlayerObject.instance.getInputAdapter());
		runFadeIn = false;
	}
	
	public void fadeIn(float fTime) {
		// This drops any fade still running, including a fadeOut whose mCacheLoading step has not
		// fired yet.
		mFadeImage.clearActions();
		mFadeImage.toFront();
		// The steps run in order: input is removed and forms are hidden, the image jumps to
		// opaque, fades to clear over fTime, hides, and only then is input restored. Players
		// cannot act during the fade.
		mFadeImage.addAction(Actions.sequence(//
					Actions.run(new Runnable() {
						@Override
						public void run() {
							initializeFadeIn();
						}
					})//
					, Actions.alpha(1), Actions.show(), Actions.alpha(0, fTime), Actions.hide()//
					, Actions.run(new Runnable() {
						@Override
						public void run() {
							finalizeFadeIn();
						}
						})
					));
	}

	public void fadeOut(float fTime, boolean bForce) {
		InputManager.instance.removeProcessor();

		mRoomTitleForm.hide();
		mAlarmForm.hide();
		mEmoticonForm.hide();
		mMenuForm.hide();
		mTargetForm.hide();
		mBasicInfoForm.hide();
		mChatForm.hide();
		mNoteForm.hide();

		mFadeImage.clearActions();
		mFadeImage.toFront();
		// When bForce is true, forms and input are still removed, but no fade is queued and
		// mCacheLoading is not set.
		if (bForce==false) {
			mFadeImage.addAction(Actions.sequence(Actions.alpha(0), Actions.show(), Actions.alpha(1, fTime), Actions.run(new Runnable() {
				@Override
				public void run() {
					mCacheLoading = true;
				}
			})));
		}
	}
	
	public boolean isFading() {
		// This is also true while a blackIn or blackOut sequence is still running, not just for
		// fades.
		return mFadeImage.getActions().size>0;
	}

	public void blackIn() {
		mFadeImage.toFront();
		mFadeImage.clearActions();
		mFadeImage.addAction(Actions.sequence(Actions.show(), Actions.alpha(0.5f)));
		mTargetForm.hide();
		mBasicInfoForm.toDetailUI();
		mBasicInfoForm.show();
	}

	public void blackOut() {
		if (mBasicInfoForm.simpleMode == true)
			mBasicInfoForm.toSimpleUI();
		mFadeImage.clearActions();
		mFadeImage.addAction(Actions.sequence(Actions.alpha(0), Actions.hide()));
	}

	public void showMenu(boolean show) {
		if(show) {
			mMenuForm.show();
		} else {
			mMenuForm.hide();
		}
		// Clears stage scroll focus so the stage does not keep the scroll focus it had when the
		// menu was toggled.
		SogonSogonApp.instance.getStage().setScrollFocus(null);
	}
	
	public void changeMapMode(ARAMapObject.eMapMode e) {
		mMap.mapMode = e;
	}

	/**
	 * 맵 변경시 렌더링/입력 중지
	 */
	void onChangeMap() {
		if (BoatScoreWindow.live != null && BoatScoreWindow.live.isVisible())
			BoatScoreWindow.live.hide();
		
		if (DefenseScoreWindow.instance != null && DefenseScoreWindow.instance.isVisible())
			DefenseScoreWindow.instance.hide();
		
		fadeOut(0, false);

		// 입력 중지
		if(PlayerObject.instance!=null)
			PlayerObject.instance.getInputAdapter().setEnable(false);
		if(NetUtil.instance!=null)
			NetUtil.instance.clearMove();
		
		// 다이얼로그 / 채팅 고정
		SogonSogonApp.instance.hideInputDialog();
		SogonSogonApp.instance.hideConfirmDialog();
		mChatForm.updateUI(false);
		
		// 배경음 중지
		if(mCurrentMusic!=null) {
			if(mCurrentMusic.isPlaying())
				mCurrentMusic.stop();
			mCurrentMusic = null;
		}
		
		// 개체 초기화
		for(int i=mObjects.size-1; i>=0; i--) {
			RenderObject so = mObjects.get(i);
			// 사용자 개체는 초기화 안함
			if(so instanceof UserObject)
				continue;
			so.dispose();
		}
		mObjectMap.clear();
		mObjects.clear();
		// 사용자 초기화
		UserManager.instance.clearAll();
		SpriteManager.instance.clearQueues();
		// Stays false until changeMap or changeDynamicMap finishes loading.
		mMapLoaded = false;
	}

	static Music getRandomBGM() {
		int newBgm = 1;
		// Values of 5 and up pick sounds/bgm02.mp3, lower values pick bgm01.mp3. The "0%d" pattern
		// only gives these names for single-digit numbers.
		if (RandomUtil.nextInt(10) >= 5)
			newBgm = 2;
		Music music;
		try {
			music = Gdx.audio.newMusic(ResourceUtil.createFileHandle(String.format("sounds/bgm0%d.mp3", newBgm)));
		} catch (GdxRuntimeException e) {
			e.printStackTrace();
			// If loading fails this returns null, and the caller then plays nothing.
			music = null;
		}
		return music;
	}
	
	public void playNewBGM() {
		// Returns before stopping the current music, so with near-zero volume the old track keeps
		// its state.
		if(UserPref.instance.bgmVolume<0.01f)
			return;
		if(mCurrentMusic!=null)
			mCurrentMusic.stop();

		String bgm_norandom = "";
		// These map ids get a fixed track. Any other id gets a random one.
		if (mLoadMapID.compareTo("dd01") == 0)
			bgm_norandom = "bgm_dun.mp3";
		else if (mLoadMapID.compareTo("tomb") == 0)
			bgm_norandom = "bgm_dun.mp3";
		else if (mLoadMapID.compareTo("forest") == 0)
			bgm_norandom = "bgm_for.mp3";
		else if (mLoadMapID.compareTo("town") == 0 || mLoadMapID.compareTo("city") == 0)
			bgm_norandom = "bgm_town.mp3";

		if (bgm_norandom.isEmpty() == true) {
			mCurrentMusic = getRandomBGM();
		} else {
			try {
				mCurrentMusic = Gdx.audio.newMusic(ResourceUtil.createFileHandle("sounds/" + bgm_norandom));
			} catch (GdxRuntimeException e) {
				e.printStackTrace();
			}
		}
		if (mCurrentMusic != null) {
			mCurrentMusic.setVolume(UserPref.instance.bgmVolume);
			mCurrentMusic.setLooping(true);
			mCurrentMusic.play();
		}
	}

	long timerBgm = 5;
	
	/**
	 * 기본 맵 변경
	 * @param mapid
	 */
	void changeMap(String mapid) {
		// 맵 해제 후 정리
		mMap.dispose();
		// The scene object and sprite caches are cleared before loading, so the new map does not
		// reuse the old map's entries.
		ResourceManager.instance.clearSceneObjectData();
		ResourceManager.instance.clearSpriteAnimations();
			
		// 맵 데이터 로딩
		mMap.load("map/", mapid, SogonSogonApp.instance.mSpec!=SogonSogonApp.eSPEC.LOW);
		mMap.setParams(ARAMapObject.eMapType.MT_NORMAL, false, "", "", "");
		changeMapMode(ARAMapObject.eMapMode.MM_ALLDRAW);
		eLayerKind eSky = GameScreen2.instance.getCurrentSky();
		mMap.changeSkyLayer(eSky);
		// 스크롤 및 기본 행동
		mMap.scrollTo(mPlayer.worldPos, false);
		// Reapplies the player's current position against the newly loaded map.
		mPlayer.setWorldPos(mPlayer.worldPos.x, mPlayer.worldPos.y);
		NetUtil.instance.clearMove();
		mPlayer.clearAction();
		mPlayer.setAction(eAction.ACT_STAND);

		// BGM 플레이
		timerBgm = 5;
		// 맵 로딩 완료 시점 기록
		mMapLoaded = true;
	}
	
	/**
	 * 변형 맵 변경
	 * @param sMapID
	 */
	void changeDynamicMap(String sMapID, int nWidth, int nHeight, String sWallCode, String sMatCode, String sThemeCode, String sReserved2, String sOwner, boolean enableEdit, String sComment) {
		// 맵 해제 후 정리
		mMap.dispose();
		ResourceManager.instance.clearSceneObjectData();
		ResourceManager.instance.clearSpriteAnimations();
		// 새 데이터로 세팅
		mMap.init(nWidth, nHeight, true);
		mMap.setParams(ARAMapObject.eMapType.MT_HOME, enableEdit, sThemeCode, sOwner, sComment);
		changeMapMode(ARAMapObject.eMapMode.MM_ALLDRAW);
	
		// 맵 데이터 로딩
		mMap.loadTiles("map/", "home");
		mMap.loadTheme("map/", true);
	
		// 서버 개체 복구
		mMap.reinstallServerObjects();

		// 하늘 변경: 작은 집
		eLayerKind eSky = eLayerKind.LAYER_SKY1;
		mMap.changeSkyLayer(eSky);
		// 스크롤 및 기본 행동
		mMap.scrollTo(mPlayer.worldPos, false);
		mPlayer.setWorldPos(mPlayer.worldPos.x, mPlayer.worldPos.y);
		// 방제/타이틀 설정
		timerBgm = 3;
		mRoomTitleForm.setRoomText(sOwner, sComment);
		// 맵 로딩 완료 시점 기록
		mMapLoaded = true;
	}
	
	/**
	 * 전체 잔디색 변경
	 * @param code
	 */
	void changeMatTile(String code) {
		ARAMapLayer fieldlayer;
		ARAMapLayerCell cell;
		
		// 지형 변경...
		fieldlayer = mMap.getLayer(eLayerKind.LAYER_FIELD);
		SpriteInfo tileSprite1 = mMap.tileSprites.getSprite(code+"_01");
		SpriteInfo tileSprite2 = mMap.tileSprites.getSprite(code+"_02");
		// If either variant sprite is missing, nothing is changed, so the two variants are never
		// mixed with old tiles.
		if(tileSprite1==null || tileSprite2==null)
			return;
		// Every row from 14 down gets the grass tile, alternating by column: even columns use
		// code_01 and odd columns use code_02. Cells are stored row by row, so with width 20, row
		// 14 column 3 is index 283 and gets _02.
		for (int i = 14; i < mMap.getHeight(); i++) {
			for (int j = 0; j < mMap.getWidth(); j++) {
				int npos = mMap.getWidth() * i + j;
				cell = fieldlayer.Cells.get(npos);
				if (cell != null) {
					if((j%2)==0)
						cell.tileID[0] = tileSprite1.id;
					else
						cell.tileID[0] = tileSprite2.id;
				}
			}
		}
	}
	
	/**
	 * 담장 타일 변경
	 * @param code
	 */
	void changeWallTile(String code) {
		ARAMapLayer fieldlayer;
		ARAMapLayerCell cell;
		// 지형 변경...
		fieldlayer = mMap.getLayer(eLayerKind.LAYER_FIELD);
		SpriteInfo wallSprite = mMap.tileSprites.getSprite(code);
		if(wallSprite==null)
			return;
		for(int i=0; i<mMap.getWidth(); i++) {
			// Only row 13 is changed. With width 20 that is indices 260 to 279, the row just above
			// where changeMatTile starts.
			int npos = mMap.getWidth()*13 + i;
			cell = fieldlayer.Cells.get(npos);
			if(cell!=null) {
				cell.tileID[0] = wallSprite.id;
				cell.blockTile = true;
			}
		}
	}
	
	/**
	 * 플레이어 개체 애니메이션 행동
	 * 
	 * @param x
	 * @param y
	 */
	void updatePlayer(float x, float y, eDirection dir, int action) {
		eAction act = eAction.ACT_STAND;
		ActionTable.ActionData actiondata = ActionTable.instance.getID(action);
		if (actiondata != null) {
			// The table's code is used directly as an index into eAction, so a code outside its
			// range throws. An unknown action id falls back to standing.
			act = eAction.values()[actiondata.code];
		}

		mPlayer.setMapObject(mMap, null);
		
		mMap.scrollTo(new Vector2(x, y), false);
		mPlayer.setWorldPos(x, y);
		mPlayer.initAction(act, dir);
		mPlayer.getInputAdapter().setEnable(true);
		mPlayer.showAwayBoard(false, "");
		
		// This check prevents the player from being added to mObjects twice.
		if (mObjectMap.containsKey(mPlayer.objectID) == false) {
			mObjectMap.put(mPlayer.objectID, mPlayer);
			mObjects.add(mPlayer);
		}
		
		fadeIn(1.2f);
	}

	/**
	 * 플레이어 개체 보기
	 * @param uid
	 * @param level
	 * @param x
	 * @param y
	 * @param dir
	 * @param action
	 */
	void showPlayer(int uid, String name, int emblem, String typecode, eGender gender, int level, int exp, int color, float x, float y, eDirection dir,
			int action, int money1, int money2, int heartstatus, int[] hearts, String comment, String[] bodyitems, String[] wearitems, String transCode, int transColor
			, String sTitle, String nFamily, String sFamily, int nFamilyColor, int nBadge, int nRainbow) {
		// Runs only when the uid is not registered yet. Otherwise it only logs a message and no
		// fade-in happens.
		if(mObjectMap.get(uid)==null) {
			eAction act = eAction.ACT_STAND;
			ActionTable.ActionData actiondata = ActionTable.instance.getID(action);
			if (actiondata != null) {
				act = eAction.values()[actiondata.code];
			}

			// The player object is disposed and then rebuilt in place, not replaced.
			mPlayer.dispose();
			
			mPlayer.setMapObject(mMap, null);
			mPlayer.setRewardUI(mRewardEffectButton);
			mPlayer.createUI(mHeadNameButton, mHeadBubbleButton, mLevelUpImage, mTouchBalloonButton, mAwayBoardButton, mShopBoardButton, mStickerButton);

			mPlayer.setTitle(sTitle, nFamily, sFamily, nFamilyColor, nBadge);
			mPlayer.setProperty(uid, name, emblem, gender, level, color, nRainbow);
			mPlayer.setPlayerProperty(heartstatus, exp, comment);
			mPlayer.setMoney(money1, money2);
			mPlayer.setHeart(hearts);
			mPlayer.setTransformBody(transCode, transColor, false);
			int i;
			for(i=0; i<bodyitems.length; i++) {
				String params[] = ParseUtil.getTokens(bodyitems[i], ":");
				// Entries with fewer than three ':' tokens are skipped without any message.
				if(params.length<3)
					continue;
				mPlayer.setBodyItem(ParseUtil.toInt(params[0]), params[1], ParseUtil.toInt(params[2]));
			}
			for(i=0; i<wearitems.length; i++) {
				String params[] = ParseUtil.getTokens(wearitems[i], ":");
				if(params.length<3)
					continue;
				// The token count picks the format: 3 to 6 tokens use default options, 7 or 8 use
				// tokens 5 and 6 as the last two values, and 9 or more use all of them. For
				// example, "a:b:c:d:e:f:g" has 7 tokens. The check for 9 or more must come before
				// the check for 7 or more.
				if(params.length<7) {
					mPlayer.setEquipItem(ParseUtil.toInt(params[0]), params[1], ParseUtil.toInt(params[2]), "0", 0, "0", 0, 0, 0);
				} else if(params.length>=9) {
					int topt = ParseUtil.toInt(params[7]);
					mPlayer.setEquipItem(ParseUtil.toInt(params[0]), params[1], ParseUtil.toInt(params[2]),
							params[3], ParseUtil.toInt(params[4]),
							params[5], ParseUtil.toInt(params[6]), topt, ParseUtil.toInt(params[8]));
				} else if(params.length>=7) {
					int topt = ParseUtil.toInt(params[5]);
					mPlayer.setEquipItem(ParseUtil.toInt(params[0]), params[1], ParseUtil.toInt(params[2]),
							params[3], ParseUtil.toInt(params[4]),
							"0", 0,
							topt, ParseUtil.toInt(params[6]));
				}
			}
			// 초기 행동 시키기
			mMap.scrollTo(new Vector2(x, y), false);
			mPlayer.setWorldPos(x, y);
			mPlayer.initAction(act, dir);
			mPlayer.getInputAdapter().setEnable(true);
			mBasicInfoForm.updateUI();
			mChatForm.updateUI(false);

			// 사용자 개체 설정 및
			mObjectMap.put(uid, mPlayer);
			mObjects.add(mPlayer);
			
			// 친구 목록 보기
			NetUtil.instance.sendFriendList();

			fadeIn(1.2f);
		} else {
			System.out.println("showPlayer () failed. player already exist");
		}
	}

	/**
	 * UID 유저 개체 얻기: 반드시 ID 확인해야함..
	 * @param uid
	 */
	public UserObject getUserObject(int uid) {
		RenderObject obj = mObjectMap.get(uid);
		// Returns null both when the uid is absent and when it belongs to a different kind of
		// object.
		if(obj==null || (obj instanceof UserObject)==false) {
			obj = null;
		}
		return (UserObject)obj;
	}

	/**
	 * 이름으로 유저 개체 검색하기
	 * @param uname
	 */
	public UserObject getUserObject(String uname) {
		// This is a linear scan with an exact, case-sensitive match, and it returns the first user
		// found.
		for(RenderObject ro : mObjects) {
			if(ro instanceof UserObject) {
				if(((UserObject)ro).objectName.compareTo(uname)==0)
					return ((UserObject)ro);
			}
		}
		return null;
	}
	
	NPCObject getNPCObject(int uid) {
		RenderObject obj = mObjectMap.get(uid);
		if(obj==null || (obj instanceof NPCObject)==false) {
			obj = null;
		}
		return (NPCObject)obj;
	}
	
	CharacterObject getCharacterObject(int uid) {
		RenderObject obj = mObjectMap.get(uid);
		if(obj==null || (obj instanceof CharacterObject)==false) {
			obj = null;
		}
		return (CharacterObject)obj;
	}
	
	SceneObject getSceneObject(int uid) {
		RenderObject obj = mObjectMap.get(uid);
		if(obj==null || (obj instanceof SceneObject)==false) {
			obj = null;
		}
		return (SceneObject)obj;
	}

	/**
	 * 사용자 개체 보기
	 * @param ausd
	 */
	void showUser(UserManager.UserShowData ausd) {
		eAction act = eAction.ACT_STAND;
		ActionTable.ActionData adata = ActionTable.instance.getID(ausd.nAction);
		if (adata != null) {
			act = eAction.values()[adata.code];
		}

		// UID를 갖는 개체 검색, 없으면 생성
		UserObject user = getUserObject(ausd.nUID);
		if(user==null) {
			user = new UserObject();
			user.setMapObject(mMap, null);
			user.setRewardUI(mRewardEffectButton);
			user.createUI(mHeadNameButton, mHeadBubbleButton, mLevelUpImage, mTouchBalloonButton, mAwayBoardButton, mShopBoardButton, mStickerButton);
			mObjectMap.put(ausd.nUID, user);
			mObjects.add(user);
		}
		
		user.setTitle(ausd.sTitle, ausd.sFamilyCode, ausd.sFamily, ausd.nFamilyColor, ausd.nBadge);
		user.setProperty(ausd.nUID, ausd.sNickName, ausd.nEmblem, ausd.nGender, ausd.nLevel, ausd.nColor, ausd.nRainbow);
		user.setTransformBody(ausd.sTransCode, ausd.nTransColor, false);
		
		// 신체 모두 제거
		user.clearBodys();
		user.clearEquips();
		// 신체 설정
		int i;
		for(i=0; i<ausd.sBodyItems.length; i++) {
			String params[] = ParseUtil.getTokens(ausd.sBodyItems[i], ":");
			if(params.length<3)
				continue;
			user.setBodyItem(ParseUtil.toInt(params[0]), 
					params[1], ParseUtil.toInt(params[2]));
		}
		// Wear items here always get default options, unlike in showPlayer.
		for(i=0; i<ausd.sWearItems.length; i++) {
			String params[] = ParseUtil.getTokens(ausd.sWearItems[i], ":");
			if(params.length<3)
				continue;
			user.setEquipItem(ParseUtil.toInt(params[0]), 
					params[1], ParseUtil.toInt(params[2]),
					"0", 0, "0", 0, 0, 0);
		}
		
		// 위치와 방향/행동에 따라 개체 구성
		user.setWorldPos(ausd.nX, ausd.nY);
		user.initAction(act, ausd.nDir);
		user.showAwayBoard(ausd.nAwayShow==1, ausd.sAwayText);
		user.showShopBoard(ausd.nShopShow==1, ausd.sShopText);
	}
}
