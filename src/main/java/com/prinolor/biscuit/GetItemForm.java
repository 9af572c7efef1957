/*
 * Shows a window listing received items as icon buttons in a table, plus the name of the icon the
 * player checks. setItems or setItemMulti first clears earlier content through reset, then splits
 * a comma-separated string into HaveItem entries and draws one pooled icon per entry. haveItems
 * and itemIcons grow in step, so index i in one matches index i in the other, and changed uses
 * that pairing to look up the clicked icon's item in ItemTable. The get button hides the window.
 */
package com.prinolor.biscuit;

import com.prinolor.avatar.HaveItem;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.tables.ItemTable;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;

public class GetItemForm extends BiscuitForm
{
	/**
	 * Set by the constructor to the most recently constructed form.
	 */
	public static GetItemForm	live = null;

	private Button				mWindow = null;
	private Button				buttonGet = null;
	private Label				labelInfo = null;
	private Label				labelItemName = null;
	private Table				mTable = null;
	private Button				panelGetItem = null;
	
	/**
	 * Panel background for a good result, taken from the panel's up style; drawBad comes from its
	 * disabled style, and setItems picks between them.
	 */
	private Drawable			drawGood = null;
	private Drawable			drawBad = null;
	
	/**
	 * Parallel to itemIcons: both are filled together in setItems and setItemMulti and cleared
	 * together in reset, so an icon's index finds its item.
	 */
	private	Array<HaveItem>		haveItems = new Array<HaveItem>();
	private	Array<Button>		itemIcons = new Array<Button>();
	
	public GetItemForm() { live = this; }
	
	@Override
	public void onCreate()
	{
		mWindow = (Button)UILib.instance.getActor("nwGetItem", false);
		panelGetItem = (Button)UILib.instance.getActor(mWindow, "pnlGetItem");
		drawGood = panelGetItem.getStyle().up;
		drawBad = panelGetItem.getStyle().disabled;
		
		buttonGet = (Button)UILib.instance.getActor(panelGetItem, "btnGet");
		buttonGet.addListener(this);
		
		labelInfo = (Label)UILib.instance.getActor(panelGetItem, "lblInfo");
		labelItemName = (Label)UILib.instance.getActor(panelGetItem, "lblItemName");
		mTable = (Table)UILib.instance.getActor(panelGetItem, "Table");
	}
	
	@Override public void onDestroy()
	{
		// reset writes to the labels and table, so it relies on onCreate having run.
		reset();
	}
	
	@Override
	public void show()
	{
		// With the null check, show and hide do nothing before onCreate has found the window.
		if ( mWindow != null ) {
			// * Fade
			GameScreen.instance.blackIn();
			mWindow.toFront();
			mWindow.setVisible(true);
		}
	}
	
