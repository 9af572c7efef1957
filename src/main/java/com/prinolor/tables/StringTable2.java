/*
 * Loads text entries keyed by the upper-cased command followed by the code padded to three digits.
 * Entries arrive either from processLine, one line at a time, or from load_old, which reads a
 * whole UTF-8 file. In both paths the first entry for a key wins. getText builds the same key from
 * its two arguments, and get_key upper-cases it, so a lookup ignores the case of the command.
 */
package com.prinolor.tables;

import com.prinolor.csv.CsvZip;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.ResourceUtil;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.utils.ArrayMap;

import java.io.BufferedReader;
import java.io.IOException;

public class StringTable2 extends CsvZip 
{
	public static StringTable2 instance = null;
	public ArrayMap<String,StringData2> Records = null;
	
	public class StringData2
	{
		public String command = "";		// 문자열 식별 명령어
		public int code = 0;
		public String text = "";		// 문자
		
		public void set(String[] columns)
		{
			if(columns.length < 3) return;
			command = columns[0].toUpperCase();
			code = ParseUtil.toInt(columns[1]);
			text = columns[2];
		}
		
		// 이 코드가 실제 StringTable2의 키값으로 사용됨
		public String getKey() { return String.format("%s%03d", command,code); }
	}
	
	public StringTable2()
	{
		instance = this;
		Records = new ArrayMap<String,StringData2>();
	}

	public String getText(String command,int code)
	{
		// ("menu", 7) becomes "menu007", which get_key turns into "MENU007"; a code of 1234 keeps
		// all four digits.
		return this.getText_key(String.format("%s%03d", command,code));
	}
	
	public StringData2 get_key(String key)
	{
		return this.Records.get(key.toUpperCase());
	}
	
	public String getText_key(String key)
	{
		StringData2 sd = get_key(key);
		// Returns "" for an unknown key.
		return (sd == null ? "" : sd.text);
	}

	/**
	 * Returns true only when the file exists and is read to the end. It returns false when the
	 * file is missing or an IOException occurs, and entries stored before the failure stay in
	 * Records.
	 */
	public boolean load_old(String filename)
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
            	while(1 == 1)
            	{
                    if ((text = in.readLine()) == null) break;
                    // Blank lines and lines starting with '#' are skipped.
                    if(text.length() <= 0 || text.charAt(0) == '#') continue;
                    
            		String[] columns = StringUtil.getTokens(text,",");
            		// Unlike processLine, this accepts lines with fewer than three columns. set
            		// then leaves command "" and code 0, which gives the key "000".
            		if(columns.length > 0) 
            		{
            			StringData2 sd = new StringData2();
            			sd.set(columns);
            			String key = sd.getKey();
            			if(key.length() > 0 && Records.containsKey(key) == false)
            				Records.put(key, sd);
            		}
            	}                                    
            	in.close();               
            	result = true;
        	}
        } catch (IOException e) {
        } finally {
        	// Closes the reader on every path, including when readLine throws.
        	StreamUtils.closeQuietly(in);
        }
    	return result;
	}
	
	@Override
	public boolean processLine(String aLine)
	{
		String[] columns = StringUtil.getTokens(aLine,",");
		if(columns.length >= 3) 
		{
			StringData2 sd = new StringData2();
			sd.set(columns);
			String key = sd.getKey();
			if(key.isEmpty() == false && Records.containsKey(key) == false)
				Records.put(key, sd);
		}
		return true;
	}
}
