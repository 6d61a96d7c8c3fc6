/*
 * Callback receiving MNImage results from scanning, one method per result kind.
 */
package com.dorviria.scan.listener;

import com.dorviria.scan.bean.MNImage;

public interface OnScanListener {

    public void onScanner(MNImage result);

    public void onScanBitmap(MNImage result);

}
