/*
 * Holds the state of one download: the HTTP request handle and handler, byte counters and received
 * data. resetStatus clears the counters and data, and the constructor calls it.
 */
package org.cocos2dx.lib;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

class ZDownloadTask {
	RequestHandle handle = null;
	AsyncHttpResponseHandler handler = null;
    long bytesReceived;
    long totalBytesReceived;
    long totalBytesExpected;
    byte[] data;
    
    ZDownloadTask() {
    	resetStatus();
    }
    
    void resetStatus() {
    	bytesReceived = 0;
        totalBytesReceived  = 0;
        totalBytesExpected = 0;
        data = null;
    }
}
