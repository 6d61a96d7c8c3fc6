package com.talvetra.moment;

import com.core.glcore.cv.MMCVInfo;
import com.core.glcore.util.Log4Cam;
import com.talvetra.mdlog.MDLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;

class VideoClient$ScreenRenderThread
  extends Thread
{
  final VideoClient this$0;
  /**
   * Longest wait for a camera frame, so recording and filter work still run when frames stop.
   */
  private final int TIMEOUT_MS;
  private boolean mThNeedExit = false;
  
  VideoClient$ScreenRenderThread(VideoClient client, String name)
  {
    super(name);
    this.this$0 = client;
    this.TIMEOUT_MS = client.mrCoreParameters.threadPauseTimeForData;
  }
  
  /**
   * Takes effect at the end of the current loop pass.
   */
  public void quit()
  {
    synchronized (this.this$0.syncObj)
    {
      this.mThNeedExit = true;
    }
  }
  
  public void run()
  {
    // mInitSync waiters are woken on success and on failure; after a failure the loop never runs.
    if (!this.this$0.mRender.prepare(null, null))
    {
      Log4Cam.e("Render prepare failed!");
      synchronized (this.this$0.mInitSync)
      {
        this.this$0.isRenderThreadInit = true;
        this.this$0.mInitSync.notifyAll();
      }
    }
    else
    {
      synchronized (this.this$0.mInitSync)
      {
        this.this$0.isRenderThreadInit = true;
        this.this$0.mInitSync.notifyAll();
      }
      do
      {
        System.currentTimeMillis();
        synchronized (this.this$0.syncObj)
        {
          if (this.this$0.isPreviewing) {
            try
            {
              VideoClient.access$1900(this.this$0);
            }
            catch (Exception e)
            {
              e.printStackTrace();
              // Both EGL screens are dropped after a draw error; they are nulled even if release
              // throws.
              try
              {
                if (this.this$0.mDummyScreen != null)
                {
                  this.this$0.mDummyScreen.releaseEgl();
                  this.this$0.mDummyScreen = null;
                }
                if (this.this$0.mEGLScreen != null)
                {
                  this.this$0.mEGLScreen.releaseEgl();
                  this.this$0.mEGLScreen = null;
                }
              }
              catch (Exception e1)
              {
                e1.printStackTrace();
                this.this$0.mEGLScreen = null;
                this.this$0.mDummyScreen = null;
              }
            }
          }
          if (this.this$0.isRecording)
          {
            VideoClient.access$2000(this.this$0);
          }
          else if (this.this$0.mCodecScreen != null)
          {
            this.this$0.mCodecScreen.releaseEgl();
            this.this$0.mCodecScreen = null;
            this.this$0.syncObj.notifyAll();
          }
          if (this.this$0.isSelecttingFilter) {
            VideoClient.access$2200(this.this$0);
          }
        }
        synchronized (this.this$0.mFrameSyncObject)
        {
          if (!this.this$0.mFrameAvailable) {
            try
            {
              this.this$0.mFrameSyncObject.wait(this.TIMEOUT_MS);
            }
            catch (InterruptedException e) {}
          }
          // Covers timeout and early wakeup. Continue still checks mThNeedExit, so quit works with
          // no frames.
          if (!this.this$0.mFrameAvailable) {
            continue;
          }
          // Y buffers hold width x height bytes and UV half that, e.g. 1280 x 720 gives 921600 and
          // 460800.
          int frameSize = this.this$0.mrCoreParameters.previewVideoWidth * this.this$0.mrCoreParameters.previewVideoHeight;
          // 预览尺寸变化时释放旧缓冲，之后的帧重新分配
          if ((this.this$0.mYTextureByteBuffer != null) && (frameSize != this.this$0.mYTextureByteBuffer.capacity()))
          {
            ((Buffer)this.this$0.mYTextureByteBuffer).clear();
            this.this$0.mYTextureByteBuffer = null;
            ((Buffer)this.this$0.mUVTextureByteBufer).clear();
            this.this$0.mUVTextureByteBufer = null;
            ((Buffer)this.this$0.mYByteBuffer).clear();
            this.this$0.mYByteBuffer = null;
            ((Buffer)this.this$0.mUVByteBufer).clear();
            this.this$0.mUVByteBufer = null;
            // mFrameAvailable stays true, so the next pass skips the wait and reallocates.
            continue;
          }
          if ((this.this$0.mYTextureByteBuffer == null) && (frameSize > 0)) {
            this.this$0.mYTextureByteBuffer = ByteBuffer.allocate(frameSize);
          }
          if ((this.this$0.mUVTextureByteBufer == null) && (frameSize > 0)) {
            this.this$0.mUVTextureByteBufer = ByteBuffer.allocate(frameSize / 2);
          }
          if ((this.this$0.mYByteBuffer != null) && (this.this$0.mYTextureByteBuffer != null))
          {
            ((Buffer)this.this$0.mYTextureByteBuffer).position(0);
            this.this$0.mYTextureByteBuffer.put(this.this$0.mYByteBuffer);
          }
          if ((this.this$0.mUVByteBufer != null) && (this.this$0.mUVTextureByteBufer != null))
          {
            ((Buffer)this.this$0.mUVTextureByteBufer).position(0);
            this.this$0.mUVTextureByteBufer.put(this.this$0.mUVByteBufer);
          }
          // With a zero preview size no texture buffers exist, so the frame is not uploaded.
          if ((this.this$0.mUVTextureByteBufer != null) && (this.this$0.mYTextureByteBuffer != null)) {
            ((Buffer)this.this$0.mYTextureByteBuffer).position(0);
            ((Buffer)this.this$0.mUVTextureByteBufer).position(0);
            this.this$0.mRender.updatePipLine(this.this$0.mYTextureByteBuffer, this.this$0.mUVTextureByteBufer);
          }
          // Clearing this lets the camera callback queue the next frame.
          this.this$0.mFrameAvailable = false;
          // Takes the newest entry, or null when empty; older entries stay in the list.
          MMCVInfo info = this.this$0.mmcvInfoLinkedList.pollLast();
          VideoClient.access$2800(this.this$0, info);
        }
        synchronized (this.this$0.mRenderSyncObject)
        {
          try
          {
            // Draws outside the frame lock so the next frame can arrive meanwhile. Errors report
            // -305 and the loop goes on.
            this.this$0.rendingImage();
          }
          catch (Exception e)
          {
            e.printStackTrace();
            if (this.this$0.mOnErrorListener != null) {
              this.this$0.mOnErrorListener.onError(null, -305, 0);
            }
          }
        }
      } while (!this.mThNeedExit);
      // Render resources are released on this thread, where they were prepared.
      this.this$0.mRender.release();
      VideoClient.access$3000(this.this$0);
      MDLog.i("Render-momo", "---render---");
    }
  }
}
