package flipboard.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.InflaterInputStream;

/**
 * Stands in for the app's servers: the API server ("Flap": the Retrofit FlapNetwork paths and the
 * older Flap requests), the usage host, the Sentry host and the Jira host. One small HTTP server on
 * 127.0.0.1 at a free port; the app reaches it through its "server_baseurl" setting and the config
 * settings that name the other hosts (all of them can be {@link #baseUrl()}).
 * <p>
 * It serves sections with their items, config files, topics, magazines, suggested people, comments
 * left before the run and Jira users from the data folder given at start (see stubs/data/README.md),
 * and keeps what it is sent: user state with its revision, comments, flags, magazines, follows,
 * blocks, accepted invites, uploads, short links it makes (and lengthens), usage and Sentry events
 * and Jira issues. Nothing is kept across a restart.
 */
public final class StubServer {
    static final int PAGE_SIZE = 10;
    static final ObjectMapper JSON = new ObjectMapper();

    final File dataDir;
    private HttpServer server;
    /** When the last request was answered; 0 while one is being answered. */
    private volatile long answered = 1;
    final Map<String, ObjectNode> sections = new LinkedHashMap<>();
    final Map<String, UserData> users = new ConcurrentHashMap<>();
    public final Map<String, List<ObjectNode>> comments = new ConcurrentHashMap<>();
    final Map<String, ObjectNode> shortLinks = new ConcurrentHashMap<>();
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    final List<ObjectNode> magazines = new ArrayList<>();
    public final List<JsonNode> flags = new ArrayList<>();
    public final List<JsonNode> metrics = new ArrayList<>();
    /**
     * The bodies of the usage uploads and the Sentry events received, in order; lock the list to
     * read it.
     */
    public final List<byte[]> usageEvents = new ArrayList<>();
    public final List<JsonNode> sentryEvents = new ArrayList<>();
    public final List<JsonNode> jiraIssues = new ArrayList<>();
    final AtomicInteger nextId = new AtomicInteger(1000);

    /**
     * What the server keeps for one user id.
     */
    public static final class UserData {
        int revision;
        JsonNode state;
        final List<String> follows = new ArrayList<>();
        public final List<String> blocks = new ArrayList<>();
        public final List<String> contributorMagazines = new ArrayList<>();
    }

    public StubServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /**
     * Starts a server on the data folder and returns it.
     */
    public static StubServer start(File dataDir) throws IOException {
        StubServer stub = new StubServer(dataDir);
        stub.start();
        return stub;
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        loadSections();
        loadComments();
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * The server's address, ending in "/".
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(new File(args.length > 0 ? args[0] : "stubs/data"));
        System.out.println(stub.baseUrl());
    }

