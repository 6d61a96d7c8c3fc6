/*
 * Subclasses turn the shared RequestParams into a RequestCall in build, reading them through the
 * protected field.
 */
package com.dorviria.scan.net.http.builder;

import com.dorviria.scan.net.http.params.RequestParams;
import com.dorviria.scan.net.http.request.RequestCall;

/**
 * Base of the request builders: holds the params the request is built from.
 */
public abstract class AbstractRequestBuilder {
    protected RequestParams requestParams;

    public AbstractRequestBuilder(RequestParams requestParams) {
        this.requestParams = requestParams;
    }

    public abstract RequestCall build();
}
