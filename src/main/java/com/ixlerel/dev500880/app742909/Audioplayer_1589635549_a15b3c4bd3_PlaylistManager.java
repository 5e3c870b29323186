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
 * IntentService that runs LOAD, EXPAND and SAVE one at a time on its worker thread. CANCEL takes
 * effect in onStartCommand instead, because a queued intent would wait behind the running one.
 * Each step's status is written to shared preferences so other components can query it through
 * readStatus.
 */
public class Audioplayer_1589635549_a15b3c4bd3_PlaylistManager extends IntentService {
	
	// Actions this IntentService performs
	public static final String ACTION_LOAD = getPrefix() + "action.LOAD";
	public static final String ACTION_CANCEL = getPrefix() + "action.CANCEL";
	public static final String ACTION_SAVE = getPrefix() + "action.SAVE";
	public static final String ACTION_EXPAND = getPrefix() + "action.EXPAND";
	// Broadcasts related to ACTION_LOAD
	public static final String BROADCAST_PLAYLIST_LOADED = getPrefix() + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = getPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	// Broadcast related to ACTION_SAVE
	public static final String BROADCAST_PLAYLIST_SAVED = getPrefix() + "broadcast.PLAYLIST_SAVED";
	// Broadcast related to ACTION_EXPAND
	public static final String BROADCAST_PLAYLIST_EXPANDED = getPrefix() + "broadcast.PLAYLIST_EXPANDED";
	// Broadcast related to ACTION_LOAD, ACTION_SAVE and ACTION_EXPAND
	public static final String BROADCAST_ERROR = getPrefix() + "broadcast.ERROR";
	// Intent extra: full filename of the playlist file on file system for ACTION_LOAD and ACTION_SAVE
	public static final String EXTRA_FILENAME = "com.ixlerel.dev500880.app742909.PlaylistManager.extra.FILENAME";
	// Intent extra: playlist identifier
	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev500880.app742909.PlaylistManager.extra.PLAYLIST_ID";
	// Intent extra: resource id of tracks files string-array related to ACTION_EXPAND
	public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev500880.app742909.PlaylistManager.extra.FILES_RES_ID";
	// Intent extra: resource id of tracks titles string-array related to ACTION_EXPAND
	public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev500880.app742909.PlaylistManager.extra.TITLES_RES_ID";
	// Intent extra: resource id of tracks descriptions string-array related to ACTION_EXPAND
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev500880.app742909.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	// Intent extra: resource id of tracks types string-array related to ACTION_EXPAND
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev500880.app742909.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	// Intent extra: maximum age (in milliseconds) of the file on file system for it to be considered in intent on ACTION_LOAD
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev500880.app742909.PlaylistManager.extra.MAX_AGE_MILLISECS";
	// BROADCAST_PLAYLIST_NOT_LOADED and BROADCAST_ERROR: the name of the PlaylistStatus
	public static final String EXTRA_STATUS = "com.ixlerel.dev500880.app742909.PlaylistManager.extra.STATUS";
	// ACTION_EXPAND: save the expanded playlist to file system with the filename given in EXTRA_FILENAME
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev500880.app742909.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Static, so it outlives this service instance. It is replaced only after a load or expansion
	 * succeeds and is not cancelled.
	 */
	private static Playlist currentPlaylist = null;
	// thread-safety
	private volatile Playlist.PlaylistLoader fileHandler;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set on the main thread and read on the worker thread. It is never reset, so once a CANCEL
	 * arrives every later LOAD in this instance ends as CANCELLED_LOADING and every later EXPAND
	 * as CANCELLED_EXPANDING.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	// broadcasting
	private LocalBroadcastManager broadcastManager;

	
	public Audioplayer_1589635549_a15b3c4bd3_PlaylistManager() {
		super("Audioplayer_1589635549_a15b3c4bd3_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * commit() writes synchronously, so readStatus in another component sees the new value as soon
	 * as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", this.status);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev500880.app742909.Audioplayer_1589635549_a15b3c4bd3.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns UNKNOWN when no status was ever stored. valueOf throws if the stored text is not a
	 * constant name; saveStatus only ever stores name().
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.ixlerel.dev500880.app742909.Audioplayer_1589635549_a15b3c4bd3.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS"))
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context); 
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context); 
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * A static method, so the static action constants can call it while the class is still
	 * initializing.
	 */
	public static String getPrefix() {
		return "com.ixlerel.dev500880.app742909.Audioplayer_1589635549_a15b3c4bd3.PlaylistManager.";
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * A save in progress is not flagged cancelled here, so it runs to its end. Loads and
	 * expansions are flagged so they stop early.
	 */
	@Override
	public void onDestroy() {
		// cancel current file handler and expander tasks as soon as possible
		if (status != PlaylistStatus.SAVING) {
			if (fileHandler != null && (fileHandler.isPending() || fileHandler.isRunning())) {
				fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();			
			if (ACTION_LOAD.equals(action)) {
				// load playlist from file named in EXTRA_FILENAME into member object currentPlaylist if not older than defined EXTRA_MAX_AGE_MILLISECS
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The long literals keep the product in long arithmetic: 1000 * 60 * 60 * 24 =
				// 86,400,000 ms. A value of 0 or less turns off the age check.
				long max_age_milliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000l * 60l * 60l * 24l); // default one day
				// A missing or empty filename fails at once with ERROR_LOADING. A null filename
				// means BROADCAST_ERROR carries no EXTRA_FILENAME.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendError(filename, null);
					return;
				}
				// Cancellation is checked only after the load returns, so a playlist that loaded
				// during a cancel is dropped and currentPlaylist is kept.
				Playlist playlist = loadPlaylist(filename, max_age_milliseconds);
				// stop here if we shall cancel OR the loader task marked we shall cancel OR the expander task marked we shall cancel
				if (cancelled || (fileHandler != null && fileHandler.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					sendError(filename, null);
					return;
				}
				if (playlist != null) {
					// broadcast BROADCAST_PLAYLIST_LOADED with EXTRA_FILENAME and EXTRA_PLAYLIST_ID
					if (playlist != null) {
						Intent result = new Intent();
						result.setAction(BROADCAST_PLAYLIST_LOADED);
						result.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						result.putExtra(EXTRA_FILENAME, filename);
						result.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(result);
					}
				} else {
					// broadcast BROADCAST_PLAYLIST_NOT_LOADED with a set EXTRA_STATUS (something was wrong), including EXTRA_FILENAME
					Intent result = new Intent();
					result.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					result.addCategory(Intent.CATEGORY_DEFAULT);
					// This is STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist. It is still
					// LOADING if the loader reported an error without throwing.
					result.putExtra(EXTRA_STATUS, this.status.name());
					result.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(result);
				}
				return;
			} else if (ACTION_EXPAND.equals(action)) {
				// expand previously loaded playlist with the tracks of the string-arrays given by EXTRA_FILES/TITLES/DESCRIPTIONS/TRACK_TYPES_RES_ID
				setStatus(PlaylistStatus.EXPANDING);
				Playlist old_playlist = currentPlaylist;
				Playlist new_playlist = null;
				if (old_playlist != null) {					
					String old_playlist_id = old_playlist.id;
					String filename = null;
					boolean shall_save_new_playlist = false;
					// All four array ids are required. 0 is never a valid resource id, so
					// getStringArray below throws for any missing extra.
					int track_files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int track_titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int track_descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this check. savePlaylist then rejects it and reports
					// ERROR_SAVING after the expand broadcast.
					shall_save_new_playlist = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendError(null, old_playlist.id);
						return;
					} else if (old_playlist != null) {
						// create builder and set previous old_playlist properties
						Resources resources = getResources();
						if (resources != null) {
							// The expander starts from the old playlist's id and name. The copied
							// fields below carry over the rest of its metadata.
							expander = new Playlist.PlaylistExpander(old_playlist.id, old_playlist.name);
							if (expander != null) {
								// load track attributes to expand (through res id identifiers)
								String[] track_files = resources.getStringArray(track_files_res_id);
								String[] track_titles = resources.getStringArray(track_titles_res_id);
								String[] track_descriptions = resources.getStringArray(track_descriptions_res_id);
								String[] track_types_str = resources.getStringArray(track_types_res_id);
								// set old_playlist attributes
								expander.description = old_playlist.description;
								expander.coverImage = old_playlist.coverImage;
								expander.artist = old_playlist.artist;
								expander.title = old_playlist.title;
								// add the tracks and build the new playlist
								new_playlist = expander.expand(track_files, track_titles, track_descriptions, track_types_str).build();
							}
						}
					}
					// stop here if we shall cancel
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendError(null, old_playlist_id);
						return;
					}
					if (new_playlist != null) {
						// AudioService is handed the new playlist before currentPlaylist is
						// switched to it.
						setStatus(PlaylistStatus.EXPANDED);
						// let the audio service know the playlist was expanded
						AudioService.onPlaylistExpanded(new_playlist);
						// broadcast BROADCAST_PLAYLIST_EXPANDED with EXTRA_PLAYLIST_ID of the new playlist
						if (new_playlist != null) {
							Intent result = new Intent();
							result.setAction(BROADCAST_PLAYLIST_EXPANDED);
							result.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = new_playlist;
							result.putExtra(EXTRA_PLAYLIST_ID, new_playlist.id);
							broadcastManager.sendBroadcast(result);
						}
						// save playlist to file system with given filename in intent
						if (shall_save_new_playlist) {
							// Runs after the expand broadcast, so the status moves EXPANDED, then
							// SAVING, then SAVED or ERROR_SAVING.
							savePlaylist(new_playlist, filename);							
						}
					} else {						
						// broadcast error with EXTRA_PLAYLIST_ID
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendError(null, old_playlist_id);
					}
				} else {
					// Nothing has been loaded yet. The error carries neither a filename nor a
					// playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendError(null, null);
				}
				return;
			} else if (ACTION_SAVE.equals(action)) {
				// just save current playlist to file system with given filename (if EXTRA_FILENAME is set)
				setStatus(PlaylistStatus.SAVING);
				// With no current playlist, or no filename, savePlaylist reports ERROR_SAVING.
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// broadcasts BROADCAST_PLAYLIST_SAVED on success, otherwise BROADCAST_ERROR including EXTRA_FILENAME
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// This runs on the main thread before the intent is queued, so it reaches a loader or
			// expander that is busy on the worker thread. The queued CANCEL is then a no-op in
			// onHandleIntent.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (fileHandler != null) {
					fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * On success it sets SAVED and sends BROADCAST_PLAYLIST_SAVED. A null playlist, a null or
	 * empty filename, or an IOException sets ERROR_SAVING and sends BROADCAST_ERROR. fileHandler
	 * is replaced so that CANCEL can reach this save.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			fileHandler = new Playlist.PlaylistLoader(playlist);
			if (fileHandler != null) {
				try {
					fileHandler.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					sendPlaylistSaved(filename);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendError(filename, null);
	}
	
	private Playlist loadPlaylist(final String filename, final long max_age_milliseconds) {
		Playlist playlist = null;
		// load playlist file from file system (if existent) and convert it to a Playlist
		fileHandler = new Playlist.PlaylistLoader();
		if (fileHandler != null) {
			try {
				// Taken before load() so the time spent reading does not add to the file's age.
				final long now_milliseconds = System.currentTimeMillis();
				fileHandler.load(this, filename);
				if (!fileHandler.isCancelled() && !fileHandler.hasError()) {
					final long age_milliseconds = now_milliseconds - fileHandler.timestamp;
					// A timestamp in the future (negative age) also counts as stale. With
					// 86,400,000 ms allowed, a file written 25 h ago (90,000,000 ms) gives STALE
					// and null.
					if (max_age_milliseconds > 0l && (age_milliseconds < 0 || age_milliseconds > max_age_milliseconds)) {
						setStatus(PlaylistStatus.STALE);
						return null;
						
					}
					playlist = fileHandler.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				}		
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	private void sendError(String filename, String playlist_id) {
		Intent result = new Intent();
		result.setAction(BROADCAST_ERROR);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			result.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlist_id != null) {
			result.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
		}
		broadcastManager.sendBroadcast(result);
	}
	
	private void sendPlaylistSaved(String filename) {
		Intent result = new Intent();
		result.setAction(BROADCAST_PLAYLIST_SAVED);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(result);
	}
	
	/**
	 * A max age of 0 turns off the age check, so any existing file loads regardless of its
	 * timestamp.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589635549_a15b3c4bd3_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return intent;
	}

}
