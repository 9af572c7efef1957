/*
 * Runs the shop window: a shop's item list filtered by category tabs, a detail panel for the
 * selected item, an avatar or scene preview, and a cart of up to five entries that is bought,
 * gifted or sold through network requests. setShopInfo and setShopSellItems or setShopBuyItems
 * fill the shop state, show builds fresh preview objects, and updateUI rebuilds tabs, item grid,
 * details and cart. Button input arrives in changed(), which routes item and cart slot toggles to
 * changeSelectedSlot; unchecking the selected slot is what adds it to or removes it from the cart.
 * mShopItems is the shared store, and the slot info lists hold indexes into it that must be
 * rebuilt whenever it changes.
 */
package com.prinolor.scenes.shop;

import com.prinolor.SimpleString;
import com.prinolor.SogonSogonApp;
import com.prinolor.avatar.AvatarObject;
import com.prinolor.avatar.EquipItem;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.avatar.ShopItem;
import com.prinolor.avatar.UISceneObject;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.biscuit.CommonIconComplex;
import com.prinolor.biscuit.CommonIconMid;
import com.prinolor.common.ARAConst;
import com.prinolor.common.eAction;
import com.prinolor.common.eDirection;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.FriendsForm;
import com.prinolor.scenes.SceneManager;
import com.prinolor.scenes.SelectFriendForm;
import com.prinolor.scenes.common.ConfirmDialogForm;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.items.ItemDetailView;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.tables.ItemTable;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Scaling;

/**
 * Acts as a ChangeListener on its own buttons, so the single changed() method handles every click
 * registered with it.
 */
public class ShopForm extends ChangeListener implements IForm {
  public static ShopForm instance = null;

  /**
   * Exposes this object through the static instance field; constructing another form replaces the
   * reference.
   */
  public ShopForm() {
    instance = this;
  }

  /**
   * Shop number sent with every buy, sell and gift request; mValidCode is sent only with buy and
   * gift.
   */
  private int mShopNo = 0;
  private int mValidCode = 0;
  /**
   * mSellShop true means the shop sells to the player (title ITEMSHOP, buy and gift buttons);
   * false means the player resells items (title RESELL, sell button). Stock is tracked and
   * decremented only when mMyShop is true or mSellShop is false.
   */
  private boolean mMyShop = true;
  private boolean mSellShop = true;

  private Button mWindow = null;
  private Button mCloseButton = null;
  private Label labelTitle = null;

  private Button mAvatarView = null;
  private Button mNudeButton = null;
  private Button mResetButton = null;
  private Button mZoomInButton = null;
  private Button mZoomOutButton = null;
  private Image mAvatarImage = null;

  private Button mItemView = null;
  private Button mItemPanel = null;
  private ScrollPane mItemScrollPane = null;
  private Table mItemTable = null;
  /**
   * mItemSlots and mItemSlotInfos run in parallel: grid slot i shows
   * mShopItems.get(mItemSlotInfos.get(i)), which is how changed() maps a tapped button back to its
   * ShopData.
   */
  private Array<Button> mItemSlots = new Array<Button>();
  private IntArray mItemSlotInfos = new IntArray();
  private Table mTabTable = null;
  /**
   * Tab buttons in the order of the names looked up in onCreate, so index 0 is tabAll; filterTab
   * returns indexes into this array.
   */
  private Array<Button> mTabButtons = new Array<Button>();

  private Button mDetailView = null;
  private Button mNoSelectPanel = null;
  private Button mDetailPanel = null;
  private Label mDetailNameLabel = null;
  private Button mDetailLimitLevelPanel = null;
  private Label mDetailSetLabel = null;
  private NumberImage mDetailLimitLevelImage = null;
  private Table mDetailTable = null;
  private Button mDetailMoneyPanel = null;
  private NumberImage mDetailMoneyImage = null;
  private Button buttonItemDetail = null;
  /**
   * Heart panels, icons and numbers are filled from index 0 upward with only the nonzero heart
   * costs of the selected item, so index k is not tied to heart type k.
   */
  private Button[] mDetailHeartPanels = new Button[ARAConst.heartCountMax];
  private Image[] mDetailHeartIcons = new Image[ARAConst.heartCountMax];
  private NumberImage[] mDetailHeartImages = new NumberImage[ARAConst.heartCountMax];

  private boolean isCashShop = false;
  private Button mAddCartPanel = null;
  private Button mAddCartButton = null;
  private Button mDelCartPanel = null;
  private Button mDelCartButton = null;

  private Button mCartView = null;
  private ScrollPane mCartScrollPane = null;
  private Table mCartTable = null;
  private Button mCartSlot = null;
  private Array<Button> mCartSlots = new Array<Button>();
  /**
   * Cart entries as indexes into mShopItems, each index at most once and at most five entries;
   * mCartSlots holds the matching icon buttons in the same order, so a cart slot's position also
   * indexes this list.
   */
  private IntArray mCartSlotInfos = new IntArray();
  private NumberImage mCartMoneyImage = null;
  private NumberImage[] mCartHeartImages = new NumberImage[ARAConst.heartCountMax];
  private Button mCartBuyButton = null;
  private Button mCartGiftButton = null;
  private Button mCartSellButton = null;

  private Button panel100 = null;
  private Button buttonCartIn10 = null;
  private Button buttonCartIn100 = null;
  /**
   * Whether the 10 and 100 quantity panel is shown; a long press on the add button toggles it and
   * show() resets it to hidden.
   */
  private boolean visiblePanel100 = false;

  private Array<ShopData> mShopItems = new Array<ShopData>();
  /**
   * The selection is a slot button from either the item grid or the cart plus its ShopData; both
   * are set and cleared together, and a cart selection is recognised by mSelectedSlot being in
   * mCartSlots.
   */
  private ShopData mSelectedShopData = null;
  private Button mSelectedSlot = null;
  /**
   * Checked tab; updateItemUI shows every item when it is tab 0, otherwise only items whose
   * filterTab index picks this button.
   */
  private Button mSelectedTab = null;

  private AvatarObject mAvatarObject = null;
  private UISceneObject mUISceneObject = null;
  /**
   * mZoomValue is passed as drawScale when rendering the preview; the zoom-in button lowers it
   * toward mZoomMax and the zoom-out button raises it toward mZoomMin, in steps of 0.1.
   */
  private float mZoomValue = 0.5f;
  private float mZoomMax = 0.32f;
  private float mZoomMin = 1.0f;

  /**
   * Copy of the player's 'H' body item taken in updateAvatarUI; removing a previewed body item
   * restores this code and color to the avatar.
   */
  private EquipItem mDefaultHairItem = new EquipItem();

  /**
   * Quantity the next add or remove applies; set to 1, 10 or 100 by the cart buttons just before
   * the selected slot is unchecked, and reset to 1 after each toggle in changeSelectedSlot and in
   * updateUI.
   */
  private int mWantCount = 0;

  private Button mPanelLimit = null;
  private NumberImage mNumberLimit = null;
  /**
   * When set, the detail panel shows no price or hearts, cart totals show 0, and no buy, gift or
   * sell button appears.
   */
  private boolean isEyeShop = false;
  
