/*
 * Runs the login screen where the player picks one of the locally stored characters, starts the
 * game with it, creates or recovers one, deletes it, or links it through the sign-in buttons.
 * onCreate looks up every widget once and registers this object as the change listener of each
 * button, so changed() dispatches all clicks by comparing the actor. mSelectedPos is the shared
 * state: the prev and next buttons, deleteChar and setSelectedNickname change it, then updateUI
 * rebuilds the widgets and the AvatarObject from it. update and render animate that avatar while
 * the window is visible. The dialog callbacks onInputDialog and onConfirmDialog finish the delete
 * and start flows.
 */
package com.prinolor.scenes.start;

import com.prinolor.SogonSogonApp;
import com.prinolor.UserPref;
import com.prinolor.android.ZipResourceUtil;
import com.prinolor.avatar.AvatarObject;
import com.prinolor.avatar.EquipItem;
import com.prinolor.common.Output;
import com.prinolor.common.StringEnum;
import com.prinolor.common.UserShapeData;
import com.prinolor.common.eAction;
import com.prinolor.common.eDirection;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.servers.ServerManager;
import com.prinolor.tables.ItemTable;
import com.prinolor.ui.UILib;
import com.prinolor.util.RandomUtil;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

public class LoginForm extends ChangeListener implements IForm
{
	static final int CHAR_MAX = 1;
    /**
     * Index into the stored character list, or negative for the new-character state that shows
     * only the create and load buttons.
     */
    private int mSelectedPos = -1;
    private Button      mWindow = null;
    private Image       mAvatarImage = null;
    private Button 		mNamePanel = null;
    private Label       mNameLabel = null;
    private Button      mStartButton = null;
    private Button      mCreateButton = null;
    private Button      mDeleteButton = null;
    private Button      mLoadButton = null;
    private Button		mPrevButton = null;
	private Button	 	mNextButton = null;
	private Button 		mTestButton = null; //test
	private Button buttonOption = null;
	private Button buttonGoogleIn = null;
	private Button buttonGoogleOut = null;
	private AvatarObject mAvatarObject = null;
	/**
	 * Time in milliseconds when the avatar last got its emotion action, used by update to space
	 * them out.
	 */
	private long mUpdateTime = 0;

	/**
	 * Number shown in the delete dialog that the player must type back before onInputDialog sends
	 * a delete request.
	 */
	private int mDeleteConfirmNumber = 0;
	/**
	 * Makes the test button switch the connection target only on its first press.
	 */
	private boolean mNoDup = false;
	// avatar zoom, smaller for high resolution
	float avatarZoom = 0.5f;
	/**
	 * Once set by a confirm dialog, lets the start button skip the sign-in check; nothing in this
	 * class sets it back to false.
	 */
	boolean bGoogleForce = false;
    
