/*
 * Tests VideoPlayer and MainActivity against a VideoHost on the loopback address, serving a
 * temporary catalog. Robolectric's media shadows give the movie its duration and frames. setUp
 * writes two contents, starts the host and builds the activity. The helpers run in order: open
 * points PacPlayer at the local host and creates the surface, load requests a content and waits
 * for the reply, and play runs both and then begins the movie. Assertions read the Unity messages;
 * tearDown undoes the process-wide state, namely the pac.host property and the shared dialog list.
 */
package com.evtato.bgn.sdk.video.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;

import com.evtato.bgn.sdk.activity.MainActivity;
import com.evtato.bgn.sdk.vod.bgnsdkvod.view.BgnSdkVodPlayerView;
import com.onevcat.uniwebview.UniWebViewDialog;
import com.onevcat.uniwebview.UniWebViewManager;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pac.player.PacPlayer;
import videohost.VideoHost;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest
{
  /**
   * Both the playerSec the host returns for c1 and the only data source the media shadow knows.
   */
  private static final String MOVIE = "/movies/c1.mp4";
  /**
   * In milliseconds; the fractions in messages are taken against it, e.g. 1000 / 120000.
   */
  private static final int DURATION = 120000;

  @Rule
  public TemporaryFolder catalog = new TemporaryFolder();

  private HttpServer host;
  private ActivityController<MainActivity> controller;
  private MainActivity activity;
  private VideoPlayer player;

  @Before
  public void setUp() throws Exception
  {
    // c1 needs the password "secret"; c2 has an empty password and a movie the shadow does not
    // know, so beginning it fails.
    Files.writeString(catalog.newFile("c1.properties").toPath(), "contPassword=secret\nmovie=" + MOVIE + "\n");
    Files.writeString(catalog.newFile("c2.properties").toPath(), "contPassword=\nmovie=/movies/unknown.mp4\n");
    // Port 0 lets the system choose a free port, which open reads back.
    host = VideoHost.start(catalog.getRoot(), 0);
    // Only MOVIE gets media info here; /movies/unknown.mp4 has none.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MOVIE), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    player = activity.m_videoPlayer;
  }

  @After
  public void tearDown()
  {
    host.stop(0);
    // PacPlayer.getHost prefers this property, so leaving it set would redirect later tests.
    System.clearProperty("pac.host");
    // The manager is a process-wide singleton, so dialogs added here would otherwise carry into
    // the next test.
    UniWebViewManager.Instance().getShowingWebViewDialogs().clear();
  }

  private List<String> messages()
  {
    List<String> messages = new ArrayList<String>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
    {
      messages.add(item.msg);
    }
    return messages;
  }

  private BgnSdkVodPlayerView open()
  {
    System.setProperty("pac.host", "127.0.0.1:" + host.getAddress().getPort());
    player.initVideoPlayer("Game", 0, 0, 0, 0);
    BgnSdkVodPlayerView view = (BgnSdkVodPlayerView) player.getChildAt(0);
    SurfaceHolder holder = view.getHolder();
    // No surface is created on its own here, so surfaceCreated is fired by hand on each callback.
    for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
    {
      callback.surfaceCreated(holder);
    }
    return view;
  }

  private String load(String contentsId, String contPassword) throws InterruptedException
  {
    // Waits until the message count grows past its earlier value (up to about 5 s of polling),
    // then returns the newest message.
    int before = messages().size();
    // The space in "ch 1" and the & in "loc&1" go through URL encoding; the host checks only
    // contentsId and contPassword.
    player.downloadVideoData(contentsId, "ch 1", "loc&1", contPassword, "r1");
    for (int i = 0; i < 500 && messages().size() == before; i++)
    {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return messages().get(messages().size() - 1);
  }

  private BgnSdkVodPlayerView play() throws InterruptedException
  {
    BgnSdkVodPlayerView view = open();
    load("c1", "secret");
    player.beginMovie();
    // Idling lets the asynchronous prepare finish, so onPrepared starts playback and sends its
    // messages.
    shadowOf(Looper.getMainLooper()).idle();
    return view;
  }

  private static String fraction(float value)
  {
    // %f prints six decimals, so 1000f / 120000 gives "0.008333".
    return String.format("%f", value);
  }

  @Test
  public void startShowsUnityWithTheInvisiblePlayerOverIt()
  {
    ViewGroup content = activity.findViewById(android.R.id.content);
    assertSame(activity, MainActivity.m_currentActivity);
    assertTrue(content.getChildAt(0) instanceof UnityPlayer);
    assertSame(player, content.getChildAt(1));
    assertEquals(View.INVISIBLE, player.getVisibility());
    assertEquals("sp.video-host.example", PacPlayer.getHost());
    assertNotNull(CookieSyncManager.getInstance());
  }

  @Test
  public void pauseAndResumeFollowTheActivity() throws Exception
  {
    play();
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    controller.pause();
    assertFalse(player.isPlaying());
    // The mask keeps only the keep-screen-on bit, which is 0 while paused.
    assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    controller.resume();
    assertTrue(player.isPlaying());
    assertTrue(messages().contains("Game.OnMovieDidResume()"));
    assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
        activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  @Test
  public void webViewsGoToTheBackgroundAndComeBack200msAfterResume()
  {
    ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    UniWebViewDialog dialog = new UniWebViewDialog(activity);
    dialog.show();
    UniWebViewManager.Instance().getShowingWebViewDialogs().add(dialog);
    controller.pause();
    assertFalse(dialog.isShowing());
    // Pausing the activity also puts the dialog into immersive sticky mode.
    assertTrue((dialog.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
    controller.resume();
    assertFalse(dialog.isShowing());
    // After resume the dialog stays hidden for 199 ms and shows at 200 ms.
    ShadowLooper.idleMainLooper(199, TimeUnit.MILLISECONDS);
    assertFalse(dialog.isShowing());
    ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
    assertTrue(dialog.isShowing());
  }

  @Test
  public void initVideoPlayerShowsTheFrameAndReportsTheSurface()
  {
    open();
    assertTrue(player.isCreatedView());
    assertEquals(View.VISIBLE, player.getVisibility());
    assertTrue(messages().contains("Game.OnBgnSdkReady()"));
  }

  @Test
  public void changeViewSizeSetsTheMargins()
  {
    player.changeViewSize(10, 20, 30, 40);
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) player.getLayoutParams();
    assertEquals(10, params.leftMargin);
    assertEquals(20, params.topMargin);
    assertEquals(30, params.rightMargin);
    assertEquals(40, params.bottomMargin);
  }

  @Test
  public void downloadVideoDataAsksTheHost() throws Exception
  {
    open();
    assertEquals("Game.OnInitVodComplete()", load("c1", "secret"));
    // A wrong password gives 403; an empty contentsId gives 404 because the file ".properties" is
    // not in the catalog.
    assertEquals("Game.OnPlayerDidError(initVod 403 wrong password)", load("c1", "wrong"));
    assertEquals("Game.OnPlayerDidError(initVod 404 unknown content)", load("", "secret"));
  }

  @Test
  public void beginMovieReportsReadyPositionAndEnd() throws Exception
  {
    play();
    assertEquals(DURATION, player.durationMsec());
    assertTrue(messages().contains("Game.OnMovieDidReadyToPlay(120000)"));
    assertTrue(messages().contains("Game.OnKeyEnable()"));
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    // After one second the position 1000 ms is reported as the fraction 1000 / 120000, printed as
    // "0.008333".
    assertTrue(messages().contains("Game.OnMovieDidChangePos(" + fraction(1000f / DURATION) + ")"));
    // Idling for the whole duration runs playback to completion.
    ShadowLooper.idleMainLooper(DURATION, TimeUnit.MILLISECONDS);
    assertTrue(messages().contains("Game.OnMovieDidPlayEnd()"));
  }

  @Test
  public void playerErrorsReachUnity() throws Exception
  {
    BgnSdkVodPlayerView view = play();
    // Called directly with MEDIA_ERROR_UNKNOWN (1) and extra -1004, so the message reads
    // "MediaPlayer error 1 -1004".
    view.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004);
    assertTrue(messages().contains("Game.OnPlayerDidError(MediaPlayer error 1 -1004)"));
    load("c2", "");
    // c2's movie has no media info, so setDataSource throws, the new player is released and
    // nothing plays.
    player.beginMovie();
    assertTrue(messages().get(messages().size() - 1).startsWith("Game.OnPlayerDidError(java.lang.IllegalArgumentException"));
    assertFalse(player.isPlaying());
  }

  @Test
  public void pauseAndRestart() throws Exception
  {
    play();
    player.pause();
    assertFalse(player.isPlaying());
    assertTrue(messages().contains("Game.OnMovieDidPause()"));
    player.restart();
    assertTrue(player.isPlaying());
    assertTrue(messages().contains("Game.OnMovieDidResume()"));
  }

  @Test
  public void seekMovesToTheFraction() throws Exception
  {
    BgnSdkVodPlayerView view = play();
    // Half of 120000 ms: the player should sit at 60000 afterwards.
    player.onStopProgressTracking(0.5f);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(DURATION / 2, view.getCurrentPosition());
    assertTrue(messages().contains("Game.OnMovieDidSeekComplete()"));
  }

  @Test
  public void thumbnailIsAPngOrTheNoFrameByte() throws Exception
  {
    // 30,000,000 µs is 30 s, which is 0.25 × 120000 ms; 0.5 asks for 60 s, where no frame was
    // added.
    ShadowMediaMetadataRetriever.addFrame(MOVIE, 30000000L, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
    play();
    byte[] png = player.getThumbnail(0.25f);
    // A PNG file starts with a fixed signature whose bytes 1 to 3 are 'P', 'N', 'G'.
    assertEquals('P', png[1]);
    assertEquals('N', png[2]);
    assertEquals('G', png[3]);
    // With no frame, getThumbnail gives the single byte the test name calls the no-frame byte.
    assertArrayEquals(new byte[] { (byte) 0xFF }, player.getThumbnail(0.5f));
  }

  @Test
  public void videoSizeAndBufferingReachUnity() throws Exception
  {
    BgnSdkVodPlayerView view = play();
    view.onVideoSizeChanged(null, 640, 360);
    assertEquals(640, player.videoWidth());
    assertEquals(360, player.videoHeight());
    assertTrue(messages().contains("Game.OnVideoSizeChanged()"));
    // Buffering start is reported with 40, the percent at that moment, and the end with 90, so
    // each report uses the latest update.
    view.onBufferingUpdate(null, 40);
    view.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
    view.onBufferingUpdate(null, 90);
    view.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
    assertTrue(messages().contains("Game.OnPlayerDidBufferingBegin(40)"));
    assertTrue(messages().contains("Game.OnPlayerDidBufferingEnd(90)"));
  }

  @Test
  public void backFromTheBackgroundPlaysFromTheSavedPosition() throws Exception
  {
    BgnSdkVodPlayerView view = play();
    ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    controller.pause();
    // The position is saved while paused, before the surface is torn down.
    int saved = view.getCurrentPosition();
    controller.stop();
    // Fired by hand: releasing the player here leaves the view disabled and nothing playing.
    view.surfaceDestroyed(view.getHolder());
    assertFalse(view.isEnabled());
    assertFalse(player.isPlaying());
    // After restart and resume the movie should play again from the saved position of at least
    // 5000 ms.
    controller.restart().resume();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(player.isPlaying());
    assertEquals(saved, view.getCurrentPosition());
    assertTrue(saved >= 5000);
    assertTrue(messages().contains("Game.OnKeyDisable()"));
  }

  @Test
  public void destroyBgnSdkPlayerViewRemovesTheView()
  {
    open();
    // Destruction removes the player's child view and sets the frame to GONE.
    player.destroyBgnSdkPlayerView();
    assertFalse(player.isCreatedView());
    assertEquals(0, player.getChildCount());
    assertEquals(View.GONE, player.getVisibility());
  }
}
