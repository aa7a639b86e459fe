// Stand-in for the promoted-apps server behind NetworkUtils.apiUrl: serves the files of a folder over HTTP
// on this machine's loopback address (apps.json there: {"details":[{"apps_name":..,"app_links":..,"app_icon":..}]}).
package com.mivevia.audiovideomixer.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class AppsServer {

    /** Starts serving folder on port; stop it with {@code stop(0)}. */
    public static HttpServer start(final Path folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
            boolean found = Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : "not found".getBytes();
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
