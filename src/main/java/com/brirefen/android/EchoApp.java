/*
 * Sets up app-wide state at startup and tears it down on termination. onCreate stores the instance
 * in a static field, creates the EchoStore, loads the Profile and starts the PioneerKit and Fiksu
 * tracking libraries. Other code reaches these through getInstance and the getters. isTop and
 * isScreenLocked ask system services whether this app's UI is in front or the keyguard is showing.
 */
package com.brirefen.android;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;

import com.brirefen.android.model.EchoStore;
import com.brirefen.android.pioneer.AppradioManager;
import com.brirefen.android.ui.popup.EchoFlashActivity;
import com.brirefen.android.utils.EchoCache;
import com.fiksu.asotracking.FiksuTrackingManager;

import java.util.List;

import jp.pioneer.mbg.pioneerkit.PioneerKit;

/**
 * Application object
 */
public class EchoApp extends Application {
    /**
     * Set in onCreate and never cleared, so it is null until the platform has created the
     * Application object.
     */
    private static EchoApp instance;
    private EchoStore echoStore;
    private AppradioManager pioneerManager = new AppradioManager();

    public static EchoApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before Profile.load, because Profile reads its preferences through getInstance
        // as the context.
        instance = this;
        echoStore = new EchoStore(this);
        Profile.load();
        // The same manager object is passed to pStopPioneerKit in onTerminate.
        PioneerKit.pStartPioneerKit(this, pioneerManager);
        FiksuTrackingManager.initialize(this);
    }

    /**
     * Reads only the topmost task. For example, if that task's top activity is in this package and
     * is not EchoFlashActivity, the result is true. If the flash popup is on top, or no task is
     * returned, the result is false.
     */
    public boolean isTop() {
        boolean isTop = false;
        ActivityManager activitManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = activitManager.getRunningTasks(1);
        if (taskInfo.size() != 0) {
            String topPackageName = taskInfo.get(0).topActivity.getPackageName();
            String topClass = taskInfo.get(0).topActivity.getClassName();
            isTop = topPackageName.equals(getPackageName()) && !topClass.equals(EchoFlashActivity.class.getName());
        }
        return isTop;

    }

    public boolean isScreenLocked() {
        KeyguardManager mKgm = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        return mKgm.inKeyguardRestrictedInputMode();
    }

    public EchoStore getEchoStore() {
        // Recreates the store if it was set to null through setEchoStore.
        if (echoStore == null) {
            echoStore = new EchoStore(this);
        }
        return echoStore;
    }

    public void setEchoStore(EchoStore echoStore) {
        this.echoStore = echoStore;
    }

    public AppradioManager getPioneerManager() {
        return pioneerManager;
    }

    @Override
    public void onTerminate() {
        // The cache is cleared first: a cache not made yet loads from the store while it is open.
        EchoCache.getInstance().clear();
        // The store can be null here if setEchoStore(null) was called and no getter ran
        // afterwards.
        if (echoStore != null) {
            echoStore.close();
        }
        PioneerKit.pStopPioneerKit(this, pioneerManager);
        super.onTerminate();
    }
}
