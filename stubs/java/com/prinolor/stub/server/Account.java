/*
 * Stand-in for the game server (which cannot be had): one character's state, in memory only.
 * Also builds the lines that carry that state (SK, PIN, CIN, PITS).
 */
package com.prinolor.stub.server;

import com.prinolor.util.StringUtil;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class Account {
    /** One inventory slot: `slot:id:code:color:count` on the wire. */
    public static class Item {
        public final int id;
        public final String code;
        public final int color;
        public int count;

        public Item(int id, String code, int color, int count) {
            this.id = id;
            this.code = code;
            this.color = color;
            this.count = count;
        }
    }

    public String nick;             // RENFIN changes it
    public final int uid;
    public final int gender;        // 0 male, 1 female, as NEW sends it
    public final String key;        // what IN and DELC must carry
    public final String device;     // the device id NEW came from; recovery by name needs the same one
    public final String sogonId;    // id and password for recovery by ID (shown to the player by CRDATE)
    public String password;
    public final String crdate;     // yyyyMMdd
    public final String coupon;

    public final List<String> body = new ArrayList<>();    // slot:code:color
    public final List<String> wear = new ArrayList<>();    // slot:code:color
    public final TreeMap<Integer, Item> inventory = new TreeMap<>();
    public final Set<String> friends = new LinkedHashSet<>();
    public final List<String[]> notes = new ArrayList<>(); // {sender, escaped text}, kept until the next login

    public int maxItems = 40;
    public int maxFriends = 50;
    public int money = 1000;
    public int money2 = 0;
    public int stars = 0;
    public final int[] hearts = new int[4];
    public int heartAvail = 5;
    public int heartAvailMax = 5;
    public int level = 1;
    public int exp = 0;
    public String comment = "";     // escaped as it travels
    public String emoticons = "11111111";           // '1' per actions.csv row (id 1, 2, ...) the player has
    public final int[] emoticonSlots = {2, 3, 0, 0, 0};   // the five emoticon slots: action ids, 0 empty
    public String google = "";      // the linked Google account as the client encodes it (V2GOOGLE), opaque
    public String googleToken = ""; // its token: the client's encoding is salted, so recovery finds the account by this

    public String room = StandInServer.START_ROOM;
    public int x = StandInServer.START_X;   // x100, as on the wire
    public int y = StandInServer.START_Y;
    public int dir = 0;
    public int act = 0;
    public boolean away;            // the away board is up (AWAY;1) until AWAY;0, a room change or the log-out
    public String awayText = "";    // its text as AWAY brings it, kept for the next time
    public int gm = 0;              // >0: a GM, sent as SETGM on log-in (a test sets it, or the server's -Dsogon.gm names)

    public final List<String> stickers = new ArrayList<>();   // the sticker book, in order; `@` before those bought with stars
    public int stickerLimit = 10;   // stickers the book holds
    public int screenshots = 0;     // PHOTO requests
    public int idPhotos = 0;        // PHOTOBOX requests
    public final java.util.Map<Integer, TreeMap<Integer, Item>> storages = new java.util.HashMap<>();   // by storage index (999: the main one)
    public final java.util.Map<Integer, Integer> storageMax = new java.util.HashMap<>();
    public final List<Mail> mails = new ArrayList<>();
    public final Set<String> coupons = new LinkedHashSet<>();   // the coupon codes used
    public final java.util.Map<Integer, Long> expiry = new java.util.HashMap<>();   // item id → when it runs out (ms); absent: no time
    public long changedAt = 0;      // the last item change paid in gold (CraftJobs' cooldown)
    public int giftTickets = 3;     // gift box draw tickets
    public final java.util.Map<Integer, Integer> giftEntries = new java.util.HashMap<>();   // gift index → tickets put in

    /** One mail with an item (`0000`: none): `key:sender:date:code:color:count:text` in GMS. */
    public static class Mail {
        public final int key;
        public final String sender, date, code, text;
        public final int color, count;

        public Mail(int key, String sender, String date, String code, int color, int count, String text) {
            this.key = key;
            this.sender = sender;
            this.date = date;
            this.code = code;
            this.color = color;
            this.count = count;
            this.text = text;
        }
    }
    /** Star purchases the stand-in has echoed (BILL4) and not yet settled: {payload, sku}, newest last. */
    public final List<String[]> bills = new ArrayList<>();
    /** When the free-star offers for hearts (H) and for gold (C) may be taken again, System.currentTimeMillis(). */
    public long heartOfferAt = 0;
    public long goldOfferAt = 0;
    /** Packages whose install has already earned stars (V2ADINS). */
    public final Set<String> appsRewarded = new LinkedHashSet<>();

    // activities (Activities.java)
    public int mission = 0;                 // index of the current normal mission
    public boolean missionGiven = false;    // the missions were handed out (MIS/TMIS)
    public int todayMission = 0;            // index of today's mission, moved on by a reset
    public String todayDone = "";           // yyyyMMdd today's mission was completed
    public int attendDays = 0;              // attendance gifts taken
    public String attendDate = "";          // yyyyMMdd of the last one
    public final Set<Integer> quizRounds = new java.util.HashSet<>();     // quiz rounds guessed in
    public final Set<String> collections = new java.util.HashSet<>();     // collection sets claimed
    public final List<String[]> shareResults = new ArrayList<>();         // shared-mission results (16 fields) to claim
    public final Set<String> eventsTaken = new java.util.HashSet<>();     // map event keys whose gift was taken
    public int invitedBy = 0;               // uid of the player whose home invitation waits for a yes
    public int boatScore = 0, boatCombo = 0;
    public int defScore, defBulletA, defBulletB, defLife, defPoints, defBombs, defBombReady;

    // home (HomeJobs.java)
    public int homeW = WorldRequests.HOME_W, homeH = WorldRequests.HOME_H;
    public String homeWall = WorldRequests.HOME_WALL, homeMat = WorldRequests.HOME_MAT, homeTheme = WorldRequests.HOME_THEME;
    public boolean homeOpen = true;         // others may come in
    public String homeComment = "";         // the welcome text, escaped as it travels
    public final List<HomeObject> homeObjects = new ArrayList<>();
    public final TreeMap<Integer, Integer> homeTiles = new TreeMap<>();   // cy * 1000 + cx → tile number laid there

    /** One object placed in the home (an MO item): its uid in the room, item code and colour, cell and direction. */
    public static class HomeObject {
        public final int uid;
        public final String code;
        public final int color;
        public int cx, cy, dir;

        public HomeObject(int uid, String code, int color, int cx, int cy, int dir) {
            this.uid = uid;
            this.code = code;
            this.color = color;
            this.cx = cx;
            this.cy = cy;
            this.dir = dir;
        }
    }

    public Account(String nick, int uid, int gender, String key, String device, String sogonId,
                   String password, String crdate, String coupon) {
        this.nick = nick;
        this.uid = uid;
        this.gender = gender;
        this.key = key;
        this.device = device;
        this.sogonId = sogonId;
        this.password = password;
        this.crdate = crdate;
        this.coupon = coupon;
    }

    /** The level the exp reaches: 100 exp a level. */
    public int nextExp() {
        return level * 100;
    }

    /** `SK;nick;gender;key;nBody;body;nWear;wear;crdate;mail` (mail: the linked Google account, if any). */
    public String sk() {
        return "SK;" + nick + ";" + gender + ";" + key + ";" + body.size() + ";" + String.join(",", body)
                + ";" + wear.size() + ";" + String.join(",", wear) + ";" + crdate + ";" + google;
    }

    /** The character's colour in PIN and CIN (NPCs too): it tints the speech bubble and colours the name, so white keeps the bubble readable, and the name on its dark plate. */
    static final int COLOR = 0xffffff;

    /** The player's own PIN, all 38 tokens. */
    public String pin() {
        return "PIN;" + nick + ";U;" + uid + ";" + gender + ";" + COLOR + ";" + x + ";" + y + ";" + dir + ";" + act
                + ";" + level + ";" + exp + ";" + money + ";" + money2 + ";0;"
                + hearts[0] + ";" + hearts[1] + ";" + hearts[2] + ";" + hearts[3] + ";" + comment + ";"
                + body.size() + ";" + String.join(",", body) + ";" + wear.size() + ";" + String.join(",", wear)
                + ";;0;0;0;0;0;0;;;;0;0;0";
    }

    /** How the others in the room see this player: a CIN of type U, 38 tokens, with the away board. */
    public String cin() {
        return "CIN;" + nick + ";U;" + uid + ";" + gender + ";" + COLOR + ";" + x + ";" + y + ";" + dir + ";" + act
                + ";" + level + ";0;0;0;0;"
                + hearts[0] + ";" + hearts[1] + ";" + hearts[2] + ";" + hearts[3] + ";" + comment + ";"
                + body.size() + ";" + String.join(",", body) + ";" + wear.size() + ";" + String.join(",", wear)
                + ";;0;" + awayBoard() + ";0;;0;;;;0;0;0";
    }

    /** `show;text` of the away board, as CIN and CAWAY carry it (the text escaped). */
    String awayBoard() {
        return (away ? 1 : 0) + ";" + (away ? StringUtil.encodeString(awayText, null) : "");
    }

    /** `PITS;n;slot:id:code:color:count,...`: replaces the whole inventory. */
    public String pits() {
        List<String> list = new ArrayList<>();
        for (Integer slot : inventory.keySet()) {
            Item it = inventory.get(slot);
            list.add(slot + ":" + it.id + ":" + it.code + ":" + it.color + ":" + it.count);
        }
        return "PITS;" + list.size() + ";" + String.join(",", list);
    }

    // trading (TradeJobs): the personal shop, the market stands, the auctions put up, the deal under way
    public final List<TradeJobs.Stand> shopStands = new ArrayList<>();
    public String shopTitle = "";
    public boolean shopOpen;
    public final List<TradeJobs.Stand> marketStands = new ArrayList<>();
    public final List<TradeJobs.Auction> auctions = new ArrayList<>();
    public TradeJobs.Deal deal;

    // ---- social (SocialJobs) ----
    public final Set<String> favourites = new LinkedHashSet<>();
    public final java.util.Map<String, Long> heartSentAt = new java.util.HashMap<>();   // nick → when a heart went
    public final java.util.Map<String, Integer> friendPoints = new java.util.HashMap<>();
    public final Set<String> ignored = new LinkedHashSet<>();
    public String couple;           // the partner's nick
    public int coupleKey;
    public int emblem;
    public long coupleSince;
    public String[] coupleOffer;    // {key, proposer, hearts, emblem} waiting for CPOK
    public SocialJobs.Family family;
    public String familyInvite;     // the family that invited this player
    public int familyPoints;
    public int badge;
    public boolean renameAllowed;
}
