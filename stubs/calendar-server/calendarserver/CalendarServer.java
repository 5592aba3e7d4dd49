/*
 * Stand-in for the calendar server (the feed at www.kultur.graz.at and the event pages at
 * kulturserver-graz.at), which can't be reached here. It serves the files of a data folder by the
 * request's path, whatever host the request names, and answers 404 for a path it has no file for.
 * The app's URLs stay as they are: the JVM settings http.proxyHost=127.0.0.1 and
 * http.proxyPort=PORT send its requests here.
 *
 * Start by hand: java stubs/calendar-server/calendarserver/CalendarServer.java PORT [DATA_FOLDER]
 * (the data folder defaults to stubs/calendar-server/data). The tests call start() on port 0.
 */
package calendarserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class CalendarServer {

    /** Listens on the loopback port given (0: a free one) and serves the files below data. */
    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Path file = data.resolve(exchange.getRequestURI().getPath().substring(1));
            if (Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.getResponseHeaders().set("Content-Type",
                        file.toString().endsWith(".xml") ? "text/xml; charset=utf-8" : "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/calendar-server/data");
        HttpServer server = start(Integer.parseInt(args[0]), data);
        System.out.println("Calendar server stand-in on 127.0.0.1:" + server.getAddress().getPort() + ", serving " + data);
    }
}
