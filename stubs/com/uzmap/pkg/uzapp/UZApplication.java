package com.uzmap.pkg.uzapp;

import android.app.Application;

/**
 * Stand-in for the APICloud engine's application class: the app that hosts the pages and their modules.
 */
public class UZApplication extends Application {
}
