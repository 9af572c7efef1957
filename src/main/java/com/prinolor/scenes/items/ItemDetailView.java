/*
 * Shows a read-only detail window for one item: its icon, its name, description text and a row of
 * category badges. onCreate looks up the window parts once and then detaches every category badge.
 * setItem fills the name, icon and text and re-adds only the badges named by the item's category
 * letters. The close button is the only input handled.
 */
package com.prinolor.scenes.items;

import com.prinolor.SogonSogonApp;
import com.prinolor.biscuit.BiscuitForm;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.biscuit.CommonIconComplex;
import com.prinolor.common.StringEnum;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.tables.ItemDetailTable;
import com.prinolor.tables.ItemTable;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

public class ItemDetailView extends BiscuitForm implements IForm {
	/**
	 * Holds the most recently constructed instance for static access.
	 */
	public static ItemDetailView live = null;
	
	private Button mWindow = null;
	private Button mCloseButton = null;
	private Label labelName = null;
	private Label labelDetail = null;
	private CommonIconComplex cIcon = null;
	private Table tableCategory;
	
	Button buttonCatWear = null;
	Button buttonCatAcc = null;
	Button buttonCatEtc = null;
	Button buttonCatUse = null;
	Button buttonCatRecipe = null;	
	Button buttonCatHair = null;
	Button buttonCatMat = null;
	
	public ItemDetailView() {
		live = this;
	}

	@Override
	public void onCreate() {
		
		this.mWindow = (Button)UILib.instance.getActor("nwDetail", false);

		Button panelDetail = (Button)UILib.instance.getActor(mWindow, "pnlDetail");
		this.mCloseButton = (Button)UILib.instance.getActor(panelDetail, "btnClose");
		this.mCloseButton.toFront();
		this.mCloseButton.addListener(this);

		Table itemTable = (Table)UILib.instance.getActor(panelDetail, "Table");
		itemTable.align(Align.topLeft);
		
		// The pool icon is display-only: touch is disabled, so it never fires changed.
		this.cIcon = BiscuitImage.instance.getIconPool();
		BiscuitImage.iconClear(this.cIcon.mButton); 
		this.cIcon.mButton.setVisible(true);
		this.cIcon.mButton.setTouchable(Touchable.disabled);

		itemTable.add(this.cIcon.mButton).size(this.cIcon.mButton.getWidth(), this.cIcon.mButton.getHeight()).pad(1);;
		
		this.labelName = (Label)UILib.instance.getActor(panelDetail, "lblName");
		this.labelDetail = (Label)UILib.instance.getActor(panelDetail, "lblDetail");
		this.labelDetail.setWrap(true); 
		this.labelDetail.setAlignment(Align.topLeft); 
	 
		this.tableCategory = (Table)UILib.instance.getActor(panelDetail, "TableCategory");
		this.tableCategory.align(Align.topLeft); 
		this.buttonCatWear = (Button)UILib.instance.getActor(tableCategory, "imgWear");
		this.buttonCatAcc = (Button)UILib.instance.getActor(tableCategory, "imgAcc");
		this.buttonCatEtc = (Button)UILib.instance.getActor(tableCategory, "imgEtc");
		this.buttonCatUse = (Button)UILib.instance.getActor(tableCategory, "imgUse");
		this.buttonCatRecipe = (Button)UILib.instance.getActor(tableCategory, "imgRecipe");
		this.buttonCatHair = (Button)UILib.instance.getActor(tableCategory, "imgHair");
		this.buttonCatMat = (Button)UILib.instance.getActor(tableCategory, "imgMaterial");
		// Clearing detaches the category buttons right after they were fetched, so the fields must
		// be read before this call; addCat later re-adds the ones an item needs.
		this.tableCategory.clear();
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
		return mWindow.isVisible();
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
	}

	@Override
	public void changed(ChangeListener.ChangeEvent evn, Actor actor) {
		if(actor == mCloseButton)
			hide();
	}

/*	
 	W:장비,A:장신구,E:기타,M:재료,U:소모품,R:레서피,H:헤어
 */
	private void addCat(char cat) {
		// Maps one category letter to its badge and appends it to tableCategory with 2 padding;
		// letters other than W, A, E, M, U, R and H add nothing.
		Button aButton = null; 
		switch (cat) {
		case 'W':
			aButton = this.buttonCatWear;
			break;
		case 'A':
			aButton = this.buttonCatAcc;
			break;
		case 'E':
			aButton = this.buttonCatEtc;
			break;
		case 'M':
			aButton = this.buttonCatMat;
			break;
		case 'U':
			aButton = this.buttonCatUse;
			break;
		case 'R':
			aButton = this.buttonCatRecipe;
			break;		
		case 'H':
			aButton = this.buttonCatHair;
			break;
		}
		if (aButton != null) tableCategory.add(aButton).width(aButton.getWidth()).height(aButton.getHeight()).pad(2);
	}
	
	/**
	 * Requires onCreate to have run; it clears and redraws the icon with the given color and
	 * options, then builds the detail text and the category badges.
	 */
	public void setItem(ItemTable.ItemData itemdata, int color, String optionA, int valA, String optionB, int valB) {
		this.labelName.setText(itemdata.name);
		BiscuitImage.iconClear(this.cIcon.mButton);
		this.cIcon.drawIconOption(itemdata, color, 1, false, false, 0, optionA, valA, optionB, valB);

		String detailText = "";
		// For these four item ids the detail shows the color as hex and as RGB bytes; e.g. color
		// 0x12AB34 gives #12AB34 (R:18 G:171 B:52). For other items, only option X with value 2
		// adds a line.
		if ((itemdata.id.compareTo("1101") == 0) || (itemdata.id.compareTo("1220") == 0) ||
				(itemdata.id.compareTo("6001") == 0) || (itemdata.id.compareTo("6105") == 0)) {
			Color cColor = new Color();
			Color.rgb888ToColor(cColor, color); 
			int r = (color>>16) & 0xFF;
			int g = (color>>8) & 0xFF;
			int b = color & 0xFF;
			detailText += String.format("Color : #%06X (R:%d G:%d B:%d)",color, r, g, b);
		} else {
			if (optionA.compareTo("X") == 0 && valA == 2) detailText += SogonSogonApp.instance.getString(StringEnum.eString.txt_itemoption_x2);
		}

		// Cleared on every call so that badges from the previous item do not pile up.
		this.tableCategory.clear();
		ItemDetailTable.ItemDetailData idd = ItemDetailTable.live.get(itemdata.id);
		// Without an ItemDetailTable entry, only the color or option text is shown; otherwise that
		// text follows the table text after a blank line, and stays empty after it when detailText
		// is empty.
		if (idd == null) {
			this.labelDetail.setText(detailText);
		} else {
			this.labelDetail.setText(idd.text+"\n\n"+detailText);
		}
			
		// An empty category string falls back to the E badge; otherwise one badge is added per
		// letter, in string order.
		if (itemdata.categoryDetail.isEmpty()) {
			this.addCat('E');
		} else {
			for (int i=0; i<itemdata.categoryDetail.length(); i++) {
				this.addCat(itemdata.categoryDetail.charAt(i));
			}
		}
	}
}
