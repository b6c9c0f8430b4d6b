/*
 * Saves the given event through the EchoStore from EchoApp.getInstance() as soon as the task is
 * constructed, on the constructing thread; executing the task does no further work.
 */
package com.brirefen.android.model;

import android.os.AsyncTask;

import com.brirefen.android.EchoApp;

public class MarkEventsRead extends AsyncTask<Integer, Void, Void>{
    
    public MarkEventsRead(Event event) {
        EchoApp app = EchoApp.getInstance();
        EchoStore store = app.getEchoStore();
        store.saveEvent(event);
    }
    
    @Override
    protected Void doInBackground(Integer... params) {
        return null;
    }

}
