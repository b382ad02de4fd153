// Replacement for the UniWebView plug-in's web view dialog: a plain Dialog that can be sent to the
// background (hidden), brought back to the foreground (shown) and put in immersive full screen.
package com.onevcat.uniwebview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class UniWebViewDialog extends Dialog
{
  public UniWebViewDialog(Context context)
  {
    super(context);
  }

  public void goBackGround()
  {
    hide();
  }

  public void goForeGround()
  {
    show();
  }

  public void HideSystemUI()
  {
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_FULLSCREEN
        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
  }
}
