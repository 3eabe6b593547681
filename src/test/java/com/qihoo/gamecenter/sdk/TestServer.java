/*
 * Test helper that binds an HTTP server to a free loopback port. It answers each request from the
 * answers map, keyed by path, and records the last request line for assertions. The static await
 * lets a test wait for work that runs on background threads and then posts back to the Robolectric
 * main looper.
 */
package com.qihoo.gamecenter.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** A local HTTP server on 127.0.0.1 that answers each path with the text a test gives it. */
public class TestServer {
    public final Map<String, String> answers = new HashMap<String, String>();
    /**
     * Written on the server thread and read by the test thread; it holds the URI plus " body" when
     * the request had a body.
     */
    public volatile String lastRequest;
    private final HttpServer server;

    public TestServer() throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back; a backlog of 0 uses the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The "\\A" delimiter makes the Scanner return the whole body as one token; an empty
            // body yields no token, so only the URI is kept.
            Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            lastRequest = exchange.getRequestURI() + (body.hasNext() ? " " + body.next() : "");
            // Only the path is looked up, so query strings do not affect which answer is chosen.
            String answer = answers.get(exchange.getRequestURI().getPath());
            byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
            // An unmapped path gets status 500 with no body. A length of -1 tells HttpExchange
            // there is no body, which also applies to an empty mapped answer sent with 200.
            exchange.sendResponseHeaders(answer == null ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // 250 rounds with a 20 ms sleep each give the five-second limit. Idling the main looper
        // before every check lets callbacks that were posted to it run first.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
