// Stand-in for the maker's video-effect player (not to be had): plays the video on Android's
// MediaPlayer onto the given Surface. The render size and the layout mode are not used; the
// video is shown as it is encoded.
package com.talvetra.velib.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;

public class EffectPlayer implements IEffectPlayer {
    private final Context context;
    private MediaPlayer player;
    private AssetFileDescriptor source;
    private OnCompletionListener completionListener;

    public EffectPlayer(Context context) {
        this.context = context;
    }

    @Override
    public void setOnVideoCompleteListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setRenderSize(int width, int height) {
    }

    @Override
    public void setDataSource(AssetFileDescriptor afd, int mode) {
        source = afd;
    }

    @Override
    public void startPlay(Surface surface) {
        stopPlay();
        if (source == null) return;
        player = new MediaPlayer();
        try {
            player.setDataSource(source.getFileDescriptor(), source.getStartOffset(), source.getLength());
            player.setSurface(surface);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (completionListener != null) completionListener.onCompletion();
                }
            });
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            Log.e("EffectPlayer", "cannot play", e);
            stopPlay();
        }
    }

    @Override
    public void stopPlay() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
