package com.ixlerel.dev500880.app742909;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class Audioplayer_1589633102_4dc8e3b38a extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnItemClickListener, PlaylistAdapter.OnItemContextMenuListener {
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION = 2;
    private static final int MENU_GROUP_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static final int MENU_GROUP_CACHE = 11;
    private static final int MENU_GROUP_CACHE_NOW = 12;
    private static final int MENU_GROUP_CACHE_CANCEL = 13;
    private static final int MENU_GROUP_PLAY = 14;
    private static final int MENU_GROUP_PLAY_BUFFERED = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_RESET_PROGRESS = 18;
    private static final int MENU_GROUP_REMOVE_CACHED = 19;

    private static final String PLAYLIST_FILENAME = "Audioplayer_1589633102_4dc8e3b38a_playlist.json";
    private static final String CACHE_FILENAME = "Audioplayer_1589633102_4dc8e3b38a_cache.dat";

    private static AndromoActivity.ThemeChecker parentChecker = new AndromoActivity.ThemeChecker();
    private static boolean enabled = true;

    private int toolbarColor;
    int listeningLabelId = -1;
    private int pendingType = -1, pendingPosition = -1;

    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    private int normalTint = 0xDFFFFFFF;
    private int activeTint = 0xDFFFFFFF;
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private boolean cacheBound = false;

    private boolean ringtoneMenuEnabled = true, notificationMenuEnabled = true, alarmMenuEnabled = true, shareMenuEnabled = true;
    private boolean shareActionEnabled = true;

    private String statusText;

    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    private CacheSyncTask cacheSyncTask;
    private AudioCacheServiceReceiver cacheReceiver;
    private boolean timeLabelVisible = false;
    private final Handler handler = new Handler();

    private View trackInfoView;

    int trackInfoScrollY;
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    AudioItem pendingItem;

    TrackInfoTask trackInfoTask;
    volatile String lastBadHtml;

    private Playlist playlist;
    boolean showingTrackInfo;

    private TextView totalTimeView;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    protected LinearLayoutManager layoutManager;
    protected RecyclerView playlistView;

    private int rotation = -1;
    private boolean retainingConfig, playlistExpandable, refreshNeeded, refreshPending;
    private int autoPlayTrack = -1;
    private boolean autoPlayPending;
    private MenuItem refreshItem;
    private AudioService audioService;
    private AudioCacheService cacheService;
    private AudioCacheApi pendingLoad;

    @Override
    public void onPlaylistItemClick(int index) {
        if (index < 0)
            return;

        playTrackAt(index);
        String name = getAnalyticsEventName();
        String label = getActivityTitleForAnalytics();
    }

    private void restoreListScroll() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        if (prefs != null) {
            int idx = prefs.getInt("listIndex", 0);

            if (layoutManager != null)
                layoutManager.scrollToPosition(idx);
        }
    }

    private void saveListScroll() {
        if (layoutManager == null)
            return;

        int position = layoutManager.findFirstCompletelyVisibleItemPosition();

        if (position == RecyclerView.NO_POSITION)
            position = 0;

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putInt("listIndex", position);

                if (playlist != null) {
                    editor.putString("playerState", playlist.playerState.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1589633102_4dc8e3b38a_activity_title);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);

            View view = stub.inflate();

            if (view == null)
                stub.setVisibility(View.GONE);
        }

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);

        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);

        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        ImageButton button = (ImageButton) findViewById(R.id.prev);

        if (button != null)
            button.setOnClickListener(this);

        button = (ImageButton) findViewById(R.id.next);

        if (button != null)
            button.setOnClickListener(this);

        button = (ImageButton) findViewById(R.id.indicator_shuffle);

        if (button != null)
            button.setOnClickListener(this);

        button = (ImageButton) findViewById(R.id.indicator_repeat);

        if (button != null)
            button.setOnClickListener(this);

        playlistView = (RecyclerView) findViewById(R.id.recycler);
        playlistView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        playlistView.setLayoutManager(layoutManager);

        boolean handlePending = false;

        if (listeningLabelId == -1)
            listeningLabelId = NavResolver.resolve(this);

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

            if (pendingItem != null)
                handlePending = true;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");

            if (statusText != null)
                setTrackTitle(statusText);

            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();

        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        if (Audioplayer_1589633102_4dc8e3b38a_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                                                           R.array.Audioplayer_1589633102_4dc8e3b38a_track_types,
                                                           R.array.Audioplayer_1589633102_4dc8e3b38a_track_files);
                refreshNeeded = playlistExpandable;
            }

            if (Audioplayer_1589633102_4dc8e3b38a_PlaylistManager.isExpanding(this))
                showRefreshAction();
        } else {
            playlistExpandable = Playlist.isExpandable(this,
                                                       R.array.Audioplayer_1589633102_4dc8e3b38a_track_types,
                                                       R.array.Audioplayer_1589633102_4dc8e3b38a_track_files);

            if (playlistExpandable) {
                refreshNeeded = true;
                long maxAge = showingTrackInfo || handlePending ? 0 : (24 * 60 * 60 * 1000);
                loadPlaylist(maxAge);
            } else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.key = "Audioplayer_1589633102_4dc8e3b38a/playlist_0";
                builder = builder.fromResources(this,
                                                R.array.Audioplayer_1589633102_4dc8e3b38a_track_files,
                                                R.array.Audioplayer_1589633102_4dc8e3b38a_track_titles,
                                                R.array.Audioplayer_1589633102_4dc8e3b38a_track_descriptions,
                                                R.array.Audioplayer_1589633102_4dc8e3b38a_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.ownerClassName = getClass().getName();
                playlist = builder.build();

                refreshPlaylistAdapter();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null)
            rotation = display.getRotation();

        applyToolbarTint(-1);
    }

    @Override
    protected void onToolbarSwatchReady(int swatchTextColor, int swatchTitleColor) {
        if (swatchTextColor != -1) {
            toolbarColor = swatchTextColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);

            if (layout != null)
                layout.setBackgroundColor(toolbarColor);
        }

        applyToolbarTint(swatchTitleColor);
    }

    private void applyToolbarTint(int swatchTitleColor) {
        if (swatchTitleColor == -1) {
            int themeResId = ScreenUtils.getThemeResId(this, R.attr.toolbar_theme);

            if (themeResId != 0) {
                swatchTitleColor = ScreenUtils.getTitleColor(ScreenUtils.obtainTheme(this, themeResId));
                normalTint = swatchTitleColor;
            }
        } else {
            normalTint = swatchTitleColor;
        }

        activeTint = normalTint;

        int themeResId = ScreenUtils.getThemeResId(this, R.attr.toolbar_theme);

        if (themeResId != 0)
            activeTint = ScreenUtils.getIconColor(ScreenUtils.obtainTheme(this, themeResId), normalTint);

        ImageView view = (ImageView) findViewById(R.id.play);

        if (view != null)
            view.setColorFilter(normalTint, PorterDuff.Mode.SRC_IN);

        view = (ImageView) findViewById(R.id.pause);

        if (view != null)
            view.setColorFilter(normalTint, PorterDuff.Mode.SRC_IN);

        TextView textView = (TextView) findViewById(R.id.track_title);

        if (textView != null)
            textView.setTextColor(normalTint);

        textView = (TextView) findViewById(R.id.time_current);

        if (textView != null)
            textView.setTextColor(normalTint);

        view = (ImageView) findViewById(R.id.prev);

        if (view != null)
            view.setColorFilter(normalTint, PorterDuff.Mode.SRC_IN);

        view = (ImageView) findViewById(R.id.next);

        if (view != null)
            view.setColorFilter(normalTint, PorterDuff.Mode.SRC_IN);

        view = (ImageView) findViewById(R.id.indicator_shuffle);

        if (view != null)
            view.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);

        view = (ImageView) findViewById(R.id.indicator_repeat);

        if (view != null)
            view.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);

        textView = (TextView) findViewById(R.id.time_total);

        if (textView != null)
            textView.setTextColor(normalTint);
    }

    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.ixlerel.dev500880.app742909.Audioplayer_1589633102_4dc8e3b38a.PlaylistManager.action.LOAD",
                                   null,
                                   Audioplayer_1589633102_4dc8e3b38a.this,
                                   Audioplayer_1589633102_4dc8e3b38a_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev500880.app742909.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev500880.app742909.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    private void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);

        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    private void setCurrentTime(String timeString) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);

        if (currentTimeView != null)
            currentTimeView.setText(timeString);
    }

    private void showCurrentTimeLabel() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();

            if (currentTimeView != null)
                currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void setTotalTime(String timeString) {
        if (totalTimeView == null)
            totalTimeView = (TextView) findViewById(R.id.time_total);

        if (totalTimeView != null)
            totalTimeView.setText(timeString);
    }

    // Toggles the current time label on and off while playback is paused
    private Blinker blinker = new Blinker(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timeLabelVisible ? View.VISIBLE : View.INVISIBLE);
                timeLabelVisible = !timeLabelVisible;
            }
        }
    });

    private void updatePlayPauseVisibility(boolean playing) {
        playing = playing && isThisPlaylistPlaying();

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);

        if (playButton != null)
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);

        if (pauseButton != null)
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    private String getAnalyticsEventName() {
        return getActivityTypeForAnalytics().toLowerCase() + "_event";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1589633102_4dc8e3b38a_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService == null)
                return;

            if (seekBar == null)
                return;

            int position = audioService.getCurrentPosition();

            if (position != -1) {
                seekBar.setProgress(position);
                String timeString = TimeFormat.format(position);
                setCurrentTime(timeString);
            } else {
                seekBar.setProgress(position);
                String timeString = "0:00";
                setCurrentTime(timeString);
            }

            if (audioService.isPlaying())
                seekBar.postDelayed(progressUpdater, 1000);
        }
    };

    private boolean isThisPlaylistPlaying() {
        boolean playing = false;

        if (audioService != null && playlist != null) {
            Playlist playlist = audioService.getPlaylist();

            if (this.playlist.isSame(playlist))
                playing = true;
        }

        return playing;
    }

    private ServiceConnection playlistConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioService = (AudioService) ((ServiceBinder) service).reference.get();
            serviceBound = true;

            updateSeekBar();

            if (audioService != null) {
                if (isThisPlaylistPlaying() && audioService.getState() == AudioService.PlaybackState.Paused)
                    if (blinker != null)
                        blinker.start();
            }

            if (playlist != null && audioService != null) {
                Playlist audioServicePlaylist = audioService.getPlaylist();

                if (audioServicePlaylist == null || audioServicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.resumePosition = 0;
                    audioService.setAutoPlay(false);
                } else {
                    if (playlist.isSame(audioServicePlaylist)) {
                        playlist = audioServicePlaylist;
                        audioService.resumePosition = 0;
                        audioService.setAutoPlay(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();

                        if (adapter != null)
                            adapter.setPlaylist(audioServicePlaylist);
                    }
                }

                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrackAt(0);
                    autoPlayPending = false;
                }
            }

            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    @Override
    public void onClick(View v) {
        if (v == null)
            return;

        int id = v.getId();

        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.resumePosition = 0;

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev500880.app742909.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev500880.app742909.extra.PLAYER_TYPE", 0);
                startService(intent);

                String name = getAnalyticsEventName();
                String label = getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            if (isThisPlaylistPlaying()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = playlistView.getAdapter();

                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            if (isThisPlaylistPlaying()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = playlistView.getAdapter();

                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle) {
            Playlist.ShuffleMode mode = getShuffleMode();

            if (mode == Playlist.ShuffleMode.SEQUENTIAL)
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            else
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        } else if (id == R.id.indicator_repeat) {
            Playlist.RepeatMode mode = getRepeatMode();

            switch (mode) {
                case OFF: {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                }
                case ONE_TRACK: {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                }
                case ALL_TRACKS: {
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;

            Intent intent = new Intent("com.ixlerel.dev500880.app742909.audio.action.START",
                                       null,
                                       Audioplayer_1589633102_4dc8e3b38a.this,
                                       AudioService.class);
            intent.putExtra("com.ixlerel.dev500880.app742909.extra.PLAYER_TYPE", 0);
            bindService(intent, playlistConnection, BIND_AUTO_CREATE);
        }

        if (!cacheBound)
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);

        if (cacheReceiver == null) {
            cacheReceiver = new AudioCacheServiceReceiver();
            broadcastManager.registerReceiver(cacheReceiver, PlayerCache.broadcasts());
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev500880.app742909.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev500880.app742909.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev500880.app742909.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev500880.app742909.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev500880.app742909.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();

            if (audioServiceReceiver != null)
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev500880.app742909.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev500880.app742909.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();

            if (ringtoneReceiver != null)
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev500880.app742909.Audioplayer_1589633102_4dc8e3b38a.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev500880.app742909.Audioplayer_1589633102_4dc8e3b38a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev500880.app742909.Audioplayer_1589633102_4dc8e3b38a.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev500880.app742909.Audioplayer_1589633102_4dc8e3b38a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev500880.app742909.Audioplayer_1589633102_4dc8e3b38a.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();

            if (playlistManagerReceiver != null)
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
        }

        // Render the current state
        updateSeekBar();
    }

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).reference.get();
            cacheBound = true;

            cacheService.setCacheFile("audio_cache.dat");
            cacheService.loadCacheFile(CACHE_FILENAME);
            syncCache();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            pendingLoad = null;
        }
    };

    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton view = (ImageButton) findViewById(R.id.indicator_shuffle);

        if (view != null) {
            switch (mode) {
                case SEQUENTIAL: {
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    view.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case SHUFFLE: {
                    view.setColorFilter(normalTint, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    view.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    private void setShuffleMode(final Playlist.ShuffleMode mode,
                                final String toastMessage)
    {
        final Playlist playlist = this.playlist;
        final AudioService audioService = this.audioService;

        if (playlist != null) {
            playlist.shuffleMode = mode;

            if (mode == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }

        Playlist audioServicePlaylist = null;

        if (audioService != null)
            audioServicePlaylist = audioService.getPlaylist();

        if (audioServicePlaylist != null) {
            audioServicePlaylist.shuffleMode = mode;

            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist == null || !audioServicePlaylist.hasSameOrder(playlist))
                    audioServicePlaylist.shuffle();
            }
        }

        updateShuffleIcon(mode);

        SharedPreferences prefs = getPlayerPrefs();

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0)
            showToast(toastMessage);
    }

    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);

        if (view != null) {
            switch (mode) {
                case OFF: {
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ALL_TRACKS: {
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(ScreenUtils.getColor(this, R.attr.colorPrimary));
                    view.setColorFilter(normalTint, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ONE_TRACK: {
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    view.setColorFilter(normalTint, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    private void setRepeatMode(final Playlist.RepeatMode mode,
                               final String toastMessage)
    {
        final Playlist playlist = this.playlist;
        final AudioService audioService = this.audioService;

        if (audioService != null)
            audioService.setRepeatMode(mode);

        if (playlist != null)
            playlist.repeatMode = mode;

        updateRepeatIcon(mode);

        SharedPreferences prefs = getPlayerPrefs();

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0)
            showToast(toastMessage);
    }

    private SharedPreferences getPlayerPrefs() {
        return getSharedPreferences("com.ixlerel.dev500880.app742909.AudioActivity", Context.MODE_PRIVATE);
    }

    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = loadSavedRepeatMode();

        if (mode == null) {
            if (playlist != null)
                mode = playlist.repeatMode;
            else if (audioService != null)
                mode = audioService.getRepeatMode();
            else
                mode = Playlist.RepeatMode.OFF;
        }

        return mode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = loadSavedShuffleMode();

        if (mode == null) {
            if (playlist != null)
                mode = playlist.shuffleMode;
            else if (audioService != null)
                mode = audioService.getShuffleMode();
            else
                mode = Playlist.ShuffleMode.SEQUENTIAL;
        }

        return mode;
    }

    private Playlist.RepeatMode loadSavedRepeatMode() {
        SharedPreferences prefs = getPlayerPrefs();
        return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    private Playlist.ShuffleMode loadSavedShuffleMode() {
        SharedPreferences prefs = getPlayerPrefs();
        return prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    private void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            if (audioService != null && isThisPlaylistPlaying()) {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
                        setTrackTitle(audioService.getNowPlayingText());

                    int position = audioService.getCurrentPosition();

                    if (position != -1) {
                        seekBar.setProgress(position);
                        String timeString = TimeFormat.format(position);
                        setCurrentTime(timeString);
                    } else {
                        seekBar.setProgress(0);
                        String timeString = "0:00";
                        setCurrentTime(timeString);
                    }

                    int duration = audioService.getDuration();
                    String timeString = duration != -1 ? TimeFormat.format(duration) : "0:00";
                    setTotalTime(timeString);

                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000);
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekbar,
                                                  int progress,
                                                  boolean fromUser)
                    {
                        if (fromUser && audioService != null) {
                            if (isThisPlaylistPlaying())
                                audioService.seekTo(progress);
                            String timeString = TimeFormat.format(progress);
                            setCurrentTime(timeString);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekbar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekbar) {
                    }
                });

                updatePlayPauseVisibility(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseVisibility(false);

                String timeString = "0:00";
                setCurrentTime(timeString);
                setTotalTime(timeString);
                setTrackTitle(getString(R.string.no_track));
                showCurrentTimeLabel();

                RecyclerView.Adapter adapter = playlistView.getAdapter();

                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    private void refreshPlaylistAdapter() {
        if (playlistView == null)
            return;

        if (playlistView.getAdapter() == null) {
            playlistView.setAdapter(new PlaylistAdapter(this,
                                                        this,
                                                        this,
                                                        playlist,
                                                        R.layout.audio_list_row_audioplayer_1589633102_4dc8e3b38a));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();

            if (adapter != null)
                adapter.setPlaylist(playlist);
        }

        restoreListScroll();
        syncCache();

        if (playlist == null || audioService == null)
            return;

        if (autoPlayTrack >= 0) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            boolean isThisPlaylistNowPlaying = playlist.isSame(audioServicePlaylist);

            if (audioService.isStopped() || audioService.isPaused() && !isThisPlaylistNowPlaying)
                playTrackAt(autoPlayTrack);

            autoPlayTrack = -1;
        } else if (autoPlayPending) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            boolean isThisPlaylistNowPlaying = playlist.isSame(audioServicePlaylist);

            if (audioService.isStopped() || audioService.isPaused() && !isThisPlaylistNowPlaying)
                playTrackAt(0);
        }

        autoPlayPending = false;
    }

    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev500880.app742909.Audioplayer_1589633102_4dc8e3b38a.PlaylistManager.action.EXPAND",
                                   null,
                                   getApplicationContext(),
                                   Audioplayer_1589633102_4dc8e3b38a_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.key = "Audioplayer_1589633102_4dc8e3b38a/playlist_0";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        Audioplayer_1589633102_4dc8e3b38a_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.ixlerel.dev500880.app742909.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1589633102_4dc8e3b38a_track_files);
        intent.putExtra("com.ixlerel.dev500880.app742909.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1589633102_4dc8e3b38a_track_titles);
        intent.putExtra("com.ixlerel.dev500880.app742909.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1589633102_4dc8e3b38a_track_descriptions);
        intent.putExtra("com.ixlerel.dev500880.app742909.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1589633102_4dc8e3b38a_track_types);
        intent.putExtra("com.ixlerel.dev500880.app742909.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev500880.app742909.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshAction();
    }

    private void playTrackAt(int index) {
        if (playlist != null)
            playlist.setCurrentIndex(index);

        AudioItem item = null;
        PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();

        if (adapter != null)
            item = adapter.getItem(index);

        if (item == null || audioService == null)
            return;

        audioService.setPlaylist(playlist);
        audioService.resumePosition = 0;
        audioService.setAutoPlay(false);
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.ixlerel.dev500880.app742909.extra.TRACK_INDEX", index);
        startService(intent);
        trackTitleView = null;

        if (!serviceBound) {
            serviceBinding = true;
            bindService(intent, playlistConnection, BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingItem != null)
            outState.putParcelable("GettingTrackInfo", pendingItem);

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Audioplayer_1589633102_4dc8e3b38a_PlaylistManager.isSavingOrExpanding(this))
            savePlaylistState();

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheService = null;
        }

        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        if (serviceBound || serviceBinding) {
            unbindService(playlistConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        hideRefreshAction();
    }

    private void savePlaylistState() {
        Intent intent = new Intent("com.ixlerel.dev500880.app742909.Audioplayer_1589633102_4dc8e3b38a.PlaylistManager.action.SAVE",
                                   null,
                                   Audioplayer_1589633102_4dc8e3b38a.this,
                                   Audioplayer_1589633102_4dc8e3b38a_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev500880.app742909.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audioplayer_1589633102_4dc8e3b38a_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void showTrackInfo(final AudioItem item, final LookupResult lookupResult) {
        trackInfoTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    String shoutcast = "";

                    if (lookupResult != null && lookupResult != LookupResult.empty()) {
                        String lineSeparator = System.getProperty("line.separator");
                        trackInfoTitle = lookupResult.getStreamTitle().length() > 0 ? item.title + lineSeparator + lineSeparator + lookupResult.getStreamTitle() : item.title;
                        shoutcast = getString(lookupResult.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator +
                                    getString(R.string.metadata_current_listeners, lookupResult.currentListeners, lookupResult.uniqueListeners) + lineSeparator +
                                    getString(R.string.metadata_peak_listeners, lookupResult.peakListeners) + lineSeparator +
                                    getString(R.string.metadata_max_listeners, lookupResult.maxListeners) + lineSeparator +
                                    getString(R.string.metadata_bitrate, lookupResult.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                    }

                    trackInfoShoutcast = shoutcast;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isTheme(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingItem = null;
        audioService = null;

        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);

        if (item != null) {
            SubMenu subMenu = item.getSubMenu();

            if (subMenu != null) {
                Playlist.ShuffleMode mode = getShuffleMode();
                int modeId = mode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                item = subMenu.findItem(modeId);

                if (item != null)
                    item.setChecked(true);
            }
        }

        item = menu.findItem(R.id.repeat_mode);

        if (item != null) {
            SubMenu subMenu = item.getSubMenu();

            if (subMenu != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                int modeId = R.id.repeat_mode_off;

                switch (mode) {
                    case ONE_TRACK: {
                        modeId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        modeId = R.id.repeat_mode_all;
                        break;
                    }
                }

                item = subMenu.findItem(modeId);

                if (item != null)
                    item.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);

            if (refreshPending)
                showRefreshAction();
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int itemId = item.getItemId();

        if (itemId == R.id.refresh) {
            saveListScroll();
            expandPlaylist();
            String name = getAnalyticsEventName();
            String label = getActivityTitleForAnalytics();
            result = true;
        } else if (itemId == R.id.goto_current_track) {
            result = true;
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        } else if (itemId == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }

            result = true;
        } else if (itemId == R.id.shuffle_mode_off) {
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        } else if (itemId == R.id.shuffle_mode_on) {
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        } else if (itemId == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                result = true;
            }
        } else if (itemId == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                result = true;
            }
        } else if (itemId == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                result = true;
            }
        } else if (itemId == R.id.share) {
            String nowPlayingText = "";

            if (audioService != null && audioService.hasTrack()) {
                String name = audioService.getNowPlayingText();

                if (name != null && name.length() > 0 && !name.equals(getString(R.string.no_track)))
                    nowPlayingText = getString(R.string.listening_to, name);

                AudioItem trackItem = audioService.getCurrentItem();
                if (trackItem != null && trackItem.isRemote()) {
                    if (nowPlayingText.length() > 0)
                        nowPlayingText += " ";

                    nowPlayingText += trackItem.uri;
                }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem audioItem = playlist.getCurrentItem();
                nowPlayingText = buildNowPlayingText(audioItem);
            }

            if (nowPlayingText.length() == 0)
                nowPlayingText = getString(R.string.listening_to, NavResolver.getLabel(this, listeningLabelId));

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
            startActivity(shareIntent);
            result = true;
        }

        if (!result)
            return super.onOptionsItemSelected(item);

        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case 2: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.audio_context_menu_track_info)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which)
                        {
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    })
                    .create();

                return dialog;
            }
            case 3: {
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);

                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });

                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
            }
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id,
                                   Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView view = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (view != null)
                    view.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));

                View group = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                view = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (group != null)
                        group.setVisibility(View.VISIBLE);

                    if (line != null)
                        line.setVisibility(View.VISIBLE);

                    if (view != null) {
                        view.setText(trackInfoArtist);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (group != null)
                        group.setVisibility(View.GONE);

                    if (line != null)
                        line.setVisibility(View.GONE);

                    if (view != null)
                        view.setVisibility(View.GONE);
                }

                group = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                view = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (group != null)
                        group.setVisibility(View.VISIBLE);

                    if (line != null)
                        line.setVisibility(View.VISIBLE);

                    if (view != null) {
                        view.setText(trackInfoAlbum);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (group != null)
                        group.setVisibility(View.GONE);

                    if (line != null)
                        line.setVisibility(View.GONE);

                    if (view != null)
                        view.setVisibility(View.GONE);
                }

                group = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                view = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (group != null)
                        group.setVisibility(View.VISIBLE);

                    if (line != null)
                        line.setVisibility(View.VISIBLE);

                    if (view != null) {
                        view.setText(trackInfoYear);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (group != null)
                        group.setVisibility(View.GONE);

                    if (line != null)
                        line.setVisibility(View.GONE);

                    if (view != null)
                        view.setVisibility(View.GONE);
                }

                group = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                view = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (group != null)
                        group.setVisibility(View.VISIBLE);

                    if (line != null)
                        line.setVisibility(View.VISIBLE);

                    if (view != null) {
                        view.setText(trackInfoShoutcast);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (group != null)
                        group.setVisibility(View.GONE);

                    if (line != null)
                        line.setVisibility(View.GONE);

                    if (view != null)
                        view.setVisibility(View.GONE);
                }

                group = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                view = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (group != null)
                        group.setVisibility(View.VISIBLE);

                    if (line != null)
                        line.setVisibility(View.VISIBLE);

                    if (view != null) {
                        view.setText(trackInfoDescription);
                        view.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (group != null)
                        group.setVisibility(View.GONE);

                    if (line != null)
                        line.setVisibility(View.GONE);

                    if (view != null)
                        view.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {
            final AudioItem item = pendingItem;

            if (item == null) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                        }
                    });
                }
            } else if (item.type.isLive()) {
                if (!isNewBadHtml(item.uri)) {
                    showTrackInfo(item, LookupResult.empty());
                    return;
                }

                pendingItem = item;
                TrackLookup.ResultCallback onDone = new TrackLookup.ResultCallback() {
                    @Override
                    public void onResult(LookupResult lookupResult) {
                        showTrackInfo(item, lookupResult);
                    }

                    @Override
                    public void onError(String url, int code) {
                        if (code == TrackLookup.ERROR_UNREADABLE || code == TrackLookup.ERROR_UNREACHABLE)
                            lastBadHtml = url;
                    }
                };
                TrackLookup lookup = new TrackLookup(onDone);
                trackInfoTask = lookup;
                lookup.execute(new String[] { item.uri });
            } else {
                pendingItem = item;
                TrackInfoListener listener = new TrackInfoListener() {
                    @Override
                    public void onTrackInfo(TrackInfo t) {
                        trackInfoTask = null;
                        pendingItem = null;

                        if (t == null) {
                            // No info: what an earlier lookup left is cleared, so the error shows.
                            trackInfoDescription = null;
                            trackInfoShoutcast = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                    }
                                });
                            }
                        } else {
                            trackInfoAlbum = t.album;
                            trackInfoArtist = t.artist;
                            trackInfoYear = t.year;
                            trackInfoTitle = t.title;
                            Spanned metadata = t.getMetadata();
                            String shoutcast = metadata.length() > 0 ? (Build.VERSION.SDK_INT >= 24
                                    ? Html.fromHtml(metadata.toString(), Html.FROM_HTML_MODE_LEGACY).toString()
                                    : Html.fromHtml(metadata.toString()).toString()) : "";

                            if (shoutcast.length() > 0)
                                shoutcast += System.getProperty("line.separator");

                            shoutcast += t.getStreamDetails();
                            trackInfoShoutcast = shoutcast;

                            String description = t.getDescription();
                            trackInfoDescription = (Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(description)).toString();
                            trackInfoScrollY = 0;
                            showingTrackInfo = true;
                        }

                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(3);

                                    if (trackInfoDescription != null && trackInfoDescription.length() > 0 || trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                                        showDialog(2);
                                    else if (handler != null)
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(Audioplayer_1589633102_4dc8e3b38a.this, R.string.error_podcast_getting_track_info, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                }
                            });
                        }
                    }
                };

                if (item.isAsset()) {
                    AssetFileDescriptor descriptor = null;
                    AssetTrackInfoTask assetTask = new AssetTrackInfoTask(listener);
                    trackInfoTask = assetTask;

                    try {
                        String itemPath = item.uri;
                        String prefix = playlist.folder;

                        if (prefix != null && !"".equals(prefix))
                            itemPath = prefix + "/" + itemPath;

                        descriptor = getAssets().openFd(itemPath);
                        assetTask.execute(new AssetFileDescriptor[] { descriptor });
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingItem = null;

                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(3);
                                    Toast.makeText(Audioplayer_1589633102_4dc8e3b38a.this, R.string.error_podcast_getting_track_info, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                } else {
                    UriTrackInfoTask uriTask = new UriTrackInfoTask(listener);
                    trackInfoTask = uriTask;
                    uriTask.execute(new String[] { item.uri });
                }
            }
        }
    }

    private boolean isNewBadHtml(String url) {
        if (url != null) {
            if (!url.equals(lastBadHtml))
                return true;
        }

        return false;
    }

    private void showRefreshAction() {
        boolean start = true;

        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.refresh_progress);
            start = false;
        }

        refreshPending = start;
    }

    private void hideRefreshAction() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }

        refreshPending = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdLoader.reset();

            PlaylistStatus status = Audioplayer_1589633102_4dc8e3b38a_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(24 * 60 * 60 * 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        saveListScroll();
        retainingConfig = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    private String buildNowPlayingText(AudioItem audioItem) {
        String itemTitle = "";

        if (audioItem != null) {
            String title = audioItem.title;

            if (title != null && title.length() > 0) {
                String narrator = audioItem.narrator;
                String genre = audioItem.genre;
                String album = audioItem.album;
                boolean hasNarrator = narrator != null && narrator.length() > 0;
                boolean hasGenre = genre != null && genre.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;

                if (hasNarrator || hasGenre || hasAlbum) {
                    itemTitle = title + " (";

                    if (hasNarrator) {
                        itemTitle += narrator;

                        if (hasGenre)
                            itemTitle += ", " + genre;

                        if (hasAlbum)
                            itemTitle += ", " + album;
                    } else if (hasGenre) {
                        itemTitle += genre;

                        if (hasAlbum)
                            itemTitle += ", " + album;
                    } else if (hasAlbum) {
                        itemTitle += album;
                    }

                    itemTitle += ")";
                } else {
                    itemTitle = title;
                }

                if (audioItem.isRemote()) {
                    if (itemTitle.length() > 0)
                        itemTitle += " ";

                    itemTitle += audioItem.uri;
                }
            } else {
                String uri = audioItem.uri;
                itemTitle = uri != null && uri.length() > 0 ? audioItem.uri : "";
            }
        }

        return getString(R.string.listening_to, itemTitle);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, final int position) {
        if (playlist == null || !playlist.isValidIndex(position))
            return;

        AudioItem item = playlist.getItem(position);

        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(MENU_GROUP_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (ringtoneMenuEnabled && hasTelephony())
            menu.add(MENU_GROUP_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);

        if (notificationMenuEnabled)
            menu.add(MENU_GROUP_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);

        if (alarmMenuEnabled)
            menu.add(MENU_GROUP_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);

        if (shareMenuEnabled)
            menu.add(MENU_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);

        PlayerCache.addMenuItems(menu, position, playlist, audioService, cacheService);
    }

    // Brings the cache entries of the playlist up to date with the files and the playback
    private void syncCache() {
        if (cacheSyncTask != null)
            cacheSyncTask.cancel(true);

        cacheSyncTask = new CacheSyncTask();
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int itemIndex = menuItem.getItemId();

        if (itemIndex == -1)
            return super.onContextItemSelected(menuItem);

        int groupId = menuItem.getGroupId();

        switch (groupId) {
            case MENU_GROUP_TRACK_INFO: {
                if (playlist != null) {
                    final AudioItem item = playlist.getItem(itemIndex);

                    if (item != null) {
                        pendingItem = item;
                        showDialog(3);
                    }
                }

                break;
            }
            case MENU_GROUP_RINGTONE: {
                if (!ringtoneMenuEnabled)
                    break;

                if (canWriteSettings()) {
                    requestRingtoneAndSet(1, itemIndex);
                } else {
                    requestWriteSettingsPermission(1, itemIndex);
                }

                break;
            }
            case MENU_GROUP_NOTIFICATION: {
                if (!notificationMenuEnabled)
                    break;

                if (canWriteSettings()) {
                    requestRingtoneAndSet(2, itemIndex);
                } else {
                    requestWriteSettingsPermission(2, itemIndex);
                }

                break;
            }
            case MENU_GROUP_ALARM: {
                if (!alarmMenuEnabled)
                    break;

                if (canWriteSettings()) {
                    requestRingtoneAndSet(3, itemIndex);
                } else {
                    requestWriteSettingsPermission(3, itemIndex);
                }

                break;
            }
            case MENU_GROUP_SHARE: {
                if (!shareMenuEnabled)
                    break;

                Intent shareIntent = null;

                if (playlist != null) {
                    AudioItem item = playlist.getItem(itemIndex);

                    if (item != null) {
                        String nowPlayingText = buildNowPlayingText(item);

                        if (nowPlayingText.length() == 0)
                            nowPlayingText = getString(R.string.listening_to, NavResolver.getLabel(this, listeningLabelId));

                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                    } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

                if (shareIntent != null)
                    startActivity(shareIntent);

                break;
            }
            case MENU_GROUP_CACHE: {
                if (playlist == null)
                    break;

                AudioItem item = playlist.getItem(itemIndex);

                if (item == null || !item.isCacheable() || item.type.isLive())
                    break;

                int requestCode = RequestCodes.next();
                Playlist list = playlist;
                String title = item.title;
                Intent intent = new Intent("com.ixlerel.dev500880.app742909.audio.action.PLAY", null, Audioplayer_1589633102_4dc8e3b38a.this, AudioService.class);
                intent.putExtra("com.ixlerel.dev500880.app742909.extra.TRACK_INDEX", itemIndex);
                intent.putExtra("com.ixlerel.dev500880.app742909.extra.PLAYER_TYPE", 0);

                if (list != null)
                    intent.putExtra("com.ixlerel.dev500880.app742909.extra.PLAYLIST_ID", list.id);

                intent.putExtra("com.ixlerel.dev500880.app742909.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1589633102_4dc8e3b38a_PlaylistManager.getActionPrefix());
                if (title != null && !title.isEmpty())
                    intent.putExtra("com.ixlerel.dev500880.app742909.extra.TITLE", title);

                Intent loadIntent = Audioplayer_1589633102_4dc8e3b38a_PlaylistManager.createLoadIntent(Audioplayer_1589633102_4dc8e3b38a.this, PLAYLIST_FILENAME);
                PendingIntent loadPendingIntent = PendingIntent.getService(Audioplayer_1589633102_4dc8e3b38a.this, RequestCodes.next(), loadIntent, 0);
                intent.putExtra("com.ixlerel.dev500880.app742909.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
                PendingIntent pendingIntent = PendingIntent.getService(Audioplayer_1589633102_4dc8e3b38a.this, requestCode, intent, 0);

                if (pendingIntent != null) {
                    if (cacheService != null) {
                        cacheService.requestDownload(item.uri, false, true, pendingIntent);
                    } else {
                        intent = new Intent("com.ixlerel.dev500880.app742909.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.ixlerel.dev500880.app742909.extra.FROM_URI", item.uri);
                        intent.putExtra("com.ixlerel.dev500880.app742909.extra.AUTOPLAY", true);
                        intent.putExtra("com.ixlerel.dev500880.app742909.extra.AUTOPLAY_INTENT", pendingIntent);
                        startService(intent);
                    }

                    String name = getAnalyticsEventName();
                    String label = getActivityTitleForAnalytics();
                } else {
                    Toast.makeText(Audioplayer_1589633102_4dc8e3b38a.this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                }

                break;
            }
            case MENU_GROUP_CACHE_NOW: {
                if (playlist == null)
                    break;

                AudioItem item = playlist.getItem(itemIndex);

                if (item == null || !item.isCacheable() || item.type.isLive())
                    break;

                Intent i;

                if (cacheService == null) {
                    i = new Intent("com.ixlerel.dev500880.app742909.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    i.putExtra("com.ixlerel.dev500880.app742909.extra.FROM_URI", item.uri);
                    i.putExtra("com.ixlerel.dev500880.app742909.extra.AUTOPLAY", false);
                    startService(i);
                } else {
                    cacheService.downloadFile(item.uri);
                }

                break;
            }
            case MENU_GROUP_CACHE_CANCEL: {
                if (playlist == null || cacheService == null)
                    break;

                AudioItem item = playlist.getItem(itemIndex);

                if (item != null)
                    cacheService.cancelDownload(item.uri);

                break;
            }
            case MENU_GROUP_PLAY: {
            }
            case MENU_GROUP_PLAY_BUFFERED: {
                playTrackAt(itemIndex);
                String name = getAnalyticsEventName();
                String label = getActivityTitleForAnalytics();
                break;
            }
            case MENU_GROUP_PAUSE: {
                if (audioService != null) {
                    if (isThisPlaylistPlaying()) {
                        boolean sameTrack = playlist.isCurrentIndex(itemIndex);

                        if (sameTrack) {
                            audioService.resumePosition = 0;
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }

                break;
            }
            case MENU_GROUP_STOP: {
                if (audioService != null) {
                    if (isThisPlaylistPlaying()) {
                        boolean sameTrack = playlist.isCurrentIndex(itemIndex);

                        if (sameTrack) {
                            audioService.resumePosition = 0;
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }

                break;
            }
            case MENU_GROUP_RESET_PROGRESS: {
                if (audioService != null && playlist != null) {
                    boolean refresh = false;

                    if (isThisPlaylistPlaying() && playlist.isCurrentIndex(itemIndex)) {
                        audioService.resumePosition = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);

                        if (cacheService != null)
                            cacheService.setItemProgress(playlist.getItemKey(itemIndex), 0);

                        refresh = true;
                    } else if (cacheService != null) {
                        cacheService.setItemProgress(playlist.getItemKey(itemIndex), 0);
                        refresh = true;
                    }

                    if (refresh) {
                        RecyclerView.Adapter adapter = playlistView.getAdapter();

                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }

                break;
            }
            case MENU_GROUP_REMOVE_CACHED: {
                if (playlist == null)
                    break;

                AudioItem item = playlist.getItem(itemIndex);

                if (item == null)
                    break;

                Intent i;

                if (cacheService == null) {
                    i = new Intent("com.ixlerel.dev500880.app742909.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    i.putExtra("com.ixlerel.dev500880.app742909.extra.FROM_URI", item.uri);
                    startService(i);
                } else {
                    cacheService.deleteCachedFile(item.uri);
                }

                break;
            }
            default:
                return super.onContextItemSelected(menuItem);
        }

        return true;
    }

    private boolean canWriteSettings() {
        boolean canWrite = true;

        if (Build.VERSION.SDK_INT >= 23)
            canWrite = Settings.System.canWrite(this);

        return canWrite;
    }

    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        boolean result = true;

        if (manager != null) {
            int phoneType = manager.getPhoneType();
            result = phoneType != TelephonyManager.PHONE_TYPE_NONE;
        }

        return result;
    }

    private void requestWriteSettingsPermission(final int ringtoneType,
                                                final int itemIndex)
    {
        pendingType = ringtoneType;
        pendingPosition = itemIndex;

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev500880.app742909"));
                        startActivityForResult(intent, 50);
                        break;
                    }
                    default: {
                        pendingPosition = -1;
                        pendingType = -1;
                    }
                }
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                pendingPosition = -1;
                pendingType = -1;
            }
        };

        showConfirmDialog(getString(R.string.write_settings_permission_request), listener, cancelListener);
    }

    private void requestRingtoneAndSet(final int ringtoneType,
                                       final int itemIndex)
    {
        pendingType = ringtoneType;
        pendingPosition = itemIndex;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Audioplayer_1589633102_4dc8e3b38a.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingType);
                                break;
                            }
                            default: {
                                pendingPosition = -1;
                                pendingType = -1;
                            }
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        pendingPosition = -1;
                        pendingType = -1;
                    }
                };

                showConfirmDialog(getString(R.string.file_save_permission_request), listener, cancelListener);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ringtoneType);
            }
        } else {
            switch (ringtoneType) {
                case 1: {
                    setRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2: {
                    setRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3: {
                    setRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }

            pendingPosition = -1;
            pendingType = -1;
        }
    }

    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        Audioplayer_1589633102_4dc8e3b38a activity;

        @Override
        protected void onCancelled() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean changed = false;

            if (activity.playlist != null && activity.cacheService != null) {
                boolean caching = CachePolicy.canCache();
                boolean queueing = CachePolicy.isQueueingAllowed();

                if (activity.audioService != null) {
                    Playlist audioServicePlaylist = activity.audioService.getPlaylist();
                    boolean thisPlaylistPlaying = activity.playlist.isSame(audioServicePlaylist);
                    AudioItem playingItem;

                    if (thisPlaylistPlaying)
                        playingItem = activity.audioService.getCurrentItem();
                    else
                        playingItem = AudioItem.empty();

                    int size = activity.playlist.size();

                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);

                        if (item != null) {
                            boolean sameItem = item.isSame(playingItem);
                            String uri = item.uri;
                            boolean isDownloading = activity.cacheService.isItemDownloading(uri);

                            if (isDownloading) {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
                                CacheItem.Status status;

                                if (!cacheItem.available) {
                                    status = cacheItem.status;

                                    if (status == CacheItem.Status.DOWNLOADED) {
                                        boolean found = false;

                                        if (caching)
                                            found = activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.cacheService.getItemPath(cacheItem.fileName)).exists();

                                        if (found) {
                                            activity.cacheService.setItemFlag(uri, true);
                                        } else {
                                            activity.cacheService.setItemStatus(uri, CacheItem.Status.NONE);
                                        }

                                        changed = true;
                                    }
                                } else {
                                    boolean found = false;

                                    if (caching)
                                        found = activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.cacheService.getItemPath(cacheItem.fileName)).exists();

                                    if (!found) {
                                        activity.cacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                }

                                status = cacheItem.status;

                                if (queueing && status == CacheItem.Status.QUEUED) {
                                    if (item.isCacheable() && !item.type.isLive())
                                        activity.cacheService.downloadFile(item.uri);
                                } else if (status == CacheItem.Status.PLAYING || status == CacheItem.Status.STREAMING) {
                                    if (!thisPlaylistPlaying || !sameItem) {
                                        activity.cacheService.setItemStatus(uri, CacheItem.Status.STOPPED);
                                        changed = true;
                                    }
                                }
                            }

                            if (thisPlaylistPlaying && sameItem) {
                                boolean updated = false;

                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setItemStatus(uri, CacheItem.Status.STREAMING);
                                        updated = true;
                                    } else {
                                        activity.cacheService.setItemStatus(uri, CacheItem.Status.PLAYING);
                                        updated = true;
                                    }
                                } else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setItemStatus(uri, CacheItem.Status.PAUSED);
                                    updated = true;
                                }

                                if (updated)
                                    changed = true;
                            }
                        }
                    }
                } else {
                    int size = activity.playlist.size();

                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);

                        if (item != null) {
                            String uri = item.uri;
                            boolean isDownloading = activity.cacheService.isItemDownloading(uri);

                            if (isDownloading) {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
                                CacheItem.Status status;
                                boolean found = false;

                                if (!cacheItem.available) {
                                    status = cacheItem.status;

                                    if (status == CacheItem.Status.DOWNLOADED) {
                                        if (caching)
                                            found = activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.cacheService.getItemPath(cacheItem.fileName)).exists();

                                        if (found) {
                                            activity.cacheService.setItemFlag(uri, true);
                                        } else {
                                            activity.cacheService.setItemStatus(uri, CacheItem.Status.NONE);
                                        }

                                        changed = true;
                                    }
                                } else {
                                    if (caching)
                                        found = activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.cacheService.getItemPath(cacheItem.fileName)).exists();

                                    if (!found) {
                                        activity.cacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.cacheService;
            }

            return changed;
        }

        @Override
        protected void onPostExecute(Boolean changed) {
            if (!isCancelled()) {
                if (changed) {
                    if (activity.playlistView != null) {
                        RecyclerView.Adapter adapter = activity.playlistView.getAdapter();

                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isThisPlaylistPlaying())
                return;

            if ("com.ixlerel.dev500880.app742909.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev500880.app742909.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev500880.app742909.extra.PLAYER_TYPE", 0);

                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Preparing: {
                        if (audioService != null) {
                            String statusText = audioService.getNowPlayingText();
                            setTrackTitle(statusText);
                        }

                        updatePlayPauseVisibility(true);
                        showCurrentTimeLabel();

                        if (seekBar != null)
                            seekBar.setProgress(0);

                        String timeString = "0:00";
                        setCurrentTime(timeString);
                        break;
                    }
                    case Stopped: {
                        if (seekBar == null)
                            seekBar = (SeekBar) findViewById(R.id.seekbar);

                        if (seekBar != null)
                            seekBar.setProgress(0);

                        String timeString = "0:00";
                        setCurrentTime(timeString);
                        updatePlayPauseVisibility(false);
                        showCurrentTimeLabel();

                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                            setTrackTitle("");

                        break;
                    }
                    case Playing: {
                        updateSeekBar();
                        updatePlayPauseVisibility(true);
                        showCurrentTimeLabel();
                        break;
                    }
                    case Paused: {
                        updatePlayPauseVisibility(false);

                        if (blinker != null)
                            blinker.start();

                        break;
                    }
                }

                RecyclerView.Adapter adapter = playlistView.getAdapter();

                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.ixlerel.dev500880.app742909.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev500880.app742909.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    String timeString = TimeFormat.format(position);
                    setCurrentTime(timeString);
                }
            } else if ("com.ixlerel.dev500880.app742909.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev500880.app742909.extra.NOW_PLAYING_TEXT");

                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                            nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = getString(R.string.no_track);
                }

                setTrackTitle(nowPlayingText);
            } else if ("com.ixlerel.dev500880.app742909.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev500880.app742909.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.ixlerel.dev500880.app742909.extra.ERROR_MESSAGE");

                if (message != null)
                    setTrackTitle(message);
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context,
                              Intent intent)
        {
            String action = intent.getAction();

            if ("com.ixlerel.dev500880.app742909.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev500880.app742909.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    private void setRingtone(final int itemIndex,
                             final int ringtoneType)
    {
        if (!isExternalStorageReady()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = null;

        if (playlist.isValidIndex(itemIndex))
            item = playlist.getItem(itemIndex);

        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        if (item.type.isLive()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }

        if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.ixlerel.dev500880.app742909.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.ixlerel.dev500880.app742909.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.ixlerel.dev500880.app742909.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        startService(intent);
    }

    private String getRingtoneTypeName(final int ringtoneType) {
        int stringRes = 0;

        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE: {
                stringRes = R.string.ringtone;
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                stringRes = R.string.notification_sound;
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                stringRes = R.string.alarm_sound;
                break;
            }
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return getString(stringRes);
    }

    private static boolean isExternalStorageReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener clickListener,
                                   DialogInterface.OnCancelListener cancelListener)
    {
        new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, clickListener)
            .setNegativeButton(android.R.string.cancel, clickListener)
            .setOnCancelListener(cancelListener)
            .create()
            .show();
    }

    private void showToast(String message) {
        if (message == null || message.length() <= 0)
            return;

        if (toast == null)
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        if (toast != null) {
            toast.setText(message);
            toast.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults)
    {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];

                    if (grantResult == PackageManager.PERMISSION_GRANTED)
                        setRingtone(pendingPosition, RingtoneManager.TYPE_RINGTONE);
                }

                break;
            }
            case 2: {
                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];

                    if (grantResult == PackageManager.PERMISSION_GRANTED)
                        setRingtone(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
                }

                break;
            }
            case 3: {
                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];

                    if (grantResult == PackageManager.PERMISSION_GRANTED)
                        setRingtone(pendingPosition, RingtoneManager.TYPE_ALARM);
                }

                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        pendingPosition = -1;
        pendingType = -1;
    }

    @Override
    public void onActivityResult(final int requestCode,
                                 final int resultCode,
                                 final Intent data)
    {
        switch (requestCode) {
            case 50: {
                if (canWriteSettings()) {
                    if (pendingType != -1 && pendingPosition != -1)
                        requestRingtoneAndSet(pendingType, pendingPosition);
                } else {
                    pendingPosition = -1;
                    pendingType = -1;
                }

                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // Hands the reloaded playlist to the audio service, keeping its current track selected
    private void syncServicePlaylist(Playlist updatedPlaylist) {
        if (audioService == null || updatedPlaylist == null)
            return;

        Playlist audioServicePlaylist = audioService.getPlaylist();

        if (audioServicePlaylist != null) {
            Playlist.ensureInitialized();

            if (!audioServicePlaylist.matches(playlist)) {
                if (!audioServicePlaylist.isSame(updatedPlaylist))
                    return;

                int currentPosition = audioServicePlaylist.getCurrentIndex();

                if (currentPosition == -1 || !AudioItem.areSame(audioServicePlaylist.getItem(currentPosition), audioService.getCurrentItem())) {
                    AudioItem item = audioService.getCurrentItem();

                    if (item != null) {
                        currentPosition = updatedPlaylist.indexOf(item);

                        if (currentPosition == -1)
                            currentPosition = updatedPlaylist.indexOf(item.uri);
                    } else {
                        currentPosition = -1;
                    }
                }

                if (updatedPlaylist.isValidIndex(currentPosition))
                    updatedPlaylist.setCurrentIndex(currentPosition);
            }

            updatedPlaylist.playerState = audioService.getState();
        }

        audioService.setPlaylist(updatedPlaylist);
        audioService.resumePosition = 0;
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context,
                              Intent intent)
        {
            String action = intent.getAction();

            if ("com.ixlerel.dev500880.app742909.Audioplayer_1589633102_4dc8e3b38a.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean thisPlaylistPlaying = false;

                if (audioService != null) {
                    Playlist audioServicePlaylist = audioService.getPlaylist();

                    if (audioServicePlaylist == null || audioServicePlaylist.isSame(playlist))
                        thisPlaylistPlaying = true;
                }

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist updatedPlaylist = Audioplayer_1589633102_4dc8e3b38a_PlaylistManager.getCurrentPlaylist();

                if (updatedPlaylist != null) {
                    playlist = updatedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshPlaylistAdapter();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    savePlaylistState();

                    if (thisPlaylistPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }

                    updateSeekBar();

                    if (audioService != null) {
                        if (isThisPlaylistPlaying() && audioService.getState() == AudioService.PlaybackState.Paused)
                            if (blinker != null)
                                blinker.start();
                    }
                }
            } else if ("com.ixlerel.dev500880.app742909.Audioplayer_1589633102_4dc8e3b38a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.ixlerel.dev500880.app742909.Audioplayer_1589633102_4dc8e3b38a.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean thisPlaylistPlaying = false;

                if (audioService != null) {
                    Playlist audioServicePlaylist = audioService.getPlaylist();

                    if (audioServicePlaylist == null || audioServicePlaylist.isSame(playlist))
                        thisPlaylistPlaying = true;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist updatedPlaylist = Audioplayer_1589633102_4dc8e3b38a_PlaylistManager.getCurrentPlaylist();

                if (updatedPlaylist != null) {
                    playlist = updatedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshPlaylistAdapter();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    if (thisPlaylistPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                }

                hideRefreshAction();
            } else if ("com.ixlerel.dev500880.app742909.Audioplayer_1589633102_4dc8e3b38a.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev500880.app742909.Audioplayer_1589633102_4dc8e3b38a.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusText = intent.getStringExtra("com.ixlerel.dev500880.app742909.PlaylistManager.extra.STATUS");

                if (statusText != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusText);

                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context,
                              Intent intent)
        {
            RecyclerView.Adapter adapter = playlistView.getAdapter();

            if (adapter != null)
                adapter.notifyDataSetChanged();

            syncCache();
        }
    }
}
