/*
 * Base for HTTP callbacks over OkHttp types: subclasses handle errors, parse a Response into T and
 * receive the parsed value.
 */
package com.dorviria.scan.net.http.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class AbstractCallback<T> {

    public void onPreTask(Request request) {

    }

    public abstract void onError(Call call, Exception e);

    public abstract T onParseResponse(Response response);

    public abstract void onSucess(T response);

    public void onProgress(long total, float progress) {
    }

    public void onCanceled() {
    }

    /**
     * A null response counts as invalid; otherwise OkHttp's isSuccessful decides, which is true
     * for 2xx codes.
     */
    public boolean isValidateReponse(Response response) {
        return response != null ? response.isSuccessful() : false;
    }
}
