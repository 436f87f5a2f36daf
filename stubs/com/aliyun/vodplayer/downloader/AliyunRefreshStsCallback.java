package com.aliyun.vodplayer.downloader;

import com.aliyun.vodplayer.media.AliyunVidSts;

/** Stand-in for Aliyun's downloader: supplies fresh credentials before a download; null fails it. */
public interface AliyunRefreshStsCallback {

    AliyunVidSts refreshSts(String vid, String quality, String format, String title, boolean encript);
}
