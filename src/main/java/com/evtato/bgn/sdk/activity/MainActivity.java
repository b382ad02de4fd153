/*
 * Runs the Unity activity that hosts the native video player and the web view dialogs shown over
 * the game. onCreate builds one VideoPlayer, and each later lifecycle step (resume, pause, stop,
 * destroy) is forwarded to it, so that player must exist before any of them run. Around pause and
 * resume, the activity also sends the showing web view dialogs to the background and brings them
 * back after a short delay. Cookie syncing is kept stopped.
 */
package com.evtato.bgn.sdk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.webkit.CookieSyncManager;

import com.evtato.bgn.sdk.utils.VodLog;
import com.evtato.bgn.sdk.video.view.VideoPlayer;
import com.onevcat.uniwebview.UniWebViewDialog;
import com.onevcat.uniwebview.UniWebViewManager;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;

public class MainActivity extends UnityPlayerActivity
{
    public VideoPlayer m_videoPlayer;
    /**
     * Static handle to the most recently created instance; it is set in onCreate and never
     * cleared.
     */
    public static MainActivity m_currentActivity;
    private final Handler m_handler = new Handler();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        VodLog.d("onCreate");
        super.onCreate(savedInstanceState);

        m_currentActivity = this;

        // Created after super.onCreate because the player's constructor adds itself to this
        // activity's content view.
        m_videoPlayer = new VideoPlayer(this);

        CookieSyncManager manager = CookieSyncManager.createInstance(this);
        if (manager != null)
        {
          manager.stopSync();
        }
    }
    
    @Override
    protected void onResume()
    {
      super.onResume();

      // Activityを再開した時にも、動画再生を再開する。
      m_videoPlayer.onResume();

      showAllWebViews(false);
      
      // Web views are sent to the background at once and brought back 200 ms later on this
      // thread's looper, unless the activity pauses first.
      m_handler.postDelayed(new Runnable() 
      {
          public void run() 
          {
              showAllWebViews(true);                    
          }
      }, 200);
      
    }

    @Override
    protected void onPause()
    {
      super.onPause();

      // Activityがポーズされた時、もし動画再生中だったら、動画再生を一時停止する。
      m_videoPlayer.onPause();
      
      // Cancels the pending 200 ms show task from onResume, so the dialogs are not brought forward
      // while paused.
      m_handler.removeCallbacksAndMessages(null);
      showAllWebViews(false);

      CookieSyncManager manager = CookieSyncManager.getInstance();
      if (manager != null)
      {
        manager.stopSync();
      }
    }

    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        m_videoPlayer.onDestroy();
    }
    
    @Override
    protected void onStop(){
        super.onStop();
        m_videoPlayer.onStop();
    }
    
    
    /**
     * Works on every currently showing dialog; both branches also hide the system UI.
     */
    private void showAllWebViews( boolean isView )  
    {
        final ArrayList<UniWebViewDialog> webviews = UniWebViewManager.Instance().getShowingWebViewDialogs();
        for (UniWebViewDialog webview : webviews) 
        {
            if (isView) 
            {
                webview.goForeGround();
                webview.HideSystemUI();
            } 
            else 
            {
                webview.goBackGround();
                webview.HideSystemUI();
            }
        }
      }
}
