/*
 * Runs the whole client as the libGDX ApplicationListener. The constructor records the logical
 * resolution, picks a UI density tier and stores itself in the static instance. create() then runs
 * init() once, which builds the renderer, caches, CSV tables, user preferences, UI layout, network
 * link and shared dialog forms, and finally shows the logo screen. Each frame, render() advances
 * the network, the current GDXScreen, the confirm dialog and the Stage, then draws the screen with
 * depth testing and the Stage on top. Most other methods send a platform service either to the
 * Android activity behind Gdx.app or, on desktop, to an in-game form, and dispose() logs out and
 * tears down the singletons that init() created.
 */
package com.prinolor;

import android.util.Log;

import com.prinolor.android.R;
import com.prinolor.android.Sogon;
import com.prinolor.android.SogonSogonActivity;
import com.prinolor.android.ZipResourceUtil;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.biscuit.CacheSpriteTexture;
import com.prinolor.biscuit.CacheTexture;
import com.prinolor.common.Output;
import com.prinolor.common.StringEnum;
import com.prinolor.gdx.ZOrder;
import com.prinolor.iap3.Base64;
import com.prinolor.net.NetUtil;
import com.prinolor.queue.SoundManager;
import com.prinolor.queue.SpriteManager;
import com.prinolor.scenes.NoteForm;
import com.prinolor.scenes.common.ConfirmDialogForm;
import com.prinolor.scenes.common.ConfirmDialogImageForm;
import com.prinolor.scenes.common.GDXScreen;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.ChatForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.scenes.main.InputDialogForm;
import com.prinolor.scenes.main.StringToastForm;
import com.prinolor.scenes.start.LoginScreen;
import com.prinolor.scenes.start.LogoScreen;
import com.prinolor.servers.ServerManager;
import com.prinolor.tables.ActionTable;
import com.prinolor.tables.BadgeTable;
import com.prinolor.tables.BubbleIconTable;
import com.prinolor.tables.CollectionTable;
import com.prinolor.tables.ItemDetailTable;
import com.prinolor.tables.ItemTable;
import com.prinolor.tables.ItemTableEx;
import com.prinolor.tables.LocaleText;
import com.prinolor.tables.MissionClassTable;
import com.prinolor.tables.NPCMenuTable;
import com.prinolor.tables.NPCTable;
import com.prinolor.tables.ObjectTable;
import com.prinolor.tables.PhotoTable;
import com.prinolor.tables.SpritesTable;
import com.prinolor.tables.StringTable;
import com.prinolor.tables.StringTable2;
import com.prinolor.ui.UILib;
import com.prinolor.util.InputManager;
import com.prinolor.util.ResourceManager;
import com.prinolor.util.SafeTouch;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.I18NBundle;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;

public class SogonSogonApp implements ApplicationListener
{
    /**
     * Assigned in the constructor, so it points to the most recently constructed app; init() and
     * prepareGM read the UI tier and the stage through it.
     */
    public static SogonSogonApp instance = null;

    /**
     * Both strings start empty, and nothing in this class writes them; the constructor creates one
     * holder and keeps it in the secure field.
     */
    public class SogonSecure
    {
        public String keyCodeHello1 = "";
        public String keyCodeHello2 = "";
    }

    /**
     * UI density tier chosen from the logical size in the constructor. It sets the sprite-cache
     * limit and the layout XML in init(). NONE is never chosen by this class.
     */
    public enum eUIMODE
    {
        SD, HD, FHD, NONE
    }

	/**
	 * The screen that receives update, render, pause, resume and resize calls. It changes only
	 * through setScreen, and render() ends the app if it is still null.
	 */
	private GDXScreen				mCurrentScreen		= null;
	
	public Application.ApplicationType _appType			= Application.ApplicationType.Android; 

	/**
	 * Guards init(), so a repeated create() call does not build everything a second time.
	 */
	private boolean					mInited		 		= false;			  
	/**
	 * Camera, batch and stage are taken from SogonResolution.live in init(); dispose() later
	 * disposes the batch and the stage.
	 */
	private OrthographicCamera		mCamera				= null;
	private SpriteBatch				mSpriteBatch		= null;
	private Stage					mStage				= null; 
	
	
	private StringToastForm			mStringToastForm	= null;
	/**
	 * The Connecting actor from the loaded UI layout; showConnecting checks it for null before
	 * using it.
	 */
	private Button					mConnectingButton	= null;
	private ConfirmDialogForm			mConfirmDialogForm		= null;
    private ConfirmDialogImageForm  mConfirmDialogImageForm = null;

	/**
	 * Text and epoch-millisecond time of the last system message. Both system-text methods use
	 * them to drop an identical message repeated within 500 ms.
	 */
	private String mLastToastText  = "";
    private long mLastToastTime = 0;

    /**
     * Random code issued by buyStar and compared by buyStarReal, which resets it to 0 after a
     * match.
     */
    private int         mPrepareCode        = 0;

	
	public Stage getStage()
	{
		return mStage;
	}
	
	public Camera getCamera()
	{
		return mCamera;
	}	
	
	
	/**
	 * Records the logical size and picks the UI tier. FHD needs both dimensions at least
	 * 1920x1080, HD needs at least 1280x720, and anything smaller is SD. For example, 1920x1200 is
	 * FHD, 1600x900 is HD, and 1280x600 is SD because the height falls short. gLocale is then
	 * overwritten with the JVM default locale string, such as en_US.
	 */
	public SogonSogonApp( int lw, int lh )
    {
        instance = this;

        secure = new SogonSecure();

        sogonResolution = new SogonResolution( lw, lh );

        uiMode = eUIMODE.HD;
        if( lw >= 1280 && lh >= 720 ) {
            if( lw >= 1920 && lh >= 1080 ) {
                uiMode = eUIMODE.FHD;
            }
        } else {
            uiMode = eUIMODE.SD;
        }

        gLocale = Locale.getDefault().toString();
    }

