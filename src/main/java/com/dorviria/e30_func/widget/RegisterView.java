/*
 * Shows the face-registration screen. It inflates the layout named layout_register_view, finds its
 * children by id name through ResourceUtils, and hands user actions and camera frames to a
 * presenter created with this view. The presenter drives the screen through the public show and
 * step methods, which swap prompt text and images and enable or disable the photo button. When
 * capture finishes, the progress container moves to the screen centre over 594 ms. A one-shot
 * frame animation then plays, and 594 ms later a looping one replaces it.
 */
package com.dorviria.e30_func.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.glcore.cv.MMCVInfo;
import com.dorviria.e30_func.listener.IRegisterCallback;
import com.dorviria.e30_func.listener.IRegisterSucCallback;
import com.dorviria.e30_func.presenter.IRegisterLayoutPresenter;
import com.dorviria.e30_func.presenter.impl.RegisterLayoutPrensenterImpl;
import com.dorviria.e30_func.utils.AnimResReader;
import com.dorviria.e30_func.utils.ResourceUtils;
import com.dorviria.scan.config.MRegisterScanConfig;
import com.dorviria.scan.utils.MUIUtils;

/**
 * 注册的层级结构
 */
public class RegisterView extends FrameLayout {
    ImageView mProgress;
    ImageView mCollectProgress;
    private TextView mCollectProgressState;
    TextView mPromtText;
    private ImageView mPromtImg;
    private View mClose;
    private View mTakePhoto;

    /**
     * Field initialisers run after super() but before the constructor body, so the presenter
     * receives this view before the layout is inflated.
     */
    IRegisterLayoutPresenter mPresenter = new RegisterLayoutPrensenterImpl(this);

    public RegisterView(Context context) {
        this(context, null);
    }

