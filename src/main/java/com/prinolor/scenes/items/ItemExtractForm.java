/*
 * Shows a popup grid of the player's items and sends an extract request for the one the player
 * picks and confirms. setItems parses a comma-separated item list into HaveItem objects, and
 * updateItemsUI turns each one into an icon button in an eight-column table. Clicking an icon
 * selects it, shows its name and enables the break button. The break button opens a confirmation
 * dialog with id 1001, and a confirmed reply sends the selected item's slot to the server and
 * hides the window. onCreate must run first, because reset and setItems use the widgets it looks
 * up.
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
import com.prinolor.tables.StringTable;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class ItemExtractForm extends BiscuitForm
{
	/**
	 * The constructor sets this to the most recently built form, so other code can reach the
	 * window through this static.
	 */
	static public ItemExtractForm instance = null;
	
	private Button mWindow = null;
	private Button	mCloseButton = null;
	/**
	 * haveItems and itemIcons are kept in step: the button at index i of itemIcons was built from
	 * the item at index i of haveItems, and every handler maps a button back to its item through
	 * that shared index.
	 */
	private Array<HaveItem> haveItems = new Array<HaveItem>();
	
	private Array<Button> itemIcons = new Array<Button>();
	
	private Button mSelectedSlot = null;
	/**
	 * Allows at most one icon to be checked at a time; the minimum of 0 set in the constructor
	 * lets every icon be unchecked.
	 */
	ButtonGroup<Button> buttonGroup = new ButtonGroup<Button>();
	
	private Table mTable = null;
	
	private Label labelItemName = null;
	private Button buttonBreak = null;
	
	public ItemExtractForm() 
	{
		ItemExtractForm.instance = this;
		buttonGroup.setMinCheckCount(0); 
	}
	
	/**
	 * Empties the grid and both parallel lists together so their indices stay aligned, and leaves
	 * break disabled until a new icon is selected.
	 */
	void reset()
	{
		labelItemName.setText("");
		buttonBreak.setDisabled(true);
		mTable.clear();
		haveItems.clear();
		itemIcons.clear();
	}
	
	@Override
	public void onCreate() 
	{
		mWindow = (Button)UILib.instance.getActor("nwBreak", false);
		Button pnlBreak = (Button)UILib.instance.getActor(mWindow, "pnlBreak");
		mCloseButton = (Button)UILib.instance.getActor(pnlBreak, "btnClose");
		mCloseButton.addListener(this);
		
		buttonBreak = (Button)UILib.instance.getActor(pnlBreak, "btnBreak");
		buttonBreak.addListener(this);
		
		Button actor = (Button)UILib.instance.getActor(pnlBreak, "pnlItemName");
		labelItemName = (Label)UILib.instance.getActor(pnlBreak, "lblItemName");
		
		Button pnlItemList = (Button)UILib.instance.getActor(pnlBreak, "pnlItemList");
		ScrollPane mScrollPane = (ScrollPane)UILib.instance.getActor(pnlItemList, "ScrollPane");
		// The three settings below allow only vertical scrolling, stop it snapping smoothly, and
		// let a drag in the pane cancel touches on the icons.
		mScrollPane.setCancelTouchFocus(true);
		mScrollPane.setScrollingDisabled(true, false);
		mScrollPane.setSmoothScrolling(false);
		
		mTable = (Table)UILib.instance.getActor(mScrollPane, "Table");
		mTable.align(Align.topLeft);
		mTable.clear();
		
		reset();
	}

	@Override
	public void onDestroy() 
	{
		reset();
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
		// A which value of -2 is the cancel answer, and nothing is sent for it.
		if (which == -2)	//	Cancel
			return;
		
		// 1001 is the id that changed passes to showConfirmDialog, so only this form's break
		// confirmation gets past this check.
		if (actorid == 1001)
		{
			if (mSelectedSlot != null)	//	confirmed yes
			{
				int npos = itemIcons.indexOf(mSelectedSlot, false);
				if (npos >= 0)
				{
					HaveItem haveitem = haveItems.get(npos);
					if (haveitem != null)
					{
						// Sends the item's inventory slot, not its item code.
						NetUtil.instance.sendEXTRACT(haveitem.slot);
						hide();
					}
				}
			}
		}
	}

	@Override
	public void changed(ChangeListener.ChangeEvent event, Actor actor) 
	{
		if (actor == mCloseButton)
		{
			hide();
		}
		else if (actor == buttonBreak)
		{
			// The break button only asks for confirmation; the extract request itself is sent from
			// onConfirmDialog once the player answers OK.
			if (mSelectedSlot != null)
			{
				int npos = itemIcons.indexOf(mSelectedSlot, false);
				if (npos >= 0)
				{
					HaveItem haveitem = haveItems.get(npos);
					if (haveitem != null)
					{
						ItemTable.ItemData itemdata = ItemTable.instance.get( haveitem.code );
						if (itemdata != null)
						{
							// The format string receives the item name and a fixed count of 1.
							String message = String.format(StringTable.instance.getText("EXTRACT000"), itemdata.name, 1);
							ConfirmDialogForm.instance.showConfirmDialog(this, 1001, "Confirm", message, "OK", "Cancel");
						}
					}
				}
			}
		}
		else if (actor instanceof Button)
		{
			// The close and break buttons are caught by the branches above, so any other Button
			// that is not in itemIcons gives -1 here and is ignored.
			Button btn = (Button)actor;
			int npos = itemIcons.indexOf(btn, false);
			if (npos >= 0)
			{
				selectSlot(btn);
				
				HaveItem haveitem = haveItems.get(npos);
				if (haveitem != null)
				{
					ItemTable.ItemData itemdata = ItemTable.instance.get( haveitem.code );
					if (itemdata != null)
					{
						labelItemName.setText( itemdata.name );
					}
					else
					{
						labelItemName.setText( "" );
					}
				}
				else
				{
					labelItemName.setText( "" );
				}
			}
		}
	}
	
	private void selectSlot(Button slot)
	{
		mSelectedSlot = slot;
		
		buttonBreak.setDisabled(false);
	}

	/**
	 * An empty string leaves the window empty after reset. Otherwise each non-empty comma token is
	 * parsed by HaveItem.set, so an input of "a,,b" yields two items.
	 */
	public void setItems(String items)
	{
		reset();
		if (items.isEmpty())
			return;
		
		String params[] = ParseUtil.getTokens(items, ",");
		for(int i=0; i<params.length; i++)
		{
			if (params[i].isEmpty())
				continue;
			HaveItem haveitem = new HaveItem();
			haveitem.set( params[i] );
			haveItems.add(haveitem);
		}
		updateItemsUI();
	}
	
	private void updateItemsUI()
	{
		// The group is cleared so it only holds the icons built in this pass.
		buttonGroup.clear();
		
		int cw = 0;
		for(HaveItem each : haveItems)
		{
			ItemTable.ItemData itemdata = ItemTable.instance.get( each.code );
			CommonIconComplex tIcon = BiscuitImage.instance.getIconPool();
			// A topt value of 2 is passed as a true flag, and any other value is passed as false.
			tIcon.drawIconOption(itemdata, each.color, each.count, false, 
					each.topt==2, 
					0,
					each.opt1, each.nopt1,
					each.opt2, each.nopt2);
			
			tIcon.mButton.setVisible(true);
			tIcon.mButton.addListener(this);
			
			mTable.add(tIcon.mButton).size(tIcon.mButton.getWidth(), tIcon.mButton.getHeight()).pad(1f);
			itemIcons.add(tIcon.mButton);
			buttonGroup.add(tIcon.mButton);
			
			cw ++;
			// A new row starts after every eighth icon, so 10 items give a row of 8 followed by a
			// row of 2.
			if (cw >= 8)
			{
				mTable.row();
				cw = 0;
			}
		}
	}

}
