// Stand-in for the PAC player library's OnInfoListener.
package pac.player;

public interface OnInfoListener
{
  boolean onInfo(PacPlayer player, int what, int extra);
}
