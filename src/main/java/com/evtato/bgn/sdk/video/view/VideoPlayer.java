/*
 * Embeds the VOD player view in a full-screen frame layered over the Unity activity and relays the
 * player's events by name to a Unity object. Unity drives it in order: initVideoPlayer creates the
 * player view on the UI thread, and downloadVideoData starts VOD setup. initVodComplete then
 * stores the response that beginMovie needs, and movieDidReadyToPlay stores the duration that
 * seeks, thumbnails and progress fractions are computed from. Most listener callbacks send a
 * matching On... message to Unity. The activity's pause saves the playback position, and its
 * resume uses that position to resume or restart playback.
 */
package com.evtato.bgn.sdk.video.view;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evtato.bgn.sdk.R;
import com.evtato.bgn.sdk.activity.MainActivity;
import com.evtato.bgn.sdk.utils.VodLog;
import com.evtato.bgn.sdk.vod.bgnsdkvod.view.BgnSdkVodPlayerView;
import com.evtato.bgn.sdk.vod.bgnsdkvod.view.listener.BgnSdkVodListener;
import com.evtato.bgn.sdk.vod.sdk.bean.response.InitVodResponse;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;

import pac.player.PacPlayer;

public class VideoPlayer extends FrameLayout implements BgnSdkVodListener
{
  private static final int MILLISECOND = 1000;  // ミリ秒(1/1000秒)
  private static final int DECIMAL_60 = 60;     // 60進数　　　（1/60秒）

  private MainActivity m_activity;
        
  private BgnSdkVodPlayerView bgnSdkPlayerView;
    
  /**
   * Target GameObject name for every UnitySendMessage call; it is set only in initVideoPlayer.
   */
  private String m_unityObjectName;

  /**
   * Set by initVodComplete, and beginMovie reads its player seconds, so the response must arrive
   * before beginMovie is called.
   */
  private InitVodResponse m_initVodResponse;
  private int m_videoWidth;
  private int m_videoHeight;
  /**
   * Total length in milliseconds from movieDidReadyToPlay. It stays 0 until then, and all
   * conversions between a fraction and a position multiply or divide by it.
   */
  private int m_durationMsec;
  /**
   * Position captured in onPause. 0 counts as nothing saved, so onResume does nothing if playback
   * was paused right at the start.
   */
  private int playPosAtActivityPause;  

  private FrameLayout.LayoutParams m_portraitLayoutParam;

  public VideoPlayer(MainActivity activity)
  {
    super(activity);

    m_activity = activity;

    VodLog.d("PackPlayer Init");
    // Initializes the player library with a host name and the raw resource app before any player
    // view exists.
    PacPlayer.setInit(activity, "sp.video-host.example", R.raw.app);

    // Starts hidden and fills the whole content area; initVideoPlayer later makes it visible and
    // applies the margins.
    setVisibility(INVISIBLE);
    setFocusable(true);

    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    activity.addContentView(this, param);
    
  }    

  public void initVideoPlayer(final String unityObjectName, int left, int top, int right, int bottom)
  {        
    // The view field is assigned only inside the UI-thread task below, so this guard skips calls
    // made after that task has run.
    if (bgnSdkPlayerView == null)
    {
      VodLog.d("initVideoPlayer");

      m_videoWidth = 0;
      m_videoHeight = 0;
      m_durationMsec = 0;    // ミリ秒

      m_unityObjectName = unityObjectName;

      final int _left = left;
      final int _top = top;
      final int _right = right;
      final int _bottom = bottom;
      final VideoPlayer player = this;
      
      m_activity.runOnUiThread(new Runnable() 
      {
        public void run() 
        {    
          player.setVisibility(View.VISIBLE);       

          player.changeViewSize(_left, _top, _right, _bottom);       

          // Created and attached on the UI thread. init registers this object as the listener, so
          // the callbacks below arrive here.
          bgnSdkPlayerView = new BgnSdkVodPlayerView(m_activity);
          VodLog.d("bgnSdkPlayerView.init");
          bgnSdkPlayerView.init(player);

          // Layers the video surface above a regular SurfaceView behind it, such as the game's
          // rendering surface, while still keeping it below the window itself.
          bgnSdkPlayerView.setZOrderMediaOverlay(true);            
          player.addView(bgnSdkPlayerView);
        }
      });        
    }
  }

