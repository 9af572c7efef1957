/*
 * Holds one sprite animation as two parallel lists, frame values and per-frame durations, plus a
 * key, a loop mode and a list of sound names. setFrameCount grows or shrinks both lists together,
 * while setData and the loaders fill each list on its own. The same data round-trips through a
 * compact binary form (load/save on Data streams) and an XML element form (loadXML/saveXML). Every
 * loader calls clear() first, so nothing carries over from an earlier load.
 * SpriteAnimationInstance reads frames and times by index to play it back.
 */
package com.prinolor.util;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlWriter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SpriteAnimation 
{
	/**
	 * save writes the ordinal and load indexes values() with it, so the order of these constants
	 * is part of the binary format. LT_MAX is the value after clear(), and isLoop treats it like
	 * LT_CLAMP.
	 */
	public static enum eLoopType
	{
		LT_CLAMP, 	// 거꾸로 되감지 않는다.
		LT_LOOP,	// 계속 반복
		LT_MAX,
	};

	private int mKey = 0;
	private SpriteAnimation.eLoopType mLoopType = eLoopType.LT_MAX;
	private Array<String> mSounds = new Array<String>();
	/**
	 * Frame values, paired by index with mTimes; getFrame returns -1 for an index outside this
	 * list.
	 */
	private IntArray mFrames = new IntArray();
	/**
	 * Duration of each frame, in the same units as the delta passed to
	 * SpriteAnimationInstance.update.
	 */
	private FloatArray mTimes = new FloatArray();	
	
	public int getKey()
	{
		return mKey;
	}
	
	public void setKey(int key)
	{
		mKey = key;
	}
	
	public boolean isLoop()
	{
		return (mLoopType == SpriteAnimation.eLoopType.LT_LOOP);
	}
	
	public void setLoop(boolean isLoop)
	{
		if (isLoop) { mLoopType = SpriteAnimation.eLoopType.LT_LOOP; }
		else 		{ mLoopType = SpriteAnimation.eLoopType.LT_CLAMP; }
	}
	
	/**
	 * Counts outside 0..30 are ignored. Example: with 5 frames, count 8 gives ncount -3, so three
	 * entries are appended (frame 0, time 0.03). Count 2 gives ncount 3, so three entries are
	 * popped from the end of both lists.
	 */
	public void setFrameCount(int count)
	{
		if (count < 0 || count > 30) return;
		
		int ncount = mFrames.size - count;
		
		if (ncount < 0)
		{
			ncount *= -1;
			for (int i=0; i<ncount; i++)
			{
				mFrames.add(0);
				mTimes.add(0.03F);
			}
		}
		else if (ncount > 0)
		{
			for (int i=0; i<ncount; i++)
			{
				mFrames.pop();
				mTimes.pop();
			}			
		}
	}
	
	public int getFrameCount()
	{
		return mFrames.size;
	}
	
	public int getSoundCount()
	{
		return mSounds.size;
	}
	
	/**
	 * Replaces every sound with the pieces of text split on ':'.
	 */
	public void setSound(String text)
	{
		String[] items = ParseUtil.getTokens(text, ":");
		mSounds.clear();
		mSounds.addAll(items);
	}
	
	public String getSound(int npos)
	{
		return ((npos >= 0 && npos < mSounds.size) ? mSounds.get(npos) : "");
	}	
	
	public void setFrame(int frame, int value)
	{
		if (frame < 0 || frame >= mFrames.size) return;
		mFrames.set(frame, value);
	}
	
	public int getFrame(int frame)
	{
		return ((frame >= 0 && frame < mFrames.size) ? mFrames.get(frame) : -1);
	}	
	
	public void setFrameTime(int frame, float value)
	{
		if (frame < 0 || frame >= mTimes.size) return;
		mTimes.set(frame, value);
	}
	
	public float getFrameTime(int frame)
	{
		return ((frame >= 0 && frame < mTimes.size) ? mTimes.get(frame) : 0F);
	}	
	
	public void clear()
	{
		mKey = 0;
		mLoopType = eLoopType.LT_MAX;
		mSounds.clear();
		mFrames.clear();
		mTimes.clear();
	}
	
	/**
	 * A null array leaves that list empty. Lengths are kept as given, so frames and times may
	 * differ in length.
	 */
	public void setData(int key, SpriteAnimation.eLoopType looptype, String[] sounds, int[] frames, float[] times)
	{
		clear();
		
		mKey = key;
		mLoopType = looptype;
		if (sounds != null) mSounds.addAll(sounds);
		if (frames != null) mFrames.addAll(frames);
		if (times != null) mTimes.addAll(times);
	}
	
	public float getTime(int frame)
	{
		return ((frame >= 0 && frame < mTimes.size) ? mTimes.get(frame) : 0F);		
	}
	
	/**
	 * Builds a looping run showing values 0..count-1 for 0.1 each; count 3 gives frames [0,1,2]
	 * and times [0.1,0.1,0.1]. There is no 30 limit here, and a count of zero or less leaves both
	 * lists empty.
	 */
	public void createAutoFrames(int count)
	{
		clear();
		
		mLoopType = eLoopType.LT_LOOP;
		for (int i=0; i<count; i++)
		{
			mFrames.add(i);
			mTimes.add(0.1F);
		}
	}
	
	//----------------------------------------------------------------------------------------
	// JAVA IO 함수들
	//----------------------------------------------------------------------------------------
	public boolean load(DataInputStream in)
	{
		clear();
		
		try
		{
			// Layout, matched by save: short key, byte loop ordinal, short sound count, then per
			// sound an unsigned-byte length and its UTF-8 bytes. Then a short frame count followed
			// by shorts, and a short time count followed by floats.
			mKey = in.readShort();
			mLoopType = SpriteAnimation.eLoopType.values()[in.readByte()];
			
			byte[] bytes = null;
			int ncount = in.readShort();
			for (int i=0; i<ncount; i++)
			{
				int byteslen = in.readUnsignedByte();
				// One buffer is reused across sounds and reallocated only when a longer name
				// appears.
				if (bytes == null || byteslen > bytes.length) { bytes = new byte[byteslen]; }
				in.readFully(bytes, 0, byteslen);
				String sound = new String(bytes, 0, byteslen, "UTF-8");
				
				mSounds.add(sound);
			}
			
			ncount = in.readShort();
			for (int i=0; i<ncount; i++)
			{
				// Frames are read as signed shorts, so stored values must fit -32768..32767 to
				// round-trip.
				mFrames.add(in.readShort());
			}
			
			ncount = in.readShort();
			for (int i=0; i<ncount; i++)
			{
				mTimes.add(in.readFloat());
			}			
			
			return true;
		}
		catch (IOException e)
		{ 
			// On failure the method returns false, and whatever was read before the error stays in
			// place.
			e.printStackTrace(); 
		}
		return false;
	}
	
	public boolean save(DataOutputStream out)
	{
		try
		{
			out.writeShort(mKey);
			out.writeByte(mLoopType.ordinal());
			
			out.writeShort(mSounds.size);
			for (String s : mSounds)
			{
				byte[] bytes = s.getBytes("UTF-8");
				// The length takes one byte and load reads it unsigned, so a name round-trips only
				// if it encodes to at most 255 UTF-8 bytes.
				out.writeByte(bytes.length);
				out.write(bytes);
			}
			
			out.writeShort(mFrames.size);
			for (int i=0; i<mFrames.size; i++)
			{
				out.writeShort(mFrames.get(i));
			}
			
			out.writeShort(mTimes.size);
			for (int i=0; i<mTimes.size; i++)
			{
				out.writeFloat(mTimes.get(i));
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
	// XML관련 함수들
	//----------------------------------------------------------------------------------------
	boolean loadXML(XmlReader.Element element)
	{
		clear();
		
		mKey = ParseUtil.toInt(element.get("key"));
		// framecount sets how many entries are read from both FRAMES and TIMES.
		int framecount = ParseUtil.toInt(element.get("framecount"));
		
		mLoopType = eLoopType.LT_CLAMP;
		// Any looptype other than the LT_LOOP name, including LT_MAX, becomes LT_CLAMP.
		if (element.get("looptype").compareTo(eLoopType.LT_LOOP.toString()) == 0) mLoopType = eLoopType.LT_LOOP;
		
		// 사운드
		XmlReader.Element child = element.getChildByName("SOUNDS");
		if (child != null)
		{
			// Sounds are stored as attributes sound0, sound1, ... on the SOUNDS child.
			int ncount = ParseUtil.toInt(child.get("count"));
			for (int i=0; i<ncount; i++)
			{
				mSounds.add(child.get("sound"+i));
			}
		}		
		
		// 프레임
		child = element.getChildByName("FRAMES");
		if (child != null)
		{
			for (int i=0; i<framecount; i++)
			{
				mFrames.add(ParseUtil.toInt(child.get("f"+i)));
			}
		}
		
		// frame 시간
		child = element.getChildByName("TIMES");
		if (child != null)
		{
			for (int i=0; i<framecount; i++)
			{
				mTimes.add(ParseUtil.toFloat(child.get("t"+i)));
			}
		}		
		
		return true;
	}
	

	boolean saveXML(XmlWriter xml)
	{
		try
		{
			// 기본 정보
			xml.attribute("key", mKey);
			// loadXML reads this many times as well, so after a reload the time list has the same
			// length as the frame list.
			xml.attribute("framecount", mFrames.size);
			xml.attribute("looptype", mLoopType.toString());
			
			// 소리
			XmlWriter xmlsub = xml.element("SOUNDS").attribute("count", mSounds.size);
			for (int i=0; i<mSounds.size; i++)
			{
				xmlsub = xmlsub.attribute("sound"+i, mSounds.get(i));
			}
			// pop closes SOUNDS so FRAMES is written as a sibling, not a child.
			xml.pop();
			
			// 프레임
			xmlsub = xml.element("FRAMES");
			for (int i=0; i<mFrames.size; i++)
			{
				xmlsub = xmlsub.attribute("f"+i, mFrames.get(i));
			}
			xml.pop();
			
			// 프레임 타임
			xmlsub = xml.element("TIMES");
			for (int i=0; i<mTimes.size; i++)
			{
				xmlsub = xmlsub.attribute("t"+i, mTimes.get(i));
			}		
			xml.pop();		
			
			return true;
		}
		catch (IOException e)
		{ 
			e.printStackTrace(); 
		}
		return false;
	}	
	
	/**
	 * Compares only the loop flag, frame count, frame values and times, with exact float
	 * inequality; key and sounds are ignored. Beyond the end of either time list, getTime returns
	 * 0.
	 */
	public boolean isDiff(SpriteAnimation ani)
	{
		if (isLoop() != ani.isLoop()) return true;
		if (mFrames.size != ani.getFrameCount()) return true;
		
		for (int i=0; i<getFrameCount(); i++)
		{
			if (getFrame(i) != ani.getFrame(i)) return true;
		}
		for (int i=0; i<getFrameCount(); i++)
		{
			if (getTime(i) != ani.getTime(i)) return true;
		}		
		return false;
	}	
}
