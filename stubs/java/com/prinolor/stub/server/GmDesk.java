/*
 * Stand-in for the game server, which cannot be had: the GM side. A character marked as a GM
 * (Account.gm, set by a test, or named in the server's -Dsogon.gm option) gets SETGM on log-in;
 * the reports players file are kept in memory, and a GM reads them (GM_REPLIST), opens one with the
 * chat log kept when it was filed (GM_REPITEM) and answers it (GM_REPFIN): the answer goes to the
 * reporter as a note. Texts are the client's escaped strings, passed on as they came. Runs under
 * the server's lock, as Session.handle does.
 */
package com.prinolor.stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class GmDesk {
    /** The report types GM_REPLIST carries: 1 call (a bad player), 2 question, 3 suggestion, 4 refund. */
    public static final int CALL = 1, QA = 2, SUGGEST = 3, CASH = 4;
    /** The chat lines of the reported player a report keeps. */
    static final int LOG_LINES = 20;
    /** Rows in one GM_REPLIST line are kept under this many bytes; the rest follow in GM_REPLISTEX. */
    static final int LIST_BYTES = 6000;

    /** One filed report. */
    static final class Report {
        final String key;
        final int type;
        final String nick;      // who filed it
        final String target;    // who it is about (may be empty)
        final String regdate;
        final String text;      // escaped
        final List<String> log; // escaped chat lines, oldest first
        String opname = "";     // the GM who answered
        String opdate = "";
        String reply = "";      // escaped

        Report(String key, int type, String nick, String target, String regdate, String text, List<String> log) {
            this.key = key;
            this.type = type;
            this.nick = nick;
            this.target = target;
            this.regdate = regdate;
            this.text = text;
            this.log = log;
        }

        /** `type:key:nick:target:regdate:opname:opdate:text`, as GMToolListView.GMTData.set reads it. */
        String row() {
            return type + ":" + key + ":" + nick + ":" + target + ":" + regdate + ":" + opname + ":" + opdate + ":" + text;
        }
    }

    private GmDesk() {
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMdd HHmmss").format(new Date());
    }

    /**
     * Files a report from `nick` about `target` (empty for none) with the escaped text, keeping the
     * last chat lines the target (or, without one, the reporter) said. Returns the report's key.
     */
    public static String file(StandInServer server, String nick, int type, String target, String escText) {
        synchronized (server) {
            List<String> log = new ArrayList<>();
            String speaker = target.isEmpty() ? nick : target;
            for (String line : server.requests(speaker)) {
                String[] f = line.split(";", -1);
                // `SAY;0;esc`: the line as the chat window shows it, `nick: text` (`\5` is an escaped `:`)
                if (f[0].equals("SAY") && f.length > 2) log.add(speaker + "\\5 " + f[2]);
            }
            if (log.size() > LOG_LINES) log.subList(0, log.size() - LOG_LINES).clear();
            String key = "R" + (server.reports.size() + 1);
            server.reports.add(new Report(key, type, nick, target, now(), escText, log));
            return key;
        }
    }

    /** On log-in: a GM (by its account, or named in the server's option) is told so. */
    static void enter(Session s, Account a) {
        if (s.server.gmNames.contains(a.nick)) a.gm = 1;
        if (a.gm > 0) s.send("SETGM;" + a.gm);
    }

    private static Report report(StandInServer server, String key) {
        for (Report r : server.reports) {
            if (r.key.equals(key)) return r;
        }
        return null;
    }

    /** `GM_REPLIST` → `GM_REPLIST;n;rows`, the rest in `GM_REPLISTEX;n;rows` lines; GMs only. */
    static boolean list(Session s, String[] f) {
        if (s.account.gm <= 0) return true;
        sendList(s);
        return true;
    }

    private static void sendList(Session s) {
        List<String> rows = new ArrayList<>();
        int bytes = 0;
        String code = "GM_REPLIST";
        for (Report r : s.server.reports) {
            String row = r.row();
            if (!rows.isEmpty() && bytes + row.length() > LIST_BYTES) {
                s.send(code + ";" + rows.size() + ";" + String.join(",", rows));
                code = "GM_REPLISTEX";
                rows.clear();
                bytes = 0;
            }
            rows.add(row);
            bytes += row.length() + 1;
        }
        if (code.equals("GM_REPLIST") || !rows.isEmpty()) s.send(code + ";" + rows.size() + ";" + String.join(",", rows));
    }

    /** `GM_REPITEM;key` → `GM_REPITEMS;key`, one `GM_REPITEML;key;line` per kept chat line, `GM_REPITEME;key`. */
    static boolean item(Session s, String[] f) {
        if (s.account.gm <= 0 || f.length < 2) return true;
        Report r = report(s.server, f[1]);
        s.send("GM_REPITEMS;" + f[1]);
        if (r != null) {
            for (String line : r.log) s.send("GM_REPITEML;" + r.key + ";" + line);
        }
        s.send("GM_REPITEME;" + f[1]);
        return true;
    }

    /**
     * `GM_REPFIN;key;esc` → the report is answered (by this GM, now), the reporter gets the answer
     * as a note (`MSG`, kept for its next log-in if it is away), and the GM a new list. An unknown
     * key or an empty answer changes nothing.
     */
    static boolean finish(Session s, String[] f) {
        if (s.account.gm <= 0 || f.length < 3) return true;
        Report r = report(s.server, f[1]);
        if (r == null || f[2].isEmpty()) return true;
        r.opname = s.account.nick;
        r.opdate = now();
        r.reply = f[2];
        Session to = s.server.online(r.nick);
        if (to != null) to.send("MSG;" + s.account.nick + ";" + r.reply);
        else if (s.server.account(r.nick) != null) s.server.account(r.nick).notes.add(new String[] {s.account.nick, r.reply});
        sendList(s);
        return true;
    }
}
