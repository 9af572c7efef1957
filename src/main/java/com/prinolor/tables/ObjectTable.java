/*
 * Loads object definitions from comma-separated lines and keeps them in two structures: a list in
 * insertion order and a map keyed by upper-cased id. processLine parses each line of ten or more
 * columns through ObjectData.set and stores the result with put, which refuses an empty or
 * already-present id. getID and getAniKey upper-case their argument, so lookups ignore case.
 * createObjectData builds a default record from a code and registers it the same way. The
 * constructor stores itself in the static instance, so the table built last is the one reached
 * there.
 */
package com.prinolor.tables;

import com.prinolor.csv.CsvZip;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.IntArray;

public class ObjectTable extends CsvZip
{
	/**
	 * Overwritten by every constructor call.
	 */
	public static ObjectTable instance = null;
    private Array<ObjectData> mRecords = new Array<ObjectData>();
    /**
     * Holds the same objects as mRecords, keyed by their upper-cased id.
     */
    private ArrayMap<String,ObjectData> mIDMap = new ArrayMap<String,ObjectData>();
    
    /**
     * One grid stored row by row: values holds width times height entries, each 1 or 0.
     */
    public class ObjectCellData
    {
    	public int width = 0;
    	public int height = 0;
    	public IntArray values = new IntArray(); 
    }
    
    public class ObjectData
    {
    	public String id = "";
    	public String name = "";
    	public String anikey = "";
    	public int stepcount = 0;
    	public int bubbleHAlign = Align.center;
    	public int bubbleVAlign = Align.top;
    	
    	/**
    	 * Grids 0 to 3 come from columns 4 to 7 and stay null until set runs on a line of at least
    	 * ten columns.
    	 */
    	public ObjectCellData[] cells = new ObjectCellData[4];
    	
    	public void set(String[] columns)
    	{
    		// With fewer than ten columns every field keeps its default, including null cells and
    		// id "", which put then refuses.
    		if(columns.length < 10) return;
    		id = columns[0].toUpperCase();
    		name = columns[1];
    		anikey = columns[2].toUpperCase();
    		stepcount = ParseUtil.toInt(columns[3]);
    		for(int k=0;k<4;k++) {
    			cells[k] = new ObjectCellData();
    			// Column k+4 holds grid k as rows split by ';'. Width comes from the first row and height
    			// is the row count. For k=0, "110;011" gives width 3, height 2 and values
    			// 1,1,0,0,1,1 row by row. Any character other than '1' stores 0.
    			String[] items = ParseUtil.getTokens(columns[k+4], ";");
    			// An empty first row, or no rows at all, leaves the grid at width 0 and height 0
    			// with no values.
    			if(items.length > 0 && items[0].length() > 0) {
    				cells[k].width = items[0].length();
    				cells[k].height = items.length;
	    			for(int i=0;i<cells[k].height;i++) {
	    				for(int j=0;j<cells[k].width;j++) {
	    					// Rows shorter than the first are padded with 0 and longer rows are
	    					// cut to width, so "11;1" gives 1,1,1,0.
	    					if(j < items[i].length() && items[i].charAt(j) == '1') cells[k].values.add(1);
	    					else cells[k].values.add(0);
	    				}
	    			}
    			}
    		}
    		
    		// Matching ignores case, and any other text keeps the default Align.center.
    		if(columns[8].compareToIgnoreCase("left") == 0) 
        		bubbleHAlign = Align.left;
    		else if(columns[8].compareToIgnoreCase("center") == 0)
    			bubbleHAlign = Align.center;
    		else if(columns[8].compareToIgnoreCase("right") == 0)
    			bubbleHAlign = Align.right;

    		// Any text other than top, center or bottom keeps the default Align.top.
    		if(columns[9].compareToIgnoreCase("top") == 0) 
    			bubbleVAlign = Align.top;
    		else if(columns[9].compareToIgnoreCase("center") == 0)
    			bubbleVAlign = Align.center;
    		else if(columns[9].compareToIgnoreCase("bottom") == 0)
    			bubbleVAlign = Align.bottom;
    	}
    }
    
    public ObjectTable()
    {
    	instance = this;
    }

    public ObjectData[] getItems() {
    	// Builds a new array in insertion order on every call.
    	return mRecords.toArray(ObjectData.class);
    } 
    
    public ObjectData getID(String id)
    {
    	// Returns null for an unknown id.
    	return mIDMap.containsKey(id.toUpperCase()) ? mIDMap.get(id.toUpperCase()) : null;
    }
    
    public boolean put(ObjectData data)
    {
    	boolean _result = false;
    	// Returns false for an empty id or an id already stored in any letter case, so the first
    	// record with an id is kept.
    	if(data.id.length() > 0 && mIDMap.containsKey(data.id.toUpperCase()) == false)
    	{
    		data.id = data.id.toUpperCase();
    		mRecords.add(data);
    		mIDMap.put(data.id,data);
    		
    		_result = true;
    	}
    	return _result;
    }
    
    public String getAniKey(String id)
    {
    	ObjectData objectdata = getID(id);
    	return (objectdata != null ? objectdata.anikey : "");
    }
    
    /**
     * Sets id to the upper-cased code while name and anikey keep the code's case, and leaves cells
     * null. If put refuses the code, the new object is still returned but is not stored.
     */
    public ObjectData createObjectData(String code)
    {
    	ObjectData od = new ObjectData();
    	od.id = code.toUpperCase();
    	od.name = code;
		od.anikey = code;
		od.stepcount = 1;
		put(od);
		return od;
    }

	@Override
	public boolean processLine(String aLine)
	{
		String[] columns = StringUtil.getTokens(aLine,",");
		// Only lines of ten or more columns become records; the method returns true for every
		// line.
		if(columns.length >= 10) 
		{
			ObjectData objectdata = new ObjectData();
			objectdata.set(columns);
			put(objectdata);
		}
		return true;
	}
}
