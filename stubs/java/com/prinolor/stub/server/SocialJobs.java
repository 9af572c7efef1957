/*
 * Stand-in for the game server (which cannot be had): the social requests. Friends (FLIST, FADD,
 * FDEL, FSETF, HSEND, HSENDALL), notes (MSG, OFFNOTE), the ignore list (MUSIL, MUSIA, MUSID,
 * MUSIDALL), reports (REP), couples (CPOPEN, CPREQ, CPOK, CPEND, CPFLY), families (FAMCHK,
 * FAMMAK, FAMREQ, FAMREQOK, FAMBOARD, FAMDET, FAMSENDH, FAMFUND, FAMKICK, FAMMAS, FAMQUIT, FAMRIN,
 * EXSAPPLY), the profile (SETPF, V2STAT), badges (BADGE, BADGEON, BADGEOFF) and renames (RENCHK,
 * RENFIN). Every answer is computed from the request and the players' state in memory. Result
 * codes: 1 done; the others as the data's string.csv names them (`<CMD><code %03d>`).
 */
package com.prinolor.stub.server;

import static com.prinolor.stub.server.Session.number;
import static com.prinolor.stub.server.Session.field;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class SocialJobs {
    /** How long a friend waits for the next heart from the same player, in seconds. */
    static final int HEART_WAIT = 3600;
    /** A family costs this much gold to found; a couple costs the hearts the proposer offers. */
    static final int FAMILY_PRICE = 1000;   // as the founding form's notice (string.csv NOTICE_FAMILY) says
    static final int FAMILY_MAX = 10;
    /** The family log lines a board brings. */
    static final int LOG_LINES = 20;
    /** Family shop: `pid:code:price` rows bought with the family fund: emblems (itemex.csv, class A: applied to the family). */
    static final String[][] FAMILY_SHOP = {{"1", "FAM01", "100"}, {"2", "FAM02", "20"}};
    /**
     * Badges the stand-in knows, by the code the client packs (BadgeTable): category × 10 + level,
     * the category being badge.csv's mission (MOLE 1, GATHER 2, SAY 7), all level 1 there.
     */
    static final int[] BADGES = {11, 21, 71};

    /** A family, shared by its members' accounts. */
    static final class Family {
        final String name;
        String code;        // the family's emblem: an itemex.csv code once one is put up
        final int color;
        final String created;
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> masters = new LinkedHashSet<>();
        final List<String> log = new ArrayList<>();
        String founder;
        int money;

        Family(String name, String founder) {
            this.name = name;
            this.founder = founder;
            this.code = "F" + Math.abs(name.hashCode() % 1000);
            this.color = 0x40a0ff;
            this.created = new SimpleDateFormat("yyyyMMdd").format(new Date());
        }
    }

    private SocialJobs() { }

    /**
     * What the real server sends on its own cue (an item used, a family NPC's menu, a break-up
     * item), which no request starts: `offer-family`, `family-rank`, `family-shop`,
     * `rename`, `break-up` or `fund <gold>`, for the character logged in as `nick`. Tests call it;
     * the command-line stand-in reads `cue nick cue` lines from its input (Console).
     */
    public static boolean cue(StandInServer server, String nick, String cue) {
        synchronized (server) {
            Session s = server.online(nick);
            if (s == null) return false;
            String[] w = cue.trim().split("\\s+");
            switch (w[0]) {
                case "offer-family": offerFamily(s); return true;
                case "family-rank": familyRank(s); return true;
                case "family-shop": familyShop(s); return true;
                case "rename": offerRename(s); return true;
                case "break-up": askBreakUp(s); return true;
                case "fund":
                    giveToFund(s.account, w.length > 1 ? Integer.parseInt(w[1]) : 0);
                    return true;
            }
            return false;
        }
    }



    /** A text the client shows as it is (TOAST reads [4]). */
    static void toast(Session s, String text) {
        s.send("TOAST;0;0;" + text);
    }

    static void heartLine(Session s) {
        Account a = s.account;
        s.send("HEART;" + a.hearts[0] + ";" + a.hearts[1] + ";" + a.hearts[2] + ";" + a.hearts[3] + ";"
                + a.heartAvail + ";0;" + a.stars);
    }

    static void moneyLine(Session s) {
        s.send("MONEY;" + s.account.money + ";" + s.account.money2);
    }

    // ---- friends --------------------------------------------------------------------------------

    /** Seconds before `from` may send `to` a heart again; 0 when it may. */
    static int heartWait(Account from, String to) {
        Long at = from.heartSentAt.get(to);
        if (at == null) return 0;
        long left = HEART_WAIT - (System.currentTimeMillis() - at) / 1000;
        return left > 0 ? (int) left : 0;
    }

    /** One FLIST row as `viewer` sees `friend`: 18 `:` fields (the last the days since the last log-in). */
    static String friendRow(StandInServer server, Account viewer, Account friend) {
        boolean online = server.online(friend.nick) != null;
        int wait = heartWait(viewer, friend.nick);
        String b1 = friend.body.isEmpty() ? "0000:0" : friend.body.get(0).substring(friend.body.get(0).indexOf(':') + 1);
        String b2 = friend.body.size() < 2 ? "0000:0" : friend.body.get(1).substring(friend.body.get(1).indexOf(':') + 1);
        String eq = friend.wear.isEmpty() ? "0000:0" : friend.wear.get(0).substring(friend.wear.get(0).indexOf(':') + 1);
        Integer points = viewer.friendPoints.get(friend.nick);
        return friend.nick + ":" + friend.crdate + ":" + (viewer.favourites.contains(friend.nick) ? 1 : 0) + ":"
                + (online ? 1 : 0) + ":" + (wait > 0 ? 2 : 1) + ":" + wait + ":" + b1 + ":" + b2 + ":" + eq
                + ":" + (points == null ? 0 : points) + ":0:0:" + friend.comment + ":" + friend.level + ":0";
    }

    /** `FLIST` → `FLIST;n;rows`, or `FLISTEND` when there are no friends. */
    static boolean friendList(Session s, String[] f) {
        List<String> rows = new ArrayList<>();
        for (String nick : s.account.friends) {
            Account friend = s.server.account(nick);
            if (friend != null) rows.add(friendRow(s.server, s.account, friend));
        }
        s.send(rows.isEmpty() ? "FLISTEND" : "FLIST;" + rows.size() + ";" + String.join(",", rows));
        return true;
    }

    /** Sends the row of one friend again (FITEM adds or updates it in the client's list). */
    static void friendItem(Session s, String nick) {
        Account friend = s.server.account(nick);
        if (friend != null && s.account.friends.contains(nick)) s.send("FITEM;1;" + friendRow(s.server, s.account, friend));
    }

    /** `FADD;nick` → `FADD;nick;r;text` (1 added, 0 nobody, 2 already, 3 oneself, 4 list full), then the new row. */
    static boolean addFriend(Session s, String[] f) {
        String nick = field(f, 1);
        Account a = s.account;
        Account friend = s.server.account(nick);
        int r;
        if (friend == null) r = 0;
        else if (friend == a) r = 3;
        else if (a.friends.contains(nick)) r = 2;
        else if (a.friends.size() >= a.maxFriends) r = 4;
        else r = 1;
        if (r == 1) a.friends.add(nick);
        s.send("FADD;" + nick + ";" + r + ";" + (r == 1 ? nick + " is now your friend." : "No friend added."));
        if (r == 1) {
            friendItem(s, nick);
            Session other = s.server.online(nick);
            if (other != null) toast(other, a.nick + " added you as a friend.");
        }
        return true;
    }

    /** `FDEL;nick` → `FDEL;nick;1;` when it was a friend, else `FDEL;nick;0;text`. */
    static boolean deleteFriend(Session s, String[] f) {
        String nick = field(f, 1);
        Account a = s.account;
        if (a.friends.remove(nick)) {
            a.favourites.remove(nick);
            a.friendPoints.remove(nick);
            s.send("FDEL;" + nick + ";1;");
        } else {
            s.send("FDEL;" + nick + ";0;" + nick + " is not your friend.");
        }
        return true;
    }

    /** `FSETF;nick;1|0` → `FSETF;nick;r;text` and the updated row. */
    static boolean setFavourite(Session s, String[] f) {
        String nick = field(f, 1);
        Account a = s.account;
        if (!a.friends.contains(nick)) {
            s.send("FSETF;" + nick + ";0;" + nick + " is not your friend.");
            return true;
        }
        boolean on = number(f, 2) == 1;
        if (on) a.favourites.add(nick);
        else a.favourites.remove(nick);
        s.send("FSETF;" + nick + ";1;" + (on ? nick + " is a favourite." : nick + " is no longer a favourite."));
        friendItem(s, nick);
        return true;
    }

    /** One heart from `s`'s player to `nick`: 1 sent, 0 none left to give today, 2 wait, 3 nobody, 4 oneself. */
    static int giveHeart(Session s, String nick) {
        Account a = s.account;
        Account to = s.server.account(nick);
        if (to == null) return 3;
        if (to == a) return 4;
        if (heartWait(a, nick) > 0) return 2;
        if (a.heartAvail <= 0) return 0;
        a.heartAvail--;
        a.heartSentAt.put(nick, System.currentTimeMillis());
        a.friendPoints.merge(nick, 1, Integer::sum);
        to.hearts[0]++;
        Session other = s.server.online(nick);
        if (other != null) heartLine(other);
        return 1;
    }

    /** `HSEND;nick` → `HSEND;nick;r`, the sender's hearts and the friend's row. */
    static boolean sendHeart(Session s, String[] f) {
        String nick = field(f, 1);
        int r = giveHeart(s, nick);
        s.send("HSEND;" + nick + ";" + r);
        if (r == 1) {
            heartLine(s);
            friendItem(s, nick);
        }
        return true;
    }

    /** `HSENDALL` → `HSENDALL;r;total;sent;text`: 1 every friend got one, 5 some did, 0 none left to give, 2 all wait. */
    static boolean sendHeartAll(Session s, String[] f) {
        int total = 0, sent = 0;
        for (String nick : new ArrayList<>(s.account.friends)) {
            total++;
            if (giveHeart(s, nick) == 1) {
                sent++;
                friendItem(s, nick);
            }
        }
        int r = total > 0 && sent == total ? 1 : sent > 0 ? 5 : s.account.heartAvail <= 0 ? 0 : 2;
        s.send("HSENDALL;" + r + ";" + total + ";" + sent + ";" + (sent == 0 ? "No heart was sent." : "Hearts sent"));
        if (sent > 0) heartLine(s);
        return true;
    }

    // ---- notes and the ignore list --------------------------------------------------------------

    /** Whether `listener` ignores `speaker`. */
    static boolean ignores(Account listener, Account speaker) {
        return listener != null && speaker != null && listener.ignored.contains(speaker.nick);
    }

    /**
     * `MSG;target;text` → `MSG;sender;text` to the target. A target who is offline: the sender
     * gets `OFFNOTE` (the offline-note form). A target who ignores the sender: nothing goes.
     */
    static boolean note(Session s, String[] f) {
        Account target = s.server.account(field(f, 1));
        if (target == null) {
            toast(s, "There is no player called " + field(f, 1) + ".");
            return true;
        }
        if (ignores(target, s.account)) return true;
        Session other = s.server.online(target.nick);
        if (other != null) other.send("MSG;" + s.account.nick + ";" + field(f, 2));
        else s.send("OFFNOTE");
        return true;
    }

    /**
     * `OFFNOTE;name;class;slot;count;text` (class 1: hearts) → `OFFNOTEOK`; the note (and the
     * hearts) reach the player at the next log-in.
     */
    static boolean offlineNote(Session s, String[] f) {
        Account a = s.account;
        Account target = s.server.account(field(f, 1));
        int cls = number(f, 2);
        int count = number(f, 4);
        if (target == null || target == a) {
            toast(s, "There is no player called " + field(f, 1) + ".");
            return true;
        }
        if (cls == 1 && (count < 0 || count > 20 || a.hearts[0] < count)) {
            toast(s, "You do not have " + count + " hearts.");
            return true;
        }
        if (cls == 1) {
            a.hearts[0] -= count;
            target.hearts[0] += count;
            heartLine(s);
        }
        if (!ignores(target, a)) target.notes.add(new String[] {a.nick, field(f, 5)});
        s.send("OFFNOTEOK");
        return true;
    }

    /** `MUSIL` → `MUSIL;n;names` (opens the list). */
    static boolean ignoreList(Session s, String[] f) {
        s.send("MUSIL;" + s.account.ignored.size() + ";" + String.join(",", s.account.ignored));
        return true;
    }

    /** `MUSIA;nick;kind` → `MUSIA;r;nick`: 1 added, 0 nobody, 2 already, 3 oneself. */
    static boolean ignoreAdd(Session s, String[] f) {
        String nick = field(f, 1);
        Account other = s.server.account(nick);
        int r = other == null ? 0 : other == s.account ? 3 : s.account.ignored.contains(nick) ? 2 : 1;
        if (r == 1) s.account.ignored.add(nick);
        s.send("MUSIA;" + r + ";" + nick);
        return true;
    }

    /** `MUSID;nick` → `MUSID;1` (the client asks for the list again) or `MUSID;0`. */
    static boolean ignoreDelete(Session s, String[] f) {
        s.send("MUSID;" + (s.account.ignored.remove(field(f, 1)) ? 1 : 0));
        return true;
    }

    /** `MUSIDALL` → the emptied list. */
    static boolean ignoreDeleteAll(Session s, String[] f) {
        s.account.ignored.clear();
        return ignoreList(s, f);
    }

    // ---- report ---------------------------------------------------------------------------------

    /**
     * `REP;cat;nick;text` → `REP;r`: 1 taken (filed at the GM desk, whose types are the form's
     * categories 1-4), 2 no such player (category 1 names one), 3 no category.
     */
    static boolean report(Session s, String[] f) {
        int cat = number(f, 1);
        String nick = field(f, 2);
        int r;
        if (cat < 1 || cat > 4) r = 3;
        else if (cat == 1 && s.server.account(nick) == null) r = 2;
        else r = 1;
        if (r == 1) GmDesk.file(s.server, s.account.nick, cat, nick, field(f, 3));
        s.send("REP;" + r);
        return true;
    }

    // ---- couple ---------------------------------------------------------------------------------

    /** `CPOPEN` → `CPOPEN;1;partner;0;level;emblem;days;0;0;items`, or `CP;n;friends` (the proposal form) with no couple. */
    static boolean coupleOpen(Session s, String[] f) {
        Account a = s.account;
        Account partner = a.couple == null ? null : s.server.account(a.couple);
        if (partner == null) {
            List<String> free = new ArrayList<>();
            for (String nick : a.friends) {
                Account fr = s.server.account(nick);
                if (fr != null && fr.couple == null) free.add(nick);
            }
            s.send("CP;" + free.size() + ";" + String.join(",", free));
            return true;
        }
        List<String> items = new ArrayList<>();
        for (String b : partner.body) items.add(b.substring(b.indexOf(':') + 1));
        for (String w : partner.wear) {
            String[] t = w.split(":");
            items.add(t[1] + ":" + t[2]);
        }
        long days = (System.currentTimeMillis() - a.coupleSince) / CraftJobs.DAY + 1;
        s.send("CPOPEN;1;" + partner.nick + ";0;" + partner.level + ";" + a.emblem + ";" + days + ";0;0;"
                + String.join(",", items));
        s.send("CPNAME;" + partner.nick);
        return true;
    }

    /** `CPREQ;nick;hearts;emblem` → `CPREQ;r` (1 asked, 0 nobody online, 2 taken, 3 hearts, 4 not a friend); the partner gets `CPQ;key;nick;hearts`. */
    static boolean coupleRequest(Session s, String[] f) {
        Account a = s.account;
        String nick = field(f, 1);
        int hearts = number(f, 2);
        int emblem = number(f, 3);
        Account to = s.server.account(nick);
        Session other = to == null ? null : s.server.online(nick);
        int r;
        if (other == null) r = 0;
        else if (!a.friends.contains(nick)) r = 4;
        else if (a.couple != null || to.couple != null) r = 2;
        else if (hearts < 1 || hearts > a.hearts[0]) r = 3;
        else r = 1;
        s.send("CPREQ;" + r);
        if (r == 1) {
            int key = s.server.random.nextInt(90000) + 10000;
            to.coupleOffer = new String[] {String.valueOf(key), a.nick, String.valueOf(hearts), String.valueOf(emblem)};
            other.send("CPQ;" + key + ";" + a.nick + ";" + hearts);
        }
        return true;
    }

    /** `CPOK;1|0;key;nick`: yes makes the couple (hearts paid, `CEM` to both rooms, `CPNAME`); no tells the proposer. */
    static boolean coupleAnswer(Session s, String[] f) {
        Account a = s.account;
        String[] offer = a.coupleOffer;
        if (offer == null || !offer[0].equals(field(f, 2)) || !offer[1].equals(field(f, 3))) {
            toast(s, "That proposal is no longer open.");
            return true;
        }
        a.coupleOffer = null;
        Account from = s.server.account(offer[1]);
        Session other = from == null ? null : s.server.online(from.nick);
        int hearts = Integer.parseInt(offer[2]);
        if (number(f, 1) != 1 || from == null || from.couple != null || a.couple != null || from.hearts[0] < hearts) {
            if (other != null) toast(other, a.nick + " did not accept.");
            return true;
        }
        from.hearts[0] -= hearts;
        a.hearts[0] += hearts;
        from.couple = a.nick;
        a.couple = from.nick;
        from.coupleKey = a.coupleKey = Integer.parseInt(offer[0]);
        from.emblem = a.emblem = Integer.parseInt(offer[3]);
        from.coupleSince = a.coupleSince = System.currentTimeMillis();
        for (Session x : new Session[] {s, other}) {
            if (x == null) continue;
            heartLine(x);
            x.send("CPNAME;" + x.account.couple);
            for (Session r : s.server.inRoom(x.account.room)) r.send("CEM;" + x.account.uid + ";" + x.account.emblem);
        }
        return true;
    }

    /** The server asks a player to confirm the break-up (as a break-up item does): `CPEND;key;partner`. */
    static void askBreakUp(Session s) {
        if (s.account.couple != null) s.send("CPEND;" + s.account.coupleKey + ";" + s.account.couple);
    }

    /** `CPEND;key;nick` → both lose the couple: `CPCLEAR` and `CEM;uid;0` to their rooms; the partner gets a note. */
    static boolean coupleEnd(Session s, String[] f) {
        Account a = s.account;
        if (a.couple == null || !a.couple.equals(field(f, 2)) || a.coupleKey != number(f, 1)) {
            toast(s, "You are not a couple with " + field(f, 2) + ".");
            return true;
        }
        Account partner = s.server.account(a.couple);
        for (Account x : new Account[] {a, partner}) {
            if (x == null) continue;
            x.couple = null;
            x.emblem = 0;
            x.coupleKey = 0;
            Session xs = s.server.online(x.nick);
            if (xs == null) continue;
            xs.send("CPCLEAR");
            for (Session r : s.server.inRoom(x.room)) if (r != xs) r.send("CEM;" + x.uid + ";0");
        }
        Session ps = partner == null ? null : s.server.online(partner.nick);
        if (ps != null) toast(ps, a.nick + " ended your couple.");
        return true;
    }

    /** `CPFLY` → to the partner's room (a couple may fly to the other). */
    static boolean coupleFly(Session s, String[] f) {
        Account partner = s.account.couple == null ? null : s.server.account(s.account.couple);
        if (partner == null || s.server.online(partner.nick) == null) {
            toast(s, "Your partner is not online.");
            return true;
        }
        WorldRequests.changeRoom(s, partner.room);
        return true;
    }

    // ---- family ---------------------------------------------------------------------------------

    static Family family(StandInServer server, String name) {
        for (Account a : server.accounts.values()) {
            if (a.family != null && a.family.name.equals(name)) return a.family;
        }
        return null;
    }

    /** The server opens the family founding form (as the family NPC does): `FAMINPUT`. */
    static void offerFamily(Session s) {
        if (s.account.family == null) s.send("FAMINPUT");
    }

    static int nameCheck(StandInServer server, String name) {
        if (name.isEmpty() || name.length() > 8 || !name.matches("[^,:;=\\\\\\s]+")) return 2;
        return family(server, name) == null ? 1 : 0;
    }

    /** `FAMCHK;name` → `FAMCHK;name;r` (1 free, 0 taken, 2 not a name). */
    static boolean familyCheck(Session s, String[] f) {
        s.send("FAMCHK;" + field(f, 1) + ";" + nameCheck(s.server, field(f, 1)));
        return true;
    }

    /**
     * `FAMMAK;name` → `FAMMAK;r` (1 founded, 0 taken or not a name, 3 no gold, 4 has one), `MONEY`,
     * `FAM` to the room. The client shows only a founding: a refusal also gets a red line saying why.
     */
    static boolean familyMake(Session s, String[] f) {
        Account a = s.account;
        String name = field(f, 1);
        int r = a.family != null ? 4 : nameCheck(s.server, name) != 1 ? 0 : a.money < FAMILY_PRICE ? 3 : 1;
        s.send("FAMMAK;" + r);
        if (r != 1) {
            ItemJobs.refuse(s, r == 3 ? "A family costs " + FAMILY_PRICE + " gold." : r == 4 ? "You already have a family."
                    : "That family name can't be had.");
            return true;
        }
        a.money -= FAMILY_PRICE;
        Family fam = new Family(name, a.nick);
        fam.members.add(a.nick);
        fam.masters.add(a.nick);
        a.family = fam;
        familyLog(s.server, fam, a.nick + " founded the family.");
        moneyLine(s);
        familyTag(s.server, a);
        return true;
    }

    /** `FAM;uid;code;color;name` to the player's room (empty code and name: no family). */
    static void familyTag(StandInServer server, Account a) {
        Family fam = a.family;
        String line = "FAM;" + a.uid + ";" + (fam == null ? "" : fam.code) + ";" + (fam == null ? 0 : fam.color) + ";"
                + (fam == null ? "" : fam.name);
        for (Session r : server.inRoom(a.room)) r.send(line);
    }

    static void familyLog(StandInServer server, Family fam, String text) {
        fam.log.add(text);
        for (String m : fam.members) {
            Session ms = server.online(m);
            if (ms != null) ms.send("FAMLOG;" + text);
        }
    }

    /** `FAMREQ;nick` → the invited player gets `FAMREQ;inviter;family` (the alarm); the inviter a toast. */
    static boolean familyInvite(Session s, String[] f) {
        Account a = s.account;
        Account to = s.server.account(field(f, 1));
        Session other = to == null ? null : s.server.online(to.nick);
        if (a.family == null) toast(s, "You have no family.");
        else if (other == null) toast(s, field(f, 1) + " is not online.");
        else if (to.family != null) toast(s, to.nick + " already has a family.");
        else if (a.family.members.size() >= FAMILY_MAX) toast(s, "Your family is full.");
        else {
            to.familyInvite = a.family.name;
            other.send("FAMREQ;" + a.nick + ";" + a.family.name);
            toast(s, "You invited " + to.nick + ".");
        }
        return true;
    }

    /** `FAMREQOK;family` (an invitation the player got) → joins: `FAM` to the room, the board. */
    static boolean familyJoin(Session s, String[] f) {
        Account a = s.account;
        Family fam = family(s.server, field(f, 1));
        if (fam == null || !fam.name.equals(a.familyInvite) || a.family != null || fam.members.size() >= FAMILY_MAX) {
            toast(s, "That invitation is no longer open.");
            return true;
        }
        a.familyInvite = null;
        a.family = fam;
        fam.members.add(a.nick);
        familyLog(s.server, fam, a.nick + " joined the family.");
        familyTag(s.server, a);
        return familyBoard(s, f);
    }

    /** `FAMBOARD;` → `FAMBOARD;name;founder;master;0;color;0;0;icon;created;max;n;money;0;price;0;0;0;members`, then the log (`FAMLOG` lines). */
    static boolean familyBoard(Session s, String[] f) {
        Family fam = s.account.family;
        if (fam == null) {
            toast(s, "You have no family.");
            return true;
        }
        List<String> rows = new ArrayList<>();
        for (String m : fam.members) {
            Account ma = s.server.account(m);
            int points = ma == null ? 0 : ma.familyPoints;
            rows.add(m + ":" + fam.created + ":" + points + ":" + (fam.masters.contains(m) ? 100 : 1) + ":"
                    + (s.server.online(m) != null ? 1 : 0) + ":0");
        }
        s.send("FAMBOARD;" + fam.name + ";" + fam.founder + ";" + (fam.masters.contains(s.account.nick) ? 1 : 0)
                + ";0;" + fam.color + ";0;0;" + fam.code + ";" + fam.created + ";" + FAMILY_MAX + ";" + fam.members.size()
                + ";" + fam.money + ";0;1000;10;0;0;" + String.join(",", rows));
        // the board empties the client's family log: the latest lines follow it
        for (String line : fam.log.subList(Math.max(0, fam.log.size() - LOG_LINES), fam.log.size())) s.send("FAMLOG;" + line);
        return true;
    }

    /** `FAMDET;nick` → `FAMDET;nick;level;online;heart;grade;profile;points`. */
    static boolean familyMember(Session s, String[] f) {
        Family fam = s.account.family;
        Account m = s.server.account(field(f, 1));
        if (fam == null || m == null || !fam.members.contains(m.nick)) return true;
        s.send("FAMDET;" + m.nick + ";" + m.level + ";" + (s.server.online(m.nick) != null ? 1 : 0) + ";"
                + (m != s.account && heartWait(s.account, m.nick) == 0 ? 1 : 0) + ";" + (fam.masters.contains(m.nick) ? 100 : 1)
                + ";" + m.comment + ";" + m.familyPoints);
        return true;
    }

    /** `FAMSENDH;` → a heart to every other member who may get one; `HSENDALL` tells how many. */
    static boolean familyHearts(Session s, String[] f) {
        Family fam = s.account.family;
        if (fam == null) return true;
        int total = 0, sent = 0;
        for (String m : new ArrayList<>(fam.members)) {
            if (m.equals(s.account.nick)) continue;
            total++;
            if (giveHeart(s, m) == 1) sent++;
        }
        s.account.familyPoints += sent;
        int r = total > 0 && sent == total ? 1 : sent > 0 ? 5 : s.account.heartAvail <= 0 ? 0 : 2;
        s.send("HSENDALL;" + r + ";" + total + ";" + sent + ";" + (sent == 0 ? "No heart was sent." : "Hearts sent"));
        if (sent > 0) heartLine(s);
        return true;
    }

    /** `FAMFUND;` → a master takes 2% of the fund as gold; the board again. */
    static boolean familyFund(Session s, String[] f) {
        Family fam = s.account.family;
        if (fam == null) return true;
        int take = fam.money * 2 / 100;
        if (!fam.masters.contains(s.account.nick) || take < 1) {
            toast(s, "You cannot take from the fund.");
            return true;
        }
        fam.money -= take;
        s.account.money += take;
        moneyLine(s);
        familyLog(s.server, fam, s.account.nick + " took " + take + " gold from the fund.");
        return familyBoard(s, f);
    }

    /** The fund grows by what a member gives (the family's gold comes from its members' play). */
    static void giveToFund(Account a, int gold) {
        if (a.family != null) a.family.money += gold;
    }

    /** `FAMKICK;nick` → a master drops a member, paying the member's points from the fund. */
    static boolean familyKick(Session s, String[] f) {
        Family fam = s.account.family;
        Account m = s.server.account(field(f, 1));
        if (fam == null || m == null || !fam.members.contains(m.nick) || m == s.account
                || !fam.masters.contains(s.account.nick) || m.nick.equals(fam.founder) || fam.money < m.familyPoints) {
            toast(s, "You cannot drop " + field(f, 1) + ".");
            return true;
        }
        fam.money -= m.familyPoints;
        leave(s.server, m, fam);
        familyLog(s.server, fam, m.nick + " was dropped from the family.");
        return familyBoard(s, f);
    }

    /** `FAMMAS;nick;1|0` → the founder makes a member a master or takes it back; the board again. */
    static boolean familyMaster(Session s, String[] f) {
        Family fam = s.account.family;
        String nick = field(f, 1);
        if (fam == null || !fam.members.contains(nick) || !fam.founder.equals(s.account.nick) || nick.equals(fam.founder)) {
            toast(s, "You cannot change " + nick + ".");
            return true;
        }
        if (number(f, 2) == 1) fam.masters.add(nick);
        else fam.masters.remove(nick);
        familyLog(s.server, fam, nick + (number(f, 2) == 1 ? " became a master." : " is no longer a master."));
        return familyBoard(s, f);
    }

    private static void leave(StandInServer server, Account m, Family fam) {
        fam.members.remove(m.nick);
        fam.masters.remove(m.nick);
        m.family = null;
        familyTag(server, m);
    }

    /** `FAMQUIT;name` → `FAMQUIT;1` (left; the founder leaving ends the family) or `FAMQUIT;0`. */
    static boolean familyQuit(Session s, String[] f) {
        Family fam = s.account.family;
        if (fam == null || !fam.name.equals(field(f, 1))) {
            s.send("FAMQUIT;0");
            return true;
        }
        if (fam.founder.equals(s.account.nick)) {
            for (String m : new ArrayList<>(fam.members)) {
                Account ma = s.server.account(m);
                if (ma != null) leave(s.server, ma, fam);
            }
        } else {
            leave(s.server, s.account, fam);
            familyLog(s.server, fam, s.account.nick + " left the family.");
        }
        s.send("FAMQUIT;1");
        return true;
    }

    /** `FAMRIN;` → the family's room, a home named after the family. */
    static boolean familyRoom(Session s, String[] f) {
        Family fam = s.account.family;
        if (fam == null) {
            toast(s, "You have no family.");
            return true;
        }
        WorldRequests.changeRoom(s, WorldRequests.HOME_PREFIX + fam.founder);
        return true;
    }

    /** The server shows the family ranking (as the family NPC does): `FAMRANK;n;name:icon:money:members:points:rank,...`, richest first. */
    static void familyRank(Session s) {
        List<Family> all = new ArrayList<>();
        for (Account a : s.server.accounts.values()) {
            if (a.family != null && !all.contains(a.family)) all.add(a.family);
        }
        all.sort((x, y) -> y.money != x.money ? Integer.compare(y.money, x.money) : x.name.compareTo(y.name));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            Family fam = all.get(i);
            rows.add(fam.name + ":" + fam.code + ":" + fam.money + ":" + fam.members.size() + ":0:" + (i + 1));
        }
        s.send("FAMRANK;" + rows.size() + ";" + String.join(",", rows));
    }

    /** The server opens the family shop (as the family NPC does): `EXSHINFO` and `EXSHITEM`. */
    static void familyShop(Session s) {
        Family fam = s.account.family;
        if (fam == null) return;
        List<String> rows = new ArrayList<>();
        // `index:pid:code:gold:family gold:couple gold:seven star prices:comment`, as ExShopForm reads a row
        for (int i = 0; i < FAMILY_SHOP.length; i++) {
            String[] it = FAMILY_SHOP[i];
            rows.add((i + 1) + ":" + it[0] + ":" + it[1] + ":0:" + it[2] + ":0:0:0:0:0:0:0:0:0");
        }
        s.send("EXSHINFO;" + fam.name + ";" + fam.money + ";0;0;1");
        s.send("EXSHITEM;1;" + rows.size() + ";" + String.join(",", rows));
    }

    /** `EXSAPPLY;shop;pid;code` → a master puts up an emblem, paid from the fund: `FAM` with the new code to the members' rooms, the shop again. */
    static boolean familyShopBuy(Session s, String[] f) {
        Account a = s.account;
        Family fam = a.family;
        String[] item = null;
        for (String[] it : FAMILY_SHOP) if (it[0].equals(field(f, 2)) && it[1].equals(field(f, 3))) item = it;
        if (fam == null || item == null) return true;
        int price = Integer.parseInt(item[2]);
        if (!fam.masters.contains(a.nick) || fam.money < price) {
            toast(s, "The family fund is too small.");
            return true;
        }
        fam.money -= price;
        fam.code = item[1];
        for (String m : fam.members) {
            Account ma = s.server.account(m);
            if (ma != null && s.server.online(m) != null) familyTag(s.server, ma);
        }
        familyLog(s.server, fam, a.nick + " put up the " + item[1] + " emblem.");
        familyShop(s);
        return true;
    }

    /** Family (`#`) and couple (`%`) chat: to the members or the partner online, without the mark, as type 3 (the client's "[name] text" lines; it shows no other type from a player). False when the sender has none. */
    static boolean groupSay(Session s, String text) {
        Account a = s.account;
        List<String> to = new ArrayList<>();
        if (text.startsWith("#") && a.family != null) to.addAll(a.family.members);
        else if (text.startsWith("%") && a.couple != null) {
            to.add(a.nick);
            to.add(a.couple);
        } else return false;
        for (String nick : to) {
            Session x = s.server.online(nick);
            if (x != null) x.send("SAY;" + a.uid + ";" + a.nick + ";3;" + text.substring(1));
        }
        return true;
    }

    // ---- profile, record, badges, rename ----------------------------------------------------------

    /** `SETPF;text` → `SETPF;text;1`, kept as the comment others see. */
    static boolean setProfile(Session s, String[] f) {
        s.account.comment = field(f, 1);
        s.send("SETPF;" + s.account.comment + ";1");
        return true;
    }

    /** `V2STAT;` → `STAT;0:friends:hearts received:family points:level:notes waiting` (the record). */
    static boolean record(Session s, String[] f) {
        Account a = s.account;
        s.send("STAT;0:" + a.friends.size() + ":" + a.hearts[0] + ":" + a.familyPoints + ":" + a.level + ":" + a.notes.size());
        return true;
    }

    /** What the player has done towards badge `code`: friends (11), hearts (21), level (the others). */
    static int badgeProgress(Account a, int code) {
        return code == 11 ? a.friends.size() : code == 21 ? a.hearts[0] : a.level;
    }

    static final int BADGE_GOAL = 1;

    /** `BADGE;` → `BADGE;points;current;cat:sub:level:goal:cur:point,...` for every badge. */
    static boolean badges(Session s, String[] f) {
        Account a = s.account;
        List<String> rows = new ArrayList<>();
        int points = 0;
        for (int code : BADGES) {
            int cur = badgeProgress(a, code);
            int level = cur >= BADGE_GOAL ? 1 : 0;
            points += level * 10;
            rows.add(code / 10 + ":" + code % 10 + ":" + level + ":" + BADGE_GOAL + ":" + cur + ":" + level * 10);
        }
        s.send("BADGE;" + points + ";" + a.badge + ";" + String.join(",", rows));
        return true;
    }

    /** `BADGEON;code` → worn when earned: `BADGEC;uid;code` to the room; else a toast. */
    static boolean badgeOn(Session s, String[] f) {
        Account a = s.account;
        int code = number(f, 1);
        boolean known = false;
        for (int b : BADGES) known |= b == code;
        if (!known || badgeProgress(a, code) < BADGE_GOAL) {
            toast(s, "You have not earned that title yet.");
            return true;
        }
        a.badge = code;
        for (Session r : s.server.inRoom(a.room)) r.send("BADGEC;" + a.uid + ";" + code);
        return true;
    }

    /** `BADGEOFF;` → `BADGEC;uid;0` to the room. */
    static boolean badgeOff(Session s, String[] f) {
        s.account.badge = 0;
        for (Session r : s.server.inRoom(s.account.room)) r.send("BADGEC;" + s.account.uid + ";0");
        return true;
    }

    /** The server opens the rename form (as a name pen does): `RENAME`. */
    static void offerRename(Session s) {
        s.account.renameAllowed = true;
        s.send("RENAME");
    }

    static int renameCheck(StandInServer server, String nick) {
        if (nick.isEmpty() || nick.length() > 8 || !nick.matches("[^,:;=\\\\\\s]+")) return 2;
        return server.account(nick) == null ? 1 : 0;
    }

    /** `RENCHK;nick` → `RENCHK;nick;r` (1 free, 0 taken, 2 not a name). */
    static boolean renameCheck(Session s, String[] f) {
        s.send("RENCHK;" + field(f, 1) + ";" + renameCheck(s.server, field(f, 1)));
        return true;
    }

    /** `RENFIN;nick` → renamed: `SKNEW` (the saved character), the new PIN-side name to the room as CIN. */
    static boolean renameFinish(Session s, String[] f) {
        Account a = s.account;
        String nick = field(f, 1);
        if (!a.renameAllowed || renameCheck(s.server, nick) != 1) {
            s.send("RENCHK;" + nick + ";0");
            return true;
        }
        a.renameAllowed = false;
        s.server.rename(a, nick);
        s.send("SKNEW" + a.sk().substring(2));
        for (Session r : s.server.inRoom(a.room)) {
            if (r != s) {
                r.send("COUT;" + a.uid);
                r.send(a.cin());
            }
        }
        toast(s, "You are now " + nick + ".");
        return true;
    }
}