    /**
     * Startup cost in milliseconds. init() stores its own run time here, and addSpec adds further
     * measurements before grading the device.
     */
    private long bogoMibs = 0;
    public enum eSPEC {
        LOW, MID, HIGH,
    };
    /**
     * Device grade derived from bogoMibs by addSpec; it stays MID until addSpec is first called.
     */
    public SogonSogonApp.eSPEC mSpec = SogonSogonApp.eSPEC.MID;
    public SogonResolution sogonResolution = null;

    public SogonSecure secure = null;
    public SogonSogonApp.eUIMODE uiMode = eUIMODE.HD;
    /**
     * Initial value only, because the constructor replaces it with Locale.getDefault().toString().
     */
    public String gLocale = "ko_KR";

	/**
	 * Builds everything in dependency order. Rendering objects come first, then managers and
	 * caches, then the CSV tables, then user preferences. Preferences must be loaded before
	 * processCache runs and before the FHD tier can be downgraded. The UI layout comes next,
	 * because the Connecting actor, dialog forms and screens need it. The method also times itself
	 * into bogoMibs and, on Android, tells the activity to stop its loading display.
	 */
	void init()
	{
		System.out.println( "SogonSogonApp.init()");
		
		long start = System.currentTimeMillis();

        // SogonResolution.live must be initialised before its camera, stage and batch are fetched
        // on the next lines.
        SogonResolution.live.init();

        mCamera = SogonResolution.live.getCamera();
        mStage  = SogonResolution.live.getStage();
        mSpriteBatch = SogonResolution.live.getSpriteBatch();

		// These results are discarded, so the constructors are relied on for their side effects;
		// dispose() later reaches SoundManager and SpriteManager through their static instance
		// fields.
		new SafeTouch();

		new SoundManager();
		new SpriteManager();

		new ResourceManager();
		// createAnimations is called through ResourceManager.instance right after the constructor
		// runs, so that field must be set by then.
		ResourceManager.instance.createAnimations();

		
		new CacheTexture();	//Texture Cache
		
		CacheSpriteTexture mCacheSpriteTexture = new CacheSpriteTexture();  //SpritePatch Cache
		
		// The sprite cache limit follows the UI tier: FHD gets 500, HD gets 300, and SD or any
		// other value gets 200. This runs before user preferences can downgrade FHD to HD, so a
		// downgraded device keeps the 500 limit.
		switch( instance.uiMode )
		{
		case HD:
			mCacheSpriteTexture.mLimit = 300;
			break;
		case FHD:
			mCacheSpriteTexture.mLimit = 500;
			break;
		case SD:
		default:
			mCacheSpriteTexture.mLimit = 200;
			break;
		}
		
		InputManager.createInstance(  );
		
		////테이블 로드
		boolean bDebug = true;
		if( bDebug ) System.out.println( "loading csv_files" );

		// On desktop, the locale text table is loaded here, and getString reads from it. On
		// Android, strings come from the app resources instead.
		if( Sogon.isAndroid() == false)
        {
			new LocaleText();
			LocaleText.instance.loadZip( "tables/", "locale.txt"  ); // locale csv

			// 안드로이드에서는 사용하지 않는다.
		}
		
		new SimpleString();

		new SpritesTable( );
		SpritesTable.instance.loadZip( "tables/", "sprites.csv" ); // sprites csv
		
		new ItemTable( );
		ItemTable.instance.loadZip( "tables/", "itemc.csv" ); // itemc csv
		
		// The item table self-check runs only on desktop.
		if( Sogon.isAndroid() == false )
			ItemTable.instance.check();
		
		new ItemTableEx( );
		ItemTableEx.instance.loadZip( "tables/", "itemex.csv" ); // itemex csv

		new ObjectTable();
		ObjectTable.instance.loadZip( "tables/", "objects.csv"  ); // objects csv

		new StringTable();
		StringTable.instance.loadZip( "tables/", "string.csv"  ); //String csv

		String codeStr = "codestr.csv";

		// Chooses the code-name table. Desktop always uses the Korean file. On Android, the Korean
		// file is used only when the default locale is longer than two characters and starts with
		// ko. For example, ko_KR selects codestr.ko.csv, while en_US, or a bare two-letter locale
		// such as ko, keeps codestr.csv.
		if( Sogon.isAndroid() == true )
		{
			String sLocale = java.util.Locale.getDefault().toString();
			if (sLocale.length() > 2) {
				String sLanguage = sLocale.substring(0, 2).toLowerCase();

				System.out.println("locale : " + sLocale + ", language : " + sLanguage);

				if (sLanguage.compareTo("ko") == 0)
					codeStr = "codestr.ko.csv";
			}
		}
		else
			codeStr = "codestr.ko.csv";
		// codename 통합 사용.
		new StringTable2();
		StringTable2.instance.loadZip( "tables/", codeStr  ); //codename csv


		new ItemDetailTable();
		ItemDetailTable.live.loadZip( "tables/", "itemdetail.csv"  ); //itemdetail csv

        new ActionTable();
        ActionTable.instance.loadZip( "tables/", "actions.csv"  ); //actions csv

        new MissionClassTable();
        MissionClassTable.instance.loadZip( "tables/", "missionclass.csv"  ); //missionclass csv

        new BubbleIconTable();
        BubbleIconTable.instance.loadZip( "tables/", "bubbleicon.csv"  ); //bubbleicon csv



		new CollectionTable();
		CollectionTable.instance.loadZip( "tables/", "collection.csv"  ); //collection csv

		
		new NPCTable();
		NPCTable.instance.loadZip( "tables/", "npc.csv"  ); //npc csv
		
		new NPCMenuTable();
		NPCMenuTable.instance.loadZip( "tables/", "npcmenu.csv"  ); //npcmenu csv
		
		new PhotoTable();
		// The photo table loads from resources rather than through loadZip from the tables folder.
		PhotoTable.instance.loadRes();

		new BadgeTable();
		BadgeTable.instance.loadZip( "tables/", "badge.csv" );

		
		///////////로컬 파일
		new UserPref();

        // The larger FHD chat font scale is set before the preference file is read.
        if( uiMode == eUIMODE.FHD )
            UserPref.instance.fontsizeChat = ((float)1.35);

        // Preference recovery works in three cases. If the main file loads, it is copied to the
        // backup. If it fails, the backup is tried and, when that loads, written back as the main
        // file. If both fail, the in-memory defaults stay.
        if( UserPref.instance.loadBiscuit( "userdata/userpref.xml" ) == false ) {
			System.out.println( "userdata not found. trying to read backup" );
            if( UserPref.instance.loadBiscuit( "userdata/userpref_backup.xml" ) == false )
				System.out.println( "backup_data not found." );
            else
                UserPref.instance.saveBiscuit();
		}
		else
        {
            UserPref.instance.saveBiscuitBackup();
        }



        // When the uiLarge preference is off, an FHD device falls back to the HD layout.
        if( uiMode == eUIMODE.FHD ) {
            if( UserPref.instance.uiLarge == false )
                uiMode = eUIMODE.HD;
        }


        // Must run after preferences load, because it compares and updates savedObbVersion.
        processCache();

		
		/////ui
		
		UILib.initStatic("", 1.0f);
		
		UILib.instance = new UILib();
		UILib.instance.init( mStage, "", 1.0f );
		
		if (bDebug)
			System.out.println("loading uilib");

		long startui = System.currentTimeMillis();
		
		// Picks the layout file by tier; HD and FHD pass true as the third load argument, while SD
		// passes false.
		if( uiMode == eUIMODE.HD ) {
			if( bDebug ) System.out.println( "use high resolution ui mode" );
			UILib.instance.load("ui/sogon_high.xml", false, true);
        }
        else if( uiMode == eUIMODE.FHD )
        {
            if( bDebug ) System.out.println( "use ultra_high(FHD/UHD) resolution ui mode" );
            UILib.instance.load("ui/sogon_fhd.xml", false, true);
        }
        else
        {
			if( bDebug ) System.out.println( "use low resolution ui mode" );
			UILib.instance.load("ui/sogon_low.xml", false, false);
		}

		if( bDebug ) System.out.println(
				String.format( "ui_load completed %dms",(System.currentTimeMillis() - startui) ) );


		//////////////////image list		
		new BiscuitImage();


		// Must follow the layout load, because this actor comes from the loaded layout.
		mConnectingButton = (Button) UILib.instance.getActor("Connecting", false);


        new ServerManager();
		new NetUtil();
		NetUtil.instance.init();
		// The connection target is the server entry named sogon in ServerManager.live.
		NetUtil.instance.setConnectInfo( ServerManager.live.get("sogon") );
 
		// The stage is registered as an input processor so UI actors receive touches.
		InputManager.instance.addProcessor( mStage );

		// The toast and dialog forms are created once here. render() updates the confirm form
		// every frame, so it must exist before the first frame.
		mStringToastForm = new StringToastForm(  );
		mStringToastForm.onCreate();


		mConfirmDialogForm = new ConfirmDialogForm(  );
		mConfirmDialogForm.onCreate();

        mConfirmDialogImageForm = new ConfirmDialogImageForm();
        mConfirmDialogImageForm.onCreate();

		// The logo screen is created only if no instance remains from before, and it becomes the
		// first screen.
		if( LogoScreen.instance == null )
		{
			new LogoScreen();
			LogoScreen.instance.create();
		}
		
		setScreen( LogoScreen.instance );

        long end = System.currentTimeMillis();

		// Overwrites bogoMibs with the init duration; addSpec later adds to this value.
		bogoMibs = end-start;
		
		System.out.println( String.format("SogonSogonApp.Init runTime %dms", bogoMibs ) );
		
		if( Sogon.isAndroid() == true )
		{
			((SogonSogonActivity)(Gdx.app)).stopLoading();
		}
	}
	
