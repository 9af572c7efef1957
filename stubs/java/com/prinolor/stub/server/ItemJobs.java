/*
 * Stand-in for the game server, which cannot be had: the item requests (wear, take off, use,
 * dye, delete, expand the inventory). Each answer is computed from the request and the player's
 * Account (inventory, wear, body, money, stars); the stand-in keeps its own small item list
 * (class, wear slot, dye colour) for the items of the placeholder data. Runs under the server's
 * lock, as Session.handle does.
 */
package com.prinolor.stub.server;

import static com.prinolor.stub.server.Session.number;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ItemJobs {
    /** The stand-in's item list: code → class as itemc.csv names it. */
    static final Map<String, String> CLASSES = new HashMap<>();
    /** The colour a dye (AMP, HAMP) gives. */
    static final Map<String, Integer> DYES = new HashMap<>();
    static {
        for (String c : new String[] {"C001", "W001", "S001", "A001", "U001", "U002", "P001"}) CLASSES.put(c, "WEAR");
        for (String c : new String[] {"C002", "C003", "C004"}) CLASSES.put(c, "WEAR");   // CraftJobs' shirts
        CLASSES.put("X001", "USE");
        CLASSES.put("X002", "USEYESNO");
        CLASSES.put("X003", "AMP");
        CLASSES.put("X004", "HAIR");
        CLASSES.put("X005", "FACE");
        CLASSES.put("X006", "KEY");
        CLASSES.put("X007", "NAMEPEN");
        CLASSES.put("X008", "HAMP");
        CLASSES.put("M001", "MO");
        CLASSES.put("T001", "HT");
        DYES.put("X003", 0xe02020);
        DYES.put("X008", 0x2060e0);
    }
    /** What the gift box (USEYESNO) holds. */
    static final String GIFT_CODE = "X001";
    static final int GIFT_COUNT = 2;
    /** The hair a hair coupon gives (its realname in itemc.csv). */
    static final String COUPON_HAIR = "H002";
    /** One more inventory slot: its gold and star price. */
    static final int EXPAND_GOLD = 500, EXPAND_STARS = 5;
    /** Body slots (hair, body, face) as SK and PIN carry them. */
    static final int BODY_HAIR = 1, BODY_FACE = 3;

    private ItemJobs() {
    }

    /** The wear slot an item goes to, by the first letter of its code: underwear, top, trousers, shoes, cap. */
    static int wearSlot(String code) {
        switch (code.charAt(0)) {
            case 'U': return 4;
            case 'P':
            case 'C': return 5;
            case 'W': return 6;
            case 'S': return 7;
            case 'A': return 8;
            default: return 9;
        }
    }

    static String itemClass(String code) {
        String c = CLASSES.get(code);
        return c == null ? "" : c;
    }

    // ---- the inventory, as PIT lines -------------------------------------------------------

    /** `PIT;slot:id:code:color:count`, or the slot cleared (`0000`). */
    static String pit(Account a, int slot) {
        Account.Item it = a.inventory.get(slot);
        if (it == null) return "PIT;" + slot + ":0:0000:0:0";
        return "PIT;" + slot + ":" + it.id + ":" + it.code + ":" + it.color + ":" + it.count;
    }

    /** The lowest free inventory slot below the player's maximum, or -1. */
    static int freeSlot(Account a) {
        for (int i = 0; i < a.maxItems; i++) {
            if (!a.inventory.containsKey(i)) return i;
        }
        return -1;
    }

    /**
     * Puts items in the inventory and tells the client (PIT): onto a slot of the same code and
     * colour unless it is clothing, else into the lowest free slot. Returns the slot, or -1 when
     * the inventory is full.
     */
    static int give(Session s, String code, int color, int count) {
        Account a = s.account;
        if (!"WEAR".equals(itemClass(code))) {
            for (Map.Entry<Integer, Account.Item> e : a.inventory.entrySet()) {
                Account.Item it = e.getValue();
                if (it.code.equals(code) && it.color == color) {
                    it.count += count;
                    s.send(pit(a, e.getKey()));
                    return e.getKey();
                }
            }
        }
        int slot = freeSlot(a);
        if (slot < 0) return -1;
        a.inventory.put(slot, new Account.Item(s.server.newItemId(), code, color, count));
        s.send(pit(a, slot));
        return slot;
    }

    /** Takes n of the item in a slot (all of it when n is larger) and tells the client (PIT). */
    static void take(Session s, int slot, int n) {
        Account a = s.account;
        Account.Item it = a.inventory.get(slot);
        if (it == null) return;
        if (n >= it.count) a.inventory.remove(slot);
        else it.count -= n;
        s.send(pit(a, slot));
    }

    static void refuse(Session s, String text) {
        s.send("SAY;0;;11;" + text);
    }

    private static void toRoom(Session s, String line) {
        for (Session o : s.server.inRoom(s.account.room)) o.send(line);
    }

    // ---- worn items --------------------------------------------------------------------------

    /** The `slot:code:color` entry of a list (wear or body) for a slot, or null. */
    static String entry(List<String> list, int slot) {
        for (String e : list) {
            if (e.startsWith(slot + ":")) return e;
        }
        return null;
    }

    static String[] parts(String entry) {
        return entry.split(":", -1);
    }

    /**
     * Wears the clothing in an inventory slot: the slot empties (or takes what was worn in that
     * wear slot before), and the room sees `WON;uid;wearSlot;code:color`.
     */
    static void wear(Session s, int slot) {
        Account a = s.account;
        Account.Item it = a.inventory.remove(slot);
        int wearSlot = wearSlot(it.code);
        String old = entry(a.wear, wearSlot);
        if (old != null) {
            a.wear.remove(old);
            String[] p = parts(old);
            a.inventory.put(slot, new Account.Item(s.server.newItemId(), p[1], Integer.parseInt(p[2]), 1));
        }
        a.wear.add(wearSlot + ":" + it.code + ":" + it.color);
        s.send(pit(a, slot));
        toRoom(s, "WON;" + a.uid + ";" + wearSlot + ";" + it.code + ":" + it.color);
    }

    /** `WOFF;wearSlot` → the item back in the lowest free slot (PIT) and `WOFF;uid;wearSlot` to the room. */
    static boolean wearOff(Session s, String[] f) {
        Account a = s.account;
        int wearSlot = number(f, 1);
        String worn = entry(a.wear, wearSlot);
        if (worn == null) return true;
        String[] p = parts(worn);
        int slot = freeSlot(a);
        if (slot < 0) {
            refuse(s, "Your inventory is full.");
            return true;
        }
        a.wear.remove(worn);
        a.inventory.put(slot, new Account.Item(s.server.newItemId(), p[1], Integer.parseInt(p[2]), 1));
        s.send(pit(a, slot));
        toRoom(s, "WOFF;" + a.uid + ";" + wearSlot);
        return true;
    }

    /** `CBODY;uid;n;slot:code:color,...` to the room after the body changed. */
    static void bodyChanged(Session s) {
        Account a = s.account;
        toRoom(s, "CBODY;" + a.uid + ";" + a.body.size() + ";" + String.join(",", a.body));
    }

    /** Replaces a body slot's code and/or colour (null / -1 keep it). */
    static void setBody(Account a, int slot, String code, int color) {
        String old = entry(a.body, slot);
        if (old == null) return;
        String[] p = parts(old);
        a.body.set(a.body.indexOf(old), slot + ":" + (code == null ? p[1] : code) + ":" + (color < 0 ? p[2] : String.valueOf(color)));
    }

    // ---- requests ------------------------------------------------------------------------------

    /**
     * `USE;slot`: clothing is worn; an apple is eaten (TOAST); a gift box opens into apples
     * (GETITEM); a hair or face coupon and a hair dye change the body (CBODY); the home key takes
     * the player home; a name pen opens the rename form (RENAME); a home object or floor starts
     * placing it (MOEDIT) at home only. Used-up items leave the inventory (PIT).
     */
    static boolean use(Session s, String[] f) {
        Account a = s.account;
        int slot = number(f, 1);
        Account.Item it = a.inventory.get(slot);
        if (it == null) {
            refuse(s, "You have no such item.");
            return true;
        }
        switch (itemClass(it.code)) {
            case "WEAR":
                wear(s, slot);
                break;
            case "USE":
                take(s, slot, 1);
                s.send("TOAST;0;0;You used one " + it.code + ".");
                break;
            case "USEYESNO": {
                take(s, slot, 1);
                int got = give(s, GIFT_CODE, 0, GIFT_COUNT);
                if (got < 0) {
                    give(s, it.code, it.color, 1);
                    refuse(s, "Your inventory is full.");
                    break;
                }
                Account.Item g = a.inventory.get(got);
                s.send("GETITEM;You opened the gift box.;1;" + got + ":" + g.id + ":" + GIFT_CODE + ":0:" + GIFT_COUNT);
                break;
            }
            case "HAIR":
                take(s, slot, 1);
                setBody(a, BODY_HAIR, COUPON_HAIR, -1);
                bodyChanged(s);
                break;
            case "FACE": {
                take(s, slot, 1);
                String face = entry(a.body, BODY_FACE);
                setBody(a, BODY_FACE, face != null && parts(face)[1].equals("F001") ? "F002" : "F001", -1);
                bodyChanged(s);
                break;
            }
            case "HAMP":
                take(s, slot, 1);
                setBody(a, BODY_HAIR, null, DYES.get(it.code));
                bodyChanged(s);
                break;
            case "KEY":
                WorldRequests.changeRoom(s, WorldRequests.HOME_PREFIX + a.nick);
                break;
            case "NAMEPEN":
                s.send("RENAME;");
                break;
            case "MO":
            case "HT":
                if (!a.room.equals(WorldRequests.HOME_PREFIX + a.nick)) {
                    refuse(s, "Use it in your own home.");
                } else {
                    s.send("MOEDIT;" + slot + ";" + it.code + ":" + it.color + ":1");
                }
                break;
            default:
                refuse(s, "That item cannot be used.");
                break;
        }
        return true;
    }

    /**
     * `USEM;dyeSlot;W|I;target`: the dye colours a worn item (WON to the room) or an inventory
     * item (PIT) and is used up.
     */
    static boolean useOn(Session s, String[] f) {
        Account a = s.account;
        int src = number(f, 1);
        String tab = f.length > 2 ? f[2] : "";
        int target = number(f, 3);
        Account.Item dye = a.inventory.get(src);
        if (dye == null || !DYES.containsKey(dye.code) || !"AMP".equals(itemClass(dye.code))) {
            refuse(s, "That is not a dye.");
            return true;
        }
        int color = DYES.get(dye.code);
        if (tab.equals("W")) {
            String worn = entry(a.wear, target);
            if (worn == null) return true;
            String code = parts(worn)[1];
            a.wear.set(a.wear.indexOf(worn), target + ":" + code + ":" + color);
            take(s, src, 1);
            toRoom(s, "WON;" + a.uid + ";" + target + ";" + code + ":" + color);
        } else if (tab.equals("I")) {
            Account.Item it = a.inventory.get(target);
            if (it == null || target == src) return true;
            a.inventory.put(target, new Account.Item(it.id, it.code, color, it.count));
            s.send(pit(a, target));
            take(s, src, 1);
        }
        return true;
    }

    /** `DEL;slot;n` → `DEL;1` and the slot's new state (PIT), or `DEL;0` for an empty slot. */
    static boolean delete(Session s, String[] f) {
        int slot = number(f, 1);
        int n = number(f, 2);
        if (!s.account.inventory.containsKey(slot) || n <= 0) {
            s.send("DEL;0");
            return true;
        }
        s.send("DEL;1");
        take(s, slot, n);
        return true;
    }

    /** `EXPAND` → `EXPAND;stars;size;gold;starPrice` for the ExpandForm. */
    static boolean expand(Session s, String[] f) {
        Account a = s.account;
        s.send("EXPAND;" + a.stars + ";" + a.maxItems + ";" + EXPAND_GOLD + ";" + EXPAND_STARS);
        return true;
    }

    /** `EXPANDG` (gold) / `EXPANDC` (stars): one more slot (`MAXINV`) and the money left, or a red line. */
    static boolean expandPaid(Session s, String[] f) {
        Account a = s.account;
        if (f[0].equals("EXPANDG")) {
            if (a.money < EXPAND_GOLD) {
                refuse(s, "Not enough gold to expand the inventory.");
                return true;
            }
            a.money -= EXPAND_GOLD;
            s.send("MONEY;" + a.money + ";" + a.money2);
        } else {
            if (a.stars < EXPAND_STARS) {
                refuse(s, "Not enough stars to expand the inventory.");
                return true;
            }
            a.stars -= EXPAND_STARS;
            s.send("STAR;" + a.stars);
        }
        a.maxItems++;
        s.send("MAXINV;" + a.maxItems);
        return true;
    }
}
