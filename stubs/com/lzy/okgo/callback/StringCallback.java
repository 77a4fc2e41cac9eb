// Stand-in for OkGo's StringCallback.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

/**
 * Lacks OkGo's response-to-string conversion.
 */
public abstract class StringCallback {

    public abstract void onSuccess(Response<String> response);

    public void onCacheSuccess(Response<String> response) {
    }

    public void onError(Response<String> response) {
    }
}
