/*
 * Builds a modal window where the player registers one item at auction, choosing the cost with
 * three toggle buttons instead of a number dialog. onCreate wires the close, add and cost buttons
 * and sets a default time of 10, while setValue sets the time from the caller and fills the
 * scrollable grid with icons for the parsed items. Picking a slot enables add, add opens a confirm
 * dialog with id 1001, and a positive answer sends the registration with a count of 1 and hides
 * the window. mUserItemSlots and mUserItems stay parallel, since they are filled and cleared
 * together.
 */
package com.prinolor.biscuit;

import com.prinolor.SimpleString;
import com.prinolor.SogonSogonApp;
import com.prinolor.avatar.HaveItem;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.ConfirmDialogForm;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.tables.ItemTable;
import com.prinolor.tables.StringTable;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.StringUtil;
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

public class AuctionAddUserForm extends BiscuitForm {
    /**
     * Set by the constructor so other code can reach the form.
     */
    public static AuctionAddUserForm instance = null;

    private Button mWindow = null;
    private Button mCloseButton = null;

    private Array<Button> mUserItemSlots = new Array<Button>();
    private Array<HaveItem> mUserItems = new Array<HaveItem>();
    private Table mUserItemTable;

    private Label mLabelItemName = null;

    private Button mButtonAdd = null;

    private Button mSelectedSlot = null;

    /**
     * mCostType is set only to 0, 1 or 2 by the cost buttons and indexes aStringItem; mTime is
     * shown in labelTime and sent with the registration.
     */
    private int mCostType;
    private int mTime;

    /**
     * Display names for cost types 0, 1 and 2, used in the confirmation text.
     */
    private String[] aStringItem = new String[3];

    private Button buttonGold;
    private Button buttonHt1;
    private Button buttonHt2;
    private ButtonGroup<Button> buttonGroup = null;
    private Label labelTime = null;

    public AuctionAddUserForm() {
        instance = this;
    }

    @Override
    public void onCreate() {
        mWindow = (Button)UILib.instance.getActor("nwAuctionAddUser", false);
        if(mWindow!=null){
            mCloseButton = (Button)UILib.instance.getActor(mWindow, "btnClose");
            mCloseButton.addListener(this);

            Button panelInven = (Button)UILib.instance.getActor(mWindow, "pnlInven");
            Button panelItemList = (Button)UILib.instance.getActor(panelInven, "pnlItemList");
            mLabelItemName = (Label)UILib.instance.getActor(panelInven, "lblItemName");

            Button panelType = (Button)UILib.instance.getActor(panelInven, "pnlType");
            buttonGold = (Button) UILib.instance.getActor(panelType, "btnGold");
            buttonHt1 = (Button) UILib.instance.getActor(panelType, "btnHt1");
            buttonHt2 = (Button) UILib.instance.getActor(panelType, "btnHt2");
            // The group allows at most one checked cost button; gold starts checked, matching cost
            // type 0, which reset also restores.
            buttonGroup = new ButtonGroup<>(buttonGold, buttonHt1, buttonHt2);
            buttonGroup.uncheckAll();
            buttonGold.setChecked(true);
            buttonGroup.setMaxCheckCount(1);
            buttonGold.addListener(this);
            buttonHt1.addListener(this);
            buttonHt2.addListener(this);

            mButtonAdd = (Button)UILib.instance.getActor(panelInven, "btnAdd");
            mButtonAdd.addListener(this);

            ScrollPane itemScrollPane = (ScrollPane)UILib.instance.getActor(panelItemList, "ScrollPane");
            itemScrollPane.setCancelTouchFocus(true);
            itemScrollPane.setScrollingDisabled(true, false);
            itemScrollPane.setSmoothScrolling(false);

            mUserItemTable = (Table)UILib.instance.getActor(itemScrollPane, "Table");
            mUserItemTable.align(Align.topLeft);

            Button panelTime = (Button)UILib.instance.getActor(panelInven, "pnlTime");
            labelTime = (Label)UILib.instance.getActor(panelTime, "lblTime");
            // The label default of 10 mirrors mTime below; setValue replaces both.
            labelTime.setText("10");

            aStringItem[0] = SimpleString.instance.getString("SS_GOLD");
            aStringItem[1] = SimpleString.instance.getString("SS_HEART");
            aStringItem[2] = SimpleString.instance.getString("SS_CLOVER");

            mTime = 10;
        }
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
        // Any answer other than -2 goes ahead, and only the add dialog's id 1001 is acted on.
        if(which!=-2) {
            if(actorid==1001) {
                if(mSelectedSlot!=null) {
                    int npos = mUserItemSlots.indexOf(mSelectedSlot, false);
                    if (npos>=0) {
                        Button btn = mUserItemSlots.get(npos);
                        if (btn != null) {
                            // Disables the chosen slot so it cannot be picked again before the
                            // window closes.
                            btn.setDisabled(true);
                        }

                        HaveItem haveitem = mUserItems.get(npos);
                        // Count is fixed at 1 and the trailing argument at 0; only the slot, cost
                        // type and time vary.
                        NetUtil.instance.sendAuctReg(haveitem.slot, mCostType, 1, mTime, 0);
                    }
                    hide();
                }
            }
        }
    }

    /**
     * Keeps one slot selected: the previous slot is re-enabled and unchecked, and the new one is
     * disabled so clicking it again fires nothing.
     */
    void selectSlot(Button slot) {
        if (mSelectedSlot != null) {
            mSelectedSlot.setDisabled(false);
            mSelectedSlot.setChecked(false);
        }
        slot.setDisabled(true);
        mSelectedSlot = slot;
    }