  public void downloadVideoData(final String contentsId,
      final String channelId,
      final String locationId,
      final String contPassword,
      final String rightsInfoId)
  {
    VodLog.d("downloadVideoData");
    // Does nothing until the player view exists; the outcome is reported later through
    // initVodComplete.
    if (bgnSdkPlayerView != null)
    {
      bgnSdkPlayerView.initVod(contentsId, channelId, locationId, contPassword, rightsInfoId);
    }        
  }

  public void beginMovie()
  {
    m_activity.runOnUiThread(new Runnable() 
    {
      public void run() 
      {
        if (bgnSdkPlayerView!=null) 
        {
          bgnSdkPlayerView.setVisibility(VISIBLE);
        }
      }
    });  

    // Runs on the calling thread, not the UI thread. It needs the player view and the response
    // stored by initVodComplete, and it starts from that response's player seconds.
    bgnSdkPlayerView.beginMovie(m_initVodResponse.getPlayerSec(), 0);        
  }

  public void destroyBgnSdkPlayerView()
  {
    if ( bgnSdkPlayerView != null )
    {
      final VideoPlayer player = this;

      // Removal and nulling happen later on the UI thread, so isCreatedView can still return true
      // right after this call. Once the field is null, initVideoPlayer can build a new view.
      m_activity.runOnUiThread(new Runnable() 
      {
        public void run() 
        {
          if (player != null)
          {
            player.removeView(bgnSdkPlayerView);
            bgnSdkPlayerView = null;

            player.setVisibility(View.GONE);
          }
        }
      });

    }
  }

  public void changeViewSize(int left, int top, int right, int bottom)
  {
    final int _left = left;
    final int _top = top;
    final int _right = right;
    final int _bottom = bottom;

    final VideoPlayer player = this;
    m_activity.runOnUiThread(new Runnable() 
    {
      public void run() 
      {
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Margins are in pixels from each edge of the parent. For example, 0, 100, 0, 200 keeps
        // the view full width, inset 100 px at the top and 200 px at the bottom.
        param.setMargins(_left, _top, _right, _bottom);

        player.setLayoutParams(param);
      }
    });
  }

  public int videoWidth()
  {
    return m_videoWidth;
  }

  public int videoHeight()
  {
    return m_videoHeight;
  }

  public int durationMsec()
  {
    return m_durationMsec;
  }

  public boolean isPlaying()
  {
    boolean ret = false;

    // Reports false whenever no player view exists.
    if (bgnSdkPlayerView != null)
    {
      ret = bgnSdkPlayerView.isPlaying();
    }

    return ret;
  }

  public void pause()
  {
    if ( bgnSdkPlayerView != null )
    {
      bgnSdkPlayerView.pause();
    }
  }

  public void restart()
  {
    if ( bgnSdkPlayerView != null )
    {
      bgnSdkPlayerView.resume();
    }
  }

  public boolean isCreatedView()
  {
    return ( bgnSdkPlayerView != null );
  }

  public byte[] getThumbnail(float percent)
  {
    byte[] bytes;
    // percent is a fraction of the duration: with 120000 ms and 0.25, the position is 30000 ms.
    // Before movieDidReadyToPlay the duration is 0, so every request asks for position 0.
    VodLog.d("getThumbnail");
    // 指定されたパーセントからミリ秒の設定
    int positionMsec = (int)( this.m_durationMsec * percent );

    // サムネイル画像の取得
    Bitmap bitmap = bgnSdkPlayerView.getThumbnail(positionMsec);

    // PNG is lossless, so the quality value of 100 is ignored. When no bitmap is returned, the
    // result is a one-byte array holding 0xFF rather than null, so callers always get a non-empty
    // array.
    if (bitmap != null) 
    {
      ByteArrayOutputStream bao = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
      bytes = bao.toByteArray();
    } 
    else 
    { //created defaultByte;
      bytes = new byte[1];
      bytes[0] = (byte)0xFF;
    }
    return bytes;
  }

