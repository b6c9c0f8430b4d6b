/*
 * Base receiver for the checkMessages broadcast that splits its extras between two subclass hooks,
 * one for location events and one for updated echoes. Each hook runs only when its list extra is
 * present and not empty. Events are delivered before echoes. After the events are delivered, at
 * most one notification sound plays.
 */
package com.brirefen.android.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brirefen.android.model.Echo;
import com.brirefen.android.model.EchoEventHolder;
import com.brirefen.android.utils.UiUtils;
import com.brirefen.android.utils.Utils;

import java.util.ArrayList;

public abstract class EchoUpdatedBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION = "checkMessages";
    public static final String EXTRA_ECHOES = "echoes";
    public static final String EXTRA_ECHO_EVENT_HOLDERS = "echoEventHolders";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals(ACTION)) {
            // The extras are cast to lists without a check, so the sender must put ArrayLists of
            // the matching element types under these keys.
            ArrayList<EchoEventHolder> echoEventHolders = (ArrayList<EchoEventHolder>) intent.getExtras().get(EXTRA_ECHO_EVENT_HOLDERS);
            if (echoEventHolders != null && echoEventHolders.size() > 0) {
                onEventReceived(echoEventHolders);
                playNotificationSound(echoEventHolders);
            }

            ArrayList<Echo> echoes = (ArrayList<Echo>) intent.getExtras().get(EXTRA_ECHOES);
            if (echoes != null && echoes.size() > 0) {
                onEchoUpdated(echoes);
            }
        }
    }

    public void playNotificationSound(ArrayList<EchoEventHolder> echoEventHolders) {
        for (EchoEventHolder holder : echoEventHolders) {
            // The loop stops at the first event whose location is not from a favorite, so several
            // such events still give one sound. If every event is from a favorite, none plays.
            if (!Utils.locationFromFavorite(holder.echo, holder.event)) {
                UiUtils.playNotificationSound();
                break;
            }
        }
    }

    public abstract void onEventReceived(ArrayList<EchoEventHolder> echoEventHolders);
    public abstract void onEchoUpdated(ArrayList<Echo> echoes);
}