    public void onCreate() 
    {
    	System.out.println("LoginForm.onCreate()");
    	// The avatar is created here and also by show(), because hide() disposes it.
    	mAvatarObject = new AvatarObject(Color.CLEAR, false);
        mWindow = (Button)UILib.instance.getActor("nwLogin", true);
        // The window fills the whole screen, so it is resized before redrawActor lays out its
        // children.
        mWindow.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        UILib.instance.redrawActor(mWindow);
        Button buttonAvatar = UILib.instance.getActor(mWindow,"pnlAvatarView");
        mAvatarImage = UILib.instance.getActor(buttonAvatar,"imgAvatarView");
        mStartButton = UILib.instance.getActor(mWindow, "btnStart", false);
		mStartButton.addListener(this);
		mCreateButton = UILib.instance.getActor(mWindow, "btnNewAvatar", false);
		mCreateButton.addListener(this);
		mDeleteButton = UILib.instance.getActor(mWindow, "btnDeleteAvatar", false);
		mDeleteButton.addListener(this);
		mLoadButton = UILib.instance.getActor(mWindow, "btnLoadAvatar", false);
		mLoadButton.addListener(this);
		mNamePanel = UILib.instance.getActor(mWindow, "pnlName");
		mNamePanel.addListener(this);
		mNameLabel = UILib.instance.getActor(mNamePanel, "lblName");
		if(SogonSogonApp.instance.uiMode == SogonSogonApp.eUIMODE.FHD)
			mNameLabel.setFontScale(2.0f);
		
		mPrevButton = UILib.instance.getActor(mWindow,"btnSelectLeft");
		mPrevButton.addListener(this);
		mNextButton = UILib.instance.getActor(mWindow,"btnSelectRight");
		mNextButton.addListener(this);
		buttonGoogleIn = UILib.instance.getActor(mWindow,"btnGoogleIn");
		buttonGoogleIn.addListener(this);
		buttonGoogleIn.setVisible(false);
		buttonGoogleOut = UILib.instance.getActor(mWindow,"btnGoogleOut");
		buttonGoogleOut.addListener(this);
		buttonGoogleOut.setVisible(false);
		// test button
		mTestButton = UILib.instance.cloneActor(mNextButton.getParent(), mNextButton);
		mTestButton.getStyle().up = null;
		mTestButton.getStyle().checked = null;
		mTestButton.getStyle().disabled = null;
		mTestButton.setPosition(0, Gdx.graphics.getHeight()-mTestButton.getHeight());
		mTestButton.addListener(this);
		buttonOption = UILib.instance.getActor(mWindow,"btnOption");
		buttonOption.addListener(this);
        Label labelVer = UILib.instance.getActor(mWindow,"lblVer");
        labelVer.setAlignment(Align.right | Align.top);
        String glType = Gdx.graphics.getGLVersion().getType().toString();
        String glVer = String.format(" %d:%d ", 
        		Gdx.graphics.getGLVersion().getMajorVersion(), Gdx.graphics.getGLVersion().getMinorVersion());
        String glVendor = Gdx.graphics.getGLVersion().getVendorString();
        // glVendor ends up as the GL type, then " major:minor ", then the vendor string, and it
        // forms the second line of the version label.
        glVendor = glType + glVer + glVendor;
        String arch = System.getProperty("os.arch");
        // print gl renderer
    	labelVer.setFontScale(0.75f);
    	labelVer.setColor(1, 1, 1, 0.3f);
    	labelVer.setText(String.format("V%s.%d.%d %s libGDX:%s\n%s", SogonSogonApp.instance.getBuildDate(),
    			ZipResourceUtil.versionM, NetUtil.gProtocolVersion, arch, "1.9.10", glVendor));
        mSelectedPos = UserPref.instance.getIndexSelected();
        // With no saved selection but at least one stored character, the first character is
        // selected instead of the new-character state.
        if(mSelectedPos<0 && UserPref.instance.getUserCount()>0)
        	mSelectedPos = 0;
        
    	// On FHD the avatar is drawn at 0.32 instead of the default 0.5.
    	switch(SogonSogonApp.instance.uiMode) {
    		case FHD:
    			avatarZoom = 0.32f;
    			break;
		default:
			break;
    	}
    }
    
    private void disposeData()
    {
        if(mAvatarObject != null) {
        	mAvatarObject.dispose();
        	mAvatarObject = null;
        }
    }
    
    @Override
    public void onDestroy()
    {
    	disposeData();
    }

    @Override
    public void show()
    {
    	if(mAvatarObject == null)
    		mAvatarObject = new AvatarObject(Color.CLEAR, false);
    	mWindow.toFront();
    	mWindow.setVisible(true);
    }
    
