/*
 * Builds the in-game menu overlay from named UI actors, registers itself as the one change
 * listener on every button, and sends each click to another form or to a network request. The top
 * and left panels are shown and hidden together by openMenu, which also swaps the emoticon form's
 * visibility the other way. The social, my-menu and option sub-panels are kept so that at most one
 * is open, by calling closeSubMenu before one is shown. All fields start null, so onCreate must
 * run before show, hide, isVisible, openMenu or changed.
 */
package com.prinolor.scenes.main;

import com.prinolor.SimpleString;
import com.prinolor.SogonSogonApp;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.map.ARAMapObject;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.CameraForm;
import com.prinolor.scenes.FriendsForm;
import com.prinolor.scenes.PlayerInfoForm;
import com.prinolor.scenes.ReportForm;
import com.prinolor.scenes.SceneManager;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.items.InventoryForm2;
import com.prinolor.scenes.start.LoginOptionForm;
import com.prinolor.scenes.trade.MarketListView;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public class MenuForm extends ChangeListener implements IForm 
{	
	/**
	 * Set by the constructor, so it points at the most recently constructed form; other forms
	 * reach the menu through it.
	 */
	public static MenuForm instance = null;	
	public MenuForm()
	{
		instance = this;
	}
	
	/**
	 * Root window; the panels and the buttons outside the sub-panels are looked up as its
	 * children.
	 */
	private Button mWindow = null;
	private Button mUpMenuPanel = null;
	private Button mLeftMenuPanel = null;

	private Button mOpenButton = null;
	private Button mTradeButton = null;
	private Button mShopButton = null;
	private Button mInvenButton = null;
	private Button mSocialButton = null;
	
	private Button mSocialPanel = null;
	private Button mFriendsButton = null;
	private Button mCoupleButton = null;
	private Button mFamilyButton = null;
		
	private Button mMyMenuButton = null;
	private Button mMyMenuPanel = null;
	private Button mMyInfoButton = null;
	private Button mHomeInfoButton = null;
	private Button mIgnoreButton = null;
	private Button mBadgeButton = null;
	
	private Button mOptionMenuButton = null;
	private Button mOptionMenuPanel = null;
	private Button mOptionButton = null;
	private Button mReportButton = null;
	private Button buttonMinimap = null;
		
	private Button mHomeButton = null;

	private Button mCollectButton = null;
	private Button mScreenShotButton = null;
	
	@Override
	public void onCreate() 
	{
		mWindow = UILib.instance.getActor("nwMenu", true);
		// With childrenOnly the window itself is never hit, so taps on its empty area can reach
		// whatever lies beneath while its child buttons still respond.
		mWindow.setTouchable(Touchable.childrenOnly);
		
		mUpMenuPanel = UILib.instance.getActor(mWindow, "pnlUpMenu", false);
		mUpMenuPanel.setTouchable(Touchable.childrenOnly);
		
		mLeftMenuPanel = UILib.instance.getActor(mWindow, "pnlLeftMenu", false);
		mLeftMenuPanel.setTouchable(Touchable.childrenOnly);
		
		mOpenButton = UILib.instance.getActor(mWindow, "btnOpen");
		mOpenButton.addListener(this);
		
		mTradeButton = UILib.instance.getActor(mWindow, "btnTrade");
		mTradeButton.addListener(this);
		
		mShopButton = UILib.instance.getActor(mWindow, "btnShop");
		mShopButton.addListener(this);
		
		mInvenButton = UILib.instance.getActor(mWindow, "btnInven");
		mInvenButton.addListener(this);
		
		mSocialButton = UILib.instance.getActor(mWindow, "btnSocial");
		mSocialButton.addListener(this);
		// The panel gets no listener; only the buttons found inside it below react to clicks.
		mSocialPanel = UILib.instance.getActor(mWindow, "pnlSocial", false);

		mFriendsButton = UILib.instance.getActor(mSocialPanel, "btnFriends");
		mFriendsButton.addListener(this);
		
		mCoupleButton = UILib.instance.getActor(mSocialPanel, "btnCouple");
		mCoupleButton.addListener(this);
		
		mFamilyButton = UILib.instance.getActor(mSocialPanel, "btnFamily");
		mFamilyButton.addListener(this);
		
		mMyMenuButton = UILib.instance.getActor(mWindow, "btnMyMenu");
		mMyMenuButton.addListener(this);
	
		mMyMenuPanel = UILib.instance.getActor(mWindow, "pnlMyMenu", false);
		
		mMyInfoButton = UILib.instance.getActor(mMyMenuPanel, "btnMyInfo");
		mMyInfoButton.addListener(this);
		mHomeInfoButton = UILib.instance.getActor(mMyMenuPanel, "btnHomeInfo");
		mHomeInfoButton.addListener(this);
		mIgnoreButton = UILib.instance.getActor(mMyMenuPanel, "btnIgnore");
		mIgnoreButton.addListener(this);
		mBadgeButton = UILib.instance.getActor(mMyMenuPanel, "btnBadge");
		mBadgeButton.addListener(this);
		
		mOptionMenuButton = UILib.instance.getActor(mWindow, "btnOptionMenu");
		mOptionMenuButton.addListener(this);
		mOptionMenuPanel = UILib.instance.getActor(mWindow, "pnlOptionMenu", false);
		
		mOptionButton = UILib.instance.getActor(mOptionMenuPanel, "btnOption");
		mOptionButton.addListener(this);
		mReportButton = UILib.instance.getActor(mOptionMenuPanel, "btnReport");
		mReportButton.addListener(this);
		buttonMinimap = UILib.instance.getActor(mOptionMenuPanel, "btnMinimap");
		buttonMinimap.addListener(this);
		
		mScreenShotButton = UILib.instance.getActor(mWindow, "btnScreenShot");
		mScreenShotButton.addListener(this);
		
		mHomeButton = UILib.instance.getActor(mWindow, "btnHome");
		mHomeButton.addListener(this);
		
		mCollectButton = UILib.instance.getActor(mWindow, "btnCollect");
		mCollectButton.addListener(this);
	}
	
	@Override
	public void onDestroy() 
	{
		
	}

	@Override
	public void show() 
	{
		mWindow.toFront();
		mWindow.setVisible(true);	
	}

	@Override
	public void hide() 
	{
		mWindow.setVisible(false);
	}
	
	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) 
	{
		
	}

	@Override
	public void update(float fDeltaTime) 
	{

	}
	
	@Override
	public boolean isVisible() 
	{
		return mWindow.isVisible();
	}

	@Override
	public void setPosition(float x, float y) 
	{
		
	}
	

	/**
	 * Hides all three sub-panels; the toggle branches in changed call this before showing one,
	 * which keeps at most one of them open.
	 */
	void closeSubMenu()
	{
		mSocialPanel.setVisible(false);
		mMyMenuPanel.setVisible(false);
		mOptionMenuPanel.setVisible(false);		
	}
	
	/**
	 * Opening first collapses every sub-panel, so the menu always reopens with none expanded;
	 * closing does not touch them. The emoticon form is shown while the menu is closed and hidden
	 * while it is open.
	 */
	public void openMenu(boolean open) 
	{
		if (open)	closeSubMenu();
		
		mUpMenuPanel.setVisible(open);
		mLeftMenuPanel.setVisible(open);
		
		if (!open)	EmoticonForm.instance.show(); 
		else		EmoticonForm.instance.hide();	
	}
	
	@Override
	public void changed(ChangeEvent event, Actor actor) 
	{
		// Every click is dropped before any other effect, including clearHide, while the player
		// cannot play or the camera form is visible.
		if (!PlayerObject.instance.enablePlay())			return;
		if (CameraForm.instance.isVisible())				return;
		
		TargetForm.instance.clearHide();
		
		if (actor == mOpenButton)
		{
			// Toggles the menu, using the top panel's visibility as the menu's current state.
			openMenu(!mUpMenuPanel.isVisible());
		} 
		else if (actor == mTradeButton)  //거래소
		{
			openMenu(false);
			// The market scene is prepared before the request for the market tab currently
			// selected in the list view is sent.
			SceneManager.live.prepare(SceneManager.eScene.MKT);
			NetUtil.instance.sendMarketOpen(MarketListView.instance.getCurrentTab());			
		} 
		else if (actor == mShopButton) 	//상점
		{
			openMenu(false);
			NetUtil.instance.sendOpenShop(0);	
		} 
		else if (actor == mInvenButton)	//가방
		{
			openMenu(false);
			
			InventoryForm2.instance.updateUI();
			InventoryForm2.instance.show();
		}
		else if (actor == mSocialButton) 		//소셜
		{
			// The panel's state is read before closeSubMenu hides it. If it was visible,
			// showSocial is false and it stays hidden; if it was hidden, the other panels are
			// closed and this one is shown. Reading it afterwards would always give false, so the
			// panel would always open.
			boolean showSocial = !mSocialPanel.isVisible();
			closeSubMenu();
			mSocialPanel.setVisible(showSocial);		
		} 
		else if (actor == mScreenShotButton)
		{
			openMenu(false);
			
			CameraForm.instance.updateUI();
			CameraForm.instance.show();			
		}
		else if (actor == mMyMenuButton)		//마이메뉴
		{
			boolean showMyMenu = !mMyMenuPanel.isVisible();
			closeSubMenu();
			mMyMenuPanel.setVisible(showMyMenu);		
		} 
		else if (actor == mMyInfoButton)
		{
			openMenu(false);
			
			PlayerInfoForm.instance.updateUI();
			PlayerInfoForm.instance.show();
		} 
		else if (actor == mHomeInfoButton)
		{
			openMenu(false);
			NetUtil.instance.sendMYR();;
		} 
		else if (actor == mIgnoreButton)
		{
			openMenu(false);
			NetUtil.instance.sendIgnoreList();
		} 
		else if (actor == mBadgeButton) 	//배지버튼			
		{
			openMenu(false);
			NetUtil.instance.sendMSG1("BADGE");
		} 
		else if (actor == mOptionMenuButton) 		//설정메뉴	
		{
			boolean showOptionMenu = !mOptionMenuPanel.isVisible();
			closeSubMenu();
			mOptionMenuPanel.setVisible(showOptionMenu);		
		}
		else if (actor == mOptionButton) //옵션
		{
			openMenu(false);
			
			LoginOptionForm.instance.updateUI();
			LoginOptionForm.instance.show();
		} 
		else if (actor == buttonMinimap)
		{
			// Unlike the other entries, this one leaves the menu and its sub-panels as they are.
			SogonSogonApp.instance.showHelp(2);
		}
		else if (actor == mReportButton) //신고
		{
			openMenu(false);
			
			ReportForm.instance.updateUI();
			ReportForm.instance.show();			
		}		
		else if (actor == mHomeButton) //하우스
		{			
			openMenu(false);

			// No request is sent when no map is loaded, or when the current map is a home whose
			// editing is enabled; the menu closes in every case.
			ARAMapObject map = GameScreen.instance.getMapObject();
			if (map != null)
			{
				if (map.mapType != ARAMapObject.eMapType.MT_HOME || map.enableEdit == false)
				{
					NetUtil.instance.sendRIN("");
				}
			}			
		}
		else if (actor == mCollectButton) //도감
		{
			openMenu(false);
			NetUtil.instance.sendCOLS();
		}
		else if (actor == mFriendsButton)  //친구
		{
			openMenu(false);
			
			FriendsForm.instance.updateUI();
			FriendsForm.instance.show();
		}
		else if (actor == mCoupleButton)
		{
			openMenu(false);
			NetUtil.instance.sendCPOPEN();	
		}
		else if (actor == mFamilyButton)     //패밀리
		{
			// With an empty family name, a toast from the string table is queued instead of the
			// board request; the menu closes in both cases.
			if (PlayerObject.instance.familyName.isEmpty())
			{
				StringToastForm.instance.showToast(SimpleString.instance.getString("SS_FAMNO"));
			}
			else
			{
				NetUtil.instance.sendFAMBOARD();	
			}
			openMenu(false);			
		}
	}
	
	@Override
	public void onModalCompleted(IForm dialogform) 
	{
		
	}

	@Override
	public void onInputDialog(int actorid, int which, String text) 
	{
		// A which value of -2 is ignored. Otherwise the text is trimmed and its newlines removed,
		// so " hi\nyo " becomes "hiyo"; a result that is empty is dropped. An actorid of 0 sends
		// an away message, 1 sends a shop message, and any other id does nothing.
		if(which != -2)
		{
            String msg = text.trim().replace("\n", "");
            if(msg.length() < 1) return;
            
            if(actorid == 0)
            {
            	NetUtil.instance.sendAway(1, msg);
			}
            else if(actorid == 1)
            {
            	NetUtil.instance.sendMyShop(1, msg);
            }            
		}
	}

	@Override
	public void onConfirmDialog(int actorid, int which) 
	{
		
	}
}
