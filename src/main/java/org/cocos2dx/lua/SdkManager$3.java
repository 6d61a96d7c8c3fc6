package org.cocos2dx.lua;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

final class SdkManager$3
	implements Runnable
{
  final String sid;

  SdkManager$3(String sid) {
    this.sid = sid;
  }
  
  @Override
  public void run()
  {
    Log.d("run_sid_sid", sid);
    // Calls the stored Lua callback once with sid, then releases it and resets arfunc to 0.
    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(SdkManager.arfunc, sid);
    Cocos2dxLuaJavaBridge.releaseLuaFunction(SdkManager.arfunc);
    SdkManager.arfunc = 0;
  }
}
