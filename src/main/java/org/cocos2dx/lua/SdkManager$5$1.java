package org.cocos2dx.lua;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

class SdkManager$5$1
	implements Runnable
{
  final SdkManager$5 outer;

  SdkManager$5$1(SdkManager$5 outer) {
    this.outer = outer;
  }
  
  @Override
  public void run()
  {
    // Reports "success" to the stored pay callback once, then releases it and clears payfunc.
    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(SdkManager.payfunc, "success");
    Cocos2dxLuaJavaBridge.releaseLuaFunction(SdkManager.payfunc);
    SdkManager.payfunc = 0;
  }
}
