/*
 * Loads collection sets from comma-separated lines of at least 13 columns. Each set is kept in
 * load order in tableArray and also in tableMap, keyed by its upper-cased id. get upper-cases its
 * argument before the lookup, so ids match regardless of case, and returns null when the id is
 * absent. The constructor publishes itself through the static instance field.
 */
package com.prinolor.tables;

import com.prinolor.csv.CsvZip;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;

public class CollectionTable extends CsvZip {
    public static CollectionTable instance = null;

    public ArrayMap<String, CollectionData> tableMap  = new ArrayMap<String, CollectionData>();
    public Array<CollectionData> tableArray = new Array<CollectionData>();

    public CollectionTable() {
        instance = this;
    }

    public CollectionData get(String aID) {
        String uid = aID.toUpperCase();
        return tableMap.containsKey(uid) ? tableMap.get(uid) : null;
    }

    @Override
    public boolean processLine(String aLine) {
        String[] items = StringUtil.getTokens(aLine, ",");
        if(items.length >= 13) {
            CollectionData cd = new CollectionData();
            cd.set(items);
            // Rows with an empty id are skipped, and the first row for an id wins.
            if(!cd.id.isEmpty() && !tableMap.containsKey(cd.id)) {
                tableMap.put(cd.id, cd);
                tableArray.add(cd);
            }
        }
        return true;
    }

    public class CollectionData {
        public String id = "";                      // 배지아이디
        public String title = "";                   // 배지이름
        public eCollectionType type = eCollectionType.CT_MAX;     // 배지 타입
        public Array<String> setItems = new Array<String>();   // 세트가 되는 배지아이템

        public String rewardItem = "";              // 완료시 받을 보상
        public int rewardColor = 0;                 // 보상 색상
        public int rewardCount = 0;                 // 보상 갯수

        public void set(String[] anItems) {
            if(anItems.length < 13) return;

            id = anItems[0].toUpperCase();
            title = anItems[1];

            type = eCollectionType.CT_NORMAL;
            // Comparing with an empty string gives zero only for an empty column, so an empty
            // column 2 yields CT_SETITEM and anything else yields CT_NORMAL.
            if(anItems[2].compareToIgnoreCase("") == 0) {
                type = eCollectionType.CT_SETITEM;
            }

            setItems.clear();
            // Columns 3 to 9 give exactly seven set items, upper-cased, with empty columns kept as
            // entries.
            for(int i = 0; i < 7; i++) {
                setItems.add(anItems[3+i].toUpperCase());
            }

            rewardItem = anItems[10].toUpperCase();
            rewardColor = ParseUtil.toInt(anItems[11]);
            rewardCount = ParseUtil.toInt(anItems[12]);
        }
    }

    public enum eCollectionType {
        CT_NORMAL,
        CT_SETITEM,
        CT_MAX;
    }


}