    @Override
    public void hide() 
    {
    	// This disposes and nulls the avatar object. render, update and resume then skip it, and
    	// show creates a new one.
    	disposeData();
    	mWindow.setVisible(false);
    }
    
	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) 
	{
		if(!isVisible())
	    	return;

		if(mAvatarObject != null) {
	    	// A negative selection clears the image, so no avatar from an earlier selection stays
	    	// on screen.
	    	if(mSelectedPos < 0) {
	    		mAvatarImage.setDrawable(null);
	    	}
	    	else {
				// 아바타
				mAvatarObject.drawScale = avatarZoom;
				mAvatarObject.render(camera, sb, fDeltaTime);
				// The drawable is fetched again after each render, not cached, so the image always
				// shows the current frame.
				mAvatarImage.setDrawable(mAvatarObject.getDrawable());
	    	}
		}
	}

	@Override
	public void update(float fDeltaTime) {
		if(!isVisible())
	    	return;

	    if(mAvatarObject != null) {
	    	if(mSelectedPos < 0) {
	    		mAvatarImage.setDrawable(null);
	    	}
	    	else {
				// Every 5000 ms the avatar is given the emotion action; for example with
				// mUpdateTime 0 and the clock at 7000 it fires, and the next one comes at 12000 or
				// later.
				if(System.currentTimeMillis() - mUpdateTime >= 5000) {
					mAvatarObject.setNextAction(eAction.ACT_EMOTION01);
					mUpdateTime = System.currentTimeMillis();
				}
				mAvatarObject.update(fDeltaTime);
	    	}
	    }
	}

	@Override
	public boolean isVisible() {
		return mWindow.isVisible();
	}

	@Override
	public void setPosition(float x, float y) {
		// completed nothing		
	}

	@Override
	public void changed(ChangeEvent event, Actor actor) {
		// Start stores the nickname on the label as the selected one, then either asks the player
		// to confirm playing without sign-in or connects and sends the login.
		if(actor == mStartButton) {
			// start game
			UserPref.instance.setSelectedNickname(mNameLabel.getText().toString());
			UserShapeData ud = UserPref.instance.getSelectedUserShape();
			if(ud != null) {
				// google sign check
				if(!bGoogleForce && ud.getGoogle().isEmpty()) {
					SogonSogonApp.instance.showConfirmDialogBox2(this, 1003,
							"Notice", SogonSogonApp.instance.getString(StringEnum.eString.txt_googlenot), "OK", "");
				}
				else {
					// The button stays disabled until enableStart() is called.
					mStartButton.setDisabled(true);
					if(!NetUtil.instance.connect()) {
						SogonSogonApp.instance.showServerConnectionFailed();
					}
					else {
						NetUtil.instance.sendIN(ud.Name, ud.Key, 
								SogonSogonApp.instance.getUniqueID(), UserPref.instance.wantuuid, ud.CreateDate);
					}
				}
			}
		}
		else if(actor == mCreateButton) {
			// Create and load open forms that exclude each other, so each hides the other before
			// showing its own.
			if (RecoverMenuForm.instance.isVisible())
				RecoverMenuForm.instance.hide();
			CreateAvatarForm.instance.show();
		}
		else if(actor == mLoadButton) {
			if (CreateAvatarForm.instance.isVisible())
				CreateAvatarForm.instance.hide();
			RecoverMenuForm.instance.show();
		}
		else if(actor == mDeleteButton) {
			// show dialog
			mDeleteConfirmNumber = RandomUtil.nextInt(900000)+100000;
			String fmt = SogonSogonApp.instance.getString(StringEnum.eString.fmt_delc);
			String msg = String.format(fmt, mNameLabel.getText().toString(), mDeleteConfirmNumber);
			SogonSogonApp.instance.showInputDialog(this, 1001, 
					"DELETE THE CHARACTER", "", msg, 8);
		}
		else if(actor == mPrevButton) {
	    	// Prev is disabled at index 0 and next at the last index by updateUI, which also
	    	// clamps an index that has gone past the end.
	    	mSelectedPos--;
	    	updateUI();
		}
		else if(actor == mNextButton) {
			mSelectedPos++;
	    	updateUI();
		}
		else if(actor == buttonOption) {
			LoginOptionForm.instance.show();
		}
		else if(actor == mNamePanel) {
	        // Tapping the name works as a shortcut for whichever of start or create is currently
	        // visible.
	        if(mStartButton.isVisible())
	        	mStartButton.fire(new ChangeEvent());
	        else if(mCreateButton.isVisible())
	        	mCreateButton.fire(new ChangeEvent());
		}
		else if(actor == mTestButton) {
			mNamePanel.getStyle().up = UILib.instance.getDrawable("BTTABBUY");
			if(!mNoDup) {
				mNoDup = true;
				mStartButton.setDisabled(true);
				NetUtil.instance.setConnectInfo(ServerManager.live.get("test"));
				mStartButton.setDisabled(false);
			}
		}
		else if(actor == buttonGoogleIn) {
			SignForm.instance.setUsername(mNameLabel.getText().toString());
			SignForm.instance.show();
		}
		else if(actor == buttonGoogleOut) {
			UserShapeData ud = UserPref.instance.getSelectedUserShape();
			if(ud !=null) {
				String salt = ud.getGoogle();
				// Only a character with a non-empty getGoogle value gets the toast, which puts
				// that value into the fmt_google text.
				if(!salt.isEmpty()) {
					SogonSogonApp.instance.showToastString(
							String.format(
									SogonSogonApp.instance.getString(StringEnum.eString.fmt_google), 
									salt));
				}
			}
		}
	}
	
	/**
	 * A name that is not found gives a negative index, which leaves the stored selection alone and
	 * makes updateUI show the new-character state.
	 */
	public void setSelectedNickname(String name)
	{
    	mSelectedPos = UserPref.instance.indexOf(name);
    	if(mSelectedPos >= 0)
    		UserPref.instance.setSelectedNickname(name);
	}
	
	/**
	 * Hides every action button and empties the avatar's body and equip lists, so updateUI can
	 * show only what the current state needs.
	 */
	void clearUI()
	{
        mPrevButton.setVisible(false);
        mNextButton.setVisible(false);
        mStartButton.setVisible(false);
        mNameLabel.setText("");
        mDeleteButton.setVisible(false);
        mAvatarObject.clearBodys();
        mAvatarObject.clearEquips();
        mNameLabel.setText("");
        mCreateButton.setVisible(false);
        mLoadButton.setVisible(false);
        buttonGoogleIn.setVisible(false);
        buttonGoogleOut.setVisible(false);
	}
	
	/**
	 * Rebuilds the screen from mSelectedPos. For example, with 3 characters and mSelectedPos 5 it
	 * clamps to 2, shows prev and next, and disables next. With a single character the arrows stay
	 * hidden.
	 */
	void updateUI()
	{
		clearUI();
        if(mSelectedPos < 0) {
        	mNameLabel.setText("NEW CHARACTER");
        	mNamePanel.setDisabled(false);
            mCreateButton.setVisible(true);
            mLoadButton.setVisible(true);
        }
        else {
        	int cnt = UserPref.instance.getUserCount();
        	if(cnt>=1) {
                if(cnt > 1) {
                    mPrevButton.setVisible(true);
                    mNextButton.setVisible(true);
                }
        		if(mSelectedPos > cnt-1) 
        			mSelectedPos = cnt-1;
                UILib.setDisabled(mPrevButton, mSelectedPos == 0);
                UILib.setDisabled(mNextButton, mSelectedPos == cnt-1);
                UserShapeData usershape = UserPref.instance.getUserShape(mSelectedPos);
			    if(usershape != null)
			    {
			    	mNameLabel.setText(usershape.Name);
	                // equipstr collects "slot:code:color" strings, but it is not used again after
	                // the loop.
	                String[] equipstr = new String[usershape.EquipItems.size];
	                int i=0;
	                for(EquipItem equipitem : usershape.EquipItems)
	                {
	                    equipstr[i] = String.format("%d:%s:%d", equipitem.slot, equipitem.code, equipitem.color);
	                    i++;
	                    // display avatar
                    	if(ItemTable.isBody(equipitem.code))
                    		mAvatarObject.setBodyItem(equipitem.slot, equipitem.code, equipitem.color);
                    	else
                    		mAvatarObject.setEquipItem(equipitem.slot, equipitem.code, equipitem.color, 
                    				"0", 0, "0", 0, 0, 0);
	                }
	                // The avatar is set to standing, facing down, and updated once so it has a
	                // pose before the next render.
	                mAvatarObject.setAction(eAction.ACT_STAND, eDirection.DIR_DOWN, true);
	                mAvatarObject.update(Gdx.graphics.getDeltaTime());
		            mStartButton.setVisible(true);
		            mDeleteButton.setVisible(true);
		            // google sign
		            if(usershape.encryptGoogle.isEmpty()) {
			            buttonGoogleIn.setVisible(true);
			            buttonGoogleOut.setVisible(false);
		            }
		            else {
			            buttonGoogleIn.setVisible(false);
			            buttonGoogleOut.setVisible(true);
		            }
			    }
        	}
        }
	}

	@Override
	public void onModalCompleted(IForm dialogform) {
		// completed nothing		
	}

	@Override
	public void onInputDialog(int actorid, int which, String text) {
		// A which value of -2 ends the callback before any text is parsed.
		if(which == -2) {
			return;
		}
		if(actorid == 1001) {
			try {
				int number = Integer.parseInt(text);
				// This fixed value removes the character locally through deleteChar without
				// contacting the server.
				if(number == 76647664) {
					deleteChar(mNameLabel.getText().toString());
				}
				else if(number == mDeleteConfirmNumber) {
					// request deletion from the server
					UserShapeData ud = UserPref.instance.getUserShape(mNameLabel.getText().toString());
					if(ud != null) {
						if(!NetUtil.instance.connect()) {
							SogonSogonApp.instance.showServerConnectionFailed();
						}
						else {
							NetUtil.instance.sendDelChar(ud.Name, ud.Key, SogonSogonApp.instance.getUniqueID());
						}
					}
				}
				else {
					SogonSogonApp.instance.showToastString(
							SogonSogonApp.instance.getString(StringEnum.eString.errno));
				}
			} catch (NumberFormatException e) {
				SogonSogonApp.instance.showToastString(
						SogonSogonApp.instance.getString(StringEnum.eString.errno2));
			}
		}
	}

	@Override
	public void onConfirmDialog(int actorid, int which) {
		if(which == -2) {
			return;
		}
		// Ids 1003 and 1004 both set the skip flag and re-fire start, so the start handler runs
		// again without asking.
		if(actorid == 1003) { // google
			bGoogleForce = true;
			mStartButton.fire(new ChangeEvent());
		}
		else if(actorid == 1004) {
			bGoogleForce = true;
			mStartButton.fire(new ChangeEvent());
		}
	}

	/**
	 * Removes the named character from UserPref, saves the list, and moves the selection to the
	 * last remaining character or to the new-character state. For example, with 3 characters,
	 * after one is deleted the selection becomes index 1. Returns false and changes nothing when
	 * the name is not found.
	 */
	public boolean deleteChar(String sNickname)
	{
		boolean result = true;
		int npos = UserPref.instance.indexOf(sNickname);
		if(npos>=0) {
			// delete the char(userdata)
			UserPref.instance.userShapes.removeIndex(npos);
			UserPref.instance.saveBiscuit();
			int newCount = UserPref.instance.getUserCount();
			if(newCount < 1) {
				mSelectedPos = -1;
			}
			else {
				mSelectedPos = newCount-1;
			}
			// update
			updateUI();
		}
		else {
			result = false;
		}
		return result;
	}
	
	/**
	 * Stores the sign-in value for the nickname, and swaps the sign-in buttons only when that
	 * nickname is the one on the name label.
	 */
	public void setGoogle(String sNickname, String encryptGoogle)
	{
		UserPref.instance.setGoogle(sNickname, encryptGoogle);
		// hide button
		String curUsername = mNameLabel.getText().toString();
		if(curUsername.compareTo(sNickname) == 0) { // if current selected user
		    buttonGoogleIn.setVisible(false);
		    buttonGoogleOut.setVisible(true);
		}
	}
	
	public void resume() {
		Output.print("LoginForm.resume()");
		// The avatar is null between hide() and show(), so the null check is needed here.
		if(mAvatarObject != null)
			mAvatarObject.invalidateFB();
	}
	
	/**
	 * Re-enables the start button that changed() disabled before connecting.
	 */
	public void enableStart() {
		mStartButton.setDisabled(false);
	}

}
