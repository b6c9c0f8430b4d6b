/*
 * Loads a location group's configurations and shared location data through the downloader, shows a
 * loading screen while the futures run, then filters and sorts the configurations and hands them,
 * with the location set, to the callback. start must run first, because it fills the two futures
 * that onComplete reads. The loading screen is given this object as its listener for completion,
 * error and close. On error a dialog offers Retry, which calls start again and replaces the
 * futures, or Exit, which finishes the host activity.
 */
package com.daltato.loader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.common.collect.Iterables;
import com.daltato.activity.LoadingActivity;
import com.daltato.datarun.model.FloorConfiguration;
import com.daltato.datarun.model.LocationConfiguration;
import com.daltato.datarun.model.MultiLocationData;
import com.daltato.multilocation.MultiLocationSet;
import com.daltato.resource.download.MapDataDownloader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Future;

public class LocationLoader implements LoadingActivity.LoadListener {
    public interface LoadCallback {
        void onConfigsLoaded(List<LocationConfiguration> cfg, MultiLocationSet set);
    }

    private final MapDataDownloader resourceRetriever;
    private final Activity activity;
    private final LoadCallback callback;
    private final String locationGroupId;

    /**
     * Set by start and null until then, so onComplete before start would throw
     * NullPointerException.
     */
    private Future<List<LocationConfiguration>> configsFuture;
    private Future<MultiLocationSet> dataFuture;

    public LocationLoader(MapDataDownloader resourceRetriever,
            Activity activity, String locationGroupId, LoadCallback next) {
        this.resourceRetriever = resourceRetriever;
        this.activity = activity;
        this.callback = next;
        this.locationGroupId = locationGroupId;
    }

    public void start() {
        MapDataDownloader.LocationFutures futures = resourceRetriever.loadLocationSet(locationGroupId);
        this.configsFuture = futures.locationConfigs;
        // The group future is not kept; it is only passed to the loading screen, so the screen
        // also tracks it.
        Future<MultiLocationData> multiLocationData = futures.group;
        this.dataFuture = futures.locationSet;

        LoadingActivity.start(resourceRetriever.getProgressTracker(),
                activity, "Initializing...", new Future[] { this.configsFuture, multiLocationData, this.dataFuture }, this);
    }

    @Override
    public void onComplete() throws Exception {
        // get blocks until the configurations are ready, and a failed load comes back as an
        // ExecutionException that leaves through this method's throws clause.
        List<LocationConfiguration> locationConfigs = configsFuture.get();

        // Remove empty configs and configs without a planogram.
        List<LocationConfiguration> validLocationConfigs = new ArrayList<LocationConfiguration>();
        for (LocationConfiguration locationConfig: locationConfigs) {
            boolean good = true;
            // Short-circuit order keeps the size call from running on a null config; a config with
            // zero or several floors is dropped.
            if (locationConfig == null || locationConfig.floorConfigurations == null || locationConfig.getFloorConfigurationsSize() != 1) {
                // Blank Entry, or several floors (a single location localizes on one floor).
                good = false;
            } else {
                // Exactly one floor is present here, so getOnlyElement cannot throw.
                FloorConfiguration floorConfiguration = Iterables.getOnlyElement(locationConfig.floorConfigurations);
                if (floorConfiguration.planogram == null) {
                    // No Planogram
                    good = false;
                }
            }
            if (good) {
                validLocationConfigs.add(locationConfig);
            }
        }
        // The sort ignores case, so descriptions "b" and "A" come out as "A", "b"; a null
        // description would make CASE_INSENSITIVE_ORDER throw NullPointerException.
        Collections.sort(validLocationConfigs, new Comparator<LocationConfiguration>() {
            @Override
            public int compare(LocationConfiguration lhs,
                    LocationConfiguration rhs) {
                return String.CASE_INSENSITIVE_ORDER.compare(lhs.description, rhs.description);
            }
        });

        // dataFuture.get also blocks if the location set is not ready yet.
        callback.onConfigsLoaded(validLocationConfigs, dataFuture.get());
    }

    @Override
    public void onError(Exception ex) {
        // The exception message goes after a separator line so the user sees the cause under the
        // general text.
        showErrorDialog("Couldn't load the configuration from the internet or from local storage.  Are you connected to the internet?\n---\n" + ex.getMessage());
    }

    @Override
    public void onLoaded(LoadingActivity loadingActivity) {
        loadingActivity.finish();
        loadingActivity.cancelTasks();
        activity.finish();
    }

    public void showErrorDialog(final String text) {
        // Posting to the UI thread lets this be called from any thread, since Android dialogs must
        // be built and shown on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // setCancelable(false) keeps back or outside taps from dismissing the dialog, so the
            // user must pick Retry or Exit.
            builder.setMessage(text)
                    .setCancelable(false)
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry reruns the whole load, replacing both futures and opening a
                            // new loading screen.
                            start();
                        }
                    })
                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    });
            AlertDialog alert = builder.create();

            alert.show();
            }
        });
    }


}
