/*
 * Exposes two static strings, url and videoPath, which default to null until assigned.
 */
package com.app.GuangToXa.Fm.YangTao;

public class YangTaoConf {
    public static String url, videoPath;
}
