/*
 * Runs a live session in the background. It creates and connects a WebSocketManager and registers
 * itself as that manager's listener. Then, once a second, it sends the current location and
 * refreshes the ongoing notification while any live echoes exist. Each received message calls
 * onLocationReceived, which publishes progress so that onProgressUpdate runs the manager's
 * processInUi on the UI thread. When the task is cancelled, the loop ends, the notification is
 * cancelled and the socket is closed; cancellation is seen once per pass, so it can take up to a
 * second plus the send time.
 */
package com.brirefen.android.live;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.RemoteViews;

import com.brirefen.android.EchoApp;
import com.brirefen.android.Launcher;
import com.brirefen.android.Profile;
import com.brirefen.android.R;
import com.brirefen.android.client.WebSocketManager;
import com.brirefen.android.client.WsCallback;
import com.brirefen.android.location.LocationServiceHelper;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.EchoLocation;
import com.brirefen.android.ui.friends.FriendsFindActivity;
import com.brirefen.android.ui.person.PersonTabActivity;
import com.brirefen.android.utils.UiUtils;
import com.brirefen.android.widget.utils.LocationUtils;

import java.util.Formatter;
import java.util.Set;

import org.json.JSONException;

public class LiveAsyncTask extends AsyncTask<Void, WsCallback, Void> implements WebSocketManager.LocationReceivedListener {


    /**
     * The same id is used to post, replace and cancel the ongoing notification.
     */
    public static final int NOTIFICATION_ID = 9876;
    private WebSocketManager socketManager;
    /**
     * Kept between passes so the multiple-echo and Galaxy Nexus branches can reuse it.
     */
    private Notification notification = null;

