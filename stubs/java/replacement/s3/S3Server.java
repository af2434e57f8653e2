// Replacement for the S3 object store the app's S3Server talks to through aws-android-sdk-s3 (AmazonS3Client
// and TransferUtility, path-style requests /<bucket>/<key> to the endpoint alreza.s3.url): put (plain or
// aws-chunked body), get and head (also through presigned GET URLs, which it serves until they expire),
// delete, list by prefix (ListObjects) and multi-object delete (POST ?delete). Objects are kept in memory:
// tests read them with object(bucket, key) and keys(bucket, prefix).
package replacement.s3;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import replacement.Http;

public class S3Server implements HttpHandler {

    /** A stored object. */
    public static class S3Object {
        public byte[] data;
        public String contentType;
        public String etag;
        public long lastModified;
    }

    /** bucket + "/" + key → object, sorted so that listings come in key order. */
    private final TreeMap<String, S3Object> objects = new TreeMap<>();
    private HttpServer server;

    public void start() throws IOException {
        server = Http.start(this);
    }

    /** The endpoint, without a trailing slash (the client would put it before the bucket of presigned URLs). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized S3Object object(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    /** Keys in bucket that start with prefix, in order. */
    public synchronized List<String> keys(String bucket, String prefix) {
        List<String> keys = new ArrayList<>();
        for (String full : objects.tailMap(bucket + "/" + prefix).keySet()) {
            if (!full.startsWith(bucket + "/" + prefix)) {
                break;
            }
            keys.add(full.substring(bucket.length() + 1));
        }
        return keys;
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int slash = path.indexOf('/', 1);
        String bucket = slash < 0 ? path.substring(1) : path.substring(1, slash);
        String key = slash < 0 ? "" : path.substring(slash + 1);
        Map<String, String> q = Http.query(ex);
        String method = ex.getRequestMethod();
        // Any bucket name is accepted, so a GET of a bucket never written lists nothing, where S3
        // answers 404 NoSuchBucket; no Authorization header or signature is checked either, where
        // S3 answers 403 on a bad one.
        if (key.isEmpty() && method.equals("GET")) {
            list(ex, bucket, q);
        } else if (key.isEmpty() && method.equals("POST") && q.containsKey("delete")) {
            // The Quiet element of the request is not read, so every key is reported as Deleted,
            // unlike S3, which in quiet mode returns only errors.
            StringBuilder xml = new StringBuilder("<DeleteResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\">");
            Matcher m = Pattern.compile("<Key>(.*?)</Key>").matcher(new String(Http.body(ex), StandardCharsets.UTF_8));
            while (m.find()) {
                String deleted = unescape(m.group(1));
                objects.remove(bucket + "/" + deleted);
                xml.append("<Deleted><Key>").append(escape(deleted)).append("</Key></Deleted>");
            }
            xml(ex, 200, xml.append("</DeleteResult>").toString());
        } else if (method.equals("PUT")) {
            S3Object o = new S3Object();
            o.data = payload(ex);
            o.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            o.etag = md5(o.data);
            o.lastModified = System.currentTimeMillis();
            objects.put(bucket + "/" + key, o);
            ex.getResponseHeaders().set("ETag", "\"" + o.etag + "\"");
            Http.send(ex, 200, null, new byte[0]);
        } else if (method.equals("DELETE")) {
            objects.remove(bucket + "/" + key);
            Http.send(ex, 204, null, new byte[0]);
        } else if (method.equals("GET") || method.equals("HEAD")) {
            // Range and conditional headers are not read, so the whole object always goes out with
            // 200, where S3 answers a Range request with 206 and only the requested bytes.
            S3Object o = objects.get(bucket + "/" + key);
            if (expired(q)) {
                xml(ex, 403, error("AccessDenied", "Request has expired", key));
            } else if (o == null) {
                xml(ex, 404, error("NoSuchKey", "The specified key does not exist.", key));
            } else {
                ex.getResponseHeaders().set("ETag", "\"" + o.etag + "\"");
                ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                        .format(new Date(o.lastModified).toInstant().atOffset(ZoneOffset.UTC)));
                ex.getResponseHeaders().set("Content-Length", String.valueOf(o.data.length));
                Http.send(ex, 200, o.contentType == null ? "application/octet-stream" : o.contentType, o.data);
            }
        } else {
            // POST on a key, as S3 uses to start a multipart upload (?uploads), gets 405 here,
            // while S3 supports it.
            xml(ex, 405, error("MethodNotAllowed", "The specified method is not allowed.", key));
        }
    }

    private void list(HttpExchange ex, String bucket, Map<String, String> q) throws IOException {
        String prefix = q.getOrDefault("prefix", "");
        String marker = q.getOrDefault("marker", "");
        // A max-keys above 1000 is used as given, and delimiter is ignored, so no CommonPrefixes
        // are returned; S3 caps a page at 1000 keys and groups keys by delimiter.
        int max = Integer.parseInt(q.getOrDefault("max-keys", "1000"));
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder contents = new StringBuilder();
        String last = null;
        boolean truncated = false;
        int count = 0;
        for (String key : keys(bucket, prefix)) {
            if (key.compareTo(marker) <= 0) {
                continue;
            }
            if (count == max) {
                truncated = true;
                break;
            }
            S3Object o = objects.get(bucket + "/" + key);
            contents.append("<Contents><Key>").append(escape(key)).append("</Key><LastModified>")
                    .append(iso.format(new Date(o.lastModified))).append("</LastModified><ETag>&quot;").append(o.etag)
                    .append("&quot;</ETag><Size>").append(o.data.length).append("</Size><StorageClass>STANDARD</StorageClass></Contents>");
            last = key;
            count++;
        }
        xml(ex, 200, "<ListBucketResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Name>" + escape(bucket)
                + "</Name><Prefix>" + escape(prefix) + "</Prefix><Marker>" + escape(marker) + "</Marker><MaxKeys>" + max
                + "</MaxKeys><IsTruncated>" + truncated + "</IsTruncated>"
                + (truncated ? "<NextMarker>" + escape(last) + "</NextMarker>" : "") + contents + "</ListBucketResult>");
    }

    /** The uploaded bytes; an aws-chunked body ("size;chunk-signature=...\r\n data \r\n" ...) is unwrapped. */
    private static byte[] payload(HttpExchange ex) throws IOException {
        byte[] raw = Http.body(ex);
        String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
        String encoding = String.valueOf(ex.getRequestHeaders().getFirst("Content-Encoding"));
        if (!encoding.contains("aws-chunked") && (sha == null || !sha.startsWith("STREAMING-"))) {
            return raw;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int at = 0;
        while (at < raw.length) {
            int lineEnd = at;
            while (raw[lineEnd] != '\r') {
                lineEnd++;
            }
            String header = new String(raw, at, lineEnd - at, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) {
                break;
            }
            // The chunk-signature part of each header line is skipped without being checked,
            // whereas S3 verifies the signature of every chunk.
            out.write(raw, lineEnd + 2, size);
            at = lineEnd + 2 + size + 2;
        }
        return out.toByteArray();
    }

    /** A presigned URL carries Expires (signature v2) or X-Amz-Date with X-Amz-Expires (v4). */
    private static boolean expired(Map<String, String> q) {
        long now = System.currentTimeMillis();
        if (q.containsKey("Expires")) {
            return Long.parseLong(q.get("Expires")) * 1000 < now;
        }
        if (q.containsKey("X-Amz-Date") && q.containsKey("X-Amz-Expires")) {
            long signed = java.time.LocalDateTime.parse(q.get("X-Amz-Date"), DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'"))
                    .toInstant(ZoneOffset.UTC).toEpochMilli();
            return signed + Long.parseLong(q.get("X-Amz-Expires")) * 1000 < now;
        }
        return false;
    }

    private static void xml(HttpExchange ex, int status, String body) throws IOException {
        Http.send(ex, status, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
    }

    private static String error(String code, String message, String key) {
        return "<Error><Code>" + code + "</Code><Message>" + message + "</Message><Key>" + escape(key) + "</Key></Error>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
