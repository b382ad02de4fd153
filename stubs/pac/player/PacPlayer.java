// Stand-in for the PAC player library's player: Android's MediaPlayer does the playing. setInit
// keeps the video host; the system property pac.host, where set, points it at another host.
package pac.player;

import android.content.Context;
import android.media.MediaPlayer;

public class PacPlayer extends MediaPlayer
{
  private static String host;

  public static void setInit(Context context, String videoHost, int resId)
  {
    host = videoHost;
  }

  public static String getHost()
  {
    return System.getProperty("pac.host", host);
  }
}
