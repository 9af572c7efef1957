/*
 * Stand-in for the game server, which cannot be had: the home. A home is the room
 * `home:<owner>`; its size, floor (mat), wall, theme, welcome text, open flag, the objects placed
 * in it and the tiles laid in it are the owner's Account state. Each answer is computed from the
 * request and that state: the home info (MYR), the welcome text (DMPF), open and close (DMOPEN),
 * a wider or deeper home paid in gold or stars (DMSIZEX/Y[C]), placing an MO item or laying an
 * HT tile (MOUSE), moving an object (MOMOV) and taking it back (MORET). Runs under the server's
 * lock, as Session.handle does.
 */
package com.prinolor.stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class HomeJobs {
    /** Objects a home holds; the largest width and depth; one more column or row: gold and star price. */
    static final int OBJECT_MAX = 20, SIZE_MAX = 30;
    static final int SIZE_GOLD = 300, SIZE_STARS = 2;
    /** Object uids in a room: this plus a fresh item id (players from 1001, NPCs 9001, balloons 900001). */
    static final int OBJECT_UID_BASE = 700000;
    /** The first row of the floor; the wall row is just above it (GameScreen.changeMatTile/changeWallTile). */
    static final int WALL_ROW = 13, FLOOR_ROW = 14;

    private HomeJobs() {
    }

    static boolean isHome(String room) {
        return room.startsWith(WorldRequests.HOME_PREFIX);
    }

    /** The owner of a home room, or null (an offline owner's state is still there). */
    static Account owner(Session s, String room) {
        return isHome(room) ? s.server.account(room.substring(WorldRequests.HOME_PREFIX.length())) : null;
    }

    /** Whether the player stands in her own home. */
    static boolean atHome(Session s) {
        return s.account.room.equals(WorldRequests.HOME_PREFIX + s.account.nick);
    }

    /** `DMID;map;w;h;wall;mat;theme;0;owner;edit;comment`: edit 1 in the player's own home (a name nobody has: an empty home). */
    static String dmid(Session s, String nick) {
        Account owner = s.server.account(nick), a = s.account;
        if (owner == null) owner = new Account(nick, 0, 0, "", "", "", "", "", "");
        return "DMID;home_" + owner.nick + ";" + owner.homeW + ";" + owner.homeH + ";" + owner.homeWall + ";"
                + owner.homeMat + ";" + owner.homeTheme + ";0;" + owner.nick + ";" + (owner == a ? 1 : 0) + ";"
                + owner.homeComment;
    }

    /** `RIN;nick` to someone else's home: false (and a red line) when it is closed. */
    static boolean mayVisit(Session s, Account owner) {
        if (owner == s.account || owner.homeOpen) return true;
        ItemJobs.refuse(s, owner.nick + "'s home is closed.");
        return false;
    }

    /**
     * After the DMID of a home: its floor and wall (DMCHGT, DMCHGW, which the theme would
     * otherwise cover), the rows of laid tiles (DMCHGTLS) and the placed objects (DIN).
     */
    static void entered(Session s) {
        Account owner = owner(s, s.account.room);
        if (owner == null) return;
        look(s, owner);
        for (Account.HomeObject o : owner.homeObjects) s.send(din(o));
    }

    private static void look(Session s, Account owner) {
        s.send("DMCHGT;" + owner.homeMat);
        s.send("DMCHGW;" + owner.homeWall);
        // one DMCHGTLS a row: startY;startX;tiles of the row from there (0: none)
        Map<Integer, List<Integer>> rows = new java.util.TreeMap<>();
        for (int key : owner.homeTiles.keySet()) rows.computeIfAbsent(key / 1000, k -> new ArrayList<>()).add(key % 1000);
        for (Map.Entry<Integer, List<Integer>> row : rows.entrySet()) {
            int cy = row.getKey(), first = row.getValue().get(0), last = row.getValue().get(row.getValue().size() - 1);
            StringBuilder list = new StringBuilder();
            for (int cx = first; cx <= last; cx++) {
                Integer t = owner.homeTiles.get(cy * 1000 + cx);
                list.append(cx > first ? ":" : "").append(t == null ? 0 : t);
            }
            s.send("DMCHGTLS;" + cy + ";" + first + ";" + list);
        }
    }

    /** `DIN;name;MO;uid;code;color;x;y;dir;act;step;steps` with the cell's middle as the place (×100). */
    static String din(Account.HomeObject o) {
        return "DIN;;MO;" + o.uid + ";" + o.code + ";" + o.color + ";" + (o.cx * 36 + 18) * 100 + ";"
                + (o.cy * 36 + 18) * 100 + ";" + o.dir + ";0;0;0";
    }

    private static void toHome(Session s, String line) {
        for (Session o : s.server.inRoom(s.account.room)) o.send(line);
    }

    // ---- home info ---------------------------------------------------------------------------

    /** `MYR` → `MYR;w;h;objMax;objCur;theme;0;0;0;goldW;goldH;open;comment;starsW;starsH` of the player's home. */
    static boolean info(Session s, String[] f) {
        s.send(myr(s.account));
        return true;
    }

    static String myr(Account a) {
        return "MYR;" + a.homeW + ";" + a.homeH + ";" + OBJECT_MAX + ";" + a.homeObjects.size() + ";" + a.homeTheme
                + ";0;0;0;" + SIZE_GOLD + ";" + SIZE_GOLD + ";" + (a.homeOpen ? 1 : 0) + ";" + a.homeComment
                + ";" + SIZE_STARS + ";" + SIZE_STARS;
    }

    /** `DMPF;text` (escaped) → kept as the welcome text and sent back. */
    static boolean comment(Session s, String[] f) {
        s.account.homeComment = f.length > 1 ? f[1] : "";
        s.send("DMPF;" + s.account.homeComment);
        return true;
    }

    /** `DMOPEN;1|0` → kept and sent back; a closed home lets only its owner in. */
    static boolean open(Session s, String[] f) {
        s.account.homeOpen = Session.number(f, 1) == 1;
        s.send("DMOPEN;" + (s.account.homeOpen ? 1 : 0));
        return true;
    }

    /**
     * `DMSIZEX`/`DMSIZEY` (gold) or `DMSIZEXC`/`DMSIZEYC` (stars): one more column or row, paid
     * (MONEY/STAR), answered with `DMSIZEX;w;gold;stars` or `DMSIZEY;h;gold;stars` and the home
     * info again; whoever is in the home sees it grow (DMCHGXY, then its floor and wall anew).
     */
    static boolean size(Session s, String[] f) {
        Account a = s.account;
        boolean wide = f[0].startsWith("DMSIZEX"), stars = f[0].endsWith("C");
        if ((wide ? a.homeW : a.homeH) >= SIZE_MAX) {
            ItemJobs.refuse(s, "Your home cannot grow any more.");
            return true;
        }
        if (stars) {
            if (a.stars < SIZE_STARS) {
                ItemJobs.refuse(s, "Not enough stars to make your home bigger.");
                return true;
            }
            a.stars -= SIZE_STARS;
            s.send("STAR;" + a.stars);
        } else {
            if (a.money < SIZE_GOLD) {
                ItemJobs.refuse(s, "Not enough gold to make your home bigger.");
                return true;
            }
            a.money -= SIZE_GOLD;
            s.send("MONEY;" + a.money + ";" + a.money2);
        }
        if (wide) a.homeW++;
        else a.homeH++;
        s.send((wide ? "DMSIZEX;" + a.homeW : "DMSIZEY;" + a.homeH) + ";" + SIZE_GOLD + ";" + SIZE_STARS);
        s.send(myr(a));
        for (Session o : s.server.inRoom(WorldRequests.HOME_PREFIX + a.nick)) {
            o.send("DMCHGXY;" + a.homeW + ";" + a.homeH);
            look(o, a);
        }
        return true;
    }

    // ---- decorating --------------------------------------------------------------------------

    /** The tile number an HT item lays (DMCHGTL shows it as `R%03d`): the digits of its code. */
    static int tileOf(String code) {
        try {
            return Integer.parseInt(code.substring(1));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Account.HomeObject objectAt(Account a, int cx, int cy, int except) {
        for (Account.HomeObject o : a.homeObjects) {
            if (o.cx == cx && o.cy == cy && o.uid != except) return o;
        }
        return null;
    }

    private static Account.HomeObject object(Account a, int uid) {
        for (Account.HomeObject o : a.homeObjects) {
            if (o.uid == uid) return o;
        }
        return null;
    }

    /** A cell objects may stand on: inside the home, on the floor below the wall. */
    private static boolean onFloor(Account a, int cx, int cy) {
        return cx >= 0 && cx < a.homeW && cy >= WALL_ROW && cy < a.homeH;
    }

    /**
     * `MOUSE;slot;dir;cx;cy` in the player's own home: an MO item is placed there (one taken from
     * the slot, PIT; `DIN` to the home); an HT item is laid on that cell, the wall row or the
     * floor (`DMCHGTL;cx;cy;tile` to the home). Otherwise a red line.
     */
    static boolean use(Session s, String[] f) {
        Account a = s.account;
        int slot = Session.number(f, 1), dir = Session.number(f, 2), cx = Session.number(f, 3), cy = Session.number(f, 4);
        Account.Item it = a.inventory.get(slot);
        if (!atHome(s)) {
            ItemJobs.refuse(s, "Use it in your own home.");
            return true;
        }
        if (it == null) {
            ItemJobs.refuse(s, "You have no such item.");
            return true;
        }
        String kind = ItemJobs.itemClass(it.code);
        if (!onFloor(a, cx, cy)) {
            ItemJobs.refuse(s, "It cannot go there.");
            return true;
        }
        if (kind.equals("MO")) {
            if (a.homeObjects.size() >= OBJECT_MAX) {
                ItemJobs.refuse(s, "Your home is full.");
                return true;
            }
            if (objectAt(a, cx, cy, 0) != null) {
                ItemJobs.refuse(s, "Something already stands there.");
                return true;
            }
            Account.HomeObject o = new Account.HomeObject(OBJECT_UID_BASE + s.server.newItemId(), it.code, it.color, cx, cy, dir & 3);
            a.homeObjects.add(o);
            ItemJobs.take(s, slot, 1);
            toHome(s, din(o));
        } else if (kind.equals("HT")) {
            int tile = tileOf(it.code);
            a.homeTiles.put(cy * 1000 + cx, tile);
            ItemJobs.take(s, slot, 1);
            toHome(s, "DMCHGTL;" + cx + ";" + cy + ";" + tile);
        } else {
            ItemJobs.refuse(s, "That item cannot be placed.");
        }
        return true;
    }

    /** `MOMOV;uid;dir;cx;cy`: an object of the player's own home moves or turns (`COUT` then `DIN` to the home). */
    static boolean move(Session s, String[] f) {
        Account a = s.account;
        int dir = Session.number(f, 2), cx = Session.number(f, 3), cy = Session.number(f, 4);
        Account.HomeObject o = atHome(s) ? object(a, Session.number(f, 1)) : null;
        if (o == null) {
            ItemJobs.refuse(s, "There is no such object in your home.");
            return true;
        }
        if (!onFloor(a, cx, cy) || objectAt(a, cx, cy, o.uid) != null) {
            ItemJobs.refuse(s, "It cannot go there.");
            // it stays where it was
            s.send(din(o));
            return true;
        }
        o.cx = cx;
        o.cy = cy;
        o.dir = dir & 3;
        toHome(s, "COUT;" + o.uid);
        toHome(s, din(o));
        return true;
    }

    /** `MORET;uid`: an object of the player's own home goes back into the inventory (PIT; `COUT` to the home). */
    static boolean takeBack(Session s, String[] f) {
        Account a = s.account;
        Account.HomeObject o = atHome(s) ? object(a, Session.number(f, 1)) : null;
        if (o == null) {
            ItemJobs.refuse(s, "There is no such object in your home.");
            return true;
        }
        if (ItemJobs.give(s, o.code, o.color, 1) < 0) {
            ItemJobs.refuse(s, "Your inventory is full.");
            return true;
        }
        a.homeObjects.remove(o);
        toHome(s, "COUT;" + o.uid);
        return true;
    }
}
