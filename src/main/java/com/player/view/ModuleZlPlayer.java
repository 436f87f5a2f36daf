/*
 * Bridges a web page's JavaScript to one Aliyun VOD player view and to the Aliyun download
 * manager; each jsmethod_ method takes its arguments from a UZModuleContext and answers through
 * it. init builds the view, places it at the requested rect, and wires player events, rotation and
 * screen listeners. play loads a source and starts it. Orientation changes move the view between
 * its first container and the activity's full content view. Player methods called before init, or
 * after stop, answer with status false. Events and log lines are pushed back through stored
 * callback contexts. The download methods share downloadManager, so initDownloader must run first.
 * The STS refresh callback blocks until jsmethod_setSts stores new credentials in the shared
 * aliyunVidSts.
 */
package com.player.view;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alivc.player.VcPlayerLog;
import com.aliyun.vodplayer.downloader.AliyunDownloadConfig;
import com.aliyun.vodplayer.downloader.AliyunDownloadInfoListener;
import com.aliyun.vodplayer.downloader.AliyunDownloadManager;
import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;
import com.aliyun.vodplayer.downloader.AliyunRefreshStsCallback;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayerview.utils.NetWatchdog;
import com.aliyun.vodplayerview.view.speed.SpeedView;
import com.aliyun.vodplayerview.widget.AliyunScreenMode;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens to activity lifecycle events, so that the player is stopped when its own activity
 * is destroyed; registration happens in init and is undone in stop.
 */
public class ModuleZlPlayer extends UZModule implements Application.ActivityLifecycleCallbacks {


    /**
     * Null before init and after stop; every player method checks this first and answers fail when
     * it is null.
     */
    private AliyunVodPlayerView mAliyunVodPlayerView;

    /**
     * Set by the registration methods and kept for later pushes. Event pushes pass false as the
     * second argument to success, while direct replies to a call pass true.
     */
    private UZModuleContext callBackContext, downLoadCallBack, screenCallBack, playEndTypeCallBack, stsCallBack;
    private final String TAG = "test";
    /**
     * When non-null, every logger() line is also pushed to this context as a "logger" field.
     */
    private UZModuleContext loggerContext;
    /**
     * The container the view first sat in, used to return it there in portrait; stop clears it so
     * the next player captures its own container.
     */
    private ViewGroup parentViewGroup;
    /**
     * Written by onRotate with the controller's value, and by play, which sets 90 for
     * "landscape_right" and 270 for "landscape_left".
     */
    public int mRotate;
    private ConfigurationController configurationController;
    private ScreenStatusController screenStatusController;
    private boolean isLock = false;
    /**
     * Volatile because the polling loop in refreshStsCallback waits for the value that
     * jsmethod_setSts writes from another thread.
     */
    private volatile AliyunVidSts aliyunVidSts;

    /**
     * FIT or CROP; set by init and by menu clicks, and applied to the player each time a first
     * frame starts.
     */
    private SpeedView.MenuItem fitMode;

    public ModuleZlPlayer(UZWebView uzWebView) {
        super(uzWebView);
    }

    /**
     * Writes to standard output only; unlike logger, nothing reaches Logcat or the JS logger
     * callback.
     */
    private void log(String text) {
        System.out.println(text);
    }


