/*
 * Builds a modal window for registering one of the player's items at auction with a chosen cost
 * type, start count and time. onCreate finds the widgets by name and makes this form their
 * listener, and setValue seeds the three numbers and fills a scrollable grid with one icon button
 * per parsed item. Clicking a slot selects it and enables the add button, while the three edit
 * buttons open NumberInputForm, whose result returns through onModalCompleted. Add opens a confirm
 * dialog with id 1001, and a positive answer in onConfirmDialog sends the registration and hides
 * the window.
 */
package com.prinolor.biscuit;

import com.prinolor.SimpleString;
import com.prinolor.avatar.HaveItem;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.NumberInputForm;
import com.prinolor.scenes.common.ConfirmDialogForm;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.tables.ItemTable;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class AuctionAddForm extends BiscuitForm {
    /**
     * Set by the constructor so other code can reach the form, the same way this class reaches
     * NumberInputForm and ConfirmDialogForm.
     */
    public static AuctionAddForm instance = null;

    private Button mWindow = null;
    private Button mCloseButton = null;

    /**
     * Kept parallel to mUserItems: setValue appends a button and its item together and reset
     * clears both, so index n in one list matches index n in the other.
     */
    private Array<Button> mUserItemSlots = new Array<Button>();
    private Array<HaveItem> mUserItems = new Array<HaveItem>();
    private Table mUserItemTable;

    private Label mLabelItemName = null;
    private Label mLabelType = null;
    private Label mLabelStart = null;
    private Label mLabelTime = null;

    private Button mButtonAdd = null;
    private Button mButtonEditType = null;
    private Button mButtonEditStart = null;
    private Button mButtonEditTime = null;

    /**
     * Null until a checked slot is clicked; changed and onConfirmDialog look it up in
     * mUserItemSlots to find its item.
     */
    private Button mSelectedSlot = null;

    /**
     * Index into aStringItem. setTextType shows it only for 0..7, and the add step replaces the
     * confirmation with an error dialog when it is 8 or more.
     */
    private int mCostType;
    private int mCount;
    private int mTime;

    // Display names of the cost types, indexed by mCostType
    private String[] aStringItem = new String[8];

    public AuctionAddForm() {
        instance = this;
    }

    @Override
    public void onCreate() {
        // Every later lookup depends on this window being found; when it is not, all widget fields
        // stay null.
        mWindow = (Button)UILib.instance.getActor("nwAuctionAdd", false);
        if(mWindow!=null){
            mCloseButton = (Button)UILib.instance.getActor(mWindow, "btnClose");
            mCloseButton.addListener(this);

            Button panelInven = (Button)UILib.instance.getActor(mWindow, "pnlInven");
            Button panelItemList = (Button)UILib.instance.getActor(panelInven, "pnlItemList");
            mLabelItemName = (Label)UILib.instance.getActor(panelInven, "lblItemName");
            mLabelType = (Label)UILib.instance.getActor(panelInven, "lblType");
            mLabelStart = (Label)UILib.instance.getActor(panelInven, "lblStart");
            mLabelTime = (Label)UILib.instance.getActor(panelInven, "lblTime");

            mButtonAdd = (Button)UILib.instance.getActor(panelInven, "btnAdd");
            mButtonAdd.addListener(this);
            mButtonEditType = (Button)UILib.instance.getActor(panelInven, "btnEditType");
            mButtonEditType.addListener(this);
            mButtonEditStart = (Button)UILib.instance.getActor(panelInven, "btnEditStart");
            mButtonEditStart.addListener(this);
            mButtonEditTime = (Button)UILib.instance.getActor(panelInven, "btnEditTime");
            mButtonEditTime.addListener(this);

            ScrollPane itemScrollPane = (ScrollPane)UILib.instance.getActor(panelItemList, "ScrollPane");
            // Scrolling is vertical only, and a drag that starts a scroll cancels touch focus on
            // the slot under the finger.
            itemScrollPane.setCancelTouchFocus(true);
            itemScrollPane.setScrollingDisabled(true, false);
            itemScrollPane.setSmoothScrolling(false);

            mUserItemTable = (Table)UILib.instance.getActor(itemScrollPane, "Table");
            // Anchors the grid top-left so a partly filled last row starts at the left edge.
            mUserItemTable.align(Align.topLeft);

            aStringItem[0] = SimpleString.instance.getString("SS_GOLD");
            aStringItem[1] = SimpleString.instance.getString("SS_HEART");
            aStringItem[2] = SimpleString.instance.getString("SS_CLOVER");
            aStringItem[3] = SimpleString.instance.getString("SS_DIAMOND");
            aStringItem[4] = SimpleString.instance.getString("SS_SPADE");
            aStringItem[5] = "<!ERR!>";
            aStringItem[6] = "<!ERR!>";
            aStringItem[7] = SimpleString.instance.getString("SS_STAR");
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void show() {
        // Dims the game screen before raising the window; hide undoes the two steps in the
        // opposite order.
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
        // All three edit buttons share this callback, so the event actor saved by showModal tells
        // which value the number belongs to.
        if(dialogform instanceof NumberInputForm) {
            int value = NumberInputForm.instance.getValue();
            Actor actor = NumberInputForm.instance.getEventActor();

            if(actor==mButtonEditType) {
                mCostType = value;
            }
            else if(actor==mButtonEditStart) {
                mCount = value;
            }
            else if(actor==mButtonEditTime) {
                mTime = value;
            }
            // All three labels are refreshed, not only the edited one; a cost type outside 0..7
            // leaves the type label showing its old text.
            setTextType();
            mLabelStart.setText(String.valueOf(mCount));
            mLabelTime.setText(String.valueOf(mTime));
        }
    }

    @Override
    public void onInputDialog(int actorid, int which, String text) {

    }

    @Override
    public void onConfirmDialog(int actorid, int which) {
        // Any answer other than -2 goes ahead, but only dialog id 1001 from the add button is
        // acted on, so the error dialog with id 999 does nothing here.
        if(which!=-2) {
            if(actorid==1001) {
                if(mSelectedSlot!=null) {
                    // The button's position in the slot list picks the matching HaveItem from the
                    // parallel list.
                    int npos = mUserItemSlots.indexOf(mSelectedSlot, false);
                    if (npos>=0) {
                        Button btn = mUserItemSlots.get(npos);
                        if (btn != null) {
                            // Disables the slot so it cannot be picked again before the window
                            // closes.
                            btn.setDisabled(true);
                        }

                        HaveItem haveitem = mUserItems.get(npos);
                        // Sends the item's inventory slot with the current cost type, count and
                        // time; the trailing constant is passed unchanged.
                        NetUtil.instance.sendAuctReg(haveitem.slot, mCostType, mCount, mTime, 7747);
                    }
                    // Hides the window whenever a slot was selected, even if that button is no
                    // longer in the list.
                    hide();
                }
            }
        }
    }


    /**
     * Only one slot stays checked: the previous one is re-enabled and unchecked before the new one
     * is remembered. The chosen slot is disabled so clicking it again fires nothing.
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
        // Dispatch compares the source actor with each known button; any other Button falls
        // through to the last branch and is treated as a possible item slot.
        if(actor==mCloseButton)
        {
            hide();
        }
        else if(actor==mButtonEditType) {
            // Seeds the number dialog with the current value and passes the button, which
            // onModalCompleted uses to route the result.
            NumberInputForm.instance.setValue(mCostType);
            NumberInputForm.instance.showModal(this, mButtonEditType);
        }
        else if(actor==mButtonEditStart) {
            NumberInputForm.instance.setValue(mCount);
            NumberInputForm.instance.showModal(this, mButtonEditStart);
        }
        else if(actor==mButtonEditTime) {
            NumberInputForm.instance.setValue(mTime);
            NumberInputForm.instance.showModal(this, mButtonEditTime);
        }
        else if (actor == mButtonAdd) {
            if (mSelectedSlot != null) {
                int npos = mUserItemSlots.indexOf(mSelectedSlot, false);
                if (npos >= 0) {
                    String text;
                    HaveItem haveitem = mUserItems.get(npos);
                    if (haveitem != null) {
                        // Example: mCostType 9 shows the "ItemType Error" dialog, while 3 fills
                        // the confirmation with the SS_DIAMOND text.
                        if(mCostType>=aStringItem.length) {
                            ConfirmDialogForm.instance.showConfirmDialog(this, 999, "Error", "ItemType Error", "yes", "");
                        }
                        else {
                            // FMT_AUCTGM receives item name, item count, cost type name, start
                            // count and time, in that order.
                            text = String.format(SimpleString.instance.getString("FMT_AUCTGM"),
                                    mLabelItemName.getText(), haveitem.count, aStringItem[mCostType], mCount, mTime);

                            ConfirmDialogForm.instance.showConfirmDialog(this, 1001, "Confirm", text, "yes", "no");
                        }
                    }
                }
            }
        }
        else if (actor instanceof Button) {
            Button btn = (Button) actor;
            int npos = mUserItemSlots.indexOf(btn, false);
            // The uncheck that selectSlot applies to the previous slot also reaches this branch,
            // and the isChecked test ignores it, so only a newly checked slot is selected.
            if (npos >= 0 && btn.isChecked()) {
                selectSlot(btn);

                HaveItem haveitem = mUserItems.get(npos);
                if (haveitem!=null) {
                    // The name comes from ItemTable by item code; a null item or an unknown code
                    // blanks the label.
                    ItemTable.ItemData itemdata = ItemTable.instance.get(haveitem.code);
                    if (itemdata != null) {
                        mLabelItemName.setText(itemdata.name);
                    } else {
                        mLabelItemName.setText("");
                    }
                } else {
                    mLabelItemName.setText("");
                }

                // Add becomes usable only after a slot is chosen; reset and setValue both disable
                // it.
                mButtonAdd.setDisabled(false);
            }
        }
    }

    /**
     * Example: 4 shows the SS_SPADE text followed by 4 in the label; values outside 0..7 leave the
     * label unchanged.
     */
    private void setTextType() {
        if(mCostType >=0 && mCostType <= 7) {
            mLabelType.setText(String.format("(%s) %d", aStringItem[mCostType], mCostType));
        }
    }

    /**
     * Sets defaults of cost type 1, count 1 and time 10, disables add, then empties both lists and
     * the grid; setValue overwrites the three numbers right after.
     */
    private void reset() {
        mCostType = 1;
        mCount = 1;
        mTime = 10;
        setTextType();
        mLabelStart.setText(String.valueOf(mCount));
        mLabelTime.setText(String.valueOf(mTime));
        mButtonAdd.setDisabled(true);

        mUserItemSlots.clear();
        mUserItems.clear();
        mUserItemTable.clear();
    }

    public void setValue(int nCostType, int nCount, int nTime, String itemstr) {
        reset();

        mCostType = nCostType;
        mCount = nCount;
        mTime = nTime;
        setTextType();
        mLabelStart.setText(String.valueOf(mCount));
        mLabelTime.setText(String.valueOf(mTime));
        mButtonAdd.setDisabled(true);

        int wc;
        int ic = 0;

        // Four icons per row: ic counts placed icons and row() runs after the 4th, 8th and so on,
        // so icon 5 starts the second row.
        wc = 4;

        // itemstr holds comma-separated entries, each with colon-separated fields; entries with
        // fewer than five fields are skipped, and HaveItem.set parses the whole entry.
        String[] items = ParseUtil.getTokens(itemstr, ",");
        for(int i=0; i<items.length; i++) {
            String iteminfo[] = ParseUtil.getTokens(items[i], ":");

            if (iteminfo.length >= 5) {
                HaveItem haveitem = new HaveItem();
                haveitem.set(items[i]);

                ItemTable.ItemData itemdata = ItemTable.instance.get(haveitem.code);
                // Codes unknown to ItemTable are dropped without taking a grid cell, so ic counts
                // only the icons that are shown.
                if (itemdata == null) {
                    continue;
                }
                Button aButton;

                // Simple non-cash items use the simple icon pool; all others get a complex icon
                // drawn with their option values.
                if (itemdata.cashItem==false && haveitem.isSimple()) {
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
                // This form listens to each slot, so clicks on it arrive in the last branch of
                // changed.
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
