package com.prinolor.scenes.main;
import com.prinolor.SogonSogonApp;
import com.prinolor.Wire;
import com.prinolor.avatar.NPCObject;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.avatar.SceneObject;
import com.prinolor.avatar.UserObject;
import com.prinolor.biscuit.AuctionForm;
import com.prinolor.biscuit.BoatScoreWindow;
import com.prinolor.biscuit.CacheSpriteTexture;
import com.prinolor.biscuit.CacheTexture;
import com.prinolor.biscuit.DaysForm;
import com.prinolor.biscuit.DefenseScoreWindow;
import com.prinolor.common.RenderObject;
import com.prinolor.common.eAction;
import com.prinolor.map.ARAMapObject;
import com.prinolor.net.NetUtil;
import com.prinolor.queue.UserManager;
import com.prinolor.scenes.CameraForm;
import com.prinolor.scenes.CoupleInfoForm;
import com.prinolor.scenes.FriendsForm;
import com.prinolor.scenes.HomeInfoForm;
import com.prinolor.scenes.MissionCompleteForm;
import com.prinolor.scenes.NoteForm;
import com.prinolor.scenes.PhotoForm;
import com.prinolor.scenes.PlayerInfoForm;
import com.prinolor.scenes.QuizForm;
import com.prinolor.scenes.SelectFriendForm;
import com.prinolor.scenes.ShareMissionForm;
import com.prinolor.scenes.cash.MoreStarForm;
import com.prinolor.scenes.common.GDXScreen;
import com.prinolor.scenes.items.InventoryForm2;
import com.prinolor.scenes.shop.ShopForm;
import com.prinolor.scenes.start.LoginScreen;
import com.prinolor.scenes.trade.DealForm;
import com.prinolor.util.HTUtil;
import com.prinolor.util.InputManager;
import com.prinolor.util.MOUtil;
import com.prinolor.util.PhotoUtil;
import com.prinolor.util.SafeTouch;
import com.prinolor.util.ScreenUtil;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.viewport.Viewport;

public class GameScreen implements GDXScreen, InputProcessor {
	private long drawmapmaxTime = 0;			// render for map
	private long drawcharmaxTime = 0;			// render for character
		
	private FrameBuffer mFB = null;
	private TextureRegion mFBRegion = null;
	private ARAMapObject mMap = null;
	private PlayerObject mPlayer = null;

	private IntMap<RenderObject> mObjectMap = new IntMap<RenderObject>();		// uid:obj
	private Array<RenderObject> mObjects = new Array<RenderObject>();
	
	private MenuForm mMenuForm = null;
	private PlayerInfoForm mPlayerInfoForm = null;
	private InventoryForm2 mInventoryForm2 = null;
	private ShopForm mShopForm = null;
	private ChatForm mChatForm = null;
	private NoteForm mNoteForm = null;
	private FriendsForm mFriendsForm = null;
	private EmoticonForm mEmoticonForm = null;
	private AlarmForm mAlarmForm = null;
	private SelectFriendForm mSelectFriendForm = null;
	private TargetForm mTargetForm = null;
	private BasicInfoForm mBasicInfoForm = null;
	private MissionCompleteForm mMissionCompleteForm = null;
	private CoupleInfoForm mCoupleInfoForm = null;
	private CameraForm mCameraForm = null;
	private HomeInfoForm mHomeInfoForm = null;
	private DealForm mDealForm = null;
	private MoreStarForm mMoreStarForm = null;

	private StringToastForm mToastForm = null;
	private StringShoutForm mShoutForm = null;
	
	private Image mFadeImage = null;			// for screen fade-in/out
	
	private float mZoomTarget = 1.0f;
	private float mZoomCurrent = 1.0f;
	
	private boolean mCacheLoading = false;			// procces each 1 frame for loading screen
	private boolean mMapLoading = false;
	private boolean mMapLoaded = true;
	
