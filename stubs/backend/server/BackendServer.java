/*
 * Stand-in for the app's servers, which cannot be reached here: its backend (configs, playlists,
 * ranking, new songs, radio, play and favourite counts), SoundCloud's v2 API (search, resolve,
 * transcodings), the S3 bucket with its Cognito guest sign-in, Firebase Remote Config's values,
 * and the artwork and audio files. It answers on 127.0.0.1 from data.json beside it, computing
 * each answer from the data and the request; "{base}" in the data stands for its own address.
 * Audio is a short generated WAV tone and artwork a generated one-colour PNG.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {

    public static final File DATA = new File("stubs/backend/server/data.json");
    private static final String API = "/api/v2xyz";
    private static final int SAMPLE_RATE = 8000;

    private final HttpServer http;
    private final JsonObject data;
    /** Every request as "METHOD path?query", in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Seconds of audio each WAV holds. */
    public volatile double audioSeconds = 30;

    private BackendServer(JsonObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static BackendServer start(File dataFile) throws IOException {
        String json = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        return new BackendServer(JsonParser.parseString(json).getAsJsonObject());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public JsonObject configs() {
        return data.getAsJsonObject("configs");
    }

    public JsonObject remoteConfig() {
        return data.getAsJsonObject("remote_config");
    }

    public JsonObject song(int id) {
        for (JsonElement song : data.getAsJsonArray("songs")) {
            if (song.getAsJsonObject().get("id").getAsInt() == id) return song.getAsJsonObject();
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        Map<String, String> params = params(query);
        try {
            Object answer = answer(exchange, path, params);
            if (answer == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof byte[]) {
                send(exchange, 200, path.endsWith(".png") ? "image/png" : "audio/wav", (byte[]) answer);
            } else {
                String json = new Gson().toJson((JsonElement) answer).replace("{base}", url());
                send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
        if (target != null) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            return cognito(target, JsonParser.parseString(body).getAsJsonObject());
        }
        int appId = configs().get("id").getAsInt();
        Matcher m;
        if (path.equals(API + "/app/" + appId + "/config-fuckoff")) return configs();
        if (path.equals(API + "/app/" + appId)) {
            JsonObject model = new JsonObject();
            model.add("feature_playlists", playlists(1));
            model.add("genres_playlists", playlists(0));
            return model;
        }
        if (path.equals(API + "/app/" + appId + "/ranking")) {
            return page("tracks", sorted(Comparator.comparingInt(s -> s.get("today_rank").getAsInt())), params);
        }
        if (path.equals(API + "/app/" + appId + "/best")) {
            return page("tracks", sorted(Comparator.comparingInt(s -> -s.get("favoritings_count").getAsInt())), params);
        }
        if (path.equals(API + "/app/" + appId + "/new-new")) {
            return page("tracks", sorted(Comparator.comparing((JsonObject s) -> s.get("created_at").getAsString()).reversed()), params);
        }
        if (path.equals(API + "/app/" + appId + "/radio")) return page("stations", list(data.getAsJsonArray("stations")), params);
        if ((m = Pattern.compile(API + "/playlist/(\\d+)").matcher(path)).matches()) {
            int playlistId = Integer.parseInt(m.group(1));
            List<JsonObject> songs = new ArrayList<>();
            for (JsonObject song : list(data.getAsJsonArray("songs"))) {
                if (song.get("playlist_id").getAsInt() == playlistId) songs.add(song);
            }
            return page("tracks", songs, params);
        }
        if ((m = Pattern.compile(API + "/ranking/(\\d+)/increase-(play|favorite)-count").matcher(path)).matches()
                && exchange.getRequestMethod().equals("PUT")) {
            JsonObject song = song(Integer.parseInt(m.group(1)));
            if (song == null) return null;
            String key = m.group(2).equals("play") ? "playback_count" : "favoritings_count";
            song.addProperty(key, song.get(key).getAsInt() + 1);
            JsonObject res = new JsonObject();
            res.addProperty("status", "success");
            return res;
        }
        if (path.equals("/search/tracks")) {
            String q = params.getOrDefault("q", "").toLowerCase(Locale.ROOT);
            JsonArray found = new JsonArray();
            for (JsonObject song : list(data.getAsJsonArray("songs"))) {
                // Search here is only a case-insensitive substring match on the title, unlike
                // SoundCloud's own search, which also matches other track fields and ranks the
                // results.
                if (song.get("title").getAsString().toLowerCase(Locale.ROOT).contains(q)) found.add(scTrack(song));
            }
            return page("collection", list(found), params);
        }
        if ((m = Pattern.compile("/tracks/soundcloud:tracks:(\\d+)").matcher(path)).matches()) {
            JsonObject song = songByScId(Long.parseLong(m.group(1)));
            return song == null ? null : scTrack(song);
        }
        // This is served with or without a client_id, whereas SoundCloud's v2 API refuses requests
        // that lack one.
        if ((m = Pattern.compile("/media/soundcloud:tracks:(\\d+)/progressive").matcher(path)).matches()) {
            if (songByScId(Long.parseLong(m.group(1))) == null) return null;
            JsonObject stream = new JsonObject();
            stream.addProperty("url", "{base}/audio/" + m.group(1) + ".wav");
            return stream;
        }
        if (path.equals("/remote-config")) return remoteConfig();
        if ((m = Pattern.compile("/audio/([\\w-]+)\\.wav").matcher(path)).matches()) return wav(m.group(1).hashCode());
        if ((m = Pattern.compile("/art/([\\w-]+)\\.png").matcher(path)).matches()) return png(m.group(1).split("-")[0].hashCode());
        // An S3 object, path-style: /<bucket>/<song id>, whatever the signature.
        if ((m = Pattern.compile("/[\\w.-]+/(\\d+)").matcher(path)).matches()) {
            return song(Integer.parseInt(m.group(1))) == null ? null : wav(m.group(1).hashCode());
        }
        return null;
    }

    /** Cognito's guest sign-in: a new identity in the pool, then short-lived made-up credentials for it. */
    private JsonObject cognito(String target, JsonObject request) {
        JsonObject answer = new JsonObject();
        if (target.endsWith("GetId")) {
            // Any pool id is accepted, and the new identity just reuses its region prefix; real
            // Cognito rejects a pool that does not exist.
            answer.addProperty("IdentityId", request.get("IdentityPoolId").getAsString().split(":")[0] + ":" + UUID.randomUUID());
        } else {
            answer.add("IdentityId", request.get("IdentityId"));
            JsonObject credentials = new JsonObject();
            // These credentials are random and nothing here ever checks them, while AWS verifies
            // real Cognito credentials when they are used.
            credentials.addProperty("AccessKeyId", "ASIA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase(Locale.ROOT));
            credentials.addProperty("SecretKey", UUID.randomUUID().toString());
            credentials.addProperty("SessionToken", UUID.randomUUID().toString());
            credentials.addProperty("Expiration", System.currentTimeMillis() / 1000 + 3600);
            answer.add("Credentials", credentials);
        }
        return answer;
    }

    private JsonObject songByScId(long scId) {
        for (JsonObject song : list(data.getAsJsonArray("songs"))) {
            if (song.get("track_sc_id").getAsLong() == scId) return song;
        }
        return null;
    }

    /** A song as SoundCloud's v2 API shows it: hls, then progressive, unless the song lists its protocols. */
    private JsonObject scTrack(JsonObject song) {
        JsonObject track = new JsonObject();
        long scId = song.get("track_sc_id").getAsLong();
        track.addProperty("id", scId);
        for (String key : new String[]{"title", "artwork_url", "favoritings_count", "playback_count"}) {
            track.add(key, song.get(key));
        }
        JsonArray transcodings = new JsonArray();
        JsonArray protocols = song.has("protocols") ? song.getAsJsonArray("protocols") : new Gson().toJsonTree(new String[]{"hls", "progressive"}).getAsJsonArray();
        for (JsonElement element : protocols) {
            String protocol = element.getAsString();
            JsonObject transcoding = new JsonObject();
            // Each transcoding carries only a url, while SoundCloud's transcodings also describe
            // their format and protocol.
            transcoding.addProperty("url", "https://api-v2.soundcloud.com/media/soundcloud:tracks:" + scId + "/" + protocol);
            transcodings.add(transcoding);
        }
        JsonObject media = new JsonObject();
        media.add("transcodings", transcodings);
        track.add("media", media);
        return track;
    }

    private JsonArray playlists(int featured) {
        JsonArray result = new JsonArray();
        for (JsonObject playlist : list(data.getAsJsonArray("playlists"))) {
            if (playlist.get("is_featured").getAsInt() == featured) result.add(playlist);
        }
        return result;
    }

    private List<JsonObject> sorted(Comparator<JsonObject> order) {
        List<JsonObject> songs = list(data.getAsJsonArray("songs"));
        songs.sort(order);
        return songs;
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement item : array) items.add(item.getAsJsonObject());
        return items;
    }

    /** The limit/offset slice of items under key. */
    private static JsonObject page(String key, List<JsonObject> items, Map<String, String> params) {
        int offset = Math.min(Integer.parseInt(params.getOrDefault("offset", "0")), items.size());
        int limit = Integer.parseInt(params.getOrDefault("limit", "20"));
        JsonArray slice = new JsonArray();
        for (JsonObject item : items.subList(offset, Math.min(items.size(), offset + limit))) slice.add(item);
        JsonObject model = new JsonObject();
        model.add(key, slice);
        return model;
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    /** 16-bit mono PCM WAV of a sine tone whose pitch follows seed. */
    private byte[] wav(int seed) {
        int samples = (int) (SAMPLE_RATE * audioSeconds);
        double frequency = 220 + Math.floorMod(seed, 440);
        ByteBuffer buffer = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        buffer.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        buffer.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            buffer.putShort((short) (8000 * Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE)));
        }
        return buffer.array();
    }

    /** A 100x100 PNG of one colour chosen by seed. */
    private static byte[] png(int seed) throws IOException {
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (seed & 0xBFBFBF);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 100; x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
