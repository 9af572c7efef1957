/*
 * Groups four SpriteAnimation slots, indexed by dir 0..3, under a numeric key and a name; empty
 * slots are null. The binary form writes the key, the name and all four slots. The XML form writes
 * only non-null slots as ANIMATION0..ANIMATION3 children. Binary load reuses any existing slot
 * object, whose own load clears it. loadXML clears the set first, so slots without a matching
 * child stay null.
 */
package com.prinolor.util;

import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlWriter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SpriteAnimationSet 
{
	private int mKey = 0;
	private String mName = "";
	/**
	 * Fixed size; get and setAnimation ignore dir values outside 0..3.
	 */
	private SpriteAnimation[] mAnimations = new SpriteAnimation[4];
	
	public SpriteAnimationSet()
	{
	}
	
	public void clear()
	{
		mKey = 0;
		mName = "";
		
		for (int i=0; i<mAnimations.length; i++)
			mAnimations[i] = null;
	}
	
	public void set(int key, String name)
	{
		mKey = key;
		mName = name;
	}
	
	/**
	 * Copies references for the first min(4, animations.length) entries; slots past the given
	 * array keep their current values.
	 */
	public void set(int key, String name, SpriteAnimation[] animations)
	{
		set(key, name);
		
		for (int i=0; i<mAnimations.length; i++)
		{
			if (i < animations.length)
			{
				mAnimations[i] = animations[i];
			}
		}		
	}
	
	public int getKey()
	{
		return mKey;
	}
	
	public String getName()
	{
		return mName;
	}
	
	/**
	 * Returns the internal array itself, so writes through it change this set.
	 */
	public SpriteAnimation[] get()
	{
		return mAnimations;
	}
	
	public SpriteAnimation get(int dir)
	{
		return (dir >= 0 && dir < mAnimations.length ? mAnimations[dir] : null);
	}
	
	public boolean setAnimation(int dir, SpriteAnimation animation)
	{
		boolean result = false;
		if (dir >= 0 && dir < mAnimations.length) { result = true; mAnimations[dir] = animation; }
		return result;
	}
	
	//----------------------------------------------------------------------------------------
	// JAVA IO 함수들
	//----------------------------------------------------------------------------------------
	public boolean load(DataInputStream in)
	{
		try
		{
			mKey = in.readShort();
			
			byte[] bytes = null;
			// The name length is one unsigned byte, so names round-trip only up to 255 UTF-8
			// bytes.
			int byteslen = in.readUnsignedByte();
			if (bytes == null || byteslen > bytes.length) { bytes = new byte[byteslen]; }
			in.readFully(bytes, 0, byteslen);
			mName = new String(bytes, 0, byteslen, "UTF-8");				
			
			// The count is a signed byte and indexes the four-slot array; save always writes 4.
			int ncount = in.readByte();
			for (int i=0; i<ncount; i++)
			{
				if (mAnimations[i] == null) mAnimations[i] = new SpriteAnimation();
				mAnimations[i].load(in);
			}
			
			return true;
		}
		catch (IOException e)
		{ 
			e.printStackTrace(); 
		}
		return false;
	}
	
	public boolean save(DataOutputStream out)
	{
		try
		{
			out.writeShort(mKey);
			
			byte[] bytes = mName.getBytes("UTF-8");
			out.writeByte(bytes.length);
			out.write(bytes);
			
			// write(int) emits only the low byte, matching readByte in load.
			out.write(mAnimations.length);
			for (int i=0; i<mAnimations.length; i++)
			{
				// Null slots are filled with empty animations before writing, so saving changes
				// the set and every saved set holds four animations.
				if (mAnimations[i] == null) mAnimations[i] = new SpriteAnimation();
				mAnimations[i].save(out);
			}
			
			return true;
		}
		catch (IOException e)
		{ 
			e.printStackTrace(); 
		}
		return false;
	}	
	
	//----------------------------------------------------------------------------------------
	// XML관련
	//----------------------------------------------------------------------------------------
	public boolean loadXML(XmlReader.Element element)
	{
		clear();
		
		mKey = ParseUtil.toInt(element.get("key"));
		mName = element.get("name");
		
		for (int i=0; i<mAnimations.length; i++)
		{
			// Child names ANIMATION0..3 match saveXML; a missing child leaves that slot null after
			// clear().
			XmlReader.Element child = element.getChildByName("ANIMATION"+i);
			if (child != null) 
			{ 
				if (mAnimations[i] == null) mAnimations[i] = new SpriteAnimation();
				mAnimations[i].loadXML(child); 
			}
		}
		
		return true;
	}	
	
	public boolean saveXML(XmlWriter xml)
	{
		try
		{
			xml.attribute("key", mKey);
			xml.attribute("name", mName);
			
			for (int i=0; i<mAnimations.length; i++)
			{
				if (mAnimations[i] != null)
				{
					// Each slot gets its own child element, closed by pop before the next one
					// opens.
					mAnimations[i].saveXML(xml.element("ANIMATION"+i)); xml.pop();
				}
			}			
			
			return true;
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		return false;		
	}
}
