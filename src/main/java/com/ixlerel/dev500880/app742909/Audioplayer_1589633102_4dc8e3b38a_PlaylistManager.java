/*
 * Background worker that loads, expands and saves one playlist request at a time and reports each
 * result as a local broadcast. A load reads a file through a loader and rejects data older than a
 * maximum age. An expand builds a new playlist from the current one plus four string-array
 * resources, and can then save it. A save writes the current playlist to a file. Both load and
 * expand store their result in a static current playlist shared with other components. Each step
 * records its status in a field and in a private preferences file, which the static helpers read
 * back without a running service.
 */
package com.ixlerel.dev500880.app742909;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1589633102_4dc8e3b38a_PlaylistManager extends IntentService {
	private static final String PACKAGE = "com.ixlerel.dev500880.app742909";
	// Prefix used by actions, broadcasts and the preferences file; extras are keyed without it
	private static final String TAG = "Audioplayer_1589633102_4dc8e3b38a";
    /**
     * Preferences file that holds only the last status under KEY_STATUS; other components read it
     * back through getStatus.
     */
    private static final String PREFS_NAME = PACKAGE + "." + TAG + ".PlaylistManager";

    public static final String ACTION_LOAD = PACKAGE + "." + TAG + ".PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = PACKAGE + "." + TAG + ".PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = PACKAGE + "." + TAG + ".PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = PACKAGE + "." + TAG + ".PlaylistManager.action.CANCEL";

    public static final String BROADCAST_PLAYLIST_LOADED = PACKAGE + "." + TAG + ".PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE + "." + TAG + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = PACKAGE + "." + TAG + ".PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE + "." + TAG + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = PACKAGE + "." + TAG + ".PlaylistManager.broadcast.ERROR";

    public static final String EXTRA_FILENAME = PACKAGE + ".PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = PACKAGE + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = PACKAGE + ".PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = PACKAGE + ".PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = PACKAGE + ".PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = PACKAGE + ".PlaylistManager.extra.STATUS";

	private static final String KEY_STATUS = "STATUS";

    /**
     * Set from the main thread by a cancel request and read by the worker thread once a load or
     * expand returns, hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status, whose name is sent as EXTRA_STATUS in error and
     * not-loaded broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Replaced on each load or save, so onCancel and onDestroy only reach the most recent loader.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

	/**
	 * Static so that it outlives a single service instance; a load or an expand sets it, and a
	 * save or the next expand reads it.
	 */
	private static Playlist currentPlaylist;

	public Audioplayer_1589633102_4dc8e3b38a_PlaylistManager() {
		super("Audioplayer_1589633102_4dc8e3b38a_PlaylistManager");
	}

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per service instance, before any intent is handled; every broadcast below
        // goes through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A cancel must act at once, so it is handled here on the main thread instead of waiting
        // behind the queued request on the worker thread.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                onCancel();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; only a pending or running load is marked cancelled
        // when the service is torn down.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

	    if (expander != null && (expander.isPending() || expander.isRunning())) {
		    expander.cancel();
	    }

	    super.onDestroy();
    }

    /**
     * Flags the whole service, marks the active loader and expander as cancelled, then requests a
     * stop; the worker sees the flag once its current call returns.
     */
    private void onCancel() {
        cancelled = true;
        if (loader != null) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
	    if (expander != null) {
		    expander.cancel();
	    }

	    stopSelf();
    }

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

                final String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
				// The default maximum age is 86400000 ms, which is 24 hours; a value of 0 or below
				// turns the age check off.
				final long maxAgeMillisec = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				if (playlistFileName == null || "".equals(playlistFileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFileName, null);
					return;
				}

				Playlist pl = loadPlaylist(playlistFileName, maxAgeMillisec);
                // A load is treated as cancelled if the service flag, the loader or a leftover
                // expander reports cancellation; the partial result is then dropped.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(playlistFileName, null);
                    return;
                }

				if (pl != null) {
					if (pl != null) {
						//notify that playlist loading has completed
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// The playlist becomes the shared current playlist before the broadcast
						// goes out, so receivers can fetch it through getCurrentPlaylist.
						currentPlaylist = pl;

						broadcastIntent.putExtra(EXTRA_FILENAME, playlistFileName);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				} else {
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

					// Gives the reason for the failed load, for example STALE, NOT_FOUND or
					// ERROR_LOADING as set inside loadPlaylist.
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, playlistFileName);
					broadcastManager.sendBroadcast(broadcastIntent);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist pl = null;
				// Expansion always starts from the shared current playlist; if there is none, it
				// fails at once without a playlist id.
				final Playlist origPlaylist = getCurrentPlaylist();
				if (origPlaylist != null) {

					final String playlistId = origPlaylist.id;
					final int expFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int expTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int expDescrsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int expTrackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
					// An empty name disables saving, but a null name with the flag set still
					// reaches savePlaylist, which then reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(playlistFileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, origPlaylist.id);
						return;
					} else {
						if (origPlaylist != null) {

							final Resources res = getResources();
							if (res != null) {
								// The new expander copies id, name, title, artist, description and
								// cover from the original, so the expanded playlist keeps the same
								// identity.
								expander = new Playlist.PlaylistExpander(origPlaylist.id, origPlaylist.name);
								if (expander != null) {
									final String[] expFiles = res.getStringArray(expFilesResId);

									final String[] expTitles = res.getStringArray(expTitlesResId);
									final String[] expDescrs = res.getStringArray(expDescrsResId);
									final String[] expTrackTypes = res.getStringArray(expTrackTypesResId);

									expander.title = origPlaylist.title;
									expander.artist = origPlaylist.artist;
									expander.description = origPlaylist.description;
									expander.coverImage = origPlaylist.coverImage;
									// Each array comes from a resource id in the intent; missing
									// extras default to id 0.
									final Playlist newPl = expander.expand(expFiles, expTitles, expDescrs, expTrackTypes).build();
									pl = newPl;
								}
							}
						}
					}

					// A cancel that arrives during expand() is checked here, before the result is
					// published or saved.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}

					if (pl != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// The audio service is told about the expanded playlist before the
						// broadcast goes out and before any save.
						AudioService.onPlaylistExpanded(pl);
						if (pl != null) {
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = pl;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}

						if (saveAfterExpanding) {
							savePlaylist(pl, playlistFileName);
						}

					} else {

						setStatus(PlaylistStatus.ERROR_EXPANDING);

						broadcastError(null, playlistId);

					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);

					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                final String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is current at the moment this request runs, not the one
                // current when it was queued.
                final Playlist pl = getCurrentPlaylist();
				savePlaylist(pl, playlistFileName);

            } else if (ACTION_CANCEL.equals(action)) {
	            // cancelling is handled in onStartCommand
            }
		}
	}

    /**
     * Rejects a null playlist or a null or empty name with ERROR_SAVING, then writes through a
     * loader built around the playlist; an IOException falls through to the same error broadcast.
     */
    private void savePlaylist(final Playlist pl, final String playlistFileName) {
	    if (pl == null || playlistFileName == null || "".equals(playlistFileName)) {
		    setStatus(PlaylistStatus.ERROR_SAVING);
		    broadcastError(playlistFileName, null);
		    return;
	    }

	    setStatus(PlaylistStatus.SAVING);
	    // Kept in the field so that onCancel can reach it, although onDestroy skips it while the
	    // status is SAVING.
	    loader = new Playlist.PlaylistLoader(pl);
	    if (loader == null) {
		    return;
	    }
	    try {
		    loader.save(this, playlistFileName);
		    setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(playlistFileName);
		    return;
	    } catch (IOException e) {
		    e.printStackTrace();
	    }

	    setStatus(PlaylistStatus.ERROR_SAVING);
	    broadcastError(playlistFileName, null);
    }

    /**
     * Returns null on cancellation, loader error, stale data, a missing file or an IOException;
     * the status set on each path tells callers which one happened.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
	    loader = new Playlist.PlaylistLoader();
	    if (loader == null) {
		    return null;
	    }
		Playlist playlist = null;
		try {
			// The time is taken before loading, so a slow read does not count toward the file's
			// age.
			final long t = System.currentTimeMillis();
			loader.load(this, fileName);
            // On a loader error the status stays LOADING, so the not-loaded broadcast reports
            // LOADING.
            if (loader.isCancelled() || loader.hasError()) {
                return playlist;
            }
 			// Example: t = 1000 and timestamp = 400 give age 600; with maxAge 500 the file is
 			// STALE. A timestamp later than t makes age negative, which also counts as stale.
 			final long age = t - loader.timestamp;
			if (maxAge > 0 && (age < 0 || age > maxAge)) {
                setStatus(PlaylistStatus.STALE);
                return playlist;
			}

		    // The audio service is told of a fresh load before the caller broadcasts it.
		    playlist = loader.createPlaylist(Audioplayer_1589633102_4dc8e3b38a_PlaylistManager.this);
		    setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(playlist);

			return playlist;
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

    /**
     * Updates the field and the preferences file together, so the service and the static readers
     * report the same status.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
	    putStatus(KEY_STATUS, status);
    }

	private void putStatus(String key, PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit() writes synchronously, so a getStatus call made right after this returns
				// sees the new value.
				editor.commit();
			}
		}
	}

    private void broadcastPlaylistSaved(final String playlistFileName) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, playlistFileName);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Filename and playlist id are optional; each is added only when it is non-null, and the
     * current status name is always included.
     */
    private void broadcastError(final String playlistFileName, final String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
	    if (playlistFileName != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, playlistFileName);
	    }
	    if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
	    }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

	static Intent createLoadIntent(final Context context, final String playlistFileName) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589633102_4dc8e3b38a_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, playlistFileName);
		// A max age of 0 disables the staleness check, so a load started from this intent accepts
		// a file of any age.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

    static boolean isExpanding(final ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        PlaylistStatus st = getStatus(context);
        return st == PlaylistStatus.LOADING || st == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        PlaylistStatus st = getStatus(context);
        return st == PlaylistStatus.SAVING || st == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when no status has been stored yet; otherwise the stored name is turned back
     * into the enum with valueOf.
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    if (prefs != null && prefs.contains(KEY_STATUS)) {
		    status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
	    }
	    return status;
    }

	/**
	 * Lets other components set the playlist that a later save or expand request will act on.
	 */
	static void setCurrentPlaylist(final Playlist pl) {
		currentPlaylist = pl;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Shared prefix of every action and broadcast name above, which receivers can use to match all
	 * of them at once.
	 */
	public static String getActionPrefix() {
		return PACKAGE + "." + TAG + ".PlaylistManager.";
	}
}
