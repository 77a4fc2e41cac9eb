// Stand-in for OkGo's CacheMode: the mode this app asks for.
package com.lzy.okgo.cache;

public enum CacheMode {
    REQUEST_FAILED_READ_CACHE
}
