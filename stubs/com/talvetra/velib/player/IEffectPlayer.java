// Stand-in for the maker's video-effect player interface (not to be had): the members
// E30ContainerView calls, played by EffectPlayer on Android's MediaPlayer.
package com.talvetra.velib.player;

import android.content.res.AssetFileDescriptor;
import android.view.Surface;

public interface IEffectPlayer {
    interface OnCompletionListener {
        void onCompletion();
    }

    void setOnVideoCompleteListener(OnCompletionListener listener);

    void setRenderSize(int width, int height);

    void setDataSource(AssetFileDescriptor afd, int mode);

    void startPlay(Surface surface);

    void stopPlay();
}
