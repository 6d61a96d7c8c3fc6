/*
 * A mutable holder filled through the nested Builder, which sets tag, URL, form fields and a
 * copied file list, then returns that same instance. Later file edits go through the add, remove
 * and clear methods, which create the list when it is missing.
 */
package com.dorviria.scan.net.http.params;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

/**
 * What one request is built from: URL, tag, headers, form fields and the files to post.
 */
public class RequestParams {
    private String url;
    /**
     * The id given to the builder; RequestCall.cancel(tag) compares it.
     */
    private Object tag;
    private Map<String, String> headers;
    private Map<String, String> params;
    private List<PostFile> postFiles;
    private File file;
    private String content;
    private MediaType mediaType;

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public List<PostFile> getPostFiles() {
        return postFiles;
    }

    public File getFile() {
        return file;
    }

    public String getContent() {
        return content;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public void addPostFile(PostFile postFile) {
        // Created lazily, so getPostFiles stays null until a file is added or a list is given to
        // the builder.
        if (postFiles == null) {
            postFiles = new ArrayList<>();
        }
        postFiles.add(postFile);
    }

    public void addAllPostFiles(List<PostFile> files) {
        if (postFiles == null) {
            postFiles = new ArrayList<>();
        }
        // A null argument makes addAll throw NullPointerException.
        postFiles.addAll(files);
    }

    public void remove(PostFile postFile) {
        if (postFiles != null) {
            // Removes the first equal entry. PostFile does not override equals, so only the same
            // instance matches.
            postFiles.remove(postFile);
        }
    }

    public void clearPostFiles() {
        // Empties the list but keeps it, so getPostFiles returns an empty list, not null,
        // afterwards.
        if (postFiles != null) {
            postFiles.clear();
        }
    }

    /**
     * One file part of a multipart form: field name, file name and the file.
     */
    public static class PostFile {
        public String key;
        public String fileName;
        public File file;

        public PostFile(String key, String fileName, File file) {
            this.key = key;
            this.fileName = fileName;
            this.file = file;
        }
    }

    public static class Builder {
        private final RequestParams requestParams = new RequestParams();

        /**
         * The id becomes the request's tag.
         */
        public Builder id(int id) {
            // The int is boxed to an Integer and stored as the tag.
            requestParams.tag = id;
            return this;
        }

        public Builder url(String url) {
            requestParams.url = url;
            return this;
        }

        public Builder params(Map<String, String> params) {
            // The map is kept by reference, not copied, so later changes by the caller show up in
            // getParams.
            requestParams.params = params;
            return this;
        }

        public Builder postFiles(List<PostFile> postFiles) {
            // Copied, so later changes to the caller's list do not reach the request. Null leaves
            // no list.
            requestParams.postFiles = postFiles == null ? null : new ArrayList<>(postFiles);
            return this;
        }

        public RequestParams build() {
            // Always the builder's single instance, so calling further builder methods after build
            // still changes the returned object.
            return requestParams;
        }
    }
}
