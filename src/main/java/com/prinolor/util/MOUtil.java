/*
 * Lets the player place a new map object from an inventory slot, or pick an existing one to move
 * or take back, by working on a preview copy drawn on the field layer. Either beginEdit overload
 * builds or reuses the preview, then calls setupMOControls to choose the buttons and
 * resetMOPosition to place them beside it. touchDown moves the preview between cells, and the
 * button handlers send the result through NetUtil before calling endEdit. setControl has to run
 * before any beginEdit, because setupMOControls and resetMOPosition use mControlButton, mTable and
 * mButtons.
 */
package com.prinolor.util;

import com.prinolor.SogonSogonApp;
import com.prinolor.avatar.CoreItem;
import com.prinolor.avatar.SceneObject;
import com.prinolor.common.RenderObject;
import com.prinolor.common.eDirection;
import com.prinolor.map.ARAMapLayer;
import com.prinolor.map.ARAMapObject;
import com.prinolor.map.CellPos;
import com.prinolor.map.eLayerKind;
import com.prinolor.net.NetUtil;
import com.prinolor.tables.ItemTable;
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

public class MOUtil extends RenderObject
{
	/**
	 * Assigned in the constructor, so it refers to the MOUtil built most recently.
	 */
	public static MOUtil	instance = null;

	/**
	 * EM_NONE means no edit is running, so update and render return early and isRunning is false.
	 * EM_INSTALL places a new slot item, EM_SELECT shows the choices for a picked object, and
	 * EM_MOVE follows onEdit.
	 */
	enum eEditMode
	{
		EM_NONE,
		EM_INSTALL,
		EM_SELECT,
		EM_MOVE
	};
	
	private eEditMode			mEditMode = eEditMode.EM_NONE;
	private ARAMapObject		mMap = null;
	
	/**
	 * Filled only by the slot overload of beginEdit; onOK sends mSlotNo when installing.
	 */
	private int					mSlotNo = 0;
	private CoreItem			mItem = new CoreItem();
	private SceneObject			mSelectedObject = null;			// 선택된 오브젝트
	private SceneObject			mSceneObject = null;			// 선택된 오브젝트의 복제품
	private Button				mControlButton = null;			// 버튼들의 Group

	private Table				mTable = null;
	/**
	 * Button indices are fixed by setControl: 0 Move, 1 Get, 2 OK, 3 Cancel, 4 Turn, 5 Edit. Row i
	 * of mButtonsVertices holds the screen vertices of button i that the touch handlers test
	 * against.
	 */
	private Button[]			mButtons = new Button[6];
	protected float[][]			mButtonsVertices = new float[6][12];

	public MOUtil(ARAMapObject map)
	{
		instance = this;
		mMap = map;
	}

	@Override
	public void dispose()
	{
		mSelectedObject = null;
		
		if( mSceneObject != null)
		{
			mSceneObject.dispose();
			mSceneObject = null;
		}
		
		mMap = null;
	}
	
	/**
	 * Refuses when map editing is off, the object is null, it has no item data, or its class is
	 * not MO. The original is drawn at half alpha and its cell is unregistered, so the preview can
	 * stand on the same cell; endEdit undoes both.
	 */
	public boolean beginEdit(SceneObject sceneobj)
	{
    	if( mMap.enableEdit == false ) return false;
    	if( sceneobj == null ) return false;
    	
    	ItemTable.ItemData itemdata = ItemTable.instance.get(sceneobj.objectCode);
    	if( itemdata == null ) return false;
    	
    	if( itemdata.classkind != ItemTable.eItemClass.ITEMCLASS_MO ) return false;
    	
    	mSelectedObject = sceneobj;
    	mSelectedObject.drawColor.set(1.0f, 1.0f, 1.0f, 0.5f);
    	mSelectedObject.unregistCell();
    	
    	// The preview is created lazily, and endEdit disposes it, so each new edit session builds
    	// a fresh one.
    	if( mSceneObject == null )
    	{
    		mSceneObject = new SceneObject();
    		mSceneObject.setMapObject(mMap, mMap.getLayer(eLayerKind.LAYER_FIELD));
    		mSceneObject.createUI(null, null);
    	}

    	mSceneObject.setProperty(sceneobj.classCode,
								 0,
								 "",
								 sceneobj.objectColor,
								 sceneobj.objectCode,
								 "0",
								 sceneobj.getDirection(),
								 sceneobj.stepCount,
								 sceneobj.hpMax,
								 sceneobj.hpCur,
								 sceneobj.mpMax,
								 sceneobj.mpCur,
								 sceneobj.optionCode);
    	

    	mSceneObject.setCellPos(sceneobj.cellPos, true);
    	
    	setupMOControls(eEditMode.EM_SELECT);
        resetMOPosition();
        
    	mControlButton.setVisible(true);

    	return true;
	}
	