	/**
	 * libGDX calls this on start; mInited turns any repeated call into a no-op.
	 */
	public void create() 
	{
		System.out.println( "SogonSogonApp.create ()" );		

		if( mInited == false )
		{
			init();
			
			mInited = true;
		}
	}

	/**
	 * The window size is only logged. The current screen always receives the logical viewport size
	 * from SogonResolution.live, so layout stays in logical units.
	 */
	public void resize( int width, int height )
	{
    	System.out.println( "screen " + width + " X " + height );
    
		if( mCurrentScreen != null )
        {
            mCurrentScreen.resize(
                    SogonResolution.live.viewportWidth,
                    SogonResolution.live.viewportHeight );
        }
    }

    /**
     * Applies the real window size to the GL viewport and to the stage viewport, with the camera
     * centred, then passes that real size, not the logical one, to the current screen.
     */
    public void resize__( int width, int height )
    {
        System.out.println( "screen " + width + " X " + height );

        Gdx.gl.glViewport( 0, 0, width, height );
        mStage.getViewport().update( width, height, true );

        if( mCurrentScreen != null )
            mCurrentScreen.resize( width, height );
    }

 	  
    /**
     * Shows the message, logs it at error level and asks libGDX to exit. Gdx.app.exit() is only a
     * request, so the caller's current frame still runs to its end.
     */
    public void criticalExit( String msg )
    {
		showToastString( "Critical Error : " + msg );
		
		Log.e("critical", msg );
		
		Gdx.app.exit();
    }


