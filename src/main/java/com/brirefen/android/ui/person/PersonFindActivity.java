/*
 * Shows one friend, loaded from EchoCache by the id in the launching intent, on a map with an
 * overlay for the user's own position and an overlay for the friend. While the activity is
 * resumed, it registers location and live listeners and a broadcast receiver, and onPause removes
 * them again. Share, find, live suggest, live accept and stop actions each create an outgoing
 * LocationEvent, send a request through ServiceHelper and mark the controller as pending.
 * Sent-status broadcasts, new events and live updates reload the friend and rerun refreshUi
 * through refreshUiHandler, usually after the tab animations end. The controller variant is chosen
 * in onCreate by whether the AppradioManager is connected.
 */
package com.brirefen.android.ui.person;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.brirefen.android.EchoApp;
import com.brirefen.android.R;
import com.brirefen.android.client.AcceptLiveCallback;
import com.brirefen.android.client.EchoUpdatedBroadcastReceiver;
import com.brirefen.android.client.SendLocationCallback;
import com.brirefen.android.client.ServerStatus;
import com.brirefen.android.client.ServiceHelper;
import com.brirefen.android.client.StopLiveCallback;
import com.brirefen.android.client.SuggestLiveCallback;
import com.brirefen.android.live.LiveListener;
import com.brirefen.android.live.LiveServiceHelper;
import com.brirefen.android.location.LocationServiceHelper;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.EchoEventHolder;
import com.brirefen.android.model.EchoLocation;
import com.brirefen.android.model.LocationEvent;
import com.brirefen.android.model.MarkEventsRead;
import com.brirefen.android.pioneer.AppradioManager;
import com.brirefen.android.ui.FriendsLocationOverlay;
import com.brirefen.android.ui.MyLocationOverlay;
import com.brirefen.android.ui.popup.SmsDialogHelper;
import com.brirefen.android.utils.EchoCache;
import com.brirefen.android.widget.AnimatedTabsContent;
import com.brirefen.android.widget.EchoMapView;
import com.brirefen.android.widget.utils.LocationUtils;
import com.google.android.maps.MapActivity;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs inside PersonTabActivity, because getParent() is cast to it for the title bar and for back
 * handling; the controller receives location updates and network status changes from here.
 */
