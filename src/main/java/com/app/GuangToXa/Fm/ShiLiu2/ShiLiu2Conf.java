/*
 * Keeps url and videoPath in static fields that any code can read and write, both starting null.
 */
package com.app.GuangToXa.Fm.ShiLiu2;

public class ShiLiu2Conf {
    public static String url, videoPath;
}
