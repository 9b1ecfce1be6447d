/*
 * Stand-in for the maker's app-centre server, which this project does not have. It answers every
 * request with the catalogue read from the JSON file that it is given (200, application/json), or
 * with 500 when that file can't be read. Only the JDK is used, so it also runs on its own:
 *
 *     java stubs/appcentre/AppCentreServer.java 8765 catalogue.json
 */
package appcentre;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AppCentreServer {

    /**
     * Serves the catalogue file on localhost at the port; stop() the server when done.
     */
    public static HttpServer start(int port, Path catalogue) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            int status = 200;
            byte[] body;
            try {
                body = Files.readAllBytes(catalogue);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
            } catch (IOException e) {
                status = 500;
                body = ("catalogue not readable: " + e).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Serving " + args[1] + " on http://localhost:" + args[0] + "/");
    }
}