	private boolean mLoadMapIsDynamic = false;		// last map changed info : if not dynamic, see below keys
	private String mLoadMapID = "";						// 사용자 MapID (Main, Road등) BG MapID는 INI의 Model, Path를 MapID로 사용
	private int mLoadMapWidth = 0;						// 0~4분획의 Width
	private int mLoadMapHeight = 0;						// 0~4분획의 Height
	private String mLoadMapWallCode = "";			// "Plain,A,1" 형태로 Wall Code(타입,텍스처,배율)
	private String mLoadMapMatCode = "";			// "Concrete,A" 형태로 바닥  코드(타입,텍스처)	
	private String mLoadMapThemeCode = "";			// "Forest" 형태로 테마 코드 (테마,0)
	private String mLoadMapReserved2 = "";			// "" 형태로 예약 코드
	private String mLoadMapOwner = "";				// Owner UserName : for Home
	private boolean mLoadMapEnableEdit = false;		// Owner가 편집할수 있는지 여부
	private String mLoadMapComment = "";		// 맵 설명	
	
	private Wire mWire = null;
	
	@Override public void show() {
		// The login screen is disposed as soon as this screen is shown.
		LoginScreen.instance.dispose();
	}
	
	@Override public void hide() {
	}

	private long lastSec = 0;
	long lastSec20 = 0;   // for 0.02sec
	long lastSec100 = 0; // for 0.1sec

	float mZoomInit = 1.0f;				// for pinch zoom (two finger)
		
	long mRunningSecs = 0;			// 실행된 seconds
	boolean bHackDetect = false;

	void systemIdle() {
		systemLoad.start();
		float playerX = PlayerObject.instance.getScreenX();
        // Walks from the end so that removing an entry from mObjects does not shift entries not
        // yet visited. Only horizontal screen distance counts; 1280 is the cutoff.
        for (int i = mObjects.size - 1; i >= 0; i--) {    // 일정거리 이상  멀어지면 삭제
			RenderObject ro = mObjects.get(i);
			if (ro instanceof UserObject) {
				UserObject uobj = (UserObject)ro;
                float userX = uobj.getScreenX();
                if (Math.abs(playerX - userX) > 1280.0f) {
					removeObject(uobj.objectID, uobj);
				}
			}
		}
		
		if (PlayerObject.instance != null && PlayerObject.instance.getAction() != eAction.ACT_MOVE && UserManager.instance != null) {     // 멈추면 다음 ActionQueue가 처리됨
			UserManager.UserShowData showData = UserManager.instance.get();
			if (showData != null) {
				UserObject uo = getUserObject(showData.nUID);
				if (uo != null) {
					uo.setTransformBody("", 0, true);
				}
			}
		}
		
		systemLoad.add();
	}		
	
	private void every1s(long delta) {
		this.mRunningSecs += delta;
		// Detection is re-armed only when the running total lands exactly on a multiple of 30,
		// e.g. 30 or 60; a delta that steps over that mark leaves it off until the next one.
		if (this.mRunningSecs % 30 == 0) {			// 매 30sec마다
			this.bHackDetect = false;     // enable detect
		}
		
		if (mAlarmForm != null) {
			mAlarmForm.every1s();
		}

		// Deal, shop and more-star forms are assumed non-null here; the others are checked first.
		if (this.mDealForm.isVisible()) {
			this.mDealForm.every1s();
		}
		
		if (this.mShopForm.isVisible()) {
			this.mShopForm.every1s();
		}
		
		if (this.mMoreStarForm.isVisible()) {
			this.mMoreStarForm.every1s();
		}
		
		if (DaysForm.live != null && DaysForm.live.isVisible()) {
			DaysForm.live.every1s();
		}
		
		if (BroadWriteForm.live != null) {
			BroadWriteForm.live.every1s();
		}

		if (DefenseScoreWindow.instance != null && DefenseScoreWindow.instance.isVisible()) {
			DefenseScoreWindow.instance.every1s();
		}
		
		if (QuizForm.live != null && QuizForm.live.isVisible()) {
			QuizForm.live.every1s();
		}
		
		// After one mismatch is reported, bHackDetect stays true, so no further reports are sent
		// until the next 30-second re-arm.
		if ( !this.bHackDetect && PlayerObject.instance != null && mWire != null) {
			if ( !mWire.check(0, PlayerObject.instance.mMoneyFake)) {
				this.bHackDetect = true;
				NetUtil.instance.sendFAKEMONEY(PlayerObject.instance.mMoneyFake);				
			}
			
			if ( !mWire.checkHeart(PlayerObject.instance.getHearts())) {
				this.bHackDetect = true;
				NetUtil.instance.sendFAKEHEART(PlayerObject.instance.getHearts());								
			}
		}
		
		if (CacheSpriteTexture.instance != null) {
			CacheSpriteTexture.instance.every1s();
		}

		// timerBgm counts down once per second and 0 means idle; from the initial 5 the music
		// starts about four ticks later, when the value reaches 1.
		if (this.timerBgm >= 2) {
			this.timerBgm -= 1;
		} else if (this.timerBgm == 1) {
			this.playNewBGM();
			this.timerBgm = 0;
		}
	}
				
