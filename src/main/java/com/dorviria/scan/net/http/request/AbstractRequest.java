/*
 * Turns a RequestParams into an OkHttp Request in two stages. The constructor copies URL, tag and
 * headers into a shared Request.Builder. Later, generateRequest asks the subclass for a body, lets
 * it wrap that body around the callback, and has the subclass finish the builder. build hands this
 * object to a RequestCall, which calls generateRequest when it is executed.
 */
package com.dorviria.scan.net.http.request;

import com.dorviria.scan.net.http.callback.AbstractCallback;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;
import com.dorviria.scan.net.http.params.RequestParams;

import java.util.Map;

public abstract class AbstractRequest {
    protected RequestParams requestParams;

    private Request.Builder builder = new Request.Builder();


    public AbstractRequest(RequestParams requestParams) {
        this.requestParams = requestParams;

        // Runs inside the superclass constructor, before any subclass init checks, so a subclass
        // builder already holds URL, tag and headers when its own validation starts.
        fillBuilder();
    }

    private void fillBuilder() {
        if (requestParams != null) {
            builder.url(requestParams.getUrl()).tag(requestParams.getTag());
            Map<String, String> headers = requestParams.getHeaders();
            // A null or empty map leaves the builder's default headers untouched; otherwise every
            // entry replaces them as one set.
            if (headers != null && !headers.isEmpty()) {
                Headers.Builder tempHeader = new Headers.Builder();
                for (String key : headers.keySet()) {
                    tempHeader.add(key, headers.get(key));
                }
                builder.headers(tempHeader.build());
            }
        }
    }

    abstract protected RequestBody buildRequestBody();

    abstract protected Request buildRequest(RequestBody requestBody);

    public RequestCall build() {
        return new RequestCall(this);
    }

    Request.Builder getBuilder() {
        return builder;
    }

    /**
     * By default the body is kept as is; upload subclasses override this to report byte progress
     * to the callback.
     */
    protected RequestBody wrapRequestBody(RequestBody requestBody, final AbstractCallback callback) {
        return requestBody;
    }

    Request generateRequest(AbstractCallback callback) {
        // The order matters: the body must exist before it can be wrapped, and only the wrapped
        // body is passed to buildRequest.
        RequestBody requestBody = buildRequestBody();
        RequestBody wrappedBody = wrapRequestBody(requestBody, callback);
        return buildRequest(wrappedBody);
    }

}
