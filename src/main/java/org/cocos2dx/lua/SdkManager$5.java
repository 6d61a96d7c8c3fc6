package org.cocos2dx.lua;

import com.channelsdk.ChannelSdk;

class SdkManager$5
	implements ChannelSdk.PayListener
{
  @Override
  public void onPayResult(boolean paid)
  {
    AppActivity.getInstance().runOnGLThread(paid ? new SdkManager$5$1(this) : new SdkManager$5$2(this));
  }
}
