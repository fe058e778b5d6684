// Stand-in for the apps server that AppUpdateChecker asks: it serves the update line and the
// more-apps list from one catalogue file, and the apps' icons, from one folder.
// Run: java stubs/server/appsserver/AppsServer.java PORT FOLDER  (FOLDER: stubs/server/catalogue)
package appsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The catalogue, apps.tsv, has a header line and one app a line, its fields split by tabs: id,
 * myID, app_name, app_desc, app_icon (a file in the folder), market_url (the package),
 * version_code and status. It is read again on every request, so a change shows at once.
 */
public class AppsServer {
    private static final String UPDATE_PATH = "/AppsManager/updateapps/";
    private static final String MORE_APPS_PATH = "/AppsManager/moreapps/ws_moreapps_god.php";
    private static final String ICON_PATH = "/icons/";

    public static HttpServer start(int port, Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, folder);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path folder) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith(ICON_PATH)) {
            Path icon = folder.resolve(Path.of(path.substring(ICON_PATH.length())).getFileName());
            if (Files.isRegularFile(icon)) {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                send(exchange, 200, Files.readAllBytes(icon));
            } else {
                send(exchange, 404, new byte[0]);
            }
            return;
        }
        byte[] catalogue = Files.readAllBytes(folder.resolve("apps.tsv"));
        List<String[]> apps = new ArrayList<>();
        for (String line : new String(catalogue, StandardCharsets.UTF_8).split("\n")) {
            if (!line.isBlank()) apps.add(line.split("\t"));
        }
        apps.remove(0);
        // Changes with the catalogue, so the app downloads a body again only then.
        String cacheControl = "max-age=86400, catalogue=" + Integer.toHexString(Arrays.hashCode(catalogue));

        if (path.startsWith(UPDATE_PATH) && path.endsWith(".php")) {
            String asking = path.substring(UPDATE_PATH.length(), path.length() - ".php".length());
            for (String[] app : apps) {
                if (app[5].equals(asking)) {
                    exchange.getResponseHeaders().set("Cache-Control", cacheControl);
                    send(exchange, 200, ("[" + app[6] + "," + app[5] + "," + app[7] + "]")
                            .getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
        } else if (path.equals(MORE_APPS_PATH)) {
            String query = exchange.getRequestURI().getQuery();
            String asking = query != null && query.startsWith("market_url=") ? query.substring(11) : "";
            String iconBase = "http://" + exchange.getRequestHeaders().getFirst("Host") + ICON_PATH;
            StringBuilder json = new StringBuilder("[");
            for (String[] app : apps) {
                if (app[5].equals(asking)) continue;
                if (json.length() > 1) json.append(',');
                json.append("{\"id\":").append(app[0])
                        .append(",\"myID\":").append(app[1])
                        .append(",\"app_name\":").append(quote(app[2]))
                        .append(",\"app_desc\":").append(quote(app[3]))
                        .append(",\"app_icon_url\":").append(quote(iconBase + app[4]))
                        .append(",\"market_url\":").append(quote(app[5]))
                        .append('}');
            }
            exchange.getResponseHeaders().set("Cache-Control", cacheControl);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            send(exchange, 200, json.append(']').toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 404, new byte[0]);
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Apps server on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
