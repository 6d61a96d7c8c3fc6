/*
 * Builds frame-by-frame AnimationDrawables from numbered PNG assets under "loading/". The start
 * animation plays frames 0–8 once and the loop animation repeats frames 9–33. Both public methods
 * go through getFrameAnimation, which decodes each frame with getBitmapByAssetsName from the
 * application context's AssetManager and shows it for 66 ms.
 */
package com.dorviria.e30_func.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class AnimResReader {
    public static AnimationDrawable getScanLoopAnimation(Context context){
        return getFrameAnimation(context,9,33,false);
    }

    public static AnimationDrawable getScanStartAnimation(Context context){
        return getFrameAnimation(context,0,8,true);
    }

    private static AnimationDrawable getFrameAnimation(Context context,int startIndex ,int endIndex,boolean oneShot){
        AnimationDrawable animation = new AnimationDrawable();
        // Both bounds are inclusive, so the loop has 25 frames (9..33) and the start has 9 frames
        // (0..8).
        for (int i = startIndex; i <= endIndex; i++) {
            String resname = "loading/skeleton-animation_" + i + ".png";
            // A frame whose asset fails to open comes back as a null bitmap, and that null is
            // wrapped and added like any other frame.
            Bitmap bitmap = getBitmapByAssetsName(context,resname);
            Drawable frame = new BitmapDrawable(bitmap);
            animation.addFrame(frame, 66);
        }
        // oneShot is passed to setOneShot, so true plays the frames once and false repeats them.
        animation.setOneShot(oneShot);
        return animation;
    }

    private static Bitmap getBitmapByAssetsName(Context context,String resName) {
        Bitmap bitmap = null;
        AssetManager am = context.getApplicationContext().getAssets();
        // try-with-resources closes the stream even when decoding fails; an IOException is printed
        // and null is returned.
        try (InputStream inputStream = am.open(resName)) {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
