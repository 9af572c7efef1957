/*
 * Collects the first column of every line whose first column is non-empty, in load order and
 * keeping duplicates; the constructor publishes itself through the static instance field.
 */
package com.prinolor.tables;

import com.prinolor.csv.CsvZip;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.utils.Array;

public class AnimationTable extends CsvZip {
    public static AnimationTable instance = null;

    private Array<String> mRecords = new Array<String>();

    public AnimationTable() {
        instance = this;
    }

    public String[] getItems() {
        return mRecords.toArray(String.class);
    }

    @Override
    public boolean processLine(String aLine) {
        String[] items = StringUtil.getTokens(aLine, ",");
        if(items.length > 0 && items[0].length() > 0) {
            mRecords.add(items[0]);
        }
        return true;
    }



}
