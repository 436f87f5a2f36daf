package com.aliyun.vodplayer.media;

/**
 * Stand-in for Aliyun's player engine interface: its listeners, scaling modes and the settings the
 * module hands it. AliyunVodPlayer implements it.
 */
public interface IAliyunVodPlayer {

    enum VideoScalingMode {
        VIDEO_SCALING_MODE_SCALE_TO_FIT, VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
    }

    interface OnFirstFrameStartListener {
        void onFirstFrameStart();
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnErrorListener {
        void onError(int code, int codex, String message);
    }

    void setMaxBufferDuration(int duration);

    void setReferer(String referer);

    void setDefaultDecoder(int type);
}
