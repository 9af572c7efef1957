/*
 * Collects the first column of each accepted line into a list in load order, and get reads that
 * list by position, returning null for any position outside 0 to size-1.
 */
package com.prinolor.tables;

import com.prinolor.csv.CsvZip;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.utils.Array;

public class SpritesTable extends CsvZip
{
	public static SpritesTable instance = null;
    private Array<String> mRecords = new Array<String>();
    
    public SpritesTable()
    {
    	instance = this;
    }

    public String get(int npos)
    {
    	return (npos >= 0 && npos < mRecords.size ? mRecords.get(npos) : null);
    }
    
	@Override
	public boolean processLine(String aLine)
	{
		String[] columns = StringUtil.getTokens(aLine,",");
		// Lines with an empty first column are skipped, so positions count only the stored lines.
		if(columns.length > 0 && columns[0].isEmpty() == false) 
		{
			mRecords.add(columns[0]);
		}
		return true;
	}
}
