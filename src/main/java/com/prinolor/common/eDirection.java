/*
 * Four directions plus DIR_MAX as a fallback; getNextDirection cycles DOWN, LEFT, UP, RIGHT, so
 * four calls return the start.
 */
package com.prinolor.common;

public enum eDirection {
	DIR_DOWN,		// front
	DIR_UP,			// back
	DIR_RIGHT,
	DIR_LEFT,
	DIR_MAX;
	
	public static eDirection getNextDirection(eDirection e) {
		switch (e) {
			case DIR_DOWN: return eDirection.DIR_LEFT;
			case DIR_UP: return eDirection.DIR_RIGHT;
			case DIR_RIGHT: return eDirection.DIR_DOWN;
			case DIR_LEFT: return eDirection.DIR_UP;
			default: return eDirection.DIR_MAX;
		}
	}
}
