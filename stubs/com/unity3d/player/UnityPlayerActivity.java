// Stand-in for the Unity engine's UnityPlayerActivity: the engine is not part of this project.
// It only sets a plain UnityPlayer view as the content, where the engine would render the game.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(new UnityPlayer(this));
  }
}
