/*
 * Shows a list of merge recipes received as one delimited string. Each row shows the source items
 * with owned counts, the reward item, an optional bonus panel and an exchange button. setData
 * clears the form, then parses each record into a MergeCollectionData, builds its row with addSlot
 * and keeps the data in arrayData, so exchange button i in arraySlot and arrayData entry i match.
 * Tapping an enabled exchange button stores its index in selected and opens a confirmation dialog.
 * onConfirmDialog then sends that recipe's id through NetUtil.
 */
package com.prinolor.scenes.collection;

import com.prinolor.SimpleString;
import com.prinolor.SogonSogonApp;
import com.prinolor.avatar.CoreItem;
import com.prinolor.biscuit.BiscuitForm;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.biscuit.CommonIconSimple;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.tables.ItemTable;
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

public class MergeCollectionForm extends BiscuitForm {

	public static MergeCollectionForm	live = null;

	private	Button	mWindow = null;
	private	Button	buttonClose	= null;
	private	Table	tableList	= null;
	private	Button	buttonSlot	= null;
	private	Array<Button> arraySlot	= new Array<Button>();

	private	Array<MergeCollectionData>	arrayData = new Array<MergeCollectionData>();

	private	int		selected = -1;

	public MergeCollectionForm() {
		live = this;
	}

