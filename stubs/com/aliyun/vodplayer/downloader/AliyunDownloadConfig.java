/*
 * Settings holder whose setters store each value unchecked.
 */
package com.aliyun.vodplayer.downloader;

/** Stand-in for Aliyun's downloader: settings for the download manager. */
public class AliyunDownloadConfig {

    private String secretImagePath, downloadDir;
    private int maxNums;

    public void setSecretImagePath(String secretImagePath) {
        this.secretImagePath = secretImagePath;
    }

    public String getDownloadDir() {
        return downloadDir;
    }

    public void setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
    }

    public int getMaxNums() {
        return maxNums;
    }

    public void setMaxNums(int maxNums) {
        this.maxNums = maxNums;
    }
}
