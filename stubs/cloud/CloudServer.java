// Stands in for the cloud services the app calls over HTTP: the update check (libmyousdk), file downloads
// (com.renvivex.downloader) and the log reporter's upload and feedback code. Loopback only.
// Start: java stubs/cloud/CloudServer.java PORT DATA_DIR   (the app's default base url is http://127.0.0.1:8711/)
// DATA_DIR/versions.json: [{"packageName":"...","appVersion":"5.11.0.1","description":"..."}, ...]; any other file
// under DATA_DIR is served by GET (with Range); uploads are stored in DATA_DIR/uploads.
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CloudServer {
    private static final Pattern OBJECT = Pattern.compile("\\{[^{}]*}");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private final HttpServer server;
    private final Path data;
    private final AtomicInteger uploads = new AtomicInteger();

    public CloudServer(int port, Path data) throws IOException {
        this.data = data.toAbsolutePath().normalize();
        Files.createDirectories(this.data.resolve("uploads"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static void main(String[] args) throws IOException {
        CloudServer server = new CloudServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("cloud stand-in at " + server.url() + " with data " + server.data);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        String json = new String(body, StandardCharsets.UTF_8), note;
        try {
            if (method.equals("POST") && path.equals("/api/v1/app/checkPlayAppInfo")) {
                note = checkUpdate(ex, field(json, "appKey"));
            } else if (method.equals("POST") && path.equals("/api/v1/fileStore/getSimpleFileUploadPolicy")) {
                String key = "log-" + System.currentTimeMillis() + "-" + uploads.incrementAndGet() + field(json, "suffix");
                String host = ex.getRequestHeaders().getFirst("Host");
                note = answer(ex, "0", "{\"fileKey\":\"" + key + "\",\"uploadUrl\":\"http://" + host + "/uploads/" + key
                        + "\",\"httpMethod\":\"put\",\"headerFields\":[],\"formFields\":[],\"needCallServer\":false}", "", "policy " + key);
            } else if (method.equals("PUT") && path.startsWith("/uploads/")) {
                Path file = resolve(path);
                Files.write(file, body);
                note = send(ex, 200, new byte[0], 0, 0) + " stored " + body.length + " B as " + file.getFileName();
            } else if (method.equals("POST") && path.equals("/api/v1/fileStore/notifyCstoreUploadResult")) {
                Path file = data.resolve("uploads").resolve(field(json, "fileKey")).normalize();
                note = Files.isRegularFile(file) && file.startsWith(data)
                        ? answer(ex, "0", "{\"fileKey\":\"" + file.getFileName() + "\",\"size\":" + Files.size(file) + "}", "", "upload confirmed")
                        : answer(ex, "1", "null", "no upload " + field(json, "fileKey"), "unknown upload");
            } else if (method.equals("POST") && path.equals("/api/v1/log/report")) {
                note = report(ex, field(json, "productCode"), field(json, "fileKey"), field(json, "uid"));
            } else if (method.equals("GET") || method.equals("HEAD")) {
                note = serve(ex, resolve(path));
            } else {
                note = send(ex, 405, bytes("method not allowed"), 0, 18);
            }
        } catch (SecurityException e) {
            note = send(ex, 403, bytes("forbidden"), 0, 9);
        } catch (Exception e) {
            note = send(ex, 500, bytes(e.toString()), 0, bytes(e.toString()).length) + " " + e;
        }
        System.out.println(method + " " + path + " in " + body.length + " B -> " + note);
    }

    /** Answers the newest version the data holds for the package. */
    private String checkUpdate(HttpExchange ex, String packageName) throws Exception {
        Path file = data.resolve("versions.json");
        String best = null;
        Matcher m = OBJECT.matcher(Files.isRegularFile(file) ? Files.readString(file) : "");
        while (m.find()) {
            String entry = m.group();
            if (packageName.equals(field(entry, "packageName"))
                    && (best == null || compare(field(entry, "appVersion"), field(best, "appVersion")) > 0)) {
                best = entry;
            }
        }
        return best == null ? answer(ex, "0", "null", "no version of " + packageName, "no version of " + packageName)
                : answer(ex, "1", best, "", "newest " + packageName + " " + field(best, "appVersion"));
    }

    /** Records the report and answers its feedback code: the first 8 hex digits of the upload's SHA-256. */
    private String report(HttpExchange ex, String product, String key, String uid) throws Exception {
        Path file = data.resolve("uploads").resolve(key).normalize();
        if (key.isEmpty() || !file.startsWith(data) || !Files.isRegularFile(file)) {
            return answer(ex, "1", "null", "no upload " + key, "unknown upload");
        }
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file));
        String code = String.format("%02X%02X%02X%02X", digest[0], digest[1], digest[2], digest[3]);
        Files.writeString(data.resolve("reports.txt"), code + " " + product + " " + key + " " + uid + " " + Files.size(file) + "\n",
                StandardCharsets.UTF_8, java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        return answer(ex, "0", "\"" + code + "\"", "", "feedback code " + code + " for " + Files.size(file) + " B");
    }

    private String serve(HttpExchange ex, Path file) throws IOException {
        if (!Files.isRegularFile(file)) {
            return send(ex, 404, bytes("no such file"), 0, 12);
        }
        byte[] all = Files.readAllBytes(file);
        long size = all.length, start = 0, end = size - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m != null && m.matches()) {
            if (m.group(1).isEmpty()) {
                start = Math.max(0, size - Long.parseLong(m.group(2)));
            } else {
                start = Long.parseLong(m.group(1));
                end = m.group(2).isEmpty() ? end : Math.min(end, Long.parseLong(m.group(2)));
            }
            if (start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                return send(ex, 416, new byte[0], 0, 0) + " " + range + " of " + size;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        boolean partial = m != null && m.matches();
        return send(ex, partial ? 206 : 200, all, (int) start, (int) (end - start + 1)) + (partial ? " " + range : "") + " of " + size;
    }

    private String answer(HttpExchange ex, String status, String data, String errMsg, String note) throws IOException {
        byte[] out = bytes("{\"status\":\"" + status + "\",\"data\":" + data + ",\"errCode\":\"" + (errMsg.isEmpty() ? "" : "404")
                + "\",\"errMsg\":\"" + errMsg + "\"}");
        ex.getResponseHeaders().set("Content-Type", "application/json");
        return send(ex, 200, out, 0, out.length) + " " + note;
    }

    private static String send(HttpExchange ex, int code, byte[] out, int offset, int length) throws IOException {
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head || length == 0 ? -1 : length);
        if (!head) {
            ex.getResponseBody().write(out, offset, length);
        }
        ex.close();
        return code + " (" + (head ? 0 : length) + " B)";
    }

    private Path resolve(String path) {
        Path file = data.resolve(path.substring(1)).normalize();
        if (!file.startsWith(data)) {
            throw new SecurityException(path);
        }
        return file;
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? Long.parseLong("0" + x[i].replaceAll("\\D", "")) : 0;
            long q = i < y.length ? Long.parseLong("0" + y[i].replaceAll("\\D", "")) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
