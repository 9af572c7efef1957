/*
 * Stand-in for the game server, which cannot be had: one client connection.
 * Reads the client's framed lines (`*abcd;CMD;...\r\n`, NetUtil.makeHeader_v2), drops those whose
 * check digits are wrong, and answers each with the lines the client handles (`*0000;CMD;...\n`).
 * Encoded fields (Crypt, Base64) and the client's escaped texts are passed on as opaque strings.
 */
package com.prinolor.stub.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Session implements Runnable {
    /** The client's receive buffer (NetUtil SIZE_RECV): a longer line would stall it. */
    static final int MAX_LINE = 8 * 1024;
    /** The Sit action (actions.csv) and the turn a seated player sends (PlayerObject). */
    static final int SIT = 1, SEATED_TURN = 36;

    final StandInServer server;
    final Socket socket;
    private final OutputStream out;
    Account account;        // set by a successful IN
    String helloReply;      // the client's opaque HELLO;1 answer
    String bogomibs;        // the device line after IN
    final List<String> requests = new ArrayList<>();   // every valid line this connection sent
    boolean auctionOpen;    // the client shows the auction window (TradeJobs)

    Session(StandInServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        this.out = socket.getOutputStream();
    }

    @Override
    public void run() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // the client answers HELLO with its own encoding of the two keys
            send("HELLO;" + server.random.nextInt(100000) + ";" + server.random.nextInt(100000));
            String line;
            while ((line = in.readLine()) != null) {
                String body = unframe(line);
                if (body == null) {
                    server.log("! " + line);
                    continue;
                }
                server.log("> " + body);
                server.logRequest(this, body);
                String[] f = body.split(";", -1);
                synchronized (server) {
                    if (!handle(f)) break;
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            leave();
        }
    }

    /**
     * The text after a valid header, or null. The header is `*` d1 d2 d3 d4 `;` with d1 the
     * sequence digit, d2 the UTF-8 length % 10, d3 stringHash(d1, text), d4 stringHash(d1, "*"+d1+d2+d3).
     */
    static String unframe(String line) {
        if (line.length() < 6 || line.charAt(0) != '*' || line.charAt(5) != ';') return null;
        for (int i = 1; i <= 4; i++) {
            if (!Character.isDigit(line.charAt(i))) return null;
        }
        String text = line.substring(6);
        int seq = line.charAt(1) - '0';
        int len = text.getBytes(StandardCharsets.UTF_8).length % 10;
        int h = stringHash(seq, text);
        int h2 = stringHash(seq, "*" + seq + len + h);
        if (line.charAt(2) - '0' != len || line.charAt(3) - '0' != h || line.charAt(4) - '0' != h2) return null;
        return text;
    }

    /** As NetUtil.stringHash: xor of the absolute UTF-8 byte values, mod 10. */
    static int stringHash(int start, String text) {
        int h = start;
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) h ^= Math.abs(b);
        return h % 10;
    }

    /** Sends one line; `\n` only, header `*0000;`. */
    void send(String body) {
        byte[] bytes = ("*0000;" + body + "\n").getBytes(StandardCharsets.UTF_8);
        if (bytes.length > MAX_LINE) {
            server.log("! too long, not sent: " + body.substring(0, 40));
            return;
        }
        synchronized (this) {
            try {
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                return;
            }
        }
        server.log("< " + body);
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // closed anyway
        }
    }

    private void leave() {
        close();
        synchronized (server) {
            server.removeSession(this);
            if (account != null) {
                account.away = false;
                for (Session s : server.inRoom(account.room)) s.send("COUT;" + account.uid);
                FriendNotices.changed(this, account);
                account = null;
            }
        }
    }

    /** One request. Returns false to close the connection. Runs under the server's lock. */
    private boolean handle(String[] f) {
        switch (f[0]) {
            case "HELLO":
                helloReply = String.join(";", f);
                return true;
            case "V2SECHO":
            case "SHB":
            case "GQ":
            case "REFRESH":
            case "FMO":
            case "FHT":
                return true;
            case "NEW":
                return onNew(f);
            case "V2REVC":
                return onRecoverByName(f);
            case "REVC":
                return onRecoverById(f);
            case "DELC":
                return onDelete(f);
            case "V2GOOGLE":
                return onLinkGoogle(f);
            case "V2REVCG":
                return onRecoverByGoogle(f);
            case "IN":
                return onLogin(f);
            case "BOGOMIBS":
                bogomibs = String.join(";", f);
                return true;
            case "OUT":
                return false;
        }
        if (account == null) return true;   // the rest needs a logged-in character
        switch (f[0]) {
            case "FLIST":
                return SocialJobs.friendList(this, f);
            case "V2STCK":
                return PhotoJobs.list(this, f);
            case "MOV":
                return onMove(f);
            case "ACT":
                return onAct(f);
            case "SAY":
                return onSay(f);
            case "MSG":
                return SocialJobs.note(this, f);
            case "V2REFCHAR":
                return onRefChar(f);
            case "RIN":
                return WorldRequests.rin(this, f);
            case "V2BROADREG":
                return WorldRequests.broadReg(this, f);
            case "V2BROAD":
                return WorldRequests.broad(this, f);
            case "SETEMOF":
                return WorldRequests.setEmoticons(this, f);
            case "AWAY":
                return WorldRequests.away(this, f);
            case "RECHARGE": return StarJobs.recharge(this, f);
            case "BILL4": return StarJobs.bill(this, f);
            case "BILLLOG": return StarJobs.billLog(this, f);
            case "BILLF4": return StarJobs.billFinal(this, f);
            case "V2MORESTAR": return StarJobs.moreStar(this, f);
            case "V2MSGETH": return StarJobs.offer(this, f);
            case "V2MSGETC": return StarJobs.offer(this, f);
            case "V2ADINS": return StarJobs.appInstalled(this, f);
            case "V2STCKREF":
                return PhotoJobs.refresh(this, f);
            case "V2STCKACT":
                return PhotoJobs.use(this, f);
            case "V2STCKDEL":
                return PhotoJobs.delete(this, f);
            case "V2STCKSHOP":
                return PhotoJobs.shop(this, f);
            case "V2STCKBUY":
                return PhotoJobs.buy(this, f);
            case "PHOTO":
            case "PHOTOBOX":
                return PhotoJobs.photo(this, f);
            case "GM_REPLIST":
                return GmDesk.list(this, f);
            case "GM_REPITEM":
                return GmDesk.item(this, f);
            case "GM_REPFIN":
                return GmDesk.finish(this, f);
            case "USE": return ItemJobs.use(this, f);
            case "USEM": return ItemJobs.useOn(this, f);
            case "WOFF": return ItemJobs.wearOff(this, f);
            case "DEL": return ItemJobs.delete(this, f);
            case "EXPAND": return ItemJobs.expand(this, f);
            case "EXPANDG": return ItemJobs.expandPaid(this, f);
            case "EXPANDC": return ItemJobs.expandPaid(this, f);
            case "OC": return ShopJobs.oc(this, f);
            case "NPCS": return ShopJobs.npcMenu(this, f);
            case "SHOPEN": return ShopJobs.openShop(this, f);
            case "SHBUYALL": return ShopJobs.buyAll(this, f);
            case "SHGIFTALL": return ShopJobs.giftAll(this, f);
            case "SLALL": return ShopJobs.sellAll(this, f);
            case "STRPUT": return ShopJobs.put(this, f);
            case "STRPUTEX": return ShopJobs.put(this, f);
            case "STRGET": return ShopJobs.get(this, f);
            case "STRGETEX": return ShopJobs.get(this, f);
            case "EXPANDSTR": return ShopJobs.expand(this, f);
            case "EXPANDSTREX": return ShopJobs.expand(this, f);
            case "EXPANDSTRG": return ShopJobs.expandPaid(this, f);
            case "EXPANDSTRC": return ShopJobs.expandPaid(this, f);
            case "EXPANDSTRGEX": return ShopJobs.expandPaid(this, f);
            case "EXPANDSTRCEX": return ShopJobs.expandPaid(this, f);
            case "GMS": return ShopJobs.mails(this, f);
            case "GM": return ShopJobs.take(this, f);
            case "GMALL": return ShopJobs.takeAll(this, f);
            case "V2GMALLORG": return ShopJobs.takeAll(this, f);
            case "GMDEL": return ShopJobs.delete(this, f);
            case "COUPON": return ShopJobs.coupon(this, f);
            case "MYSHOPL": return TradeJobs.shopList(this, f);
            case "MYSHOPR": return TradeJobs.shopPut(this, f);
            case "MYSHOPU": return TradeJobs.shopTake(this, f);
            case "CMYSHOPS": return TradeJobs.shopPrice(this, f);
            case "MYSHOPC": return TradeJobs.shopCollect(this, f);
            case "MYSHOP": return TradeJobs.shopOpen(this, f);
            case "MYSHOPEN": return TradeJobs.shopVisit(this, f);
            case "MK": return TradeJobs.market(this, f);
            case "MKLIST": return TradeJobs.marketList(this, f);
            case "MKBUY": return TradeJobs.marketBuy(this, f);
            case "MYMK": return TradeJobs.myMarket(this, f);
            case "MYMKR": return TradeJobs.marketPut(this, f);
            case "MYMKU": return TradeJobs.marketTake(this, f);
            case "MYMKCP": return TradeJobs.marketPrice(this, f);
            case "MYMKSHOW": return TradeJobs.marketShow(this, f);
            case "MYMKC": return TradeJobs.marketCollect(this, f);
            case "V2TRRBUY": return TradeJobs.exchangeBuy(this, f);
            case "V2TRRSELL": return TradeJobs.exchangeSell(this, f);
            case "DEAL": return TradeJobs.request(this, f);
            case "DEALREQOK": return TradeJobs.accept(this, f);
            case "DEALADDI": return TradeJobs.addItem(this, f);
            case "DEALCLOSE": return TradeJobs.lock(this, f);
            case "DEALFINAL": return TradeJobs.confirm(this, f);
            case "DEALCANCEL": return TradeJobs.cancel(this, f);
            case "AUCTBID": return TradeJobs.bid(this, f);
            case "AUCTGET": return TradeJobs.collect(this, f);
            case "AUCTDRAW": return TradeJobs.giveUp(this, f);
            case "AUCTREGREQ": return TradeJobs.registerForm(this, f);
            case "AUCTREG": return TradeJobs.register(this, f);
            case "AUCTEND": return TradeJobs.closed(this, f);
            case "V2MAKEGR": return CraftJobs.makeRecipe(this, f);
            case "V2MAKERUN": return CraftJobs.makeRun(this, f);
            case "V2MGEXE": return CraftJobs.mergeRun(this, f);
            case "V2MGCOL": return CraftJobs.collectionRun(this, f);
            case "EXTRACT": return CraftJobs.extract(this, f);
            case "ALCHEMYR": return CraftJobs.alchemyRecipe(this, f);
            case "ALCHEMYF": return CraftJobs.alchemyRun(this, f);
            case "V2ICHG": return CraftJobs.change(this, f);
            case "REMSTAR": return CraftJobs.starChangeRun(this, f);
            case "REMSTARW": return CraftJobs.expiredStarRun(this, f);
            case "RENEW": return CraftJobs.renew(this, f);
            case "V2GBEX": return CraftJobs.goldBarRun(this, f);
            case "V2GIFTENT": return CraftJobs.giftEntry(this, f);
            case "V2GIFTWIN": return CraftJobs.giftWinners(this, f);
            case "V2MISRESET":
                return Activities.missionReset(this, f);
            case "GETDAILY":
                return Activities.getDaily(this, f);
            case "V2QZ":
                return Activities.quiz(this, f);
            case "COLS":
                return Activities.collections(this, f);
            case "GETCOLR":
                return Activities.claimCollection(this, f);
            case "TAXI":
                return Activities.taxi(this, f);
            case "V2DEFEX":
                return Activities.defenseExchange(this, f);
            case "V2USEDDR":
                return Activities.bomb(this, f);
            case "CONFIRM":
                return Activities.confirm(this, f);
            case "SMJOIN":
                return Activities.smJoin(this, f);
            case "SMS":
                return Activities.smList(this, f);
            case "SMGET":
                return Activities.smGet(this, f);
            case "SMGETALL":
                return Activities.smGetAll(this, f);
            case "SMCLEAR":
                return Activities.smClear(this, f);
            case "BBC":
                return Activities.balloonTouched(this, f);
            case "MOC":
                return Activities.eventObject(this, f);
            case "MYR": return HomeJobs.info(this, f);
            case "DMPF": return HomeJobs.comment(this, f);
            case "DMOPEN": return HomeJobs.open(this, f);
            case "DMSIZEX": return HomeJobs.size(this, f);
            case "DMSIZEY": return HomeJobs.size(this, f);
            case "DMSIZEXC": return HomeJobs.size(this, f);
            case "DMSIZEYC": return HomeJobs.size(this, f);
            case "MOUSE": return HomeJobs.use(this, f);
            case "MOMOV": return HomeJobs.move(this, f);
            case "MORET": return HomeJobs.takeBack(this, f);
            case "FADD":
                return SocialJobs.addFriend(this, f);
            case "FDEL":
                return SocialJobs.deleteFriend(this, f);
            case "FSETF":
                return SocialJobs.setFavourite(this, f);
            case "HSEND":
                return SocialJobs.sendHeart(this, f);
            case "HSENDALL":
                return SocialJobs.sendHeartAll(this, f);
            case "OFFNOTE":
                return SocialJobs.offlineNote(this, f);
            case "MUSIL":
                return SocialJobs.ignoreList(this, f);
            case "MUSIA":
                return SocialJobs.ignoreAdd(this, f);
            case "MUSID":
                return SocialJobs.ignoreDelete(this, f);
            case "MUSIDALL":
                return SocialJobs.ignoreDeleteAll(this, f);
            case "REP":
                return SocialJobs.report(this, f);
            case "CPOPEN":
                return SocialJobs.coupleOpen(this, f);
            case "CPREQ":
                return SocialJobs.coupleRequest(this, f);
            case "CPOK":
                return SocialJobs.coupleAnswer(this, f);
            case "CPEND":
                return SocialJobs.coupleEnd(this, f);
            case "CPFLY":
                return SocialJobs.coupleFly(this, f);
            case "FAMCHK":
                return SocialJobs.familyCheck(this, f);
            case "FAMMAK":
                return SocialJobs.familyMake(this, f);
            case "FAMREQ":
                return SocialJobs.familyInvite(this, f);
            case "FAMREQOK":
                return SocialJobs.familyJoin(this, f);
            case "FAMBOARD":
                return SocialJobs.familyBoard(this, f);
            case "FAMDET":
                return SocialJobs.familyMember(this, f);
            case "FAMSENDH":
                return SocialJobs.familyHearts(this, f);
            case "FAMFUND":
                return SocialJobs.familyFund(this, f);
            case "FAMKICK":
                return SocialJobs.familyKick(this, f);
            case "FAMMAS":
                return SocialJobs.familyMaster(this, f);
            case "FAMQUIT":
                return SocialJobs.familyQuit(this, f);
            case "FAMRIN":
                return SocialJobs.familyRoom(this, f);
            case "EXSAPPLY":
                return SocialJobs.familyShopBuy(this, f);
            case "SETPF":
                return SocialJobs.setProfile(this, f);
            case "V2STAT":
                return SocialJobs.record(this, f);
            case "BADGE":
                return SocialJobs.badges(this, f);
            case "BADGEON":
                return SocialJobs.badgeOn(this, f);
            case "BADGEOFF":
                return SocialJobs.badgeOff(this, f);
            case "RENCHK":
                return SocialJobs.renameCheck(this, f);
            case "RENFIN":
                return SocialJobs.renameFinish(this, f);
        }
        return true;
    }

    static String field(String[] f, int i) {
        return i < f.length ? f[i] : "";
    }

    static int number(String[] f, int i) {
        try {
            return Integer.parseInt(field(f, i).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- account jobs of the login screen ---------------------------------------------------

    /** `NEW;name;gender;finger;uuid;refer;coupon;enc;` → `NEW;1` + `SK`, or `NEW;code`. */
    private boolean onNew(String[] f) {
        String nick = field(f, 1);
        int gender = number(f, 2) == 1 ? 1 : 0;
        if (nick.isEmpty() || nick.length() > 8 || !nick.matches("[^,:=\\\\\\s]+")) {
            send("NEW;" + StandInServer.NEW_BADNAME);
        } else if (server.account(nick) != null) {
            send("NEW;" + StandInServer.NEW_TAKEN);
        } else {
            Account a = server.createAccount(nick, gender, field(f, 3), field(f, 6));
            send("NEW;" + StandInServer.OK);
            send(a.sk());
        }
        return true;
    }

    /** `V2REVC;name;aid`: the character comes back to the device it was made on. */
    private boolean onRecoverByName(String[] f) {
        Account a = server.account(field(f, 1));
        if (a == null) {
            send("REVC;" + StandInServer.REVC_NOTFOUND + ";" + field(f, 1));
        } else if (!a.device.equals(field(f, 2))) {
            send("REVC;" + StandInServer.REVC_OTHERDEVICE + ";" + a.nick);
        } else {
            send("REVC;" + StandInServer.OK + ";" + a.nick);
            send(a.sk());
        }
        return true;
    }

    /** `REVC;name;aid;id;password`: any device, with the id and password CRDATE showed. */
    private boolean onRecoverById(String[] f) {
        Account a = server.account(field(f, 1));
        if (a == null || !a.sogonId.equals(field(f, 3)) || !a.password.equals(field(f, 4))) {
            send("REVC;" + StandInServer.REVC_NOTFOUND + ";" + field(f, 1));
        } else {
            send("REVC;" + StandInServer.OK + ";" + a.nick);
            send(a.sk());
        }
        return true;
    }

    /** `V2GOOGLE;nick;encMail;aid;token` → `GOOGLE;1;nick;encMail` (V2GOOGLE2 is left unanswered). */
    private boolean onLinkGoogle(String[] f) {
        Account a = server.account(field(f, 1));
        if (a == null || field(f, 2).isEmpty()) {
            send("GOOGLE;0;" + field(f, 1));
        } else {
            a.google = field(f, 2);
            a.googleToken = field(f, 4);
            send("GOOGLE;" + StandInServer.OK + ";" + a.nick + ";" + a.google);
        }
        return true;
    }

    /**
     * `V2REVCG;encMail;aid;token` → `REVCG;1;nick;encMail` + `SK` for the character linked with that
     * token (a real server would ask Google whose token it is; the encoded mail is never decoded).
     */
    private boolean onRecoverByGoogle(String[] f) {
        for (Account a : server.accounts.values()) {
            if (!a.googleToken.isEmpty() && a.googleToken.equals(field(f, 3))) {
                send("REVCG;" + StandInServer.OK + ";" + a.nick + ";" + a.google);
                send(a.sk());
                return true;
            }
        }
        send("REVCG;" + StandInServer.REVC_NOTFOUND + ";-");
        return true;
    }

    /** `DELC;name;key;finger` → `DELC;result;name`. */
    private boolean onDelete(String[] f) {
        String nick = field(f, 1);
        Account a = server.account(nick);
        if (a == null || !a.key.equals(field(f, 2)) || server.online(nick) != null) {
            send("DELC;" + StandInServer.DELC_REFUSED + ";" + nick);
        } else {
            server.deleteAccount(a);
            send("DELC;" + StandInServer.OK + ";" + nick);
        }
        return true;
    }

    /** `IN;name;key;108;locale;finger;uuid;crdate` → `IN;1` and the world, or `IN;code`. */
    private boolean onLogin(String[] f) {
        if (account != null) return true;
        Account a = server.account(field(f, 1));
        if (a == null || !a.key.equals(field(f, 2))) {
            send("IN;" + StandInServer.IN_REFUSED);
            return true;
        }
        if (server.online(a.nick) != null) {
            send("IN;" + StandInServer.IN_PLAYING);
            return true;
        }
        send("IN;" + StandInServer.OK);
        enterWorld(a);
        return true;
    }

    // ---- the world ----------------------------------------------------------------------------

    /** What GameScreen needs after IN;1: the map, the player, then the player's numbers. */
    private void enterWorld(Account a) {
        // MID takes no home: who left from a home comes back in the town
        if (HomeJobs.isHome(a.room)) {
            a.room = StandInServer.START_ROOM;
            a.x = StandInServer.START_X;
            a.y = StandInServer.START_Y;
        }
        send("MID;" + a.room);
        send(a.pin());
        send(a.pits());
        send(WorldRequests.emo(a));
        send("INFOS;" + a.inventory.size() + ";" + a.maxItems + ";" + a.friends.size() + ";" + a.maxFriends
                + ";0;10;" + a.heartAvail + ";" + a.heartAvailMax + ";0;10;" + a.stars);
        send("LEV;" + a.level + ";" + (a.exp * 100 / a.nextExp()) + ";" + a.exp + ";" + a.nextExp());
        send("MONEY;" + a.money + ";" + a.money2);
        send("HEART;" + a.hearts[0] + ";" + a.hearts[1] + ";" + a.hearts[2] + ";" + a.hearts[3] + ";"
                + a.heartAvail + ";0;" + a.stars);
        send("STIME;" + new SimpleDateFormat("yyyyMMdd HHmmss").format(new Date()));
        send("CRDATE;" + a.crdate + ";" + a.sogonId + ";" + a.password);
        GmDesk.enter(this, a);
        List<Session> room = server.inRoom(a.room);
        account = a;
        for (Session s : room) {
            send(s.account.cin());
            s.send(a.cin());
        }
        ShopJobs.entered(this);
        FriendNotices.changed(this, a);
        Activities.balloonsInRoom(this);
        for (String[] note : a.notes) send("MSG;" + note[0] + ";" + note[1]);
        a.notes.clear();
        send("SECHO;" + a.crdate + ";" + a.uid);
    }

    /** `MOV;dir;x;y` → `MOV;uid;dir;x;y` to the others in the room. */
    private boolean onMove(String[] f) {
        int dir = number(f, 1);
        if (dir < 0 || dir > 4) return true;    // the client indexes eDirection.values() with it
        account.dir = dir == 4 ? account.dir : dir;
        account.x = number(f, 2);
        account.y = number(f, 3);
        toOthers("MOV;" + account.uid + ";" + dir + ";" + account.x + ";" + account.y);
        Activities.moved(this);
        return true;
    }

    /**
     * `ACT;act;dir` → `ACT;uid;act;dir` to the others in the room, and to the sender for an emoticon
     * or for standing up (act 0 while seated). A turn while seated (act 36) keeps the player seated.
     */
    private boolean onAct(String[] f) {
        int act = number(f, 1);
        int dir = number(f, 2);
        if (dir < 0 || dir > 4) return true;
        boolean seated = account.act == SIT;
        if (act != SEATED_TURN) account.act = act;
        if (dir < 4) account.dir = dir;
        toOthers("ACT;" + account.uid + ";" + act + ";" + dir);
        // an emoticon or the stand-up plays on the sender's screen on this echo; the turns while walking (act 0) are not echoed
        if (act != 0 || seated) send("ACT;" + account.uid + ";" + act + ";" + dir);
        return true;
    }

    /**
     * `SAY;0;text` → `SAY;uid;nick;type;text` to the room, sender included. A text starting with
     * `!` is a shout (type 2, the `!` taken off) to everyone online; `#` (family) and `%` (couple)
     * without one go to nobody, so only the sender gets a grey line (type 12) saying so. Nobody
     * gets the lines of a player they ignore.
     */
    private boolean onSay(String[] f) {
        String text = field(f, 2);
        if (text.isEmpty()) return true;
        if (text.startsWith("!")) {
            for (Session s : server.loggedIn()) {
                if (!SocialJobs.ignores(s.account, account)) s.send("SAY;" + account.uid + ";" + account.nick + ";2;" + text.substring(1));
            }
        } else if (SocialJobs.groupSay(this, text)) {
            return true;
        } else if (text.startsWith("#") || text.startsWith("%")) {
            send("SAY;" + account.uid + ";" + account.nick + ";12;"
                    + (text.startsWith("#") ? "You have no family." : "You have no couple."));
        } else {
            for (Session s : server.inRoom(account.room)) {
                if (!SocialJobs.ignores(s.account, account)) s.send("SAY;" + account.uid + ";" + account.nick + ";0;" + text);
            }
        }
        return true;
    }

    /** `MSG;target;text` → `MSG;sender;text` to the target, or kept for its next login. */
    private boolean onNote(String[] f) {
        Account target = server.account(field(f, 1));
        if (target == null) return true;
        Session s = server.online(target.nick);
        if (s != null) s.send("MSG;" + account.nick + ";" + field(f, 2));
        else target.notes.add(new String[] {account.nick, field(f, 2)});
        return true;
    }

    /** `V2REFCHAR;uid` (a player the client dropped) → that player's CIN, if in the room. */
    private boolean onRefChar(String[] f) {
        int uid = number(f, 1);
        for (Session s : server.inRoom(account.room)) {
            if (s != this && s.account.uid == uid) send(s.account.cin());
        }
        return true;
    }

    private void toOthers(String line) {
        for (Session s : server.inRoom(account.room)) {
            if (s != this) s.send(line);
        }
    }
}
