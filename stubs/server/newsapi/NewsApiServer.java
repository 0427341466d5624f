/*
 * Every request goes through handle, which serves image and article paths even while failing and
 * answers 500 to everything else while failing. Otherwise it parses the query and dispatches
 * register, feed or search as a 200 JSON reply, or gives 404 for other paths. Issued tokens and
 * per-reader feed positions (keyed by token, category and city) are touched only in synchronized
 * methods, and reset clears both. feed serves FEED_COUNT matches from the reader's saved position,
 * and toNews adds 100000 to the id per pass. For example, with 3 matching items the fourth one
 * served is the first again, with its id plus 100000.
 */
package newsapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the news open API server, which can't be had here. It listens on loopback and
 * serves the data it ships (news-data.json): it issues access tokens and refuses unknown ones with
 * ret 1 (a request without a token is served as a guest); each category's feed gives the next
 * unseen items of that category, for the local category those of the requested city, starting over
 * with fresh ids once all were seen; search finds titles containing the keyword, paged by offset,
 * search_type 1 giving videos only. Items link to images and article pages served here too.
 * The app is pointed at it through the system property duonews.base_url.
 */
public final class NewsApiServer {
    public static final int FEED_COUNT = 5;
    public static final int SEARCH_COUNT = 5;
    private static NewsApiServer shared;

    private final HttpServer server;
    private final String baseUrl;
    private final List<JsonObject> items = new ArrayList<>();
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, Integer> served = new HashMap<>();
    private final byte[] image;
    private volatile boolean failing;

    private NewsApiServer() throws IOException {
        try (InputStream in = NewsApiServer.class.getResourceAsStream("news-data.json");
             InputStream png = NewsApiServer.class.getResourceAsStream("image.png")) {
            JsonObject data = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            for (JsonElement item : data.getAsJsonArray("items")) {
                items.add(item.getAsJsonObject());
            }
            image = png.readAllBytes();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server once per JVM and points the app's base URL at it. */
    public static synchronized NewsApiServer start() throws IOException {
        if (shared == null) {
            shared = new NewsApiServer();
        }
        System.setProperty("duonews.base_url", shared.baseUrl);
        return shared;
    }

    /** While failing, every API call answers HTTP 500, as an unreachable or broken server would. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /** Forgets the issued tokens and what each reader has seen, as a restarted server would. */
    public synchronized void reset() {
        tokens.clear();
        served.clear();
        failing = false;
    }

    public synchronized int issuedTokens() {
        return tokens.size();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/image/")) {
                reply(exchange, 200, "image/png", image);
            } else if (path.startsWith("/article/")) {
                reply(exchange, 200, "text/html; charset=utf-8", article(path.substring(9)));
            } else if (failing) {
                reply(exchange, 500, "text/plain", new byte[0]);
            } else {
                Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
                JsonObject answer;
                if (path.equals("/access_token/register/wap/v1/")) {
                    answer = register();
                } else if (!knownToken(params.get("access_token"))) {
                    answer = new JsonObject();
                    answer.addProperty("ret", 1);
                    answer.add("data", new JsonArray());
                } else if (path.equals("/data/stream/v3/")) {
                    answer = feed(params);
                } else if (path.equals("/data/stream/search/v1/")) {
                    answer = search(params);
                } else {
                    reply(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                reply(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private synchronized JsonObject register() {
        String token = "token-" + (tokens.size() + 1) + "-" + Long.toHexString(System.nanoTime());
        tokens.add(token);
        JsonObject data = new JsonObject();
        data.addProperty("access_token", token);
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", 0);
        answer.add("data", data);
        return answer;
    }

    private synchronized boolean knownToken(String token) {
        return token == null || token.isEmpty() || tokens.contains(token);
    }

    private synchronized JsonObject feed(Map<String, String> params) {
        String category = params.getOrDefault("category", "");
        String city = params.get("city");
        List<JsonObject> feed = new ArrayList<>();
        for (JsonObject item : items) {
            if (item.get("category").getAsString().equals(category)
                    && (!item.has("city") || item.get("city").getAsString().equals(city))) {
                feed.add(item);
            }
        }
        JsonArray list = new JsonArray();
        String reader = params.get("access_token") + "|" + category + "|" + city;
        int next = served.getOrDefault(reader, 0);
        for (int i = 0; i < FEED_COUNT && !feed.isEmpty(); i++, next++) {
            // Once every item was seen the feed starts over, each round with ids of its own.
            list.add(toNews(feed.get(next % feed.size()), next / feed.size()));
        }
        served.put(reader, next);
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", 0);
        answer.add("data", list);
        answer.addProperty("next_id", System.currentTimeMillis() / 1000);
        return answer;
    }

    private JsonObject search(Map<String, String> params) {
        String keyword = params.getOrDefault("keyword", "");
        boolean videoOnly = "1".equals(params.get("search_type"));
        int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
        JsonArray list = new JsonArray();
        int found = 0;
        for (JsonObject item : items) {
            if (!keyword.isEmpty() && item.get("title").getAsString().contains(keyword)
                    && (!videoOnly || item.has("video")) && found++ >= offset && list.size() < SEARCH_COUNT) {
                JsonObject news = toNews(item, 0);
                JsonObject result = new JsonObject();
                for (String key : new String[]{"title", "source", "comment_count", "publish_time", "has_video", "article_url", "share_url"}) {
                    result.add(key, news.get(key));
                }
                list.add(result);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", 0);
        answer.add("data", list);
        return answer;
    }

    private JsonObject toNews(JsonObject item, int round) {
        long id = item.get("id").getAsLong() + round * 100000L;
        boolean video = item.has("video");
        JsonObject news = new JsonObject();
        news.addProperty("id", id);
        news.addProperty("title", item.get("title").getAsString());
        if (item.has("label")) {
            news.addProperty("label", item.get("label").getAsString());
        }
        news.addProperty("source", item.get("source").getAsString());
        news.addProperty("comment_count", item.get("comments").getAsInt());
        news.addProperty("publish_time", System.currentTimeMillis() / 1000 - item.get("age").getAsLong());
        news.addProperty("image_type", item.get("image_type").getAsInt());
        JsonArray images = new JsonArray();
        for (int i = 0; i < item.get("images").getAsInt(); i++) {
            JsonObject image = new JsonObject();
            image.addProperty("url", baseUrl + "image/" + id + "_" + i + ".png");
            images.add(image);
        }
        news.add("images", images);
        news.addProperty("has_video", video);
        news.addProperty("duration", video ? item.get("duration").getAsInt() : 0);
        news.addProperty("watch_count", video ? item.get("watch").getAsInt() : 0);
        news.addProperty("article_url", baseUrl + "article/" + item.get("id").getAsLong());
        news.addProperty("share_url", baseUrl + "article/" + item.get("id").getAsLong() + "?share=1");
        JsonObject author = new JsonObject();
        author.addProperty("name", item.get("source").getAsString());
        author.addProperty("avatar_url", baseUrl + "image/avatar_" + item.get("id").getAsLong() + ".png");
        author.addProperty("follower_count", item.has("followers") ? item.get("followers").getAsInt() : 0);
        news.add("author", author);
        return news;
    }

    private byte[] article(String id) {
        for (JsonObject item : items) {
            if (item.get("id").getAsString().equals(id)) {
                String title = item.get("title").getAsString();
                return ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>"
                        + item.get("source").getAsString() + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            }
        }
        return "<html><head><title>404</title></head><body>404</body></html>".getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
