/*
 * OkHttp interceptor that gzip-compresses outgoing request bodies and marks them with
 * Content-Encoding: gzip. The body is first wrapped in a compressing RequestBody, then fully
 * written into an in-memory buffer so the compressed length is known before sending and the bytes
 * can be written again.
 */
package co.alreza.app.model.server;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public class GzipRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // Requests without a body, such as GETs, and requests that already declare an encoding
        // pass through unchanged, so no body is compressed twice.
        if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
            return chain.proceed(originalRequest);
        }

        Request compressedRequest = originalRequest.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(originalRequest.method(), bufferRequestBody(gzipRequestBody(originalRequest.body())))
                .build();
        return chain.proceed(compressedRequest);
    }

    /**
     * Holds the whole compressed body in memory; writing a snapshot lets writeTo run more than
     * once, for example on a retry, without draining the buffer.
     */
    private RequestBody bufferRequestBody(final RequestBody body) throws IOException {
        final Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                return buffer.size();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                sink.write(buffer.snapshot());
            }
        };
    }

    private RequestBody gzipRequestBody(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                // Closing the gzip sink writes the gzip trailer; without it the compressed stream
                // would be incomplete.
                gzipSink.close();
            }

            @Override
            public long contentLength() {
                // We don't know the compressed length in advance!
                return -1;
            }
        };
    }
}