    /**
     * Per-frame order: reset the z-order, pump the network, then, if both screen and stage exist,
     * update the screen, the confirm dialog and the stage actors, draw, and finally update UILib.
     * NetUtil is updated even when the screen is missing.
     */
    public void render() 
	{
		// Draw depth restarts at 2.0 each frame; renderOnce lowers it to -100 before the UI pass.
		ZOrder.zorder = 2.0f;
		float fDelta = Gdx.graphics.getDeltaTime();
 
		if( NetUtil.instance != null )
			NetUtil.instance.update( fDelta );
		  
		////////////////////////////////////////////////////
		if( mCurrentScreen == null )
		{
			criticalExit("mCurrentScreen is null");
		}
		else if( mStage == null )
		{
			criticalExit("mStage is null");
		}
		else
		{


			mCurrentScreen.update( fDelta );
		
			mConfirmDialogForm.update(fDelta);

			mStage.act( fDelta ); 
			
			renderOnce(fDelta);
			
			if( UILib.instance ==  null )
			{
				criticalExit("UILib.instance is null");
			}
			else
			{
				UILib.instance.update(fDelta);
			}
		}		
	}

    /**
     * Clears colour and depth to black and draws the screen's pre-pass and main pass with depth
     * testing on. It then turns depth testing off for the Stage and the post pass, so the UI draws
     * over the world whatever its depth.
     */
    public void renderOnce( float fDelta )
    {
        // clear the screen with the given RGB color (black)
        Gdx.gl.glClearColor( 0.0f, 0.0f, 0.0f, 1.0f );
        Gdx.gl.glClear( GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT );

        Gdx.gl.glEnable( GL20.GL_DEPTH_TEST );
        if( mCurrentScreen == null )
        {
            criticalExit("renderOnce.mCurrentScreen is null");
        }
        else if( mStage == null )
        {
            criticalExit("renderOnce.mStage is null");
        }
        else
        {

            mCurrentScreen.preRender(mCamera, mSpriteBatch, fDelta);
            mCurrentScreen.render(mCamera, mSpriteBatch, fDelta);

            ///////////////////////////////////////////////
            ZOrder.zorder = -100;

            Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);

            // An ArrayIndexOutOfBoundsException while the stage draws is logged and the rest of
            // the frame is abandoned, including postRender. The stage's batch is ended if it is
            // still open, because a batch left drawing makes the next begin() throw.
            try {
                mSpriteBatch.enableBlending();
                mStage.draw();
                mSpriteBatch.disableBlending();
            }
            catch( ArrayIndexOutOfBoundsException  e )
            {
                Log.e("SogonSogonApp","ArrayIndexOutOfBoundsException");
                if( mStage.getBatch().isDrawing() )
                    mStage.getBatch().end();
                return;
            }

            mSpriteBatch.enableBlending();
            mCurrentScreen.postRender(mCamera, mSpriteBatch, fDelta);

            mSpriteBatch.disableBlending();
        }

    }

	/**
	 * Like resume below, this libGDX lifecycle hook only forwards to the current screen when one
	 * is set.
	 */
	public void pause() 
	{
		System.out.println( "pause" );
		
		if( mCurrentScreen != null )
			mCurrentScreen.pause();	
	}

	public void resume() 
	{
		System.out.println( "resume" );
		
		if( mCurrentScreen != null )
			mCurrentScreen.resume();
	} 
	  
	/**
	 * Tears down in a fixed order: log out and stop the network, dispose each screen singleton,
	 * then the UI libraries, caches and managers, and finally the batch and stage. Each singleton
	 * is set to null after its dispose, so later null checks see it as gone.
	 */
	public void dispose() 
	{
        if( Sogon.isAndroid() == false )
            ResourceManager.instance.report();

	    InputManager.deleteInstance();

		if( NetUtil.instance != null ) {
            // gameOver() acts only while connected; it sends the logout and waits on the network
            // thread.
            gameOver();
			// Unconnected, gameOver() leaves the network thread waiting, which would keep the program alive.
			NetUtil.instance.stopNow();
			NetUtil.instance = null;
		}
		
		if( LogoScreen.instance != null )
		{
			LogoScreen.instance.dispose();
			LogoScreen.instance = null;
		}
		
		if( LoginScreen.instance != null )
		{
			LoginScreen.instance.dispose();
			LoginScreen.instance = null;
		}
		
		if( GameScreen.instance != null )
		{
			GameScreen.instance.dispose();
			GameScreen.instance = null;
		}
		
		if( UILib.instance != null )
		{
			UILib.instance.dispose();
			UILib.instance = null;
		}

		if( UILib.gm != null )
        {
            UILib.gm.dispose();
            UILib.gm = null;
        }
		
		if( CacheSpriteTexture.instance != null )
		{
			CacheSpriteTexture.instance.dispose();
			CacheSpriteTexture.instance = null;
		}
		
		if( ResourceManager.instance != null )
		{
			ResourceManager.instance.dispose();
			ResourceManager.instance = null;
		}
		
		if( CacheTexture.instance != null )
		{
			CacheTexture.instance.dispose();
			CacheTexture.instance = null;
		}
		
		if( BiscuitImage.instance != null )
		{
			BiscuitImage.instance.dispose();
			BiscuitImage.instance = null;
		}
		
		if( SpriteManager.instance != null )
		{
			SpriteManager.instance.dispose();
			SpriteManager.instance = null;
		}
		
		if( SoundManager.instance != null )
		{
			SoundManager.instance.dispose();
			SoundManager.instance = null;
		}
		
		// Static UI resources are released after both UILib instances have been disposed.
		UILib.disposeStatic();
		
		if( mSpriteBatch != null )
			mSpriteBatch.dispose();
		if( mStage != null )
			mStage.dispose();
		

		
		System.out.println( "SogonSogonApp.dispose ()" );
	}

	
	/**
	 * Switching to the screen that is already current does nothing. Otherwise, the old screen is
	 * hidden before the new one is shown and sized to the logical viewport. Passing null hides the
	 * current screen and leaves none, which render() treats as a critical error.
	 */
	public void setScreen( GDXScreen screen ) 
	{
		if( mCurrentScreen != null )
		{
			if( mCurrentScreen == screen )
				return;
			
			mCurrentScreen.hide();
		}
		 
		mCurrentScreen = screen;
		
		if( mCurrentScreen != null )
		{
			mCurrentScreen.show();
			mCurrentScreen.resize( SogonResolution.live.viewportWidth, SogonResolution.live.viewportHeight );
		}
	}
  
	

	/**
	 * On Android, the activity shows or hides the soft keyboard, and the chat and note forms move
	 * up or down with it. On desktop, an in-game input dialog stands in for the keyboard. It is
	 * shown only when there is a caller and showIME is true, and hidden in every other case.
	 */
	public void setChatMode( IForm caller, boolean showIME, String initText )
	{
		if( Sogon.isAndroid() == true )
		{
			((SogonSogonActivity)(Gdx.app)).setChatMode(showIME, initText);

			if( showIME )
			{
				ChatForm.instance.moveUp();
				NoteForm.instance.moveUp();
			}
			else
			{
				ChatForm.instance.moveDown();
				NoteForm.instance.moveDown();
			}
		}
		else
		{
			if( caller != null && showIME )
				InputDialogForm.instance.showInputDialog(caller, 0, "채팅입력", initText, "대화를 입력해 주세요", 0);
			else
				InputDialogForm.instance.hide();
		}
	}

	/**
	 * Android uses the activity's toast; desktop uses the in-game toast form created in init().
	 */
	public void showToastString( String text )
	{
		if( Sogon.isAndroid() == true )
		{
			((SogonSogonActivity)(Gdx.app)).showToast( text );
		}
		else
		{
			StringToastForm.instance.showToast( text );
		}
	}
	
	/**
	 * Looks up the key made from msg plus code padded to three digits, so msg ERR with code 7
	 * gives ERR007. If the table returns empty text, the message becomes [ERR:7] followed by
	 * defaultText. The same text is suppressed when it was last requested under 500 ms ago.
	 * Because the time is stored even when a message is suppressed, a message repeated every 400
	 * ms is shown only once.
	 */
	public void showSystemText( String msg, int code, String defaultText )
	{		
		String text = StringTable.instance.getText( String.format("%s%03d", msg, code ) );
		
		if( text.length() == 0 )
			text = String.format("[%s:%d] %s", msg, code, defaultText );
		
		long curTime = System.currentTimeMillis();
		
		if( text.compareTo( mLastToastText ) != 0 || curTime >= mLastToastTime + 500 )
			showToastString( text );
		
		mLastToastText = text;
		mLastToastTime = curTime;
    }

	/**
	 * Uses the same throttling as showSystemText, but looks up the text in StringTable2 by message
	 * and code. The fallback has no default text, so msg NET with code 12 gives [NET:12].
	 */
	public void showSystemTextLocale( String msg, int code )
	{
        String text = StringTable2.instance.getText( msg, code);

        if( text.isEmpty()  )
            text = String.format("[%s:%d]", msg, code );

		long curTime = System.currentTimeMillis();
		
		if( text.compareTo( mLastToastText ) != 0 || curTime >= mLastToastTime + 500 )
            showToastString( text );
		
		mLastToastText = text;
		mLastToastTime = curTime;
	}

	/**
	 * Android shows the activity's native input dialog and desktop shows InputDialogForm; both
	 * receive identical arguments.
	 */
	public void showInputDialog( IForm caller, int actorid, String title, String text, String message, int maxlen )
	{
		if( Sogon.isAndroid() == true )
		{
			((SogonSogonActivity)(Gdx.app)).showInputDialog(caller, actorid, title, text, message, maxlen);
		}
		else
    	{
			InputDialogForm.instance.showInputDialog( caller, actorid, title, text, message, maxlen );
		}
	}
	
	public void hideInputDialog()
	{
		if( Sogon.isAndroid() == true )
		{
			((SogonSogonActivity)(Gdx.app)).hideInputDialog();
		}
		else
    	{
			InputDialogForm.instance.hide( );
		}
	}
	
	/**
	 * Both platforms use the in-game confirm form; an empty cancel text is passed on as given, as
	 * the server-error dialogs below do.
	 */
	public void showConfirmDialogBox2( IForm caller, int actorid, String title, String message, String oktext, String canceltext )
	{
		ConfirmDialogForm.instance.showConfirmDialog( caller, actorid, title, message, oktext, canceltext );
	}

    public void showConfirmDialogImageBox( IForm caller, int actorid, Image image, boolean bStar, String title, String message, String oktext, String canceltext )
    {
        ConfirmDialogImageForm.instance.showConfirmDialog( caller, actorid, image, bStar, title, message, oktext, canceltext );
    }

    /**
     * Android returns the activity's device id; desktop always returns "0", so every desktop
     * client reports the same id.
     */
    public String getUniqueID()
    {
        return ( Sogon.isAndroid() == true ) ? ((SogonSogonActivity)(Gdx.app)).getAndroidID() : "0";
    }

	/**
	 * Builds a name from SS plus year, month, day, hour, minute, second and milliseconds. The %te
	 * field has no zero padding, so day 5 gives 5 and day 15 gives 15. Desktop files go under
	 * userdata. On Android, a null screenshot folder makes this return null, which callers must
	 * handle.
	 */
	public String getScreenShotFileName()
    {
        String fpath = "userdata";
        String fname = String.format("SS%1$tY%1$tm%1$te%1$tH%1$tM%1$tS%1tL.png", new Date());

        if( Sogon.isAndroid() == true )
        {
            fpath = ((SogonSogonActivity)(Gdx.app)).getScreenShotPath();
            if( fpath == null )
                return null;
        }

        return fpath + "/" + fname;
    }

    /**
     * Only Android has a media-scan step; on desktop this does nothing.
     */
    public void scanScreenShotFile( String fname )
    {
        if( Sogon.isAndroid() == true )
            ((SogonSogonActivity)(Gdx.app)).scanScreenShotFile( fname );
    }

	public void hideConfirmDialog()
	{
		ConfirmDialogForm.instance.hide();
	}
	
	/**
	 * Help screens exist only on Android, so on desktop this does nothing.
	 */
	public void showHelp( int code )
	{
		if( Sogon.isAndroid() == true )
		{
			((SogonSogonActivity)(Gdx.app)).showHelpActivity( code );
		}
	}
	
	/**
	 * Opens the same help activity with code 100, on Android only.
	 */
	public void showTos()
	{
		if( Sogon.isAndroid() == true )
		{
			((SogonSogonActivity)(Gdx.app)).showHelpActivity( 100 );
		}
	}
	
	/**
	 * Brings the overlay to the front before showing it, so it covers actors added after it;
	 * hiding leaves the actor order unchanged.
	 */
	public void showConnecting( boolean show )
	{
	    if( mConnectingButton != null )
	    {
	    	if( show )
    			mConnectingButton.toFront();
	    	
	    	mConnectingButton.setVisible( show );
	    }
	}
	
	/**
	 * Runs only with a live connection. It turns off NetUtil display, sends the logout packet and
	 * waits up to 3 s for the network thread to end. It then stops the thread and waits up to
	 * another 3 s, so the two waits together can block the caller for up to 6 s. An interrupt
	 * during either wait is printed, and the next step still runs.
	 */
	public void gameOver()
	{
		if( NetUtil.instance != null && NetUtil.instance.isConnected() )
        {
            long timeOut = System.currentTimeMillis();

            NetUtil.instance.needDisplay = false;
            NetUtil.instance.sendOUT( 0 );

            try
            {
                NetUtil.instance.join(3000);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            NetUtil.instance.stopNow();
            try
            {
                NetUtil.instance.join(3000);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            long timePeriod = System.currentTimeMillis() - timeOut;

            System.out.println(String.format("logout elapsed time : %d ms", timePeriod));
		}
	}

	/**
	 * Android reports the chat edit box height; desktop returns 0.
	 */
	public int getChatEditHeight()
	{
	    return ( Sogon.isAndroid() == true ) ? ((SogonSogonActivity)(Gdx.app)).getChatEditHeight() : 0;
	}


    /**
     * Starts a purchase by asking the server to prepare it. A random code from 0 to 99,999,999 is
     * stored in mPrepareCode and sent with the product id. The return value is always true and
     * only means the request was sent; billing itself starts when buyStarReal is called with the
     * same code.
     */
    public boolean buyStar( String productId )
    {
        mPrepareCode = new SecureRandom().nextInt(100000000);
        NetUtil.instance.sendBill4( productId, mPrepareCode );

        return true;
    }

// 진짜 billing
    public boolean buyStarReal( String productId, String paylod, int prepareCode )
    {
        // Proceeds only if prepareCode equals the code stored by the last buyStar. A mismatch is
        // sent to the server log with both codes, and the method returns false. On a match the
        // stored code resets to 0, so a repeated call with the same non-zero code no longer
        // matches. Android then launches billing and returns its result, while desktop shows a
        // toast and returns false.
        boolean result = false;

        if( mPrepareCode != prepareCode )
        {
            NetUtil.instance.sendBillLog( String.format("B1_ERROR %s:%s:%d %d", productId, paylod, prepareCode, mPrepareCode ) );
        }
        else
        {
            mPrepareCode = 0;

            if( Sogon.isAndroid() == true )
                result = ((SogonSogonActivity) (Gdx.app)).buyStar(productId, paylod);
            else
                showToastString("not available from desktop");
        }

        return result;
    }
    
    /**
     * Android returns the activity's stored signature hash; desktop returns the constant 99999999.
     */
    public int getSignHash()
    {
        return  (Sogon.isAndroid() == true) ? ((SogonSogonActivity)(Gdx.app)).mHashCode : 99999999;
    }

    /**
     * Android asks the activity; desktop Base64-encodes a fixed string, so every desktop client
     * reports the same id.
     */
    public String getBiscuitId()
    {
        String biscuitId;

        if( Sogon.isAndroid() == true )
        {
            biscuitId = ((SogonSogonActivity) (Gdx.app)).getBiscuitId();
        }
        else
        {
            String version = "PC_VERSION_2015";

            byte[] buf = version.getBytes();

            biscuitId = Base64.encode( buf );
        }

        return biscuitId;
    }

    /**
     * Returns a one-letter network tag: on Android, W when Wi-Fi is available and M otherwise; on
     * desktop, P.
     */
    public String getNetInfo()
    {
        return  (Sogon.isAndroid() == true) ? (((SogonSogonActivity)(Gdx.app)).availableWIFI() ? "W" : "M") : "P";
    }


    /**
     * Modal error dialog with no caller and only an OK button; the title and message are resolved
     * through getString, so they follow each platform's localisation.
     */
    public void showServerConnectionFailed()
    {
        showConfirmDialogBox2( null, 0,
       			getString( StringEnum.eString.syserror ),
       			getString( StringEnum.eString.sysconfail ),
                "OK", "");

        return;
    }

    public void showServerDisconnected()
    {
        showConfirmDialogBox2( null, 0,
       			getString( StringEnum.eString.syserror ),
       			getString( StringEnum.eString.sysdisconn ),
                "OK", "");
    }


    /**
     * On Android, each listed key maps to a compiled resource id, and sysdisconn maps to the
     * resource named sysdiconn. Any other key is looked up by its enum name through getIdentifier,
     * which returns 0 for an unknown name, and Resources.getString then throws. On desktop, the
     * key's name is looked up in the locale text table that init() loads.
     */
    public String getString( StringEnum.eString key )
    {
    	String out;
    	
    	if( Sogon.isAndroid() )
    	{
    		int id;
    		switch( key )
    		{
    		
    		case syserror: 	id = R.string.syserror; 	break;
    		case sysconfail:	id = R.string.sysconfail; 	break;
    		case sysdisconn:	id = R.string.sysdiconn; 	break;
    		case errno: 		id = R.string.errno; 		break;
    		case errno2: 		id = R.string.errno2; 		break;
    		case fmt_delc: 		id = R.string.fmt_delc; 	break;
    		case quit: 			id = R.string.quit; 		break;
    		case fmt_expcash: 	id = R.string.fmt_expcash; 	break;
    		case fmt_expgold: 	id = R.string.fmt_expgold; 	break;
    		case fmt_addf: 		id = R.string.fmt_addf; 	break;
    		case fmt_addfam: 	id = R.string.fmt_addfam; 	break;
    		case csv_photo: 	id = R.string.csv_photo; 	break;
    		case conf_del: 		id = R.string.conf_del; 	break;
    		case conf_msa: 		id = R.string.conf_msa; 	break;
    		case conf_msh: 		id = R.string.conf_msh;	 	break;
    		case conf_msc: 		id = R.string.conf_msc; 	break;
    		case conf_msv: 		id = R.string.conf_msv;	 	break;
    		case conf_adins: 	id = R.string.conf_adins;	break;
    		case fmt_count: 	id = R.string.fmt_count;	break;
    		case txt_morestar: 	id = R.string.txt_morestar; break;
    		case txt_every1h: 	id = R.string.txt_every1h; 	break;
    		case txt_recover_title:	id = R.string.txt_recover_title;break;
    		case txt_recover_simple:id = R.string.txt_recover_simple;break;
    		case txt_recover_complex:id = R.string.txt_recover_complex;break;
    		case txt_recover_google:id = R.string.txt_recover_google; break;
    		case title_guide: 	id = R.string.title_guide; break;
    		case fmt_google: 	id = R.string.fmt_google; break;
    		case txt_sign: 		id = R.string.txt_sign; break;
    		case txt_dia: 		id = R.string.txt_dia; break;
    		case txt_googlenot: 	id = R.string.txt_googlenot; break;
    		case txt_ays_stckdel: 	id = R.string.txt_ays_stckdel; break;
    		case txt_stck_dupset: 	id = R.string.txt_stck_dupset; break;
    		case txt_ays_stckdelstar: 	id = R.string.txt_ays_stckdelstar; break;
    		case txt_stck_del: 		id = R.string.txt_stck_del; break;
    		case txt_stck_donotshow: 	id = R.string.txt_stck_donotshow; break;
    		case txt_stck_notshow: 	id = R.string.txt_stck_notshow; break;
    		case txt_trade_peach: 	id = R.string.txt_trade_peach; break;
    		case txt_trade_yaja: 	id = R.string.txt_trade_yaja; break;
    		case fmt_trr_buy: 	id = R.string.fmt_trr_buy; break;
    		case fmt_trr_sell: 	id = R.string.fmt_trr_sell; break;
    		case fmt_deluse: 	id = R.string.fmt_deluse; break;
    		case conf_mo: 	id = R.string.conf_mo; break;
    		case conf_broad: 	id = R.string.conf_broad; break;
    		case fmt_goldbar: 	id = R.string.fmt_goldbar; break;
    		case conf_today_reset: 	id = R.string.conf_today_reset; break;
    		case fmt_areyousure_giftbox: 	id = R.string.fmt_areyousure_giftbox; break;
    		case txt_quiz: 	id = R.string.txt_quiz; break;
    		case conf_quiz: 	id = R.string.conf_quiz; break;
    		case txt_itemoption_x2: 	id = R.string.txt_itemoption_x2; break;
    		case conf_areyousureexit: 	id = R.string.conf_areyousureexit; break;
    		default:

    		id = ((SogonSogonActivity) (Gdx.app)).getResources().getIdentifier(key.name(), "string", ((SogonSogonActivity) (Gdx.app)).getPackageName());
    		break;
    		}

            out = ((SogonSogonActivity) (Gdx.app)).getResources().getString(id);
        }
    	else
    	{
    		if( Sogon.isAndroid() )
    			out = "";
    		else
                out = LocaleText.instance.get2(key.toString() );
    	}
    	
        return out;
    }

    /**
     * Adds a further measurement to the stored startup time and regrades the device: 8000 ms or
     * more is LOW, 5000 to 7999 is MID, and below 5000 is HIGH. For example, an init of 3200 ms
     * plus 2100 gives 5300, which is MID. With non-negative additions the total only grows, so the
     * grade can only fall.
     */
    public void addSpec( long bogomib )
    {
        this.bogoMibs += bogomib;

        if( bogoMibs >= 8000 )
            this.mSpec = eSPEC.LOW;
        else if( bogoMibs >= 5000 )
            this.mSpec = eSPEC.MID;
        else
            this.mSpec = eSPEC.HIGH;

        System.out.println( String.format("eSPEC.Mode = %s", mSpec.toString()) );
    }

    public long getBogoMibs()
    {
        return bogoMibs;
    }

	/**
	 * Empties a local directory after logging how many entries it held. The directory itself
	 * stays, and a path that is not a directory is left untouched.
	 */
	private void clearDirectory( String path )
	{
		FileHandle fh = Gdx.files.local( path );

		if( fh.isDirectory() )
		{
			FileHandle[] cfh = fh.list();

			Output.print( "SogonSogonApp.clearDirectory", String.format( "files:%d", cfh.length ) );

			fh.emptyDirectory();
		}
	}

	/**
	 * Android only. Makes sure the caches, stickers and npcs folders exist. When
	 * ZipResourceUtil.versionM differs from the savedObbVersion preference, it clears caches and
	 * stickers and records the new version, but npcs is never cleared here. The new version is set
	 * in memory only, since this method does not save preferences.
	 */
	private void processCache()
    {
    	if( Sogon.isAndroid() )
    	{
    		if( Gdx.files.local( "caches/" ).exists() == false )
    		{
				Output.print( "Creating cache directory : caches/" );
    			Gdx.files.local("caches/").mkdirs(  );
    		}

			if( Gdx.files.local( "stickers/" ).exists() == false )
			{
				Output.print( "Creating cache directory : stickers/"  );
				Gdx.files.local("stickers/").mkdirs(  );
			}

			if( Gdx.files.local( "npcs/" ).exists() == false )
			{
				Output.print( "Creating cache directory : npcs/"  );
				Gdx.files.local("npcs/").mkdirs(  );
			}

			int curVersion = ZipResourceUtil.versionM;

			Output.print( "SogonSogonApp.processCache ",
					String.format( "userpref:%d obb:%d",UserPref.instance.savedObbVersion, curVersion ) );
			
			if( UserPref.instance.savedObbVersion != curVersion )
			{
				clearDirectory( "caches/" );
				clearDirectory( "stickers/" );

				UserPref.instance.savedObbVersion = curVersion;
			}
    	}

    }


    /**
     * Desktop formats the modification time of the local desktop jar as yyyyMMdd.HHmmss in the
     * default zone. If the file is missing, File.lastModified returns 0, so the result is the
     * epoch.
     */
    public String getBuildDate()
    {
        String buildDate;
        if( Sogon.isAndroid() == true )
        {
            buildDate = ((SogonSogonActivity) (Gdx.app)).getBuildDate();
        }
        else
        {
            FileHandle fh = Gdx.files.local( "SogonSogonPC64.jar" );

            Date date = new Date( fh.file().lastModified() );

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd.HHmmss", java.util.Locale.getDefault());

            buildDate = dateFormat.format( date );
        }

        return buildDate;
    }

    /**
     * On desktop this always returns false.
     */
    public boolean isInstalledApp( String packageName )
    {
        if( Sogon.isAndroid() == true )
        {
            return ((SogonSogonActivity) (Gdx.app)).isInstalledApp( packageName );
        }

        return false;
    }

    public void runMarket( String packageName )
    {
        if( Sogon.isAndroid() == true )
        {
            ((SogonSogonActivity) (Gdx.app)).runMarket( packageName );
        }
    }

    /**
     * Android only; passes a fixed placement string to the activity.
     */
    public void showUnityAds()
    {
        if( Sogon.isAndroid( ) == true )
        {
            ((SogonSogonActivity) (Gdx.app)).showUnityAds( "YOUR_ADS_PLACEMENT_ID" );
        }
    }

    public void runGooglePlayService()
    {
        if( Sogon.isAndroid( ) == true )
        {
            ((SogonSogonActivity) (Gdx.app)).runGooglePlayService();
        }
    }

    boolean checkEmail( String email )
    {
        boolean result = false;
        boolean haveDot = false;
        boolean haveAt = false;

        for( int i=0; i<email.length(); i++ )
        {
            char c = email.charAt(i);

            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
            {

            }
            else if( c == '.' )
            {
                haveDot = true;
            }
            else if( c == '@' )
            {
                haveAt = true;
            }
            else if( c == '-' || c == '_' )
            {

            }
            else
                return result;
        }

        if( haveDot == true && haveAt == true )
            result = true;

        return result;
    }

    /**
     * Desktop always returns false. On Android, it reads the account and token the activity holds
     * and sends them with the chosen nickname and the device id from getUniqueID.
     */
    public boolean linkGoogleID( String selectedNickname )
    {
        boolean result = false;

        if( Sogon.isAndroid() == false )
            return result;

        final SogonSogonActivity.StringString curAuthGoogle = ((SogonSogonActivity)(Gdx.app)).getGoogleID();

        // Both fields must be non-empty and account must pass checkEmail(). A true result means
        // the request was sent, not that linking succeeded.
        if( !curAuthGoogle.account.isEmpty() && !curAuthGoogle.token.isEmpty() )
        {
            if( checkEmail( curAuthGoogle.account ) == false )
                return result;

            NetUtil.instance.sendGOOGLE( selectedNickname, curAuthGoogle.account, getUniqueID(), curAuthGoogle.token );
            result = true;
        }

        return result;
    }


    /**
     * Label stored by setLabelPopupFormMenu; the getter returns a clone made through UILib on each
     * call rather than this stored label.
     */
    private Label  labelPopupFormMenu = null;

    public void setLabelPopupFormMenu( Label label )
    {
        labelPopupFormMenu = label;
    }

    public Label getLabelPopupFormMenu()
    {
        return (Label)UILib.instance.cloneActor(null, labelPopupFormMenu);
    }


    // I18N
    I18NBundle bundle = null;

    /**
     * Desktop only. Builds a second UILib on the same stage from the gm layout, at most once. It
     * returns true only on the call that builds it, and false on Android or when the instance
     * already exists; dispose() releases it.
     */
    public boolean prepareGM()
    {
        boolean result = false;
        if( Sogon.isAndroid() == false && UILib.gm == null )
        {
            UILib.gm = new UILib();
            UILib.gm.init(instance.getStage(), "", 1.0f);
            UILib.gm.load("ui/gmui.xml", false, true);
            result = true;
        }

        return result;
    }

    /**
     * Loads the bundle on first use, from internal strings/strings for the default locale.
     * I18NBundle.get throws MissingResourceException for an unknown key, which is caught here, so
     * a missing key yields an empty string.
     */
    public String i18nString( String key )
    {

        if( bundle == null )
        {
            FileHandle baseFileHandle = Gdx.files.internal("strings/strings");
            bundle = I18NBundle.createBundle(baseFileHandle, Locale.getDefault());
        }

        String out;
        try {
            out = bundle.get( key );
        } catch( MissingResourceException e ) {
            out = null;
        }
        if( out == null )
            out = "";

        return out;
    }

}
