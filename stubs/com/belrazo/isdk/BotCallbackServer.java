package com.belrazo.isdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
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
 * It also answers a file's download address, GET /board/&lt;binderId&gt;/resource/&lt;id&gt;?download=1&amp;t=&lt;token&gt;,
 * with the resource's bytes (its "content") when the token is the resource's public token; a wrong token gets 401,
 * a resource the binder does not hold 404.
 */
public class BotCallbackServer {

    private static final Pattern CALLBACK = Pattern.compile("/board/([^/]+)/callback/(\\d+)");
    private static final Pattern TOKEN = Pattern.compile("token=([^;\\s]+)");
    private static final Pattern DOWNLOAD = Pattern.compile("/board/([^/]+)/resource/([^/]+)");
    private static final Pattern PUBLIC_TOKEN = Pattern.compile("[?&]t=([^&]+)");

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
                if ("GET".equals(exchange.getRequestMethod())) {
                    download(exchange);
                    return;
                }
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
        postbacks.add(new Postback(path.group(1), Long.parseLong(path.group(2)),
                IOUtils.toString(exchange.getRequestBody(), "UTF-8")));
        return 200;
    }

    /** Answers a download address with the resource's bytes, or 401 / 404 and nothing. */
    private void download(HttpExchange exchange) throws IOException {
        Matcher path = DOWNLOAD.matcher(exchange.getRequestURI().getPath());
        Matcher token = PUBLIC_TOKEN.matcher("?" + exchange.getRequestURI().getRawQuery());
        Object content = null;
        int code = 404;
        if (path.matches() && sdk.exists(path.group(2)) && path.group(1).equals(sdk.getParentId(path.group(2)))) {
            code = 401;
            Object publicToken = sdk.getProperty(path.group(2), "public_token");
            if (publicToken != null && token.find() && publicToken.equals(token.group(1))) {
                content = sdk.getProperty(path.group(2), "content");
                code = content instanceof byte[] ? 200 : 404;
            }
        }
        if (code != 200) {
            exchange.sendResponseHeaders(code, -1);
        } else {
            byte[] bytes = (byte[]) content;
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }
}
