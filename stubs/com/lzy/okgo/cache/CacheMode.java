// Stand-in for OkGo's CacheMode: the one mode this app asks for (the network first, the cache when it fails).
package com.lzy.okgo.cache;

public enum CacheMode {
    REQUEST_FAILED_READ_CACHE
}
