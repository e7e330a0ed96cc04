/*
 * Stand-in for the ad network's servers: a small HTTP server on 127.0.0.1 for the example and
 * the tests. It holds no ads of its own: it answers each address with the answer it was given
 * for that address, serves the media files it was given, and keeps every request it received.
 * Point the SDK at it with System.setProperty(Url.SERVER_PROPERTY, server.getBaseUrl()).
 */
package com.selmefen.sdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AdServerStandIn {

    /** One request as it arrived. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + " " + body;
        }
    }

    private static final class Answer {
        final int status;
        final String type;
        final byte[] content;

        Answer(int status, String type, byte[] content) {
            this.status = status;
            this.type = type;
            this.content = content;
        }
    }

    private final HttpServer server;
    private final Map<String, Answer> answers = new ConcurrentHashMap<>();
    private final List<Request> requests = new ArrayList<>();

    private AdServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on a free loopback port. */
    public static AdServerStandIn start() throws IOException {
        AdServerStandIn standIn = new AdServerStandIn();
        standIn.server.start();
        return standIn;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Answers every request to path (such as "/abs") with this text. The path "*" answers
     * every path that has no answer of its own.
     */
    public void answer(String path, String body) {
        answer(path, 200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers every request to path with this status, content type and content. */
    public void answer(String path, int status, String type, byte[] content) {
        answers.put(path, new Answer(status, type, content));
    }

    /** The requests received so far, oldest first. */
    public List<Request> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The requests received so far for one path. */
    public List<Request> getRequests(String path) {
        List<Request> found = new ArrayList<>();
        for (Request request : getRequests()) {
            if (request.path.equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        String path = exchange.getRequestURI().getPath();
        synchronized (requests) {
            requests.add(new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
                    body.toString(StandardCharsets.UTF_8)));
        }
        Answer answer = answers.get(path);
        if (answer == null) {
            answer = answers.get("*");
        }
        if (answer == null) {
            answer = new Answer(404, "text/plain", new byte[0]);
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.content.length == 0 ? -1 : answer.content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.content);
        }
    }
}
