/*
 * Plain mutable holder for a sprite group's id, key, x/y counts, width, height, an int list and an
 * optional texture and drawable. set assigns the six scalar fields and leaves the list, texture
 * and drawable untouched.
 */
package com.prinolor.util;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.IntArray;

public class SpriteGroupInfo 
{
	public int id = -1;
	public String key = "";
	public int xcount = 0;
	public int ycount = 0;
	public int width = 0;
	public int height = 0;
	public IntArray spriteArray = new IntArray();
	
	public Texture texture = null;
	public Drawable drawable = null;	
	
	public void set(int _id, String _key, int _xcount, int _ycount, int _width, int _height)
	{
		id = _id;
		key = _key;
		xcount = _xcount;
		ycount = _ycount;
		width = _width;
		height = _height;
	}
}
