/*
 * Stand-in for the game server, which cannot be had: the activities (missions, shared missions,
 * attendance, the quiz, the collection book, the taxi, the boat and ghost-defence mini-games,
 * yes/no prompts, balloons and event objects). The server-side pushes that open them are public
 * methods (the tests call them; the command-line server takes them as console lines, see
 * {@link #console}); every answer to a request is computed from the request and the stand-in's
 * state. Runs under the server's lock, as Session.handle does.
 */
package com.prinolor.stub.server;

import static com.prinolor.stub.server.Session.number;
import static com.prinolor.stub.server.Session.field;

import com.prinolor.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class Activities {
    /** A mission: number, missionclass.csv class, reward `code:color:count`, exp, money, what completes it, its text. */
    static final class Mission {
        final int no, cls, exp, money;
        final String reward, goal, text;

        Mission(int no, int cls, String reward, int exp, int money, String goal, String text) {
            this.no = no;
            this.cls = cls;
            this.reward = reward;
            this.exp = exp;
            this.money = money;
            this.goal = goal;
            this.text = text;
        }
    }

    /** What completes a mission. */
    static final String GOAL_BALLOON = "BALLOON", GOAL_COLLECTION = "COLLECTION", GOAL_ATTEND = "ATTEND", GOAL_QUIZ = "QUIZ";

    /** The normal missions, one after another; numbers above 3 (1-3 make the client open the form by itself). */
    static final Mission[] MISSIONS = {
        new Mission(11, 1, "X001:0:2", 50, 100, GOAL_BALLOON, "Pop a balloon in town."),
        new Mission(12, 1, "X002:0:1", 80, 200, GOAL_COLLECTION, "Complete a set in the collection book."),
    };
    /** Today's missions; a reset moves to the next one. */
    static final Mission[] TODAY = {
        new Mission(101, 3, "X001:0:1", 30, 50, GOAL_ATTEND, "Take today's attendance gift."),
        new Mission(102, 2, "X003:0:1", 30, 50, GOAL_QUIZ, "Guess the quiz number once."),
        new Mission(103, 1, "X001:0:1", 30, 50, GOAL_BALLOON, "Pop a balloon."),
    };

    /** The attendance gifts, day 1 to 12, `code:color:count`. */
    static final String[] ATTEND_GIFTS = {
        "X001:0:1", "X001:0:2", "X002:0:1", "X001:0:3", "X003:0:1", "X002:0:2",
        "X001:0:5", "X003:0:2", "X002:0:3", "X001:0:7", "X003:0:3", "X008:0:1",
    };
    static final String ATTEND_NPC = "Guide";

    /** The collection book as collection.csv has it: id, the set's items, the reward `code:color:count`. */
    static final String[][] COLLECTIONS = {
        {"C001", "Wardrobe", "C001,W001,S001,A001,C002,C003,C004", "X002:0:1"},
        {"C002", "Materials", "X001,K001,K002,K003,K004,K005,Q001", "X001:0:3"},
        {"C003", "Starter set", "C001,W001,S001,A001,X001,X002,X003", "X008:0:1"},
    };

    /** The quiz: who hosts it, the ticket each guess costs, the winner's prize, the seconds it runs, the wait between guesses. */
    static final String QUIZ_NPC = "Guide", QUIZ_TICKET = "X001", QUIZ_PRIZE = "X002:0:1";
    static final int QUIZ_SECONDS = 600, QUIZ_WAIT = 0;

    /** Taxi: the ride's key and its price in gold to each map. */
    static final String TAXI_KEY = "T1";
    static final String[] TAXI_MAPS = {"town", "city", "forest"};
    static final int TAXI_PRICE = 50;

    /** The boat game runs on this map, the ghost defence on that one. */
    static final String BOAT_MAP = "dd01", DEFENSE_MAP = "tomb";
    /** Ghost defence: points per pack and bullets per pack of plain (A) and super (B) bullets; the start. */
    static final int DEF_PRICE_A = 50, DEF_PACK_A = 10, DEF_PRICE_B = 100, DEF_PACK_B = 3;
    static final int DEF_POINTS = 200, DEF_LIFE = 5, DEF_BOMBS = 2, DEF_BOMB_SCORE = 100, DEF_BOMB_WAIT = 10;

    /** Shared mission: hearts of kind 1 from every player who joins, one per join, to the goal. */
    static final String SM_KEY = "SM1", SM_TITLE = "Heart drive", SM_NPC = "Guide";
    static final String SM_EVERY = "X001:0:1", SM_BEST = "X002:0:1", SM_FIRST = "X003:0:1";
    static final int SM_GOAL = 3, SM_SECONDS = 3600;

    /** Balloons: the box object that carries one, its gift. */
    static final String BALLOON_OBJECT = "M001", BALLOON_GIFT = "X001:0:1";
    static final int BALLOON_EXP = 10, BALLOON_MONEY = 20;
    /** Event objects of the maps (map object event keys) and what each gives, once a player. */
    static final Map<String, String> EVENT_GIFTS = new LinkedHashMap<>();
    static {
        EVENT_GIFTS.put("GIFTBOX1", "X003:0:1");
    }

    /** The state shared by everyone on one stand-in. */
    static final class State {
        int nextItemId = 500000;
        int nextObjectUid = 900001;
        // quiz
        int quizRound = 0;
        int quizSecret = -1;
        long quizEnd = 0;
        String quizWinner = "";
        int quizWinning = 0;
        // shared mission
        boolean smOpen = false;
        long smEnd = 0;
        final LinkedHashMap<String, Integer> smCounts = new LinkedHashMap<>();   // join order, hearts given
        // balloons: object uid -> {room, kind}
        final Map<Integer, String[]> balloons = new LinkedHashMap<>();
    }

    private static final Map<StandInServer, State> STATES = new WeakHashMap<>();

    private Activities() {
    }

    static State state(StandInServer server) {
        synchronized (STATES) {
            return STATES.computeIfAbsent(server, k -> new State());
        }
    }

    // ---- missions ---------------------------------------------------------------------------

    /** Gives the player the next normal mission (MIS) and today's mission (TMIS); each raises its alarm. */
    public static void giveMissions(StandInServer server, String nick) {
        synchronized (server) {
            Session s = server.online(nick);
            if (s == null) return;
            Account a = s.account;
            a.missionGiven = true;
            if (a.mission < MISSIONS.length) s.send(missionLine("MIS", MISSIONS[a.mission]));
            if (!today().equals(a.todayDone)) s.send(missionLine("TMIS", TODAY[a.todayMission % TODAY.length]));
        }
    }

    /** `MIS;no;class;reward;exp;money;objective;brief;p1;p2` (11 tokens with the header). */
    private static String missionLine(String code, Mission m) {
        return code + ";" + m.no + ";" + m.cls + ";" + m.reward + ";" + m.exp + ";" + m.money + ";;" + StringUtil.encodeString(m.text, null) + ";;";
    }

    /** `V2MISRESET;1;` → the next of today's missions (TMIS), unless today's is already done. */
    static boolean missionReset(Session s, String[] f) {
        Account a = s.account;
        if (today().equals(a.todayDone)) {
            s.send("SAY;0;;11;Today's mission is already done.");
            return true;
        }
        a.todayMission++;
        s.send(missionLine("TMIS", TODAY[a.todayMission % TODAY.length]));
        return true;
    }

    /** A player did something a mission may ask for: completes the mission that asks for it (MISF/MISFT and its reward). */
    static void progress(Session s, String goal) {
        Account a = s.account;
        if (a.missionGiven && a.mission < MISSIONS.length && MISSIONS[a.mission].goal.equals(goal)) {
            Mission m = MISSIONS[a.mission];
            a.mission++;
            reward(s, m, "MISF");
            if (a.mission < MISSIONS.length) s.send(missionLine("MIS", MISSIONS[a.mission]));
        }
        Mission t = TODAY[a.todayMission % TODAY.length];
        if (a.missionGiven && !today().equals(a.todayDone) && t.goal.equals(goal)) {
            a.todayDone = today();
            reward(s, t, "MISFT");
        }
    }

    /** `MISF;no;class;reward;exp;money;brief` and the reward itself: the item, the exp and the gold. */
    private static void reward(Session s, Mission m, String code) {
        Account a = s.account;
        s.send(code + ";" + m.no + ";" + m.cls + ";" + m.reward + ";" + m.exp + ";" + m.money + ";" + StringUtil.encodeString(m.text, null));
        giveItem(s, m.reward);
        addExpMoney(s, m.exp, m.money);
    }

    // ---- attendance -------------------------------------------------------------------------

    /** Opens the attendance book (DAILY): today is the day after the last one taken, unless today's was taken. */
    public static void offerDaily(StandInServer server, String nick) {
        synchronized (server) {
            Session s = server.online(nick);
            if (s != null) s.send(daily(s.account));
        }
    }

    /** `DAILY;npc;current;12;day:stamp:code:color:count,...`. */
    static String daily(Account a) {
        int current = today().equals(a.attendDate) ? a.attendDays : a.attendDays + 1;
        List<String> days = new ArrayList<>();
        for (int i = 0; i < ATTEND_GIFTS.length; i++) {
            String[] g = ATTEND_GIFTS[i].split(":");
            days.add((i + 1) + ":" + (i < a.attendDays ? 1 : 0) + ":" + g[0] + ":" + g[1] + ":" + g[2]);
        }
        return "DAILY;" + ATTEND_NPC + ";" + current + ";" + days.size() + ";" + String.join(",", days);
    }

    /** `GETDAILY` → once a day: the day's gift (PIT, RWD) and `GETDAILY;1`; again the same day `GETDAILY;0`. */
    static boolean getDaily(Session s, String[] f) {
        Account a = s.account;
        if (today().equals(a.attendDate) || a.attendDays >= ATTEND_GIFTS.length) {
            s.send("GETDAILY;0");
            return true;
        }
        String gift = ATTEND_GIFTS[a.attendDays];
        a.attendDays++;
        a.attendDate = today();
        giveItem(s, gift);
        s.send("RWD;" + gift + ";0;0");
        s.send("GETDAILY;1");
        progress(s, GOAL_ATTEND);
        return true;
    }

    // ---- quiz -------------------------------------------------------------------------------

    /**
     * Starts a round of the number quiz (a secret number 0-9999) if none runs, and opens it for the
     * player: `QZ;npc;ticket`, then `QZU;1;seconds;round;0;;tickets;prize;wait`.
     */
    public static void openQuiz(StandInServer server, String nick) {
        synchronized (server) {
            Session s = server.online(nick);
            if (s == null) return;
            State st = state(server);
            if (st.quizSecret < 0 || System.currentTimeMillis() > st.quizEnd) {
                st.quizRound++;
                st.quizSecret = server.random.nextInt(10000);
                st.quizEnd = System.currentTimeMillis() + QUIZ_SECONDS * 1000L;
                st.quizWinner = "";
            }
            s.send("QZ;" + QUIZ_NPC + ";" + QUIZ_TICKET);
            s.send(quizUpdate(st, s.account, 0));
        }
    }

    /** The secret number of the running quiz round (-1 before the first), for the operator and the tests. */
    public static int quizSecret(StandInServer server) {
        synchronized (server) {
            return state(server).quizSecret;
        }
    }

    /** `QZU;active;seconds;round;answer;winner;tickets;prize;wait`: the answer and winner only once the round is over. */
    private static String quizUpdate(State st, Account a, int wait) {
        boolean active = st.quizWinner.isEmpty() && System.currentTimeMillis() < st.quizEnd;
        int left = (int) Math.max(0, (st.quizEnd - System.currentTimeMillis()) / 1000);
        return "QZU;" + (active ? 1 : 0) + ";" + left + ";" + st.quizRound + ";" + (active ? 0 : st.quizWinning)
                + ";" + st.quizWinner + ";" + count(a, QUIZ_TICKET) + ";" + QUIZ_PRIZE + ";" + wait;
    }

    /**
     * `V2QZ;round;number`: a number outside 0-9999, an old round or no ticket is refused with a
     * line (QZSAY); otherwise a ticket is used and the answer is "higher", "lower" or the win (the
     * prize, and the round closes for everyone who guessed).
     */
    static boolean quiz(Session s, String[] f) {
        State st = state(s.server);
        Account a = s.account;
        int round = number(f, 1);
        int guess;
        try {
            guess = Integer.parseInt(field(f, 2).trim());
        } catch (NumberFormatException e) {
            guess = -1;
        }
        if (guess < 0 || guess > 9999) {
            s.send("QZSAY;The number must be from 0 to 9999.");
            return true;
        }
        boolean active = st.quizSecret >= 0 && st.quizWinner.isEmpty() && System.currentTimeMillis() < st.quizEnd;
        if (!active || round != st.quizRound) {
            s.send("QZSAY;This round is over.");
            s.send(quizUpdate(st, a, 0));
            return true;
        }
        if (!takeItem(s, QUIZ_TICKET)) {
            s.send("QZSAY;You have no ticket.");
            return true;
        }
        a.quizRounds.add(st.quizRound);
        progress(s, GOAL_QUIZ);
        if (guess == st.quizSecret) {
            st.quizWinner = a.nick;
            st.quizWinning = guess;
            giveItem(s, QUIZ_PRIZE);
            s.send("RWD;" + QUIZ_PRIZE + ";0;0");
            s.send("QZSAY;" + guess + " is right! You win.");
            for (Session o : s.server.loggedIn()) {
                if (o.account.quizRounds.contains(st.quizRound)) o.send(quizUpdate(st, o.account, 0));
            }
        } else {
            s.send("QZSAY;" + guess + " is wrong. The number is " + (guess < st.quizSecret ? "higher." : "lower."));
            s.send(quizUpdate(st, a, QUIZ_WAIT));
        }
        return true;
    }

    // ---- collection book --------------------------------------------------------------------

    /** `COLS` → `COLS;n;ids`: the sets the player has not claimed yet. */
    static boolean collections(Session s, String[] f) {
        List<String> open = new ArrayList<>();
        for (String[] c : COLLECTIONS) {
            if (!s.account.collections.contains(c[0])) open.add(c[0]);
        }
        s.send("COLS;" + open.size() + ";" + String.join(",", open));
        return true;
    }

    /**
     * `GETCOLR;id` → with one of every item of the set in the bag: the items go, the reward comes
     * (PITs, RWD) and `GETCOLR;1;title`; an incomplete set `GETCOLR;0`, one already claimed `GETCOLR;2`.
     */
    static boolean claimCollection(Session s, String[] f) {
        Account a = s.account;
        String[] set = null;
        for (String[] c : COLLECTIONS) {
            if (c[0].equalsIgnoreCase(field(f, 1))) set = c;
        }
        if (set == null) {
            s.send("GETCOLR;0;");
            return true;
        }
        if (a.collections.contains(set[0])) {
            s.send("GETCOLR;2;Already claimed.");
            return true;
        }
        for (String code : set[2].split(",")) {
            if (count(a, code) < 1) {
                s.send("GETCOLR;0;");
                return true;
            }
        }
        for (String code : set[2].split(",")) takeItem(s, code);
        a.collections.add(set[0]);
        giveItem(s, set[3]);
        s.send("RWD;" + set[3] + ";0;0");
        s.send("GETCOLR;1;" + set[1]);
        progress(s, GOAL_COLLECTION);
        return true;
    }

    // ---- taxi -------------------------------------------------------------------------------

    /** A taxi stops by the player: `TAXI;key:map:name:price,...` for every other map. */
    public static void callTaxi(StandInServer server, String nick) {
        synchronized (server) {
            Session s = server.online(nick);
            if (s == null) return;
            List<String> rides = new ArrayList<>();
            for (String map : TAXI_MAPS) {
                if (!map.equals(s.account.room)) rides.add(TAXI_KEY + ":" + map + ":" + title(map) + ":" + TAXI_PRICE);
            }
            s.send("TAXI;" + String.join(",", rides));
        }
    }

    /** `TAXI;key;map` → the fare in gold (MONEY) and the ride (the map change); a line if the gold is short or the map unknown. */
    static boolean taxi(Session s, String[] f) {
        Account a = s.account;
        String dest = field(f, 2);
        boolean known = false;
        for (String map : TAXI_MAPS) known |= map.equals(dest);
        if (!TAXI_KEY.equals(field(f, 1)) || !known || dest.equals(a.room)) {
            s.send("SAY;0;;11;The taxi does not go there.");
            return true;
        }
        if (a.money < TAXI_PRICE) {
            s.send("SAY;0;;11;Not enough gold for the taxi.");
            return true;
        }
        a.money -= TAXI_PRICE;
        s.send("MONEY;" + a.money + ";" + a.money2);
        WorldRequests.changeRoom(s, dest);
        return true;
    }

    private static String title(String map) {
        return Character.toUpperCase(map.charAt(0)) + map.substring(1);
    }

    // ---- the mini-games ---------------------------------------------------------------------

    /** A player arrived in a room: the boat game starts on its map (BOATS), the ghost defence on its own (DEFCR, DEFENSE). */
    static void enteredRoom(Session s) {
        Account a = s.account;
        if (a.room.equals(BOAT_MAP)) {
            a.boatScore = 0;
            a.boatCombo = 0;
            s.send(boats(a));
        } else if (a.room.equals(DEFENSE_MAP)) {
            a.defScore = 0;
            a.defBulletA = 0;
            a.defBulletB = 0;
            a.defLife = DEF_LIFE;
            a.defPoints = DEF_POINTS;
            a.defBombs = DEF_BOMBS;
            a.defBombReady = 0;
            s.send("DEFCR;" + DEF_PACK_A + ";" + DEF_PRICE_A + ";" + DEF_PACK_B + ";" + DEF_PRICE_B);
            s.send(defense(a));
        }
    }

    /** Every stroke on the boat map (a MOV) scores 10 x the combo, which grows with each stroke up to 10. */
    static void moved(Session s) {
        Account a = s.account;
        if (!a.room.equals(BOAT_MAP)) return;
        a.boatCombo = Math.min(10, a.boatCombo + 1);
        a.boatScore += 10 * a.boatCombo;
        s.send(boats(a));
    }

    /** `BOATS;score;combo;grade`. */
    static String boats(Account a) {
        return "BOATS;" + a.boatScore + ";" + a.boatCombo + ";" + grade(a.boatScore);
    }

    /** C below 100, B below 300, A below 600, S below 1000, then T. */
    static char grade(int score) {
        return score < 100 ? 'C' : score < 300 ? 'B' : score < 600 ? 'A' : score < 1000 ? 'S' : 'T';
    }

    /** `DEFENSE;grade;seconds;score;bulletsA;bulletsB;life;points;bombs;bombWait`. */
    static String defense(Account a) {
        return "DEFENSE;" + grade(a.defScore) + ";0;" + a.defScore + ";" + a.defBulletA + ";" + a.defBulletB + ";"
                + a.defLife + ";" + a.defPoints + ";" + a.defBombs + ";" + a.defBombReady;
    }

    /** `V2DEFEX;1|2` → a pack of bullets for points (DEFENSE), or DEFNOBA/DEFNOBB when the points are short. */
    static boolean defenseExchange(Session s, String[] f) {
        Account a = s.account;
        if (!a.room.equals(DEFENSE_MAP)) return true;
        int kind = number(f, 1);
        if (kind == 1) {
            if (a.defPoints < DEF_PRICE_A) {
                s.send("DEFNOBA");
                return true;
            }
            a.defPoints -= DEF_PRICE_A;
            a.defBulletA += DEF_PACK_A;
        } else if (kind == 2) {
            if (a.defPoints < DEF_PRICE_B) {
                s.send("DEFNOBB");
                return true;
            }
            a.defPoints -= DEF_PRICE_B;
            a.defBulletB += DEF_PACK_B;
        } else {
            return true;
        }
        s.send(defense(a));
        return true;
    }

    /** `V2USEDDR;` → a bomb clears the ghosts (score, one bomb less, a wait before the next) and DEFENSE; none left: nothing. */
    static boolean bomb(Session s, String[] f) {
        Account a = s.account;
        if (!a.room.equals(DEFENSE_MAP) || a.defBombs < 1) return true;
        char before = grade(a.defScore);
        a.defBombs--;
        a.defScore += DEF_BOMB_SCORE;
        a.defBombReady = DEF_BOMB_WAIT;
        s.send(defense(a));
        if (grade(a.defScore) != before) s.send("DEFGRADE;" + grade(a.defScore));
        return true;
    }

    // ---- yes/no prompts ---------------------------------------------------------------------

    /** The host invites the guest home: the guest gets `CONFIRM;VISIT;hostUid;0;text`. */
    public static void inviteHome(StandInServer server, String guest, String host) {
        synchronized (server) {
            Session s = server.online(guest);
            Account h = server.account(host);
            if (s == null || h == null) return;
            s.account.invitedBy = h.uid;
            s.send("CONFIRM;VISIT;" + h.uid + ";0;" + StringUtil.encodeString(h.nick + " invites you home. Go there?", null));
        }
    }

    /** `CONFIRM;VISIT;uid;0` (the guest said yes) → to that player's home, if that player invited. */
    static boolean confirm(Session s, String[] f) {
        Account a = s.account;
        if (!"VISIT".equals(field(f, 1)) || number(f, 2) != a.invitedBy || a.invitedBy == 0) return true;
        for (Account h : s.server.accounts.values()) {
            if (h.uid == a.invitedBy) {
                a.invitedBy = 0;
                WorldRequests.changeRoom(s, WorldRequests.HOME_PREFIX + h.nick);
                break;
            }
        }
        return true;
    }

    // ---- shared missions --------------------------------------------------------------------

    /** Opens the shared mission (a new one if none is open) to the player: SMINFO. */
    public static void showSharedMission(StandInServer server, String nick) {
        synchronized (server) {
            Session s = server.online(nick);
            if (s == null) return;
            State st = state(server);
            if (!st.smOpen) {
                st.smOpen = true;
                st.smEnd = System.currentTimeMillis() + SM_SECONDS * 1000L;
                st.smCounts.clear();
            }
            s.send(smInfo(st, s.account));
        }
    }

    /** `SMINFO;key;npc;title;goal;every;best;first;firstName;status;heartKind;seconds;max;cur;firstCount;mine;n;ranks;desc`. */
    private static String smInfo(State st, Account a) {
        return "SMINFO;" + SM_KEY + ";" + SM_NPC + ";" + SM_TITLE + ";:0:0;" + SM_EVERY + ";" + SM_BEST + ";" + SM_FIRST
                + ";" + firstName(st) + ";" + (st.smOpen ? "O" : "S") + ";1;" + smLeft(st) + ";" + SM_GOAL + ";" + total(st)
                + ";" + firstCount(st) + ";" + mine(st, a) + ";" + ranks(st).size() + ";" + String.join(",", ranks(st))
                + ";" + StringUtil.encodeString("Give " + SM_GOAL + " hearts together. Everyone who gives one gets a gift; the most generous and the first get more.", null);
    }

    /**
     * `SMJOIN;key` → one heart (of the player's available hearts) to the open mission; everyone who
     * joined sees the ranking (SMINFON) and the others the small ranking (SMINFOP). At the goal the
     * mission succeeds (SMINFOC S) and every giver gets a result to claim (SMAIL).
     */
    static boolean smJoin(Session s, String[] f) {
        State st = state(s.server);
        Account a = s.account;
        if (!SM_KEY.equals(field(f, 1)) || !st.smOpen) {
            s.send("SMALM;0");
            return true;
        }
        if (a.heartAvail < 1) {
            s.send("SAY;0;;11;You have no heart to give.");
            return true;
        }
        a.heartAvail--;
        s.send("HEART;" + a.hearts[0] + ";" + a.hearts[1] + ";" + a.hearts[2] + ";" + a.hearts[3] + ";" + a.heartAvail + ";0;" + a.stars);
        st.smCounts.merge(a.nick, 1, Integer::sum);
        boolean done = total(st) >= SM_GOAL;
        if (done) st.smOpen = false;
        for (Session o : s.server.loggedIn()) {
            String code = st.smCounts.containsKey(o.account.nick) ? "SMINFON" : "SMINFOP";
            o.send(code + ";" + SM_KEY + ";" + smLeft(st) + ";" + SM_GOAL + ";" + total(st) + ";" + firstCount(st) + ";"
                    + mine(st, o.account) + ";" + ranks(st).size() + ";" + String.join(",", ranks(st)) + ";" + firstName(st) + ";1");
            if (done) o.send("SMINFOC;" + SM_KEY + ";S");
        }
        if (done) {
            String date = new SimpleDateFormat("yyyyMMdd HHmmss").format(new Date());
            String best = ranks(st).get(0).split(":")[0];
            for (Map.Entry<String, Integer> e : st.smCounts.entrySet()) {
                Account p = s.server.account(e.getKey());
                if (p == null) continue;
                String[] r1 = SM_EVERY.split(":");
                String r2 = e.getKey().equals(best) ? SM_BEST : e.getKey().equals(firstName(st)) ? SM_FIRST : "0000:0:0";
                String[] r2f = r2.split(":");
                p.shareResults.add(new String[] {SM_KEY + "_" + date.replace(" ", ""), SM_TITLE, "S", "T", SM_NPC,
                        r1[0], r1[1], r1[2], r2f[0], r2f[1], r2f[2], date, best, String.valueOf(st.smCounts.get(best)),
                        String.valueOf(e.getValue()), String.valueOf(total(st))});
                Session ps = s.server.online(p.nick);
                if (ps != null) ps.send("SMAIL;" + p.shareResults.size());
            }
        }
        return true;
    }

    /** `SMS` → `SMS;n;rows` of the results to claim or clear (16 `:` fields each). */
    static boolean smList(Session s, String[] f) {
        List<String> rows = new ArrayList<>();
        for (String[] r : s.account.shareResults) rows.add(String.join(":", r));
        s.send("SMS;" + rows.size() + ";" + String.join(",", rows));
        return true;
    }

    /** `SMGET;key` → that result's rewards (PITs, RWD) and `SMITEMC;key;X` (gone from the list); a taken or unknown key `SMITEMC;key;F`. */
    static boolean smGet(Session s, String[] f) {
        String[] r = result(s.account, field(f, 1));
        if (r == null || !"T".equals(r[3])) {
            s.send("SMITEMC;" + field(f, 1) + ";F");
            return true;
        }
        claim(s, r);
        return true;
    }

    /** `SMGETALL` → every result still to claim, as SMGET. */
    static boolean smGetAll(Session s, String[] f) {
        for (String[] r : new ArrayList<>(s.account.shareResults)) {
            if ("T".equals(r[3])) claim(s, r);
        }
        return true;
    }

    /** `SMCLEAR` → the results with nothing to claim (failed ones) are removed: `SMITEMC;key;X` each. */
    static boolean smClear(Session s, String[] f) {
        for (String[] r : new ArrayList<>(s.account.shareResults)) {
            if (!"T".equals(r[3])) {
                s.account.shareResults.remove(r);
                s.send("SMITEMC;" + r[0] + ";X");
            }
        }
        return true;
    }

    private static void claim(Session s, String[] r) {
        s.account.shareResults.remove(r);
        giveItem(s, r[5] + ":" + r[6] + ":" + r[7]);
        if (!"0000".equals(r[8])) giveItem(s, r[8] + ":" + r[9] + ":" + r[10]);
        s.send("RWD;" + r[5] + ":" + r[6] + ":" + r[7] + ";0;0");
        s.send("SMITEMC;" + r[0] + ";X");
    }

    private static String[] result(Account a, String key) {
        for (String[] r : a.shareResults) {
            if (r[0].equals(key)) return r;
        }
        return null;
    }

    private static int total(State st) {
        int n = 0;
        for (int c : st.smCounts.values()) n += c;
        return n;
    }

    private static int mine(State st, Account a) {
        return st.smCounts.getOrDefault(a.nick, 0);
    }

    private static String firstName(State st) {
        return st.smCounts.isEmpty() ? "" : st.smCounts.keySet().iterator().next();
    }

    private static int firstCount(State st) {
        return st.smCounts.isEmpty() ? 0 : st.smCounts.values().iterator().next();
    }

    /** The top three givers, `nick:hearts`, most first (the earlier joiner first on a tie). */
    private static List<String> ranks(State st) {
        List<Map.Entry<String, Integer>> list = new ArrayList<>(st.smCounts.entrySet());
        list.sort((x, y) -> y.getValue() - x.getValue());
        List<String> top = new ArrayList<>();
        for (int i = 0; i < list.size() && i < 3; i++) top.add(list.get(i).getKey() + ":" + list.get(i).getValue());
        return top;
    }

    private static int smLeft(State st) {
        return (int) Math.max(0, (st.smEnd - System.currentTimeMillis()) / 1000);
    }

    // ---- balloons and event objects -----------------------------------------------------------

    /** A box with a balloon (bubbleicon.csv code) appears in the room at the given cell: DIN, then BB, to everyone there. Returns its uid. */
    public static int balloon(StandInServer server, String room, String kind, int cellX, int cellY) {
        synchronized (server) {
            State st = state(server);
            int uid = st.nextObjectUid++;
            st.balloons.put(uid, new String[] {room, kind, String.valueOf(cellX), String.valueOf(cellY)});
            for (Session o : server.inRoom(room)) sendBalloon(o, uid, st.balloons.get(uid));
            return uid;
        }
    }

    /** `DIN;name;class;uid;code;color;x;y;dir;act;step;steps` for the box, then `BB;uid;kind`. */
    private static void sendBalloon(Session s, int uid, String[] b) {
        int x = (Integer.parseInt(b[2]) * 36 + 18) * 100, y = (Integer.parseInt(b[3]) * 36 + 18) * 100;
        s.send("DIN;Box;MO;" + uid + ";" + BALLOON_OBJECT + ";0;" + x + ";" + y + ";0;0;;0");
        s.send("BB;" + uid + ";" + b[1]);
    }

    /** The balloons of the room the player just came into. */
    static void balloonsInRoom(Session s) {
        State st = state(s.server);
        for (Map.Entry<Integer, String[]> e : st.balloons.entrySet()) {
            if (e.getValue()[0].equals(s.account.room)) sendBalloon(s, e.getKey(), e.getValue());
        }
    }

    /**
     * `BBC;uid;1|10` (a tap or a long press) → the first to reach it gets the gift (PIT, RWD with exp
     * and gold) and the balloon goes for everyone (`BBD;uid;1;`); a balloon that is gone `BBD;uid;2;`.
     */
    static boolean balloonTouched(Session s, String[] f) {
        State st = state(s.server);
        int uid = number(f, 1);
        String[] b = st.balloons.get(uid);
        if (b == null || !b[0].equals(s.account.room)) {
            s.send("BBD;" + uid + ";2;Someone was faster.");
            return true;
        }
        st.balloons.remove(uid);
        for (Session o : s.server.inRoom(s.account.room)) o.send("BBD;" + uid + ";1;");
        giveItem(s, BALLOON_GIFT);
        addExpMoney(s, BALLOON_EXP, BALLOON_MONEY);
        s.send("RWD;" + BALLOON_GIFT + ";" + BALLOON_EXP + ";" + BALLOON_MONEY);
        progress(s, GOAL_BALLOON);
        return true;
    }

    /** `MOC;key` (a map's event object tapped) → its gift once a player (PIT, RWD); again, or an unknown key: a line. */
    static boolean eventObject(Session s, String[] f) {
        String key = field(f, 1);
        String gift = EVENT_GIFTS.get(key);
        if (gift == null) return true;
        if (!s.account.eventsTaken.add(key)) {
            s.send("SAY;0;;11;You already took this gift.");
            return true;
        }
        giveItem(s, gift);
        s.send("RWD;" + gift + ";0;0");
        return true;
    }

    // ---- the player's things ----------------------------------------------------------------

    /** Puts `code:color:count` in the bag (on a slot with the same item, else the first free slot) and sends that slot (PIT). */
    static void giveItem(Session s, String item) {
        String[] p = item.split(":");
        String code = p[0];
        int color = p.length > 1 ? Integer.parseInt(p[1]) : 0;
        int n = p.length > 2 ? Integer.parseInt(p[2]) : 1;
        if (n < 1 || code.equals("0000")) return;
        Account a = s.account;
        Integer slot = null;
        for (Map.Entry<Integer, Account.Item> e : a.inventory.entrySet()) {
            if (e.getValue().code.equals(code) && e.getValue().color == color) slot = e.getKey();
        }
        if (slot == null) {
            slot = 0;
            while (a.inventory.containsKey(slot)) slot++;
            if (slot >= a.maxItems) return;
            a.inventory.put(slot, new Account.Item(state(s.server).nextItemId++, code, color, n));
        } else {
            a.inventory.get(slot).count += n;
        }
        s.send(pit(slot, a.inventory.get(slot)));
    }

    /** Takes one of the item from the bag (PIT); false if there is none. */
    static boolean takeItem(Session s, String code) {
        Account a = s.account;
        for (Map.Entry<Integer, Account.Item> e : a.inventory.entrySet()) {
            Account.Item it = e.getValue();
            if (!it.code.equals(code) || it.count < 1) continue;
            ItemJobs.take(s, e.getKey(), 1);
            return true;
        }
        return false;
    }

    static int count(Account a, String code) {
        int n = 0;
        for (Account.Item it : a.inventory.values()) {
            if (it.code.equals(code)) n += it.count;
        }
        return n;
    }

    private static String pit(int slot, Account.Item it) {
        return "PIT;" + slot + ":" + it.id + ":" + it.code + ":" + it.color + ":" + it.count;
    }

    /** Exp (levels up every 100 x level: LEV) and gold (MONEY). */
    private static void addExpMoney(Session s, int exp, int money) {
        Account a = s.account;
        if (exp > 0) {
            a.exp += exp;
            while (a.exp >= a.nextExp()) {
                a.exp -= a.nextExp();
                a.level++;
            }
            s.send("LEV;" + a.level + ";" + (a.exp * 100 / a.nextExp()) + ";" + a.exp + ";" + a.nextExp());
        }
        if (money > 0) {
            a.money += money;
            s.send("MONEY;" + a.money + ";" + a.money2);
        }
    }

    // ---- the operator's console (Console.java, the command-line server) --------------------------

    /**
     * One console line that starts an activity for a player: `mission NICK`, `daily NICK`,
     * `quiz NICK` (prints the secret number), `taxi NICK`, `share NICK`, `invite NICK HOST`,
     * `balloon ROOM [KIND X Y]` (the boat game and the ghost defence start with `room NICK dd01`
     * and `room NICK tomb`). False if the line is none of these.
     */
    static boolean command(StandInServer server, String[] w) {
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "mission": giveMissions(server, arg); return true;
            case "daily": offerDaily(server, arg); return true;
            case "quiz": openQuiz(server, arg); System.out.println("quiz number: " + quizSecret(server)); return true;
            case "taxi": callTaxi(server, arg); return true;
            case "share": showSharedMission(server, arg); return true;
            case "invite": inviteHome(server, arg, w.length > 2 ? w[2] : ""); return true;
            case "balloon":
                System.out.println("balloon " + balloon(server, arg.isEmpty() ? StandInServer.START_ROOM : arg,
                        w.length > 2 ? w[2] : "GIFT", w.length > 4 ? Integer.parseInt(w[3]) : 15, w.length > 4 ? Integer.parseInt(w[4]) : 1));
                return true;
            default: return false;
        }
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** yyyyMMdd of today. */
    static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }
}
