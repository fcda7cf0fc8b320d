// Stand-in for the vendor's backend (an ad and marketing service, not rebuilt): configurations, event reports and the app list.
package com.obrorio.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Run from the project's root: java stubs/server/VendorBackend.java [port]. It is reached as an HTTP
 * proxy, so it answers whatever host a request names, by path, from the files beside it.
 */
public class VendorBackend {
    private static final Path DIR = Path.of("stubs", "server");

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("Backend stand-in on 127.0.0.1:" + port);
    }

    /** Starts the stand-in on port (0: a free one) and gives its port. */
    public static int start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", VendorBackend::handle);
        server.start();
        return server.getAddress().getPort();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length < 2 ? "" : URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
        }
        byte[] body = null;
        switch (exchange.getRequestURI().getPath()) {
            case "/sdk3/config":
                body = read("apps/" + query.get("app_key") + ".json");
                break;
            case "/sdk3/event":
                System.out.println("Backend event " + query);
                body = "OK".getBytes(StandardCharsets.UTF_8);
                break;
            case "/html/sdk3/app_list.php":
                body = read("app_list_" + query.get("env") + ".json");
                break;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    /** A file of this folder, or null where there is none. */
    private static byte[] read(String name) {
        Path file = DIR.resolve(name).normalize();
        try {
            return file.startsWith(DIR) ? Files.readAllBytes(file) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
