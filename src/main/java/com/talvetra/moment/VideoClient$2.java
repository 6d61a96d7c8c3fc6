/*
 * Starts recording on a worker: it reads encoder settings from mrCoreParameters, builds the media
 * encoder, and then wires microphone frames into it. It runs under mCodecSyn, and isRecording is
 * set last, only after the encoder has started.
 */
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

class VideoClient$2
  implements Runnable
{
  final VideoClient client;

  VideoClient$2(VideoClient client)
  {
    this.client = client;
  }
  
  @RequiresApi(api=16)
  public void run()
  {
    synchronized (this.client.mCodecSyn)
    {
      // Guards against starting a second encoder while one is running.
      if (this.client.isRecording) {
        return;
      }
      int videoWidth = this.client.mrCoreParameters.encodeWidth;
      int videoHeight = this.client.mrCoreParameters.encodeHeight;
      int fps = this.client.mrCoreParameters.videoFPS;
      int videoBitrate = this.client.mrCoreParameters.videoBitrate;
      int orientation = this.client.mrCoreParameters.videoRotation;

      float speed = this.client.mrCoreParameters.recorderSpeed;
      int audioEncodeSampleRate = this.client.mrCoreParameters.audioRecoderSampleRate;
      int audioRecoderChannelConfig = this.client.mrCoreParameters.audioRecoderChannelConfig;
      int defaultAudiBitrate = this.client.mrCoreParameters.audioBitrate;

      // Mode 0 uses the configured rate, defaulting to 30 when it is 0. Other modes follow the
      // measured render rate with a floor of 10, e.g. 7 gives 10 and 24 stays 24.
      if (this.client.mrCoreParameters.encoderGopMode == 0) {
        if (fps == 0) {
          fps = 30;
        }
      } else if (this.client.mRenderFPS >= 10) {
        fps = this.client.mRenderFPS;
      } else {
        fps = 10;
      }
      this.client.mMediaEncoder = new MediaEncoderWrapper();
      this.client.mMediaEncoder.setOutputFilePath(this.client.mMediaOutPath);

      this.client.mMediaEncoder.setRecorderSpeed(speed);
      this.client.mRecorderSpeed = speed;

      // Audio is rescaled only for non-normal speed, so at 1.0 audioScaleProcessor is not created
      // here.
      if (this.client.mRecorderSpeed != 1.0F)
      {
        this.client.audioScaleProcessor = new AudioScaleProcessor();
        this.client.audioScaleProcessor.setAudioInfo(audioEncodeSampleRate, 16, audioRecoderChannelConfig);
        this.client.audioScaleProcessor.prepare();
      }
      // The video source is a surface, and the encoder's input surface is stored on success for
      // the render thread to draw into.
      this.client.mMediaEncoder.setVideoInfo(videoWidth, videoHeight, fps, videoBitrate, 1, orientation, MediaEncoderWrapper.VIDEO_MEDIA_SRC_TYPE_SURFACE);

      this.client.mMediaEncoder.setAudioInfo(audioEncodeSampleRate, 16, audioRecoderChannelConfig, defaultAudiBitrate, this.client.mAudiobufferSize);
      // On failure the encoder is stopped and dropped, the listener hears false, and isRecording
      // stays false.
      if (!this.client.mMediaEncoder.startEncoding())
      {
        Log4Cam.e("VideoClient", "Start encoding error !");
        this.client.mMediaEncoder.stopEncoding();
        this.client.mMediaEncoder = null;
        if (this.client.mOnRecordingStartedListener != null) {
          this.client.mOnRecordingStartedListener.onRecordStarted(false);
        }
      }
      else
      {
        this.client.mVideoCodecSurface = this.client.mMediaEncoder.getVideoCodecSurface();
        if (this.client.mAudioMediaRecord != null) {
          this.client.mAudioMediaRecord.setOnFrameAvailabelCallback(new OnAudioFrameAvailabel()
          {
            public void onAudioFrameAvailable(PacketData audioFrame)
            {
              // Frames arriving while no encoder is set are dropped.
              if (VideoClient$2.this.client.mMediaEncoder != null)
              {
                if (VideoClient$2.this.client.audioScaleProcessor != null) {
                  // The processor can return null for a frame, which is then not fed.
                  audioFrame = VideoClient$2.this.client.audioScaleProcessor.processAudioFrameWithoutTimeRange(audioFrame, VideoClient$2.this.client.mRecorderSpeed);
                }
                // 有背景音乐时用空白数据替换录音数据
                if ((audioFrame != null) && (!TextUtils.isEmpty(VideoClient$2.this.client.mBackGroundMusicPath)))
                {
                  // A freshly allocated buffer is zero-filled, so silence of the same length
                  // replaces the recorded samples.
                  ByteBuffer audioSendBuffer = ByteBuffer.allocate(audioFrame.getFrameBufferInfo().size);
                  audioFrame.setFrameBuffer(audioSendBuffer);
                }
                if (audioFrame != null) {
                  VideoClient$2.this.client.mMediaEncoder.feedingAudioData(audioFrame);
                }
              }
            }
          });
        }
        if (this.client.mOnRecordingStartedListener != null) {
          this.client.mOnRecordingStartedListener.onRecordStarted(true);
        }
        this.client.isRecording = true;
        // Start time uses uptime, so it is not affected by wall-clock changes.
        this.client.recordStartTime = SystemClock.uptimeMillis();
      }
      return;
    }
  }
}
