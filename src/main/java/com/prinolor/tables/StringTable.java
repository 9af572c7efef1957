/*
 * Loads text entries keyed by the message type followed by the code padded to three digits, so msg
 * "ERR" with code 5 is stored as "ERR005". The id column is kept but is not part of the key. get
 * upper-cases its argument and expects that combined key, not the id column. getText returns ""
 * when the key is absent.
 */
package com.prinolor.tables;

import com.prinolor.csv.CsvZip;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;

import java.util.Iterator;

public class StringTable extends CsvZip 
{
	public static StringTable instance = null;
	/**
	 * Keys come from StringData.getKey.
	 */
	public ArrayMap<String,StringData> Records = null;
	
	public class StringData
	{
		public String id = "";			// 식별ID
		public String msg = "";			// 메시지 타입
		public int code = 0;
		public String text = "";		// 문자
		
		public void set(String[] columns)
		{
			// With fewer than four columns, msg stays "" and code stays 0, but processLine never
			// passes such a line.
			if(columns.length < 4) return;
			id = columns[0].toUpperCase();
			msg = columns[1].toUpperCase();
			code = ParseUtil.toInt(columns[2]);
			text = columns[3];
		}
		
		// 이 코드가 실제 StringTable의 키값으로 사용됨
		public String getKey() { return String.format("%s%03d", msg,code); }
	}
	
	public StringTable()
	{
		instance = this;
		Records = new ArrayMap<String,StringData>();
	}

	public StringData[] getArray() 
	{
		// Copies the map's values into a new array in the map's order.
		Array<StringData> values = new Array<StringData>();
		StringData sd;
		Iterator<StringData> iter = Records.values();
		while(iter.hasNext()) 
		{
			sd = iter.next();
			values.add(sd);
		}
		return values.toArray(StringData.class);
	}
	
	public StringData get(String id)
	{
		return this.Records.get(id.toUpperCase());
	}
	
	public String getText(String id)
	{
		StringData sd = get(id);
		return (sd != null ? sd.text : "");
	}
	
	@Override
	public boolean processLine(String aLine)
	{
		String[] columns = StringUtil.getTokens(aLine,",");
		if(columns.length >= 4) 
		{
			StringData sd = new StringData();
			sd.set(columns);
			String key = sd.getKey();
			// A repeated key keeps the entry that came first.
			if(key.length() > 0 && Records.containsKey(key) == false)
				Records.put(key, sd);
		}
		return true;
	}
}
