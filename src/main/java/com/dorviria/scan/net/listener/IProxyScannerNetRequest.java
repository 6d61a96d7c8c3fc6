/*
 * Declares a pluggable scanner request that takes a pbBase64 string and an MNImage and answers
 * with a response string through IProxyScannerRequestNetResult.
 */
package com.dorviria.scan.net.listener;

import com.dorviria.scan.bean.MNImage;
import com.dorviria.scan.net.bean.Face;

import java.util.List;

public interface IProxyScannerNetRequest {


    /* 代理外部传入的请求回调 */
    interface IProxyScannerRequestNetResult {

        /* 请求响应结果 */
        void proxyRequestResult(String result);
    }

    /* 外部传入自定义请求 */
    void proxyRequest(String pbBase64, MNImage image, IProxyScannerRequestNetResult result);

    /**
     * Hands back the scanned image together with its list of Face detections.
     */
    interface IScannerResult {

        /* 人脸检测结果 */
        void scannerResult(MNImage image, List<Face> list);
    }
}
