/*
 * Toaster subclass that centres its toast and lengthens short messages. getInstance builds a toast
 * at once, and showMsg rebuilds it when cancel is true, which reapplies the centring in
 * makeNewToast.
 */
package com.dorviria.e30_func.utils;

import android.view.Gravity;
import android.widget.Toast;

public class MToaster  extends Toaster{
    @Override
    protected void makeNewToast() {
        super.makeNewToast();
        toast.setGravity(Gravity.CENTER,-1,0);
    }

    public static MToaster getInstance(){
        MToaster toaster = new MToaster();
        toaster.makeNewToast();
        return toaster;
    }

    public static MToaster getInstance(final int gravity, final int xOffset, final int yOffset){
        MToaster toaster = getInstance();
        toaster.setGravity(gravity, xOffset, yOffset);
        return toaster;
    }

    @Override
    public void showMsg(String str, boolean cancel, int duration) {
        if(cancel){
            makeNewToast();
        }
        toast.setText(str);
        // Text longer than nine characters shown with LENGTH_SHORT is promoted to LENGTH_LONG;
        // e.g. "Scan failed!" (12 characters) stays up longer, while "Done" keeps the given
        // duration.
        if(str != null &&  str.length() > 9 && duration == Toast.LENGTH_SHORT){
            toast.setDuration(Toast.LENGTH_LONG);
        }else{
            toast.setDuration(duration);
        }
        toast.show();
    }
}
