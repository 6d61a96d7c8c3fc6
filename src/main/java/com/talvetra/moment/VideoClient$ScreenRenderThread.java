/*
 * Render-thread loop. It prepares the render, signals mInitSync, then repeats until quit. Each
 * pass first applies pending setup under syncObj: screen EGL, codec EGL, and filter switches. Next
 * it waits up to the configured timeout for a camera frame under mFrameSyncObject, copies the Y
 * and UV planes into texture buffers, and uploads them. Finally it renders under
 * mRenderSyncObject. After the loop it releases the render and EGL.
 */
package com.talvetra.moment;

import com.core.glcore.cv.MMCVInfo;
import com.core.glcore.util.Log4Cam;
import com.talvetra.mdlog.MDLog;

import java.nio.ByteBuffer;

class VideoClient$ScreenRenderThread
  extends Thread
{
  final VideoClient client;
  private final int TIMEOUT_MS;
  private boolean mThNeedExit = false;
  
  VideoClient$ScreenRenderThread(VideoClient client, String name)
  {
    super(name);
    this.client = client;
    // Maximum time in ms each pass waits for a new frame before rechecking setup and the exit
    // flag.
    this.TIMEOUT_MS = client.mrCoreParameters.threadPauseTimeForData;
  }
  
  public void quit()
  {
    synchronized (this.client.syncObj)
    {
      // Checked only at the end of a pass, so the thread may still wait up to TIMEOUT_MS and
      // render once more before exiting.
      this.mThNeedExit = true;
    }
  }
  
  public void run()
  {
    if (!this.client.mRender.prepare(null, null))
    {
      Log4Cam.e("Render prepare failed!");
      // Init is signalled even on failure so waiters are not blocked; in that case the loop never
      // runs.
      synchronized (this.client.mInitSync)
      {
        this.client.isRenderThreadInit = true;
        this.client.mInitSync.notifyAll();
      }
    }
    else
    {
      synchronized (this.client.mInitSync)
      {
        this.client.isRenderThreadInit = true;
        this.client.mInitSync.notifyAll();
      }
      do
      {
        synchronized (this.client.syncObj)
        {
          if (this.client.isPreviewing) {
            try
            {
              VideoClient.initScreenRender(this.client);
            }
            catch (Exception e)
            {
              // A failed screen setup releases both EGL screens so the next pass rebuilds them
              // from nothing.
              e.printStackTrace();
              try
              {
                if (this.client.mDummyScreen != null)
                {
                  this.client.mDummyScreen.releaseEgl();
                  this.client.mDummyScreen = null;
                }
                if (this.client.mEGLScreen != null)
                {
                  this.client.mEGLScreen.releaseEgl();
                  this.client.mEGLScreen = null;
                }
              }
              catch (Exception e1)
              {
                e1.printStackTrace();
                this.client.mEGLScreen = null;
                this.client.mDummyScreen = null;
              }
            }
          }
          if (this.client.isRecording)
          {
            // Called on every pass while recording.
            VideoClient.initCodecRender(this.client);
          }
          else if (this.client.mCodecScreen != null)
          {
            this.client.mCodecScreen.releaseEgl();
            this.client.mCodecScreen = null;
            // Notifies threads waiting on syncObj once the codec screen is gone.
            this.client.syncObj.notifyAll();
          }
          if (this.client.isSelecttingFilter) {
            VideoClient.switchFilters(this.client);
          }
        }
        synchronized (this.client.mFrameSyncObject)
        {
          if (!this.client.mFrameAvailable) {
            try
            {
              this.client.mFrameSyncObject.wait(this.TIMEOUT_MS);
            }
            catch (InterruptedException e) {}
          }
          if (!this.client.mFrameAvailable) {
            // In a do-while loop, continue jumps to the exit check, so quit is honoured even when
            // no frames arrive.
            continue;
          }
          // Y plane size in bytes; the UV buffer is half of it, e.g. 1280x720 gives 921600 and
          // 460800.
          int frameSize = this.client.mrCoreParameters.previewVideoWidth * this.client.mrCoreParameters.previewVideoHeight;
          // 预览尺寸变化时释放旧缓冲，之后的帧重新分配
          if ((this.client.mYTextureByteBuffer != null) && (frameSize != this.client.mYTextureByteBuffer.capacity()))
          {
            this.client.mYTextureByteBuffer.clear();
            this.client.mYTextureByteBuffer = null;
            this.client.mUVTextureByteBufer.clear();
            this.client.mUVTextureByteBufer = null;
            this.client.mYByteBuffer.clear();
            this.client.mYByteBuffer = null;
            this.client.mUVByteBufer.clear();
            this.client.mUVByteBufer = null;
            // The frame is not rendered on this pass and mFrameAvailable stays true, so the next
            // pass reallocates at the new size.
            continue;
          }
          if ((this.client.mYTextureByteBuffer == null) && (frameSize > 0)) {
            this.client.mYTextureByteBuffer = ByteBuffer.allocate(frameSize);
          }
          if ((this.client.mUVTextureByteBufer == null) && (frameSize > 0)) {
            this.client.mUVTextureByteBufer = ByteBuffer.allocate(frameSize / 2);
          }
          if ((this.client.mYByteBuffer != null) && (this.client.mYTextureByteBuffer != null))
          {
            this.client.mYTextureByteBuffer.position(0);
            this.client.mYTextureByteBuffer.put(this.client.mYByteBuffer);
          }
          if ((this.client.mUVByteBufer != null) && (this.client.mUVTextureByteBufer != null))
          {
            this.client.mUVTextureByteBufer.position(0);
            this.client.mUVTextureByteBufer.put(this.client.mUVByteBufer);
          }
          // With a zero preview size no texture buffers exist, so the frame is not uploaded.
          if ((this.client.mUVTextureByteBufer != null) && (this.client.mYTextureByteBuffer != null)) {
            this.client.mYTextureByteBuffer.position(0);
            this.client.mUVTextureByteBufer.position(0);
            this.client.mRender.updatePipLine(this.client.mYTextureByteBuffer, this.client.mUVTextureByteBufer);
          }
          // Cleared only after the copy, so the camera task above skips incoming data until this
          // frame is taken.
          this.client.mFrameAvailable = false;
          // Takes the newest vision info for this frame.
          MMCVInfo info = this.client.mmcvInfoLinkedList.pollLast();
          VideoClient.updateMMcvInfo(this.client, info);
        }
        synchronized (this.client.mRenderSyncObject)
        {
          try
          {
            this.client.rendingImage();
          }
          catch (Exception e)
          {
            e.printStackTrace();
            // A render failure is reported but does not end the loop.
            if (this.client.mOnErrorListener != null) {
              this.client.mOnErrorListener.onError(null, -this.client.IMAGE_RENDER_ERR, 0);
            }
          }
        }
      } while (!this.mThNeedExit);
      this.client.mRender.release();
      VideoClient.releaseEgl(this.client);
      MDLog.i("Render-momo", "---render---");
    }
  }
}
