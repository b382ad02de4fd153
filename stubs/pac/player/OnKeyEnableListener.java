// Stand-in for the PAC player library's OnKeyEnableListener.
package pac.player;

public interface OnKeyEnableListener
{
  void onKeyEnable(PacPlayer player);
  void onKeyDisable(PacPlayer player);
}
