/*
 * The methods fall into four groups: showing, hiding, toggling, enabling or disabling the
 * controls; turning swipe gestures on or off, optionally for a given Window; playback set-up
 * (start position, autoplay, hiding controls on play, bottom progress bar); and seeking and
 * volume.
 */
package com.draralin.pureplayer.player;

import android.view.Window;

/**
 * What a video player screen offers its controls and gestures.
 */
public interface IUserMethods {
    void toggleControls();

    void showControls();

    void hideControls();

    void enableControls();

    void disableControls();

    void enableSwipeGestures();

    void enableSwipeGestures(Window window);

    void disableSwipeGestures();

    void setInitialPosition(int i);

    void setAutoPlay(boolean b);

    void seekTo(int i);

    void setVolume(float v, float v1);

    void setHideControlsOnPlay(boolean b);

    void setBottomProgressBarVisibility(boolean b);
}
