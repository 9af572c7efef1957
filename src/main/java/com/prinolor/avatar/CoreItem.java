/*
 * Stores an item's code, color and count and converts them from and to colon-separated text;
 * getText writes code:color:count.
 */
package com.prinolor.avatar;

import com.prinolor.util.ParseUtil;
import com.prinolor.util.StringUtil;

public class CoreItem
{
	public String	code = "";
	public int		color = 0;
	public int		count = 0;
	
	public CoreItem() {}
	public CoreItem(CoreItem inst)
	{
		set(inst.code, inst.color, inst.count);
	}
	
	//	수동 설정
	public void set(String _code, int _color, int _count)
	{
		code = _code;
		color = _color;
		count = _count;
	}

	/**
	 * Reads the two-field form code:count with color forced to 0, and needs at least two tokens.
	 */
	public void set2(String str)
	{	
		color = 0;
		
		final String[] tokens = StringUtil.getTokens(str, ":");
		code = tokens[0];
		count = ParseUtil.toInt(tokens[1]);
	}
	
	/**
	 * Reads code:color:count; missing trailing fields stay at their reset values. Example: "A1:3"
	 * gives code A1, color 3, count 0.
	 */
	public void set(String str)
	{
		code = "";
		color = 0;
		count = 0;
		
		final String[] tokens = StringUtil.getTokens(str, ":");
		if (tokens.length > 0) code = tokens[0];
		if (tokens.length > 1) color = ParseUtil.toInt(tokens[1]);
		if (tokens.length > 2) count = ParseUtil.toInt(tokens[2]);
	}
	
	public String getText() {
		return code + ":" + color + ":" + count;
	}
}
