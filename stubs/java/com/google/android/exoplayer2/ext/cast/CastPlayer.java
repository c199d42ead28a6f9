/*
 * Stand-in for com.google.android.exoplayer2.ext.cast.CastPlayer (ExoPlayer's cast extension) and the
 * Cast receiver behind it. There is no Cast framework or Cast device here, so this is a plain object:
 * it records the media item it was asked to play and whether it was told to play it, and sends
 * nothing anywhere. Only the members FriskyMusicPlayer uses; the real class is built from a
 * CastContext, this one from a Context.
 */
package com.google.android.exoplayer2.ext.cast;

import android.content.Context;

import com.google.android.exoplayer2.MediaItem;

public final class CastPlayer {

    private final Context context;

    /**
     * The last media item handed over with setMediaItem, or null before the first one.
     */
    private MediaItem currentMediaItem;

    private boolean playWhenReady;

    public CastPlayer(Context context) {
        this.context = context.getApplicationContext();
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
}