    public RegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The order matters: the layout must be inflated before findViews looks up children, and
        // findViews must fill the fields before initListener uses them.
        init(context);
        findViews();
        initListener();
    }

    private void initListener() {
        mTakePhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Photo capture is handed to the presenter.
                mPresenter.takePhoto();
            }
        });

        mClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                // Finishes the host only when the context is an Activity; otherwise the click does
                // nothing.
                if (context instanceof Activity) ((Activity)context).finish();
            }
        });
    }

    private void findViews() {
        mPromtImg = (ImageView) findViewByIdName("img_prompt");
        mClose = findViewByIdName("register_close");
        mTakePhoto = findViewByIdName("register_take_photo");
        mPromtText = (TextView) findViewByIdName("txt_prompt");
        mProgress = (ImageView) findViewByIdName("register_progress");
        mCollectProgress = (ImageView) findViewByIdName("register_collect_progress");
        mCollectProgressState = (TextView) findViewByIdName("register_collect_progress_state");

        // Hidden from the start; currentStep and runXY keep it hidden while updating its text.
        mCollectProgressState.setVisibility(GONE);
    }

    private View findViewByIdName(String name) {
        // Ids are resolved by resource name at runtime rather than through generated constants.
        return findViewById(ResourceUtils.findIdByName(getContext(), name));
    }

    private int findLayoutIdByName(String name) {
        return ResourceUtils.findLayoutByName(getContext(), name);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(findLayoutIdByName("layout_register_view"), this, true);
        // Four drawable ids for steps 1 to 4; currentStep indexes them with cur - 1.
        mStepImgs = new int[]{
                ResourceUtils.getDrawableId("s1"),
                ResourceUtils.getDrawableId("s2"),
                ResourceUtils.getDrawableId("s3"),
                ResourceUtils.getDrawableId("s4"),
        };
    }


    public void startRegister(String businessType, String receiveBusinessType, IRegisterCallback cb) {

        // Presenter setup runs in this order on every start: init, event wiring, business types,
        // then the callback.
        mPresenter.init();
        mPresenter.initEvent();
        mPresenter.setBusinessType(businessType, receiveBusinessType);
        mPresenter.setRegisterCallback(cb);
    }

    public void registerSuc(String personId, String businessType, IRegisterSucCallback cb) {
        if (mPresenter != null) {
            mPresenter.registerSuc(personId, businessType);
            mPresenter.setRegisterSucCallback(cb);
        }
    }

    public void stopRegister() {
    }

    public void destroy() {
        if (mPresenter != null) {
            mPresenter.destroy();
        }
    }

    public MMCVInfo processRegisterVideoFrameBuffer(MRegisterScanConfig config, byte[] data) {
         return mPresenter != null ? mPresenter.processRegisterVideoFrameBuffer(config, data) : null;
    }

    public void showNoFaceView() {
        mPromtText.setText("咦？相机里怎么没人了");
    }

    private void setPromtImgRes(String imgName) {
        mPromtImg.setImageResource(ResourceUtils.getDrawableId(imgName));
    }

    public void showScanFrontEndView() {
        // The front pose is the one prompt that re-enables the photo button; showErrorView
        // disables it.
        mTakePhoto.setEnabled(true);
        setPromtImgRes("zheng");
        mPromtText.setText("请将面部对准相机");
    }

    public void showScanLeftEndView() {
        setPromtImgRes("zuo");
        mPromtText.setText("向左转动，侧脸对准相机");
    }

    public void showScanRightEndView() {
        setPromtImgRes("you");
        mPromtText.setText("向右转动，侧脸对准相机");
    }

    public void showScanTopEndView() {
        setPromtImgRes("xia");
        mPromtText.setText("手机向上抬一些，拍摄上方");
    }

    public void showScanBottomEndView() {
        setPromtImgRes("zhaoxiang");
        mPromtText.setText("手机向下压一些，拍摄下方");
    }

    public void showErrorView() {
        mTakePhoto.setEnabled(false);
    }


    public void showScanFinishView() {
        // Clears the prompt image and texts so only the finish animation remains visible.
        mPromtText.setText("");
        mPromtImg.setImageBitmap(null);
        mCollectProgressState.setText("");
        mPromtText.setText("");
        runFrame();
    }

    /**
     * animFisrt plays once at finish and animLoop repeats afterwards; both stay null until
     * initFrameAnimation loads them.
     */
    AnimationDrawable animFisrt;
    AnimationDrawable animLoop;

    private void runFrame() {
        // Both animations are loaded once and kept, and any that is running is stopped before the
        // move begins.
        initFrameAnimation();
        stopAnimation();
        runXY();
    }

    private void runXY() {
        //关掉底部进度
        mCollectProgress.setImageBitmap(null);

        ViewGroup.LayoutParams layoutParams = mProgress.getLayoutParams();
        int height = layoutParams.height;
        // Integer division happens first: a 350 px height gives (350 / 175) x 301 = 602, 200 gives
        // 301, and any height under 175 gives 0. Both width and height get this value.
        int newWidthHeight = ((height / 175) * 301);
        layoutParams.width = layoutParams.height = newWidthHeight;
        mCollectProgressState.setVisibility(GONE);

        mCollectProgress.setImageResource(ResourceUtils.getDrawableId("skeleton_animation_0"));
        showXYAnimation();
    }

    private void showXYAnimation() {
        View view = findViewByIdName("progress_Content");

        float x = view.getX();
        float y = view.getY();

        int w = view.getWidth();
        int h = view.getHeight();
        // dx and dy move the view so its centre lands on the screen centre. For a 1080 px screen,
        // x = 100 and w = 400 give dx = 540 - 100 - 200 = 240, ending at x = 340.
        float dx = MUIUtils.getScreenWidth() / 2 - x - (w / 2);
        float dy = MUIUtils.getScreenHeight() / 2 - y - (h / 2);

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator xAni = ObjectAnimator.ofFloat(view, "x", new float[]{x, x + dx});
        ObjectAnimator yAni = ObjectAnimator.ofFloat(view, "y", new float[]{y, y + dy});

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mPromtText.setVisibility(VISIBLE);
                mCollectProgress.setImageBitmap(null);
                mCollectProgress.setVisibility(GONE);
                mProgress.setBackgroundDrawable(animFisrt);
                mProgress.setScaleType(ImageView.ScaleType.CENTER_CROP);
                animFisrt.start();
                // runLoop is posted 594 ms later, the same length as the move, to follow the
                // one-shot animation.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runLoop();
                    }
                }, 594);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // Both axes animate together over 594 ms.
        animatorSet.setDuration(594);
        animatorSet.playTogether(xAni, yAni);
        animatorSet.start();

    }

    /**
     * Stops both animations before the loop becomes the background, so the one-shot animation no
     * longer runs.
     */
    final void runLoop() {
        initFrameAnimation();
        stopAnimation();

        mProgress.setBackgroundDrawable(animLoop);
        animLoop.start();
    }

    private void stopAnimation() {
        if (animFisrt != null) animFisrt.stop();
        if (animLoop != null) animLoop.stop();
    }

    private void initFrameAnimation() {
        if (animFisrt == null)
            animFisrt = AnimResReader.getScanStartAnimation(getContext());

        if (animLoop == null)
            animLoop = AnimResReader.getScanLoopAnimation(getContext());

    }

    void showUpLoadImaging() {

    }

    public void canTakePhoto(boolean canTake) {
        // Lets the presenter enable or disable the photo button directly.
        mTakePhoto.setEnabled(canTake);
    }

    //对应4个步骤的图片id
    private int[] mStepImgs;
    public void currentStep(int cur) {
        mCollectProgress.setVisibility(VISIBLE);
        // cur must be 1 to 4. For example, cur = 2 shows mStepImgs[1] (s2) and sets the hidden
        // state text to "2/4"; a value outside that range throws ArrayIndexOutOfBoundsException.
        mCollectProgress.setImageResource(mStepImgs[cur - 1]);
        mCollectProgressState.setVisibility(GONE);
        mCollectProgressState.setText(cur + "/4");
    }

    public void setPromteText(String promteText) {
        mPromtText.setText(promteText);
    }

    public void setTipText(String tipText) {

    }
}
