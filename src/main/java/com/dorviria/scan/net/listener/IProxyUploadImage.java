/*
 * Declares a pluggable image upload that receives a list of files and reports one response string
 * through IProxyUploadImageNetResult.
 */
package com.dorviria.scan.net.listener;

import java.io.File;
import java.util.List;

public interface IProxyUploadImage {


    /* 代理外部传入的请求回调 */
    interface IProxyUploadImageNetResult {

        /* 请求响应结果 */
        void proxyUploadImageResult(String result);
    }

    /* 外部传入自定义图片上传请求 */
    void proxyUploadImage(List<File> files, IProxyUploadImageNetResult result);
}
