/*
 * Loads bubble icon records from comma-separated lines and indexes them by code string; each
 * record has an icon name and two lists of sound names. getShowSound and getTouchSound pick one of
 * a record's sounds through RandomUtil on each call. For an unknown code, get returns null and the
 * other getters return an empty string. The constructor publishes itself through the static
 * instance field.
 */
package com.prinolor.tables;

import com.prinolor.csv.CsvZip;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.RandomUtil;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;

public class BubbleIconTable extends CsvZip {
    public static BubbleIconTable instance = null;

    private Array<BubbleIconData> mRecords = new Array<BubbleIconData>();
    private ArrayMap<String, BubbleIconData> mCodeMap = new ArrayMap<String, BubbleIconData>();

    public BubbleIconTable() {
        instance = this;
    }

    public BubbleIconData[] getItems() {
        return mRecords.toArray(BubbleIconData.class);
    }

    public BubbleIconData get(String aCode) {
        return mCodeMap.containsKey(aCode) ? mCodeMap.get(aCode) : null;
    }
    public String getIcon(String aCode) {
        BubbleIconData bid = get(aCode);
        return bid != null ? bid.icon : "";
    }
    public String getShowSound(String aCode) {
        BubbleIconData bid = get(aCode);
        // Also returns an empty string when the record has no show sounds, so nextInt is never
        // called with zero.
        return bid != null && bid.showSounds.size > 0 ? bid.showSounds.get(RandomUtil.nextInt(bid.showSounds.size)) : "";
    }
    public String getTouchSound(String aCode) {
        BubbleIconData bid = get(aCode);
        return bid != null && bid.touchSounds.size > 0 ? bid.touchSounds.get(RandomUtil.nextInt(bid.touchSounds.size)) : "";
    }

    public class BubbleIconData {
        public int id = 0;
        public String code = "";
        public String icon = "";
        public Array<String> showSounds = new Array<>();
        public Array<String> touchSounds = new Array<>();

        public void set(String[] anItems) {
            if(anItems.length < 5) return;

            id = ParseUtil.toInt(anItems[0]);
            code = anItems[1];
            icon = anItems[2].toUpperCase();

            showSounds.clear();
            // Column 3 holds the show sounds and column 4 the touch sounds, separated by
            // semicolons; tokens are added as returned, and empty ones are not dropped here.
            String[] sounds = ParseUtil.getTokens(anItems[3], ";");
            if(sounds != null) {
                for(String s : sounds) {
                    showSounds.add(s);
                }
            }

            touchSounds.clear();
            sounds = ParseUtil.getTokens(anItems[4], ";");
            if(sounds != null) {
                for(String s : sounds) {
                    touchSounds.add(s);
                }
            }

            // A non-empty column 5 replaces the icon with # followed by that column, not
            // upper-cased: a row 4,CHEER,star,a,b,FF00 gives the icon #FF00 instead of STAR.
            if(anItems.length >= 6 && !anItems[5].isEmpty()) {
                icon = "#" + anItems[5];
            }

        }
    }


    @Override
    public boolean processLine(String aLine) {
        String[] items = StringUtil.getTokens(aLine, ",");
        if(items.length >= 5) {
            BubbleIconData data = new BubbleIconData();
            data.set(items);
            // A row needs a positive id, and the first row for a code wins.
            if(data.id > 0 && !mCodeMap.containsKey(data.code)) {
                mRecords.add(data);
                mCodeMap.put(data.code, data);
            }
        }
        return true;
    }



}