  @Override
  public void onCreate() {
    // Preview zoom range depends on the UI mode: SD starts at 0.7 and clamps between 0.6 and 1.0,
    // the other modes start at 0.5 and clamp between 0.32 and 1.0.
    switch(SogonSogonApp.instance.uiMode) {
    case SD:
      mZoomValue = 0.7f;
      mZoomMax = 0.6f;
      mZoomMin = 1.0f;
      break;
    case HD:
    case FHD:
      mZoomValue = 0.5f;
      mZoomMax = 0.32f;
      mZoomMin = 1.0f;
      break;
    default:
      mZoomValue = 0.5f;
      mZoomMax = 0.32f;
      mZoomMin = 1.0f;
      break;
    }

    // Widgets come from a prebuilt layout looked up by name; the widget fields used by every later
    // method are bound here, so onCreate must run first.
    mWindow = (Button)UILib.instance.getActor("nwShop", false);

    mCloseButton = (Button)UILib.instance.getActor(mWindow, "btnClose" );
    mCloseButton.addListener(this);
    labelTitle = (Label)UILib.instance.getActor( mWindow, "lblTitle" );

    mAvatarView = (Button)UILib.instance.getActor( mWindow, "pnlAvatarView" );
    mNudeButton = (Button)UILib.instance.getActor( mAvatarView, "btnNude" );
    mNudeButton.addListener(this);
    mResetButton = (Button)UILib.instance.getActor( mAvatarView, "btnReset" );
    mResetButton.addListener(this);
    mZoomInButton = (Button)UILib.instance.getActor( mAvatarView, "btnZoomin" );
    mZoomInButton.addListener(this);
    mZoomOutButton = (Button)UILib.instance.getActor( mAvatarView, "btnZoomout" );
    mZoomOutButton.addListener(this);
    mAvatarImage = (Image)UILib.instance.getActor( mAvatarView, "imgAvatarView" );
    mAvatarImage.setScaling(Scaling.none);
    // Tapping the preview turns the avatar toward the side of the image that was tapped, keeping
    // its current action.
    mAvatarImage.addListener(new InputListener() {
      @Override
      public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
        boolean handle = false;

        Actor actor = event.getTarget();
        if(actor == mAvatarImage) {
          float sx = event.getStageX();
          float sy = event.getStageY();
          eDirection direction = eDirection.DIR_MAX;
          // Compares the tap with the image centre in stage coordinates, where y grows upward; the
          // larger offset decides the axis. Example: a tap 30 right and 10 above the centre gives
          // |dx| 30 > |dy| 10, so DIR_RIGHT; equal offsets fall to the vertical branch.
          Vector2 vCenter = actor.localToStageCoordinates(new Vector2(mAvatarImage.getWidth() / 2.0f, mAvatarImage.getHeight() / 2.0f));
          if(Math.abs(vCenter.x - sx) > Math.abs(vCenter.y - sy)) {
            if (sx < vCenter.x) {
              direction = eDirection.DIR_LEFT;
            } else if (sx > vCenter.x) {
              direction = eDirection.DIR_RIGHT;
            }
          } else {
            if (sy < vCenter.y) {
              direction = eDirection.DIR_DOWN;
            } else if (sy > vCenter.y) {
              direction = eDirection.DIR_UP;
            }
          }
          // A tap exactly on the centre leaves direction at DIR_MAX, which here means no turn.
          if(mAvatarObject != null && direction != eDirection.DIR_MAX) {
            mAvatarObject.setNextAction(mAvatarObject.getAction(), direction);
          }
          // Any touch on the image itself is consumed, whether or not the avatar turned.
          handle = true;
        }
        return handle;
      }
    });

    mItemView = (Button)UILib.instance.getActor( mWindow, "pnlItemView" );
    mItemPanel = (Button)UILib.instance.getActor( mItemView, "pnlItemList" );
    mItemScrollPane = (ScrollPane)UILib.instance.getActor( mItemPanel, "ScrollPane" );
    // The item list scrolls only vertically and the cart only horizontally; cancelTouchFocus keeps
    // a scroll drag from also toggling the slot it started on.
    mItemScrollPane.setCancelTouchFocus(true);
    mItemScrollPane.setScrollingDisabled(true, false);
    mItemScrollPane.setSmoothScrolling(false);
    mItemTable = (Table)UILib.instance.getActor( mItemPanel, "Table" );
    mItemTable.align(Align.topLeft);
    mTabTable = (Table)UILib.instance.getActor( mItemView, "Table" );
    mTabTable.align(Align.top|Align.center);
    {
      // Order must match filterTab's return values; each tab is detached from its table so
      // updateTabUI2 can add back only tabs that have items.
      String[] tabs = {
              "tabAll", "tabHair", "tabCoat", "tabUpwear", "tabDownwear"
              , "tabAcc", "tabUseItem", "tabRecipe"
      };
      for(int i = 0; i < tabs.length; i++) {
        Button button = (Button)UILib.instance.getActor( mTabTable, tabs[i] );
        button.setVisible(true);
        button.addListener(this);
        button.remove();
        mTabButtons.add(button);
      }
    }

    mDetailView = (Button)UILib.instance.getActor( mWindow, "pnlInfoView" );
    mDetailPanel = (Button)UILib.instance.getActor( mWindow, "pnlDetail", false);
    mNoSelectPanel = (Button)UILib.instance.getActor( mWindow, "pnlNoSelect", false);

    mDetailTable = (Table)UILib.instance.getActor( mDetailPanel, "Table" );
    mDetailTable.align(Align.topLeft);
    mDetailTable.setTouchable(Touchable.childrenOnly);
    mDetailNameLabel = (Label)UILib.instance.getActor( mDetailPanel, "lblName" );
    mDetailLimitLevelPanel = (Button)UILib.instance.getActor( mDetailPanel, "pnlLimitLevel" );
    mDetailLimitLevelImage = (NumberImage)UILib.instance.getActor( mDetailLimitLevelPanel, "niLimitLevel" );
    mDetailSetLabel = (Label)UILib.instance.getActor( mDetailPanel, "lblDetailSet" );
    mDetailSetLabel.setColor(1,0.8f,0.4f,1);
    mDetailSetLabel.setText("");
    buttonItemDetail = (Button)UILib.instance.getActor( mDetailPanel, "btnDetail" );
    buttonItemDetail.addListener(this);

    mDetailMoneyPanel = (Button)UILib.instance.getActor( mDetailPanel, "pnlGold" );
    // The price panel is detached so updateDetailUI adds it to the detail table only for items
    // with a positive price.
    mDetailMoneyPanel.remove();
    mDetailMoneyImage = (NumberImage)UILib.instance.getActor( mDetailMoneyPanel, "niGold" );

