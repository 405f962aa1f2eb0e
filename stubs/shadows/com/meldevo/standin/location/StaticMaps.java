// Stand-in for the Google Static Maps API (http://maps.googleapis.com/maps/api/staticmap), from
// which the chat's location rows fetch their map picture. While started, the JVM's requests to
// that host go (through the default proxy selector) to a local server; other hosts are reached as
// before. A request whose size is missing or outside 1..640 on either side gets 400 Bad Request, as
// the service answers; any other gets a PNG of the size asked: a plain light-green map with a red
// dot at its centre, where the request puts the centre and its marker.
package com.meldevo.standin.location;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class StaticMaps {

    private static final String HOST = "maps.googleapis.com";
    private static final Pattern SIZE = Pattern.compile("(?:^|&)size=(\\d{1,5})x(\\d{1,5})(?:&|$)");

    private static HttpServer server;
    private static ProxySelector before;

    private StaticMaps() {
    }

    /** Starts answering requests to the static maps host. */
    public static synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/maps/api/staticmap", StaticMaps::answer);
        server.start();
        before = ProxySelector.getDefault();
        Proxy proxy = new Proxy(Proxy.Type.HTTP, server.getAddress());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (HOST.equalsIgnoreCase(uri.getHost())) {
                    return Collections.singletonList(proxy);
                }
                return before != null ? before.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /** Stops the server; requests to the host are routed as before the start. */
    public static synchronized void stop() {
        if (server != null) {
            ProxySelector.setDefault(before);
            server.stop(0);
            server = null;
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        Matcher size = SIZE.matcher(query == null ? "" : query);
        boolean sized = size.find();
        int width = sized ? Integer.parseInt(size.group(1)) : 0;
        int height = sized ? Integer.parseInt(size.group(2)) : 0;
        byte[] body;
        if (width < 1 || width > 640 || height < 1 || height > 640) {
            body = "The size parameter is missing or out of range.".getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(400, body.length);
        } else {
            BufferedImage map = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = map.createGraphics();
            g.setColor(new Color(0xDCEDC8));
            g.fillRect(0, 0, width, height);
            int dot = Math.max(4, Math.min(width, height) / 6);
            g.setColor(new Color(0xE53935));
            g.fillOval((width - dot) / 2, (height - dot) / 2, dot, dot);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(map, "png", png);
            body = png.toByteArray();
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
