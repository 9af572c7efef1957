/*
 * Stand-in for the game server, which cannot be had: the star jobs (the cash shop's price list,
 * the purchase echo and settlement, the free-star offers). Each answer is computed from the request
 * and the stand-in's state; prices and offers come from the lists below. The purchase receipt
 * (BILLF4) is taken as an opaque string: the stand-in settles the order it echoed last. Runs under
 * the server's lock, as Session.handle does.
 */
package com.prinolor.stub.server;

final class StarJobs {
    /** The stand-in's star shop: product id, price, stars it gives. */
    static final String[] SKUS = {"star10", "star50", "star100", "star500"};
    static final int[] PRICES = {1200, 5500, 10000, 45000};
    static final int[] STARS = {10, 50, 100, 500};

    /** Free stars: hearts for stars (H) and gold for stars (C), each once an hour. */
    static final int OFFER_STARS = 1;
    static final int OFFER_HEARTS = 10, OFFER_GOLD = 500;
    static final int OFFER_COOLDOWN_SECS = 3600;
    /** The app whose install earns stars (A) and the video offer (V, every so many minutes). */
    static final String AD_CODE = "STARAPP", AD_PACKAGE = "com.example.starapp";
    static final String AD_TITLE = "Star App", AD_TEXT = "Install it and get stars";
    static final int AD_STARS = 3;
    static final int VIDEO_MINUTES = 30;

    private StarJobs() {
    }

    private static int sku(String id) {
        for (int i = 0; i < SKUS.length; i++) {
            if (SKUS[i].equals(id)) return i;
        }
        return -1;
    }

    private static void toast(Session s, String text) {
        s.send("TOAST;0;0;" + text);
    }

    /** `RECHARGE;` → `RECHARGE;bonus;id:price,...` (no bonus here). */
    static boolean recharge(Session s, String[] f) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < SKUS.length; i++) {
            if (i > 0) list.append(',');
            list.append(SKUS[i]).append(':').append(PRICES[i]);
        }
        s.send("RECHARGE;0;" + list);
        return true;
    }

    /** `BILL4;id;code` → `BILL4;id;payload;code`: the order is kept until BILLF4 settles it. */
    static boolean bill(Session s, String[] f) {
        String id = f.length > 1 ? f[1] : "";
        if (sku(id) < 0 || f.length < 3) {
            toast(s, "There is no such product.");
            return true;
        }
        String payload = "SP" + s.account.uid + "x" + s.server.random.nextInt(1000000);
        s.account.bills.add(new String[] {payload, id});
        s.send("BILL4;" + id + ";" + payload + ";" + f[2]);
        return true;
    }

    /** `BILLLOG;text`: a `B1_ERROR id:payload:...` drops that order; other lines are only logged. */
    static boolean billLog(Session s, String[] f) {
        String text = f.length > 1 ? f[1] : "";
        if (text.startsWith("B1_ERROR ")) {
            String[] order = text.substring(9).split(":");
            if (order.length > 1) s.account.bills.removeIf(b -> b[0].equals(order[1]));
        }
        return true;
    }

    /** `BILLF4;signature;receipt;hash` → the newest order's stars, `STAR;n`; nothing without an order. */
    static boolean billFinal(Session s, String[] f) {
        if (s.account.bills.isEmpty()) return true;
        String[] order = s.account.bills.remove(s.account.bills.size() - 1);
        s.account.bills.clear();
        s.account.stars += STARS[sku(order[1])];
        s.send("STAR;" + s.account.stars);
        return true;
    }

    private static int secondsLeft(long at) {
        long left = at - System.currentTimeMillis();
        return left <= 0 ? 0 : (int) ((left + 999) / 1000);
    }

    /** `V2MORESTAR;` → `MORESTAR;H:secs:stars,C:secs:stars,A:stars:code:package:title:text,V:secs:minutes`. */
    static boolean moreStar(Session s, String[] f) {
        Account a = s.account;
        s.send("MORESTAR;H:" + secondsLeft(a.heartOfferAt) + ":" + OFFER_STARS
                + ",C:" + secondsLeft(a.goldOfferAt) + ":" + OFFER_STARS
                + ",A:" + (a.appsRewarded.contains(AD_PACKAGE) ? 0 : AD_STARS) + ":" + AD_CODE + ":" + AD_PACKAGE
                + ":" + AD_TITLE + ":" + AD_TEXT
                + ",V:0:" + VIDEO_MINUTES);
        return true;
    }

    /** `V2MSGETH;` (hearts) or `V2MSGETC;` (gold) → the price taken, `STAR`, and the list again with its countdown. */
    static boolean offer(Session s, String[] f) {
        Account a = s.account;
        boolean hearts = f[0].equals("V2MSGETH");
        if (secondsLeft(hearts ? a.heartOfferAt : a.goldOfferAt) > 0) {
            toast(s, "This offer is not ready yet.");
            return true;
        }
        if (hearts ? a.hearts[0] < OFFER_HEARTS : a.money < OFFER_GOLD) {
            toast(s, hearts ? "You need " + OFFER_HEARTS + " hearts." : "You need " + OFFER_GOLD + " gold.");
            return true;
        }
        long next = System.currentTimeMillis() + OFFER_COOLDOWN_SECS * 1000L;
        if (hearts) {
            a.hearts[0] -= OFFER_HEARTS;
            a.heartOfferAt = next;
        } else {
            a.money -= OFFER_GOLD;
            a.goldOfferAt = next;
        }
        a.stars += OFFER_STARS;
        if (hearts) {
            s.send("HEART;" + a.hearts[0] + ";" + a.hearts[1] + ";" + a.hearts[2] + ";" + a.hearts[3] + ";"
                    + a.heartAvail + ";0;" + a.stars);
        } else {
            s.send("MONEY;" + a.money + ";" + a.money2);
        }
        s.send("STAR;" + a.stars);
        return moreStar(s, f);
    }

    /** `V2ADINS;package` → `ADINS;package;1` and the stars the first time, `ADINS;package;0` after. */
    static boolean appInstalled(Session s, String[] f) {
        String pkg = f.length > 1 ? f[1] : "";
        if (!pkg.equals(AD_PACKAGE) || !s.account.appsRewarded.add(pkg)) {
            s.send("ADINS;" + pkg + ";0");
            return true;
        }
        s.account.stars += AD_STARS;
        s.send("STAR;" + s.account.stars);
        s.send("ADINS;" + pkg + ";1");
        return true;
    }
}
