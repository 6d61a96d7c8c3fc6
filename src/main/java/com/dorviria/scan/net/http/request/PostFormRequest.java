/*
 * Builds a POST body for form data. With no files attached it is a URL-encoded form. Otherwise it
 * is a multipart/form-data body with one part for each text parameter, followed by one part for
 * each file, whose type is guessed from its name. A non-null callback wraps the body so that byte
 * progress reaches the callback via HttpUtils.post.
 */
package com.dorviria.scan.net.http.request;

import com.dorviria.scan.net.http.callback.AbstractCallback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import com.dorviria.scan.net.http.params.RequestParams;
import com.dorviria.scan.net.http.utils.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 提交表单请求
 */
public class PostFormRequest extends AbstractRequest {

    public PostFormRequest(RequestParams requestParams) {
        super(requestParams);
    }

    @Override
    protected RequestBody buildRequestBody() {
        // Any non-empty file list switches to multipart. Null params or no files produce a
        // URL-encoded form, which is empty if there are also no params.
        if (requestParams == null || requestParams.getPostFiles() == null || requestParams.getPostFiles().isEmpty()) {
            return buildFormBody();
        }
        return buildMultipartBody();
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        return getBuilder().post(requestBody).build();
    }

    private FormBody buildFormBody() {
        FormBody.Builder builder = new FormBody.Builder();
        if (requestParams != null) {
            Map<String, String> params = requestParams.getParams();
            if (params != null && !params.isEmpty()) {
                for (String key : params.keySet()) {
                    // FormBody encodes names and values, and the map's iteration order decides the
                    // field order.
                    builder.add(key, params.get(key));
                }
            }
        }
        return builder.build();
    }

    @Override
    protected RequestBody wrapRequestBody(RequestBody requestBody, final AbstractCallback callback) {
        if (callback == null) {
            return requestBody;
        }
        // Uses the same wrapping as the file request: CountRequestBody counts the bytes written,
        // and each update is posted through HttpUtils.post before it reaches onProgress.
        return new CountRequestBody(requestBody, new CountRequestBody.Listener() {
            @Override
            public void onRequestProgress(final long current, final long total) {
                HttpUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // For instance, 1500 of 6000 bytes yields 0.25.
                        float progress = current * 1.0f / total;
                        callback.onProgress(total, progress);
                    }
                });

            }
        });
    }

    private MultipartBody buildMultipartBody() {
        // The FORM type gives the body a multipart/form-data content type, with a boundary chosen
        // by the builder.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (requestParams != null) {
            Map<String, String> params = requestParams.getParams();
            if (params != null && !params.isEmpty()) {
                for (String key : params.keySet()) {
                    // Text fields get an explicit Content-Disposition header with the key in
                    // quotes, and a body with no media type.
                    builder.addPart(
                            Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""),
                            RequestBody.create(null, params.get(key)));
                }
            }

            List<RequestParams.PostFile> postFiles = requestParams.getPostFiles();
            if (postFiles != null && !postFiles.isEmpty()) {
                for (RequestParams.PostFile postFile : postFiles) {
                    // The media type is guessed from the file name, not from the file's contents.
                    // A name with no known extension gets application/octet-stream.
                    RequestBody requestBody = RequestBody.create(MediaType.parse(parseMimeType(postFile.fileName)),
                            postFile.file);
                    builder.addFormDataPart(postFile.key, postFile.fileName, requestBody);
                }
            }


        }
        return builder.build();
    }

    /**
     * 获取文件MimeType
     */
    private String parseMimeType(String path) {
        // Looks the type up in the JDK's file-name map, which goes by the extension.
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String type = null;
        try {
            // The name is URL-encoded first, so spaces become '+' and other special characters
            // become percent escapes. For example, "scan 1.jpg" becomes "scan+1.jpg", which still
            // ends in ".jpg".
            type = fileNameMap.getContentTypeFor(URLEncoder.encode(path, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }
        // This covers both an encoding failure and an unknown extension.
        if (type == null) {
            type = "application/octet-stream";
        }
        return type;
    }


}
