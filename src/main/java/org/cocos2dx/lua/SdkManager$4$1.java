package org.cocos2dx.lua;

import android.app.AlertDialog;

class SdkManager$4$1
	implements Runnable
{
  final SdkManager$4 outer;

  SdkManager$4$1(SdkManager$4 outer) {
    this.outer = outer;
  }
  
  @Override
  public void run()
  {
    // Exit confirmation shown on the AppActivity instance. Confirm goes to SdkManager$4$1$1, and
    // cancel only dismisses.
    AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity.getInstance());
    builder.setTitle("提示");
    builder.setMessage("确定退出吗");
    builder.setPositiveButton("确定", new SdkManager$4$1$1(this));
    builder.setNegativeButton("取消", new SdkManager$4$1$2(this)).show();
  }
}
