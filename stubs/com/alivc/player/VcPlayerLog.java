package com.alivc.player;

import android.util.Log;

/**
 * Stand-in for Aliyun's player log: writes to the Android log.
 */
public class VcPlayerLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
