package com.talvetra.moment;

import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.core.glcore.config.PacketData;
import com.core.glcore.util.Log4Cam;
import com.talvetra.moment.mediautils.AudioRecorderWrapper.OnAudioFrameAvailabel;
import com.talvetra.moment.mediautils.AudioScaleProcessor;
import com.talvetra.moment.mediautils.MediaEncoderWrapper;

import java.nio.ByteBuffer;

/**
 * Starts recording. It runs under mCodecSyn and returns at once if isRecording is already set.
 */
class VideoClient$2
  implements Runnable
{
  final VideoClient this$0;

  VideoClient$2(VideoClient client)
  {
    this.this$0 = client;
  }
  
  @RequiresApi(api=16)
  public void run()
  {
    synchronized (this.this$0.mCodecSyn)
    {
      if (this.this$0.isRecording) {
        return;
      }
      int videoWidth = this.this$0.mrCoreParameters.encodeWidth;
      int videoHeight = this.this$0.mrCoreParameters.encodeHeight;
      int fps = this.this$0.mrCoreParameters.videoFPS;
      int videoBitrate = this.this$0.mrCoreParameters.videoBitrate;
      int orientation = this.this$0.mrCoreParameters.videoRotation;

      float speed = this.this$0.mrCoreParameters.recorderSpeed;
      int audioEncodeSampleRate = this.this$0.mrCoreParameters.audioRecoderSampleRate;
      int audioRecoderChannelConfig = this.this$0.mrCoreParameters.audioRecoderChannelConfig;
      int defaultAudiBitrate = this.this$0.mrCoreParameters.audioBitrate;

      // GOP mode 0 uses the configured fps, or 30 when it is 0. Other modes use the render rate
      // with a floor of 10, e.g. 7 becomes 10.
      if (this.this$0.mrCoreParameters.encoderGopMode == 0) {
        if (fps == 0) {
          fps = 30;
        }
      } else if (this.this$0.mRenderFPS >= 10) {
        fps = this.this$0.mRenderFPS;
      } else {
        fps = 10;
      }
      this.this$0.mMediaEncoder = new MediaEncoderWrapper();
      this.this$0.mMediaEncoder.setOutputFilePath(this.this$0.mMediaOutPath);

      this.this$0.mMediaEncoder.setRecorderSpeed(speed);
      this.this$0.mRecorderSpeed = speed;

      // A scaler is created only for speeds other than 1.0.
      if (this.this$0.mRecorderSpeed != 1.0F)
      {
        this.this$0.audioScaleProcessor = new AudioScaleProcessor();
        this.this$0.audioScaleProcessor.setAudioInfo(audioEncodeSampleRate, 16, audioRecoderChannelConfig);
        this.this$0.audioScaleProcessor.prepare();
      }
      this.this$0.mMediaEncoder.setVideoInfo(videoWidth, videoHeight, fps, videoBitrate, 1, orientation, MediaEncoderWrapper.VIDEO_MEDIA_SRC_TYPE_SURFACE);

      this.this$0.mMediaEncoder.setAudioInfo(audioEncodeSampleRate, 16, audioRecoderChannelConfig, defaultAudiBitrate, this.this$0.mAudiobufferSize);
      // On failure the encoder is stopped and dropped, the listener gets false, and isRecording
      // stays false.
      if (!this.this$0.mMediaEncoder.startEncoding())
      {
        Log4Cam.e("VideoClient", "Start encoding error !");
        this.this$0.mMediaEncoder.stopEncoding();
        this.this$0.mMediaEncoder = null;
        if (this.this$0.mOnRecordingStartedListener != null) {
          this.this$0.mOnRecordingStartedListener.onRecordStarted(false);
        }
      }
      else
      {
        this.this$0.mVideoCodecSurface = this.this$0.mMediaEncoder.getVideoCodecSurface();
        if (this.this$0.mAudioMediaRecord != null) {
          this.this$0.mAudioMediaRecord.setOnFrameAvailabelCallback(new OnAudioFrameAvailabel()
          {
            public void onAudioFrameAvailable(PacketData audioFrameAvailabel)
            {
              // Frames arriving while mMediaEncoder is null are dropped.
              if (VideoClient$2.this.this$0.mMediaEncoder != null)
              {
                if (VideoClient$2.this.this$0.audioScaleProcessor != null) {
                  audioFrameAvailabel = VideoClient$2.this.this$0.audioScaleProcessor.processAudioFrameWithoutTimeRange(audioFrameAvailabel, VideoClient$2.this.this$0.mRecorderSpeed);
                }
                // 有背景音乐时用空白数据替换录音数据
                if ((audioFrameAvailabel != null) && (!TextUtils.isEmpty(VideoClient$2.this.this$0.mBackGroundMusicPath)))
                {
                  // A freshly allocated buffer is all zeros, so frame size and timing are kept
                  // while the recorded sound is silenced.
                  ByteBuffer audioSendBuffer = ByteBuffer.allocate(audioFrameAvailabel.getFrameBufferInfo().size);
                  audioFrameAvailabel.setFrameBuffer(audioSendBuffer);
                }
                if (audioFrameAvailabel != null) {
                  VideoClient$2.this.this$0.mMediaEncoder.feedingAudioData(audioFrameAvailabel);
                }
              }
            }
          });
        }
        if (this.this$0.mOnRecordingStartedListener != null) {
          this.this$0.mOnRecordingStartedListener.onRecordStarted(true);
        }
        // Set only after the encoder started and the listener was told.
        this.this$0.isRecording = true;
        this.this$0.recordStartTime = SystemClock.uptimeMillis();
      }
      return;
    }
  }
}
