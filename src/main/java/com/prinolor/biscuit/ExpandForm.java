/*
 * Drives a modal window that offers to enlarge some capacity for gold or for cash, in any of the
 * eight eExpMode modes. A caller first fills the window through updateInfo or updateInfoEx, which
 * store the mode, the current size and the index that later requests need, and then calls show. A
 * click on a buy button in changed builds a confirmation text from the displayed price and opens
 * ConfirmDialogForm with actor id 100 for gold or 101 for cash. The answer comes back through
 * onConfirmDialog, which picks the NetUtil request from that id and the stored mode. The close
 * button hides the window, and the fill button hides it and sends a recharge request.
 */
package com.prinolor.biscuit;

import com.prinolor.SimpleString;
import com.prinolor.SogonSogonApp;
import com.prinolor.common.StringEnum;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.ConfirmDialogForm;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class ExpandForm extends ChangeListener implements IForm
{
	/**
	 * Set by the constructor to the most recently constructed form.
	 */
	public static ExpandForm		instance = null;

	/** enums */
	public enum						eExpMode { EXPMODE_INVEN, EXPMODE_STR, EXPMODE_FAM, EXPMODE_STREX, EXPMODE_FAMROOMX, EXPMODE_FAMROOMY, EXPMODE_MYROOMX, EXPMODE_MYROOMY };
	
	private Button					mWindow = null;
	private Button					mCloseButton = null;
	private Button					mPnlAdd = null;
	private Button					mPnlMyCash = null;
	private Button					mBuyGoldButton = null;
	private Button					mBuyCashButton = null;
	private Button					mFillCashButton = null;

	/**
	 * Current size given to updateInfo or updateInfoEx; the family, family-room requests in
	 * onConfirmDialog pass it to their NetUtil call.
	 */
	int								mSizeB4 = 0;
	/**
	 * Index given to updateInfoEx; only the EXPMODE_STREX requests use it, and updateInfo leaves
	 * it at its last value.
	 */
	int								mIndex = 999;
	
	private NumberImage				mSizeBefore = null;
	private NumberImage				mSizeAfter = null;
	private NumberImage				mGoldPriceImage = null;
	private NumberImage				mCashPriceImage = null;
	private NumberImage				mMyCashImage = null;

	private Label mLabelTitle = null;
	private Image mImageTitleStorage = null;
	private Image mImageTitleInven = null;
	private Image mImageTitleFamily = null;

	private Image imageCoinFam = null;
	private Image imageCoinGold = null;
	

	/**
	 * Mode stored near the end of updateInfo or updateInfoEx; changed picks the title from it and
	 * onConfirmDialog picks the request from it.
	 */
	private eExpMode				mCode = eExpMode.EXPMODE_INVEN;
	/**
	 * Saved cash-button up drawable, so updateInfo can restore it after swapping in BTTABMODEOFF
	 * for a price below 1.
	 */
	private Drawable				drawOrange = null;
	
	public ExpandForm()
	{
		instance = this;
	}
	
	@Override
	public void onCreate()
	{
		// Every widget is looked up by name under the nwExpand window, so onCreate must run before
		// show, hide or any update call, because they use these fields without null checks.
		mWindow = (Button)UILib.instance.getActor("nwExpand", false);
		
		mCloseButton = (Button)UILib.instance.getActor(mWindow, "btnClose");
		mCloseButton.addListener(this);
		
		mPnlAdd = (Button)UILib.instance.getActor(mWindow, "pnlAdd");
		mPnlMyCash = (Button)UILib.instance.getActor(mWindow, "pnlMyCash");
		
		mBuyGoldButton = (Button)UILib.instance.getActor(mPnlAdd, "btnBuyGold");
		mBuyCashButton = (Button)UILib.instance.getActor(mPnlAdd, "btnBuyCash");
		drawOrange = mBuyCashButton.getStyle().up;
		
		// Same child name as the buy-cash button, but looked up under the my-cash panel, so this
		// is a separate button, the one that leads to recharging.
		mFillCashButton = (Button)UILib.instance.getActor(mPnlMyCash, "btnBuyCash");
		
		mBuyGoldButton.addListener(this);
		mBuyCashButton.addListener(this);
		mFillCashButton.addListener(this);
		
		// * 소지 갭수
		mSizeBefore = (NumberImage)UILib.instance.getActor(mPnlAdd, "niBefore");
		
		// * 구매후 갭수
		mSizeAfter = (NumberImage)UILib.instance.getActor(mPnlAdd, "niAfter");	

		// Both coin icons sit inside the gold button; updateInfo shows one and hides the other
		// according to the mode.
		imageCoinGold = (Image)UILib.instance.getActor(mBuyGoldButton, "imgGold");
		imageCoinFam = (Image)UILib.instance.getActor(mBuyGoldButton, "imgFamilyGold");
		
		// * 가격. 보유 캐쉬
		mGoldPriceImage = (NumberImage)UILib.instance.getActor(mBuyGoldButton, "niGoldPrice");
		mCashPriceImage = (NumberImage)UILib.instance.getActor(mBuyCashButton, "niCashPrice");
		mMyCashImage = (NumberImage)UILib.instance.getActor(mPnlMyCash, "niMyCash");


		Button pnlTitle = (Button)UILib.instance.getActor(mWindow, "pnlTitle");
		mLabelTitle = (Label)UILib.instance.getActor(pnlTitle, "Label");
		mImageTitleStorage = (Image)UILib.instance.getActor(pnlTitle, "imgStorage");
		mImageTitleInven = (Image)UILib.instance.getActor(pnlTitle, "imgInven");
		mImageTitleFamily = (Image)UILib.instance.getActor(pnlTitle, "imgFamily");
	}

	@Override
	public void onDestroy()
	{
	}

	@Override public void show()
	{
		// blackIn here is paired with blackOut in hide.
		GameScreen.instance.blackIn();
		
		// Brought to the front before being shown, so it draws above the other actors of its
		// parent.
		mWindow.toFront();
		mWindow.setVisible(true);
	}
	
	@Override public void hide()
	{
		mWindow.setVisible(false);
		GameScreen.instance.blackOut();
	}

	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime)
	{
	}


	@Override
	public void update(float fDeltaTime)
	{
		
	}
	
	/**
	 * visible 여부
	 */
	@Override
	public boolean isVisible()
	{
		return mWindow.isVisible();
	}
	
	@Override
	public void setPosition(float x, float y)
	{
	}

	@Override
	public void onModalCompleted(IForm dialogform)
	{
	}

	@Override
	public void onInputDialog(int actorid, int which, String text)
	{
	}

	@Override
	public void onConfirmDialog(int actorid, int which)
	{
		// A which value of -2 sends nothing; any other value goes on to a request.
		if ( which == -2 )
			return ;
		
		// * 100: gold, 101: cash
		if ( actorid == 100 ) {

			switch ( mCode )
			{
				case EXPMODE_INVEN:
					NetUtil.instance.sendExpandGold();
					break;
					
				case EXPMODE_STR:
					NetUtil.instance.sendExpandStorageGold();
					break;
					
				case EXPMODE_FAM:
					NetUtil.instance.sendExpandFamilyGold(mSizeB4);
					break;
					
				case EXPMODE_STREX:
					NetUtil.instance.sendExpandStorageGoldEx(mIndex);
					break;

				case EXPMODE_FAMROOMX:
					NetUtil.instance.sendExpandFamilyRoomXmoney(mSizeB4);
					break;
				case EXPMODE_FAMROOMY:
					NetUtil.instance.sendExpandFamilyRoomYmoney(mSizeB4);
					break;
				case EXPMODE_MYROOMX:
					NetUtil.instance.sendDMSizeX();
					break;
				case EXPMODE_MYROOMY:
					NetUtil.instance.sendDMSizeY();
					break;
			}
		}
		else if ( actorid == 101 ) {
			// Cash-side counterpart of the gold switch, with the same mode-to-argument pattern:
			// sizes for family modes, mIndex for EXPMODE_STREX, no argument otherwise.
			switch ( mCode )
			{
				case EXPMODE_INVEN:
					NetUtil.instance.sendExpandCash();
					break;
					
				case EXPMODE_STR:
					NetUtil.instance.sendExpandStorageCash();
					break;
					
				case EXPMODE_FAM:
					NetUtil.instance.sendExpandFamilyCash(mSizeB4);
					break;
					
				case EXPMODE_STREX:
					NetUtil.instance.sendExpandStorageCashEx(mIndex);
					break;

				case EXPMODE_FAMROOMX:
					NetUtil.instance.sendExpandFamilyRoomXstar(mSizeB4);
					break;
				case EXPMODE_FAMROOMY:
					NetUtil.instance.sendExpandFamilyRoomYstar(mSizeB4);
					break;
				case EXPMODE_MYROOMX:
					NetUtil.instance.sendDMSizeXstar();
					break;
				case EXPMODE_MYROOMY:
					NetUtil.instance.sendDMSizeYstar();
					break;
			}
		}
	}
	
	@Override
	public void changed(ChangeEvent event, Actor actor)
	{
		// The title starts as the inventory string, which EXPMODE_INVEN keeps, while EXPMODE_STR
		// and EXPMODE_STREX share the storage string; it is built on every click, the close click
		// included.
		String			title = SimpleString.instance.getString("SS_EXPINV");
		
		if ( mCode == eExpMode.EXPMODE_STR || mCode == eExpMode.EXPMODE_STREX) {
			title = SimpleString.instance.getString("SS_EXPSTR");
		}
		else if ( mCode == eExpMode.EXPMODE_FAM ) {
			title = SimpleString.instance.getString("SS_EXPFAMMAX");
		}
		else if ( mCode == eExpMode.EXPMODE_FAMROOMX ) {
			title = SimpleString.instance.getString("SS_EXPFAMRH");
		}
		else if ( mCode == eExpMode.EXPMODE_FAMROOMY ) {
			title = SimpleString.instance.getString("SS_EXPFAMRV");
		}
		else if ( mCode == eExpMode.EXPMODE_MYROOMX ) {
			title = SimpleString.instance.getString("SS_EXPH");
		}
		else if ( mCode == eExpMode.EXPMODE_MYROOMY ) {
			title = SimpleString.instance.getString("SS_EXPV");
		}
		
		if ( actor == mCloseButton ) {
			hide();						
		}
		else if ( actor == mBuyGoldButton ) {
			String costStr = SimpleString.instance.getString("SS_EXPCOSTGOLD");

			// EXPMODE_FAM and both family-room modes swap in the family-gold cost word.
			if ( mCode == eExpMode.EXPMODE_FAM || mCode == eExpMode.EXPMODE_FAMROOMX || mCode == eExpMode.EXPMODE_FAMROOMY )
				costStr = SimpleString.instance.getString("SS_EXPCOSTFAMGOLD");
			
			// The price is read back from the number image that updateInfo filled, so it matches
			// what the player sees; e.g. nExpandGold 300 given earlier formats into the body as
			// 300.
			int nPrice  = ParseUtil.toInt(mGoldPriceImage.getValue());
			String body = String.format(SogonSogonApp.instance.getString(StringEnum.eString.fmt_expgold), nPrice, costStr, title);			
			// Id 100 comes back to onConfirmDialog as actorid and selects the gold request.
			ConfirmDialogForm.instance.showConfirmDialog(this, 100, SimpleString.instance.getString("SS_EXPGOLD"), body, "OK", "Cancel");			
		}
		else if ( actor == mBuyCashButton ) {
			int			nPrice = ParseUtil.toInt(mCashPriceImage.getValue());
			String		body = String.format(SogonSogonApp.instance.getString(StringEnum.eString.fmt_expcash), nPrice, title);
			// Id 101 comes back to onConfirmDialog and selects the cash request.
			ConfirmDialogForm.instance.showConfirmDialog(this, 101, SimpleString.instance.getString("SS_EXPCASH"), body, "OK", "Cancel");			
		}
		else if ( actor == mFillCashButton ) {
			hide();
			NetUtil.instance.sendRECHARGE();
		}
	}

	/**
	 * The after-size shown is always one more than the current size, e.g. nInvenSize 20 shows 20
	 * before and 21 after.
	 */
	public void updateInfo(int nStar, int nInvenSize, int nExpandGold, int nExpandCash, eExpMode nCode)
	{
		mSizeB4 = nInvenSize;
		
		// * 소지갭
		mSizeBefore.setValue( String.valueOf(nInvenSize) );
			
		// * 확장 후 갭수
		mSizeAfter.setValue( String.valueOf(nInvenSize + 1) );
		
		// * 골드. 캐쉬. 별
		mGoldPriceImage.setValue( String.valueOf(nExpandGold) );
		mCashPriceImage.setValue( String.valueOf(nExpandCash) );
		mMyCashImage.setValue( String.valueOf(nStar) );
		
		// Each case sets the title text, shows one of the three title images and shows either the
		// gold coin or the family coin; the two MYROOM modes show the family title image together
		// with the gold coin.
		switch ( nCode ) {
		case EXPMODE_INVEN:
			mLabelTitle.setText(SimpleString.instance.getString("SS_EXPTXTINV"));
			mImageTitleStorage.setVisible(false);
			mImageTitleFamily.setVisible(false);
			mImageTitleInven.setVisible(true);
			imageCoinGold.setVisible(true);
			imageCoinFam.setVisible(false);
			break;
		case EXPMODE_STR:
			mLabelTitle.setText(SimpleString.instance.getString("SS_EXPTXTSTR"));
			mImageTitleStorage.setVisible(true);
			mImageTitleFamily.setVisible(false);
			mImageTitleInven.setVisible(false);
			imageCoinGold.setVisible(true);
			imageCoinFam.setVisible(false);
			break;
		case EXPMODE_FAM:
			mLabelTitle.setText(SimpleString.instance.getString("SS_EXPTXTFAMMAX"));
			mImageTitleFamily.setVisible(true);
			mImageTitleStorage.setVisible(false);
			mImageTitleInven.setVisible(false);
			imageCoinGold.setVisible(false);
			imageCoinFam.setVisible(true);
			break;
		case EXPMODE_FAMROOMX:
			mLabelTitle.setText(SimpleString.instance.getString("SS_EXPTXTFAMRH"));
			mImageTitleFamily.setVisible(true);
			mImageTitleStorage.setVisible(false);
			mImageTitleInven.setVisible(false);
			imageCoinGold.setVisible(false);
			imageCoinFam.setVisible(true);
			break;
		case EXPMODE_FAMROOMY:
			mLabelTitle.setText(SimpleString.instance.getString("SS_EXPTXTFAMRV"));
			mImageTitleFamily.setVisible(true);
			mImageTitleStorage.setVisible(false);
			mImageTitleInven.setVisible(false);
			imageCoinGold.setVisible(false);
			imageCoinFam.setVisible(true);
			break;
		case EXPMODE_MYROOMX:
			mLabelTitle.setText(SimpleString.instance.getString("SS_EXPTXTH"));
			mImageTitleFamily.setVisible(true);
			mImageTitleStorage.setVisible(false);
			mImageTitleInven.setVisible(false);
			imageCoinGold.setVisible(true);
			imageCoinFam.setVisible(false);
			break;
		case EXPMODE_MYROOMY:
			mLabelTitle.setText(SimpleString.instance.getString("SS_EXPTXTV"));
			mImageTitleFamily.setVisible(true);
			mImageTitleStorage.setVisible(false);
			mImageTitleInven.setVisible(false);
			imageCoinGold.setVisible(true);
			imageCoinFam.setVisible(false);
			break;
		}
		
		// Stored after the widgets are set, so later clicks in changed and onConfirmDialog act on
		// this mode.
		mCode = nCode;
		
		// A gold price below 1, such as 0, disables the gold button and hides its price.
		if ( nExpandGold < 1 ) {
			mBuyGoldButton.setDisabled(true);
			mGoldPriceImage.setVisible(false);
		}
		else {
			mBuyGoldButton.setDisabled(false);
			mGoldPriceImage.setVisible(true);
		}
		
		if ( nExpandCash < 1 ) {
			// For cash the up drawable is swapped as well, and the else branch puts drawOrange
			// back so a later positive price shows the normal look again.
			mBuyCashButton.getStyle().up = UILib.instance.getDrawable("BTTABMODEOFF");
			mBuyCashButton.setDisabled(true);
			mCashPriceImage.setVisible(false);
		}
		else {
			mBuyCashButton.getStyle().up = drawOrange;
			mBuyCashButton.setDisabled(false);
			mCashPriceImage.setVisible(true);
		}
	}
	
	/**
	 * Variant for storage sections chosen by nIndex; whatever nCode is, it shows the storage title
	 * image and the gold coin.
	 */
	public void updateInfoEx(int nIndex, int nStar, int nInvenSize, int nExpandGold, int nExpandCash, eExpMode nCode)
	{
		mIndex = nIndex;
		mSizeB4 = nInvenSize;
		
		// * 소지갭
		mSizeBefore.setValue( String.valueOf(nInvenSize) );
			
		// * 확장 후 갭수
		mSizeAfter.setValue( String.valueOf(nInvenSize + 1) );
		
		// * 골드. 캐쉬. 별
		mGoldPriceImage.setValue( String.valueOf(nExpandGold) );
		mCashPriceImage.setValue( String.valueOf(nExpandCash) );
		mMyCashImage.setValue( String.valueOf(nStar) );
		
		mImageTitleStorage.setVisible(true);
		mImageTitleFamily.setVisible(false);
		mImageTitleInven.setVisible(false);
		imageCoinGold.setVisible(true);
		imageCoinFam.setVisible(false);

		// Indexes 1 to 4 pick their own title strings; any other value, the initial 999 included,
		// falls back to SS_EXPISTR.
		switch ( nIndex ) {
		case 1: mLabelTitle.setText(SimpleString.instance.getString("SS_EXPISTRG")); break;
		case 2: mLabelTitle.setText(SimpleString.instance.getString("SS_EXPIWEAR")); break;
		case 3: mLabelTitle.setText(SimpleString.instance.getString("SS_EXPIREF")); break;
		case 4: mLabelTitle.setText(SimpleString.instance.getString("SS_EXPIMED")); break;
		default: mLabelTitle.setText(SimpleString.instance.getString("SS_EXPISTR")); break;
		}

		mCode = nCode;
		
		if ( nExpandGold < 1 ) {
			mBuyGoldButton.setDisabled(true);
			mGoldPriceImage.setVisible(false);
		}
		else {
			mBuyGoldButton.setDisabled(false);
			mGoldPriceImage.setVisible(true);
		}
		
		// Only the disabled state and price visibility change here; the cash button's up drawable
		// keeps its current value.
		if ( nExpandCash < 1 ) {
			mBuyCashButton.setDisabled(true);
			mCashPriceImage.setVisible(false);
		}
		else {
			mBuyCashButton.setDisabled(false);
			mCashPriceImage.setVisible(true);
		}
	}

	/**
	 * Refreshes only the owned-star count, leaving mode, sizes and prices as they are.
	 */
	public void setStar(int nStar)
	{
		mMyCashImage.setValue( String.valueOf(nStar) );
	}
	
}
