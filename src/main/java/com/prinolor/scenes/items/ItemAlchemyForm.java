/*
 * Drives an alchemy window built from a UI layout. onCreate looks up every widget once and must
 * run before any other method, since the fields stay null until then. setValue fills the list of
 * owned items from a comma-separated string. Clicking one of them records its slot and sends a
 * request to the server. setRecipe shows the base item, the output and a grid of material slots,
 * and enables the execute button only when every material is satisfied. Confirming the dialog
 * sends the shop number and the recorded slot.
 */
package com.prinolor.scenes.items;

import com.prinolor.avatar.HaveItem;
import com.prinolor.biscuit.BiscuitForm;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.biscuit.CommonIconComplex;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.ConfirmDialogForm;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.tables.ItemTable;
import com.prinolor.tables.ItemTable.ItemData;
import com.prinolor.tables.StringTable;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class ItemAlchemyForm extends BiscuitForm {
	/**
	 * Set by the constructor, so it holds the most recently constructed form.
	 */
	public static ItemAlchemyForm live = null;
	
	private Button mWindow = null;
	private Button mCloseButton = null;
	
	private Table tableItems = null;
	
	private Button buttonExecute = null;
	private NumberImage niPercent = null;
	private NumberImage niPrice = null;
	private Image imageGold = null;
	private Image imageStar = null;
	private Button panleNoItem = null;
	
	private CommonIconComplex iconAlchemyRecipe = null;
	private Label labelAlchemyRecipeName = null;
	
	private Button slotMaterial = null;
	private Table tableAlchemyMaterial = null;
	private Label labelMaterialName = null;
	
	private Label labelAlchemyOutputName = null;
	private CommonIconComplex iconAlchemyOutput = null;
	
	/**
	 * Stays -1 until an owned item is clicked; onConfirmDialog sends nothing while it is negative.
	 */
	int mSelectedSlotNo = -1;
	
	Button selectedButton = null;
	Button selectedButtonMaterial = null;
	
	/**
	 * Parallel to itemIcons: the icon at index i shows haveItems[i], and changed maps a click back
	 * to its item by that index.
	 */
	private Array<HaveItem> haveItems = new Array<HaveItem>();
	private Array<Button> itemIcons = new Array<Button>();
	
	/**
	 * Parallel to slotMaterials: setRecipe adds an entry here and then setupSlotMat adds its slot,
	 * so the indices match.
	 */
	private Array<AlchemyItem> recipeItems = new Array<AlchemyItem>();
	private Array<Button> slotMaterials = new Array<Button>();
	
	/**
	 * Both are stored by setValue; nShop goes into the final request and nPercent into the confirm
	 * message.
	 */
	private int nShop = 0;
	private int nPercent = 0;
	
	public ItemAlchemyForm() {
		live = this;
	}
	
	@Override
	public void onCreate() {
		mWindow = (Button)UILib.instance.getActor("nwAlchemy", false);
		Button panelInfo = (Button)UILib.instance.getActor(mWindow, "pnlInfo");
		Button panelRecipe = (Button)UILib.instance.getActor(mWindow, "pnlRecipe");
		Button panelAlchemy = (Button)UILib.instance.getActor(mWindow, "pnlAlchemy");
		
		mCloseButton = (Button)UILib.instance.getActor(panelAlchemy, "btnClose");
		mCloseButton.toFront();
		mCloseButton.addListener(this);
		
		ScrollPane spRecipe = (ScrollPane)UILib.instance.getActor(panelRecipe, "ScrollPane");
		
		tableItems = (Table)UILib.instance.getActor(spRecipe, "Table");
		tableItems.align(Align.topLeft);
		tableItems.clear();
		
		buttonExecute = (Button)UILib.instance.getActor(panelInfo, "btnOk");
		buttonExecute.addListener(this);
		
		Button panelPercent = (Button)UILib.instance.getActor(panelInfo, "pnlPercent");
		niPercent = (NumberImage)UILib.instance.getActor(panelPercent, "niPercent"); 
		// Uses the same trailing-comma form that setValue uses for the percent.
		niPercent.setValue("0,");
		
		Button panelPrice = (Button)UILib.instance.getActor(panelInfo, "pnlPrice");
		imageGold = (Image)UILib.instance.getActor(panelPrice, "imgGold");
		imageGold.setVisible(false);
		imageStar = (Image)UILib.instance.getActor(panelPrice, "imgHeart7");
		imageStar.setVisible(false);
		niPrice = (NumberImage)UILib.instance.getActor(panelPercent, "niPrice");
		niPrice.setValue("0,");
		
		panleNoItem = (Button)UILib.instance.getActor(panelAlchemy, "pnlNoItem");
		
		Button panelAlchemyRecipe = (Button)UILib.instance.getActor(panelAlchemy, "pnlRecipe");
		labelAlchemyRecipeName = (Label)UILib.instance.getActor(panelAlchemyRecipe, "lblItemname");
		
		Button panelList = (Button)UILib.instance.getActor(panelRecipe, "pnlList");
		ScrollPane mScrollPane = (ScrollPane)UILib.instance.getActor(panelList, "ScrollPane");
		// Horizontal scrolling only, because the second flag disables the y axis. Cancelling touch
		// focus stops a drag from also clicking the icons under it.
		mScrollPane.setCancelTouchFocus(true);
		mScrollPane.setScrollingDisabled(false, true);
		mScrollPane.setSmoothScrolling(false);
		
		Table tableAlchemyItem = (Table)UILib.instance.getActor(panelAlchemyRecipe, "Table");
		tableAlchemyItem.clear();
		tableAlchemyItem.align(Align.topLeft);
		
		iconAlchemyRecipe = BiscuitImage.instance.getIconPool();
		iconAlchemyRecipe.iconClear();
		iconAlchemyRecipe.mButton.setVisible(true);
		// Display only: the recipe and output icons are never touchable, so they never reach
		// changed.
		iconAlchemyRecipe.mButton.setTouchable(Touchable.disabled);
		tableAlchemyItem.add(iconAlchemyRecipe.mButton).size(iconAlchemyRecipe.mButton.getWidth(), iconAlchemyRecipe.mButton.getHeight());
		
		Button panleAlchemyMaterial = (Button)UILib.instance.getActor(panelAlchemy, "pnlMaterial");
		tableAlchemyMaterial = (Table)UILib.instance.getActor(panleAlchemyMaterial, "Table");
		
		// the slot template is detached and cloned per material
		slotMaterial = (Button)UILib.instance.getActor(tableAlchemyMaterial, "pnlSlot");
		slotMaterial.remove();
		
		// Clearing after the detach keeps the template intact for cloning while dropping any
		// design-time content from the grid.
		tableAlchemyMaterial.clear();
		tableAlchemyMaterial.align(Align.topLeft);

		labelMaterialName = (Label)UILib.instance.getActor(panleAlchemyMaterial, "lblMaterialName");
		
		Button panleAlchemyOutput = (Button)UILib.instance.getActor(panelAlchemy, "pnlOutput");
		labelAlchemyOutputName = (Label)UILib.instance.getActor(panleAlchemyOutput, "lblItemname");
		Table tableAlchemyOutputItem = (Table)UILib.instance.getActor(panleAlchemyOutput, "Table");
		
		iconAlchemyOutput = BiscuitImage.instance.getIconPool();
		iconAlchemyOutput.iconClear();
		iconAlchemyOutput.mButton.setVisible(true);
		iconAlchemyOutput.mButton.setTouchable(Touchable.disabled);
		
		tableAlchemyOutputItem.clear();
		tableAlchemyOutputItem.align(Align.topLeft);
		tableAlchemyOutputItem.add(iconAlchemyOutput.mButton).size(iconAlchemyOutput.mButton.getWidth(), iconAlchemyOutput.mButton.getHeight());
	}

	@Override
	public void onDestroy() {
	}
	
	@Override
	public void show() {
		// show and hide form a pair around the screen fade, so every show needs a matching hide.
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
		// which == -2 is treated as a dismissal; any other value goes ahead.
		if(which == -2) return;
		// 1001 is the id that changed passes to showConfirmDialog, so only the execute
		// confirmation sends the request.
		if(actorid == 1001) {
			if(mSelectedSlotNo >= 0) {
				NetUtil.instance.sendALCHEMYF(nShop, mSelectedSlotNo);
			}
		}
	}

	/**
	 * Keeps a single selection: the previous button is unchecked and re-enabled, and the new one
	 * is disabled so a second click cannot toggle it off.
	 */
	private void selectSlot(Button btn) {
		if(selectedButton != null) {
			selectedButton.setChecked(false);
			selectedButton.setDisabled(false);
		}
		selectedButton = btn;
		selectedButton.setDisabled(true);
		
		if(panleNoItem.isVisible()) panleNoItem.setVisible(false);
	}
	
	private void selectSlotMat(Button slot) {
		if(selectedButtonMaterial != null) {
			selectedButtonMaterial.setChecked(false);
			selectedButtonMaterial.setDisabled(false);
		}
		selectedButtonMaterial = slot;
		selectedButtonMaterial.setDisabled(true);
	}
	
	@Override
	public void changed(ChangeListener.ChangeEvent event, Actor actor) {
		// Close and execute are Buttons too, so they must be tested before the generic Button
		// branch.
		if(actor == mCloseButton) {
			hide();
		}
		else if(actor ==  buttonExecute) {
			String msg = String.format(StringTable.instance.getText("ALCHEMY000"), labelAlchemyOutputName.getText(), nPercent);
			ConfirmDialogForm.instance.showConfirmDialog(this, 1001, "Confirm", msg, "OK", "Cancel");
		}
		else if(actor instanceof Button) {
			Button btn = (Button)actor;
			// Unchecking the previous selection fires a change event as well, and this guard
			// ignores it.
			if(btn.isChecked()) { 
				// The false flag makes indexOf compare by identity, not by equals.
				int npos = itemIcons.indexOf(btn, false);
				if(npos >= 0) {
					HaveItem haveitem = haveItems.get(npos);
					if(haveitem != null) {
						// The slot recorded here is the one onConfirmDialog sends later.
						mSelectedSlotNo = haveitem.slot;
						NetUtil.instance.sendALCHEMYREQ(haveitem.slot);
					}
					
					selectSlot(btn);
				}
				else {
					// A button that is not an owned-item icon may be a material slot, which only
					// updates the material name label.
					npos = slotMaterials.indexOf(btn, false);
					if(npos >= 0) {
						AlchemyItem ai = recipeItems.get(npos);
						ItemData itemdata = ItemTable.instance.get(ai.code);
						if(itemdata != null) {
							labelMaterialName.setText(itemdata.name);
						} else {
							labelMaterialName.setText("");
						}

						selectSlotMat(btn);
					}
				}
			}
		}
	}
		
	/**
	 * Clears the labels, icons and both parallel array pairs, and disables execute until setRecipe
	 * finds all materials satisfied. It does not touch nShop, mSelectedSlotNo or the cost icons.
	 */
	void reset() {
		niPercent.setValue("0,");
		niPrice.setValue("0");
		tableItems.clear();
		labelAlchemyRecipeName.setText("");
		labelAlchemyOutputName.setText("");
		labelMaterialName.setText("");
		iconAlchemyRecipe.iconClear();
		iconAlchemyOutput.iconClear();
		haveItems.clear();
		itemIcons.clear();
		tableAlchemyMaterial.clear();
		recipeItems.clear();
		slotMaterials.clear();
		
		buttonExecute.setDisabled(true);
		
		panleNoItem.setVisible(true);
		panleNoItem.toFront();
		mCloseButton.toFront();
	}
	
	/**
	 * Calls reset first, so each call replaces the whole list rather than appending to it.
	 */
	public void setValue(int shopno, int percent, int costType, int price, String haveitemstr) {
		reset();
		
		nShop = shopno;
		nPercent = percent;
		
		// A percent of 35 becomes "35,".
		niPercent.setValue(percent+",");
		niPrice.setValue(String.valueOf(price));
		
		// Only costType 0 (gold) and 7 (star) are handled; any other value leaves both icons as
		// they were before.
		switch(costType) {
		case 0:
			imageGold.setVisible(true);
			imageStar.setVisible(false);
			break;
		case 7:
			imageGold.setVisible(false);
			imageStar.setVisible(true);
			break;
		}
		
		// With an empty string the list stays empty and the no-item panel that reset showed stays
		// in front.
		if(haveitemstr.isEmpty()) {
			
		} else {
			String params[] = ParseUtil.getTokens(haveitemstr, ",");
			
			// Empty tokens are skipped, so no blank item is created.
			for(int i = 0;i < params.length;i++) {
				if(params[i].isEmpty()) continue;
				
				HaveItem haveitem = new HaveItem();
				haveitem.set(params[i]);
				haveItems.add(haveitem);
			}
			
			updateItemsUI();
		}
	}
	
	/**
	 * Adds one icon per owned item, in the same order, which keeps itemIcons parallel to
	 * haveItems. itemdata may be null when the code is not in the table.
	 */
	private void updateItemsUI() {
		for(HaveItem each: haveItems) {
			ItemData itemdata = ItemTable.instance.get(each.code);
			CommonIconComplex cIcon = BiscuitImage.instance.getIconPool();
			cIcon.drawIcon(itemdata, each.color, each.count, false, each.topt == 2, 0);
			cIcon.mButton.setVisible(true);
			cIcon.mButton.addListener(this);
			tableItems.add(cIcon.mButton).size(cIcon.mButton.getWidth(), cIcon.mButton.getHeight()).pad(1);
			itemIcons.add(cIcon.mButton);
		}
	}
	
	/**
	 * Builds one material slot from a clone of the template. The icon color falls back to 0 when
	 * the code is unknown, and the count shown is always 1. With have 2 and req 3, the icon is
	 * darkened and niHave reads "2 , 3". A caller must add the item to recipeItems at the same
	 * time, or the index mapping in changed breaks.
	 */
	public void setupSlotMat(AlchemyItem ai) {
		int dispColor = 0;
		ItemData itemdata = ItemTable.instance.get(ai.code);
		if(itemdata != null) dispColor = itemdata.color;
		
		Button slot = (Button)UILib.instance.cloneActor(null, slotMaterial);
		Table tableMat= (Table)slot.findActor("Table");
		
		CommonIconComplex cIcon = BiscuitImage.instance.getIconPool();
		cIcon.drawIcon(itemdata, dispColor, 1, false, false, 0);
		
		if(ai.nHave < ai.nReq) {
			cIcon.drawDark();
		}
		
		cIcon.mButton.setVisible(true);
		cIcon.mButton.setTouchable(Touchable.disabled);
		
		tableMat.add(cIcon.mButton).size(cIcon.mButton.getWidth(), cIcon.mButton.getHeight());
		
		NumberImage niHave = (NumberImage)slot.findActor("niHave");
		niHave.setValue(String.format("%d , %d", ai.nHave, ai.nReq));
		
		tableAlchemyMaterial.add(slot).width(slot.getWidth()).height(slot.getHeight());
		
		slot.addListener(this);
		slotMaterials.add(slot);
	}
	
	/**
	 * One material line: item code, the owned count and the required count.
	 */
	public static class AlchemyItem {
		String code;
		int nHave;
		int nReq;
	}
	
	/**
	 * Each name label is set only when the table lookup succeeds; otherwise it keeps its earlier
	 * text. The material grid, slots and recipe list are rebuilt from scratch on every call.
	 */
	public void setRecipe(String base, String output, String mats) {
		HaveItem itemBase = new HaveItem();
		itemBase.set(base);
		
		HaveItem itemOut = new HaveItem();
		itemOut.set(output);
		
		ItemData dataBase = ItemTable.instance.get(itemBase.code);
		ItemData dataOut = ItemTable.instance.get(itemOut.code);
		if(dataBase != null) labelAlchemyRecipeName.setText(dataBase.name);
		if(dataOut != null) labelAlchemyOutputName.setText(dataOut.name);
		
		iconAlchemyRecipe.drawIcon(dataBase, itemBase.color, itemBase.count, false, itemBase.topt == 2, 0);
		iconAlchemyOutput.drawIcon(dataOut, itemOut.color, itemOut.count, false, itemOut.topt == 2, 0); 
		
		tableAlchemyMaterial.clear();
		slotMaterials.clear();
		recipeItems.clear();
		labelMaterialName.setText("");
		
		buttonExecute.setDisabled(true);
		
		int wc = 0;
		int haveCount = 0, reqCount = 0;
		/*
		 * code:required:have entries separated by commas
		 */
		String params[] = ParseUtil.getTokens(mats, ",");
		for(int i = 0;i < params.length;i++) {
			String inparams[] = ParseUtil.getTokens(params[i], ":");
			// Entries with fewer than three parts are skipped. The order is code, required, have,
			// so "X:3:5" gives nReq 3 and nHave 5, which counts as satisfied.
			if(inparams.length >= 3) {
				AlchemyItem alchemyItem = new AlchemyItem();
				alchemyItem.code = inparams[0];
				alchemyItem.nReq = ParseUtil.toInt(inparams[1]);
				alchemyItem.nHave = ParseUtil.toInt(inparams[2]);
				
				reqCount++;
				if(alchemyItem.nHave >= alchemyItem.nReq) haveCount++;
				
				recipeItems.add(alchemyItem);
				
				setupSlotMat(alchemyItem);
				
				wc++;
				// wc counts only accepted entries, so the grid holds four slots per row: six
				// materials give a row of four and a row of two.
				if(wc%4 == 0) tableAlchemyMaterial.row();
			}
		}
		
		// Enables execute only when there is at least one material and all are satisfied. With 3
		// of 3 satisfied it is enabled; with 2 of 3, or with no materials at all, it stays
		// disabled.
		if(haveCount > 0) {
			if(haveCount >= reqCount) {
				buttonExecute.setDisabled(false);
			}
		}
	}
}
