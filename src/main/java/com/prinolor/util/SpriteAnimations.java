/*
 * Keeps a list of SpriteAnimationSet records for one code and stores them as
 * animations/<code>_ani.ani (binary) or animations/<code>_ani.xml. getAnimationSet scans in order
 * and returns the first set with a matching key, so a later duplicate key is never found. The
 * binary file is the code as a length-prefixed UTF-8 string, a short set count, then each set's
 * own data. The XML file has an ANIMATIONS root with a code attribute and children ANIMATIONSET0,
 * ANIMATIONSET1, ... . load appends to the existing records, while loadXML clears them first.
 */
package com.prinolor.util;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlWriter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public class SpriteAnimations 
{
	private String mCode = "";	
	private Array<SpriteAnimationSet> mRecords = new Array<SpriteAnimationSet>();
	
	public SpriteAnimations(String code)
	{
		mCode = code;
	}	
	
	public int getCount()
	{
		return mRecords.size;
	}
	
	public String getCode()
	{
		return mCode;
	}

	public void clear()
	{
		mRecords.clear();
	}

	public SpriteAnimationSet indexOf(int index)
	{
		return ((index >= 0 && index < mRecords.size) ? mRecords.get(index) : null);
	}
	
	public boolean removeIndex(int npos)
	{
		boolean result = false;
		if (npos >= 0 && npos < mRecords.size) { result = true; mRecords.removeIndex(npos);}
		return result;
	}

	public SpriteAnimationSet getAnimationSet(int key)
	{
		for (SpriteAnimationSet aniset : mRecords)
		{
			if (aniset.getKey() == key) 
				return aniset;
		}
		return null;
	}

	public SpriteAnimation getAnimation(int key, int dir)
	{
		SpriteAnimationSet animationset = getAnimationSet(key);

		if (animationset != null) 
			return animationset.get(dir);
		else
			return null;
	}	

	public boolean addAnimationSet(SpriteAnimationSet aniset)
	{
		mRecords.add(aniset);
		return true;
	}	
	
	//--------------------------------------------------------------------------
	// JAVA IO 함수들
	//--------------------------------------------------------------------------
	public boolean load()
	{
		try
		{
			FileHandle fh = ResourceUtil.createFileHandle(getResourcePath(mCode), false);
			if (fh.exists() == true)
			{
				// The buffer size is the file length but at least 1, since a buffered stream
				// rejects a size of zero.
				DataInputStream in = new DataInputStream(fh.read(Math.max(1, (int) fh.length())));
				try
				{
				byte[] bytes = null;
				int byteslen = in.readUnsignedByte();
				if (bytes == null || byteslen > bytes.length) { bytes = new byte[byteslen]; }
				in.readFully(bytes, 0, byteslen);
				mCode = new String(bytes, 0, byteslen, "UTF-8");					
				// The code read from the file replaces the one given to the constructor and is
				// kept lowercase.
				mCode = mCode.toLowerCase();

				// Signed short count; each set reads its own block in turn, so sets must be read
				// in the order they were written.
				int anicount = in.readShort();
				for (int i=0; i<anicount; i++)
				{
					SpriteAnimationSet aniset = new SpriteAnimationSet();
					aniset.load(in);

					addAnimationSet(aniset);
				}		

				in.close();				
				
				return true;
				}
				finally
				{
					in.close();
				}
			}
		}
		catch (IOException e)
		{ 
			e.printStackTrace(); 
		}
		// Returns false when the file is missing or reading fails; sets added before a failure
		// stay in the list.
		return false;
	}

	public boolean save()
	{
		try
		{
			String fname = getResourcePath(mCode);
			FileHandle fh = ResourceUtil.createFileHandle(fname);
			// Any existing file is deleted before the stream is opened.
			if (fh.exists()) fh.delete();

			DataOutputStream out = new DataOutputStream(fh.write(false));
			
			byte[] bytes = mCode.getBytes("UTF-8");
			// The code must encode to at most 255 UTF-8 bytes, since load reads the length as one
			// unsigned byte.
			out.writeByte(bytes.length);
			out.write(bytes);

			out.writeShort(mRecords.size);
			for (SpriteAnimationSet aniset : mRecords)
			{
				aniset.save(out);
			}			

			out.close();
			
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
	public boolean loadXML()
	{
		boolean result = false;
		clear();
		
		FileHandle fh = ResourceUtil.createFileHandle(getXMLPath(mCode));
		// Returns true whenever the file exists, even if the root is not ANIMATIONS and nothing is
		// loaded.
		if (fh != null && fh.exists())
		{
			Reader reader = fh.reader("UTF-8");
			XmlReader xml = new XmlReader();			
			XmlReader.Element element = xml.parse(reader);
			
			if (element.getName().compareTo("ANIMATIONS") == 0)
			{
				// Unlike binary load, the code from the file is not lowercased here.
				mCode = element.get("code");
				
				int anicount = 0;
				XmlReader.Element child;
				// Reading stops at the first missing index: a file with ANIMATIONSET0 and
				// ANIMATIONSET2 loads only the first.
				while ((child = element.getChildByName("ANIMATIONSET"+anicount)) != null)
				{
					SpriteAnimationSet aniset = new SpriteAnimationSet();
					aniset.loadXML(child);
					addAnimationSet(aniset);
					anicount++;
				}
			}
			
			result = true;
		}
		return result;
	}
	
	public boolean saveXML()
	{
		boolean result = false;
		// An empty code writes nothing and returns false.
		if (mCode.length() != 0)
		{
			FileHandle fh = ResourceUtil.createFileHandle(getXMLPath(mCode));
			if (fh != null)
			{
				try
				{
					Writer writer = fh.writer(false, "UTF-8");
					XmlWriter xml = new XmlWriter(writer);

					xml.element("ANIMATIONS");
					xml.attribute("code", mCode);

					for (int i=0; i<mRecords.size; i++)
					{
						SpriteAnimationSet aniset = mRecords.get(i);
						aniset.saveXML(xml.element("ANIMATIONSET"+i));	
						xml.pop();
					}

					xml.pop();
					xml.close();
					
					result = true;
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}				
		}
		return result;
	}

	//--------------------------------------------------------------------------
	// 파일문의 이름들
	//--------------------------------------------------------------------------
	public static String getResourcePath(String code)
	{
		// Lowercasing maps "Hero" and "hero" to the same file.
		return "animations/" + code.toLowerCase() + "_ani.ani";
	}
	
	public static String getXMLPath(String code)
	{
		return "animations/" + code.toLowerCase() + "_ani.xml";		
	}	

}
