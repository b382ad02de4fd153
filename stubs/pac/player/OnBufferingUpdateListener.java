// Stand-in for the PAC player library's OnBufferingUpdateListener.
package pac.player;

public interface OnBufferingUpdateListener
{
  void onBufferingUpdate(PacPlayer player, int percent);
}
