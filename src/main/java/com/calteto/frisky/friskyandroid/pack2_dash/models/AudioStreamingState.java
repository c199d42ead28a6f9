/*
 * Lists the four playback states an episode item can hold.
 */
package com.calteto.frisky.friskyandroid.pack2_dash.models;

public enum AudioStreamingState {
    PLAYING, STOPPED, BUFFERING,WAITING_FOR_URL

}
