/*
 * On each draw on the GL thread it draws the input, rebuilds sticker textures when the list of
 * picture files changes, and drives the 3D engine for the wanted 3D layer. It then blends every
 * sticker over every face box. Masks are added and cleared from other threads through the locked
 * model list and the volatile wanted3D. Textures, loadedPaths and loaded3D are touched only on the
 * GL thread. destroy clears the masks and runs render3D once more, which ends a loaded engine
 * before the textures are freed.
 */
package com.dorviria.mcamera.mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.core.glcore.cv.FaceDetectInterface;
import com.core.glcore.cv.MMCVInfo;
import com.dorviria.e30_func.utils.E30FileUtil;
import com.dorviria.xeengine.XE3DEngine;

import org.json.JSONObject;

import java.io.File;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Draws the picture layers of the added masks over each face, stretched to the face's box; the
 * picture of a layer is the first PNG of its folder (or the layer's file itself). On the front
 * camera the preview is mirrored, so the stickers are mirrored with it. The layer of type "3d" is
 * loaded into the 3D engine as a scene whose id is its model's name (models[0].name of the layer's
 * params.json, the name the pet's place is asked by), placed on the first face and rendered each
 * frame; the engine ends when that layer goes.
 */
public class StickerAdjustFilter extends BasicFilter implements FaceDetectInterface {

    private final FaceRegions faces = new FaceRegions();
    /**
     * Locked on itself because addMaskModel and clearMaskFilters may run while the GL thread reads
     * it.
     */
    private final List<MaskModel> models = new ArrayList<MaskModel>();
    /**
     * Textures of the stickers now drawn, built on the GL thread from the models' pictures.
     */
    private final List<Integer> stickerTextures = new ArrayList<Integer>();
    /**
     * Compared with stickerPaths on each draw, so textures are rebuilt only when the list changes.
     */
    private List<String> loadedPaths = new ArrayList<String>();
    private volatile boolean frontCamera;
    private final Context context;
    /**
     * The 3D layer to show (its folder and model name), and the model name loaded into the engine.
     */
    private volatile String[] wanted3D;
    private String loaded3D;

    public StickerAdjustFilter(Context context) {
        super();
        this.context = context;
    }

    public void setDefaultCameraDirection(boolean front) {
        frontCamera = front;
    }

    /**
     * The last readable 3D layer becomes the wanted one, replacing any set by an earlier model. A
     * layer whose params.json cannot be read leaves the wanted layer unchanged.
     */
    public void addMaskModel(MaskModel model) {
        if (model == null) {
            return;
        }
        synchronized (models) {
            models.add(model);
        }
        for (MaskModel.Item item : model.getItemList()) {
            if (MaskModel.LAYER_3D.equals(item.getLayerType())) {
                File layer = new File(model.getDirPath(), item.getFolder());
                try {
                    Scanner json = new Scanner(new File(layer, "params.json"), "UTF-8");
                    try {
                        // The whole file is read as one token; the model name is used as the scene
                        // id and for every later engine call.
                        wanted3D = new String[]{layer.getPath(), new JSONObject(json.useDelimiter("\\A").next())
                                .getJSONArray("models").getJSONObject(0).getString("name")};
                    } finally {
                        json.close();
                    }
                } catch (Exception e) {
                    // No readable model: nothing for the engine.
                }
            }
        }
    }

    /**
     * Only empties the lists; the next draw on the GL thread drops the textures and ends the
     * engine.
     */
    public void clearMaskFilters() {
        synchronized (models) {
            models.clear();
        }
        wanted3D = null;
    }

    /**
     * On the GL thread: ends the engine when its layer went or changed; starts it and loads the
     * wanted layer, places it on the first face (in pixels of the frame) and renders it.
     */
    private void render3D(float[] rects) {
        // Example: when the wanted name differs from the loaded one, this call ends the engine and
        // then starts it again for the new layer.
        String[] wanted = wanted3D;
        XE3DEngine engine = XE3DEngine.getInstance();
        if (loaded3D != null && (wanted == null || !loaded3D.equals(wanted[1]))) {
            engine.endEngine();
            loaded3D = null;
        }
        if (wanted != null && loaded3D == null) {
            engine.init(context);
            engine.configResourcePath(E30FileUtil.generateEnginePath(), context.getApplicationInfo().nativeLibraryDir);
            engine.runEngine();
            // The engine window gets the filter's output size only when the engine starts.
            engine.resizeWindow(getWidth(), getHeight());
            engine.loadSceneWithId(wanted[0], wanted[1]);
            loaded3D = wanted[1];
        }
        if (loaded3D != null) {
            // Face 0's box is scaled from texture space to output pixels; with no face, no
            // location is sent but the model is still rendered.
            if (rects.length > 0) {
                engine.updateRelationLocation(new float[]{rects[0] * getWidth(), rects[1] * getHeight(),
                        rects[2] * getWidth(), rects[3] * getHeight()}, loaded3D);
            }
            engine.render(loaded3D);
        }
    }

    @Override
    public void setMMCVInfo(MMCVInfo mmcvInfo) {
        faces.set(mmcvInfo);
    }

    /**
     * Each picture layer adds at most one path: the alphabetically first .png (in any case) of its
     * folder, or the layer itself if it is a file. This runs on every draw, so the folders are
     * listed every frame.
     */
    private List<String> stickerPaths() {
        List<String> paths = new ArrayList<String>();
        synchronized (models) {
            for (MaskModel model : models) {
                for (MaskModel.Item item : model.getItemList()) {
                    if (MaskModel.LAYER_3D.equals(item.getLayerType())) {
                        continue;
                    }
                    File layer = new File(model.getDirPath(), item.getFolder());
                    String[] names = layer.isDirectory() ? layer.list() : null;
                    if (names != null) {
                        Arrays.sort(names);
                        for (String name : names) {
                            if (name.toLowerCase().endsWith(".png")) {
                                paths.add(new File(layer, name).getPath());
                                break;
                            }
                        }
                    } else if (layer.isFile()) {
                        paths.add(layer.getPath());
                    }
                }
            }
        }
        return paths;
    }

    private void loadStickers(List<String> paths) {
        // Old textures are freed first, so any change rebuilds all of them.
        deleteStickers();
        for (String path : paths) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                continue;
            }
            int[] texture = new int[1];
            GLES20.glGenTextures(1, texture, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            // GLUtils.texImage2D has uploaded the pixels, so the bitmap can go now.
            bitmap.recycle();
            stickerTextures.add(texture[0]);
        }
        // The full list is stored even when some files failed to decode, so those files are not
        // tried again until the list changes.
        loadedPaths = paths;
    }

    private void deleteStickers() {
        for (int texture : stickerTextures) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
        stickerTextures.clear();
        loadedPaths = new ArrayList<String>();
    }

    @Override
    protected void drawQuad() {
        super.drawQuad();
        List<String> paths = stickerPaths();
        if (!paths.equals(loadedPaths)) {
            loadStickers(paths);
        }
        float[] rects = faces.get();
        // Runs before the early return, so the engine is served even with no stickers or faces.
        render3D(rects);
        if (stickerTextures.isEmpty() || rects.length == 0) {
            return;
        }
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // The front camera swaps the u coordinates, which flips each sticker left to right.
        FloatBuffer coordinates = toBuffer(frontCamera
                ? new float[]{1f, 0f, 0f, 0f, 1f, 1f, 0f, 1f}
                : new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
        for (int face = 0; face < rects.length / 4; face++) {
            // Maps texture space 0–1 to clip space −1 to 1. Example: a box of 0.25, 0.25, 0.5, 0.5
            // gives left and bottom −0.5, right and top 0.5.
            float left = rects[face * 4] * 2f - 1f;
            float bottom = rects[face * 4 + 1] * 2f - 1f;
            float right = left + rects[face * 4 + 2] * 2f;
            float top = bottom + rects[face * 4 + 3] * 2f;
            FloatBuffer quad = toBuffer(new float[]{left, bottom, right, bottom, left, top, right, top});
            // All stickers are stacked on each face in list order, with later ones on top.
            for (int texture : stickerTextures) {
                GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, quad);
                GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, coordinates);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
                GLES20.glUniform1i(textureHandle, 0);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            }
        }
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    @Override
    public void destroy() {
        // With wanted3D cleared, render3D ends a loaded engine; this runs on whatever thread calls
        // destroy.
        clearMaskFilters();
        render3D(new float[0]);
        deleteStickers();
        super.destroy();
    }
}
