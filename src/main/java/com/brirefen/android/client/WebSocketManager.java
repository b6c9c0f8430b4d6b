/*
 * Runs the live-location exchange over a WebSocket: send pushes this device's position as a JSON
 * request, and each incoming text message is parsed into Echo objects that carry other users'
 * latest positions. parseAndNotify matches each entry against EchoCache and merges the batch into
 * the live set from LiveServiceHelper. It saves the updated location events and queues echoes
 * whose session ended in echoesToRemove, then tells the listener. processInUi, called from
 * LiveAsyncTask's UI-thread progress step, drains that queue into LiveServiceHelper. The
 * connection flags are volatile because the socket callbacks set them while send reads them, and
 * the two lists are guarded by this object's lock.
 */
package com.brirefen.android.client;

import android.app.Notification;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

import com.bravotec.android_websockets.WebSocketClient;
import com.brirefen.android.EchoApp;
import com.brirefen.android.Profile;
import com.brirefen.android.live.LiveServiceHelper;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.EchoLocation;
import com.brirefen.android.model.LocationEvent;
import com.brirefen.android.utils.EchoCache;
import com.brirefen.android.utils.UiUtils;
import com.brirefen.android.widget.utils.LocationUtils;

import java.io.IOException;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketManager {

    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Both meet notifications share this id, so the warning posted by onAboutToExpire is replaced
     * by the one posted by onMeetExpired.
     */
    private static final int NOTIFICATION_ID = 1113;

    /**
     * Replaced on every connect and set to null by disconnect.
     */
    private WebSocketClient client;
    private volatile boolean connected;
    /**
     * Set only by onError and cleared at the start of connect; send checks it to reconnect before
     * sending.
     */
    private volatile boolean failed;
    private LocationReceivedListener locationListener;
    /**
     * The last location actually sent; it is passed as this device's position when a session is
     * stopped.
     */
    private Location myLocation;
    /**
     * Filled by updateLiveEchoes on the message path and emptied by processInUi, both under this
     * object's lock.
     */
    private List<Echo> echoesToRemove = new ArrayList<Echo>();
    /**
     * Echoes whose meet has expired; the next update ends their session because updateLiveEchoes
     * treats membership here like absence from the message.
     */
    private List<Echo> echoesMet = new ArrayList<Echo>();
    /**
     * The meet notifications are shown only when EchoApp.isTop() is false; onMeetStarted is called
     * from parseAndNotify.
     */
    private LiveMeetListenerAbstract liveMeetListener = new LiveMeetListenerAbstract() {
        @Override
        public void onMeetExpired(Echo echo) {
            if (!EchoApp.getInstance().isTop()) {
                UiUtils.showNotification("echoecho", "Live with " + echo.getFullName() + " has been stopped", NOTIFICATION_ID, new Intent(), Notification.FLAG_AUTO_CANCEL);
            }
            // updateLiveEchoes reads and removes from echoesMet under the same lock.
            synchronized (WebSocketManager.this) {
                echoesMet.add(echo);
            }
        }

        @Override
        public void onAboutToExpire(Echo echo) {
            if (!EchoApp.getInstance().isTop()) {
                UiUtils.showNotification("echoecho", "You're very close to " + echo.getFullName() + ". Live session will end in 30 seconds", NOTIFICATION_ID, new Intent(), Notification.FLAG_AUTO_CANCEL);
            }
        }
    };

    /**
     * An open connection is closed first, failed is reset, and a new client is built and started;
     * connected becomes true only when onConnect fires.
     */
    public void connect() {
        // An empty header list is passed to the client.
        List<BasicNameValuePair> extraHeaders = Arrays.asList(
        );

        if (client != null && connected) disconnect();
        failed = false;

        client = new WebSocketClient(URI.create("wss://live.server.example:8181"), new WebSocketClient.Handler() {
            @Override
            public void onConnect() {
                connected = true;
            }

            @Override
            public void onMessage(String message) {
                parseAndNotify(message);
            }

            @Override
            public void onMessage(byte[] data) {

            }

            @Override
            public void onDisconnect(int code, String reason) {
                connected = false;
            }

            @Override
            public void onError(Exception error) {
                connected = false;
                // Setting failed makes the next send call connect again.
                failed = true;
            }

        }, extraHeaders);
        client.connect();
    }

    /**
     * The message must hold cLiveViewSendLocation_Result.LiveViewLocationItems, and each item must
     * have every key read below, since getString, getDouble and getInt throw when a key is
     * missing. A JSONException drops the whole message: live echoes are not updated and the
     * listener is not told.
     */
    private void parseAndNotify(String message) {
        List<Echo> newEchoes = new ArrayList<Echo>();
        try {
            JSONObject object = new JSONObject(message);
            JSONObject result = object.getJSONObject("cLiveViewSendLocation_Result");
            JSONArray array = result.getJSONArray("LiveViewLocationItems");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                String username = o.getString("Username");
                String displayName = o.getString("DisplayName");
                double latitude = o.getDouble("Latitude");
                double longitude = o.getDouble("Longitude");
                int accuracy = o.getInt("Accuracy");
                String dateCreated = o.getString("DateCreated");
                String indoorVenue = o.getString("IndoorVenue");
                long remainMillis = o.getInt("SessionRemainSeconds") * 1000;
                Echo echo = new Echo();
                // The prefix makes the username match the cache's phone-number form, so "123" is
                // looked up as "+123".
                echo.setNumber("+" + username);
                echo.setFullName(displayName);
                LocationEvent locationEvent = new LocationEvent();
                EchoLocation location = new EchoLocation();
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                location.setAccuracy(accuracy);
                String address;
                // A non-empty indoor venue wins over the computed address, so a venue "Lobby"
                // gives the address "in Lobby".
                if (TextUtils.isEmpty(indoorVenue))
                    address=LocationUtils.findAddress(location.getLatitude(), location.getLongitude(), location.getAccuracy());
                else
                    address="in "+indoorVenue;
                location.setAddress(address);
                // The same UTC timestamp feeds both the fix time and the event's creation date.
                location.setTime(getDate(dateCreated));
                locationEvent.setVisibleLocation(location);
                locationEvent.setDateCreated(getDate(dateCreated));
                echo.setLastLocationEvent(locationEvent);
                // Only the friends in the cache can be in a session; the parsed echo takes the
                // cached one's id, which Echo.equals compares (echoesMet).
                Echo cachedEcho = EchoCache.getInstance().getEchoByPhoneNumber(echo.getNumber());
                // Entries whose number is unknown to the cache, or whose cached echo has no
                // location event, are left out of newEchoes, so they cannot keep a session alive.
                if (cachedEcho == null || cachedEcho.getLastLocationEvent() == null) continue;
                echo.setId(cachedEcho.getId());
                newEchoes.add(echo);
                // The cached event decides whether the session is live-until-meet, but the zone
                // test uses the newly received location.
                if (cachedEcho.getLastLocationEvent().isLiveUntilMeet()) {
                    if (liveMeetListener.isInMeetZone(location))
                        liveMeetListener.onMeetStarted(echo);
                }
            }
        } catch (JSONException e) {
            return;
        }
        // Holding the lock keeps echoesMet and echoesToRemove from changing while onMeetExpired or
        // processInUi touch them.
        synchronized (this) {
            updateLiveEchoes(newEchoes);
        }
        if (locationListener != null)
            locationListener.onLocationReceived();
    }

    public void setLocationListener(LocationReceivedListener locationListener) {
        this.locationListener = locationListener;
    }

    /**
     * The caller holds this object's lock. Each live echo with an event is skipped if already
     * "outStoppedLive". If it is absent from this message or its meet has expired, it is marked
     * "inStoppedLive", queued for removal, dropped from echoesMet, sent a stop request and saved.
     * Otherwise it takes the new visible location and is saved.
     */
    private void updateLiveEchoes(List<Echo> newEchoes) {
        Set<Echo> liveEchoes = LiveServiceHelper.getInstance().getLiveEchoes();
        for (Echo liveEcho : liveEchoes) {
            LocationEvent locationEvent = liveEcho.getLastLocationEvent();
            if (locationEvent != null) {
                if (locationEvent.getMessageType().equals("outStoppedLive")) continue;
                Echo newEcho = getNewEcho(newEchoes, liveEcho.getNumber());
                if (newEcho == null || echoesMet.contains(newEcho)) {
                    locationEvent.setMessageType("inStoppedLive");
                    echoesToRemove.add(liveEcho);
                    echoesMet.remove(liveEcho);
                    ServiceHelper.getInstance().sendRequest(new StopLiveCallback(liveEcho, myLocation, true));
                    EchoApp.getInstance().getEchoStore().saveEvent(locationEvent);
                } else {
                    // dateCreated moves to now only when the reported fix time differs, so a
                    // repeated message with the same fix time leaves it unchanged.
                    if (locationEvent.getVisibleLocation().getTime() != newEcho.getLastLocationEvent().getVisibleLocation().getTime()) {
                        locationEvent.setDateCreated(System.currentTimeMillis());
                    }
                    locationEvent.setVisibleLocation(newEcho.getLastLocationEvent().getVisibleLocation());
                    EchoApp.getInstance().getEchoStore().saveEvent(locationEvent);
                }
            }
        }
    }

    /**
     * A linear search by number in which the first match wins; TextUtils.equals also treats two
     * null numbers as equal.
     */
    private Echo getNewEcho(List<Echo> newEchoes, String phoneNumber) {
        for (Echo echo : newEchoes) {
            if (TextUtils.equals(echo.getNumber(), phoneNumber)) {
                return echo;
            }
        }
        return null;
    }

    /**
     * An IOException from the client is ignored; clearing connected first stops send from using
     * the client.
     */
    public void disconnect() {
        connected = false;
        if (client != null) {
            try {
                client.disconnect();
            } catch (IOException e) {
            }
        }
        client = null;
    }

    /**
     * The location is sent only while connected; otherwise it is dropped and myLocation keeps its
     * older value.
     */
    public void send(EchoLocation location) throws JSONException {
        if (failed) connect();
        if (connected) {
            myLocation = location;
            JSONObject payload = new JSONObject();
            JSONObject jObj = new JSONObject();
            jObj.put("IndoorVenue", "");
            jObj.put("Latitude", location.getLatitude());
            jObj.put("Accuracy", location.getAccuracy());
            jObj.put("Username", Profile.getFullPhoneNumber());
            jObj.put("IndoorFloor", "");
            jObj.put("Action", 1);
            jObj.put("Longitude", location.getLongitude());
            jObj.put("Password", Profile.getPassword());
            payload.put("cLiveViewLocation_Arguments", jObj);
            client.send(payload.toString());
        }
    }

    /**
     * The queue is copied and cleared under the lock so the message path can keep adding.
     * Listeners are then notified and the removals applied without holding it.
     */
    public void processInUi() {
        List<Echo> removed;
        synchronized (this) {
            removed = new ArrayList<Echo>(echoesToRemove);
            echoesToRemove.clear();
        }
        LiveServiceHelper.getInstance().updateLiveEchoes();
        LiveServiceHelper.getInstance().removeLiveEchoes(removed);
    }

    /**
     * The value is parsed as UTC with DATE_FORMAT, and an unparseable value yields the current
     * time. A new SimpleDateFormat is made on each call because that class is not thread-safe.
     */
    protected long getDate(String value) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        long time;
        try {
            time = dateFormat.parse(value).getTime();
        } catch (ParseException e) {
            time = new Date().getTime();
        }
        return time;
    }

    /**
     * Called after each message that parses successfully, on the thread that delivered the
     * message.
     */
    public interface LocationReceivedListener {
        void onLocationReceived();
    }
}
