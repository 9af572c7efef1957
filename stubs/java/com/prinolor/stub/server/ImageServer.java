/*
 * Stand-in for the game's image server, which cannot be had: the HTTP side that
 * com.prinolor.android.HttpGetImage fetches `<sogon.images>` + name from (stickers/<code>.png,
 * npcs/<url>.png, caches/<key>.png, and the bare names of the guide and offer images, e.g.
 * help_ui.hd.jpg, ads_<code>.png). It makes a small placeholder PNG for each well-formed name:
 * a solid round badge in a colour taken from the name (a leading `@`, a sticker bought with stars,
 * is left out, so it looks as in the shop). Listens on the loopback address only.
 */
package com.prinolor.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ImageServer {
    /** The folders the client fetches into (none for the guide and offer images); a name is letters, digits, `@`, `_`, `-`, `.`. */
    static final Pattern PATH = Pattern.compile("/(?:(stickers|npcs|caches)/)?(@?[A-Za-z0-9_.-]+)\\.(png|jpg)");
    static final int SIZE = 64;

    private final HttpServer http;
    private final List<String> served = new ArrayList<>();

    private ImageServer(HttpServer http) {
        this.http = http;
    }

    /** Listens on 127.0.0.1; port 0 takes a free one. */
    public static ImageServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ImageServer images = new ImageServer(http);
        http.createContext("/", images::answer);
        http.start();
        return images;
    }

    /** What the client's `sogon.images` setting should be. */
    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The paths answered with an image so far, oldest first. */
    public List<String> served() {
        synchronized (served) {
            return new ArrayList<>(served);
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Matcher m = PATH.matcher(path);
        byte[] body = null;
        if ("GET".equals(ex.getRequestMethod()) && m.matches()) {
            body = image(m.group(2), m.group(3));
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        synchronized (served) {
            served.add(path);
        }
        ex.getResponseHeaders().set("Content-Type", "image/" + ("jpg".equals(m.group(3)) ? "jpeg" : "png"));
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A solid badge in the name's colour with a lighter dot; `jpg` on an opaque square. */
    static byte[] image(String name, String format) throws IOException {
        String key = name.startsWith("@") ? name.substring(1) : name;
        int h = key.hashCode() * 0x9E3779B1;    // spread, so u001 and u002 differ in colour
        h ^= h >>> 15;
        Color color = new Color(64 + (h & 0x7f), 64 + ((h >> 8) & 0x7f), 64 + ((h >> 16) & 0x7f));
        boolean jpg = "jpg".equals(format);
        BufferedImage img = new BufferedImage(SIZE, SIZE, jpg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (jpg) {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, SIZE, SIZE);
        }
        g.setColor(color);
        g.fillOval(2, 2, SIZE - 4, SIZE - 4);
        g.setColor(color.brighter().brighter());
        g.fillOval(SIZE / 4, SIZE / 4, SIZE / 4, SIZE / 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, jpg ? "jpg" : "png", out);
        return out.toByteArray();
    }
}
