/*
 * Stand-in for the game server, which cannot be had: crafting and item transforms. Two
 * town NPCs open the forms from their menus: the Tailor (make, merge, merge collection, extract,
 * alchemy, change) and the Jeweler (star change, expired star, days renewal, gold bars, gift
 * box). Recipes, prices and gifts are the stand-in's own small lists; every answer is computed
 * from the request and the player's Account (inventory, money, stars, hearts, item expiry, gift
 * tickets). The stand-in never rolls dice: a make or an alchemy always succeeds. Runs under the
 * server's lock, as Session.handle does.
 */
package com.prinolor.stub.server;

import com.prinolor.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class CraftJobs {
    static final int TAILOR = 9003, JEWELER = 9004;
    static final long DAY = 24L * 60 * 60 * 1000;

    /** Make: category, the rate the form starts from, recipes {key, output, colour, count, materials code:n...}. */
    static final String MAKE_CATEGORY = "CLOTHES";
    static final int MAKE_RATE = 75;
    static final String ORANGE = "K004";
    static final Object[][] RECIPES = {
        {"R1", "C002", 0xf0f0ff, 1, "K002:2", "K001:1"},
        {"R2", "K002", 0xf0f0ff, 1, "K001:3"},
    };
    /** Merge: two of the base make one of the target, for the gold. */
    static final Object[][] MERGES = {
        {"K001", "K002", 20},
        {"X001", ORANGE, 10},
    };
    /** Merge collection: id, title, reward code:colour:count, bonus, one of each source. */
    static final Object[][] COLLECTIONS = {
        {"MC1", "Tailor's set", "C002:" + 0xf0f0ff + ":1", 1, new String[] {"K001", "K002", "K003"}},
        {"MC2", "Golden set", "K003:0:3", 0, new String[] {"K005", "C003"}},
    };
    /** Extract: what breaking a piece of clothing gives. */
    static final String EXTRACT_CODE = "K001";
    static final int EXTRACT_COUNT = 2;
    /** Alchemy: shop, chance shown, gold price; base → output with its materials. */
    static final int ALCHEMY_SHOP = 1, ALCHEMY_PERCENT = 100, ALCHEMY_GOLD = 100;
    static final Object[][] ALCHEMIES = {
        {"C001", "C002", "K002:2"},
    };
    /** Change: code → code, for gold (H, once a cooldown) or a star (S). */
    static final String[][] CHANGES = {{"C001", "C004"}, {"C004", "C001"}};
    static final int CHANGE_GOLD = 50, CHANGE_STARS = 1;
    static final long CHANGE_COOLDOWN = 10 * 60 * 1000;
    /** Star items → the normal item they become; removing the star costs gold and needs 15 days left. */
    static final String[][] STAR_ITEMS = {{"C003", "C001"}};
    static final int REMSTAR_GOLD = 30, REMSTAR_MIN_DAYS = 15;
    /** Days renewal: stars for 5 days; 15 days ×2, 30 days ×3; 7 days for ×100 hearts. */
    static final int RENEW_COST = 2;
    /** Gold bars: one bar for a gold nugget and the gold price. */
    static final String GOLDBAR = "K005", NUGGET = "K003";
    static final int GOLDBAR_PRICE = 100;
    /** Gift box draws: index (from 1), code:colour:count. */
    static final String[][] GIFTS = {{"1", GOLDBAR + ":0:1"}, {"2", "X001:0:5"}};

    private CraftJobs() {
    }

    // ---- the NPC menus ---------------------------------------------------------------------

    /** An entry of the Tailor's or the Jeweler's menu: the server message that opens its form. */
    static void npcMenu(Session s, ShopJobs.Npc n, String key) {
        if (n.uid == TAILOR) {
            switch (key) {
                case "MAKE": make(s); break;
                case "MERGE": merge(s); break;
                case "MGCOL": collection(s); break;
                case "EXTRACT": extractList(s); break;
                case "ALCHEMY": alchemy(s); break;
                case "ICHG": changeList(s); break;
                default: break;
            }
        } else if (n.uid == JEWELER) {
            switch (key) {
                case "REMSTAR": starChange(s); break;
                case "REMSTARW": expiredStars(s); break;
                case "RENEW": renewList(s); break;
                case "GOLDBAR": goldBars(s); break;
                case "GIFTBOX": giftBox(s); break;
                default: break;
            }
        }
    }

    // ---- helpers -----------------------------------------------------------------------------

    static int held(Account a, String code) {
        int n = 0;
        for (Account.Item it : a.inventory.values()) if (it.code.equals(code)) n += it.count;
        return n;
    }

    /** Takes n of a code from the inventory, slot by slot (PIT for each). */
    static void takeCode(Session s, String code, int n) {
        for (Integer slot : new ArrayList<>(s.account.inventory.keySet())) {
            Account.Item it = s.account.inventory.get(slot);
            if (n <= 0) break;
            if (!it.code.equals(code)) continue;
            int k = Math.min(n, it.count);
            ItemJobs.take(s, slot, k);
            n -= k;
        }
    }

    /** `code:n,...` materials: whether the player holds them all `times` over. */
    static boolean hasAll(Account a, String[] mats, int from, int times) {
        for (int i = from; i < mats.length; i++) {
            String[] p = mats[i].split(":");
            if (held(a, p[0]) < Integer.parseInt(p[1]) * times) return false;
        }
        return true;
    }

    static void takeAll(Session s, String[] mats, int from, int times) {
        for (int i = from; i < mats.length; i++) {
            String[] p = mats[i].split(":");
            takeCode(s, p[0], Integer.parseInt(p[1]) * times);
        }
    }

    /** `code:required:held,...` as the recipe forms read it. */
    static String needs(Account a, String[] mats, int from) {
        List<String> l = new ArrayList<>();
        for (int i = from; i < mats.length; i++) {
            String[] p = mats[i].split(":");
            l.add(p[0] + ":" + p[1] + ":" + held(a, p[0]));
        }
        return String.join(",", l);
    }

    static String have(int slot, Account.Item it) {
        return slot + ":" + it.id + ":" + it.code + ":" + it.color + ":" + it.count;
    }

    static void toast(Session s, String text) {
        s.send("TOAST;0;0;" + text);
    }

    /** The received-item window for what was just put in a slot. */
    static void got(Session s, String title, int slot) {
        Account.Item it = s.account.inventory.get(slot);
        if (it != null) s.send("GETITEM;" + title + ";1;" + have(slot, it));
    }

    static void money(Session s) {
        s.send("MONEY;" + s.account.money + ";" + s.account.money2);
    }

    static boolean atNpc(Session s, int uid) {
        return ShopJobs.npc(s, uid) != null;
    }

    // ---- make --------------------------------------------------------------------------------

    static Object[] recipe(String key) {
        for (Object[] r : RECIPES) if (r[0].equals(key)) return r;
        return null;
    }

    static String[] materials(Object[] r, int from) {
        String[] m = new String[r.length - from];
        for (int i = from; i < r.length; i++) m[i - from] = (String) r[i];
        return m;
    }

    /** `MAKE;category;rate;oranges;key:icon,...`. */
    static void make(Session s) {
        List<String> menus = new ArrayList<>();
        for (Object[] r : RECIPES) menus.add(r[0] + ":" + r[1]);
        s.send("MAKE;" + MAKE_CATEGORY + ";" + MAKE_RATE + ";" + held(s.account, ORANGE) + ";" + String.join(",", menus));
    }

    /** `V2MAKEGR;category;key` → `MKRECIPE;key;1:code:colour:count;code:required:held,...`. */
    static boolean makeRecipe(Session s, String[] f) {
        Object[] r = f.length > 2 && MAKE_CATEGORY.equals(f[1]) ? recipe(f[2]) : null;
        if (r == null) {
            ItemJobs.refuse(s, "There is no such recipe.");
            return true;
        }
        s.send("MKRECIPE;" + r[0] + ";1:" + r[1] + ":" + r[2] + ":" + r[3] + ";" + needs(s.account, materials(r, 4), 0));
        return true;
    }

    /** `V2MAKERUN;category;key;oranges` → materials and oranges gone, the item made (PIT, GETITEM); a red line when short. */
    static boolean makeRun(Session s, String[] f) {
        Account a = s.account;
        Object[] r = f.length > 3 && MAKE_CATEGORY.equals(f[1]) ? recipe(f[2]) : null;
        int oranges = Session.number(f, 3);
        String[] mats = r == null ? null : materials(r, 4);
        if (r == null || oranges < 0 || held(a, ORANGE) < oranges || !hasAll(a, mats, 0, 1)) {
            ItemJobs.refuse(s, "You lack the materials.");
            return true;
        }
        if (ItemJobs.freeSlot(a) < 0) {
            ItemJobs.refuse(s, "Your inventory is full.");
            return true;
        }
        takeAll(s, mats, 0, 1);
        takeCode(s, ORANGE, oranges);
        int slot = ItemJobs.give(s, (String) r[1], (int) r[2], (int) r[3]);
        got(s, "You made it.", slot);
        return true;
    }

    // ---- merge -------------------------------------------------------------------------------

    /** `MG;base:target:cost:held,...`. */
    static void merge(Session s) {
        List<String> l = new ArrayList<>();
        for (Object[] m : MERGES) l.add(m[0] + ":" + m[1] + ":" + m[2] + ":" + held(s.account, (String) m[0]));
        s.send("MG;" + String.join(",", l));
    }

    /** `V2MGEXE;base;1|10` → 2 bases each into a target for the gold (PIT, MONEY, TOAST), the list again. */
    static boolean mergeRun(Session s, String[] f) {
        Account a = s.account;
        Object[] m = null;
        for (Object[] r : MERGES) if (f.length > 1 && r[0].equals(f[1])) m = r;
        int n = Session.number(f, 2);
        if (m == null || (n != 1 && n != 10)) return true;
        if (held(a, (String) m[0]) < 2 * n || a.money < (int) m[2] * n) {
            ItemJobs.refuse(s, "You need " + 2 * n + " of them and " + (int) m[2] * n + " gold.");
            return true;
        }
        a.money -= (int) m[2] * n;
        takeCode(s, (String) m[0], 2 * n);
        ItemJobs.give(s, (String) m[1], 0, n);
        money(s);
        toast(s, "Merged into " + n + " " + m[1] + ".");
        merge(s);
        return true;
    }

    // ---- merge collection ----------------------------------------------------------------------

    /** `MGCOL;id!title!reward!bonus!src=held|...,...`. */
    static void collection(Session s) {
        List<String> l = new ArrayList<>();
        for (Object[] c : COLLECTIONS) {
            List<String> src = new ArrayList<>();
            for (String code : (String[]) c[4]) src.add(code + "=" + held(s.account, code));
            l.add(c[0] + "!" + c[1] + "!" + c[2] + "!" + c[3] + "!" + String.join("|", src));
        }
        s.send("MGCOL;" + String.join(",", l));
    }

    /** `V2MGCOL;id` → one of each source gone, the reward in the bag (PIT, GETITEM), the list again. */
    static boolean collectionRun(Session s, String[] f) {
        Account a = s.account;
        Object[] c = null;
        for (Object[] r : COLLECTIONS) if (f.length > 1 && r[0].equals(f[1])) c = r;
        if (c == null) return true;
        for (String code : (String[]) c[4]) {
            if (held(a, code) < 1) {
                ItemJobs.refuse(s, "The collection is not complete.");
                return true;
            }
        }
        for (String code : (String[]) c[4]) takeCode(s, code, 1);
        String[] reward = ((String) c[2]).split(":");
        int slot = ItemJobs.give(s, reward[0], Integer.parseInt(reward[1]), Integer.parseInt(reward[2]));
        collection(s);
        got(s, (String) c[1], slot);
        return true;
    }

    // ---- extract -----------------------------------------------------------------------------

    /** `EXTRACTL;slot:id:code:colour:count,...`: the clothes in the bag. */
    static void extractList(Session s) {
        List<String> l = new ArrayList<>();
        for (Map.Entry<Integer, Account.Item> e : s.account.inventory.entrySet()) {
            if ("WEAR".equals(ItemJobs.itemClass(e.getValue().code))) l.add(have(e.getKey(), e.getValue()));
        }
        s.send("EXTRACTL;" + String.join(",", l));
    }

    /** `EXTRACT;slot` → the clothing broken into cloth (PIT, GETITEM); a red line for anything else. */
    static boolean extract(Session s, String[] f) {
        int slot = Session.number(f, 1);
        Account.Item it = s.account.inventory.get(slot);
        if (it == null || !"WEAR".equals(ItemJobs.itemClass(it.code))) {
            ItemJobs.refuse(s, "Only clothes can be broken down.");
            return true;
        }
        ItemJobs.take(s, slot, 1);
        int to = ItemJobs.give(s, EXTRACT_CODE, 0, EXTRACT_COUNT);
        got(s, "Extracted", to);
        return true;
    }

    // ---- alchemy -----------------------------------------------------------------------------

    static Object[] alchemyOf(String code) {
        for (Object[] r : ALCHEMIES) if (r[0].equals(code)) return r;
        return null;
    }

    /** `ALCHEMY;shop;percent;0 (gold);price;slot:id:code:colour:count,...`: the items with a recipe. */
    static void alchemy(Session s) {
        List<String> l = new ArrayList<>();
        for (Map.Entry<Integer, Account.Item> e : s.account.inventory.entrySet()) {
            if (alchemyOf(e.getValue().code) != null) l.add(have(e.getKey(), e.getValue()));
        }
        s.send("ALCHEMY;" + ALCHEMY_SHOP + ";" + ALCHEMY_PERCENT + ";0;" + ALCHEMY_GOLD + ";" + String.join(",", l));
    }

    /** `ALCHEMYR;slot` → `RECIPE;base;output;code:required:held,...`. */
    static boolean alchemyRecipe(Session s, String[] f) {
        int slot = Session.number(f, 1);
        Account.Item it = s.account.inventory.get(slot);
        Object[] r = it == null ? null : alchemyOf(it.code);
        if (r == null) return true;
        s.send("RECIPE;" + have(slot, it) + ";0:0:" + r[1] + ":" + it.color + ":1;"
                + needs(s.account, materials(r, 2), 0));
        return true;
    }

    /** `ALCHEMYF;shop;slot` → the item transformed for its materials and the gold (PIT, MONEY, `ALCHEMYF;1`, GETITEM); `ALCHEMYF;0` and a red line when short. */
    static boolean alchemyRun(Session s, String[] f) {
        Account a = s.account;
        int slot = Session.number(f, 2);
        Account.Item it = a.inventory.get(slot);
        Object[] r = it == null || Session.number(f, 1) != ALCHEMY_SHOP ? null : alchemyOf(it.code);
        if (r == null || !hasAll(a, materials(r, 2), 0, 1) || a.money < ALCHEMY_GOLD) {
            s.send("ALCHEMYF;0");
            ItemJobs.refuse(s, "You lack the materials or the gold.");
            return true;
        }
        a.money -= ALCHEMY_GOLD;
        takeAll(s, materials(r, 2), 0, 1);
        a.inventory.put(slot, new Account.Item(s.server.newItemId(), (String) r[1], it.color, 1));
        s.send(ItemJobs.pit(a, slot));
        money(s);
        s.send("ALCHEMYF;1");
        got(s, "Alchemy", slot);
        return true;
    }

    // ---- change ------------------------------------------------------------------------------

    static String changeOf(String code) {
        for (String[] c : CHANGES) if (c[0].equals(code)) return c[1];
        return null;
    }

    /** `ICHGI;npc;1|0 (0 while the cooldown runs);slot:code:colour:count=target:price,...`. */
    static void changeList(Session s) {
        Account a = s.account;
        List<String> l = new ArrayList<>();
        for (Map.Entry<Integer, Account.Item> e : a.inventory.entrySet()) {
            Account.Item it = e.getValue();
            String to = changeOf(it.code);
            if (to != null) l.add(e.getKey() + ":" + it.code + ":" + it.color + ":" + it.count + "=" + to + ":" + CHANGE_GOLD);
        }
        boolean ready = System.currentTimeMillis() - a.changedAt >= CHANGE_COOLDOWN;
        s.send("ICHGI;" + TAILOR + ";" + (ready ? 1 : 0) + ";" + String.join(",", l));
    }

    /** `V2ICHG;npc;slot;H|S` → the item changed in its slot (PIT) for gold (H, then the cooldown) or a star (S). */
    static boolean change(Session s, String[] f) {
        Account a = s.account;
        int slot = Session.number(f, 2);
        Account.Item it = a.inventory.get(slot);
        String to = it == null ? null : changeOf(it.code);
        boolean gold = f.length > 3 && f[3].equals("H");
        if (!atNpc(s, Session.number(f, 1)) || to == null) {
            ItemJobs.refuse(s, "That item cannot be changed here.");
            return true;
        }
        if (gold && System.currentTimeMillis() - a.changedAt < CHANGE_COOLDOWN) {
            ItemJobs.refuse(s, "Wait a while before the next change.");
            return true;
        }
        if (gold ? a.money < CHANGE_GOLD : a.stars < CHANGE_STARS) {
            ItemJobs.refuse(s, gold ? "Not enough gold." : "Not enough stars.");
            return true;
        }
        if (gold) {
            a.money -= CHANGE_GOLD;
            a.changedAt = System.currentTimeMillis();
            money(s);
        } else {
            a.stars -= CHANGE_STARS;
            s.send("STAR;" + a.stars);
        }
        a.inventory.put(slot, new Account.Item(s.server.newItemId(), to, it.color, it.count));
        s.send(ItemJobs.pit(a, slot));
        toast(s, "Your " + it.code + " became " + to + ".");
        return true;
    }

    // ---- star items ----------------------------------------------------------------------------

    static String normalOf(String code) {
        for (String[] c : STAR_ITEMS) if (c[0].equals(code)) return c[1];
        return null;
    }

    /** Whole days left on an item, 0 when it has run out; -1 for an item without a time. */
    static int daysLeft(Account a, Account.Item it) {
        Long end = a.expiry.get(it.id);
        if (end == null) return -1;
        return (int) Math.max(0, (end - System.currentTimeMillis()) / DAY);
    }

    static boolean expired(Account a, Account.Item it) {
        Long end = a.expiry.get(it.id);
        return end != null && end <= System.currentTimeMillis();
    }

    /** The slot of the running star item (of a code, or any) with the most days left, or -1. */
    static int longestStar(Account a, String code) {
        int best = -1;
        for (Map.Entry<Integer, Account.Item> e : a.inventory.entrySet()) {
            Account.Item it = e.getValue();
            if (normalOf(it.code) == null || expired(a, it) || (code != null && !it.code.equals(code))) continue;
            if (best < 0 || daysLeft(a, it) > daysLeft(a, a.inventory.get(best))) best = e.getKey();
        }
        return best;
    }

    /** `REMSTAR;code:colour:days:price=normal:colour`: the running star item with the most days left. */
    static void starChange(Session s) {
        Account a = s.account;
        int slot = longestStar(a, null);
        Account.Item it = slot < 0 ? null : a.inventory.get(slot);
        s.send("REMSTAR;" + (it == null ? "" : it.code + ":" + it.color + ":" + Math.max(0, daysLeft(a, it)) + ":"
                + REMSTAR_GOLD + "=" + normalOf(it.code) + ":" + it.color));
    }

    /** `REMSTAR;code` → that star item, with 15 days or more left, becomes its normal item (PIT) for the gold, `REMSTARE`. */
    static boolean starChangeRun(Session s, String[] f) {
        Account a = s.account;
        int slot = longestStar(a, f.length > 1 ? f[1] : "");
        Account.Item it = slot < 0 ? null : a.inventory.get(slot);
        if (it == null || daysLeft(a, it) < REMSTAR_MIN_DAYS || a.money < REMSTAR_GOLD) {
            ItemJobs.refuse(s, "No star item with " + REMSTAR_MIN_DAYS + " days left, or not enough gold.");
            return true;
        }
        a.money -= REMSTAR_GOLD;
        a.expiry.remove(it.id);
        a.inventory.put(slot, new Account.Item(s.server.newItemId(), normalOf(it.code), it.color, it.count));
        s.send(ItemJobs.pit(a, slot));
        money(s);
        s.send("REMSTARE;");
        toast(s, "The star was taken off.");
        return true;
    }

    /** `REMSTARWEAR;slot:code:colour:count:status=normal:colour,...` (status 2: run out). */
    static void expiredStars(Session s) {
        Account a = s.account;
        List<String> l = new ArrayList<>();
        for (Map.Entry<Integer, Account.Item> e : a.inventory.entrySet()) {
            Account.Item it = e.getValue();
            String normal = normalOf(it.code);
            if (normal != null) {
                l.add(e.getKey() + ":" + it.code + ":" + it.color + ":" + it.count + ":" + (expired(a, it) ? 2 : 1)
                        + "=" + normal + ":" + it.color);
            }
        }
        s.send("REMSTARWEAR;" + String.join(",", l));
    }

    /** `REMSTARW;code;slot` → the run-out star item becomes its normal item (PIT), `REMSTARWEARE`. */
    static boolean expiredStarRun(Session s, String[] f) {
        Account a = s.account;
        int slot = Session.number(f, 2);
        Account.Item it = a.inventory.get(slot);
        if (it == null || f.length < 2 || !it.code.equals(f[1]) || normalOf(it.code) == null || !expired(a, it)) {
            ItemJobs.refuse(s, "Only a star item that has run out can be changed.");
            return true;
        }
        a.expiry.remove(it.id);
        a.inventory.put(slot, new Account.Item(s.server.newItemId(), normalOf(it.code), it.color, it.count));
        s.send(ItemJobs.pit(a, slot));
        s.send("REMSTARWEARE;");
        toast(s, "Your item is yours to keep.");
        return true;
    }

    /** A server push (the console's `expire NICK`): the player's timed items run out now. */
    public static boolean expire(StandInServer server, String nick) {
        synchronized (server) {
            Account a = server.account(nick);
            if (a == null) return false;
            long now = System.currentTimeMillis();
            a.expiry.replaceAll((id, end) -> Math.min(end, now));
            return true;
        }
    }

    // ---- days renewal --------------------------------------------------------------------------

    /** `RENEW;slot:id:code:colour:count:0:0:0:0:topt:seconds:cost,...` for the items with a time (topt 1 running, 2 run out). */
    static void renewList(Session s) {
        Account a = s.account;
        List<String> l = new ArrayList<>();
        for (Map.Entry<Integer, Account.Item> e : a.inventory.entrySet()) {
            Account.Item it = e.getValue();
            Long end = a.expiry.get(it.id);
            if (end == null) continue;
            long left = Math.max(0, (end - System.currentTimeMillis()) / 1000);
            l.add(have(e.getKey(), it) + ":0:0:0:0:" + (left > 0 ? 1 : 2) + ":" + left + ":" + RENEW_COST);
        }
        s.send("RENEW;" + String.join(",", l));
    }

    /** `RENEW;slot;5|15|30|7` → the time extended for stars (7: hearts), STAR/HEART, the list again. */
    static boolean renew(Session s, String[] f) {
        Account a = s.account;
        int slot = Session.number(f, 1);
        int days = Session.number(f, 2);
        Account.Item it = a.inventory.get(slot);
        int stars = days == 5 ? RENEW_COST : days == 15 ? RENEW_COST * 2 : days == 30 ? RENEW_COST * 3 : 0;
        int hearts = days == 7 ? RENEW_COST * 100 : 0;
        if (it == null || !a.expiry.containsKey(it.id) || stars + hearts == 0) return true;
        if (a.stars < stars || a.hearts[0] < hearts) {
            ItemJobs.refuse(s, stars > 0 ? "Not enough stars." : "Not enough hearts.");
            return true;
        }
        a.stars -= stars;
        a.hearts[0] -= hearts;
        a.expiry.put(it.id, Math.max(System.currentTimeMillis(), a.expiry.get(it.id)) + days * DAY);
        if (stars > 0) {
            s.send("STAR;" + a.stars);
        } else {
            s.send("HEART;" + a.hearts[0] + ";" + a.hearts[1] + ";" + a.hearts[2] + ";" + a.hearts[3] + ";"
                    + a.heartAvail + ";0;" + a.stars);
        }
        renewList(s);
        toast(s, "Renewed for " + days + " days.");
        return true;
    }

    // ---- gold bars -----------------------------------------------------------------------------

    /** `GOLDBAR` then `GOLDBARI;code;price;nugget:held;count`: a bar for a nugget and the price. */
    static void goldBars(Session s) {
        Account a = s.account;
        int n = Math.min(held(a, NUGGET), a.money / GOLDBAR_PRICE);
        s.send("GOLDBAR;");
        s.send("GOLDBARI;" + GOLDBAR + ";" + GOLDBAR_PRICE + ";" + NUGGET + ":" + held(a, NUGGET) + ";" + n);
    }

    /** `V2GBEX;code;n` → n nuggets and n × price gold into n gold bars (PIT, MONEY), the list again. */
    static boolean goldBarRun(Session s, String[] f) {
        Account a = s.account;
        int n = Session.number(f, 2);
        if (f.length < 2 || !GOLDBAR.equals(f[1]) || n <= 0) return true;
        if (held(a, NUGGET) < n || a.money < n * GOLDBAR_PRICE) {
            ItemJobs.refuse(s, "You need " + n + " gold nuggets and " + n * GOLDBAR_PRICE + " gold.");
            return true;
        }
        a.money -= n * GOLDBAR_PRICE;
        takeCode(s, NUGGET, n);
        ItemJobs.give(s, GOLDBAR, 0, n);
        money(s);
        toast(s, "You bought " + n + " gold bars.");
        goldBars(s);
        return true;
    }

    // ---- gift box ------------------------------------------------------------------------------

    /** `GIFTBOX;1;tickets;n;MMdd.index.code:colour:count.players.entries.mine,...`, counted over every account. */
    static void giftBox(Session s) {
        Account a = s.account;
        String day = new SimpleDateFormat("MMdd").format(new Date());
        List<String> l = new ArrayList<>();
        for (String[] g : GIFTS) {
            int index = Integer.parseInt(g[0]);
            int players = 0, entries = 0;
            for (Account o : s.server.accounts.values()) {
                int k = o.giftEntries.getOrDefault(index, 0);
                if (k > 0) players++;
                entries += k;
            }
            l.add(day + "." + index + "." + g[1] + "." + players + "." + entries + "." + a.giftEntries.getOrDefault(index, 0));
        }
        s.send("GIFTBOX;1;" + a.giftTickets + ";" + l.size() + ";" + String.join(",", l));
    }

    /** `V2GIFTENT;index` → a ticket into that draw, the box again; a red line without a ticket. */
    static boolean giftEntry(Session s, String[] f) {
        Account a = s.account;
        int index = Session.number(f, 1);
        boolean known = false;
        for (String[] g : GIFTS) known |= Integer.parseInt(g[0]) == index;
        if (!known) return true;
        if (a.giftTickets <= 0) {
            ItemJobs.refuse(s, "You have no ticket.");
        } else {
            a.giftTickets--;
            a.giftEntries.merge(index, 1, Integer::sum);
        }
        giftBox(s);
        return true;
    }

    /** `V2GIFTWIN;` → `GIFTBOXLOG` and one `FAMLOG` line a gift: the player with the most entries so far. */
    static boolean giftWinners(Session s, String[] f) {
        s.send("GIFTBOXLOG;");
        for (String[] g : GIFTS) {
            int index = Integer.parseInt(g[0]);
            String best = null;
            int most = 0;
            for (Account o : s.server.accounts.values()) {
                int k = o.giftEntries.getOrDefault(index, 0);
                if (k > most) {
                    most = k;
                    best = o.nick;
                }
            }
            String[] item = g[1].split(":");
            s.send("FAMLOG;" + StringUtil.encodeString("Gift " + index + " (" + item[0] + " x" + item[2] + "): "
                    + (best == null ? "no entries yet" : best + ", " + most + " entries"), null));
        }
        return true;
    }
}
