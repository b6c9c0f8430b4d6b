/*
 * Shows the user's own position and friends' positions on a map and opens the person page, inbox,
 * contacts and settings screens from taps on it. onCreate builds the views and overlays, sends a
 * check-messages request and may pass launch extras on to a person page or the contacts screen;
 * onResume registers with the location, live and broadcast sources, and onPause undoes those
 * registrations. Broadcasts, live updates and resumes all end in refreshUi, which reads EchoCache
 * to toggle the live indicator and the empty message and to refill the friends overlay. The
 * my-location button switches between zooming to the user and zooming to everyone, and a map pan
 * resets it.
 */
package com.brirefen.android.ui.friends;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirefen.android.EchoApp;
import com.brirefen.android.R;
import com.brirefen.android.client.CheckMessagesCallback;
import com.brirefen.android.client.EchoUpdatedBroadcastReceiver;
import com.brirefen.android.client.RobotStartCallback;
import com.brirefen.android.client.ServiceHelper;
import com.brirefen.android.live.LiveListener;
import com.brirefen.android.live.LiveServiceHelper;
import com.brirefen.android.location.EchoLocationListener;
import com.brirefen.android.location.LocationRunnable;
import com.brirefen.android.location.LocationServiceHelper;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.EchoEventHolder;
import com.brirefen.android.model.EchoLocation;
import com.brirefen.android.model.Event;
import com.brirefen.android.pioneer.AppradioListener;
import com.brirefen.android.pioneer.AppradioManager;
import com.brirefen.android.sync.syncadapter.ContactsSyncHelper;
import com.brirefen.android.ui.EchoClickListener;
import com.brirefen.android.ui.FriendsLocationOverlay;
import com.brirefen.android.ui.MyLocationOverlay;
import com.brirefen.android.ui.contacts.ContactsActivity;
import com.brirefen.android.ui.contacts.ContactsContentObserver;
import com.brirefen.android.ui.person.PersonTabActivity;
import com.brirefen.android.ui.popup.live.LiveListDialog;
import com.brirefen.android.ui.settings.SettingsTabActivity;
import com.brirefen.android.utils.EchoCache;
import com.brirefen.android.utils.EchoPreferencesManager;
import com.brirefen.android.utils.UiUtils;
import com.brirefen.android.utils.Utils;
import com.brirefen.android.widget.EchoMapView;
import com.brirefen.android.widget.TitleBar;
import com.brirefen.android.widget.utils.EventComparators;
import com.brirefen.android.widget.utils.LocationUtils;
import com.google.android.maps.MapActivity;
import com.nornedex.positioning.data.Recommendation;
import com.daltato.indoorlocation.IndoorLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FriendsFindActivity extends MapActivity
        implements View.OnClickListener, EchoClickListener, EchoLocationListener, LiveListener,
        EchoMapView.MapPanListener, AppradioListener {

    /**
     * Request code for the inbox screen, and also the id passed to UiUtils.cancelNotification on
     * every resume.
     */
    public static final int INBOX_REQUEST_CODE = 1337;
    public static final String EXTRA_DISABLE_INBOX_ANIMATION = "disableAnimation";
    public static final String EXTRA_ACTIVITY_TO_OPEN = "activityToOpen";
    public static final int DIALOG_WELCOME = 42;

    private EchoMapView mapView;


    private View emptyMessage;
    private View emptyMessageBg;

    private FriendsLocationOverlay friendsOverlay;

    private TitleBar titleBar;

    private View inboxButton;
    private MyLocationOverlay myLocationOverlay;

    private ImageView myLocationButton;


    private ContactsContentObserver contactsObserver;

    private View liveIndicatorView;
    private AnimationDrawable liveIndicatorBg;

    private LiveListDialog liveSessionsDialog;

    private BroadcastReceiver broadcastReceiver;
    private LocationRunnable firstFixRunnable;

    private AnimationsManager animationsManager;

    /**
     * Assigned in the field initializer, so the manager is fetched when the activity object is
     * constructed, before onCreate.
     */
    private AppradioManager appradioManager = EchoApp.getInstance().getPioneerManager();


    /**
     * Registered for "checkMessages" in onResume and unregistered in onPause; both callbacks
     * ignore their payload and rebuild the screen from EchoCache.
     */
    private class CMBroadcastReceiver extends EchoUpdatedBroadcastReceiver {
        @Override
        public void onEventReceived(ArrayList<EchoEventHolder> events) {
            refreshUi();
        }

        @Override
        public void onEchoUpdated(ArrayList<Echo> echoes) {
            refreshUi();
        }
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setContentView(R.layout.friends_find_activity);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar
                .setupTitle(this)
                .hideBackButton();

        titleBar.setupSettingsButton(this);

        emptyMessageBg = findViewById(R.id.empty_msg_bg);

        mapView = (EchoMapView) findViewById(R.id.mapview);
        mapView.setMapPanListener(this);

        myLocationOverlay = new MyLocationOverlay(mapView);
        mapView.getOverlays().add(myLocationOverlay);


        myLocationButton = (ImageView) findViewById(R.id.my_location_btn);
        myLocationButton.setOnClickListener(this);

        friendsOverlay = new FriendsLocationOverlay(this, mapView, false, true);
        mapView.getOverlays().add(friendsOverlay);
        friendsOverlay.setEchoClickListener(this);
        friendsOverlay.setFadeOnScroll(false);

        inboxButton = findViewById(R.id.inbox_btn);
        inboxButton.setOnClickListener(this);

        animationsManager = new AnimationsManager();
        animationsManager.prepareAnimations();

        liveIndicatorView = findViewById(R.id.live_indicator);
        // The live_indicator view's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        liveIndicatorBg = (AnimationDrawable) liveIndicatorView.getBackground();

        ServiceHelper.getInstance().sendRequest(new CheckMessagesCallback());
        LocationServiceHelper.getInstance().setFriendsFindActivity(this);

        // The extra is removed from this activity's own intent so that onEchoClicked, which copies
        // getIntent() extras, does not pass it on again.
        String activityToOpen = getIntent().getStringExtra(EXTRA_ACTIVITY_TO_OPEN);
        if (activityToOpen != null &&
                activityToOpen.equals(PersonTabActivity.class.getName()))
        {
            getIntent().removeExtra(EXTRA_ACTIVITY_TO_OPEN);
            Intent personTabIntent = new Intent(FriendsFindActivity.this, PersonTabActivity.class);

            // All remaining launch extras go to the person page; forceReply is then dropped from
            // this intent so later pages opened from here no longer carry it.
            if (getIntent().getExtras() != null){
                personTabIntent.putExtras(getIntent().getExtras());
                getIntent().removeExtra("forceReply");
            }

            startActivity(personTabIntent);
        } else {
            // Without a person-page request, a non-null "data" extra forwards the whole extras
            // bundle to ContactsActivity.
            if (getIntent().getExtras() != null && getIntent().getExtras().get("data")!= null)
            {
                Intent contactsIntent = new Intent(FriendsFindActivity.this, ContactsActivity.class);
                contactsIntent.putExtras(getIntent().getExtras());
                startActivity(contactsIntent);
            }
        }

        // Watches the contacts URI and its descendants (the true flag); it is unregistered in
        // onDestroy, matching the create/destroy lifetime.
        contactsObserver = new ContactsContentObserver(null);
        getContentResolver().registerContentObserver(
                ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        titleBar.onResume();
        appradioManager.addListener(this);
        onAppradioConnectionStateChanged(appradioManager.isConnected());

        // Clears the guard set by the add-friend button, so contacts can be opened again after
        // returning here.
        isContactListStarting = false;

        final boolean isFirstRun = EchoPreferencesManager.isFirstRun();

        // The first-run flag is saved as false inside this branch, so the welcome path runs on one
        // resume only and later resumes take the hello path.
        if (isFirstRun) {

            // Runs on the first location fix: it centres the map at zoom 15 if the overlay already
            // has a point, and sends RobotStartCallback when the fix is non-null. It is kept in a
            // field so onPause can cancel it.
            firstFixRunnable = new LocationRunnable(){

                @Override
                public void run(final EchoLocation location) {
                    if (myLocationOverlay.getGeoPoint() != null) {
                        mapView.getController().setCenter(myLocationOverlay.getGeoPoint());
                        mapView.getController().setZoom(15);
                    }

                    if (location != null) {
                        ServiceHelper.getInstance().sendRequest(new RobotStartCallback(location));
                    }
                }
            };

            LocationServiceHelper.getInstance().runOnFirstFix(firstFixRunnable);

            ContactsSyncHelper.getInstance().sync();
            EchoPreferencesManager.saveFirstRun(false);

            // emptyMessage is chosen before refreshUi, which needs it non-null to show or hide it.
            emptyMessage = findViewById(R.id.empty_msg_welcome);

        } else {
            // The previously chosen message is hidden before the reference moves, because
            // show/hideEmptyMessage only touch the current view; otherwise the welcome view from
            // the first resume would stay on screen.
            if (emptyMessage != null) {
                emptyMessage.setVisibility(View.GONE);
            }

            emptyMessage =findViewById(R.id.empty_msg_hello);

        }

        LocationServiceHelper.getInstance().registerListener(myLocationOverlay);

        LiveServiceHelper.getInstance().registerListener(this);
        refreshUi();

        // A fresh receiver is made on each resume; onPause unregisters it and sets the field to
        // null.
        broadcastReceiver = new CMBroadcastReceiver();
        registerReceiver(broadcastReceiver, new IntentFilter("checkMessages"));

        UiUtils.cancelNotification(INBOX_REQUEST_CODE);

        // Registers for location changes, which update the Austin label through onLocationChanged.
        LocationServiceHelper.getInstance().registerListener(this);

        if (LocationServiceHelper.getInstance().getLocation() == null) {
            Toast.makeText(
                    mapView.getContext(),
                    R.string.toast_waiting_for_location_1, Toast.LENGTH_SHORT)
                    .show();
        }

        friendsOverlay.onResume();
        // Re-enables the inbox button, which onClick disables to stop a second tap from starting
        // InboxActivity twice.
        inboxButton.setEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == INBOX_REQUEST_CODE) {
            // On RESULT_OK the returned echoId and eventType (each defaulting to -1) open the
            // person page with fromInbox true, and the returned intent's extras are copied along.
            if(resultCode == RESULT_OK) {

                long echoId = data.getLongExtra("echoId", -1);
                int eventType = data.getIntExtra("eventType", -1);

                startPesonPage(data, echoId, eventType, true);
            }

            // The hide animation runs unless the result sets disableAnimation to true; a null
            // result intent counts as not disabled.
            if (data == null || !data.getBooleanExtra(EXTRA_DISABLE_INBOX_ANIMATION, false)) {
                animationsManager.startInboxHideAnimations();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        appradioManager.removeListener(this);

        titleBar.onPause();

        LocationServiceHelper.getInstance().unregisterListener(myLocationOverlay);
        LocationServiceHelper.getInstance().unregisterListener(this);
        LiveServiceHelper.getInstance().unregisterListener(this);

        // firstFixRunnable is set only on a first-run resume; cancelling it here stops a pending
        // callback from firing while the activity is paused.
        if (firstFixRunnable != null) {
            LocationServiceHelper.getInstance().cancelRunOnFirstFix(firstFixRunnable);
        }

        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }

        friendsOverlay.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(contactsObserver);
    }


    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    public void onEchoClicked(Echo echo) {
        List<Event> unreadEvents = echo.getUnreadEvents();
        // With no unread events the page opens with event type 1; otherwise the unread list is
        // sorted newest first and the newest event's type decides.
        if (unreadEvents.size() == 0) {
            startPesonPage(getIntent(), echo.getId(), 1, false);
        } else {
            // newest unread event decides which page is opened
            Collections.sort(unreadEvents, EventComparators.getReverseDateComparator());
            startPesonPage(getIntent(), echo.getId(), unreadEvents.get(0).getEventType(), false);
        }
    }

    /**
     * Copied extras go in first and the three explicit extras after them, so eventType, echoId and
     * animateInbox override any same-named keys in the copied bundle.
     */
    private void startPesonPage(Intent intent, long recipientId, int eventType, boolean fromInbox) {
        Intent personTabIntent = new Intent(FriendsFindActivity.this, PersonTabActivity.class);

        if (intent != null && intent.getExtras() != null){
            personTabIntent.putExtras(intent.getExtras());
            getIntent().removeExtra("forceReply");
        }


        personTabIntent.putExtra("eventType", eventType);
        personTabIntent.putExtra("echoId", recipientId);
        personTabIntent.putExtra("animateInbox", fromInbox);


        // Types 1 and 2 ask PersonTabActivity to run its own start animation and suppress the
        // window transition; every other type, including -1, slides in with left_in/left_out.
        switch (eventType) {
            case 1:
            case 2:
                personTabIntent.putExtra("startAnimation", true);
                personTabIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(personTabIntent);
                break;
            default:
                startActivity(personTabIntent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }

    /**
     * True while the button is in show-me mode; false once it has switched to show-all mode.
     */
    private boolean animateToMyLocation = true;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.my_location_btn:
                if (animateToMyLocation) {
                    // Without a fix the user only gets a toast, but the mode can still switch
                    // below if friends are present.
                    if (myLocationOverlay.getLocation() != null) {
                        ArrayList<Location> locations = new ArrayList<>();
                        locations.add(myLocationOverlay.getLocation());
                        myLocationOverlay.showLabel(true);
                        mapView.zoomToLocations(locations);
                    } else {
                        Toast.makeText(
                                mapView.getContext(),
                                R.string.toast_waiting_for_location_1, Toast.LENGTH_SHORT)
                                .show();
                    }
                    // Switches to show-all mode only when friends have locations, so with no
                    // friends the button stays in show-me mode.
                    if (friendsOverlay.getLocations().size() > 0) {

                        animateToMyLocation = false;
                        myLocationButton.setImageResource(R.drawable.btn_show_all_selector);
                    }
                } else {

                    // Show-all mode always returns to show-me, even when no zoom happens.
                    myLocationButton.setImageResource(R.drawable.btn_show_me_selector);

                    List<Location> locations = friendsOverlay.getLocations();
                    Location myLocation = myLocationOverlay.getLocation();
                    if (myLocation != null) {
                        locations.add(myLocation);
                    }
                    // Zooms only with at least two points; for example, one friend and no own fix
                    // gives a size of 1, so the map stays where it is.
                    if (locations.size() > 1) {
                        mapView.zoomToLocations(locations);
                    }

                    animateToMyLocation = true;
                }
                break;
            case R.id.inbox_btn: {
                // Disabled until the next onResume so repeated taps cannot stack inbox screens.
                view.setEnabled(false);

                showListView();
            }
            break;
            case R.id.add_friend_btn: {

                // Ignores further taps until onResume clears the flag, so only one
                // ContactsActivity is started.
                if (!isContactListStarting) {
                    isContactListStarting = true;

                    Intent contactsIntent = new Intent(FriendsFindActivity.this, ContactsActivity.class);
                    startActivity(contactsIntent);
                    overridePendingTransition(R.anim.right_in, R.anim.splashfadeout);
                }
            }
            break;
            case R.id.settings_btn: {
                startActivity(new Intent(FriendsFindActivity.this, SettingsTabActivity.class));
                overridePendingTransition(R.anim.bottom_in, R.anim.splashfadeout);
            }
            break;
        }
    }

    /**
     * Guard for the add-friend button; it is set when contacts start and cleared in onResume.
     */
    private boolean isContactListStarting = false;

    @Override
    public void onLocationChanged(EchoLocation location) {
        // Recomputes the label from LocationServiceHelper's current location rather than from the
        // location argument.
        refreshIsInAustin();
    }

    public void refreshNornedexInfo(Recommendation recommendation)
    {
        TextView tv = (TextView)findViewById(R.id.nornedex_info);
        // A null recommendation shows "WBS: NONE"; otherwise the location name and score are
        // joined by a dash.
        if (recommendation == null)
        {
            tv.setText("WBS: NONE");
        }
        else
        {
            tv.setText("WBS: " + recommendation.getLocationName() + "-" + recommendation.getScore());
        }
    }

    public void refreshWSlamInfo(IndoorLocation indoorLocation)
    {
        TextView tv = (TextView)findViewById(R.id.wslam_info);
        // Any of a null location, a NaN accuracy or a missing description counts as no indoor fix.
        if (indoorLocation == null || Double.isNaN(indoorLocation.getAccuracy() ) || indoorLocation.getLocationDescription()==null)
        {
            tv.setText("WFS: NONE");
        }
        else
        {
            tv.setText("WFS: " + indoorLocation.getLocationDescription() + "-" +
                    Utils.roundDouble(indoorLocation.getOnFloorConfidence()) + "R: " +indoorLocation.getAccuracy() );
        }
    }

    public void refreshIsInAustin()
    {
        TextView tv = (TextView)findViewById(R.id.is_austin_info);
        String text = "Not in Austin";

        // The label defaults to "Not in Austin" and changes only when LocationUtils accepts the
        // helper's current location.
        if (LocationUtils.isInAustin(LocationServiceHelper.getInstance().getLocation()))
        {
            text = "In Austin";
        }

        tv.setText(text);
    }

    @Override
    public void onLiveEchoesUpdated() {
        refreshUi();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Only DIALOG_WELCOME is built here: the second part of the note is rendered as HTML into
        // the inflated layout, and other ids go to the superclass.
        if (id == DIALOG_WELCOME) {
            dialog = new Dialog(this);
            View view = getLayoutInflater().inflate(R.layout.welcome_dialog, null);
            String s = getString(R.string.welcome_note_part2);
            TextView note = (TextView) view.findViewById(R.id.welcome_note_part2);

            note.setText(Html.fromHtml(s));

            dialog.setContentView(view);
        } else {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    private void showListView() {
        // Started for a result so onActivityResult can open the chosen person page and run the
        // hide animation.
        startActivityForResult(new Intent(this, InboxActivity.class), INBOX_REQUEST_CODE);
        overridePendingTransition(R.anim.left_in, 0);
    }

    public void showLiveSessionsDialog(View v) {
        // Created on first use and reused on later calls.
        if (liveSessionsDialog == null) {
            liveSessionsDialog = new LiveListDialog(this, R.style.LiveListDialog);
        }
        liveSessionsDialog.show();
    }


    private void refreshUi() {

        // live indicator

        List<Echo> liveEchoes = EchoCache.getInstance().getActiveLiveEchoes();

        // isRunning checks keep the animation from being restarted while active or stopped twice
        // while inactive.
        if (liveEchoes.size() > 0) {

            if (!liveIndicatorBg.isRunning()) {

                // The start is posted to the view's message queue instead of running inline, so
                // visibility and start happen together on a later UI pass.
                liveIndicatorView.post(new Runnable() {
                    @Override
                    public void run() {
                        liveIndicatorView.setVisibility(View.VISIBLE);
                        liveIndicatorBg.start();
                    }
                });
            }
        } else {
            if (liveIndicatorBg.isRunning()) {
                liveIndicatorView.setVisibility(View.GONE);
                liveIndicatorBg.stop();
            }
        }

        List<Echo> echoes = EchoCache.getInstance().getEchoesWithEvents();

        // The empty message shows only when no echo has events; the overlay is still given the
        // list, empty or not.
        if (echoes.size() == 0) {
            showEmptyMessage();
        } else {
            hideEmptyMessage();
        }

        friendsOverlay.setEchoItems(echoes);

        // Forces a redraw so the new overlay items appear at once.
        mapView.invalidate();

        titleBar.updateUnreadEvents();
    }

    private void hideEmptyMessage() {
        emptyMessage.setVisibility(View.GONE);
        emptyMessageBg.setVisibility(View.GONE);
        myLocationButton.setVisibility(View.VISIBLE);
    }

    private void showEmptyMessage() {
        emptyMessage.setVisibility(View.VISIBLE);
        emptyMessageBg.setVisibility(View.VISIBLE);
        myLocationButton.setVisibility(View.GONE);
    }

    /**
     * Builds two fades: the hide fade goes from 1 to 0 over 200 ms after a 100 ms delay and stays
     * hidden through fillAfter, and the show fade goes from 0 to 1 over 200 ms after a 350 ms
     * delay.
     */
    private class AnimationsManager {

        Animation addFriendButtonHideAnimation;
        Animation addFriendButtonShowAnimation;


        @SuppressWarnings("deprecation")
        void prepareAnimations()
        {
            addFriendButtonHideAnimation = new AlphaAnimation(1f, 0f);
            addFriendButtonHideAnimation.setDuration(200);
            addFriendButtonHideAnimation.setFillAfter(true);
            addFriendButtonHideAnimation.setStartOffset(100);

            addFriendButtonShowAnimation = new AlphaAnimation(0f, 1f);
            addFriendButtonShowAnimation.setDuration(200);
            addFriendButtonShowAnimation.setStartOffset( 350);
        }

        private void startInboxShowAnimations()
        {
        }

        private void startInboxHideAnimations()
        {
        }

    }

    @Override
    public void onMapPan() {
        // Any pan moves away from a zoomed view, so the button returns to show-me mode.
        animateToMyLocation = true;
        myLocationButton.setImageResource(R.drawable.btn_show_me_selector);
    }

    @Override
    public void onAppradioConnectionStateChanged(boolean appradioConnected) {
        // Landscape while the appradio is connected, portrait otherwise; onResume applies the
        // current state as well as any change reported while registered.
        if (appradioConnected) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // In debuggable builds each menu preparation rotates the pioneer manager and returns true
        // so the menu shows; otherwise it returns false and no menu is displayed.
        if (Utils.isDebuggable()) {
            EchoApp.getInstance().getPioneerManager().rotate();
            return true;
        }

        return false;
    }



}
