/*
 * Stand-in for the game server, which cannot be had: the in-world requests beyond moving and
 * chatting (going home or to another map, the megaphone, the emoticon slots, the away board).
 * Each answer is computed from the request and the stand-in's state. Runs under the server's lock,
 * as Session.handle does.
 */
package com.prinolor.stub.server;

import static com.prinolor.stub.server.Session.number;

final class WorldRequests {
    /** A home is the room `home:<owner>`; its size, wall, floor and theme as DMID sends them. */
    static final String HOME_PREFIX = "home:";
    static final int HOME_W = 20, HOME_H = 20;
    static final String HOME_WALL = "WOOD", HOME_MAT = "GRASS", HOME_THEME = "FOREST";

    /** Megaphone: the gold price, the seconds before the next one may be written, the banner colours. */
    static final int BROAD_PRICE_GOLD = 100, BROAD_COOLDOWN = 12;   // the client shows the banner for the cool-down less 4 s
    static final int BROAD_COLOR = 0xffd870, BROAD_COLOR_PREMIUM = 0xff70d8;

    private WorldRequests() {
    }

    /** `RIN;nick` (empty: the player's own home) → DMID of that home, then UPIN; `SAY` type 11 if nobody has that name. */
    static boolean rin(Session s, String[] f) {
        String nick = f.length > 1 ? f[1] : "";
        Account owner = nick.isEmpty() ? s.account : s.server.account(nick);
        if (owner == null) {
            s.send("SAY;0;;11;There is no player called " + nick + ".");
            return true;
        }
        if (!HomeJobs.mayVisit(s, owner)) return true;
        changeRoom(s, HOME_PREFIX + owner.nick);
        return true;
    }

    /**
     * Moves the player to another room: the old room sees it leave (COUT), the client gets the map
     * (MID, or DMID for a home), who is there (CIN), then its own place (UPIN); the new room sees
     * it come in (CIN).
     */
    static void changeRoom(Session s, String room) {
        Account a = s.account;
        for (Session o : s.server.inRoom(a.room)) {
            if (o != s) o.send("COUT;" + a.uid);
        }
        a.room = room;
        if (room.startsWith(HOME_PREFIX)) {
            String owner = room.substring(HOME_PREFIX.length());
            // the floor starts under the wall row 13: arrive in the middle of it
            a.x = (HOME_W / 2 * 36 + 18) * 100;
            a.y = (16 * 36 + 18) * 100;
            s.send(HomeJobs.dmid(s, owner));
            HomeJobs.entered(s);
        } else {
            a.x = StandInServer.START_X;
            a.y = StandInServer.START_Y;
            s.send("MID;" + room);
        }
        a.dir = 0;
        a.act = 0;
        a.away = false;     // the client takes its own board down on UPIN (GameScreen.updatePlayer)
        for (Session o : s.server.inRoom(room)) {
            if (o == s) continue;
            s.send(o.account.cin());
            o.send(a.cin());
        }
        ShopJobs.entered(s);
        s.send("UPIN;" + a.x + ";" + a.y + ";" + a.dir + ";" + a.act);
        Activities.balloonsInRoom(s);
        Activities.enteredRoom(s);
    }

    /**
     * `AWAY;1;text` puts the player's away board up (no text: the one kept from before), `AWAY;0;`
     * takes it down: `CAWAY;uid;1|0;text` to the room, the player included. The client sends the
     * text unescaped, so it is the rest of the line.
     */
    static boolean away(Session s, String[] f) {
        Account a = s.account;
        String text = f.length > 2 ? String.join(";", java.util.Arrays.copyOfRange(f, 2, f.length)).trim() : "";
        a.away = number(f, 1) == 1;
        if (a.away && !text.isEmpty()) a.awayText = text;
        for (Session o : s.server.inRoom(a.room)) o.send("CAWAY;" + a.uid + ";" + a.awayBoard());
        return true;
    }

    /** `V2BROADREG;` (the megaphone form opened) → `BRADJ;price`, the gold price of the next message. */
    static boolean broadReg(Session s, String[] f) {
        s.send("BRADJ;" + BROAD_PRICE_GOLD);
        return true;
    }

    /**
     * `V2BROAD;mode;price;text`: mode 0 pays the stand-in's gold price in money, mode 7 pays one
     * star (price 1) or three for the premium banner (price 3). Paid → `MONEY` or `STAR` to the
     * sender and `BROAD;color;cooldown;nextPrice;mode;sender;text` to everyone online; otherwise a
     * red line (`SAY` type 11).
     */
    static boolean broad(Session s, String[] f) {
        Account a = s.account;
        int mode = number(f, 1);
        String text = f.length > 3 ? f[3] : "";
        if (text.isEmpty()) return true;
        if (mode == 0) {
            if (a.money < BROAD_PRICE_GOLD) {
                s.send("SAY;0;;11;Not enough gold for the megaphone.");
                return true;
            }
            a.money -= BROAD_PRICE_GOLD;
            s.send("MONEY;" + a.money + ";" + a.money2);
        } else if (mode == 7) {
            int stars = number(f, 2) == 3 ? 3 : 1;
            if (a.stars < stars) {
                s.send("SAY;0;;11;Not enough stars for the megaphone.");
                return true;
            }
            a.stars -= stars;
            s.send("STAR;" + a.stars);
        } else {
            return true;
        }
        int color = mode == 7 && number(f, 2) == 3 ? BROAD_COLOR_PREMIUM : BROAD_COLOR;
        for (Session o : s.server.loggedIn()) {
            o.send("BROAD;" + color + ";" + BROAD_COOLDOWN + ";" + BROAD_PRICE_GOLD + ";" + mode + ";" + a.nick + ";" + text);
        }
        return true;
    }

    /** `EMO;owned;5;slot1:...:slot5` after the log-in: which actions.csv rows the player may use, and the five slots. */
    static String emo(Account a) {
        StringBuilder slots = new StringBuilder();
        for (int i = 0; i < a.emoticonSlots.length; i++) slots.append(i > 0 ? ":" : "").append(a.emoticonSlots[i]);
        return "EMO;" + a.emoticons + ";" + a.emoticonSlots.length + ";" + slots;
    }

    /** `SETEMOF;a:b:c:d:e` → the five slots kept, and sent back as EMO. */
    static boolean setEmoticons(Session s, String[] f) {
        String[] ids = (f.length > 1 ? f[1] : "").split(":", -1);
        if (ids.length != s.account.emoticonSlots.length) return true;
        for (int i = 0; i < ids.length; i++) {
            int id = number(ids, i);
            // only an action the player has (or 0, an empty slot)
            s.account.emoticonSlots[i] = id > 0 && id <= s.account.emoticons.length()
                    && s.account.emoticons.charAt(id - 1) == '1' ? id : 0;
        }
        s.send(emo(s.account));
        return true;
    }
}
