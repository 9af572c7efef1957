/*
 * Drives an on-map overlay for placing an item's tile sprite on a cell of the field layer.
 * setControl must run first: it clones a control widget and wires its buttons, and beginEdit then
 * looks up the item's sprite, enters install mode and dims the map objects. While a mode is
 * active, render draws the tile preview (red on an invalid cell), the slot's item count and the
 * widget, and records each visible button's vertices, which touchDown and touchUp use for hit
 * tests. Touches elsewhere move the target cell, OK sends a placement request and steps one row
 * down, and endEdit restores the map.
 */
package com.prinolor.util;

import com.prinolor.SogonSogonApp;
import com.prinolor.avatar.CoreItem;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.common.RenderObject;
import com.prinolor.map.ARAMapLayer;
import com.prinolor.map.ARAMapObject;
import com.prinolor.map.CellPos;
import com.prinolor.map.eLayerKind;
import com.prinolor.net.NetUtil;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.IntArray;

public class HTUtil extends RenderObject
{
    /**
     * Scratch vector reused by render and resetMOPosition; it is static, so every instance shares
     * it.
     */
    private static Vector2 mV = new Vector2();

    /**
     * Set by the constructor to the most recently built instance.
     */
    public static HTUtil instance = null;

    enum eTileEditMode
    {
        EM_NONE,
        EM_INSTALL,
        EM_SELECT,
        EM_MOVE,
    }
    /**
     * EM_NONE means no edit is running; update, render and isRunning all branch on it.
     */
    private eTileEditMode mEditMode = eTileEditMode.EM_NONE;

    private ARAMapObject mMap = null;
    /**
     * Inventory slot of the item being placed, used for the shown count and for the placement
     * request.
     */
    private int mSlotNo = 0;
    private CoreItem mItem = new CoreItem();
    private SpriteInfo mTileInfo = null;
    /**
     * Target cell on the field layer, changed in place by touches and by onOK.
     */
    private CellPos mCellPos = new CellPos();

    // control
    private Button mControlButton = null;
    private Table mTable = null;
    /**
     * Indexed 0 Move, 1 Get, 2 OK, 3 Cancel, 4 Turn, 5 Edit, as filled by setControl;
     * mButtonsVertices holds twelve floats per button at the same index.
     */
    private Button[] mButtons = new Button[6];
    private float[][] mButtonsVertices = new float[6][12];

    /**
     * Detached from the control widget in setControl and drawn beside the tile instead.
     */
    private NumberImage mCountImage = null;

    public HTUtil(ARAMapObject m)
    {
        instance = this;
        mMap = m;
    }

    @Override
    public void dispose()
    {
        mTileInfo = null;
        mMap = null;
    }

    public boolean beginEdit(int nSlot, String sItem, CellPos cp)
    {
        mSlotNo = nSlot;
        mItem.set(sItem);
        mCellPos.set(cp);
        // A code with no sprite returns false before the mode, widget or map are touched; only
        // slot, item and cell have been updated.
        mTileInfo = mMap.tileSprites.getSprite(mItem.code);
        if (mTileInfo == null)
        {
            return false; // can not edit
        }

        // 현재 기능 설치만 한다.
        setupMOControls(eTileEditMode.EM_INSTALL);
        // Places the widget over the starting cell and sets OK's disabled state from
        // isValidTilePos.
        resetMOPosition();
        mControlButton.setVisible(true);
        mMap.mapMode = ARAMapObject.eMapMode.MM_DEBUGDRAW;
        // Every map object is drawn at half opacity during the edit; endEdit sets it back to 1.0.
        mMap.setAlphaToAllObjects(0.5f);
        return true;
    }

    public void endEdit()
    {
        mMap.setAlphaToAllObjects(1.0f);
        mControlButton.setVisible(false);
        mMap.mapMode = ARAMapObject.eMapMode.MM_ALLDRAW;

        // Back at EM_NONE, update and render leave the widget alone.
        mEditMode = eTileEditMode.EM_NONE;
    }

    @Override
    public void reuse()
    {
    }

    @Override
    public void preRender(OrthographicCamera cam, SpriteBatch batch, float fDeltaTime)
    {
    }

    @Override
    public void update(float fDeltaTime)
    {
        // The control widget only acts while an edit is running.
        if (mEditMode != eTileEditMode.EM_NONE)
        {
            mControlButton.act(fDeltaTime);
        }
    }