	@Override
	public void onCreate() {
		mWindow = (Button)UILib.instance.getActor("nwMergeCollection", true);

		buttonClose = (Button)UILib.instance.getActor(mWindow, "btnClose");
		buttonClose.addListener(this);

		Button panelMergeCollectionList = (Button)UILib.instance.getActor(mWindow, "pnlMergeCollectionList");
		Button panelList = (Button)UILib.instance.getActor(panelMergeCollectionList, "pnlList");
		ScrollPane spane = (ScrollPane)UILib.instance.getActor(panelList, "ScrollPane");
		tableList = (Table)UILib.instance.getActor(spane, "Table");
		buttonSlot = (Button)UILib.instance.getActor(tableList, "btnSlot");
		// The template is detached so it is not shown as a row and survives tableList.clear() in
		// reset. Every row is a clone of it.
		buttonSlot.remove();

		// Horizontal scrolling is off and vertical scrolling is on.
		spane.setScrollingDisabled(true, false);
		tableList.align(Align.topLeft);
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
	public void onInputDialog(int actorid, int which, String strinputted) {
	}

	@Override
	public void onConfirmDialog(int actorid, int which) {
		// Acts only on dialog 1001 from changed() and on a which value other than -2, using the
		// index stored in selected. After reset, selected is -1 and nothing is sent.
		if( which != -2 ) {
			if( actorid == 1001 )
				if( selected >= 0 ) {
					MergeCollectionData adata = arrayData.get(selected);
					if( adata != null )
						NetUtil.instance.sendMGCOL(adata.id);
				}
		}
	}

	@Override
	public void changed(ChangeListener.ChangeEvent event, Actor actor ) {
		if( actor == buttonClose ) {
			hide();
		} else if( actor instanceof Button ) {
			// Only the exchange buttons of complete recipes have this form as their listener, so
			// pos is a recipe index into arrayData.
			int pos = arraySlot.indexOf((Button)actor, true);
			if( pos >= 0 ) {
				selected = pos;
				SogonSogonApp.instance.showConfirmDialogBox2(this, 1001, "Confirmation", SimpleString.instance.getString("SS_CONF"), "OK", "cancel");
			}
		}
	}

	/**
	 * Must run before new rows are added, so that arraySlot and arrayData restart at index 0
	 * together.
	 */
	void reset() {
		arraySlot.clear();
		tableList.clear();
		arrayData.clear();
		selected = -1;
	}

	void addSlot(final MergeCollectionData adata) {
		// Example: sources A=2 and B=0 draw B dark and set allok to false. That leaves the row's
		// exchange button disabled and without a listener.
		final Button newSlot = (Button)UILib.instance.cloneActor(null, buttonSlot);

		boolean allok = true;

		{
			Button panelItem = (Button)UILib.instance.getActor(newSlot, "pnlItem");
			final Table tableItem = (Table)UILib.instance.getActor(panelItem, "Table");
			tableItem.align(Align.topLeft);
			tableItem.clear();

			int n = adata.arraySrc.size;

			for( int i=0; i<n; i++ ) {
				ItemTable.ItemData itemdata = ItemTable.instance.get(adata.arraySrc.get(i));
				// A source code missing from ItemTable is skipped: it gets no icon and does not
				// affect allok.
				if( itemdata != null ) {
					int have = adata.arrayHave.get(i);
					CommonIconSimple aicon = BiscuitImage.instance.getIconPoolMarketCategory();

					aicon.mButton.setTouchable(Touchable.disabled);
					aicon.mButton.setVisible(true);
					if( have < 1 ) {
						aicon.drawDark();
						allok = false;
					}

					BiscuitImage.iconSetImage(aicon.mButton, itemdata, itemdata.color, have, false, false, 0);
					tableItem.add(aicon.mButton).width(aicon.mButton.getWidth()).height(aicon.mButton.getHeight()).padRight(1.0f);
				}
			}
		}

		{
			Button panelReward = (Button)UILib.instance.getActor(newSlot, "pnlReward");
			Table tableReward = (Table)UILib.instance.getActor(panelReward, "Table");
			tableReward.align(Align.topLeft);
			Label itemName = (Label)UILib.instance.getActor(panelReward, "lblItemName");
			itemName.setText("");

			Button panelBonus = (Button)UILib.instance.getActor(newSlot, "pnlBonus");
			// The bonus panel shows for a bonus of 1 or more and hides for 0 or less.
			if( adata.bonus >= 1 )
				panelBonus.setVisible(true);
			else
				panelBonus.setVisible(false);

			CommonIconSimple ricon = BiscuitImage.instance.getIconPoolMarketCategory();
			ricon.mButton.setTouchable(Touchable.disabled);
			ricon.mButton.setVisible(true);
			CoreItem coreitem = new CoreItem();
			// The reward string is loaded into a CoreItem, whose code picks the item and whose
			// count is drawn on the icon. An unknown code leaves the name blank and adds no reward
			// icon.
			coreitem.set(adata.itemReward);
			ItemTable.ItemData itemdataReward = ItemTable.instance.get(coreitem.code);
			if( itemdataReward != null ) {
				itemName.setText(itemdataReward.name);

				BiscuitImage.iconSetImage(ricon.mButton, itemdataReward, itemdataReward.color, coreitem.count, false, false, 0);
				tableReward.add(ricon.mButton).width(ricon.mButton.getWidth()).height(ricon.mButton.getHeight());
			}

			Button buttonExchange = (Button)UILib.instance.getActor(panelReward, "btnExchange");
			if( allok ) {
				buttonExchange.setDisabled(false);
				buttonExchange.addListener(this);
			}
			else
				buttonExchange.setDisabled(true);

			// Added whether or not it is enabled, so arraySlot keeps one entry per row, in step
			// with arrayData.
			arraySlot.add(buttonExchange);
		}

		tableList.add(newSlot).width(newSlot.getWidth()).height(newSlot.getHeight());
		tableList.row();
	}

	/**
	 * Records are separated by commas. Each non-empty record must hold at least five "!"-separated
	 * fields: id, title, reward, bonus and the source list. For example, "m1!T!R!1!A=2|B=0" gives
	 * bonus 1 and sources A owning 2 and B owning 0.
	 */
	public void setData(String strs) {
		reset();

		String items[] = ParseUtil.getTokens(strs, ",");

		for( int i=0; i<items.length; i++ ) {
			if( items[i].isEmpty() == false ) {
				String initem[] = ParseUtil.getTokens(items[i], "!");
				int bonus = ParseUtil.toInt(initem[3]);
				MergeCollectionData adata = new MergeCollectionData(initem[0], initem[1], initem[2], bonus, initem[4]);
				addSlot(adata);

				arrayData.add(adata);
			}
		}
	}

	/**
	 * One parsed recipe. arraySrc and arrayHave are parallel lists, filled together, so index i of
	 * each refers to the same source item.
	 */
	public class MergeCollectionData {
    	public Array<String>	arraySrc = new Array<String>();		// 재료 아이템 코드
    	public Array<Integer>	arrayHave = new Array<Integer>();	// 보유 개수
    	public String		id;
    	public String		title;
    	public String		itemReward;
    	public int			bonus;

    	MergeCollectionData( String _id, String _title, String _reward, int _bonus, String arrSrc ) {
    		id = _id;
    		title = _title;
    		itemReward = _reward;
    		bonus = _bonus;

    		// Source pairs are "|"-separated "code=count" tokens. Empty tokens and tokens without
    		// "=" are skipped, and any fields after the second are ignored.
    		String atokens[] = ParseUtil.getTokens(arrSrc, "|");
    		for( int i=0; i<atokens.length; i++ ) {
    			if( atokens[i].isEmpty() == false ) {
        			System.out.println("src_token : " + atokens[i]);
    				String btokens[] = ParseUtil.getTokens(atokens[i], "=");
    				if( btokens.length >= 2 ) {
    					arraySrc.add(btokens[0]);
    					arrayHave.add(ParseUtil.toInt(btokens[1]));
    				}
    			}
    		}
    	}
	}
}