    for(int i = 0; i < ARAConst.heartCountMax; i++) {
      // Layout names are numbered from 1, so array index 0 binds pnlHeart1, imgHeart1 and
      // niHeart1.
      mDetailHeartPanels[i] = (Button)UILib.instance.getActor( mDetailPanel, "pnlHeart" + (i + 1) );
      mDetailHeartIcons[i] = (Image)UILib.instance.getActor( mDetailPanel, "imgHeart" + (i + 1) );
      mDetailHeartImages[i] = (NumberImage)UILib.instance.getActor( mDetailPanel, "niHeart" + (i + 1) );
    }

    mPanelLimit = (Button)UILib.instance.getActor( mDetailPanel, "pnlLimit");
    // The limit panel is optional in the layout; later uses check mPanelLimit for null, and
    // mNumberLimit is bound only when the panel exists.
    if(mPanelLimit != null) {
      mNumberLimit = (NumberImage)UILib.instance.getActor(mPanelLimit, "niDays");
      mPanelLimit.setVisible(false);
    }

    mAddCartPanel = (Button)UILib.instance.getActor( mDetailPanel, "pnlCartIn" );
    mAddCartButton = (Button)UILib.instance.getActor( mDetailView, "btnCartIn" );
    panel100 = (Button)UILib.instance.getActor( mAddCartPanel, "pnlAdd" );
    buttonCartIn10  = (Button)UILib.instance.getActor( panel100, "btnCartIn10" );
    buttonCartIn10.addListener(this);
    buttonCartIn100  = (Button)UILib.instance.getActor( panel100, "btnCartIn100" );
    buttonCartIn100.addListener(this);

    // The add button uses a gesture listener instead of this ChangeListener: a tap runs changed()
    // as if the button had been clicked, and a long press shows or hides the 10 and 100 buttons.
    mAddCartButton.addListener(new ActorGestureListener() {
      @Override
      public void tap(InputEvent event, float x, float y, int count, int button) {
        changed(new ChangeListener.ChangeEvent(), mAddCartButton);
      }
      @Override
      public boolean longPress(Actor actor, float x, float y) {
        visiblePanel100 = !visiblePanel100;
        panel100.setVisible(visiblePanel100);
        return true;
      }
    });


    mDelCartPanel = (Button)UILib.instance.getActor( mDetailView, "pnlCartOut" );
    mDelCartButton = (Button)UILib.instance.getActor( mDetailView, "btnCartOut" );
    mDelCartButton.addListener(this);

