/*
 * Builds a friend record from a server field array of at least 17 entries. Fields 0 to 5 are
 * nickname, registration date, favorite flag ("1" means true), status, heart and heart time; 6 to
 * 9 hold two body items and 10 to 11 one equip item as code and color pairs; 12 to 16 are point,
 * visit, help, comment and level; an optional field 17 is the connection day. The static set turns
 * the item pairs into slot-0 strings and passes everything to the instance set, which parses each
 * string into an EquipItem and adds any attachment item listed in ItemTable.
 */
package com.prinolor.avatar;

import com.prinolor.tables.ItemTable;
import com.prinolor.util.ParseUtil;
import com.badlogic.gdx.utils.Array;

public class FriendData
{
	public String		nickname = "";
	public String		regdate = "";
	public boolean		favorite = false;
	public int			status = 0;
	public int			heart = 0;
	public int			heartsecond = 0;
	public int			point = 0;
	public int			visit = 0;
	public int			help = 0;
	public String		comment = "";
	public Array<EquipItem>	bodyitems = new Array<EquipItem>();
	public Array<EquipItem>	equipitems = new Array<EquipItem>();
	public int			level = 0;
	public int			cday = 0;


	public static FriendData set(String[] _data, FriendData fd)
	{
		// A null target gets a new instance; otherwise the given one is filled and returned.
		if(fd == null) fd = new FriendData();
		fd.dispose();		

		StringBuilder st = new StringBuilder();
		String[] _bodyitems = new String[2];
		String[] _equipitems = new String[1];

		//	슬롯번호는 항상 0
		final String slotnumber = "0";
		
		//	착용 아이템만 셋팅
		for(int i=0; i<2; i++)
		{
			st.setLength(0);
			st.append(slotnumber).append(":");
			// i=0 builds "0:" + field 6 + ":" + field 7, and i=1 uses fields 8 and 9.
			st.append(_data[6+i*2+0]).append(":");
			st.append(_data[6+i*2+1]);
			_bodyitems[i] = st.toString();
		}
		
		//	착용 아이템만 셋팅
		{
			st.setLength(0);
			st.append(slotnumber).append(":");
			st.append(_data[10]).append(":");
			st.append(_data[11]);
			_equipitems[0] = st.toString();
		}
		
		//	데이터 길이에 따라 접속 날짜 포함 여부가 다르다.
		if(_data.length == 17)
		{
			fd.set(_data[0], _data[1],
					(ParseUtil.toInt(_data[2]) == 1), ParseUtil.toInt(_data[3]), ParseUtil.toInt(_data[4]),
					ParseUtil.toInt(_data[5]), ParseUtil.toInt(_data[12]), ParseUtil.toInt(_data[13]),
					ParseUtil.toInt(_data[14]), _data[15],
					_bodyitems, _equipitems,
					ParseUtil.toInt(_data[16]));
		}
		else if(_data.length > 17)
		{
			fd.set(_data[0], _data[1],
					(ParseUtil.toInt(_data[2]) == 1), ParseUtil.toInt(_data[3]), ParseUtil.toInt(_data[4]),
					ParseUtil.toInt(_data[5]), ParseUtil.toInt(_data[12]), ParseUtil.toInt(_data[13]),
					ParseUtil.toInt(_data[14]), _data[15],
					_bodyitems, _equipitems,
					ParseUtil.toInt(_data[16]), ParseUtil.toInt(_data[17]));
		}
		
		return fd;
	}
	
	public void set(String _nickname, String _regdate, boolean _favorite, int _status,
			int _heart, int _heartsecond, int _point, int _visit,
			int _help, String _comment,
			String[] _bodyitems, String[] _equipitems, int _level)
	{
		set(_nickname, _regdate, _favorite, _status,
				_heart, _heartsecond, _point, _visit,
				_help, _comment,
				_bodyitems, _equipitems, _level, 0);
	}
	
	//	접속 날짜 포함
	public void set(String _nickname, String _regdate, boolean _favorite, int _status,
			int _heart, int _heartsecond, int _point, int _visit,
			int _help, String _comment,
			String[] _bodyitems, String[] _equipitems, int _level, int _cday)
	{
		dispose();
		
		nickname = _nickname;
		regdate = _regdate;
		favorite = _favorite;
		status = _status;
		heart = _heart;
		heartsecond = _heartsecond;
		point = _point;
		visit = _visit;
		help = _help;
		comment = _comment;	
		level = _level;
		
		//	접속 날짜
		cday = _cday;
		
		//	아이템 정보 셋팅
		if(_bodyitems != null)
		{
			for(String args : _bodyitems)
			{
				EquipItem ii = new EquipItem(); ii.set(args);
				bodyitems.add(ii);

				//	부속 아이템은 앞에 추가
				ItemTable.ItemData itemdata = ItemTable.instance.get(ii.code);
				// The attachment takes its code from the table and its color and slot from the
				// item, and goes in at index 0. Example: body items A (attachment a) and B
				// (attachment b) end up as [b, a, A, B].
				if(itemdata != null && itemdata.attach.length() > 0) {
					EquipItem attachii = new EquipItem(); attachii.code = itemdata.attach; attachii.color = ii.color; attachii.slot = ii.slot;
					bodyitems.insert(0, attachii);
				}
			}
		}
		
		//	아이템 정보 셋팅
		if(_equipitems != null)
		{
			for(String args : _equipitems)
			{
				EquipItem ii = new EquipItem(); ii.set(args);
				equipitems.add(ii);
				
				//	부속 아이템은 앞에 추가
				ItemTable.ItemData itemdata = ItemTable.instance.get(ii.code);
				if(itemdata != null && itemdata.attach.length() > 0) {
					EquipItem attachii = new EquipItem(); attachii.code = itemdata.attach; attachii.color = ii.color; attachii.slot = ii.slot;
					equipitems.insert(0, attachii);
				}
			}
		}
	}

	public void dispose()
	{
	}
}
