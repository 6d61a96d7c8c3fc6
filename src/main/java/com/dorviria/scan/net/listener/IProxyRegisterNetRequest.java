/*
 * Declares a pluggable register request that takes a pbBase64 string and reports a response string
 * through IProxyRegisterNetResult.
 */
package com.dorviria.scan.net.listener;

public interface IProxyRegisterNetRequest {


    /* 代理外部传入的请求回调 */
    interface IProxyRegisterNetResult {

        /* 请求响应结果 */
        void proxyRequestResult(String result);
    }


    /**
     * Carries a register result string.
     */
    interface IRegisterResult {

        void registerResult(String result);
    }

    void proxyRequest(String pbBase64, IProxyRegisterNetResult result);
}