	private void every100ms(long delta) {     // for 0.1sec		
		if( BoatScoreWindow.live != null && BoatScoreWindow.live.isVisible() ) {
			BoatScoreWindow.live.every100ms(delta);
		}
		
		// Walks backwards because removeIndex shifts later entries. A value of n removes the
		// object after n+1 ticks, e.g. 3 means about 400 ms.
		for (int i = hideQueue.size - 1; i >= 0; i--) {
			int value = hideQueue.getValueAt(i);
			if( value > 0 ) {
				hideQueue.setValue(i, value - 1);	// count down
			} else {
				int key = hideQueue.getKeyAt(i);
				RenderObject obj = mObjectMap.get(key);
				if (obj != null) {
					removeObject(key, obj);
				}
				hideQueue.removeIndex(i);
			}
		}
			
		if (CacheSpriteTexture.instance != null) {
			CacheSpriteTexture.instance.every100ms(1);
		}
		
		if (CacheTexture.instance != null) {
			CacheTexture.instance.every100ms(1);
		}
	}

	/**
	 * Only 0 to 4 decimal places are handled; any other Rpl returns the value unchanged.
	 * Round(1.23456f, 2) gives 1.23.
	 */
	public static float Round(float Rval, int Rpl) {
		float p = (float)Math.pow(10,Rpl);
		switch (Rpl) {
			case 0:
				Rval = (float)Math.round(Rval);
				break;
			case 1:
				Rval = (float)Math.round(Rval*p)/p;
				break;
			case 2:
				Rval = (float)Math.round(Rval*p)/p;
				break;
			case 3:
				Rval = (float)Math.round(Rval*p)/p;
				break;
			case 4:
				Rval = (float)Math.round(Rval*p)/p;
				break;
			default:
				break;
		}

		return Rval;
	}
	
