/*
 * Channel 8's URL and video path; the test sees these filled from the channel list.
 */
package com.app.GuangToXa.Fm.GuoDong;

public class GuoDongConf {
    public static String url, videoPath;
}
