/*
 * Process-wide static URL and video path for one channel; null until assigned.
 */
package com.app.GuangToXa.Fm.LaJiao;

public class LaJiaoConf {
    public static String url, videoPath;
}