    /**
     * Refuses a second player with fail until stop has cleared the current one. Rect placement,
     * referer, lifecycle registration and listeners are all set up here, so play and the other
     * player methods depend on this call.
     */
    public void jsmethod_init(UZModuleContext moduleContext) {
        logger("init 1");
        if (mAliyunVodPlayerView != null) {
            fail(moduleContext);
            return;
        }
        // optInt yields 0 for a missing key, so a missing or zero value becomes 1 (FIT). Any other
        // value, such as 2 or 7, selects CROP below. endType maps the same way: 1 gives UNLOOP,
        // anything else gives LOOP.
        int screenMode = moduleContext.optInt("screenMode");
        if (screenMode == 0) {
            screenMode = 1;
        }
        int endType = moduleContext.optInt("endType");
        if (endType == 0) {
            endType = 1;
        }

        mAliyunVodPlayerView = new AliyunVodPlayerView(mContext);
        mAliyunVodPlayerView.setTheme(AliyunVodPlayerView.Theme.Blue);
        mAliyunVodPlayerView.setKeepScreenOn(true);

        // The cache directory lives under the app's cache dir, so it belongs to this app and is
        // cleared with that cache.
        String sdDir = moduleContext.getContext().getCacheDir().getAbsolutePath() + "/zlPlayer_save_cache";
        mAliyunVodPlayerView.setPlayingCache(true, sdDir, 60 * 60, 500L);

        // Orange is set last, so it replaces the Blue theme applied just after construction.
        mAliyunVodPlayerView.setTheme(AliyunVodPlayerView.Theme.Orange);
        mAliyunVodPlayerView.getSpeedView().setFitMode(screenMode == 1 ? SpeedView.MenuItem.FIT : SpeedView.MenuItem.CROP);
        mAliyunVodPlayerView.getSpeedView().setLoopMode(endType == 1 ? SpeedView.MenuItem.UNLOOP : SpeedView.MenuItem.LOOP);
        fitMode = screenMode == 1 ? SpeedView.MenuItem.FIT : SpeedView.MenuItem.CROP;
        mAliyunVodPlayerView.setAutoPlay(true);

        // Only a positive value reaches the player; a missing key gives 0 and leaves the player's
        // own buffer setting unchanged.
        int maxBuffer = moduleContext.optInt("maxBufferDuration");
        if (maxBuffer > 0) {
            setMaxBuffer(maxBuffer);
        }

        logger("init 2");


        if (mAliyunVodPlayerView.getParent() == null) {
            JSONObject rect = moduleContext.optJSONObject("rect");

            try {
                // rect and its x, y and w are required, and a missing one throws and skips insertion.
                // h falls back to 0. In both cases init still reports status true.
                if (rect == null) {
                    throw new JSONException("No value for rect");
                }
                int x = rect.getInt("x");
                int y = rect.getInt("y");
                int w = rect.getInt("w");
                int h = rect.optInt("h");
                // fixedOn and fixed are handed unchanged to insertViewToCurWindow through
                // Position; fixed defaults to true when absent.
                String fixedOn = moduleContext.optString("fixedOn");
                boolean fixed = moduleContext.optBoolean("fixed", true);
                // Saved so that updatePlayerViewMode can put the view back with the same size and
                // margins when the screen returns to portrait.
                position = new Position(x, y, w, h, fixed, fixedOn);
                insertInto();
                logger("init 3 x:" + x + " y:" + y + " w:" + w + " h:" + h);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        // A missing referer is passed on as whatever optString returns for an absent key.
        String referer = moduleContext.optString("referer");
        logger(referer);
        setRefer(referer);
        ((UZApplication) getContext().getApplicationContext()).registerActivityLifecycleCallbacks(this);
        // Runs after the view exists, because setListener does nothing when the view is null.
        setListener();

        logger("init 4");
        // Reached whether or not the rect was valid, so status true does not mean the view was
        // placed on screen.
        try {
            JSONObject result = new JSONObject();
            result.put("status", true);
            moduleContext.success(result, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches the player callbacks and creates and starts the rotation and screen-state
     * controllers. It runs once per init; stop stops both controllers, and the next init creates
     * new ones.
     */
    private void setListener() {
        if (mAliyunVodPlayerView != null) {
            logger("setListener");
            mAliyunVodPlayerView.setOnFirstFrameStartListener(new IAliyunVodPlayer.OnFirstFrameStartListener() {
                @Override
                public void onFirstFrameStart() {
                    // The scaling mode is applied when the first frame starts, using fitMode,
                    // so the latest menu choice or the init value holds for each new source.
                    SpeedView speedView = mAliyunVodPlayerView.getSpeedView();

                    if (fitMode == SpeedView.MenuItem.CROP) {
                        mAliyunVodPlayerView.setVideoScalingMode(IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                        if (speedView != null) {
                            speedView.setFitMode(SpeedView.MenuItem.CROP);
                        }
                    } else {
                        mAliyunVodPlayerView.setVideoScalingMode(IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                        if (speedView != null) {
                            speedView.setFitMode(SpeedView.MenuItem.FIT);
                        }
                    }
                    // Pushed after the scaling mode is set, so JS sees the frame already sized.
                    callBack("firstframe");
                }
            });

            mAliyunVodPlayerView.setOnCompletionListener(new IAliyunVodPlayer.OnCompletionListener() {
                @Override
                public void onCompletion() {
                    callBack("end");
                }
            });

            // A nonzero rotate requests sensor landscape. A zero rotate keeps full screen mode if
            // the player is in it, and otherwise requests portrait. updatePlayerViewMode then
            // moves the view based on the configuration's current orientation.
            this.configurationController = new ConfigurationController(getContext());
            configurationController.setOnRotateListener(new ConfigurationController.ConfigurationListener() {
                @Override
                public void onRotate(int rotate) {
                    if (isLock) {
                    }
                    logger("onRotate: " + rotate);
                    boolean isFull = mAliyunVodPlayerView.getScreenMode().equals(AliyunScreenMode.Full);
                    logger("onRotate: isFull:" + isFull);

                    if (rotate != 0) {
                        logger("onRotate: 1");
                        getContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    } else {
                        if (isFull) {
                            logger("onRotate: 2");
                            mAliyunVodPlayerView.changeScreenMode(AliyunScreenMode.Full);
                        } else {
                            logger("onRotate: 3");
                            getContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                    mRotate = rotate;
                    updatePlayerViewMode();
                }
            });
            // Listening continues until jsmethod_stop calls stopListen.
            configurationController.startListen();

            screenStatusController = new ScreenStatusController(getContext());
            screenStatusController.setScreenStatusListener(new ScreenStatusController.ScreenStatusListener() {
                @Override
                public void onScreenOn() {
                    logger("onScreenOn: ");
                }

                @Override
                public void onScreenOff() {
                    logger("onScreenOff: ");
                }
            });
            screenStatusController.startListen();

            // Errors go to the same context as firstframe and end, with eventType "error" plus the
            // player's code, codex and message; a failure while building the JSON is ignored.
            mAliyunVodPlayerView.setOnErrorListener(new IAliyunVodPlayer.OnErrorListener() {
                @Override
                public void onError(int code, int codex, String message) {
                    if (callBackContext != null) {
                        try {
                            JSONObject result = new JSONObject();
                            result.put("status", true);
                            result.put("eventType", "error");
                            result.put("code", code);
                            result.put("codex", codex);
                            result.put("message", message);
                            callBackContext.success(result, false);
                        } catch (Exception e) {

                        }
                    }
                }
            });


            // Menu choices map to the same codes init accepts: FIT 1, CROP 2 for screenMode, and
            // UNLOOP 1, LOOP 2 for endType. Only FIT and CROP update fitMode.
            mAliyunVodPlayerView.setOnMenuClick(new SpeedView.onMenuItemClickListener() {
                @Override
                public void onMenuClick(SpeedView.MenuItem value) {
                    if (value == SpeedView.MenuItem.FIT) {
                        fitMode = value;
                        onScreenModeChange(1);
                    }
                    if (value == SpeedView.MenuItem.CROP) {
                        fitMode = value;
                        onScreenModeChange(2);
                    }
                    if (value == SpeedView.MenuItem.UNLOOP) {
                        onEndTypeChange(1);
                    }
                    if (value == SpeedView.MenuItem.LOOP) {
                        onEndTypeChange(2);
                    }
                }

                @Override
                public void onHide() {

                }
            });

        }


    }

    /**
     * Replaces any earlier listener, so only the latest registered context receives firstframe,
     * end and error events.
     */
    public void jsmethod_addEventListener(UZModuleContext moduleContext) {
        logger("jsmethod_addEventListener");
        callBackContext = moduleContext;
    }

    /**
     * decoderType is passed to the underlying player as given; a missing key gives 0.
     */
    public void jsmethod_setDefaultDecoder(UZModuleContext moduleContext) {
        logger("jsmethod_setDefaultDecoder");
        int type = moduleContext.optInt("decoderType");
        if (mAliyunVodPlayerView == null) {
            fail(moduleContext);
            return;
        }
        mAliyunVodPlayerView.getmAliyunVodPlayer().setDefaultDecoder(type);
    }

    /**
     * In portrait, the view returns from the content view to its first container through
     * insertInto, unless it is already there. In landscape, it is made full screen and moved into
     * the activity content view at full size. Any other orientation leaves it unchanged.
     */
    private void updatePlayerViewMode() {
        logger("update 1");
        // Captured once per player, while it still sits in the container it was first inserted
        // into. Later landscape passes move it into the content view, so reading getParent() then
        // would give the wrong container.
        if (this.parentViewGroup == null) {
            this.parentViewGroup = (ViewGroup) mAliyunVodPlayerView.getParent();
            logger("update 2");
        }
        // A player that init did not insert (no complete rect) has no place to move from or back to.
        if (this.parentViewGroup == null) {
            return;
        }
        if (mAliyunVodPlayerView != null) {
            logger("update 2.5");
            int orientation = getContext().getResources().getConfiguration().orientation;
            logger("update 2.6");

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                hideBack();
                logger("update 2.7");
                // The view is already in its portrait place, so removing and re-adding it would
                // only cause a layout pass.
                if (this.parentViewGroup.indexOfChild(mAliyunVodPlayerView) >= 0) {
                    logger("update 3");
                    return;
                }
                getContext().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mAliyunVodPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                ViewGroup contentView = getContext().getWindow().getDecorView().findViewById(android.R.id.content);
                // The view is detached from the content view before insertInto adds it back with
                // the saved rect.
                contentView.removeView(mAliyunVodPlayerView);
                insertInto();
                logger("update 4");
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                showBack();
                logger("update 5");
                // On the listed devices, the window flag and system UI flags are left unchanged,
                // but the view is still moved to full size below.
                if (!isStrangePhone()) {
                    getContext().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    // IMMERSIVE_STICKY exists only from API 19 (KITKAT), so older devices get the
                    // same flags without it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mAliyunVodPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    } else {
                        mAliyunVodPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    }
                    logger("update 6");
                }

                ViewGroup contentView = getContext().getWindow().getDecorView().findViewById(android.R.id.content);
                // Removes any padding so the full-size view covers the whole content area.
                contentView.setPadding(0, 0, 0, 0);
                this.parentViewGroup.removeView(mAliyunVodPlayerView);

                // After removal from the first container, a parent here means the view already
                // sits in the content view from an earlier landscape pass. Calling addView on a
                // view that still has a parent throws IllegalStateException.
                if (mAliyunVodPlayerView.getParent() != null) {
                    return;
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                );

                contentView.addView(mAliyunVodPlayerView, params);
                logger("update 7");
            } else {
                logger("update 2.8");
            }

        } else {
            logger("update 8");

        }
        logger("update 9");

    }


    /**
     * Case-insensitive match of Build.DEVICE against a fixed list; two of the entries also require
     * a matching Build.MANUFACTURER. Each result is logged through VcPlayerLog.
     */
    private boolean isStrangePhone() {
        boolean isStrange = false;
        if (Build.DEVICE.equalsIgnoreCase("mx5") || Build.DEVICE.equalsIgnoreCase("Redmi Note2")
                || Build.DEVICE.equalsIgnoreCase("Z00A_1") || Build.DEVICE.equalsIgnoreCase("hwH60-L02")
                || Build.DEVICE.equalsIgnoreCase("hermes")
                || (Build.DEVICE.equalsIgnoreCase("V4") && Build.MANUFACTURER.equalsIgnoreCase("Meitu"))
                || (Build.DEVICE.equalsIgnoreCase("m1metal") && Build.MANUFACTURER.equalsIgnoreCase("Meizu"))
                ) {
            isStrange = true;
        }
        VcPlayerLog.e("lfj1115 ", " Build.Device = " + Build.DEVICE + " , isStrange = " + isStrange);

        return isStrange;
    }


    public void localFile() {

    }

    public void netFile() {

    }


    /**
     * A non-empty url wins over sts. The url is resolved with makeRealPath and given to the player
     * as a local source, with cover and title. Without a url, the sts object must hold vid,
     * accessKeySecret, securityToken and accessKeyId.
     */
    public void jsmethod_play(UZModuleContext moduleContext) {
        if (mAliyunVodPlayerView == null) {
            fail(moduleContext);
            return;
        }
        logger("play 1");
        String url = moduleContext.optString("url");
        String title = moduleContext.optString("title");
        if (!TextUtils.isEmpty(url)) {

            if (url.startsWith("fs:")) {
                localFile();
            } else {
                netFile();
            }


            logger("play before url:" + url);
            // The player receives the resolved path, not the raw url string.
            url = moduleContext.makeRealPath(url);
            logger("play after url:" + url);
            String coverUrl = moduleContext.optString("coverUrl");
            AliyunLocalSource.AliyunLocalSourceBuilder asb = new AliyunLocalSource.AliyunLocalSourceBuilder();
            asb.setSource(url);
            asb.setCoverPath(coverUrl);
            asb.setTitle(title);
            mAliyunVodPlayerView.setLocalSource(asb.build());

        } else {
            // If any of the four keys is missing, getString throws, no source is set, and the code
            // continues to start() and answers success.
            JSONObject object = moduleContext.optJSONObject("sts");
            if (object != null) {
                try {
                    AliyunVidSts vidSts = new AliyunVidSts();
                    vidSts.setVid(object.getString("vid"));
                    vidSts.setAkSceret(object.getString("accessKeySecret"));
                    vidSts.setSecurityToken(object.getString("securityToken"));
                    vidSts.setAcId(object.getString("accessKeyId"));
                    vidSts.setTitle(title);

                    mAliyunVodPlayerView.setVidSts(vidSts);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }


        // Runs in both branches, including when neither url nor sts supplied a source.
        mAliyunVodPlayerView.start();
        String direction = moduleContext.optString("direction");
        // Any other direction, or none, keeps the previous mRotate value.
        if ("landscape_right".equals(direction)) {
            mRotate = 90;
        }
        if ("landscape_left".equals(direction)) {
            mRotate = 270;
        }
        logger("play 2");
        updatePlayerViewMode();

        logger("play 3");

        if (NetWatchdog.is4GConnected(getContext())) {
            hideExit();
        }


        success(moduleContext);
    }

    public void hideExit() {

    }

    /**
     * Switches back to Small mode and hides the speed menu; an exception is reported through error
     * with its message.
     */
    public void jsmethod_unfull(UZModuleContext moduleContext) {
        if (mAliyunVodPlayerView == null) {
            fail(moduleContext);
            return;
        }
        try {
            logger("now screen:" + mAliyunVodPlayerView.getScreenMode().toString());

            mAliyunVodPlayerView.changeScreenMode(AliyunScreenMode.Small);
            mAliyunVodPlayerView.hideSpeedView();
            JSONObject result = new JSONObject();
            result.put("status", true);
            moduleContext.success(result, true);
        } catch (Exception e) {
            error(moduleContext, e.getMessage());
        }
    }

    /**
     * Any exception from the player is turned into an error reply instead of propagating to the
     * bridge.
     */
    public void jsmethod_pause(UZModuleContext moduleContext) {
        if (mAliyunVodPlayerView == null) {
            fail(moduleContext);
            return;
        }
        try {

            mAliyunVodPlayerView.pause();
            logger("pause");
            success(moduleContext);
        } catch (Exception e) {

            error(moduleContext, e.getMessage());
        }

    }

    /**
     * Destroys the view and clears it and parentViewGroup, so init can build a new player.
     * onActivityDestroyed calls this with null, and success and fail ignore a null context.
     */
    public void jsmethod_stop(UZModuleContext moduleContext) {
        if (mAliyunVodPlayerView == null) {
            fail(moduleContext);
            return;
        }
        logger("stop 1");

        mAliyunVodPlayerView.onDestroy();
        mAliyunVodPlayerView = null;
        parentViewGroup = null;
        // A non-null view means init ran setListener, so both controllers exist at this point.
        configurationController.stopListen();
        screenStatusController.stopListen();
        ((UZApplication) getContext().getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
        // With a null context from the destroy path, success returns at once, so nothing is sent.
        if (getContext() != null) {
            logger("stop 2");
            success(moduleContext);
        }

    }

    /**
     * optLong gives 0 for a missing key, which seeks to the start. The cast to int wraps large
     * values: 3000000000 becomes -1294967296.
     */
    public void jsmethod_seekTo(UZModuleContext moduleContext) {
        if (mAliyunVodPlayerView == null) {
            fail(moduleContext);
            return;
        }
        long process = moduleContext.optLong("process");
        logger("seekTo:" + process);
        mAliyunVodPlayerView.seekTo((int) process);
        logger("seekTo 2");
        success(moduleContext);
    }

    /**
     * The position is reported as a long exactly as the view returns it.
     */
    public void jsmethod_getCurrentPosition(UZModuleContext moduleContext) {
        if (mAliyunVodPlayerView == null) {
            fail(moduleContext);
            return;
        }
        try {
            logger("getCurrentPosition:");
            long time = mAliyunVodPlayerView.getCurrentPosition();
            logger("getCurrentPosition:" + time);
            JSONObject result = new JSONObject();
            result.put("status", true);
            result.put("currentPosition", time);
            moduleContext.success(result, true);
        } catch (Exception e) {
            error(moduleContext, e.getMessage());
        }

    }

    /**
     * Here status carries the answer itself: true for Full mode, false for any other mode. So
     * false does not mean failure, as it does in fail().
     */
    public void jsmethod_isFullScreen(UZModuleContext moduleContext) {
        if (mAliyunVodPlayerView == null) {
            fail(moduleContext);
            return;
        }
        try {
            logger("isFullScreen:");
            JSONObject result = new JSONObject();
            result.put("status", mAliyunVodPlayerView.getScreenMode().equals(AliyunScreenMode.Full));
            logger("isFullScreen 2");
            moduleContext.success(result, true);
        } catch (Exception e) {
            error(moduleContext, e.getMessage());
        }
    }

    /**
     * From now on, each logger() line is pushed to this context as well as to Logcat.
     */
    public void jsmethod_setLogger(UZModuleContext moduleContext) {

        loggerContext = moduleContext;
    }


    /**
     * The reply's version is the SDK's own version string with "/1.0.1" appended.
     */
    public void jsmethod_getSDKVersion(UZModuleContext moduleContext) {
        if (mAliyunVodPlayerView == null) {
            fail(moduleContext);
            return;
        }
        try {
            JSONObject result = new JSONObject();
            result.put("status", true);
            result.put("version", mAliyunVodPlayerView.getSDKVersion() + "/1.0.1");
            moduleContext.success(result, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The requested speed is rounded down to one of the fixed speed menu steps by setSpeed.
     */
    public void jsmethod_setPlaySpeed(UZModuleContext moduleContext) {
        if (mAliyunVodPlayerView == null) {
            fail(moduleContext);
            return;
        }
        double speed = moduleContext.optDouble("speed");
        setSpeed(speed);
        success(moduleContext);
    }


    /**
     * Only registers a callback; the mode itself changes through the speed menu, which reports
     * through onScreenModeChange.
     */
    public void jsmethod_setScreenMode(UZModuleContext moduleContext) {
        screenCallBack = moduleContext;
    }

    /**
     * Pushes screenMode 1 for FIT or 2 for CROP; nothing is sent until JS has registered with
     * setScreenMode.
     */
    private void onScreenModeChange(int type) {
        if (this.screenCallBack != null) {
            try {
                JSONObject result = new JSONObject();
                result.put("status", true);
                result.put("screenMode", type);
                this.screenCallBack.success(result, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Only registers a callback; menu clicks report 1 for UNLOOP and 2 for LOOP through
     * onEndTypeChange.
     */
    public void jsmethod_setPlayEndType(UZModuleContext moduleContext) {
        playEndTypeCallBack = moduleContext;
    }

    private void onEndTypeChange(int type) {
        if (this.playEndTypeCallBack != null) {
            try {
                JSONObject result = new JSONObject();
                result.put("status", true);
                result.put("endType", type);
                this.playEndTypeCallBack.success(result, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Set only when init received a complete rect. insertInto dereferences it, and
     * updatePlayerViewMode reaches insertInto only after an earlier insert gave the view a parent.
     */
    private Position position;

    /**
     * Builds a w by h RelativeLayout box offset by x and y. For example, rect {x:0, y:50, w:360,
     * h:200} gives a 360 by 200 view 50 pixels from the top. A missing h gives height 0.
     */
    private void insertInto() {
        logger("insertInto");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(position.w, position.h);
        params.leftMargin = position.x;
        params.topMargin = position.y;
        insertViewToCurWindow(mAliyunVodPlayerView, params, position.fixOn, position.fixed);
    }

    /**
     * Replies with status true; a null context is ignored, which the destroy path relies on.
     */
    private void success(UZModuleContext moduleContext) {
        if (moduleContext == null) {
            return;
        }
        try {
            JSONObject result = new JSONObject();
            result.put("status", true);
            moduleContext.success(result, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failure is sent through the success channel with status false, not through error, so JS
     * tells the two apart by the status field.
     */
    private void fail(UZModuleContext moduleContext) {
        if (moduleContext == null) {
            return;
        }
        try {
            JSONObject result = new JSONObject();
            result.put("status", false);
            moduleContext.success(result, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The same JSON, holding only msg, is passed as both arguments of error.
     */
    private void error(UZModuleContext moduleContext, String msg) {
        try {
            JSONObject result = new JSONObject();
            result.put("msg", msg);
            moduleContext.error(result, result, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every line goes to Logcat under TAG, and also to JS when setLogger has registered a context.
     */
    private void logger(String string) {
        Log.d(TAG, string);
        if (loggerContext != null) {
            try {
                JSONObject result = new JSONObject();
                result.put("logger", string);
                loggerContext.success(result, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends an eventType such as "firstframe" or "end" with status true to the addEventListener
     * context, if there is one.
     */
    private void callBack(String action) {
        Log.d(TAG, action);
        if (callBackContext != null) {
            try {
                JSONObject result = new JSONObject();
                result.put("eventType", action);
                result.put("status", true);
                callBackContext.success(result, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The value from init is passed unchanged to the underlying player.
     */
    private void setMaxBuffer(int value) {
        logger("setMaxBuffer 1");
        mAliyunVodPlayerView.getmAliyunVodPlayer().setMaxBufferDuration(value);
    }

    private void showBack() {

    }

    public void hideBack() {

    }

    private void setRefer(String value) {
        logger("setRefer 1");
        mAliyunVodPlayerView.getmAliyunVodPlayer().setReferer(value);
    }

    /**
     * Picks the menu step for the requested speed: below 1 gives ZEROEIGHT, 1 up to 1.25 gives
     * Normal, 1.25 up to 1.5 gives OneQuartern, 1.5 up to 2 gives OneHalf, and 2 or more gives
     * Twice. For example, 1.3 gives OneQuartern. NaN fails every comparison, so nothing is set.
     */
    private void setSpeed(double value) {
        if (value < 1) {
            mAliyunVodPlayerView.getSpeedView().setSpeed(SpeedView.MenuItem.ZEROEIGHT);
        } else if (value < 1.25) {
            mAliyunVodPlayerView.getSpeedView().setSpeed(SpeedView.MenuItem.Normal);
        } else if (value < 1.5) {
            mAliyunVodPlayerView.getSpeedView().setSpeed(SpeedView.MenuItem.OneQuartern);
        } else if (value < 2) {
            mAliyunVodPlayerView.getSpeedView().setSpeed(SpeedView.MenuItem.OneHalf);
        } else if (value >= 2) {
            mAliyunVodPlayerView.getSpeedView().setSpeed(SpeedView.MenuItem.Twice);
        }

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, "onActivityResumed: ");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(TAG, "onActivityPaused: ");

    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(TAG, "onActivityStopped: ");

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    /**
     * Only the module's own activity triggers cleanup. stop with a null context does nothing if no
     * player exists, and the download listener is removed only if initDownloader has run.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, "onActivityDestroyed: ");
        if (activity == getContext()) {
            jsmethod_stop(null);
            if (downloadManager != null && downloadInfoListener != null) {
                downloadManager.removeDownloadInfoListener(downloadInfoListener);
            }

        }
    }


    /**
     * Null until initDownloader runs. Download methods that use it catch the resulting
     * NullPointerException and reply fail.
     */
    private AliyunDownloadManager downloadManager;
    /**
     * Each SDK download event is converted to a JSON array by MediaInfo.AliMedioToMedia and pushed
     * to the initDownloader context under an event name such as "start" or "progress".
     */
    private AliyunDownloadInfoListener downloadInfoListener = new AliyunDownloadInfoListener() {
        @Override
        public void onPrepared(List<AliyunDownloadMediaInfo> list) {
            logger("onPrepared");
            downLoadCallBack("prepared", MediaInfo.AliMedioToMedia(list));
        }

        @Override
        public void onStart(AliyunDownloadMediaInfo aliyunDownloadMediaInfo) {
            logger("onStart");
            downLoadCallBack("start", MediaInfo.AliMedioToMedia(aliyunDownloadMediaInfo));
        }

        @Override
        public void onProgress(AliyunDownloadMediaInfo aliyunDownloadMediaInfo, int percent) {
            logger("onProgress");
            downLoadCallBack("progress", MediaInfo.AliMedioToMedia(aliyunDownloadMediaInfo));

        }

        @Override
        public void onStop(AliyunDownloadMediaInfo aliyunDownloadMediaInfo) {
            logger("onStop");
            downLoadCallBack("stop", MediaInfo.AliMedioToMedia(aliyunDownloadMediaInfo));
        }

        @Override
        public void onCompletion(AliyunDownloadMediaInfo aliyunDownloadMediaInfo) {
            downLoadCallBack("completion", MediaInfo.AliMedioToMedia(aliyunDownloadMediaInfo));
        }

        @Override
        public void onError(AliyunDownloadMediaInfo aliyunDownloadMediaInfo, int code, String errorMsg, String requestId) {
            log(errorMsg + " " + requestId + " " + code);
            logger(errorMsg + " " + requestId);
            // Only the error event carries a code; the other events use -1, which leaves the code
            // field out.
            downLoadCallBack("error", MediaInfo.AliMedioToMedia(aliyunDownloadMediaInfo), code);
        }

        @Override
        public void onM3u8IndexUpdate(AliyunDownloadMediaInfo aliyunDownloadMediaInfo, int index) {

        }

        @Override
        public void onWait(AliyunDownloadMediaInfo aliyunDownloadMediaInfo) {
            logger("onWait");
            downLoadCallBack("wait", MediaInfo.AliMedioToMedia(aliyunDownloadMediaInfo));
        }
    };

    /**
     * Gets the manager for this context, attaches the listener and applies the directory, image
     * path and maxNums settings. downLoadCallBack is assigned last, so a failure before that
     * leaves events unregistered.
     */
    public void jsmethod_initDownloader(UZModuleContext moduleContext) {
        try {
            logger("initDownloader");
            downloadManager = AliyunDownloadManager.getInstance(moduleContext.getContext());
            downloadManager.addDownloadInfoListener(downloadInfoListener);
            AliyunDownloadConfig config = new AliyunDownloadConfig();
            config.setSecretImagePath(makeRealPath(moduleContext.optString("secretImagePath")));
            config.setDownloadDir(makeRealPath(moduleContext.optString("downloadDir")));
            config.setMaxNums(moduleContext.optInt("maxNums"));
            downloadManager.setDownloadConfig(config);
            downLoadCallBack = moduleContext;
        } catch (Exception e) {
            fail(moduleContext);
        }
    }


    /**
     * Runs on the SDK's thread when credentials expire. It asks JS for new ones through
     * stsCallBack, sleeps one second, then checks once a second for jsmethod_setSts to store them.
     * For example, if setSts arrives 4.5 seconds after the request, the next check, at about 5
     * seconds, returns them. On timeout, or if stsCallBack is null, it returns null.
     */
    private AliyunRefreshStsCallback refreshStsCallback = new AliyunRefreshStsCallback() {
        @Override
        public AliyunVidSts refreshSts(String vid, String quality, String format, String title, boolean encript) {
            // Cleared first, so credentials from an earlier refresh cannot end this wait.
            aliyunVidSts = null;
            try {
                logger("refreshSts1");
                JSONObject result = new JSONObject();
                result.put("status", true);
                stsCallBack.success(result, false);
                Thread.sleep(1000);
                long time = System.currentTimeMillis();
                logger("refreshSts1.1");
                // wait up to 30 s for jsmethod_setSts to provide new credentials
                while (aliyunVidSts == null) {
                    if (System.currentTimeMillis() - time > 30 * 1000) {
                        return null;
                    }
                    Thread.sleep(1000);
                }
                logger("refreshSts2");

                // setSts supplies only the keys and token, so vid, title and quality come from the
                // SDK's request.
                aliyunVidSts.setTitle(title);
                aliyunVidSts.setVid(vid);
                aliyunVidSts.setQuality(quality);
                logger("refreshSts3");
                return aliyunVidSts;
            } catch (Exception e) {
                logger("refreshSts4 " + e.getMessage());
                return null;
            }
        }
    };

    /**
     * Requires initDownloader first; otherwise the call throws, the reply is fail, and stsCallBack
     * stays unset because it is assigned after the call.
     */
    public void jsmethod_setRefreshStsCallback(UZModuleContext moduleContext) {
        try {
            logger("stRefreshStsCallback");
            downloadManager.setRefreshStsCallback(refreshStsCallback);
            stsCallBack = moduleContext;
        } catch (Exception e) {
            fail(moduleContext);
        }
    }

    /**
     * Stores credentials only. The other fields are filled in by refreshStsCallback, which is
     * waiting for this value.
     */
    public void jsmethod_setSts(UZModuleContext moduleContext) {

        try {
            logger("setSts");
            aliyunVidSts = new AliyunVidSts();
            aliyunVidSts.setAkSceret(moduleContext.optString("accessKeySecret"));
            aliyunVidSts.setAcId(moduleContext.optString("accessKeyId"));
            aliyunVidSts.setSecurityToken(moduleContext.optString("securityToken"));
            JSONObject result = new JSONObject();
            result.put("status", true);
            moduleContext.success(result, true);
        } catch (Exception e) {
            fail(moduleContext);
        }
    }

    /**
     * The reply only confirms the request was made; the prepared media list arrives later through
     * the listener's "prepared" event.
     */
    public void jsmethod_prepareDownload(UZModuleContext moduleContext) {
        try {
            logger("prepareDownload");
            AliyunVidSts vidSts = new AliyunVidSts();
            vidSts.setAkSceret(moduleContext.optString("accessKeySecret"));
            vidSts.setAcId(moduleContext.optString("accessKeyId"));
            vidSts.setSecurityToken(moduleContext.optString("securityToken"));
            vidSts.setVid(moduleContext.optString("vid"));

            logger("setAkSceret");
            logger("setSecurityToken");
            logger("setAcId:" + vidSts.getAcId());
            logger("setVid:" + vidSts.getVid());
            downloadManager.prepareDownloadMedia(vidSts);
            success(moduleContext);
        } catch (Exception e) {
            fail(moduleContext);
        }

    }

    /**
     * Any entry in the downloading list with the same vid is removed first, so starting the same
     * video again replaces the old entry rather than adding a second one.
     */
    public void jsmethod_startDownload(UZModuleContext moduleContext) {
        try {
            logger("start0");
            AliyunDownloadMediaInfo downloadMediaInfo = MediaInfo.moduleToAliyunInfo(moduleContext);
            logger("start1");
            List<AliyunDownloadMediaInfo> infos = downloadManager.getDownloadingMedias();
            logger("start2");
            if (infos != null) {
                logger("start3");
                for (AliyunDownloadMediaInfo info : infos) {
                    if (info.getVid().equals(downloadMediaInfo.getVid())) {
                        logger("start4");
                        downloadManager.removeDownloadMedia(info);
                        break;
                    }
                }
            }
            logger("start5:" + AliyunDownloadMediaInfo.getJsonFromInfos(Collections.singletonList(downloadMediaInfo)));
            downloadManager.addDownloadMedia(downloadMediaInfo);
            logger("start6");
            downloadManager.startDownloadMedia(downloadMediaInfo);
            logger("start7");
            success(moduleContext);
        } catch (Exception e) {
            logger("start8" + e.getMessage());
            fail(moduleContext);
        }
    }

    /**
     * The list comes from the manager's getDownloadingMedias, converted by
     * MediaInfo.AliMedioToMedia.
     */
    public void jsmethod_getDownloadList(UZModuleContext moduleContext) {
        logger("getList");
        try {
            List<AliyunDownloadMediaInfo> list = downloadManager.getDownloadingMedias();
            JSONObject result = new JSONObject();
            result.put("status", true);
            result.put("mediaInfos", MediaInfo.AliMedioToMedia(list));
            logger("getList mediaInfos: " + result.optJSONArray("mediaInfos"));
            moduleContext.success(result, true);
        } catch (Exception e) {
            fail(moduleContext);
        }

    }

    /**
     * The media to stop is rebuilt from the call's arguments by MediaInfo.moduleToAliyunInfo.
     */
    public void jsmethod_stopDownload(UZModuleContext moduleContext) {
        try {
            logger("stop");
            AliyunDownloadMediaInfo downloadMediaInfo = MediaInfo.moduleToAliyunInfo(moduleContext);
            downloadManager.stopDownloadMedia(downloadMediaInfo);
            success(moduleContext);
        } catch (Exception e) {
            fail(moduleContext);
        }
    }

    /**
     * The media to remove is rebuilt the same way as in stopDownload.
     */
    public void jsmethod_removeDownload(UZModuleContext moduleContext) {
        try {
            logger("remove");
            AliyunDownloadMediaInfo downloadMediaInfo = MediaInfo.moduleToAliyunInfo(moduleContext);
            downloadManager.removeDownloadMedia(downloadMediaInfo);
            success(moduleContext);
        } catch (Exception e) {
            fail(moduleContext);
        }
    }

    /**
     * -1 is the marker for no code.
     */
    private void downLoadCallBack(String event, JSONArray array) {
        downLoadCallBack(event, array, -1);
    }

    /**
     * An empty event name is sent as "undefine". Nothing is sent until initDownloader has stored
     * its context.
     */
    private void downLoadCallBack(String event, JSONArray array, int code) {
        if (downLoadCallBack != null) {
            try {
                JSONObject result = new JSONObject();
                result.put("status", true);
                result.put("event", TextUtils.isEmpty(event) ? "undefine" : event);
                result.put("mediaInfos", array);
                if (code != -1) {
                    result.put("code", code);
                }

                downLoadCallBack.success(result, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
