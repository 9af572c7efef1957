/*
 * Stand-in for the game server, which cannot be had: trading between players. The personal shop
 * (MYSHOP*, a visitor's MYSHOPEN and SHBUYALL), the player market (MK*, MYMK*), the currency
 * exchange (TRSHOP, V2TRRBUY/SELL), the deal between two players (DEAL*) and the auction (AUCT*).
 * Every answer is computed from the request and the players' Accounts (inventory, money, stands,
 * auctions, the deal they are in); the exchange rate and the auction's length are the stand-in's
 * own. Runs under the server's lock, as Session.handle does.
 */
package com.prinolor.stub.server;

import com.prinolor.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class TradeJobs {
    /** Stands of the personal shop and of the market. */
    static final int SHOP_STANDS = 10, MARKET_STANDS = 10;
    /** The market keeps this percentage of each sale. */
    static final int MARKET_FEE = 10;
    /** The exchange: the coin it trades and its rate in gold. */
    static final String COIN = "Q001";
    static final int COIN_RATE = 50;
    /** An auction runs this many minutes; the winner who gives up pays this percentage of the price. */
    static final int AUCTION_MINUTES = 10, GIVEUP_FEE = 30;

    /** One stand of a personal shop or of the market: the items put on it and what they earned. */
    public static final class Stand {
        public final int id;          // the market's id for the stand (MKLIST, MKBUY)
        public final int slot;
        public final String code;
        public final int color;
        public int count, sold, price, sales, fee;
        public boolean show;

        Stand(int id, int slot, String code, int color, int count) {
            this.id = id;
            this.slot = slot;
            this.code = code;
            this.color = color;
            this.count = count;
        }

        /** `slot:code:color:count:sold:price:sales:fee` (the market adds `:show`). */
        String row(boolean market) {
            return slot + ":" + code + ":" + color + ":" + count + ":" + sold + ":" + price + ":" + sales + ":" + fee
                    + (market ? ":" + (show ? 1 : 0) : "");
        }
    }

    /** A deal between two players: the two items each may offer, who has locked and who has confirmed. */
    public static final class Deal {
        public final String key;
        public final Account[] side;
        public final int[][] slots = {{-1, -1}, {-1, -1}};   // inventory slots offered, per side
        public final boolean[] closed = new boolean[2], confirmed = new boolean[2];
        public boolean open;

        Deal(String key, Account a, Account b) {
            this.key = key;
            this.side = new Account[] {a, b};
        }

        int sideOf(Account a) {
            return side[0] == a ? 0 : side[1] == a ? 1 : -1;
        }
    }

    /** An item up for auction: its seller, the best bid so far and when the bidding ends. */
    public static final class Auction {
        public final int order;
        public final String seller, code;
        public final int color, count, costType;
        public String bidder = "";
        public int best;
        public long ends;
        public boolean done;

        Auction(int order, String seller, String code, int color, int count, int costType, long ends) {
            this.order = order;
            this.seller = seller;
            this.code = code;
            this.color = color;
            this.count = count;
            this.costType = costType;
            this.ends = ends;
        }

        /** `code:color:count`, as AUCT carries the item and AUCTBID/AUCTGET send it back. */
        String item() {
            return code + ":" + color + ":" + count;
        }

        boolean over() {
            return System.currentTimeMillis() >= ends;
        }

        int secondsLeft() {
            return (int) Math.max(0, (ends - System.currentTimeMillis()) / 1000);
        }
    }

    private TradeJobs() {
    }

    static String itemRow(Account a, int slot) {
        Account.Item it = a.inventory.get(slot);
        return slot + ":" + it.id + ":" + it.code + ":" + it.color + ":" + it.count;
    }

    /** The inventory as `slot:id:code:color:count,...`, with its size. */
    static String items(Account a) {
        List<String> rows = new ArrayList<>();
        for (Integer slot : a.inventory.keySet()) rows.add(itemRow(a, slot));
        return rows.size() + ";" + String.join(",", rows);
    }

    /** One inventory slot as the shop and market forms update it: `slot:id:code:color:count`, count 0 when emptied. */
    static String slotRow(Account a, int slot) {
        return a.inventory.containsKey(slot) ? itemRow(a, slot) : slot + ":0:0000:0:0";
    }

    static Stand stand(List<Stand> stands, int slot) {
        for (Stand st : stands) if (st.slot == slot) return st;
        return null;
    }

    /** Moves n of an inventory slot onto a stand (one of the same item, else a new one). Null when it can't. */
    static Stand putOnStand(Session s, List<Stand> stands, int max, int slot, int n) {
        Account a = s.account;
        Account.Item it = a.inventory.get(slot);
        if (it == null || n <= 0 || n > it.count) return null;
        Stand st = null;
        for (Stand x : stands) if (x.code.equals(it.code) && x.color == it.color) st = x;
        if (st == null) {
            if (stands.size() >= max) return null;
            int free = 0;
            while (stand(stands, free) != null) free++;
            st = new Stand(s.server.newItemId(), free, it.code, it.color, 0);
            stands.add(st);
        }
        st.count += n;
        ItemJobs.take(s, slot, n);
        return st;
    }

    /** Takes n off a stand back into the inventory; the inventory slot it went to, or -1. */
    static int takeFromStand(Session s, Stand st, int n) {
        if (n <= 0 || n > st.count) return -1;
        int slot = ItemJobs.give(s, st.code, st.color, n);
        if (slot >= 0) st.count -= n;
        return slot;
    }

    /** Sells n off a stand to a buyer: the buyer pays and gets the items, the stand counts the sale. */
    static boolean sell(Session buyer, Stand st, int n, int feePercent) {
        Account a = buyer.account;
        int price = st.price * n;
        if (n <= 0 || n > st.count || a.money < price) return false;
        if (ItemJobs.give(buyer, st.code, st.color, n) < 0) return false;
        a.money -= price;
        st.count -= n;
        st.sold += n;
        st.sales += price;
        st.fee += price * feePercent / 100;
        buyer.send("MONEY;" + a.money + ";" + a.money2);
        return true;
    }

    // ---- the personal shop ------------------------------------------------------------------

    /** `MYSHOPL` → `MYSHOPL;max;n;items;m;stands`: the inventory and the shop's stands. */
    static boolean shopList(Session s, String[] f) {
        Account a = s.account;
        List<String> rows = new ArrayList<>();
        for (Stand st : a.shopStands) rows.add(st.row(false));
        s.send("MYSHOPL;" + SHOP_STANDS + ";" + items(a) + ";" + rows.size() + ";" + String.join(",", rows));
        return true;
    }

    /** `MYSHOPR;slot;n;0` → the items onto a stand: `PIT`, `MYSHOPI` (what is left), `MYSHOPS` (the stand). */
    static boolean shopPut(Session s, String[] f) {
        Account a = s.account;
        int slot = Session.number(f, 1);
        Stand st = a.shopOpen ? null : putOnStand(s, a.shopStands, SHOP_STANDS, slot, Session.number(f, 2));
        if (st == null) {
            ItemJobs.refuse(s, "That can't go on a stand now.");
            return true;
        }
        s.send("MYSHOPI;" + slotRow(a, slot));
        s.send("MYSHOPS;" + st.row(false));
        return true;
    }

    /** `MYSHOPU;slot;n` → back into the inventory: `PIT`, `MYSHOPI`, and `MYSHOPS` or `MYSHOPU;slot` when the stand is empty. */
    static boolean shopTake(Session s, String[] f) {
        Account a = s.account;
        Stand st = stand(a.shopStands, Session.number(f, 1));
        int slot = st == null || a.shopOpen ? -1 : takeFromStand(s, st, Session.number(f, 2));
        if (slot < 0) {
            ItemJobs.refuse(s, "That can't be taken back now.");
            return true;
        }
        s.send("MYSHOPI;" + slotRow(a, slot));
        if (st.count == 0 && st.sales == 0) {
            a.shopStands.remove(st);
            s.send("MYSHOPU;" + st.slot);
        } else {
            s.send("MYSHOPS;" + st.row(false));
        }
        return true;
    }

    /** `CMYSHOPS;slot;price` → `MYSHOPS` with the new price. */
    static boolean shopPrice(Session s, String[] f) {
        Account a = s.account;
        Stand st = stand(a.shopStands, Session.number(f, 1));
        int price = Session.number(f, 2);
        if (st == null || a.shopOpen || price <= 0) {
            ItemJobs.refuse(s, "The price can't be changed now.");
            return true;
        }
        st.price = price;
        s.send("MYSHOPS;" + st.row(false));
        return true;
    }

    /** `MYSHOPC` → the takings into the money (`MONEY`), each stand's sales cleared (`MYSHOPS`), sold-out stands gone (`MYSHOPU`). */
    static boolean shopCollect(Session s, String[] f) {
        Account a = s.account;
        int sum = 0;
        for (Stand st : new ArrayList<>(a.shopStands)) {
            if (st.sales == 0) continue;
            sum += st.sales - st.fee;
            st.sales = 0;
            st.fee = 0;
            st.sold = 0;
            if (st.count == 0 && !a.shopOpen) {
                a.shopStands.remove(st);
                s.send("MYSHOPU;" + st.slot);
            } else {
                s.send("MYSHOPS;" + st.row(false));
            }
        }
        if (sum == 0) {
            ItemJobs.refuse(s, "Nothing has been sold yet.");
            return true;
        }
        a.money += sum;
        s.send("MONEY;" + a.money + ";" + a.money2);
        s.send("TOAST;0;0;You collected " + sum + " gold.");
        return true;
    }

    /** `MYSHOP;1;title` opens the shop (every stand priced), `MYSHOP;0;` closes it: `CMYSHOP;uid;1|0;title` to the room. */
    static boolean shopOpen(Session s, String[] f) {
        Account a = s.account;
        boolean open = Session.number(f, 1) == 1;
        if (open) {
            boolean priced = !a.shopStands.isEmpty();
            for (Stand st : a.shopStands) priced &= st.price > 0 && st.count > 0;
            if (!priced) {
                ItemJobs.refuse(s, "Put items on the stands and price them first.");
                return true;
            }
            String title = f.length > 2 ? f[2].trim() : "";
            a.shopTitle = !title.isEmpty() ? title : a.shopTitle.isEmpty() ? a.nick + "'s shop" : a.shopTitle;
        }
        a.shopOpen = open;
        for (Session o : s.server.inRoom(a.room)) o.send(shopBoard(a));
        return true;
    }

    static String shopBoard(Account a) {
        return "CMYSHOP;" + a.uid + ";" + (a.shopOpen ? 1 : 0) + ";" + (a.shopOpen ? StringUtil.encodeString(a.shopTitle, null) : "");
    }

    /** On entering a room: the boards of the open shops there. */
    static void entered(Session s) {
        for (Session o : s.server.inRoom(s.account.room)) {
            if (o.account != null && o.account.shopOpen) s.send(shopBoard(o.account));
        }
    }

    static Session shopOwner(Session s, int uid) {
        for (Session o : s.server.inRoom(s.account.room)) {
            if (o.account != null && o.account.uid == uid && o.account.shopOpen && o != s) return o;
        }
        return null;
    }

    /** A visitor's `MYSHOPEN;uid` → `SHINFO;uid;title;MYSHOP` and `SHITEM` with the stands that still hold items. */
    static boolean shopVisit(Session s, String[] f) {
        Session owner = shopOwner(s, Session.number(f, 1));
        if (owner == null) {
            ItemJobs.refuse(s, "That shop is closed.");
            return true;
        }
        Account o = owner.account;
        List<String> goods = new ArrayList<>();
        for (Stand st : o.shopStands) {
            if (st.count > 0) {
                goods.add(st.slot + ":" + st.slot + ":" + st.code + ":" + st.color + ":" + st.count + ":" + st.code
                        + ":1:" + st.price + ":0:0:0:0:0:0:0:N");
            }
        }
        s.send("SHINFO;" + o.uid + ";" + StringUtil.encodeString(o.shopTitle, null) + ";MYSHOP;0");
        s.send("SHITEM;" + o.uid + ";" + goods.size() + ";" + String.join(",", goods));
        return true;
    }

    /** Whether a SHBUYALL is for a player's open shop (its number is the owner's uid) rather than the NPC shop. */
    static boolean isPlayerShop(Session s, String[] f) {
        return shopOwner(s, Session.number(f, 1)) != null;
    }

    /**
     * `SHBUYALL;uid;n;slot:count,...;valid` at a player's shop → the buyer pays (`MONEY`) and gets
     * the items (`PIT`), `SHBUYALL;1` and the shop's list again; the owner's stands count the sale
     * (`MYSHOPS`). `SHBUYALL;0` when the money or the stock is short.
     */
    static boolean shopBuy(Session s, String[] f) {
        Session owner = shopOwner(s, Session.number(f, 1));
        Account a = s.account, o = owner.account;
        List<Stand> stands = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        int price = 0;
        for (String e : (f.length > 3 ? f[3] : "").split(",")) {
            String[] p = e.split(":");
            Stand st = p.length == 2 ? stand(o.shopStands, Session.number(p, 0)) : null;
            int n = p.length == 2 ? Session.number(p, 1) : 0;
            if (st == null || n <= 0 || n > st.count) {
                s.send("SHBUYALL;3;The shop list has changed.");
                return true;
            }
            stands.add(st);
            counts.add(n);
            price += st.price * n;
        }
        if (a.money < price) {
            s.send("SHBUYALL;0;Not enough money.");
            return true;
        }
        for (int i = 0; i < stands.size(); i++) {
            Stand st = stands.get(i);
            if (!sell(s, st, counts.get(i), 0)) break;
            owner.send("MYSHOPS;" + st.row(false));
        }
        s.send("SHBUYALL;1;You paid " + price + " gold.");
        shopVisit(s, new String[] {"MYSHOPEN", String.valueOf(o.uid)});
        return true;
    }

    // ---- the player market ------------------------------------------------------------------

    /** The market tab an item is listed under: W clothes, A caps and accessories, H hair, U the rest. */
    static char tab(String code) {
        switch (code.charAt(0)) {
            case 'C': case 'W': case 'S': case 'P': case 'U': return 'W';
            case 'A': return 'A';
            case 'H': return 'H';
            default: return 'U';
        }
    }

    /** Every stand on show in the market, in the order the players and their stands came. */
    static List<Object[]> onShow(Session s) {
        List<Object[]> list = new ArrayList<>();
        for (Account a : s.server.accounts.values()) {
            for (Stand st : a.marketStands) if (st.show && st.count > 0) list.add(new Object[] {a, st});
        }
        return list;
    }

    /** How many of a code the market has on show. */
    static int onShowCount(Session s, String code) {
        int n = 0;
        for (Object[] e : onShow(s)) if (((Stand) e[1]).code.equals(code)) n += ((Stand) e[1]).count;
        return n;
    }

    /** `MK;tab` → `MK;n;code:color:count,...`: the codes on show under that tab. */
    static boolean market(Session s, String[] f) {
        char t = f.length > 1 && !f[1].isEmpty() ? f[1].charAt(0) : 'W';
        Map<String, int[]> cats = new TreeMap<>();
        for (Object[] e : onShow(s)) {
            Stand st = (Stand) e[1];
            if (tab(st.code) != t) continue;
            int[] c = cats.computeIfAbsent(st.code, k -> new int[] {st.color, 0});
            c[1] += st.count;
        }
        List<String> rows = new ArrayList<>();
        for (Map.Entry<String, int[]> c : cats.entrySet()) rows.add(c.getKey() + ":" + c.getValue()[0] + ":" + c.getValue()[1]);
        s.send("MK;" + rows.size() + ";" + String.join(",", rows));
        return true;
    }

    static String listRow(Account seller, Stand st) {
        return st.id + ":" + st.code + ":" + st.color + ":" + st.count + ":" + st.price + ":" + seller.nick;
    }

    /** `MKLIST;code` → `MKLIST;n;id:code:color:count:price:seller,...`. */
    static boolean marketList(Session s, String[] f) {
        String code = f.length > 1 ? f[1] : "";
        List<String> rows = new ArrayList<>();
        for (Object[] e : onShow(s)) {
            if (((Stand) e[1]).code.equals(code)) rows.add(listRow((Account) e[0], (Stand) e[1]));
        }
        s.send("MKLIST;" + rows.size() + ";" + String.join(",", rows));
        return true;
    }

    /**
     * `MKBUY;id;n` → the buyer pays and gets the items (`MONEY`, `PIT`), `MKBUY;1`, the stand's row
     * (`MKITEM`, or `MKITEMDEL` when sold out) and the code's count (`MKI`); the seller's stand counts
     * the sale less the market's fee (`MYMKS` if online). `MKBUY;0` sold out, `MKBUY;2` too little money.
     */
    static boolean marketBuy(Session s, String[] f) {
        int id = Session.number(f, 1), n = Session.number(f, 2);
        Account seller = null;
        Stand st = null;
        for (Object[] e : onShow(s)) {
            if (((Stand) e[1]).id == id) {
                seller = (Account) e[0];
                st = (Stand) e[1];
            }
        }
        if (st == null || n <= 0 || n > st.count || seller == s.account) {
            s.send("MKBUY;0");
            return true;
        }
        if (s.account.money < st.price * n) {
            s.send("MKBUY;2");
            return true;
        }
        if (!sell(s, st, n, MARKET_FEE)) {
            s.send("MKBUY;3");
            return true;
        }
        s.send("MKBUY;1");
        s.send(st.count > 0 ? "MKITEM;" + listRow(seller, st) : "MKITEMDEL;" + st.id);
        s.send("MKI;" + st.code + ";" + onShowCount(s, st.code));
        Session o = s.server.online(seller.nick);
        if (o != null) o.send("MYMKS;" + st.row(true));
        return true;
    }

    /** `MYMK` → `MYMK;max;n;items;m;stands`: the player's own stands beside the inventory. */
    static boolean myMarket(Session s, String[] f) {
        Account a = s.account;
        List<String> rows = new ArrayList<>();
        for (Stand st : a.marketStands) rows.add(st.row(true));
        s.send("MYMK;" + MARKET_STANDS + ";" + items(a) + ";" + rows.size() + ";" + String.join(",", rows));
        return true;
    }

    /** `MYMKR;slot;n;0` → onto a stand (not yet on show): `PIT`, `MYMKI`, `MYMKS`, `MYMKR;1`. */
    static boolean marketPut(Session s, String[] f) {
        Account a = s.account;
        int slot = Session.number(f, 1);
        Stand st = putOnStand(s, a.marketStands, MARKET_STANDS, slot, Session.number(f, 2));
        if (st == null) {
            s.send("MYMKR;0");
            return true;
        }
        s.send("MYMKI;" + slotRow(a, slot));
        s.send("MYMKS;" + st.row(true));
        s.send("MYMKR;1");
        return true;
    }

    /** `MYMKU;slot;n` → back into the inventory: `PIT`, `MYMKI`, `MYMKS` or `MYMKSDEL`, `MYMKU;1`. */
    static boolean marketTake(Session s, String[] f) {
        Account a = s.account;
        Stand st = stand(a.marketStands, Session.number(f, 1));
        int slot = st == null ? -1 : takeFromStand(s, st, Session.number(f, 2));
        if (slot < 0) {
            s.send("MYMKU;0");
            return true;
        }
        s.send("MYMKI;" + slotRow(a, slot));
        if (st.count == 0 && st.sales == 0) {
            a.marketStands.remove(st);
            s.send("MYMKSDEL;" + st.slot);
        } else {
            s.send("MYMKS;" + st.row(true));
        }
        s.send("MYMKU;1");
        return true;
    }

    /** `MYMKCP;slot;price` → `MYMKS` with the price, `MYMKCP;1`; `;0` for no such stand or no price. */
    static boolean marketPrice(Session s, String[] f) {
        Stand st = stand(s.account.marketStands, Session.number(f, 1));
        int price = Session.number(f, 2);
        if (st == null || price <= 0) {
            s.send("MYMKCP;0");
            return true;
        }
        st.price = price;
        s.send("MYMKS;" + st.row(true));
        s.send("MYMKCP;1");
        return true;
    }

    /** `MYMKSHOW;slot;1|0` → on show or off (a priced stand only): `MYMKS`, `MYMKSHOW;1`, or `;0`. */
    static boolean marketShow(Session s, String[] f) {
        Stand st = stand(s.account.marketStands, Session.number(f, 1));
        boolean show = Session.number(f, 2) == 1;
        if (st == null || (show && (st.price <= 0 || st.count == 0))) {
            s.send("MYMKSHOW;0");
            return true;
        }
        st.show = show;
        s.send("MYMKS;" + st.row(true));
        s.send("MYMKSHOW;1");
        return true;
    }

    /** `MYMKC` → the stands' sales less the fee into the money (`MONEY`), each stand's sales cleared (`MYMKS`/`MYMKSDEL`). */
    static boolean marketCollect(Session s, String[] f) {
        Account a = s.account;
        int sum = 0;
        for (Stand st : new ArrayList<>(a.marketStands)) {
            if (st.sales == 0) continue;
            sum += st.sales - st.fee;
            st.sales = 0;
            st.fee = 0;
            st.sold = 0;
            if (st.count == 0) {
                a.marketStands.remove(st);
                s.send("MYMKSDEL;" + st.slot);
            } else {
                s.send("MYMKS;" + st.row(true));
            }
        }
        a.money += sum;
        s.send("MONEY;" + a.money + ";" + a.money2);
        s.send("TOAST;0;0;" + (sum > 0 ? "You collected " + sum + " gold." : "Nothing has been sold yet."));
        return true;
    }

    // ---- the currency exchange --------------------------------------------------------------

    static int held(Account a, String code) {
        int n = 0;
        for (Account.Item it : a.inventory.values()) if (it.code.equals(code)) n += it.count;
        return n;
    }

    /** `TRSHOP;1;coin;rate;buyMax;sellMax` (what the money buys, what the player holds) and `TRHIS` with the rate. */
    static void exchange(Session s) {
        Account a = s.account;
        s.send("TRSHOP;1;" + COIN + ";" + COIN_RATE + ";" + a.money / COIN_RATE + ";" + held(a, COIN));
        s.send("TRHIS;" + COIN + ";" + COIN_RATE + ":" + COIN_RATE);
    }

    /** `V2TRRBUY;coin;n;rate;` → the coins for n × rate gold (`PIT`, `MONEY`, `TRSHOP`); refused at another rate or without the gold. */
    static boolean exchangeBuy(Session s, String[] f) {
        Account a = s.account;
        int n = Session.number(f, 2);
        if (!COIN.equals(f.length > 1 ? f[1] : "") || n <= 0 || Session.number(f, 3) != COIN_RATE) {
            ItemJobs.refuse(s, "The rate has changed.");
        } else if (a.money < n * COIN_RATE) {
            ItemJobs.refuse(s, "Not enough gold: " + n + " coins cost " + n * COIN_RATE + ".");
        } else if (ItemJobs.give(s, COIN, 0, n) < 0) {
            ItemJobs.refuse(s, "The inventory is full.");
        } else {
            a.money -= n * COIN_RATE;
            s.send("MONEY;" + a.money + ";" + a.money2);
            s.send("TOAST;0;0;You bought " + n + " coins for " + n * COIN_RATE + " gold.");
        }
        exchange(s);
        return true;
    }

    /** `V2TRRSELL;coin;n` → n × rate gold for the coins (`PIT`, `MONEY`, `TRSHOP`); refused without the coins. */
    static boolean exchangeSell(Session s, String[] f) {
        Account a = s.account;
        int n = Session.number(f, 2);
        if (!COIN.equals(f.length > 1 ? f[1] : "") || n <= 0) {
            ItemJobs.refuse(s, "The rate has changed.");
        } else if (held(a, COIN) < n) {
            ItemJobs.refuse(s, "Not enough coins.");
        } else {
            int left = n;
            for (Map.Entry<Integer, Account.Item> e : new TreeMap<>(a.inventory).entrySet()) {
                if (left > 0 && e.getValue().code.equals(COIN)) {
                    int k = Math.min(left, e.getValue().count);
                    ItemJobs.take(s, e.getKey(), k);
                    left -= k;
                }
            }
            a.money += n * COIN_RATE;
            s.send("MONEY;" + a.money + ";" + a.money2);
            s.send("TOAST;0;0;You sold " + n + " coins for " + n * COIN_RATE + " gold.");
        }
        exchange(s);
        return true;
    }

    // ---- the deal between two players -------------------------------------------------------

    static Deal deal(Session s, String[] f) {
        Deal d = s.account.deal;
        return d != null && d.key.equals(f.length > 1 ? f[1] : "") ? d : null;
    }

    static Session other(Session s, Deal d) {
        return s.server.online(d.side[1 - d.sideOf(s.account)].nick);
    }

    static void end(Session s, Deal d, String line) {
        for (Account a : d.side) {
            a.deal = null;
            Session o = s.server.online(a.nick);
            if (o != null) o.send(line);
        }
    }

    /** `DEAL;nick` → the other player's alarm `DEALREQ;nick;key`; refused when they are not here or already dealing. */
    static boolean request(Session s, String[] f) {
        Account a = s.account;
        Session o = s.server.online(f.length > 1 ? f[1] : "");
        if (o == null || o == s || !o.account.room.equals(a.room)) {
            ItemJobs.refuse(s, "That player is not here.");
        } else if (a.deal != null || o.account.deal != null) {
            ItemJobs.refuse(s, "One of you is already trading.");
        } else {
            Deal d = new Deal(a.uid + "-" + s.server.newItemId(), a, o.account);
            a.deal = d;
            o.account.deal = d;
            o.send("DEALREQ;" + a.nick + ";" + d.key);
            s.send("TOAST;0;0;You asked " + o.account.nick + " to trade.");
        }
        return true;
    }

    /** `DEALREQOK;key` from the one asked → `DEALOPEN;other;key;n;inventory` to both. */
    static boolean accept(Session s, String[] f) {
        Deal d = deal(s, f);
        Session o = d == null || d.open || d.sideOf(s.account) != 1 ? null : other(s, d);
        if (o == null) {
            if (d != null) end(s, d, "DEALEND");
            ItemJobs.refuse(s, "That trade is over.");
            return true;
        }
        d.open = true;
        s.send("DEALOPEN;" + o.account.nick + ";" + d.key + ";" + items(s.account));
        o.send("DEALOPEN;" + s.account.nick + ";" + d.key + ";" + items(o.account));
        return true;
    }

    /** `DEALADDI;key;n;slot` → the item on the sender's n-th place: `DEALADDIM;n;item` to them, `DEALADDI;n;item` to the other. */
    static boolean addItem(Session s, String[] f) {
        Deal d = deal(s, f);
        int n = Session.number(f, 2), slot = Session.number(f, 3);
        int side = d == null ? -1 : d.sideOf(s.account);
        Account.Item it = s.account.inventory.get(slot);
        if (d == null || !d.open || d.closed[side] || n < 0 || n > 1 || it == null
                || d.slots[side][1 - n] == slot) {
            ItemJobs.refuse(s, "That item can't be offered.");
            return true;
        }
        d.slots[side][n] = slot;
        String item = it.id + ":" + it.code + ":" + it.color + ":" + it.count;
        s.send("DEALADDIM;" + n + ";" + item);
        other(s, d).send("DEALADDI;" + n + ";" + item);
        return true;
    }

    /** `DEALCLOSE;key` → the sender's side is locked (`DEALCLOSE` to both); both locked → `DEALFINAL` to both. */
    static boolean lock(Session s, String[] f) {
        Deal d = deal(s, f);
        if (d == null || !d.open) return true;
        d.closed[d.sideOf(s.account)] = true;
        Session o = other(s, d);
        s.send("DEALCLOSE;" + d.key);
        o.send("DEALCLOSE;" + d.key);
        if (d.closed[0] && d.closed[1]) {
            s.send("DEALFINAL;" + d.key);
            o.send("DEALFINAL;" + d.key);
        }
        return true;
    }

    /**
     * `DEALFINAL;key` after both locked; once both confirmed the offered items change hands
     * (`PIT` on both sides) and both get `DEALEND`. Without room for them the deal ends unchanged.
     */
    static boolean confirm(Session s, String[] f) {
        Deal d = deal(s, f);
        if (d == null || !d.closed[0] || !d.closed[1]) return true;
        d.confirmed[d.sideOf(s.account)] = true;
        if (!d.confirmed[0] || !d.confirmed[1]) return true;
        Session[] ss = {s.server.online(d.side[0].nick), s.server.online(d.side[1].nick)};
        List<List<Account.Item>> offered = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            List<Account.Item> list = new ArrayList<>();
            for (int slot : d.slots[i]) if (slot >= 0 && d.side[i].inventory.containsKey(slot)) list.add(d.side[i].inventory.get(slot));
            offered.add(list);
        }
        for (int i = 0; i < 2; i++) {
            if (ShopJobs.freeSlots(d.side[i]) + offered.get(i).size() < offered.get(1 - i).size()) {
                for (Session x : ss) ItemJobs.refuse(x, d.side[i].nick + " has no room: the trade is off.");
                end(s, d, "DEALEND");
                return true;
            }
        }
        for (int i = 0; i < 2; i++) {
            for (int slot : d.slots[i]) if (slot >= 0 && d.side[i].inventory.containsKey(slot)) ItemJobs.take(ss[i], slot, Integer.MAX_VALUE);
        }
        for (int i = 0; i < 2; i++) {
            for (Account.Item it : offered.get(1 - i)) {
                int slot = ItemJobs.freeSlot(d.side[i]);
                d.side[i].inventory.put(slot, new Account.Item(it.id, it.code, it.color, it.count));
                ss[i].send(ItemJobs.pit(d.side[i], slot));
            }
        }
        for (Session x : ss) x.send("TOAST;0;0;The trade is done.");
        end(s, d, "DEALEND");
        return true;
    }

    /** `DEALCANCEL;key` → `DEALEND` to both (`DEALREQC` clears the alarm of one not yet answered). */
    static boolean cancel(Session s, String[] f) {
        Deal d = deal(s, f);
        if (d == null) return true;
        if (!d.open) {
            Session o = other(s, d);
            if (o != null) o.send("DEALREQC;" + s.account.nick);
        }
        end(s, d, "DEALEND");
        return true;
    }

    // ---- the auction ------------------------------------------------------------------------

    /** Every auction not yet settled, oldest first; ended ones without a bid go back to their seller. */
    static List<Auction> auctions(Session s) {
        List<Auction> list = new ArrayList<>();
        for (Account a : s.server.accounts.values()) {
            for (Auction au : a.auctions) {
                if (au.done) continue;
                if (au.over() && au.bidder.isEmpty()) {
                    au.done = true;
                    Session o = s.server.online(a.nick);
                    if (o != null) ItemJobs.give(o, au.code, au.color, au.count);
                    else returnItem(a, au);
                    continue;
                }
                list.add(au);
            }
        }
        list.sort((x, y) -> x.order - y.order);
        return list;
    }

    static void returnItem(Account a, Auction au) {
        int slot = ItemJobs.freeSlot(a);
        if (slot >= 0) a.inventory.put(slot, new Account.Item(au.order, au.code, au.color, au.count));
    }

    /** The auction that takes bids now: the oldest one still running. */
    static Auction running(List<Auction> list) {
        for (Auction au : list) if (!au.over()) return au;
        return null;
    }

    /** What the auction shows this player: an item they won (`AUCTW`), the running one (`AUCT`, `AUCTNEXT`) or none (`AUCTV`). */
    static void showAuction(Session s) {
        s.auctionOpen = true;
        List<Auction> list = auctions(s);
        for (Auction au : list) {
            if (au.over() && au.bidder.equals(s.account.nick)) {
                s.send("AUCTW;" + au.order + ";" + au.bidder + ";0;" + au.costType + ";" + au.best + ";" + au.item() + ";0;"
                        + new java.text.SimpleDateFormat("yyyyMMdd-HHmmss").format(new java.util.Date(au.ends + 7 * CraftJobs.DAY)));
                return;
            }
        }
        Auction au = running(list);
        if (au == null) {
            s.send("AUCTV;0");
            return;
        }
        s.send("AUCT;" + au.order + ";" + au.bidder + ";0;" + au.costType + ";" + au.best + ";" + au.item() + ";" + au.secondsLeft());
        int i = list.indexOf(au);
        if (i + 1 < list.size()) s.send("AUCTNEXT;" + list.get(i + 1).item());
    }

    /**
     * `AUCTBID;item;price` → the best bid if higher and affordable: `AUCTR;bidder;price;left` to the
     * players who have the auction open (the client opens the window on it).
     */
    static boolean bid(Session s, String[] f) {
        Auction au = running(auctions(s));
        int price = Session.number(f, 2);
        if (au == null || !au.item().equals(f.length > 1 ? f[1] : "")) {
            ItemJobs.refuse(s, "That auction is over.");
        } else if (au.seller.equals(s.account.nick)) {
            ItemJobs.refuse(s, "You can't bid on your own item.");
        } else if (price <= au.best) {
            ItemJobs.refuse(s, "Bid more than " + au.best + ".");
        } else if (s.account.money < price) {
            ItemJobs.refuse(s, "Not enough gold for that bid.");
        } else {
            au.best = price;
            au.bidder = s.account.nick;
            for (Session o : s.server.loggedIn()) {
                if (o.auctionOpen) o.send("AUCTR;" + au.bidder + ";" + au.best + ";" + au.secondsLeft());
            }
        }
        return true;
    }

    static Auction won(Session s, String item) {
        for (Auction au : auctions(s)) {
            if (au.over() && au.bidder.equals(s.account.nick) && (item == null || au.item().equals(item))) return au;
        }
        return null;
    }

    /** Pays the seller (online: `MONEY`). */
    static void pay(Session s, Auction au, int gold) {
        Account seller = s.server.account(au.seller);
        if (seller == null) return;
        seller.money += gold;
        Session o = s.server.online(seller.nick);
        if (o != null) o.send("MONEY;" + seller.money + ";" + seller.money2);
    }

    /** `AUCTGET;item` by the winner (the window closes) → pays the price (`MONEY`), gets the item (`PIT`); the seller is paid. */
    static boolean collect(Session s, String[] f) {
        Account a = s.account;
        s.auctionOpen = false;
        Auction au = won(s, f.length > 1 ? f[1] : "");
        if (au == null || a.money < au.best) {
            ItemJobs.refuse(s, au == null ? "There is nothing to collect." : "Not enough gold to pay.");
            return true;
        }
        if (ItemJobs.give(s, au.code, au.color, au.count) < 0) {
            ItemJobs.refuse(s, "The inventory is full.");
            return true;
        }
        au.done = true;
        a.money -= au.best;
        s.send("MONEY;" + a.money + ";" + a.money2);
        pay(s, au, au.best);
        return true;
    }

    /** `AUCTDRAW;` by the winner → gives the item up for a fee (`MONEY`), the item back to its seller, `AUCTDRAW;1`. */
    static boolean giveUp(Session s, String[] f) {
        Account a = s.account;
        Auction au = won(s, null);
        int fee = au == null ? 0 : Math.max(1, au.best * GIVEUP_FEE / 100);
        if (au == null || a.money < fee) {
            s.send("AUCTDRAW;0");
            return true;
        }
        au.done = true;
        a.money -= fee;
        s.send("MONEY;" + a.money + ";" + a.money2);
        pay(s, au, fee);
        Session o = s.server.online(au.seller);
        if (o != null) ItemJobs.give(o, au.code, au.color, au.count);
        else returnItem(s.server.account(au.seller), au);
        s.auctionOpen = false;  // the client closes the window on AUCTDRAW;1
        s.send("AUCTDRAW;1");
        return true;
    }

    /** `AUCTREGREQ;` (the auction window closes) → `AUCTADDUSER;0;0;minutes;inventory`: the register form. */
    static boolean registerForm(Session s, String[] f) {
        Account a = s.account;
        s.auctionOpen = false;
        List<String> rows = new ArrayList<>();
        for (Integer slot : a.inventory.keySet()) rows.add(itemRow(a, slot));
        s.send("AUCTADDUSER;0;0;" + AUCTION_MINUTES + ";" + String.join(",", rows));
        return true;
    }

    /** `AUCTREG;slot;cost;n;minutes;0` → the item leaves the inventory (`PIT`) for the auction queue. */
    static boolean register(Session s, String[] f) {
        Account a = s.account;
        int slot = Session.number(f, 1), cost = Session.number(f, 2), n = Session.number(f, 3);
        int minutes = Session.number(f, 4);
        Account.Item it = a.inventory.get(slot);
        if (it == null || n <= 0 || n > it.count || cost != 0 || minutes <= 0) {
            ItemJobs.refuse(s, "That item can't be put up for auction.");
            return true;
        }
        // each auction starts when the one before it ends
        long start = System.currentTimeMillis();
        for (Auction au : auctions(s)) start = Math.max(start, au.ends);
        a.auctions.add(new Auction(s.server.newItemId(), a.nick, it.code, it.color, n, cost, start + minutes * 60000L));
        ItemJobs.take(s, slot, n);
        s.send("TOAST;0;0;Your " + it.code + " is up for auction.");
        return true;
    }

    /** `AUCTEND;`: the window was closed. */
    static boolean closed(Session s, String[] f) {
        s.auctionOpen = false;
        return true;
    }

    // ---- the Banker's menu ------------------------------------------------------------------

    /** The Banker's menu entries: the exchange and the auction. */
    static boolean npcMenu(Session s, String key) {
        if ("EXCHANGE".equals(key)) exchange(s);
        else if ("AUCTION".equals(key)) showAuction(s);
        return true;
    }
}
