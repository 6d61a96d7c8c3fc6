/*
 * Hosts the registration and scanning screens on one RelativeLayout. A full-size preview
 * SurfaceView is added at construction, while the RegisterView and ScanView are built on first
 * start and then reused: attached on start and detached on stop. Outside calls are forwarded to
 * whichever child exists, and each forwarder does nothing or returns null until its child has been
 * created. The scan click listener is held here so it reaches the ScanView whether it is set
 * before or after scanning starts, and destroy releases both children, the surfaces and the effect
 * player.
 */
package com.dorviria.e30_func.widget;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.core.glcore.cv.MMCVInfo;
import com.talvetra.velib.player.EffectPlayer;
import com.talvetra.velib.player.IEffectPlayer;
import com.dorviria.e30_func.listener.IRegisterCallback;
import com.dorviria.e30_func.listener.IRegisterSucCallback;
import com.dorviria.e30_func.listener.IScanViewOnClick;
import com.dorviria.e30_func.listener.IScannerCallback;
import com.dorviria.scan.config.MRegisterScanConfig;

import java.io.IOException;

/**
 * 包含注册成功、注册ui、扫码ui
 */
public class E30ContainerView extends RelativeLayout {

    /**
     * Kept so that a ScanView created later by startScan still receives the listener.
     */
    private IScanViewOnClick scanViewOnClick;

    public E30ContainerView(Context context) {
        super(context);
        init();
    }

    public E30ContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public E30ContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    //注册显示图像的UI，注册过程中可以设置该view隐藏
    private SurfaceView mPreviewSurface;

    //注册成功后的播放化妆动画的界面
    private SurfaceView mEnterAnim;

    //注册图像采集的UI界面
    private RegisterView registerLayout;

    //扫码界面
    private ScanView scanViewContainer;

    /**
     * 初始化一些共有的组件
     */
    private void init() {
        // Runs from every constructor, so the preview surface exists as the first child before any
        // other method is called.
        mPreviewSurface = createSurfaceView();
        addView(mPreviewSurface);
    }

    /**
     * 开始注册过程
     * @param businessType 注册业务类型
     * @param receiveBusinessType 领养业务类型
     * @param cb 注册业务回调
     */
    public void startRegister(String businessType, String receiveBusinessType, IRegisterCallback cb) {
        // The layout is created once and kept, so a later startRegister reuses the same instance
        // and its presenter.
        if (registerLayout == null) registerLayout = createRegisterLayout();
        // The presenter is configured before the view is attached, so it is ready when the
        // register UI appears.
        registerLayout.startRegister(businessType, receiveBusinessType, cb);
        addView(registerLayout);
    }

    /**
     * 注册成功，通知注册界面
     * @param personId 人员id
     * @param businessType 业务类型
     * @param cb 注册成功回调
     */
    public void registerSuc(String personId, String businessType, IRegisterSucCallback cb) {
        if (registerLayout != null) {
            // Without a prior startRegister there is no layout, and the success notice is dropped.
            registerLayout.registerSuc(personId, businessType, cb);
        }
    }

    /**
     * 停止注册
     */
    public void stopRegister() {
        if (registerLayout != null) {
            registerLayout.stopRegister();
            // Only detached; the instance is kept, so processRegisterVideoFrameBuffer keeps
            // forwarding frames to it after this.
            removeView(registerLayout);
        }
    }

