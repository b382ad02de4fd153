/*
 * Drives the game's full VideoPlayer flow under Robolectric and prints each message logged under
 * "Unity". It builds MainActivity, shows and registers a web view dialog, gives every media source
 * a fake duration, creates the player view and fires its surfaceCreated by hand. It then asks the
 * host for the content named by system properties. Only if the second Unity message is the init
 * completion does it run playback, pause, restart, seek, thumbnail, resize, an activity pause and
 * resume, and destruction.
 */
package com.evtato.bgn.sdk.video.view;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evtato.bgn.sdk.activity.MainActivity;
import com.onevcat.uniwebview.UniWebViewDialog;
import com.onevcat.uniwebview.UniWebViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

/**
 * The start: Android, the surface and the decoder's duration are played here, the game's calls on
 * VideoPlayer are made as the game would make them, and every message that reaches Unity is printed.
 * Not a test: the README's start command runs it after starting the video host replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
  private static String id(String name)
  {
    // Reads the system property "example.<name>"; when it is unset the value is "".
    return System.getProperty("example." + name, "");
  }

  @Test
  public void run() throws InterruptedException
  {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = MainActivity.m_currentActivity;
    UniWebViewDialog dialog = new UniWebViewDialog(activity);
    dialog.show();
    UniWebViewManager.Instance().getShowingWebViewDialogs().add(dialog);
    // The duration comes from the example.duration property and defaults to 10000 ms; the provider
    // gives that duration to every data source.
    final int duration = Integer.getInteger("example.duration", 10000);
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(duration, 0));

    VideoPlayer player = activity.m_videoPlayer;
    player.initVideoPlayer("VideoPlayer", 0, 0, 0, 0);
    SurfaceView view = (SurfaceView) player.getChildAt(0);
    // The surface is not created on its own here, so surfaceCreated is called on every registered
    // callback.
    for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
    {
      callback.surfaceCreated(view.getHolder());
    }
    player.downloadVideoData(id("contentsId"), id("channelId"), id("locationId"), id("contPassword"), id("rightsInfoId"));
    // Polls for up to 500 × 10 ms, about 5 s, idling the main looper so the posted host result
    // runs; it stops as soon as two messages exist.
    for (int i = 0; i < 500 && ShadowLog.getLogsForTag("Unity").size() < 2; i++)
    {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    if (ShadowLog.getLogsForTag("Unity").get(1).msg.endsWith("OnInitVodComplete()"))
    {
      player.beginMovie();
      // Three seconds of looper time let position ticks be logged.
      ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
      player.pause();
      player.restart();
      player.onStopProgressTracking(0.5f);
      ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
      System.out.println("thumbnail at 0.5: " + player.getThumbnail(0.5f).length + " bytes");
      player.changeViewSize(0, 0, 100, 50);
      controller.pause().resume();
      // Idling for the whole duration lets playback reach its end before the view is destroyed.
      ShadowLooper.idleMainLooper(duration, TimeUnit.MILLISECONDS);
      player.destroyBgnSdkPlayerView();
    }
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
    {
      System.out.println(item.msg);
    }
  }
}
