package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the APICloud engine's call context: one script call's params and the page's callback.
 */
public class UZModuleContext {

    /** The page's callback function; del false keeps it registered for more answers. */
    public interface Callback {
        void answer(JSONObject ret, JSONObject err, boolean del);
    }

    private final JSONObject params;
    private final Activity context;
    private final Callback callback;

    public UZModuleContext(JSONObject params, Activity context, Callback callback) {
        this.params = params;
        this.context = context;
        this.callback = callback;
    }

    static String realPath(Context context, String path) {
        if (path.startsWith("fs://")) {
            return context.getFilesDir() + "/" + path.substring(5);
        }
        if (path.startsWith("cache://")) {
            return context.getCacheDir() + "/" + path.substring(8);
        }
        return path;
    }

    public Activity getContext() {
        return context;
    }

    public String makeRealPath(String path) {
        return realPath(context, path);
    }

    public int optInt(String name) {
        return params.optInt(name);
    }

    public long optLong(String name) {
        return params.optLong(name);
    }

    public double optDouble(String name) {
        return params.optDouble(name);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return params.optBoolean(name, fallback);
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public JSONObject optJSONObject(String name) {
        return params.optJSONObject(name);
    }

    public void success(JSONObject ret, boolean del) {
        callback.answer(ret, null, del);
    }

    public void error(JSONObject ret, JSONObject err, boolean del) {
        callback.answer(ret, err, del);
    }
}
