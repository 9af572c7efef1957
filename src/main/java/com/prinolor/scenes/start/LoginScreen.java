/*
 * Runs the login stage. create builds every login-related form and a hidden full-screen fade
 * image. Each update then passes queued network lines to processMessage until the queue is empty
 * or a message hands control to the game screen. processMessage splits a line on ";" and branches
 * on its second token: handshake keys, login and avatar results, deletions, notices and secure
 * echoes. Avatar results are written into UserPref by createAvatar and updateAvatar, which save
 * and then refresh the login form's selection. create must run before update, postRender, resume
 * or hide, since those use the forms it builds.
 */
package com.prinolor.scenes.start;

import com.prinolor.SogonSogonApp;
import com.prinolor.UserPref;
import com.prinolor.avatar.EquipItem;
import com.prinolor.common.UserShapeData;
import com.prinolor.common.eGender;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.GDXScreen;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.scenes.main.InputDialogForm;
import com.prinolor.scenes.main.StringToastForm;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.ScreenUtil;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class LoginScreen implements GDXScreen {   
	/**
	 * Set by the constructor; LogoScreen.showLoginScreen creates a screen only while this is null
	 * and otherwise reuses it.
	 */
	public static LoginScreen instance = null;

	private LoginForm mLoginForm = null;
	private CreateAvatarForm mCreateAvatarForm = null;
	private LoadAvatarForm mLoadAvatarForm = null;
	private InputDialogForm mInputDialogForm = null;
	private LoginOptionForm mLoginOptionForm = null;
	private SignForm mSignForm = null;
	private RecoverMenuForm mRecoverMenuForm = null;
	
	private Image mFadeImage = null;
	
	public LoginScreen() {
		instance = this;
	}
	
	@Override
	public void create() {
		System.out.println("LoginScreen create()");
		
		// Returning here leaves every form field and the fade image null.
		if ( UILib.instance == null) {
			System.out.println("FATAL ERROR : UILIB is NULL");
			return;
		}
		
		// Only the login form gets updateUI and show here; the other forms are just created, and
		// message handlers or showCreateAvatarForm show or hide them later.
		mLoginForm = new LoginForm();
		mLoginForm.onCreate();		
		mLoginForm.updateUI();
		mLoginForm.show();
		
		mCreateAvatarForm = new CreateAvatarForm();
		mCreateAvatarForm.onCreate();			
		mLoadAvatarForm = new LoadAvatarForm();
		mLoadAvatarForm.onCreate();		
		mInputDialogForm = new InputDialogForm();
		mInputDialogForm.onCreate();	
		mLoginOptionForm = new LoginOptionForm();
		mLoginOptionForm.onCreate();	
		mSignForm = new SignForm();
		mSignForm.onCreate();	
		mRecoverMenuForm = new RecoverMenuForm();
		mRecoverMenuForm.onCreate();			
		
		// The fade image sits on the stage root; blackOut right away makes sure it starts fully
		// transparent and hidden.
		mFadeImage = UILib.instance.addImage(UILib.instance.getStage().getRoot());
		mFadeImage.setDrawable(UILib.getDefaultDrawable(UILib.eDefaultSprite.DS_FADE_BG));
		mFadeImage.setVisible(false);
		blackOut();
		
		System.out.println("LoginScreen.create() finished");
	}
 
	@Override
	public void dispose() {
		System.out.println("LoginScreen.dispose()");
	}
	 
	@Override
	public void update(float delta) {		
		
		// Drains the network queue. A null message means the queue is empty. A false result,
		// returned only after a successful IN has switched to GameScreen, stops the loop and
		// leaves any remaining lines in the queue. The loop also never runs while NetUtil.instance
		// is null.
		while ( null != NetUtil.instance ) {
			String msg = NetUtil.instance.getMessage(); 
			if ( null != msg ) {
				if ( !processMessage(msg) ) {
					break;
				}
			}
			else {
				break;
			}
		}
		mLoginForm.update(delta);
		// These forms are reached through static handles and are updated only when one exists.
		if ( null != StringToastForm.instance ) {
			StringToastForm.instance.update(delta);
		}
		
		if ( null != CreateAvatarForm.instance) {
			CreateAvatarForm.instance.update(delta);
		}
	}
 
	@Override
	public void preRender(OrthographicCamera camera, SpriteBatch b,float fDeltaTime) {
	
	}
	
	@Override
	public void render(OrthographicCamera camera, SpriteBatch batch, float fDeltaTime) {
		
	}
	
	@Override
	public void postRender(OrthographicCamera camera, SpriteBatch batch, float fDeltaTime) {
		// The login form is drawn only here, after preRender and render, which draw nothing for
		// this screen.
		mLoginForm.render(camera, batch, fDeltaTime);		
	}
	
	@Override
	public void resize(int width, int height) {
		// resize can run before create has built the image, hence the null check; afterwards the
		// image is stretched to the new size, reset to hidden and repositioned.
		if( null != mFadeImage) {
			mFadeImage.setSize(width, height);		 
			blackOut();
			ScreenUtil.move(mFadeImage, 8, 2, 
					0.0f, 0.0f, false);
		}	
	}
 
	@Override
	public void show() {
		if( LogoScreen.instance != null) {
			LogoScreen.instance.dispose();
		}		
	}
 
	@Override
	public void hide() {
		mFadeImage.setVisible(false);
	}
	
	@Override
	public void pause() {
		
	}
	
	@Override
	public void resume() {
		mLoginForm.resume();
	}
 
	/**
	 * Raises the fade image above all stage actors and shows it at once at half opacity, since
	 * alpha without a duration applies immediately.
	 */
	public void blackIn() {
		mFadeImage.toFront();
		mFadeImage.addAction(Actions.sequence(
				Actions.show(), 				
				Actions.alpha(0.5f)
			)
		);
	}
	/**
	 * Sets opacity to zero and hides the image, so a later blackIn starts from transparent.
	 */
	public void blackOut() {
		mFadeImage.addAction(Actions.sequence(
				Actions.alpha(0.0f),
				Actions.hide()				
			)
		);
	}	
	
	/**
	 * Returns false, changing nothing, only for an empty nickname. It reuses a stored shape with
	 * that name, or else a blank slot. If neither exists nothing is saved, yet the form still
	 * selects the name and true is returned.
	 */
	boolean createAvatar(eGender gen, String sNickname, String encGoogle) {
		System.out.println("LoginScreen.createAvatar() " + sNickname + ":" + encGoogle);
		UserShapeData  u;
		if ( sNickname.isEmpty() ) { return false; }
		
		u = UserPref.instance.getUserShape(sNickname);
		if( null == u) {
			u = UserPref.instance.getBlankSlot();
		}
		
		if( null != u ) {
			UserPref.instance.uuid = UserPref.instance.wantuuid; // 계정 만들때 이 uuid로 만든다.
			u.Gender = gen.ordinal();
			u.Name = sNickname;
			// The key is left empty here; a later SK reply fills it through updateAvatar.
			u.Key = "";
			u.encryptGoogle = encGoogle; 
			UserPref.instance.saveBiscuit();
		}
		
		mLoginForm.setSelectedNickname(sNickname);
		mLoginForm.updateUI();
		
		System.out.println("LoginScreen.createAvatar() finished");
		return true;
	}
	
	/**
	 * Returns false and touches nothing when no stored shape has this name. Otherwise it
	 * overwrites the shape's fields, rebuilds its items, saves, refreshes the login form and
	 * returns true. The closing log line prints only on the not-found path.
	 */
	boolean updateAvatar( String name, int nGender, String key, String[] bodyitems, String[] wearitems,
			String crdate, String emailKey) {
		boolean ret = false;
		System.out.println("LoginScreen.updateAvatar() " + name );
		
		UserShapeData u = UserPref.instance.getUserShape(name);
		if( null != u) {
			u.Key = key;
			u.Gender = nGender;
			u.CreateDate = crdate;
			u.encryptGoogle = emailKey;
			
			// EquipItems is replaced: body items are added before wear items.
			u.EquipItems.clear();
			for ( String strItem : bodyitems) {
				EquipItem item = new EquipItem();
				item.set(strItem);
				u.EquipItems.add(item);
			}
			for ( String strItem : wearitems) {
				EquipItem item = new EquipItem();
				item.set(strItem);
				u.EquipItems.add(item);
			}
			ret = true;
			UserPref.instance.saveBiscuit();
			
			mLoginForm.setSelectedNickname(name);
			mLoginForm.updateUI();
			return ret;
		}		
				
		System.out.println("LoginScreen.updateAvatar() finished");
		return ret;
	}
	
	/**
	 * Lines with fewer than two tokens, or whose first token is not five characters starting with
	 * "*", are ignored and return true so draining goes on. For example, "*0001;IN;1" splits into
	 * three tokens, passes both checks and, with result 1, switches to the game screen and returns
	 * false.
	 */
	boolean processMessage(String sLine) {
		boolean ret = true;
		String[] toks = ParseUtil.getTokens(sLine, ";");
 
		if ( toks.length < 2 ) return true;	
		if ( toks[0].length() != 5) return true;
		if ( !toks[0].startsWith("*")) return true;
		
		// HELLO is tested by its own if, outside the else-if chain below. It needs at least four
		// tokens, stores the two values on the app's secure object and sends them back.
		if( toks[1].compareTo("HELLO") == 0) {
			if (toks.length >= 4) {
				SogonSogonApp.instance.secure.keyCodeHello1 = toks[2];
				SogonSogonApp.instance.secure.keyCodeHello2 = toks[3];
				NetUtil.instance.sendHELLO(toks[2], toks[3] );
			}
 		}

		
		// Any IN reply re-enables the start control. Result 1 creates GameScreen on first use and
		// switches to it; any other code is shown as system text keyed by command and code.
		if( toks[1].compareTo("IN") == 0) {
			mLoginForm.enableStart();
			int nResult = ParseUtil.toInt(toks[2]);
			if( nResult == 1) {
				if( GameScreen.instance == null) {
					new GameScreen();
					GameScreen.instance.create();
				}   
				SogonSogonApp.instance.setScreen(GameScreen.instance);
				ret = false;
				return ret;
			}
			else {
				SogonSogonApp.instance.showSystemText(toks[1], nResult, "");
			}
		}
		else if (toks[1].compareTo("NEW") == 0) {
			// On success the avatar is stored with the create form's chosen gender and name and no
			// Google key.
			int nResult = ParseUtil.toInt(toks[2]);
			
			if( nResult == 1) {
				mCreateAvatarForm.hide();
				createAvatar( mCreateAvatarForm.getAvatarGender(), mCreateAvatarForm.getAvatarName(), "");
			}
			else {
				SogonSogonApp.instance.showSystemText(toks[1], nResult, "");
			}
		}
		else if( toks[1].compareTo("REVC") == 0 || (toks[1].compareTo("REVCG") == 0)) {
			if( mCreateAvatarForm.isVisible() ) {
				mCreateAvatarForm.hide();
			}
			
			int nResult = ParseUtil.toInt(toks[2]);
			
			String sNickname = toks[3];
			
			if( nResult == 1) {
				String encGoogle = "";
				if( toks.length >= 5) {
					encGoogle = toks[4];
				}
				
				mLoadAvatarForm.hide();
				createAvatar( eGender.GENDER_MALE, sNickname, encGoogle);				
			}
			SogonSogonApp.instance.showSystemTextLocale(toks[1], nResult);
		}
		else if( toks[1].compareTo("SK") == 0) {
			
			if( mCreateAvatarForm.isVisible() ) {
				mCreateAvatarForm.hide();
			}
			// Token positions: 2 name, 3 gender, 4 key, 6 body items and 8 wear items (both comma
			// lists), 9 creation date and 10 email key (both optional); tokens 5 and 7 are not
			// read. For example, "a,b" in token 6 yields two body items.
			String sNickName = toks[2]; 			
			int nSex = ParseUtil.toInt(toks[3]);
			String sKey = toks[4];
			String[] items = ParseUtil.getTokens(toks[6], ",");
			String[] wearitems = ParseUtil.getTokens(toks[8], ",");
			String crdate = "";
			String encmail = "";
			if( toks.length >= 10) {
				crdate = toks[9];
			}
			if( toks.length >= 11) {
				encmail = toks[10];
			}
			updateAvatar( sNickName, nSex, sKey, items, wearitems, crdate, encmail );
		}
		else if( toks[1].compareTo("CHAR") == 0) {
			
		}
		else if( toks[1].compareTo("DELC") == 0) {
			int nResult = ParseUtil.toInt(toks[2]);
			String sNickname = toks[3];
			
			// The result text is shown before the character is removed from the login form, and
			// removal happens only on result 1.
			SogonSogonApp.instance.showSystemText(toks[1],  nResult, "");
			if( nResult == 1) {
				mLoginForm.deleteChar(sNickname);
			}
		}
		else if( toks[1].compareTo("MTNC") == 0) {
			String sPlate = toks[2];
			
			// Token 2 becomes the notice text, and the login form receives the dialog callback
			// with actor id 0.
			SogonSogonApp.instance.showConfirmDialogBox2(mLoginForm, 0, 
					"Notice", sPlate, "ok", "");			
		}
		else if( toks[1].compareTo("GOOGLE") == 0) {
			int nResult = ParseUtil.toInt(toks[2]);
			
			// Only on success are the nickname and encrypted Google value handed to the login
			// form; the result text is shown either way.
			if( nResult == 1) {
				String sNickname = toks[3];
				String encryptGoogle = toks[4]; 
				
				mLoginForm.setGoogle(sNickname, encryptGoogle);
			}
			SogonSogonApp.instance.showSystemTextLocale(toks[1], nResult);
		}
		else if ( toks[1].compareTo("SECHO") == 0) {
			// Five or more tokens use the three-value V3 echo, exactly four use V2, and shorter
			// SECHO lines send nothing.
			if (toks.length >= 5) {
				NetUtil.instance.sendSecureEchoV3(toks[2], toks[3], toks[4]);
			}
			else if( toks.length >= 4) {
				NetUtil.instance.sendSecureEchoV2(toks[2], toks[3]);
			}
			
		}
		
		// Every path except a successful IN returns true, so update keeps draining.
		return ret;
	}
	
	public void showCreateAvatarForm(boolean visible ) {
		if( visible) {
			mCreateAvatarForm.show();
		}
		else {
			mCreateAvatarForm.hide();
		}
	}
}