    mCartView = (Button)UILib.instance.getActor( mWindow, "pnlCartView" );
    mCartScrollPane = (ScrollPane)UILib.instance.getActor( mCartView, "ScrollPane" );
    mCartScrollPane.setCancelTouchFocus(true);
    mCartScrollPane.setScrollingDisabled(false, true);
    mCartScrollPane.setSmoothScrolling(false);
    mCartTable = (Table)UILib.instance.getActor( mCartView, "Table" );
    mCartTable.align(Align.topLeft);
    mCartMoneyImage = (NumberImage)UILib.instance.getActor( mCartView, "niGold" );
    for(int i = 0; i < ARAConst.heartCountMax; i++) {
      mCartHeartImages[i] = (NumberImage)UILib.instance.getActor( mCartView, "niHeart" + (i + 1) );
    }
    mCartBuyButton = (Button)UILib.instance.getActor( mCartView, "btnBuyAll" );
    mCartBuyButton.addListener(this);
    mCartGiftButton = (Button)UILib.instance.getActor( mCartView, "btnGift" );
    mCartGiftButton.addListener(this);
    mCartSellButton = (Button)UILib.instance.getActor( mCartView, "btnSell" );
    mCartSellButton.addListener(this);
  }

  /**
   * Frees the two preview objects; called on show, hide and destroy, and update and render skip
   * them while they are null.
   */
  void disposeContents() {
    if(mAvatarObject != null) {
      mAvatarObject.dispose();
      mAvatarObject = null;
    }
    if(mUISceneObject != null) {
      mUISceneObject.dispose();
      mUISceneObject = null;
    }
  }

  @Override
  public void onDestroy() {
    disposeContents();
  }

  @Override
  public void show() {
    disposeContents();

    // Preview objects are rebuilt on every show; updateAvatarUI copies the player onto the avatar
    // only while it exists, so it has effect only after show.
    mAvatarObject = new AvatarObject(Color.CLEAR, true);
    mUISceneObject = new UISceneObject(Color.CLEAR);
    panel100.setVisible(false);
    visiblePanel100 = false;
    GameScreen.instance.blackIn();
    mWindow.toFront();
    mWindow.setVisible(true);
  }

  @Override
  public void hide() {
    disposeContents();

    mWindow.setVisible(false);
    GameScreen.instance.blackOut();
  }

  @Override
  public void setPosition(float x, float y) {

  }

  @Override
  public boolean isVisible() {
    return mWindow.isVisible();
  }

  @Override
  public void update(float fDeltaTime) {
    // After a gift request the gift button stays disabled; once more than 5000 ms have passed
    // since timeGift it is turned back on and the timer is reset to 0.
    if(timeGift > 0) {
      long cur = System.currentTimeMillis();
      if(cur - timeGift > 5000) {
        turnGiftButton(true);
        timeGift = 0;
      }
    }
    if(isVisible()) {
      if(mAvatarObject != null) {
        mAvatarObject.update(fDeltaTime);
      }
      if(mUISceneObject != null) {
        mUISceneObject.update(fDeltaTime);
      }
    }
  }

  @Override
  public void render(OrthographicCamera camera, SpriteBatch sb, float fps) {
    if(isVisible()) {
      // An item with scenePreview shows the scene object; anything else, including no selection,
      // shows the avatar. The rendered drawable is handed to the image every frame with the
      // current zoom as draw scale.
      if(mSelectedShopData != null && mSelectedShopData.scenePreview == true) {
        if(mUISceneObject != null) {
          mUISceneObject.drawScale = mZoomValue;
          mUISceneObject.render(camera, sb, fps);
          mAvatarImage.setDrawable(mUISceneObject.getDrawable());
        }
      } else {
        if (mAvatarObject != null) {
          mAvatarObject.drawScale = mZoomValue;
          mAvatarObject.render(camera, sb, fps);
          mAvatarImage.setDrawable(mAvatarObject.getDrawable());
        }
      }
    }
  }

  /**
   * Sets every shop flag at once, unlike the two-argument overload; name is not stored.
   */
  public void setShopInfo(int shopno, String name, boolean bMyShop, boolean bSellShop, boolean bCashShop, boolean m_ESHOP, int validcode) {
    mShopNo = shopno;
    mMyShop = bMyShop;
    mSellShop = bSellShop;
    isCashShop = bCashShop;
    isEyeShop = m_ESHOP;
    mValidCode = validcode;
  }

  /**
   * Keeps the current mMyShop unless the shop number changes, in which case the shop is treated as
   * not the player's own.
   */
  public void setShopInfo(int shopno, boolean bSellShop) {
    if(mShopNo != shopno) {
      mShopNo = shopno;
      mMyShop = false;
    }
    mSellShop = bSellShop;
  }

  /**
   * Replaces the item list with parsed sell entries; cart indexes point into mShopItems, so they
   * are cleared with it. When the shop is not the player's own, parsed stock counts are zeroed,
   * and addCart does not check stock in that case.
   */
  public void setShopSellItems(String[] items) {
    mCartSlotInfos.clear();
    mShopItems.clear();
    if(items != null) {
      for(String text: items) {
        ShopData shopdata = new ShopData();
        shopdata.shopitem = new ShopItem();
        shopdata.shopitem.setSellItem(text);
        if(!mMyShop) {
          shopdata.shopitem.count = 0;
        }
        // Items missing from ItemTable keep the parsed name and no preview. With preview enabled,
        // ITEMCLASS_MO items preview on the scene object and all others on the avatar.
        ItemTable.ItemData itemdata = ItemTable.instance.get(shopdata.shopitem.code);
        if(itemdata != null) {
          shopdata.shopitem.name = itemdata.name;
          shopdata.avatarPreview = itemdata.enablePreview && itemdata.classkind != ItemTable.eItemClass.ITEMCLASS_MO;
          shopdata.scenePreview = itemdata.enablePreview && itemdata.classkind == ItemTable.eItemClass.ITEMCLASS_MO;
        }
        mShopItems.add(shopdata);
      }
    }
  }

  /**
   * Same as setShopSellItems but parses resell entries with setBuyItem and keeps their stock
   * counts.
   */
  public void setShopBuyItems(String[] items) {
    mCartSlotInfos.clear();
    mShopItems.clear();
    if(items != null) {
      for(String text: items) {
        ShopData shopdata = new ShopData();
        shopdata.shopitem = new ShopItem();
        shopdata.shopitem.setBuyItem(text);
        ItemTable.ItemData itemdata = ItemTable.instance.get(shopdata.shopitem.code);
        if(itemdata != null) {
          shopdata.shopitem.name = itemdata.name;
          shopdata.avatarPreview = itemdata.enablePreview && itemdata.classkind != ItemTable.eItemClass.ITEMCLASS_MO;
          shopdata.scenePreview = itemdata.enablePreview && itemdata.classkind == ItemTable.eItemClass.ITEMCLASS_MO;
        }
        mShopItems.add(shopdata);
      }
    }
  }

  /**
   * Maps the first letter of an item code to an index into mTabButtons: H to 1, D to 2, C to 3, V
   * or W to 4, A, E, N, P, S or U to 5, '6' to 7, any other character to 6, so no code maps to 0
   * (tab All).
   */
  int filterTab(char code) {
    switch (code) {
    case 'H':
      return 1;

    case 'D':
      return 2;

    case 'C':
      return 3;

    case 'V':
    case 'W':
      return 4;

    case 'A':
    case 'E':
    case 'N':
    case 'P':
    case 'S':
    case 'U':
      return 5;

    case '6':
      return 7;
    }
    return 6;
  }

  /**
   * Groups the same letters more coarsely into four groups: H to 1, D, C, W or V to 2, A, E, N, P,
   * S or U to 3, anything else to 4. It reads none of this form's state.
   */
  public static int filterTabMarket(char code) {
    switch (code) {
      case 'H':
        return 1;

      case 'D':
      case 'C':
      case 'W':
      case 'V':
        return 2;

      case 'A':
      case 'E':
      case 'N':
      case 'P':
      case 'S':
      case 'U':
        return 3;
    }
    return 4;
  }

  /**
   * Rebuilds the whole window from the current shop state; order matters because updateItemUI
   * filters by the tab chosen in updateTabUI2, and updateCartUI(true) empties the cart and
   * restores the avatar's equipment.
   */
  public void updateUI() {
    mWantCount = 1;
    if(mSellShop) {
      labelTitle.setText("ITEMSHOP");
    } else {
      labelTitle.setText("RESELL");
    }
    updateAvatarUI();

    mSelectedSlot = null;
    mSelectedShopData = null;

    updateTabUI2();
    updateItemUI();
    updateDetailUI(true);
    updateCartUI(true);
  }

  public void updateAvatarUI() {
    if(mAvatarObject != null) {
      PlayerObject.instance.cloneAvatar(mAvatarObject);
      EquipItem equipitem = mAvatarObject.getBodyItem('H');
      if(equipitem != null) {
        mDefaultHairItem.slot = -1;
        mDefaultHairItem.code = equipitem.code;
        mDefaultHairItem.color = equipitem.color;
        mDefaultHairItem.po = null;
        mDefaultHairItem.subpo = null;
      }
    }
  }

  public void updateTabUI2() {
    // Tab 0 (All) is always enabled; another tab is enabled only when some item code of exactly
    // four characters maps to it. Example: codes starting with H and D enable indexes 0, 1 and 2.
    boolean[] enabletabs = new boolean[mTabButtons.size];
    enabletabs[0] = true;
    for(int i = 0; i < mShopItems.size; i++) {
      ShopData shopdata = mShopItems.get(i);
      if(shopdata.shopitem.code.length() == 4) {
        int ntab = filterTab(shopdata.shopitem.code.toUpperCase().charAt(0));
        if(ntab >= 0 && ntab < enabletabs.length) {
          enabletabs[ntab] = true;
        }
      }
    }
    // A new ButtonGroup allows one checked tab; with libGDX's default minimum of one checked
    // button, the first tab added, All, ends up checked unless another added tab was already
    // checked, and getChecked gives the tab to filter by.
    ButtonGroup<Button> buttongroup = new ButtonGroup<Button>();
    mTabTable.clear();
    for (int i = 0; i < enabletabs.length; i++) {
      if(enabletabs[i]) {
        Button tab = mTabButtons.get(i);
        mTabTable.add(tab).width(tab.getWidth()).height(tab.getHeight());
        mTabTable.row();
        buttongroup.add(tab);
      }
    }
    mSelectedTab = buttongroup.getChecked();
  }

  public void updateItemUI() {
    int wc;

    // Clears the grid and both parallel slot lists before refilling, so old indexes never survive
    // a change of tab or item list.
    mItemTable.clear();
    mItemSlots.clear();
    mItemSlotInfos.clear();
    // wc is the column count: 4 per row when enableHigh is set, otherwise 2. With 2 columns, five
    // items fill rows of 2, 2 and 1.
    if(UILib.instance.enableHigh) {
      wc = 4;
    } else {
      wc = 2;
    }
    int itemcount = 0;
    for(int i = 0; i < mShopItems.size; i++) {
      ShopData shopdata = mShopItems.get(i);
      if(shopdata.shopitem.code.length() >= 4) {
        int ntab = filterTab(shopdata.shopitem.code.toUpperCase().charAt(0));
        // Keeps an item only under tab All or under the tab its first letter maps to.
        if(mSelectedTab != mTabButtons.get(0) && mSelectedTab != mTabButtons.get(ntab)) {
          continue;
        }
        ItemTable.ItemData itemdata = ItemTable.instance.get(shopdata.shopitem.code);
        Button aButton = null;
        // Stock-tracking shops (own shop or resell) draw the option icon with the stock count;
        // other shops draw the mid icon with the item option.
        if(mMyShop || !mSellShop) {
          CommonIconComplex cIcon = BiscuitImage.instance.getIconPool();
          cIcon.drawIconOption(itemdata, shopdata.shopitem.color, shopdata.shopitem.count, true, false, 0, shopdata.shopitem.opt1, shopdata.shopitem.nopt1, shopdata.shopitem.opt2, shopdata.shopitem.nopt2);
          aButton = cIcon.mButton;
        } else {
          CommonIconMid cIcon = BiscuitImage.instance.getIconPoolShop();
          cIcon.drawIconMid(itemdata, shopdata.shopitem.color, 0, false, false, shopdata.shopitem.option );
          aButton = cIcon.mButton;
        }
        aButton.setVisible(true);
        // Registering this listener makes toggles reach changed(); mItemSlotInfos records i, the
        // item's position in mShopItems.
        aButton.addListener(this);
        mItemSlots.add(aButton);
        mItemSlotInfos.add(i);
        mItemTable.add(aButton).width(aButton.getWidth()).height(aButton.getHeight()).pad(1.0f);
        itemcount++;
        if(itemcount % wc == 0) {
          mItemTable.row();
        }
      }
    }
  }

  /**
   * Shows either the no-selection panel or the detail panel for mSelectedShopData; doclear drops
   * the selection first.
   */
  public void updateDetailUI(boolean doclear) {
    if(doclear) {
      mSelectedSlot = null;
      mSelectedShopData = null;
    }
    mDetailPanel.setVisible(mSelectedShopData != null);
    mNoSelectPanel.setVisible(mSelectedShopData == null);
    if(mSelectedShopData != null) {
      ShopItem shopitem = mSelectedShopData.shopitem;
      mDetailNameLabel.setText(shopitem.name);
      // The level limit is shown only in sell shops; resell hides it.
      if(mSellShop) {
        mDetailLimitLevelImage.setValue(String.valueOf(shopitem.level));
        mDetailLimitLevelImage.setVisible(true);
      } else {
        mDetailLimitLevelImage.setValue("");
        mDetailLimitLevelImage.setVisible(false);
      }
      mDetailSetLabel.setText(shopitem.desc);

      // The detail table is rebuilt from empty: the price panel first if the price is positive,
      // then one panel per nonzero heart cost.
      mDetailTable.clear();
      if(mPanelLimit != null) {
        if (shopitem.timeDays > 0) {
          mNumberLimit.setValue(String.valueOf(shopitem.timeDays));
          mPanelLimit.setVisible(true);
        } else {
          mPanelLimit.setVisible(false);
        }
      }

      if(shopitem.money > 0) {
        mDetailMoneyImage.setValue(ParseUtil.commaString(shopitem.money));
        mDetailTable.add(mDetailMoneyPanel).size(mDetailMoneyPanel.getWidth(), mDetailMoneyPanel.getHeight());
      }

      // Eye shops clear the table again, which also removes the price panel just added.
      if(isEyeShop) {
        mDetailTable.clear();
      } else {
        // heartpos packs nonzero costs into the front panels. Example: hearts {0, 3, 5} fill panel
        // 0 with icon ICONHT02 and 3, and panel 1 with ICONHT03 and 5.
        int heartpos = 0;
        for (int i = 0; i < shopitem.hearts.length; i++) {
          if (shopitem.hearts[i] > 0) {
            Drawable drawable = UILib.instance.getDrawable("ICONHT0" + (i + 1));
            mDetailHeartIcons[heartpos].setDrawable(drawable);
            mDetailHeartImages[heartpos].setValue(String.valueOf(shopitem.hearts[i]));
            mDetailTable.add(mDetailHeartPanels[heartpos]).size(mDetailHeartPanels[heartpos].getWidth(), mDetailHeartPanels[heartpos].getHeight());
            heartpos++;
          }
        }
      }
      // A selected cart slot shows the remove panel, whose button appears only while the cart
      // quantity is positive; a selected grid slot shows the add panel, whose button appears only
      // in sell shops or while stock remains.
      boolean cartSelected = false;
      if (mCartSlots.indexOf(mSelectedSlot, false) >= 0) {
        cartSelected = true;
      }
      mAddCartPanel.setVisible(!cartSelected);
      if (mAddCartPanel.isVisible()) {
        mAddCartButton.setVisible(mSellShop || shopitem.count > 0);
      }
      mDelCartPanel.setVisible(cartSelected);
      if(mDelCartPanel.isVisible()) {
        mDelCartButton.setVisible(mSelectedShopData.count > 0);
      }
    }
  }

  /**
   * Rebuilds cart icons from mCartSlotInfos; all three action buttons start hidden and are shown
   * only when the cart has slots.
   */
  public void updateCartUI(boolean doclear) {
    mCartBuyButton.setVisible(false);
    mCartGiftButton.setVisible(false);
    mCartSellButton.setVisible(false);

    mCartTable.clear();
    mCartSlots.clear();
    if(doclear) {
      // With doclear the cart is emptied: the selection is dropped, each entry's cart quantity and
      // preview handle are reset, and the avatar's equipment is restored from the player's.
      if(mSelectedSlot != null && mSelectedShopData != null) {
        deselectSlot();
      }
      for (int i = 0; i < mCartSlotInfos.size; i++) {
        int shoppos = mCartSlotInfos.get(i);
        ShopData shopdata = mShopItems.get(shoppos);
        shopdata.count = 0;
        shopdata.equipitem = null;
      }
      mCartSlotInfos.clear();
      if (mAvatarObject != null) {
        mAvatarObject.resetEquipItems(PlayerObject.instance.getEquipItems());
      }
    }

    for (int i = 0; i < mCartSlotInfos.size; i++) {
      int shoppos = mCartSlotInfos.get(i);
      ShopData shopdata = mShopItems.get(shoppos);
      if(shopdata.shopitem.code.length() >= 4) {
        ItemTable.ItemData itemdata = ItemTable.instance.get(shopdata.shopitem.code);
        // Cart icons show the cart quantity (shopdata.count), not the shop stock shown in the item
        // grid.
        CommonIconComplex cIcon = BiscuitImage.instance.getIconPool();
        cIcon.drawIconOption(itemdata, shopdata.shopitem.color, shopdata.count, true, false, 0, shopdata.shopitem.opt1, shopdata.shopitem.nopt1, shopdata.shopitem.opt2, shopdata.shopitem.nopt2);
        cIcon.mButton.setVisible(true);
        cIcon.mButton.addListener(this);
        mCartSlots.add(cIcon.mButton);
      }
    }
    int sizeCart = mCartSlots.size;
    if(sizeCart > 0) {
      // The switch has only a default branch, so every UI mode lays the cart out the same way.
      switch (SogonSogonApp.instance.uiMode) {
      default:
        for (int i = 0; i < sizeCart; i++) {
          Button clone = mCartSlots.get(i);
          mCartTable.add(clone).width(clone.getWidth()).height(clone.getHeight()).pad(1.0f);
        }
        // Sell shops offer buy, plus gift outside cash shops; resell offers sell instead; eye
        // shops get none.
        if(!isEyeShop) {
          if (mSellShop) {
            mCartBuyButton.setVisible(true);
            if (!isCashShop)
              mCartGiftButton.setVisible(true);
          } else {
            mCartSellButton.setVisible(true);
          }
        }
        break;
      }
    }
    // Totals are recomputed on every rebuild, so checkOverFlow reads current values.
    updateCartDetailUI();
  }

  /**
   * Shows the cart's total price and per-heart totals, each the sum of cost times cart quantity.
   * Example: entries of 500 x 3 and 200 x 2 give 1900, shown through commaString.
   */
  void updateCartDetailUI() {
    if(isEyeShop) {
      mCartMoneyImage.setValue("0");
      for (int i = 0; i < ARAConst.heartCountMax; i++) {
        mCartHeartImages[i].setValue("0");
      }
    } else {
      int totalmoney = 0;
      int[] totalhearts = new int[ARAConst.heartCountMax];
      for (int i = 0; i < mCartSlotInfos.size; i++) {
        int shoppos = mCartSlotInfos.get(i);
        ShopData shopdata = mShopItems.get(shoppos);

        int moneyBefore = totalmoney;
        totalmoney += shopdata.shopitem.money * shopdata.count;
        // If the running money total drops below its previous value the method returns at once,
        // leaving the previously displayed totals as they were.
        if (totalmoney < moneyBefore) {
          return;      //  overflow
        }

        for (int j = 0; j < ARAConst.heartCountMax; j++) {
          totalhearts[j] += shopdata.shopitem.hearts[j] * shopdata.count;
        }
      }

      mCartMoneyImage.setValue(ParseUtil.commaString(totalmoney));
      for (int i = 0; i < ARAConst.heartCountMax; i++) {
        mCartHeartImages[i].setValue(String.valueOf(totalhearts[i]));
      }
    }
  }

  /**
   * Adds count of the selected item to the cart and returns whether it did. It refuses with no
   * selection, for a sixth distinct entry, above 1000 in one entry, when shown totals hit the
   * checkOverFlow limits, or, in stock-tracking shops, with too little stock; only that last
   * refusal shows no SS_SHOPNOMORE toast.
   */
  boolean addCart(int count) {
    if(mSelectedSlot == null) {
      return false;
    }
    // Re-checks the slot, which was unchecked on the way here through changeSelectedSlot, so it
    // stays highlighted as selected.
    mSelectedSlot.setChecked(true);
    if(mSelectedShopData == null) {
      return false;
    }
    // Five distinct entries is the cap, but an item already in the cart (count above 0) may still
    // grow: with five entries, adding to one of them passes and a new item is refused.
    if(mCartSlotInfos.size >= 5 && mSelectedShopData.count == 0) {
      SogonSogonApp.instance.showToastString(SimpleString.instance.getString("SS_SHOPNOMORE"));
      return false;
    }
    // Per-entry cap: with 950 in the cart, adding 100 gives 1050 and is refused, while adding 10
    // passes.
    if (mSelectedShopData.count + count > 1000) {
      SogonSogonApp.instance.showToastString(SimpleString.instance.getString("SS_SHOPNOMORE"));
      return false;
    }
    if(checkOverFlow()) {
      SogonSogonApp.instance.showToastString(SimpleString.instance.getString("SS_SHOPNOMORE"));
      return false;
    }
    // In an own shop or resell, stock moves from the shop to the cart and the grid icon is redrawn
    // with the lower stock.
    if(!mSellShop || mMyShop) {
      if(mSelectedShopData.shopitem.count < count) {
        return false;
      }
      mSelectedShopData.shopitem.count -= count;
      ItemTable.ItemData itemdata = ItemTable.instance.get(mSelectedShopData.shopitem.code);
      if(mMyShop || !mSellShop) {
        BiscuitImage.iconSetImageOption(mSelectedSlot, itemdata, mSelectedShopData.shopitem.color, mSelectedShopData.shopitem.count, true, false, 0, mSelectedShopData.shopitem.opt1, mSelectedShopData.shopitem.nopt1, mSelectedShopData.shopitem.opt2, mSelectedShopData.shopitem.nopt2);
      }
    }
    if(mAvatarObject != null) {
      // Plays an emotion action in the avatar's current direction after a successful add.
      mAvatarObject.setNextAction(eAction.ACT_EMOTION14, mAvatarObject.getDirection());
    }
    {
      // Finds the item's position in mShopItems and adds it to the cart list only once; later adds
      // raise the quantity.
      int shoppos = mShopItems.indexOf(mSelectedShopData, false);
      int npos = mCartSlotInfos.indexOf(shoppos);
      if (npos < 0) {
        mCartSlotInfos.add(shoppos);
      }
    }
    mSelectedShopData.count += count;
    // Equips the preview as selectSlot does: body items replace the body slot, other items are
    // equipped once and the handle is reused on later adds.
    if(mSelectedShopData.avatarPreview) {
      if(mAvatarObject != null) {
        if (ItemTable.isBody(mSelectedShopData.shopitem.code)) {
          mSelectedShopData.equipitem = mAvatarObject.setBodyItem(-1, mSelectedShopData.shopitem.code, mSelectedShopData.shopitem.color);
        } else {
          if (mSelectedShopData.equipitem == null) {
            mSelectedShopData.equipitem = mAvatarObject.setEquipItem(-1, mSelectedShopData.shopitem.code, mSelectedShopData.shopitem.color, "0", 0, "0", 0, 0, 0);
          }
        }
      }
    } else if(mSelectedShopData.scenePreview) {
      if(mUISceneObject != null) {
        mUISceneObject.setObjectCode(mSelectedShopData.shopitem.code, 0, eDirection.DIR_DOWN);
      }
    }
    // Cart before detail, because updateDetailUI reads the rebuilt mCartSlots to choose between
    // the add and remove panels.
    updateCartUI(false);
    updateDetailUI(false);

    return true;
  }

  /**
   * Reads the totals currently shown in the cart, not the totals after the pending add: full when
   * money is 10,000,000 or more or any heart total is 10,000 or more.
   */
  private boolean checkOverFlow() {
    boolean full = true;
    if( ParseUtil.toInt(mCartMoneyImage.getValue()) < 10000000 ) {
      for (int i = 0; i < ARAConst.heartCountMax; i++) {
        int vc = ParseUtil.toInt(mCartHeartImages[i].getValue());
        if(vc >= 10000 ) return full;
      }
      full = false;
    }
    return full;
  }
  /**
   * Removes count from the selected cart entry; it acts only when the selected slot is in the
   * cart, and its position there also indexes mCartSlotInfos because both lists are built in the
   * same order.
   */
  void delCart(int count) {
    if(mSelectedSlot == null || mSelectedShopData == null) {
      return;
    }

    int npos = mCartSlots.indexOf(mSelectedSlot, false);
    if(npos < 0) {
      return;
    }

    // Stock-tracking shops get the stock back and the grid is rebuilt to show it.
    if(!mSellShop || mMyShop) {
      mSelectedShopData.shopitem.count += count;
      updateItemUI();
    }
    mSelectedShopData.count -= count;
    // At zero the entry leaves the cart: a body preview reverts to the saved default hair code and
    // color, other previews are unequipped, and the selection is cleared before rebuilding.
    if(mSelectedShopData.count == 0) {
      if(mSelectedShopData.avatarPreview && mAvatarObject != null) {
        if (ItemTable.isBody(mSelectedShopData.shopitem.code)) {
          mAvatarObject.setBodyItem(-1, mDefaultHairItem.code, mDefaultHairItem.color);
        } else {
          mAvatarObject.removeEquipItem(mSelectedShopData.equipitem);
        }
      }
      mSelectedShopData.equipitem = null;
      mCartSlotInfos.removeIndex(npos);
      mSelectedSlot = null;
      mSelectedShopData = null;
      updateCartUI(false);
      updateDetailUI(false);
      updateCartDetailUI();
    } else {
      // Otherwise the slot stays selected and its icon is redrawn in place with the new quantity,
      // without rebuilding the cart.
      mSelectedSlot.setChecked(true);
      ItemTable.ItemData itemdata = ItemTable.instance.get(mSelectedShopData.shopitem.code);
      BiscuitImage.iconSetImageOption(mSelectedSlot, itemdata, mSelectedShopData.shopitem.color, mSelectedShopData.count, true, false, 0, mSelectedShopData.shopitem.opt1, mSelectedShopData.shopitem.nopt1, mSelectedShopData.shopitem.opt2, mSelectedShopData.shopitem.nopt2);
      updateCartDetailUI();
      updateDetailUI(false);
    }
  }

  /**
   * Applies the selected item's preview without touching the cart; callers must set
   * mSelectedShopData first, since it is read without a null check.
   */
  void selectSlot() {
    if (mSelectedShopData.avatarPreview) {
      if(mAvatarObject != null) {
        if (ItemTable.isBody(mSelectedShopData.shopitem.code)) {
          mSelectedShopData.equipitem = mAvatarObject.setBodyItem(-1, mSelectedShopData.shopitem.code, mSelectedShopData.shopitem.color);
        } else {
          if (mSelectedShopData.equipitem == null) {
            mSelectedShopData.equipitem = mAvatarObject.setEquipItem(-1, mSelectedShopData.shopitem.code, mSelectedShopData.shopitem.color, "0", 0, "0", 0, 0, 0);
          }
        }
      }
    } else if(mSelectedShopData.scenePreview) {
      if(mUISceneObject != null) {
        mUISceneObject.setObjectCode(mSelectedShopData.shopitem.code, 0, eDirection.DIR_DOWN );
      }
    }
    updateDetailUI(false);
  }

  /**
   * Clears the selection; programmatic change events are off while unchecking so the uncheck does
   * not re-enter changed() and count as an add or remove. The preview is removed only for items
   * not in the cart (count 0).
   */
  void deselectSlot() {
    if(mSelectedShopData != null) {
      if(mSelectedSlot != null) {
        mSelectedSlot.setProgrammaticChangeEvents(false);
        mSelectedSlot.setChecked(false);
        mSelectedSlot.setProgrammaticChangeEvents(true);
      }
      if(mSelectedShopData.count == 0) {
        if (mSelectedShopData.avatarPreview && mAvatarObject != null) {
          if (ItemTable.isBody(mSelectedShopData.shopitem.code)) {
            mAvatarObject.setBodyItem(-1, mDefaultHairItem.code, mDefaultHairItem.color);
          } else {
            mAvatarObject.removeEquipItem(mSelectedShopData.equipitem);
          }
        }
        mSelectedShopData.equipitem = null;
      }
      mSelectedSlot = null;
      mSelectedShopData = null;
      updateDetailUI(false);
    }
  }

  /**
   * Turns slot toggles into actions. A checked slot becomes the selection, dropping any other
   * first. Unchecking the selected slot adds mWantCount to the cart for a grid slot or removes
   * that many for a cart slot, then resets mWantCount to 1; unchecking another slot only drops the
   * selection; a null slot deselects.
   */
  void changeSelectedSlot(Button slot, ShopData shopdata) {
    if(slot == null) {
      deselectSlot();
    } else {
      if(slot.isChecked()) {
        if(mSelectedSlot != null && mSelectedSlot != slot) {
          deselectSlot();
        }
        mSelectedSlot = slot;
        mSelectedShopData = shopdata;
        selectSlot();
      } else {
        if(mSelectedSlot != null) {
          if(slot == mSelectedSlot) {
            int npos = mCartSlots.indexOf(mSelectedSlot, false);
            if (npos >= 0) {
              delCart(mWantCount);
            } else {
              addCart(mWantCount);
            }
            mWantCount = 1;
          } else {
            deselectSlot();
          }
        }
      }
    }
  }

  /**
   * Handles every click registered with this listener: first the specific button actions, then,
   * for any Button, tab switches and slot toggles.
   */
  @Override
  public void changed(ChangeEvent event, Actor actor) {
    if(actor == mCloseButton) {
      hide();
    } else if(actor == mNudeButton) {
      // Strips the avatar preview and forgets every item's preview handle so later selections
      // equip afresh; cart contents are kept.
      if (mAvatarObject != null) {
        mAvatarObject.clearEquipsAvatar();
      }
      for (ShopData shopdata : mShopItems) {
        shopdata.equipitem = null;
      }
    } else if(actor == mResetButton) {
      if (mAvatarObject != null) {
        mAvatarObject.resetBodyItems(PlayerObject.instance.getBodyItems());
        mAvatarObject.resetEquipItems(PlayerObject.instance.getEquipItems());
      }
      for (ShopData shopdata : mShopItems) {
        shopdata.equipitem = null;
      }
    } else if(actor == mZoomInButton) {
      // Zoom in lowers the draw scale by 0.1, stopping at mZoomMax; zoom out raises it, stopping
      // at mZoomMin.
      mZoomValue -= 0.1f;
      if(mZoomValue < mZoomMax) mZoomValue = mZoomMax;
    } else if(actor == mZoomOutButton) {
      mZoomValue += 0.1f;
      if(mZoomValue > mZoomMin) mZoomValue = mZoomMin;
    } else if(actor == mAddCartButton || actor == buttonCartIn10 || actor == buttonCartIn100) {
      // Acts only on a selected grid slot: the wanted quantity is set, then unchecking the slot
      // fires its change event, which changeSelectedSlot turns into addCart(mWantCount).
      if(mSelectedSlot != null && mItemSlots.indexOf(mSelectedSlot, false) >= 0) {
        mWantCount = 1;
        if(actor == mAddCartButton) {   // 1
          mWantCount = 1;
        } else if(actor == buttonCartIn10) {  // 10
          mWantCount = 10;
        } else if(actor == buttonCartIn100) { // 100
          mWantCount = 100;
        }
        mSelectedSlot.setChecked(false);
      }
    } else if(actor == mDelCartButton) {
      // Same route for removal: unchecking the selected cart slot leads to delCart(1).
      if(mSelectedSlot != null && mCartSlots.indexOf(mSelectedSlot, false) >= 0) {
        if(actor == mDelCartButton) {
          mWantCount = 1;
        }
        mSelectedSlot.setChecked(false);
      }
    } else if(actor == mCartBuyButton) {
      // Buy and sell open a confirmation with ids 1001 and 1002; onConfirmDialog sends the request
      // when confirmed.
      if( isCashShop ) {
        ConfirmDialogForm.instance.showConfirmDialog(this, 1001, "Confirmation", SimpleString.instance.getString("SS_SHOPBUYS"), SimpleString.instance.getString("SS_Y"), SimpleString.instance.getString("SS_N"));
      } else {
        ConfirmDialogForm.instance.showConfirmDialog(this, 1001, "Confirmation", SimpleString.instance.getString("SS_SHOPBUY"), SimpleString.instance.getString("SS_Y"), SimpleString.instance.getString("SS_N"));
      }
    } else if(actor == mCartGiftButton) {
      // Gift first picks a friend in a modal dialog; onModalCompleted sends the request.
      String strs = FriendsForm.instance.getNameString();
      SelectFriendForm.instance.setData(strs, "");
      SelectFriendForm.instance.showModal(this, true);
    } else if(actor == mCartSellButton) {
      if(mCartSlotInfos.size >= 1) {
        ConfirmDialogForm.instance.showConfirmDialog(this, 1002, "Confirmation", SimpleString.instance.getString("SS_SHOPSELL"), SimpleString.instance.getString("SS_Y"), SimpleString.instance.getString("SS_N"));
      }
    } else if(actor == buttonItemDetail) {
      // Opens the item detail scene for the selected item with its color and options.
      if(mSelectedShopData != null) {
        ItemTable.ItemData itemdata = ItemTable.instance.get(mSelectedShopData.shopitem.code);
        SceneManager.live.prepare(SceneManager.eScene.ITEMDETAILVIEW);
        ItemDetailView.live.setItem(itemdata, mSelectedShopData.shopitem.color, mSelectedShopData.shopitem.opt1, mSelectedShopData.shopitem.nopt1, mSelectedShopData.shopitem.opt2, mSelectedShopData.shopitem.nopt2);
        ItemDetailView.live.show();

      }
    }

    if(actor instanceof Button) {
      Button btn = (Button)actor;
      // A checked tab switches the filter, dropping the selection and rebuilding the grid.
      // Otherwise the button is looked up among grid slots, then cart slots, and the parallel info
      // list gives its ShopData; other buttons match neither.
      if (((Button)actor).isChecked() && mTabButtons.indexOf(btn, false) >= 0) {
        mSelectedTab = btn;
        changeSelectedSlot(null, null );
        updateItemUI();
      } else {
        int npos = mItemSlots.indexOf(btn, false);
        if(npos >= 0) {
          int shoppos = mItemSlotInfos.get(npos);
          ShopData shopdata = mShopItems.get(shoppos);
          changeSelectedSlot(btn, shopdata);
        } else {
          npos = mCartSlots.indexOf(btn, false);
          if(npos >= 0) {
            int shoppos = mCartSlotInfos.get(npos);
            ShopData shopdata = mShopItems.get(shoppos);
            changeSelectedSlot(btn, shopdata);
          }
        }
      }
    }
  }

  @Override
  public void onInputDialog(int actorid, int which, String inputString) {

  }

  @Override
  public void onConfirmDialog(int actorid, final int which) {
    // -2: negative button
    if (which == -2) {
      return;
    }
    // Buy (1001) sends the shop key and cart quantity of each entry with a positive count; the
    // cart itself is left as it is.
    if(actorid == 1001) {
      IntArray ids = new IntArray();
      IntArray counts = new IntArray();
      for(int i = 0; i < mCartSlotInfos.size; i++) {
        int shoppos = mCartSlotInfos.get(i);
        ShopData shopdata = mShopItems.get(shoppos);
        if(shopdata.count > 0) {
          ids.add(shopdata.shopitem.key);
          counts.add(shopdata.count);
        }
      }
      NetUtil.instance.sendBuyAll(mShopNo, ids.toArray(), counts.toArray(), mValidCode );
      deselectSlot();
    } else if(actorid == 1002) {
      IntArray ids = new IntArray();
      IntArray counts = new IntArray();
      for(int i = 0; i < mCartSlotInfos.size; i++) {
        int shoppos = mCartSlotInfos.get(i);
        ShopData shopdata = mShopItems.get(shoppos);
        if(shopdata.count > 0) {
          // Sell shops identify items by shop key, resell by the player's item slot.
          if(mSellShop) {
            ids.add(shopdata.shopitem.key);
          } else {
            ids.add(shopdata.shopitem.slot);
          }
          counts.add(shopdata.count);
        }
      }
      NetUtil.instance.sendSellAll(mShopNo, ids.toArray(), counts.toArray());
      // The sell button stays disabled until every1s() runs, so repeated presses send nothing in
      // between.
      mCartSellButton.setDisabled(true);
      deselectSlot();
    }

  }
  /**
   * Re-enables the sell button disabled after a sell request.
   */
  public void every1s() {
    mCartSellButton.setDisabled(false);
  }

  /**
   * Per-item state: shopitem holds the parsed entry, including stock in shopitem.count, while
   * count is the quantity in the cart; equipitem is the handle of the item equipped on the preview
   * avatar, and the two flags choose avatar or scene preview.
   */
  class ShopData {
    public ShopItem shopitem = null;
    public EquipItem equipitem = null;
    public int count = 0;
    public boolean avatarPreview = false;
    public boolean scenePreview = false;
  }

  /**
   * Time of the last gift request in milliseconds, 0 when none is pending; update() watches it.
   */
  long timeGift = 0;

  @Override
  public void onModalCompleted(IForm dialogform) {
    // Runs when the friend picker closes; a null selection sends nothing. Otherwise the cart's
    // keys and quantities go out and the gift button is disabled until update() re-enables it
    // after 5000 ms.
    if( dialogform instanceof SelectFriendForm ) {
      String friendName = SelectFriendForm.instance.getSelected();
      if( friendName != null ) {
        IntArray ids = new IntArray();
        IntArray counts = new IntArray();
        for(int i = 0; i < mCartSlotInfos.size; i++) {
          int shoppos = mCartSlotInfos.get(i);
          ShopData shopdata = mShopItems.get(shoppos);
          if(shopdata.count > 0) {
            ids.add(shopdata.shopitem.key);
            counts.add(shopdata.count);
          }
        }
        NetUtil.instance.sendGiftAll(mShopNo, friendName, ids.toArray(), counts.toArray(), mValidCode );
        timeGift = System.currentTimeMillis();
        turnGiftButton( false );
      }
    }
  }

  /**
   * Sets the gift button's disabled state to the opposite of ena and passes ena as the setGray
   * flag.
   */
  private void turnGiftButton( boolean ena ) {
    if( ena ) {
      mCartGiftButton.setDisabled( false );
      BiscuitImage.setGray( mCartGiftButton, true );
    } else {
      mCartGiftButton.setDisabled( true );
      BiscuitImage.setGray( mCartGiftButton, false );
    }
  }
}
