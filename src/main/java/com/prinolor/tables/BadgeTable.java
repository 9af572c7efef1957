/*
 * Loads badge definitions from comma-separated lines, turning the mission name in column 0 into a
 * category number and keying each badge by that category times ten plus its level. Entries keep
 * their load order, so getIndex walks them by position, while getBadge and getBadgeName look them
 * up by the combined key. The constructor publishes itself through the static instance field.
 */
package com.prinolor.tables;

import com.prinolor.csv.CsvZip;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.utils.ArrayMap;

public class BadgeTable extends CsvZip {
    public static BadgeTable instance = null;

    private ArrayMap<String, BadgeDef> mapBadge = new ArrayMap<String, BadgeDef>();

    public BadgeTable() {
        instance = this;
    }

    @Override
    public boolean processLine(String aLine) {
        String[] items = StringUtil.getTokens(aLine, ",");

        if(items.length > 0) {
            BadgeDef def = new BadgeDef();
            def.set(items);

            // Rows whose mission name is unknown (category 0) or whose level is not positive are
            // skipped; a later row with the same key replaces the earlier one.
            if(def.cat > 0 && def.level > 0) {
                // For GATHER at level 3 the key is 2*10+3, stored as the string 23.
                mapBadge.put(String.valueOf(def.cat*10 + def.level), def);
            }
        }

        return false;
    }

    public void reset() {
    }

    //----------------------------------------------------------------------------------------
    //	뱃지의 노드 정의 데이타
    //----------------------------------------------------------------------------------------
    public static class BadgeDef {
        public int cat, level;
        public String title;
        public String badge;
        public String desc;

        public int userLevel, userGoal, userCur, userPoint;

        public void set(String[] anItems) {
            cat = String2Mission(anItems[0]);
            title = anItems[1];
            level = ParseUtil.toInt(anItems[2]);
            badge = anItems[3];
            desc = anItems[4];
        }

        /**
         * Reads per-user progress from columns 2 to 5 of a separate row and leaves the table
         * fields untouched.
         */
        public void setUser(String[] items) {
            userLevel = ParseUtil.toInt(items[2]);
            userGoal = ParseUtil.toInt(items[3]);
            userCur = ParseUtil.toInt(items[4]);
            userPoint = ParseUtil.toInt(items[5]);
        }

        private int String2Mission(String aMission) {
            return (aMission.compareTo("MOLE") == 0) ?  1 :
                    (aMission.compareTo("GATHER") == 0) ?  2 :
                            (aMission.compareTo("MOBAND") == 0) ?  3 :
                                    (aMission.compareTo("HSENDLV30") == 0) ?  4 :
                                            (aMission.compareTo("BOATBOX") == 0) ?  5 :
                                                    (aMission.compareTo("PLANTS") == 0) ?  6 :
                                                            (aMission.compareTo("SAY") == 0) ?  7 :
                                                                    0;
        }
    }

    public BadgeDef getBadge(String aCode) {
        return mapBadge.get(aCode);
    }

    public BadgeDef getIndex(int anIndex) {
        return  mapBadge.getValueAt(anIndex);
    }

    public String getBadgeName(int code) {
        BadgeDef d= getBadge(String.valueOf(code));
        // Takes the same combined number used as the key and returns an empty name when no badge
        // matches.
        return  (d == null) ? "" : d.badge;
    }

    public int size() {
        return mapBadge.size;
    }

}
