package com.evtato.bgn.sdk.vod.bgnsdkvod.view.listener;

import android.view.SurfaceHolder;

import com.evtato.bgn.sdk.vod.sdk.bean.response.InitVodResponse;

import pac.player.OnBufferingUpdateListener;
import pac.player.OnInfoListener;
import pac.player.OnKeyEnableListener;
import pac.player.OnVideoSizeChangedListener;

/**
 * Listener for VOD player events.
 */
public interface BgnSdkVodListener extends OnBufferingUpdateListener, OnInfoListener, OnVideoSizeChangedListener, OnKeyEnableListener {

    /** BgnSdk is ready, when surface created and initialized. */
    void onBgnSdkReady(SurfaceHolder surfaceHolder);

    /** Generate event when buffering begin. */
    void playerDidBufferingBegin(int percentMediaBufferingProgress);

    /** Generate event when buffering ended. */
    void playerDidBufferingEnd(int percentMediaBufferingProgress);

    /** Generate event when play is started. */
    void movieDidPlayBegin();

    /** Generate event when play is paused. */
    void movieDidPause();

    /** Generate event when play is resumed. */
    void movieDidResume();

    /** Generate event when playback was ended. */
    void movieDidPlayEnd();

    /** Generate event when playback has position changed. */
    void movieDidChangePos(int ms);

    /** Generate event when a seek has completed. */
    void movieDidSeekComplete(int positionMsec);

    /** Generate event when media player ready to play, since it is loaded. */
    void movieDidReadyToPlay(int duration);

    /** Occurred when media returns an error, can be displayed to user. */
    void playerDidError(String errorMessage);

    /** Occurred when player is stopped by putvl, can be displayed to user. */
    void playerDidStopByPutvlError(int putvlNum);

    /** Occurred when need to display caption. */
    void captionShouldShow(String captionText);

    /** Occurred when need to hide caption. */
    void captionShouldHide();

    /** Occurred when thumbnail available. */
    void thumbnailDidFound();

    /** Occurred when thumbnail not available. */
    void thumbnailDidNotFound();

    /** Occurred when thumbnail not available in part of duration. */
    void thumbnailDidNotFoundPartOf();

    /** Occurred when VOD initialization has completed. */
    void initVodComplete(InitVodResponse initVodResponse);
}
