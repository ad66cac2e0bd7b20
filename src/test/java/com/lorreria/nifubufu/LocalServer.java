package com.lorreria.nifubufu;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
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
    private static final String PORT = "fbf.answer-api.port";
    private final HttpServer server;
    public final int port;
    /** What the last avatar upload sent, and the query of the last update check. */
    public volatile byte[] uploaded;
    public volatile Map<String, String> query;
    /** The version the update server offers; its apk is served at /apk/app.apk. */
    public int latestVCode = 1;
    public int state = 1;
    public byte[] apk = "apk-bytes".getBytes(StandardCharsets.UTF_8);
    public String announcedMd5;

    public LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        port = server.getAddress().getPort();
        server.createContext("/api/v1/user/ai/avatar", this::avatar);
        server.createContext("/api/v1/app/update", this::update);
        server.createContext("/apk/", this::download);
        server.start();
        System.setProperty(PORT, String.valueOf(port));
        if (System.getProperty("fbf.handler") == null) {
            System.setProperty("fbf.handler", "on");
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (!"answer-api.example".equals(url.getHost())) {
                        throw new IOException("no network here: " + url);
                    }
                    return new URL("http", "127.0.0.1", Integer.parseInt(System.getProperty(PORT)), url.getFile())
                            .openConnection();
                }
            });
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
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
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n") + 4;
        int end = text.indexOf("\r\n--" + boundary + "--");
        if (auth == null || auth.isEmpty() || start < 4 || end < start) {
            reply(exchange, 401, new byte[0]);
            return;
        }
        uploaded = Arrays.copyOfRange(body, start, end);
        String json = "{\"Code\":0,\"Data\":{\"image_url\":\"https://cdn.example/a.png\",\"image_path\":\"avatar/"
                + auth + "/" + uploaded.length + "\"}}";
        reply(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    private void update(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        query = params;
        try {
            String json = "{\"Code\":0,\"Data\":{\"VCode\":" + latestVCode + ",\"VName\":\"2.0." + latestVCode
                    + "\",\"Content\":\"新版本\",\"State\":" + state + ",\"Size\":" + apk.length * 1024L
                    + ",\"Md5\":\"" + (announcedMd5 != null ? announcedMd5 : md5(apk))
                    + "\",\"DownloadUrl\":\"http://127.0.0.1:" + port + "/apk/app.apk\"}}";
            reply(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply(exchange, 500, new byte[0]);
        }
    }

    /** Serves the apk, honouring Range requests as Aria needs. */
    private void download(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null) {
            reply(exchange, 200, apk);
            return;
        }
        String[] bounds = range.replace("bytes=", "").split("-", -1);
        int from = Integer.parseInt(bounds[0]);
        int to = bounds[1].isEmpty() ? apk.length - 1 : Math.min(Integer.parseInt(bounds[1]), apk.length - 1);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
        reply(exchange, 206, Arrays.copyOfRange(apk, from, to + 1));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
