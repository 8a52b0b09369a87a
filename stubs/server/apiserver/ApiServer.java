/*
 * Loads every JSON file of the data folder into memory once in start(), then answers each request
 * on daemon threads through handle(), which routes it, logs it and writes the reply. route()
 * serves media by name, answers 404 for anything outside /v1/, and otherwise splits the rest of
 * the path into URL-decoded segments that pick a handler. Each JSON answer is deep-copied before
 * its placeholders are filled in, so the stored data keeps its placeholders for later requests. A
 * handler that throws gives a 500 whose body is the exception text, and user() is synchronized
 * because requests run concurrently.
 */
package apiserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.LongNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's HTTP API (the server that {@code an_player_api} names). It serves, under
 * /v1/, what the app's Retrofit interfaces call, from the JSON files of a data folder read at start:
 * applications.json, feeds.json, artwork.json, media.json and stations/ID/*.json (station, channels,
 * layout, schedule, news, social, smartnews, ads, topic, galleries). Users live in memory. String values
 * "{{base}}..." get the address the client used, "{{now-26h}}" (m, h or d) the epoch millis of that time.
 * Media named in media.json is served under /media/ as a PNG or a tone WAV that the server writes
 * itself; other media paths answer 404.
 * Each request is printed to stdout (with the Accept-User header the app sent) and kept for getRequests().
 */
public class ApiServer {

    /** The port of {@code an_player_api}. */
    public static final int DEFAULT_PORT = 8765;
    private static final int DEFAULT_PAGE_SIZE = 30;
    private static final Pattern NOW = Pattern.compile("\\{\\{now([+-]\\d+)([mhd])\\}\\}");

    private final ObjectMapper mapper = new ObjectMapper();
    private final File dataDir;
    private final Map<String, Map<String, JsonNode>> stations = new HashMap<>();
    private final Map<String, JsonNode> files = new HashMap<>();
    private final Map<String, ObjectNode> users = new LinkedHashMap<>();
    private final AtomicInteger nextUser = new AtomicInteger(1);
    /** "{{now...}}" counts from the start, so the same data item has the same time in every answer. */
    private final long startedAt = System.currentTimeMillis();
    /** Each request as "METHOD path Accept-User" (the header as the app sent it, "" if none), in order. */
    private final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    private HttpServer http;

    private ApiServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Usage: ApiServer [port [dataFolder]]; defaults: DEFAULT_PORT, stubs/data. */
    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT,
                new File(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("API at http://127.0.0.1:" + server.getPort() + "/v1/");
    }

