/*
 * Replacement for the bus API, which can't be had here: a small JDK HTTP server that answers
 * GET /api/bootstrap and GET /api/location with bootstrap.json and location.json from a data
 * folder, read anew on each request, so that editing the files changes what the app gets.
 *
 * Run on its own: java stubs/busapi/BusApi.java PORT [DATA_FOLDER]   (default stubs/busapi/data)
 */
package busapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class BusApi {
    private final HttpServer server;
    private final Path data;

    public BusApi(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/bootstrap", exchange -> answer(exchange, "bootstrap.json"));
        server.createContext("/api/location", exchange -> answer(exchange, "location.json"));
    }

    private void answer(HttpExchange exchange, String file) throws IOException {
        int status = 404;
        byte[] body = "{}".getBytes();
        if ("GET".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().equals(exchange.getHttpContext().getPath())) {
            try {
                body = Files.readAllBytes(data.resolve(file));
                status = 200;
            } catch (NoSuchFileException e) {
                // no such data file: 404
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public BusApi start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/busapi/data");
        new BusApi(port, data).start();
        System.out.println("bus API stand-in on http://127.0.0.1:" + port + "/api serving " + data.toAbsolutePath());
    }
}
