/*
 * Shows a list of audio tracks with play, pause, previous, next, shuffle and repeat controls, and
 * drives playback through a bound AudioService while a bound AudioCacheService tracks downloaded
 * copies of the tracks. onStart binds both services and registers local broadcast receivers for
 * playback, cache, ringtone and playlist-manager events. onStop saves an expandable playlist,
 * cancels any cache pass, unbinds the services and unregisters the receivers. The playlist is
 * either built straight from four resource arrays or loaded and expanded by the playlist manager
 * service, whose broadcasts swap in a new Playlist instance that keeps the current repeat and
 * shuffle modes. Shuffle and repeat choices are stored in a preferences file and read back through
 * getEffectiveShuffleMode and getEffectiveRepeatMode, and each row's context menu dispatches on
 * its group id, with the track index carried as the item id.
 */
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
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * One instance serves as click listener for the control buttons and as the row click and row
 * context-menu listener handed to PlaylistAdapter in refreshPlaylistView.
 */
public class Audioplayer_1589635549_a15b3c4bd3
    extends
	AndromoActivity
    implements
	View.OnClickListener,
	PlaylistAdapter.OnItemClickListener,
	PlaylistAdapter.OnItemContextMenuListener {
    /**
     * Handles every action in the filter from PlayerCache.broadcasts(): it redraws the rows and
     * starts a fresh cache pass so the row states follow the cache service's entries.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	    // The receiver is registered in onStart, which runs after onCreate has assigned
	    // recyclerView, so only the adapter can be missing here.
	    if (recyclerView.getAdapter() != null) {
			recyclerView.getAdapter().notifyDataSetChanged();
	    }
	    syncCache();
	}
    }

    /**
     * Starts a pass that brings the playlist's cache entries up to date with the files and the
     * playback, in place of one still running.
     */
    private void syncCache() {
		// Cancelling the running pass means only the newest one posts a result; the task's loops
		// check isCancelled before each item and onPostExecute ignores a cancelled pass.
		if (cacheTask != null) {
		    cacheTask.cancel(true);
		}
		cacheTask = new PlaylistCacheTask();
		// The task reads the playlist and both services from its worker thread through this
		// reference, so it has to be set before execute.
		cacheTask.activity = this;
		cacheTask.execute();
    }

    /**
     * Turns playback service broadcasts into updates of the seek bar, time labels, title, play and
     * pause buttons and the list rows.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();

	    // The remaining handling only applies while this playlist is the one being played.
	    if (!isPlayingThisPlaylist()) {
		return;
	    }

	    if (BROADCAST_STATE_CHANGED.equals(action)) {
		String state = intent.getStringExtra(EXTRA_STATE);
		intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);

		// The state extra carries the name of an AudioService.PlaybackState constant; Enum.valueOf
		// throws for a null or unknown name, so the service has to send a valid name.
		AudioService.PlaybackState playbackState = AudioService.PlaybackState
			.valueOf(state);
		switch (playbackState) {
		// A new track is starting: the title comes from the service, the pause button shows,
		// blinking stops and the elapsed time goes back to 0:00.
		case Preparing:
		    if (audioService != null) {
			setTitleText(audioService.getNowPlayingText());
		    }
		    updatePlayPauseButtons(true);
		    stopBlinking();
		    if (seekBar != null) {
			seekBar.setProgress(0);
		    }
		    setCurrentTimeText("0:00");
		    break;
		case Stopped:
		    // onStop clears the cached seek bar, so it is looked up again before resetting its
		    // progress.
		    if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		    }
		    if (seekBar != null) {
			seekBar.setProgress(0);
		    }
		    setCurrentTimeText("0:00");
		    updatePlayPauseButtons(false);
		    stopBlinking();
		    // The title is blanked only when it is not already the no-track placeholder, so the
		    // placeholder set by updateControls stays visible after a stop.
		    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
			setTitleText("");
		    }
		    break;
		// updateControls also schedules progressTask, which moves the seek bar once a second while
		// playing.
		case Playing:
		    updateControls();
		    updatePlayPauseButtons(true);
		    stopBlinking();
		    break;
		// A paused track is marked by blinking the elapsed-time label through blinkTask.
		case Paused:
		    updatePlayPauseButtons(false);
		    startBlinking();
		    break;
		default:
		    break;
		}

		// Rows show per-track playback state, so every state change redraws the whole list.
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter != null) {
		    adapter.notifyDataSetChanged();
		}
	    } else if (BROADCAST_POSITION_CHANGED.equals(action)) {
		// Positions arrive in the same units as the seek bar maximum, which updateControls takes
		// from getDuration, and are formatted by TimeFormat for the label.
		if (seekBar != null) {
		    int position = intent.getIntExtra(EXTRA_SEEK_POSITION, 0);
		    seekBar.setProgress(position);
		    setCurrentTimeText(TimeFormat.format(position));
		}
	    } else if (BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
		String nowPlayingText = intent.getStringExtra(EXTRA_NOW_PLAYING_TEXT);
		// An empty or missing text becomes the no-track placeholder; while the service is stopped
		// and a real title is showing, an incoming title is blanked instead so a stopped player
		// shows no title.
		if (nowPlayingText == null || nowPlayingText.length() == 0) {
		    nowPlayingText = getString(R.string.no_track);
		} else if (audioService != null
			&& audioService.getState() == AudioService.PlaybackState.Stopped
			&& statusText != null
			&& !statusText.equals(getString(R.string.no_track))) {
		    nowPlayingText = "";
		}
		setTitleText(nowPlayingText);
	    } else if (BROADCAST_TRACK_CHANGED.equals(action)) {
	    } else if (BROADCAST_ERROR.equals(action)) {
		String legacyErrorMessage = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
		if (legacyErrorMessage != null) {
		    // The error text is shown in place of the track title.
		    setTitleText(legacyErrorMessage);
		}
	    }
	}
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();

	    if (PLAYLIST_BROADCAST_PLAYLIST_LOADED.equals(action)) {
		// Computed against the playlist still held in the field, before it is replaced: the
		// service adopts the new instance only if it has no playlist or is playing the one shown
		// here.
		boolean updateService = audioService != null && (audioService.getPlaylist() == null ||
			audioService.getPlaylist().isSame(playlist));
		// Keep the current repeat and shuffle modes for the new playlist instance.
		Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
		Playlist.ShuffleMode shuffleMode = getEffectiveShuffleMode();

		// The manager hands over its result through a static slot; expandPlaylist and savePlaylist
		// write the same slot before starting the manager service.
		Playlist loadedPlaylist = Audioplayer_1589635549_a15b3c4bd3_PlaylistManager.getCurrentPlaylist();
		if (loadedPlaylist != null) {
		    playlist = loadedPlaylist;
		    playlist.repeatMode = repeatMode;
		    playlist.shuffleMode = shuffleMode;
		    // Carries the service's current track and player state into the new instance before
		    // the rows are rebuilt from it.
		    syncServicePlaylist(playlist);
		    refreshPlaylistView();
		    updateShuffleIcon(getEffectiveShuffleMode());
		    updateRepeatIcon(getEffectiveRepeatMode());

		    // A freshly loaded list is written back through the manager; savePlaylist first puts
		    // this.playlist into the shared slot.
		    savePlaylist();

		    if (updateService) {
			audioService.setPlaylist(playlist);
			audioService.resumePosition = 0;
		    }

		    updateControls();

		    // After adopting a new instance while the service is paused on this list, the
		    // elapsed-time label goes back to blinking.
		    if (audioService != null && isPlayingThisPlaylist()
			    && audioService.getState() == AudioService.PlaybackState.Paused) {
			startBlinking();
		    }
		}
	    } else if (PLAYLIST_BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
		// Nothing could be loaded, so the list is rebuilt from the resource arrays, which also
		// starts the refresh spinner.
		expandPlaylist();
	    } else if (PLAYLIST_BROADCAST_PLAYLIST_EXPANDED.equals(action)) {
		// Same adoption as for a loaded list, but no save follows because expandPlaylist asked the
		// manager to save after expanding; the spinner stops even when the slot holds no playlist.
		boolean updateService = audioService != null && (audioService.getPlaylist() == null ||
			audioService.getPlaylist().isSame(playlist));
		// Keep the current repeat and shuffle modes for the new playlist instance.
		Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
		Playlist.ShuffleMode shuffleMode = getEffectiveShuffleMode();

		Playlist expandedPlaylist = Audioplayer_1589635549_a15b3c4bd3_PlaylistManager.getCurrentPlaylist();
		if (expandedPlaylist != null) {
		    playlist = expandedPlaylist;
		    playlist.repeatMode = repeatMode;
		    playlist.shuffleMode = shuffleMode;
		    syncServicePlaylist(playlist);
		    refreshPlaylistView();
		    updateShuffleIcon(getEffectiveShuffleMode());
		    updateRepeatIcon(getEffectiveRepeatMode());

		    if (updateService) {
			audioService.setPlaylist(playlist);
			audioService.resumePosition = 0;
		    }
		}

		stopRefreshAnimation();
	    } else if (PLAYLIST_BROADCAST_PLAYLIST_SAVED.equals(action)) {
	    } else if (PLAYLIST_BROADCAST_ERROR.equals(action)) {
		// The status extra names a PlaylistStatus constant; only ERROR_EXPANDING is acted on,
		// stopping the spinner that expandPlaylist started.
		String statusString = intent.getStringExtra(PLAYLIST_EXTRA_STATUS);
		if (statusString != null) {
		    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
		    switch (status) {
		    case ERROR_EXPANDING:
			stopRefreshAnimation();
			break;
		    default:
			break;
		    }
		}
	    }
	}
    }

    /**
     * Registered in onStart for the ringtone-set and ringtone-error actions; neither outcome
     * changes the screen.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();

	    if (RINGTONE_BROADCAST_RINGTONE_SET.equals(action)) {
		// Nothing to do on success.
	    } else if (RINGTONE_BROADCAST_ERROR.equals(action)) {
		// Errors are not reported.
	    }
	}
    }

    /**
     * Background pass that checks each playlist item's cache entry against the files on disk and
     * against the service's playback, and returns Boolean true when it changed any entry.
     */
    final class PlaylistCacheTask extends
	    AsyncTask<Object, Void, Object> {
	/**
	 * Assigned by syncCache before execute; every field access below goes through it from the
	 * worker thread.
	 */
	Audioplayer_1589635549_a15b3c4bd3 activity;

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final Object doInBackground(Object[] params) {
	    Playlist currentPlaylist = activity.playlist;
	    boolean changed = false;
	    // Without a playlist or a bound cache service there is nothing to reconcile and the pass
	    // returns false.
	    if (currentPlaylist != null && activity.audioCacheService != null) {
		final boolean cacheAvailable = CachePolicy.canCache();
		final boolean precacheEnabled = CachePolicy.isQueueingAllowed();
		if (activity.audioService != null) {
		    // The current item is only taken from the service when the service is playing this
		    // list; otherwise AudioItem.empty() is compared against, so the current-track branches
		    // below do not apply.
		    final boolean isServicePlaylist = activity.playlist.isSame(activity.audioService
			    .getPlaylist());
		    AudioItem currentItem = isServicePlaylist ? activity.audioService
				.getCurrentItem() : AudioItem.empty();
		    int size = activity.playlist.size();
		    for (int i = 0; i < size && !isCancelled(); i++) {
			AudioItem trackItem = activity.playlist.getItem(i);
			if (trackItem != null) {
			    String cacheUrl = trackItem.uri;
			    boolean isCurrentTrack = trackItem.isSame(currentItem);
			    // Only entries for which isItemDownloading returns true are reconciled against the
			    // disk and playback state.
			    if (activity.audioCacheService.isItemDownloading(cacheUrl)) {
				CacheItem cacheItem = activity.audioCacheService.getCacheItem(cacheUrl);
				// An entry flagged available whose file is missing, or whose caching is not
				// allowed now, loses the flag; a DOWNLOADED entry without the flag gets it back
				// when the file exists, otherwise it falls back to NONE.
				if (cacheItem.available) {
				    if (!(cacheAvailable && activity.isFileCached(cacheItem.fileName))) {
					activity.audioCacheService.setItemFlag(cacheUrl, false);
					changed = true;
				    }
				} else if (cacheItem.status == CacheItem.Status.DOWNLOADED) {
				    if (cacheAvailable && activity.isFileCached(cacheItem.fileName)) {
					activity.audioCacheService.setItemFlag(cacheUrl, true);
				    } else {
					activity.audioCacheService.setItemStatus(cacheUrl,
						CacheItem.Status.NONE);
				    }
				    changed = true;
				}
				CacheItem.Status status = cacheItem.status;
				// Queued items are downloaded only when queueing is allowed and the item is
				// cacheable and not live; a PLAYING or STREAMING mark on any row other than the
				// service's current track is turned into STOPPED.
				if (precacheEnabled && status == CacheItem.Status.QUEUED) {
				    if (trackItem.isCacheable() && !trackItem.type.isLive()) {
					activity.audioCacheService.downloadFile(trackItem.uri);
				    }
				} else if ((status == CacheItem.Status.PLAYING
					|| status == CacheItem.Status.STREAMING)
					&& (!isServicePlaylist || !isCurrentTrack)) {
				    activity.audioCacheService.setItemStatus(cacheUrl,
					    CacheItem.Status.STOPPED);
				    changed = true;
				}
			    }
			    // The current track's entry is rewritten from the service on every pass, so
			    // changed is set even when the status was already the same; a track that is
			    // neither playing nor paused keeps its entry.
			    if (isServicePlaylist && isCurrentTrack) {
				// Reflect the service's actual playback state for the current track.
				CacheItem.Status status;
				if (activity.audioService.isPlaying()) {
				    if (activity.audioService.isStreaming()) {
					status = CacheItem.Status.STREAMING;
				    } else {
					status = CacheItem.Status.PLAYING;
				    }
				} else {
				    if (!activity.audioService.isPaused()) {
					continue;
				    }
				    status = CacheItem.Status.PAUSED;
				}
				activity.audioCacheService.setItemStatus(cacheUrl, status);
				changed = true;
			    }
			}
		    }
		} else {
		    // Without a playback service only the file checks run; continue skips the changed flag
		    // when the entry already matches the disk.
		    int size = activity.playlist.size();
		    for (int i = 0; i < size && !isCancelled(); i++) {
			AudioItem trackItem = activity.playlist.getItem(i);
			if (trackItem != null) {
			    String cacheUrl = trackItem.uri;
			    if (activity.audioCacheService.isItemDownloading(cacheUrl)) {
				CacheItem cacheItem = activity.audioCacheService.getCacheItem(cacheUrl);
				if (cacheItem.available) {
				    if (cacheAvailable && activity.isFileCached(cacheItem.fileName)) {
					continue;
				    }
				    activity.audioCacheService.setItemFlag(cacheUrl, false);
				} else {
				    if (cacheItem.status != CacheItem.Status.DOWNLOADED) {
					continue;
				    }
				    if (cacheAvailable && activity.isFileCached(cacheItem.fileName)) {
					activity.audioCacheService.setItemFlag(cacheUrl, true);
				    } else {
					activity.audioCacheService.setItemStatus(cacheUrl,
						CacheItem.Status.NONE);
				    }
				}
				changed = true;
			    }
			}
		    }
		}
	    }

	    // Whether any cache status was updated.
	    return changed;
	}

	/**
	 * Runs on the UI thread; the cast undoes the boxing of doInBackground's boolean, and the rows
	 * are redrawn only for a pass that was not cancelled and changed something.
	 */
	@Override
	protected final void onPostExecute(Object result) {
	    Boolean changed = (Boolean) result;
	    if (!isCancelled() && changed && activity.recyclerView != null) {
		final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
		if (adapter != null) {
		    adapter.notifyDataSetChanged();
		}
	    }
	}
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1589635549_a15b3c4bd3_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * Overridden with an empty body, so no superclass handling runs when the user leaves the
     * screen.
     */
    @Override
    protected void onUserLeaveHint() {
    }

	/**
	 * The parent screen class names come from a string array resource.
	 */
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

    /**
     * Static, so one checker is shared by every instance of this screen.
     */
    private static AndromoActivity.ThemeChecker parentChecker = new AndromoActivity.ThemeChecker();

	@Override
	protected boolean isParentReachable() {
    	// Up navigation to the parent is offered only when the current theme is the material one.
    	return parentChecker.isTheme(this, "material");
	}

    /**
     * Keys in this activity's own preferences written by saveListState; of the three, only
     * LIST_INDEX is read back, by restoreListScroll.
     */
    private final static String LIST_INDEX = "listIndex";
    private final static String CURRENT_TRACK_INDEX = "currentTrack";
    private final static String MEDIA_PLAYER_STATE = "playerState";

    /**
     * Keys in the player preferences file from getPlayerPrefs, holding the names of the chosen
     * shuffle and repeat constants.
     */
    private final static String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    private final static String PREF_REPEAT_MODE = "REPEAT_MODE";

    // Context menu groups.
    private final static int ACTION_TRACK_INFO = 6;
    /**
     * onContextItemSelected dispatches on these group ids as well as on the literal groups 1 to 4
     * used for ringtone, notification sound, alarm sound and share, so all of them must stay
     * distinct.
     */
    private final static int ACTION_PLAY_AFTER = 11;
    private final static int ACTION_DOWNLOAD = 12;
    private final static int ACTION_CANCEL = 13;
    private final static int ACTION_PLAY_NOW = 14;
    private final static int ACTION_PLAY_ON_SELECT = 15;
    private final static int ACTION_PAUSE = 16;
    private final static int ACTION_STOP = 17;
    private final static int ACTION_RESET_PROGRESS = 18;
    private final static int ACTION_DELETE = 19;

    /**
     * The first three are both runtime permission request codes and selectors of the
     * RingtoneManager sound type; WRITE_SETTINGS_CODE marks the system settings screen started for
     * a result.
     */
    private final static int RINGTONE_REQUEST_CODE = 1;
    private final static int NOTIFICATION_REQUEST_CODE = 2;
    private final static int ALARM_REQUEST_CODE = 3;
    private final static int WRITE_SETTINGS_CODE = 50;

    /**
     * Ids for the managed dialogs built in onCreateDialog and filled in onPrepareDialog.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds, the maximum age passed to loadPlaylist on a
     * fresh start and on restart.
     */
    private static final long DAY_MILLIS = 86400000L;

    /**
     * Resolved once in onCreate; -1 means not yet resolved, and the value picks the label used in
     * the fallback share text.
     */
    int listeningLabelId = -1;
    /**
     * The request code and track index carried across the rationale dialog, the settings screen
     * and the permission result; -1 in both means no request is in progress.
     */
    private int pendingRequestCode = -1;
    private int pendingRequestArg = -1;

    /**
     * One toast is reused, so a quick series of mode changes replaces the text instead of stacking
     * messages.
     */
    private Toast toast = null;

    private int toolbarColor;
    /**
     * Starting colors, replaced by applyThemeColors; accentColor changes only when a theme or
     * swatch color is found, while tintColor is recomputed on every call.
     */
    private int accentColor = 0xdfffffff;
    private int tintColor = 0xdfffffff;
    /**
     * Mirrors the last text given to setTitleText; it decides whether a title may be overwritten
     * and is saved across recreation.
     */
    private String statusText;

    /**
     * serviceBindPending covers the gap between bindService and the connection callback and stays
     * set until onStop, so onStart never binds twice and onStop unbinds whenever either flag is
     * set.
     */
    private boolean serviceBound = false;
    private boolean serviceBindPending = false;
    /**
     * Initialized true and not reassigned in this class; they gate the context-menu entries and
     * pin the share action in the options menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuAsAction = true;
    /**
     * Toggled on each blink so the elapsed-time label alternates between visible and invisible.
     */
    private boolean timeVisible = false;
    /**
     * Whether the track arrays need the playlist manager to expand them; it selects between
     * loading through the manager and building from resources, and is saved across recreation.
     */
    private boolean playlistExpandable;
    /**
     * Asks for track 0 to start once the service connects or the list is rebuilt; onCreate clears
     * it, and it is cleared again once acted on.
     */
    private boolean autoPlayPending;
    /**
     * Set when the refresh spinner was requested before the options menu existed;
     * onCreateOptionsMenu starts the spinner once the menu item is available.
     */
    private boolean refreshProgressWhenReady;
    /**
     * Keeps the refresh item in the options menu; true only for expandable playlists.
     */
    private boolean needRefreshAction;

    /**
     * Track index from the starting intent's "AutoPlayTrack" extra; it is played once the service
     * connects or the list is rebuilt, then reset to -1.
     */
    private int pendingTrackIndex = -1;
    /**
     * Created on the main thread with the instance, so posted runnables run on the UI thread.
     */
    private final Handler handler = new Handler();

    // Bound Service
    private AudioService audioService;
    /**
     * Set from the binder in the connection callbacks and null before then; onStop clears the
     * cache service and onDestroy clears the audio service.
     */
    private AudioCacheService audioCacheService;

    // Service Connections
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
		// Runs on the main thread once the bind from onStart or playTrack completes, and brings
		// the controls, the shared playlist and any pending auto-play into line with the service.
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
	  		// The binder carries a reference to the service instance, read through
	  		// reference.get(); the null checks below cover the case where it yields nothing.
	  		audioService = (AudioService) ((ServiceBinder) binder).reference.get();

	        serviceBound = true;

	        updateControls();

	        // Blink the time indicator if the service is paused on this playlist.
	        if (audioService != null && isPlayingThisPlaylist()
	        		&& audioService.getState() == AudioService.PlaybackState.Paused) {
				startBlinking();
	        }

	        // When the service already holds this same list, the screen adopts the service's
	        // instance so both work on one object; when the service holds no list or an empty one,
	        // it is given this one; a different non-empty list is left alone.
	        if (playlist != null && audioService != null) {
			    Playlist audioServicePlaylist = audioService.getPlaylist();
			    if (audioServicePlaylist != null && audioServicePlaylist.size() != 0) {
			    	if (playlist.isSame(audioServicePlaylist)) {
						playlist = audioServicePlaylist;
						audioService.resumePosition = 0;
						audioService.setAutoPlay(false);
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
				    		adapter.setPlaylist(audioServicePlaylist);
						}
			    	}
			    } else {
			    	// The service has no playlist yet.
			    	audioService.setPlaylist(playlist);
					audioService.resumePosition = 0;
					audioService.setAutoPlay(false);
			    }

				// An index from the starting intent wins over autoPlayPending, which starts track
				// 0; both requests are cleared once one of them has been started.
				if (pendingTrackIndex >= 0) {
					playTrack(pendingTrackIndex);
					pendingTrackIndex = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					playTrack(0);
					autoPlayPending = false;
				}
	        }

	        // With a bound service the effective modes can now come from it, so both icons are
	        // refreshed.
	        updateShuffleIcon(getEffectiveShuffleMode());
	        updateRepeatIcon(getEffectiveRepeatMode());
	    }

	    @Override
	    public void onServiceDisconnected(ComponentName arg0) {
	        serviceBound = false;
	    }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
    		// The binder carries a reference to the cache service instance, read through
    		// reference.get().
    		audioCacheService = (AudioCacheService) ((ServiceBinder) binder).reference.get();

            cacheServiceBound = true;

            // Both file names are set on the service before syncCache, so the first cache pass
            // runs against them.
            audioCacheService.setCacheFile("audio_cache.dat");
            audioCacheService.loadCacheFile("Audioplayer_1589635549_a15b3c4bd3_cache.dat");
            syncCache();
    	}

		@Override
        public void onServiceDisconnected(ComponentName arg0) {
            cacheServiceBound = false;
        }
    };

    /**
     * Set from bindService's return value in onStart and again on connection; onStop unbinds only
     * while it is true.
     */
    private boolean cacheServiceBound;
    /**
     * The list shown in the rows; it is replaced by manager broadcasts and by adopting the
     * service's instance when both describe the same list.
     */
    private Playlist playlist;
    /**
     * The running cache pass, replaced by each syncCache call and cancelled in onStop.
     */
    private PlaylistCacheTask cacheTask;
    private AudioCacheServiceReceiver cacheReceiver;

    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private MenuItem refreshMenuItem;
    private View trackInfoView;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * The running track-info lookup, cancelled when the progress dialog is cancelled or the
     * activity is destroyed.
     */
    TrackInfoTask loadTask;
    /**
     * The track whose info is being fetched; saved as a parcelable so a recreated screen can run
     * the lookup again.
     */
    AudioItem pendingTrackItem;
    /**
     * Saved and restored with the instance state; isNewBadHtml compares a live track's URL against
     * it to decide whether to run a lookup.
     */
    volatile String lastBadHtml;
    /**
     * True while the info dialog should show; both ways of closing the dialog clear it, and it is
     * saved across recreation.
     */
    boolean trackInfoRequested;
    /**
     * The fields shown in the track-info dialog; comment and location go into the dialog's
     * shoutcast and description slots, and all of them are saved across recreation.
     */
    String trackName;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackComment;
    String trackLocation;
    int trackInfoScrollY;
    private LocalBroadcastManager broadcastManager;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * The runnable flips the elapsed-time label's visibility on each run; startBlinking and
     * stopBlinking start and stop the Blinker.
     */
    private Blinker blinkTask = new Blinker(new Runnable() {
		@Override
		public final void run() {
	    	if (currentTimeView != null) {
	    		currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
				timeVisible = !timeVisible;
	    	}
		}
    });

    // Updates the seek bar and current time, and reposts itself every second while playing.
    private Runnable progressTask = new Runnable() {
		// Reposts itself only while the service reports playing, so the updates stop on pause or
		// stop until updateControls schedules it again.
		@Override
		public void run() {
		    if (audioService != null) {
		    	if (seekBar != null) {
					int position = audioService.getCurrentPosition();
					// A position of -1 means the service has none, and the label shows 0:00
					// instead of a formatted time.
					if (position != -1) {
					    seekBar.setProgress(position);
					    setCurrentTimeText(TimeFormat.format(position));
					} else {
					    seekBar.setProgress(position);
					    setCurrentTimeText("0:00");
					}
		    		if (audioService.isPlaying()) {
		    			seekBar.postDelayed(progressTask, 1000L);
		    		}
		    	}
		    }
		}
    };

    /**
     * Handles all six control buttons; a null view is ignored.
     */
    @Override
    public void onClick(View v) {
		if (v == null) {
			return;
		}

		int itemId = v.getId();
		if (itemId == R.id.play) {
		    // Play hands the shown list to the service and starts it at the list's current index,
		    // or at index 0 when there is no list.
		    if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.resumePosition = 0;
				Intent startIntent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
				startIntent.putExtra(EXTRA_TRACK_INDEX,
					playlist != null ? playlist.getCurrentIndex() : 0);
				startIntent.putExtra(EXTRA_PLAYER_TYPE, 0);
				startService(startIntent);

                getAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
		} else if (itemId == R.id.pause) {
		    if (audioService != null) {
				Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
					audioService.getClass());
				startService(pauseIntent);
		    }
		} else if (itemId == R.id.prev) {
			// When the service plays this list it moves the track; otherwise only the shown list's
			// current index moves and the rows are redrawn, with nothing playing.
			if (isPlayingThisPlaylist()) {
				Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this,
					audioService.getClass());
				startService(prevIntent);
			} else {
				if (playlist != null) {
			    	playlist.previous();
			    	RecyclerView.Adapter adapter = recyclerView.getAdapter();
			    	if (adapter != null) {
			    		adapter.notifyDataSetChanged();
			    	}
				} else {
			    	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		} else if (itemId == R.id.next) {
			// Same split as previous: service navigation when playing this list, otherwise a
			// MANUAL advance of the shown list.
			if (isPlayingThisPlaylist()) {
				Intent nextIntent = new Intent(audioService.getNextAction(), null, this,
					audioService.getClass());
				startService(nextIntent);
			} else {
				if (playlist != null) {
			    	playlist.next(Playlist.AdvanceMode.MANUAL);
			    	RecyclerView.Adapter adapter = recyclerView.getAdapter();
			    	if (adapter != null) {
			    		adapter.notifyDataSetChanged();
			    	}
				} else {
			    	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		} else if (itemId == R.id.indicator_shuffle) {
		    // Shuffle toggles between its two modes, and the new choice is announced with a toast.
		    if (getEffectiveShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
					getString(R.string.audio_shuffle_is_on));
		    } else {
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
					getString(R.string.audio_shuffle_is_off));
		    }
		} else if (itemId == R.id.indicator_repeat) {
		    // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, announcing
		    // each step with a toast.
		    Playlist.RepeatMode mode = getEffectiveRepeatMode();
		    switch (mode) {
		    case OFF:
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
					getString(R.string.repeating_current_song));
				break;
		    case ONE_TRACK:
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
					getString(R.string.repeating_all_songs));
				break;
		    case ALL_TRACKS:
				setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
				break;
		    default:
				break;
		    }
		}
    }

    private final static String EXTRA_PLAYER_TYPE = "com.ixlerel.dev500880.app742909.extra.PLAYER_TYPE";
    // The index of the track to play.
    private final static String EXTRA_TRACK_INDEX = "com.ixlerel.dev500880.app742909.extra.TRACK_INDEX";
    /**
     * Extra keys put on the intents that this screen sends to the playback, cache and ringtone
     * services.
     */
    private final static String EXTRA_STATE = "com.ixlerel.dev500880.app742909.extra.STATE";
    private final static String EXTRA_SEEK_POSITION = "com.ixlerel.dev500880.app742909.extra.SEEK_POSITION";
    private final static String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev500880.app742909.extra.ERROR_MESSAGE";
    private final static String EXTRA_NOW_PLAYING_TEXT = "com.ixlerel.dev500880.app742909.extra.NOW_PLAYING_TEXT";
    private final static String EXTRA_PLAYLIST_ID = "com.ixlerel.dev500880.app742909.extra.PLAYLIST_ID";
    private final static String EXTRA_PLAYLIST_MANAGER_PREFIX = "com.ixlerel.dev500880.app742909.extra.PLAYLIST_MANAGER_PREFIX";
    private final static String EXTRA_TITLE = "com.ixlerel.dev500880.app742909.extra.TITLE";
    private final static String EXTRA_PLAYLIST_LOAD_INTENT = "com.ixlerel.dev500880.app742909.extra.PLAYLIST_LOAD_INTENT";
    private final static String EXTRA_FROM_URI = "com.ixlerel.dev500880.app742909.extra.FROM_URI";
    private final static String EXTRA_AUTOPLAY = "com.ixlerel.dev500880.app742909.extra.AUTOPLAY";
    private final static String EXTRA_AUTOPLAY_INTENT = "com.ixlerel.dev500880.app742909.extra.AUTOPLAY_INTENT";

    /**
     * Actions for intents started directly on AudioService; START is used for the bind in onStart.
     */
    private final static String AUDIO_ACTION_START = "com.ixlerel.dev500880.app742909.audio.action.START";
    private final static String AUDIO_ACTION_PLAY = "com.ixlerel.dev500880.app742909.audio.action.PLAY";

    /**
     * Broadcast actions listed in the AudioServiceReceiver filter built in onStart.
     */
    private final static String BROADCAST_STATE_CHANGED = "com.ixlerel.dev500880.app742909.broadcast.STATE_CHANGED";
    private final static String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.ixlerel.dev500880.app742909.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private final static String BROADCAST_POSITION_CHANGED = "com.ixlerel.dev500880.app742909.broadcast.POSITION_CHANGED";
    private final static String BROADCAST_TRACK_CHANGED = "com.ixlerel.dev500880.app742909.broadcast.TRACK_CHANGED";
    private final static String BROADCAST_ERROR = "com.ixlerel.dev500880.app742909.broadcast.ERROR";

    /**
     * Actions used to reach the cache service by intent when it is not bound.
     */
    private final static String AUDIOCACHESERVICE_ACTION_DOWNLOAD = "com.ixlerel.dev500880.app742909.AudioCache.action.DOWNLOAD";
    private final static String AUDIOCACHESERVICE_ACTION_DELETE = "com.ixlerel.dev500880.app742909.AudioCache.action.DELETE";

    /**
     * Ringtone service result actions and the extras carried by setAsSystemSound's intent.
     */
    private final static String RINGTONE_BROADCAST_RINGTONE_SET = "com.ixlerel.dev500880.app742909.SetRingtoneService.RINGTONE_SET";
    private final static String RINGTONE_BROADCAST_ERROR = "com.ixlerel.dev500880.app742909.SetRingtoneService.ERROR";
    private final static String RINGTONE_EXTRA_AUDIO_ITEM = "com.ixlerel.dev500880.app742909.SetRingtoneService.AUDIO_ITEM";
    private final static String RINGTONE_EXTRA_AUDIO_FOLDER = "com.ixlerel.dev500880.app742909.SetRingtoneService.AUDIO_FOLDER";
    private final static String RINGTONE_EXTRA_RINGTONE_TYPE = "com.ixlerel.dev500880.app742909.SetRingtoneService.RINGTONE_TYPE";

    /**
     * Actions sent to the playlist manager service and the broadcasts that the
     * PlaylistManagerReceiver filter listens for.
     */
    private final static String PLAYLIST_ACTION_LOAD = "com.ixlerel.dev500880.app742909.Audioplayer_1589635549_a15b3c4bd3.PlaylistManager.action.LOAD";
    private final static String PLAYLIST_ACTION_EXPAND = "com.ixlerel.dev500880.app742909.Audioplayer_1589635549_a15b3c4bd3.PlaylistManager.action.EXPAND";
    private final static String PLAYLIST_ACTION_SAVE = "com.ixlerel.dev500880.app742909.Audioplayer_1589635549_a15b3c4bd3.PlaylistManager.action.SAVE";
    private final static String PLAYLIST_BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev500880.app742909.Audioplayer_1589635549_a15b3c4bd3.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private final static String PLAYLIST_BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev500880.app742909.Audioplayer_1589635549_a15b3c4bd3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private final static String PLAYLIST_BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev500880.app742909.Audioplayer_1589635549_a15b3c4bd3.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private final static String PLAYLIST_BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev500880.app742909.Audioplayer_1589635549_a15b3c4bd3.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private final static String PLAYLIST_BROADCAST_ERROR = "com.ixlerel.dev500880.app742909.Audioplayer_1589635549_a15b3c4bd3.PlaylistManager.broadcast.ERROR";
    /**
     * Extras for the manager's load, expand and save intents, and the status extra read from its
     * error broadcast.
     */
    private final static String PLAYLIST_EXTRA_FILENAME = "com.ixlerel.dev500880.app742909.PlaylistManager.extra.FILENAME";
    private final static String PLAYLIST_EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev500880.app742909.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private final static String PLAYLIST_EXTRA_FILES_RES_ID = "com.ixlerel.dev500880.app742909.PlaylistManager.extra.FILES_RES_ID";
    private final static String PLAYLIST_EXTRA_TITLES_RES_ID = "com.ixlerel.dev500880.app742909.PlaylistManager.extra.TITLES_RES_ID";
    private final static String PLAYLIST_EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev500880.app742909.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private final static String PLAYLIST_EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev500880.app742909.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private final static String PLAYLIST_EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev500880.app742909.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private final static String PLAYLIST_EXTRA_STATUS = "com.ixlerel.dev500880.app742909.PlaylistManager.extra.STATUS";
    /**
     * PLAYLIST_FILENAME is the file named in every load, expand and save intent; PLAYLIST_FOLDER
     * is the key given to the playlist builders.
     */
    private final static String PLAYLIST_FILENAME = "Audioplayer_1589635549_a15b3c4bd3_playlist.json";
    private final static String PLAYLIST_FOLDER = "Audioplayer_1589635549_a15b3c4bd3/playlist_3";

    /**
     * Lower-cases the type label and appends a suffix, so "Audio" becomes "audio_event".
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps a RingtoneManager sound type to its display name; any other value throws
     * IllegalArgumentException, and the callers here pass only the three types.
     */
    private String getSoundTypeName(int soundType) {
		int typeNameId;
		switch (soundType) {
		case RingtoneManager.TYPE_RINGTONE:
		    typeNameId = R.string.ringtone;
		    break;
		case RingtoneManager.TYPE_NOTIFICATION:
		    typeNameId = R.string.notification_sound;
		    break;
		case RingtoneManager.TYPE_ALARM:
		    typeNameId = R.string.alarm_sound;
		    break;
		default:
		    throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return getString(typeNameId);
    }

    /**
     * onCreate can call this before onCreateOptionsMenu has made the menu item; in that case the
     * request is kept in refreshProgressWhenReady and onCreateOptionsMenu starts the spinner
     * later.
     */
    private void startRefreshAnimation() {
		boolean showAnimation = false;
		if (refreshMenuItem != null) {
		    refreshMenuItem.setActionView(R.layout.refresh_progress);
		} else {
		    showAnimation = true;
		}
		refreshProgressWhenReady = showAnimation;
    }

    /**
     * Clears the spinner and any deferred request, so a later onCreateOptionsMenu will not start
     * it again.
     */
    private void stopRefreshAnimation() {
		if (refreshMenuItem != null) {
		    refreshMenuItem.setActionView(null);
		}
		refreshProgressWhenReady = false;
    }

    /**
     * Looks up the label on first use and caches it; when the layout lacks the view the text is
     * dropped.
     */
    private void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
		    currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
		    currentTimeView.setText(text);
		}
    }

    private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
		    totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
		    totalTimeView.setText(text);
		}
    }

    /**
     * statusText is updated even when the view is missing, so later placeholder checks and the
     * saved state follow the text that was asked for.
     */
    private void setTitleText(String text) {
		this.statusText = text;
		if (titleView == null) {
		    titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
		    titleView.setText(text);
		}
    }

    /**
     * The pause button shows only when playing is true and the service plays this list, so
     * playback of another list leaves the play button visible here.
     */
    private void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
		}
    }

    /**
     * Publishes a playlist built from only key, source, modes and owner into the manager's slot,
     * then asks the manager service to expand it from the four resource arrays and save
     * afterwards; PLAYLIST_EXPANDED or ERROR comes back to PlaylistManagerReceiver.
     */
    private void expandPlaylist() {
		Intent expandIntent = new Intent(
				PLAYLIST_ACTION_EXPAND, null,
				getApplicationContext(), Audioplayer_1589635549_a15b3c4bd3_PlaylistManager.class);
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.key = PLAYLIST_FOLDER;
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getEffectiveShuffleMode();
		builder.repeatMode = getEffectiveRepeatMode();
		builder.ownerClassName = getClass().getName();
		Audioplayer_1589635549_a15b3c4bd3_PlaylistManager.setCurrentPlaylist(builder.build());
		// Resources IDs
		expandIntent.putExtra(PLAYLIST_EXTRA_FILES_RES_ID, R.array.Audioplayer_1589635549_a15b3c4bd3_track_files);
		expandIntent.putExtra(PLAYLIST_EXTRA_TITLES_RES_ID, R.array.Audioplayer_1589635549_a15b3c4bd3_track_titles);
		expandIntent.putExtra(PLAYLIST_EXTRA_DESCRIPTIONS_RES_ID,
				R.array.Audioplayer_1589635549_a15b3c4bd3_track_descriptions);
		expandIntent.putExtra(PLAYLIST_EXTRA_TRACK_TYPES_RES_ID,
				R.array.Audioplayer_1589635549_a15b3c4bd3_track_types);
		expandIntent.putExtra(PLAYLIST_EXTRA_FILENAME, PLAYLIST_FILENAME);
		expandIntent.putExtra(PLAYLIST_EXTRA_SAVE_AFTER_EXPANDING, true);
		startService(expandIntent);
		startRefreshAnimation();
    }

    /**
     * The maximum age is passed through to the manager; onCreate passes 0 when restoring an open
     * or pending track-info dialog and DAY_MILLIS otherwise, and PlaylistManagerReceiver handles
     * the LOADED and NOT_LOADED broadcasts.
     */
    private void loadPlaylist(long maxAgeMillis) {
		Intent loadIntent = new Intent(
				PLAYLIST_ACTION_LOAD, null,
				this, Audioplayer_1589635549_a15b3c4bd3_PlaylistManager.class);
		loadIntent.putExtra(PLAYLIST_EXTRA_FILENAME, PLAYLIST_FILENAME);
		loadIntent.putExtra(PLAYLIST_EXTRA_MAX_AGE_MILLISECS, maxAgeMillis);
		startService(loadIntent);
    }

    private void savePlaylist() {
		Intent saveIntent = new Intent(
				PLAYLIST_ACTION_SAVE, null,
				this, Audioplayer_1589635549_a15b3c4bd3_PlaylistManager.class);
		saveIntent.putExtra(PLAYLIST_EXTRA_FILENAME, PLAYLIST_FILENAME);
		// The slot is written before the service starts, so the save works on this screen's
		// current instance.
		Audioplayer_1589635549_a15b3c4bd3_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(saveIntent);
    }

    /**
     * Needs recyclerView from onCreate; the item is looked up through the adapter, and when either
     * the item or the service is missing only the list's current index changes.
     */
    private void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem trackItem = (adapter != null) ? adapter.getItem(trackIndex) : null;
		if (trackItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.resumePosition = 0;
			audioService.setAutoPlay(false);
			Intent startIntent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			startIntent.putExtra(EXTRA_TRACK_INDEX, trackIndex);
			startService(startIntent);
			// Cleared so the next setTitleText looks the title view up again.
			titleView = null;
			// When the service is not bound yet, binding here makes onServiceConnected run
			// updateControls and apply any pending auto-play.
			if (!serviceBound) {
				serviceBindPending = true;
				bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				return;
			}
			updateControls();
		}
    }

    // Adopts the service's current track and playback state into the given playlist.
    private void syncServicePlaylist(Playlist newPlaylist) {
		// Does nothing without a service or a new list; when the service holds no list, the new
		// list is handed over unchanged.
		if (audioService != null && newPlaylist != null) {
			Playlist audioServicePlaylist = audioService.getPlaylist();
			if (audioServicePlaylist != null) {
				Playlist.ensureInitialized();
				// The comparison uses the playlist field, which the receivers have already set to
				// newPlaylist; a service list that does not match and is not the same list leaves
				// the service untouched.
				if (!audioServicePlaylist.matches(playlist)) {
					if (!audioServicePlaylist.isSame(newPlaylist)) {
						return;
					}
					// The service list's index is kept only if it still points at the service's
					// current item; otherwise the current item is searched in newPlaylist, first
					// as an item and then by its URI. For example, with index -1 and current URI u
					// found at position 2 of the new list, the index becomes 2.
					int currentIndex = audioServicePlaylist.getCurrentIndex();
					if (currentIndex == -1
							|| !AudioItem.areSame(audioServicePlaylist.getItem(currentIndex),
									audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newPlaylist.indexOf(currentItem);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOf(currentItem.uri);
							}
						} else {
							currentIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The service's playback state is copied whenever the service holds a list, even
				// when the current index was left alone.
				newPlaylist.playerState = audioService.getState();
			}
			// Hands the adjusted list to the service and clears its resume position.
			audioService.setPlaylist(newPlaylist);
			audioService.resumePosition = 0;
		}
    }

    /**
     * False without a cache service or for a null or empty name; otherwise checks for the file at
     * the service's item path. Called from the cache task's worker thread.
     */
    private boolean isFileCached(String fileName) {
		return audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(audioCacheService.getItemPath(fileName)).exists();
    }

    /**
     * Looks the seek bar up on each call, so it works again after onStop cleared the reference;
     * with no seek bar in the layout nothing is updated.
     */
    private void updateControls() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar == null) {
			return;
		}
		if (audioService != null && isPlayingThisPlaylist()) {
			seekBar.setEnabled(true);
			if (audioService.hasTrack()) {
				seekBar.setMax(audioService.getDuration());
				// The title is replaced only when no title view has been found yet, no text has
				// been set, or the placeholder is showing, so an error or status message already
				// on screen is kept.
				if (titleView == null || statusText == null
						|| statusText.equals(getString(R.string.no_track))) {
					setTitleText(audioService.getNowPlayingText());
				}
				int position = audioService.getCurrentPosition();
				String positionText;
				if (position != -1) {
					seekBar.setProgress(position);
					positionText = TimeFormat.format(position);
				} else {
					seekBar.setProgress(0);
					positionText = "0:00";
				}
				setCurrentTimeText(positionText);
				int duration = audioService.getDuration();
				setTotalTimeText(duration != -1 ? TimeFormat.format(duration) : "0:00");
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressTask, 1000L);
				}
			} else {
				seekBar.setProgress(0);
			}
			// A new listener is set on each call; a user drag seeks only while the service plays
			// this list, but the time label follows the thumb either way.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
					if (fromUser && audioService != null) {
						if (isPlayingThisPlaylist()) {
							audioService.seekTo(progress);
						}
						setCurrentTimeText(TimeFormat.format(progress));
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar bar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar bar) {
				}
			});
			updatePlayPauseButtons(audioService.isPlaying());
			return;
		}
		// Not playing this list: the controls are disabled and reset to zero times and the
		// no-track title.
		seekBar.setEnabled(false);
		seekBar.setProgress(0);
		updatePlayPauseButtons(false);
		setCurrentTimeText("0:00");
		setTotalTimeText("0:00");
		setTitleText(getString(R.string.no_track));
		stopBlinking();
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
    }

    /**
     * Builds the controls and list, restores the track-info and menu state after recreation, then
     * either asks the manager for the playlist or builds it from resources.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1589635549_a15b3c4bd3_activity_title);

		// The control bar is inflated from a stub; if inflation yields no view, the stub is
		// hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
		    stub.setLayoutResource(R.layout.music_controls);
		    // With NO_ID the inflated root keeps the id from its own layout instead of taking one
		    // from the stub.
		    stub.setInflatedId(View.NO_ID);
		    View inflatedView = stub.inflate();
		    if (inflatedView == null) {
				stub.setVisibility(View.GONE);
		    }
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		// recyclerView is required from here on; playTrack and the receivers read its adapter
		// without a null check on the view itself.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);

		recyclerView.setLayoutManager(layoutManager);

		if (listeningLabelId == -1) {
		    listeningLabelId = NavResolver.resolve(this);
		}

		// initialize becomes true when the info dialog was open or a lookup was pending, which
		// makes the load below use a maximum age of 0.
		boolean initialize = false;
		if (savedInstanceState != null) {
		    trackInfoRequested = savedInstanceState.getBoolean("ShowingTrackInfo");
		    initialize = trackInfoRequested;
		    lastBadHtml = savedInstanceState.getString("LastBad7Html");

		    pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
		    if (pendingTrackItem != null) {
				initialize = true;
		    }
		    trackName = savedInstanceState.getString("TrackInfoTitle");
		    trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
		    trackArtist = savedInstanceState.getString("TrackInfoArtist");
		    trackYear = savedInstanceState.getString("TrackInfoYear");
		    trackComment = savedInstanceState.getString("TrackInfoShoutcast");
		    trackLocation = savedInstanceState.getString("TrackInfoDescription");
		    trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

		    statusText = savedInstanceState.getString("StatusText");
		    if (statusText != null) {
		    	setTitleText(statusText);
		    }

		    refreshProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
		    needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
		    playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent startingIntent = getIntent();
		if (startingIntent != null) {
		    // -1 is the default, meaning no track should start automatically.
		    pendingTrackIndex = startingIntent.getIntExtra("AutoPlayTrack", -1);
		}
		autoPlayPending = false;

		// When the manager is idle, an expandable list is loaded through it and any other list is
		// built straight from resources; when the manager is busy its result will arrive by
		// broadcast, so only the flags and the spinner are restored.
		if (!Audioplayer_1589635549_a15b3c4bd3_PlaylistManager.isLoadingOrExpanding(this)) {
		    playlistExpandable = Playlist.isExpandable(this,
			    R.array.Audioplayer_1589635549_a15b3c4bd3_track_types, R.array.Audioplayer_1589635549_a15b3c4bd3_track_files);
		    if (playlistExpandable) {
				// The dynamic list can be expanded.
				needRefreshAction = true;

				// A fresh start asks for a list at most 86,400,000 ms old; a restart with the info
				// dialog open or a lookup pending passes 0.
				long deltaTime = !trackInfoRequested && !initialize ? DAY_MILLIS
					: 0L;
				loadPlaylist(deltaTime);
		    } else {
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.key = PLAYLIST_FOLDER;
				Playlist.PlaylistBuilder resourceBuilder = builder.fromResources(this,
					R.array.Audioplayer_1589635549_a15b3c4bd3_track_files,
					R.array.Audioplayer_1589635549_a15b3c4bd3_track_titles,
					R.array.Audioplayer_1589635549_a15b3c4bd3_track_descriptions,
					R.array.Audioplayer_1589635549_a15b3c4bd3_track_types);
				resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
				resourceBuilder.shuffleMode = getEffectiveShuffleMode();
				resourceBuilder.repeatMode = getEffectiveRepeatMode();
				resourceBuilder.ownerClassName = getClass().getName();
				playlist = resourceBuilder.build();
				refreshPlaylistView();
		    }
		} else {
		    // After recreation these flags were already restored from the bundle, so they are
		    // recomputed only on a first creation.
		    if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
					R.array.Audioplayer_1589635549_a15b3c4bd3_track_types, R.array.Audioplayer_1589635549_a15b3c4bd3_track_files);
				needRefreshAction = playlistExpandable;
		    }

		    if (Audioplayer_1589635549_a15b3c4bd3_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
		    }
		}

		// Use this to route the volume buttons to MEDIA streams.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Load ad into the content area.
		AdLoader.loadAd(this,
			(LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);

		// -1 asks applyThemeColors to take the accent from the toolbar theme; onToolbarSwatchReady
		// applies real colors later.
		applyThemeColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
		// Two dialogs are managed here: the track-info view, and the indeterminate progress shown
		// while metadata loads. Closing the info dialog either way clears trackInfoRequested, so it
		// is not restored after recreation.
		Dialog dialog;
		switch (id) {
		case DIALOG_TRACK_INFO:
		    // Kept in a field so onPrepareDialog can fill its fields and onSaveInstanceState can
		    // read its scroll offset.
		    trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
		    // This screen's info fields in the dialog's slots: comment and location.
		    ((TextView) trackInfoView.findViewById(R.id.shoutcast_heading)).setText(R.string.track_info_comment);
		    ((TextView) trackInfoView.findViewById(R.id.description_heading)).setText(R.string.track_info_location);
		    dialog = new AlertDialog.Builder(this)
	                .setTitle(R.string.audio_context_menu_track_info)
			        .setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface arg0, int arg1) {
	            		trackInfoRequested = false;
			        }
	        		})
	        		.setOnCancelListener(new DialogInterface.OnCancelListener() {
		                @Override
		                public void onCancel(DialogInterface dialogInterface) {
		            		trackInfoRequested = false;
		                }
	        			})
	        		.create();
		    break;
		case DIALOG_GETTING_TRACK_INFO:
		    final ProgressDialog progressDialog = new ProgressDialog(this);
		    dialog = progressDialog;
		    progressDialog.setMessage(getString(R.string.getting_track_info));
		    progressDialog.setIndeterminate(true);
		    // Cancelling stops the lookup and drops the pending item; removeDialog discards the
		    // managed dialog so the next request builds and prepares it again.
		    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
					    if (loadTask != null) {
							loadTask.cancel(true);
							loadTask = null;
							pendingTrackItem = null;
							removeDialog(DIALOG_GETTING_TRACK_INFO);
					    }
					}
		    });
		    break;
		default:
		    dialog = super.onCreateDialog(id);
		    break;
		}
		return dialog;
    }

    /**
     * The share item is either pinned to the bar with an icon or removed, and the refresh item
     * exists only for expandable playlists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuAsAction) {
		    MenuItem item = menu.findItem(R.id.share);
		    if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			    if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
			    }
		    }
		} else {
		    menu.removeItem(R.id.share);
		}

		// A spinner requested before the menu existed starts now that the refresh item can be
		// found.
		if (needRefreshAction) {
		    refreshMenuItem = menu.findItem(R.id.refresh);
		    if (refreshProgressWhenReady) {
		    	startRefreshAnimation();
		    }
		} else {
	    	refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this,
			(LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    /**
     * Stops any track-info lookup; the service unbind already happened in onStop, and here only
     * the reference is dropped.
     */
    @Override
    public void onDestroy() {
		if (loadTask != null) {
		    loadTask.cancel(true);
		    loadTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		super.onDestroy();
    }

    @Override
    public void onPause() {
		super.onPause();

		// Always save the player state.
		saveListState();

    }

    /**
     * Runs each time a managed dialog is shown: the info dialog is filled from the saved fields,
     * and the progress dialog starts the lookup for pendingTrackItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Each of the five sections is shown with its text when the value is non-empty and hidden,
		// heading and divider included, otherwise.
		if (id == DIALOG_TRACK_INFO) {
		    // Fill the dialog with the track info while it is being shown.
		    if (trackInfoRequested && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
				    textView.setText(trackName != null && trackName.length() > 0 ? trackName
					    : getString(R.string.track_has_no_title));
				}

				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading),
					artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView
					.findViewById(R.id.artist_text);
				if (trackArtist != null && trackArtist.length() > 0) {
				    if (artistHeadingView != null) {
				    	artistHeadingView.setVisibility(View.VISIBLE);
				    }
				    if (artistLineView != null) {
				    	artistLineView.setVisibility(View.VISIBLE);
				    }
				    if (artistTextView != null) {
				    	artistTextView.setText(trackArtist);
				    	artistTextView.setVisibility(View.VISIBLE);
				    }
				} else {
				    if (artistHeadingView != null) {
				    	artistHeadingView.setVisibility(View.GONE);
				    }
				    if (artistLineView != null) {
				    	artistLineView.setVisibility(View.GONE);
				    }
				    if (artistTextView != null) {
				    	artistTextView.setVisibility(View.GONE);
				    }
				}

				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading), albumLineView = trackInfoView
					.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackAlbum != null && trackAlbum.length() > 0) {
				    if (albumHeadingView != null) {
				    	albumHeadingView.setVisibility(View.VISIBLE);
				    }
				    if (albumLineView != null) {
				    	albumLineView.setVisibility(View.VISIBLE);
				    }
				    if (albumTextView != null) {
				    	albumTextView.setText(trackAlbum);
				    	albumTextView.setVisibility(View.VISIBLE);
				    }
				} else {
				    if (albumHeadingView != null) {
				    	albumHeadingView.setVisibility(View.GONE);
				    }
				    if (albumLineView != null) {
				    	albumLineView.setVisibility(View.GONE);
				    }
				    if (albumTextView != null) {
				    	albumTextView.setVisibility(View.GONE);
				    }
				}

				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading), yearLineView = trackInfoView
					.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackYear != null && trackYear.length() > 0) {
				    if (yearHeadingView != null) {
				    	yearHeadingView.setVisibility(View.VISIBLE);
				    }
				    if (yearLineView != null) {
				    	yearLineView.setVisibility(View.VISIBLE);
				    }
				    if (yearTextView != null) {
				    	yearTextView.setText(trackYear);
				    	yearTextView.setVisibility(View.VISIBLE);
				    }
				} else {
				    if (yearHeadingView != null) {
				    	yearHeadingView.setVisibility(View.GONE);
				    }
				    if (yearLineView != null) {
				    	yearLineView.setVisibility(View.GONE);
				    }
				    if (yearTextView != null) {
				    	yearTextView.setVisibility(View.GONE);
				    }
				}

				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading), shoutcastLineView = trackInfoView
					.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView
					.findViewById(R.id.shoutcast_text);
				if (trackComment != null && trackComment.length() > 0) {
				    if (shoutcastHeadingView != null) {
				    	shoutcastHeadingView.setVisibility(View.VISIBLE);
				    }
				    if (shoutcastLineView != null) {
				    	shoutcastLineView.setVisibility(View.VISIBLE);
				    }
				    if (shoutcastTextView != null) {
				    	shoutcastTextView.setText(trackComment);
				    	shoutcastTextView.setVisibility(View.VISIBLE);
				    }
				} else {
				    if (shoutcastHeadingView != null) {
				    	shoutcastHeadingView.setVisibility(View.GONE);
				    }
				    if (shoutcastLineView != null) {
				    	shoutcastLineView.setVisibility(View.GONE);
				    }
				    if (shoutcastTextView != null) {
				    	shoutcastTextView.setVisibility(View.GONE);
				    }
				}

				View descriptionHeadingView = trackInfoView
					.findViewById(R.id.description_heading), descriptionLineView = trackInfoView
					.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView
					.findViewById(R.id.description_text);
				if (trackLocation != null && trackLocation.length() > 0) {
				    if (descriptionHeadingView != null) {
				    	descriptionHeadingView.setVisibility(View.VISIBLE);
				    }
				    if (descriptionLineView != null) {
				    	descriptionLineView.setVisibility(View.VISIBLE);
				    }
				    if (descriptionTextView != null) {
						descriptionTextView.setText(trackLocation);
						descriptionTextView.setVisibility(View.VISIBLE);

						// The saved scroll offset is applied in a posted runnable, after the text
						// has been laid out.
						final ScrollView scrollView = (ScrollView) trackInfoView
							.findViewById(R.id.scrollview);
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
				    if (descriptionHeadingView != null) {
				    	descriptionHeadingView.setVisibility(View.GONE);
				    }
				    if (descriptionLineView != null) {
				    	descriptionLineView.setVisibility(View.GONE);
				    }
				    if (descriptionTextView != null) {
				    	descriptionTextView.setVisibility(View.GONE);
				    }
				}
		    }
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
		    final AudioItem trackItem = pendingTrackItem;
		    if (trackItem != null) {
				// Live tracks use TrackLookup unless their URL equals lastBadHtml, in which case
				// an empty result is shown at once.
				if (trackItem.type.isLive()) {
				    if (isNewBadHtml(trackItem.uri)) {
						pendingTrackItem = trackItem;
						TrackLookup shoutcastTask = new TrackLookup(new Audioplayer_1589635549_a15b3c4bd3_ShowTrackInfoCallback(this, trackItem));
						loadTask = shoutcastTask;
						shoutcastTask.execute(new String[]{trackItem.uri});
						return;
				    }
				    showTrackInfo(trackItem, LookupResult.empty());
				    return;
				}
				// Asset tracks are read through a file descriptor from the app's assets; all
				// others are looked up by URI.
				pendingTrackItem = trackItem;
				TrackInfoListener metadataListener = new Audioplayer_1589635549_a15b3c4bd3_TrackInfoUpdateListener(this, trackItem);
				if (trackItem.isAsset()) {
				    AssetTrackInfoTask assetTask = new AssetTrackInfoTask(metadataListener);
				    loadTask = assetTask;
				    try {
						String url = trackItem.uri;
						String folder = playlist.folder;
						// The asset path joins the playlist folder and the item URI: folder music
						// and URI a.mp3 give music/a.mp3, while a null or empty folder leaves just
						// a.mp3.
						String path = folder != null && !"".equals(folder) ? folder + "/" + url : url;
						assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						return;
				    } catch (IOException e) {
						e.printStackTrace();
						loadTask = null;
						pendingTrackItem = null;
						if (handler != null) {
						    handler.post(new Audioplayer_1589635549_a15b3c4bd3_ResetTrackInfoTask(this, trackItem));
						}
						return;
				    }
				}
				// Remote or file tracks are read by URI; the listener receives the results and
				// fills the dialog.
				UriTrackInfoTask remoteTask = new UriTrackInfoTask(metadataListener);
				loadTask = remoteTask;
				remoteTask.execute(new String[]{trackItem.uri});
				return;
		    }
		    // There is no pending item, so the progress dialog is removed on a later turn of the
		    // message loop, saying that no track info can be had.
		    if (handler != null) {
				handler.post(new Audioplayer_1589635549_a15b3c4bd3_ShowTrackInfoErrorTask(this));
		    }
		}
    }

    /**
     * Checks the radio entries that match the effective modes each time the menu is shown; repeat
     * falls back to the OFF entry for modes other than ONE_TRACK and ALL_TRACKS.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
		    SubMenu subMenu = menuItem.getSubMenu();
		    if (subMenu != null) {
				MenuItem item = subMenu.findItem(getEffectiveShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off
					: R.id.shuffle_mode_on);
				if (item != null) {
				    item.setChecked(true);
				}
		    }
		}

		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
		    SubMenu subMenu = menuItem.getSubMenu();
		    if (subMenu != null) {
				int id = R.id.repeat_mode_off;
				Playlist.RepeatMode mode = getEffectiveRepeatMode();
				switch (mode) {
				case ONE_TRACK:
				    id = R.id.repeat_mode_single;
				    break;
				case ALL_TRACKS:
				    id = R.id.repeat_mode_all;
				    break;
				default:
				    break;
				}
				MenuItem item = subMenu.findItem(id);
				if (item != null) {
				    item.setChecked(true);
				}
		    }
		}
		return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Maps the code back to a sound type and applies it to the stored track index when the first
     * permission was granted; the pending request is cleared after every code, including codes
     * passed on to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
				int[] grantResults) {
        switch (requestCode) {
        case RINGTONE_REQUEST_CODE: {
		    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsSystemSound(pendingRequestArg, RingtoneManager.TYPE_RINGTONE);
		    }
		    break;
		}
        case NOTIFICATION_REQUEST_CODE: {
		    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsSystemSound(pendingRequestArg, RingtoneManager.TYPE_NOTIFICATION);
		    }
		    break;
		}
        case ALARM_REQUEST_CODE: {
		    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsSystemSound(pendingRequestArg, RingtoneManager.TYPE_ALARM);
		    }
		    break;
		}
		default: {
		    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
        }
        pendingRequestCode = -1;
        pendingRequestArg = -1;
    }

    /**
     * On return to an expandable list: an EXPANDED status expands again, and a SAVED status loads
     * the saved list with a day's maximum age.
     */
    @Override
    protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
		    AdLoader.reset();
		    PlaylistStatus status = Audioplayer_1589635549_a15b3c4bd3_PlaylistManager.readStatus(this);
		    if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
		    }
		    if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DAY_MILLIS);
		    }
		}
    }

    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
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
    public Object onRetainCustomNonConfigurationInstance() {
		Object instance = super.onRetainCustomNonConfigurationInstance();
		return instance;
    }

    /**
     * Keys must match the reads in onCreate; the dialog's scroll offset is taken from the live
     * view only while the info dialog is requested.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		if (pendingTrackItem != null) {
		    savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);

		savedInstanceState.putBoolean("ShowingTrackInfo", trackInfoRequested);
		if (trackInfoRequested && trackInfoView != null) {
		    View descriptionView = trackInfoView.findViewById(R.id.scrollview);
		    if (descriptionView != null) {
				trackInfoScrollY = descriptionView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
		    }
		}
		savedInstanceState.putString("TrackInfoTitle", trackName);
		savedInstanceState.putString("TrackInfoAlbum", trackAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackArtist);
		savedInstanceState.putString("TrackInfoYear", trackYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackComment);
		savedInstanceState.putString("TrackInfoDescription", trackLocation);

		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshProgressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds both services and registers the four receivers, each only when not already bound or
     * registered, then shows the controls as they stand until the service connects.
     */
    @Override
    public void onStart() {
		super.onStart();

		// The START intent also carries player type 0; the pending flag stops a second bind while
		// the first is still connecting.
		if (!serviceBound && !serviceBindPending) {
		    serviceBindPending = true;
		    Intent startIntent = new Intent(AUDIO_ACTION_START, null, this, AudioService.class);
		    startIntent.putExtra(EXTRA_PLAYER_TYPE, 0);
		    bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// bindService reports whether the bind started, and that result becomes the bound flag
		// before the connection arrives.
		if (!cacheServiceBound) {
		    cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// The cache receiver's filter is the action set returned by PlayerCache.broadcasts().
		if (cacheReceiver == null) {
		    cacheReceiver = new AudioCacheServiceReceiver();
		    broadcastManager.registerReceiver(cacheReceiver, PlayerCache.broadcasts());
		}

		if (audioServiceReceiver == null) {
		    IntentFilter filter = new IntentFilter(BROADCAST_STATE_CHANGED);
		    filter.addAction(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
		    filter.addAction(BROADCAST_POSITION_CHANGED);
		    filter.addAction(BROADCAST_TRACK_CHANGED);
		    filter.addAction(BROADCAST_ERROR);
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    audioServiceReceiver = new AudioServiceReceiver();
		    if (audioServiceReceiver != null) {
		    	broadcastManager.registerReceiver(audioServiceReceiver, filter);
		    }
		}

		if (ringtoneReceiver == null) {
		    IntentFilter filter = new IntentFilter(RINGTONE_BROADCAST_RINGTONE_SET);
		    filter.addAction(RINGTONE_BROADCAST_ERROR);
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    ringtoneReceiver = new SetRingtoneReceiver();
		    if (ringtoneReceiver != null) {
		    	broadcastManager.registerReceiver(ringtoneReceiver, filter);
		    }
		}

		if (playlistReceiver == null) {
		    IntentFilter filter = new IntentFilter(
		    		PLAYLIST_BROADCAST_PLAYLIST_LOADED);
		    filter.addAction(PLAYLIST_BROADCAST_PLAYLIST_NOT_LOADED);
		    filter.addAction(PLAYLIST_BROADCAST_PLAYLIST_SAVED);
		    filter.addAction(PLAYLIST_BROADCAST_PLAYLIST_EXPANDED);
		    filter.addAction(PLAYLIST_BROADCAST_ERROR);
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    playlistReceiver = new Audioplayer_1589635549_a15b3c4bd3.PlaylistManagerReceiver();
		    if (playlistReceiver != null) {
		    	broadcastManager.registerReceiver(playlistReceiver, filter);
		    }
		}

		// Before the service connects this resets the controls to the no-track state.
		updateControls();
    }

    /**
     * Runs in the reverse order of onStart and leaves view references cleared, so the next start
     * looks them up again.
     */
    @Override
    public void onStop() {
		super.onStop();

		// An expandable list is saved unless the manager is already saving or expanding.
		if (playlistExpandable) {
		    if (!Audioplayer_1589635549_a15b3c4bd3_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
		    }
		}

		// The pass is cancelled before the cache service reference is cleared below, since the
		// task reads that reference from its worker thread.
		if (cacheTask != null) {
		    cacheTask.cancel(true);
		    cacheTask = null;
		}

		// audioCacheService is cleared here, while audioService is only cleared in onDestroy.
		if (cacheServiceBound) {
		    unbindService(cacheServiceConnection);
		    cacheServiceBound = false;
		    audioCacheService = null;
		}
		if (cacheReceiver != null) {
			broadcastManager.unregisterReceiver(cacheReceiver);
		    cacheReceiver = null;
		}

		// A bind still pending is unbound too, so a connection that has not arrived yet is
		// released.
		if (serviceBound || serviceBindPending) {
		    unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindPending = false;
		}
		if (audioServiceReceiver != null) {
		    // Unregister since the activity is not visible.
			broadcastManager.unregisterReceiver(audioServiceReceiver);
		    audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
		    // Unregister since the activity is not visible.
			broadcastManager.unregisterReceiver(ringtoneReceiver);
		    ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
		    // Unregister since the activity is not visible.
			broadcastManager.unregisterReceiver(playlistReceiver);
		    playlistReceiver = null;
		}
		// The cached views are dropped; setTitleText and the seek bar code look them up again
		// after the next start.
		titleView = null;
		seekBar = null;
		stopRefreshAnimation();
    }

    @Override
    protected void setContentView() {
		setContentView(R.layout.audio_main);
    }

    // --- Context Menu ------------------------

    void showTrackInfo(AudioItem item, LookupResult result) {
		// The dialog is shown from the handler.
		loadTask = null;
		// Clearing the task and the pending item right away means a recreation will not start the
		// lookup again; the dialog work itself is posted to the main thread.
		pendingTrackItem = null;
		if (handler == null) {
		    return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
			    removeDialog(DIALOG_GETTING_TRACK_INFO);
			    String title;
			    String shoutcastMessage = "";
			    // An empty or null result shows just the item title; otherwise a non-empty stream
			    // title is added after a blank line, so title Radio and stream title Song give
			    // Radio, two line separators, then Song.
			    if (result == null || result == LookupResult.empty()) {
					title = item.title;
			    } else {
					// The status text lists online state, current and unique listeners, peak,
					// maximum and bitrate, each on its own line.
					String lineSeparator = System.getProperty("line.separator");
					if (result.getStreamTitle().length() > 0) {
					    title = item.title + lineSeparator + lineSeparator + result.getStreamTitle();
					} else {
					    title = item.title;
					}
					// A non-zero status means online.
					shoutcastMessage = getString(result.status != 0 ? R.string.metadata_status_online
						: R.string.metadata_status_offline)
						+ lineSeparator
						+ getString(R.string.metadata_current_listeners, result.currentListeners,
							result.uniqueListeners)
						+ lineSeparator
						+ getString(R.string.metadata_peak_listeners, result.peakListeners)
						+ lineSeparator
						+ getString(R.string.metadata_max_listeners, result.maxListeners)
						+ lineSeparator
						+ getString(R.string.metadata_bitrate, result.bitrate);
			    }
			    // Artist, album and year are cleared and the item description goes into the
			    // location slot before the dialog is shown.
			    trackName = title;
			    trackComment = shoutcastMessage;
			    trackArtist = "";
			    trackAlbum = "";
			    trackYear = "";
			    trackLocation = item.description;
			    trackInfoScrollY = 0;
			    trackInfoRequested = true;
			    showDialog(DIALOG_TRACK_INFO);
			    isNewBadHtml(item.uri);
			}});
    }

    /**
     * Starts the Blinker, whose runnable toggles the elapsed-time label.
     */
    private void startBlinking() {
		if (blinkTask != null) {
		    blinkTask.start();
		}
    }

    /**
     * Stops the Blinker and makes the label visible again, since the blink may have left it
     * hidden; without the label view nothing is stopped.
     */
    private void stopBlinking() {
		if (blinkTask != null && currentTimeView != null) {
		    blinkTask.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
    }

    /**
     * Builds the adapter the first time, with this screen as row-click and context-menu listener,
     * and later only swaps its playlist.
     */
    private void refreshPlaylistView() {
		if (recyclerView == null) {
		    return;
		}
		if (recyclerView.getAdapter() == null) {
		    recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
			    R.layout.audio_list_row_audioplayer_1589635549_a15b3c4bd3));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
			    adapter.setPlaylist(playlist);
			}
		}

		// Restores the saved first row and starts a cache pass for the new rows.
		restoreListScroll();
		syncCache();

		// Auto-play waits for both a playlist and a service; without them the requests stay
		// pending for onServiceConnected.
		if (playlist != null && audioService != null) {
		    if (pendingTrackIndex >= 0) {
				boolean sharedPlaylist = playlist.isSame(audioService.getPlaylist());
				// Starts the track only when the service is stopped, or paused on a different
				// list; paused on this list, nothing starts, but the pending index is still
				// dropped.
				if (audioService.isStopped() || audioService.isPaused() && !sharedPlaylist) {
				    playTrack(pendingTrackIndex);
				}
				pendingTrackIndex = -1;
		    } else {
				if (!autoPlayPending) {
				    return;
				}
				boolean sharedPlaylist = playlist.isSame(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !sharedPlaylist) {
				    playTrack(0);
				}
		    }
		    autoPlayPending = false;
		}
    }

    /**
     * Back from the system write-settings screen: if permission is now granted the stored request
     * moves on to the storage permission step; otherwise it is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WRITE_SETTINGS_CODE) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingRequestArg != -1) {
                    requestPermissionForRingtone(pendingRequestCode, pendingRequestArg);
                }
            } else {
                pendingRequestCode = -1;
                pendingRequestArg = -1;
            }
        }

		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * True only when the external storage state reads as mounted.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Before Android M the write-settings permission is granted at install, so no check is made.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * True whenever the service holds the same list as this screen, whether playing, paused or
     * stopped.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSame(audioService.getPlaylist());
    }

    /**
     * getSavedShuffleMode returns null only when getPlayerPrefs does; otherwise a missing key
     * reads as SEQUENTIAL, so the fallbacks below apply only in that case.
     */
    private Playlist.ShuffleMode getEffectiveShuffleMode() {
        Playlist.ShuffleMode mode = getSavedShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    private Playlist.RepeatMode getEffectiveRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * The stored value is a constant name; valueOf throws for a name that is not a constant.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode result = null;
        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            result = Playlist.ShuffleMode.valueOf(prefs.getString(PREF_PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return result;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode result = null;
        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            result = Playlist.RepeatMode.valueOf(prefs.getString(PREF_REPEAT_MODE, Playlist.RepeatMode.OFF.name()));
        }
        return result;
    }

    /**
     * SEQUENTIAL draws the plain shuffle icon in tintColor, and SHUFFLE keeps the current drawable
     * in accentColor.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            int color;
            switch (shuffleMode) {
                case SEQUENTIAL:
		        	shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = tintColor;
                    break;
                case SHUFFLE:
                    color = accentColor;
                    break;
                default:
		        	shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
		        	shuffleButton.setColorFilter(tintColor,
							PorterDuff.Mode.SRC_IN);
		        	return;
            }
	        shuffleButton.setColorFilter(color,
					PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * ONE_TRACK uses the repeat-one icon; ALL_TRACKS and OFF use the plain repeat icon. The active
     * modes take accentColor and OFF takes tintColor.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            int color;
            switch (repeatMode) {
                case OFF:
		        	repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
		        	color = tintColor;
                    break;
                case ONE_TRACK:
		        	repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
		        	color = accentColor;
                    break;
                case ALL_TRACKS:
			        repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
			        repeatButton.setColorFilter(ScreenUtils.getColor(this,
		    				R.attr.colorPrimary));
					color = accentColor;
		        	break;
                default:
		        	repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
		        	repeatButton.setColorFilter(tintColor,
							PorterDuff.Mode.SRC_IN);
		        	return;
            }
	        // This filter replaces any set earlier in the switch, including the primary-color one
	        // in the ALL_TRACKS case.
	        repeatButton.setColorFilter(color,
					PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies the mode to the shown list and to the service's list, refreshes the icon, stores the
     * name, and shows a toast only for a non-empty message; menu choices pass null.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String eventWhat) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist audioServicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (audioServicePlaylist != null) {
            audioServicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                // The service list is reshuffled unless it already has the shown list's order;
                // with no shown list it is always reshuffled.
                if (playlist != null ? !audioServicePlaylist.hasSameOrder(playlist) : true) {
                    audioServicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(shuffleMode);

        // commit writes the preference synchronously before returning.
        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_MODE, shuffleMode.name());
                editor.commit();
            }
        }

        if (eventWhat != null && eventWhat.length() > 0) {
            showToast(eventWhat);
        }
    }

    /**
     * Sets the mode on the service and the shown list, then updates the icon and preference and
     * shows the optional toast, in the same steps as setShuffleMode.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String eventWhat) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        updateRepeatIcon(repeatMode);

        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }

        if (eventWhat != null && eventWhat.length() > 0) {
            showToast(eventWhat);
        }
    }

    /**
     * Scrolls to the stored first row, or to 0 when nothing was saved.
     */
    private void restoreListScroll() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
		    int listIndex = prefs.getInt(LIST_INDEX, 0);
			if (layoutManager != null) {
			    layoutManager.scrollToPosition(listIndex);
			}
		}
    }

    /**
     * Stores the first fully visible row, using 0 when none is fully visible, along with the
     * list's player state and current index.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstCompletelyVisibleItemPosition == RecyclerView.NO_POSITION) {
                firstCompletelyVisibleItemPosition = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt(LIST_INDEX, firstCompletelyVisibleItemPosition);
                    if (playlist != null) {
                        editor.putString(MEDIA_PLAYER_STATE, playlist.playerState.name());
                        editor.putInt(CURRENT_TRACK_INDEX, playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Returns true for handled items; the shuffle choices and a repeat choice without a playlist
     * leave result false, so the superclass handler also runs for them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        	// Only a toast is shown for this item.
        	case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
        		break;
        	// Stores the scroll position before the expand rebuilds the rows.
        	case R.id.refresh:
		    	saveListState();
		    	expandPlaylist();

			    getAnalyticsEventName();
			    getActivityTitleForAnalytics();

				result = true;
	        	break;
		    // Repeat choices act only when a list is shown and give no toast.
		    case R.id.repeat_mode_all:
		        if (playlist != null) {
		            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null /* eventWhat */);
		            result = true;
		        }
		        break;
		    case R.id.repeat_mode_off:
		        if (playlist != null) {
		            setRepeatMode(Playlist.RepeatMode.OFF, null /* eventWhat */);
		            result = true;
		        }
		        break;
		    case R.id.repeat_mode_single:
		        if (playlist != null) {
		            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null /* eventWhat */);
		            result = true;
		        }
		        break;
	        // Share text comes from the service's track first: the now-playing text unless it is
	        // the placeholder, then the URI when the item is remote; else from the shown list's
	        // current item; else the generic listening label.
	        case R.id.share:
        	{
		    	String shareText = "";
	    		if (audioService != null && audioService.hasTrack()) {
				    String nowPlayingText = audioService.getNowPlayingText();
				    if (nowPlayingText != null && nowPlayingText.length() > 0
		    	    	&& !nowPlayingText.equals(getString(R.string.no_track))) {
		    	    	shareText = getString(R.string.listening_to, nowPlayingText);
					}
				    AudioItem currentItem = audioService.getCurrentItem();
				    if (currentItem != null && currentItem.isRemote()) {
				    	if (shareText.length() > 0) {
				    		shareText = shareText + " ";
				    	}
				    	shareText = shareText + currentItem.uri;
				    }
	    		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
		    		shareText = buildShareText(playlist.getCurrentItem());
		        }
		        if (shareText.length() == 0) {
		        	shareText = getString(R.string.listening_to, NavResolver.getLabel(this, listeningLabelId));
		        }
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				startActivity(shareIntent);

				result = true;
	        	break;
        	}
		    case R.id.shuffle_mode_off:
		        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, /* eventWhat = */null);
		        break;
		    case R.id.shuffle_mode_on:
		        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, /* eventWhat = */null);
		        break;
		    case R.id.stop:
		        if (audioService != null) {
		            Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
		                    audioService.getClass());
		            startService(stopIntent);
		        }
		        result = true;
		        break;
		    default:
		        break;
        }
        return result || super.onOptionsItemSelected(item);
    }

	/**
	 * An argument of -1 takes the accent from the toolbar theme's title color, keeping the
	 * previous accent when no theme is set; tintColor starts from the accent and becomes the
	 * theme's icon color when there is one.
	 */
	private void applyThemeColors(int toolbarAccent) {

	    if (toolbarAccent == -1) {
            int actionBarTheme = ScreenUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (actionBarTheme != 0) {
                toolbarAccent = ScreenUtils.getTitleColor(ScreenUtils.obtainTheme(this, actionBarTheme));
	            this.accentColor = toolbarAccent;
            }
	    } else {
	    	this.accentColor = toolbarAccent;
	    }

		// Playback buttons and time texts take the accent, while the shuffle and repeat indicators
		// take the tint.
		tintColor = accentColor;

		int toolbarTheme = ScreenUtils.getThemeResId(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			tintColor = ScreenUtils.getIconColor(ScreenUtils.obtainTheme(this, toolbarTheme),
					accentColor);
		}

		ImageView iv = (ImageView) findViewById(R.id.play);
	    if (iv != null) {
	        iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
	    }

		iv = (ImageView) findViewById(R.id.pause);
	    if (iv != null) {
	        iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
	    }

	    TextView textView = (TextView) findViewById(R.id.track_title);
	    if (textView != null) {
	        textView.setTextColor(accentColor);
	    }

	    textView = (TextView) findViewById(R.id.time_current);
	    if (textView != null) {
	        textView.setTextColor(accentColor);
	    }

	    iv = (ImageView) findViewById(R.id.prev);
	    if (iv != null) {
	        iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
	    }

	    iv = (ImageView) findViewById(R.id.next);
	    if (iv != null) {
	        iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
	    }

	    iv = (ImageView) findViewById(R.id.indicator_shuffle);
	    if (iv != null) {
	        iv.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
	    }

	    iv = (ImageView) findViewById(R.id.indicator_repeat);
	    if (iv != null) {
	        iv.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
	    }

	    textView = (TextView) findViewById(R.id.time_total);
	    if (textView != null) {
	        textView.setTextColor(accentColor);
	    }
	}

    /**
     * The control bar background changes only when a real color arrives, but the text color is
     * always passed on, so -1 falls back to the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int primaryBackColor, int primaryTextColor) {
        if (primaryBackColor != -1) {
            this.toolbarColor = primaryBackColor;
            LinearLayout musicControlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControlsLayout != null) {
                musicControlsLayout.setBackgroundColor(this.toolbarColor);
            }
        }
        applyThemeColors(primaryTextColor);
    }

    /**
     * One fixed preferences file holds the shuffle and repeat choices for every instance of this
     * screen.
     */
    private SharedPreferences getPlayerPrefs() {
        return getSharedPreferences("com.ixlerel.dev500880.app742909.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Entries are added only for a valid index; each item id is the track index, and the group id
     * selects the action.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int index) {
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
			    menu.setHeaderTitle(item.title);
		    	menu.add(ACTION_TRACK_INFO, index, 0, R.string.audio_context_menu_track_info);
			} else {
			    menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry needs telephony; the other system-sound and share entries depend
			// only on their flags.
			if (ringtoneEnabled && hasTelephony()) {
		    	menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
		    	menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
		    	menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
			    menu.add(4, index, 0, R.string.audio_context_menu_share);
			}
			// The cache-related entries come from PlayerCache, based on the list and the two
			// services.
			PlayerCache.addMenuItems(menu, index, playlist, audioService, audioCacheService);
		}
    }

    /**
     * Dispatches on the group id; the item id is the track index set in onCreateContextMenu. An
     * id of -1 and unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The track index arrives as the item id.
        int itemId = item.getItemId();

		if (itemId == -1) {
	        return super.onContextItemSelected(item);
		}

		switch (item.getGroupId()) {
		case ACTION_TRACK_INFO:
	    	if (playlist != null) {
                AudioItem trackItem = playlist.getItem(itemId);
				if (trackItem != null) {
                    pendingTrackItem = trackItem;
                    // Showing the progress dialog triggers onPrepareDialog, which starts the
                    // lookup for pendingTrackItem.
                    showDialog(DIALOG_GETTING_TRACK_INFO);
				}
	        }
			break;
		case 1:
			if (ringtoneEnabled) {
			    // On Android M and later the write-settings permission is asked for first, and the
			    // storage permission follows in onActivityResult.
			    if (canWriteSettings()) {
			        requestPermissionForRingtone(RINGTONE_REQUEST_CODE, itemId);
			    } else {
		            requestWriteSettingsPermission(RINGTONE_REQUEST_CODE, itemId);
			    }
			}
			break;
		case 2:
			if (notificationSoundEnabled) {
			    if (canWriteSettings()) {
			        requestPermissionForRingtone(NOTIFICATION_REQUEST_CODE, itemId);
			    } else {
		            requestWriteSettingsPermission(NOTIFICATION_REQUEST_CODE, itemId);
			    }
			}
			break;
		case 3:
			if (alarmSoundEnabled) {
			    if (canWriteSettings()) {
			        requestPermissionForRingtone(ALARM_REQUEST_CODE, itemId);
			    } else {
		            requestWriteSettingsPermission(ALARM_REQUEST_CODE, itemId);
			    }
			}
			break;
		case 4:
			if (shareEnabled) {
				Intent intent = null;
				if (playlist != null) {
					AudioItem itemToShare = playlist.getItem(itemId);
					if (itemToShare != null) {
						String message = buildShareText(itemToShare);
						if (message.length() == 0) {
				        	message = getString(R.string.listening_to, NavResolver.getLabel(this, listeningLabelId));
						}
						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, message);
					} else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				if (intent != null) {
					startActivity(intent);
				}
			}
			break;
		// Only cacheable, non-live items qualify; the track is downloaded first, and the wrapped
		// play intent then starts it.
		case ACTION_PLAY_AFTER:
			if (playlist != null) {
				AudioItem trackItem = playlist.getItem(itemId);
				if (trackItem != null && trackItem.isCacheable() && !trackItem.type.isLive()) {
					// Each PendingIntent gets a fresh request code, since intents differing only
					// in their extras would otherwise resolve to the same PendingIntent.
					int requestCode = RequestCodes.next();
					Playlist currentPlaylist = playlist;
					String title = trackItem.title;

					Intent playIntent = new Intent(AUDIO_ACTION_PLAY, null, this, AudioService.class);
					playIntent.putExtra(EXTRA_TRACK_INDEX, itemId);
					playIntent.putExtra(EXTRA_PLAYER_TYPE, 0);
					if (currentPlaylist != null) {
						playIntent.putExtra(EXTRA_PLAYLIST_ID, currentPlaylist.id);
					}
					playIntent.putExtra(EXTRA_PLAYLIST_MANAGER_PREFIX, Audioplayer_1589635549_a15b3c4bd3_PlaylistManager.getPrefix());
					if (title != null && !title.isEmpty()) {
						playIntent.putExtra(EXTRA_TITLE, title);
					}
					// The play intent carries a load intent for the manager, so the list can be
					// loaded again by file name.
					Intent loadIntent = Audioplayer_1589635549_a15b3c4bd3_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
					playIntent.putExtra(EXTRA_PLAYLIST_LOAD_INTENT,
							PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

					PendingIntent pendingIntent = PendingIntent.getService(this, requestCode,
							playIntent, 0);

					// The bound cache service gets the download request directly; otherwise the
					// cache service is started with the DOWNLOAD action, the URI and the autoplay
					// intent.
					if (pendingIntent != null) {
						if (audioCacheService != null) {
							// Download, then play automatically.
							audioCacheService.requestDownload(trackItem.uri,
									false, true, pendingIntent);
						} else {
							Intent startIntent = new Intent(AUDIOCACHESERVICE_ACTION_DOWNLOAD, null, getApplicationContext(), AudioCacheService.class);
							startIntent.putExtra(EXTRA_FROM_URI, trackItem.uri);
							startIntent.putExtra(EXTRA_AUTOPLAY, true);
							startIntent.putExtra(EXTRA_AUTOPLAY_INTENT, pendingIntent);
							startService(startIntent);
						}

						getAnalyticsEventName();
						getActivityTitleForAnalytics();
					} else {
						Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		case ACTION_DOWNLOAD:
	    	if (playlist != null) {
		    	AudioItem trackItem = playlist.getItem(itemId);
				if (trackItem != null && trackItem.isCacheable() && !trackItem.type.isLive()) {
				    if (audioCacheService == null) {
					    Intent startIntent = new Intent(AUDIOCACHESERVICE_ACTION_DOWNLOAD, null,
					    		getApplicationContext(), AudioCacheService.class);
					    startIntent.putExtra(EXTRA_FROM_URI, trackItem.uri);
					    // Do not play automatically after the download.
					    startIntent.putExtra(EXTRA_AUTOPLAY, false);
					    startService(startIntent);
				    } else {
				    	audioCacheService.downloadFile(trackItem.uri);
				    }
		    	}
	    	}
	    	break;
		case ACTION_CANCEL:
			if (playlist != null && audioCacheService != null) {
				AudioItem trackItem = playlist.getItem(itemId);
				if (trackItem != null) {
				    audioCacheService.cancelDownload(trackItem.uri);
				}
			}
			break;
		case ACTION_PLAY_NOW:
        case ACTION_PLAY_ON_SELECT:
        	playTrack(itemId);

            getAnalyticsEventName();
            getActivityTitleForAnalytics();
			break;
		// Pause and stop act only when the row is the current track of the list the service is
		// playing.
		case ACTION_PAUSE:
			if (audioService != null && playlist != null
					&& playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
			    audioService.resumePosition = 0;
			    audioService.setAutoPlay(false);
		        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
				    audioService.getClass());
		        startService(pauseIntent);
			}
			break;
		case ACTION_STOP:
			if (audioService != null && playlist != null
					&& playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
			    audioService.resumePosition = 0;
			    audioService.setAutoPlay(false);
		        Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
				    audioService.getClass());
		        startService(stopIntent);
			}
			break;
		// For the service's current track, playback also seeks to 0; for any other row only the
		// cache service's stored progress is cleared, which needs the cache service.
		case ACTION_RESET_PROGRESS:
	    	if (audioService != null && playlist != null) {
                boolean changed = false;
		    	if (playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
		    		audioService.resumePosition = 0;
			    	audioService.setAutoPlay(false);
                    audioService.seekTo(0);
			    	if (audioCacheService != null) {
                        audioCacheService.setItemProgress(playlist.getItemKey(itemId), 0);
			    	}
			    	changed = true;
		    	} else if (audioCacheService != null) {
                    audioCacheService.setItemProgress(playlist.getItemKey(itemId), 0);
		    		changed = true;
				}
	    	    if (changed) {
        			RecyclerView.Adapter adapter = recyclerView.getAdapter();
        			if (adapter != null) {
        				adapter.notifyDataSetChanged();
        			}
	    	    }
			}
			break;
		// Deletes the cached copy through the bound service or, when it is not bound, by starting
		// the service with the DELETE action.
		case ACTION_DELETE:
	    	if (playlist != null) {
		    	AudioItem trackItem = playlist.getItem(itemId);
	            if (trackItem != null) {
	    		    if (audioCacheService == null) {
				        Intent deleteIntent = new Intent(AUDIOCACHESERVICE_ACTION_DELETE, null,
						        getApplicationContext(), AudioCacheService.class);
				        deleteIntent.putExtra(EXTRA_FROM_URI, trackItem.uri);
				        startService(deleteIntent);
	    		    } else {
		    	    	audioCacheService.deleteCachedFile(trackItem.uri);
	    		    }
		        }
	    	}
	        break;
		default:
	        return super.onContextItemSelected(item);
		}
		return true;
    }

    // ---- Context Menu property setting --------------------------------------

    private void requestPermissionForRingtone(int requestCode, int index) {
        // Stores the request first, because both the rationale dialog and
        // onRequestPermissionsResult read it back later.
        pendingRequestCode = requestCode;
        pendingRequestArg = index;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // When a rationale should be shown, the dialog's positive button asks for the
            // permission, and any other choice or cancel drops the request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Explain why the permission is needed before asking for it.
                showPermissionDialog(
                	getString(R.string.file_save_permission_request),
                	new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
		                        ActivityCompat.requestPermissions(Audioplayer_1589635549_a15b3c4bd3.this,
		                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
		                                pendingRequestCode);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
		                        pendingRequestCode = -1;
		                        pendingRequestArg = -1;
		                		break;
							default:
		                        pendingRequestCode = -1;
		                        pendingRequestArg = -1;
		                		break;
							}
						}
                	}
                	, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
	                        pendingRequestCode = -1;
	                        pendingRequestArg = -1;
						}
                	});
                return;
            }
            // The system's answer arrives in onRequestPermissionsResult with this code.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
            return;
        }
    	// Storage permission is already granted, so the sound is set at once and the request is
    	// cleared.
    	switch (requestCode) {
    	case RINGTONE_REQUEST_CODE:
    		setAsSystemSound(index, RingtoneManager.TYPE_RINGTONE);
    		break;
    	case NOTIFICATION_REQUEST_CODE:
    		setAsSystemSound(index, RingtoneManager.TYPE_NOTIFICATION);
    		break;
    	case ALARM_REQUEST_CODE:
    		setAsSystemSound(index, RingtoneManager.TYPE_ALARM);
    		break;
    	default:
    		break;
    	}

        pendingRequestCode = -1;
        pendingRequestArg = -1;
    }

    /**
     * The same listener serves both buttons and switches on the button id it receives.
     */
    private void showPermissionDialog(final String message,
			final DialogInterface.OnClickListener listener,
			final DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

	/**
	 * The positive button opens the system write-settings screen for this package, and the result
	 * comes back in onActivityResult under WRITE_SETTINGS_CODE.
	 */
	private void requestWriteSettingsPermission(int requestCode, int index) {
        pendingRequestCode = requestCode;
        pendingRequestArg = index;

        showPermissionDialog(
        	getString(R.string.write_settings_permission_request),
        	new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
			            Intent permissionIntent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
			            permissionIntent.setData(Uri.parse("package:com.ixlerel.dev500880.app742909"));
			            startActivityForResult(permissionIntent, WRITE_SETTINGS_CODE);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
		                pendingRequestCode = -1;
		                pendingRequestArg = -1;
						break;
					default:
		                pendingRequestCode = -1;
		                pendingRequestArg = -1;
						break;
					}
				}
        	}, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
	                pendingRequestCode = -1;
	                pendingRequestArg = -1;
				}
        	}
        );
    }

    /**
     * Checks in turn for mounted storage, a playlist, a valid index, a non-live track and, for
     * ringtones, telephony, then starts SetRingtoneService with the item, folder and type; each
     * failure shows its own toast.
     */
    private void setAsSystemSound(int index, int soundType) {
		if (isExternalStorageMounted()) {
		    int errorMessageId = -1;
		    if (playlist != null) {
			    AudioItem item = null;
			    if (playlist.isValidIndex(index)) {
			    	item = playlist.getItem(index);
			    }
			    if (item != null) {
					if (item.type.isLive()) {
					    String typeName = getSoundTypeName(soundType);
					    String errorMessage = getString(R.string.unable_to_set_live_stream,
						    typeName);
					    Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
					    return;
					} else if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
					    // Devices without telephony cannot have a ringtone set.
					    errorMessageId = R.string.unable_to_set_ringtone_on_wifi;
					} else {
					    Intent startIntent = new Intent(
							this, SetRingtoneService.class);
					    startIntent.putExtra(
					    	RINGTONE_EXTRA_AUDIO_ITEM, item);
					    startIntent.putExtra(
					    	RINGTONE_EXTRA_AUDIO_FOLDER, playlist.folder);
					    startIntent.putExtra(
					    	RINGTONE_EXTRA_RINGTONE_TYPE, soundType);
					    startService(startIntent);
					    return;
					}
				} else {
				    errorMessageId = R.string.error_could_not_get_selected_item;
				}
		    } else {
				errorMessageId = R.string.error_no_playlist;
		    }

		    if (errorMessageId != -1) {
				Toast.makeText(this, errorMessageId, Toast.LENGTH_LONG).show();
		    }
		} else {
		    // No external storage available.
		    String errorMessage = getString(R.string.unable_to_set_no_external_storage,
			    getSoundTypeName(soundType));
		    Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		}
    }

    /**
     * Negative indexes are ignored; any other index starts that track.
     */
    @Override
    public final void onPlaylistItemClick(int index) {
		if (index < 0) {
		    return;
		}

		playTrack(index);

		getAnalyticsEventName();
		getActivityTitleForAnalytics();
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as none.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    // -------------------------------------

    private String buildShareText(AudioItem trackItem) {
	    // Builds "title (artist, album, year)" from whichever parts are non-empty, with artist
	    // taken from narrator and year from genre: title T, narrator A, no album and genre G give
	    // T (A, G). A remote URI is appended after a space, and an item without a title uses its
	    // URI.
	    String text = "";
	    if (trackItem != null) {
	    	String title = trackItem.title;
		    if (title != null && title.length() > 0) {
				String artist = trackItem.narrator, album = trackItem.album, year = trackItem.genre;
				boolean hasArtist = (artist != null) && artist.length() > 0, hasAlbum = (album != null)
					&& album.length() > 0, hasYear = (year != null) && year.length() > 0;
			    if (hasArtist || hasAlbum || hasYear) {
					text = title + " (";
					if (hasArtist) {
					    text += artist;
					    if (hasAlbum) {
							text += ", " + album;
					    }
					    if (hasYear) {
							text += ", " + year;
					    }
					} else if (hasAlbum) {
					    text += album;
					    if (hasYear) {
							text += ", " + year;
					    }
					} else if (hasYear) {
					    text += year;
					}
					text += ")";
			    } else {
					text = title;
			    }
			    boolean hasUrl = trackItem.isRemote();
				if (hasUrl) {
				    if (text.length() > 0) {
				    	text += " ";
				    }
				    text += trackItem.uri;
				}
		    } else {
				// No title
				String url = trackItem.uri;
				if (url != null && url.length() > 0) {
				    text = trackItem.uri;
				}
		    }
		}
		// The result is always wrapped in the listening_to format, including when the item is null
		// and the text is empty.
		text = getString(R.string.listening_to, text);
		return text;
    }

    /**
     * Ignores null or empty text and reuses one toast so a new message replaces the old one.
     */
    private void showToast(final String text) {
	    if (text == null || text.length() == 0) {
	    	return;
	    }
	    if (toast == null) {
	        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	    }
	    if (toast != null) {
	        toast.setText(text);
	        toast.show();
	    }
	}

    /**
     * True for any non-null URL that differs from lastBadHtml; a null URL gives false.
     */
    private boolean isNewBadHtml(String url) {
	    return url != null && !url.equals(lastBadHtml);
	}
}
