/*
 * Keeps added downloads in medias, queued ones in waiting and live ones in running, which maps
 * each download to the worker thread that owns it. The synchronized methods and the workers share
 * these under the manager's lock. A stop or remove takes the entry out of running, and its worker,
 * which checks ownership before opening the output, after each chunk and before ending, then quits
 * without further events. next() starts queued downloads in order until running holds max() of
 * them, and max() is at least 1. An info matching an added one by vid, quality and format stands
 * for that one. Events are posted to the main looper and arrive only as it runs.
 */
package com.aliyun.vodplayer.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo.Status;
import com.aliyun.vodplayer.media.AliyunVidSts;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for Aliyun's downloader: copies renditions from the folder named by the system property
 * vod.dir (VID/QUALITY.FORMAT) into the download folder as VID_QUALITY.FORMAT, one worker thread
 * per download. Events go to all listeners on the main looper.
 */
public class AliyunDownloadManager {

    private static AliyunDownloadManager instance;

    private Context app;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AliyunDownloadInfoListener> listeners = new CopyOnWriteArrayList<>();
    private final List<AliyunDownloadMediaInfo> medias = new ArrayList<>();
    private final List<AliyunDownloadMediaInfo> waiting = new ArrayList<>();
    private final Map<AliyunDownloadMediaInfo, Thread> running = new HashMap<>();
    private volatile AliyunDownloadConfig config = new AliyunDownloadConfig();
    private volatile AliyunRefreshStsCallback refresh;

