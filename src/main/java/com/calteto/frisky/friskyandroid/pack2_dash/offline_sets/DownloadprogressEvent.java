/*
 * Carries one download status update for an episode on EventBus: the percentage, a message text,
 * and whether the download is still running.
 */
package com.calteto.frisky.friskyandroid.pack2_dash.offline_sets;

public class DownloadprogressEvent {
    public int progress = 0;
    public String episodeId;
    public String progressMsg;
    public boolean isDownLoadInProgress = false;

    public DownloadprogressEvent(int progress, String episodeId, String progressMsg, boolean isDownLoadInProgress) {
        this.progress = progress;
        this.episodeId = episodeId;
        this.progressMsg = progressMsg;
        this.isDownLoadInProgress = isDownLoadInProgress;
    }
}
