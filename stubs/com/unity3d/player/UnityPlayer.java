// Stand-in for the Unity engine's UnityPlayer: a plain view, and UnitySendMessage logs each message
// to the game as object.method(message) under the tag "Unity" instead of delivering it to a script.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class UnityPlayer extends View
{
  public UnityPlayer(Context context)
  {
    super(context);
  }

  public static void UnitySendMessage(String objectName, String methodName, String message)
  {
    Log.i("Unity", objectName + "." + methodName + "(" + message + ")");
  }
}
