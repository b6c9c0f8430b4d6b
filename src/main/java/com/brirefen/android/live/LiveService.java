package com.brirefen.android.live;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.brirefen.android.location.EchoLocationListener;
import com.brirefen.android.location.LocationServiceHelper;
import com.brirefen.android.model.EchoLocation;

/**
 * Service to perform live sessions with other users.
 */
public class LiveService extends Service implements EchoLocationListener {

    private LiveAsyncTask liveAsyncTask;

    @Override
    public void onCreate() {
        super.onCreate();
        LocationServiceHelper.getInstance().registerListener(this);
        if (liveAsyncTask != null) liveAsyncTask.cancel(true);
        liveAsyncTask = new LiveAsyncTask();
        // Its own thread: the loop runs for the whole session and would hold up every other task.
        liveAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocationServiceHelper.getInstance().unregisterListener(this);
        if (liveAsyncTask != null) liveAsyncTask.cancel(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(EchoLocation location) {

    }


}
