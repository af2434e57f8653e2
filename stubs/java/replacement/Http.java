// Shared helper of the replacement servers (stubs/java/replacement): the plumbing of the JDK's
// HttpServer they all use (loopback binding, request bodies with gzip inflated, query strings, JSON replies).
package replacement;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public final class Http {

    private Http() {
    }

    /** Binds handler to a free port on 127.0.0.1; an exception in the handler answers 500. */
    public static HttpServer start(final HttpHandler handler) throws IOException {
        // Port 0 lets the OS pick a free port, which url reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    handler.handle(ex);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    // Closing in finally ends each exchange even when the handler threw or sent
                    // nothing.
                    ex.close();
                }
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The request body, inflated when it is sent with Content-Encoding: gzip. */
    public static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            byte[] raw = readAll(in);
            // An empty gzip body is returned as is, since GZIPInputStream throws on input with no
            // header.
            if (raw.length == 0) {
                return raw;
            }
            in = new GZIPInputStream(new ByteArrayInputStream(raw));
        }
        return readAll(in);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static JsonElement json(HttpExchange ex) throws IOException {
        String text = new String(body(ex), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? JsonNull.INSTANCE : new JsonParser().parse(text);
    }

    /** Query or form parameters, URL-decoded; the last value of a repeated name wins. */
    public static Map<String, String> params(String raw) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // URLDecoder also turns + into a space.
            map.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    public static Map<String, String> query(HttpExchange ex) throws IOException {
        return params(ex.getRequestURI().getRawQuery());
    }

    public static void json(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange ex, int status, String contentType, byte[] data) throws IOException {
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        // A length of -1 tells HttpServer that no body follows, used for HEAD and for empty data.
        ex.sendResponseHeaders(status, head ? -1 : data.length == 0 ? -1 : data.length);
        if (!head && data.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(data);
            out.close();
        }
    }
}
