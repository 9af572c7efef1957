/*
 * Stand-in for the game server's operators, who cannot be had: the command-line server reads
 * pushes from its standard input, one a line, for what the real server sends on its own:
 *
 *     cam NICK N      the player stepped into photo booth N (CAM;N opens the ID photo window)
 *     room NICK ROOM  the player is taken to another room (a map id, or home:NICK)
 *     cue NICK CUE    a social form the server opens on its own (SocialJobs.cue lists them)
 *     expire NICK     the player's timed items run out (for the Jeweler's expired star and renewal)
 */
package com.prinolor.stub.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

final class Console implements Runnable {
    private final StandInServer server;
    private final InputStream in;

    private Console(StandInServer server, InputStream in) {
        this.server = server;
        this.in = in;
    }

    /** Reads the pushes on a daemon thread until the input ends. */
    static void start(StandInServer server, InputStream in) {
        Thread t = new Thread(new Console(server, in), "stand-in-console");
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void run() {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                String[] w = line.trim().split("\\s+");
                if (w.length == 3 && w[0].equals("cam") && w[2].matches("\\d+")) {
                    PhotoJobs.camera(server, w[1], Integer.parseInt(w[2]));
                } else if (w.length == 3 && w[0].equals("room")) {
                    server.moveTo(w[1], w[2]);
                } else if (w.length >= 3 && w[0].equals("cue")) {
                    System.out.println(SocialJobs.cue(server, w[1], line.trim().split("\\s+", 3)[2])
                            ? "ok" : "no such cue or player");
                } else if (w.length == 2 && w[0].equals("expire")) {
                    System.out.println(CraftJobs.expire(server, w[1]) ? "ok" : "no such player");
                } else if (Activities.command(server, w)) {
                    // an activity (Activities.command lists them)
                } else if (!line.isBlank()) {
                    System.out.println("? cam NICK N | room NICK ROOM | cue NICK CUE | expire NICK");
                }
            }
        } catch (IOException e) {
            // no more input
        }
    }
}
