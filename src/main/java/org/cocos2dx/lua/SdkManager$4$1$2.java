package org.cocos2dx.lua;

import android.content.DialogInterface;

class SdkManager$4$1$2
	implements DialogInterface.OnClickListener
{
  final SdkManager$4$1 outer;

  SdkManager$4$1$2(SdkManager$4$1 outer) {
    this.outer = outer;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // The cancel button only closes the dialog.
    dialog.dismiss();
  }
}
