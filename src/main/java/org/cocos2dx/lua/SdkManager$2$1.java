package org.cocos2dx.lua;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

class SdkManager$2$1
	implements Runnable
{
  final SdkManager$2 outer;

  SdkManager$2$1(SdkManager$2 outer) {
    this.outer = outer;
  }
  
  @Override
  public void run()
  {
    // Tells Lua about the logout through the global G_CallbackFromJavaLogout with an empty string.
    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("G_CallbackFromJavaLogout", "");
  }
}