    /** Reads the data folder and serves it on 127.0.0.1:port (0: a free port). */
    public static ApiServer start(int port, File dataDir) throws IOException {
        ApiServer server = new ApiServer(dataDir);
        server.load();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::handle);
        server.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The requests so far, each as "METHOD path Accept-User". */
    public List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        http.stop(0);
    }

    private void load() throws IOException {
        for (String name : new String[]{"applications", "feeds", "artwork", "media"}) {
            File f = new File(dataDir, name + ".json");
            files.put(name, f.isFile() ? mapper.readTree(f) : mapper.createObjectNode());
        }
        File[] dirs = new File(dataDir, "stations").listFiles(File::isDirectory);
        for (File dir : dirs == null ? new File[0] : dirs) {
            Map<String, JsonNode> station = new HashMap<>();
            File[] jsons = dir.listFiles((d, n) -> n.endsWith(".json"));
            for (File f : jsons == null ? new File[0] : jsons) {
                station.put(f.getName().replace(".json", ""), mapper.readTree(f));
            }
            stations.put(dir.getName(), station);
        }
    }

    /** A reply: status, content type and body (null: no body). */
    private static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        Reply reply;
        try {
            reply = route(ex, path, query == null ? "" : query);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        String user = ex.getRequestHeaders().getFirst("Accept-User");
        requests.add(ex.getRequestMethod() + " " + path + " " + (user == null ? "" : user));
        System.out.println(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + " -> " + reply.status
                + (user == null || user.isEmpty() ? "" : " (Accept-User " + user + ")"));
        if (reply.type != null) {
            ex.getResponseHeaders().set("Content-Type", reply.type);
        }
        boolean noBody = reply.body == null || ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private Reply route(HttpExchange ex, String path, String query) throws IOException {
        Map<String, List<String>> q = params(query);
        String method = ex.getRequestMethod();
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "localhost:" + getPort()) + "/";
        if (path.startsWith("/media/")) {
            return media(path.substring("/media/".length()));
        }
        if (!path.startsWith("/v1/")) {
            return notFound();
        }
        String[] s = path.substring(4).split("/");
        for (int i = 0; i < s.length; i++) {
            s[i] = URLDecoder.decode(s[i], "UTF-8");
        }
        JsonNode body = method.equals("POST") ? readBody(ex) : null;
        JsonNode out;
        switch (s[0]) {
            case "swagger":
                out = mapper.createObjectNode();
                break;
            case "stations":
                out = s.length > 1 ? station(s, q) : null;
                break;
            case "applications":
                out = s.length == 2 ? application(s[1]) : null;
                break;
            case "users":
                if (s.length == 2 && s[1].equals("payfone")) {
                    return users.containsKey(ex.getRequestHeaders().getFirst("Accept-User")) ? noContent() : notFound();
                }
                out = s.length == 2 ? user(s[1], body) : null;
                break;
            case "streams":
                out = s.length == 3 && s[2].equals("token") && findStream(s[1]) != null
                        ? mapper.createObjectNode().put("streamId", s[1]).put("token", UUID.randomUUID().toString()) : null;
                break;
            case "ctl":
                return s.length == 2 && s[1].equals("calls") && body != null && stations.containsKey(body.path("stationId").asText())
                        && (!body.hasNonNull("streamId") || findStream(body.get("streamId").asText()) != null)
                        ? noContent() : notFound();
            case "ads":
                out = s.length == 2 && s[1].equals("tag") && findStream(first(q, "entryId")) != null
                        ? mapper.getNodeFactory().booleanNode(true) : null;
                break;
            case "artwork":
                out = files.get("artwork").get(String.valueOf(first(q, "name")));
                if (out == null) {
                    return noContent();
                }
                break;
            case "facebook":
            case "twitter":
                out = s.length == 3 && s[2].equals("feed") ? files.get("feeds").path(s[0]).get(s[1]) : null;
                break;
            case "rss":
                out = files.get("feeds").path("rss").get(String.valueOf(first(q, "url")));
                break;
            default:
                out = null;
        }
        return out == null ? notFound() : json(resolve(out.deepCopy(), base));
    }

    private JsonNode station(String[] s, Map<String, List<String>> q) {
        Map<String, JsonNode> st = stations.get(s[1]);
        if (st == null) {
            return null;
        }
        if (s.length == 2) {
            return st.get("station");
        }
        String part = s[2];
        if (part.equals("channels")) {
            ArrayNode channels = (ArrayNode) st.getOrDefault("channels", mapper.createArrayNode());
            String quality = first(q, "quality");
            if (s.length == 3) {
                ArrayNode all = mapper.createArrayNode();
                channels.forEach(c -> all.add(page(c, quality, 0, DEFAULT_PAGE_SIZE)));
                return all;
            }
            for (JsonNode c : channels) {
                if (c.path("id").asText().equals(s[3]) && s.length == 4) {
                    String page = first(q, "page");
                    String size = first(q, "size");
                    return page(c, quality, page == null ? 0 : Integer.parseInt(page),
                            size == null ? DEFAULT_PAGE_SIZE : Integer.parseInt(size));
                }
            }
            return null;
        }
        if (s.length == 4 && part.equals("galleries")) {
            return null;
        }
        if (s.length == 5 && part.equals("galleries") && s[4].equals("photos")) {
            for (JsonNode g : st.getOrDefault("galleries", mapper.createArrayNode())) {
                if (g.path("id").asText().equals(s[3])) {
                    return g.path("photos");
                }
            }
            return null;
        }
        if (s.length != 3) {
            return null;
        }
        switch (part) {
            case "schedule-table":
                return scheduleTable(st.get("schedule"), first(q, "startDate"), first(q, "endDate"), first(q, "timezone"));
            case "schedule":
                return st.containsKey("schedule")
                        ? mapper.createObjectNode().put("stationId", s[1]).set("programs", st.get("schedule")) : null;
            case "news":
                ArrayNode news = mapper.createArrayNode();
                List<String> networks = q.get("networks");
                for (JsonNode n : st.getOrDefault("news", mapper.createArrayNode())) {
                    if (networks == null || networks.contains(n.path("network").asText())) {
                        news.add(n);
                    }
                }
                return news;
            case "galleries":
                ArrayNode galleries = mapper.createArrayNode();
                for (JsonNode g : st.getOrDefault("galleries", mapper.createArrayNode())) {
                    ObjectNode copy = g.deepCopy();
                    copy.remove("photos");
                    galleries.add(copy.put("photoCount", g.path("photos").size()));
                }
                return galleries;
            case "dayTopic":
                return st.get("topic");
            case "social":
            case "smartnews":
                return st.getOrDefault(part, mapper.createArrayNode());
            case "layout":
            case "ads":
                return st.get(part);
            default:
                return null;
        }
    }

    /** The channel with one page of its streams, the count of all of them and the quality asked. */
    private JsonNode page(JsonNode channel, String quality, int page, int size) {
        ObjectNode c = channel.deepCopy();
        JsonNode streams = channel.path("streams");
        ArrayNode slice = c.putArray("streams");
        for (int i = page * size; i < Math.min(streams.size(), (page + 1) * size); i++) {
            slice.add(streams.get(i));
        }
        c.put("streamCount", streams.size());
        if (quality != null) {
            c.put("quality", quality);
        }
        return c;
    }

    /**
     * The weekly programs (days MON..SUN, all days when absent; start and end HH:mm) laid out on each
     * day from startDate to endDate (yyyy-MM-dd, default today and tomorrow) in the time zone given.
     */
    private JsonNode scheduleTable(JsonNode programs, String startDate, String endDate, String timezone) {
        if (programs == null) {
            return null;
        }
        ZoneId zone = ZoneId.of(timezone == null ? "UTC" : timezone);
        LocalDate from = startDate == null ? LocalDate.now(zone) : LocalDate.parse(startDate);
        LocalDate to = endDate == null ? from.plusDays(1) : LocalDate.parse(endDate);
        List<ObjectNode> table = new ArrayList<>();
        for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
            String dayName = day.getDayOfWeek().name().substring(0, 3);
            for (JsonNode p : programs) {
                JsonNode days = p.path("days");
                if (days.isArray() && !days.toString().contains("\"" + dayName + "\"")) {
                    continue;
                }
                ZonedDateTime start = day.atTime(LocalTime.parse(p.path("start").asText())).atZone(zone);
                ZonedDateTime end = day.atTime(LocalTime.parse(p.path("end").asText())).atZone(zone);
                if (!end.isAfter(start)) {
                    end = end.plusDays(1);
                }
                ObjectNode row = p.deepCopy();
                row.remove(Arrays.asList("days", "start", "end"));
                row.put("startTime", start.toInstant().toEpochMilli()).put("endTime", end.toInstant().toEpochMilli());
                table.add(row);
            }
        }
        table.sort((a, b) -> Long.compare(a.path("startTime").asLong(), b.path("startTime").asLong()));
        return mapper.createArrayNode().addAll(table);
    }

    /** The application with its station ids replaced by the stations. */
    private JsonNode application(String id) {
        for (JsonNode app : files.get("applications")) {
            if (app.path("id").asText().equals(id)) {
                ObjectNode copy = app.deepCopy();
                ArrayNode list = copy.putArray("stations");
                for (JsonNode stationId : app.path("stations")) {
                    Map<String, JsonNode> st = stations.get(stationId.asText());
                    if (st != null && st.get("station") != null) {
                        list.add(st.get("station"));
                    }
                }
                return copy;
            }
        }
        return null;
    }

    /** users/anonymous registers a new id; users/profile stores the fields of a known user; users/{id}. */
    private synchronized JsonNode user(String what, JsonNode body) {
        if (what.equals("anonymous") && body != null) {
            String id = "user-" + nextUser.getAndIncrement();
            ObjectNode profile = mapper.createObjectNode().put("id", id);
            users.put(id, profile);
            return profile;
        }
        if (what.equals("profile") && body != null) {
            ObjectNode profile = users.get(body.path("id").asText());
            return profile == null ? null : profile.setAll((ObjectNode) body);
        }
        return body == null ? users.get(what) : null;
    }

    private JsonNode findStream(String id) {
        for (Map<String, JsonNode> st : stations.values()) {
            for (JsonNode c : st.getOrDefault("channels", mapper.createArrayNode())) {
                for (JsonNode stream : c.path("streams")) {
                    if (stream.path("id").asText().equals(id)) {
                        return stream;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The media that media.json names: {"color": "RRGGBB", "size"} a square PNG of that colour,
     * {"seconds", "hz"} a mono 8 kHz 8-bit WAV tone.
     */
    private Reply media(String name) throws IOException {
        JsonNode m = files.get("media").get(name);
        if (m == null) {
            return notFound();
        }
        if (m.has("color")) {
            int size = m.path("size").asInt(64);
            BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(Integer.parseInt(m.path("color").asText(), 16)));
            g.fillRect(0, 0, size, size);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new Reply(200, "image/png", png.toByteArray());
        }
        int rate = 8000;
        int n = rate * m.path("seconds").asInt(1);
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        wav.write("RIFF".getBytes(), 0, 4);
        le(wav, 36 + n, 4);
        wav.write("WAVEfmt ".getBytes(), 0, 8);
        le(wav, 16, 4);
        le(wav, 1, 2);
        le(wav, 1, 2);
        le(wav, rate, 4);
        le(wav, rate, 4);
        le(wav, 1, 2);
        le(wav, 8, 2);
        wav.write("data".getBytes(), 0, 4);
        le(wav, n, 4);
        double hz = m.path("hz").asDouble(440);
        for (int i = 0; i < n; i++) {
            wav.write((int) (128 + 60 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return new Reply(200, "audio/wav", wav.toByteArray());
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i));
        }
    }

    /** Puts the base address into "{{base}}" strings and times from the start into "{{now-Nh}}" strings. */
    private JsonNode resolve(JsonNode node, String base) {
        if (node.isTextual()) {
            String text = node.asText();
            Matcher m = NOW.matcher(text);
            if (m.matches()) {
                long unit = m.group(2).equals("m") ? 60000L : m.group(2).equals("h") ? 3600000L : 86400000L;
                return LongNode.valueOf(startedAt + Long.parseLong(m.group(1)) * unit);
            }
            return text.contains("{{base}}") ? TextNode.valueOf(text.replace("{{base}}", base)) : node;
        }
        if (node.isObject()) {
            Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> f = fields.next();
                f.setValue(resolve(f.getValue(), base));
            }
        } else if (node.isArray()) {
            for (int i = 0; i < node.size(); i++) {
                ((ArrayNode) node).set(i, resolve(node.get(i), base));
            }
        }
        return node;
    }

    private JsonNode readBody(HttpExchange ex) throws IOException {
        byte[] bytes = readAll(ex);
        return bytes.length == 0 ? mapper.createObjectNode() : mapper.readTree(bytes);
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int r; (r = ex.getRequestBody().read(buf)) > 0; ) {
            out.write(buf, 0, r);
        }
        return out.toByteArray();
    }

    private static Map<String, List<String>> params(String query) throws IOException {
        Map<String, List<String>> map = new HashMap<>();
        for (String pair : query.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.computeIfAbsent(key, k -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static String first(Map<String, List<String>> q, String key) {
        return q.containsKey(key) ? q.get(key).get(0) : null;
    }

    private Reply json(JsonNode node) throws IOException {
        return new Reply(200, "application/json", mapper.writeValueAsBytes(node));
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static Reply noContent() {
        return new Reply(204, null, null);
    }
}
