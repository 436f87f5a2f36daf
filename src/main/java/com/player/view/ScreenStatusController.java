/*
 * startListen registers for the screen-on and screen-off broadcasts on the given context, and
 * onReceive hands each one to the listener, which must be set before then; stopListen undoes the
 * registration.
 */
package com.player.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the screen goes on or off, from the system's broadcasts.
 */
public class ScreenStatusController extends BroadcastReceiver {

    public interface ScreenStatusListener {
        void onScreenOn();

        void onScreenOff();
    }

    private final Context context;
    private ScreenStatusListener listener;

    public ScreenStatusController(Context context) {
        this.context = context;
    }

    public void setScreenStatusListener(ScreenStatusListener listener) {
        this.listener = listener;
    }

    public void startListen() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(this, filter);
    }

    public void stopListen() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // must follow a matching startListen.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The filter admits only the two actions, so every intent that is not screen-on is the
        // screen-off one.
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            listener.onScreenOn();
        } else {
            listener.onScreenOff();
        }
    }
}