    private void loadSections() throws IOException {
        File[] files = new File(dataDir, "sections").listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().endsWith(".json")) {
                ObjectNode section = (ObjectNode) JSON.readTree(readDataFile("sections", file.getName()));
                sections.put(section.path("remoteid").asText(), section);
                JsonNode invite = section.path("metadata").path("invite");
                String target = invite.path("magazineTarget").asText(section.path("magazineTarget").asText(null));
                if (target != null) {
                    // a group magazine others are invited to, or a magazine only its owner flips into
                    magazines.add(JSON.createObjectNode().put("remoteid", section.path("remoteid").asText())
                            .put("title", section.path("title").asText()).put("magazineTarget", target)
                            .put("magazineVisibility", invite.has("magazineTarget") ? "group" : "public")
                            .put("ownerid", section.path("userid").asText())
                            .put("service", "flipboard").put("feedType", "magazine"));
                }
            }
        }
    }

    /**
     * The comments other people left before the run, per item id, from comments.json.
     */
    private void loadComments() throws IOException {
        byte[] bytes = readDataFile(".", "comments.json");
        if (bytes == null) {
            return;
        }
        for (Map.Entry<String, JsonNode> entry : JSON.readTree(bytes).properties()) {
            List<ObjectNode> list = new java.util.concurrent.CopyOnWriteArrayList<>();
            for (JsonNode comment : entry.getValue()) {
                list.add((ObjectNode) comment);
            }
            comments.put(entry.getKey(), list);
        }
    }

    /**
     * Whether a request is being answered or one was answered less than quietMillis ago.
     */
    public boolean busy(long quietMillis) {
        long last = answered;
        return last == 0 || System.currentTimeMillis() - last < quietMillis;
    }

    private void handle(HttpExchange exchange) throws IOException {
        answered = 0;
        try {
            Request request = new Request(exchange);
            Object reply = route(request);
            if (reply == null) {
                send(exchange, 404, "application/json", "{\"success\":false,\"errormessage\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            } else if (reply instanceof Page) {
                send(exchange, 200, ((Page) reply).type, ((Page) reply).bytes);
            } else if (reply instanceof byte[]) {
                String type = request.path.startsWith("/v1/static/") ? "application/json"
                        : request.path.startsWith("/images/") ? "image/png" : "application/octet-stream";
                send(exchange, 200, type, (byte[]) reply);
            } else {
                send(exchange, 200, "application/json", JSON.writeValueAsBytes(reply));
            }
        } catch (RuntimeException | IOException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            answered = System.currentTimeMillis();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * One request: its path, its query and form values (repeated names keep every value) and its
     * raw body.
     */
    static final class Request {
        final String method;
        final String path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final byte[] body;
        final String contentType;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            parse(exchange.getRequestURI().getRawQuery());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(bytes);
            // The image downloader sends this header on its GETs too, with no body to inflate.
            if ("deflate".equals(exchange.getRequestHeaders().getFirst("Content-Encoding")) && bytes.size() > 0) {
                InputStream in = new InflaterInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray()));
                bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
            }
            body = bytes.toByteArray();
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String encoded) {
            if (encoded == null || encoded.isEmpty()) {
                return;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        }

        String get(String name) {
            List<String> values = params.get(name);
            return values == null ? null : values.get(0);
        }

        List<String> all(String name) {
            List<String> values = params.get(name);
            return values == null ? new ArrayList<>() : values;
        }

        int getInt(String name, int fallback) {
            String value = get(name);
            return value == null ? fallback : Integer.parseInt(value);
        }

        JsonNode json() throws IOException {
            return JSON.readTree(body);
        }
    }

    /**
     * Picks the handler for a path: "/v1/AREA/CALL/UID" for the API, and the paths of the other
     * hosts.
     */
    Object route(Request request) throws IOException {
        String path = request.path;
        if (path.startsWith("/v1/static/")) {
            return readDataFile("config", path.substring("/v1/static/".length()));
        }
        if (path.startsWith("/images/")) {
            return readDataFile("images", path.substring("/images/".length()));
        }
        if (path.startsWith("/uploads/")) {
            return uploads.get(path.substring("/uploads/".length()));
        }
        if (path.startsWith("/articles/")) {
            return article(path.substring("/articles/".length()));
        }
        if (path.startsWith("/s/")) {
            ObjectNode link = shortLinks.get(path.substring(3));
            return link;
        }
        if (path.startsWith("/usage")) {
            synchronized (usageEvents) {
                usageEvents.add(request.body);
            }
            return ok();
        }
        // Any project id is taken and no auth header or key is checked, unlike Sentry, which
        // rejects an event without a valid key.
        if (path.startsWith("/api/") && path.endsWith("/store/")) {
            synchronized (sentryEvents) {
                sentryEvents.add(request.json());
            }
            // The reply also carries "success": true, unlike Sentry, whose store reply holds only
            // the event id.
            return ok().put("id", request.json().path("event_id").asText());
        }
        if (path.startsWith("/rest/api/2/")) {
            return JiraApi.handle(this, request, path.substring("/rest/api/2/".length()));
        }
        String[] parts = path.split("/");
        if (parts.length == 5 && "v1".equals(parts[1])) {
            return Api.handle(this, request, parts[2] + "/" + parts[3], parts[4]);
        }
        return null;
    }

    /**
     * The bytes of a data file, or null when there is none (or the name leaves its folder). In a
     * JSON file "{base}" becomes this server's address and "{hostport}" its host and port, so the
     * data can name the server wherever it runs.
     */
    byte[] readDataFile(String folder, String name) throws IOException {
        File dir = new File(dataDir, folder);
        File file = new File(dir, name);
        if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator) || !file.isFile()) {
            return null;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        if (!name.endsWith(".json")) {
            return bytes;
        }
        String text = new String(bytes, StandardCharsets.UTF_8)
                .replace("{base}", baseUrl())
                .replace("{hostport}", "127.0.0.1:" + server.getAddress().getPort());
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A data file read as JSON, or null when there is none.
     */
    JsonNode readDataJson(String name) throws IOException {
        byte[] bytes = readDataFile(".", name);
        return bytes == null ? null : JSON.readTree(bytes);
    }

    /**
     * The page an item links to: its title and excerpt as plain HTML.
     */
    Object article(String itemId) {
        for (ObjectNode section : sections.values()) {
            for (JsonNode item : section.path("items")) {
                if (itemId.equals(item.path("id").asText())) {
                    String html = "<html><head><title>" + escape(item.path("title").asText()) + "</title></head><body><h1>"
                            + escape(item.path("title").asText()) + "</h1><p>" + escape(item.path("strippedExcerptText").asText())
                            + "</p></body></html>";
                    return new Page(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
                }
            }
        }
        return null;
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * A reply that is not JSON: its bytes and their type.
     */
    static final class Page {
        final byte[] bytes;
        final String type;

        Page(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    /**
     * The user of this uid; a new one starts from the state in the data folder's users/UID.json,
     * when there is one.
     */
    public UserData user(String uid) {
        return users.computeIfAbsent(uid, k -> {
            UserData user = new UserData();
            try {
                byte[] bytes = readDataFile("users", k + ".json");
                if (bytes != null) {
                    user.state = (ObjectNode) JSON.readTree(bytes);
                    user.revision = user.state.path("revision").asInt(1);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return user;
        });
    }

    static ObjectNode ok() {
        return JSON.createObjectNode().put("success", true);
    }

    static ObjectNode fail(String message) {
        return JSON.createObjectNode().put("success", false).put("errormessage", message);
    }

    static ArrayNode array() {
        return JSON.createArrayNode();
    }
}
