/*
 * Tracks one offline download at a time through a single shared instance.
 * getDownloadUrlAndSaveForOfflineUse asks the server for a playback URL, and on success
 * saveForOffline downloads the mp3 into the app's internal files directory. OfflineSetsManager is
 * given the file path at start and at success, and drops the set on failure. Every stage posts a
 * DownloadprogressEvent on EventBus and keeps the latest one in mDownloadprogressEvent, which the
 * check methods read. mOfflineSet, downloadId and the helper all refer to the most recent request,
 * so starting a second download replaces the state of the first.
 */
package com.calteto.frisky.friskyandroid.pack2_dash.offline_sets;

import android.content.Context;
import android.webkit.MimeTypeMap;

import com.coolerfall.download.DownloadCallback;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;
import com.coolerfall.download.OkHttpDownloader;
import com.coolerfall.download.Priority;
import com.calteto.frisky.friskyandroid.pack0_network.network.models.EpisodeValidUrlRes;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.EpisodePlayBackUrlRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.ApiResponse;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.MyJsonParser;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.NetworkingHelper;
import com.calteto.frisky.friskyandroid.pack2_dash.UrlResponse;
import com.calteto.frisky.friskyandroid.util.others.Logger;
import com.calteto.frisky.friskyandroid.util.others.UserSessionManager;
import com.calteto.frisky.friskyandroid.util.others.Utilities;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class FriskyDownloadManager {
    private static final String TAG = "FriskyDownloadManager"; //show logs for FriskyDownloadManager only.

    /**
     * These texts become DownloadprogressEvent.progressMsg; start, running and URL lookup share
     * one message, and failure and retry share another.
     */
    private static final String STATUS_FAILED = "Oops! Something went wrong";
    public static final String STATUS_LOOKING_URL = "Downloading...";
    private static final String STATUS_START = "Downloading...";
    private static final String STATUS_RUNNING = "Downloading...";
    private static final String STATUS_RETRY = "Oops! Something went wrong";
    public static final String STATUS_COMPLITE = "Saved in Offline Sets list";
    /**
     * Starts at -1 so that the first computed percentage, even 0, differs from it and is posted.
     */
    private int lastPercentUpdated = -1; // so that no repeating requests are passed.
    private int downloadProgress = 0;

    private static FriskyDownloadManager ourInstance = new FriskyDownloadManager();

    private OfflineSet mOfflineSet;

    // A fully configured DownLoader instance
    private DownloadManager manager;
    private DownloadRequest request;
    private String localUrlOfEpisode;
    /**
     * Stays 0 until the first download is queued; the cancel methods use it only once manager
     * exists.
     */
    private int downloadId; //will be used for cancelling the running download.

    private NetworkingHelper mNetworkingHelper;

    /**
     * The latest event posted; the cancel methods clear it to null, but the failure event they
     * then post replaces it at once.
     */
    private DownloadprogressEvent mDownloadprogressEvent;
    public DownloadprogressEvent getmDownloadprogressEvent() { return mDownloadprogressEvent; }

    /**
     * True only while the latest event belongs to this episode and is still marked running; after
     * success or cancel that flag is false.
     */
    public boolean checkIfThisEpisodesDownloadIsInProgress(String episodeId){
        if(mDownloadprogressEvent==null){
            return false;
        }
        if(mDownloadprogressEvent.episodeId.equals(episodeId) && mDownloadprogressEvent.isDownLoadInProgress){
            return true;
        }
        return false;
    }

    public boolean checkIfAnyEpisodesIsDownloadingnow(){

        return mDownloadprogressEvent !=null &&  mDownloadprogressEvent.isDownLoadInProgress;
    }

    public static FriskyDownloadManager getInstance() {
        if(ourInstance==null){
            ourInstance = new FriskyDownloadManager();
        }
        return ourInstance;
    }

    private FriskyDownloadManager() {
        // empty constructor
    }


    /**
     * Stops whichever stage is active, the URL request or the queued file download. The final
     * failure event reads mOfflineSet, so calling this before any download started throws inside
     * hitDownloadCanceledEvent, and that exception is only printed.
     */
    public void cancelCurrentRunningDownLoad() {
        if(mNetworkingHelper!=null){
            mNetworkingHelper.cancelCurrentRunningRequest();
        }
        //also cancel the DownLoader instances current task.. now
        try {

            if(manager!=null){
                manager.cancel(downloadId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mDownloadprogressEvent = null;
        try {
            hitDownloadCanceledEvent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels only when the given set has the same episode ID as the one last started; a different
     * or null set leaves the running download alone. If nothing was started yet, reading
     * mOfflineSet throws and the exception is printed.
     */
    public void cancelDownLoadForEpisode(OfflineSet objectToCancel){
        try{
            if(objectToCancel!=null && objectToCancel.episodeID.equals(mOfflineSet.episodeID)){
                if(mNetworkingHelper!=null){
                    mNetworkingHelper.cancelCurrentRunningRequest();
                }
                //also cancel the DownLoader instances current task.. now
                try {

                    if(manager!=null){
                        manager.cancel(downloadId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mDownloadprogressEvent = null;
                hitDownloadCanceledEvent();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * First stage. It records the set and posts a 0% running event at once, so a running event
     * exists during the URL lookup. It then builds a NetworkingHelper whose serverResponseFromApi
     * receives the playback-URL reply, and keeps the helper so the cancel methods can stop the
     * request.
     */
    void getDownloadUrlAndSaveForOfflineUse(final Context appContext, final OfflineSet cmgFriskyMusicItem) {

        mOfflineSet = cmgFriskyMusicItem;
        //show first progress.
        downloadProgress = 0;
        mDownloadprogressEvent = new DownloadprogressEvent(downloadProgress, mOfflineSet.episodeID, STATUS_START,true);
        EventBus.getDefault().post(mDownloadprogressEvent);
        String userToken = UserSessionManager.getInstance().getToken(appContext);
        //Create NetworkingHelper Object.
        mNetworkingHelper = new NetworkingHelper(new EpisodePlayBackUrlRequest(appContext, cmgFriskyMusicItem.episodeID, userToken, true)) {

            @Override
            public void serverResponseFromApi(ApiResponse apiResponse) {
                Logger.log(TAG, apiResponse.jsonResponse);

                // Three outcomes. A parsed reply with success moves on to saveForOffline. A parsed
                // reply without success, an unparsable reply, or a failed request each show a
                // toast and post the failure event.
                if (apiResponse.isSucess) {

                    try {
                        //if failed, hit an event.
                        //  - if failed 'show appropriate error message'.

                        EpisodeValidUrlRes res = MyJsonParser.parseClass(apiResponse.jsonResponse, EpisodeValidUrlRes.class);

                        if (res.getData().getSuccess()) {
                            //if success, start the download of the mp3 url.
                            saveForOffline(appContext, res.getData().getMp3Url().getPath(), FriskyDownloadManager.this.mOfflineSet);
                        } else {
                            //show appropriate message using the error from the response.
                            Utilities.showToast(appContext, res.getData().getError());
                            hitDownloadCanceledEvent();
                        }
                    } catch (Exception e) {
                        // When the reply does not parse into EpisodeValidUrlRes, it is parsed
                        // again as UrlResponse and its data text is shown; without that text, a
                        // fixed message is shown.
                        e.printStackTrace();
                        Logger.logError(e.getMessage());
                        UrlResponse res = MyJsonParser.parseClass(apiResponse.jsonResponse, UrlResponse.class);
                        if(res!=null && res.data!=null){
                            Utilities.showToast(appContext, res.data);
                        }else{
                            Utilities.showToast(appContext, "User has not right listen");
                        }
                        hitDownloadCanceledEvent();
                    }
                } else {
                    Utilities.showToast(appContext, apiResponse.errorMessageToDisplay);
                    hitDownloadCanceledEvent();
                }
            }
        };
    }

    /**
     * Second stage. The file is named after the episode ID plus the URL's extension, so a URL
     * ending in "set.mp3" for episode "42" is saved as "42.mp3" in the internal files directory.
     * Downloading the same episode again writes to the same path.
     */
    private void saveForOffline(final Context appContext, String urlOfMp3, final OfflineSet cmgFriskyMusicItem) {

        Logger.log(TAG, "Starting Download for " + urlOfMp3);
        String extension = MimeTypeMap.getFileExtensionFromUrl(urlOfMp3);
        localUrlOfEpisode = cmgFriskyMusicItem.episodeID + "." + extension;
        final String mFileNameWithExtension = cmgFriskyMusicItem.episodeID + "." + extension;
        Logger.log(TAG, "fileName To Save  " + localUrlOfEpisode);

        final File file = new File(appContext.getFilesDir(), localUrlOfEpisode);

        // One DownloadManager, built for the first download, serves every later one.
        if (manager == null)
            manager = new DownloadManager.Builder().context(appContext)
                    .downloader(OkHttpDownloader.create())
                    .build();
        // From here the field holds the full path, which the callbacks below read when they run.
        localUrlOfEpisode = file.getPath();
        // The library retries up to five times, two seconds apart, and reports progress about
        // every two seconds.
        request = new DownloadRequest.Builder().url(urlOfMp3).retryTime(5).retryInterval(2, TimeUnit.SECONDS)
                .progressInterval(2, TimeUnit.SECONDS).priority(Priority.HIGH).destinationFilePath(localUrlOfEpisode)
                .downloadCallback(new DownloadCallback() {
                    @Override
                    public void onStart(int downloadId, long totalBytes) {
                        Logger.log(TAG, "onStart");
                        // Reset here so a new download's first percentage is always posted, even
                        // if it equals the last one of the previous download.
                        lastPercentUpdated = -1;
                        // The path is stored before any bytes arrive, so the partial file is
                        // recorded during the download; fileNameSaved is filled only on success.
                        mOfflineSet.intermediateFilePath = "file://" + localUrlOfEpisode;
                        mOfflineSet.fileNameAndExtension = mFileNameWithExtension;
                        OfflineSetsManager.getInstance().updateEpisodesOfflineUrl(appContext, mOfflineSet);
                        //Broadcasting Event.
                        mDownloadprogressEvent = new DownloadprogressEvent(0, mOfflineSet.episodeID, STATUS_START,true);
                        EventBus.getDefault().post(mDownloadprogressEvent);
                    }

                    @Override
                    public void onRetry(int downloadId) {
                        Logger.log(TAG, "onRetry");
                        //Broadcasting Event.
                        mDownloadprogressEvent = new DownloadprogressEvent(downloadProgress, mOfflineSet.episodeID, STATUS_RETRY,true);
                        EventBus.getDefault().post(mDownloadprogressEvent);
                    }

                    @Override
                    public void onProgress(int downloadId, long currentBytes, long totalBytes) {
                        // With a total of 0 no percentage can be computed, so nothing is posted.
                        // Example: 3,500,000 of 10,000,000 bytes gives 35.0, which is posted as
                        // 35; a later callback still at 35 posts nothing.
                        if (totalBytes != 0) {
                            final double result = ((double) currentBytes / (double) totalBytes) * 100;
                            downloadProgress = ((int) result);
                            // lastPercentUpdated is reset when a download starts.
                            if (downloadProgress != lastPercentUpdated) {//to avoid repeating messages.
                                //Broadcasting Event.
                                mDownloadprogressEvent = new DownloadprogressEvent(downloadProgress, mOfflineSet.episodeID, STATUS_RUNNING,true);
                                EventBus.getDefault().post(mDownloadprogressEvent);
                                Logger.log(TAG, "DownloadprogressEvent  result " + result + "  percent " + downloadProgress);
                                lastPercentUpdated = downloadProgress;
                            }
                        }
                    }

                    @Override
                    public void onSuccess(int downloadId, String filePath) {
                        Logger.log(TAG, "onSuccess");
                        mOfflineSet.fileNameSaved = "file://" + localUrlOfEpisode;
                        mOfflineSet.fileNameAndExtension = mFileNameWithExtension;
                        OfflineSetsManager.getInstance().updateEpisodesOfflineUrl(appContext, mOfflineSet);
                        // Keeps the last percentage and sets the running flag false, so the check
                        // methods report no download in progress.
                        mDownloadprogressEvent = new DownloadprogressEvent(downloadProgress, mOfflineSet.episodeID, STATUS_COMPLITE,false);
                        EventBus.getDefault().post(mDownloadprogressEvent);
                    }

                    @Override
                    public void onFailure(int downloadId, int statusCode, String errMsg) {
                        Logger.log(TAG, "onFailure " + errMsg);
                        // Removes the set from the offline list before posting the failure event.
                        OfflineSetsManager.getInstance().removehisEpisodeFromOfflineSets(appContext,cmgFriskyMusicItem);
                        hitDownloadCanceledEvent();
                    }
                })
                .build();
        // Stored so that either cancel method can stop this download later.
        downloadId = manager.add(request);
    }

    /**
     * Posts a failure event with 0 progress and the running flag false. It reads mOfflineSet, so
     * getDownloadUrlAndSaveForOfflineUse must have recorded a set first.
     */
    private void hitDownloadCanceledEvent(){
        mDownloadprogressEvent = new DownloadprogressEvent(0, mOfflineSet.episodeID, STATUS_FAILED,false);
        EventBus.getDefault().post(mDownloadprogressEvent);

    }
}
