package com.aliyun.vodplayer.downloader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Stand-in for Aliyun's downloader: one rendition of a video and the state of its download. */
public class AliyunDownloadMediaInfo {

    public enum Status { Prepare, Wait, Start, Stop, Complete, Error }

    String vid, quality, format, title, savePath;
    long size;
    int progress;
    Status status;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSavePath() {
        return savePath;
    }

    public long getSize() {
        return size;
    }

    public int getProgress() {
        return progress;
    }

    public Status getStatus() {
        return status;
    }

    /** A JSON array text of the infos; null fields are left out. */
    public static String getJsonFromInfos(List<AliyunDownloadMediaInfo> infos) {
        JSONArray a = new JSONArray();
        try {
            for (AliyunDownloadMediaInfo i : infos) {
                a.put(new JSONObject().put("vid", i.vid).put("quality", i.quality)
                        .put("format", i.format).put("title", i.title).put("size", i.size)
                        .put("progress", i.progress).put("status", i.status)
                        .put("savePath", i.savePath));
            }
        } catch (Exception e) {
            return null;
        }
        return a.toString();
    }
}
