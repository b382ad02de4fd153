/*
 * Plays one VOD movie on this SurfaceView and reports its progress. initVod fetches the content's
 * playerSec from the video host on a worker thread and posts the result through the main-looper
 * Handler. beginMovie drops any old player, builds a PacPlayer with this view as every callback,
 * and prepares it asynchronously; onPrepared then seeks to the start position, starts playback and
 * begins the position ticker. The surface callbacks attach the display when the surface arrives
 * after the player, and tear the player down when it goes. m_playerSec outlives each player, so
 * foregroundStart and getThumbnail can reopen the same source.
 */
package com.evtato.bgn.sdk.vod.bgnsdkvod.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evtato.bgn.sdk.utils.VodLog;
import com.evtato.bgn.sdk.vod.bgnsdkvod.view.listener.BgnSdkVodListener;
import com.evtato.bgn.sdk.vod.sdk.bean.response.InitVodResponse;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import pac.player.PacPlayer;

/**
 * The VOD SDK's player view: asks the video host for a content and plays it with a PacPlayer on
 * this surface, reporting every event to its BgnSdkVodListener on the UI thread.
 */
public class BgnSdkVodPlayerView extends SurfaceView implements SurfaceHolder.Callback,
    MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
    MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnSeekCompleteListener
{
  /**
   * The delay before the first tick after a start or resume, and between later ticks.
   */
  private static final int CHANGE_POS_INTERVAL_MSEC = 1000;

  /**
   * Bound to the main looper, so runnables posted from initVod's worker thread run on the UI
   * thread; it also schedules the position ticker.
   */
  private final Handler m_handler = new Handler(Looper.getMainLooper());
  private BgnSdkVodListener m_listener;
  private PacPlayer m_player;
  /**
   * The last data source given to beginMovie; release does not clear it, so foregroundStart and
   * getThumbnail still find it after the player is gone.
   */
  private String m_playerSec;
  /**
   * Read in onPrepared: a value of 0 or less starts from the beginning without seeking.
   */
  private int m_startMsec;
  /**
   * The latest percent from onBufferingUpdate, reset to 0 for each movie and reported with
   * buffering begin and end.
   */
  private int m_bufferingPercent;

  // Reports the position about once a second while the movie plays.
  private final Runnable m_changePos = new Runnable()
  {
    public void run()
    {
      // The chain ends by itself at the first tick that finds no player or a stopped one, so pause
      // and completion need not cancel it.
      if (m_player != null && m_player.isPlaying())
      {
        m_listener.movieDidChangePos(m_player.getCurrentPosition());
        // Starting at 0, positions of about 1000, 2000 and 3000 ms are reported while playback
        // runs.
        m_handler.postDelayed(this, CHANGE_POS_INTERVAL_MSEC);
      }
    }
  };

  public BgnSdkVodPlayerView(Context context)
  {
    super(context);
  }

  /**
   * Every callback below calls m_listener, so init has to run before the surface or the player can
   * report anything.
   */
  public void init(BgnSdkVodListener listener)
  {
    m_listener = listener;
    getHolder().addCallback(this);
  }

  /**
   * Asks the video host for the content off the UI thread; the answer or the reason it failed comes
   * back to the listener on the UI thread.
   */
  public void initVod(final String contentsId, final String channelId, final String locationId,
      final String contPassword, final String rightsInfoId)
  {
    // Android does not allow network calls on the main thread, so the request runs on its own
    // thread.
    new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          // Each value is URL-encoded as UTF-8, so "ch 1" becomes "ch+1" and "loc&1" becomes
          // "loc%261"; an & inside a value cannot split the query.
          URL url = new URL("http://" + PacPlayer.getHost() + "/initVod?contentsId=" + encode(contentsId)
              + "&channelId=" + encode(channelId) + "&locationId=" + encode(locationId)
              + "&contPassword=" + encode(contPassword) + "&rightsInfoId=" + encode(rightsInfoId));
          HttpURLConnection connection = (HttpURLConnection) url.openConnection();
          // Sends the request and blocks until the status line arrives.
          int status = connection.getResponseCode();
          if (status == HttpURLConnection.HTTP_OK)
          {
            // Only playerSec is taken from the JSON body; if that key is missing, the
            // JSONException falls to the catch below.
            JSONObject json = new JSONObject(read(connection.getInputStream()));
            final InitVodResponse response = new InitVodResponse(json.getString("playerSec"));
            m_handler.post(new Runnable()
            {
              public void run()
              {
                m_listener.initVodComplete(response);
              }
            });
          }
          else
          {
            // For example, a 403 whose body is "wrong password" gives "initVod 403 wrong
            // password"; with no error stream, read gives "" and the reason ends after the status.
            postError("initVod " + status + " " + read(connection.getErrorStream()));
          }
        }
        catch (Exception e)
        {
          // Any failure (a bad URL, an I/O error, a JSON error, or a null value passed to encode)
          // is reported as "initVod " plus the exception's text.
          postError("initVod " + e);
        }
      }
    }).start();
  }

  /**
   * Opens playerSec with a new player on this surface and plays it from startMsec.
   */
  public void beginMovie(String playerSec, int startMsec)
  {
    VodLog.d("beginMovie startMsec:【%d】", startMsec);
    // The old player and any pending tick go first, so at most one player exists and
    // foregroundStart can reopen over a live one.
    release();
    m_playerSec = playerSec;
    m_startMsec = startMsec;
    // Keeps the previous movie's percent out of this movie's first buffering report.
    m_bufferingPercent = 0;
    m_player = new PacPlayer();
    m_player.setOnPreparedListener(this);
    m_player.setOnCompletionListener(this);
    m_player.setOnErrorListener(this);
    m_player.setOnInfoListener(this);
    m_player.setOnBufferingUpdateListener(this);
    m_player.setOnVideoSizeChangedListener(this);
    m_player.setOnSeekCompleteListener(this);
    try
    {
      // Before surfaceCreated there is no valid surface; the display is then attached in
      // surfaceCreated instead.
      if (getHolder().getSurface() != null && getHolder().getSurface().isValid())
      {
        m_player.setDisplay(getHolder());
      }
      m_player.setDataSource(playerSec);
      // Returns at once; playback starts only in onPrepared.
      m_player.prepareAsync();
    }
    catch (Exception e)
    {
      // For example, an unknown source makes setDataSource throw, which leaves m_player null and
      // isPlaying false; this error reaches the listener directly on the calling thread, not
      // through the handler.
      release();
      m_listener.playerDidError(e.toString());
    }
  }

  /** Plays the last movie again from ms. */
  public void foregroundStart(int ms)
  {
    // A whole new player is built, so the position comes only from ms and not from the released
    // player.
    beginMovie(m_playerSec, ms);
  }

  public void pause()
  {
    if (m_player != null)
    {
      // The ticker is left pending; its isPlaying check ends the chain at the next tick.
      m_player.pause();
      m_listener.movieDidPause();
    }
  }

  public void resume()
  {
    if (m_player != null)
    {
      m_player.start();
      m_listener.movieDidResume();
      // startChangePos removes any pending tick first, so resuming twice does not start two
      // chains.
      startChangePos();
    }
  }

  public boolean isPlaying()
  {
    return m_player != null && m_player.isPlaying();
  }

  public int getCurrentPosition()
  {
    // Gives 0 after release, for instance once surfaceDestroyed has run.
    return m_player == null ? 0 : m_player.getCurrentPosition();
  }

  public void seekTo(int ms)
  {
    if (m_player != null)
    {
      // The arrival at the new position is reported later, through onSeekComplete.
      m_player.seekTo(ms);
    }
  }

  /** The movie's frame at ms, or null where there is none. */
  public Bitmap getThumbnail(int ms)
  {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try
    {
      retriever.setDataSource(m_playerSec);
      // getFrameAtTime takes microseconds: 30000 ms becomes 30,000,000. The long multiply avoids
      // int overflow past 2,147,483 ms (about 35.8 minutes).
      return retriever.getFrameAtTime(ms * 1000L);
    }
    catch (RuntimeException e)
    {
      // A RuntimeException, such as an IllegalArgumentException from a source setDataSource
      // rejects, becomes a null bitmap.
      VodLog.w("getThumbnail: %s", e);
      return null;
    }
    finally
    {
      // A failure in release is only logged, so it cannot replace the bitmap being returned.
      try
      {
        retriever.release();
      }
      catch (Exception e)
      {
        VodLog.w("release: %s", e);
      }
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder)
  {
    // Covers a player created by beginMovie before the surface existed.
    if (m_player != null)
    {
      m_player.setDisplay(holder);
    }
    m_listener.onBgnSdkReady(holder);
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder)
  {
    // The player and its position are gone after this; the view stays disabled until the next
    // onPrepared.
    release();
    setEnabled(false);
  }

  @Override
  public void onPrepared(MediaPlayer mp)
  {
    // Undoes the setEnabled(false) from surfaceDestroyed.
    setEnabled(true);
    m_listener.movieDidReadyToPlay(m_player.getDuration());
    m_listener.onKeyEnable(m_player);
    if (m_startMsec > 0)
    {
      // The seek is not awaited: start follows at once, and the seek's end is reported separately
      // through onSeekComplete.
      m_player.seekTo(m_startMsec);
    }
    m_player.start();
    m_listener.movieDidPlayBegin();
    startChangePos();
  }

  @Override
  public void onCompletion(MediaPlayer mp)
  {
    // Cancels the pending tick right away instead of waiting for the ticker to find playback
    // stopped.
    m_handler.removeCallbacks(m_changePos);
    m_listener.movieDidPlayEnd();
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra)
  {
    m_listener.playerDidError("MediaPlayer error " + what + " " + extra);
    // Returning true marks the error as handled, so MediaPlayer does not go on to call
    // onCompletion.
    return true;
  }

  @Override
  public boolean onInfo(MediaPlayer mp, int what, int extra)
  {
    // Buffering start and end are handled here with the last stored percent; every other info code
    // goes to the listener, whose answer is returned.
    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
    {
      m_listener.playerDidBufferingBegin(m_bufferingPercent);
      return true;
    }
    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
    {
      m_listener.playerDidBufferingEnd(m_bufferingPercent);
      return true;
    }
    return m_listener.onInfo(m_player, what, extra);
  }

  @Override
  public void onBufferingUpdate(MediaPlayer mp, int percent)
  {
    m_bufferingPercent = percent;
    // The listener gets m_player rather than mp, so callers that pass a null mp still hand over
    // the live player.
    m_listener.onBufferingUpdate(m_player, percent);
  }

  @Override
  public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
  {
    m_listener.onVideoSizeChanged(m_player, width, height);
  }

  @Override
  public void onSeekComplete(MediaPlayer mp)
  {
    // Reports the position reached after the seek.
    m_listener.movieDidSeekComplete(m_player.getCurrentPosition());
  }

  private void startChangePos()
  {
    // Removing before posting keeps at most one tick pending.
    m_handler.removeCallbacks(m_changePos);
    m_handler.postDelayed(m_changePos, CHANGE_POS_INTERVAL_MSEC);
  }

  private void release()
  {
    // The tick is cancelled and m_player is nulled, so a second call finds nothing left to
    // release.
    m_handler.removeCallbacks(m_changePos);
    if (m_player != null)
    {
      m_player.release();
      m_player = null;
    }
  }

  private void postError(final String reason)
  {
    // Logged on the worker thread; the listener call is posted to the UI thread.
    VodLog.e("playerDidError: %s", reason);
    m_handler.post(new Runnable()
    {
      public void run()
      {
        m_listener.playerDidError(reason);
      }
    });
  }

  private static String encode(String value) throws Exception
  {
    // A null value makes URLEncoder throw, and initVod's catch reports it.
    return URLEncoder.encode(value, "UTF-8");
  }

  private static String read(InputStream in)
  {
    if (in == null)
    {
      // getErrorStream can return null when there is no error body.
      return "";
    }
    // The "\A" delimiter matches only at the start of input, so next() returns the whole stream as
    // one token; an empty stream has no token and gives "".
    Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
    return scanner.hasNext() ? scanner.next() : "";
  }
}
