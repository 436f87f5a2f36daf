package com.aliyun.vodplayerview.widget;

/**
 * Stand-in for Aliyun's player screen modes: inline, or the full window.
 */
public enum AliyunScreenMode {
    Small, Full
}
