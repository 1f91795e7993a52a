/*
 * Answers file listing, resumable upload, download and delete requests on the loopback address,
 * handling them one at a time under the server's lock, which files() shares. An upload takes two
 * calls. The POST stores its body under a new id and returns a Location URL. PUT chunks are then
 * written at their offsets into dataDir/id until its length reaches the declared total, when the
 * metadata file is written beside it and the file becomes listable. Listing, download and files()
 * read everything back from disk, so a restart keeps stored files but drops uploads in progress.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the Google Drive v3 REST API, for the calls that DbBackupViewModel makes through the
 * Drive client (its root URL comes from the "drive_server_url" setting when set): list files with
 * spaces, fields, pageSize and pageToken; create a file by resumable upload (the client's way for
 * media); download one with alt=media (byte ranges too); delete one. Every request needs a bearer token.
 * Each file is kept in dataDir as its content (dataDir/id) and its metadata (dataDir/id.properties:
 * name, mimeType, parents, createdTime); modifiedTime and size are those of the content file.
 * Start: java -cp target/classes server.DriveServer [port] [dataDir]
 */
public class DriveServer {
    private static final String FILES = "/drive/v3/files";
    private static final String UPLOAD = "/upload/drive/v3/files";
    private static final List<String> DEFAULT_FIELDS = Arrays.asList("kind", "id", "name", "mimeType");
    private final HttpServer http;
    private final File dataDir;
    /** Resumable uploads in progress: upload id to the metadata and fields of their create call. */
    private final Map<String, String[]> uploads = new HashMap<>();

    private DriveServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        dataDir.mkdirs();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server; port 0 takes a free port. */
    public static DriveServer start(int port, File dataDir) throws IOException {
        return new DriveServer(port, dataDir);
    }