    @Override
    protected Void doInBackground(Void... voids) {
        socketManager = new WebSocketManager();
        socketManager.connect();
        socketManager.setLocationListener(this);
        while (!isCancelled()) {
            EchoLocation myLocation = LocationServiceHelper.getInstance().getLocation();
            // With no fix available, a default EchoLocation is sent.
            if (myLocation == null) {
                myLocation = new EchoLocation();
            }
            try {
                socketManager.send(myLocation);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Set<Echo> liveEchoes = LiveServiceHelper.getInstance().getLiveEchoes();
            if (liveEchoes.size() > 0) {
                showLiveNotification(liveEchoes);
            }
            try {
                // cancel(true) interrupts this sleep; the interrupt is swallowed and the next
                // isCancelled check ends the loop.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
        UiUtils.cancelNotification(NOTIFICATION_ID);
        socketManager.disconnect();
        return null;
    }

    @Override
    protected void onProgressUpdate(WsCallback... values) {
        if (socketManager != null)
            socketManager.processInUi();
    }

    /**
     * Sets notification that stays until you actually stop it.
     */
    private void showLiveNotification(Set<Echo> liveEchoes) {
        String title = getTitle(liveEchoes);
        String content = getContent(liveEchoes);
        Bitmap photo = getPhoto(liveEchoes);
        // Request code 0 is reused, and FLAG_UPDATE_CURRENT replaces the extras of the existing
        // PendingIntent so it follows the current echo set.
        PendingIntent pendingIntent = PendingIntent.getActivity(EchoApp.getInstance(), 0, getIntent(liveEchoes), PendingIntent.FLAG_UPDATE_CURRENT);
        // Distance text is computed only for a single echo and stays empty otherwise.
        String awayText = "";
        if (liveEchoes.size() == 1) {
            Echo echo = liveEchoes.iterator().next();
            awayText = LocationUtils.getDistanceText(echo.getLastLocationEvent().getVisibleLocation(), LocationServiceHelper.getInstance().getLocation(), Profile.getDistanceUnit());
        }
        if (liveEchoes.size() > 1) {//several live echoes: plain notification
            if (notification == null)
                notification = new Notification(R.drawable.notification_icon, title, System.currentTimeMillis());
            notification.setLatestEventInfo(EchoApp.getInstance(), title, content, pendingIntent);
        } else if (Build.VERSION.SDK_INT < 11) {//custom layout before API level 11
            notification = new Notification(R.drawable.notification_icon, title, System.currentTimeMillis());
            RemoteViews notificationView = new RemoteViews(EchoApp.getInstance().getPackageName(), R.layout.live_notification);
            notificationView.setTextViewText(R.id.notification_title, title);
            notificationView.setTextViewText(R.id.notification_text, content);
            if (photo != null)
                notificationView.setImageViewBitmap(R.id.photo, photo);
            notificationView.setTextViewText(R.id.notification_away, awayText);
            notification.contentView = notificationView;
        } else if (Build.VERSION.SDK_INT > 15 && Build.MODEL.equals("Galaxy Nexus")) {//custom layout for Galaxy Nexus above API level 15
            if (notification == null)
                notification = new Notification(R.drawable.notification_icon, title, System.currentTimeMillis());
            RemoteViews notificationView = new RemoteViews(EchoApp.getInstance().getPackageName(), R.layout.live_notification_ics);
            notificationView.setTextViewText(R.id.notification_title, title);
            notificationView.setTextViewText(R.id.notification_text, content);
            if (photo != null)
                notificationView.setImageViewBitmap(R.id.photo, photo);
            notificationView.setTextViewText(R.id.notification_info, awayText);
            notificationView.setLong(R.id.notification_time, "setTime", System.currentTimeMillis());
            notification.contentView = notificationView;
        } else {//default builder notification
            Notification.Builder builder = new Notification.Builder(EchoApp.getInstance());
            builder.setContentInfo(awayText);
            builder.setSmallIcon(R.drawable.notification_icon);
            builder.setLargeIcon(getPhoto(liveEchoes));
            builder.setContentTitle(title);
            builder.setContentText(content);
            builder.setTicker(title);
            builder.setWhen(System.currentTimeMillis());
            notification = builder.getNotification();
        }
        // These settings apply whichever branch ran. The LED is on for 300 ms and off for 7000 ms,
        // NO_CLEAR keeps the notification from being swiped away, and ONLY_ALERT_ONCE keeps the
        // per-second refresh from alerting again.
        notification.tickerText = title;
        notification.ledARGB = 0xffff9200;
        notification.ledOnMS = 300;
        notification.ledOffMS = 7000;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_NO_CLEAR | Notification.FLAG_ONLY_ALERT_ONCE;
        notification.contentIntent = pendingIntent;
        NotificationManager notificationManager = (NotificationManager) EchoApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the same id replaces the previous notification in place.
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * For one echo the single-title resource is formatted with the echo's full name; otherwise the
     * fixed multiple title is used.
     */
    private String getTitle(Set<Echo> liveEchoes) {
        String title;
        if (liveEchoes.size() == 1) {
            Echo echo = liveEchoes.iterator().next();
            title = EchoApp.getInstance().getString(R.string.live_notification_single_title);
            title = new Formatter().format(title, echo.getFullName()).toString();
        } else {
            title = EchoApp.getInstance().getString(R.string.live_notification_multiple_title);
        }
        return title;
    }

    /**
     * For one echo the content is its remaining live time followed by " left"; for more, the count
     * is formatted into the multiple-content resource.
     */
    private String getContent(Set<Echo> liveEchoes) {
        String content;
        if (liveEchoes.size() == 1) {
            Echo echo = liveEchoes.iterator().next();
            content = UiUtils.getRemainingTime(echo.getLastLocationEvent().getLiveRemainingTimeMillis(), true, " left");
        } else {
            content = EchoApp.getInstance().getString(R.string.live_notification_multiple_content);
            content = new Formatter().format(content, liveEchoes.size()).toString();
        }
        return content;
    }

    private Bitmap getPhoto(Set<Echo> liveEchoes) {
        Bitmap photo = null;
        if (liveEchoes.size() == 1) {
            Echo echo = liveEchoes.iterator().next();
            photo = echo.getPhoto();
        }
        return photo;
    }

    /**
     * Opens the app through Launcher. One echo sends it to PersonTabActivity with the echo id and
     * eventType 1; several send it to FriendsFindActivity.
     */
    private Intent getIntent(Set<Echo> liveEchoes) {
        Intent intent = new Intent(EchoApp.getInstance(), Launcher.class);
        if (liveEchoes.size() == 1) {
            Echo echo = liveEchoes.iterator().next();
            intent.putExtra("activityToOpen", PersonTabActivity.class.getName());
            intent.putExtra("echoId", echo.getId());
            intent.putExtra("eventType", 1);
        } else {
            intent.putExtra("activityToOpen", FriendsFindActivity.class.getName());
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Runs on the socket's thread; publishProgress moves the work to onProgressUpdate on the UI
     * thread.
     */
    @Override
    public void onLocationReceived() {
        publishProgress();
    }
}
