/*
 * Applies skin smoothing only while a non-zero level is set, and otherwise passes frames through
 * unchanged. Frames always enter through a NormalFilter. At level 0 it is the terminal and feeds
 * the group directly; at a non-zero level it feeds a skin compose filter, which becomes the
 * terminal instead. setSkinLevel switches between these wirings under the group lock and rebuilds
 * the compose filter whenever the level leaves 0. CXFaceSkinComposeFilter needs a mask image
 * unpacked from assets onto external storage.
 */
package com.dorviria.mcamera.mask;

import android.content.Context;
import android.os.Environment;

import com.core.glcore.cv.FaceDetectInterface;
import com.core.glcore.cv.MMCVInfo;
import com.core.glcore.util.FileUtil;
import com.dorviria.mcamera.mask.skin.AIFaceSkinComposeFilter;
import com.dorviria.mcamera.util.CopyAssetsToSDCard;

import java.io.File;
import java.lang.ref.WeakReference;

import project.android.imageprocessing.filter.GroupFilter;
import project.android.imageprocessing.d.GLTextureOutputRenderer;

/**
 * 美肤滤镜
 * 当磨皮等级为0时 不接入磨皮滤镜   当磨皮等级不为0时 才接入
 * 等级由0变为非0时 filter重新创建并连接
 */
public class CXSkinChooseFilter extends GroupFilter implements FaceDetectInterface{

    private NormalFilter mNormalFilter = null;
    private BaseSkinComposeFilter mCXFaceSkinComposeFilter = null;
    /**
     * Compared exactly with 0 to pick the wiring; it starts at 0, which matches the pass-through
     * wiring the constructor sets up.
     */
    private float mCurrentLevel = 0.0f;
    /**
     * Held weakly so this filter does not keep the Context alive; it is only passed on to the
     * asset copy.
     */
    private WeakReference<Context> mContext = null;
    private CXSkinVersion mCXSkinVersion = CXSkinVersion.TYPE_SIMPLE_SMOOTH;

