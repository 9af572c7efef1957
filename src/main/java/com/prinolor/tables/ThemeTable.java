/*
 * Loads theme records from a UTF-8 text file: after the header line, it skips blank lines and
 * lines starting with '#', splits each remaining line on commas, and stores it under its
 * upper-cased id. The first record with a given id wins. get upper-cases its argument and returns
 * null when the id is missing. load returns false when the file is absent or reading fails.
 */
package com.prinolor.tables;

import com.prinolor.util.ResourceUtil;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.utils.ArrayMap;

import java.io.BufferedReader;
import java.io.IOException;

public class ThemeTable
{
	public static ThemeTable instance = null;
	/**
	 * Keys are ids already upper-cased by ThemeData.set.
	 */
	private ArrayMap<String,ThemeData> mIDMap = new ArrayMap<String,ThemeData>();
	
	public class ThemeData
	{
		public String id = "";
		public String title = "";
		public String image = "";
		public String icon = "";
		
		public void set(String[] columns)
		{
			// With fewer than four columns the id stays "", so load skips the line.
			if(columns.length < 4) return;
			id = columns[0].toUpperCase();
			title = columns[1];
			image = columns[2];
			icon = columns[3]; 
		}
	}
	
	public ThemeTable() 
	{
		instance = this;
	}

	public ThemeData get(String id)
	{
		return mIDMap.containsKey(id.toUpperCase()) ? mIDMap.get(id.toUpperCase()) : null;
	}
	
	public boolean load(String filename)
	{
		boolean result = false;
		BufferedReader in = null;
        try {
        	FileHandle h = ResourceUtil.createFileHandle(filename);
        	if(h.exists())
        	{
        		String text;
        		in = new BufferedReader(h.reader(Math.max(1, (int)h.length()),"UTF-8")); 
        		// 첫 라인은 쓰지 않는다
            	text = in.readLine();
            	// Ends only at end of stream or when readLine throws.
            	while(1 == 1)
            	{
                    if ((text = in.readLine()) == null) break;
                    // Only a '#' in the very first character marks a comment, so a line beginning
                    // with a space and then '#' is parsed.
                    if(text.length() <= 0 || text.charAt(0) == '#') continue;
                    
            		String[] columns = StringUtil.getTokens(text,",");
            		if(columns.length > 0) 
            		{
            			ThemeData td = new ThemeData();
            			td.set(columns);
            			// A repeated id keeps the record read first.
            			if(td.id.length() > 0 && mIDMap.containsKey(td.id) == false)
            				mIDMap.put(td.id,td);
            		}
            	}                                    
            	in.close();               
            	result = true;
        	}
        } catch (IOException e) {
        } finally {
        	// On an IOException, result stays false, but themes stored before the failure remain
        	// in the map.
        	StreamUtils.closeQuietly(in);
        }
    	return result;
	}
}
