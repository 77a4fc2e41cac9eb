/*
 * Shares url and videoPath as static strings, null until some code sets them.
 */
package com.app.GuangToXa.Fm.ShiLiu;

public class HomeConf {
    public static String url, videoPath;
}