    @Override
    public void changed(ChangeListener.ChangeEvent event, Actor actor) {
        // Any change that leaves a Button unchecked is ignored, which drops the uncheck that
        // selectSlot applies to the old slot, the group's uncheck of the old cost button, and the
        // self-unchecks below.
        if (actor instanceof Button) {
            Button btn = (Button)actor;
            if (btn.isChecked() == false) { return; }
        }

        if(actor==mCloseButton)
        {
            // Close and add uncheck themselves so they can be pressed again; that uncheck
            // re-enters changed and stops at the early return.
            mCloseButton.setChecked(false);
            hide();
        }
        else if (actor == buttonGold) {
            // The cost buttons map straight to indices 0, 1 and 2 of aStringItem, so the index
            // used when building the confirmation text is always in range.
            mCostType = 0;
        }
        else if (actor == buttonHt1) {
            mCostType = 1;
        }
        else if (actor == buttonHt2) {
            mCostType = 2;
        }
        else if (actor == mButtonAdd) {
            mButtonAdd.setChecked(false);
            if (mSelectedSlot != null) {
                int npos = mUserItemSlots.indexOf(mSelectedSlot, false);
                if (npos >= 0) {
                    String text;
                    HaveItem haveitem = mUserItems.get(npos);
                    if (haveitem != null) {
                        StringBuilder sb = new StringBuilder();
                        // AUCTION_REG000 is decoded into sb first; the format then receives the
                        // item name, count 1 and the cost type name.
                        StringUtil.decodeString(StringTable.instance.getText("AUCTION_REG000"), sb);

                        text = String.format(sb.toString(), mLabelItemName.getText(), 1, aStringItem[mCostType]);
                        ConfirmDialogForm.instance.showConfirmDialog(this, 1001, "Confirm", text, "yes", "no");
                    }
                }
            }
        }
        else if (actor instanceof Button) {
            Button btn = (Button) actor;
            int npos = mUserItemSlots.indexOf(btn, false);
            // No isChecked test is needed here because the early return already let only checked
            // buttons through.
            if (npos >= 0) {
                selectSlot(btn);

                HaveItem haveitem = mUserItems.get(npos);
                if (haveitem!=null) {
                    ItemTable.ItemData itemdata = ItemTable.instance.get(haveitem.code);
                    if (itemdata != null) {
                        // The name comes from ItemTable by item code; a null item or an unknown
                        // code blanks the label.
                        mLabelItemName.setText(itemdata.name);
                    } else {
                        mLabelItemName.setText("");
                    }
                } else {
                    mLabelItemName.setText("");
                }

                if (mButtonAdd.isDisabled()) {
                    mButtonAdd.setDisabled(false);
                }
            }
        }
    }

    private void reset() {
        // Checking gold through the group unchecks the other cost buttons, so mCostType and the
        // buttons agree again.
        mCostType = 0;
        buttonGold.setChecked(true);
        mLabelItemName.setText("");
        mButtonAdd.setDisabled(true);

        mUserItemSlots.clear();
        mUserItems.clear();
        mUserItemTable.clear();
    }

    public void setValue(int nTimeMin, String itemstr) {
        reset();

        mTime = nTimeMin;

        labelTime.setText(String.valueOf(mTime));
        mButtonAdd.setDisabled(true);

        int wc;
        int ic = 0;

        // Row width depends on UI mode: 4 icons in SD mode, otherwise 5, so in the second case
        // row() runs after the 5th and 10th icon.
        if (SogonSogonApp.instance.uiMode == SogonSogonApp.eUIMODE.SD) {
            wc = 4;
        }
        else {
            wc = 5;
        }

        String[] items = ParseUtil.getTokens(itemstr, ",");
        for(int i=0; i<items.length; i++) {
            String iteminfo[] = ParseUtil.getTokens(items[i], ":");

            // Besides needing five fields, an entry whose third field starts with "0" is skipped,
            // for example one where that field is "05".
            if (iteminfo.length >= 5 && !iteminfo[2].startsWith("0")) {
                HaveItem haveitem = new HaveItem();
                haveitem.set(items[i]);

                ItemTable.ItemData itemdata = ItemTable.instance.get(haveitem.code);
                Button aButton;

                // The icon kind depends only on isSimple here; simple items use the simple icon
                // pool and the rest a complex icon with their option values.
                if (haveitem.isSimple()) {
                    CommonIconSimple sIcon = BiscuitImage.instance.getIconPoolMarketCategory();
                    sIcon.drawIconSimple(itemdata, haveitem.color, haveitem.count, false);
                    aButton = sIcon.mButton;
                }
                else {
                    CommonIconComplex cIcon = BiscuitImage.instance.getIconPool();
                    cIcon.drawIconOption(itemdata, haveitem.color, haveitem.count, false, haveitem.topt==2, 0, haveitem.opt1, haveitem.nopt1, haveitem.opt2, haveitem.nopt2);
                    aButton = cIcon.mButton;
                }

                aButton.setVisible(true);
                // This form listens to each slot, so clicks arrive in the last branch of changed.
                aButton.addListener(this);

                mUserItemSlots.add(aButton);
                mUserItems.add(haveitem);

                // Each cell is sized to its button so the grid matches the icon size.
                mUserItemTable.add(aButton).width(aButton.getWidth()).height(aButton.getHeight());

                ic++;
                if (ic % wc == 0 ) {
                    mUserItemTable.row();
                }
            }
        }
    }
}
