/*
 * Stand-in for the game server, which cannot be had: the requests of the screenshot, the ID photo
 * booth and the stickers. Each answer is computed from the request and the stand-in's
 * state; runs under the server's lock, as Session.handle does. The sticker images themselves come
 * from the HTTP side (ImageServer).
 */
package com.prinolor.stub.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PhotoJobs {
    /** One shop row: code, name, gold price, star price, maker, mark (S sale, N new, H hot, L limited), set members (`+`), text. */
    static final class Offer {
        final String code, name, maker, mark, set, text;
        final int gold, stars;

        Offer(String code, String name, int gold, int stars, String maker, String mark, String set, String text) {
            this.code = code;
            this.name = name;
            this.gold = gold;
            this.stars = stars;
            this.maker = maker;
            this.mark = mark;
            this.set = set;
            this.text = text;
        }

        /** What buying it puts in the sticker book: the set's members, or the sticker itself. */
        List<String> gives() {
            return set.isEmpty() ? List.of(code) : Arrays.asList(set.split("\\+"));
        }

        /** The 12 `:` fields of STCKSHOPI: 6-8 and 11 are not read by the client. */
        String row() {
            return code + ":" + name + ":" + gold + ":" + stars + ":" + maker + ":" + mark + ":0:0:0:" + set + ":" + text + ":0";
        }
    }

    /** The gold shop (pages 101, 102, ...) and the star shop (pages 1, 2, ...); the stickers bought with stars carry a `@`. */
    static final List<Offer> GOLD_SHOP = List.of(
            new Offer("u001", "Smile", 100, 0, "Sogon", "N", "", "A big smile"),
            new Offer("u002", "Wave", 150, 0, "Sogon", "", "", "Hello there"),
            new Offer("u003", "Heart", 200, 0, "#shop", "S", "", "With love"));
    static final List<Offer> STAR_SHOP = List.of(
            new Offer("s001", "Star set", 0, 3, "Sogon", "H", "@s101+@s102", "Two shining stickers"),
            new Offer("s002", "Crown", 0, 2, "Sogon", "", "@s002", "For the best"));
    static final int PAGE_SIZE = 2;
    static final int GOLD_FIRST_PAGE = 101;

    private PhotoJobs() {
    }

    /** `STCK;count;limit;codes`: the player's sticker book (slots from the limit on are greyed). */
    static String book(Account a) {
        return "STCK;" + a.stickers.size() + ";" + a.stickerLimit + ";" + String.join(",", a.stickers);
    }

    /** `V2STCK;` (after each PIN) → the sticker book. */
    static boolean list(Session s, String[] f) {
        s.send(book(s.account));
        return true;
    }

    /** `V2STCKREF;` (the sticker form opened) → `STCKREF;count;limit`. */
    static boolean refresh(Session s, String[] f) {
        s.send("STCKREF;" + s.account.stickers.size() + ";" + s.account.stickerLimit);
        return true;
    }

    /**
     * `V2STCKACT;code`: a sticker of the book → `ACTSTCK;uid;code;emphasis` to the room, sender
     * included; a star sticker (`@`) comes in big (emphasis 2). A code not in the book: nothing.
     */
    static boolean use(Session s, String[] f) {
        Account a = s.account;
        String code = f.length > 1 ? f[1] : "";
        if (!a.stickers.contains(code)) return true;
        String line = "ACTSTCK;" + a.uid + ";" + code + ";" + (code.startsWith("@") ? 2 : 0);
        for (Session o : s.server.inRoom(a.room)) o.send(line);
        return true;
    }

    /** `V2STCKDEL;code` → the book without it (nothing is paid back). */
    static boolean delete(Session s, String[] f) {
        if (f.length > 1 && s.account.stickers.remove(f[1])) s.send(book(s.account));
        return true;
    }

    /**
     * `V2STCKSHOP;page;` → `STCKSHOP;page;lastPage` and `STCKSHOPI;rows` (the client opens the
     * shop on it). Pages from 101 are the gold shop, below it the star shop; out of range pages
     * give the nearest one.
     */
    static boolean shop(Session s, String[] f) {
        int page = f.length > 1 ? number(f[1]) : 1;
        boolean gold = page >= GOLD_FIRST_PAGE;
        List<Offer> offers = gold ? GOLD_SHOP : STAR_SHOP;
        int first = gold ? GOLD_FIRST_PAGE : 1;
        int last = first + (offers.size() + PAGE_SIZE - 1) / PAGE_SIZE - 1;
        page = Math.max(first, Math.min(last, page));
        List<String> rows = new ArrayList<>();
        int from = (page - first) * PAGE_SIZE;
        for (int i = from; i < Math.min(offers.size(), from + PAGE_SIZE); i++) rows.add(offers.get(i).row());
        s.send("STCKSHOP;" + page + ";" + last);
        s.send("STCKSHOPI;" + String.join(",", rows));
        return true;
    }

    /**
     * `V2STCKBUY;code`: pays the shop's price in gold or stars and adds the sticker (or the set's
     * members) to the book → `MONEY` or `STAR`, `STCKADD` (closes the shop), the new book. Already
     * owned, a full book, or too little gold or stars: a red line (`SAY` type 11) and nothing else.
     */
    static boolean buy(Session s, String[] f) {
        Account a = s.account;
        String code = f.length > 1 ? f[1] : "";
        Offer offer = null;
        for (Offer o : GOLD_SHOP) if (o.code.equals(code)) offer = o;
        for (Offer o : STAR_SHOP) if (o.code.equals(code)) offer = o;
        if (offer == null) return true;
        List<String> gives = offer.gives();
        String refusal = null;
        if (a.stickers.containsAll(gives)) refusal = "You already have this sticker.";
        else if (a.stickers.size() + gives.size() > a.stickerLimit) refusal = "Your sticker book is full.";
        else if (a.money < offer.gold) refusal = "Not enough gold.";
        else if (a.stars < offer.stars) refusal = "Not enough stars.";
        if (refusal != null) {
            s.send("SAY;0;;11;" + refusal);
            return true;
        }
        a.money -= offer.gold;
        a.stars -= offer.stars;
        for (String g : gives) if (!a.stickers.contains(g)) a.stickers.add(g);
        if (offer.gold > 0) s.send("MONEY;" + a.money + ";" + a.money2);
        if (offer.stars > 0) s.send("STAR;" + a.stars);
        s.send("STCKADD");
        s.send(book(a));
        return true;
    }

    /** `PHOTO;` (a screenshot was saved) and `PHOTOBOX;` (an ID photo): counted; the client expects no answer. */
    static boolean photo(Session s, String[] f) {
        if (f[0].equals("PHOTOBOX")) s.account.idPhotos++;
        else s.account.screenshots++;
        return true;
    }

    /** A server push: the player stepped into photo booth `no` → `CAM;no` (the client opens the ID photo window). */
    public static void camera(StandInServer server, String nick, int no) {
        synchronized (server) {
            Session s = server.online(nick);
            if (s != null) s.send("CAM;" + no);
        }
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
