/*
 * Stand-in for the portal's event server (a game's server, which can't be had here). It serves
 * /api/native/akis over HTTPS with the self-signed certificate that the build makes with keytool
 * (target/eventserver/server.p12). A request whose Cookie header lacks shadowium_session=<the
 * session it was started with> gets 401; any other gets 200 text/event-stream with the events of
 * its file, blank-line separated blocks sent as written, and then the end of the response.
 *
 * Start: java -cp target/classes eventserver.EventServer <events file> <session> [port, 443]
 */
package eventserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class EventServer {
    public static final Path KEY_STORE = Paths.get("target/eventserver/server.p12");
    private static final char[] PASSWORD = "shadowium".toCharArray();

    public static HttpsServer start(Path events, String session, int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE.toFile())) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/native/akis", exchange -> serve(exchange, events, session));
        server.start();
        return server;
    }

    private static void serve(HttpExchange exchange, Path events, String session) throws IOException {
        try (exchange) {
            if (!hasSession(exchange.getRequestHeaders().getFirst("Cookie"), session)) {
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "text/event-stream");
            exchange.sendResponseHeaders(200, 0);
            OutputStream body = exchange.getResponseBody();
            String text = new String(Files.readAllBytes(events), StandardCharsets.UTF_8).replace("\r\n", "\n");
            for (String block : text.split("\n\\s*\n")) {
                if (block.isBlank()) continue;
                body.write((block.strip() + "\n\n").getBytes(StandardCharsets.UTF_8));
                body.flush();
            }
        }
    }

    static boolean hasSession(String cookie, String session) {
        if (cookie == null) return false;
        for (String pair : cookie.split(";")) {
            if (pair.trim().equals("shadowium_session=" + session)) return true;
        }
        return false;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        start(Paths.get(args[0]), args[1], port);
        System.out.println("event server on 127.0.0.1:" + port + " serving " + args[0]);
    }
}
