package com.prinolor.gdx;

/**
 * Draw-order counter: reset each frame, and every getZOrder() hands out the current value and steps it.
 */
public class ZOrder {
	public static float zorder = 0;

	public static float getZOrder() {
		return zorder++;
	}
}
