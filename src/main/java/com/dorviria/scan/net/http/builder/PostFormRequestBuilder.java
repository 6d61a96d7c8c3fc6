/*
 * Builder for form POST calls that also manages the file parts held in the request params; build()
 * passes those params, files included, to PostFormRequest.
 */
package com.dorviria.scan.net.http.builder;

import com.dorviria.scan.net.http.params.RequestParams;
import com.dorviria.scan.net.http.params.RequestParams.PostFile;
import com.dorviria.scan.net.http.request.PostFormRequest;
import com.dorviria.scan.net.http.request.RequestCall;

import java.io.File;
import java.util.List;

public class PostFormRequestBuilder extends AbstractRequestBuilder {
    public PostFormRequestBuilder(RequestParams requestParams) {
        super(requestParams);
    }

    @Override
    public RequestCall build() {
        return new PostFormRequest(requestParams).build();
    }

    /**
     * Wraps the three values in a PostFile and adds it through the single-file overload.
     */
    public void addFile(String name, String fileName, File file) {
        addFile(new PostFile(name, fileName, file));
    }

    /**
     * The file is dropped without error when there are no params.
     */
    public void addFile(PostFile postFile) {
        if (requestParams != null) {
            requestParams.addPostFile(postFile);
        }
    }

    /**
     * A null or empty list is a no-op; otherwise every entry is added to the params.
     */
    public void addFiles(List<PostFile> postFiles) {
        if (postFiles != null && !postFiles.isEmpty()) {
            requestParams.addAllPostFiles(postFiles);
        }
    }

    /**
     * A null file is ignored; otherwise the params are asked to remove it.
     */
    public void removeFile(PostFile postFile) {
        if (postFile != null) {
            requestParams.remove(postFile);
        }
    }

    public void clearFiles() {
        if (requestParams != null) {
            requestParams.clearPostFiles();
        }
    }
}
