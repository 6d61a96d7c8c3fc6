/*
 * Uploads one file as the raw POST body. Construction fails at once if the params or the file is
 * missing, and the media type defaults to application/octet-stream. When a callback is supplied,
 * the body is wrapped so that upload progress reaches the callback through HttpUtils.post.
 */
package com.dorviria.scan.net.http.request;

import com.dorviria.scan.net.http.callback.AbstractCallback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import com.dorviria.scan.net.http.params.RequestParams;
import com.dorviria.scan.net.http.utils.HttpUtils;

public class PostFileRequest extends AbstractRequest {

    private static final MediaType DEFAULT_MEDIA_TYPE = MediaType.parse("application/octet-stream");

    public PostFileRequest(RequestParams requestParams) {
        super(requestParams);

        // init runs only after the superclass has filled the builder; AbstractRequest tolerates
        // null params, so the exception below is what stops them.
        init();
    }

    private void init() {
        if (requestParams == null) {
            throw new IllegalArgumentException("the request params can not be null!");
        }
        if (requestParams.getFile() == null) {
            throw new IllegalArgumentException("the file can not be null!");
        }
        if (requestParams.getMediaType() == null) {
            // The default is written back into the caller's RequestParams object, so that object
            // is changed as well.
            requestParams.setMediaType(DEFAULT_MEDIA_TYPE);
        }
    }

    @Override
    protected RequestBody buildRequestBody() {
        return RequestBody.create(requestParams.getMediaType(), requestParams.getFile());
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        return getBuilder().post(requestBody).build();
    }

    @Override
    protected RequestBody wrapRequestBody(RequestBody requestBody, final AbstractCallback callback) {
        // Without a callback the body is sent unwrapped and no progress is reported.
        if (callback == null){
            return requestBody;
        }
        return new CountRequestBody(requestBody, new CountRequestBody.Listener() {
            @Override
            public void onRequestProgress(final long current, final long total) {
                // Each progress update is handed to HttpUtils.post, not called directly from the
                // writing thread.
                HttpUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // This is the ratio of bytes written to total; for example, 512 of 2048
                        // bytes gives 0.25.
                        float progress = current*1.0f/total;
                        callback.onProgress(total, progress);
                    }
                });

            }
        });
    }

}