    public CXSkinChooseFilter(Context context, CXSkinVersion type){
        mNormalFilter = new NormalFilter();
        mContext = new WeakReference<>(context);
        mCXSkinVersion = type;
        switch (type){
            case TYPE_SIMPLE_SMOOTH:
                mCXFaceSkinComposeFilter = new AIFaceSkinComposeFilter();
                break;
            case TYPE_NORMAL_SMOOTH:
                mCXFaceSkinComposeFilter = new CXFaceSkinComposeFilter();
                break;
            default:
                mCXFaceSkinComposeFilter = new AIFaceSkinComposeFilter();
                break;
        }
        if (mCXFaceSkinComposeFilter instanceof CXFaceSkinComposeFilter) {
            String path = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + File.separator + "skin_smoothing_mask.zip";
            String desPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + File.separator
                    + "skin_smoothing_mask";
            // A leftover zip is deleted first so the copy below writes a fresh archive from
            // assets.
            if (FileUtil.exist(path))
                FileUtil.deleteFile(path);
            CopyAssetsToSDCard.copyAssertFileToSDcard(mContext, "skin_smoothing_mask.zip", path);
            // A failed unpack is only printed, and the mask path is still set below.
            try {
                FileUtil.ZipUtil.decompress(path, desPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The .nomedia file tells the Android media scanner to skip the unpacked folder; a
            // failure to create it is ignored.
            File noMedia = new File(desPath, ".nomedia");
            if (!noMedia.exists()) {
                try {
                    noMedia.createNewFile();
                } catch (Exception e) {
                }
            }
            ((CXFaceSkinComposeFilter) mCXFaceSkinComposeFilter).setSmoothingPath(desPath + "/skin_smoothing_mask.png");
        }

        // Starts in the level-0 wiring, with the NormalFilter as both entry and exit; the compose
        // filter built above is not linked yet.
        registerInitialFilter(mNormalFilter);
        mNormalFilter.addTarget(this);
        registerTerminalFilter(mNormalFilter);
    }

    public void setSkinLevel(float level){
        synchronized (getLockObject()) {
            // Going from non-zero to 0 unlinks the compose filter and lets the NormalFilter feed
            // the group again; a repeated 0 changes nothing.
            if (level == 0){
                if (mCurrentLevel != 0) {
                    mCXFaceSkinComposeFilter.setSmoothLevel(0);
                    mCXFaceSkinComposeFilter.removeTarget(this);
                    mNormalFilter.removeTarget(mCXFaceSkinComposeFilter);
                    removeTerminalFilter(mCXFaceSkinComposeFilter);
                    registerTerminalFilter(mNormalFilter);
                    mNormalFilter.addTarget(this);
                    registerFilter(mCXFaceSkinComposeFilter);
                }
            }else {
                // Only a step from 0 to non-zero rebuilds: the old compose filter is destroyed and
                // replaced, then inserted between the NormalFilter and the group. A change such as
                // 0.5 to 0.8 skips this and only updates the smoothing level.
                if (mCurrentLevel == 0) {
                    if (mCXFaceSkinComposeFilter != null) {
                        mCXFaceSkinComposeFilter.destroy();
                    }
                    switch (mCXSkinVersion) {
                        case TYPE_SIMPLE_SMOOTH:
                            mCXFaceSkinComposeFilter = new AIFaceSkinComposeFilter();
                            break;
                        case TYPE_NORMAL_SMOOTH:
                            mCXFaceSkinComposeFilter = new CXFaceSkinComposeFilter();
                            break;
                        default:
                            mCXFaceSkinComposeFilter = new AIFaceSkinComposeFilter();
                            break;
                    }

                    if (mCXFaceSkinComposeFilter instanceof CXFaceSkinComposeFilter) {
                        String path = Environment.getExternalStorageDirectory()
                                .getAbsolutePath()
                                + File.separator + "skin_smoothing_mask.zip";
                        String desPath = Environment.getExternalStorageDirectory()
                                .getAbsolutePath()
                                + File.separator
                                + "skin_smoothing_mask";
                        if (FileUtil.exist(path))
                            FileUtil.deleteFile(path);
                        CopyAssetsToSDCard.copyAssertFileToSDcard(mContext, "skin_smoothing_mask.zip", path);
                        try {
                            FileUtil.ZipUtil.decompress(path, desPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ((CXFaceSkinComposeFilter) mCXFaceSkinComposeFilter).setSmoothingPath(desPath + "/skin_smoothing_mask.png");
                    }
                    // The NormalFilter is detached from the group before it is attached to the new
                    // compose filter, so frames reach the group only through the smoothing path.
                    mNormalFilter.removeTarget(this);
                    mNormalFilter.addTarget(mCXFaceSkinComposeFilter);
                    removeTerminalFilter(mNormalFilter);
                    registerTerminalFilter(mCXFaceSkinComposeFilter);
                    mCXFaceSkinComposeFilter.addTarget(this);
                }
                mCXFaceSkinComposeFilter.setSmoothLevel(level);
            }
            mCurrentLevel = level;
        }
    }

    public float getSkinLevel() {
        return mCurrentLevel;
    }

    @Override
    public void setMMCVInfo(MMCVInfo cvInfo) {
        // Forwarded even at level 0, while the compose filter is not linked into the chain.
        if (mCXFaceSkinComposeFilter != null) {
            mCXFaceSkinComposeFilter.setMMCVInfo(cvInfo);
        }
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        super.newTextureReady(texture, source, newData);
    }


    @Override
    public  synchronized  void destroy() {
        super.destroy();
        if (mNormalFilter != null) {
            mNormalFilter.destroy();
        }
        if (mCXFaceSkinComposeFilter != null) {
            mCXFaceSkinComposeFilter.destroy();
        }
    }

    @Override
    public void releaseFrameBuffer() {
        super.releaseFrameBuffer();
        if (mNormalFilter != null) {
            mNormalFilter.releaseFrameBuffer();
        }
        if (mCXFaceSkinComposeFilter != null) {
            mCXFaceSkinComposeFilter.releaseFrameBuffer();
        }
    }

    /**
     * TYPE_SIMPLE_SMOOTH selects AIFaceSkinComposeFilter and TYPE_NORMAL_SMOOTH selects
     * CXFaceSkinComposeFilter.
     */
    public enum CXSkinVersion {
        TYPE_SIMPLE_SMOOTH,
        TYPE_NORMAL_SMOOTH
    }
}
