package com.talvetra.moment.mediautils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs on the manager's worker looper. Both messages read the shared imageBuffer at handling time,
 * not a copy taken when they were posted.
 */
class ImageProcessManager$ImageProcessHandler extends Handler {

    public static final int MSG_DATA_RECYCLE                = 1;
    public static final int MSG_CHECK_BARENESS              = 2;

    final ImageProcessManager               outer;
    public ImageProcessManager$ImageProcessHandler(ImageProcessManager paramOuter, Looper looper)
    {
        super(looper);

        outer   = paramOuter;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case MSG_DATA_RECYCLE:
                outer.doDataRecycle(outer.imageBuffer);
                break;

            case MSG_CHECK_BARENESS:
                outer.doBarenessCheck(outer.imageBuffer);
                break;

            default:
                break;
        }
    }
}
