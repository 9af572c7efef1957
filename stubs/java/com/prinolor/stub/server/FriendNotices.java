/*
 * Stand-in for the game server, which cannot be had: tells the players who list a character as
 * a friend when that character comes online or goes offline, with the friend row update the
 * client handles (FITEM: the row is updated in place, or added when the list lacks it). Runs
 * under the server's lock, as Session.handle does.
 */
package com.prinolor.stub.server;

final class FriendNotices {
    private FriendNotices() {
    }

    /** `FITEM;1;row` to every other logged-in player whose friend list holds this one: the row as FLIST gives it to that player. */
    static void changed(Session self, Account a) {
        for (Session s : self.server.sessions) {
            if (s != self && s.account != null && s.account.friends.contains(a.nick)) {
                s.send("FITEM;1;" + SocialJobs.friendRow(self.server, s.account, a));
            }
        }
    }
}
