/*
 * Maps menu ids to display text read from two-column comma-separated lines; the first row for an
 * id wins and rows with an empty id are dropped.
 */
package com.prinolor.tables;

import com.prinolor.csv.CsvZip;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.utils.ArrayMap;

public class NPCMenuTable extends CsvZip {
    public class NPCMenuData {
        public String id = "";
        public String text = "";
    
        public void set(String column[]) {
      	    if (column.length >= 2) {
          		id = column[0];
          		text = column[1];
      	    }
      	}
      }
      
      public static NPCMenuTable instance = null;
      
      public NPCMenuTable() {
    	  instance = this;
      }
      
      private ArrayMap<String, NPCMenuData> mIDMap = new ArrayMap<String, NPCMenuData>();
      
      /**
       * Returns null for unknown ids.
       */
      public NPCMenuData get(String id) {
    	  return (mIDMap.containsKey(id) ? mIDMap.get(id) : null);
      }
      
      /**
       * A ':' inside the id, as in "menu:Hello", means the text is carried inline and the second
       * piece, Hello, is returned; otherwise the id is looked up, and returned unchanged when
       * absent.
       */
      public String getText(String id) {
        String devs[] = ParseUtil.getTokens(id, ":");
        if (devs.length < 2) {
          if (mIDMap.containsKey(id)) {
        	  id = mIDMap.get(id).text; 
          }
        }
        else {
          id = devs[1];
        }
        return id;
      }
      
      @Override
      public boolean processLine(String aLine) {
    	  String sarr[] = StringUtil.getTokens(aLine, ",");
          if (sarr.length >= 2) {
              NPCMenuData nd = new NPCMenuData();
              nd.set(sarr);
              if (!nd.id.isEmpty() && !mIDMap.containsKey(nd.id)) {
                  mIDMap.put(nd.id, nd);
              }
          }
          return true;
      }
}
