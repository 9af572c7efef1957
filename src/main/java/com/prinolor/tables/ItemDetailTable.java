/*
 * Maps upper-cased item codes to description text decoded from each comma-separated line. get
 * upper-cases its argument, and the constructor publishes itself through the static live field.
 */
package com.prinolor.tables;

import com.prinolor.csv.CsvZip;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.utils.ArrayMap;

public class ItemDetailTable extends CsvZip {
    public static ItemDetailTable live = null;

    public ArrayMap<String, ItemDetailData> Records = new ArrayMap<>();

    public ItemDetailTable() {
        live = this;
    }

    public ItemDetailData get(String aGroupTableID) {
        return Records.get(aGroupTableID.toUpperCase());
    }


    @Override
    public boolean processLine(String aLine) {
        ItemDetailData idd = new ItemDetailData();
        String[] items = StringUtil.getTokens(aLine, ",");
        idd.set(items);
        // Every line is stored, so a later line with the same code replaces an earlier one.
        Records.put(idd.code, idd);

        return true;
    }

    public class ItemDetailData {
        public String code = "";
        public String text = "";

        public void set(String[] anItems) {
            if(anItems.length >= 3) {
                code = anItems[0].toUpperCase();

                String orgtext = anItems[2];

                // The text can contain commas that the tokenizer split apart, so columns 2 to 5
                // are joined back together; anything past column 5 is dropped.
                if(anItems.length >= 4) orgtext += "," + anItems[3];
                if(anItems.length >= 5) orgtext += "," + anItems[4];
                if(anItems.length >= 6) orgtext += "," + anItems[5];

                text = StringUtil.decodeString(orgtext, null);
            }
        }
    }

}
