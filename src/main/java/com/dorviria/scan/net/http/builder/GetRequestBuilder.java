/*
 * Builder that turns its request params into a GET call by wrapping them in GetRequest and
 * building it.
 */
package com.dorviria.scan.net.http.builder;

import com.dorviria.scan.net.http.params.RequestParams;
import com.dorviria.scan.net.http.request.GetRequest;
import com.dorviria.scan.net.http.request.RequestCall;

public class GetRequestBuilder extends AbstractRequestBuilder {
    public GetRequestBuilder(RequestParams requestParams) {
        super(requestParams);
    }

    @Override
    public RequestCall build() {
        // Fails fast with IllegalArgumentException rather than handing null params to the request.
        if (requestParams == null) {
            throw new IllegalArgumentException("the request params can not be null!");
        }
        return new GetRequest(requestParams).build();
    }
}
