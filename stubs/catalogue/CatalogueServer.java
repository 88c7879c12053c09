// Replacement server for the catalogue site (Constant.SERVER: search.php and the mirror pages) and the
// book suggestion API (Constant.BOOKS_API: books/v1/volumes), which can't be reached here. Every answer is
// computed from the catalogue file books.tsv beside it. Start: java stubs/catalogue/CatalogueServer.java PORT
package catalogue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatalogueServer {
    static final List<String> COLUMNS = Arrays.asList(
            "id", "author", "title", "series", "publisher", "year", "pages", "language", "size", "extension");

    private final List<String[]> books = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args.length > 1 ? args[1] : "stubs/catalogue/books.tsv"));
        System.out.println("Serving on http://127.0.0.1:" + args[0] + "/");
    }

    /** Serves the catalogue file on 127.0.0.1:port (0 takes a free port). */
    public static HttpServer start(int port, Path catalogue) throws IOException {
        CatalogueServer catalogueServer = new CatalogueServer();
        for (String line : Files.readAllLines(catalogue, StandardCharsets.UTF_8)) {
            if (!line.isBlank()) {
                catalogueServer.books.add(line.split("\t", -1));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", catalogueServer::answer);
        server.start();
        return server;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String[] book = book(path.replaceFirst("^/(mirror|file)/([^/.]+)(\\.\\w+)?$", "$2"));
        if (path.equals("/search.php")) {
            send(exchange, 200, "text/html", searchPage(query, host));
        } else if (path.equals("/books/v1/volumes")) {
            send(exchange, 200, "application/json", volumes(query));
        } else if (book != null && path.startsWith("/mirror/")) {
            send(exchange, 200, "text/html", "<html><body><h2><a href=\"/file/" + book[0] + "." + book[9] + "\">GET</a></h2>"
                    + "<p>" + html(book[2]) + "</p></body></html>");
        } else if (book != null) {
            send(exchange, 200, "application/octet-stream", book[2] + " by " + book[1] + "\n");
        } else {
            send(exchange, 404, "text/plain", "Not found\n");
        }
    }

    private String searchPage(Map<String, String> query, String host) {
        String req = query.getOrDefault("req", "").toLowerCase();
        int column = COLUMNS.indexOf(query.getOrDefault("column", "title"));
        int max = Integer.parseInt(query.getOrDefault("res", "25"));
        StringBuilder page = new StringBuilder("<html><body><table><tr valign=\"top\">");
        for (String name : Arrays.asList("ID", "Author(s)", "Title", "Publisher", "Year", "Pages", "Language",
                "Size", "Extension", "Mirrors", "", "", "", "", "Edit")) {
            page.append("<td>").append(name).append("</td>");
        }
        page.append("</tr>\n");
        int rows = 0;
        for (String[] book : books) {
            if (rows == max || column < 0) {
                break;
            }
            if (!book[column].toLowerCase().contains(req)) {
                continue;
            }
            rows++;
            page.append("<tr valign=\"top\">");
            for (int i : new int[]{0, 1, 2, 4, 5, 6, 7, 8, 9}) {
                page.append("<td>").append(html(book[i])).append("</td>");
            }
            for (int mirror = 1; mirror <= 5; mirror++) {
                page.append("<td><a href=\"").append(host).append("/mirror/").append(book[0])
                        .append("?mirror=").append(mirror).append("\">[").append(mirror).append("]</a></td>");
            }
            page.append("<td>[edit]</td></tr>\n");
        }
        return page.append("</table></body></html>").toString();
    }

    /**
     * Matches q only as a lowercase substring of author or title, and each item carries just id
     * and volumeInfo.title. The Google Books volumes endpoint runs a full-text search instead and
     * returns more fields, such as kind and authors.
     */
    private String volumes(Map<String, String> query) {
        String q = query.getOrDefault("q", "").toLowerCase();
        int max = Integer.parseInt(query.getOrDefault("maxResults", "10"));
        List<String> items = new ArrayList<>();
        for (String[] book : books) {
            if (items.size() < max && (book[1] + "\n" + book[2]).toLowerCase().contains(q)) {
                items.add("{\"id\":" + json(book[0]) + ",\"volumeInfo\":{\"title\":" + json(book[2]) + "}}");
            }
        }
        // The empty answer also leaves out the "kind" field, which Google Books includes even when
        // totalItems is 0.
        return items.isEmpty() ? "{\"totalItems\":0}" : "{\"totalItems\":" + items.size() + ",\"items\":[" + String.join(",", items) + "]}";
    }

    private String[] book(String id) {
        for (String[] book : books) {
            if (book[0].equals(id)) {
                return book;
            }
        }
        return null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
