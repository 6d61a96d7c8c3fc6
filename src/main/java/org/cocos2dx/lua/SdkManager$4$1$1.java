package org.cocos2dx.lua;

import android.content.DialogInterface;
import android.os.Process;

class SdkManager$4$1$1
	implements DialogInterface.OnClickListener
{
  final SdkManager$4$1 outer;

  SdkManager$4$1$1(SdkManager$4$1 outer) {
    this.outer = outer;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // The confirm button ends the game.
    dialog.dismiss();
    AppActivity.getInstance().finish();
    Process.killProcess(Process.myPid());
  }
}