    boolean hasPlayed;
    private IEffectPlayer player;
    /**
     * Plays the bundled asset hecheng.mp4 through the effect player onto mEnterAnim, reusing one
     * player across calls.
     */
    private void startEnterAnim() {

        // 设置SurfaceView透明
        mEnterAnim.setZOrderOnTop(true);
        mEnterAnim.getHolder().setFormat(PixelFormat.TRANSPARENT);

        mEnterAnim.setVisibility(VISIBLE);
        // The surface buffer and the player render size are both 720x1280, so frames fill the
        // buffer one to one and the surface scales that buffer to the view bounds.
        mEnterAnim.getHolder().setFixedSize(720, 1280);

        // 初始化播放器
        if (player == null) player = new EffectPlayer(getContext());

        // 设置播放完成回调
        player. setOnVideoCompleteListener(new IEffectPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
            }
        });

        AssetFileDescriptor assetfileDescriptor = null;
        try {
            assetfileDescriptor = getContext().getAssets().openFd("hecheng.mp4");
        } catch (IOException e) {
            // 资源打开失败时不播放
        }
        // 设置化妆动画
        if (assetfileDescriptor != null) {
            player.setRenderSize(720, 1280);
            player.setDataSource(assetfileDescriptor, 1);
            player.startPlay(mEnterAnim.getHolder().getSurface());
        }
    }

    /**
     * 开始扫码
     * @param businessType 传给扫码界面的参数
     * @param cb 扫码回调
     */
    public void startScan(String businessType, IScannerCallback cb) {
        if (scanViewContainer == null) {
            // Created once; later calls reuse this instance.
            scanViewContainer = new ScanView(getContext());
        }
        if (scanViewOnClick != null) {
            scanViewContainer.setScanViewOnClick(scanViewOnClick);
        }
        // Attached before startScan so the scan UI is in the hierarchy when scanning begins.
        addView(scanViewContainer);
        scanViewContainer.startScan(businessType, cb);
    }

    /**
     * 停止扫码操作
     */
    public void stopScan() {
        if (scanViewContainer != null) {
            // Only detaches the view; the instance is kept for the next startScan, and
            // processVideoFrameBuffer still forwards to it.
            removeView(scanViewContainer);
        }
    }

    /**
     * 做一些清理工作
     */
    public void destroy() {
        // Each child is checked because either may never have been created.
        if (registerLayout != null) {
            registerLayout.destroy();
        }

        if (scanViewContainer != null) {
            scanViewContainer.destroy();
        }

        if (mEnterAnim != null) {
            SurfaceHolder surfaceHolder = mEnterAnim.getHolder();
            if (surfaceHolder != null) surfaceHolder.removeCallback(null);
        }
        if (mPreviewSurface != null && mPreviewSurface.getHolder() != null) {
            mPreviewSurface.getHolder().removeCallback(null);
        }

        if (player != null) {
            // The player exists only after startEnterAnim has run.
            player.stopPlay();
        }
    }

    /**
     * 将图像数据传递到算法模块，以备算法分析
     * @param config 注册配置信息
     * @param data 图像数据
     * @return 算法处理结果
     */
    public MMCVInfo processRegisterVideoFrameBuffer(MRegisterScanConfig config, byte[] data) {
        // Null until the first startRegister creates the register layout.
        return registerLayout != null ? registerLayout.processRegisterVideoFrameBuffer(config, data) : null;
    }

    /**
     * 将源数据传递到算法模块，以备算法分析
     * @param config 扫码配置信息
     * @param data 图像数据
     * @return 算法处理结果
     */
    public MMCVInfo processVideoFrameBuffer(MRegisterScanConfig config, byte[] data) {
        // Null until the first startScan creates the scan view.
        return scanViewContainer != null ? scanViewContainer.processVideoFrameBuffer(config, data) : null;
    }

    public void setScanViewOnClick(IScanViewOnClick scanViewOnClick) {
        this.scanViewOnClick = scanViewOnClick;
        // If scanning has already started, the new listener is pushed at once; otherwise startScan
        // applies it later.
        if (scanViewContainer != null) {
            scanViewContainer.setScanViewOnClick(this.scanViewOnClick);
        }
    }

    private SurfaceView createSurfaceView() {
        SurfaceView surfaceView = new SurfaceView(getContext());
        // Full size and centred in this RelativeLayout.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(params);
        return  surfaceView;
    }

    private RegisterView createRegisterLayout() {
        RegisterView ret = new RegisterView(getContext());
        ret.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return ret;
    }

    /**
     * 注册页面显示的预览图，可以设置该类是否显示，默认显示
     */
    public SurfaceView getPreviewSurface() {
        return mPreviewSurface;
    }

    public void showScanTakePhoto() {
        // Ignored until startScan has created the scan view.
        if (scanViewContainer != null) scanViewContainer.setTakeVisibility(VISIBLE);
    }
}
