// Stand-in for the live-location server (wss://live.server.example:8181, WebSocketManager): a
// Java-WebSocket server on 127.0.0.1:8181 (TLS, keyed by the build's keystore). Each
// cLiveViewLocation_Arguments a user sends is checked against the messaging server's accounts (a
// stranger is disconnected), its position is kept as the user's last place, and the user is
// answered with a cLiveViewSendLocation_Result of the friends in a live session with them: each
// friend's last place and the seconds left of the session the messaging server set up
// (LiveViewSetup, accepted by LiveViewStatusSet). A stopped or expired session is no longer in the
// answer.
package live;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import local.Local;
import messaging.MessagingServer;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

public class LiveServer extends WebSocketServer {
    public static final int PORT = 8181;

    private static LiveServer running;

    private final MessagingServer accounts;
    private final CountDownLatch started = new CountDownLatch(1);
    private Exception failed;

    private LiveServer(MessagingServer accounts) throws IOException, GeneralSecurityException {
        super(new InetSocketAddress("127.0.0.1", PORT));
        this.accounts = accounts;
        setReuseAddr(true);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(Local.serverContext()));
    }

    /** Starts the server for these accounts (stopping one that runs) and waits until it listens. */
    public static synchronized LiveServer launch(MessagingServer accounts) throws InterruptedException, IOException, GeneralSecurityException {
        shutdown();
        running = new LiveServer(accounts);
        running.start();
        running.started.await();
        if (running.failed != null) throw new IllegalStateException("Live server not started", running.failed);
        return running;
    }

    public static synchronized void shutdown() throws InterruptedException {
        if (running != null) running.stop(1000);
        running = null;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onMessage(WebSocket socket, String message) {
        JsonObject a = JsonParser.parseString(message).getAsJsonObject().getAsJsonObject("cLiveViewLocation_Arguments");
        String user = a.get("Username").getAsString();
        if (!accounts.signedIn(user, a.get("Password").getAsString())) {
            socket.close(CloseFrame.POLICY_VALIDATION, "Not a user");
            return;
        }
        double latitude = a.get("Latitude").getAsDouble(), longitude = a.get("Longitude").getAsDouble();
        // The app sends an empty place (0, 0) until its first fix.
        if (latitude != 0 || longitude != 0) accounts.place(user, latitude, longitude, a.get("Accuracy").getAsDouble());
        JsonArray items = new JsonArray();
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (Map.Entry<String, Integer> live : accounts.liveWith(user).entrySet()) {
            double[] place = accounts.placeOf(live.getKey());
            if (place == null) continue;
            JsonObject item = new JsonObject();
            item.addProperty("Username", live.getKey());
            item.addProperty("DisplayName", accounts.nameOf(live.getKey()));
            item.addProperty("Latitude", place[0]);
            item.addProperty("Longitude", place[1]);
            item.addProperty("Accuracy", (int) place[2]);
            item.addProperty("DateCreated", utc.format(new Date((long) place[3])));
            item.addProperty("IndoorVenue", "");
            item.addProperty("SessionRemainSeconds", live.getValue());
            items.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("LiveViewLocationItems", items);
        JsonObject answer = new JsonObject();
        answer.add("cLiveViewSendLocation_Result", result);
        socket.send(answer.toString());
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket socket, Exception error) {
        // Without a socket the server itself failed (its port taken).
        if (socket == null) {
            failed = error;
            started.countDown();
        }
    }
}
