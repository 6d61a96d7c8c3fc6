/*
 * Builder that turns its request params into a string-body POST call by wrapping them in
 * PostStringRequest and building it.
 */
package com.dorviria.scan.net.http.builder;

import com.dorviria.scan.net.http.params.RequestParams;
import com.dorviria.scan.net.http.request.PostStringRequest;
import com.dorviria.scan.net.http.request.RequestCall;

public class PostStringRequestBuilder extends AbstractRequestBuilder {
    public PostStringRequestBuilder(RequestParams requestParams) {
        super(requestParams);
    }

    @Override
    public RequestCall build() {
        // Fails fast with IllegalArgumentException rather than handing null params to the request.
        if (requestParams == null) {
            throw new IllegalArgumentException("the request params can not be null!");
        }
        return new PostStringRequest(requestParams).build();
    }

}