	@Override public void update(float delta) {
		// While set, the whole update is skipped, including message processing and timers.
		if (this.dontUpdate) {
			return;
		}
		
		if (this.bRunInputDialog) {
			this.showInputPutForm();
		}
		
		// Time is bucketed by integer division, so each handler runs once per new bucket and gets
		// the number of buckets that passed, e.g. a 250 ms stall gives every100ms a delta of 2 or
		// 3.
		long cur = System.currentTimeMillis();
		long cur20 = cur / 20;      // 0.02sec
        if( cur20 != this.lastSec20) {
        	// systemIdle is skipped while the load counter is at 200 or more, but the counter is
        	// still decreased every 20 ms bucket so idle work resumes later.
        	if (this.systemLoad.load < 200) {
        		this.systemIdle();
        	}
        	this.systemLoad.decrease();

            this.lastSec20 = cur20;
        }
				
        long cur100 = cur / 100;    // 0.1sec
        if( cur100 != this.lastSec100) {
            this.every100ms(cur100 - this.lastSec100);
            this.lastSec100 = cur100;
        }

		long cur1 = cur / 1000;		// 1.0sec
		if (cur1 != this.lastSec) {
			this.every1s(cur1 - this.lastSec);
			this.lastSec = cur1;
		}
		
		if (NetUtil.instance != null && !NetUtil.instance.closed) {
			// Messages are drained only while a map is loaded; a false result from processMessage
			// stops the loop and leaves later messages for the next frame.
			while (mMapLoaded) {
				String text = NetUtil.instance.getMessage();
				if (text == null) {
					break;
				} else {
					boolean ok = processMessage(text);
					if ( !ok) {
						break;
					}
				}
			}
		}

		int touchcount = 0;
		for (int i = 0; i<3; i++) {
			if (Gdx.input.isTouched(i)) {
				touchcount++;
			}			
		}		
		
		// Only pointers 0 to 2 are counted; three fingers reset the zoom target to mZoomInit.
		if (touchcount == 3) {			// 3 touches
			mZoomTarget = mZoomInit;
		} else if (touchcount == 2) {		// 2 touches -> zoom calculate...
			Vector2 v1 = new Vector2(Gdx.input.getX(0), Gdx.input.getY(0));
			Vector2 v2 = new Vector2(Gdx.input.getX(1), Gdx.input.getY(1));
			Vector2 vCurrent = v2.cpy();
			vCurrent.sub(v1);
			
			// The second span is built by adding this frame's deltas to both points, and zoom
			// steps only when the two spans differ by more than 10 pixels.
			v1.x += Gdx.input.getDeltaX(0);
			v1.y += Gdx.input.getDeltaY(0);
			v2.x += Gdx.input.getDeltaX(1);
			v2.y += Gdx.input.getDeltaY(1);
			Vector2 vPrevious = v2.cpy();
			vPrevious.sub(v1);

			if (Math.abs(vCurrent.len() - vPrevious.len()) > 10) {
				if (vCurrent.len() > vPrevious.len()) {
					this.scrolled(1);
				} else if (vCurrent.len() < vPrevious.len()) {
					this.scrolled(-1);
				}
			}
		}
				
		if (this.mZoomCurrent != this.mZoomTarget) {
			float oldZoom = mZoomCurrent;
			// Eases toward the target by 3*delta of the remaining gap, e.g. 1.0 toward 2.0 at
			// delta 0.016 gives 1.048.
			float fDelta = (mZoomTarget - mZoomCurrent)*delta*3;		// delta * speed
			mZoomCurrent += fDelta;			// zoom increase : original

			mZoomCurrent = Round(mZoomCurrent, 4);
			
			// If rounding to 4 places cancels the step, the target snaps to the current value so
			// easing stops instead of repeating forever.
			if (oldZoom == mZoomCurrent) {
				mZoomTarget = mZoomCurrent;
			}
			
			// Clamps an overshoot from a large delta so the zoom never passes the target.
			if (fDelta > 0 && mZoomCurrent > mZoomTarget) {
				mZoomCurrent = mZoomTarget;
			} else if (fDelta < 0 && mZoomCurrent < mZoomTarget) {
				mZoomCurrent = mZoomTarget;
			}
			
			InputManager.zoomValue = mZoomCurrent;	
		}
		
		this.mPlayer.update(delta);
		
		for (RenderObject obj: mObjects) {		// 등록된 object 순서대로 update
			if (obj != mPlayer) {
				obj.update(delta);
			}
		}
		
		if (this.mMap != null) {
			this.mMap.update(delta);
		}

		// Focus follows the player with a fixed offset of 18 and 100, flipping y from screen to
		// camera space.
		InputManager.zoomFocus.set(
			this.mPlayer.screenPos.x + 18,
			this.getHeight() - this.mPlayer.screenPos.y + 100 );
		
		mAlarmForm.update(delta);
		mInventoryForm2.update(delta);
		if (this.mShopForm != null) {
			this.mShopForm.update(delta);
		}
		mPlayerInfoForm.update(delta);
		mBasicInfoForm.update(delta);
		mFriendsForm.update(delta);
		mMissionCompleteForm.update(delta);
		mSelectFriendForm.update(delta);
		
		mToastForm.update(delta);
		mShoutForm.update(delta);

		mChatForm.update(delta);
		mNoteForm.update(delta);
		mCoupleInfoForm.update(delta);
		mCameraForm.update(delta);
		
		if (ShareMissionForm.instance != null) {
			ShareMissionForm.instance.update(delta);
		}

		if (AuctionForm.live != null) {
			AuctionForm.live.update(delta);
		}
		
		if (PhotoForm.live != null) {
			PhotoForm.live.update(delta);
		}

		MOUtil.instance.update(delta);
		HTUtil.instance.update(delta);
		
		// show fps text
		int fps = Gdx.graphics.getFramesPerSecond();
		if (Command.instance.showFPS) {
			long curTime = System.currentTimeMillis();
			// Reports once every 3 seconds and resets the peak draw times so each report covers
			// only its own window.
			if (curTime >= Command.instance.showFPSTime + 3000) {
				ChatForm.instance.addText("", String.format(">> fps:%d mdt:%dms cdt:%dms", fps, this.drawmapmaxTime, this.drawcharmaxTime), Color.rgb888(Color.YELLOW));
				this.drawmapmaxTime = 0;
				this.drawcharmaxTime = 0;

				Command.instance.showFPSTime = curTime;
			}
		}
		
		if (Command.instance.showCache) {
			long curTime = System.currentTimeMillis();
			// Reports the cache size once every 5 seconds.
			if (curTime >= Command.instance.showCacheTime + 5000) {
				int size = CacheSpriteTexture.instance.getSize();
				ChatForm.instance.addText("", String.format(">> cache:%d", size), Color.rgb888(Color.YELLOW));
				Command.instance.showCacheTime = curTime;
			}
		}
	}

