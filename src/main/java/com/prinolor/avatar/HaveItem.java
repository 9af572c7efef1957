/*
 * An owned inventory item with slot, id, code, color, count and option fields. set reads
 * slot:id:code:color:count with an optional option tail, while setItem reads the same record
 * without the slot and id prefix. Either tail comes in two forms: six fields including opt2, or
 * four fields without it. getText writes only the five base fields.
 */
package com.prinolor.avatar;

import com.prinolor.util.ParseUtil;
import com.prinolor.util.StringUtil;

public class HaveItem
{
	public int			slot = 0;
	public int			id = 0;
	public String		code = "";
	public int			color = 0;
	public int			count = 0;
	public int			times = 0;
	
	public String		opt1 = "";
	public int			nopt1 = 0;
	public String		opt2 = "";
	public int			nopt2 = 0;
	public int			topt = 0;
	
	//------------------------------------------------------------------------------------------------
	public HaveItem() {}
	public HaveItem(HaveItem ii) {
		setManual(ii.slot, ii.id, ii.code, ii.color, ii.count, ii.opt1, ii.nopt1, ii.opt2, ii.nopt2, ii.topt, ii.times);
	}
	
	public boolean isSimple() {
		return opt1.isEmpty() && opt2.isEmpty() && nopt1 <= 0 && nopt2 <= 0 && times <= 0 && topt <= 0;
	}
	
	//	수동 설정
	public void setManual(int _slot, int _id, String _code, int _color, int _count,
			String _opt1, int _nopt1, String _opt2, int _nopt2, int _topt, int _times)
	{
		slot = _slot;
		id = _id;
		code = _code;
		color = _color;
		count = _count;
		
		opt1 = _opt1;
		nopt1 = _nopt1;
		opt2 = _opt2;
		nopt2 = _nopt2;

		topt = _topt;
		times = _times;
	}
	
	//	문자열로 설정
	public void set(String str)
	{
		slot = 0;
		id = 0;
		code = "";
		color = 0;
		count = 0;
		opt1 = "0";
		nopt1 = 0;
		opt2 = "0";
		nopt2 = 0;
		times = 0;
		topt = 0;
		
		final String[] tokens = StringUtil.getTokens(str, ":");
		if(tokens.length >= 5) {
			slot = ParseUtil.toInt(tokens[0]);
			id = ParseUtil.toInt(tokens[1]);
			code = tokens[2];
			color = ParseUtil.toInt(tokens[3]);
			count = ParseUtil.toInt(tokens[4]);
		}
		
		// The 11-field check comes first, so 9 or 10 tokens are read as the form without opt2.
		if(tokens.length >= 11)
		{
			opt1 = tokens[5];
			nopt1 = ParseUtil.toInt(tokens[6]);
			opt2 = tokens[7];
			nopt2 = ParseUtil.toInt(tokens[8]);
			topt = ParseUtil.toInt(tokens[9]);
			times = ParseUtil.toInt(tokens[10]);
		}
		//	opt2 가 없는 형식
		else if(tokens.length >= 9)
		{
			opt1 = tokens[5];
			nopt1 = ParseUtil.toInt(tokens[6]);
			topt = ParseUtil.toInt(tokens[7]);
			times = ParseUtil.toInt(tokens[8]);
		}
	}
	
	/**
	 * Same tail rules as set, with every threshold two lower because there is no slot or id
	 * prefix; slot and id keep their previous values.
	 */
	public void setItem(String str)
	{
		code = "";
		times = 0;
		topt = 0;
		color = 0;
		count = 0;
		opt1 = "0";
		nopt1 = 0;
		opt2 = "0";
		nopt2 = 0;
		
		final String[] tokens = StringUtil.getTokens(str, ":");
		if(tokens.length >= 3) {
			code = tokens[0];
			color = ParseUtil.toInt(tokens[1]);
			count = ParseUtil.toInt(tokens[2]);
		}
		
		if(tokens.length >= 9) {
			opt1 = tokens[3];
			nopt1 = ParseUtil.toInt(tokens[4]);
			opt2 = tokens[5];
			nopt2 = ParseUtil.toInt(tokens[6]);
			topt = ParseUtil.toInt(tokens[7]);
			times = ParseUtil.toInt(tokens[8]);
		}
		else if(tokens.length >= 7) {
			opt1 = tokens[3];
			nopt1 = ParseUtil.toInt(tokens[4]);
			topt = ParseUtil.toInt(tokens[5]);
			times = ParseUtil.toInt(tokens[6]);
		}
	}
		
	public String getText() {
		return slot + ":" + id + ":" + 
				code + ":" + color + ":" + count;
	}
}
