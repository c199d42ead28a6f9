/*
 * Stand-in for com.google.android.exoplayer2.ext.cast.CastPlayer (ExoPlayer's cast extension) and the
 * Cast receiver behind it. There is no Cast framework or Cast device here, so this is a plain object:
 * it records the media item it was asked to play and whether it was told to play it, and sends
 * nothing anywhere. With no device, a Cast session becomes available only through a test's own
 * call to makeSessionAvailable; nothing in the app calls it. Only the members FriskyMusicPlayer
 * uses; the real class is built from a CastContext, this one from a Context.
 */
package com.google.android.exoplayer2.ext.cast;

import android.content.Context;

import com.google.android.exoplayer2.MediaItem;

public final class CastPlayer {

    /**
     * The last media item handed over with setMediaItem, or null before the first one.
     */
    private MediaItem currentMediaItem;

    private boolean playWhenReady;

    private SessionAvailabilityListener sessionAvailabilityListener;

    public CastPlayer(Context context) {
    }

    /**
     * Replaces the item the receiver holds. Like the real player, this leaves playWhenReady as it was.
     */
    public void setMediaItem(MediaItem mediaItem) {
        currentMediaItem = mediaItem;
    }

    public void play() {
        playWhenReady = true;
    }

    public MediaItem getCurrentMediaItem() {
        return currentMediaItem;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setSessionAvailabilityListener(SessionAvailabilityListener listener) {
        sessionAvailabilityListener = listener;
    }

    /**
     * For tests only: a Cast session has become available, as when the user picks a Cast device.
     */
    public void makeSessionAvailable() {
        sessionAvailabilityListener.onCastSessionAvailable();
    }
}
