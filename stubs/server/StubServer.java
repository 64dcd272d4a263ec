/*
 * Stand-in for the app's own web server, which can't be had: the settings endpoint POST /awstart
 * (ApiInterface.getUrlAwstart), the crash endpoint POST /crashreport/errorcrashreport.php
 * (ApiInterface.getUrlCresh) and the files the app downloads (the add-on pack zips of
 * ChangeConstants.Sticker_zipUrl / braces_zipUrl, the more-apps icons).
 *
 * JDK only. Run: java stubs/server/StubServer.java [port] [dataDir]
 * (defaults 8765 and stubs/server/data). It listens on this machine's loopback address.
 * - POST /awstart answers dataDir/awstart.json (an operator edits it); every "{base}" in it becomes
 *   http://<the request's Host>/ so icon URLs point back at this server.
 * - POST /crashreport/errorcrashreport.php appends the report's form fields and User-Agent to
 *   dataDir/crashreports.txt and answers 200.
 * - GET /<path> answers the file dataDir/<path>; anything else is 404.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Date;

public class StubServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        start(port, dataDir);
        System.out.println("StubServer on http://127.0.0.1:" + port + "/ serving " + dataDir.getAbsolutePath());
    }

    /** Starts the server (port 0 picks a free one); stop it with stop(0). */
    public static HttpServer start(int port, File dataDir) throws IOException {
        final File root = dataDir.getCanonicalFile();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, root);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", new byte[0]);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange ex, File root) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        if (method.equals("POST") && path.equals("/awstart")) {
            String host = ex.getRequestHeaders().getFirst("Host");
            String json = new String(Files.readAllBytes(new File(root, "awstart.json").toPath()), StandardCharsets.UTF_8);
            json = json.replace("{base}", "http://" + host + "/");
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("POST") && path.equals("/crashreport/errorcrashreport.php")) {
            StringBuilder sb = new StringBuilder("=== crash report " + new Date() + "\n");
            sb.append("User-Agent header: ").append(ex.getRequestHeaders().getFirst("User-Agent")).append('\n');
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                sb.append(URLDecoder.decode(key, "UTF-8")).append(": ").append(URLDecoder.decode(value, "UTF-8")).append('\n');
            }
            synchronized (StubServer.class) {
                Files.write(new File(root, "crashreports.txt").toPath(), sb.append('\n').toString().getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
        } else {
            File file = new File(root, path).getCanonicalFile();
            if (method.equals("GET") && file.isFile() && file.getPath().startsWith(root.getPath() + File.separator)) {
                send(ex, 200, file.getName().endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file.toPath()));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A fixed length makes the server send Content-Length, which the app reads as the pack size.
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
