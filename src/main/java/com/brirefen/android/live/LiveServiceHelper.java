/*
 * A process-wide singleton that holds the set of echoes in a live session and the listeners told
 * of changes, and that starts or stops LiveService from the set's size. Every getLiveEchoes call
 * rebuilds the set from EchoCache's active live echoes, so what addLiveEcho and removeLiveEcho
 * change lasts only until the next read. The set and the listener list each have their own lock,
 * and callers receive copies.
 */
package com.brirefen.android.live;

import android.content.Intent;

import com.brirefen.android.EchoApp;
import com.brirefen.android.model.Echo;
import com.brirefen.android.utils.EchoCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LiveServiceHelper {

    private static LiveServiceHelper instance = new LiveServiceHelper();
    private final Set<Echo> liveEchoes = new HashSet<Echo>();
    private final List<LiveListener> listeners = new ArrayList<LiveListener>();
    /**
     * Set before startService starts LiveService and cleared when stopService stops it, so
     * repeated starts do not resend the intent.
     */
    private boolean serviceRunning;

    public static LiveServiceHelper getInstance() {
        return instance;
    }

    /**
     * Adding always requests a start; startService does nothing if the service is already marked
     * running.
     */
    public void addLiveEcho(Echo echo) {
        synchronized (liveEchoes) {
            liveEchoes.add(echo);
        }
        startService();
    }

    /**
     * The service stops only if the set is empty after the removal.
     */
    public void removeLiveEcho(Echo echo) {
        synchronized (liveEchoes) {
            liveEchoes.remove(echo);
        }
        stopService();
    }

    public void registerListener(LiveListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(LiveListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Listeners are copied under the lock and called without it, so a listener may register or
     * unregister during its callback.
     */
    public void updateLiveEchoes() {
        List<LiveListener> listeners = new ArrayList<LiveListener>(this.listeners.size());
        synchronized (this.listeners) {
            listeners.addAll(this.listeners);
        }
        for (LiveListener listener : listeners) {
            listener.onLiveEchoesUpdated();
        }
    }

    /**
     * The set is refreshed from the cache first, which may start or stop the service; the caller
     * gets a copy that later changes do not affect.
     */
    public Set<Echo> getLiveEchoes() {
        updateLiveEchoesFromCache();
        Set<Echo> echoes = new HashSet<Echo>();
        synchronized (liveEchoes) {
            echoes.addAll(liveEchoes);
        }
        return echoes;
    }

    public void removeLiveEchoes(List<Echo> echoesToRemove) {
        synchronized (liveEchoes) {
            liveEchoes.removeAll(echoesToRemove);
            stopService();
        }
    }

    /**
     * Replaces the whole set with the cache's active live echoes; a non-empty result starts the
     * service and an empty one stops it.
     */
    public void updateLiveEchoesFromCache() {
        synchronized (liveEchoes) {
            liveEchoes.clear();
            liveEchoes.addAll(EchoCache.getInstance().getActiveLiveEchoes());
            if (liveEchoes.size() > 0) {
                startService();
            } else {
                stopService();
            }
        }
    }

    private void startService() {
        if (!serviceRunning) {
            serviceRunning = true;
            EchoApp.getInstance().startService(new Intent(EchoApp.getInstance(), LiveService.class));
        }
    }

    /**
     * Stops only when the set is empty, so a call with echoes still live does nothing.
     */
    private void stopService() {
        if (liveEchoes.size() == 0) {
            serviceRunning = false;
            EchoApp.getInstance().stopService(new Intent(EchoApp.getInstance(), LiveService.class));
        }
    }
}
