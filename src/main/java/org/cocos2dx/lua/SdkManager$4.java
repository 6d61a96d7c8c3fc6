package org.cocos2dx.lua;

import com.channelsdk.ChannelSdk;

class SdkManager$4
	implements ChannelSdk.ExitListener
{
  @Override
  public void onExit()
  {
    AppActivity.getInstance().runOnUiThread(new SdkManager$4$1(this));
  }
}
