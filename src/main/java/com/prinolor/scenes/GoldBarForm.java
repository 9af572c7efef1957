/*
 * Shows a list of gold bar exchange offers. The constructor binds the widgets and empties the list
 * table, keeping the slot template for cloning. Each addData call clones the template and draws
 * one icon per "id:count" material token. It then appends the slot's exchange button and a
 * GoldData record at the same position in two parallel arrays. Pressing an exchange button stores
 * that position and opens confirm dialog 1001 with the quantity and total price; confirming sends
 * that offer's code and quantity.
 */
package com.prinolor.scenes;

import com.prinolor.SogonSogonApp;
import com.prinolor.biscuit.BiscuitForm;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.biscuit.CommonIconSimple;
import com.prinolor.common.StringEnum;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.tables.ItemTable;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class GoldBarForm extends BiscuitForm implements IForm {

	public static GoldBarForm live = null;
	
	private Button mWindow = null;
	private Button mCloseButton = null;
	private Table table = null;
	
	private Button buttonSlot = null;
	
	/**
	 * -1 means no offer has been chosen yet, and onConfirmDialog sends nothing in that state.
	 */
	private int selectedSlot = -1;
	private Array<Button> buttonsExchange = new Array<Button>();
	private Array<GoldData> dataExchange = new Array<GoldData>();
	
	// constructor
	public GoldBarForm() {
		
		live = this;
		mWindow = (Button)UILib.instance.getActor("nwGoldbar", true);
		mCloseButton = (Button)UILib.instance.getActor(mWindow, "btnClose");
		mCloseButton.addListener(this);
		
        Button panelGoldbar = (Button)UILib.instance.getActor(mWindow, "pnlGoldbar");
		
        Button panelList = (Button)UILib.instance.getActor(panelGoldbar, "pnlList");
        ScrollPane spane = (ScrollPane)UILib.instance.getActor(panelList, "ScrollPane");
        spane.setCancelTouchFocus(true);
        spane.setScrollingDisabled(true, false);
        table = (Table)UILib.instance.getActor(spane, "Table");
        
        buttonSlot = (Button)UILib.instance.getActor(table, "btnSlot");
        
        table.align(Align.topLeft);
		// Removes the template from the table; buttonSlot still holds it, so addData can keep
		// cloning it.
		table.clear();
		
	}

	@Override
	public void onCreate() {
		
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
		return false;
	}

	@Override
	public void setPosition(float x, float y) {
		
	}

	@Override
	public void onModalCompleted(IForm dialogform) {
		
	}

	@Override
	public void onInputDialog(int actorid, int which, String text) {
	
	}

	@Override
	public void onConfirmDialog(int actorid, int which) {
		// A result of -2 is treated as a refusal.
		if ( which == -2 ) return;
		if ( actorid == 1001 ) {
			// 골드바 교환
			if ( selectedSlot >= 0 ) {
				GoldData gd = dataExchange.get(selectedSlot);
				if( gd != null ) {
					NetUtil.instance.sendGOLDBAREX(gd.code, gd.mincount);				
				}
			}

		}
	}

	@Override
	public void changed(ChangeListener.ChangeEvent event, Actor actor) {
		if ( actor == mCloseButton ) {
			hide();
		}
		
		else if ( actor instanceof Button ) {
			// Identity search; addData appends buttons and GoldData in the same order, so the
			// position indexes both arrays.
			int pos = buttonsExchange.indexOf((Button)actor, true);
			if( pos >= 0 ) { 
				selectedSlot = pos;
				GoldData gd = dataExchange.get(pos);
				
				// The total price is quantity times unit price, for example 3 × 1500 = 4500,
				// formatted with commaString.
				String comma = ParseUtil.commaString(gd.mincount*gd.buyprice);
				String msg = String.format(SogonSogonApp.instance.getString(StringEnum.eString.fmt_goldbar), gd.mincount, comma);	
				SogonSogonApp.instance.showConfirmDialogBox2(this, 1001, "Confirmation", msg, "OK", "cancel");
				
			}
		}
	}

	public void addData(String code, int buyprice, String params, int avcount) {
		Button aSlot = (Button)UILib.instance.cloneActor(null, buttonSlot);
		Button buttonExchange = (Button)UILib.instance.getActor(aSlot, "btnExchange");
		NumberImage niPrice = (NumberImage)UILib.instance.getActor(aSlot, "niPrice");
		Button panelItems    = (Button)UILib.instance.getActor(aSlot, "pnlItem");
		Table tableItems  = (Table)UILib.instance.getActor(panelItems, "Table");

		buttonsExchange.add(buttonExchange);
		buttonExchange.addListener(this);

		niPrice.setValue(ParseUtil.commaString(buyprice));
		tableItems.align(Align.topLeft);
		tableItems.clear();
		
		// 교환 가능한 수량은 재료 중 가장 적은 개수
		int mincount = 100;
		final String[] tokensIcon = ParseUtil.getTokens(params, ",");
		for ( int i = 0; i < tokensIcon.length; i++ ) {
			String[] detail = ParseUtil.getTokens(tokensIcon[i], ":");
			// Tokens without a count part are skipped and add no icon.
			if ( detail.length >= 2 ) {
				CommonIconSimple sIcon = BiscuitImage.instance.getIconPoolMarketCategory();
				int itemcount = ParseUtil.toInt(detail[1]);
				if ( itemcount < mincount) mincount = itemcount;
				
				ItemTable.ItemData itemdata = ItemTable.instance.get(detail[0]);
				sIcon.drawIconSimple(itemdata, itemdata.color, itemcount, true);	
				// Materials the player has none of are drawn gray.
				if ( itemcount < 1 ) BiscuitImage.setGray(sIcon.mButton, false);
				sIcon.mButton.setTouchable(Touchable.disabled);
				sIcon.mButton.setVisible(true);
				tableItems.add(sIcon.mButton).width(sIcon.mButton.getWidth()).height(sIcon.mButton.getHeight()).padRight(1);
			}
		}
		
		GoldData golddata = new GoldData(code, mincount, buyprice);
		dataExchange.add(golddata);
		
		// The offer cannot be pressed when any material count is below 1.
		buttonExchange.setDisabled( mincount < 1 );
		
		table.add(aSlot).width(aSlot.getWidth()).height(aSlot.getHeight()).row();
		
	}

	
	public void reset() {
		// Empties the table and both arrays together, so positions stay aligned for the next round
		// of addData calls.
		table.clear();
		buttonsExchange.clear();
		dataExchange.clear();
	}
	
	/**
	 * One offer's item code, exchangeable quantity and unit price, read when the confirm dialog is
	 * built and when the exchange is sent.
	 */
	class GoldData {
		public String code = "";
		public int mincount = 0;
		public int buyprice = 0;
		
		public GoldData(String _code, int _mincount, int _buyprice) {
			code = _code;
			mincount = _mincount;
			buyprice = _buyprice;
		}
	}
	
}