    @Override
    public void render(OrthographicCamera cam, SpriteBatch batch, float fDeltaTime)
    {
        if (mEditMode == eTileEditMode.EM_NONE)
        {
            return;
        }

        if (mTileInfo == null || mTileInfo.texture == null)
        {
            return;
        }

        batch.enableBlending();
        // Starting from the cell's screen position, y grows by 36 for sprites at least 36 tall,
        // then px and py are added; e.g. a cell at (100, 200) with a 48-tall sprite, px 0 and py 4
        // gives (100, 240).
        mV = mMap.getScreenPos(mMap.getLayer(eLayerKind.LAYER_FIELD), mCellPos, mV);
        if (mTileInfo.h >= 36)
        {
            mV.add(0, 36);
        }

        mV.add(mTileInfo.px, mTileInfo.py);

        // The preview tints red when the cell fails isValidTilePos and white otherwise.
        if (isValidTilePos())
        {
            batch.setColor(1,1,1,1);
        }
        else
        {
            batch.setColor(1,0,0,1);
        }
        // mV is in top-down screen space, so y is flipped for the batch; the source region x, y,
        // w, h comes from the sprite's texture.
        batch.draw(mTileInfo.texture, mV.x, Gdx.graphics.getHeight() - mV.y, mTileInfo.w, mTileInfo.h, mTileInfo.x, mTileInfo.y, mTileInfo.w, mTileInfo.h, false, false);

        // count
        int iCount = PlayerObject.instance.getItemCount(mSlotNo);
        mCountImage.setValue(String.valueOf(iCount));
        // The count is placed to the right of the tile's x by the count image's own width plus 5
        // pixels, at the tile's flipped y.
        mCountImage.setPosition(mV.x + mCountImage.getWidth() +5, Gdx.graphics.getHeight() - mV.y);
        mCountImage.draw(batch, 1);

        mControlButton.draw(batch, 1);
        batch.disableBlending();

        // Vertices are refreshed every frame, for visible buttons only, so touch tests use where
        // each button was last drawn.
        for (int i = 0; i < mButtons.length; ++i)
        {
            Button b = mButtons[i];
            if (b.isVisible())
            {
                calcRenderedVertices(b, mButtonsVertices[i]);
            }
        }
    }

    @Override
    public void renderOthers(OrthographicCamera cam, SpriteBatch batch, float fDeltaTime)
    {
    }

    @Override
    public RenderObject pick(Ray ray)
    {
        return null;
    }

