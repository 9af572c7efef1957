/*
 * Runs the in-game screen: it builds and owns the map, the player, every in-game form and the
 * shared list of render objects, then drives them each frame. update() splits wall-clock time into
 * 20 ms, 100 ms and 1 s ticks, drains queued server text from NetUtil into processMessage, and
 * eases the zoom; render() draws the map into a frame buffer and redraws that buffer through the
 * zoomed camera. processMessage splits each message on ";" and routes it by keyword to handlers
 * that add, change or remove objects held in both mObjectMap and mObjects, or that fill and show
 * forms. A map change runs as a chain across frames: MID or DMID calls onChangeMap, which fades
 * out and stops message draining; the fade's end sets mCacheLoading, postRender promotes it to
 * mMapLoading and then loads the map, which sets mMapLoaded again. The server's UPIN or PIN then
 * places the player and starts fadeIn, whose end action re-registers the input processors.
 */
package com.prinolor.scenes.main;

import com.prinolor.SogonResolution;
import com.prinolor.SogonSogonApp;
import com.prinolor.UserPref;
import com.prinolor.Wire;
import com.prinolor.avatar.ActionSt;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.biscuit.ConfirmReceive;
import com.prinolor.biscuit.ExpandForm;
import com.prinolor.biscuit.OffNoteForm;
import com.prinolor.biscuit.PopupForm;
import com.prinolor.biscuit.TaxiForm;
import com.prinolor.common.RenderObject;
import com.prinolor.map.ARAMapObject;
import com.prinolor.queue.UserManager;
import com.prinolor.scenes.CameraForm;
import com.prinolor.scenes.CoupleCancelForm;
import com.prinolor.scenes.CoupleInfoForm;
import com.prinolor.scenes.CoupleOrderForm;
import com.prinolor.scenes.CoupleReceiveForm;
import com.prinolor.scenes.FriendsForm;
import com.prinolor.scenes.HomeInfoForm;
import com.prinolor.scenes.IgnoreListForm;
import com.prinolor.scenes.MailForm;
import com.prinolor.scenes.MissionCompleteForm;
import com.prinolor.scenes.MissionForm;
import com.prinolor.scenes.NPCMenuForm;
import com.prinolor.scenes.NoteForm;
import com.prinolor.scenes.NoteListForm;
import com.prinolor.scenes.NumberInputForm;
import com.prinolor.scenes.PlayerInfoForm;
import com.prinolor.scenes.ReportForm;
import com.prinolor.scenes.SceneManager;
import com.prinolor.scenes.SelectFriendForm;
import com.prinolor.scenes.StorageForm;
import com.prinolor.scenes.cash.CashShopForm;
import com.prinolor.scenes.cash.MoreStarForm;
import com.prinolor.scenes.common.GDXScreen;
import com.prinolor.scenes.family.FamilyBoardForm;
import com.prinolor.scenes.family.FamilyInputForm;
import com.prinolor.scenes.family.FamilyLogForm;
import com.prinolor.scenes.items.InventoryForm2;
import com.prinolor.scenes.shop.MyShopForm;
import com.prinolor.scenes.shop.ShopForm;
import com.prinolor.scenes.stickers.StickerForm;
import com.prinolor.scenes.stickers.StickerShopForm;
import com.prinolor.scenes.trade.DealForm;
import com.prinolor.ui.UILib;
import com.prinolor.util.HTUtil;
import com.prinolor.util.InputManager;
import com.prinolor.util.MOUtil;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Scaling;
import com.prinolor.avatar.NPCObject;
import com.prinolor.avatar.SceneObject;
import com.prinolor.avatar.UserObject;
import com.prinolor.biscuit.AuctionForm;
import com.prinolor.biscuit.BoatScoreWindow;
import com.prinolor.biscuit.CacheSpriteTexture;
import com.prinolor.biscuit.CacheTexture;
import com.prinolor.biscuit.DaysForm;
import com.prinolor.biscuit.DefenseScoreWindow;
import com.prinolor.common.eAction;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.PhotoForm;
import com.prinolor.scenes.QuizForm;
import com.prinolor.scenes.ShareMissionForm;
import com.prinolor.scenes.start.LoginScreen;
import com.prinolor.util.PhotoUtil;
import com.prinolor.util.SafeTouch;
import com.prinolor.util.ScreenUtil;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.prinolor.avatar.CharacterObject;
import com.prinolor.biscuit.GetItemForm;
import com.prinolor.common.eDirection;
import com.prinolor.common.eGender;
import com.prinolor.map.ARAMapLayer;
import com.prinolor.map.ARAMapLayerCell;
import com.prinolor.map.eLayerKind;
import com.prinolor.queue.SpriteManager;
import com.prinolor.scenes.AttendForm;
import com.prinolor.tables.ActionTable;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.RandomUtil;
import com.prinolor.util.ResourceManager;
import com.prinolor.util.ResourceUtil;
import com.prinolor.util.SpriteInfo;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.prinolor.avatar.HaveItem;
import com.prinolor.avatar.SpriteObject;
import com.prinolor.map.CellPos;
import com.prinolor.tables.BubbleIconTable;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.math.Bezier;
import com.prinolor.avatar.CoreItem;
import com.prinolor.avatar.EquipItem;
import com.prinolor.biscuit.BadgeForm;
import com.prinolor.biscuit.ExShopForm;
import com.prinolor.biscuit.RenameForm;
import com.prinolor.common.ARAConst;
import com.prinolor.common.Output;
import com.prinolor.common.UserShapeData;
import com.prinolor.gmscenes.GMToolForm;
import com.prinolor.gmscenes.GMToolItemView;
import com.prinolor.gmscenes.GMToolListView;
import com.prinolor.scenes.ShareMissionMiniForm;
import com.prinolor.scenes.ShareMissionResultForm;
import com.prinolor.scenes.family.FamilyRankForm;
import com.prinolor.scenes.trade.MarketForm;
import com.prinolor.scenes.trade.MarketListView;
import com.prinolor.scenes.trade.MarketSettingView;
import com.prinolor.tables.ItemTable;

/**
 * Serves both as the screen the app drives (create, update, render, resize, dispose) and as an
 * input processor registered with InputManager. The constructor publishes the object through the
 * static instance field, which the rest of this class and other code use instead of a passed
 * reference.
 */
public class GameScreen implements GDXScreen, InputProcessor {

	/** Accumulates elapsed milliseconds and decays the total over time. */
	public class SystemLoad {
		/**
		 * Running total of measured milliseconds. update() runs systemIdle only while this is
		 * below 200, and decrease() pulls it back down on every 20 ms tick, so a burst of slow
		 * work pauses the idle pass until the total decays.
		 */
		public long load = 0;
		/**
		 * Timestamp of the last start() or add(); add() measures from here and then moves it
		 * forward, so consecutive add() calls measure consecutive intervals.
		 */
		private long check = 0;

		public void start() {
			check = System.currentTimeMillis();
		}

		/**
		 * Returns the milliseconds since the last start() or add() and folds them into load.
		 * Example: start() at 1000 and add() at 1150 returns 150 and raises load by 150; a second
		 * add() at 1160 returns 10. processMessage uses the return value to flag a single slow
		 * command.
		 */
		public long add() {
			long cur = System.currentTimeMillis();
			long delta = cur - check;
			load += delta;
			check = cur;
			return delta;
		}

		/**
		 * Removes a tenth of the total, but at least 1, and only while the total is positive, so
		 * load never goes below 0. Example: 250 becomes 225; 5 gives a tenth of 0, which is raised
		 * to 1, so it becomes 4; 0 stays 0. Called once per 20 ms tick, so a large total shrinks
		 * by roughly 10 percent per tick.
		 */
		public void decrease() {
			long dec = load / 10;
			if (dec < 1)
				dec = 1;
			if (load >= 1)
				load -= dec;
		}
	}

	/**
	 * Set by the constructor; if a second GameScreen is built, this points at the newest one.
	 */
	public static GameScreen instance = null;
	public SystemLoad systemLoad = new SystemLoad();

	public String debugName = "";
	/**
	 * When true, update() returns at once, so messages, timers, zoom and object updates all stop
	 * while rendering goes on.
	 */
	public boolean dontUpdate = false;
	/**
	 * Set from the SETGM command: any mode value above 0 turns it on.
	 */
	public boolean gmMode = false;
	/**
	 * Set from the GAME command: only the value 1 turns it on.
	 */
	public boolean playGame = false;
	public boolean drawGrid = false;

	/**
	 * Worst map and character draw times reported through setTimeDrawMap and setTimeDrawChar; the
	 * FPS readout in update prints both every 3 seconds and then resets them to 0.
	 */
	private long drawmapmaxTime = 0;
	private long drawcharmaxTime = 0;

	/**
	 * Owned here: playNewBGM and onChangeMap stop and dispose it before dropping the reference, so
	 * a track is never replaced without being released.
	 */
	public Music mCurrentMusic = null;

	/**
	 * Off-screen target for the map pass. resize() creates it at the window size, and render()
	 * draws nothing while it is still null, so nothing shows before the first resize.
	 */
	private FrameBuffer mFB = null;
	/**
	 * Flipped view of mFB's color texture; kept in step with mFB and set to null together with it.
	 */
	private TextureRegion mFBRegion = null;
	private ARAMapObject mMap = null;
	private PlayerObject mPlayer = null;
	/**
	 * mObjectMap and mObjects hold the same objects, keyed by server uid in the map and in
	 * insertion order in the array. Every add here puts an object into both, and removeObject and
	 * onChangeMap clear both, so lookups and per-frame iteration agree. create() also hands
	 * mObjects to the map as its serverObjects list.
	 */
	private IntMap<RenderObject> mObjectMap = new IntMap<RenderObject>();
	private Array<RenderObject> mObjects = new Array<RenderObject>();

	private MenuForm mMenuForm = null;
	private PlayerInfoForm mPlayerInfoForm = null;
	private InventoryForm2 mInventoryForm2 = null;
	private ShopForm mShopForm = null;
	private ChatForm mChatForm = null;
	private NoteForm mNoteForm = null;
	private NoteListForm mNoteListForm = null;
	private FriendsForm mFriendsForm = null;
	private EmoticonForm mEmoticonForm = null;
	private AlarmForm mAlarmForm = null;
	private MailForm mMailForm = null;
	private SelectFriendForm mSelectFriendForm = null;
	private TargetForm mTargetForm = null;
	private BasicInfoForm mBasicInfoForm = null;
	private MissionForm mMissionForm = null;
	private MissionCompleteForm mMissionCompleteForm = null;
	private RoomTitleForm mRoomTitleForm = null;
	private NPCMenuForm mNPCMenuForm = null;
	private StorageForm mStorageForm = null;
	private MyShopForm mMyShopForm = null;
	private CoupleInfoForm mCoupleInfoForm = null;
	private CoupleOrderForm mCoupleOrderForm = null;
	private CoupleReceiveForm mCoupleReceiveForm = null;
	private CoupleCancelForm mCoupleCancelForm = null;
	private CameraForm mCameraForm = null;
	private IgnoreListForm mIgnoreListForm = null;
	private ReportForm mReportForm = null;
	private HomeInfoForm mHomeInfoForm = null;
	private ExpandForm mExpandForm = null;
	private CashShopForm mCashShopForm = null;
	private DealForm mDealForm = null;
	private PopupForm mPopupForm = null;
	private FamilyInputForm mFamilyInputForm = null;
	private FamilyBoardForm mFamilyBoardForm = null;
	private OffNoteForm mOffNoteForm = null;
	private ConfirmReceive mConfirmReceive = null;
	private FamilyLogForm mFamilyLogForm = null;
	private TaxiForm mTaxiForm = null;
	private MoreStarForm mMoreStarForm = null;
	private StickerShopForm formStickerShop = null;
	private StickerForm formSticker = null;
	private StringToastForm mToastForm = null;
	private StringShoutForm mShoutForm = null;
	private BroadForm mBroadForm = null;

	private NumberInputForm mNumberInputForm = null;

	/**
	 * Full-screen overlay used for every fade and dim; isFading() treats any action still queued
	 * on it as a fade in progress.
	 */
	private Image mFadeImage = null;
	/**
	 * Template widgets from the UI layout, passed to each character's createUI so name tags,
	 * bubbles and boards share one layout.
	 */
	private Button mHeadNameButton = null;
	private Button mHeadBubbleButton = null;
	private Image mLevelUpImage = null;
	private Button mTouchBalloonButton = null;
	private Button mRewardEffectButton = null;
	private Image mHeartEffectImage = null;
	private Button mAwayBoardButton = null;
	private Button mShopBoardButton = null;
	private Button mStickerButton = null;
	private Button mMOControlButton = null;

	/**
	 * mZoomTarget is moved by scrolling, pinching and the three-finger reset; update() eases
	 * mZoomCurrent toward it and publishes the result to InputManager.zoomValue, which render()
	 * applies to the camera.
	 */
	private float mZoomTarget = 1.0f;
	private float mZoomCurrent = 1.0f;
	/**
	 * Map-load steps across frames: fadeOut's end action sets mCacheLoading, postRender turns that
	 * into mMapLoading on the next pass, and the pass after loads the map. mMapLoaded is false
	 * from onChangeMap until the load finishes, and update() drains messages only while it is
	 * true.
	 */
	private boolean mCacheLoading = false;
	private boolean mMapLoading = false;
	private boolean mMapLoaded = true;
	/**
	 * Parameters saved from MID or DMID and read by postRender when the load actually runs.
	 * mLoadMapID also chooses a fixed background track in playNewBGM.
	 */
	private boolean mLoadMapIsDynamic = false;
	private String mLoadMapID = "";
	private int mLoadMapWidth = 0;
	private int mLoadMapHeight = 0;
	private String mLoadMapWallCode = "";
	private String mLoadMapMatCode = "";
	private String mLoadMapThemeCode = "";
	private String mLoadMapReserved2 = "";
	private String mLoadMapOwner = "";
	private boolean mLoadMapEnableEdit = false;
	private String mLoadMapComment = "";

	/**
	 * Viewport size captured in create(); getWidth and getHeight return it, and render uses it to
	 * size and place the camera.
	 */
	private int vScreenW = 0;
	private int vScreenH = 0;

	/**
	 * Reused buffer for building chat lines in sayUser; cleared before each use and dropped in
	 * dispose.
	 */
	private StringBuilder mSB = null;
	private UserManager mUserManager = null;
	private Wire mWire = null;
	/**
	 * Whole-second index (milliseconds / 1000) of the last 1 s tick; every1s receives how many
	 * seconds passed since then.
	 */
	private long lastSec = 0;

	/**
	 * Zoom limits computed once in create() from the viewport width; scrolled() clamps the target
	 * into [mZoomMin, mZoomMax] and the three-finger reset returns it to mZoomInit.
	 */
	float mZoomInit = 1.0f;
	float mZoomMax = 1.0f;
	float mZoomMin = 1.0f;
	/**
	 * Sum of the second deltas passed to every1s. The first tick adds the full epoch-seconds count
	 * because lastSec starts at 0, so only the value modulo 30 is used.
	 */
	long mRunningSecs = 0;
	/**
	 * While true, every1s skips the mWire money and heart checks. A failed check sets it, and it
	 * is cleared whenever mRunningSecs lands exactly on a multiple of 30.
	 */
	boolean bHackDetect = false;
	/**
	 * Tick indexes for the 20 ms and 100 ms slices, kept as the milliseconds divided by 20 and by
	 * 100.
	 */
	long lastSec20 = 0;
	long lastSec100 = 0;

	/**
	 * Batch created with the screen and disposed in dispose().
	 */
	SpriteBatch tempSb = new SpriteBatch();
	
	/**
	 * Set by keyDown for Enter or Space and handled at the start of the next update(), so the chat
	 * input opens from the update pass rather than inside the key callback.
	 */
	private boolean bRunInputDialog = false;
	
	/**
	 * True from initializeFadeIn until finalizeFadeIn finishes. resume() calls finalizeFadeIn
	 * while it is still true, so HUD forms and input processors come back even if the fade did not
	 * complete.
	 */
	public boolean runFadeIn = true;
	/**
	 * Seconds until the next playNewBGM. every1s counts down from 2 or more, plays when it sees 1
	 * and then leaves it at 0 (idle). Example: 5, as set by changeMap, plays on the fifth
	 * one-second tick (5, 4, 3, 2, 1, play); 3, as set by changeDynamicMap, plays on the third.
	 */
	long timerBgm = 5;

	/**
	 * Maps a uid to the number of 100 ms ticks left before every100ms removes that object.
	 * hideObject adds entries with 10, and a CIN for the same uid removes the entry so a returning
	 * character is not removed.
	 */
	ArrayMap<Integer, Integer> hideQueue = new ArrayMap<>();
	
	/**
	 * Publishes this object through instance before building GameScreen2 and Command; the objects
	 * built here are not stored in fields, and later code reaches them through their instance
	 * fields.
	 */
	public GameScreen() {
		instance = this;
		new GameScreen2();
		new Command();
	}

	public int getWidth() { return vScreenW; }	
	public int getHeight() { return vScreenH; }

	public Button getHeadNameButton() { return mHeadNameButton; }
	
	public ARAMapObject getMapObject() { return mMap; }
	
	/**
	 * Tears down MoreStarForm's static instance if one exists and clears it, so later null checks
	 * on that instance see it gone.
	 */
	void dynamicFormDestroy() {
		if(MoreStarForm.instance != null) {
			MoreStarForm.instance.onDestroy();
			MoreStarForm.instance = null;
		}
	}