  public void onStopProgressTracking(float percent)
  {
    VodLog.d(String.format("onStopTrackingTouch : %f", percent));

    // Same fraction-to-milliseconds conversion as getThumbnail: 0.5 of 90000 ms seeks to 45000 ms.
    int position = (int)( this.m_durationMsec * percent );
    bgnSdkPlayerView.seekTo(position);
  }

  private boolean isPortrait()
  {
    return false;
  }

  private String convertTimeString(int milliSeconds)
  {
    return "";
  }

  //==================================================================
  //  LifeCycle Activityライフサイクル系
  //==================================================================
  public void onResume() 
  {
    // Keeps the screen on while the activity is in front; onPause clears the flag.
    m_activity.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
    // Acts only when onPause saved a non-zero position and a view exists.
    if ( playPosAtActivityPause != 0 && bgnSdkPlayerView != null)
    {
      // If the view is enabled and paused, playback resumes and the saved position is cleared. If
      // it is already playing, the saved position is kept.
      if( bgnSdkPlayerView.isEnabled() ) 
      { 
        if( ! bgnSdkPlayerView.isPlaying() )
        {
          // 再生再開
          bgnSdkPlayerView.resume();
          playPosAtActivityPause = 0;
        }
      }
      else 
      {
        // If the view is disabled, playback restarts from the saved position and Unity is told the
        // key is disabled. onKeyDisable ignores its argument, so null is passed.
        bgnSdkPlayerView.foregroundStart( playPosAtActivityPause );
        onKeyDisable(null);
      }
    }
  }

  public void onPause() 
  {
    // The finally block logs the exit even if a player call throws.
    try
    {
      VodLog.d( "-->PlayerActivity#onPause()" );

      m_activity.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
      // 再生中なら再生を停止する
      if ( bgnSdkPlayerView != null
          && bgnSdkPlayerView.isPlaying()) 
      {
        bgnSdkPlayerView.pause();
      }
      // 再生位置を保持しておく
      if( bgnSdkPlayerView != null )
      {
        // Saved whether or not playback was already paused, so onResume can act on it.
        playPosAtActivityPause = bgnSdkPlayerView.getCurrentPosition();
        VodLog.d( "playPos:【" + playPosAtActivityPause + "】" );
      }
    }
    finally
    {
      VodLog.d( "<--PlayerActivity#onPause()" );
    }
  }

  public void onDestroy() 
  {
    try
    {
      VodLog.d( "-->PlayerActivity#onDestroy()" );
    }
    finally
    {
      VodLog.d( "<--PlayerActivity#onDestroy()" );
    }
  }

  public void onStop() 
  {
  }

  @Override
  public void onKeyDisable(PacPlayer player)
  {
    // The message goes to the object named in initVideoPlayer and carries an empty payload.
    UnityPlayer.UnitySendMessage(m_unityObjectName, "OnKeyDisable", "");		
  }

  @Override
  public void onKeyEnable(PacPlayer player)
  {
    VodLog.d("PacPlayer#onKeyEnable");
    UnityPlayer.UnitySendMessage(m_unityObjectName, "OnKeyEnable", "");
  }

  @Override
  public void onBufferingUpdate(PacPlayer player, int percent)
  {
  }

  @Override
  public void onVideoSizeChanged(PacPlayer player, int w, int h) 
  {
    VodLog.d("PacPlayer#onVideoSizeChanged w:【%d】 h:【%d】", w, h);
    // The Unity message carries no size, only the notice; the values stay available from
    // videoWidth and videoHeight.
    m_videoWidth = w;
    m_videoHeight = h;

    UnityPlayer.UnitySendMessage(m_unityObjectName, "OnVideoSizeChanged", "");
  }

  @Override
  public boolean onInfo(PacPlayer player, int what, int extra) 
  {
    return false;
  }

