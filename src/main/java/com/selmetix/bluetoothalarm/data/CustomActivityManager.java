package com.selmetix.bluetoothalarm.data;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers the activity that was resumed last. DataApplication sets it from its lifecycle
 * callbacks; the reference is weak so a finished activity is not kept alive.
 */
public class CustomActivityManager {
    private static CustomActivityManager sInstance = new CustomActivityManager();
    private WeakReference<Activity> topActivity;

    public static CustomActivityManager getInstance() {
        return sInstance;
    }

    public void setTopActivity(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }
}
