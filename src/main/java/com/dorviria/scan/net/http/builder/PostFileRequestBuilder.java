/*
 * Builder that turns its request params into a file POST call by wrapping them in PostFileRequest
 * and building it.
 */
package com.dorviria.scan.net.http.builder;

import com.dorviria.scan.net.http.params.RequestParams;
import com.dorviria.scan.net.http.request.PostFileRequest;
import com.dorviria.scan.net.http.request.RequestCall;

public class PostFileRequestBuilder extends AbstractRequestBuilder {

    public PostFileRequestBuilder(RequestParams requestParams) {
        super(requestParams);
    }

    @Override
    public RequestCall build() {
        // Fails fast with IllegalArgumentException rather than handing null params to the request.
        if (requestParams == null) {
            throw new IllegalArgumentException("the request params can not be null!");
        }
        return new PostFileRequest(requestParams).build();
    }
}