  @Override
  public void onBgnSdkReady(SurfaceHolder surfaceHolder) 
  {
    VodLog.d("OnBgnSdkReady");

    UnityPlayer.UnitySendMessage(m_unityObjectName, "OnBgnSdkReady", "");
  }

  @Override
  public void initVodComplete(InitVodResponse initVodResponse) 
  {
    VodLog.d("initVodComplete");

    // 保持
    m_initVodResponse = initVodResponse;

    UnityPlayer.UnitySendMessage(m_unityObjectName, "OnInitVodComplete", "");
  }

  @Override
  public void movieDidReadyToPlay(int durationMsec)
  {
    VodLog.d("movieDidReadyToPlay durationMsec:【%d】", durationMsec);

    // 再生時間を保持
    this.m_durationMsec = durationMsec;

    // The duration is sent as a decimal integer string, for example 125000.
    UnityPlayer.UnitySendMessage(m_unityObjectName, "OnMovieDidReadyToPlay", String.format("%d",durationMsec));
  }

  @Override
  public void movieDidPlayBegin() 
  {
    VodLog.d("movieDidPlayBegin");
  }

  @Override
  public void movieDidPlayEnd() 
  {
    UnityPlayer.UnitySendMessage(m_unityObjectName, "OnMovieDidPlayEnd", "");
  }

  @Override
  public void movieDidChangePos(int positionMsec) 
  {
    // The position is sent as a fraction of the duration, formatted with %f: 30000 of 120000 ms
    // gives 0.250000. While the duration is still 0, the float division yields NaN or Infinity
    // instead of throwing.
    float currentPositionPercent = positionMsec / (float)m_durationMsec;
    UnityPlayer.UnitySendMessage(m_unityObjectName, "OnMovieDidChangePos", String.format("%f", currentPositionPercent));

    VodLog.d("movieDidChangePos positionMsec:【%d】", positionMsec);
  }

  @Override
  public void movieDidResume() 
  {
    VodLog.d("movieDidResume");
    UnityPlayer.UnitySendMessage(m_unityObjectName, "OnMovieDidResume", "");
  }

  @Override
  public void movieDidPause() 
  {
    VodLog.d("movieDidPause");
    UnityPlayer.UnitySendMessage(m_unityObjectName, "OnMovieDidPause", "");
  }

  @Override
  public void movieDidSeekComplete(int positionMsec) 
  {
    VodLog.d("movieDidSeekComplete");
    UnityPlayer.UnitySendMessage(m_unityObjectName, "OnMovieDidSeekComplete", "");
  }

  @Override
  public void thumbnailDidFound() 
  {
  }

  @Override
  public void thumbnailDidNotFound() 
  {
  }

  @Override
  public void thumbnailDidNotFoundPartOf() 
  {
  }

  @Override
  public void captionShouldShow(String text) 
  {
  }

  @Override
  public void captionShouldHide() 
  {
  }

  @Override
  public void playerDidError(String errorMessage) {

    VodLog.d("playerDidError reason:【" + errorMessage + "】");
    // Forwards the raw error text as the message payload.
    UnityPlayer.UnitySendMessage(m_unityObjectName, "OnPlayerDidError", errorMessage);
  }

  @Override
  public void playerDidStopByPutvlError(int putvlNum) 
  {
    VodLog.d("playerDidStopByPutvlError count:【" + putvlNum + "】");
    // The count is passed to Unity as a decimal string, as are the buffering percentages below.
    UnityPlayer.UnitySendMessage(m_unityObjectName, "OnPlayerDidStopByPutvlError", Integer.toString(putvlNum));
  }


  @Override
  public void playerDidBufferingBegin(int percent)
  {
    VodLog.d("playerDidBufferingBegin percent:【" + percent + "】");
    UnityPlayer.UnitySendMessage(m_unityObjectName, "OnPlayerDidBufferingBegin", Integer.toString(percent));
  }

  @Override
  public void playerDidBufferingEnd(int percent) 
  {
    VodLog.d("playerDidBufferingEnd percent:【" + percent + "】");
    UnityPlayer.UnitySendMessage(m_unityObjectName, "OnPlayerDidBufferingEnd", Integer.toString(percent));
  }
}
