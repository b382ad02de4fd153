// Replacement for the UniWebView plug-in's manager: it keeps the live list of web view dialogs
// that are showing; whoever shows a dialog adds it there.
package com.onevcat.uniwebview;

import java.util.ArrayList;

public class UniWebViewManager
{
  private static UniWebViewManager instance;

  private final ArrayList<UniWebViewDialog> showingWebViewDialogs = new ArrayList<UniWebViewDialog>();

  public static UniWebViewManager Instance()
  {
    if (instance == null)
    {
      instance = new UniWebViewManager();
    }
    return instance;
  }

  public ArrayList<UniWebViewDialog> getShowingWebViewDialogs()
  {
    return showingWebViewDialogs;
  }
}
