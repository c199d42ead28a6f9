/*
 * Runs playback as a started foreground service that owns a media session and a media-style
 * notification for the player shared through FriskyApplication. onCreate creates the session,
 * binds it to the application's player through MediaSessionConnector, and sends the session's play
 * and pause callbacks to handleMediaBtnClick. Each start intent is first offered to
 * MediaButtonReceiver. The notification channel and pending intents are then rebuilt before the
 * switch on the action updates the session state, redraws the notification or stops the service.
 * Song text and artwork are kept in fields so later redraws, including the asynchronous artwork
 * callback, can reuse them; onDestroy releases the sessions and the player.
 */
package com.calteto.frisky.friskyandroid.pack0_network.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.calteto.frisky.friskyandroid.R;
import com.calteto.frisky.friskyandroid.pack2_dash.Dashboard;
import com.calteto.frisky.friskyandroid.util.others.Logger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Objects;

/**
 * Foreground service that keeps the media session alive and shows the
 * playback notification with play/pause and stop controls.
 */
public class FriskyForegroundService extends Service {
    private static final String LOG_TAG = "FriskyForegroundService";

    /**
     * Actions that other code puts on start intents; onStartCommand switches on them, and an
     * action that matches no case only refreshes the channel and pending intents.
     */
    static final String ACTION_PAUSE = "PAUSE";
    static final String ACTION_STOP = "STOP";
    static final String ACTION_PLAY = "PLAY";
    static final String ACTION_RESUME = "RESUME";
    static final String ACTION_MAIN="MAIN";

    /**
     * Actions carried by this service's own notification buttons; play and pause both lead to the
     * same toggle.
     */
    static final String ACTION_PAUSE_FRM_NOTIFICATION = "PAUSE_FRM_NOTIFICATION";
    static final String ACTION_PLAY_FRM_NOTIFICATION = "PLAY_FRM_NOTIFICATION";
    static final String ACTION_CLOSE_FRM_NOTIFICATION = "CLOSE_FRM_NOTIFICATION";
    /**
     * Start action that stops local playback of the current item, hands the item to the cast
     * player and ends the service.
     */
    static final String SWITCH_TO_CAST = "SWITCH_TO_CAST";

    /**
     * A second session; it is given no callback of its own.
     */
    private MediaSessionCompat mMediaSessionCompat;
    /**
     * Session that is wired to the player, receives the media keys and the play/pause callbacks,
     * and supplies the notification's media-style token.
     */
    private MediaSessionCompat mSession;

    /**
     * Used to create the channel on API 26 and above and by every notification builder; the two
     * must match for the notification to post on that channel.
     */
    private static final String CHANNEL_ID = "media_playback_channel";

    /**
     * Assigned only in onStartCommand; every path to showMediaStyleNotification begins with a
     * start command, so it is set before use.
     */
    private NotificationManagerCompat notificationManager;

    /**
     * Rebuilt on each start command with request code 0 and flags 0; they stay distinct because
     * each wraps a different action.
     */
    private PendingIntent pendingNotificationClickIntent;
    private PendingIntent pendingNotificationPlayIntent;
    private PendingIntent pendingNotificationPauseIntent;
    private PendingIntent pendingNotificationCloseIntent;

    /**
     * Notification content kept between redraws: the play paths reset it, and the pause path and
     * the artwork callback reuse whatever was last set.
     */
    private String songTitle;
    private String artistName;
    private Bitmap notificationIcon;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because it creates mSession, and the callback below is set on mSession.
        initMediaSession();
        mMediaSessionCompat = new MediaSessionCompat(getApplicationContext(),getApplicationContext().getPackageName());
        // Both callbacks call the same toggle, so the player gets the same current item whichever
        // button the session reports.
        mSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPause() {
                super.onPause();
                handleMediaBtnClick();
            }