    @Override
    public boolean touchDown(Stage stage, int screenX, int screenY, int pointer, int button)
    {
        // Buttons get the first chance at the touch; the first visible one for which processTouch
        // returns true consumes it.
        Camera cam = SogonSogonApp.instance.getCamera();
        for (int i = 0; i < mButtons.length; ++i)
        {
            Button b = mButtons[i];
            if (b.isVisible())
            {
                if (processTouch(stage, cam, InputEvent.Type.touchDown, screenX, screenY, pointer, button, b, mButtonsVertices[i]))
                {
                    return true;
                }
            }
        }

        // In install and move modes any other touch is consumed even when it lands off the layer;
        // the cell changes only when the zoom-corrected touch falls inside the layer's cell grid.
        if (mEditMode == eTileEditMode.EM_INSTALL || mEditMode == eTileEditMode.EM_MOVE)
        {
            // cellPos 변경
            Vector2 vScreen = new Vector2(InputManager.getTouchX(), InputManager.getTouchY());
            ARAMapLayer layer = mMap.getLayer(eLayerKind.LAYER_FIELD);
            CellPos cp = mMap.getCellPosByScreen(layer, vScreen, null);
            if (cp.x >= 0 && cp.x < layer.WCellCount && cp.y >= 0 && cp.y < layer.HCellCount)
            {
                mCellPos.set(cp);
                resetMOPosition();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean touchUp(Stage stage, int screenX, int screenY, int pointer, int button)
    {
        Camera cam = SogonSogonApp.instance.getCamera();
        for (int i = 0; i < mButtons.length; ++i)
        {
            Button b = mButtons[i];
            if (b.isVisible())
            {
                if (processTouch(stage, cam, InputEvent.Type.touchUp, screenX, screenY, pointer, button, b, mButtonsVertices[i]))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public void setControl(Button b)
    {
        if (b == null)
        {
            return;
        }

        // Works on a clone of the given button; remove detaches the clone from any parent, and
        // this class then acts and draws it itself.
        mControlButton = (Button) UILib.instance.cloneActor(null, b);
        if (mControlButton == null)
        {
            return;
        }

        mControlButton.remove();

        // setup controls
        mTable = (Table) mControlButton.findActor("Table");
        // These names map to fixed indexes that setupMOControls and the touch loops rely on.
        mButtons[0] = (Button) mControlButton.findActor("btnMove");
        mButtons[1] = (Button) mControlButton.findActor("btnGet");
        mButtons[2] = (Button) mControlButton.findActor("btnOK");
        mButtons[3] = (Button) mControlButton.findActor("btnCancel");
        mButtons[4] = (Button) mControlButton.findActor("btnTurn");
        mButtons[5] = (Button) mControlButton.findActor("btnEdit");

        mCountImage = (NumberImage) mControlButton.findActor("niCount");
        mCountImage.remove();

        mButtons[0].addListener(new ChangeListener()
        {
            public void changed (ChangeListener.ChangeEvent event, Actor actor)
            {
                onMove();
            }
        });

        mButtons[2].addListener(new ChangeListener()
        {
            public void changed (ChangeListener.ChangeEvent event, Actor actor)
            {
                onOK();
            }
        });

        mButtons[3].addListener(new ChangeListener()
        {
            public void changed (ChangeListener.ChangeEvent event, Actor actor)
            {
                onCancel();
            }
        });

        mButtons[4].addListener(new ChangeListener()
        {
            public void changed (ChangeListener.ChangeEvent event, Actor actor)
            {
                onTurn();
            }
        });

        mButtons[5].addListener(new ChangeListener()
        {
            public void changed (ChangeListener.ChangeEvent event, Actor actor)
            {
                onEdit();
            }
        });
    }

    public void setupMOControls(eTileEditMode mode)
    {
        // Hides all six buttons and empties the table, then re-adds only the ones this mode shows,
        // in order: OK and Cancel for install and move, Move and Cancel for select, none for
        // EM_NONE.
        mEditMode = mode;
        int i = 0;
        for (i = 0; i < mButtons.length; ++i)
        {
            mButtons[i].setVisible(false);
        }
        mTable.clear();

        IntArray buttons = new IntArray();
        if (mEditMode == eTileEditMode.EM_INSTALL || mEditMode == eTileEditMode.EM_MOVE)
        {
            // Install and move switch the map to the debug view; select switches it to the
            // map-only view.
            mMap.mapMode = ARAMapObject.eMapMode.MM_DEBUGDRAW;
            buttons.add(2);
            buttons.add(3);
        }
        else if (mEditMode == eTileEditMode.EM_SELECT)
        {
            mMap.mapMode = ARAMapObject.eMapMode.MM_MAPDRAW;
            buttons.add(0);
            buttons.add(3);
        }

        for (i = 0; i < buttons.size; ++i)
        {
            int npos = buttons.get(i);
            mButtons[npos].setVisible(true);
            // Each table cell takes the button's own size, with 5 pixels of padding.
            mTable.add(mButtons[npos]).size(mButtons[npos].getWidth(), mButtons[npos].getHeight()).pad(5);
        }
    }

    public void resetMOPosition()
    {
        ARAMapLayer layer = mMap.getLayer(eLayerKind.LAYER_FIELD);
        mV = layer.getScreenPos(mCellPos, mV);

        // The widget is centred near the cell, kept inside the screen width and capped at the
        // screen height. Example: screen 800 wide, widget 200 wide, cell x 700 gives dx = 700 -
        // 100 + 18 = 618; 618 + 200 exceeds 800 by 18, so dx becomes 600.
        float dx = mV.x - mControlButton.getWidth()/2 + 18;
        float dy = mV.y + mControlButton.getHeight() +36;

        if (dx < 0) dx = 0;
        if (mControlButton.getWidth() + dx > Gdx.graphics.getWidth())
        {
            dx -= mControlButton.getWidth() + dx - Gdx.graphics.getWidth();
        }
        if (dy >= Gdx.graphics.getHeight())
        {
            dy = Gdx.graphics.getHeight();
        }
        // dy is top-down, and flipping it gives the actor's y-up position, so a dy capped at the
        // screen height puts the widget at y 0.
        mControlButton.setPosition(dx, Gdx.graphics.getHeight() - dy);
        // OK is disabled whenever the cell fails isValidTilePos; because this runs each time the
        // cell moves, the state follows the cell.
        UILib.setDisabled(mButtons[2], !isValidTilePos());
    }

    boolean isValidTilePos()
    {
        boolean bValid = false;
        if (mMap != null)
        {
            ARAMapLayer layer = mMap.getLayer(eLayerKind.LAYER_FIELD);
            if (layer != null)
            {
                // Valid only inside the field grid and at row 13 or beyond; touches can still
                // select rows 0 to 12, which then draw red and leave OK disabled.
                if (mCellPos.x >= 0 && mCellPos.x < layer.WCellCount && mCellPos.y >= 13 && mCellPos.y < layer.HCellCount)
                {
                    bValid = true;
                }
            }
        }

        return bValid;
    }

    public boolean isRunning()
    {
        if (mEditMode == eTileEditMode.EM_NONE)
            return false;
        return true;
    }

    // 편집 컨트롤
    public void onEdit()
    {
    }
    public void onTurn()
    {
    }
    /**
     * Switches to move mode without changing the cell; the following touches pick the new cell.
     */
    public void onMove()
    {
        // 이동할 위치를 결정한다.
        setupMOControls(eTileEditMode.EM_MOVE);
    }
    public void onOK()
    {
        // In install mode this sends the placement for the current cell, then advances one row so
        // OK can be pressed again for the next item; the step is skipped on the map's last row.
        if (mEditMode == eTileEditMode.EM_INSTALL)
        {
            // ok를 누르면 같은 것을 또 install 할 수 있도록 한다.
            NetUtil.instance.sendMOUse(mSlotNo, mCellPos.x, mCellPos.y, 0);

            // 한칸 아래로 이동
            if (mCellPos.y < mMap.getHeight() - 1)
            {
                mCellPos.y ++;
                resetMOPosition();
            }
        }

        // Checked in every mode: when the slot's count reads zero, the edit ends.
        int iCount = PlayerObject.instance.getItemCount(mSlotNo);
        if (iCount == 0)
        {
            endEdit();
        }
    }

    public void onCancel()
    {
        // Cancel ends the edit without sending anything.
        endEdit();
    }
}
