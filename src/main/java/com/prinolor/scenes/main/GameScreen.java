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

/**
 * Main in-game screen. It creates the map, the player and every form in create(), takes input as
 * an InputProcessor, and tears the same objects down in dispose().
 */
public class GameScreen implements GDXScreen, InputProcessor {

	/** Accumulates elapsed milliseconds and decays the total over time. */
	public class SystemLoad {
		public long load = 0;
		private long check = 0;

		public void start() {
			check = System.currentTimeMillis();
		}

		/**
		 * Time since the last start() or add() is added to load and returned. check begins at 0,
		 * so start() must run first, or the first add() returns the whole epoch time in
		 * milliseconds.
		 */
		public long add() {
			long cur = System.currentTimeMillis();
			long delta = cur - check;
			load += delta;
			check = cur;
			return delta;
		}

		/**
		 * Takes a tenth of load, but at least 1, so small totals still reach zero: 25 becomes 23,
		 * 5 becomes 4, 1 becomes 0. Because the step never exceeds load while load is at least 1,
		 * this never makes load negative.
		 */
		public void decrease() {
			long dec = load / 10;
			if (dec < 1)
				dec = 1;
			if (load >= 1)
				load -= dec;
		}
	}

	public static GameScreen instance = null;
	public SystemLoad systemLoad = new SystemLoad();

	public String debugName = "";
	public boolean dontUpdate = false;
	public boolean gmMode = false;
	public boolean playGame = false;
	public boolean drawGrid = false;

	private long drawmapmaxTime = 0;
	private long drawcharmaxTime = 0;

	public Music mCurrentMusic = null;

	private FrameBuffer mFB = null;
	private TextureRegion mFBRegion = null;
	private ARAMapObject mMap = null;
	private PlayerObject mPlayer = null;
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

	private Image mFadeImage = null;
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

	private float mZoomTarget = 1.0f;
	private float mZoomCurrent = 1.0f;
	private boolean mCacheLoading = false;
	private boolean mMapLoading = false;
	private boolean mMapLoaded = true;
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

	private int vScreenW = 0;
	private int vScreenH = 0;

	private StringBuilder mSB = null;
	private UserManager mUserManager = null;
	private Wire mWire = null;
	private long lastSec = 0;

	float mZoomInit = 1.0f;
	float mZoomMax = 1.0f;
	float mZoomMin = 1.0f;
	long mRunningSecs = 0;
	boolean bHackDetect = false;
	long lastSec20 = 0;
	long lastSec100 = 0;

	/**
	 * libGDX builds a SpriteBatch's mesh and shader in its constructor, so this screen must be
	 * constructed after the GL context exists.
	 */
	SpriteBatch tempSb = new SpriteBatch();
	
	private boolean bRunInputDialog = false;
	
	public boolean runFadeIn = true;
	long timerBgm = 5;

	ArrayMap<Integer, Integer> hideQueue = new ArrayMap<>();
	
	public GameScreen() {
		// instance is set before the helpers are built, so anything they read through
		// GameScreen.instance already sees this screen. Each new construction replaces it.
		instance = this;
		new GameScreen2();
		new Command();
	}

	/**
	 * These hold the viewport size captured in create() and are 0 before it runs.
	 */
	public int getWidth() { return vScreenW; }	
	public int getHeight() { return vScreenH; }

	public Button getHeadNameButton() { return mHeadNameButton; }
	
	public ARAMapObject getMapObject() { return mMap; }
	
	/**
	 * The static is cleared after destroying, so a second call does nothing.
	 */
	void dynamicFormDestroy() {
		if(MoreStarForm.instance != null) {
			MoreStarForm.instance.onDestroy();
			MoreStarForm.instance = null;
		}
	}

	@Override
	public void create() {
		System.out.println("GameScreen.create ()");
		
		long start = System.currentTimeMillis();
		// The viewport size is read before the zoom values, which depend on its width.
		vScreenW = SogonResolution.live.viewportWidth;
		vScreenH = SogonResolution.live.viewportHeight;

		// Narrow screens get a fixed zoom; wider ones scale to a 1200-pixel reference. For a width
		// of 1920, init is 0.625, max 0.6875 and min 0.34375.
		if(vScreenW < 1180) {
			this.mZoomInit = 0.95f;
		} else{
			this.mZoomInit = 1200.0f / vScreenW;
		}
		this.mZoomMax = this.mZoomInit * 1.1f;
		this.mZoomMin = this.mZoomInit * 0.55f;
		this.mZoomTarget = this.mZoomInit;
		// Current starts at half the target, so the two differ from the first frame on.
		this.mZoomCurrent = this.mZoomInit * 0.5f;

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
		
		// This has to follow the chat form's creation; earlier, mChatForm is still null.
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
		// Created, then hidden right away so it does not show at start.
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
		// Set before onCreate so creation already sees the stored preference.
		formSticker.isActive = UserPref.instance.sticker;
		formSticker.onCreate();
		
		mConfirmReceive = new ConfirmReceive();

		// Added to the stage root after the forms are created; scene2d draws later children over
		// earlier ones.
		mFadeImage = UILib.instance.addImage(UILib.instance.getStage().getRoot());
		mFadeImage.setScaling(Scaling.fill);
		mFadeImage.setDrawable(UILib.getDefaultDrawable(UILib.eDefaultSprite.DS_FADE_BG));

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

		// Both helpers were built with mMap above; they get the control only once the button has
		// been looked up.
		MOUtil.instance.setControl(mMOControlButton);
		HTUtil.instance.setControl(mMOControlButton);
		
		// The map keeps this same Array, not a copy, so objects added to mObjects are visible to
		// the map. It is set before init runs.
		mMap.serverObjects = mObjects;
		mMap.setUI(mTouchBalloonButton);
		mMap.init(36, 7, true);

		InputManager.instance.addProcessor(this);
		InputManager.instance.addProcessor(this.mPlayer.getInputAdapter());

		long end = System.currentTimeMillis();
		// Reports how long create took, in milliseconds.
		SogonSogonApp.instance.addSpec(end - start);
		System.out.println(String.format("GameScreen.Init runTime %dms", end - start));
	}

	@Override
	public void dispose() {
		System.out.println("GameScreen.dispose () start");

		ActionSt.pool.clear();

		MOUtil.instance.dispose();
		HTUtil.instance.dispose();

		mPlayer.dispose();
		mMap.dispose();

		// mFB may still be null here; the region is dropped together with the buffer.
		if (mFB != null) {
			mFB.dispose();
			mFB = null;
			mFBRegion = null;
		}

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

		// These references are nulled after disposal, so dispose() must run only once: a second
		// call throws NullPointerException at mUserManager.
		mUserManager.dispose();
		mUserManager = null;
		mWire.dispose();
		mWire = null;

		// The builder is emptied before its reference is dropped.
		mSB.setLength(0);
		mSB = null;

		System.out.println("GameScreen.dispose () finished");
	}

}
