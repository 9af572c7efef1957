/*
 * Runs the item merge window: it lists mergeable items as icon buttons, shows the chosen merge on
 * a detail panel, and sends merge requests. setData first calls reset, then parses comma-separated
 * "base:target:cost:have" records into icon buttons in arrayButton and matching MergeItem records
 * in arrayMerge, kept in step by index. Clicking a listed button calls updateSelectedIcon, which
 * fills the panel, sets which merge buttons are enabled and records the index in selected. The
 * merge buttons open a confirm dialog with id 1001 or 1002, and onConfirmDialog sends one or ten
 * merges of the selected record's base item.
 */
package com.prinolor.scenes.items;

import com.prinolor.SimpleString;
import com.prinolor.SogonSogonApp;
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

// 아이템 합성 nwMerge
// pnlMerge

public class ItemMergeForm extends BiscuitForm {
    /**
     * Assigned in the constructor, so it refers to the most recently built instance.
     */
    public static ItemMergeForm live = null;

    public ItemMergeForm() {
        super();

        live = this;
    }

    private Button                      mWindow = null;
    private Button                      buttonClose = null;

    private Label                       itemName = null;
    private Label                       itemNameTarget = null;

    private Label                       labelPrice = null;
    private Label                       labelPrice10 = null;

    private Button                      buttonMerge = null;
    private Button                      buttonMerge10 = null;

    private CommonIconSimple            iconBase = null;
    private CommonIconSimple            iconBase2 = null;
    private CommonIconSimple            iconReward = null;

    private Table                       tableItems = null;

    /**
     * Parallel to arrayMerge: the button at index i belongs to the record at index i. Both lists
     * are filled together in setData and cleared together in reset.
     */
    private Array<Button>               arrayButton = new Array<Button>();
    private Array<MergeItem>            arrayMerge = new Array<MergeItem>();    // csv string 테이블...

