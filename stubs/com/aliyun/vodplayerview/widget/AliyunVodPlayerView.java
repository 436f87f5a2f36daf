package com.aliyun.vodplayerview.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayerview.view.speed.SpeedView;

/**
 * Stand-in for Aliyun's player view: a plain dark surface where the video would be, with the player's
 * menu (SpeedView) along its bottom; a tap on the surface shows the menu again. It hands sources,
 * settings and controls on to the engine stand-in.
 */
public class AliyunVodPlayerView extends RelativeLayout {

    public enum Theme {
        Blue, Orange
    }

    private final AliyunVodPlayer mAliyunVodPlayer = new AliyunVodPlayer();
    private final SpeedView speedView;
    private AliyunScreenMode screenMode = AliyunScreenMode.Small;

    public AliyunVodPlayerView(Context context) {
        super(context);
        View surface = new View(context);
        surface.setBackgroundColor(Color.rgb(20, 20, 20));
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        speedView = new SpeedView(context, mAliyunVodPlayer);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(speedView, params);
        surface.setOnClickListener(v -> speedView.setVisibility(VISIBLE));
    }

    public IAliyunVodPlayer getmAliyunVodPlayer() {
        return mAliyunVodPlayer;
    }

    public SpeedView getSpeedView() {
        return speedView;
    }

    public String getSDKVersion() {
        return AliyunVodPlayer.getSDKVersion();
    }

    public void setTheme(Theme theme) {
        speedView.setTheme(theme);
    }

    public void setPlayingCache(boolean enable, String dir, int maxDuration, long maxSize) {
        mAliyunVodPlayer.setPlayingCache(enable, dir, maxDuration, maxSize);
    }

    public void setAutoPlay(boolean autoPlay) {
        mAliyunVodPlayer.setAutoPlay(autoPlay);
    }

    public void setVideoScalingMode(IAliyunVodPlayer.VideoScalingMode mode) {
        mAliyunVodPlayer.setVideoScalingMode(mode);
    }

    public void setOnFirstFrameStartListener(IAliyunVodPlayer.OnFirstFrameStartListener listener) {
        mAliyunVodPlayer.setOnFirstFrameStartListener(listener);
    }

    public void setOnCompletionListener(IAliyunVodPlayer.OnCompletionListener listener) {
        mAliyunVodPlayer.setOnCompletionListener(listener);
    }

    public void setOnErrorListener(IAliyunVodPlayer.OnErrorListener listener) {
        mAliyunVodPlayer.setOnErrorListener(listener);
    }

    public void setOnMenuClick(SpeedView.onMenuItemClickListener listener) {
        speedView.setOnMenuItemClickListener(listener);
    }

    public void hideSpeedView() {
        speedView.hide();
    }

    public AliyunScreenMode getScreenMode() {
        return screenMode;
    }

    /**
     * Full asks the activity for landscape, Small for portrait.
     */
    public void changeScreenMode(AliyunScreenMode mode) {
        screenMode = mode;
        ((Activity) getContext()).setRequestedOrientation(mode == AliyunScreenMode.Full
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void setLocalSource(AliyunLocalSource source) {
        mAliyunVodPlayer.setLocalSource(source);
    }

    public void setVidSts(AliyunVidSts sts) {
        mAliyunVodPlayer.setVidSts(sts);
    }

    public void start() {
        mAliyunVodPlayer.start();
    }

    public void pause() {
        mAliyunVodPlayer.pause();
    }

    public void seekTo(int ms) {
        mAliyunVodPlayer.seekTo(ms);
    }

    public long getCurrentPosition() {
        return mAliyunVodPlayer.getCurrentPosition();
    }

    /**
     * Releases the engine and takes the view out of the page.
     */
    public void onDestroy() {
        mAliyunVodPlayer.release();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
