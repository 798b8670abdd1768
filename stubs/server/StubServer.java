/*
 * Stand-in for the app's own servers, which can't be reached here: the recipe server, the tip
 * server, the suggested-apps server and the messaging registry. It answers the app's requests on
 * 127.0.0.1 from data it reads: the recipes of the app's category assets
 * (src/main/assets/categories), and the tips and suggested apps in stubs/server/tips.json and
 * suggestions.json. Unknown ids get 404. Plain JDK; run from the project root:
 *     java stubs/server/StubServer.java PORT
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static final File CATEGORIES = new File("src/main/assets/categories");
    private static final File TIPS = new File("stubs/server/tips.json");
    private static final File SUGGESTIONS = new File("stubs/server/suggestions.json");

    private final HttpServer server;
    private int registrations = 0;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer stubServer = start(Integer.parseInt(args[0]));
        System.out.println("Stand-in server on http://127.0.0.1:" + stubServer.port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body = null;
        int status = 200;
        switch (exchange.getRequestURI().getPath()) {
            case "/apputils/recipes/get_recipe.php": {
                List<String> recipes = new ArrayList<>();
                File[] files = CATEGORIES.listFiles((dir, name) -> name.endsWith(".json") && !name.equals("summary.json"));
                for (File file : files == null ? new File[0] : files) {
                    recipes.addAll(objects(file));
                }
                body = findByNumber(recipes, "id", first(query, "id"));
                break;
            }
            case "/api/getTip":
                body = findByNumber(objects(TIPS), "mid", first(query, "mid"));
                break;
            case "/AppsRelated/android/get_suggestions_in_json.php": {
                List<String> matching = new ArrayList<>();
                for (String entry : objects(SUGGESTIONS)) {
                    if (value(entry, "developer_store_id", "\"((?:[^\"\\\\]|\\\\.)*)\"").equals(first(query, "developer_store_id"))) {
                        matching.add(entry);
                    }
                }
                body = "{\"suggestionEntries\": [" + String.join(", ", matching) + "]}";
                break;
            }
            case "/api/registerApp":
                if (!first(query, "package").isEmpty()) {
                    synchronized (this) {
                        body = String.valueOf(registrations++);
                    }
                } else {
                    status = 400;
                }
                break;
            default:
                break;
        }
        if (body == null) {
            status = status == 200 ? 404 : status;
            body = "not found";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, List<String>> parseQuery(String rawQuery) {
        Map<String, List<String>> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            query.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return query;
    }

    private static String first(Map<String, List<String>> query, String name) {
        List<String> values = query.get(name);
        return values == null ? "" : values.get(0);
    }

    /**
     * The object among these whose top-level number under key equals the wanted text, or null.
     */
    private static String findByNumber(List<String> objects, String key, String wanted) {
        for (String object : objects) {
            if (value(object, key, "(-?\\d+)").equals(wanted)) {
                return object;
            }
        }
        return null;
    }

    private static String value(String object, String key, String valuePattern) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*" + valuePattern).matcher(object);
        return m.find() ? m.group(1) : "";
    }

    /**
     * The text of each object one level inside the file's outer object, e.g. each recipe of
     * {"recipes": [{...}, {...}]}. Braces inside strings are skipped.
     */
    private static List<String> objects(File file) throws IOException {
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        List<String> objects = new ArrayList<>();
        int depth = 0;
        int start = -1;
        boolean inString = false;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                if (++depth == 2) {
                    start = i;
                }
            } else if (c == '}') {
                if (depth-- == 2) {
                    objects.add(json.substring(start, i + 1));
                }
            }
        }
        return objects;
    }
}