            @Override
            public void onPlay() {
                super.onPlay();
                handleMediaBtnClick();
            }
        });
    }


    private void handleMediaBtnClick(){
        FriskyApplication application=(FriskyApplication)getApplication();
        // With no current item or no player, a media button press is ignored.
        if(application.nowPlayingSongDetails!=null && application.friskyMusicPlayer!=null)
        {
            application.friskyMusicPlayer.handleUserEventForEpisodeId(application.nowPlayingSongDetails);
        }
    }

    private void initMediaSession() {
        FriskyApplication application=(FriskyApplication)getApplication();
        mSession = new MediaSessionCompat(getApplicationContext(), getApplicationContext().getPackageName());
        // Lets the session receive hardware media keys and transport controls; keys reach it only
        // while it is active, which is set below.
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mSession.setPlaybackToLocal(AudioManager.STREAM_MUSIC);
        MediaSessionConnector mediaSessionConnector = new MediaSessionConnector(mSession);

        // The initial state reports playing at position 0 with speed 0, stamped with the current
        // time; updatePlaybackState replaces it on later start commands.
        PlaybackStateCompat state = new PlaybackStateCompat.Builder()
                .setActions(
                        PlaybackStateCompat.ACTION_PLAY_PAUSE |
                                PlaybackStateCompat.ACTION_PLAY |
                                PlaybackStateCompat.ACTION_PAUSE |
                                PlaybackStateCompat.ACTION_STOP)
                .setState(PlaybackStateCompat.STATE_PLAYING,
                        0, 0.0f, SystemClock.elapsedRealtime()).build();

        mSession.setPlaybackState(state);
        mSession.setActive(true);

        // Dereferences friskyMusicPlayer, so the application must already hold a player when the
        // service is created.
        mediaSessionConnector.setPlayer(application.friskyMusicPlayer.player);


    }

    private void updatePlaybackState(int currentPostion, int updatedState) {

        // Same four actions as the initial state, so controllers keep offering play, pause and
        // stop.
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(
                        PlaybackStateCompat.ACTION_PLAY_PAUSE
                                | PlaybackStateCompat.ACTION_PLAY
                                | PlaybackStateCompat.ACTION_PAUSE
                                | PlaybackStateCompat.ACTION_STOP);


        // The three-argument setState stamps the current elapsed realtime, and the speed here is
        // always 1.0, even for the paused state.
        stateBuilder.setState(updatedState,
                currentPostion, 1.0f);
        mSession.setPlaybackState(stateBuilder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; only start intents drive the service.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent arrives when the system restarts the sticky service after killing it;
        // returning START_NOT_STICKY keeps it from being restarted again.
        if(intent==null)
        {
            return START_NOT_STICKY;
        }

        FriskyApplication application=(FriskyApplication)getApplication();

        // Turns media-button intents into session callbacks; their action then matches none of the
        // cases below.
        MediaButtonReceiver.handleIntent(mSession, intent);


        notificationManager = NotificationManagerCompat.from(this);
        // Creating a channel that already exists does not make a second one, so repeating this on
        // every start only re-applies the same settings.
        createNotificationChannel();

        Intent notificationClickIntent=new Intent(FriskyForegroundService.this, Dashboard.class);
        notificationClickIntent.setAction(ACTION_MAIN);
        // Tapping the notification opens Dashboard in a fresh task and clears any activities
        // already in it.
        notificationClickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        pendingNotificationClickIntent = PendingIntent.getActivity(this,0,notificationClickIntent,0);

        Intent notificationPlayIntent=new Intent(FriskyForegroundService.this,FriskyForegroundService.class);
        notificationPlayIntent.setAction(ACTION_PLAY_FRM_NOTIFICATION);
        pendingNotificationPlayIntent = PendingIntent.getService(this,0,notificationPlayIntent,0);

        Intent notificationPauseIntent=new Intent(FriskyForegroundService.this,FriskyForegroundService.class);
        notificationPauseIntent.setAction(ACTION_PAUSE_FRM_NOTIFICATION);
        pendingNotificationPauseIntent = PendingIntent.getService(this,0,notificationPauseIntent,0);

        Intent notificationCloseIntent=new Intent(FriskyForegroundService.this,FriskyForegroundService.class);
        notificationCloseIntent.setAction(ACTION_CLOSE_FRM_NOTIFICATION);
        pendingNotificationCloseIntent = PendingIntent.getService(this,0,notificationCloseIntent,0);

        // A start intent without an action makes requireNonNull throw NullPointerException.
        switch (Objects.requireNonNull(intent.getAction())) {

            case ACTION_RESUME:
            case ACTION_PLAY:

                // The player's position in milliseconds, narrowed to int; getNowPlayingSongDetails
                // then posts the playing notification and starts loading the artwork.
                updatePlaybackState((int) application.friskyMusicPlayer.getCurrentPosition(), PlaybackStateCompat.STATE_PLAYING);
                getNowPlayingSongDetails();
                break;


            case ACTION_PAUSE:
            case ACTION_STOP:

                // Pause and stop behave the same here: both mark the session paused and show the
                // Play button, and the service stays in the foreground.
                updatePlaybackState((int) application.friskyMusicPlayer.getCurrentPosition(), PlaybackStateCompat.STATE_PAUSED);
                showMediaStyleNotification(false);
                break;

            case ACTION_PLAY_FRM_NOTIFICATION:
            case ACTION_PAUSE_FRM_NOTIFICATION:
                // Only the player is told; this path changes neither the session state nor the
                // notification.
                handleMediaBtnClick();

                break;

            case ACTION_CLOSE_FRM_NOTIFICATION:

                updatePlaybackState((int) application.friskyMusicPlayer.getCurrentPosition(), PlaybackStateCompat.STATE_PAUSED);
                if(application.nowPlayingSongDetails!=null  && application.friskyMusicPlayer!=null)
                {
                    // The flag is set before the stop call, so that call sees the stop came from
                    // the notification.
                    application.nowPlayingSongDetails.wasThisEpisodeStoppedFromNotification=true;
                    application.friskyMusicPlayer.stopTheItemFromService(application.nowPlayingSongDetails);

                }
                // Removes the notification and ends the service, which runs onDestroy and releases
                // the player.
                stopForeground(true);
                stopSelf();
                break;

            case SWITCH_TO_CAST:

                updatePlaybackState((int) application.friskyMusicPlayer.getCurrentPosition(), PlaybackStateCompat.STATE_PAUSED);
                if (application.nowPlayingSongDetails != null) {
                    if(application.friskyMusicPlayer!=null)
                    {
                        application.nowPlayingSongDetails.wasThisEpisodeStoppedFromNotification=true;
                        application.friskyMusicPlayer.stopTheItemFromService(application.nowPlayingSongDetails);
                    }

                    // Runs after the local stop, so the current item is handed to the cast player.
                    application.friskyMusicPlayer.switchPlayerToCastPlayer(application.nowPlayingSongDetails);
                }
                stopForeground(true);
                stopSelf();

                break;
        }


        // Sticky: if the process is killed, the system recreates the service and delivers a null
        // intent, which the check at the top handles.
        return START_STICKY;
    }

    /**
     * Deactivates and releases both sessions and releases the shared player, then clears the field
     * so other code sees that the player is gone.
     */
    @Override
    public void onDestroy() {
        if (mSession != null) {
            mSession.setActive(false);
            mSession.release();
        }
        if (mMediaSessionCompat != null) {
            mMediaSessionCompat.release();
        }

        // After this the shared player field is null, so the player lives no longer than the
        // service.
        FriskyApplication application=(FriskyApplication)getApplication();
        if(application.friskyMusicPlayer!=null)
        {
            if(application.friskyMusicPlayer.player!=null)
            {
                application.friskyMusicPlayer.player.release();
                application.friskyMusicPlayer.player=null;
            }
        }
        Logger.log(LOG_TAG, "In onDestroy");
        super.onDestroy();
    }



    /*** Gets the metadata of the song which is playing at an particular instant** */
    private void getNowPlayingSongDetails() {
        try {
            FriskyApplication application=(FriskyApplication)getApplication();
            // The defaults cover a missing application or item; the icon is cleared so the
            // previous song's artwork does not show beside the new title.
            songTitle = "Frisky Music Player";
            artistName = "Frisky";
            notificationIcon = null;
            if(application!=null)
            {
                if(application.nowPlayingSongDetails!=null)
                {
                    songTitle = application.nowPlayingSongDetails.songTitle;
                    artistName=application.nowPlayingSongDetails.artistName;
                }
            }

            // Posts the text-only notification at once; any artwork arrives later through target,
            // which redraws it.
            showMediaStyleNotification(true);

            try {
                if(application!=null)
                {
                    if(application.nowPlayingSongDetails!=null && application.nowPlayingSongDetails.imageUrl!=null)
                    {
                        // Picasso holds targets only weakly, which is why target is kept in a
                        // field.
                        Picasso.with(this).
                                load(application.nowPlayingSongDetails.imageUrl).into(target);
                    }
                }

            }catch (Exception | Error e)
            {
                // Image load errors are only printed, and the text-only notification stays.
                e.printStackTrace();
            }
        }catch (Exception | Error e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Picasso callback that stores the downloaded artwork and redraws the notification as playing.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

            if(bitmap!=null)
            {
                notificationIcon = bitmap;

                try {

                    // Scales to 128 by 128 without filtering and ignores the aspect ratio; if
                    // scaling throws, the unscaled bitmap assigned above is kept.
                    notificationIcon=Bitmap.createScaledBitmap(notificationIcon,128,128,false);


                }
                catch(Exception | Error e)
                {
                    e.printStackTrace();
                }
            }
            // Redraws the notification in the playing state even when the bitmap is null; the
            // song then shows no icon.
            try {
                showMediaStyleNotification(true);
            }catch (Exception | Error e)
            {
                e.printStackTrace();
            }



        }

        // On failure the notification stays without an icon for this song.
        @Override
        public void onBitmapFailed(Drawable drawable) {
        }

        // Nothing is shown while the image loads.
        @Override
        public void onPrepareLoad(Drawable drawable) {
        }
    };

    private void showMediaStyleNotification(boolean isPlaying)
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);

        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setSmallIcon(R.drawable.app_icon);
        builder.setContentIntent(pendingNotificationClickIntent);

        // Action 0 is Pause while playing and Play otherwise, so the first button always toggles.
        if(isPlaying)
        {
            builder.addAction(R.drawable.ic_pause_miniplayer,"Pause",pendingNotificationPauseIntent);
        }
        else
        {
            builder.addAction(R.drawable.ic_play_miniplayer,"Play",pendingNotificationPlayIntent);
        }

        // Stop is always action 1 and sends the close action.
        builder.addAction(R.drawable.ic_close,"Stop",pendingNotificationCloseIntent);

        android.support.v4.media.app.NotificationCompat.MediaStyle mediaStyle=new android.support.v4.media.app.NotificationCompat.MediaStyle();
        // Shows both actions, indexes 0 and 1, in the collapsed view.
        mediaStyle.setShowActionsInCompactView(0,1);
        // Links the notification to mSession, so system media controls drive that session.
        mediaStyle.setMediaSession(mSession.getSessionToken());

        builder.setStyle(mediaStyle);
        builder.setContentTitle(songTitle);
        builder.setContentText(artistName);

        if(notificationIcon!=null)
        {
            builder.setLargeIcon(notificationIcon);
        }

        // Redraws, such as the one when artwork arrives, update the notification silently instead
        // of alerting again.
        builder.setOnlyAlertOnce(true);

        Notification notification = builder.build();
        // Both calls use id 101, so each call replaces the one notification, and startForeground
        // keeps the service in the foreground with it.
        notificationManager.notify(101, notification);
        startForeground(101, notification);

    }

    private void createNotificationChannel() {

        // Channels exist only from API 26; earlier versions ignore the channel ID given to the
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Media Playback",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            serviceChannel.setDescription("This notification is visible only when music is playing & it allows you to stop music anytime without opening the App");

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }

    }
}
