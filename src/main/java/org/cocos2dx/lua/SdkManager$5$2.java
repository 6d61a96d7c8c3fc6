package org.cocos2dx.lua;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

class SdkManager$5$2
	implements Runnable
{
  final SdkManager$5 outer;

  SdkManager$5$2(SdkManager$5 outer) {
    this.outer = outer;
  }
  
  @Override
  public void run()
  {
    // Same one-shot release as the success path, but reports "fail".
    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(SdkManager.payfunc, "fail");
    Cocos2dxLuaJavaBridge.releaseLuaFunction(SdkManager.payfunc);
    SdkManager.payfunc = 0;
  }
}
