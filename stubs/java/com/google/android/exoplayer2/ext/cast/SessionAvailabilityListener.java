/*
 * Stand-in for com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener (ExoPlayer's cast extension): how
 * the CastPlayer stand-in tells its owner that a Cast session has become available or has ended.
 */
package com.google.android.exoplayer2.ext.cast;

public interface SessionAvailabilityListener {

    void onCastSessionAvailable();

    void onCastSessionUnavailable();
}
