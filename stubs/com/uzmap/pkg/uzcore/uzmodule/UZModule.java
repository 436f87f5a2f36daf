package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

/**
 * Stand-in for the APICloud engine's module base class: a module belongs to one page's web view.
 */
public class UZModule {

    protected Activity mContext;
    private final UZWebView webView;

    public UZModule(UZWebView webView) {
        this.webView = webView;
        this.mContext = (Activity) webView.getContext();
    }

    public Activity getContext() {
        return mContext;
    }

    /**
     * Adds the view to the window container that holds the page. fixedOn (a frame's name) and fixed
     * (whether the view scrolls with the page) matter only to the real engine's frames.
     */
    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params, String fixedOn, boolean fixed) {
        ((ViewGroup) webView.getParent()).addView(view, params);
    }

    public String makeRealPath(String path) {
        return UZModuleContext.realPath(mContext, path);
    }
}
