package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.webkit.WebView;

/**
 * Stand-in for the APICloud engine's web view: the page that calls the module.
 */
public class UZWebView extends WebView {

    public UZWebView(Context context) {
        super(context);
    }
}
