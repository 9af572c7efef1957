/*
 * Shows a list of prize-draw gifts that the player can enter using tickets. setData resets the
 * form and records whether the event is on and how many tickets the player has. It then splits the
 * gift string on commas and passes each entry to addGift, which parses it, clones the slot
 * template into the scroll table, and appends the parsed item and its button at the same position
 * in two parallel arrays. Checking a slot maps the button back to its item and calls
 * updateSelected, which fills the detail panel and stores the gift's server index. The entry
 * button opens confirm dialog 1001, and confirming sends that stored index. onCreate binds every
 * widget, so it has to run before setData.
 */
package com.prinolor.scenes;

import com.prinolor.SogonSogonApp;
import com.prinolor.biscuit.BiscuitForm;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.biscuit.CommonIconMid;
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
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class GiftboxForm extends BiscuitForm {

	/**
	 * Static handle to the most recently constructed form, assigned in the constructor.
	 */
	public static GiftboxForm live = null;
	
	private Button mWindow = null;
	private Button buttonClose = null;
	
	NumberImage niTicketCount = null;
	Button buttonEntry = null;
	Button buttonWinner = null;
	
	Table   tableGifts			= null;
	Button  slotItem			= null;
	
	Label  lableDetailItemName      = null;
	CommonIconMid cIconSelected     = null;

	Button panelReady				= null;

	Array<GiftboxItem> giftboxitemlist = null;
	Array<Button> giftboxButtons       = null;

	ButtonGroup<Button>	buttonGroupTab	= null;

	/**
	 * Server-side index taken from the second field of a gift entry; 0 is the reset value, and
	 * changed() opens no entry dialog while it is 0.
	 */
	int selectedIndex		= 0;
	String selectedItemName = "";
	/**
	 * Together with onOff, this decides in updateSelected whether the entry button gets enabled.
	 */
	int    myticketCount 	= 0;
	boolean onOff       	= false;
	
	public GiftboxForm() {
		live = this;
		giftboxitemlist = new Array<GiftboxItem>();
		giftboxButtons  = new Array<Button>();
	}
	
	
	@Override
	public void onCreate() {
		
		// 프레임 찾아오기
		mWindow = (Button)UILib.instance.getActor("nwGiftBox", true);
		buttonClose = (Button)UILib.instance.getActor(mWindow, "btnClose");
		buttonClose.addListener(this);
		
		Button panelEntry = (Button)UILib.instance.getActor(mWindow, "pnlEntry");
		Button panelDetail = (Button)UILib.instance.getActor(panelEntry, "pnlDetail");
		niTicketCount = (NumberImage)UILib.instance.getActor(panelDetail, "niTicketCount");
		buttonEntry = (Button)UILib.instance.getActor(panelDetail, "btnEntry");
		buttonEntry.addListener(this);
		buttonWinner = (Button)UILib.instance.getActor(panelDetail, "btnWinner");
		buttonWinner.addListener(this);
		
		Button panelItem = (Button)UILib.instance.getActor(panelDetail, "pnlItem");
		lableDetailItemName      = (Label)UILib.instance.getActor(panelItem, "lblItemName");
		lableDetailItemName.setText("");
		
		Table aTable = (Table)UILib.instance.getActor(panelItem, "Table");
		aTable.align(Align.topLeft);
		cIconSelected = BiscuitImage.instance.getIconPoolShop();
		cIconSelected.drawDark();
		cIconSelected.mButton.setVisible(true);
		cIconSelected.mButton.setTouchable(Touchable.disabled);
		aTable.add(cIconSelected.mButton).width(cIconSelected.mButton.getWidth()).height(cIconSelected.mButton.getHeight());
		
		Button panelItemView = (Button)UILib.instance.getActor(mWindow, "pnlItemView");
		panelReady = (Button)UILib.instance.getActor(panelItemView, "pnlReady");
		Button panelList = (Button)UILib.instance.getActor(panelItemView, "pnlList");
		ScrollPane spane = (ScrollPane)UILib.instance.getActor(panelList, "ScrollPane");
		spane.setScrollingDisabled(true, false);
		spane.setSmoothScrolling(true);
		tableGifts = (Table)UILib.instance.getActor(spane, "Table");
		tableGifts.align(Align.topLeft);
		// The hidden template slot that addGift clones; the field keeps the reference even after
		// reset clears tableGifts.
		slotItem = (Button)UILib.instance.getActor(tableGifts, "btnSlotItem");
		
		buttonGroupTab		= new ButtonGroup<Button>();
		// Only one gift slot can be checked at a time, so the detail panel always reflects a
		// single gift.
		buttonGroupTab.setMaxCheckCount(1);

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
		// A result of -2 is treated as a refusal, and nothing is sent.
		if ( which == -2 ) return;
		if ( actorid == 1001 ) {
			// 추첨 응모
			NetUtil.instance.sendGIFTENTRY(this.selectedIndex);
		}
	}

	void updateSelected(GiftboxItem giftboxitem) {
		ItemTable.ItemData itemdata = ItemTable.instance.get(giftboxitem.id);
		cIconSelected.drawWhite();
		cIconSelected.drawIconMid(itemdata, giftboxitem.color, giftboxitem.count, true, false, 0);
		
		selectedIndex = giftboxitem.index;
		lableDetailItemName.setText(itemdata.name);
		selectedItemName = itemdata.name;
		
		// The button stays disabled from reset/setData unless both conditions hold; for example,
		// onOff true with 0 tickets keeps it disabled.
		if ( onOff && myticketCount > 0 )
			buttonEntry.setDisabled(false);
	}
	
	@Override
	public void changed(ChangeListener.ChangeEvent event, Actor actor) {

		if ( actor == buttonClose ) { hide(); }
		
		else if ( actor == buttonEntry ) {
			// Prevents the dialog until a gift with a positive index has been selected.
			if ( selectedIndex > 0 ) {
				// 메시지창
				String msg = String.format(SogonSogonApp.instance.getString(StringEnum.eString.fmt_areyousure_giftbox), selectedItemName);	
				SogonSogonApp.instance.showConfirmDialogBox2(this, 1001, "Confirmation", msg, "OK", "cancel");
			}
		}
		else if ( actor == buttonWinner ) {
			// 당첨자 보기
			hide();
			NetUtil.instance.sendGIFTWIN();
		}
		else if ( actor instanceof Button ) {
			
			// Unchecking the previously checked slot also fires a change event; only the newly
			// checked slot is handled.
			if( ((Button) actor).isChecked() == false ) return;
			
			// addGift appends buttons and items in the same order, so the button's position is
			// also the item's position.
			int npos = giftboxButtons.indexOf((Button)actor, false);
			if ( npos >= 0 ) {
				GiftboxItem giftboxitem = giftboxitemlist.get(npos);
				updateSelected(giftboxitem);
			}
		}		
	}
	
	void reset() {
		buttonEntry.setDisabled(true);
		
		// Returns the detail icon to its dark, empty look that onCreate sets up.
		cIconSelected.drawDark();
		BiscuitImage.iconClear(cIconSelected.mButton);
		lableDetailItemName.setText("");
		
		giftboxButtons.clear();
		giftboxitemlist.clear();
		// Removes every cloned slot row so the next setData builds the list from scratch.
		tableGifts.clear();
		
		onOff = false;
		selectedIndex = 0;
		selectedItemName = "";
		myticketCount = 0;
	}
	
	void addGift(String agift, boolean onoff) {
		// 형식: 날짜.번호.아이템(id:색상:개수).응모자수.응모모수.내응모수
		final String[] cols = ParseUtil.getTokens(agift, ".");
		// Entries with fewer than six dot-separated fields are dropped without adding a slot.
		if ( cols.length < 6 ) return;
		
		GiftboxItem giftboxitem = new GiftboxItem();
		
		giftboxitem.monthday = ParseUtil.toInt(cols[0]);
		giftboxitem.index    = ParseUtil.toInt(cols[1]);
		
		final String[] itemcols = ParseUtil.getTokens(cols[2], ":");
		giftboxitem.id    = itemcols[0];
		giftboxitem.color = ParseUtil.toInt(itemcols[1]);
		giftboxitem.count = ParseUtil.toInt(itemcols[2]);
		
		giftboxitem.served   = ParseUtil.toInt(cols[3]);
		giftboxitem.total = ParseUtil.toInt(cols[4]);
		giftboxitem.mycount  = ParseUtil.toInt(cols[5]);

		final ItemTable.ItemData itemdata = ItemTable.instance.get(giftboxitem.id);
		
		// 리스트에 추가하기
		Button clone = (Button)UILib.instance.cloneActor(null, slotItem);
		clone.setVisible(true);
		
		// 이벤트가 꺼져 있으면 클릭할 수 없게 한다.
		if ( onoff ) clone.addListener(this);
		else clone.setTouchable(Touchable.disabled);
		
		Button panleItemName = (Button)UILib.instance.getActor(clone, "pnlItemName");
		Label labelItemName  = (Label)UILib.instance.getActor(panleItemName, "lblItemName");

		Button panlePerson   = (Button)UILib.instance.getActor(clone, "pnlPerson");
		Label labelPerson  = (Label)UILib.instance.getActor(panlePerson, "lblPerson");

		Button panelCount   = (Button)UILib.instance.getActor(clone, "pnlCount");
		NumberImage niEntry = (NumberImage)UILib.instance.getActor(panelCount, "niAllCount");
		NumberImage niMy = (NumberImage)UILib.instance.getActor(panelCount, "niMyCount");
		
		labelItemName.setText(itemdata.name);
		labelPerson.setText(String.format("( %d명  )", giftboxitem.served));
		niEntry.setValue(String.valueOf(giftboxitem.total));
		niMy.setValue(String.valueOf(giftboxitem.mycount));
		
		Table tableIcon = (Table)UILib.instance.getActor(clone, "Table");

		CommonIconMid cIcon = BiscuitImage.instance.getIconPoolShop();
		cIcon.drawIconMid(itemdata, giftboxitem.color, giftboxitem.count, true, false, 0);
		cIcon.mButton.setVisible(true);
		cIcon.mButton.setTouchable(Touchable.disabled);
		tableIcon.add(cIcon.mButton).width(cIcon.mButton.getWidth()).height(cIcon.mButton.getHeight());
		
		tableGifts.add(clone).width(clone.getWidth()).height(clone.getHeight()).row();
		// Joining the group enforces the single-check rule from onCreate.
		buttonGroupTab.add(clone);
		
		// Both arrays are appended together so a button's position keeps matching its item's
		// position.
		giftboxitemlist.add(giftboxitem);
		giftboxButtons.add(clone);
	}

	public void setData(boolean onoff, int myTicketCount, int listCount, String giftstrs) {
		reset();
		
		niTicketCount.setValue(String.valueOf(myTicketCount));
		onOff = onoff;
		
		panelReady.setVisible(!onoff);
		myticketCount = myTicketCount;
		buttonEntry.setDisabled(true);
		// Drops the previous clones from the group so old slots do not take part in checking.
		buttonGroupTab.clear();
		
		final String[] cols = ParseUtil.getTokens(giftstrs, ",");
		for( int i = 0; i < cols.length; i++ ) {
			// Empty tokens, for example from a trailing comma, are skipped.
			if ( cols[i].length() <= 0 ) continue;
			addGift(cols[i], onoff);
		}

		// Shows the first gift in the detail panel straight away, without checking its slot
		// button.
		if ( giftboxitemlist.size > 0 ) {
			GiftboxItem giftboxitem = giftboxitemlist.get(0);
			updateSelected(giftboxitem);
		}
	}

	/**
	 * Holds the values parsed from one dot-separated gift entry; index is the value sent when
	 * entering.
	 */
	class GiftboxItem {
		public int monthday;
		public int index;
		public String id;
		public int color;
		public int count;
		public int served; // 응모자수
		public int total; // 응모모수
		public int mycount;
	}

}
