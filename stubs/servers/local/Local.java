// Stand-in for the internet: the two local web servers that every stub server here adds its
// contexts (paths) to. HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80, from the JDK's
// com.sun.net.httpserver. The code's host names reach them through the hosts file beside this
// folder; the HTTPS key is target/local.p12, the keystore the build makes and the JVM trusts
// (javax.net.ssl.trustStore, pom.xml). A test class starts what it needs and calls stop() after.
package local;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Local {
    private static HttpsServer https;
    private static HttpServer http;

    /** The HTTPS server on 127.0.0.1:443, started on first use. */
    public static synchronized HttpsServer https() throws IOException, GeneralSecurityException {
        if (https == null) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
            server.start();
            https = server;
        }
        return https;
    }

    /** The HTTP server on 127.0.0.1:80, started on first use. */
    public static synchronized HttpServer http() throws IOException {
        if (http == null) {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.start();
        }
        return http;
    }

    /** Stops both servers, with the contexts of every stub server. */
    public static synchronized void stop() {
        if (https != null) https.stop(0);
        if (http != null) http.stop(0);
        https = null;
        http = null;
    }

    /** The fields of a form-urlencoded request body. */
    public static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    public static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // The JDK's own TLS (Robolectric puts Conscrypt first among the providers), keyed by the
    // keystore that the JVM trusts.
    public static SSLContext serverContext() throws IOException, GeneralSecurityException {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore store = KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")), password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }
}
