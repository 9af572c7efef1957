/*
 * Runs a crafting window. setData stores the category, the player's base success rate and their
 * orange count, and fills a scrolling menu from "craftitem:icon" entries. Picking a menu entry
 * sends a recipe request. setRecipe then draws the output item and one slot per material, and
 * enables OK only when every material is covered. The plus and minus buttons spend oranges, and
 * each orange adds 0.5 to the rate. A confirmed OK hides the window and sends the category, the
 * selected base and the orange count. onCreate must run before setData or setRecipe, because both
 * use its widgets.
 */
package com.prinolor.scenes.items;

import com.prinolor.SimpleString;
import com.prinolor.SogonSogonApp;
import com.prinolor.biscuit.BiscuitForm;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.biscuit.CommonIconComplex;
import com.prinolor.biscuit.CommonIconMid;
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
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class ItemMakeForm extends BiscuitForm 
{
	/**
	 * The constructor sets this to the most recently built form, giving other code a static handle
	 * to the window.
	 */
	static public ItemMakeForm live = null;

	private Button mWindow = null;
	private Button	mCloseButton = null;
	
	private Table tableMenu = null;
	private Table tableMaterial = null;
	private Label labelOutput = null;
	private Label labelMaterial = null;
	private Button panelNoItem = null;
	private CommonIconMid iconOutput = null;
	private Button slotMaterial = null;
	private Button buttonOk = null;	
	private Button buttonPlus = null;
	private Button buttonMinus = null;
	private NumberImage numberRate = null;
	private NumberImage numberHave = null;
	private NumberImage numberCur = null;
	
	/**
	 * MAX_RATE caps the combined success rate shown, and MAX_USE caps how many oranges one craft
	 * may spend.
	 */
	final float	MAX_RATE = 98.f;
	final int MAX_USE = 20;
	

	Button	buttonSelected = null;
	Button	buttonSelectedMaterial = null;
	/**
	 * rateUserBase is the player's own rate from setData, and rateCur is the bonus from oranges,
	 * always useUserOrange * 0.5.
	 */
	private float rateUserBase = 75.f;
	private float	rateCur = 0.f;
	private int useUserOrange = 0;
	private int haveUserOrange = 0;
	private String category = "";
	private String selectedBase = "";
	/**
	 * buttonMenus and arrMenus are kept in step: the menu button at index i crafts the item whose
	 * id is at index i of arrMenus.
	 */
	private Array<Button> buttonMenus = new Array<Button>();
	private Array<String> arrMenus = new Array<String>();
	/**
	 * recipeItems and slotMaterials share indices, so a clicked slot's position selects its
	 * material data.
	 */
	private Array<ItemAlchemyForm.AlchemyItem> recipeItems = new Array<ItemAlchemyForm.AlchemyItem>();
	private Array<Button> slotMaterials = new Array<Button>();
	
	public ItemMakeForm()
	{
		ItemMakeForm.live = this;
	}

	@Override
	public void onCreate() 
	{
		mWindow = (Button)UILib.instance.getActor("nwMake", false);
		Button panelMenu = (Button)UILib.instance.getActor(mWindow, "pnlMenu");
		Button panelMenuList = (Button)UILib.instance.getActor(panelMenu, "pnlList");
		ScrollPane spane = (ScrollPane)UILib.instance.getActor(panelMenuList, "ScrollPane");
		spane.setSmoothScrolling(true);	
		spane.setScrollingDisabled(false, true);
		
		tableMenu = (Table)UILib.instance.getActor(spane, "Table");
		tableMenu.clear();
		tableMenu.align(Align.topLeft);
		
		iconOutput = BiscuitImage.instance.getIconPoolShop();
		iconOutput.iconClear();
		iconOutput.mButton.setVisible(true);
		// The output icon only displays the result and takes no clicks.
		iconOutput.mButton.setTouchable(Touchable.disabled);

		Button panelInfo = (Button)UILib.instance.getActor(mWindow, "pnlInfo");
		mCloseButton = (Button)UILib.instance.getActor(panelInfo, "btnClose");
		mCloseButton.addListener(this);
		buttonOk = (Button)UILib.instance.getActor(panelInfo, "btnOk");
		buttonOk.addListener(this);
		
		Button panelPercent = (Button)UILib.instance.getActor(panelInfo, "pnlPercent");
		numberRate = (NumberImage)UILib.instance.getActor(panelPercent, "niPercent");
		Button panelCount = (Button)UILib.instance.getActor(panelPercent, "pnlCount");
		numberCur = (NumberImage)UILib.instance.getActor(panelCount, "niCount");
		buttonPlus = (Button)UILib.instance.getActor(panelCount, "btnPlus");
		buttonPlus.addListener(this);
		buttonMinus = (Button)UILib.instance.getActor(panelCount, "btnMinus");
		buttonMinus.addListener(this);
		
		Button panelHave = (Button)UILib.instance.getActor(panelPercent, "pnlHave");
		numberHave = (NumberImage)UILib.instance.getActor(panelHave, "niHave");
		
		Button panelMake = (Button)UILib.instance.getActor(mWindow, "pnlMake");
		Button actor = (Button)UILib.instance.getActor(panelMake, "pnlOutput");
		Table tableOutput = (Table)UILib.instance.getActor(panelMake, "Table");
		tableOutput.clear();
		tableOutput.align(Align.topLeft);
		tableOutput.add(iconOutput.mButton).width(iconOutput.mButton.getWidth()).height(iconOutput.mButton.getHeight()).padRight(1.f);
		
		labelOutput = (Label)UILib.instance.getActor(panelMake, "lblItemname");
		labelOutput.setText("");
		
		panelNoItem = (Button)UILib.instance.getActor(panelMake, "pnlNoItem");
		// The no-item panel is drawn over the output area until setRecipe hides it.
		panelNoItem.toFront();
		
		Button panelMaterial = (Button)UILib.instance.getActor(panelMake, "pnlMaterial");
		tableMaterial = (Table)UILib.instance.getActor(panelMaterial, "Table");
		tableMaterial.align(Align.topLeft);
		slotMaterial = (Button)UILib.instance.getActor(panelMaterial, "pnlSlot");
		// The slot is a template taken out of the layout; setupSlotMat clones it once for each
		// material, so only the clones are ever shown.
		slotMaterial.remove();
		Button panelMaterialName = (Button)UILib.instance.getActor(panelMaterial, "pnlMaterialName");
		labelMaterial = (Label)UILib.instance.getActor(panelMaterialName, "lblMaterialName");
		labelMaterial.setText("");
	}

	@Override
	public void onDestroy() 
	{
		
	}

	@Override
	public void show() 
	{
		if (mWindow != null)
		{
			GameScreen.instance.blackIn();
			mWindow.toFront();
			mWindow.setVisible(true);
		}
	}

	@Override
	public void hide() 
	{
		if (mWindow != null)
		{
			mWindow.setVisible(false);
			GameScreen.instance.blackOut();
		}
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
		return mWindow == null ? false : mWindow.isVisible();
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
		if (which == -2)	//	Cancel
			return;
		
		if (actorid == 1001)
		{
			hide();
			// The window is hidden before the request goes out, and the request uses the category,
			// base and orange count current at the moment of confirmation.
			NetUtil.instance.sendMAKERUN(category, selectedBase, useUserOrange);
		}
	}

	@Override
	public void changed(ChangeListener.ChangeEvent event, Actor actor) 
	{
		if (actor == mCloseButton)
		{
			hide();
		}
		else if (actor == buttonPlus)
		{
			// Adding is allowed only while the orange count is below both MAX_USE and the number
			// held, and the rate before the step is under MAX_RATE. From a base of 75 with 3
			// oranges (rate 76.5), a press makes 4 oranges and a rate of 77.0.
			if (useUserOrange < MAX_USE && useUserOrange < haveUserOrange)
			{
				if (rateCur + rateUserBase < MAX_RATE)
				{
					useUserOrange += 1;
					rateCur = useUserOrange * 0.5f;
					adjustPlusMinus();
				}
			}
		}
		else if (actor == buttonMinus)
		{
			// Removing stops at zero, and rateCur is recomputed from the count rather than
			// decremented, so no rounding drift builds up.
			if (useUserOrange > 0)
			{
				useUserOrange -= 1;
				rateCur = useUserOrange * 0.5f;
				adjustPlusMinus();
			}
		}
		else if (actor == buttonOk)
		{
			SogonSogonApp.instance.showConfirmDialogBox2(this, 1001, "Confirmation", SimpleString.instance.getString("SS_CONFMAKE"), "OK", "cancel");
		}
		else if (actor instanceof Button)
		{
			// Only checked events are handled, so the change events raised when the previous
			// selection is unchecked with setChecked(false) fall through and do nothing.
			if ( ((Button)actor).isChecked() )
			{
				int pos = buttonMenus.indexOf((Button)actor, true);
				if (pos >= 0)
				{
					if (buttonSelected!=null)
					{
						buttonSelected.setChecked(false);
						buttonSelected.setDisabled(false);
					}
					buttonSelected = (Button)actor;
					// The selected menu button is disabled so it cannot be clicked off; the
					// previous one is unchecked and re-enabled by hand, which gives radio-style
					// selection without a ButtonGroup.
					buttonSelected.setDisabled(true);
					
					// OK stays disabled and the base is cleared until the recipe for the new
					// choice arrives in setRecipe, so a stale base is never sent.
					buttonOk.setDisabled(true);
					selectedBase = "";
					NetUtil.instance.sendMAKEGetRecipe(category, arrMenus.get(pos));
				}
				else
				{
					// A checked button that is not a menu entry is looked up among the material
					// slots, with the same radio-style handling.
					pos = slotMaterials.indexOf((Button)actor, true);
					if (pos >= 0)
					{
						if (buttonSelectedMaterial != null)
						{
							buttonSelectedMaterial.setChecked(false);
							buttonSelectedMaterial.setDisabled(false);
						}
						buttonSelectedMaterial = slotMaterials.get(pos);
						buttonSelectedMaterial.setDisabled(true);
						selectMaterial(pos);
					}
				}
			}
		}		
	}
	
	private void selectMaterial(int pos)
	{
		labelMaterial.setText("");
		// Relies on recipeItems and slotMaterials sharing indices; an item code missing from
		// ItemTable leaves the label empty.
		ItemAlchemyForm.AlchemyItem ai = recipeItems.get(pos);
		if (ai != null)
		{
			ItemTable.ItemData itemdata = ItemTable.instance.get(ai.code);
			if (itemdata != null)
				labelMaterial.setText(itemdata.name);
		}
	}

	/**
	 * Clears the menu, the category, the selection and all recipe material state, and restores the
	 * default rate and count displays; only setData calls it, before filling in new data.
	 */
	private void reset()
	{
		tableMenu.clear();
		buttonMenus.clear();
		arrMenus.clear();
		category = "";
		selectedBase = "";
		buttonSelected = null;
		resetMaterials();
		
		panelNoItem.setVisible(true);
		panelNoItem.toFront();
		
		buttonOk.setDisabled(true);
		
		// The number images use a comma as the decimal separator, so "80," shows a whole value
		// with no fraction digit.
		numberRate.setValue("80,");
		numberHave.setValue("0");
		numberCur.setValue("0");
		
		BiscuitImage.setGray(buttonPlus, false);
		BiscuitImage.setGray(buttonMinus, false);
		rateUserBase = 75.f;
		rateCur = 0.f;
		useUserOrange = 0;
		haveUserOrange = 0;
	}
	
	/**
	 * Passes false to setGray for minus when no oranges are in use and true otherwise; for plus it
	 * passes false once any add limit is reached and true otherwise. It then redraws the orange
	 * count and the rate.
	 */
	private void adjustPlusMinus()
	{
		if (useUserOrange <= 0)
		{
			BiscuitImage.setGray(buttonMinus, false);
		}
		else
		{
			BiscuitImage.setGray(buttonMinus, true);
		}
		
		float sum = rateUserBase + rateCur;
		if (useUserOrange >= MAX_USE || sum >= 98.f || useUserOrange >= haveUserOrange)
		{
			BiscuitImage.setGray(buttonPlus, false);
		}
		else
		{
			BiscuitImage.setGray(buttonPlus, true);
		}
		
		numberCur.setValue( String.valueOf(useUserOrange) );
		// The sum is split into whole and tenths digits, so 76.5 gives 76 and (int)765 % 10 = 5,
		// which shows as "76,5".
		int decimal = (int)(sum);
		int fraction = (((int)(sum*10)) % 10);
		numberRate.setValue( String.valueOf(decimal) + "," + String.valueOf(fraction) );
	}
	
	/**
	 * An entry needs at least two colon tokens and an icon code found in ItemTable. Otherwise it
	 * is skipped without adding to either list, which keeps buttonMenus and arrMenus aligned.
	 */
	void addMenu(String aMenu)
	{
		//	그외 형식은 무시하고 craftitem:icon
		String tokensIcon[] = ParseUtil.getTokens(aMenu, ":");
		if (tokensIcon.length >= 2)
		{
			ItemTable.ItemData itemdata = ItemTable.instance.get(tokensIcon[1]);
			if (itemdata != null)
			{
				CommonIconMid icon = BiscuitImage.instance.getIconPoolShop();
				icon.drawIconMid(itemdata, itemdata.color, 1, false, false, 0);
				arrMenus.add(tokensIcon[0]);	//	craftitem
				buttonMenus.add(icon.mButton);
				icon.mButton.setVisible(true);
				icon.mButton.addListener(this);
				tableMenu.add(icon.mButton).width(icon.mButton.getWidth()).height(icon.mButton.getHeight()).padRight(1.f);
			}
		}
	}

	/**
	 * reset runs first, so the category and menus from any earlier call are dropped.
	 */
	public void setData(String _cat, int userRate, int haveOrange, String menus)
	{
		reset();
		category = _cat;
		String tokensMenu[] = ParseUtil.getTokens(menus, ",");
		for(int i=0; i<tokensMenu.length; i++)
		{
			addMenu(tokensMenu[i]);
		}
		
		rateUserBase = userRate;
		haveUserOrange = haveOrange;
		// This "rate," text is replaced straight away by adjustPlusMinus, which shows a userRate
		// of 80 as "80,0".
		numberRate.setValue(String.valueOf(userRate) + ",");
		numberHave.setValue(String.valueOf(haveOrange));
		adjustPlusMinus();
	}
	
	/**
	 * Builds one material slot from a clone of the template. The icon is drawn dark when the
	 * player holds fewer than required, the count reads "have , req" (for example "3 , 2"), and
	 * the slot listens for clicks so it can be selected.
	 */
	public void setupSlotMat(ItemAlchemyForm.AlchemyItem ai)
	{
		int dispColor = 0;
		// An item code missing from ItemTable leaves the display color at 0.
		ItemTable.ItemData itemdata = ItemTable.instance.get(ai.code);
		if (itemdata != null)
		{
			dispColor = itemdata.color;
		}

		Button slot = (Button)UILib.instance.cloneActor(null, slotMaterial);
		Table tableMat = (Table)slot.findActor("Table");
		CommonIconComplex cIcon = BiscuitImage.instance.getIconPool();
		cIcon.drawIcon(itemdata, dispColor, 1, false, false, 0);
		
		if (ai.nHave < ai.nReq)
			cIcon.drawDark();
		
		cIcon.mButton.setVisible(true);
		cIcon.mButton.setTouchable(Touchable.disabled);
		tableMat.add(cIcon.mButton).size(cIcon.mButton.getWidth(), cIcon.mButton.getHeight());
		
		NumberImage niHave = (NumberImage)slot.findActor("niHave");
		niHave.setValue( String.format("%d , %d", ai.nHave, ai.nReq) );
		tableMaterial.add(slot).width(slot.getWidth()).height(slot.getHeight());
		
		slot.addListener(this);
		slotMaterials.add(slot);
	}
	
	/**
	 * Clears only the recipe part of the window, so choosing another menu entry keeps the menu
	 * list and the orange settings.
	 */
	private void resetMaterials()
	{
		tableMaterial.clear();
		labelMaterial.setText("");
		
		iconOutput.iconClear();
		labelOutput.setText("");
		
		recipeItems.clear();
		slotMaterials.clear();
		buttonSelectedMaterial = null;
	}
	
	/**
	 * The output string is read as "1:code:color:count", and an output with fewer than four tokens
	 * leaves the output icon empty. Each comma-separated material is read as "code:required:held".
	 */
	public void setRecipe(String base, String output, String materials)
	{
		resetMaterials();
		
		panelNoItem.setVisible(false);
		selectedBase = base;
		
		String strToken[] = ParseUtil.getTokens(output, ":");
		if (strToken.length >= 4)
		{
			/*
			- 제작될 아이템(1:아이템코드:아이템색상:아이템개수)
			*/
			int color = ParseUtil.toInt(strToken[2]);
			int count = ParseUtil.toInt(strToken[3]);
			
			ItemTable.ItemData itemdata = ItemTable.instance.get(strToken[1]);
			
			if (itemdata != null)
			{
				iconOutput.drawIconMid(itemdata, color, count, true, false, 0);
				labelOutput.setText( itemdata.name );
			}
		}
		
		/*	
		- 필요재료(아이템코드:필요개수:보유개수)
		*/
		int wc = 0;
		int haveCount = 0;
		int reqCount = 0;
		
		String[] strMats = ParseUtil.getTokens(materials, ",");
		for(int i=0; i<strMats.length; i++)
		{
			String[] inparams = ParseUtil.getTokens(strMats[i], ":");
			// Materials with fewer than three tokens are skipped and do not count toward reqCount.
			if (inparams.length >= 3)
			{
				ItemAlchemyForm.AlchemyItem alchemyItem = new ItemAlchemyForm.AlchemyItem();
				alchemyItem.code = inparams[0];
				alchemyItem.nReq = ParseUtil.toInt(inparams[1]);
				alchemyItem.nHave = ParseUtil.toInt(inparams[2]);

				reqCount += 1;
				if (alchemyItem.nHave >= alchemyItem.nReq)
				{
					haveCount += 1;
				}
				
				recipeItems.add(alchemyItem);
				setupSlotMat(alchemyItem);
				wc += 1;
				// A new row starts after every fourth material slot.
				if (wc % 4 == 0)
					tableMaterial.row();
			}
		}
		
		// OK is enabled only when at least one material is listed and every listed material is
		// covered. "A:2:3,B:1:0" gives a haveCount of 1 against a reqCount of 2, so OK stays
		// disabled and the output is drawn dark.
		if (haveCount > 0 && haveCount >= reqCount)
		{
			buttonOk.setDisabled(false);
			iconOutput.drawWhite();
		}
		else
		{
			buttonOk.setDisabled(true);
			iconOutput.drawDark();
		}
	}

}
