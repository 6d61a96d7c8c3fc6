/*
 * Callback that does nothing: parsing returns null and the success and error handlers ignore their
 * input.
 */
package com.dorviria.scan.net.http.callback;

import okhttp3.Call;
import okhttp3.Response;

public class DefaultCallback<T> extends AbstractCallback<T> {
    @Override
    public T onParseResponse(Response response) {
        return null;
    }

    @Override
    public void onSucess(T response) {

    }

    @Override
    public void onError(Call call, Exception e) {

    }

}