	/**
	 * Builds the whole screen in dependency order: the zoom limits, the managers, then the map and
	 * player (which MOUtil and HTUtil take), every form, the shared widgets, the map wiring, and
	 * finally the input processors. The elapsed time is reported to the app through addSpec.
	 */
	@Override
	public void create() {
		System.out.println("GameScreen.create ()");
		
		long start = System.currentTimeMillis();
		vScreenW = SogonResolution.live.viewportWidth;
		vScreenH = SogonResolution.live.viewportHeight;

		// Narrow screens use a fixed 0.95; wider ones scale inversely with width. Example: width
		// 1280 gives 1200/1280 = 0.9375, so max 1.03125 and min 0.515625.
		if(vScreenW < 1180) {
			this.mZoomInit = 0.95f;
		} else{
			this.mZoomInit = 1200.0f / vScreenW;
		}
		this.mZoomMax = this.mZoomInit * 1.1f;
		this.mZoomMin = this.mZoomInit * 0.55f;
		this.mZoomTarget = this.mZoomInit;
		// Starting at half the initial zoom makes update() ease the view in from that point toward
		// mZoomTarget on the first frames.
		this.mZoomCurrent = this.mZoomInit * 0.5f;

		// Clears any UI left from the previous screen before the forms add their own widgets.
		UILib.instance.hideAll();
		
		mSB = new StringBuilder ();
		mUserManager = new UserManager();
		mWire = new Wire();

		mMap = new ARAMapObject();
		mPlayer = new PlayerObject();
		new MOUtil (mMap);
		new HTUtil (mMap);
		
		new SceneManager();
		
		mMenuForm = new MenuForm();
		mMenuForm.onCreate();

		mPlayerInfoForm = new PlayerInfoForm();
		mPlayerInfoForm.onCreate();
		
		mInventoryForm2 = new InventoryForm2();
		mInventoryForm2.onCreate();

		mEmoticonForm = new EmoticonForm();
		mEmoticonForm.onCreate();

		mChatForm = new ChatForm();
		mChatForm.onCreate();
		
		// Must follow mChatForm's creation, since the input dialog is pointed at the chat form as
		// its caller.
		InputDialogForm.instance.setCaller(mChatForm);
		
		mNoteForm = new NoteForm();
		mNoteForm.onCreate();

		mNoteListForm = new NoteListForm();
		mNoteListForm.onCreate();

		mShopForm = new ShopForm();
		mShopForm.onCreate();

		mMyShopForm = new MyShopForm();
		mMyShopForm.onCreate();
		
		mFriendsForm = new FriendsForm();
		mFriendsForm.onCreate();

		mAlarmForm = new AlarmForm();
		mAlarmForm.onCreate();

		mMailForm = new MailForm();
		mMailForm.onCreate();

		mSelectFriendForm = new SelectFriendForm();
		mSelectFriendForm.onCreate();

		mTargetForm = new TargetForm();
		mTargetForm.onCreate();

		mBasicInfoForm = new BasicInfoForm();
		mBasicInfoForm.onCreate();

		mMissionForm = new MissionForm();
		mMissionForm.onCreate();

		mMissionCompleteForm = new MissionCompleteForm();
		mMissionCompleteForm.onCreate();

		mRoomTitleForm = new RoomTitleForm();
		mRoomTitleForm.onCreate();
		
		mNPCMenuForm = new NPCMenuForm();
		mNPCMenuForm.onCreate();

		mStorageForm = new StorageForm();
		mStorageForm.onCreate();

		mCoupleInfoForm = new CoupleInfoForm();
		mCoupleInfoForm.onCreate();

		mCoupleOrderForm = new CoupleOrderForm();
		mCoupleOrderForm.onCreate();

		mCoupleReceiveForm = new CoupleReceiveForm();
		mCoupleReceiveForm.onCreate();

		mCoupleCancelForm = new CoupleCancelForm();
		mCoupleCancelForm.onCreate();

		mCameraForm = new CameraForm();
		mCameraForm.onCreate();

		mIgnoreListForm = new IgnoreListForm();
		mIgnoreListForm.onCreate();

		mReportForm = new ReportForm();
		mReportForm.onCreate();

		mHomeInfoForm = new HomeInfoForm();
		mHomeInfoForm.onCreate();
		
		mNumberInputForm = new NumberInputForm();
		mNumberInputForm.onCreate();

		mToastForm = new StringToastForm();
		mToastForm.onCreate();

		mShoutForm = new StringShoutForm();
		mShoutForm.onCreate();

		mBroadForm = new BroadForm();
		mBroadForm.onCreate();
		// Created like the others but hidden at once, so it stays out of view until shown.
		mBroadForm.hide();

		mExpandForm = new ExpandForm();
		mExpandForm.onCreate();

		mCashShopForm = new CashShopForm();
		mCashShopForm.onCreate();

		mDealForm = new DealForm();
		mDealForm.onCreate();

		mPopupForm = new PopupForm();
		mPopupForm.onCreate();
		
		mFamilyInputForm = new FamilyInputForm();
		mFamilyInputForm.onCreate();
		
		mFamilyBoardForm = new FamilyBoardForm();
		mFamilyBoardForm.onCreate();

		mFamilyLogForm = new FamilyLogForm();
		mFamilyLogForm.onCreate();
		
		mOffNoteForm = new OffNoteForm();
		mOffNoteForm.onCreate();

		mTaxiForm = new TaxiForm();
		mTaxiForm.onCreate();

		mMoreStarForm = new MoreStarForm();
		mMoreStarForm.onCreate();

		formStickerShop = new StickerShopForm();
		formStickerShop.onCreate();

		formSticker = new StickerForm();
		// The sticker preference is copied in before onCreate runs; ACTSTCK handling later checks
		// isActive before showing any sticker.
		formSticker.isActive = UserPref.instance.sticker;
		formSticker.onCreate();
		
		// Built without an onCreate call; processMessage uses it only through showConfirm and
		// showConfirmPrice.
		mConfirmReceive = new ConfirmReceive();

		// Added directly to the stage root as a full-screen image; resize() sets its size and the
		// fade methods drive its alpha and visibility.
		mFadeImage = UILib.instance.addImage(UILib.instance.getStage().getRoot());
		mFadeImage.setScaling(Scaling.fill);
		mFadeImage.setDrawable(UILib.getDefaultDrawable(UILib.eDefaultSprite.DS_FADE_BG));

		// Template widgets looked up by name from the loaded layout and cast to their expected
		// types; each character later gets its own UI built from them.
		mHeadNameButton = (Button)UILib.instance.getActor("pnlHeadName", false);
		mHeadBubbleButton = (Button)UILib.instance.getActor("bHeadBubble", false);
		mLevelUpImage = (Image)UILib.instance.getActor("imgLevelUp", false);
		mLevelUpImage.setScaling(Scaling.none);

		mHeartEffectImage = (Image)UILib.instance.getActor("imgHeartEffect", false);
		mHeartEffectImage.setScaling(Scaling.none);

		mTouchBalloonButton = (Button)UILib.instance.getActor("TouchBalloon", false);

		mRewardEffectButton = (Button)UILib.instance.getActor("nwRewardEffect", false);
		mAwayBoardButton = (Button)UILib.instance.getActor("nwAwayBoard", false);
		mShopBoardButton = (Button)UILib.instance.getActor("nwMyShopBoard", false);
		mStickerButton = (Button)UILib.instance.getActor("bStickerBubble", false);
		mMOControlButton = (Button)UILib.instance.getActor("nwMOControl", false);

		// Both editing utilities share one control widget.
		MOUtil.instance.setControl(mMOControlButton);
		HTUtil.instance.setControl(mMOControlButton);
		
		// The map shares the same array that holds the server objects, so objects added or removed
		// here are the ones the map sees for picking and reinstallServerObjects.
		mMap.serverObjects = mObjects;
		mMap.setUI(mTouchBalloonButton);
		mMap.init(36, 7, true);

		// This screen is registered before the player's input adapter. finalizeFadeIn registers
		// the stage, this screen and the player adapter again in that order.
		InputManager.instance.addProcessor(this);
		InputManager.instance.addProcessor(this.mPlayer.getInputAdapter());

		long end = System.currentTimeMillis();
		SogonSogonApp.instance.addSpec(end - start);
		System.out.println(String.format("GameScreen.Init runTime %dms", end - start));
	}

	/**
	 * Releases resources roughly in reverse order of creation: the pooled action states, the
	 * editing utilities, player and map, the frame buffer and temporary batch, the forms, any
	 * dynamic forms, the scene manager, and finally the managers and string buffer. Fields set to
	 * null here must not be used after dispose.
	 */
	@Override
	public void dispose() {
		System.out.println("GameScreen.dispose () start");

		ActionSt.pool.clear();

		MOUtil.instance.dispose();
		HTUtil.instance.dispose();

		mPlayer.dispose();
		mMap.dispose();

		// The frame buffer exists only after a resize, so this is guarded; both references are
		// cleared together so render() skips drawing.
		if (mFB != null) {
			mFB.dispose();
			mFB = null;
			mFBRegion = null;
		}

		tempSb.dispose();

		mInventoryForm2.onDestroy();
		mChatForm.onDestroy();
		mNoteForm.onDestroy();
		mNoteListForm.onDestroy();
		mShopForm.onDestroy();
		mMenuForm.onDestroy();
		mFriendsForm.onDestroy();

		mMissionForm.onDestroy();
		mMissionCompleteForm.onDestroy();
		mRoomTitleForm.onDestroy();
		mStorageForm.onDestroy();
		mCoupleInfoForm.onDestroy();
		mCoupleOrderForm.onDestroy();
		mCoupleReceiveForm.onDestroy();
		mCoupleCancelForm.onDestroy();
		mCameraForm.onDestroy();
		mIgnoreListForm.onDestroy();
		mReportForm.onDestroy();
		mHomeInfoForm.onDestroy();
		mNumberInputForm.onDestroy();
		mToastForm.onDestroy();
		mExpandForm.onDestroy();
		mCashShopForm.onDestroy();
		mDealForm.onDestroy();
		mPopupForm.onDestroy();
		mFamilyInputForm.onDestroy();
		mFamilyBoardForm.onDestroy();
		mOffNoteForm.onDestroy();

		dynamicFormDestroy();
		
		SceneManager.live.dispose();

		mUserManager.dispose();
		mUserManager = null;
		mWire.dispose();
		mWire = null;

		mSB.setLength(0);
		mSB = null;

		System.out.println("GameScreen.dispose () finished");
	}
	
	/**
	 * Disposes the login screen once this screen is shown, so the two never stay loaded together.
	 */
	@Override public void show() {
		LoginScreen.instance.dispose();
	}
	
	@Override public void hide() {
	}

	/**
	 * Housekeeping run on 20 ms ticks while systemLoad is under 200: it drops remote users who are
	 * far from the player and, when the player has stopped moving, applies one queued user from
	 * UserManager. Its own run time is added to systemLoad.
	 */
	void systemIdle() {
		systemLoad.start();
		float playerX = PlayerObject.instance.getScreenX();
        // Walks backward because removeObject takes entries out of mObjects; going from the end
        // keeps the indexes not yet visited valid.
        for (int i = mObjects.size - 1; i >= 0; i--) {    // 일정거리 이상  멀어지면 삭제
			RenderObject ro = mObjects.get(i);
			if (ro instanceof UserObject) {
				UserObject uobj = (UserObject)ro;
                float userX = uobj.getScreenX();
                // Compares only screen X. Example: player at 400 and a user at 1700 are 1300
                // apart, over 1280, so the user is removed; the server can send it again with CIN.
                if (Math.abs(playerX - userX) > 1280.0f) {
					removeObject(uobj.objectID, uobj);
				}
			}
		}
		
		// One queued entry is taken per idle pass and only while the player is not moving, so
		// queued transform updates are spread over frames instead of applied together.
		if (PlayerObject.instance != null && PlayerObject.instance.getAction() != eAction.ACT_MOVE && UserManager.instance != null) {     // 멈추면 다음 ActionQueue가 처리됨
			UserManager.UserShowData showData = UserManager.instance.get();
			if (showData != null) {
				UserObject uo = getUserObject(showData.nUID);
				if (uo != null) {
					// The empty code and 0 color with the final true are passed as given;
					// UserObject decides what they mean.
					uo.setTransformBody("", 0, true);
				}
			}
		}
		
		systemLoad.add();
	}		
	
	/**
	 * Per-second work: form timers, the mWire checks, the cache tick and the background-music
	 * countdown. delta is the number of whole seconds since the previous call, normally 1.
	 */
	private void every1s(long delta) {
		this.mRunningSecs += delta;
		// Only an exact multiple clears the flag; a delta of 2 can skip one. Example: 58 + 2 = 60
		// clears it, but 59 + 2 = 61 does not, so that window lasts until the next exact multiple.
		if (this.mRunningSecs % 30 == 0) {			// 매 30sec마다
			this.bHackDetect = false;     // enable detect
		}
		
		if (mAlarmForm != null) {
			mAlarmForm.every1s();
		}

		// Form timers run only while their form is visible (the alarm form and BroadWriteForm run
		// whenever they exist), so hidden forms do not count down.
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
		
		// Compares the player's money and hearts against mWire. On a mismatch the value is sent to
		// the server and the flag is set, which skips both checks until the 30-second reset above;
		// both checks can still report in the same pass.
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

		// Countdown to background music: values 2 and up decrease, 1 starts a new track and moves
		// to 0, and 0 does nothing until a map change sets it again.
		if (this.timerBgm >= 2) {
			this.timerBgm -= 1;
		} else if (this.timerBgm == 1) {
			this.playNewBGM();
			this.timerBgm = 0;
		}
	}
				
