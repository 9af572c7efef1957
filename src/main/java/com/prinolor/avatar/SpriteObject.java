/*
 * Base for sprites placed on a map. It keeps cell, world and screen positions in step through the
 * map and layer set by setMapObject. It also holds an animation instance and sprite animations
 * that are loaded on demand. setCellPos converts cell to world to screen, and setWorldPos converts
 * world to both cell and screen. render, pick and the touch handlers do nothing here. reuse
 * returns the object to its unplaced state so it can be set up again.
 */
package com.prinolor.avatar;

import com.prinolor.SogonResolution;
import com.prinolor.UserPref;
import com.prinolor.common.RenderObject;
import com.prinolor.gdx.ZOrder;
import com.prinolor.map.ARAMapLayer;
import com.prinolor.map.ARAMapObject;
import com.prinolor.map.CellPos;
import com.prinolor.queue.SoundManager;
import com.prinolor.util.ResourceManager;
import com.prinolor.util.SpriteAnimationInstance;
import com.prinolor.util.SpriteAnimations;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class SpriteObject extends RenderObject {
	/**
	 * (-1, -1) means not placed. It also ensures the first unforced setCellPos call to a real cell
	 * goes ahead.
	 */
	public CellPos cellPos = new CellPos(-1, -1);
	public Vector2 worldPos = new Vector2();	
	public Vector2 screenPos = new Vector2();
	public Vector2 screenPosOffset = new Vector2();
	/**
	 * Viewport size taken once at construction. Later viewport changes do not update it.
	 */
	public Vector2 canvasSize = new Vector2();
	
	public int objectID = 0;
	public String objectName = "";
	public int objectColor = 0; 
	public String objectCode = "";
	protected ARAMapObject mMap = null;
	protected ARAMapLayer mLayer = null;
	protected SpriteAnimations mSpriteAnimations = null;
	protected SpriteAnimationInstance mAnimation = new SpriteAnimationInstance();
	
	public SpriteObject() {
		canvasSize.set(SogonResolution.live.viewportWidth, SogonResolution.live.viewportHeight);
	}
	
	public void setMapObject(ARAMapObject map, ARAMapLayer layer) {
		mMap = map;
		mLayer = layer;
	}
	
	public void setCellPos(CellPos cp, boolean bforce) {
		setCellPos(cp.x, cp.y, bforce);
	}
	
	public void setCellPos(int cellx, int celly, boolean bforce) {
		// Unless forced, moving to the current cell does nothing. Use bforce when the map or layer
		// changed but the cell did not.
		if ((bforce == false) && (cellPos.x == cellx) && (cellPos.y == celly)) {
			return;
		}
		cellPos.set(cellx, celly);

		// Without a map only cellPos changes, and worldPos and screenPos keep their old values.
		if (mMap != null) {
			// The map methods take the target vector and return it, so the results are assigned
			// back to the fields.
			worldPos = mMap.getWorldPos(mLayer, cellPos.x, cellPos.y, worldPos);
			screenPos = mMap.getScrollPos(mLayer, worldPos, screenPos);
			screenPosOffset.set(0, 0);
		}
	}
	
	public void setWorldPos(float worldx, float worldy) {
		worldPos.set(worldx, worldy);

		if (mMap != null) {
			cellPos = mMap.getCellPosByWorld(mLayer, worldx, worldy, cellPos);
			// A PlayerObject gets a centered screen position. Every other sprite follows the map
			// scroll.
			if (this instanceof PlayerObject) {
				screenPos = mMap.getCenterPos(mLayer, worldPos, screenPos);
			} else {
				screenPos = mMap.getScrollPos(mLayer, worldPos, screenPos);
			}
			screenPosOffset.set(0, 0);
		}
	}
    
    public void update(float fDeltaTime) {
    	if (mAnimation != null) {
    		mAnimation.update(fDeltaTime);
    	}
    }

    public void preRender(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
		zOrder = ZOrder.getZOrder();
	}
    
    public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
    }

    public void renderOthers(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
    }

    public void dispose() {
    }

	public void reuse() {
		cellPos.set(-1, -1);
		worldPos.set(0, 0);
		screenPos.set(0, 0);
		screenPosOffset.set(0, 0);
		objectID = 0;
		objectName = "";
		objectColor = 0;
		mMap = null;
		mLayer = null;
		// objectCode and the cached mSpriteAnimations are not cleared here.
		mAnimation.reset();
	}
	
	public RenderObject pick(Ray ray) {
		return null;
	}
	
 	@Override
 	public float getCompareX() {
 		// Sorting uses screenPos without the offset. getScreenX and getScreenY subtract the
 		// offset.
 		return screenPos.x;
 	}
 	
 	@Override
 	public float getCompareY() {
 		return screenPos.y;
 	}

 	public float getScreenX() {
 		return screenPos.x - screenPosOffset.x;
 	}
 	
 	public float getScreenY() {
 		return screenPos.y - screenPosOffset.y;
 	}

 	public void showTouchBalloon(boolean bshow, String action, String success, String failure) {
 	}

 	public boolean playSound(String ss) {
    	// An empty name plays nothing and returns false.
    	if (ss.length() <= 0) {
    		return false;
    	}
    	System.out.println("playSound : sounds/" + ss);
		if (ResourceManager.instance == null) {
			System.out.println("biscuit_error resourcemanager == null");
			return false;
		}

		if (UserPref.instance == null) {
			System.out.println("biscuit_error userpref == null");
			return false;
		}

		// Plays the file from the sounds folder at the user's sound volume.
		SoundManager.instance.playSound("sounds/" + ss, UserPref.instance.soundVolume);
 		return true;
 	}

 	public SpriteAnimations getSpriteAnimations(boolean bForceCreate) {
 		// Once cached, the same animations are returned even if objectCode changes, until
 		// clearSpriteAnimations runs. With bForceCreate false and nothing cached, this returns
 		// null.
 		if (mSpriteAnimations != null) {
 			return mSpriteAnimations;
 		}
 		if (bForceCreate == true) {
 			mSpriteAnimations = ResourceManager.instance.getSpriteAnimations(objectCode, false, true); 
 		}
 		return mSpriteAnimations;
 	}

 	public void clearSpriteAnimations() {
		mSpriteAnimations = null;
	}
 	
	 public boolean touchDown(Stage stage, int screenX, int screenY, int pointer, int button) {
    	System.out.println("spriteobject touchdown");
    	return false;
     }
    
     public boolean touchUp(Stage stage, int screenX, int screenY, int pointer, int button) {
    	System.out.println("spriteobject touchup");
  	 	return false;
  	 }
}