    @Override
    public void onCreate() {
        // onCreate must run before show, hide, isVisible, setData or reset, because all of them
        // dereference the actors looked up here.
        mWindow = (Button)UILib.instance.getActor("nwMerge", true);
        buttonClose = (Button)UILib.instance.getActor( mWindow, "btnClose");
        buttonClose.addListener(this);

        Button panelMerge = (Button)UILib.instance.getActor( mWindow, "pnlMerge");
        Button panelItem = (Button)UILib.instance.getActor( panelMerge, "pnlItem");

        Table table1 = (Table)UILib.instance.getActor( panelItem, "Table1");
        Table table2 = (Table)UILib.instance.getActor( panelItem, "Table2");

        itemName = (Label)UILib.instance.getActor( panelItem, "lblItemName");
        itemName.setText("");

        // iconBase and iconBase2 both show the source item, since one merge consumes two of it.
        // The second icon is dimmed when fewer than two are owned.
        iconBase = BiscuitImage.instance.getIconPoolMarketCategory();
        iconBase.mButton.setTouchable(Touchable.disabled);
        iconBase.mButton.setVisible(true);

        iconBase2 = BiscuitImage.instance.getIconPoolMarketCategory();
        iconBase2.mButton.setTouchable(Touchable.disabled);
        iconBase2.mButton.setVisible(true);

        // Each cell is sized from the icon button's own width and height.
        table1.add(iconBase.mButton).width(iconBase.mButton.getWidth()).height(iconBase.mButton.getHeight());
        table2.add(iconBase2.mButton).width(iconBase2.mButton.getWidth()).height(iconBase2.mButton.getHeight());
        BiscuitImage.iconClear(iconBase.mButton);
        BiscuitImage.iconClear(iconBase2.mButton);

        Button panelSelectItem = (Button)UILib.instance.getActor( panelItem, "pnlSelectItem");

        ScrollPane spane = (ScrollPane)UILib.instance.getActor( panelSelectItem, "ScrollPane");
        tableItems = (Table)UILib.instance.getActor( spane, "Table");

        // Horizontal scrolling stays enabled and vertical scrolling is disabled, so the item row
        // scrolls sideways only.
        spane.setScrollingDisabled(false, true);
        spane.setSmoothScrolling(true);

        tableItems.align(Align.topLeft);
        tableItems.clear();

        Button panelItemTarget = (Button)UILib.instance.getActor( panelMerge, "pnlTargetItem");
        Table tableTarget = (Table)UILib.instance.getActor( panelItemTarget, "Table");
        itemNameTarget = (Label)UILib.instance.getActor( panelItemTarget, "lblItemName");
        itemNameTarget.setText("");

        iconReward = BiscuitImage.instance.getIconPoolMarketCategory();
        iconReward.mButton.setTouchable(Touchable.disabled);
        iconReward.mButton.setVisible(true);

        tableTarget.add(iconReward.mButton).width(iconReward.mButton.getWidth()).height(iconReward.mButton.getHeight());
        BiscuitImage.iconClear(iconReward.mButton);

        buttonMerge = (Button)UILib.instance.getActor( panelMerge, "btnMerge");
        buttonMerge.addListener(this);

        buttonMerge10 = (Button)UILib.instance.getActor( panelMerge, "btnMerge10");
        buttonMerge10.addListener(this);

        // The price labels are children of the merge buttons, so each cost is drawn on its own
        // button.
        labelPrice = (Label)UILib.instance.getActor( buttonMerge, "lblPrice");
        labelPrice.setText("0");

        labelPrice10 = (Label)UILib.instance.getActor( buttonMerge10, "lblPrice10");
        labelPrice10.setText("0");
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onModalCompleted(IForm dialogform) {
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
    public void onConfirmDialog(int actorid, int which) {
        // A which value of -2 is taken as the cancel answer, and nothing is sent.
        if( which == -2 )
            return;

        if( actorid == 1001 || actorid == 1002) {
            // selected is -1 until an item is chosen, and reset puts it back to -1, so a confirm
            // with no selection sends nothing.
            if( selected < 0 )
                return;

            MergeItem mitem = arrayMerge.get(selected);
            NetUtil.instance.sendMERGE( mitem.base, (actorid==1002) ? 10: 1);
        }
    }

    @Override
    public void onInputDialog(int actorid, int which, String text) {

    }

    @Override
    public void changed(ChangeListener.ChangeEvent event, Actor actor) {
        // The specific buttons are tested first because they are Buttons too. Otherwise a click on
        // close or merge would fall into the item-selection branch.
        if( actor == buttonClose ) {
            hide();
        }
        else
        if( actor == buttonMerge ) {
            SogonSogonApp.instance.showConfirmDialogBox2( this, 1001, "Confirmation", SimpleString.instance.getString("SS_CONF"),
                    "OK", "cancel");
        }
        else
        if( actor == buttonMerge10 ) {
            SogonSogonApp.instance.showConfirmDialogBox2( this, 1002, "Confirmation", SimpleString.instance.getString("SS_CONF"),
                    "OK", "cancel");
        }
        else
        if( actor instanceof Button) {
            Button button = (Button)actor;
            // Only a change to the checked state selects an item. A button that becomes unchecked,
            // such as the previous selection cleared in updateSelectedIcon, is ignored.
            if( button.isChecked())
            {
                // Finds the item's index with equals, which falls back to object identity for
                // Button. An actor not in the list gives -1 and is ignored.
                int nPos = arrayButton.indexOf(button, false);
                if( nPos >= 0 )
                    updateSelectedIcon(nPos);
            }
        }
    }

    /**
     * Index into both arrayButton and arrayMerge for the current selection, or -1 for none.
     */
    int selected = -1;

    private void updateSelectedIcon( int npos) {
        // uncheck other button
        if( selected >= 0 ) {
            // The old button is unchecked and re-enabled. The new one is disabled, so clicking it
            // again cannot re-run the selection.
            Button selectedButton = arrayButton.get(selected);
            selectedButton.setChecked(false);
            selectedButton.setDisabled(false);
        }

        // right panel
        Button button = arrayButton.get(npos);
        button.setDisabled(true);
        MergeItem mitem = arrayMerge.get(npos);

        ItemTable.ItemData itemdataSrc = ItemTable.instance.get(mitem.base);
        ItemTable.ItemData itemdataTgt = ItemTable.instance.get(mitem.target);

        BiscuitImage.iconSetImage(iconBase.mButton, itemdataSrc, itemdataSrc.color, 1,false, false,0);
        BiscuitImage.iconSetImage(iconBase2.mButton, itemdataSrc, itemdataSrc.color, 1,false, false,0);
        BiscuitImage.iconSetImage(iconReward.mButton, itemdataTgt, itemdataTgt.color, 1,false, false,0);

        // A merge needs two of the base item, and ten merges need 20. For example, have 7 enables
        // the single merge only, while have 20 enables both buttons.
        if( mitem.have < 2 ) {
            iconBase2.drawDark();
            iconReward.drawDark();
            buttonMerge.setDisabled(true);
            buttonMerge10.setDisabled(true);
        }
        else {
            iconBase2.drawWhite();
            iconReward.drawWhite();
            buttonMerge.setDisabled(false);
            if( mitem.have < 20 )
                buttonMerge10.setDisabled(true);
            else
                buttonMerge10.setDisabled(false);
        }

        itemName.setText(itemdataSrc.name);
        itemNameTarget.setText(itemdataTgt.name);

        labelPrice.setText(String.valueOf(mitem.cost));
        // The ten-merge price is shown as ten times the unit cost; a cost of 150 shows 1500.
        labelPrice10.setText(String.valueOf(mitem.cost*10));

        // Assigned last, so the uncheck block above still used the previous index.
        selected = npos;
    }

    /**
     * One parsed record: the source item key, the result item key, the unit cost and the owned
     * count.
     */
    class MergeItem {
        public String   base;
        public String   target;
        public int      cost;
        public int      have;

        public MergeItem(String _base, String _target, int _cost, int _have )
        {
            base = _base;
            target = _target;
            cost = _cost;
            have = _have;
        }
    }

    /**
     * Returns the form to its no-selection state: the icons are blank, the list is empty, the
     * texts are cleared and both merge buttons are disabled.
     */
    void reset() {
        BiscuitImage.iconClear(iconBase.mButton);
        BiscuitImage.iconClear(iconBase2.mButton);
        BiscuitImage.iconClear(iconReward.mButton);

        tableItems.clear();

        itemName.setText("");
        itemNameTarget.setText("");

        labelPrice.setText("0");
        labelPrice10.setText("0");
        buttonMerge.setDisabled(true);
        buttonMerge10.setDisabled(true);

        arrayButton.clear();
        arrayMerge.clear();

        selected = -1;
    }

    public void setData(String datas) {
        // base:target:cost:have,base:target:cost:have,
        reset();

        // Example input "A:B:100:5,C:D:200:30". Empty tokens, such as one after a trailing comma,
        // are skipped below.
        String[] items = ParseUtil.getTokens( datas, ",");

        if( items.length < 1 )
            return;

        for( int i=0; i < items.length; i++) {
            if( items[i].isEmpty() )
                continue;

            String[] initem = ParseUtil.getTokens( items[i], ":");
            // Records with fewer than four fields are dropped. Any extra fields are ignored.
            if( initem.length < 4 )
                continue;

            Button aButton = BiscuitImage.instance.getIconPoolMarketCategory().mButton;
            // Unlike the detail-panel icons, list icons accept touches and report to this form's
            // changed.
            aButton.setTouchable(Touchable.enabled);
            aButton.setVisible(true);
            aButton.addListener(this);

            ItemTable.ItemData itemdata = ItemTable.instance.get( initem[0]);
            // The owned count is both drawn on the icon and stored as have for the enable rules.
            int count = ParseUtil.toInt( initem[3]);

            BiscuitImage.iconSetImage(aButton, itemdata, itemdata.color,
                    count, false, false,0);

            tableItems.add(aButton).width(aButton.getWidth()).height(aButton.getHeight()).pad(1);

            int cost = ParseUtil.toInt( initem[2]);
            MergeItem mitem = new MergeItem( initem[0], initem[1], cost, count );

            // Appended to both lists in the same step, which keeps button and record indices
            // aligned.
            arrayButton.add(aButton);
            arrayMerge.add(mitem);
        }
    }
}
