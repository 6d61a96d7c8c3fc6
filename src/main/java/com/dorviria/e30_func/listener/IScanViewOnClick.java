/*
 * Click handlers for close, switch and record, each given the clicked view.
 */
package com.dorviria.e30_func.listener;

import android.view.View;

public interface IScanViewOnClick {
    void clickClose(View view);
    void clickSwitch(View view);
    void clickRecord(View view);
}