    /** The root URL to give the Drive client (Drive.Builder.setRootUrl). */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The metadata of the stored files, as a list call with all fields sees them. */
    public synchronized List<Map<String, String>> files() throws IOException {
        List<Map<String, String>> result = new ArrayList<>();
        for (String id : ids()) {
            result.add(describe(id, null));
        }
        return result;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // Any token after "Bearer " is accepted; Drive answers 401 to tokens that are invalid
            // or expired.
            if (auth == null || !auth.startsWith("Bearer ")) {
                error(exchange, 401, "Login Required");
            } else if (path.equals(FILES) && method.equals("GET")) {
                list(exchange, query);
            } else if (path.equals(UPLOAD) && method.equals("POST") && "resumable".equals(query.get("uploadType"))) {
                String id = UUID.randomUUID().toString().replace("-", "");
                uploads.put(id, new String[] {new String(body(exchange), StandardCharsets.UTF_8), query.get("fields")});
                exchange.getResponseHeaders().set("Location", getBaseUrl() + UPLOAD.substring(1) + "?uploadType=resumable&upload_id=" + id);
                send(exchange, 200, "application/json", new byte[0]);
            } else if (path.equals(UPLOAD) && method.equals("PUT") && uploads.containsKey(query.get("upload_id"))) {
                uploadChunk(exchange, query.get("upload_id"));
            } else if (path.startsWith(FILES + "/") && new File(dataDir, name(path) + ".properties").isFile()) {
                String id = name(path);
                if (method.equals("DELETE")) {
                    new File(dataDir, id).delete();
                    new File(dataDir, id + ".properties").delete();
                    exchange.sendResponseHeaders(204, -1);
                    exchange.close();
                } else if (method.equals("GET") && "media".equals(query.get("alt"))) {
                    download(exchange, id);
                } else {
                    // Any other method on a stored file, such as a metadata GET or a PATCH, gets
                    // 400 here; Drive serves both.
                    error(exchange, 400, "Only alt=media downloads are served");
                }
            } else if (path.startsWith(FILES + "/")) {
                error(exchange, 404, "File not found: " + name(path));
            } else {
                // Simple and multipart uploads, metadata-only creates and other calls end here
                // with 400, though Drive serves them.
                error(exchange, 400, "Not served: " + method + " " + path);
            }
        } catch (RuntimeException e) {
            error(exchange, 400, String.valueOf(e));
        }
    }

    private void list(HttpExchange exchange, Map<String, String> query) throws IOException {
        String fields = query.get("fields");
        Set<String> spaces = new LinkedHashSet<>(Arrays.asList(query.getOrDefault("spaces", "drive").split(",")));
        List<String> found = new ArrayList<>();
        for (String id : ids()) {
            List<String> parents = Arrays.asList(metadata(id).getProperty("parents", "").split(","));
            if (spaces.contains(parents.contains("appDataFolder") ? "appDataFolder" : "drive")) {
                found.add(id);
            }
        }
        // The page token is just the start index. With pageSize 2 over five files, pages start at
        // 0, 2 and 4, and the last page has no nextPageToken. Drive's tokens are opaque, and q and
        // orderBy are ignored here.
        int start = Integer.parseInt(query.getOrDefault("pageToken", "0"));
        int end = Math.min(found.size(), start + Integer.parseInt(query.getOrDefault("pageSize", "100")));
        List<String> fileFields = fields == null ? DEFAULT_FIELDS : fileFields(fields);
        StringBuilder json = new StringBuilder("{\"kind\":\"drive#fileList\",\"files\":[");
        for (int i = start; i < end; i++) {
            json.append(i > start ? "," : "").append(toJson(describe(found.get(i), fileFields)));
        }
        json.append(']');
        if (end < found.size() && (fields == null || fields.contains("nextPageToken"))) {
            json.append(",\"nextPageToken\":\"").append(end).append('"');
        }
        send(exchange, 200, "application/json; charset=UTF-8", json.append('}').toString().getBytes(StandardCharsets.UTF_8));
    }

    /** One chunk of a resumable upload (Content-Range: bytes first-last/total, or bytes * /total). */
    private void uploadChunk(HttpExchange exchange, String uploadId) throws IOException {
        byte[] chunk = body(exchange);
        Matcher range = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)|bytes \\*/(\\d+)")
                .matcher(exchange.getRequestHeaders().getFirst("Content-Range"));
        if (!range.matches()) {
            throw new IllegalArgumentException("Content-Range");
        }
        File part = new File(dataDir, uploadId);
        try (RandomAccessFile out = new RandomAccessFile(part, "rw")) {
            if (range.group(1) != null) {
                out.seek(Long.parseLong(range.group(1)));
                out.write(chunk);
            }
        }
        long total = Long.parseLong(range.group(3) != null ? range.group(3) : range.group(4));
        if (part.length() < total) {
            exchange.getResponseHeaders().set("Range", "bytes=0-" + (part.length() - 1));
            send(exchange, 308, "application/json", new byte[0]);
            return;
        }
        String[] upload = uploads.remove(uploadId);
        created(exchange, uploadId, upload[0], upload[1]);
    }

    /** Stores the metadata of a file whose content is in dataDir/id and answers with its fields. */
    private void created(HttpExchange exchange, String id, String json, String fields) throws IOException {
        Properties metadata = new Properties();
        metadata.setProperty("name", jsonString(json, "name", "Untitled"));
        metadata.setProperty("mimeType", jsonString(json, "mimeType", "application/octet-stream"));
        Matcher parents = Pattern.compile("\"parents\"\\s*:\\s*\\[([^\\]]*)]").matcher(json);
        metadata.setProperty("parents", parents.find() ? parents.group(1).replaceAll("[\"\\s]", "") : "");
        metadata.setProperty("createdTime", String.valueOf(System.currentTimeMillis()));
        try (OutputStream out = new FileOutputStream(new File(dataDir, id + ".properties"))) {
            metadata.store(out, null);
        }
        List<String> wanted = fields == null ? DEFAULT_FIELDS : Arrays.asList(fields.replace(" ", "").split(","));
        send(exchange, 200, "application/json; charset=UTF-8", toJson(describe(id, wanted)).getBytes(StandardCharsets.UTF_8));
    }

    private void download(HttpExchange exchange, String id) throws IOException {
        byte[] content = Files.readAllBytes(new File(dataDir, id).toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher bytes = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
        if (bytes.matches() && content.length > 0) {
            int first = Integer.parseInt(bytes.group(1));
            int last = bytes.group(2).isEmpty() ? content.length - 1 : (int) Math.min(content.length - 1, Long.parseLong(bytes.group(2)));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + content.length);
            send(exchange, 206, "application/octet-stream", Arrays.copyOfRange(content, first, last + 1));
        } else {
            send(exchange, 200, "application/octet-stream", content);
        }
    }

    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        String[] names = dataDir.list();
        for (String name : names == null ? new String[0] : names) {
            if (name.endsWith(".properties")) {
                ids.add(name.substring(0, name.length() - ".properties".length()));
            }
        }
        // Newest first.
        ids.sort((a, b) -> Long.compare(new File(dataDir, b).lastModified(), new File(dataDir, a).lastModified()));
        return ids;
    }

    private Properties metadata(String id) throws IOException {
        Properties metadata = new Properties();
        try (InputStream in = new FileInputStream(new File(dataDir, id + ".properties"))) {
            metadata.load(in);
        }
        return metadata;
    }

    /** The file's resource with the wanted fields (all when null). */
    private Map<String, String> describe(String id, List<String> wanted) throws IOException {
        Properties metadata = metadata(id);
        File content = new File(dataDir, id);
        Map<String, String> all = new LinkedHashMap<>();
        all.put("kind", "drive#file");
        all.put("id", id);
        all.put("name", metadata.getProperty("name"));
        all.put("mimeType", metadata.getProperty("mimeType"));
        all.put("parents", metadata.getProperty("parents"));
        all.put("createdTime", rfc3339(Long.parseLong(metadata.getProperty("createdTime"))));
        all.put("modifiedTime", rfc3339(content.lastModified()));
        all.put("size", String.valueOf(content.length()));
        if (wanted != null) {
            // An unknown field name is just dropped; Drive rejects it with 400.
            all.keySet().retainAll(wanted);
        }
        return all;
    }

    /** The names inside files(...) of a list call's fields. */
    private static List<String> fileFields(String fields) {
        int open = fields.indexOf("files(");
        if (open < 0) {
            return fields.contains("files") ? null : new ArrayList<>();
        }
        return Arrays.asList(fields.substring(open + 6, fields.indexOf(')', open)).replace(" ", "").split(","));
    }

    private static String toJson(Map<String, String> file) {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, String> field : file.entrySet()) {
            json.append(json.length() > 1 ? "," : "").append('"').append(field.getKey()).append("\":");
            if (field.getKey().equals("parents")) {
                json.append(field.getValue().isEmpty() ? "[]" : "[\"" + field.getValue().replace(",", "\",\"") + "\"]");
            } else {
                json.append('"').append(field.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
        }
        return json.append('}').toString();
    }

    private static String jsonString(String json, String key, String fallback) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : fallback;
    }

    private static String rfc3339(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static String name(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return in.readAllBytes();
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        // The body has only code and message; Drive's also carries an errors list with a domain
        // and reason for each error.
        String json = "{\"error\":{\"code\":" + status + ",\"message\":\"" + message.replace("\"", "'") + "\"}}";
        send(exchange, status, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] answer) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        File data = new File(args.length > 1 ? args[1] : "target/drive-server");
        DriveServer server = start(port, data);
        System.out.println("Drive server at " + server.getBaseUrl() + " storing into " + data
                + " (set the app's drive_server_url setting to this URL)");
    }
}
