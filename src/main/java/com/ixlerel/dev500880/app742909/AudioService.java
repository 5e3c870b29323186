/*
 * Runs playback as a started and bound service. ACTION_PLAY either resumes, plays an index, or
 * records a pending request, fires the playlist's load intent and waits for onPlaylistLoaded to
 * start it. play builds a fresh MediaPlayer for each track and prepares it asynchronously.
 * onPrepared starts it, onCompletion asks the playlist for the next index, and onError stops.
 * Every state change goes through setState, which copies it to the playlist, broadcasts it, and
 * drives the once-a-second position ticks and the foreground notification.
 */
package com.ixlerel.dev500880.app742909;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * Plays a player screen's playlist with the platform MediaPlayer: asset tracks through their
 * file descriptors, remote files and live streams by their address. It follows the playlist's
 * shuffle and repeat modes, answers the players' actions and broadcasts what it does.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Preparing lasts from prepareAsync until onPrepared; only Playing and Paused have a prepared
     * player.
     */
    public enum PlaybackState { Preparing, Stopped, Playing, Paused }

    private static final String PREFIX = "com.ixlerel.dev500880.app742909.";
    public static final String ACTION_START = PREFIX + "audio.action.START";
    public static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    public static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    public static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    public static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
    public static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
    public static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    public static final String EXTRA_PLAYLIST_ID = PREFIX + "extra.PLAYLIST_ID";
    public static final String EXTRA_TITLE = PREFIX + "extra.TITLE";
    public static final String EXTRA_PLAYLIST_LOAD_INTENT = PREFIX + "extra.PLAYLIST_LOAD_INTENT";
    public static final String EXTRA_STATE = PREFIX + "extra.STATE";
    public static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
    public static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
    public static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";
    public static final String BROADCAST_STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
    public static final String BROADCAST_POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
    public static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
    public static final String BROADCAST_TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
    public static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

    private static final String CHANNEL_ID = "audio_playback";
    private static final int NOTIFICATION_ID = 1;
    /**
     * Bound to the main looper, so position ticks and playlist-loaded callbacks run on the main
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The running service, set in onCreate and cleared in onDestroy only if it is still this one;
     * onPlaylistLoaded reaches the service through it.
     */
    private static AudioService instance;

    /** Where the next prepared track starts, in milliseconds. */
    public int resumePosition;

    private Playlist playlist;
    private MediaPlayer player;
    private PlaybackState state = PlaybackState.Stopped;
    private AudioItem currentItem;
    private String nowPlayingText = "";
    /**
     * True when the current track comes from the network, meaning a non-asset track with no cached
     * file.
     */
    private boolean streaming;
    /** A play request that waits for its playlist to be loaded. */
    private boolean autoPlay;
    private String pendingPlaylistId;
    /**
     * -1 when no index was given; play falls back to the current track, else the first, whenever
     * the index is not valid.
     */
    private int pendingTrackIndex = -1;
    private LocalBroadcastManager broadcastManager;

    /**
     * Broadcasts the position each second while playing, and stops rescheduling itself once the
     * state is anything else.
     */
    private final Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            if (state == PlaybackState.Playing) {
                broadcast(new Intent(BROADCAST_POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, getCurrentPosition()));
                mainHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        broadcastManager = LocalBroadcastManager.getInstance(this);

        // Notification channels exist only from API 26; on older versions the notification is
        // built without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_player_notification_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        // Drops any pending position tick so none runs after the player is released.
        mainHandler.removeCallbacks(positionUpdater);

        if (instance == this)
            instance = null;

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<AudioService>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent matches no action and does nothing.
        String action = intent != null ? intent.getAction() : null;

        if (ACTION_PLAY.equals(action)) {
            String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
            int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);

            if (playlistId != null && (playlist == null || !playlistId.equals(playlist.id))) {
                // The playlist is not here: have its manager load it, and play once it comes.
                autoPlay = true;
                pendingPlaylistId = playlistId;
                pendingTrackIndex = index;
                setNowPlayingText(intent.getStringExtra(EXTRA_TITLE));
                PendingIntent load = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);

                try {
                    if (load != null)
                        load.send();
                } catch (PendingIntent.CanceledException e) {
                    // A cancelled load intent is reported, but autoPlay stays set, so a later load
                    // of the same id still starts playback.
                    broadcastError(e.getMessage());
                }
            } else if (state == PlaybackState.Paused && (index == -1 || playlist.isCurrentIndex(index))) {
                resume();
            } else {
                play(index);
            }
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null)
                play(playlist.previous());
        } else if (ACTION_NEXT.equals(action)) {
            if (playlist != null)
                play(playlist.next(Playlist.AdvanceMode.MANUAL));
        }

        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    /** A playlist manager loaded a playlist: a play request waiting for it starts now. */
    public static void onPlaylistLoaded(final Playlist loaded) {
        // Runs on the main thread, where the service's other state changes happen. A request
        // starts only while autoPlay is set and the loaded id equals the pending one, so loads of
        // other playlists are ignored.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AudioService service = instance;

                if (service != null && loaded != null && service.autoPlay && loaded.id != null
                        && loaded.id.equals(service.pendingPlaylistId)) {
                    // Cleared first, so a second load of the same playlist does not restart
                    // playback.
                    service.autoPlay = false;
                    service.setPlaylist(loaded);
                    service.play(service.pendingTrackIndex);
                }
            }
        });
    }

    public static void onPlaylistExpanded(Playlist expanded) {
        // An expanded playlist is handled exactly like a loaded one, so a pending request for its
        // id starts it.
        onPlaylistLoaded(expanded);
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /** Playing a remote track from the network rather than from a file. */
    public boolean isStreaming() {
        // False whenever not playing, even for a network track that is paused or preparing.
        return streaming && state == PlaybackState.Playing;
    }

    /** A track is prepared: it has a position and a duration. */
    public boolean hasTrack() {
        return state == PlaybackState.Playing || state == PlaybackState.Paused;
    }

    public int getCurrentPosition() {
        // -1 while no track is prepared, since the player is then missing or still preparing.
        return hasTrack() ? player.getCurrentPosition() : -1;
    }

    public int getDuration() {
        return hasTrack() ? player.getDuration() : -1;
    }

    public void seekTo(int position) {
        if (hasTrack())
            player.seekTo(position);
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    public Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public void setRepeatMode(Playlist.RepeatMode mode) {
        if (playlist != null)
            playlist.repeatMode = mode;
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    /** Plays the playlist's track at index, or its current (else first) track for an invalid one. */
    private void play(int index) {
        // With no playlist, or an empty one, nothing changes.
        if (playlist == null || playlist.size() == 0)
            return;

        // Example: when the playlist rejects the index and its current index is 2, track 2 plays;
        // with a current index of -1, track 0 plays.
        if (!playlist.isValidIndex(index))
            index = Math.max(playlist.getCurrentIndex(), 0);

        playlist.setCurrentIndex(index);
        currentItem = playlist.getItem(index);
        // The old player is released and a new one built for each track, so listeners and data
        // source start fresh.
        releasePlayer();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        broadcast(new Intent(BROADCAST_TRACK_CHANGED).putExtra(EXTRA_TRACK_INDEX, index));
        setNowPlayingText(currentItem.title.length() > 0 ? currentItem.title : currentItem.uri);

        try {
            streaming = !currentItem.isAsset();

            if (currentItem.isAsset()) {
                // The asset path is the playlist's folder joined to the track's uri, so folder
                // "audio" and uri "a.mp3" open "audio/a.mp3".
                AssetFileDescriptor fd = getAssets().openFd(playlist.folder + "/" + currentItem.uri);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // The player needs the descriptor only during setDataSource, so it is closed right
                // after.
                fd.close();
            } else {
                AudioCacheMap cache = AudioCacheService.getCacheMap(PlayerCache.CACHE_FILE);
                // A track with no registered map, or not marked cached, gets "". new
                // File("").isFile() is false, so such a track streams from its address.
                String path = cache != null && cache.isCached(currentItem.uri) ? cache.getPath(currentItem.uri) : "";
                streaming = !new File(path).isFile(); // a cached track plays from its file
                player.setDataSource(streaming ? currentItem.uri : path);
            }

            // The state becomes Preparing before prepareAsync, so onPrepared, which sets Playing,
            // comes after it.
            setState(PlaybackState.Preparing);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // Any failure to open the track or set its source releases the player, stops, and
            // broadcasts an error naming the track.
            fail();
        }
    }

    private void resume() {
        // Reached only while Paused, so the player exists and is prepared.
        player.start();
        setState(PlaybackState.Playing);
    }

    private void pause() {
        // Does nothing unless playing, which includes while a track is still preparing.
        if (state == PlaybackState.Playing) {
            player.pause();
            setState(PlaybackState.Paused);
        }
    }

    private void stop() {
        releasePlayer();
        setState(PlaybackState.Stopped);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The saved position is used once and reset to 0, so the next track starts from its
        // beginning.
        if (resumePosition > 0)
            mp.seekTo(resumePosition);

        resumePosition = 0;
        mp.start();
        setState(PlaybackState.Playing);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // No playlist, or -1 from it, means the end, so the service stops instead of playing on.
        int next = playlist != null ? playlist.next(Playlist.AdvanceMode.AUTOMATIC) : -1;

        if (next == -1)
            stop();
        else
            play(next);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Returning true marks the error as handled, so the player does not also call
        // onCompletion.
        return true;
    }

    private void fail() {
        // The track's name is taken before the player is released, preferring the title over the
        // address.
        String track = currentItem.title.length() > 0 ? currentItem.title : currentItem.uri;
        releasePlayer();
        setState(PlaybackState.Stopped);
        broadcastError(getString(R.string.error_playing_track, track));
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(PlaybackState newState) {
        state = newState;

        if (playlist != null)
            playlist.playerState = newState;

        broadcast(new Intent(BROADCAST_STATE_CHANGED).putExtra(EXTRA_STATE, newState.name()));
        // Any pending tick is removed first, so entering Playing posts only one updater and every
        // other state leaves none.
        mainHandler.removeCallbacks(positionUpdater);

        if (newState == PlaybackState.Playing) {
            mainHandler.post(positionUpdater);
            // Each entry into Playing posts the notification again with the current now-playing
            // text. Only Stopped removes it, so Paused and Preparing keep the last one.
            startForeground(NOTIFICATION_ID, buildNotification());
        } else if (newState == PlaybackState.Stopped) {
            stopForeground(true);
        }
    }

    private void setNowPlayingText(String text) {
        // Null becomes "", so readers never get null.
        nowPlayingText = text != null ? text : "";
        broadcast(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, nowPlayingText));
    }

    private void broadcastError(String message) {
        broadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE, message));
    }

    private void broadcast(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.sendBroadcast(intent);
    }

    /** The notification while playing; a tap opens the playlist's screen. */
    private Notification buildNotification() {
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());

        // Without an owner screen on the playlist, a tap opens the app's launch screen.
        if (playlist.ownerClassName != null)
            open = new Intent().setClassName(this, playlist.ownerClassName).putExtra("fromNotification", true);

        // Request code 0 with FLAG_UPDATE_CURRENT keeps a single pending intent, whose target and
        // extras each new notification replaces.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(nowPlayingText)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(true)
                .setShowWhen(false)
                .build();
    }
}
