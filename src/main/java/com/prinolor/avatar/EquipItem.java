/*
 * One worn item: slot, code and color, optional option data, and the part objects that draw it.
 * set(String) reads colon-separated text in a 3-, 7- or 9-field layout, while getText writes only
 * slot:code:color. dispose releases the part objects, and reuse returns the fields to blank values
 * for pooled use.
 */
package com.prinolor.avatar;

import com.prinolor.common.Reusable;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.utils.Disposable;

public final class EquipItem implements Disposable, Reusable
{
	public int		slot = 0;
	public String	code = "";
	public int		color = 0;

	public PartsObject	po = null;
	public PartsObject	subpo = null;
	
	public String	opt1 = "";
	public int		nopt1 = 0;
	public String	opt2 = "";
	public int		nopt2 = 0;
	public int		times = 0;
	public int 		topt = 0;
	
	public EquipItem() {}
	/**
	 * The copy shares the same PartsObject instances, so calling dispose on either object disposes
	 * the parts both refer to.
	 */
	public EquipItem(EquipItem ii) {
		set(ii.slot, ii.code, ii.color, ii.opt1, ii.nopt1, ii.opt2, ii.nopt2, ii.topt, ii.times, ii.po, ii.subpo);
	}
	
	public boolean isSimple() {
		return opt1.isEmpty() && opt2.isEmpty() && nopt1 <= 0 && nopt2 <= 0 && times <= 0 && topt<= 0;
	}
	
	public void set(int _slot, String _code, int _color, String _opt1, int _nopt1, String _opt2, int _nopt2, int _topt, int _times, PartsObject _po, PartsObject _subpo)
	{
		slot = _slot;
		code = _code;
		color = _color;

		opt1 = _opt1;
		nopt1 = _nopt1;
		
		opt2 = _opt2;
		nopt2 = _nopt2;

		topt = _topt;
		
		times = _times;
	
		po = _po;
		subpo = _subpo;
	}
	
	public void reset() { set(""); }
	/**
	 * Layouts: slot:code:color; with 7 or 8 tokens it adds opt1:nopt1:topt:times; with 9 or more,
	 * opt1:nopt1:opt2:nopt2:topt:times. Fewer than 3 tokens keeps the reset values. Example:
	 * "2:A:1:x:5:9:3" gives opt1 x, nopt1 5, topt 9, times 3.
	 */
	public void set(String str)
	{
		slot = 0;
		code = "";
		color = 0;
		
		// The part references are dropped without being disposed here.
		po = subpo = null;

		opt1 = "";
		nopt1 = 0;
		opt2 = "0";
		nopt2 = 0;
		topt = 0;
		times = 0;
		
		//	기본 슬롯 정보 세팅
		final String[] tokens = StringUtil.getTokens(str, ":");
		if(tokens.length >= 3)
		{
			slot = ParseUtil.toInt(tokens[0]);
			code = tokens[1];
			color = ParseUtil.toInt(tokens[2]);
			
			//	아이템 옵션 정보 세팅
			if(tokens.length >= 9)
			{
				opt1 =tokens[3];
				nopt1 = ParseUtil.toInt(tokens[4]);
				opt2 = tokens[5];
				nopt2 = ParseUtil.toInt(tokens[6]);
				topt = ParseUtil.toInt(tokens[7]);
				times = ParseUtil.toInt(tokens[8]);
			}
			else if(tokens.length >= 7)
			{
				opt1 =tokens[3];
				nopt1 = ParseUtil.toInt(tokens[4]);
				topt = ParseUtil.toInt(tokens[5]);
				times = ParseUtil.toInt(tokens[6]);
			}
		}
	}
	
	public String getText() {
		return slot + ":" + code + ":" + color;
	}
	
	@Override public void dispose()
	{
		// Each reference is nulled after disposal, so a second call does nothing.
		if(po != null) {
			po.dispose();
			po = null;
		}
		if(subpo != null) {
			subpo.dispose();
			subpo = null;
		}
	}
	
	@Override public void reuse()
	{
		slot = 0;
		code = "";
		color = 0;
		opt1 = "0";
		opt2 = "0";
		nopt1 = 0;
		nopt2 = 0;
		// The part references are dropped without disposing them.
		po = subpo = null;
	}
}
