/*
 * Stand-in for the game server, which cannot be had: the NPCs of the town and what their menus
 * open (the shop, the sell list, the storage), buying, gifting and selling, the storage, the
 * mailbox and coupons. Prices come from the stand-in's own shop list; every answer is computed
 * from the request and the player's Account. Runs under the server's lock, as Session.handle does.
 */
package com.prinolor.stub.server;

import com.prinolor.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class ShopJobs {
    /** An NPC standing in a room: its CIN, and the menu keys OC answers with (npcmenu.csv keys, or key:text). */
    static final class Npc {
        final int uid;
        final String name, room, body;
        final int x, y;
        final String[] menu;

        Npc(int uid, String name, String room, String body, int x, int y, String... menu) {
            this.uid = uid;
            this.name = name;
            this.room = room;
            this.body = body;
            this.x = x;
            this.y = y;
            this.menu = menu;
        }

        String cin() {
            return "CIN;" + name + ";N;" + uid + ";0;" + Account.COLOR + ";" + x + ";" + y + ";0;0;1;0;0;0;0;0;0;0;0;;1;" + body
                    + ";0;;;0;0;;0;;0;;;;0;0;0";
        }
    }

    /** The town's NPCs stand in one row with the start spot (y 378, mid-town), two cells apart, so no name label lies over a body. */
    static final Npc[] NPCS = {
        new Npc(9001, "Guide", StandInServer.START_ROOM, "2:B090:0", 48600, 37800, "TALK", "HELP", "BYE"),
        new Npc(9002, "Shopkeeper", StandInServer.START_ROOM, "2:B091:0", 55800, 37800,
                "SHOP", "SELL:Sell", "STORAGE", "STORAGE2:Second storage", "BYE"),
        new Npc(9005, "Banker", StandInServer.START_ROOM, "2:B091:0", 34200, 37800, "EXCHANGE:Exchange", "AUCTION:Auction", "BYE"),
        new Npc(CraftJobs.TAILOR, "Tailor", StandInServer.START_ROOM, "2:B090:0", 63000, 37800,
                "MAKE", "MERGE", "MGCOL", "EXTRACT", "ALCHEMY", "ICHG", "BYE"),
        new Npc(CraftJobs.JEWELER, "Jeweler", StandInServer.START_ROOM, "2:B091:0", 70200, 37800,
                "REMSTAR", "REMSTARW", "RENEW", "GOLDBAR", "GIFTBOX", "BYE"),
    };

    /** The stand-in's shop list (shop 0): key, code, colour, gold price[, days the item runs]. */
    static final Object[][] SHOP = {
        {1, "C001", 0xffffff, 100},
        {2, "W001", 0x3050a0, 120},
        {3, "S001", 0x604020, 80},
        {4, "A001", 0xd03030, 60},
        {5, "X001", 0, 10},
        {6, "X002", 0, 50},
        {7, "M001", 0xa07040, 200},   // for the home (HomeJobs): a box, floor tiles
        {8, "T001", 0, 20},
        {9, "C003", 0xffd700, 150, 20},   // for the Jeweler (CraftJobs): a star item that runs 20 days, gold nuggets
        {10, "K003", 0, 50},
    };
    static final int SHOP_NO = 0;
    static final int VALID = 7;
    /** The storage fee in gold for each put; the main storage's index as StorageForm sends none. */
    static final int STORAGE_FEE = 10, MAIN_STORAGE = 999;
    static final int STORAGE_EXPAND_GOLD = 300, STORAGE_EXPAND_STARS = 3;
    /** The second storage (index 2) is of kind 7: StorageForm asks first, and each put costs this many stars. */
    static final int STAR_STORAGE = 2, STAR_STORAGE_KIND = 7, STAR_STORAGE_FEE = 1;
    /** Coupons: code → the item it gives. */
    static final Map<String, String> COUPONS = new TreeMap<>();
    static {
        COUPONS.put("WELCOME", "X002");
        COUPONS.put("HAIRCUT", "X004");
    }

    private ShopJobs() {
    }

    // ---- entering a room --------------------------------------------------------------------

    /** After the player's own lines on entering a room: its NPCs (CIN type N), and the mail alarm. */
    static void entered(Session s) {
        for (Npc n : NPCS) {
            if (n.room.equals(s.account.room)) s.send(n.cin());
        }
        TradeJobs.entered(s);
        if (!s.account.mails.isEmpty()) s.send("MAIL;" + s.account.mails.size());
    }

    static Npc npc(Session s, int uid) {
        for (Npc n : NPCS) {
            if (n.uid == uid && n.room.equals(s.account.room)) return n;
        }
        return null;
    }

    /** `OC;uid` → `NPCS;name;uid;menu...`, or `OC;uid;0;text` when no such NPC is in the room. */
    static boolean oc(Session s, String[] f) {
        Npc n = npc(s, Session.number(f, 1));
        if (n == null) {
            s.send("OC;" + Session.number(f, 1) + ";0;No one is there.");
            return true;
        }
        s.send("NPCS;" + n.name + ";" + n.uid + ";" + String.join(";", n.menu));
        return true;
    }

    /** `NPCS;uid;key` → what the entry opens: the shop, the sell list, a storage, a word from the NPC. */
    static boolean npcMenu(Session s, String[] f) {
        Npc n = npc(s, Session.number(f, 1));
        String key = f.length > 2 ? f[2] : "";
        if (n == null) return true;
        switch (key) {
            case "SHOP":
                return openShop(s, f);
            case "SELL":
                sellList(s);
                break;
            case "STORAGE":
                storage(s, MAIN_STORAGE);
                break;
            case "STORAGE2":
                storage(s, 2);
                break;
            case "TALK":
                s.send("SAY;" + n.uid + ";" + n.name + ";0;Hello, " + s.account.nick + "!");
                break;
            case "HELP":
                s.send("TOAST;0;0;Tap the Shopkeeper to buy and sell.");
                break;
            case "EXCHANGE":
            case "AUCTION":
                return TradeJobs.npcMenu(s, key);
            default:
                CraftJobs.npcMenu(s, n, key);
                break;
        }
        return true;
    }

    // ---- the shop ------------------------------------------------------------------------------

    static Object[] shopItem(int key) {
        for (Object[] row : SHOP) {
            if ((int) row[0] == key) return row;
        }
        return null;
    }

    /** `SHOPEN;0` (or the Shopkeeper's SHOP) → `SHINFO` and `SHITEM` with the shop list (an item's days in token 17). */
    static boolean openShop(Session s, String[] f) {
        List<String> goods = new ArrayList<>();
        for (int i = 0; i < SHOP.length; i++) {
            Object[] r = SHOP[i];
            goods.add(i + ":" + r[0] + ":" + r[1] + ":" + r[2] + ":1:" + r[1] + ":1:" + r[3] + ":0:0:0:0:0:0:0:N"
                    + (r.length > 4 ? ":0:" + r[4] : ""));
        }
        s.send("SHINFO;" + SHOP_NO + ";General store;SHOP;" + VALID);
        s.send("SHITEM;" + SHOP_NO + ";" + goods.size() + ";" + String.join(",", goods));
        return true;
    }

    /** The `key:count` list of SHBUYALL/SHGIFTALL as {row, count}, or null when a key is unknown. */
    static List<Object[]> cart(String list) {
        List<Object[]> cart = new ArrayList<>();
        for (String e : list.split(",")) {
            String[] p = e.split(":");
            Object[] row = p.length == 2 ? shopItem(Session.number(p, 0)) : null;
            int count = p.length == 2 ? Session.number(p, 1) : 0;
            if (row == null || count <= 0) return null;
            cart.add(new Object[] {row, count});
        }
        return cart;
    }

    static int total(List<Object[]> cart) {
        int sum = 0;
        for (Object[] c : cart) sum += (int) ((Object[]) c[0])[3] * (int) c[1];
        return sum;
    }

    /** Free slots the cart needs: one per piece of clothing, one per other item not yet held. */
    static int slotsNeeded(Account a, List<Object[]> cart) {
        int n = 0;
        for (Object[] c : cart) {
            Object[] row = (Object[]) c[0];
            if ("WEAR".equals(ItemJobs.itemClass((String) row[1]))) {
                n += (int) c[1];
            } else {
                boolean held = false;
                for (Account.Item it : a.inventory.values()) held |= it.code.equals(row[1]) && it.color == (int) row[2];
                if (!held) n++;
            }
        }
        return n;
    }

    static int freeSlots(Account a) {
        int n = 0;
        for (int i = 0; i < a.maxItems; i++) if (!a.inventory.containsKey(i)) n++;
        return n;
    }

    /**
     * `SHBUYALL;shop;n;key:count,...;valid` → the items in the inventory (PIT), the money down
     * (MONEY), `SHBUYALL;1`; `SHBUYALL;0` without the money, `;2` without the room.
     */
    static boolean buyAll(Session s, String[] f) {
        if (TradeJobs.isPlayerShop(s, f)) return TradeJobs.shopBuy(s, f);
        Account a = s.account;
        List<Object[]> cart = f.length > 4 && Session.number(f, 4) == VALID ? cart(f[3]) : null;
        if (cart == null) {
            s.send("SHBUYALL;3;The shop list has changed.");
            return true;
        }
        int price = total(cart);
        if (a.money < price) {
            s.send("SHBUYALL;0;Not enough money.");
            return true;
        }
        if (slotsNeeded(a, cart) > freeSlots(a)) {
            s.send("SHBUYALL;2;The inventory is full.");
            return true;
        }
        a.money -= price;
        for (Object[] c : cart) {
            Object[] row = (Object[]) c[0];
            String code = (String) row[1];
            if ("WEAR".equals(ItemJobs.itemClass(code))) {
                for (int i = 0; i < (int) c[1]; i++) {
                    int slot = ItemJobs.give(s, code, (int) row[2], 1);
                    if (row.length > 4) a.expiry.put(a.inventory.get(slot).id, System.currentTimeMillis() + (int) row[4] * CraftJobs.DAY);
                }
            } else {
                ItemJobs.give(s, code, (int) row[2], (int) c[1]);
            }
        }
        s.send("MONEY;" + a.money + ";" + a.money2);
        s.send("SHBUYALL;1;You paid " + price + " gold.");
        return true;
    }

    /**
     * `SHGIFTALL;shop;friend;;n;key:count,...;valid` → the gold paid, each item a mail in the
     * friend's mailbox (MAIL to the friend if online), `SHGIFTALL;1`; `;0` for a stranger or
     * too little money.
     */
    static boolean giftAll(Session s, String[] f) {
        Account a = s.account;
        String nick = f.length > 2 ? f[2] : "";
        Account friend = s.server.account(nick);
        List<Object[]> cart = f.length > 6 && Session.number(f, 6) == VALID ? cart(f[5]) : null;
        if (friend == null || !a.friends.contains(nick) || cart == null || a.money < total(cart)) {
            s.send("SHGIFTALL;0;The gift could not be sent.");
            return true;
        }
        a.money -= total(cart);
        for (Object[] c : cart) {
            Object[] row = (Object[]) c[0];
            friend.mails.add(new Account.Mail(s.server.newItemId(), a.nick, today(), (String) row[1], (int) row[2],
                    (int) c[1], "A gift from " + a.nick));
        }
        s.send("MONEY;" + a.money + ";" + a.money2);
        s.send("SHGIFTALL;1;Your gift was sent to " + nick + ".");
        Session other = s.server.online(nick);
        if (other != null) other.send("MAIL;" + friend.mails.size());
        return true;
    }

    /** The sell price of an item: half the shop's, at least 1. */
    static int sellPrice(String code) {
        for (Object[] r : SHOP) {
            if (r[1].equals(code)) return Math.max(1, (int) r[3] / 2);
        }
        return 1;
    }

    /** `SLITEM;shop;n;x:slot:code:color:count:price,...`: what the player could sell. */
    static void sellList(Session s) {
        List<String> list = new ArrayList<>();
        for (Map.Entry<Integer, Account.Item> e : s.account.inventory.entrySet()) {
            Account.Item it = e.getValue();
            list.add("0:" + e.getKey() + ":" + it.code + ":" + it.color + ":" + it.count + ":" + sellPrice(it.code));
        }
        s.send("SLITEM;" + SHOP_NO + ";" + list.size() + ";" + String.join(",", list));
    }

    /** `SLALL;shop;n;slot:count,...` → the items gone (PIT), the money up (MONEY), `SLALL;1`. */
    static boolean sellAll(Session s, String[] f) {
        Account a = s.account;
        int gold = 0;
        for (String e : (f.length > 3 ? f[3] : "").split(",")) {
            String[] p = e.split(":");
            if (p.length != 2) continue;
            Account.Item it = a.inventory.get(Session.number(p, 0));
            int n = Math.min(Session.number(p, 1), it == null ? 0 : it.count);
            if (n <= 0) continue;
            gold += sellPrice(it.code) * n;
            ItemJobs.take(s, Session.number(p, 0), n);
        }
        if (gold == 0) {
            s.send("SLALL;0;Nothing was sold.");
            return true;
        }
        a.money += gold;
        s.send("MONEY;" + a.money + ";" + a.money2);
        s.send("SLALL;1;You got " + gold + " gold.");
        return true;
    }

    // ---- the storage ---------------------------------------------------------------------------

    static TreeMap<Integer, Account.Item> store(Account a, int index) {
        return a.storages.computeIfAbsent(index, k -> new TreeMap<>());
    }

    static int storeMax(Account a, int index) {
        return a.storageMax.getOrDefault(index, 10);
    }

    static String list(TreeMap<Integer, Account.Item> items) {
        List<String> l = new ArrayList<>();
        for (Map.Entry<Integer, Account.Item> e : items.entrySet()) {
            Account.Item it = e.getValue();
            l.add(e.getKey() + ":" + it.id + ":" + it.code + ":" + it.color + ":" + it.count);
        }
        return String.join(",", l);
    }

    /** `STR;fee;invMax;invN;strMax;strN;inv;str`, or STREX with the index first. */
    static void storage(Session s, int index) {
        Account a = s.account;
        TreeMap<Integer, Account.Item> store = store(a, index);
        String tail = a.maxItems + ";" + a.inventory.size() + ";" + storeMax(a, index) + ";" + store.size() + ";"
                + list(a.inventory) + ";" + list(store);
        if (index == MAIN_STORAGE) s.send("STR;" + STORAGE_FEE + ";" + tail);
        else if (index == STAR_STORAGE) s.send("STREX;" + index + ";" + STAR_STORAGE_KIND + ":" + STAR_STORAGE_FEE + ";" + tail);
        else s.send("STREX;" + index + ";0:" + STORAGE_FEE + ";" + tail);
    }

    static String item(int slot, Account.Item it, int count) {
        return slot + ":" + (it == null ? 0 : it.id) + ":" + (it == null ? "0000" : it.code) + ":"
                + (it == null ? 0 : it.color) + ":" + count;
    }

    /**
     * `STRPUT;slot;n` / `STRPUTEX;index;slot;n`: n of an inventory item into the storage for the
     * fee → `STRPUT;1`, `STRITEMI` and `STRITEMS` (the two sides' new counts), `PIT`, `MONEY`;
     * `STRPUT;0` when the storage is full or the gold is short. The star storage takes its fee in
     * stars (`STAR`) instead.
     */
    static boolean put(Session s, String[] f) {
        Account a = s.account;
        boolean ex = f[0].endsWith("EX");
        int index = ex ? Session.number(f, 1) : MAIN_STORAGE;
        int slot = Session.number(f, ex ? 2 : 1);
        int n = Session.number(f, ex ? 3 : 2);
        Account.Item it = a.inventory.get(slot);
        TreeMap<Integer, Account.Item> store = store(a, index);
        if (it == null || n <= 0 || n > it.count) return true;
        int to = -1;
        for (Map.Entry<Integer, Account.Item> e : store.entrySet()) {
            Account.Item o = e.getValue();
            if (o.code.equals(it.code) && o.color == it.color && !"WEAR".equals(ItemJobs.itemClass(it.code))) to = e.getKey();
        }
        if (to < 0) {
            for (int i = 0; i < storeMax(a, index) && to < 0; i++) if (!store.containsKey(i)) to = i;
        }
        boolean stars = index == STAR_STORAGE;
        if (to < 0 || (stars ? a.stars < STAR_STORAGE_FEE : a.money < STORAGE_FEE)) {
            s.send("STRPUT;0");
            return true;
        }
        if (stars) a.stars -= STAR_STORAGE_FEE;
        else a.money -= STORAGE_FEE;
        Account.Item there = store.get(to);
        if (there != null) there.count += n;
        else store.put(to, there = new Account.Item(s.server.newItemId(), it.code, it.color, n));
        ItemJobs.take(s, slot, n);
        s.send("STRPUT;1");
        s.send("STRITEMI;" + item(slot, it, a.inventory.containsKey(slot) ? it.count : 0));
        s.send("STRITEMS;" + item(to, there, there.count));
        s.send(stars ? "STAR;" + a.stars : "MONEY;" + a.money + ";" + a.money2);
        return true;
    }

    /** `STRGET;slot;n` / `STRGETEX;index;slot;n`: back into the inventory → `STRGET;1`, `STRITEMS`, `STRITEMI`, `PIT`. */
    static boolean get(Session s, String[] f) {
        Account a = s.account;
        boolean ex = f[0].endsWith("EX");
        int index = ex ? Session.number(f, 1) : MAIN_STORAGE;
        int slot = Session.number(f, ex ? 2 : 1);
        int n = Session.number(f, ex ? 3 : 2);
        TreeMap<Integer, Account.Item> store = store(a, index);
        Account.Item it = store.get(slot);
        if (it == null || n <= 0 || n > it.count) return true;
        int to = ItemJobs.give(s, it.code, it.color, n);
        if (to < 0) {
            s.send("STRGET;0");
            return true;
        }
        if (n == it.count) store.remove(slot);
        else it.count -= n;
        s.send("STRGET;1");
        s.send("STRITEMS;" + item(slot, it, store.containsKey(slot) ? it.count : 0));
        s.send("STRITEMI;" + item(to, a.inventory.get(to), a.inventory.get(to).count));
        return true;
    }

    /** `EXPANDSTR` / `EXPANDSTREX;index` → the ExpandForm's numbers for that storage. */
    static boolean expand(Session s, String[] f) {
        Account a = s.account;
        if (f[0].equals("EXPANDSTR")) {
            s.send("EXPANDSTR;" + a.stars + ";" + storeMax(a, MAIN_STORAGE) + ";" + STORAGE_EXPAND_GOLD + ";" + STORAGE_EXPAND_STARS);
        } else {
            int index = Session.number(f, 1);
            s.send("EXPANDSTREX;" + index + ";" + a.stars + ";" + storeMax(a, index) + ";" + STORAGE_EXPAND_GOLD + ";" + STORAGE_EXPAND_STARS);
        }
        return true;
    }

    /** `EXPANDSTRG|C[EX][;index]`: one more storage slot for gold or stars → `MAXSTR;n` / `MAXSTREX;index;n`; a red line without the money. */
    static boolean expandPaid(Session s, String[] f) {
        Account a = s.account;
        boolean ex = f[0].endsWith("EX");
        boolean gold = f[0].startsWith("EXPANDSTRG");
        int index = ex ? Session.number(f, 1) : MAIN_STORAGE;
        if (gold ? a.money < STORAGE_EXPAND_GOLD : a.stars < STORAGE_EXPAND_STARS) {
            ItemJobs.refuse(s, gold ? "Not enough gold to expand the storage." : "Not enough stars to expand the storage.");
            return true;
        }
        if (gold) {
            a.money -= STORAGE_EXPAND_GOLD;
            s.send("MONEY;" + a.money + ";" + a.money2);
        } else {
            a.stars -= STORAGE_EXPAND_STARS;
            s.send("STAR;" + a.stars);
        }
        a.storageMax.put(index, storeMax(a, index) + 1);
        s.send(ex ? "MAXSTREX;" + index + ";" + storeMax(a, index) : "MAXSTR;" + storeMax(a, index));
        return true;
    }

    // ---- mail ----------------------------------------------------------------------------------

    static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /** `GMS` → `GMS;n;key:sender:date:code:color:count:text,...` (the text escaped as the client reads it). */
    static boolean mails(Session s, String[] f) {
        List<String> rows = new ArrayList<>();
        for (Account.Mail m : s.account.mails) {
            rows.add(m.key + ":" + m.sender + ":" + m.date + ":" + m.code + ":" + m.color + ":" + m.count + ":" + StringUtil.encodeString(m.text, null));
        }
        s.send("GMS;" + rows.size() + ";" + String.join(",", rows));
        return true;
    }

    static Account.Mail mail(Account a, int key) {
        for (Account.Mail m : a.mails) if (m.key == key) return m;
        return null;
    }

    /** `GM;key` → the item into the inventory (PIT) and `GM;key;1`; `GM;key;0` when it does not fit. */
    static boolean take(Session s, String[] f) {
        Account.Mail m = mail(s.account, Session.number(f, 1));
        if (m == null) return true;
        takeMail(s, m);
        return true;
    }

    static boolean takeMail(Session s, Account.Mail m) {
        if (!m.code.equals("0000") && ItemJobs.give(s, m.code, m.color, m.count) < 0) {
            s.send("GM;" + m.key + ";0");
            return false;
        }
        s.account.mails.remove(m);
        s.send("GM;" + m.key + ";1");
        return true;
    }

    /** `GMALL` / `V2GMALLORG` → every mail taken in turn, as GM does, until the inventory is full. */
    static boolean takeAll(Session s, String[] f) {
        for (Account.Mail m : new ArrayList<>(s.account.mails)) {
            if (!takeMail(s, m)) break;
        }
        return true;
    }

    /** `GMDEL;key` → the mail and its item gone: `GM;key;1` takes the row off the list. */
    static boolean delete(Session s, String[] f) {
        Account.Mail m = mail(s.account, Session.number(f, 1));
        if (m == null) return true;
        s.account.mails.remove(m);
        s.send("GM;" + m.key + ";1");
        return true;
    }

    // ---- coupon --------------------------------------------------------------------------------

    /**
     * `COUPON;code` → a known code gives its item once (PIT and the received-item window,
     * GETITEM); a used or unknown code gets a red line.
     */
    static boolean coupon(Session s, String[] f) {
        Account a = s.account;
        String code = (f.length > 1 ? f[1] : "").trim().toUpperCase();
        String item = COUPONS.get(code);
        if (item == null) {
            ItemJobs.refuse(s, "There is no coupon " + code + ".");
        } else if (a.coupons.contains(code)) {
            ItemJobs.refuse(s, "The coupon " + code + " was already used.");
        } else {
            int slot = ItemJobs.give(s, item, 0, 1);
            if (slot < 0) {
                ItemJobs.refuse(s, "Your inventory is full.");
                return true;
            }
            a.coupons.add(code);
            Account.Item it = a.inventory.get(slot);
            s.send("GETITEM;Coupon " + code + ";1;" + slot + ":" + it.id + ":" + item + ":0:1");
        }
        return true;
    }
}
