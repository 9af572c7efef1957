/*
 * Holds photo definitions keyed by integer id. loadRes splits the app's csv_photo string resource
 * on commas, parses it as a single record through PhotoData.set, and stores that record unless its
 * id is zero or less or is already present. get returns null for an unknown id. The constructor
 * stores itself in the static instance.
 */
package com.prinolor.tables;

import com.prinolor.SogonSogonApp;
import com.prinolor.common.StringEnum;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.utils.IntMap;

public class PhotoTable
{
	public static PhotoTable instance = null;
    private IntMap<PhotoData> mIDMap = new IntMap<PhotoData>();
    
    public class PhotoData
    {
    	public int id = 0;
    	public String title = "";
    	public String[] backgrounds = null;
    	public String[] bgtitles = null;
    	public String[] frames = null;
    	public String[] frametitles = null;
    	
    	public void set(String[] columns)
    	{
    		// With fewer than six columns, id stays 0, so loadRes stores nothing, and the four
    		// arrays stay null.
    		if(columns.length < 6) return;
    		id = ParseUtil.toInt(columns[0]);
    		title = columns[1];
    		// Each of these four columns holds a list separated by ';'.
    		backgrounds = ParseUtil.getTokens(columns[2], ";");
    		bgtitles = ParseUtil.getTokens(columns[3], ";");
    		frames = ParseUtil.getTokens(columns[4], ";");
    		frametitles = ParseUtil.getTokens(columns[5], ";");
    	}
    }
    
    public PhotoTable()
    {
    	instance = this;
    }

    public PhotoData get(int id)
    {
    	return mIDMap.containsKey(id) ? mIDMap.get(id) : null;
    }
    
    public boolean loadRes()
    {
    	String[] columns = StringUtil.getTokens(SogonSogonApp.instance.getString(StringEnum.eString.csv_photo),",");
		PhotoData data = new PhotoData();
		data.set(columns);
		if(data.id > 0 && mIDMap.containsKey(data.id) == false)
    	{
    		mIDMap.put(data.id, data);
    	}
		
    	// Returns true whether or not a record was stored.
    	return true;
    }
}
