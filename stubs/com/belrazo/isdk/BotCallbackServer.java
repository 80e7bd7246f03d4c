package com.belrazo.isdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in (not the real chat server) for the chat server's HTTP answer to a bot button's postback:
 * POST /board/&lt;binderId&gt;/callback/&lt;sequence&gt;, served on this machine (localhost) at a port it picks.
 * It takes a postback whose cookie carries the signed-in user's session token ("token=..."), records it and answers
 * 200; a wrong or missing token gets 401, any other request 404.
 */
public class BotCallbackServer {

    private static final Pattern CALLBACK = Pattern.compile("/board/([^/]+)/callback/(\\d+)");
    private static final Pattern TOKEN = Pattern.compile("token=([^;\\s]+)");

    /** One postback taken: the binder, the feed's sequence and the JSON body. */
    public static class Postback {
        public final String binderId;
        public final long sequence;
        public final String body;

        Postback(String binderId, long sequence, String body) {
            this.binderId = binderId;
            this.sequence = sequence;
            this.body = body;
        }
    }

    private final MxBinderSdk sdk;
    private final List<Postback> postbacks = Collections.synchronizedList(new ArrayList<Postback>());
    private HttpServer server;

    public BotCallbackServer(MxBinderSdk sdk) {
        this.sdk = sdk;
    }

    /** Starts answering on localhost at a free port; returns the server's url ("http://localhost:port"). */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(answer(exchange), -1);
                exchange.close();
            }
        });
        server.start();
        return "http://localhost:" + server.getAddress().getPort();
    }

    /** Stops answering. */
    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The postbacks taken, oldest first. */
    public List<Postback> getPostbacks() {
        synchronized (postbacks) {
            return new ArrayList<>(postbacks);
        }
    }

    private int answer(HttpExchange exchange) throws IOException {
        Matcher path = CALLBACK.matcher(exchange.getRequestURI().getPath());
        if (!"POST".equals(exchange.getRequestMethod()) || !path.matches()) {
            return 404;
        }
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        Matcher token = TOKEN.matcher(cookie == null ? "" : cookie);
        if (sdk.getSessionToken() == null || !token.find() || !sdk.getSessionToken().equals(token.group(1))) {
            return 401;
        }
        postbacks.add(new Postback(path.group(1), Long.parseLong(path.group(2)), read(exchange.getRequestBody())));
        return 200;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
