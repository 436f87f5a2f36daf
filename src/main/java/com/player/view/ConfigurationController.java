/*
 * Registers itself with the application context on startListen, so each configuration change there
 * reaches onConfigurationChanged until stopListen removes it. A listener must be set before the
 * first change, as it is called without a check.
 */
package com.player.view;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;

/**
 * Reports the display's rotation in degrees (0, 90, 180, 270) on every configuration change of the
 * application, such as the device turning.
 */
public class ConfigurationController implements ComponentCallbacks {

    public interface ConfigurationListener {
        void onRotate(int rotate);
    }

    private final Activity activity;
    private ConfigurationListener listener;

    public ConfigurationController(Activity activity) {
        this.activity = activity;
    }

    public void setOnRotateListener(ConfigurationListener listener) {
        this.listener = listener;
    }

    public void startListen() {
        activity.getApplicationContext().registerComponentCallbacks(this);
    }

    public void stopListen() {
        activity.getApplicationContext().unregisterComponentCallbacks(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // getRotation gives 0 to 3, so ROTATION_270, which is 3, reports 270 degrees.
        listener.onRotate(activity.getWindowManager().getDefaultDisplay().getRotation() * 90);
    }

    @Override
    public void onLowMemory() {
    }
}
