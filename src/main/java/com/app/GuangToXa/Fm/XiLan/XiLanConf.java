/*
 * Stores url and videoPath as public static strings, initially null.
 */
package com.app.GuangToXa.Fm.XiLan;

public class XiLanConf {
    public static String url, videoPath;
}
