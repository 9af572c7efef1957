package com.prinolor.util;

import com.badlogic.gdx.utils.IntArray;

/**
 * SpriteList를 Tile로 정의한다
 */
public class SpriteTileInfo {
	
	public int id = 0;											// TileID
	public short wc = 0;
	public short hc = 0;
	/**
	 * This is saved with the tile, but SpriteTiles.getSpriteID ignores it and steps frames every
	 * 500 ms.
	 */
	public float frameTime = 0;									// Animation Interval 
	public IntArray spriteArray = new IntArray();				// Sprite List
	
	public SpriteTileInfo() {}
	
}
