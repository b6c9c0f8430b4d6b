/*
 * Watches live meetings with other echoes by polling once a second on a separate thread per echo.
 * After onMeetStarted, the echo's last event must stay live and inside the meet zone for 20
 * counted seconds. If it does, onAboutToExpire is called, and if the event then stays live for up
 * to 30 more seconds, onMeetExpired follows. The synchronized set allows one watcher per echo, as
 * Echo equality decides, and the echo is removed when its thread ends so a later start can watch
 * it again. Both hooks run on the watcher thread, not the UI thread.
 */
package com.brirefen.android.client;

import android.location.Location;

import com.brirefen.android.location.LocationServiceHelper;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.EchoLocation;
import com.brirefen.android.model.LocationEvent;
import com.brirefen.android.utils.EchoCache;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class LiveMeetListenerAbstract {

    private static final float MIN_DISTANCE_METERS = 10;
    private static final int MEET_TIMEOUT_SECONDS = 20;
    private static final int MEET_STOP_TIMEOUT_SECONDS = 30;
    private static final int ONE_SECOND_MILLIS = 1000;
    Set<Echo> aboutTooMeetEchoes = Collections.synchronizedSet(new HashSet<Echo>());

    public LiveMeetListenerAbstract() {
    }


    public void onMeetStarted(final Echo echo) {
        // add returns false when the echo is already being watched, so a repeated start while a
        // watcher runs is ignored.
        if (aboutTooMeetEchoes.add(echo)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean meetingEnded = false;
                    // A second is only counted when the sleep was not interrupted
                    for (int i = 0; i < MEET_TIMEOUT_SECONDS && !meetingEnded;) {
                    	
                    	// The echo is read again from EchoCache by phone number on every tick, so
                    	// each check uses the newest location event instead of the one passed in.
                    	Echo echoPersisted = EchoCache.getInstance().getEchoByPhoneNumber(echo.getNumber());
                        LocationEvent event = echoPersisted.getLastLocationEvent();
                        Location eventLocation = event.getVisibleLocation();
                        // The end flag is checked only after the following sleep, so the loop
                        // always waits out the current second before stopping.
                        if (!isInMeetZone(eventLocation) || !event.isActiveLive()) {
                            meetingEnded = true;
                        }
                        try {
                            Thread.sleep(ONE_SECOND_MILLIS);
                            i++;
                        } catch (InterruptedException e) {
                        }
                    }
                    if (!meetingEnded) {
                        onAboutToExpire(echo);
                        try {
                            // This phase checks only whether the event is still live, not the
                            // zone. An interrupted sleep leaves the loop without calling
                            // onMeetExpired, and the echo is then removed from the set.
                            for (int i = 0; i < MEET_STOP_TIMEOUT_SECONDS && !meetingEnded; i++) {
                            	Echo echoPersisted = EchoCache.getInstance().getEchoByPhoneNumber(echo.getNumber());
                                LocationEvent event = echoPersisted.getLastLocationEvent();
                                if (!event.isActiveLive()) {
                                    meetingEnded = true;
                                }
                                Thread.sleep(ONE_SECOND_MILLIS);
                            }
                            if (!meetingEnded) {
                                onMeetExpired(echo);
                            }
                        } catch (InterruptedException e) {
                        }
                    }
                    aboutTooMeetEchoes.remove(echo);
                }
            }).start();
        }
    }

    /**
     * Returns the larger of the two accuracies, never less than MIN_DISTANCE_METERS. For example,
     * 8 and 25 give 25, and 4 and 6 give 10. The negated comparison also turns NaN into 10.
     */
    private float getMinAccuracy(Location location1, Location location2) {
        float minAccuracy = 0;
        minAccuracy = location1.getAccuracy() >= location2.getAccuracy() ? location1.getAccuracy() : location2.getAccuracy();
        if (!(minAccuracy > MIN_DISTANCE_METERS)) {
            minAccuracy = MIN_DISTANCE_METERS;
        }
        return minAccuracy;
    }

    public boolean isInMeetZone(Location eventLocation) {
        EchoLocation myLocation = LocationServiceHelper.getInstance().getLocation();
        // The zone radius is twice that value: accuracies 8 and 25 put the zone within 50 m, and
        // small accuracies put it within 20 m. Without a known own location the result is false,
        // which ends a meeting in the first phase.
        return myLocation != null && eventLocation.distanceTo(myLocation) < getMinAccuracy(myLocation, eventLocation) * 2;
    }


    public abstract void onAboutToExpire(Echo echo);
    public abstract void onMeetExpired(Echo echo);
}
