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

/**
 * An asynchronous helper service for managing a playlist in the
 * background.
 * <p>
 * It offers actions for loading, expanding and saving a playlist, each one
 * performed as serially queued tasks in a pseudo-background thread (actually
 * the worker thread of the IntentService).
 * It also offers static methods for getting or setting the current playlist,
 * and gathering information about the playlist asynchronous actions.
 */
public class Audioplayer_1589635172_2e7ac76441_PlaylistManager extends IntentService {

	private static final String NAMESPACE = "com.ixlerel.dev500880.app742909";

	private static final String CLASSNAME = "Audioplayer_1589635172_2e7ac76441.PlaylistManager";

	/**
	 * The prefix (the first part before the action verb, including the final
	 * dot separator) of the actions supported by the service.
	 */
	public static final String ACTION_PREFIX = NAMESPACE + "." + CLASSNAME + ".";

	/**
	 * The action for loading a playlist.
	 */
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

	/**
	 * The action for performing the expansion of the playlist.
	 * This may be done after the playlist has been loaded.
	 */
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

	/**
	 * The action for saving the current playlist.
	 */
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

	/**
	 * The action for cancelling an on-going asynchronous action (loading,
	 * expanding, or saving).
	 */
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	/**
	 * Common prefix for the broadcasts that may be sent from the service.
	 */
	public static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";

	/**
	 * Broadcast that is sent when the playlist has been loaded.
	 * The extras of this broadcast contain the filename and the ID of the
	 * loaded playlist.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED =
			BROADCAST_PREFIX + "PLAYLIST_LOADED";

	/**
	 * Broadcast that is sent when the playlist could not be loaded, because
	 * it was stale, not found, or could not be read. Use the extra
	 * {@link #EXTRA_STATUS} to determine the reason, and the extra
	 * {@link #EXTRA_FILENAME} to determine the file that was being loaded.
	 */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
			BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

	/**
	 * Broadcast that is sent when the playlist has been expanded after being
	 * loaded. The extras of this broadcast contain the ID of the expanded
	 * playlist.
	 */
	public static final String BROADCAST_PLAYLIST_EXPANDED =
			BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

	/**
	 * Broadcast that is sent when the playlist has been saved.
	 * Use the extra {@link #EXTRA_FILENAME} to
	 * determine the file that was saved.
	 */
	public static final String BROADCAST_PLAYLIST_SAVED =
			BROADCAST_PREFIX + "PLAYLIST_SAVED";

	/**
	 * Indicates an error loading, saving, or expanding the playlist. This
	 * broadcast may be called in response to loading, saving, or expanding
	 * actions.
	 */
	public static final String BROADCAST_ERROR =
			BROADCAST_PREFIX + "ERROR";

	/**
	 * The {@code extra} key for passing the current playlist
	 * status when sending broadcasts.
	 */
	public static final String EXTRA_STATUS = NAMESPACE + ".PlaylistManager.extra.STATUS";

	/**
	 * The {@code extra} key for passing the playlist
	 * filename when sending broadcasts related to the state of the playlist.
	 */
	public static final String EXTRA_FILENAME = NAMESPACE + ".PlaylistManager.extra.FILENAME";

	/**
	 * The {@code extra} key for passing the playlist
	 * ID when sending broadcasts related to the state of the playlist.
	 */
	public static final String EXTRA_PLAYLIST_ID = NAMESPACE + ".PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * The {@code extra} key for passing the maximum age in milliseconds
	 * of the playlist file when loading it.
	 */
	public static final String EXTRA_MAX_AGE = NAMESPACE + ".PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * The {@code extra} key for passing the resource ID of the string array
	 * containing audio file paths for the playlist to be expanded.
	 */
	public static final String EXTRA_FILES_RES_ID = NAMESPACE + ".PlaylistManager.extra.FILES_RES_ID";

	/**
	 * The {@code extra} key for passing the resource ID of the string array
	 * containing track titles for the playlist to be expanded.
	 */
	public static final String EXTRA_TITLES_RES_ID = NAMESPACE + ".PlaylistManager.extra.TITLES_RES_ID";

	/**
	 * The {@code extra} key for passing the resource ID of the string array
	 * containing track description strings for the playlist to be expanded.
	 */
	public static final String EXTRA_DESCRIPTIONS_RES_ID = NAMESPACE + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	/**
	 * The {@code extra} key for passing the resource ID of the string array
	 * containing track type strings for the playlist to be expanded.
	 */
	public static final String EXTRA_TRACK_TYPES_RES_ID = NAMESPACE + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * The {@code extra} key requesting to write the playlist to a file
	 * after expanding. The filename has to be passed via EXTRA_FILENAME.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = NAMESPACE + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Status is stored in a private preferences file, so getStatus can read it from any
	 * ContextWrapper, even when no service instance exists.
	 */
	private static final String PREFS_NAME = NAMESPACE + "." + CLASSNAME;

