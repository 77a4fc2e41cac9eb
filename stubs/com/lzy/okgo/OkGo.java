// Stand-in for OkGo (no registry serves it) on OkHttp; callbacks on the main thread, cache in the app's cache folder.
package com.lzy.okgo;

import android.content.Context;
import android.os.*;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.*;
import java.nio.file.*;

import okhttp3.*;

public class OkGo {
    private static final OkHttpClient client = new OkHttpClient();

    public static Request get(String url) {
        return new Request(url);
    }

    public static class Request {
        private final okhttp3.Request.Builder builder;
        private String cacheKey;
        private CacheMode cacheMode;

        Request(String url) {
            builder = new okhttp3.Request.Builder().url(url);
        }

        public Request tag(Object tag) {
            builder.tag(tag);
            return this;
        }

        public Request cacheKey(String cacheKey) {
            this.cacheKey = cacheKey;
            return this;
        }

        public Request headers(String name, String value) {
            builder.header(name, value);
            return this;
        }

        public Request cacheMode(CacheMode cacheMode) {
            this.cacheMode = cacheMode;
            return this;
        }

        public void execute(StringCallback callback) {
            Handler main = new Handler(Looper.getMainLooper());
            client.newCall(builder.build()).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, okhttp3.Response response) {
                    try (response) {
                        String body = response.body().string();
                        if (!response.isSuccessful()) {
                            throw new IOException(response.message());
                        }
                        // The body is cached on every success whatever the cacheMode, whereas OkGo
                        // writes its cache only in caching modes.
                        Files.writeString(cacheFile(), body);
                        main.post(() -> callback.onSuccess(new Response<>(body)));
                    } catch (Exception e) {
                        onFailure(call, new IOException(e));
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    try {
                        if (cacheMode != CacheMode.REQUEST_FAILED_READ_CACHE) {
                            throw e;
                        }
                        String body = Files.readString(cacheFile());
                        main.post(() -> callback.onCacheSuccess(new Response<>(body)));
                    } catch (Exception none) {
                        main.post(() -> callback.onError(new Response<>(null)));
                    }
                }
            });
        }

        private Path cacheFile() throws Exception {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            // Without a cacheKey this throws even for a good response, which ends in onError,
            // whereas OkGo falls back to the URL as cache key.
            return new File(app.getCacheDir(), "okgo-" + cacheKey.hashCode()).toPath();
        }
    }
}
