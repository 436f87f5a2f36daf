package com.player.view;

import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts download infos to the script's JSON (vid, quality, format, title, size, progress,
 * status, savePath) and script parameters back to an info.
 */
public class MediaInfo {

    public static JSONArray AliMedioToMedia(AliyunDownloadMediaInfo info) {
        return AliMedioToMedia(Collections.singletonList(info));
    }

    /** One object per info. Missing texts and a missing status are sent as "". */
    public static JSONArray AliMedioToMedia(List<AliyunDownloadMediaInfo> list) {
        JSONArray array = new JSONArray();
        try {
            for (AliyunDownloadMediaInfo i : list) {
                array.put(new JSONObject().put("vid", text(i.getVid()))
                        .put("quality", text(i.getQuality())).put("format", text(i.getFormat()))
                        .put("title", text(i.getTitle())).put("size", i.getSize())
                        .put("progress", i.getProgress()).put("status", text(i.getStatus()))
                        .put("savePath", text(i.getSavePath())));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /** The text, or "" for null; for the status this is its enum name. */
    private static String text(Object o) {
        return o == null ? "" : o.toString();
    }

    /** A new info with vid, quality, format and title from the script's parameters. */
    public static AliyunDownloadMediaInfo moduleToAliyunInfo(UZModuleContext moduleContext) {
        AliyunDownloadMediaInfo info = new AliyunDownloadMediaInfo();
        info.setVid(moduleContext.optString("vid"));
        info.setQuality(moduleContext.optString("quality"));
        info.setFormat(moduleContext.optString("format"));
        info.setTitle(moduleContext.optString("title"));
        return info;
    }
}