	@Override
	public void hide()
	{
		if ( mWindow != null ) {
			mWindow.setVisible(false);
			// * remove Fade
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
		return false;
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
	}

	/**
	 * The chosen icon is disabled so it takes no further clicks while selected, and every other
	 * icon is unchecked and re-enabled, leaving one selected icon.
	 */
	private void selectSlot(Button slot)
	{
		for ( Button btn : itemIcons ) {
			if ( btn == slot ) {
				btn.setDisabled(true);
			}
			else {
				btn.setChecked(false);
				btn.setDisabled(false);
			}
		}
	}
	
	@Override
	public void changed(ChangeEvent event, Actor actor)
	{
		if ( actor == buttonGet ) {
			hide();
		}
		else if ( actor instanceof Button ) {
			// Cleared first, so the name stays blank unless the click checks an icon found in
			// itemIcons.
			labelItemName.setText("");
			Button btn = (Button)actor;
			// Identity search (false), since the same Button objects were stored; -1 means the
			// button is not one of the current icons.
			int npos = itemIcons.indexOf(btn, false);
			if ( npos >= 0 ) {
				if ( btn.isChecked() ) {
					selectSlot(btn);

					HaveItem haveitem = haveItems.get(npos);
					if ( haveitem != null ) {
						ItemTable.ItemData itemdata = ItemTable.instance.get(haveitem.code);				
						if ( itemdata != null ) {
							labelItemName.setText(itemdata.name);
						}
					}					
				}
			}			
		}
	}
	
	/*
	 * 쉼표로 구분된 아이템 문자열로 획득 아이템 아이콘을 표시함.
	 * nGood이 "0"이면 실패 배경을 사용함.
	 */
	public void setItems(String msg, String nGood, String itemstr)
	{
		reset();
		
		labelInfo.setText(msg);		

		// Only the exact string "0" selects drawBad; any other text, such as "1", selects
		// drawGood.
		if ( nGood.compareTo("0") == 0 )
			panelGetItem.getStyle().up = drawBad;
		else
			panelGetItem.getStyle().up = drawGood;
		
		// Each token becomes one HaveItem through set and one icon, so two tokens give two icons.
		String[] 	params = ParseUtil.getTokens(itemstr,  ",");
		
		for ( int i=0; i < params.length; ++i ) {
			HaveItem haveitem = new HaveItem();
			haveitem.set(params[i]);
			
			ItemTable.ItemData itemdata = ItemTable.instance.get(haveitem.code);
	    	CommonIconComplex cIcon = BiscuitImage.instance.getIconPool();
	    	// The option flag passed to the icon is true only when topt equals 2.
	    	cIcon.drawIconOption(itemdata, haveitem.color, haveitem.count, false, haveitem.topt==2 ? true : false, 0, 
	    			haveitem.opt1, haveitem.nopt1, haveitem.opt2, haveitem.nopt2);
	    	
	    	cIcon.mButton.setVisible(true);
	    	cIcon.mButton.addListener(this);
	    	// Each icon is added to the table at its own width and height.
	    	mTable.add(cIcon.mButton).size(cIcon.mButton.getWidth(), cIcon.mButton.getHeight());
	    	
	    	haveItems.add(haveitem);
	    	itemIcons.add(cIcon.mButton);			
		}
	}
	
	/*
	 * 디코딩한 메시지와 함께 여러 개의 획득 아이템을 한번에 표시함.
	 */	
	public void setItemMulti(String msg, String itemstrs)
	{
		// Same flow as setItems, except the message is decoded through StringUtil, the background
		// is always drawGood and each entry is parsed with setItem instead of set.
		reset();
		
		labelInfo.setText(StringUtil.decodeString(msg, null));		
		panelGetItem.getStyle().up = drawGood;
		
		String[] 	params = ParseUtil.getTokens(itemstrs,  ",");
		
		for ( int i=0; i < params.length; ++i ) {
			HaveItem haveitem = new HaveItem();
			haveitem.setItem(params[i]);
			
			ItemTable.ItemData itemdata = ItemTable.instance.get(haveitem.code);
	    	CommonIconComplex cIcon = BiscuitImage.instance.getIconPool();
	    	cIcon.drawIconOption(itemdata, haveitem.color, haveitem.count, false, haveitem.topt==2 ? true : false, 0, 
	    			haveitem.opt1, haveitem.nopt1, haveitem.opt2, haveitem.nopt2);
	    	
	    	cIcon.mButton.setVisible(true);
	    	cIcon.mButton.addListener(this);
	    	mTable.add(cIcon.mButton).size(cIcon.mButton.getWidth(), cIcon.mButton.getHeight());
	    	
	    	haveItems.add(haveitem);
	    	itemIcons.add(cIcon.mButton);			
		}
	}

	
	/**
	 * Empties both parallel arrays together so their indexes stay aligned, and clears the table so
	 * stale icons are not shown beside new ones.
	 */
	private void reset()
	{
		labelInfo.setText("");
		labelItemName.setText("");

		mTable.clear();
		
		haveItems.clear();
		itemIcons.clear();
	}
}
