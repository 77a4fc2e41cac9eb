/*
 * Static helpers shared across the app: a blocking HTTP GET, a short toast, the installed version
 * code and a cutter for text between two markers. Failures become an empty string or 0 instead of
 * exceptions.
 */
package com.app.GuangToXa;

import android.content.Context;
import android.widget.Toast;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class T {

    /**
     * Blocks the caller, so it must run off the main thread; a failure or non-2xx status returns
     * an empty string, the same as an empty body.
     */
    public static String httpget(Context context, String url) {
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() ? response.body().string() : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static void t(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static int getVersionInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Example: zjstring("a[b]c", "[", "]") finds "[" at 1, searches "]" from 2, finds it at 3 and
     * returns "b"; either marker missing gives "".
     */
    public static String zjstring(String str, String start, String end) {
        int i = str.indexOf(start);
        if (i == -1) {
            return "";
        }
        int j = str.indexOf(end, i + start.length());
        if (j == -1) {
            return "";
        }
        return str.substring(i + start.length(), j);
    }
}
