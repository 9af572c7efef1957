/*
 * Loads action records from comma-separated lines passed to processLine, keeping them in load
 * order and indexing them by id and by code. The constructor publishes itself through the static
 * instance field, and lookups return null for any id or code that was not loaded.
 */
package com.prinolor.tables;

import com.prinolor.csv.CsvZip;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

public class ActionTable extends CsvZip {
    public static ActionTable instance = null;

    private Array<ActionData> mRecords = new Array<>();
    private IntMap<ActionData> mIDMap = new IntMap<>();
    private IntMap<ActionData> mCodeMap = new IntMap<>();

    public ActionTable() {
        instance = this;
    }

    public ActionData[] getItems() {
        return mRecords.toArray(ActionData.class);
    }

    public ActionData getID(int anID) {
        return mIDMap.containsKey(anID) ? mIDMap.get(anID) : null;
    }

    public ActionData getCode(int anCode) {
        return mCodeMap.containsKey(anCode) ? mCodeMap.get(anCode) : null;
    }

    public class ActionData {
        public int id = 0;
        public String name = "";
        public int code = 0;
        public String icon = "";

        public void set(String[] anItems) {
            if(anItems.length < 4) return;

            id = ParseUtil.toInt(anItems[0]);
            name = anItems[1];
            code = ParseUtil.toInt(anItems[2]);
            icon = anItems[3].toUpperCase();
        }
    }


    @Override
    public boolean processLine(String aLine) {
        String[] items = StringUtil.getTokens(aLine, ",");
        if(items.length >= 4) {
            ActionData ad = new ActionData();
            ad.set(items);
            if(ad.id > 0 && !mIDMap.containsKey(ad.id)) {
                mRecords.add(ad);
                mIDMap.put(ad.id, ad);

                // The code index also keeps the first record for each code; records with code 0
                // can be found by id only.
                if(ad.code > 0 && !mCodeMap.containsKey(ad.code)) {
                    mCodeMap.put(ad.code, ad);
                }
            }
        }
        return true;
    }



}
