package com.aliyun.vodplayer.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;

/**
 * Stand-in for Aliyun's player engine, a renderer: it decodes nothing. It keeps every setting handed
 * to it and plays 5 s of media on the main looper's clock at its speed. A local file that is missing,
 * or a vid lacking its id or a credential, is reported as an error instead of the first frame.
 */
public class AliyunVodPlayer implements IAliyunVodPlayer {

    public static final long DURATION = 5000;

    // The settings, kept as handed in.
    public int maxBufferDuration, decoderType, cacheMaxDuration;
    public String referer, cacheDir;
    public long cacheMaxSize;
    public boolean cacheEnable, autoPlay, circlePlay;
    public float speed = 1;
    public VideoScalingMode scalingMode;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable end = this::onEnd;
    private OnFirstFrameStartListener firstFrameListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private AliyunLocalSource localSource;
    private AliyunVidSts vidSts;
    private boolean playing, firstFrameShown;
    private long position, startedAt;

    /**
     * Returns this fixed text in the stub, not the version of an installed Aliyun player SDK.
     */
    public static String getSDKVersion() {
        return "0.1-stand-in";
    }

    @Override
    public void setMaxBufferDuration(int duration) {
        maxBufferDuration = duration;
    }

    @Override
    public void setReferer(String referer) {
        // The referer is only stored here; the stub makes no network request, whereas Aliyun's
        // player sends it with its requests for the media.
        this.referer = referer;
    }

    @Override
    public void setDefaultDecoder(int type) {
        decoderType = type;
    }

    /**
     * The cache settings are only stored; the stub writes no cache to dir, unlike Aliyun's player,
     * which caches played media there when enable is true.
     */
    public void setPlayingCache(boolean enable, String dir, int maxDuration, long maxSize) {
        cacheEnable = enable;
        cacheDir = dir;
        cacheMaxDuration = maxDuration;
        cacheMaxSize = maxSize;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setCirclePlay(boolean circlePlay) {
        this.circlePlay = circlePlay;
    }

    public void setVideoScalingMode(VideoScalingMode mode) {
        scalingMode = mode;
    }

    public void setOnFirstFrameStartListener(OnFirstFrameStartListener listener) {
        firstFrameListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setLocalSource(AliyunLocalSource source) {
        setSource(source, null);
    }

    public void setVidSts(AliyunVidSts sts) {
        setSource(null, sts);
    }

    private void setSource(AliyunLocalSource source, AliyunVidSts sts) {
        release();
        localSource = source;
        vidSts = sts;
        firstFrameShown = false;
        position = 0;
    }

    public void start() {
        if (playing) {
            return;
        }
        String url = localSource == null ? null : localSource.getSource();
        if (vidSts != null && (TextUtils.isEmpty(vidSts.getVid()) || TextUtils.isEmpty(vidSts.getAcId())
                || TextUtils.isEmpty(vidSts.getAkSceret()) || TextUtils.isEmpty(vidSts.getSecurityToken()))) {
            handler.post(() -> errorListener.onError(401, 0, "vid or credential missing"));
            return;
        }
        if (vidSts == null && (url == null || !url.contains("://") && !new File(url).isFile())) {
            handler.post(() -> errorListener.onError(404, 0, "no such file: " + url));
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        if (!firstFrameShown) {
            firstFrameShown = true;
            handler.post(() -> firstFrameListener.onFirstFrameStart());
        }
        scheduleEnd();
    }

    public void pause() {
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(end);
    }

    public void seekTo(int ms) {
        position = ms;
        startedAt = SystemClock.uptimeMillis();
        scheduleEnd();
    }

    public void setPlaySpeed(float speed) {
        position = getCurrentPosition();
        startedAt = SystemClock.uptimeMillis();
        this.speed = speed;
        scheduleEnd();
    }

    public long getCurrentPosition() {
        if (!playing) {
            return position;
        }
        return Math.min(DURATION, position + (long) ((SystemClock.uptimeMillis() - startedAt) * speed));
    }

    public void release() {
        playing = false;
        handler.removeCallbacksAndMessages(null);
    }

    private void scheduleEnd() {
        if (playing) {
            handler.removeCallbacks(end);
            handler.postDelayed(end, (long) ((DURATION - position) / speed));
        }
    }

    private void onEnd() {
        if (circlePlay) {
            position = 0;
            startedAt = SystemClock.uptimeMillis();
            scheduleEnd();
        } else {
            position = DURATION;
            playing = false;
            completionListener.onCompletion();
        }
    }
}
