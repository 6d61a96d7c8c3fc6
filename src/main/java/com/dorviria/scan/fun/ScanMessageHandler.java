/*
 * Applies cache updates posted by MScanManager, one message at a time on the main looper, so
 * readLruFace and every lruFaces write made here run on the main thread. Each case casts msg.obj
 * to MessageWrapper and ignores a null payload. The message codes are private constants here and
 * must equal the values MScanManager sends.
 */
package com.dorviria.scan.fun;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ScanMessageHandler extends Handler {

    final MScanManager manager;

    ScanMessageHandler(MScanManager manager) {
        // Bound to the main looper whatever thread constructs the handler.
        super(Looper.getMainLooper());
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        MessageWrapper wrapper;

        switch (msg.what) {
            // 初始化
            case MSG_INIT_LRU:
                wrapper = (MessageWrapper) msg.obj;
                if (wrapper != null) {
                    manager.readLruFace(wrapper.faces);
                }
                break;
            // 扫描结果
            case MSG_SCAN_BITMAP:
                // Loads the cache if needed, matches the image's faces, then reports the image to
                // the listener.
                wrapper = (MessageWrapper) msg.obj;
                if (wrapper != null) {
                    manager.readLruFace(wrapper.faces);
                    manager.hitCached(wrapper.image, wrapper.matchCache);
                    manager.onScanBitmap(wrapper.image);
                }
                break;
            // 更新人脸身份
            case MSG_UPDATE_PERSON_ID:
                wrapper = (MessageWrapper) msg.obj;
                if (wrapper != null) {
                    // readLruFace runs first so lruFaces exists before the put; it leaves lruFaces
                    // non-null whether or not any faces were loaded.
                    manager.readLruFace(wrapper.faces);
                    MScanManager.lruFaces.put(wrapper.featureId, wrapper.face);
                }
                break;
            // 更新人脸扩展信息：特征
            case MSG_UPDATE_EXT_FEATURES:
                wrapper = (MessageWrapper) msg.obj;

                if (wrapper != null && wrapper.face != null) {
                    // lruFaces is checked because cacheFaces can set it back to null.
                    if (MScanManager.lruFaces != null) {
                        MScanManager.lruFaces.put(wrapper.featureId, wrapper.face);
                    }
                }
                break;
            case MSG_COMPARE_FEATURES:
                wrapper = (MessageWrapper) msg.obj;

                if (wrapper != null && wrapper.face != null) {
                    if (MScanManager.lruFaces != null) {
                        // The face is keyed by its own featureId, since compare messages set no
                        // featureId.
                        MScanManager.lruFaces.put(wrapper.face.featureId, wrapper.face);
                    }
                }
                break;
        }
    }

    private static final int MSG_INIT_LRU = 0x00;
    private static final int MSG_SCAN_BITMAP = 0x01;

    private static final int MSG_UPDATE_PERSON_ID = 0x02;

    private static final int MSG_UPDATE_EXT_FEATURES = 0x03;
    private static final int MSG_COMPARE_FEATURES = 0x04;

}
