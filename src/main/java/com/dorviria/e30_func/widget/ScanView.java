/*
 * A camera scan overlay that inflates its layout by resource name and looks up its buttons,
 * progress image and face-frame container by id name. Close, switch and take-photo clicks go to a
 * listener that is held only weakly. Scan start, stop, destroy and per-frame processing are handed
 * to a presenter created in the constructor. Face-rectangle drawing and the draw-square toggle are
 * posted to the UI thread and drawn through TagContainerLayout. A lazily built looping frame
 * animation shows scan progress.
 */
package com.dorviria.e30_func.widget;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.core.glcore.cv.MMCVInfo;
import com.dorviria.e30_func.listener.IScanViewOnClick;
import com.dorviria.e30_func.listener.IScannerCallback;
import com.dorviria.e30_func.presenter.IScanViewPresenter;
import com.dorviria.e30_func.presenter.impl.ScanViewPresenterImpl2;
import com.dorviria.e30_func.utils.AnimResReader;
import com.dorviria.e30_func.utils.ResourceUtils;
import com.dorviria.scan.config.MRegisterScanConfig;
import com.dorviria.scan.utils.MUIUtils;

import java.lang.ref.WeakReference;

public class ScanView extends FrameLayout {

    private ImageView mClose;
    private ImageView mSwitch;
    private ImageView mTake;

    /**
     * Held weakly so this view does not keep the listener alive; once it is collected or never
     * set, getClickListener returns null and clicks are ignored.
     */
    private WeakReference<IScanViewOnClick> scanViewOnClick;
    private ImageView mScanProgress;
    /**
     * Stays null until the first playProgress builds it, which is why cancelProgress checks it.
     */
    AnimationDrawable mAnimLoop;
    /**
     * Written only inside setDrawSquare's posted runnable and read inside drawRect's, so both
     * touch it on the UI thread in post order; true by default.
     */
    boolean mDrawSquare = true;
    TagContainerLayout mFaceRect;

    private IScanViewPresenter presenter;

    public ScanView(Context context) {
        this(context, null);
    }

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private int findLayoutIdByName(String name) {
        return ResourceUtils.findLayoutByName(getContext(), name);
    }

    private void init(Context context) {
        // Attaches the inflated children to this view; this must run before findViews, which looks
        // those children up.
        LayoutInflater.from(context).inflate(findLayoutIdByName("layout_scan_view"), this, true);
        // The presenter receives this view so it can call back into it, for example to draw rects
        // or show progress.
        presenter = new ScanViewPresenterImpl2(this);
        findViews();
        setListener();
    }

    private void setListener() {
        // Each button only forwards to the current listener; a null listener makes the click do
        // nothing.
        mClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getClickListener() != null) {
                    getClickListener().clickClose(v);
                }
            }
        });

        mSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getClickListener() != null) {
                    getClickListener().clickSwitch(v);
                }
            }
        });

        mTake.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getClickListener() != null) {
                    getClickListener().clickRecord(v);
                }
            }
        });
    }

    public void setScanViewOnClick(IScanViewOnClick onclick) {
        this.scanViewOnClick = new WeakReference<IScanViewOnClick>(onclick);
    }

    final IScanViewOnClick getClickListener() {
        return scanViewOnClick != null ? scanViewOnClick.get() : null;
    }

    /**
     * @param businessType
     * @param callback 拍摄结果回调
     *                 开始拍摄
     */
    public void startScan(String businessType, IScannerCallback callback) {
        // Sets the business type before registering the callback; with no presenter the call does
        // nothing.
        if (presenter != null) {
            presenter.initEvent(businessType);
            presenter.addScannerCallback(callback);
        }
    }

    private View findViewByIdName(String name) {
        // Ids are resolved by name at runtime, so a name missing from the layout yields a null
        // view.
        int id = ResourceUtils.findIdByName(getContext(), name);
        return findViewById(id);
    }

    private void findViews() {
        mClose = (ImageView) findViewByIdName("scan_close");
        mSwitch = (ImageView) findViewByIdName("scan_turn");
        mTake = (ImageView) findViewByIdName("scan_take_photo");
        mScanProgress = (ImageView) findViewByIdName("scan_progress");
        mFaceRect = (TagContainerLayout) findViewByIdName("scan_face_rect");
    }

    /**
     * @param rect 画人脸框
     */
    public void drawRect(final RectF rect) {
        // post runs the update on the view's UI thread, so this can be called from a
        // frame-processing thread; the float edges are truncated by the casts, e.g. 10.7 becomes
        // 10.
        post(new Runnable() {
            @Override
            public void run() {
                if (mDrawSquare) {
                    mFaceRect.setVisibility(View.VISIBLE);
                    float offset = MUIUtils.getStatusBarHeight() * 0.0f;
                    mFaceRect.onFaceDetected((int) rect.left, (int) (rect.top + offset), (int) rect.right,
                            (int) (offset + rect.bottom));
                }
            }
        });
    }

    /**
     * 播放扫描进度动画
     */
    public void playProgress() {
        initFrameAnimation();
        // AnimationDrawable.start does nothing while already running, so stopping first makes a
        // repeated call restart from the first frame.
        mAnimLoop.stop();
        mScanProgress.setVisibility(View.VISIBLE);
        mAnimLoop.start();
    }

    private void initFrameAnimation() {
        // Built and set as the background only once; later calls reuse the same drawable.
        if (mAnimLoop == null) {
            mAnimLoop = AnimResReader.getScanLoopAnimation(getContext());
            mScanProgress.setBackgroundDrawable(mAnimLoop);
        }
    }

    /**
     * Safe to call before playProgress: the image is hidden and the stop is skipped while the
     * animation is null.
     */
    public void cancelProgress() {
        mScanProgress.setVisibility(View.GONE);
        if (mAnimLoop != null) {
            mAnimLoop.stop();
        }
    }

    public void setDrawSquare(final boolean enable) {
        post(new Runnable() {
            @Override
            public void run() {
                mDrawSquare = enable;
                // Hiding the container hides any face frame; while false, drawRect leaves the
                // container untouched.
                if (!enable) {
                    mFaceRect.setVisibility(View.GONE);
                } else {
                    mFaceRect.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void stopScan() {
        if (presenter != null) {
            presenter.stop();
        }
    }

    public void destroy() {
        if (presenter != null) {
            presenter.destroy();
        }
    }

    public MMCVInfo processVideoFrameBuffer(MRegisterScanConfig config, byte[] videoFrameBuffer) {
        // Returns null when there is no presenter, so callers must handle a null result.
        return presenter != null ? presenter.processVideoFrameBuffer(config, videoFrameBuffer) : null;
    }

    public void setTakeVisibility(int visible) {
        // Looked up on each call; if the layout has no such view the request is ignored.
        final View takePhotoVg = findViewByIdName("take_photo_vg");
        if (takePhotoVg != null) {
            takePhotoVg.setVisibility(visible);
        }
    }

}
