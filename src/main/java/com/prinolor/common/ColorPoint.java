/*
 * An int color paired with a short x and y position.
 */
package com.prinolor.common;

public class ColorPoint {
	public int color = 0;
	public short x = 0;
	public short y = 0;
	
	public ColorPoint(int color, short x, short y) {
		this.color = color;
		this.x = x;
		this.y = y;
	}
}
