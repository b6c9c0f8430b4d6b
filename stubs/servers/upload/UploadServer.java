// Stand-in for the SDK's upload server, http://upload.example/v3/upload/demo_upload.php (the URL
// of activity/LocalizerSetup; sync/HttpUploader posts there), on the local HTTP server
// (local.Local). It takes a multipart/form-data POST, keeps the `file` part's file (its name and
// bytes) and answers SUCCESS on the first line; a request without that part is refused.
// drop(n) drops the next n requests unanswered (the connection closed), as a lost connection.
package upload;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import local.Local;

public final class UploadServer {
    public static final String PATH = "/v3/upload/demo_upload.php";

    /** A file the server received: the name the client gave it and its bytes. */
    public static final class Received {
        public final String name;
        public final byte[] bytes;

        Received(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern FILE_PART = Pattern.compile(
            "(?i)content-disposition:\\s*form-data;\\s*name=\"file\"(?:;\\s*filename=\"([^\"]*)\")?");

    private final List<Received> received = new ArrayList<>();
    private int drop;

    /** Adds the upload path to the local HTTP server (started if it is not). */
    public static UploadServer start() throws IOException {
        UploadServer server = new UploadServer();
        Local.http().createContext(PATH, server::serve);
        return server;
    }

    /** The files received so far, in order. */
    public synchronized List<Received> received() {
        return new ArrayList<>(received);
    }

    /** The next n requests are dropped: the connection is closed without an answer. */
    public synchronized void drop(int n) {
        drop = n;
    }

    private void serve(HttpExchange exchange) throws IOException {
        synchronized (this) {
            if (drop > 0) {
                drop--;
                exchange.close();
                return;
            }
        }
        Received file = null;
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = BOUNDARY.matcher(type == null ? "" : type);
        if ("POST".equals(exchange.getRequestMethod()) && boundary.find()) {
            // Bytes as ISO-8859-1 chars: one char a byte, so the part's bytes come back unchanged.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            file = filePart(body, "--" + boundary.group(1));
        }
        if (file == null) {
            Local.reply(exchange, 400, "text/plain", "ERROR: no file part\n");
            return;
        }
        synchronized (this) {
            received.add(file);
        }
        Local.reply(exchange, 200, "text/plain", "SUCCESS\n");
    }

    /** The `file` part of a multipart body, or null. */
    private static Received filePart(String body, String delimiter) {
        for (int start = body.indexOf(delimiter); start >= 0; ) {
            int next = body.indexOf("\r\n" + delimiter, start + delimiter.length());
            if (next < 0) return null;
            String part = body.substring(start + delimiter.length(), next);
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher disposition = FILE_PART.matcher(headersEnd < 0 ? "" : part.substring(0, headersEnd));
            if (disposition.find()) {
                String name = disposition.group(1) == null ? "" : disposition.group(1);
                return new Received(name, part.substring(headersEnd + 4).getBytes(StandardCharsets.ISO_8859_1));
            }
            start = next + 2;
        }
        return null;
    }
}
