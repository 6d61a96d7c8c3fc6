/*
 * Routes engine messages in both directions: dispatchMessage sends a string to native code, and
 * the static onMessage passes a string to every registered listener. The first registration also
 * calls nativeRegister. The listener list and the registration flag are static fields.
 */
package com.dorviria.xeengine.xnative;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息协议管理，转发引擎消息
 */

public class XEMessageManager {

    public interface IMessageSendListener {
        void onMessage(String msg);
    }

    private static XEMessageManager instace;

    private XEMessageManager() {
    }

    /**
     * Created lazily under a class lock on first use.
     */
    public static XEMessageManager getInstace() {
        if (instace == null) {
            synchronized (XEMessageManager.class) {
                if (instace == null) {
                    instace = new XEMessageManager();
                }
            }
        }

        return instace;
    }

    private native static void nativeReceived(String msg);

    public void dispatchMessage(String msg) {
        nativeReceived(msg);
    }

    private static List<IMessageSendListener> listeners;

    private native static void nativeRegister();

    private static boolean isRegister;

    public void registerMessageSendListener(IMessageSendListener messageSendListener) {
        // nativeRegister runs once, on the first registration, and unregistering does not undo it.
        if (!isRegister) {
            nativeRegister();
            isRegister = true;
        }

        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        // A listener that is already registered is not added again.
        if (!listeners.contains(messageSendListener)) {
            listeners.add(messageSendListener);
        }
    }

    public void unRegisterMessageSendListener(IMessageSendListener messageSendListener) {
        if (listeners != null) {
            listeners.remove(messageSendListener);
        }
    }


    public static void onMessage(String msg) {
        if (listeners != null) {
            // Listeners are called in the order they were registered.
            for (IMessageSendListener listener : listeners) {
                listener.onMessage(msg);
            }
        }
    }


}
