/*
 * Looks up display text by id in a comma-separated UTF-8 table and caches each id it finds in
 * mMap. A cache miss rescans the file from the top until the id matches. An id that is not found
 * is returned unchanged and never cached, so every later call for it reads the whole file again.
 * The constructor makes the newest object the shared instance.
 */
package com.prinolor;

import com.prinolor.common.Output;
import com.prinolor.util.ResourceUtil;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.BufferedReader;
import java.io.IOException;

public class SimpleString 
{
	public static SimpleString instance = null;
	
	private static String filename = "tables/sstring.txt";
	public ArrayMap<String, String> mMap = new ArrayMap<String, String>();
	
	/**
	 * Splits at the first comma only, so the message itself may contain commas, and each literal
	 * \n becomes a newline: "t1,Hi\nthere" gives "t1" and a two-line message. A line with no comma
	 * gives two empty strings.
	 */
	static public String[] processLine(String aLine)
	{
		String res[] = { "", "" };
		
		int npos = aLine.indexOf(",");
		if (npos < 0)
			return res;
		
		String msg = aLine.substring(npos + 1).replace("\\n", "\n");
		
		res[0] = aLine.substring(0, npos);
		res[1] = msg;
		return res;
	}
	
	public SimpleString()
	{
		instance = this;
	}

	public String getString(String id)
	{
		if (mMap.containsKey(id))
		{
			return (mMap.get(id));
		}
		
		FileHandle handle = ResourceUtil.createFileHandle(filename);
		if (!handle.exists())
		{
			Output.print("file_not_found : " + filename);
			return id;
		}
		
		BufferedReader reader = null;
		try
		{
			// The buffer size is the file length, but at least 1, so an empty file still gets a
			// valid buffer.
			reader = new BufferedReader((handle.reader(Math.max(1, (int)handle.length()), "UTF-8")));
			
			// skip the header line
			String aLine = reader.readLine();
			
			while (true)
			{
				aLine = reader.readLine();
				if (aLine == null)
					break;
				
				if (aLine.isEmpty() || aLine.charAt(0) == '#')
					continue;
				
				String[] result = processLine(aLine);
				if (result.length != 2)
				{
					continue;
				}
				
				// Only the matched id goes into the cache; after this early return the finally
				// block closes the reader again, quietly.
				if (result[0].compareTo(id) == 0)				
				{
					mMap.put(result[0], result[1]);
					
					reader.close();
					
					return result[1];
				}
			}
			
			reader.close();
			
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// A read error returns "ERROR" instead of the id, and nothing is cached.
			return "ERROR";
		}
		finally
		{
			StreamUtils.closeQuietly(reader);
		}
		
		return id;
	}
	
}
