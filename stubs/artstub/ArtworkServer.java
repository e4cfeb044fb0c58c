// Stands in for the two artwork web services the app calls: the Discogs database search API
// (api.discogs.com/database/search, read by app.discogs.DiscogsSearch) and the Google Custom
// Search image API (www.googleapis.com/customsearch/v1, read by search.ImageSearch).
package artstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A small HTTP server on 127.0.0.1 that answers both searches from a folder of images: an image
 * matches a query when every word of its file name (without extension) is a word of the query.
 * Answers the Discogs JSON ({"results":[{"cover_image":url}]}) at /database/search, the image
 * search JSON ({"searchInformation":{"totalResults":n},"items":[{"link":url,"fileFormat":mime}]})
 * at /customsearch/v1, and serves the images at /img/NAME. Point the app at it by setting the
 * system property AlbumArtCache.SERVICE_BASE_PROPERTY to {@link #baseUrl()}.
 */
public class ArtworkServer {

    private final File folder;
    private final HttpServer server;

    /** Starts a server on a free port over the images of folder. */
    public ArtworkServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/database/search", exchange ->
                send(exchange, "application/json", discogs(query(exchange)).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/customsearch/v1", exchange ->
                send(exchange, "application/json", imageSearch(query(exchange)).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/img/", exchange -> {
            File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
            if (file.isFile()) {
                send(exchange, mime(file.getName()), Files.readAllBytes(file.toPath()));
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private String discogs(String q) {
        StringBuilder json = new StringBuilder("{\"results\":[");
        for (String name : matches(q)) {
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                    .append("{\"cover_image\":\"").append(url(name)).append("\"}");
        }
        return json.append("]}").toString();
    }

    private String imageSearch(String q) {
        List<String> names = matches(q);
        StringBuilder json = new StringBuilder("{\"searchInformation\":{\"totalResults\":\"")
                .append(names.size()).append("\"},\"items\":[");
        for (int i = 0; i < names.size(); i++) {
            json.append(i == 0 ? "" : ",").append("{\"link\":\"").append(url(names.get(i)))
                    .append("\",\"fileFormat\":\"").append(mime(names.get(i))).append("\"}");
        }
        return json.append("]}").toString();
    }

    /** Names of the images whose words all occur in the query, the most words first. */
    private List<String> matches(String q) {
        Set<String> queryWords = new HashSet<>(words(q));
        List<String> names = new ArrayList<>();
        String[] files = folder.list();
        if (files != null) {
            Arrays.sort(files);
            for (String name : files) {
                int dot = name.lastIndexOf('.');
                List<String> nameWords = words(dot > 0 ? name.substring(0, dot) : name);
                if (!nameWords.isEmpty() && queryWords.containsAll(nameWords)) {
                    names.add(name);
                }
            }
        }
        names.sort((a, b) -> words(b).size() - words(a).size());
        return names;
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    private String url(String name) {
        return baseUrl() + "/img/" + name.replace(" ", "%20");
    }

    private static String mime(String name) {
        return name.toLowerCase(Locale.ROOT).endsWith(".png") ? "image/png" : "image/jpeg";
    }

    private static String query(HttpExchange exchange) {
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            if (pair.startsWith("q=")) {
                return URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
