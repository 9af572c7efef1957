/*
 * Loads mission class rows of id, name and icon, keeping them both in file order in mRecords and
 * by id in mIDMap. processLine accepts a row only when it has at least three columns, its parsed
 * id is positive and the id is new, so the first row for an id wins and the two collections always
 * hold the same records.
 */
package com.prinolor.tables;

import com.prinolor.csv.CsvZip;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

public class MissionClassTable extends CsvZip {
    
    public class MissionClassData {
        public int id = 0;
        public String name = "";
        public String icon = "";
        
        public void set(String column[]) {
            if (column.length >= 3) {
                id = ParseUtil.toInt(column[0]);
                name = column[1];
                icon = column[2].toUpperCase();
            }
        }
    }
    
    public static MissionClassTable instance = null;
    
	public MissionClassTable() {
		instance = this;
	}
	
	private Array<MissionClassData> mRecords = new Array<MissionClassData>();
	private IntMap<MissionClassData> mIDMap = new IntMap<MissionClassData>();
	
	public MissionClassData[] getItems() {
		return mRecords.toArray(MissionClassData.class);
	}
	
	/**
	 * Returns null for unknown ids.
	 */
	public MissionClassData getID(int id) {
		return (mIDMap.containsKey(id) ? mIDMap.get(id) : null);
	}
	
	@Override
	public boolean processLine(String aLine) {
		String sarr[] = StringUtil.getTokens(aLine, ",");
		if (sarr.length >= 3) {
		    MissionClassData data = new MissionClassData();
			data.set(sarr);
			if (data.id > 0 && !mIDMap.containsKey(data.id)) {
				mRecords.add(data);
				mIDMap.put(data.id, data);
			}
		}
		return true;
	}
}