    /** One manager per application. */
    public static synchronized AliyunDownloadManager getInstance(Context context) {
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new AliyunDownloadManager();
            instance.app = context.getApplicationContext();
        }
        return instance;
    }

    public void addDownloadInfoListener(AliyunDownloadInfoListener l) {
        listeners.add(l);
    }

    public void removeDownloadInfoListener(AliyunDownloadInfoListener l) {
        listeners.remove(l);
    }

    public void setDownloadConfig(AliyunDownloadConfig config) {
        this.config = config;
    }

    public void setRefreshStsCallback(AliyunRefreshStsCallback refresh) {
        this.refresh = refresh;
    }

    private void post(Consumer<AliyunDownloadInfoListener> event) {
        main.post(() -> listeners.forEach(event));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static File vodDir(String vid) {
        String dir = System.getProperty("vod.dir");
        return dir == null || empty(vid) ? null : new File(dir, vid);
    }

    /** onPrepared with the vid's renditions, or onError 401 (credentials) or 404 (vid). */
    public void prepareDownloadMedia(AliyunVidSts sts) {
        AliyunDownloadMediaInfo info = new AliyunDownloadMediaInfo();
        info.vid = sts.getVid();
        File dir = vodDir(info.vid);
        File[] files = dir == null ? null : dir.listFiles();
        boolean bad = empty(sts.getAcId()) || empty(sts.getAkSceret()) || empty(sts.getSecurityToken());
        if (bad || files == null) {
            info.status = Status.Error;
            post(l -> l.onError(info, bad ? 401 : 404, bad ? "Invalid credentials" : "Unknown vid", null));
            return;
        }
        Arrays.sort(files);
        List<AliyunDownloadMediaInfo> list = new ArrayList<>();
        for (File f : files) {
            int dot = f.getName().lastIndexOf('.');
            if (f.isFile() && dot > 0) {
                AliyunDownloadMediaInfo i = new AliyunDownloadMediaInfo();
                i.vid = info.vid;
                i.quality = f.getName().substring(0, dot);
                i.format = f.getName().substring(dot + 1);
                i.size = f.length();
                i.status = Status.Prepare;
                list.add(i);
            }
        }
        post(l -> l.onPrepared(list));
    }

    public synchronized List<AliyunDownloadMediaInfo> getDownloadingMedias() {
        return new ArrayList<>(medias);
    }

    /** The added info with the same vid, quality and format, else the given one. */
    private AliyunDownloadMediaInfo find(AliyunDownloadMediaInfo info) {
        for (AliyunDownloadMediaInfo i : medias) {
            if (Objects.equals(i.vid, info.vid) && Objects.equals(i.quality, info.quality)
                    && Objects.equals(i.format, info.format)) {
                return i;
            }
        }
        return info;
    }

    public synchronized void addDownloadMedia(AliyunDownloadMediaInfo info) {
        if (find(info) == info) {
            medias.add(info);
        }
    }

    /** Runs it, or queues it (onWait) while maxNums downloads run. */
    public synchronized void startDownloadMedia(AliyunDownloadMediaInfo info) {
        AliyunDownloadMediaInfo i = find(info);
        if (running.containsKey(i) || waiting.contains(i)) {
            return;
        }
        waiting.add(i);
        if (running.size() >= max()) {
            i.status = Status.Wait;
            post(l -> l.onWait(i));
        }
        next();
    }

    public synchronized void stopDownloadMedia(AliyunDownloadMediaInfo info) {
        halt(find(info));
    }

    /** Stops it if waiting or running, deletes its file and drops it from the list. */
    public synchronized void removeDownloadMedia(AliyunDownloadMediaInfo info) {
        AliyunDownloadMediaInfo i = find(info);
        halt(i);
        if (i.savePath != null) {
            new File(i.savePath).delete();
        }
        medias.remove(i);
    }

    private void halt(AliyunDownloadMediaInfo i) {
        if (running.remove(i) != null | waiting.remove(i)) {
            i.status = Status.Stop;
            post(l -> l.onStop(i));
            next();
        }
    }

    private int max() {
        return Math.max(1, config.getMaxNums());
    }

    private void next() {
        while (running.size() < max() && !waiting.isEmpty()) {
            AliyunDownloadMediaInfo i = waiting.remove(0);
            Thread t = new Thread(() -> work(i));
            running.put(i, t);
            t.setDaemon(true);
            t.start();
        }
    }

    /** True while the calling worker still owns the download. */
    private synchronized boolean alive(AliyunDownloadMediaInfo i) {
        return running.get(i) == Thread.currentThread();
    }

    /** Ends the calling worker's download with the given status, if it still owns it. */
    private synchronized boolean end(AliyunDownloadMediaInfo i, Status s) {
        if (!alive(i)) {
            return false;
        }
        running.remove(i);
        i.status = s;
        next();
        return true;
    }

    private void fail(AliyunDownloadMediaInfo i, int code, String msg) {
        if (end(i, Status.Error)) {
            post(l -> l.onError(i, code, msg, null));
        }
    }

    private void work(AliyunDownloadMediaInfo i) {
        try {
            AliyunRefreshStsCallback cb = refresh;
            if (cb != null && cb.refreshSts(i.vid, i.quality, i.format, i.title, false) == null) {
                fail(i, 401, "No credentials");
                return;
            }
            File vod = vodDir(i.vid);
            File src = vod == null ? null : new File(vod, i.quality + "." + i.format);
            if (src == null || !src.isFile()) {
                fail(i, 404, "Missing rendition");
                return;
            }
            try (InputStream in = new FileInputStream(src)) {
                OutputStream out;
                synchronized (this) {
                    if (!alive(i)) {
                        return;
                    }
                    File dst = new File(config.getDownloadDir(), i.vid + "_" + i.quality + "." + i.format);
                    dst.getParentFile().mkdirs();
                    out = new FileOutputStream(dst);
                    i.size = src.length();
                    i.savePath = dst.getPath();
                    i.progress = 0;
                    i.status = Status.Start;
                    post(l -> l.onStart(i));
                }
                try (out) {
                    byte[] buf = new byte[8192];
                    long done = 0;
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        Thread.sleep(20);
                        int p = (int) (done * 100 / i.size);
                        synchronized (this) {
                            if (!alive(i)) {
                                return;
                            }
                            if (p != i.progress) {
                                i.progress = p;
                                post(l -> l.onProgress(i, p));
                            }
                        }
                    }
                }
            }
            synchronized (this) {
                if (end(i, Status.Complete)) {
                    i.progress = 100;
                    post(l -> l.onCompletion(i));
                }
            }
        } catch (Exception e) {
            fail(i, 500, "I/O failure: " + e.getMessage());
        }
    }
}
