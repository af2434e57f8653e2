/*
 * Sends a JSON POST through an OkHttpClient that carries GzipRequestInterceptor to a JDK
 * HttpServer on a loopback port. The server handler captures the request headers and raw body into
 * one-element arrays, because the lambda can only capture effectively final locals. The test then
 * checks for Content-Encoding gzip, a Content-Length equal to the bytes actually received, and a
 * body that gunzips back to the original JSON.
 */
package co.alreza.app.model.server;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.zip.GZIPInputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;

public class GzipRequestInterceptorTest {

    @Test
    public void bodyGoesOutGzippedWithItsHeaderAndLength() throws Exception {
        Headers[] headers = new Headers[1];
        byte[][] body = new byte[1][];
        // Port 0 lets the system choose a free port, which is read back from getAddress when the
        // URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            headers[0] = exchange.getRequestHeaders();
            body[0] = readAll(exchange.getRequestBody());
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new GzipRequestInterceptor()).build();
            String json = "{\"email\":\"rider@example.org\"}";
            Request request = new Request.Builder()
                    .url("http://127.0.0.1:" + server.getAddress().getPort() + "/auth/reset-password")
                    .post(RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json))
                    .build();
            try (Response response = client.newCall(request).execute()) {
                assertEquals(200, response.code());
            }
            assertEquals("gzip", headers[0].getFirst("Content-Encoding"));
            // The header has to equal the size of the compressed bytes, not the length of the JSON
            // text.
            assertEquals(String.valueOf(body[0].length), headers[0].getFirst("Content-Length"));
            assertEquals(json, new String(readAll(new GZIPInputStream(new ByteArrayInputStream(body[0]))), "UTF-8"));
        } finally {
            // Stopping in finally with a delay of 0 frees the port even when an assert fails.
            server.stop(0);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at end of stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
