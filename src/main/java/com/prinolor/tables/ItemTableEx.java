/*
 * Loads a secondary item table from comma-separated lines into Records, keyed by the item code
 * exactly as written. processLine ignores lines with fewer than seven columns, and ItemDataEx.set
 * reads columns 0, 1, 2, 5 and 6, skipping 3 and 4. A later row with the same code replaces the
 * earlier one, and get does no case folding, so callers must match the stored case.
 */
package com.prinolor.tables;

import com.prinolor.csv.CsvZip;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.utils.ArrayMap;

public class ItemTableEx extends CsvZip {

    public enum eItemClassEx {
        ITEMCLASSEX_APPLY,
        ITEMCLASSEX_BUY,
        ITEMCLASSEX_NONE
    }
    
    public class ItemDataEx
    {
        public String itemCode;
        public String itemName;
        public String iconRef;
        public String imageRef;
        public eItemClassEx  itemClass;
        
        public ItemDataEx () 
        { 
            itemCode = "";
            itemName = "";
            iconRef = "";
            imageRef = "";
            itemClass = eItemClassEx.ITEMCLASSEX_NONE;
        }
        
        public void set(String[] columns)
        {
            if(columns.length >= 7) {
                itemCode = columns[0];
                itemName = columns[1];
                itemClass = getItemClassEx(columns[2]);
                iconRef = columns[5];
                imageRef = columns[6];
            }
        }
    }
    
    /**
     * Ignoring case, "A" gives APPLY and "B" gives BUY; anything else, including an empty column,
     * gives NONE.
     */
    public static eItemClassEx getItemClassEx(String value)
    {
        if (value.compareToIgnoreCase("A") == 0) 
            return eItemClassEx.ITEMCLASSEX_APPLY;
        else if (value.compareToIgnoreCase("B") == 0)
            return eItemClassEx.ITEMCLASSEX_BUY;
        else
            return eItemClassEx.ITEMCLASSEX_NONE;
    }
    
    /**
     * Set by the constructor, so it refers to the last table built.
     */
    public static ItemTableEx instance = null;
    public ArrayMap<String, ItemDataEx> Records = new ArrayMap<String, ItemTableEx.ItemDataEx>();
    
    public ItemTableEx()
    {
        instance = this;
    }
    
    public ItemDataEx get(String itemCode)
    {
    	return Records.get(itemCode);
    }

    @Override
    public boolean processLine(String aLine) {
        String sarr[] = StringUtil.getTokens(aLine, ",");
        if (sarr.length >= 7) {
            ItemDataEx data = new ItemDataEx();
            data.set(sarr);
            Records.put(data.itemCode, data);
        }
        return true;
    }

}
