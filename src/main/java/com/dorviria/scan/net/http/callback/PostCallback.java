/*
 * Same do-nothing callback as DefaultCallback, fixed to Object: parsing yields null, and success
 * and error are ignored.
 */
package com.dorviria.scan.net.http.callback;

import okhttp3.Call;
import okhttp3.Response;

public class PostCallback extends AbstractCallback<Object> {
    @Override
    public Object onParseResponse(Response response) {
        return null;
    }

    @Override
    public void onSucess(Object response) {

    }

    @Override
    public void onError(Call call, Exception e) {

    }

}
