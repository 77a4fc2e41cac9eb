/*
 * Process-wide static URL and video path for one channel; null until assigned.
 */
package com.app.GuangToXa.Fm.CaoMei;

public class CaoMeiConf {
    public static String url, videoPath;
}
