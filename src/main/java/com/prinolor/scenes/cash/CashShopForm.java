/*
 * Drives the star shop window. onCreate looks up the layout widgets by name, registers the form as
 * listener on the close, four purchase-slot and more-stars buttons, and starts with the slots
 * disabled and the bonus badges hidden. Prices arrive later through setPrice, which formats each
 * price and enables its slot by product id. setStar shows the balance, setBonus toggles the
 * badges, and reset restores the slots and badges to their starting state. changed maps each slot
 * to a product id for buyStar, so those ids must match the ones setPrice checks, and onCreate must
 * run before any other method.
 */
package com.prinolor.scenes.cash;

import com.prinolor.SogonSogonApp;
import com.prinolor.common.StringEnum;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public class CashShopForm extends ChangeListener implements IForm {

	/**
	 * Set by the constructor so other code can reach the shop without holding a reference.
	 */
	public static CashShopForm instance = null;

	private Button mWindow = null;
	private Button mCloseButton = null;
	private NumberImage mMyCashImage = null;
	/**
	 * Each slot button has a matching price image and bonus panel, found as children of that
	 * button in onCreate.
	 */
	private Button mSlot10Button = null;
	private Button mSlot50Button = null;
	private Button mSlot100Button = null;
	private Button mSlot500Button = null;
	private NumberImage mNumberSlot10 = null;
	private NumberImage mNumberSlot50 = null;
	private NumberImage mNumberSlot100 = null;
	private NumberImage mNumberSlot500 = null;
	private Button imageBonus1 = null;
	private Button imageBonus2 = null;
	private Button imageBonus3 = null;
	private Button imageBonus4 = null;
	private Button buttonMore = null;

	public CashShopForm() {
		instance = this;
	}

	@Override
	public void onCreate() {
		mWindow = (Button)UILib.instance.getActor("nwCashShop", false);
		Button pnlCashShop = (Button)UILib.instance.getActor(mWindow, "pnlCashShop");
		mCloseButton = (Button)UILib.instance.getActor(pnlCashShop, "btnClose");

		mCloseButton.addListener(this);

		Button pnlMyCash = (Button)UILib.instance.getActor(pnlCashShop, "pnlMyCash");
		mMyCashImage = (NumberImage)UILib.instance.getActor(pnlMyCash, "niMyCash");

		Button pnlList = (Button)UILib.instance.getActor(pnlCashShop, "pnlList");
		mSlot10Button = (Button)UILib.instance.getActor(pnlList, "btnSlot10");
		mSlot50Button = (Button)UILib.instance.getActor(pnlList, "btnSlot50");
		mSlot100Button = (Button)UILib.instance.getActor(pnlList, "btnSlot100");
		mSlot500Button = (Button)UILib.instance.getActor(pnlList, "btnSlot500");

		mSlot10Button.addListener(this);
		mSlot50Button.addListener(this);
		mSlot100Button.addListener(this);
		mSlot500Button.addListener(this);

		// The price and bonus children use the same names "niWon" and "pnlBonus" under every slot,
		// so each lookup is scoped to its own slot button.
		mNumberSlot10 = (NumberImage)UILib.instance.getActor(mSlot10Button, "niWon");
		mSlot10Button.setDisabled(true); // 가격표시 이전에는 클릭 방지
		mNumberSlot50 = (NumberImage)UILib.instance.getActor(mSlot50Button, "niWon");
		mSlot50Button.setDisabled(true); // 가격표시 이전에는 클릭 방지
		mNumberSlot100 = (NumberImage)UILib.instance.getActor(mSlot100Button, "niWon");
		mSlot100Button.setDisabled(true); // 가격표시 이전에는 클릭 방지
		mNumberSlot500 = (NumberImage)UILib.instance.getActor(mSlot500Button, "niWon");
		mSlot500Button.setDisabled(true); // 가격표시 이전에는 클릭 방지

		imageBonus1 = (Button)UILib.instance.getActor(mSlot10Button, "pnlBonus");
		imageBonus1.setVisible(false);
		imageBonus2 = (Button)UILib.instance.getActor(mSlot50Button, "pnlBonus");
		imageBonus2.setVisible(false);
		imageBonus3 = (Button)UILib.instance.getActor(mSlot100Button, "pnlBonus");
		imageBonus3.setVisible(false);
		imageBonus4 = (Button)UILib.instance.getActor(mSlot500Button, "pnlBonus");
		imageBonus4.setVisible(false);

		buttonMore = (Button)UILib.instance.getActor(pnlCashShop, "btnMoreStar");
		buttonMore.addListener(this);
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void show() {
		GameScreen.instance.blackIn();
		mWindow.toFront();
		mWindow.setVisible(true);
	}

	@Override
	public void hide() {
		mWindow.setVisible(false);
		GameScreen.instance.blackOut();
	}

	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {

	}

	@Override
	public void update(float fDeltaTime) {

	}

	@Override
	public boolean isVisible() {
		// Reports the window's actual visibility, so it is false until show and again after hide.
		return mWindow.isVisible();
	}

	@Override
	public void setPosition(float x, float y) {

	}

	@Override
	public void onModalCompleted(IForm dialogform) {

	}

	@Override
	public void onInputDialog(int actorid, int which, String value) {

	}

	@Override
	public void onConfirmDialog(int actorid, int which) {

	}

	@Override
	public void changed(ChangeEvent event, Actor actor) {
		if (actor == mCloseButton) {
			hide();
		} else if (actor == mSlot10Button) {
			// These id strings are the same ones setPrice compares against, so a slot can only be
			// bought after its own price has enabled it.
			SogonSogonApp.instance.buyStar("star10");
		} else if (actor == mSlot50Button) {
			SogonSogonApp.instance.buyStar("star50");
		} else if (actor == mSlot100Button) {
			SogonSogonApp.instance.buyStar("star100");
		} else if (actor == mSlot500Button) {
			SogonSogonApp.instance.buyStar("star500");
		} else if (actor == buttonMore) {
			// The more-stars button closes the shop, shows a toast and sends the "V2MORESTAR"
			// message through NetUtil, without starting any purchase.
			hide();
			SogonSogonApp.instance.showToastString(SogonSogonApp.instance.getString(StringEnum.eString.txt_morestar));
			NetUtil.instance.sendSIMPLE("V2MORESTAR");
		}
	}

	/**
	 * The caller is ignored, so this behaves exactly like show.
	 */
	public void showModal(IForm caller) {
		show();
	}

	public void setStar(int nStar) {
		// The balance is passed as plain decimal text without grouping separators, unlike the
		// prices.
		mMyCashImage.setValue(String.valueOf(nStar));
	}

	public void setPrice(String productId, int price) {
		// "%,d" groups digits for the default locale, so 12000 becomes "12,000" where the
		// separator is a comma; an id matching none of the four checks changes nothing, and a null
		// id throws when compareTo is called on it.
		String sPrice = String.format("%,d", price);
		if(productId.compareTo("star10") == 0) {
			mNumberSlot10.setValue(sPrice);
			mSlot10Button.setDisabled(false);
		}
		if(productId.compareTo("star50") == 0) {
			mNumberSlot50.setValue(sPrice);
			mSlot50Button.setDisabled(false);
		}
		if(productId.compareTo("star100") == 0) {
			mNumberSlot100.setValue(sPrice);
			mSlot100Button.setDisabled(false);
		}
		if(productId.compareTo("star500") == 0) {
			mNumberSlot500.setValue(sPrice);
			mSlot500Button.setDisabled(false);
		}
	}

	/**
	 * The flag switches all four badges together; there is no per-slot bonus.
	 */
	public void setBonus(boolean bBonus) {
		if(bBonus) {
			imageBonus1.setVisible(true);
			imageBonus2.setVisible(true);
			imageBonus3.setVisible(true);
			imageBonus4.setVisible(true);
		} else {
			imageBonus1.setVisible(false);
			imageBonus2.setVisible(false);
			imageBonus3.setVisible(false);
			imageBonus4.setVisible(false);
		}
	}

	/**
	 * Only the enabled state and badges are restored; price text and balance stay as they were,
	 * and each slot stays disabled until setPrice is called for it again.
	 */
	public void reset() {
		mSlot10Button.setDisabled(true); // 가격표시 이전에는 클릭 방지
		mSlot50Button.setDisabled(true); // 가격표시 이전에는 클릭 방지
		mSlot100Button.setDisabled(true); // 가격표시 이전에는 클릭 방지
		mSlot500Button.setDisabled(true); // 가격표시 이전에는 클릭 방지
		imageBonus1.setVisible(false);
		imageBonus2.setVisible(false);
		imageBonus3.setVisible(false);
		imageBonus4.setVisible(false);
	}

}
