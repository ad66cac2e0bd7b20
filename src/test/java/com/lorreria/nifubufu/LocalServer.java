/*
 * Runs two loopback servers for tests: an HttpServer that answers the avatar upload and the update
 * check, and a plain socket that serves apk bytes with Range support. The constructor starts both
 * and records the HTTP port in a system property. Once per JVM, it also installs a URL handler
 * factory that sends https requests for the app's API host to that port. The handler reads the
 * property on every connection, so a later LocalServer takes over from an earlier one. Public
 * fields let a test shape the update reply and read back what the app sent, and stop() closes both
 * servers.
 */
package com.lorreria.nifubufu;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The avatar and update servers on 127.0.0.1. The app's fixed https://answer-api.example addresses
 * are pointed here by a URL handler installed once per JVM; other https hosts are unreachable.
 */
public class LocalServer {
    /**
     * Key of the system property that holds the current HTTP port; the installed handler reads it
     * on every connection, not when the factory is made.
     */
    private static final String PORT = "fbf.answer-api.port";
    private final HttpServer server;
    private final ServerSocket apkSocket;
    public final int port;
    /** What the last avatar upload sent, and the query of the last update check. */
    public volatile byte[] uploaded;
    public volatile Map<String, String> query;
    /** The version the update server offers; its apk is served at /apk/app.apk. */
    public int latestVCode = 1;
    public int state = 1;
    /**
     * The default apk body is 9 bytes, so the update reply announces Size 9216.
     */
    public byte[] apk = "apk-bytes".getBytes(StandardCharsets.UTF_8);
    /**
     * Left null, the reply carries the real md5 of apk; set it to announce a different digest.
     */
    public String announcedMd5;
    /** When set, the update server answers this instead. */
    public String updateReply;

    public LocalServer() throws IOException {
        // Port 0 lets the OS pick a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        port = server.getAddress().getPort();
        server.createContext("/api/v1/user/ai/avatar", this::avatar);
        server.createContext("/api/v1/app/update", this::update);
        server.start();
        // The apk gets its own raw socket, also on a free loopback port, so serveApk can write its
        // header names byte for byte.
        apkSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(this::serveApk).start();
        System.setProperty(PORT, String.valueOf(port));
        // URL.setURLStreamHandlerFactory may be set only once per JVM and throws an Error on a
        // second call, so this property records that it is already done.
        if (System.getProperty("fbf.handler") == null) {
            System.setProperty("fbf.handler", "on");
            // Returning null for other protocols leaves the JDK's own handlers in charge, so plain
            // http, including the rerouted request below, still works.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (!"answer-api.example".equals(url.getHost())) {
                        throw new IOException("no network here: " + url);
                    }
                    // getFile keeps path and query, so the request reaches the same context over
                    // plain http on loopback.
                    return new URL("http", "127.0.0.1", Integer.parseInt(System.getProperty(PORT)), url.getFile())
                            .openConnection();
                }
            });
        }
    }

    public void stop() throws IOException {
        server.stop(0);
        // Closing the socket makes accept throw, which ends the serveApk loop.
        apkSocket.close();
    }

    public static String md5(byte[] bytes) throws Exception {
        // Signum 1 reads the digest as positive, and %032x restores the leading zeros that
        // BigInteger drops, so a digest starting with byte 0x0a still gives 32 hex digits
        // beginning 0a.
        return String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        // Length -1 tells HttpServer there is no body; 0 would mean chunked encoding.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Takes the file part of a multipart body; answers 401 without an Authorization value. */
    private void avatar(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String boundary = exchange.getRequestHeaders().getFirst("Content-Type").split("boundary=")[1];
        // ISO-8859-1 maps each byte to exactly one char, so string indexes equal byte offsets and
        // can slice body directly.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        // Start is just past the first blank line, after the part's headers; if none is found,
        // indexOf gives -1 and start becomes 3, which the check below rejects.
        int start = text.indexOf("\r\n\r\n") + 4;
        // End is the CRLF before the closing delimiter, so only a single-part body is read.
        int end = text.indexOf("\r\n--" + boundary + "--");
        if (auth == null || auth.isEmpty() || start < 4 || end < start) {
            reply(exchange, 401, new byte[0]);
            return;
        }
        uploaded = Arrays.copyOfRange(body, start, end);
        // image_path echoes the token and the byte count, e.g. token abc and 5 bytes give
        // avatar/abc/5.
        String json = "{\"Code\":0,\"Data\":{\"image_url\":\"https://cdn.example/a.png\",\"image_path\":\"avatar/"
                + auth + "/" + uploaded.length + "\"}}";
        reply(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    private void update(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            // Limit 2 keeps any further = in the value; a later duplicate key overwrites an
            // earlier one.
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        query = params;
        if (updateReply != null) {
            reply(exchange, 200, updateReply.getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            // VName is 2.0. plus the code, so 2 gives 2.0.2; Size is apk.length times 1024, so 9
            // bytes give 9216, which UpdateTest expects shown as 9KB.
            String json = "{\"Code\":0,\"Data\":{\"VCode\":" + latestVCode + ",\"VName\":\"2.0." + latestVCode
                    + "\",\"Content\":\"新版本\",\"State\":" + state + ",\"Size\":" + apk.length * 1024L
                    + ",\"Md5\":\"" + (announcedMd5 != null ? announcedMd5 : md5(apk))
                    + "\",\"DownloadUrl\":\"http://127.0.0.1:" + apkSocket.getLocalPort() + "/apk/app.apk\"}}";
            reply(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply(exchange, 500, new byte[0]);
        }
    }

    /**
     * Serves the apk on its own socket, honouring Range requests as Aria needs. Aria reads the
     * header names Content-Range and Content-Length in exactly that case, which HttpServer changes.
     */
    private void serveApk() {
        try {
            while (true) {
                try (Socket socket = apkSocket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                    String range = null;
                    // Reading stops at the blank line that ends the headers, or at end of stream.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        if (line.toLowerCase().startsWith("range: bytes=")) {
                            range = line.substring("range: bytes=".length());
                        }
                    }
                    int from = 0;
                    int to = apk.length - 1;
                    if (range != null) {
                        // Limit -1 keeps the empty trailing part, so bytes=4- splits into 4 and an
                        // empty string.
                        String[] bounds = range.split("-", -1);
                        from = Integer.parseInt(bounds[0]);
                        // An open end means the last byte, and a larger end is clamped to it: with
                        // 9 bytes, bytes=4- and bytes=4-99 both give from 4, to 8, Content-Length
                        // 5 and Content-Range bytes 4-8/9.
                        to = bounds[1].isEmpty() ? to : Math.min(Integer.parseInt(bounds[1]), to);
                    }
                    String head = (range == null ? "HTTP/1.1 200 OK\r\n"
                            : "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-" + to + "/" + apk.length + "\r\n")
                            + "Content-Length: " + (to - from + 1) + "\r\nConnection: close\r\n\r\n";
                    OutputStream out = socket.getOutputStream();
                    out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                    out.write(apk, from, to - from + 1);
                    out.flush();
                }
            }
        } catch (IOException closed) {
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
