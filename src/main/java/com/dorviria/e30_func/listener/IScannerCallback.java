/*
 * Callback that delivers a list of Face objects on success, or signals failure.
 */
package com.dorviria.e30_func.listener;

import com.dorviria.scan.net.bean.Face;

import java.util.List;

public interface IScannerCallback {

    void onSucess(List<Face> faceList);

    void onFailed();

}