	/**
	 * Always returns true. Clearing mSelectedObject means that endEdit and onGet leave existing
	 * objects alone; the preview starts facing down.
	 */
	public boolean beginEdit(int  nSlot, String sItem, CellPos cp)
	{
		mSelectedObject = null;
		
    	mSlotNo = nSlot;
    	mItem.set(sItem);
    	
    	if( mSceneObject == null )
    	{
    		mSceneObject = new SceneObject();
    		mSceneObject.setMapObject(mMap, mMap.getLayer(eLayerKind.LAYER_FIELD));
    		mSceneObject.createUI(null, null);
    	}

    	mSceneObject.setProperty("", 0, "", mItem.color, mItem.code, "0", eDirection.DIR_DOWN, 0, 0, 0, 0, 0, "");

    	mSceneObject.setCellPos(cp, true);
    	
    	setupMOControls(eEditMode.EM_INSTALL);
        resetMOPosition();

    	mControlButton.setVisible(true);
    	
    	mMap.mapMode = ARAMapObject.eMapMode.MM_DEBUGDRAW;
    	
    	return true;
	}
	/**
	 * Called by onGet, onOK and onCancel. It restores the original object's opacity and its
	 * registration at its old cell, disposes the preview, and returns the map to MM_ALLDRAW and
	 * the mode to EM_NONE.
	 */
	public void endEdit()
	{
		mControlButton.setVisible(false);
		
		if( mSelectedObject != null )
		{
			mSelectedObject.drawColor.set(1.0f, 1.0f, 1.0f, 1.0f);
			mSelectedObject.registCell();		// 원래 있던 곳에 다시 등록
		}
		
		if( mSceneObject != null )
		{
			mSceneObject.dispose();
			mSceneObject = null;
		}
		
		mMap.mapMode = ARAMapObject.eMapMode.MM_ALLDRAW;
		mEditMode = eEditMode.EM_NONE;
	}
	
	@Override
	public void reuse()
	{
		
	}

