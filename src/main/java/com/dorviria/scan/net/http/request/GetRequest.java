/*
 * Builds a bodiless GET request from the builder that AbstractRequest prepared.
 */
package com.dorviria.scan.net.http.request;

import okhttp3.Request;
import okhttp3.RequestBody;
import com.dorviria.scan.net.http.params.RequestParams;

public class GetRequest extends AbstractRequest {

    public GetRequest(RequestParams requestParams) {
        super(requestParams);
    }

    @Override
    protected RequestBody buildRequestBody() {
        // There is no body; the inherited wrap step passes the null through, and buildRequest
        // ignores it.
        return null;
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        return getBuilder().get().build();
    }
}
