// Stand-in for the PAC player library's OnVideoSizeChangedListener.
package pac.player;

public interface OnVideoSizeChangedListener
{
  void onVideoSizeChanged(PacPlayer player, int width, int height);
}