	/**
	 * 100 ms work: the boat score window, delayed removal of hidden objects, and the texture cache
	 * timers. The caches are always given a step of 1, not delta, so a late tick still counts as
	 * one step for them.
	 */
	private void every100ms(long delta) {     // for 0.1sec		
		if( BoatScoreWindow.live != null && BoatScoreWindow.live.isVisible() ) {
			BoatScoreWindow.live.every100ms(delta);
		}
		
		// Walks backward because entries are removed by index. A new entry of 10 counts down to 0
		// over ten ticks and is removed on the eleventh, about 1.1 seconds after hideObject queued
		// it. An object already gone from mObjectMap is skipped, but its entry is still removed.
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
	 * Rounds to Rpl decimal places for Rpl 0 to 4 and returns any other Rpl unchanged. Example:
	 * Round(0.93757f, 4) computes Math.round(9375.7) = 9376, then divides by 10000 to give 0.9376.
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
	
	/**
	 * Per-frame driver. Order: leave early if paused, open a pending chat input, run the time
	 * slices, drain server messages, read touch zoom, ease the zoom, update the player, the other
	 * objects and the map, set the zoom focus, update the forms, and print the optional FPS and
	 * cache readouts.
	 */
	@Override public void update(float delta) {
		if (this.dontUpdate) {
			return;
		}
		
		if (this.bRunInputDialog) {
			this.showInputPutForm();
		}
		
		long cur = System.currentTimeMillis();
		long cur20 = cur / 20;      // 0.02sec
        // A new 20 ms block has started. The idle pass runs only while the measured load is under
        // 200 ms, but decay runs on every block so the load falls back and the idle pass resumes.
        if( cur20 != this.lastSec20) {
        	if (this.systemLoad.load < 200) {
        		this.systemIdle();
        	}
        	this.systemLoad.decrease();

            this.lastSec20 = cur20;
        }
				
        // Passes the number of 100 ms blocks since the last tick so callers can catch up after a
        // stall; the first call gets a very large delta because lastSec100 starts at 0.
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
			// Messages are taken only while a map is loaded. processMessage returns false after
			// MID or DMID, which stops this loop so the following messages stay queued until the
			// new map is in place and mMapLoaded is true again.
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

		// Counts how many of the first three pointers are down; three fingers reset the zoom
		// target, and two drive pinch zoom.
		int touchcount = 0;
		for (int i = 0; i<3; i++) {
			if (Gdx.input.isTouched(i)) {
				touchcount++;
			}			
		}		
		
		if (touchcount == 3) {			// 3 touches
			mZoomTarget = mZoomInit;
		} else if (touchcount == 2) {		// 2 touches -> zoom calculate...
			// Builds the vector between the two fingers, then the same vector after adding each
			// finger's delta for this frame. A gap of more than 10 pixels between their lengths
			// counts as a pinch: when the fingers are spreading, the delta-adjusted vector is
			// longer, which calls scrolled(-1) and lowers the zoom target.
			Vector2 v1 = new Vector2(Gdx.input.getX(0), Gdx.input.getY(0));
			Vector2 v2 = new Vector2(Gdx.input.getX(1), Gdx.input.getY(1));
			Vector2 vCurrent = v2.cpy();
			vCurrent.sub(v1);
			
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
				
		// Eases toward the target by 3 times the gap per second. Example: current 0.5, target 1.0,
		// delta 0.016 gives a step of 0.024, so current becomes 0.524. Rounding to 4 places means
		// a step smaller than 0.00005 leaves the value unchanged, and then the target is snapped
		// to it so the easing ends; overshoot in either direction is clamped to the target.
		if (this.mZoomCurrent != this.mZoomTarget) {
			float oldZoom = mZoomCurrent;
			float fDelta = (mZoomTarget - mZoomCurrent)*delta*3;		// delta * speed
			mZoomCurrent += fDelta;			// zoom increase : original

			mZoomCurrent = Round(mZoomCurrent, 4);
			
			if (oldZoom == mZoomCurrent) {
				mZoomTarget = mZoomCurrent;
			}
			
			if (fDelta > 0 && mZoomCurrent > mZoomTarget) {
				mZoomCurrent = mZoomTarget;
			} else if (fDelta < 0 && mZoomCurrent < mZoomTarget) {
				mZoomCurrent = mZoomTarget;
			}
			
			InputManager.zoomValue = mZoomCurrent;	
		}
		
		// The player is updated first and skipped in the loop below, since it is also stored in
		// mObjects.
		this.mPlayer.update(delta);
		
		for (RenderObject obj: mObjects) {		// 등록된 object 순서대로 update
			if (obj != mPlayer) {
				obj.update(delta);
			}
		}
		
		if (this.mMap != null) {
			this.mMap.update(delta);
		}

		// The zoom centre follows the player's screen position with fixed offsets, Y flipped to
		// bottom-up; render() aims the zoomed camera at this point.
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
		// Prints FPS and the worst map and character draw times at most every 3 seconds, then
		// resets the worst times so each report covers only the last window.
		if (Command.instance.showFPS) {
			long curTime = System.currentTimeMillis();
			if (curTime >= Command.instance.showFPSTime + 3000) {
				ChatForm.instance.addText("", String.format(">> fps:%d mdt:%dms cdt:%dms", fps, this.drawmapmaxTime, this.drawcharmaxTime), Color.rgb888(Color.YELLOW));
				this.drawmapmaxTime = 0;
				this.drawcharmaxTime = 0;

				Command.instance.showFPSTime = curTime;
			}
		}
		
		// Reports the sprite cache size at most every 5 seconds while the cache readout is on.
		if (Command.instance.showCache) {
			long curTime = System.currentTimeMillis();
			if (curTime >= Command.instance.showCacheTime + 5000) {
				int size = CacheSpriteTexture.instance.getSize();
				ChatForm.instance.addText("", String.format(">> cache:%d", size), Color.rgb888(Color.YELLOW));
				Command.instance.showCacheTime = curTime;
			}
		}
	}

	@Override public void preRender(OrthographicCamera camera, SpriteBatch sb, float delta) {}			// 1st
	
	/**
	 * Two passes. First the map, the editing overlays and the photo layer are drawn into mFB with
	 * an unzoomed camera centred on the screen. Then the buffer's texture is drawn once through a
	 * camera using InputManager.zoomValue and zoomFocus, so zooming scales the finished image
	 * rather than each sprite.
	 */
	@Override public void render(OrthographicCamera camera, SpriteBatch sb, float deltaTime) {
		if (this.mFB != null) {
			this.mFB.begin();
			Gdx.gl.glClearColor(0, 0, 0, 1);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
			// Depth testing is turned on for the off-screen pass and stays on after it.
			Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);

			Stage stage = SogonSogonApp.instance.getStage();
			Viewport viewport = stage.getViewport();
			viewport.apply();
			
			// The first pass always uses zoom 1 and a screen-centred camera, so the map is drawn
			// at full size into the buffer whatever the current zoom.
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
			
			// Centres the buffer when it differs from the viewport size. Example: viewport 1280
			// wide and buffer 1200 wide gives an offset of 40 on each side; when the sizes match,
			// both offsets are 0.
			float offsetx = (this.getWidth() - this.mFBRegion.getRegionWidth()) / 2.0f;
			float offsety = (this.getHeight() - this.mFBRegion.getRegionHeight()) / 2.0f;
			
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

	/**
	 * Draws the forms that render by hand after the main pass, then advances map loading. On the
	 * pass that sees mCacheLoading it only switches to mMapLoading; on the next pass it loads the
	 * map, registers every scene object's cells against the new map, and clears the flag, with the
	 * connecting indicator shown around each step.
	 */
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
                        
			// Scene objects kept through the load are registered again, since the map's cell data
			// was rebuilt by changeMap or changeDynamicMap.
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

	/**
	 * Resizes the fade overlay and clears any dim, then replaces the frame buffer with one
	 * matching the new window size so the map pass always renders at window resolution.
	 */
	@Override public void resize(int w, int h) {
		if (this.mFadeImage != null) {
			this.mFadeImage.setSize(w, h);
			this.blackOut();
			ScreenUtil.move(this.mFadeImage, 8, 2, 0, 0, false);
		}

		if (mFB != null)	{
			mFB.dispose();
			mFB = null;
			mFBRegion = null;
		}

		mFB = new FrameBuffer(Pixmap.Format.RGBA8888, w, h, true);
		mFBRegion = new TextureRegion(mFB.getColorBufferTexture());
		// A frame buffer's color texture is stored bottom-up, so the region is flipped vertically
		// before being drawn as a normal sprite.
		mFBRegion.flip(false, true);
	}
	
	@Override public void pause() {}

	/**
	 * Completes a fade that is still pending, so the HUD and input come back after the app
	 * returns.
	 */
	@Override public void resume() {
    	if (this.runFadeIn) {
    		this.finalizeFadeIn();
    	}

	}
	
	/**
	 * Runs once per key request from update(): when the input dialog is not visible, it clears the
	 * texture cache and switches the app into chat mode with the chat form. The request flag is
	 * cleared either way.
	 */
	public void showInputPutForm() {
		if (!InputDialogForm.instance.isVisible()) {		// 아직 안꺼졌으면 패스..
			CacheTexture.instance.clearAll();
					
			SogonSogonApp.instance.setChatMode(mChatForm, true, "");
		}
		
		this.bRunInputDialog = false;
	}
	
	/**
	 * Enter and Space are consumed and set bRunInputDialog for the next update; any other key
	 * returns false so later processors can handle it.
	 */
	@Override public boolean keyDown(int keycode) {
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

	/**
	 * Touch handling in priority order: SafeTouch gating, closing transient UI, the running object
	 * or HT editor, the player's own handler when play is disabled, skipping multi-touch, the
	 * map's floating forms, and finally a 3D pick of objects under the touch. Returning true
	 * consumes the touch; false lets later processors see it.
	 */
	@Override public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// While SafeTouch is not ready, the touch is consumed and nothing else happens.
		if ( !SafeTouch.live.isOk()) {
			return true;
		}		
		
		// Any touch on the game area leaves chat mode and closes the target form, menu and
		// emoticon picker before the touch is routed.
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
		
		// An active editor takes every touch, so the map and objects are not picked while editing.
		if (MOUtil.instance != null && MOUtil.instance.isRunning()) {
			MOUtil.instance.touchDown(stage, screenX, screenY, pointer, button);
			return true;
		}
		
		if (HTUtil.instance != null && HTUtil.instance.isRunning()) {
			HTUtil.instance.touchDown(stage, screenX, screenY, pointer, button);
			return true;
		}
		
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
		
		// With two or more fingers down the touch is not consumed, leaving pinch zoom to update().
		if (touchcount > 1) {			// 2 이상의 손가락은 패스..
			return false;
		}
		
		if (this.mMap.touchDown(stage, screenX, screenY, pointer, button)) {				// floating form 클릭
			return true;
		} else {
			Camera camera = SogonSogonApp.instance.getCamera();
			
			// Picks along the camera ray through the touch point. Touching the player does nothing
			// here, a user opens the target form, an NPC sends an open request only when play is
			// enabled, and a scene object starts editing only when the home info form allows edits
			// and MOUtil accepts it.
			Ray ray = camera.getPickRay(localX, localY);			
			RenderObject ro = this.mMap.pick(ray);
			
			if (ro != null) {			// 3d pick : scene, npc, user pick
				if (ro instanceof PlayerObject) {			// 자신일 경우 
				} else if (ro instanceof UserObject) {
                    UserObject user = (UserObject)ro;

                    this.mTargetForm.prepare(user.objectName, false);
                    return true;
				} else if (ro instanceof NPCObject) {
                    NPCObject npc = (NPCObject)ro;

                    if (PlayerObject.instance.enablePlay()) {
                        NetUtil.instance.sendOC(npc.objectID);
                    }
                    return true;
				} else if (ro instanceof SceneObject) {
                    SceneObject sceneobj = (SceneObject)ro;

                    if (PlayerObject.instance.enablePlay()) {
                        boolean enablePiece = this.mHomeInfoForm.enableEditObject();      // for edit
                        if (enablePiece && MOUtil.instance.beginEdit(sceneobj)) {
                            return true;
                        }
                    }
                }
			}
		}
						
		// Reached when nothing claimed the touch; clears keyboard and scroll focus so a text field
		// or list does not keep input.
		SogonSogonApp.instance.getStage().setKeyboardFocus(null);
		SogonSogonApp.instance.getStage().setScrollFocus(null);
		return false;
	}

	/**
	 * Mirrors touchDown's routing for release: the editors first, then the player handler while
	 * play is disabled, otherwise the map.
	 */
	@Override public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		Stage stage = SogonSogonApp.instance.getStage();		
		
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
	
	/**
	 * Flags for forms that arrive during a fade. finalizeFadeIn shows only one per fade: the
	 * attend form wins, and a pending get-item flag stays set until a later fade ends.
	 */
	static class DelayedFormTag {
		public static boolean showAttendForm = false;
		public static boolean showGetItem = false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	/**
	 * Reduces the vertical wheel amount to its sign, so any amount is one zoom step.
	 */
	@Override
	public boolean scrolled(float amountX, float amountY) {
		return scrolled((int)Math.signum(amountY));
	}

	/**
	 * Moves the zoom target by +0.08 for positive amounts and -0.06 for negative ones, then clamps
	 * it. Example: target 0.9375 with max 1.03125 goes to 1.0175 and then clamps to 1.03125 on the
	 * next step up. Returns false so other processors also get the scroll.
	 */
	public boolean scrolled(int amount) {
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
		
		return false;
	}
	
	/**
	 * Start of fadeIn's action chain: marks the fade pending, removes an input processor and hides
	 * the HUD forms.
	 */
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
	
	/**
	 * End of fadeIn's action chain: hides the overlay, shows the HUD forms (the room title only if
	 * it was updated), shows at most one delayed form, then registers the stage, this screen and
	 * the player adapter again in that order. runFadeIn is cleared last.
	 */
	private void finalizeFadeIn() {
		mFadeImage.setVisible(false);
		mFadeImage.clearActions();
		
		mAlarmForm.show();
		mEmoticonForm.show();
		mMenuForm.show();
		mBasicInfoForm.show();
		mChatForm.show();
		mNoteForm.show();
		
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
	
	/**
	 * Queues initialize, a jump to fully opaque, a fade to transparent over fTime seconds, hide,
	 * and finalize. clearActions first drops any fade in progress so chains do not overlap.
	 */
	public void fadeIn(float fTime) {
		mFadeImage.clearActions();
		mFadeImage.toFront();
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

	/**
	 * Always removes an input processor and hides the HUD forms. Only when bForce is false does it
	 * queue the fade to opaque, whose end sets mCacheLoading and starts map loading in postRender;
	 * with bForce true no fade runs and that flag is not set by this call.
	 */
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
		if (bForce==false) {
			mFadeImage.addAction(Actions.sequence(Actions.alpha(0), Actions.show(), Actions.alpha(1, fTime), Actions.run(new Runnable() {
				@Override
				public void run() {
					mCacheLoading = true;
				}
			})));
		}
	}
	
	/**
	 * True while any action is still queued on the overlay, including the dim added by blackIn;
	 * DAILY uses it to delay the attend form.
	 */
	public boolean isFading() {
		return mFadeImage.getActions().size>0;
	}

	/**
	 * Dims the screen to half opacity and switches the basic info form to its detailed view;
	 * blackOut undoes both.
	 */
	public void blackIn() {
		mFadeImage.toFront();
		mFadeImage.clearActions();
		mFadeImage.addAction(Actions.sequence(Actions.show(), Actions.alpha(0.5f)));
		mTargetForm.hide();
		mBasicInfoForm.toDetailUI();
		mBasicInfoForm.show();
	}

	/**
	 * Returns the info form to its simple view when simpleMode is set, then fades the overlay out
	 * at once and hides it.
	 */
	public void blackOut() {
		if (mBasicInfoForm.simpleMode == true)
			mBasicInfoForm.toSimpleUI();
		mFadeImage.clearActions();
		mFadeImage.addAction(Actions.sequence(Actions.alpha(0), Actions.hide()));
	}

	/**
	 * Clears scroll focus after toggling the menu so a list inside it does not keep wheel input.
	 */
	public void showMenu(boolean show) {
		if(show) {
			mMenuForm.show();
		} else {
			mMenuForm.hide();
		}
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
			mCurrentMusic.dispose();
			mCurrentMusic = null;
		}
		
		// 개체 초기화
		for(int i=mObjects.size-1; i>=0; i--) {
			RenderObject so = mObjects.get(i);
			// 플레이어 개체는 초기화 안함
			if(so instanceof PlayerObject)
				continue;
			so.dispose();
		}
		mObjectMap.clear();
		mObjects.clear();
		// 사용자 초기화
		UserManager.instance.clearAll();
		SpriteManager.instance.clearQueues();
		mMapLoaded = false;
	}

	/**
	 * Loads one of two numbered tracks: a random value of 5 or more picks track 2, otherwise track
	 * 1. If loading throws, the trace is printed and null is returned, so callers must handle no
	 * music.
	 */
	static Music getRandomBGM() {
		int newBgm = 1;
		if (RandomUtil.nextInt(10) >= 5)
			newBgm = 2;
		Music music;
		try {
			music = Gdx.audio.newMusic(ResourceUtil.createFileHandle(String.format("sounds/bgm0%d.mp3", newBgm)));
		} catch (GdxRuntimeException e) {
			e.printStackTrace();
			music = null;
		}
		return music;
	}
	
	/**
	 * Starts looping music for the current map. A volume below 0.01 returns before anything is
	 * touched, so a track already playing is left as it is. Listed map ids get a fixed file and
	 * all others a random track; if loading fails, mCurrentMusic stays null and nothing plays.
	 */
	public void playNewBGM() {
		if(UserPref.instance.bgmVolume<0.01f)
			return;
		if(mCurrentMusic!=null) {
			mCurrentMusic.stop();
			mCurrentMusic.dispose();
			mCurrentMusic = null;
		}

		String bgm_norandom = "";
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
	
	/**
	 * 기본 맵 변경
	 * @param mapid
	 */
	void changeMap(String mapid) {
		// 맵 해제 후 정리
		mMap.dispose();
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
		if(tileSprite1==null || tileSprite2==null)
			return;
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
		// Places the already-built player on the freshly loaded map: maps the action id through
		// ActionTable (standing when unknown), scrolls to the position, enables input, hides the
		// away board, registers the player under its own objectID if onChangeMap removed it, and
		// starts a 1.2 s fade-in.
		eAction act = eAction.ACT_STAND;
		ActionTable.ActionData actiondata = ActionTable.instance.getID(action);
		if (actiondata != null) {
			act = eAction.values()[actiondata.code];
		}

		mPlayer.setMapObject(mMap, null);
		
		mMap.scrollTo(new Vector2(x, y), false);
		mPlayer.setWorldPos(x, y);
		mPlayer.initAction(act, dir);
		mPlayer.getInputAdapter().setEnable(true);
		mPlayer.showAwayBoard(false, "");
		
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
		// Runs only when nothing is registered under uid yet; otherwise it logs and leaves the
		// current player as it is.
		if(mObjectMap.get(uid)==null) {
			eAction act = eAction.ACT_STAND;
			ActionTable.ActionData actiondata = ActionTable.instance.getID(action);
			if (actiondata != null) {
				act = eAction.values()[actiondata.code];
			}

			// The same player object is reused: it is disposed and then rebuilt with the map, the
			// shared UI widgets and every property from the message.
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
			// Body entries are "slot:code:color"; entries with fewer than three fields are
			// skipped.
			for(i=0; i<bodyitems.length; i++) {
				String params[] = ParseUtil.getTokens(bodyitems[i], ":");
				if(params.length<3)
					continue;
				mPlayer.setBodyItem(ParseUtil.toInt(params[0]), params[1], ParseUtil.toInt(params[2]));
			}
			for(i=0; i<wearitems.length; i++) {
				String params[] = ParseUtil.getTokens(wearitems[i], ":");
				if(params.length<3)
					continue;
				// Wear entries are read by field count: under 3 skipped; 3 to 6 use only slot,
				// code and color with defaults; 7 or 8 read option 1 from fields 3 and 4 and the
				// two timing values from 5 and 6; 9 or more read both options from fields 3 to 6
				// and the timing values from 7 and 8.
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
		for(RenderObject ro : mObjects) {
			if(ro instanceof UserObject) {
				if(((UserObject)ro).objectName.compareTo(uname)==0)
					return ((UserObject)ro);
			}
		}
		return null;
	}
	
	/**
	 * Typed lookups by uid: each returns null when the uid is missing or holds a different kind of
	 * object, so callers need only a null check.
	 */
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

    /**
     * Creates or refreshes an NPC from a pooled instance. Body and wear entries whose code is
     * "0000" are not applied, and the final true argument is passed to both setters for NPCs.
     */
    void showNPC(int uid, String name, int color, float x, float y, eDirection dir, int action, String[] bodyitems, String[] wearitems,
                 int nEmblem, String sTitle, String sFamilyCode, String sFamily, int nFamilyColor, int nBadge)
    {
        eAction act = eAction.ACT_STAND;
        ActionTable.ActionData actiondata = ActionTable.instance.getID(action);
        if (actiondata != null)
            act = eAction.values()[actiondata.code];

        NPCObject npc = getNPCObject(uid);
        if (npc==null) {
            npc = NPCObject.pool.obtain();
            npc.setMapObject(mMap, null);
            npc.createUI(mHeadNameButton, mHeadBubbleButton, mLevelUpImage, mTouchBalloonButton, null, null, null);
            mObjectMap.put(uid, npc);
            mObjects.add(npc);
        }
        else if (! (npc instanceof NPCObject) )
            return;

        npc.setTitle(sTitle, sFamilyCode, sFamily, nFamilyColor, nBadge);
        npc.setProperty(uid, name, color);

        int i;
        String[] params;
        for(i=0; i<bodyitems.length; i++) {
            params = ParseUtil.getTokens(bodyitems[i], ":");
            if (params.length>=3)
            {
                if (params[1].compareTo("0000") != 0)
                    npc.setBodyItem(ParseUtil.toInt(params[0]), params[1], ParseUtil.toInt(params[2]), true);
            }
        }
        for(i=0; i<wearitems.length; i++) {
            params = ParseUtil.getTokens(wearitems[i], ":");
            if (params.length>=3)
                if (params[1].compareTo("0000") != 0)
                    npc.setEquipItem(ParseUtil.toInt(params[0]), params[1], ParseUtil.toInt(params[2]), "0", 0, "0", 0, 0, 0, true);
        }

        npc.setWorldPos(x, y);
        npc.initAction(act, dir);
        npc.setRewardUI(mRewardEffectButton);
        npc.showAwayBoard(false, "");
    }

    /**
     * Removal requested by the server: the player is never removed; characters start a fade-out
     * and are removed about 1.1 s later through hideQueue, and a repeated request while queued
     * changes nothing; any other object is removed at once. Always returns true.
     */
    boolean hideObject(int uid)
    {
        RenderObject obj = mObjectMap.get(uid);
        if (obj instanceof PlayerObject)
            return true;
        else if (obj instanceof CharacterObject) {
            if (! hideQueue.containsKey(uid)) {
                CharacterObject co = (CharacterObject)obj;
                co.setFadeout();
                hideQueue.put(uid, 10);
            }
        } else
            removeObject(uid, obj);
        return true;
    }

    /**
     * Removes obj from both containers and releases it by type: the player is kept alive, a user
     * closes the target form if it was the target, and a scene object frees its map cells before
     * disposal. A null obj does nothing.
     */
    public void removeObject(int uid, RenderObject obj)
    {
        if (obj!=null)
        {
            mObjectMap.remove(uid);
            mObjects.removeValue(obj, false);

            if (obj instanceof PlayerObject) {
                // the player object is not disposed
            } else if (obj instanceof UserObject) {
                UserObject userobj = (UserObject)obj;
                if (userobj.objectName.compareTo(TargetForm.instance.targetName)==0)
                    TargetForm.instance.clearHide();
                userobj.dispose();
            } else if (obj instanceof SceneObject) {
                SceneObject sceneobj = (SceneObject)obj;
                sceneobj.unregistCell();
                sceneobj.dispose();
            } else
                obj.dispose();
        }
    }

    /**
     * Creates or refreshes a scene object on the field layer: creates it if new, rebuilds its UI
     * and properties on every call, converts the world position to a cell, and registers that
     * cell. Code "X000" additionally receives a door event parameter.
     */
    void showObject(String sName, String sClass, int nUID, String sCode,
                    int nColor, float nX, float nY, eDirection nDir, int nAct, String sStep, int nStepCount,
                    int nHPMax, int nHPCur, int nMPMax, int nMPCur, String sOption)
    {
        ARAMapLayer layer = mMap.getLayer(eLayerKind.LAYER_FIELD);

        SceneObject obj = getSceneObject(nUID);
        if (obj==null) {
	        obj = new SceneObject();
            obj.setMapObject(mMap, layer);
            mObjectMap.put(nUID, obj);
            mObjects.add(obj);
	    }

        obj.createUI(mTouchBalloonButton, mRewardEffectButton);
        obj.setProperty(sClass, nUID, sName, nColor, sCode, sStep, nDir,
                        nStepCount, nHPMax, nHPCur, nMPMax, nMPCur, sOption);
	    CellPos cp = mMap.getCellPosByWorld(layer, new Vector2(nX, nY), null);
        obj.setCellPos(cp, true);
        obj.registCell();
        if (obj.objectCode.compareTo("X000")==0)
            obj.setEventParam("door", 0, 0, -1, 0);
    }

    /**
     * Only users are handled; the name label is rebuilt so the new emblem shows.
     */
    public void changeEmblem(int uid, int emblem)
    {
        UserObject user = getUserObject(uid);
        if (user!=null)
        {
            user.emblemID = emblem;
            user.setNameLabel();
        }
    }

    /**
     * Scene-object changes by uid; an unknown uid or one holding another kind of object is
     * ignored.
     */
    public void changeObjectStep(int uid, String stepcode)
    {
        SceneObject sceneobj = getSceneObject(uid);
        if (sceneobj!=null)
            sceneobj.setObjectStep(stepcode, eDirection.DIR_DOWN);
    }

    public void changeObjectHP(int uid, String sStat, int hpmax, int hpcur, int mpmax, int mpcur)
    {
        SceneObject sceneobj = getSceneObject(uid);
        if (sceneobj!=null)
            sceneobj.changeStat(sStat, hpmax, hpcur, mpmax, mpcur);
    }

    public void changeObjectOption(int uid, String sOption)
    {
        SceneObject sceneobj = getSceneObject(uid);
        if (sceneobj!=null)
            sceneobj.setOptionCode(sOption);
    }

    /**
     * Keeps the current title and badge and replaces only the family fields, then rebuilds the
     * name label.
     */
    public void changeUserFamily(int uid, String familyCode, String familyName, int nFamilyColor)
    {
        UserObject user = getUserObject(uid);
        if (user != null) {
            user.setTitle(user.getTitle(), familyCode, familyName, nFamilyColor, user.getBadge());
            user.setNameLabel();
        }
    }

    /**
     * Icon and show and touch sounds come from BubbleIconTable by kind; any SpriteObject under the
     * uid can show the balloon.
     */
    public void showTouchBalloon(boolean show, int uid, String skind)
    {
        RenderObject obj = mObjectMap.get(uid);
        if (obj!=null && obj instanceof SpriteObject)
            ((SpriteObject)obj).showTouchBalloon(show, BubbleIconTable.instance.getIcon(skind),
                    BubbleIconTable.instance.getShowSound(skind), BubbleIconTable.instance.getTouchSound(skind));
    }

    /**
     * Moves the heart image from the player to the target along a quadratic Bezier. Both ends are
     * moved left by half the image width and 80 pixels in Y, and stage Y is the screen height
     * minus each point's Y. Example: ends 400 pixels apart bend the path by only 0.4 pixels, so it
     * is nearly straight.
     */
    public void showHeartEffect(UserObject user)
    {
        if (user!=null)
        {
            Vector2 vS = new Vector2(mPlayer.screenPos);
            Vector2 vT = new Vector2(user.screenPos);

            vS.x -= mHeartEffectImage.getWidth()/2;
            vT.x -= mHeartEffectImage.getWidth()/2;
            vS.y -= 80;
            vT.y -= 80;

            Vector2 v1 = vT.cpy().sub(vS);
            float dist = v1.len();
            v1.nor();
            Vector2 v2 = new Vector2(-v1.y, v1.x);
            // The control point is the midpoint between the two ends, moved along the
            // perpendicular by the distance times 0.001.
            Vector2 vC = new Vector2(vS.x + v1.x*dist*0.5f, vS.y + v1.y*dist*0.5f);
            Vector2 vCT = new Vector2(vC.x + v2.x*dist*0.001f, vC.y + v2.y*dist*0.001f);
            Bezier<Vector2> paths = new Bezier<Vector2>(vS, vCT, vT);

            mHeartEffectImage.clearActions();
            mHeartEffectImage.setVisible(true);
            mHeartEffectImage.setPosition(vS.x, Gdx.graphics.getHeight()-vS.y);

            // Samples the curve at t = 0, 0.1, ..., 1.0 into 11 points; each moveTo takes 1 s, so
            // with a 2 s delay before and after, the effect lasts 15 s.
            int step=10;
            Vector2[] vectors = new Vector2[step+1];
            for(int i=0; i<=step; i++) {
                vectors[i] = new Vector2();
                paths.valueAt(vectors[i], (float)i/10f);
            }

            mHeartEffectImage.addAction(Actions.sequence(
                    Actions.show(),
                    Actions.delay(2),
                    Actions.moveTo(vectors[0].x, Gdx.graphics.getHeight()-vectors[0].y, 1),
                    Actions.moveTo(vectors[1].x, Gdx.graphics.getHeight()-vectors[1].y, 1),
                    Actions.moveTo(vectors[2].x, Gdx.graphics.getHeight()-vectors[2].y, 1),
                    Actions.moveTo(vectors[3].x, Gdx.graphics.getHeight()-vectors[3].y, 1),
                    Actions.moveTo(vectors[4].x, Gdx.graphics.getHeight()-vectors[4].y, 1),
                    Actions.moveTo(vectors[5].x, Gdx.graphics.getHeight()-vectors[5].y, 1),
                    Actions.moveTo(vectors[6].x, Gdx.graphics.getHeight()-vectors[6].y, 1),
                    Actions.moveTo(vectors[7].x, Gdx.graphics.getHeight()-vectors[7].y, 1),
                    Actions.moveTo(vectors[8].x, Gdx.graphics.getHeight()-vectors[8].y, 1),
                    Actions.moveTo(vectors[9].x, Gdx.graphics.getHeight()-vectors[9].y, 1),
                    Actions.moveTo(vectors[10].x, Gdx.graphics.getHeight() - vectors[10].y, 1),
                    Actions.delay(2),
                    Actions.hide()));
        }
    }

    public void levelUpUser(int uid, int level)
    {
        UserObject user = getUserObject(uid);
        if (user!=null)
        {
            user.level = level;
            user.showLevelUp();
        }
    }

    /**
     * For the player, also refreshes the chat UI and closes the menu whenever the player is in any
     * away state.
     */
    public void showAwayBoard(int uid, boolean show, String awayText)
    {
        UserObject user = getUserObject(uid);
        if (user!=null)
        {
            user.showAwayBoard(show, awayText);
            if (user instanceof PlayerObject) {
                mChatForm.updateUI(true);
                if (PlayerObject.instance.awayStatus!= CharacterObject.eAwayStatus.AS_NONE)
                    mMenuForm.openMenu(false);
            }
        }
    }

    /**
     * For the player, also updates the personal shop's lock and menu state, refreshes the chat UI
     * and closes the menu when away.
     */
    public void showShopBoard(int uid, boolean show, String shopText)
    {
        UserObject user = getUserObject(uid);
        if (user!=null)
        {
            user.showShopBoard(show, shopText);
            if (user instanceof PlayerObject) {
                mMyShopForm.updateLockStatus(show);
                mMyShopForm.updateMenuUI();
                mChatForm.updateUI(true);
                if (PlayerObject.instance.awayStatus!= CharacterObject.eAwayStatus.AS_NONE)
                    mMenuForm.openMenu(false);
            }
        }
    }

    /**
     * Tries a user first and then an NPC with the same uid; an unknown uid is ignored.
     */
    public void showRewardEffect(int uid, HaveItem item, int exp, int money, int effect)
    {
        UserObject user = getUserObject(uid);
        if (user!=null)
            user.showRewardEffect(item, exp, money, effect);
        else {
            NPCObject npc = getNPCObject(uid);
            if (npc!=null)
                npc.showRewardEffect(item, exp, money, effect);
        }
    }

    /**
     * Changes to the player's look refresh only the forms that are open and show the avatar.
     */
    void checkUpdatePlayerObject(UserObject user)
    {
        if (user instanceof PlayerObject) {
            if (mInventoryForm2.isVisible())
                mInventoryForm2.updateEquipUI();
            if (mShopForm!=null && mShopForm.isVisible())
                mShopForm.updateAvatarUI();
            if (mPlayerInfoForm.isVisible())
                mPlayerInfoForm.updateAvatarUI();
        }
    }

    /**
     * Users receive the equip with full options; when no user has the uid it falls back to an NPC,
     * adding the extra true argument. wearOffUser below has no NPC fallback.
     */
    void wearOnUser(int nUID, int nSlot, String code, int color, String opt1, int nopt1, String opt2, int nopt2, int topt,
                    int times)
    {
        UserObject user = getUserObject(nUID);
        if (user!=null) {
            user.setEquipItem(nSlot, code, color, opt1, nopt1, opt2, nopt2, topt, times);
            checkUpdatePlayerObject(user);
        } else {
            NPCObject npc = getNPCObject(nUID);
            if (npc!=null)
                npc.setEquipItem(nSlot, code, color, opt1, nopt1, opt2, nopt2, topt, times, true);
        }
    }

    void wearOffUser(int nUID, int nSlot)
    {
        UserObject user = getUserObject(nUID);
        if (user!=null) {
            user.clearEquipItem(nSlot);
            checkUpdatePlayerObject(user);
        }
    }

    /**
     * A null or empty list is ignored; otherwise every body slot is cleared before entries with at
     * least three fields are applied, so slots missing from the list end up empty.
     */
    void changebodyUser(int nUID, String[] items)
    {
        if (items != null && items.length >= 1) {
            UserObject user = getUserObject(nUID);
            if (user != null) {
                user.clearBodys();
                for(String s : items) {
                    String[] tokens = StringUtil.getTokens(s, ":");
                    if (tokens.length >= 3) {
                        int nItemSlot = ParseUtil.toInt(tokens[0]);
                        String sItemCode = tokens[1];
                        int nItemColor = ParseUtil.toInt(tokens[2]);
                        user.setBodyItem(nItemSlot, sItemCode, nItemColor);
                    }
                }
                checkUpdatePlayerObject(user);
            }
        }
    }

    /**
     * Queues a move for remote users and NPCs. Moves for the player's own uid are ignored, and an
     * unknown uid asks the server to send that character again.
     */
    void moveUser(int uid, eDirection dir, float wx, float wy)
    {
        UserObject user = getUserObject(uid);
        if (user!=null && !(user instanceof PlayerObject))
            user.pushAction(eAction.ACT_MOVE, dir, wx, wy);
        else
        {
            NPCObject npc = getNPCObject(uid);
            if (npc!=null)
                npc.pushAction(eAction.ACT_MOVE, dir, wx, wy);
            else if (PlayerObject.instance.objectID != uid) {
                NetUtil.instance.sendREFCHAR(uid);
            }
        }
    }

    /**
     * Drops the user's queued actions and puts it straight at the given position and direction.
     */
    void resetUser(int uid, eDirection dir, float wx, float wy)
    {
        UserObject user = getUserObject(uid);
        if (user!=null) {
	        user.clearAction();
            user.setAction(dir);
            user.setWorldPos(wx, wy);
        }
    }

    /**
     * Closes the inventory when the player transforms so it does not show the old look.
     */
    void transformUser(int uid, String transCode, int transColor)
    {
        UserObject user = getUserObject(uid);
        if (user!=null) {
            if (user==PlayerObject.instance && mInventoryForm2.isVisible())
                        mInventoryForm2.hide();
            user.setTransformBody(transCode, transColor, true);
        }
    }

    /**
     * An unknown uid asks the server to resend the character. Codes 2 and 3 choose an action and
     * any other value shows the sticker with none.
     */
    void actUserSticker(int uid, String code, int empCode)
    {
        CharacterObject obj = getCharacterObject(uid);
        if (obj==null) {
            NetUtil.instance.sendREFCHAR(uid);
            return;
        }

        CharacterObject.eStickerAction esAction = CharacterObject.eStickerAction.NONE;
        switch(empCode)
        {
            case 2: esAction = CharacterObject.eStickerAction.EMP_2; break;
            case 3: esAction = CharacterObject.eStickerAction.EMP_3; break;
        }

        obj.showSticker(code, esAction);
    }

    /**
     * Maps a server action code by animation type. For "USER": 0 means stand, or stand up when
     * sitting; other codes go through ActionTable, and sitting from a standing pose becomes
     * sit-down. For "NPC": the code counts from 101 starting at ACT_HIT. Any other animation type
     * is ignored.
     */
    void actUser(int uid, int act, eDirection dir)
    {
        CharacterObject obj = getCharacterObject(uid);
        if (obj==null) {
            NetUtil.instance.sendREFCHAR(uid);
            return;
        }

        if (obj.getAniCode().compareToIgnoreCase("USER") == 0) {
            eAction curaction = obj.getAction();
            // ACT_MAX is used as "no action"; only other values are queued.
            eAction nextaction = eAction.ACT_MAX;
            if (act == 0) {
                nextaction = eAction.ACT_STAND;
                if (curaction == eAction.ACT_SIT || curaction == eAction.ACT_SITDOWN)
                    nextaction = eAction.ACT_STANDUP;
            } else {
                ActionTable.ActionData actiondata = ActionTable.instance.getID(act);
                if (actiondata != null) {
                    nextaction = eAction.values()[actiondata.code];
                    if (nextaction == eAction.ACT_SIT && (curaction == eAction.ACT_STAND || curaction == eAction.ACT_STANDUP))
                        nextaction = eAction.ACT_SITDOWN;
                }
            }

            // For the player, sitting down and sitting change the chat layout, and swimming is not
            // queued.
            if (obj instanceof PlayerObject) {
                switch (nextaction) {
                    case ACT_SITDOWN:
                        if (obj.getAction()!=eAction.ACT_SITDOWN)
                            mChatForm.updateUI(true);
                        break;
                    case ACT_SIT:
                        mChatForm.updateUI(false);
                        break;

                    case ACT_SWIM:
                        nextaction = eAction.ACT_MAX;
                        break;
                }
            }

            if (nextaction != eAction.ACT_MAX) {
                obj.pushAction(nextaction, dir, 0, 0);
            }
        } else if (obj.getAniCode().compareToIgnoreCase("NPC") == 0) {
            // Example: act 101 gives ACT_HIT and act 103 the second action after it; results
            // outside 0 to ACT_MAX are dropped.
            int npos = eAction.ACT_HIT.ordinal() + (act - 101);
            if (npos >= 0 && npos<eAction.ACT_MAX.ordinal()) {
                eAction nextaction = eAction.values()[npos];
                obj.pushAction(nextaction, dir, 0, 0);
            }
        }
    }

    public void sayColor(int color, String str)
    {
        mChatForm.addText("", str, color);
    }

    /**
     * Builds one chat line and, when showNow is set, shows the speech bubble and any shout or
     * toast. The name is marked clickable only for speakers that are neither NPCs nor the player.
     * With showNow the object's own color replaces objcolor; each type then chooses its color and
     * format. For an unlisted type, only uid 0 builds text, as a bracketed system line; for other
     * uids the line stays empty.
     */
    public void sayUser(int uid, String uname, int type, String text, boolean showNow, int objcolor)
    {
        boolean isNameActivate = false;
        if (getNPCObject(uid) == null && mPlayer.objectID != uid)
            isNameActivate = true;

        int color = objcolor;
        if (showNow) {
            CharacterObject obj = getCharacterObject(uid);
            if (obj != null) {
                color = obj.objectColor;
                obj.Say(text);
            }
        }

        mSB.setLength(0);
        switch(type)
        {
            case 0: //normal chat
                if (color == 0) { //default colour when the object has none
                    color = Color.rgb888(0.8627451f, 0.8627451f, 0.8627451f);
                }
                // Plain chat appears as "name:text".
                mSB.append(uname).append(":").append(text);
                break;
            case 2:
            case 3: //Shout
                if (type==2)
                    color = Color.rgb888(1.0f, 0.84705883f, 0.44705883f);
                else
                    color = Color.rgb888(Color.ORANGE);

                // Shouts appear as "[name] text"; type 2 and type 3 differ only in color.
                mSB.append("[").append(uname).append("] ").append(text);
                if (showNow)
                    StringShoutForm.instance.showText(mSB.toString(), color);
                break;
            case 10:
            case 12:
                if (type==10)
                    color = Color.rgb888(Color.GREEN);
                else
                    color = Color.rgb888(0.8f, 0.8f, 0.8f);
                mSB.append(text);
                if (showNow)
                    StringToastForm.instance.showText(mSB.toString(), color);
                break;
            case 11: //Warning
                color = Color.rgb888(Color.RED);
                mSB.append(text);
                if (showNow)
                    StringToastForm.instance.showText(mSB.toString(), color);
                break;
            default:
                if (uid==0) { //System Message Shout
                    color = Color.rgb888(Color.CYAN);
                    if (uname.length() > 0)
                        mSB.append("[").append(uname).append("] ");
                    mSB.append(text);
                }
                break;
        }

        mChatForm.addText(uname, mSB.toString(), color, isNameActivate);
    }

    /**
     * Text is cut to its first 80 characters before sending.
     */
    public void sendSay(String text)
    {
        String s = text;
        if (text.length()>80) {
            s = text.substring(0, 80);
        }

        NetUtil.instance.sendSayPacket(0, s);
    }

    /**
     * The chat and note forms are alternatives: only the one whose enable flag is set is shown or
     * hidden, with chat checked first.
     */
    public void showMainUI(boolean show)
    {
        if (show) {
            mAlarmForm.show();
            mBasicInfoForm.show();

            if (mChatForm.enable)
                mChatForm.show();
            else if (mNoteForm.enable)
                mNoteForm.show();
            mMenuForm.show();
            mEmoticonForm.show();
        } else {
            mAlarmForm.hide();
            mBasicInfoForm.hide();

            if (mChatForm.enable)
                mChatForm.hide();
            else if (mNoteForm.enable)
                mNoteForm.hide();
            mMenuForm.hide();
            mEmoticonForm.hide();
            mTargetForm.hide();
        }
    }

    /**
     * Refreshes both info forms after a property change.
     */
    public void updatePropertyUI()
    {
        mBasicInfoForm.updatePropertyUI();
        mPlayerInfoForm.updatePropertyUI();
    }

    /**
     * Checks the message frame, then routes it by command to a handler. param[0] must be 5
     * characters starting with "*" and param[1] is the command; a bad frame is logged and skipped.
     * Returns false only after MID or a complete DMID, to stop update()'s drain loop; every other
     * path returns true so draining goes on. Commands that take longer than 200 ms are logged at
     * the end.
     */
    boolean processMessage(String message) {
        systemLoad.start();

        String[] param = ParseUtil.getTokens(message, ";");
        if (param.length < 2) {
            Output.print("processMessage param.length<2");
            return true;
        }
        if (param[0].length() != 5) {
            Output.print("processMessage param.length!=5");
            return true;
        }
        if (!param[0].startsWith("*")) {
            Output.print("processMessage param.startmarker error");
            return true;
        }

        // Heartbeat; only the timing at the end applies.
        if (param[1].compareToIgnoreCase("HB") == 0) {
            // heartbeat: nothing to handle
        } else if (param[1].compareToIgnoreCase("MID") == 0) {
            mLoadMapIsDynamic = false;
            mLoadMapID = param[2];
            onChangeMap();
            return false;
        } else if (param[1].compareToIgnoreCase("PIN") == 0) {
            String sNickName = param[2];
            String sTypeCode = param[3];
            int nUID = ParseUtil.toInt(param[4]);
            eGender nGender = ARAConst.getGender(ParseUtil.toInt(param[5]));
            int nColor = ParseUtil.toInt(param[6]);

            float nX = (float) ParseUtil.toInt(param[7]) / 100;
            float nY = (float) ParseUtil.toInt(param[8]) / 100;
            eDirection nDir = ARAConst.getDirection(ParseUtil.toInt(param[9]));
            int nAction = ParseUtil.toInt(param[10]);
            int nLevel = ParseUtil.toInt(param[11]);
            // A level of 10 or below also shows the guide alarm.
            if (nLevel <= 10) AlarmForm.instance.showGuideAlarm();
            int nExp = ParseUtil.toInt(param[12]);
            int nMoney1 = ParseUtil.toInt(param[13]);
            int nMoney2 = ParseUtil.toInt(param[14]);

            int nHeartStatus = ParseUtil.toInt(param[15]);
            int[] nHearts = new int[4];

            for (int i = 0; i < nHearts.length; ++i)
                nHearts[i] = ParseUtil.toInt(param[16 + i]);

            String sComment = StringUtil.decodeString(param[20], null);
            int nBodyCount = ParseUtil.toInt(param[21]);
            String[] sBodyItems = new String[] {};
            if (nBodyCount > 0)
                sBodyItems = StringUtil.getTokens(param[22], ",");
            int nWearCount = ParseUtil.toInt(param[23]);
            String[] sWearItems = new String[] {};
            if (nWearCount > 0)
                sWearItems = StringUtil.getTokens(param[24], ",");

            String sTransCode = "";
            int nTransColor = 0;
            if (param.length >= 27) {
                sTransCode = param[25];
                nTransColor = ParseUtil.toInt(param[26]);
            }
            int nEmblem = 0;
            int nFamilyColor = 0;
            String sTitle = "";
            String sFamily="";
            String sFamilyCode="";
            if (param.length >= 32) {
                nEmblem = ParseUtil.toInt(param[31]);
            }
            if(param.length>=36){
                sFamilyCode=param[33];
                sTitle = StringUtil.decodeString(param[32], null);
                sFamily = StringUtil.decodeString(param[34], null);
                nFamilyColor = ParseUtil.toInt(param[35]);
            }
            int nBadge=0;
            if(param.length>=37) nBadge=ParseUtil.toInt(param[36]);
            int nRainbow=0;
            if(param.length>=38) nRainbow=ParseUtil.toInt(param[37]);

            showPlayer(nUID, sNickName, nEmblem, sTypeCode, nGender, nLevel, nExp, nColor, nX, nY, nDir, nAction, nMoney1, nMoney2
                    , nHeartStatus, nHearts, sComment, sBodyItems, sWearItems, sTransCode, nTransColor, sTitle, sFamilyCode, sFamily, nFamilyColor, nBadge, nRainbow);

            // After building the player, asks the server for sticker data with a fixed request
            // string.
            NetUtil.instance.sendMSG1("V2STCK");


        } else if (param[1].compareToIgnoreCase("CIN") == 0) {
            if (param.length < 37) {
                System.out.println("cin_paramcount_error_37 : " + message);
                NetUtil.instance.sendERROR(message);
                return true;
            }

            UserManager.UserShowData a = new UserManager.UserShowData();

            a.sNickName = param[2];
            a.sTypeCode = param[3];
            a.nUID = ParseUtil.toInt(param[4]);
            a.nGender = ARAConst.getGender(ParseUtil.toInt(param[5]));
            a.nColor = ParseUtil.toInt(param[6]);

            a.nX = (float) ParseUtil.toInt(param[7]) / 100;
            a.nY = (float) ParseUtil.toInt(param[8]) / 100;
            a.nDir = ARAConst.getDirection(ParseUtil.toInt(param[9]));
            a.nAction = ParseUtil.toInt(param[10]);
            a.nLevel = ParseUtil.toInt(param[11]);

            a.nHearts = new int[4];
            for (int i = 0; i < a.nHearts.length; ++i)
                a.nHearts[i] = ParseUtil.toInt(param[16 + i]);

            a.nBodyCount = ParseUtil.toInt(param[21]);
            a.sBodyItems = new String[] {};
            if (a.nBodyCount > 0)
                a.sBodyItems = StringUtil.getTokens(param[22], ",");

            a.nWearCount = ParseUtil.toInt(param[23]);
            a.sWearItems = new String[] {};
            if (a.nWearCount > 0)
                a.sWearItems = StringUtil.getTokens(param[24], ",");

            a.sTransCode = "";
            a.nTransColor = 0;
            if (param.length >= 27) {
                a.sTransCode = param[25];
                a.nTransColor = ParseUtil.toInt(param[26]);
            }

            //미니아바타 리소스 로딩
            a.extractResource();

            // For user types the graphics quality may replace the transform code: MID always does;
            // HIGH does unless the nickname is on the family board or the friends list; VERYLOW
            // and other levels leave it.
            if(a.sTypeCode.compareTo("U")==0){
                boolean bTransTemp=false;
                switch(UserPref.instance.quality){
                    case VERYLOW:
                        break;
                    case MID:
                        bTransTemp=true;
                        break;
                    case HIGH:
                        //마스터,친구가 아니라면 표정을 바꾼다
                        if(!mFamilyBoardForm.hasNick(a.sNickName)){
                            if(!mFriendsForm.hasNick(a.sNickName)) bTransTemp=true;
                        }
                        break;
                }
                if(bTransTemp){
                    a.sTransCode="B000";
                    a.nTransColor=Color.rgb888(1,1,1);
                }
            }
            
            // Safe to read without a length check, since the 37-field check above covers fields 27
            // and 28.
            a.nAwayShow = ParseUtil.toInt(param[27]);
            a.sAwayText = StringUtil.decodeString(param[28],null);

            a.nShopShow = 0;
            a.sShopText = "";
            if (param.length >= 31) {
                a.nShopShow = ParseUtil.toInt(param[29]);
                a.sShopText = StringUtil.decodeString(param[30], null);
            }

            a.nEmblem = 0;
            a.nFamilyColor = 0;
            a.sTitle = "";
            a.sFamily="";
            a.sFamilyCode="";
            if (param.length >= 32) {
                a.nEmblem = ParseUtil.toInt(param[31]);
            }
            if(param.length>=36){
                a.sFamilyCode=param[33];
                a.sTitle = StringUtil.decodeString(param[32], null);
                a.sFamily = StringUtil.decodeString(param[34], null);
                a.nFamilyColor = ParseUtil.toInt(param[35]);
            }

            a.nBadge=0;
            if(param.length>=37) a.nBadge=ParseUtil.toInt(param[36]);
            if(param.length>=38) a.nRainbow=ParseUtil.toInt(param[37]);

            if (a.sTypeCode.length() < 1) return true;
            // A character coming back cancels its pending removal so every100ms does not delete
            // the refreshed object.
            if(hideQueue.containsKey(a.nUID)){
                hideQueue.removeKey(a.nUID);
            }
            // "N" and "M" types become NPCs; "U" becomes a user unless quality is VERYLOW. Type
            // codes starting with anything else are ignored.
            if (a.sTypeCode.charAt(0) == 'N') { //NPC면,
                showNPC(a.nUID, a.sNickName, a.nColor, a.nX, a.nY, a.nDir, a.nAction
                        , a.sBodyItems, a.sWearItems, a.nEmblem, a.sTitle, a.sFamilyCode, a.sFamily, a.nFamilyColor, a.nBadge);
            } else if (a.sTypeCode.charAt(0) == 'M') {
                showNPC(a.nUID, a.sNickName, a.nColor, a.nX, a.nY, a.nDir, a.nAction
                        , a.sBodyItems, a.sWearItems, a.nEmblem, a.sTitle, a.sFamilyCode, a.sFamily, a.nFamilyColor, a.nBadge);
            } else if (a.sTypeCode.charAt(0) == 'U') {
                if(UserPref.instance.quality!=UserPref.eGRAPHICQUALITY.VERYLOW){
                    //퀄리티 high인데 표정값이 없다면 나중에 대기표를 받는다
                    if(UserPref.instance.quality==UserPref.eGRAPHICQUALITY.HIGH){
                        // Only family members and friends reach here with an empty transform on
                        // HIGH, since the switch above filled it for everyone else; they are shown
                        // with the substitute code and also queued, and systemIdle later applies
                        // the queued entry.
                        if(a.sTransCode.isEmpty()){
                            a.sTransCode="B000";
                            mUserManager.addUserQueue(a);
                        }
                    }

                    showUser(a);
                }
            }
        } else if (param[1].compareToIgnoreCase("PIN5") == 0) {
            String sNickName = param[2];
            String sTypeCode = param[3];
            int nUID = ParseUtil.toInt(param[4]);
            eGender nGender = ARAConst.getGender(ParseUtil.toInt(param[5]));
            int nColor = ParseUtil.toInt(param[6]);

            float nX = (float) ParseUtil.toInt(param[7]) / 100;
            float nY = (float) ParseUtil.toInt(param[8]) / 100;
            eDirection nDir = ARAConst.getDirection(ParseUtil.toInt(param[9]));
            int nAction = ParseUtil.toInt(param[10]);
            int nLevel = ParseUtil.toInt(param[11]);
            int nExp = ParseUtil.toInt(param[12]);
            int nMoney1 = ParseUtil.toInt(param[13]);
            int nMoney2 = ParseUtil.toInt(param[14]);

            int nHeartStatus = ParseUtil.toInt(param[15]);
            int[] nHearts = new int[4];

            for (int i = 0; i < nHearts.length; ++i)
                nHearts[i] = ParseUtil.toInt(param[16 + i]);

            String sComment = StringUtil.decodeString(param[20], null);
            int nBodyCount = ParseUtil.toInt(param[21]);
            String[] sBodyItems = new String[] {};
            if (nBodyCount > 0)
                sBodyItems = StringUtil.getTokens(param[22], ",");
            int nWearCount = ParseUtil.toInt(param[23]);
            String[] sWearItems = new String[] {};
            if (nWearCount > 0)
                sWearItems = StringUtil.getTokens(param[24], ",");

            String sTransCode = "";
            int nTransColor = 0;
            if (param.length >= 27) {
                sTransCode = param[25];
                nTransColor = ParseUtil.toInt(param[26]);
            }
            int nEmblem = 0;
            int nFamilyColor = 0;
            String sTitle = "";
            String sFamily="";
            String sFamilyCode="";
            if (param.length >= 32) {
                nEmblem = ParseUtil.toInt(param[31]);
            }
            if(param.length>=36){
                sFamilyCode=param[33];
                sTitle = StringUtil.decodeString(param[32], null);
                sFamily = StringUtil.decodeString(param[34], null);
                nFamilyColor = ParseUtil.toInt(param[35]);
            }
            int nBadge=0;
            if(param.length>=37) nBadge=ParseUtil.toInt(param[36]);
            int nRainbow=0;
            if(param.length>=38) nRainbow=ParseUtil.toInt(param[37]);

            showPlayer(nUID, sNickName, nEmblem, sTypeCode, nGender, nLevel, nExp, nColor, nX, nY, nDir, nAction, nMoney1, nMoney2
                    , nHeartStatus, nHearts, sComment, sBodyItems, sWearItems, sTransCode, nTransColor, sTitle, sFamilyCode, sFamily, nFamilyColor, nBadge,nRainbow);

        } else if (param[1].compareToIgnoreCase("UPIN") == 0) {
            float nX = (float) ParseUtil.toInt(param[2]) / 100;
            float nY = (float) ParseUtil.toInt(param[3]) / 100;
            eDirection nDir = ARAConst.getDirection(ParseUtil.toInt(param[4]));
            int nAction = ParseUtil.toInt(param[5]);

            updatePlayer(nX, nY, nDir, nAction);
        } else if (param[1].compareToIgnoreCase("COUT") == 0) {
            int nUID = ParseUtil.toInt(param[2]);

            if (false == hideObject(nUID)) {
                System.out.println(String.format("hideuser (uid=%d) failed", nUID));
            }
        } else if (param[1].compareTo("SAY") == 0 && param.length >= 6) {
            int nUID = ParseUtil.toInt(param[2]);
            String sNick = param[3];
            int nType = ParseUtil.toInt(param[4]);
            String sText = StringUtil.decodeString(param[5], null);

            sayUser(nUID, sNick, nType, sText, true, 0);
        } else if (param[1].compareTo("SAYC") == 0 && param.length >= 4) {
            int nColor = ParseUtil.toInt(param[2]);
            String sText = StringUtil.decodeString(param[3], null);

            sayColor(nColor, sText);
        } else if (param[1].compareTo("SAYH") == 0 && param.length >= 7) {
            int nUID = ParseUtil.toInt(param[2]);
            String sNick = param[3];
            int nType = ParseUtil.toInt(param[4]);
            String sText = StringUtil.decodeString(param[5], null);
            int nColor = ParseUtil.toInt(param[6]);

            sayUser(nUID, sNick, nType, sText, false, nColor);
        } else if (param[1].compareTo("PITS") == 0) {
            mPlayer.clearHaveItems();

            int nCount = ParseUtil.toInt(param[2]);
            if (nCount > 0) {
                String[] items = StringUtil.getTokens(param[3], ",");
                for (String itemstr : items) {
                    String[] tokens = StringUtil.getTokens(itemstr, ":");
                    if (tokens.length < 5) continue;

                    int nItemSlot = ParseUtil.toInt(tokens[0]);
                    int nItemID = ParseUtil.toInt(tokens[1]);
                    String sItemCode = tokens[2];
                    int nItemColor = ParseUtil.toInt(tokens[3]);
                    int nItemCount = ParseUtil.toInt(tokens[4]);

                    String sItemOpt1="";
                    int nItemNopt1=0;
                    String sItemOpt2="";
                    int nItemNopt2=0;
                    int nItemTime=0;
                    int nTimeOpt=0;
                    if(tokens.length>=11){
                        sItemOpt1=tokens[5];
                        nItemNopt1=ParseUtil.toInt(tokens[6]);
                        sItemOpt2=tokens[7];
                        nItemNopt2=ParseUtil.toInt(tokens[8]);
                        nTimeOpt=ParseUtil.toInt(tokens[9]);
                        nItemTime=ParseUtil.toInt(tokens[10]);
                    }else if(tokens.length>=9){
                        sItemOpt1=tokens[5];
                        nItemNopt1=ParseUtil.toInt(tokens[6]);
                        nTimeOpt=ParseUtil.toInt(tokens[7]);
                        nItemTime=ParseUtil.toInt(tokens[8]);
                    }
                    mPlayer.setHaveItem(nItemSlot, nItemID, sItemCode, nItemColor, nItemCount,sItemOpt1, nItemNopt1, sItemOpt2,nItemNopt2, nTimeOpt,nItemTime);
                }
            }

            if(mInventoryForm2.isVisible())
                mInventoryForm2.updateInvenUI();
        } else if (param[1].compareTo("PIT") == 0) {
            String[] tokens = StringUtil.getTokens(param[2], ":");

            int nItemSlot = ParseUtil.toInt(tokens[0]);
            int nItemID = ParseUtil.toInt(tokens[1]);
            String sItemCode = tokens[2];
            int nItemColor = ParseUtil.toInt(tokens[3]);
            int nItemCount = ParseUtil.toInt(tokens[4]);
            
            String sItemOpt1="";
            int nItemNopt1=0;
            String sItemOpt2="";
            int nItemNopt2=0;
            int nItemTime=0;
            int nTimeOpt=0;
            if(tokens.length>=11){
                sItemOpt1=tokens[5];
                nItemNopt1=ParseUtil.toInt(tokens[6]);
                sItemOpt2=tokens[7];
                nItemNopt2=ParseUtil.toInt(tokens[8]);
                nTimeOpt=ParseUtil.toInt(tokens[9]);
                nItemTime=ParseUtil.toInt(tokens[10]);
            }else if(tokens.length>=9){
                sItemOpt1=tokens[5];
                nItemNopt1=ParseUtil.toInt(tokens[6]);
                nTimeOpt=ParseUtil.toInt(tokens[7]);
                nItemTime=ParseUtil.toInt(tokens[8]);
            }
            

            if (sItemCode.isEmpty() || sItemCode.equals("0000"))
                mPlayer.clearHaveItem(nItemSlot);
            else
                mPlayer.setHaveItem(nItemSlot, nItemID, sItemCode, nItemColor, nItemCount,sItemOpt1, nItemNopt1, sItemOpt2,nItemNopt2, nTimeOpt,nItemTime);

            if(mInventoryForm2.isVisible())
                mInventoryForm2.updateInvenUI();
        } else if (param[1].compareTo("WON") == 0 && param.length >= 5) {
            int nUID = ParseUtil.toInt(param[2]);
            int nSlot = ParseUtil.toInt(param[3]);

            String[] tokens = StringUtil.getTokens(param[4], ":");
            if (tokens.length < 2) return true;
            String nCode = tokens[0];
            int nColor = ParseUtil.toInt(tokens[1]);
            
            if(tokens.length<6) wearOnUser(nUID, nSlot, nCode, nColor, "0", 0, "0", 0, 0,0);
            else if(tokens.length<8) {
                int nopt=ParseUtil.toInt(tokens[3]);
                int topt=ParseUtil.toInt(tokens[4]);
                int times=ParseUtil.toInt(tokens[5]);
                wearOnUser(nUID, nSlot, nCode, nColor, tokens[2], nopt, "0", 0, topt,times);

            }else if(tokens.length>=8){
                int nopt1=ParseUtil.toInt(tokens[3]);
                int nopt2=ParseUtil.toInt(tokens[5]);
                int topt=ParseUtil.toInt(tokens[6]);
                int times=ParseUtil.toInt(tokens[7]);
                
                wearOnUser(nUID, nSlot, nCode, nColor, tokens[2], nopt1,tokens[4], nopt2, topt,times);
            }

        } else if (param[1].compareTo("WOFF") == 0 && param.length >= 4) {
            int nUID = ParseUtil.toInt(param[2]);
            int nSlot = ParseUtil.toInt(param[3]);

            wearOffUser(nUID, nSlot);
        } else if (param[1].compareTo("WONR") == 0) {
            int nUID = ParseUtil.toInt(param[2]);
            String[] tokens = StringUtil.getTokens(param[4], ",");

            for(int i=0; i<tokens.length;i++){
                String[] subtoken=StringUtil.getTokens(tokens[i],":");
                if(subtoken.length<3) continue;

                int nSlot=ParseUtil.toInt(subtoken[0]);
                String nCode=subtoken[1];
                int nColor=ParseUtil.toInt(subtoken[2]);

                if(subtoken.length<9) wearOnUser(nUID, nSlot, nCode, nColor, "0", 0,"0", 0, 0,0);
                else {
                    int nopt1=ParseUtil.toInt(subtoken[4]);
                    int nopt2=ParseUtil.toInt(subtoken[6]);
                    int topt=ParseUtil.toInt(subtoken[7]);
                    int times=ParseUtil.toInt(subtoken[8]);

                    wearOnUser(nUID, nSlot, nCode, nColor, subtoken[3], nopt1,subtoken[5],nopt2, topt,times);
                }
            }

        } else if (param[1].compareTo("ACT") == 0) {
            int nUID = ParseUtil.toInt(param[2]);
            int nAct = ParseUtil.toInt(param[3]);
            eDirection nDir = eDirection.values()[ParseUtil.toInt(param[4])];

            actUser(nUID, nAct, nDir);
        } else if (param[1].compareTo("MOV") == 0) {
            int nUID = ParseUtil.toInt(param[2]);
            eDirection[] dirs = eDirection.values();
            eDirection nDir = dirs[ParseUtil.toInt(param[3])];
            int sx = ParseUtil.toInt(param[4]);
            int sy = ParseUtil.toInt(param[5]);
            moveUser(nUID, nDir, (float) sx / 100.f, (float) sy / 100.f);
        } else if (param[1].compareTo("NMOV") == 0) {

        } else if (param[1].compareTo("SHINFO") == 0) {
            int nShopNo = ParseUtil.toInt(param[2]);
            String sShopDesc = param[3];

            boolean isMyShop = false;
            boolean isCashShop = false;
            boolean isEyeShop = false;

            if (param[4].compareToIgnoreCase("MYSHOP") == 0) isMyShop = true;
            if (param[4].compareToIgnoreCase("NOGIFT") == 0) isCashShop = true;
            if (param[4].compareToIgnoreCase("EYESHOP") == 0) isEyeShop = true;

            int validCode=0;
            if(param.length>5) validCode=ParseUtil.toInt(param[5]);

            mShopForm.setShopInfo(nShopNo, sShopDesc, isMyShop, true, isCashShop, isEyeShop,validCode);
        } else if (param[1].compareTo("SHITEM") == 0) {
            int nShopNo = ParseUtil.toInt(param[2]);
            int nItemCount = ParseUtil.toInt(param[3]);
            String[] items = null;
            if (nItemCount > 0) items = StringUtil.getTokens(param[4], ",");

            mShopForm.setShopInfo(nShopNo, true);
            mShopForm.setShopSellItems(items);
            mShopForm.show();
            mShopForm.updateUI();
        } else if (param[1].compareTo("SLITEM") == 0) {
            int nShopNo = ParseUtil.toInt(param[2]);
            int nItemCount = ParseUtil.toInt(param[3]);
            String[] items = null;
            if (nItemCount > 0) items = StringUtil.getTokens(param[4], ",");

            mShopForm.setShopInfo(nShopNo, false);
            mShopForm.setShopBuyItems(items);
            mShopForm.show();
            mShopForm.updateUI();
        } else if (param[1].compareTo("SHBUY") == 0) {
            int nResult = ParseUtil.toInt(param[5]);
            String sResult = param[6];

            SogonSogonApp.instance.showSystemText(param[1], nResult,sResult);
        } else if (param[1].compareTo("SHBUYALL") == 0) {
            int nResult = ParseUtil.toInt(param[2]);
            String sResult = param[3];

            if(nResult==1) mShopForm.updateCartUI(true);
            SogonSogonApp.instance.showSystemText(param[1], nResult,sResult);
        } else if(param[1].compareTo("SHGIFT")==0 && param.length>=8){
        	int nResult = ParseUtil.toInt(param[6]);
            String sResult = param[7];
            if(nResult==1) mShopForm.updateCartUI(true);
            SogonSogonApp.instance.showSystemText(param[1], nResult, sResult);
        } else if(param[1].compareTo("SHGIFTALL")==0 && param.length>=4){
        	int nResult = ParseUtil.toInt(param[2]);
            String sResult = param[3];
            
            if(nResult==1) mShopForm.updateCartUI(true);
            SogonSogonApp.instance.showSystemText(param[1], nResult, sResult);
        } else if (param[1].compareTo("MONEY") == 0 && param.length >= 4) {
            int nMoney1 = ParseUtil.toInt(param[2]);
            int nMoney2 = ParseUtil.toInt(param[3]);

            PlayerObject.instance.setMoney(nMoney1, nMoney2);

            updatePropertyUI();
        } else if (param[1].compareTo("HEART") == 0 && param.length >= 7) {
            int[] hearts = new int[ARAConst.heartCountMax];
            for (int i = 0; i < hearts.length; ++i)
                if (i + 2 < param.length) hearts[i] = ParseUtil.toInt(param[i + 2]);
            PlayerObject.instance.setHeart(hearts);
            setStar(hearts[6]);

            updatePropertyUI();
        } else if (param[1].compareTo("STAR") == 0 && param.length >= 3) {
            setStar(ParseUtil.toInt(param[2]));
        } else if (param[1].compareTo("CBODY") == 0 && param.length >= 5) {
            int nUID = ParseUtil.toInt(param[2]);
            int nCount = ParseUtil.toInt(param[3]);

            String[] items = null;
            if (nCount > 0) items = StringUtil.getTokens(param[4], ",");

            changebodyUser(nUID, items);
        } else if (param[1].compareTo("FADD") == 0 && param.length >= 5) {
            int nResult = ParseUtil.toInt(param[3]);
            String sResult = param[4];

            SogonSogonApp.instance.showSystemText(param[1], nResult,sResult);
        } else if (param[1].compareTo("FDEL") == 0 && param.length >= 5) {
            String sNickName = param[2];
            int nResult = ParseUtil.toInt(param[3]);
            String sResult = param[4];

            if (nResult == 1) mFriendsForm.removeFriendData(sNickName);
            else SogonSogonApp.instance.showSystemText(param[1], nResult,sResult);
        } else if (param[1].compareTo("HSEND") == 0) {
            int nResult = ParseUtil.toInt(param[3]);

            if(mTargetForm.isVisible() || nResult!=1){
                SogonSogonApp.instance.showSystemText(param[1], nResult,"");
            }
        } else if (param[1].compareTo("HSENDALL") == 0) {
            int nResult = ParseUtil.toInt(param[2]);
            int nCountAll = ParseUtil.toInt(param[3]);
            int nCountSuccess = ParseUtil.toInt(param[4]);
            String sResult = param[5];

            if(nResult == 5) sResult+=" ("+nCountSuccess+"/"+nCountAll+")";

            if(nResult != 1){
                SogonSogonApp.instance.showSystemText(param[1], nResult,sResult);
            }
        } else if (param[1].compareTo("FLIST") == 0) {
            int nCount = ParseUtil.toInt(param[2]);

            if (nCount > 0 && param.length == 4) {
                String[] items = StringUtil.getTokens(param[3], ",");
                mFriendsForm.setFriendDataList(items, true);
            }
        } else if (param[1].compareTo("FLISTEX") == 0) {
            int nCount = ParseUtil.toInt(param[2]);
            if (nCount > 0 && param.length == 4) {
                String[] items = StringUtil.getTokens(param[3], ",");
                mFriendsForm.setFriendDataList(items, false);
            }
        } else if (param[1].compareTo("FLISTEND") == 0) {
            if(UserPref.instance.quality == UserPref.eGRAPHICQUALITY.MID)
                NetUtil.instance.sendREFRESH("F");
        } else if (param[1].compareTo("FITEM") == 0) {
            int nCount = ParseUtil.toInt(param[2]);
            if (nCount > 0 && param.length == 4) {
                String[] items = ParseUtil.getTokens(param[3], ",");
                mFriendsForm.setFriendDataList(items, false);
                if(mTargetForm.isVisible()) mTargetForm.clearHide();
            }
        } else if (param[1].compareTo("FSETF") == 0) {
            int nResult = ParseUtil.toInt(param[3]);
            String sResult = param[4];

            SogonSogonApp.instance.showSystemText(param[1], nResult, sResult);
        } else if (param[1].compareTo("EMO") == 0) {
            String sEmoticon = param[2];
            int nCount = ParseUtil.toInt(param[3]);
            String[] sItems = null;
            if (nCount > 0) sItems = ParseUtil.getTokens(param[4], ":");

            if (mPlayer != null) {
                mPlayer.setEmoticons(sEmoticon, sItems);

                mEmoticonForm.updateUI();
            }
        } else if (param[1].compareTo("MAIL") == 0) {
            int nCount = ParseUtil.toInt(param[2]);
            if (nCount > 0) {
                mAlarmForm.showMailAlarm(true, nCount);
            }
        } else if (param[1].compareTo("GMS") == 0) {
            int nCount = ParseUtil.toInt(param[2]);
            if (nCount > 0) {
                String[] items = ParseUtil.getTokens(param[3], ",");

                mMailForm.setMailItems(items, true);
                mMailForm.updateUI();
                mMailForm.show();
            }
        } else if (param[1].compareTo("GMSEX") == 0) {
            int nCount = ParseUtil.toInt(param[2]);
            if (nCount > 0) {
                String[] items = ParseUtil.getTokens(param[3], ",");

                mMailForm.setMailItems(items, false);
                mMailForm.updateUI();
                mMailForm.show();
            }
        } else if (param[1].compareTo("GM") == 0) {
            String sKey = param[2];
            int nResult = ParseUtil.toInt(param[3]);

            if (nResult == 1) {
                mMailForm.removeMail(sKey);
                if (mMailForm.getMailCount() == 0)
                    NetUtil.instance.sendGMS();
            } else
                SogonSogonApp.instance.showSystemText(param[1], nResult, "");
        } else if (param[1].compareTo("HCHG") == 0) {
            int nValue = ParseUtil.toInt(param[2]);
            mPlayer.heartStatus = nValue == 1;

            updatePropertyUI();
        } else if (param[1].compareTo("SETPF") == 0) {
            String sComment = StringUtil.decodeString(param[2], null);
            mPlayer.comment = sComment;

            updatePropertyUI();
        } else if (param[1].compareTo("LEV") == 0) {
            int nLevel = ParseUtil.toInt(param[2]);
            int nExpRate = ParseUtil.toInt(param[3]);
            int nCurExp = ParseUtil.toInt(param[4]);
            int nNextExp = ParseUtil.toInt(param[5]);

            mPlayer.level = nLevel;

            mPlayer.curExp = nCurExp;
            mPlayer.nextExp = nNextExp;
            mPlayer.expRate = nExpRate;

            updatePropertyUI();
        } else if (param[1].compareTo("LEVUP") == 0) {
            int nUID = ParseUtil.toInt(param[2]);
            int nLevel = ParseUtil.toInt(param[3]);

            levelUpUser(nUID, nLevel);
        } else if (param[1].compareTo("TRMSG") == 0 || param[1].compareTo("TOAST")==0) {
            String sText =  StringUtil.decodeString(param[4], null);

            SogonSogonApp.instance.showToastString(sText);
        } else if (param[1].compareTo("OC") == 0) {
            int nResult = ParseUtil.toInt(param[3]);
            String sResult = param[4];
            if (nResult != 1) SogonSogonApp.instance.showSystemText(param[1], nResult, sResult);
        } else if (param[1].compareTo("DEL") == 0) {
            int nResult = ParseUtil.toInt(param[2]);

            if (nResult != 1) SogonSogonApp.instance.showSystemText(param[1], nResult,"");
        } else if (param[1].compareTo("SK") == 0 || param[1].compareTo("SKNEW") == 0) {
            String sNickName = param[2];
            int nSex = ParseUtil.toInt(param[3]);
            String sKey = param[4];
            int nBodyCount = ParseUtil.toInt(param[5]);
            String[] bodyitems = new String[] {};
            if (nBodyCount > 0)
                bodyitems = ParseUtil.getTokens(param[6], ",");
            int nWearCount = ParseUtil.toInt(param[7]);
            String[] wearitems = new String[] {};
            if (nWearCount > 0)
                wearitems = ParseUtil.getTokens(param[8], ",");

            String crdate = "";
            String gemail = "";

            if(param.length>=10) crdate = param[9];

            if(param.length>=11) gemail = param[10];

            if (param[1].compareTo("SKNEW") == 0 && PlayerObject.instance.objectName.isEmpty() == false) {
                //이전 닉네임

                int npos = UserPref.instance.indexOf(PlayerObject.instance.objectName);
                if (npos >= 0) {
                    UserPref.instance.userShapes.removeIndex(npos);
                }

                PlayerObject.instance.objectName = sNickName;

                UserPref.instance.setSelectedNickname(sNickName);
            }


            UserShapeData u = UserPref.instance.getUserShape(sNickName);
            if (u == null) u = UserPref.instance.getBlankSlot();

            if (u != null) {
                u.Name = sNickName;
                u.Key = sKey;
                u.CreateDate = crdate;
                u.encryptGoogle=gemail;

                if (nSex == 1)
                    u.Gender = eGender.GENDER_MALE.ordinal();
                else
                    u.Gender = eGender.GENDER_FEMALE.ordinal();

                u.EquipItems.clear();
                for (String item : bodyitems) {
                    EquipItem equipitem = new EquipItem();
                    equipitem.set(item);
                    u.EquipItems.add(equipitem);
                }
                for (String item : wearitems) {
                    EquipItem equipitem = new EquipItem();
                    equipitem.set(item);
                    u.EquipItems.add(equipitem);
                }

                UserPref.instance.saveBiscuit();
            }

            if (RenameForm.live != null && RenameForm.live.isVisible())
                RenameForm.live.hide();

        } else if (param[1].compareTo("MIS") == 0 || param[1].compareTo("TMIS") == 0) {
            int nMissionNo = ParseUtil.toInt(param[2]);
            int nMissionClass = ParseUtil.toInt(param[3]);
            String sRewardItem = param[4];
            int nRewardExp = ParseUtil.toInt(param[5]);
            int nRewardMoney = ParseUtil.toInt(param[6]);

            String sObjectiveItem = param[7];
            String sBriefText = StringUtil.decodeString(param[8],null);
            String sBriefParam1 = param[9];
            String sBriefParam2 = param[10];

            MissionForm.eMissionType mType = MissionForm.eMissionType.MISSION_NORMAL;
            if (param[1].compareTo("TMIS") == 0)
                mType = MissionForm.eMissionType.MISSION_TODAY;

            mMissionForm.setMissionData(mType, nMissionNo, nMissionClass, sRewardItem, nRewardExp, nRewardMoney
                    , sObjectiveItem, sBriefText, sBriefParam1, sBriefParam2);

            switch (mType) {
                case MISSION_NORMAL:
                    mAlarmForm.showMissionAlarm(true, 1);
                    break;
                case MISSION_TODAY:
                    mAlarmForm.showMissionTodayAlarm(true, 1);
                    break;
            }
        } else if (param[1].compareTo("MISF") == 0 || param[1].compareTo("MISFT") == 0) {
            int nMissionNo = ParseUtil.toInt(param[2]);
            int nMissionClass = ParseUtil.toInt(param[3]);
            String sRewardItem = param[4];
            int nRewardExp = ParseUtil.toInt(param[5]);
            int nRewardMoney = ParseUtil.toInt(param[6]);

            String sBriefText = StringUtil.decodeString(param[7],null);

            if (param[1].compareTo("MISFT") == 0)
                mAlarmForm.showMissionTodayAlarm(false, 0);
            else
                mAlarmForm.showMissionAlarm(false, 0);

            mMissionCompleteForm.setMissionData(nMissionNo, nMissionClass, sRewardItem, nRewardExp, nRewardMoney, sBriefText);
            mMissionCompleteForm.updateUI();
            mMissionCompleteForm.show();
        } else if (param[1].compareTo("BB") == 0) {
            int nUID = ParseUtil.toInt(param[2]);
            String sKind = param[3];

            showTouchBalloon(true, nUID, sKind);
        } else if (param[1].compareTo("BBD") == 0) {
            int nUID = ParseUtil.toInt(param[2]);
            int nResult = ParseUtil.toInt(param[3]);
            String sResult = param[4];

            if (nResult == 1)
                showTouchBalloon(false, nUID, "");
            else
                SogonSogonApp.instance.showSystemText(param[1], nResult, sResult);
        } else if (param[1].compareToIgnoreCase("DMID") == 0) {
            if (param.length < 12) return true;

            mLoadMapIsDynamic = true;
            mLoadMapID = param[2];

            mLoadMapWidth = ParseUtil.toInt(param[3]);
            mLoadMapHeight = ParseUtil.toInt(param[4]);
            mLoadMapWallCode = param[5];
            mLoadMapMatCode = param[6];
            mLoadMapThemeCode = param[7];
            mLoadMapReserved2 = param[8];
            mLoadMapOwner = param[9];
            mLoadMapEnableEdit = ParseUtil.toInt(param[10]) == 1;
            mLoadMapComment = StringUtil.decodeString(param[11],null);

            onChangeMap();

            return false;
        } else if (param[1].compareToIgnoreCase("DIN") == 0) {
            if (param.length < 13) return true;

            String sName = param[2];
            String sClass = param[3];
            int nUID = ParseUtil.toInt(param[4]);
            String sCode = param[5];
            int nColor = ParseUtil.toInt(param[6]);

            float nX = (float) ParseUtil.toInt(param[7]) / 100;
            float nY = (float) ParseUtil.toInt(param[8]) / 100;
            eDirection nDir = ARAConst.getDirection(ParseUtil.toInt(param[9]));
            int nAct = ParseUtil.toInt(param[10]);
            String sStep = param[11];
            int nStepCount = ParseUtil.toInt(param[12]);

            int nHPMax = 0;
            int nHPCur = 0;
            int nMPMax = 0;
            int nMPCur = 0;
            String sOption = "";

            if (param.length >= 18) {
                nHPMax = ParseUtil.toInt(param[13]);
                nHPCur = ParseUtil.toInt(param[14]);
                nMPMax = ParseUtil.toInt(param[15]);
                nMPCur = ParseUtil.toInt(param[16]);
                sOption = param[17];
            }

            showObject(sName, sClass, nUID, sCode, nColor, nX, nY, nDir, nAct, sStep, nStepCount, nHPMax, nHPCur, nMPMax, nMPCur, sOption);
        } else if (param[1].compareToIgnoreCase("MOBHP") == 0 && param.length >= 8) {
            int nUID = ParseUtil.toInt(param[2]);
            String sStat = param[3];
            int nHPMax = ParseUtil.toInt(param[4]);
            int nHPCur = ParseUtil.toInt(param[5]);
            int nMPMax = ParseUtil.toInt(param[6]);
            int nMPCur = ParseUtil.toInt(param[7]);

            changeObjectHP(nUID, sStat, nHPMax, nHPCur, nMPMax, nMPCur);
        } else if (param[1].compareToIgnoreCase("MOBOPT") == 0) {
            int nUID = ParseUtil.toInt(param[2]);
            String sOption = param[3];

            changeObjectOption(nUID, sOption);
        } else if (param[1].compareToIgnoreCase("RWD") == 0) {
            HaveItem item = new HaveItem();
            item.setItem(param[2]);
            int nExp = ParseUtil.toInt(param[3]);
            int nMoney = ParseUtil.toInt(param[4]);
            int nEffect=0;
            if(param.length>=6) nEffect = ParseUtil.toInt(param[5]);

            mPlayer.showRewardEffect(item, nExp, nMoney,nEffect);
        } else if (param[1].compareToIgnoreCase("RWDA") == 0) {
            int nUID = ParseUtil.toInt(param[2]);
            HaveItem item = new HaveItem();
            item.setItem(param[3]);
            int nExp = ParseUtil.toInt(param[4]);
            int nMoney = ParseUtil.toInt(param[5]);
            int nEffect=0;
            if(param.length>=7) nEffect = ParseUtil.toInt(param[6]);

            showRewardEffect(nUID, item, nExp, nMoney, nEffect);
        } else if (param[1].compareToIgnoreCase("DMCHGT") == 0) {
            String sTileCode = param[2];

            changeMatTile(sTileCode);
        } else if (param[1].compareToIgnoreCase("DMCHGW") == 0) {
            String sTileCode = param[2];

            changeWallTile(sTileCode);
        } else if (param[1].compareToIgnoreCase("DCSTEP") == 0) {
            int nUID = ParseUtil.toInt(param[2]);
            String sStepCode = param[3];

            changeObjectStep(nUID, sStepCode);
        } else if (param[1].compareTo("SMINFO") == 0 && param.length >= 20) {
            String sMissionKey = param[2];
            String sNPCName = param[3];
            String sTitle = param[4];
            String sObjectiveItem = param[5];
            String sEveryRewardItem = param[6];
            String sBestRewardItem = param[7];
            String sFirstRewardItem = param[8];
            String sFirst = param[9];
            String sStatus = param[10];
            int nHeartType = ParseUtil.toInt(param[11]);
            int nRemainTime = ParseUtil.toInt(param[12]);
            int nHeartMax = ParseUtil.toInt(param[13]);
            int nHeartCur = ParseUtil.toInt(param[14]);
            int nFirstCount = ParseUtil.toInt(param[15]);
            int nMyCount = ParseUtil.toInt(param[16]);
            int nRankCount = ParseUtil.toInt(param[17]);

            String[] rankItems = null;
            if (nRankCount > 0)
                rankItems = ParseUtil.getTokens(param[18], ",");

            String sDesc = "";
            if (param.length < 21) sDesc = StringUtil.decodeString(param[19],null);
            else sDesc = StringUtil.decodeString(param[20],null);

            SceneManager.live.prepare(SceneManager.eScene.SHAREMISSION);
            ShareMissionForm.instance.setData(sMissionKey,sTitle,sDesc,sNPCName,sStatus,nRemainTime,nHeartType,nHeartMax,nHeartCur
                    ,sObjectiveItem,sEveryRewardItem,sBestRewardItem,sFirstRewardItem,nMyCount,sFirst,nFirstCount,rankItems);
            ShareMissionForm.instance.show();
        } else if (param[1].compareTo("SMINFOC") == 0) {
            String sMissionKey = param[2];
            String sStatus = param[3];

            SceneManager.live.prepare(SceneManager.eScene.SHAREMISSION);
            ShareMissionForm.instance.setStatus(sMissionKey, sStatus);
        } else if (param[1].compareTo("SMINFON") == 0 || param[1].compareTo("SMINFOP") == 0) {
            String sMissionKey = param[2];
            int nRemainTime = ParseUtil.toInt(param[3]);
            int nHeartMax = ParseUtil.toInt(param[4]);
            int nHeartCur = ParseUtil.toInt(param[5]);
            int nFirstCount = ParseUtil.toInt(param[6]);
            int nMyCount = ParseUtil.toInt(param[7]);
            int nRankCount = ParseUtil.toInt(param[8]);

            String[] rankItems = null;
            if (nRankCount > 0)
                rankItems = ParseUtil.getTokens(param[9], ",");

            String sFirst = param[10];
            int nHeartKind=1;
            if(param.length>=12) nHeartKind=ParseUtil.toInt(param[11]);

            SceneManager.live.prepare(SceneManager.eScene.SHAREMISSION);
            if (param[1].compareTo("SMINFON") == 0)
                ShareMissionForm.instance.setRank(sMissionKey, nRemainTime,nHeartKind, nHeartMax, nHeartCur, nMyCount, nFirstCount, rankItems, sFirst);
            else{
                if(!ShareMissionForm.instance.isVisible()){
                    SceneManager.live.prepare(SceneManager.eScene.SHAREMISSIONMINI);
                    ShareMissionMiniForm.instance.selectedMissionData = ShareMissionForm.instance.getMissionData(sMissionKey);
                    if (ShareMissionMiniForm.instance.selectedMissionData != null){
                        ShareMissionMiniForm.instance.updateUI();
                        ShareMissionMiniForm.instance.show();
                    }
                }
            }
        } else if (param[1].compareTo("SMAIL") == 0) {
            int nCount = ParseUtil.toInt(param[2]);
            mAlarmForm.showShareMissionAlarm(nCount > 0, nCount);
        } else if (param[1].compareTo("SMS") == 0) {
            int nCount = ParseUtil.toInt(param[2]);
            if (nCount > 0) {
                String[] items = ParseUtil.getTokens(param[3], ",");

                SceneManager.live.prepare(SceneManager.eScene.SHAREMISSIONRESULT);
                ShareMissionResultForm.instance.setData(items, true);
                ShareMissionResultForm.instance.updateUI();
                ShareMissionResultForm.instance.show();
            }
        } else if (param[1].compareTo("SMSEX") == 0) {
            int nCount = ParseUtil.toInt(param[2]);
            if (nCount > 0) {
                String[] items = ParseUtil.getTokens(param[3], ",");

                SceneManager.live.prepare(SceneManager.eScene.SHAREMISSIONRESULT);
                ShareMissionResultForm.instance.setData(items, false);
                ShareMissionResultForm.instance.updateUI();
                ShareMissionResultForm.instance.show();
            }
        } else if (param[1].compareTo("SMITEMC") == 0) {
            String sKey = param[2];
            String sResult = param[3];

            SceneManager.live.prepare(SceneManager.eScene.SHAREMISSIONRESULT);
            ShareMissionResultForm.instance.setData(sKey, sResult);
            ShareMissionResultForm.instance.updateUI();

            if (ShareMissionResultForm.instance.getDataCount() == 0)
                mAlarmForm.showShareMissionAlarm(false, 0);
        } else if (param[1].compareTo("STIME") == 0) {
            String sTime = param[2];
            GameScreen2.instance.currentHour = ParseUtil.toInt(sTime.substring(9, 11));

            eLayerKind nSky = GameScreen2.instance.getCurrentSky();
            eLayerKind cSky = mMap.getCurrentSkyLayer();

            if (cSky != nSky)
                mMap.changeSkyLayer(nSky);

        } else if (param[1].compareTo("TRANS") == 0) {
            int nUID = ParseUtil.toInt(param[2]);
            String sTransCode = param[3];
            int nTransColor = ParseUtil.toInt(param[4]);

            transformUser(nUID, sTransCode, nTransColor);
        } else if (param[1].compareTo("SETEM") == 0) {
            String sEmail = param[2];
            int nResult = ParseUtil.toInt(param[3]);
            if (nResult == 1) {
                PlayerObject.instance.email = sEmail;
                PlayerInfoForm.instance.updatePropertyUI();
            } else
                SogonSogonApp.instance.showSystemText(param[1], nResult,"");
        } else if (param[1].compareTo("INFOS") == 0) {
            int nMaxHaveItem = ParseUtil.toInt(param[3]);
            int nMaxFriend = ParseUtil.toInt(param[5]);
            int nMaxSpade = ParseUtil.toInt(param[7]);
            int nCurHeartAvail = ParseUtil.toInt(param[8]);
            int nMaxHeartAvail = ParseUtil.toInt(param[9]);
            int nMaxItemCount=0;
            if(param.length>=12) {
                nMaxItemCount=ParseUtil.toInt(param[11]);
                mInventoryForm2.maxEquipCount=nMaxItemCount;
            }

            int nCurStar=0;
            if(param.length>=13) nCurStar=ParseUtil.toInt(param[12]);

            mFriendsForm.maxFriendCount = nMaxFriend;
            mInventoryForm2.maxItemCount = nMaxHaveItem;

            PlayerObject.instance.setHeart(4, nCurHeartAvail);

            mBasicInfoForm.maxAvailHeart = nMaxHeartAvail;
            mBasicInfoForm.maxSpade = nMaxSpade;

            if(param.length>=15){
                int nCurOption=ParseUtil.toInt(param[13]);
                int nMaxOption=ParseUtil.toInt(param[14]);
                mInventoryForm2.curOption=nCurOption;
                mInventoryForm2.maxOption=nMaxOption;
            }
            setStar(nCurStar);

            mBasicInfoForm.updatePropertyUI();
        } else if (param[1].compareTo("SMALM") == 0) {
            int nResult = ParseUtil.toInt(param[2]);
            if (nResult != 1)
                SogonSogonApp.instance.showSystemText(param[1], nResult,"");
        } else if (param[1].compareTo("CAWAY") == 0) {
            int nUID = ParseUtil.toInt(param[2]);
            int nShow = ParseUtil.toInt(param[3]);
            String sAwayText = StringUtil.decodeString(param[4], null);

            showAwayBoard(nUID, nShow == 1, sAwayText);
        } else if (param[1].compareTo("DAILY") == 0) {
            String sNPCCode = param[2];
            int nCurrent = ParseUtil.toInt(param[3]);
            int nDayCount = ParseUtil.toInt(param[4]);

            String[] items = null;

            if (nDayCount > 0)
                items = ParseUtil.getTokens(param[5], ",");

            SceneManager.live.prepare(SceneManager.eScene.ATTEND);
            AttendForm.live.setData(sNPCCode, nCurrent, nDayCount, items);
            AttendForm.live.updateUI();

            if(!isFading()){
                AttendForm.live.show();
            } else {
                DelayedFormTag.showAttendForm=true;
            }
        } else if (param[1].compareTo("GETDAILY") == 0) {
            int nResult = ParseUtil.toInt(param[2]);
            if (nResult != 1)
                SogonSogonApp.instance.showSystemText(param[1], nResult,"");

            SceneManager.live.prepare(SceneManager.eScene.ATTEND);
            AttendForm.live.hide();
        } else if (param[1].compareTo("SHB") == 0) {
            String sCode = param[2];
            NetUtil.instance.sendHeartBeat(sCode);
        } else if (param[1].compareTo("NPCS") == 0) {
            String npcName = param[2];
            int npcUID = ParseUtil.toInt(param[3]);
            Array<String> menuItems = new Array<String>();
            for (int i = 4; i < param.length; ++i) {
                if (param[i].length() > 0)
                    menuItems.add(param[i]);
            }

            if (mNPCMenuForm.haveNpc(npcName)) {
                mNPCMenuForm.updateUI(npcName, npcUID, menuItems.toArray(String.class));
                mNPCMenuForm.show();
            } else {
                mPopupForm.setData(npcName, npcUID, menuItems.toArray(String.class));
                mPopupForm.show();
            }
        } else if (param[1].compareTo("NPCS2") == 0) {
            String npcName = param[2];
            int npcUID = ParseUtil.toInt(param[3]);
            Array<String> menuItems = new Array<String>();
            for (int i = 4; i < param.length; ++i) {
                if (param[i].length() > 0)
                    menuItems.add(param[i].trim());
            }

            if (mNPCMenuForm.haveNpc(npcName)) {
                mNPCMenuForm.updateUI(npcName, npcUID, menuItems.toArray(String.class));
                mNPCMenuForm.show();
            } else {
                mPopupForm.setData(npcName, npcUID, menuItems.toArray(String.class));
                mPopupForm.show();
            }
        } else if (param[1].compareTo("SLALL") == 0) {
            int nResult = ParseUtil.toInt(param[2]);
            String sResult = param[3];

            if(nResult==1) mShopForm.updateCartUI(true);
            SogonSogonApp.instance.showSystemText(param[1], nResult,sResult);
        } else if (param[1].compareTo("STR") == 0) {
            int nFee = ParseUtil.toInt(param[2]);
            int nInvenCountMax = ParseUtil.toInt(param[3]);
            int nInvenCount = ParseUtil.toInt(param[4]);
            int nStorageCountMax = ParseUtil.toInt(param[5]);
            int nStorageCount = ParseUtil.toInt(param[6]);

            String[] invenItems = null;
            if (nInvenCount > 0)
                invenItems = ParseUtil.getTokens(param[7], ",");
            String[] storageItems = null;
            if (nStorageCount > 0)
                storageItems = ParseUtil.getTokens(param[8], ",");

            mStorageForm.setItems(999, 0, nFee, nInvenCountMax, nInvenCount, nStorageCountMax, nStorageCount, invenItems, storageItems);
            mStorageForm.updateUI();
            mStorageForm.show();
        } else if (param[1].compareTo("STRPUT") == 0 || param[1].compareTo("STRGET") == 0) {
            int nResult = ParseUtil.toInt(param[2]);

            if (nResult != 1)
                SogonSogonApp.instance.showSystemText(param[1], nResult,"");
        } else if (param[1].compareTo("STRITEMI") == 0) {
            mStorageForm.updateInvenItem(param[2]);
        } else if (param[1].compareTo("STRITEMS") == 0) {
            mStorageForm.updateStorageItem(param[2]);
        } else if (param[1].compareTo("CMYSHOP") == 0) {
            int nUID = ParseUtil.toInt(param[2]);
            int nShow = ParseUtil.toInt(param[3]);
            String title = StringUtil.decodeString(param[4], null);

            showShopBoard(nUID, nShow == 1, title);
        } else if (param[1].compareTo("MYSHOPL") == 0) {
            int nStandMaxCount = ParseUtil.toInt(param[2]);
            int nItemCount = ParseUtil.toInt(param[3]);
            String[] items = ParseUtil.getTokens(param[4], ",");
            int nStandCount = ParseUtil.toInt(param[5]);
            String[] stands = ParseUtil.getTokens(param[6], ",");

            mMyShopForm.setItems(nStandMaxCount, nItemCount, items, nStandCount, stands);
            mMyShopForm.updateUI();
            mMyShopForm.show();
        } else if (param[1].compareTo("MYSHOPI") == 0) {
            mMyShopForm.setInvenItem(param[2]);
        } else if (param[1].compareTo("MYSHOPS") == 0) {
            String[] columns = ParseUtil.getTokens(param[2], ":");
            mMyShopForm.setShopItem(columns);
        } else if (param[1].compareTo("MYSHOPU") == 0) {
            int slot = ParseUtil.toInt(param[2]);
            mMyShopForm.removeShopItem(slot);
        } else if (param[1].compareTo("CP") == 0) {
            int nCount = ParseUtil.toInt(param[2]);
            String[] items = null;
            if (nCount > 0) items = ParseUtil.getTokens(param[3], ",");

            mCoupleOrderForm.updateUI(nCount, items);
            mCoupleOrderForm.show();
        } else if (param[1].compareTo("CPREQ") == 0) {
            int nResult = ParseUtil.toInt(param[2]);

            if (nResult == 1) {
                mCoupleOrderForm.hide();
            } else
                SogonSogonApp.instance.showSystemText(param[1], nResult,"");
        } else if (param[1].compareTo("CPQ") == 0) {
            int nKey = ParseUtil.toInt(param[2]);
            String sNickname = param[3];
            int nHeartCount = ParseUtil.toInt(param[4]);

            mCoupleReceiveForm.updateUI(nKey, sNickname, nHeartCount);
            mAlarmForm.showCoupleAlarm(true);
        } else if (param[1].compareTo("CPR") == 0) {

        } else if (param[1].compareTo("CPEND") == 0) {
            int nKey = ParseUtil.toInt(param[2]);
            String sNickname = param[3];

            mCoupleCancelForm.updateUI(nKey, sNickname);
            mCoupleCancelForm.show();
        } else if (param[1].compareTo("CPOPEN") == 0) {
            int nStatus = ParseUtil.toInt(param[2]);
            String sNickname = param[3];
            int nLevel = ParseUtil.toInt(param[5]);
            int nEmblem = ParseUtil.toInt(param[6]);
            int nDays = ParseUtil.toInt(param[7]);

            String[] items = ParseUtil.getTokens(param[10], ",");

            mCoupleInfoForm.updateUI(nStatus, sNickname, nLevel, nEmblem, nDays, items);
            mCoupleInfoForm.show();
        } else if (param[1].compareTo("CEM") == 0) {
            int nUID = ParseUtil.toInt(param[2]);
            int nEmblem = ParseUtil.toInt(param[3]);

            changeEmblem(nUID, nEmblem);
        } else if (param[1].compareTo("CPCLEAR") == 0) {
            changeEmblem(PlayerObject.instance.objectID, 0);
        } else if (param[1].compareTo("MSG") == 0) {
            String sName = param[2];
            String sText = StringUtil.decodeString(param[3], null);

            String sSay = sName + ":" + sText;
            mNoteListForm.addNote(sName, sSay);

            if (mNoteForm.targetName.compareTo(sName) == 0)
                mNoteForm.addText(sSay, Color.rgb888(Color.WHITE));
            else
                mAlarmForm.showNoteAlarm(true);
        } else if (param[1].compareTo("SETGM") == 0) {
            int nMode = ParseUtil.toInt(param[2]);
            gmMode = nMode > 0;
        } else if (param[1].compareTo("MUSIL") == 0) {
            int nCount = ParseUtil.toInt(param[2]);
            String[] items = null;
            if (nCount > 0) items = ParseUtil.getTokens(param[3], ",");

            mIgnoreListForm.updateUI(items);
            mIgnoreListForm.show();
        } else if (param[1].compareTo("MUSIA") == 0) {
            int nResult = ParseUtil.toInt(param[2]);
            String sNickname = param[3];

            SogonSogonApp.instance.showSystemText(param[1], nResult,"");
            if (nResult == 1)
                mIgnoreListForm.addItem(sNickname);
        } else if (param[1].compareTo("MUSID") == 0) {
            int nResult = ParseUtil.toInt(param[2]);

            if (nResult == 1)
                NetUtil.instance.sendIgnoreList();
            else
                SogonSogonApp.instance.showSystemText(param[1], nResult,"");
        } else if (param[1].compareTo("CAM") == 0) {
            int nCamNo = ParseUtil.toInt(param[2]);

            if (nCamNo > 0) {
                SceneManager.live.prepare(SceneManager.eScene.PHOTO);
                PhotoForm.live.updateUI(nCamNo);
                PhotoForm.live.show();
            }
        } else if (param[1].compareTo("GM_REPLIST") == 0
                || param[1].compareTo("GM_REPLISTEX") == 0) {
            int nCount = ParseUtil.toInt(param[2]);
            String[] items = null;
            if (nCount > 0)
                items = ParseUtil.getTokens(param[3], ",");

            SogonSogonApp.instance.prepareGM();
            SceneManager.live.prepare(SceneManager.eScene.GMTOOL);
            GMToolListView.live.setItems(items, param[1].compareTo("GM_REPLIST") == 0);
            GMToolListView.live.updateUI();

            if (!GMToolForm.live.isVisible()) {
                GMToolForm.live.updateUI();
                GMToolForm.live.show();
            }
        } else if (param[1].compareTo("GM_REPITEMS") == 0) {
            String sKey = param[2];

            GMToolItemView.live.startKey(sKey);
        } else if (param[1].compareTo("GM_REPITEML") == 0) {
            String sKey = param[2];
            String sLine = "";
            if (param.length >= 4)
                sLine = StringUtil.decodeString(param[3], null);
            GMToolItemView.live.addChatText(sKey, sLine);
        } else if (param[1].compareTo("GM_REPITEME") == 0) {
            String sKey = param[2];
            GMToolItemView.live.stopKey(sKey);
        } else if (param[1].compareTo("GAME") == 0){
            int nOn = ParseUtil.toInt(param[2]);
            playGame = nOn == 1;
        } else if (param[1].compareTo("REP") == 0) {
            int nResult = ParseUtil.toInt(param[2]);

            SogonSogonApp.instance.showSystemText(param[1], nResult,"");
            if (nResult == 1)
                mReportForm.hide();
        } else if (param[1].compareTo("MK") == 0) {
            int nCount = ParseUtil.toInt(param[2]);

            SceneManager.live.prepare(SceneManager.eScene.MKT);

            MarketListView.instance.clearCategory();
            if (nCount > 0 && param[3].isEmpty() == false) {
                String[] items = ParseUtil.getTokens(param[3], ",");

                if(items.length>0){
                    MarketListView.instance.setCategoryItems(items);
                    MarketListView.instance.updateCategoryUI();
                }
            }

            MarketListView.instance.show();
            MarketSettingView.instance.hide();

            if (!MarketForm.live.isVisible())
                MarketForm.live.show();
        } else if (param[1].compareTo("MKBUY") == 0) {
            int nResult = ParseUtil.toInt(param[2]);
            SogonSogonApp.instance.showSystemText(param[1], nResult,"");
        } else if (param[1].compareTo("MKLIST") == 0) {
            int nCount = ParseUtil.toInt(param[2]);
            String[] items = null;
            if (nCount > 0)
                items = ParseUtil.getTokens(param[3], ",");

            SceneManager.live.prepare(SceneManager.eScene.MKT);
            MarketListView.instance.setListItems(items);
            MarketListView.instance.updateListUI();
        } else if (param[1].compareTo("MYMK") == 0) {
            int nStandCountMax = ParseUtil.toInt(param[2]);
            int nItemCount = ParseUtil.toInt(param[3]);
            String[] items = null;
            if (nItemCount > 0)
                items = ParseUtil.getTokens(param[4], ",");

            int nStandCount = ParseUtil.toInt(param[5]);
            String[] stands = null;
            if (nStandCount > 0)
                stands = ParseUtil.getTokens(param[6], ",");

            SceneManager.live.prepare(SceneManager.eScene.MKT);
            MarketSettingView.instance.setItems(nStandCountMax, items, stands);
            MarketSettingView.instance.updateUI();

            MarketForm.live.changeView();
        } else if (param[1].compareTo("MYMKR") == 0) {
            int nResult = ParseUtil.toInt(param[2]);
            if (nResult != 1)
                SogonSogonApp.instance.showSystemText(param[1], nResult,"");
        } else if (param[1].compareTo("MYMKU") == 0) {
            int nResult = ParseUtil.toInt(param[2]);
            SogonSogonApp.instance.showSystemText(param[1], nResult,"");
        } else if (param[1].compareTo("MYMKCP") == 0) {
            int nResult = ParseUtil.toInt(param[2]);
            if (nResult != 1)
                SogonSogonApp.instance.showSystemText(param[1], nResult,"");
        } else if (param[1].compareTo("MYMKSHOW") == 0) {
            int nResult = ParseUtil.toInt(param[2]);
            SogonSogonApp.instance.showSystemText(param[1], nResult,"");
        } else if (param[1].compareTo("MYMKI") == 0) {
            SceneManager.live.prepare(SceneManager.eScene.MKT);
            MarketSettingView.instance.setInvenItem(param[2]);
        } else if (param[1].compareTo("MYMKS") == 0) {
            String[] columns = ParseUtil.getTokens(param[2], ":");
            SceneManager.live.prepare(SceneManager.eScene.MKT);
            MarketSettingView.instance.setMarketItem(columns);
        } else if (param[1].compareTo("MYMKSDEL") == 0) {
            int id = ParseUtil.toInt(param[2]);
            SceneManager.live.prepare(SceneManager.eScene.MKT);
            MarketSettingView.instance.removeMarketItem(id);
        } else if (param[1].compareTo("MKI") == 0) {
            String sCode = param[2];
            int nCount = ParseUtil.toInt(param[3]);

            SceneManager.live.prepare(SceneManager.eScene.MKT);
            MarketListView.instance.setCategoryItem(sCode, nCount);
        } else if (param[1].compareTo("MKITEM") == 0) {
            String[] columns = ParseUtil.getTokens(param[2], ":");
            SceneManager.live.prepare(SceneManager.eScene.MKT);
            MarketListView.instance.setListItem(columns);
        } else if (param[1].compareTo("MKITEMDEL") == 0) {
            int id = ParseUtil.toInt(param[2]);
            SceneManager.live.prepare(SceneManager.eScene.MKT);
            MarketListView.instance.removeListItem(id);
        } else if (param[1].compareTo("MOEDIT") == 0) { //mo 편집 시작
            int nSlot = ParseUtil.toInt(param[2]);
            CoreItem item = new CoreItem();
            item.set(param[3]);

            ItemTable.eItemClass e = ItemTable.instance.getItemClass(item.code);
            if (e == ItemTable.eItemClass.ITEMCLASS_MO) {
                MOUtil.instance.beginEdit(nSlot, param[3], mPlayer.cellPos);
            } else if (e == ItemTable.eItemClass.ITEMCLASS_HT) {
                HTUtil.instance.beginEdit(nSlot, param[3], mPlayer.cellPos);
            }

            //인벤창을 닫아주자
            if(mInventoryForm2.isVisible()) mInventoryForm2.hide();

        } else if (param[1].compareTo("DMCHGTL") == 0) {
            int nCX = ParseUtil.toInt(param[2]);
            int nCY = ParseUtil.toInt(param[3]);
            int nTileCode = ParseUtil.toInt(param[4]);

            String tileKey = String.format("R%03d", nTileCode);
            mMap.setTile(eLayerKind.LAYER_FIELD, 0, tileKey, nCX, nCY, true);
        } else if (param[1].compareTo("DMCHGTLS") == 0) {
            int nStartY = ParseUtil.toInt(param[2]);
            int nStartX = ParseUtil.toInt(param[3]);
            String[] items = ParseUtil.getTokens(param[4], ":");
            if (items != null) {
                int i = 0;
                for (String item : items) {
                    String tileKey = String.format("R%03d", ParseUtil.toInt(item));
                    mMap.setTile(eLayerKind.LAYER_FIELD, 0, tileKey, nStartX + i, nStartY, i == items.length - 1);
                    i++;
                }
            }
        } else if (param[1].compareToIgnoreCase("MYR") == 0 || param[1].compareToIgnoreCase("FAMR") == 0 ) {
            int nWidth = ParseUtil.toInt(param[2]);
            int nHeight = ParseUtil.toInt(param[3]);

            int nObjectCountMax = ParseUtil.toInt(param[4]);
            int nObjectCountCur = ParseUtil.toInt(param[5]);

            String sThemeCode = param[6];
            int nMoneyWidth = ParseUtil.toInt(param[10]);
            int nMoneyHeight = ParseUtil.toInt(param[11]);
            //true : open, false : close
            boolean bOpen = false;
            if (ParseUtil.toInt(param[12]) == 1) bOpen = true;

            String sComment = StringUtil.decodeString(param[13], null);
            int nStarWidth = 0;
            int nStarHeight = 0;
            if (param.length >= 16) {
                nStarWidth = ParseUtil.toInt(param[14]);
                nStarHeight = ParseUtil.toInt(param[15]);
            }

            if (mExpandForm.isVisible())
                mExpandForm.hide();

            if(param[1].compareToIgnoreCase("FAMR") == 0) mHomeInfoForm.setFamily(true);
            else mHomeInfoForm.setFamily(false);

            mHomeInfoForm.updateUI(nWidth, nHeight, nObjectCountMax, nObjectCountCur, sThemeCode
                    , nMoneyWidth, nMoneyHeight, nStarWidth, nStarHeight, bOpen, sComment);
            mHomeInfoForm.show();
        } else if (param[1].compareToIgnoreCase("DMCHGTM") == 0) {
            String sThemeCode = StringUtil.decodeString(param[2], null);
            mMap.themeCode = sThemeCode;
            mMap.loadTheme("map/", true);
            mMap.reinstallServerObjects();
            if(mInventoryForm2.isVisible()) mInventoryForm2.hide();
        } else if (param[1].compareToIgnoreCase("DMPF") == 0) {
            String sComment = StringUtil.decodeString(param[2], null);
            mHomeInfoForm.changeHomeComment(sComment);

        } else if (param[1].compareToIgnoreCase("DMOPEN") == 0) {
            boolean bOpen = ParseUtil.toInt(param[2]) == 1;
            mHomeInfoForm.changeHomeOpen(bOpen);
        } else if (param[1].compareToIgnoreCase("DMSIZEX") == 0) {
            int nWidth = ParseUtil.toInt(param[2]);
            int nMoneyWidth = ParseUtil.toInt(param[3]);
            int nStarWidth=0;
            if(param.length>=5) nStarWidth=ParseUtil.toInt(param[4]);

            mHomeInfoForm.changeHomeWidth(nWidth, nMoneyWidth, nStarWidth);
        } else if (param[1].compareToIgnoreCase("DMSIZEY") == 0) {
            int nHeight = ParseUtil.toInt(param[2]);
            int nMoneyHeight = ParseUtil.toInt(param[3]);
            int nStarHeight = 0;
            if(param.length>=5) nStarHeight = ParseUtil.toInt(param[4]);

            mHomeInfoForm.changeHomeHeight(nHeight, nMoneyHeight,nStarHeight);
        } else if (param[1].compareToIgnoreCase("DMCHGXY") == 0) {
            int nWidth = ParseUtil.toInt(param[2]);
            int nHeight = ParseUtil.toInt(param[3]);

            mMap.init(nWidth, nHeight, false);
            mMap.loadTheme("map/", false);
            mMap.reinstallServerObjects();
            mMap.scrollTo(mPlayer.worldPos, false);
            mPlayer.setWorldPos(mPlayer.worldPos.x, mPlayer.worldPos.y);
        } else if (param[1].compareToIgnoreCase("EXPAND") == 0) {
            int nStar = ParseUtil.toInt(param[2]);
            int nInvenSize = ParseUtil.toInt(param[3]);
            int nExpandGold = ParseUtil.toInt(param[4]);
            int nExpandCash = ParseUtil.toInt(param[5]);

            mExpandForm.updateInfo(nStar, nInvenSize, nExpandGold, nExpandCash, ExpandForm.eExpMode.EXPMODE_INVEN);
            mExpandForm.show();
        }  else if (param[1].compareToIgnoreCase("EXPANDSTR") == 0) {
            int nStar = ParseUtil.toInt(param[2]);
            int nInvenSize = ParseUtil.toInt(param[3]);
            int nExpandGold = ParseUtil.toInt(param[4]);
            int nExpandCash = ParseUtil.toInt(param[5]);

            mExpandForm.updateInfo(nStar, nInvenSize, nExpandGold, nExpandCash, ExpandForm.eExpMode.EXPMODE_STR);
            mExpandForm.show();

        }  else if (param[1].compareToIgnoreCase("EXPANDSTREX") == 0) {
        	int nIndex = ParseUtil.toInt(param[2]);
            int nStar = ParseUtil.toInt(param[3]);
            int nInvenSize = ParseUtil.toInt(param[4]);
            int nExpandGold = ParseUtil.toInt(param[5]);
            int nExpandCash = ParseUtil.toInt(param[6]);
            
            mExpandForm.updateInfoEx(nIndex, nStar, nInvenSize, nExpandGold, nExpandCash, ExpandForm.eExpMode.EXPMODE_STREX);
            mExpandForm.show();
            
        } else if (param[1].compareToIgnoreCase("EXPANDFAM") == 0) {
            int nStar = ParseUtil.toInt(param[2]);
            int nInvenSize = ParseUtil.toInt(param[3]);
            int nExpandGold = ParseUtil.toInt(param[4]);
            int nExpandCash = ParseUtil.toInt(param[5]);

            mExpandForm.updateInfo(nStar, nInvenSize, nExpandGold, nExpandCash, ExpandForm.eExpMode.EXPMODE_FAM);
            mExpandForm.show();
        } else if (param[1].compareToIgnoreCase("RECHARGE") == 0) {
            //보너스아이템
            int nEnabled=ParseUtil.toInt(param[2]);

            mCashShopForm.reset();
            mCashShopForm.setBonus(nEnabled==1);

            String[] items = ParseUtil.getTokens(param[3], ",");
            for(int i=0;i<items.length;++i){
                String[] cashtem=ParseUtil.getTokens(items[i], ":");
                if(cashtem.length==2){
                    mCashShopForm.setPrice(cashtem[0],ParseUtil.toInt(cashtem[1]));
                }
            }

            if(MenuForm.instance.isVisible()) mCashShopForm.show();
        } else if (param[1].compareToIgnoreCase("CASHITEM") == 0) {

        } else if (param[1].compareToIgnoreCase("BILL4") == 0) {
            if (param.length < 5) return true;
            int preCode=ParseUtil.toInt(param[4]);
            SogonSogonApp.instance.buyStarReal(param[2], param[3], preCode);
        } else if (param[1].compareToIgnoreCase("MAXINV") == 0) {
            if (param.length < 3) return true;
            mInventoryForm2.maxItemCount=ParseUtil.toInt(param[2]);
            mInventoryForm2.updateCountUI();
        } else if (param[1].compareToIgnoreCase("MAXSTR") == 0) {
            if (param.length < 3) return true;
            mStorageForm.mStorageCountMax=ParseUtil.toInt(param[2]);
            mStorageForm.updateStorageUI();
        } else if (param[1].compareToIgnoreCase("MAXSTREX") == 0) {
            if (param.length < 4) return true;
            mStorageForm.mStorageCountMax=ParseUtil.toInt(param[3]);
            mStorageForm.updateStorageUI();
        } else if (param[1].compareToIgnoreCase("CRDATE") == 0) {
            if (param.length < 3) return true;
            PlayerObject.instance.mCreateDate=param[2];

            if(param.length<5) return true;
            PlayerObject.instance.mSogonid=param[3];
            PlayerObject.instance.mPassword=param[4];

            PlayerInfoForm.instance.updateUI();
        } else if (param[1].compareToIgnoreCase("DEALREQ") == 0) {
            mAlarmForm.showDealAlarm(true, param[2], param[3]);
        } else if (param[1].compareToIgnoreCase("DEALREQC") == 0) {
            mAlarmForm.showDealAlarm(false, param[2], "");
        } else if (param[1].compareToIgnoreCase("DEALOPEN") == 0) {
            mAlarmForm.showDealAlarm(false, param[2], "");
            mDealForm.sets(param);
            mDealForm.updateUI();
            mDealForm.show();
        } else if (param[1].compareToIgnoreCase("DEALEND") == 0) {
            mDealForm.reset();
            mDealForm.hide();
        } else if (param[1].compareToIgnoreCase("DEALADDG") == 0) { //딜에서 다른 사람이 골드올릴 때
            mDealForm.mMoney = ParseUtil.toInt(param[2]);
            mDealForm.updateUI();
        } else if (param[1].compareToIgnoreCase("DEALADDGM") == 0) { //딜에서 내가 골드올릴 때
            mDealForm.mMoneyMy = ParseUtil.toInt(param[2]);
            mDealForm.updateUI();
        } else if (param[1].compareToIgnoreCase("DEALADDI") == 0) {
            mDealForm.setItem(10 + ParseUtil.toInt(param[2]), param[3]);
            mDealForm.updateUI();
        } else if (param[1].compareToIgnoreCase("DEALADDIM") == 0) {
            mDealForm.setItem(20 + ParseUtil.toInt(param[2]), param[3]);
            mDealForm.updateUI();
        } else if (param[1].compareToIgnoreCase("DEALCLOSE") == 0) {
            mDealForm.setClose();
        } else if (param[1].compareToIgnoreCase("DEALFINAL") == 0) {
            mDealForm.setFinalConfirm();
        } else if (param[1].compareToIgnoreCase("FAM") == 0) {
            int uid = ParseUtil.toInt(param[2]);
            String famCode = param[3];
            int famColor = ParseUtil.toInt(param[4]);
            String famName = param[5];
            changeUserFamily(uid, famCode, famName, famColor);
        } else if (param[1].compareToIgnoreCase("FAMINPUT") == 0) {
            mFamilyInputForm.show();
        } else if (param[1].compareToIgnoreCase("FAMCHK") == 0) {
            mFamilyInputForm.setFamCheck(param[2],ParseUtil.toInt(param[3]));
        } else if (param[1].compareToIgnoreCase("FAMREQ") == 0) {
            mAlarmForm.showFamAlarm(true, param[2], param[3]);
        } else if (param[1].compareToIgnoreCase("FAMQUIT") == 0) {
            int nresult = ParseUtil.toInt(param[2]);
            if(nresult==1) {
                if(mFamilyBoardForm.isVisible()) mFamilyBoardForm.hide();
            }
        } else if (param[1].compareToIgnoreCase("FAMBOARD") == 0 || param[1].compareToIgnoreCase("FAMBOARDI") == 0) {
            String famname = param[2];
            String masterName=param[3];
            boolean isMaster = ParseUtil.toInt(param[4]) == 1;
            int color = ParseUtil.toInt(param[6]);
            String famIcon = param[9];
            String rdate=param[10];
            int fmax =ParseUtil.toInt(param[11]);
            int fcur =ParseUtil.toInt(param[12]);
            int fmoney =ParseUtil.toInt(param[13]);
            int fattend = ParseUtil.toInt(param[14]);
            int expMoney = ParseUtil.toInt(param[15]);
            int expStar = ParseUtil.toInt(param[16]);
            String fammemberstr="";
            if(param.length>19) fammemberstr=param[19];
            mFamilyBoardForm.setValue(famname,masterName,isMaster,color,famIcon,rdate,fmax,fcur,fmoney,fattend,expMoney,expStar,fammemberstr);

            if(!mFamilyBoardForm.isVisible()) mFamilyBoardForm.show();

            if (param[1].compareToIgnoreCase("FAMBOARD") == 0) {
                mFamilyLogForm.reset();
            }

        } else if(param[1].compareToIgnoreCase("FAMDET") == 0 && param.length>=9){
            String name = param[2];
            int level = ParseUtil.toInt(param[3]);
            int ostat = ParseUtil.toInt(param[4]);
            int hstat = ParseUtil.toInt(param[5]);
            int grade = ParseUtil.toInt(param[6]);
            String pf = param[7];
            int point = ParseUtil.toInt(param[8]);

            mFamilyBoardForm.setDetail(name, level, ostat, hstat, grade, pf, point);
        } else if (param[1].compareToIgnoreCase("FAMMAK") == 0) {
            int nResult = ParseUtil.toInt(param[2]);
            if (nResult == 1) {
                SogonSogonApp.instance.showSystemText(param[1], nResult, "");
                mFamilyInputForm.hide();
            }
        } else if (param[1].compareToIgnoreCase("FAMRANK") == 0) {
            SceneManager.live.prepare(SceneManager.eScene.FAMRANK);
            int fcount = ParseUtil.toInt(param[2]); //멤버총인원수
            FamilyRankForm.instance.setValue(fcount, param[3]);
            FamilyRankForm.instance.show();
        } else if (param[1].compareToIgnoreCase("FAMMEMSTAT") == 0) {
            if(mFamilyBoardForm.isVisible()){
                mFamilyBoardForm.setStat(param[2], ParseUtil.toInt(param[3]));
            }
        } else if (param[1].compareToIgnoreCase("EXSHINFO") == 0) {
            //문파상점정보
            SceneManager.live.prepare(SceneManager.eScene.EXSHOP);
            String famName=param[2];
            int famMoney=ParseUtil.toInt(param[3]);
            int shopNo=ParseUtil.toInt(param[6]);
            ExShopForm.instance.setInfo(shopNo, famName, famMoney);
            ExShopForm.instance.show();
        } else if (param[1].compareToIgnoreCase("BADGEC") == 0) {//배지변경
            int nUid = ParseUtil.toInt(param[2]);
            int nCur = ParseUtil.toInt(param[3]);
            UserObject userobj = getUserObject(nUid);
            if(userobj!=null) {
                userobj.setBadge(nCur);
                userobj.setNameLabel();

                if(BadgeForm.live!=null  && BadgeForm.live.isVisible() && userobj == PlayerObject.instance) {
                    BadgeForm.live.setEquip(nCur);
                }
            }
        } else if (param[1].compareToIgnoreCase("NAMECC") == 0) {//닉네임색변경
            int nUid = ParseUtil.toInt(param[2]);
            int newColor = ParseUtil.toInt(param[3]);
            UserObject userobj = getUserObject(nUid);
            if(userobj!=null) {
                userobj.objectColor=newColor;
                userobj.setNameLabel();
            }
        } else if (param[1].compareToIgnoreCase("BOATS") == 0) {
            int nScore = ParseUtil.toInt(param[2]); //점수
            int nCombo = ParseUtil.toInt(param[3]); //콤보
            char cGrade = param[4].charAt(0);       //등급
            SceneManager.live.prepare(SceneManager.eScene.BOATSCOREWIN);
            BoatScoreWindow.live.setValue(nScore, nCombo, cGrade);
            if(!BoatScoreWindow.live.isVisible()) {
                BoatScoreWindow.live.reset();
                BoatScoreWindow.live.show();
            }
        } else if(param[1].compareTo("STREX") == 0) {
        	int nIndex = ParseUtil.toInt(param[2]);
        	int nKind=0;
            int nFee;
            if(param[3].indexOf(":")>0){
                String[] subParam=ParseUtil.getTokens(param[3],":");
                nKind=ParseUtil.toInt(subParam[0]);
                nFee=ParseUtil.toInt(subParam[1]);
            }else{
                nFee=ParseUtil.toInt(param[3]);
            }
        	
            int nInvenCountMax = ParseUtil.toInt(param[4]);
            int nInvenCount = ParseUtil.toInt(param[5]);
            int nStorageCountMax = ParseUtil.toInt(param[6]);
            int nStorageCount = ParseUtil.toInt(param[7]);

            String[] invenItems = null;
            if (nInvenCount > 0)
                invenItems = ParseUtil.getTokens(param[8], ",");
            String[] storageItems = null;
            if (nStorageCount > 0)
                storageItems = ParseUtil.getTokens(param[9], ",");

            mStorageForm.setItems(nIndex, nKind, nFee, nInvenCountMax, nInvenCount, nStorageCountMax, nStorageCount, invenItems, storageItems);
            mStorageForm.updateUI();
            mStorageForm.show();
        } else if (param[1].compareTo("OFFNOTE") == 0) {
                mOffNoteForm.show();
        } else if (param[1].compareTo("OFFNOTEOK") == 0) {
                mOffNoteForm.reset();
                mOffNoteForm.hide();
        } else if (param[1].compareTo("FAMMEMSTR") == 0) {
                mOffNoteForm.setFamilyMemberString(param[2]);
        } else if (param[1].compareTo("CPNAME") == 0) {
                mCoupleInfoForm.setCoupleName(param[2]);

        } else if (param[1].compareTo("CONFIRM") == 0) {
            String code=param[2];
            int uid=ParseUtil.toInt(param[3]);
            int param2=ParseUtil.toInt(param[4]);

            mConfirmReceive.showConfirm(code,uid,param2,param[5]);
        } else if (param[1].compareTo("CONFIRMP") == 0) {
            String code=param[2];
            int cost_kind=ParseUtil.toInt(param[3]);
            int cost=ParseUtil.toInt(param[4]);

            mConfirmReceive.showConfirmPrice(code,cost_kind,cost,param[5]);
        } else if (param[1].compareTo("FAMLOG") == 0) {
            mFamilyLogForm.addLog(param[2]);
        } else if (param[1].compareTo("TAXI") == 0) {
                mTaxiForm.addValues(param[2]);
                mTaxiForm.show();
        } else if (param[1].compareTo("MORESTAR") == 0) {
                mMoreStarForm.reset();
                String[] args=ParseUtil.getTokens(param[2],",");
                for(int i=0;i<args.length;++i){
                    mMoreStarForm.setDataEnum(args[i]);
                }
                mMoreStarForm.show();
        } else if (param[1].compareTo("ADINS") == 0) {
                if(mMoreStarForm.isVisible()){
                    int result=ParseUtil.toInt(param[3]);
                    mMoreStarForm.updateAds(param[2], result);
                }
        } else if (param[1].compareTo("SHAKE") == 0) {
                int uid=ParseUtil.toInt(param[2]);
                shakeBubble(uid);
        } else if (param[1].compareTo("STCK") == 0) {
                int nparam2=ParseUtil.toInt(param[2]);
                int nparam3=ParseUtil.toInt(param[3]);
                formSticker.setStickers(param[4]);
                formSticker.setData(nparam2, nparam3);
        } else if (param[1].compareTo("STCKREF") == 0) {
                int nparam2=ParseUtil.toInt(param[2]);
                int nparam3=ParseUtil.toInt(param[3]);
                formSticker.setData(nparam2, nparam3);
        } else if (param[1].compareTo("ACTSTCK") == 0) {
                if(formSticker.isActive) {
                    int objectid = ParseUtil.toInt(param[2]);
                    int esCode = ParseUtil.toInt(param[4]);
                    actUserSticker(objectid, param[3], esCode);
                }
        } else if (param[1].compareTo("STCKSHOP") == 0) {
                int nparam2=ParseUtil.toInt(param[2]);
                int nparam3=ParseUtil.toInt(param[3]);
                formStickerShop.setInfo(nparam2, nparam3);
        } else if (param[1].compareTo("STCKSHOPI") == 0) {
                formStickerShop.setItems(param[2]);
                if(!formStickerShop.isVisible()) formStickerShop.show();
        } else if (param[1].compareTo("STCKADD") == 0) {
                if(formStickerShop.isVisible()) formStickerShop.hide();
        } else {
                // Any other command goes to GameScreen2's handler.
                GameScreen2.instance.processMessageV2(param);
        }
        if(systemLoad.add()>=200) System.out.println("very_slow_command:"+param[1]);
        return true;
    }
    
    /**
     * Only scene objects shake; other objects with the uid are ignored.
     */
    private void shakeBubble(int uid){
        RenderObject ro=mObjectMap.get(uid);
        if(ro!=null && ro instanceof SceneObject){
            ((SceneObject)ro).shakeBubble();
        }
    }
    /**
     * Heart slot 6 holds the star count; the value is pushed to the player and to every form that
     * displays it.
     */
    public void setStar(int nStar){
        PlayerObject.instance.setHeart(6,nStar);
        mBasicInfoForm.setStar(nStar);
        updatePropertyUI();
        mCashShopForm.setStar(nStar);
        mExpandForm.setStar(nStar);
    }
    
    /**
     * Closes every trade, shop, storage and inventory form that is open, the market form, and all
     * scene-managed forms.
     */
    public void closeAllForms___(){
        if (mInventoryForm2.isVisible()) {
            mInventoryForm2.hide();
        }
        if(mStorageForm.isVisible()){
            mStorageForm.hide();
        }
        if(mShopForm.isVisible()){
            mShopForm.hide();
        }
        if(mMyShopForm.isVisible()){
            mMyShopForm.hide();
        }
        if(mNPCMenuForm.isVisible()){
            mNPCMenuForm.hide();
        }
        if (mDealForm.isVisible()) {
            mDealForm.hide();
        }
        if(MarketForm.live!=null && MarketForm.live.isVisible()){
            MarketForm.live.hide();
        }
        SceneManager.live.hideAll();
    }

    /**
     * True when any of the six local forms is visible or the scene manager reports an open form.
     */
    public boolean isOpenedWindow(){ //창들이 열려있냐.
        return  !((!mInventoryForm2.isVisible()) && (!mStorageForm.isVisible()) && (!mShopForm.isVisible()) && (!mNPCMenuForm.isVisible()) && (!mMyShopForm.isVisible()) && (!mDealForm.isVisible())) || SceneManager.live.isOpened();
    }
    
    public void changeSkyLayer(eLayerKind eLayerKind) {
        mMap.changeSkyLayer(eLayerKind);
    }

    /**
     * Called by the draw code; update() prints these every 3 seconds and then resets them to 0.
     */
    public void setTimeDrawMap(long l){
        this.drawmapmaxTime=l;
    }
    public void setTimeDrawChar(long l){
        this.drawcharmaxTime=l;
    }

}
