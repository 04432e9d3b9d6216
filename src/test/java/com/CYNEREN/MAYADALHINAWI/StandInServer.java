package com.CYNEREN.MAYADALHINAWI;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the remote servers of Audio145951's tracks (its arrays name them), for runs and
 * tests: on 127.0.0.1:47613 it serves the RSS feed, the feed's file (a copy of an asset tone), and
 * the live stream's station status page (7.html, a web page). Anything else is 404. AppHost
 * starts it once per JVM; it stops when the JVM ends.
 */
final class StandInServer {
    static final String BASE = "http://127.0.0.1:47613";
    static final String TONE = "src/main/assets/Audio145951/playlist_608572_608504_145951/tone_a.wav";
    static final String FEED = "<?xml version=\"1.0\"?><rss><channel><title>Tone Feed</title>"
        + "<item><title>Tone A again</title><author>The Tones</author><pubDate>Tue, 10 Jun 2003"
        + " 04:00:00 GMT</pubDate><description>A copy of tone A</description><enclosure url=\""
        + BASE + "/tone_a.wav\"/></item>"
        + "<item><title>Notes, no file</title></item>"
        + "<item><title>Missing tone</title><description>A file the server does not have"
        + "</description><enclosure url=\"" + BASE + "/missing.wav\"/></item>"
        + "</channel></rss>";
    static final String STATUS = "<html><body>12,1,30,100,10,128,Tone A, live</body></html>";

    private static HttpServer server;

    private StandInServer() {
    }

    static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 47613), 0);
            serve("/feed.xml", "application/rss+xml", FEED.getBytes("UTF-8"));
            serve("/tone_a.wav", "audio/wav", Files.readAllBytes(Paths.get(TONE)));
            serve("/7.html", "text/html", STATUS.getBytes("UTF-8"));
            server.start();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> server.stop(0)));
        } catch (BindException e) {
            // Another test sandbox of this JVM serves the port already.
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void serve(String path, String type, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }
}
