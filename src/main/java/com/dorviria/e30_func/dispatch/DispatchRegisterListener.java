/*
 * Relays face-registration events from an MRegisterManager to any number of OnRegisterListener
 * objects kept in one static list. setOnRegisterListeners binds a single bridge listener to the
 * manager, and each bridge callback posts a Runnable through MainThreadExecutor. That Runnable
 * calls the matching dispatch method, which loops over the registered listeners. Listeners are
 * added and removed through the synchronized static methods and are shared by every manager bound
 * this way.
 */
package com.dorviria.e30_func.dispatch;

import com.dorviria.e30_func.task.MainThreadExecutor;
import com.dorviria.scan.bean.MNImage;
import com.dorviria.scan.fun.MRegisterManager;
import com.dorviria.scan.listener.OnRegisterListener;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DispatchRegisterListener {

    /**
     * Copy-on-write so dispatch loops can run while listeners are added or removed without a
     * ConcurrentModificationException; being static, every bound manager feeds the same listeners.
     */
    private static List<OnRegisterListener> onRegisterListeners = new CopyOnWriteArrayList<>();

    /**
     * Synchronized so the contains check and the add act as one step; null and already present
     * listeners are ignored, so each listener is called at most once per event.
     */
    public static synchronized void addRegisterListener(OnRegisterListener onRegisterListener) {
        if (onRegisterListener != null) {
            if (!onRegisterListeners.contains(onRegisterListener)) {
                onRegisterListeners.add(onRegisterListener);
            }
        }
    }

    /**
     * Removing a listener that is not present leaves the list unchanged; null is ignored.
     */
    public static synchronized void removeRegisterListener(OnRegisterListener onRegisterListener) {
        if (onRegisterListener != null) {
            onRegisterListeners.remove(onRegisterListener);
        }
    }

    /**
     * A null manager binds nothing; listeners added before or after the bind both receive events,
     * because the list is read when each posted event runs.
     */
    public static void setOnRegisterListeners(MRegisterManager mRegisterManager) {
        if (mRegisterManager != null) {
            mRegisterManager.bindRegisterListener(new OnRegisterListener() {
                @Override
                public void onErrorFactRect(final int code, final int quality) {
                    MainThreadExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            dispatchOnErrorFactRect(code, quality);
                        }
                    });
                }

                @Override
                public void onNoFace() {
                    MainThreadExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            dispatchOnNoFace();
                        }
                    });
                }

                @Override
                public void onNoFrontFace() {
                    MainThreadExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            diapatchOnNoFrontFace();
                        }
                    });
                }

                @Override
                public void onNoUnFrontFace() {
                    MainThreadExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            dispatchOnNoUnFrontFace();
                        }
                    });
                }

                @Override
                public void onRect(final float[] faceRect, final float[] euler) {
                    MainThreadExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            dispatchOnRect(faceRect, euler);
                        }
                    });
                }

                @Override
                public void onStepFrontStart() {
                    MainThreadExecutor.post(new Runnable() {

                        @Override
                        public void run() {
                            dispatchOnStepFrontStart();
                        }
                    });
                }

                @Override
                public void onStepFrontEnd(final MNImage bitmapWrapper) {
                    MainThreadExecutor.post(new Runnable() {

                        @Override
                        public void run() {
                            dispatchOnStepFrontEnd(bitmapWrapper);
                        }
                    });
                }

                @Override
                public void onStepSideStart() {
                    MainThreadExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            dispatchOnStepSideStart();
                        }
                    });
                }

                @Override
                public void onStepLeftEnd(final MNImage image) {
                    MainThreadExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            dispatchOnStepLeftEnd(image);
                        }
                    });
                }

                @Override
                public void onStepRightEnd(final MNImage image) {
                    MainThreadExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            dispatchOnStepRightEnd(image);
                        }
                    });
                }

                @Override
                public void onStepTopEnd(final MNImage image) {
                    MainThreadExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            dispatchOnStepTopEnd(image);
                        }
                    });
                }

                @Override
                public void onStepBottomEnd(final MNImage image) {
                    MainThreadExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            dispatchOnStepBottomEnd(image);
                        }
                    });
                }

                @Override
                public void onFinish(final HashMap<Integer, MNImage> bitmapHashMap) {
                    MainThreadExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            dispatchOnFinish(bitmapHashMap);
                        }
                    });
                }
            });
        }
    }

    /**
     * Listeners are called in the order they were added. Each dispatch iterates a snapshot of the
     * list, so listeners added or removed meanwhile take effect from the next event.
     */
    static void dispatchOnErrorFactRect(int code, int quality) {
        for (OnRegisterListener onRegisterListener : onRegisterListeners) {
            onRegisterListener.onErrorFactRect(code, quality);
        }
    }

    /**
     * Runs on the main thread when the bridge posts it; a direct call from this package runs on
     * the caller's thread instead.
     */
    static void dispatchOnNoFace() {
        for (OnRegisterListener onRegisterListener : onRegisterListeners) {
            onRegisterListener.onNoFace();
        }
    }

    /**
     * Private, unlike the other dispatch methods, which are package-private so other classes in
     * this package can fire events directly.
     */
    private static void diapatchOnNoFrontFace() {
        for (OnRegisterListener onRegisterListener : onRegisterListeners) {
            onRegisterListener.onNoFrontFace();
        }
    }

    static void dispatchOnNoUnFrontFace() {
        for (OnRegisterListener onRegisterListener : onRegisterListeners) {
            onRegisterListener.onNoUnFrontFace();
        }
    }

    /**
     * Every listener receives the same arrays, so a listener that writes into them changes what
     * later listeners see.
     */
    static void dispatchOnRect(float[] faceRect, float[] euler) {
        for (OnRegisterListener onRegisterListener : onRegisterListeners) {
            onRegisterListener.onRect(faceRect, euler);
        }
    }

    /**
     * An exception thrown by one listener ends the loop, so later listeners miss that event.
     */
    static void dispatchOnStepFrontStart() {
        for (OnRegisterListener onRegisterListener : onRegisterListeners) {
            onRegisterListener.onStepFrontStart();
        }
    }

    /**
     * All listeners share one MNImage instance per event.
     */
    static void dispatchOnStepFrontEnd(MNImage image) {
        for (OnRegisterListener onRegisterListener : onRegisterListeners) {
            onRegisterListener.onStepFrontEnd(image);
        }
    }

    static void dispatchOnStepSideStart() {
        for (OnRegisterListener onRegisterListener : onRegisterListeners) {
            onRegisterListener.onStepSideStart();
        }
    }

    static void dispatchOnStepLeftEnd(MNImage image) {
        for (OnRegisterListener onRegisterListener : onRegisterListeners) {
            onRegisterListener.onStepLeftEnd(image);
        }
    }

    static void dispatchOnStepRightEnd(MNImage image) {
        for (OnRegisterListener onRegisterListener : onRegisterListeners) {
            onRegisterListener.onStepRightEnd(image);
        }
    }

    static void dispatchOnStepTopEnd(MNImage image) {
        for (OnRegisterListener onRegisterListener : onRegisterListeners) {
            onRegisterListener.onStepTopEnd(image);
        }
    }

    static void dispatchOnStepBottomEnd(MNImage image) {
        for (OnRegisterListener onRegisterListener : onRegisterListeners) {
            onRegisterListener.onStepBottomEnd(image);
        }
    }

    /**
     * A listener that changes the map alters what later listeners receive.
     */
    static void dispatchOnFinish(HashMap<Integer, MNImage> images) {
        for (OnRegisterListener onRegisterListener : onRegisterListeners) {
            onRegisterListener.onFinish(images);
        }
    }
}
