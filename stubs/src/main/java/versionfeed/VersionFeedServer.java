// Stand-in for the game's version feed server (a game's server: not rebuilt): serves the JSON file
// it is handed on 127.0.0.1, at the path the feed URLs use, read anew on each request; 404 while
// the file is missing.
//
// java -cp stubs/target/classes versionfeed.VersionFeedServer FILE [PORT]
package versionfeed;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class VersionFeedServer {
    public static final String PATH = "/sst/version.json";

    private final HttpServer server;

    public VersionFeedServer(final Path file, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, exchange -> {
            byte[] body = Files.isRegularFile(file) && PATH.equals(exchange.getRequestURI().getPath())
                    ? Files.readAllBytes(file) : null;
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** The address to give the app in the system property versionfeed.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        VersionFeedServer server = new VersionFeedServer(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Serving " + args[0] + " at " + server.url());
    }
}