	private static final String PREFS_PLAYLIST_STATUS = "STATUS";

	/**
	 * These fields are written on the IntentService worker thread and read by onStartCommand and
	 * onDestroy on the main thread, so they must be volatile for cancellation to be seen.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled = false;
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private LocalBroadcastManager broadcastManager;

	/**
	 * Static, so the current playlist outlives each service instance and is shared with callers of
	 * getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Creates an {@link Intent} that will launch the service and perform
	 * the loading of a playlist file, as a background task.
	 * <p>
	 * The intent sets a maximum age of {@code 0} for the playlist file,
	 * which means no maximum allowed age.
	 *
	 * @param context the Context in which the Intent will launch the service
	 * @param filename the filename of the playlist file, which is ideally
	 *                 an absolute path
	 * @return a new Intent for loading a playlist file in the background
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// Explicit component intent, so only this service receives it, whatever else handles the
		// action string.
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1589635172_2e7ac76441_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// 0 means no age limit: loadPlaylist accepts the file whatever its modification time.
		// Without this extra, onHandleIntent falls back to one day.
		intent.putExtra(EXTRA_MAX_AGE, 0L);
		return intent;
	}

	/**
	 * Attempts to load a playlist from a file. The state of this operation
	 * may be obtained later as the status of this object.
	 *
	 * @param filename The filename of the playlist file to load
	 * @param maxAge If greater than zero, the playlist file is rejected
	 *               as stale when its age is not within the given
	 *               milliseconds
	 * @return the loaded playlist, or {@code null} if it was not loaded
	 *
	 * @see #getStatus(ContextWrapper)
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				// Time is taken before loading, so time spent reading the file is not counted in
				// the file's age.
				long now = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				// If the loader is cancelled or fails without throwing, the result stays null and
				// the status is not changed here.
				if (!playlistLoader.isCancelled() && !playlistLoader.hasError()) {
					long age = now - playlistLoader.timestamp;
					// Example: maxAge 86,400,000 (one day) and a file modified 90,000,000 ms
					// before now gives an age over the limit, so the status is STALE. With a limit
					// set, a future modification time (negative age) is also rejected.
					if (maxAge <= 0L || (age >= 0L && age <= maxAge)) {
						playlist = playlistLoader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// The service is notified only for fresh loads, never for stale or failed
						// ones.
						AudioService.onPlaylistLoaded(playlist);
					} else {
						// Playlist expired
						setStatus(PlaylistStatus.STALE);
						return playlist;
					}
				}
			} catch (FileNotFoundException fnexc) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to report NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioexc) {
				ioexc.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Returns the status of the playlist loading, expansion, or saving,
	 * as previously saved in the SharedPreferences.
	 * It may be used when this objects references have been lost so
	 * the state may still be obtained from an implicit call to this static
	 * method.
	 *
	 * @param ctxt the Context used to obtain the preferences (Application)
	 * @return the status of the playlist loading, expansion, or saving
	 */
	static PlaylistStatus getStatus(ContextWrapper ctxt) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = ctxt.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREFS_PLAYLIST_STATUS)) {
			// valueOf throws if the stored text is not a current constant name, so renaming
			// PlaylistStatus constants breaks values already stored on devices.
			result = PlaylistStatus.valueOf(
					prefs.getString(PREFS_PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	/**
	 * Gets the action prefix for this class.
	 *
	 * @return the action string prefix for the {@code Intent}
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Hook to set the currently loaded playlist, in case
	 * not calling it directly, such as when this class gets extended
	 * and used in a different way.
	 *
	 * @param playlist the Playlist instance which is becoming current
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Saves the playlist to a file.
	 * The status is updated at each stage in case it may be requested explicitly
	 * via static method later.
	 * Status changes from {@code SAVING} to {@code SAVED} when successful, or
	 * {@code ERROR_SAVING} in case of failure.
	 * On success the filename is broadcast as saved; on failure an error is
	 * broadcast with the filename.
	 *
	 * @param playlist the instance of the playlist to save
	 * @param filename the filename of the playlist file, which is ideally
	 *                 an absolute path
	 *
	 * @see #getStatus(ContextWrapper)
	 * @see PlaylistStatus
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// Null or empty input still reports ERROR_SAVING plus an error broadcast, so callers
		// always get a reply. The filename extra is left out when it is null.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		// SAVING is stored before writing, so isBusy reports true for the whole write and
		// onDestroy leaves the loader running.
		setStatus(PlaylistStatus.SAVING);
		// Wrap the playlist in a loader so it can be written to a file
		playlistLoader = new Playlist.PlaylistLoader(playlist);
		if (playlistLoader != null) {
			try {
				playlistLoader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException ioexc) {
				ioexc.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Sets the status of the playlist loading, expansion, or saving.
	 * Besides setting this object state, it saves it to the
	 * shared preferences for later retrieval via
	 * {@link #getStatus(ContextWrapper)}.
	 *
	 * @param s the new status of the current playlist action (if any)
	 *
	 * @see #getStatus(ContextWrapper)
	 */
	private void setStatus(PlaylistStatus s) {
		// The field is set before storing, because broadcastError and broadcastPlaylistNotLoaded
		// read this.status for the extra.
		this.status = s;
		storeStatus(PREFS_PLAYLIST_STATUS, s);
	}

	/**
	 * Broadcasts an Intent that informs about a playlist saved or written to a file.
	 * <p>If unsuccessful, an ERROR broadcast should be used instead.
	 *
	 * @param filename the filename of the playlist file, which is ideally
	 *                 an absolute path
	 * @see #broadcastError(String, String)
	 */
	private void broadcastPlaylistSaved(String filename) {
		final Intent intent = new Intent();
		// Indicate saving was OK
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Add the saved file as extra to broadcast
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Saves a {@code PlaylistStatus} value in the shared preferences.
	 *
	 * @param key the key with which to save the preference
	 * @param status the playlist status to save
	 */
	private void storeStatus(String key, PlaylistStatus status) {
		// Save state in preferences
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				String value = status.name();
				editor.putString(key, value);
				// commit writes synchronously, so a getStatus call made right after setStatus
				// returns already sees the new value.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcasts an Intent that indicates an error or a cancellation of a
	 * playlist action, along with the current status.
	 *
	 * @param filename the filename of the playlist file argument to
	 *                 the action generating the error (if any)
	 * @param playlistId the playlist ID argument of the action that
	 *                   generated the error (if any)
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is read when sending, so callers must call setStatus before broadcastError.
		intent.putExtra(EXTRA_STATUS, status.name());
		// Only non-null arguments become extras, so receivers must handle missing filename or ID
		// extras.
		if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Hook to get the current playlist, in case
	 * not retrieving it directly, such as when this class gets extended
	 * and used in a different way.
	 *
	 * @return the current Playlist instance, or {@code null} if no playlist
	 *         is part of the application context
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Batch method for checking if the playlist is expanding.
	 *
	 * @param ctxt the context to access shared preferences
	 *
	 * @return {@code true} if the playlist is being expanded, {@code false}
	 *         if any other action or none is happening
	 */
	static boolean isExpanding(ContextWrapper ctxt) {
		PlaylistStatus status = getStatus(ctxt);
		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Batch method for checking if the playlist is being loaded
	 * or expanded.
	 *
	 * @param ctxt the context to access shared preferences
	 *
	 * @return {@code true} if the playlist is being loaded or expanded,
	 *         {@code false} if any other action or none is happening
	 */
	static boolean isLoading(ContextWrapper ctxt) {
		PlaylistStatus status = getStatus(ctxt);
		// LOADING alone is not busy: isBusy counts only SAVING and EXPANDING.
		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Batch method for checking if the playlist is being saved
	 * or expanded.
	 *
	 * @param ctxt the context to access shared preferences
	 *
	 * @return {@code true} if the playlist is being saved or expanded,
	 *         {@code false} if any other action or none is happening
	 */
	static boolean isBusy(ContextWrapper ctxt) {
		PlaylistStatus status = getStatus(ctxt);
		return status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}

	public Audioplayer_1589635172_2e7ac76441_PlaylistManager() {
		// This name is given to the IntentService worker thread.
		super("Audioplayer_1589635172_2e7ac76441_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created here because every broadcast method dereferences it. Broadcasts stay inside this
		// app's process.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// If service gets shut down by the system, ensure to stop
		// an on-going action, unless it is saving
		if (status != PlaylistStatus.SAVING && playlistLoader != null &&
				(playlistLoader.isRunning() || playlistLoader.isPending())) {
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null &&
				(playlistExpander.isRunning() || playlistExpander.isPending())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// onHandleIntent may receive a null intent; nothing is done then.
		if (intent == null) {
			return;
		}

		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// LOADING is stored before validating the filename, so isLoading reports true from the
			// start of the task.
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(Audioplayer_1589635172_2e7ac76441_PlaylistManager.EXTRA_FILENAME);
			final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 24 * 60 * 60 * 1000);
			// A null or empty filename fails at once, with no loader created.
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			} else {
				Playlist playlist = loadPlaylist(filename, maxAge);
				// Cancellation is checked after loading, so a loaded playlist is dropped and
				// CANCELLED_LOADING is reported if any cancel flag was set meanwhile.
				if (!cancelled && (playlistLoader == null || !playlistLoader.isCancelled()) &&
						(playlistExpander == null || !playlistExpander.isCancelled())) {
					if (playlist != null) {
						// Broadcast the playlist
						if (playlist != null) broadcastPlaylistLoaded(playlist, filename);
					} else {
						// Here the status already holds the reason (STALE, NOT_FOUND,
						// ERROR_LOADING), or still LOADING if the loader failed silently.
						broadcastPlaylistNotLoaded(filename);
					}
				} else {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
			}

		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);

			String playlistId = null;
			Playlist playlist = null;
			// Expansion needs a current playlist. Without one, ERROR_EXPANDING is reported with no
			// ID.
			Playlist current = getCurrentPlaylist();	// Explicit hook
			if (current != null) {
				// Retrieve the ID of the current playlist
				// so it can be reported in the broadcasts
				playlistId = current.id;
				// Get the resource IDs from the intent
				int files = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns saving off. A null filename passes this test, and
				// savePlaylist then reports ERROR_SAVING.
				boolean saveAfterExpand = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				// A cancel received before this task started skips expansion completely.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				} else {
					final Resources rsrc = getResources();
					if (current != null && rsrc != null) {
						// Launch the expander, no need to go through a loader
						playlistExpander = new Playlist.PlaylistExpander(current.id, current.name);
						if (playlistExpander != null) {
							// Read the string arrays describing the tracks
							String[] audioFiles = rsrc.getStringArray(files);
							String[] trackTitles = rsrc.getStringArray(titles);
							String[] trackDescriptions = rsrc.getStringArray(descriptions);
							String[] trackTypeList = rsrc.getStringArray(trackTypes);
							// Copy the playlist attributes to the expander
							playlistExpander.artist = current.artist;
							playlistExpander.coverImage = current.coverImage;
							playlistExpander.title = current.title;
							playlistExpander.description = current.description;
							// Expand the old playlist with these items
							playlist = playlistExpander
									.expand(audioFiles, trackTitles, trackDescriptions, trackTypeList)
									.build();	// And create a new playlist out of it
						}
					}
				}
				// Cancellation is tested before success, so a playlist built while a cancel
				// arrived is discarded.
				if (playlistExpander != null && playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);
					// Broadcast the playlist
					if (playlist != null) broadcastPlaylistExpanded(playlist);
					// Optionally save the playlist
					if (saveAfterExpand) {
						// Saving runs after the EXPANDED broadcast, so the status moves EXPANDED,
						// then SAVING, then SAVED or ERROR_SAVING.
						savePlaylist(playlist, filename);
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
			// Set here as well as in savePlaylist, so SAVING is visible even before the playlist
			// is fetched.
			setStatus(PlaylistStatus.SAVING);
			final String filename = intent.getStringExtra(Audioplayer_1589635172_2e7ac76441_PlaylistManager.EXTRA_FILENAME);
			Playlist playlist = getCurrentPlaylist();	// Explicit hook
			savePlaylist(playlist, filename);

		} else if (ACTION_CANCEL.equals(action)) {
			// Cancellation is handled in onStartCommand
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel immediately instead of waiting in the work queue
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (playlistLoader != null) {
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			// Stops the service even with intents still queued. onDestroy then cancels any loader
			// or expander still running.
			stopSelf();
		}
		// The CANCEL intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Broadcasts an Intent that informs a playlist has been loaded,
	 * and makes it the current playlist.
	 *
	 * @param playlist the Playlist that was loaded
	 * @param filename the name of the playlist file that was loaded
	 *
	 * @see #broadcastPlaylistExpanded(Playlist)
	 */
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		// setCurrentPlaylist runs before sending, so receivers calling getCurrentPlaylist get this
		// playlist. playlist must be non-null.
		final Intent intent = new Intent();
		// Indicate loading was OK (quiet feedback)
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Set the playlist as the just loaded one for the app
		setCurrentPlaylist(playlist);
		// Add information about the loaded playlist
		// as extras to broadcast
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		// Send broadcast
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Broadcasts an Intent that informs a playlist has failed to be loaded.
	 *
	 * @param filename the name of the playlist file that failed loading
	 */
	private void broadcastPlaylistNotLoaded(String filename) {
		final Intent intent = new Intent();
		// Indicate loading failed
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Add the status and the file as extras to broadcast
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		// Send broadcast
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Broadcasts an Intent that informs a playlist has been expanded,
	 * and makes it the current playlist.
	 *
	 * @param playlist the Playlist that was expanded
	 *
	 * @see #broadcastPlaylistLoaded(Playlist, String)
	 */
	private void broadcastPlaylistExpanded(Playlist playlist) {
		// As with loading, the expanded playlist becomes current before the broadcast is sent.
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Set the playlist as the just expanded one for the app
		setCurrentPlaylist(playlist);
		// Add information about the expanded playlist
		// as extras to broadcast
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		// Send broadcast
		broadcastManager.sendBroadcast(intent);
	}
 }
