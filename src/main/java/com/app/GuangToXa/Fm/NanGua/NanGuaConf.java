/*
 * Holds two global mutable strings, url and videoPath, which stay null until assigned.
 */
package com.app.GuangToXa.Fm.NanGua;

public class NanGuaConf {
    public static String url, videoPath;
}
