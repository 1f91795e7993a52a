/*
 * Serves every request from one handler. A POST to a name ending in .php appends its raw body and
 * a newline to the matching .txt file under the server's lock and answers OK. Any other request
 * gets a file from contentDir only when its canonical path lies under that folder. received()
 * reads the lines back, splitting at & and = and URL-decoding both halves.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the report server that the app's https://reports.example/... and
 * https://reports.vendor.example/... URLs name (network.RemoteLoader sends them here when the
 * "report_server_url" setting holds this server's base URL).
 * A POST to a *.php script (report, log2, save_purchase, fblogin, install_ref) is stored: its form
 * body is appended as one line to dataDir/name.txt (e.g. report.txt). A GET answers the file of
 * that path from contentDir (the published version string, the menu files), or 404.
 * Start: java -cp target/classes server.ReportServer [port] [contentDir] [dataDir]
 */
public class ReportServer {
    private final HttpServer http;
    private final File contentDir;
    private final File dataDir;

    private ReportServer(int port, File contentDir, File dataDir) throws IOException {
        this.contentDir = contentDir;
        this.dataDir = dataDir;
        dataDir.mkdirs();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server; port 0 takes a free port. */
    public static ReportServer start(int port, File contentDir, File dataDir) throws IOException {
        return new ReportServer(port, contentDir, dataDir);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The requests stored for a script (e.g. "report"), each as its decoded form fields. */
    public List<Map<String, String>> received(String name) throws IOException {
        List<Map<String, String>> result = new ArrayList<>();
        File file = new File(dataDir, name + ".txt");
        if (!file.isFile()) return result;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            Map<String, String> fields = new LinkedHashMap<>();
            for (String pair : line.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            result.add(fields);
        }
        return result;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] answer;
        int status = 200;
        if ("POST".equals(exchange.getRequestMethod()) && name.endsWith(".php")) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (this) {
                try (OutputStream out = new FileOutputStream(new File(dataDir, name.replace(".php", ".txt")), true)) {
                    out.write(body);
                    out.write('\n');
                }
            }
            answer = "OK".getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(contentDir, path);
            if (file.isFile() && file.getCanonicalPath().startsWith(contentDir.getCanonicalPath())) {
                answer = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
                answer = "Not found".getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File content = new File(args.length > 1 ? args[1] : "stubs/server/data");
        File data = new File(args.length > 2 ? args[2] : "target/report-server");
        ReportServer server = start(port, content, data);
        System.out.println("Report server at " + server.getBaseUrl() + " serving " + content
                + ", storing into " + data);
    }
}
