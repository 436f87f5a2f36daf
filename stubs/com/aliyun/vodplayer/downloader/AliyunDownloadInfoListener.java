/*
 * Callbacks that the download manager posts its events to.
 */
package com.aliyun.vodplayer.downloader;

import java.util.List;

/** Stand-in for Aliyun's downloader: receives download events on the main thread. */
public interface AliyunDownloadInfoListener {

    void onPrepared(List<AliyunDownloadMediaInfo> list);

    void onStart(AliyunDownloadMediaInfo info);

    void onProgress(AliyunDownloadMediaInfo info, int percent);

    void onStop(AliyunDownloadMediaInfo info);

    void onCompletion(AliyunDownloadMediaInfo info);

    void onError(AliyunDownloadMediaInfo info, int code, String msg, String requestId);

    void onM3u8IndexUpdate(AliyunDownloadMediaInfo info, int index);

    void onWait(AliyunDownloadMediaInfo info);
}