	@Override
	public void preRender(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime)
	{
	}
	@Override
	public void update(float delta)
	{
		if( (mEditMode == eEditMode.EM_NONE) || (mSceneObject == null) ) return;
		
		mSceneObject.update(delta);
		
		mControlButton.act(delta);
	}
	@Override
	public void renderOthers( OrthographicCamera camera, SpriteBatch sb, float fDeltaTime)
	{
	}
	/**
	 * After drawing, the vertices of each visible button are recomputed, so the next touch is
	 * tested against the positions just rendered.
	 */
	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb, float deltaTime)
	{
		if( (mEditMode == eEditMode.EM_NONE) || (mSceneObject == null) ) return;

		sb.enableBlending();
		mSceneObject.render(camera, sb, deltaTime);
    	mSceneObject.renderHelper(sb, deltaTime, mSceneObject.cellPos.x, mSceneObject.cellPos.y);
		mControlButton.draw(sb, 1);
		sb.disableBlending();
		
		for(int i=0; i<mButtons.length; i++)
    	{
    		if( mButtons[i].isVisible() )
    		{
    			calcRenderedVertices(mButtons[i],  mButtonsVertices[i]);
    		}
    	}
	}
	/**
	 * Buttons are tested first, and a hit consumes the touch. In install or move mode every other
	 * touch is consumed as well. The touch is converted to a field cell, and the preview moves
	 * only if the cell lies within WCellCount by HCellCount. In select mode the touch falls
	 * through and false is returned.
	 */
	@Override
	public boolean touchDown(Stage stage, int screenX, int screenY, int pointer, int button )
	{
    	Camera camera = SogonSogonApp.instance.getCamera();
    	
    	for(int i=0; i<mButtons.length; i++)
    	{
    		if( mButtons[i].isVisible() )
    		{
    			if( processTouch(stage, camera, InputEvent.Type.touchDown, screenX, screenY, pointer, button,  mButtons[i], mButtonsVertices[i]) ) return true;
    		}
    	}
    	
    	if( (mEditMode == eEditMode.EM_INSTALL) || (mEditMode == eEditMode.EM_MOVE) )
    	{
        	Vector2 vScreen = new Vector2(InputManager.getTouchX(), InputManager.getTouchY());
        	ARAMapLayer layer = mMap.getLayer(eLayerKind.LAYER_FIELD);
        	
        	CellPos cp = mMap.getCellPosByScreen(layer,  vScreen,  null);
        	if( (cp.x >= 0) && (cp.x < layer.WCellCount) && (cp.y >= 0) && (cp.y < layer.HCellCount) )
        	{
        		mSceneObject.setCellPos(cp, false);
        		resetMOPosition();
        	}
    		return true;
    	}
    	return false;	
	}
	@Override
	public boolean touchUp(Stage stage, int screenX, int screenY, int pointer, int button )
	{
    	Camera camera = SogonSogonApp.instance.getCamera();    	
    	for(int i=0; i<mButtons.length; i++)
    	{
    		if( mButtons[i].isVisible() )
    		{
    			if( processTouch(stage, camera, InputEvent.Type.touchUp, screenX, screenY, pointer, button,  mButtons[i], mButtonsVertices[i])  ) return true;
    		}
    	}
    	return false;
	}
	
	/**
	 * The cloned template is detached from its parent, so only render draws it. Children are found
	 * by name; if one is missing, findActor returns null and its addListener call throws.
	 */
	public void setControl(Button control)
	{
		if( control != null )
		{
			mControlButton = (Button)UILib.instance.cloneActor(null, control);
			if( mControlButton != null )
    		{
	    		mControlButton.remove();
	    		
	    		mTable = (Table)mControlButton.findActor("Table");
	    	
	    		mButtons[0] = (Button)mControlButton.findActor("btnMove");
				mButtons[1] = (Button)mControlButton.findActor("btnGet");
				mButtons[2] = (Button)mControlButton.findActor("btnOK");
				mButtons[3] = (Button)mControlButton.findActor("btnCancel");
				mButtons[4] = (Button)mControlButton.findActor("btnTurn");
				mButtons[5] = (Button)mControlButton.findActor("btnEdit");

				mButtons[0].addListener(new ChangeListener() { @Override public void changed(ChangeEvent event, Actor actor) { onMove();} });
				mButtons[1].addListener(new ChangeListener() { @Override public void changed(ChangeEvent event, Actor actor) { onGet();} });
				mButtons[2].addListener(new ChangeListener() { @Override public void changed(ChangeEvent event, Actor actor) { onOK();} });
				mButtons[3].addListener(new ChangeListener() { @Override public void changed(ChangeEvent event, Actor actor) { onCancel();} });
				mButtons[4].addListener(new ChangeListener() { @Override public void changed(ChangeEvent event, Actor actor) { onTurn();} });
				mButtons[5].addListener(new ChangeListener() { @Override public void changed(ChangeEvent event, Actor actor) { onEdit();} });
    		}
		}
	}
	
	/**
	 * Install and move modes show Turn (only when the preview has a next direction other than
	 * DIR_MAX), then OK and Cancel. Select mode shows Edit, then Get unless the object code is
	 * "X000", then Cancel. The width is the sum of the button widths without the padding of 5, and
	 * the height is that of the last button added; three 60-wide buttons give 180.
	 */
	public void setupMOControls(eEditMode mode)
	{
		mEditMode = mode;

		for(int i=0; i<mButtons.length; i++) mButtons[i].setVisible(false);
		
		mTable.clear();
		
		float nw = 0;
		float nh = 0;
		IntArray buttons = new IntArray();
		
    	if( (mEditMode == eEditMode.EM_INSTALL) || (mEditMode == eEditMode.EM_MOVE) )
    	{
    		mMap.mapMode = ARAMapObject.eMapMode.MM_DEBUGDRAW;
    		if( mSceneObject.getEnableNextDirection() != eDirection.DIR_MAX )
    		{
    			buttons.add(4);
    		}
    		buttons.add(2);
    		buttons.add(3);
    	}
    	else
    	if( mEditMode == eEditMode.EM_SELECT )
    	{
    		mMap.mapMode = ARAMapObject.eMapMode.MM_MAPDRAW;
    		buttons.add(5);
    		if( mSceneObject.objectCode.compareTo("X000") != 0 )
    		{
    			buttons.add(1);
    		}
    		buttons.add(3);
    	}
    	for(int i=0; i<buttons.size; i++)
    	{
    		int npos = buttons.get(i);
        	mButtons[npos].setVisible(true);
			mTable.add(mButtons[npos]).size(mButtons[npos].getWidth(), mButtons[npos].getHeight()).pad(5);;
			nw += mButtons[npos].getWidth();
			nh =  mButtons[npos].getHeight();
    	}
   		mControlButton.setSize(nw,  nh);
	}
	
	/**
	 * x centres the controls on the preview plus 18, then is clamped into the screen. For example,
	 * with width 180 at screenPos.x 100, dx is 100-90+18=28. If dx is 700 on an 800-wide screen,
	 * it becomes 700-80=620, ending at 800. dy is counted down from the top and capped at the
	 * screen height, so the flipped y is never negative. OK is disabled while the preview's cell
	 * is not installable, and since this runs after each move, OK follows the preview.
	 */
	public void resetMOPosition()
	{
        float dy, dx;
        dx = mSceneObject.screenPos.x - mControlButton.getWidth()/2 + 18;
        dy = mSceneObject.screenPos.y + mControlButton.getHeight() + 36;
        if (dx < 0)  dx = 0;
        if (mControlButton.getWidth() + dx > Gdx.graphics.getWidth())
        {
        	dx = dx - (mControlButton.getWidth() + dx - Gdx.graphics.getWidth());
        }
        if (dy >= Gdx.graphics.getHeight()) dy = Gdx.graphics.getHeight() ;
    	mControlButton.setPosition(dx, Gdx.graphics.getHeight() - dy);
    	
    	UILib.setDisabled(mButtons[2], mSceneObject.isInstallable() == false);
	}
	
	@Override
	public RenderObject pick(Ray ray)
	{
		return null;
	}
	
	public boolean isRunning()
	{
		return(mEditMode != eEditMode.EM_NONE);
	}
	
	public void onMove()
	{
	}
	/**
	 * Switches from select to move, so later touches reposition the preview.
	 */
	public void onEdit()
	{
    	setupMOControls(eEditMode.EM_MOVE);
	}
	/**
	 * DIR_MAX means no other direction is allowed, so the preview keeps its facing.
	 */
	public void onTurn()
	{
    	if( mSceneObject != null )
    	{
    		eDirection nextdir = mSceneObject.getEnableNextDirection();
    		if( nextdir != eDirection.DIR_MAX )
    		{
				mSceneObject.setAction(nextdir);
    		}
    	}
	}
	/**
	 * Sends a retrieve request only when an existing object was being edited.
	 */
	public void onGet()
	{
		if( mSelectedObject != null )
		{
			NetUtil.instance.sendMORet(mSelectedObject.objectID);
		}
    	endEdit();
	}
	/**
	 * The install and move messages order their arguments differently: install sends slot, cell
	 * and direction, while move sends ID, direction and cell. In select mode nothing is sent, and
	 * endEdit restores the original at its old cell.
	 */
	public void onOK()
	{
		if( mEditMode == eEditMode.EM_INSTALL )			// 신규설치
		{
			NetUtil.instance.sendMOUse(mSlotNo, mSceneObject.cellPos.x, mSceneObject.cellPos.y, mSceneObject.getDirection().ordinal());
		}
		else
		if( mEditMode == eEditMode.EM_MOVE )			// 기존 이동
		{
			NetUtil.instance.sendMOMov(mSelectedObject.objectID, mSceneObject.getDirection().ordinal(), mSceneObject.cellPos.x, mSceneObject.cellPos.y);
		}
		
    	endEdit();
	}
	public void onCancel()
	{
    	endEdit();
	}
}
