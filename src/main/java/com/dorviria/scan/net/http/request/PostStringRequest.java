/*
 * Sends a non-empty string as the POST body. The constructor rejects null params or empty content,
 * and defaults the media type to UTF-8 plain text, writing that value back into the shared params.
 */
package com.dorviria.scan.net.http.request;

import android.text.TextUtils;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import com.dorviria.scan.net.http.params.RequestParams;

public class PostStringRequest extends AbstractRequest {


    public PostStringRequest(RequestParams requestParams) {
        super(requestParams);

        // Validation runs after the superclass constructor, which has already copied URL, tag and
        // headers.
        init();
    }

    private void init() {
        if (requestParams == null) {
            throw new IllegalArgumentException("the request params can not be null!");
        }
        // TextUtils.isEmpty treats both null and "" as missing, so either one throws.
        if (TextUtils.isEmpty(requestParams.getContent())) {
            throw new IllegalArgumentException("the content can not be null!");
        }
        if (requestParams.getMediaType() == null) {
            requestParams.setMediaType(MediaType.parse("text/plain;charset=utf-8"));
        }
    }

    @Override
    protected RequestBody buildRequestBody() {
        // The media type's charset, UTF-8 by default, decides how the string is encoded into
        // bytes.
        return RequestBody.create(requestParams.getMediaType(), requestParams.getContent());
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        return getBuilder().post(requestBody).build();
    }
}