	@Override public void preRender(OrthographicCamera camera, SpriteBatch sb, float delta) {}			// 1st
	
	@Override public void render(OrthographicCamera camera, SpriteBatch sb, float deltaTime) {
		// Nothing is drawn until resize has created the frame buffer.
		if (this.mFB != null) {
			this.mFB.begin();
			Gdx.gl.glClearColor(0, 0, 0, 1);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
			Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);

			Stage stage = SogonSogonApp.instance.getStage();
			Viewport viewport = stage.getViewport();
			viewport.apply();
			
			// First pass: the map and overlays are drawn into the frame buffer at zoom 1 with the
			// camera centred on the screen.
			camera.zoom = 1.0f;
			camera.position.set(this.getWidth() / 2.0f, this.getHeight() / 2.0f, 1.0f);		// camera position setting
			camera.viewportWidth = this.getWidth();			// camera viewport
			camera.viewportHeight = this.getHeight();
			camera.update();			// camera update matrix
			sb.setProjectionMatrix(camera.combined);			// sprite batch projectionMatrix -> combined에 파라매터가 들어있음
			sb.begin();

			if (this.mMap != null) {
				this.mMap.render(camera, sb, deltaTime);
			}			

			if (MOUtil.instance != null) {
				MOUtil.instance.render(camera, sb, deltaTime);
			}
			if (HTUtil.instance != null) {
				HTUtil.instance.render(camera, sb, deltaTime);
			}
			
			if (PhotoUtil.instance != null) {
				PhotoUtil.instance.render(camera, sb, deltaTime);
			}
			
			sb.end();
			this.mFB.end();
			
			// Offsets are 0 while the buffer matches the screen size, which resize ensures.
			float offsetx = (this.getWidth() - this.mFBRegion.getRegionWidth()) / 2.0f;
			float offsety = (this.getHeight() - this.mFBRegion.getRegionHeight()) / 2.0f;
			
			// Second pass: the buffer is drawn as one image through the zoomed camera centred on
			// the player focus, so zoom scales the whole scene.
			camera.zoom = InputManager.zoomValue;			// mZoom value
			camera.position.set( InputManager.zoomFocus.x + offsetx, InputManager.zoomFocus.y + offsety, 1.0f );
			camera.viewportWidth = this.getWidth();
			camera.viewportHeight = this.getHeight();
			camera.update();
			sb.setProjectionMatrix(camera.combined);			// sprite batch projectionMatrix
            sb.begin();           // spritebatch
            sb.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            sb.draw(this.mFBRegion, offsetx, offsety);
            sb.end();
		}
	}

	@Override public void postRender(OrthographicCamera camera, SpriteBatch sb, float delta) 	{
		mAlarmForm.render(camera, sb, delta);
		mInventoryForm2.render(camera, sb, delta);
		if (this.mShopForm != null) {
			this.mShopForm.render(camera, sb, delta);
		}
		mPlayerInfoForm.render(camera, sb, delta);
				
		mFriendsForm.render(camera, sb, delta);
		mSelectFriendForm.render(camera, sb, delta);
		
		mCoupleInfoForm.render(camera, sb, delta);
		
		if (PhotoForm.live != null) {
			PhotoForm.live.render(camera, sb, delta);
		}
			
		mBasicInfoForm.render(camera, sb, delta);
		
		// Loading runs over two frames: the cache flag only shows the connecting state and arms
		// mMapLoading, and the map change happens on the next postRender.
		if ( this.mMapLoading) {
			SogonSogonApp.instance.showConnecting(true);
            if (this.mLoadMapIsDynamic) {
                this.changeDynamicMap(this.mLoadMapID, this.mLoadMapWidth, this.mLoadMapHeight,
                        this.mLoadMapWallCode, this.mLoadMapMatCode, this.mLoadMapThemeCode, this.mLoadMapReserved2,
                        this.mLoadMapOwner, this.mLoadMapEnableEdit,
                        this.mLoadMapComment);
            } else {
                this.changeMap(this.mLoadMapID);
            }
                        
			// Scene objects register their cells again after the map is replaced.
			for (RenderObject ro: this.mObjects) {
				if (ro instanceof SceneObject) {
					SceneObject obj = (SceneObject)ro;
					obj.registCell();
				}
			}
			
			this.mMapLoading = false;			
			SogonSogonApp.instance.showConnecting(false);			
		} else if (this.mCacheLoading) {
			SogonSogonApp.instance.showConnecting(true);
			this.mCacheLoading = false;

			this.mMapLoading = true;			
			SogonSogonApp.instance.showConnecting(false);
		}
	}

	@Override public void resize(int w, int h) {
		if (this.mFadeImage != null) {
			this.mFadeImage.setSize(w, h);
			this.blackOut();
			ScreenUtil.move(this.mFadeImage, 8, 2, 0, 0, false);
		}

		if (mFB != null)	{
			// The old buffer is disposed before the new one is made so its GPU memory is freed on
			// every resize.
			mFB.dispose();
			mFB = null;
			mFBRegion = null;
		}

		mFB = new FrameBuffer(Pixmap.Format.RGBA8888, w, h, true);
		mFBRegion = new TextureRegion(mFB.getColorBufferTexture());
		// Frame buffer textures are stored upside down relative to screen space, so the region is
		// flipped vertically.
		mFBRegion.flip(false, true);
	}

	public boolean dontUpdate = false;
	
	@Override public void pause() {}

	@Override public void resume() {
    	// A fade-in still pending when the app resumes is completed at once.
    	if (this.runFadeIn) {
    		this.finalizeFadeIn();
    	}

	}

	private boolean bRunInputDialog = false;
	
	public void showInputPutForm() {
		// Runs from update after Enter or Space. Chat opens only once the input dialog is hidden,
		// and the flag is cleared either way, so a press while it is open is dropped.
		if (!InputDialogForm.instance.isVisible()) {		// 아직 안꺼졌으면 패스..
			CacheTexture.instance.clearAll();
					
			SogonSogonApp.instance.setChatMode(mChatForm, true, "");
		}
		
		this.bRunInputDialog = false;
	}
	
	@Override public boolean keyDown(int keycode) {
		// Only Enter and Space are consumed; other keys pass on.
		boolean result = true;	// swallow event		

		if (keycode == Keys.ENTER || keycode == Keys.SPACE) {	// enter or space
			this.bRunInputDialog = true;			
		} else {
			result = false;
		}
		
		return result;
	}

	@Override public boolean keyUp(int keycode) {return false;}

	@Override public boolean keyTyped(char character) {return false;}

	@Override public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Touches rejected by SafeTouch are swallowed so nothing below reacts.
		if ( !SafeTouch.live.isOk()) {
			return true;
		}		
		
		SogonSogonApp.instance.setChatMode(null, false, "");	
		this.mTargetForm.clearHide();
		
		if (this.mMenuForm.isVisible()) {
			this.mMenuForm.openMenu(false);
		}
			
		if (this.mEmoticonForm.isVisible()) {
			this.mEmoticonForm.showSelectUI(false);
		}
				
		float localX = screenX; 
		float localY = screenY; 
		Stage stage = SogonSogonApp.instance.getStage();		
		
		// Active MOUtil or HTUtil modes take every touch before the player or the map sees it.
		if (MOUtil.instance != null && MOUtil.instance.isRunning()) {
			MOUtil.instance.touchDown(stage, screenX, screenY, pointer, button);
			return true;
		}
		
		if (HTUtil.instance != null && HTUtil.instance.isRunning()) {
			HTUtil.instance.touchDown(stage, screenX, screenY, pointer, button);
			return true;
		}
		
		// While play is disabled the player object gets the touch first, and only a handled touch
		// stops here.
		if ( !PlayerObject.instance.enablePlay()) {
			if (PlayerObject.instance.touchDown(stage, screenX, screenY, pointer, button)) {
				return true;
			}
		}
		
		int touchcount = 0;
		for (int i = 0; i<3; i++) {
			if (Gdx.input.isTouched(i)) {
				touchcount++;
			}			
		}
		
		// Multi-finger touches are left for the pinch handling in update.
		if (touchcount > 1) {			// 2 이상의 손가락은 패스..
			return false;
		}
		
		if (this.mMap.touchDown(stage, screenX, screenY, pointer, button)) {				// floating form 클릭
			return true;
		} else {
			Camera camera = SogonSogonApp.instance.getCamera();
			
			Ray ray = camera.getPickRay(localX, localY);			
			RenderObject ro = this.mMap.pick(ray);
			
			if (ro != null) {			// 3d pick : scene, npc, user pick
				// A pick on the player falls through and clears stage focus like an empty tap.
				if (ro instanceof PlayerObject) {			// 자신일 경우 
				} else if (ro instanceof UserObject) {
                    UserObject user = (UserObject)ro;

                    this.mTargetForm.prepare(user.objectName, false);
                    return true;
				} else if (ro instanceof NPCObject) {
                    NPCObject npc = (NPCObject)ro;

                    // NPC taps are consumed even when play is disabled; the request is sent only
                    // when play is enabled.
                    if (PlayerObject.instance.enablePlay()) {
                        NetUtil.instance.sendOC(npc.objectID);
                    }
                    return true;
				} else if (ro instanceof SceneObject) {
                    SceneObject sceneobj = (SceneObject)ro;

                    // A scene object is consumed only when home editing is allowed and editing
                    // actually begins; otherwise the tap falls through.
                    if (PlayerObject.instance.enablePlay()) {
                        boolean enablePiece = this.mHomeInfoForm.enableEditObject();      // for edit
                        if (enablePiece && MOUtil.instance.beginEdit(sceneobj)) {
                            return true;
                        }
                    }
                }
			}
		}
						
		SogonSogonApp.instance.getStage().setKeyboardFocus(null);
		SogonSogonApp.instance.getStage().setScrollFocus(null);
		return false;
	}

	@Override public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		Stage stage = SogonSogonApp.instance.getStage();		
		
		// Uses the same routing order as touchDown so a touch ends in the handler that started it.
		if (MOUtil.instance != null && MOUtil.instance.isRunning()) {
			MOUtil.instance.touchUp(stage, screenX, screenY, pointer, button);
			return true;
		}
		
		if (HTUtil.instance != null && HTUtil.instance.isRunning()) {
			HTUtil.instance.touchUp(stage, screenX, screenY, pointer, button);
			return true;
		}
		
		if ( !PlayerObject.instance.enablePlay()) {
			return PlayerObject.instance.touchUp(stage, screenX, screenY, pointer, button);
		} else {
			return this.mMap.touchUp(stage, screenX, screenY, pointer, button);		
		}
	}

	@Override public boolean touchDragged(int screenX, int screenY, int pointer) {return false;}

	public SystemLoad systemLoad = new SystemLoad();
	
	public boolean runFadeIn = true;
	
	/**
	 * Seconds left before playNewBGM; see every1s.
	 */
	long timerBgm = 5;

	/**
	 * Object id mapped to the number of 100 ms ticks left before that object is removed.
	 */
	ArrayMap<Integer, Integer> hideQueue = new ArrayMap<Integer, Integer>();
}
