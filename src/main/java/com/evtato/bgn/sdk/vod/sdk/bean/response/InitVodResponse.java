package com.evtato.bgn.sdk.vod.sdk.bean.response;

/**
 * The video host's answer to initVod.
 */
public class InitVodResponse
{
  private final String playerSec;

  public InitVodResponse(String playerSec)
  {
    this.playerSec = playerSec;
  }

  /** What the player opens the movie with. */
  public String getPlayerSec()
  {
    return playerSec;
  }
}