public class PersonFindActivity extends MapActivity implements View.OnClickListener, LiveListener,
        EchoMapView.MapPanListener {

    public static final String EXTRA_ECHO_ID = "echoId";
    public static final String EXTRA_ZOOM_MAP = "zoomMap";

    public static final String EXTRA_FORCE_REPLY = "forceReply";

    private PersonFindActivityControllerAbstract controller;

    private AnimatedTabsContent animatedTabsContent;

    private EchoMapView mapView;
    MyLocationOverlay myLocationOverlay;
    private FriendsLocationOverlay friendsOverlay;

    /**
     * Starts as a private fresh instance, so the reference comparison in refreshUi treats the
     * first visible location it sees as a change.
     */
    private EchoLocation lastFriendLocation = new EchoLocation();

    private View footerContainer;
    private ImageView myLocationButton;

    private View emptyMessage;
    private View favoriteTooltip;

    private BroadcastReceiver broadcastReceiver;

    private long echoId;
    private Echo friend;

    /**
     * Set to true in onCreate; refreshUi fits the map only while it is true.
     */
    private boolean canRefreshMap;
    /**
     * A pending request to fit the map around the friend and the user; refreshUi clears it when it
     * carries out the fit.
     */
    private boolean zoomMap;
    /**
     * Cleared after the first automatic reply in onResume, so a later resume does not answer the
     * same request again.
     */
    private boolean isForceReply;
    /**
     * Chooses what the next rezoom tap does: true centres on the user, false shows every location;
     * onMapPan sets it back to true.
     */
    private boolean animateToMyLocation = true;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * address thread and the tab animations can queue a forced refreshUi through it.
     */
    private Handler refreshUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refreshUi(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_find_activity);
        canRefreshMap = true;

        AppradioManager pm = EchoApp.getInstance().getPioneerManager();
        boolean pioneerConnected = pm.isConnected();

        // When a head unit is connected, a location info view goes into the parent's title bar and
        // the landscape controller is used; otherwise the portrait controller is used.
        if (pioneerConnected) {
            View locationInfoView = getLayoutInflater().inflate(R.layout.location_info_layout, null);
            ((PersonTabActivity)getParent()).getTitleBar().setMiddleView(locationInfoView);
            controller = new PersonFindActivityControllerLandscape(this);
        } else {
            controller = new PersonFindActivityControllerPortrait(this);
        }

        // A missing extra gives 0, and refreshEchoAndFriendOverlay finishes the activity if the
        // cache has no echo with that id.
        echoId = getIntent().getLongExtra(EXTRA_ECHO_ID, 0L);
        zoomMap = getIntent().getBooleanExtra(EXTRA_ZOOM_MAP, false);

        //remove only known extras
        getIntent().removeExtra(EXTRA_ZOOM_MAP);

        isForceReply = getIntent().getBooleanExtra(EXTRA_FORCE_REPLY, false);
        // When true, the short focus and defocus highlight of the friend below is skipped.
        boolean fromInbox = getIntent().getBooleanExtra("animateInbox", false);

        animatedTabsContent = new AnimatedTabsContent();
        TabsContent content = (TabsContent) findViewById(R.id.tab_content);
        content.setAnimatedTabsContent(animatedTabsContent);

        //bring the button to the top over the map and the content
        findViewById(R.id.button_container).bringToFront();

        mapView = (EchoMapView) findViewById(R.id.mapview);
        mapView.setMapPanListener(this);
        // Overlays are added in this order, so the friend overlay is added after the user's
        // location overlay.
        myLocationOverlay = new MyLocationOverlay(mapView);
        mapView.getOverlays().add(myLocationOverlay);
        friendsOverlay = new FriendsLocationOverlay(this, mapView, true, false);
        friendsOverlay.setFadeOnScroll(true);
        mapView.getOverlays().add(friendsOverlay);

        myLocationButton = (ImageView) findViewById(R.id.btn_my_location);

        // Must run after friendsOverlay exists, because it sets the overlay items; if it finishes
        // the activity, friend is null and the footer views below are never looked up.
        refreshEchoAndFriendOverlay();
        if (friend != null) {
            footerContainer = findViewById(R.id.tab_content);
            emptyMessage = findViewById(R.id.empty_msg);
            favoriteTooltip = findViewById(R.id.favorite_tooltip);

            if (!fromInbox) {
                // Focus on the friend on the map
                friendsOverlay.setEchoSelected(friend, true);
                // Defocus the friend on the map shortly afterwards
                mapView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        friendsOverlay.setEchoSelected(friend, false);
                        mapView.invalidate();
                    }
                }, 500);
            }
        }
    }

    /**
     * Returns null when the friend was not found in onCreate.
     */
    public View getFooterContainer() {
        return footerContainer;
    }

    public boolean showCustomAnimation() {
        return true;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back is handled by the hosting tab activity rather than by this child.
        getParent().onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The friend is reloaded from the cache on every resume; if it is gone, the activity
        // finishes and nothing below is registered.
        refreshEchoAndFriendOverlay();

        if (friend != null) {
            LocationServiceHelper.getInstance().registerListener(myLocationOverlay);
            LocationServiceHelper.getInstance().registerListener(controller);
            LiveServiceHelper.getInstance().registerListener(this);

            // If both the user's dot and the friend's items are off screen, the next refreshUi
            // refits the map.
            if (myLocationOverlay.isLocationDotOutsideScreen() && friendsOverlay.areItemsOutsideScreen()) {
                zoomMap = true;
            }

            // Sets the status of the friend's last event to "local" before the UI is refreshed.
            if (friend.getLastLocationEvent() != null) {
                friend.getLastLocationEvent().setNetworkStatus("local");
            }

            refreshUi(false);

            // A new receiver is made on each resume and released in onPause, which checks for null
            // because this branch may have been skipped.
            broadcastReceiver = new LocationBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();

            intentFilter.addAction("locationSent");
            intentFilter.addAction("liveSuggest");
            intentFilter.addAction("liveAccept");
            intentFilter.addAction("liveStop");
            intentFilter.addAction("checkMessages");

            registerReceiver(broadcastReceiver, intentFilter);

            // Answer a pending request right away when a reply is forced
            if(isForceReply && friend.getLastLocationEvent() != null
                    && friend.getLastLocationEvent().getMessageType().equals("inRequestLocation")){
                // Example: an intent with forceReply true and a last event of type
                // "inRequestLocation" sends one share message, then the flag stays false for later
                // resumes.
                isForceReply = false;
                sendShareMessage();
            } else if(isForceReply && friend.getLastLocationEvent() != null
                    && friend.getLastLocationEvent().getMessageType().equals("inRequestLive")){
                isForceReply = false;
                sendLiveAccept();
            }

            // Address lookup runs on its own thread and reports back through refreshUiHandler.
            fetchLocationAddressIfEmpty();
            friendsOverlay.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering runs even when onResume skipped registration because the friend was
        // missing.
        LocationServiceHelper.getInstance().unregisterListener(myLocationOverlay);
        LocationServiceHelper.getInstance().unregisterListener(controller);
        LiveServiceHelper.getInstance().unregisterListener(this);

        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }

        animatedTabsContent.stopAnimations();
        friendsOverlay.onPause();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Toggles between two modes. Example: on the first tap with a known position, the map zooms to
     * the user alone; if the friend overlay has at least one location, the button switches to
     * show-all. On the next tap, the friend's locations plus the user's are fitted, and the mode
     * returns to centre-on-me.
     */
    public void rezoom(View v) {
        if (animateToMyLocation) {
            // Center on me
            if (myLocationOverlay.getLocation() != null) {
                List<Location> locations = new ArrayList<Location>();
                locations.add(myLocationOverlay.getLocation());
                myLocationOverlay.showLabel(true);
                mapView.zoomToLocations(locations);
            } else {
                Toast.makeText(mapView.getContext(), R.string.toast_waiting_for_location_1,
                        Toast.LENGTH_SHORT).show();
            }

            // Next time, we're showing all locations
            if (friendsOverlay.getLocations().size() > 0) {
                animateToMyLocation = false;
                myLocationButton.setImageResource(R.drawable.btn_show_all_selector);
            }
        } else {
            // show all
            myLocationButton.setImageResource(R.drawable.btn_show_me_selector);
            List<Location> locations = friendsOverlay.getLocations();

            Location myLocation = myLocationOverlay.getLocation();
            if (myLocation != null ){
                locations.add(myLocation);
            }
            
            // A fit needs at least two points, so with only the friend's location or only the
            // user's, the map does not move.
            if (locations.size() > 1) {
                mapView.zoomToLocations(locations);
            }
            // Next time, show me
            animateToMyLocation = true;
        }
    }

    /**
     * Required by MapActivity; no route is drawn on this map.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    public void onLiveEchoesUpdated() {

        // Reacts only while the friend's last event is live; if reloading finds no friend,
        // refreshEchoAndFriendOverlay has already called finish.
        if (friend.getLastLocationEvent() != null && friend.getLastLocationEvent().isLive()) {
            refreshEchoAndFriendOverlay();
            if (friend == null) {
                return;
            }
            refreshUi(true);
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == 1234) {
            String dialogText = getString(R.string.old_api_chat_dialog);
            dialogText = MessageFormat.format(dialogText, friend.getFirstName());

            String smsText = getString(R.string.old_api_chat_sms);
            smsText = MessageFormat.format(smsText, friend.getFirstName());

            dialog = SmsDialogHelper.createOldApiDialog(this, friend.getNumber(), dialogText,
                    smsText);
        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        Dialog dialog = null;
        if (id == 1234) {
            if (SmsDialogHelper.oldApiError(bundle)) {
                String dialogText = getString(R.string.old_api_live_dialog);
                dialogText = MessageFormat.format(dialogText, friend.getFirstName());

                String smsText = getString(R.string.old_api_live_sms);
                smsText = MessageFormat.format(smsText, friend.getFirstName());

                dialog = SmsDialogHelper.createOldApiDialog(this, friend.getNumber(), dialogText,
                        smsText);
            } else {
                dialog = SmsDialogHelper.createUserNotRegisteredDialog(this, friend);
            }
        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    public Echo getFriend() {
        return friend;
    }

    /**
     * Shares the user's location with the friend.
     */
    void sendShareMessage() {
        sendLocationMessage("outLocation");
    }

    /**
     * Asks the friend for their location.
     */
    void sendFindMessage() {
        sendLocationMessage("outRequestLocation");
    }

    void sendLiveRequest(int sessionTimeoutMins) {

        // Cap the requested session timeout
        if (sessionTimeoutMins > 120) {
            sessionTimeoutMins = 240;
        }

        // Without a current fix, only a toast is shown and nothing is sent.
        Location myLocation = LocationServiceHelper.getInstance().getLocation();
        if (myLocation == null) {
            Toast.makeText(this, R.string.toast_waiting_for_location, Toast.LENGTH_SHORT).show();

        } else {
            // The outgoing event gets the session timeout, then the suggest request is sent with
            // the friend and the current location.
            LocationEvent event = LocationEvent.createOutgoingEvent(friend,
                    "outRequestLive");
            event.setLiveSessionTimeoutMins(sessionTimeoutMins);
            ServiceHelper.getInstance().sendRequest(
                    new SuggestLiveCallback(friend, myLocation));
            // Puts the controller in the pending state until a "liveSuggest" broadcast reports the
            // network status.
            controller.onNetworkChanged("pending");
        }
    }

    void sendLiveAccept() {
        Location myLocation = LocationServiceHelper.getInstance().getLocation();
        if (myLocation == null) {
            Toast.makeText(this, R.string.toast_waiting_for_location, Toast.LENGTH_SHORT).show();

        } else {
            // The outgoing confirm event is created before the accept request is sent.
            LocationEvent.createOutgoingEvent(friend, "outConfirmLive");
            ServiceHelper.getInstance().sendRequest(
                    new AcceptLiveCallback(friend, myLocation));
            controller.onNetworkChanged("pending");
        }
    }

    void stopLive() {
        Location myLocation = LocationServiceHelper.getInstance().getLocation();
        if (myLocation == null) {
            Toast.makeText(this, R.string.toast_waiting_for_location, Toast.LENGTH_SHORT).show();

        } else {
            // The third argument passed to StopLiveCallback here is true.
            LocationEvent.createOutgoingEvent(friend, "outStoppedLive");
            ServiceHelper.getInstance().sendRequest(
                    new StopLiveCallback(friend, myLocation, true));
            controller.onNetworkChanged("pending");
        }
    }

    /**
     * Shared path for share and find messages: with no fix, only a toast is shown; otherwise the
     * outgoing event is created, the request is sent and the controller becomes pending until a
     * "locationSent" broadcast arrives.
     */
    private void sendLocationMessage(String messageType) {
        EchoLocation myLocation = LocationServiceHelper.getInstance().getLocation();
        if (myLocation == null) {
            Toast.makeText(this, R.string.toast_waiting_for_location, Toast.LENGTH_SHORT).show();
        } else {
            LocationEvent.createOutgoingEvent(friend, messageType);
            ServiceHelper.getInstance().sendRequest(
                    new SendLocationCallback(friend, myLocation, null));
            controller.onNetworkChanged("pending");
        }
    }

    /**
     * Updates the controller and redraws the map first, then handles the friend's last event:
     * marking it read, tracking location changes, rewriting stopped-live types and fitting the
     * map.
     */
    private void refreshUi(boolean force) {
        LocationEvent friendEvent = friend.getLastLocationEvent();
        controller.onEchoUpdated(friend);

        mapView.invalidate();
        if (friendEvent != null) {
            // The event is marked read in memory before MarkEventsRead is started, so a later
            // refresh does not start it again for the same event.
            if (friendEvent.isNew()) {
                friendEvent.setNew(false);
                new MarkEventsRead(friendEvent).execute(0);
            }
            // Compares references, not coordinates. A new visible location object requests a fit
            // only when the event is not an active live session, and an earlier pending request is
            // kept.
            if (lastFriendLocation != friendEvent.getVisibleLocation()) {
                lastFriendLocation = friendEvent.getVisibleLocation();
                if (!zoomMap) {
                    zoomMap = !friendEvent.isActiveLive();
                }
            }
            // Both stopped-live types are stored back as "inLocation", so later refreshes see a
            // plain location event.
            if (friendEvent.getMessageType().equals("outStoppedLive") ||
                    friendEvent.getMessageType().equals("inStoppedLive")) {
                friendEvent.setMessageType("inLocation");
                EchoApp.getInstance().getEchoStore().saveEvent(friendEvent);
            }
            // The request is cleared before fitting; if the friend's visible location is empty,
            // zoomMap stays set for a later refresh.
            if (canRefreshMap && zoomMap && !friendEvent.getVisibleLocation().isEmpty()) {
                zoomMap = false;
                List<Location> locations = friendsOverlay.getLocations();
                Location myLocation = myLocationOverlay.getLocation();
                if (myLocation != null){
                    locations.add(myLocation);
                }
                if (locations.size() > 1) {
                    mapView.zoomToLocations(locations);
                }
            }
        }
    }

    /**
     * Reloads the friend from the cache by echoId and gives the overlay a one-item list; if the
     * friend is missing, it calls finish() and leaves friend null, which each caller checks.
     */
    private void refreshEchoAndFriendOverlay(){
        friend = EchoCache.getInstance().getEchoById(echoId);
        if(friend == null) {
            finish();
        } else {
           List<Echo> mapItems = new ArrayList<Echo>();
           mapItems.add(friend);
           friendsOverlay.setEchoItems(mapItems);
        }
    }

    /**
     * Handles the status broadcasts registered in onResume and passes any other action, such as
     * "checkMessages", to the base receiver.
     */
    private class LocationBroadcastReceiver extends EchoUpdatedBroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("locationSent")) {
                String networkStatus = intent.getStringExtra("networkStatus");
                controller.onNetworkChanged(networkStatus);
                // The refresh waits until the tab animations end and then runs through
                // refreshUiHandler.
                animatedTabsContent.handleOnAnimationsEnd(refreshUiHandler);

            } else if (action.equals("liveSuggest") ||
                    action.equals("liveAccept") ||
                    action.equals("liveStop")) {

                String networkStatus = intent.getStringExtra("networkStatus");
                controller.onNetworkChanged(networkStatus);
                animatedTabsContent.handleOnAnimationsEnd(refreshUiHandler);

                // For an unsupported or unregistered recipient, the status is put in a bundle for
                // onCreateDialog(int, Bundle) under the shared id 1234.
                if (ServerStatus.recipientNotSupported(networkStatus) ||
                        ServerStatus.recipientNotRegistered(networkStatus)) {

                    Bundle bundle = new Bundle();
                    bundle.putString("networkStatus", networkStatus);
                    showDialog(1234, bundle);
                }

            } else {
                super.onReceive(context, intent);
            }
        }

        @Override
        public void onEventReceived(ArrayList<EchoEventHolder> echoEvents) {
            // Only the first holder for this friend whose event type is 1 is handled; the loop
            // then breaks.
            for (EchoEventHolder holder : echoEvents) {
                if (holder.echo.getId() == echoId &&
                        holder.event.getEventType() == 1) {

                    refreshEchoAndFriendOverlay();

                    if (friend == null) {
                        // Returning here skips the title broadcast below, since the activity is
                        // already finishing.
                        return;
                    }

                    if (friend.getLastLocationEvent() != null &&
                        friend.getLastLocationEvent().getMessageType().equals("inConfirmLive")) {
                        // A confirmed live session from the friend forces a map fit on the coming
                        // refresh.
                        zoomMap = true;
                    }
                    animatedTabsContent.handleOnAnimationsEnd(refreshUiHandler);
                    break;
                }
            }

            /*
             * Update the title
             */
            Intent intent = new Intent("updateTitle");
            // Sent once for every batch of events, whether or not any of them concerned this
            // friend.
            sendBroadcast(intent);
        }

        @Override
        public void onEchoUpdated(ArrayList<Echo> echoes) {
            for (Echo echo : echoes) {
                // Only updates for this friend's id matter; the first match triggers a deferred
                // refresh.
                if (echo.getId() == echoId) {
                    refreshEchoAndFriendOverlay();
                    if (friend == null) {
                        return;
                    }
                    animatedTabsContent.handleOnAnimationsEnd(refreshUiHandler);
                    break;
                }
            }
        }
    }

    public View getContentView() {
        return findViewById(R.id.content_view);
    }

    public View getTitleView() {
        // Depends on the parent being a PersonTabActivity.
        return ((PersonTabActivity) getParent()).getTitleBar();
    }

    private void fetchLocationAddressIfEmpty() {
        final LocationEvent locationEvent = friend.getLastLocationEvent();
        // Runs only when the friend's last event has no address; while the address stays empty,
        // each resume starts another lookup.
        if (locationEvent != null && TextUtils.isEmpty(locationEvent.getVisibleLocation().getAddress())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    EchoLocation location = locationEvent.getVisibleLocation();

                    String address = LocationUtils.findAddress(
                            location.getLatitude(),
                            location.getLongitude(),
                            location.getAccuracy());

                    // The address is written onto the event's location object from the background
                    // thread, and the empty message then asks the main thread for a forced
                    // refreshUi.
                    location.setAddress(address);
                    refreshUiHandler.sendEmptyMessage(0);
                }
            }).start();
        }
    }

    @Override
    public void onMapPan() {
        // A manual pan resets the toggle, so the next rezoom tap centres on the user again.
        animateToMyLocation = true;
        myLocationButton.setImageResource(R.drawable.btn_show_me_selector);
    }
}
