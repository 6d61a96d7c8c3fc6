package org.cocos2dx.lua;

import com.channelsdk.ChannelSdk;

class SdkManager$2
	implements ChannelSdk.LogoutListener
{
  @Override
  public void onLogout()
  {
    AppActivity.getInstance().runOnGLThread(new SdkManager$2$1(this));
  }
}
