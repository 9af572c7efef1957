/*
 * Turns arrow keys and a single touch into one movement direction per frame. keyDown, keyUp,
 * touchDown and touchUp only record which keys and pointers are held. update must be called each
 * frame; it reads those flags and writes MoveDir, where DIR_MAX means no movement. While a pointer
 * is down the adapter moves itself to the front of InputManager's processor list, and it goes back
 * to the end on release.
 */
package com.prinolor.util;

import com.prinolor.avatar.PlayerObject;
import com.prinolor.common.eDirection;
import com.prinolor.map.ARAMapObject;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;

public class PlayerInputAdapter implements InputProcessor {

	public eDirection MoveDir = eDirection.DIR_MAX;
	public eDirection LastMoveDir = eDirection.DIR_MAX;
	public ARAMapObject Map = null;
	public PlayerObject Player = null;
	
	private boolean mEnable = false;
	/**
	 * Held state for pointers 0 to 2; touches from other pointers are not recorded.
	 */
	private boolean mTouches[] = new boolean[3];
	/**
	 * Held arrows in the order left, right, up, down, which is also their priority in update.
	 */
	private boolean mKeys[] = new boolean[4];
	private Vector2 mTouchPt = new Vector2();
	private Vector2 mV = new Vector2();

	/**
	 * Clears the touch flags but leaves the key flags as they are.
	 */
	public void setEnable(boolean enable) {
		mEnable = enable;
		for(int i=0; i<mTouches.length; i++) {
			mTouches[i] = false;
		}
	}
	
	public void update() {
		
		// Reset first, so a disabled adapter or no input leaves DIR_MAX.
		MoveDir = eDirection.DIR_MAX;
		if(!mEnable) return;
		if(mKeys[0]) {
			MoveDir = eDirection.DIR_LEFT;
		} else if(mKeys[1]) {
			MoveDir = eDirection.DIR_RIGHT;
		} else if(mKeys[2]) {
			MoveDir = eDirection.DIR_UP;
		} else if(mKeys[3]) {
			MoveDir = eDirection.DIR_DOWN;
		} else if(mTouches[0] && !mTouches[1]) {
			if(Map != null && Player != null) {					//mapmode player live only
				
				mV = InputManager.getTouchPt(mV);
				float dx = mV.x - Player.screenPos.x;
				float dy = mV.y - Player.screenPos.y;
				if(dx != 0 || dy != 0) {
					// Picks the larger axis of the vector from player to touch, and ties go
					// horizontal. A touch at (110, 50) with the player at (100, 100) gives dx = 10
					// and dy = -50, so UP, because a larger y means down here.
					if(Math.abs(dx) >= Math.abs(dy)) {
						if(dx > 0) {
							MoveDir = eDirection.DIR_RIGHT;
						} else {
							MoveDir = eDirection.DIR_LEFT;
						}
					}
					else {
						if(dy > 0) {
							MoveDir = eDirection.DIR_DOWN;
						} else {
							MoveDir = eDirection.DIR_UP;
						}
					}
				}
			}
		}
	}

	@Override
	public boolean keyDown(int keycode) {
		// Returns false for keys other than the arrows, so later processors still receive them.
		if(keycode == Keys.LEFT) {
			mKeys[0] = true;
		}
		else if(keycode == Keys.RIGHT) {
			mKeys[1] = true;
		}
		else if(keycode == Keys.UP) {
			mKeys[2] = true;
		}
		else if(keycode == Keys.DOWN) {
			mKeys[3] = true;
		}
		else return false;
		return true;
	}

	@Override
	public boolean keyUp(int keycode) {
		if(keycode == Keys.LEFT) {
			mKeys[0] = false;
		}
		else if(keycode == Keys.RIGHT) {
			mKeys[1] = false;
		}
		else if(keycode == Keys.UP) {
			mKeys[2] = false;
		}
		else if(keycode == Keys.DOWN) {
			mKeys[3] = false;
		}
		else return false;
		return true;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {

		boolean result = true;
		if(pointer >= 0 && pointer < mTouches.length) {
			mTouches[pointer] = true;
			if(pointer == 0) mTouchPt = InputManager.getTouchPt(mTouchPt);
			// Removing before adding keeps a single registration while the adapter moves to index
			// 0, ahead of the other processors.
			InputManager.instance.removeProcessor(this);
			InputManager.instance.addProcessor(0, this);
		}
		else result = false;
		return result;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		boolean result = false;
		if(pointer >= 0 && pointer < mTouches.length) {
			mTouches[pointer] = false;
			InputManager.instance.removeProcessor(this);
			InputManager.instance.addProcessor(this);
			result = true;
		}
		return result;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}
}
