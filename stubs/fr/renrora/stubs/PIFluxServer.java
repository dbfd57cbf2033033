package fr.renrora.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's flux server, which can't be had here: a JDK HttpServer on
 * localhost:18080 that answers the app's requests from stubs/flux.json, read when it starts. Feeds
 * are paged by timestamp, programme dates are computed from now. Unknown paths and ids answer 404.
 */
public class PIFluxServer {

    private static final String[] ITEM_KEYS = {"id", "titre", "date", "lien", "fournisseur", "image", "site"};

    private static HttpServer server;
    private static JSONObject data;

    public static synchronized void start() throws IOException, JSONException {
        if (server != null) return;
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/flux.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("localhost", 18080), 0);
        server.createContext("/", PIFluxServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Object answer = null;
        try {
            answer = answer(exchange.getRequestURI().getPath().substring(1).split("/"));
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
        byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Object answer(String[] path) throws JSONException, ParseException {
        switch (path[0] + "/" + path.length) {
            case "actualites/3":
                return feed("actualites", data.getJSONArray("actualites"), null, path[2]);
            case "site/3":
                return feed("actualites", data.getJSONArray("actualites"), path[1], path[2]);
            case "videos/3":
                return feed("videos", data.getJSONArray("videos"), null, path[2]);
            case "sites/1":
                return data.getJSONArray("sites");
            case "article/2":
                JSONObject article = find(data.getJSONArray("actualites"), path[1]);
                return article == null ? null : new JSONObject().put("html", article.optString("html")).put("image", article.optString("image_detail"));
            case "competitions/2":
                JSONArray ligues = data.getJSONObject("ligues").optJSONArray(path[1]);
                return ligues == null ? null : new JSONObject().put("ligues", ligues);
            case "classement/3":
                JSONArray classement = data.getJSONObject("classements").optJSONArray(path[1] + "/" + path[2]);
                return classement == null ? null : new JSONObject().put("classement", classement);
            case "programmes/1":
                return new JSONObject().put("programmes", programmes());
            default:
                return null;
        }
    }

    private static JSONObject find(JSONArray items, String id) throws JSONException {
        for (int i = 0; i < items.length(); i++)
            if (items.getJSONObject(i).getString("id").equals(id))
                return items.getJSONObject(i);
        return null;
    }

    /**
     * The newest items first, at most 10: all of them for timestamp "0", else those dated before it
     * (epoch seconds). site, when given, keeps that site's items only.
     */
    private static JSONObject feed(String key, JSONArray items, String site, String timestamp) throws JSONException, ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long before = timestamp.equals("0") ? Long.MAX_VALUE : Long.parseLong(timestamp) * 1000;
        List<JSONObject> kept = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if ((site == null || site.equals(item.optString("site"))) && format.parse(item.getString("date")).getTime() < before)
                kept.add(item);
        }
        Collections.sort(kept, (a, b) -> b.optString("date").compareTo(a.optString("date")));

        JSONArray page = new JSONArray();
        for (JSONObject item : kept.subList(0, Math.min(10, kept.size()))) {
            JSONObject answer = new JSONObject();
            for (String name : ITEM_KEYS)
                if (item.has(name)) answer.put(name, item.get(name));
            page.put(answer);
        }
        return new JSONObject().put(key, page);
    }

    /**
     * Each programme dated now plus its "minutes", or today at its "heure".
     */
    private static JSONArray programmes() throws JSONException {
        JSONArray programmes = new JSONArray();
        JSONArray entries = data.getJSONArray("programmes");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            String date;
            if (entry.has("heure")) {
                date = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " " + entry.getString("heure");
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MINUTE, entry.getInt("minutes"));
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
            }
            JSONObject programme = new JSONObject(entry.toString()).put("date", date);
            programme.remove("minutes");
            programme.remove("heure");
            programmes.put(programme);
        }
        return programmes;
    }
}
