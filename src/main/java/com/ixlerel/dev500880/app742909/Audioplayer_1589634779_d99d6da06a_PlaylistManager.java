/*
 * Runs playlist work on the IntentService's single worker thread: LOAD reads a playlist file,
 * EXPAND builds a larger playlist from string-array resources named by id extras, and SAVE writes
 * the current playlist to a file. Results are kept in the static currentPlaylist and announced
 * through in-process local broadcasts. Each step's PlaylistStatus is also written to private
 * SharedPreferences, so the static helpers such as isLoadingOrExpanding can read it from any
 * ContextWrapper. CANCEL is handled in onStartCommand on the main thread, where it sets flags that
 * the worker checks after loading or expanding; the volatile fields carry these flags across the
 * two threads.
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

public class Audioplayer_1589634779_d99d6da06a_PlaylistManager
  extends IntentService
{
  /**
   * Shared by every instance and by callers through getCurrentPlaylist and setCurrentPlaylist;
   * replaced after each successful load or expand, and read as the source for EXPAND and SAVE.
   */
  private static Playlist currentPlaylist;
  /**
   * Created on the worker thread but cancelled from onStartCommand or onDestroy on the main
   * thread, hence volatile.
   */
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Set only by a CANCEL intent and never cleared here, so any LOAD or EXPAND this instance
   * handles afterwards reports cancellation.
   */
  private volatile boolean cancelled;
  /**
   * Set in onCreate; every broadcast method uses it, so none of them may run before onCreate.
   */
  private LocalBroadcastManager broadcaster;
  /**
   * Replaced for every load and save; onDestroy and onStartCommand set its state to CANCELLED,
   * which the load path reads through isCancelled.
   */
  private volatile Playlist.PlaylistLoader loader;
  /**
   * In-memory copy of the last status; setStatus also persists it, and broadcastError and the
   * not-loaded broadcast send its name.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Audioplayer_1589634779_d99d6da06a_PlaylistManager()
  {
    super("Audioplayer_1589634779_d99d6da06a_PlaylistManager");
  }
  
  /**
   * Builds a LOAD intent aimed at this service, with a maximum age of 0, which turns the age check
   * in loadPlaylistFile off.
   */
  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent intent = new Intent("com.ixlerel.dev500880.app742909.Audioplayer_1589634779_d99d6da06a.PlaylistManager.action.LOAD", null, context, Audioplayer_1589634779_d99d6da06a_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev500880.app742909.PlaylistManager.extra.FILENAME", fileName);
    intent.putExtra("com.ixlerel.dev500880.app742909.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  
  /**
   * Returns the playlist only when the loader finishes without error or cancellation and passes
   * the age check; it then marks it FRESH and hands it to AudioService. A missing file sets
   * NOT_FOUND, other IO failures set ERROR_LOADING, and a file that is too old sets STALE. An
   * error or cancellation that the loader reports without an exception leaves the status unchanged
   * and returns null.
   */
  private Playlist loadPlaylistFile(String fileName, long maxAgeMillis)
  {
    loader = new Playlist.PlaylistLoader();
    Playlist.PlaylistLoader currentLoader = loader;
    Playlist playlist = null;
    if (currentLoader != null)
    {
      PlaylistStatus errorStatus;
      try
      {
        // Read before loading, so the age excludes the time spent loading. Example: maxAgeMillis
        // 86400000 and a timestamp two days back give an age of 172800000, which is over the
        // limit, so the result is STALE and null.
        long now = System.currentTimeMillis();
        loader.load(this, fileName);
        if ((!loader.isCancelled()) && (!loader.hasError()))
        {
          long age = now - loader.timestamp;
          // A positive maximum age rejects files that are too old or dated in the future
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = loader.createPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(playlist);
        }
        return playlist;
      }
      catch (FileNotFoundException exception)
      {
        errorStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException exception)
      {
        exception.printStackTrace();
        errorStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(errorStatus);
    }
    return playlist;
  }
  
  /**
   * Reads the status last persisted by setStatus in any instance, so it is still available after
   * the service is gone, and returns UNKNOWN when none was stored. valueOf throws if the stored
   * text names no PlaylistStatus constant.
   */
  static PlaylistStatus getStatus(ContextWrapper wrapper)
  {
    PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
    // The name must match the one used in saveStatus.
    SharedPreferences preferences = wrapper.getSharedPreferences("com.ixlerel.dev500880.app742909.Audioplayer_1589634779_d99d6da06a.PlaylistManager", Context.MODE_PRIVATE);
    if ((preferences != null) && (preferences.contains("STATUS"))) {
      return PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return defaultStatus;
  }
  
  // Prefix shared by this service's action and broadcast names
  public static String getPrefix()
  {
    return "com.ixlerel.dev500880.app742909.Audioplayer_1589634779_d99d6da06a.PlaylistManager.";
  }
  
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  /**
   * Rejects a null playlist, or a null or empty file name, with ERROR_SAVING and an error
   * broadcast. Otherwise it wraps the playlist in a new loader, writes it, and reports SAVED with
   * a PLAYLIST_SAVED broadcast, or ERROR_SAVING if an IOException occurs.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist == null) || (fileName == null) || ("".equals(fileName)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    loader = new Playlist.PlaylistLoader(playlist);
    if (loader == null) {
      return;
    }
    try
    {
      loader.save(this, fileName);
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(fileName);
      return;
    }
    catch (IOException exception)
    {
      exception.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
    }
  }
  
  /**
   * Every status change goes through here, so the field and the persisted copy read by getStatus
   * stay in step.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    status = newStatus;
    saveStatus("STATUS", newStatus);
  }
  
  private void broadcastPlaylistSaved(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction("com.ixlerel.dev500880.app742909.Audioplayer_1589634779_d99d6da06a.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.ixlerel.dev500880.app742909.PlaylistManager.extra.FILENAME", fileName);
    broadcaster.sendBroadcast(intent);
  }
  
  /**
   * commit writes synchronously, so the new status is stored before the worker moves on, and a
   * later getStatus call sees it.
   */
  private void saveStatus(String key, PlaylistStatus value)
  {
    SharedPreferences preferences = getSharedPreferences("com.ixlerel.dev500880.app742909.Audioplayer_1589634779_d99d6da06a.PlaylistManager", Context.MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(key, value.name());
        editor.commit();
      }
    }
  }
  
  /**
   * Sends ERROR with the current status name so that receivers can tell which step failed; the
   * file name and playlist id are added only when they are not null.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.ixlerel.dev500880.app742909.Audioplayer_1589634779_d99d6da06a.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.ixlerel.dev500880.app742909.PlaylistManager.extra.STATUS", status.name());
    if (fileName != null) {
      intent.putExtra("com.ixlerel.dev500880.app742909.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null) {
      intent.putExtra("com.ixlerel.dev500880.app742909.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    broadcaster.sendBroadcast(intent);
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  static boolean isExpanding(ContextWrapper wrapper)
  {
    return getStatus(wrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus currentStatus = getStatus(wrapper);
    return (currentStatus == PlaylistStatus.LOADING) || (currentStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSaving(ContextWrapper wrapper)
  {
    PlaylistStatus currentStatus = getStatus(wrapper);
    return (currentStatus == PlaylistStatus.SAVING) || (currentStatus == PlaylistStatus.EXPANDING);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    broadcaster = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A loader is cancelled here only when no save is in progress, so a running save is not marked
    // cancelled when the service is destroyed.
    if ((status != PlaylistStatus.SAVING) && (loader != null) && ((loader.isRunning()) || (loader.isPending()))) {
      loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    // The worker sees this cancellation through isCancelled once expand returns.
    if ((expander != null) && ((expander.isRunning()) || (expander.isPending()))) {
      expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    // A null intent carries no action and is ignored.
    if (intent == null) {
      return;
    }
    String action = intent.getAction();
    if ("com.ixlerel.dev500880.app742909.Audioplayer_1589634779_d99d6da06a.PlaylistManager.action.LOAD".equals(action))
    {
      // LOADING is stored first, so isLoadingOrExpanding reports true for the whole load,
      // including the empty-name check below.
      setStatus(PlaylistStatus.LOADING);
      String fileName = intent.getStringExtra("com.ixlerel.dev500880.app742909.PlaylistManager.extra.FILENAME");
      // If the extra is absent the limit is 86400000 ms (24 × 60 × 60 × 1000, one day); intents
      // from createLoadIntent carry 0 instead.
      long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev500880.app742909.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((fileName == null) || ("".equals(fileName)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(fileName, null);
        return;
      }
      Playlist playlist = loadPlaylistFile(fileName, maxAgeMillis);
      // Cancellation takes priority over any result. Even a playlist that loaded before CANCEL
      // arrived is reported as CANCELLED_LOADING and does not replace currentPlaylist, although
      // loadPlaylistFile has already passed it to AudioService.
      if ((cancelled) || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(fileName, null);
        return;
      }
      if (playlist != null)
      {
        if (playlist != null)
        {
          Intent loadedIntent = new Intent();
          loadedIntent.setAction("com.ixlerel.dev500880.app742909.Audioplayer_1589634779_d99d6da06a.PlaylistManager.broadcast.PLAYLIST_LOADED");
          loadedIntent.addCategory("android.intent.category.DEFAULT");
          currentPlaylist = playlist;
          loadedIntent.putExtra("com.ixlerel.dev500880.app742909.PlaylistManager.extra.FILENAME", fileName);
          loadedIntent.putExtra("com.ixlerel.dev500880.app742909.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
          broadcaster.sendBroadcast(loadedIntent);
        }
        return;
      }
      // Reached when loading gave null without cancellation; the status extra tells receivers why,
      // for example STALE, NOT_FOUND, ERROR_LOADING, or still LOADING if the loader reported an
      // error without throwing.
      Intent notLoadedIntent = new Intent();
      notLoadedIntent.setAction("com.ixlerel.dev500880.app742909.Audioplayer_1589634779_d99d6da06a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      notLoadedIntent.addCategory("android.intent.category.DEFAULT");
      notLoadedIntent.putExtra("com.ixlerel.dev500880.app742909.PlaylistManager.extra.STATUS", status.name());
      notLoadedIntent.putExtra("com.ixlerel.dev500880.app742909.PlaylistManager.extra.FILENAME", fileName);
      broadcaster.sendBroadcast(notLoadedIntent);
      return;
    }
    if ("com.ixlerel.dev500880.app742909.Audioplayer_1589634779_d99d6da06a.PlaylistManager.action.EXPAND".equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // Expansion starts from the static current playlist, so a LOAD or a setCurrentPlaylist call
      // must come first; when there is none, it ends in ERROR_EXPANDING.
      Playlist sourcePlaylist = currentPlaylist;
      if (sourcePlaylist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String playlistId = sourcePlaylist.id;
      // Each id must name a string-array resource; getStringArray throws
      // Resources.NotFoundException for an id that names none, including the default of 0.
      int filesResId = intent.getIntExtra("com.ixlerel.dev500880.app742909.PlaylistManager.extra.FILES_RES_ID", 0);
      int titlesResId = intent.getIntExtra("com.ixlerel.dev500880.app742909.PlaylistManager.extra.TITLES_RES_ID", 0);
      int descriptionsResId = intent.getIntExtra("com.ixlerel.dev500880.app742909.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int trackTypesResId = intent.getIntExtra("com.ixlerel.dev500880.app742909.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String fileName = intent.getStringExtra("com.ixlerel.dev500880.app742909.PlaylistManager.extra.FILENAME");
      boolean saveAfterExpanding = false;
      // Saving needs the flag to be set and a file name other than the empty string. A missing
      // name still passes this check, and savePlaylist then rejects it with ERROR_SAVING.
      if ((!"".equals(fileName)) && (intent.getBooleanExtra("com.ixlerel.dev500880.app742909.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
        saveAfterExpanding = true;
      }
      Playlist playlist;
      // A CANCEL received earlier stops the work before any resources are read.
      if (cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, sourcePlaylist.id);
        playlist = null;
        return;
      }
      else if (sourcePlaylist != null)
      {
        Resources resources = getResources();
        if (resources != null)
        {
          expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
          if (expander != null)
          {
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] trackTypes = resources.getStringArray(trackTypesResId);
            Playlist.PlaylistExpander playlistExpander = expander;
            // The expander takes the source playlist's attributes before the resource arrays are
            // passed to expand.
            playlistExpander.title = sourcePlaylist.title;
            playlistExpander.artist = sourcePlaylist.artist;
            playlistExpander.description = sourcePlaylist.description;
            playlistExpander.coverImage = sourcePlaylist.coverImage;
            // The four arrays are passed to expand in this order, and build produces the playlist
            // that later replaces currentPlaylist.
            playlist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
          }
          else
          {
            playlist = null;
          }
        }
        else
        {
          playlist = null;
        }
      }
      else
      {
        playlist = null;
      }
      // Checked after expand returns, so a CANCEL that arrives during expansion discards the
      // result as CANCELLED_EXPANDING.
      if ((expander != null) && (expander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
      if (playlist != null)
      {
        // AudioService receives the playlist before the broadcast is sent. A requested save runs
        // after the EXPANDED broadcast, so the status moves from EXPANDED to SAVING and then to
        // SAVED or ERROR_SAVING.
        setStatus(PlaylistStatus.EXPANDED);
        AudioService.onPlaylistExpanded(playlist);
        if (playlist != null)
        {
          Intent expandedIntent = new Intent();
          expandedIntent.setAction("com.ixlerel.dev500880.app742909.Audioplayer_1589634779_d99d6da06a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          expandedIntent.addCategory("android.intent.category.DEFAULT");
          currentPlaylist = playlist;
          expandedIntent.putExtra("com.ixlerel.dev500880.app742909.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
          broadcaster.sendBroadcast(expandedIntent);
        }
        if (saveAfterExpanding)
        {
          savePlaylist(playlist, fileName);
          return;
        }
      }
      else
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, playlistId);
      }
      return;
    }
    if ("com.ixlerel.dev500880.app742909.Audioplayer_1589634779_d99d6da06a.PlaylistManager.action.SAVE".equals(action))
    {
      // Saves whatever currentPlaylist holds at this moment; if it is null, the result is
      // ERROR_SAVING.
      setStatus(PlaylistStatus.SAVING);
      savePlaylist(currentPlaylist, intent.getStringExtra("com.ixlerel.dev500880.app742909.PlaylistManager.extra.FILENAME"));
      return;
    }
    if ("com.ixlerel.dev500880.app742909.Audioplayer_1589634779_d99d6da06a.PlaylistManager.action.CANCEL".equals(action))
    {
      // Cancelling is handled in onStartCommand
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Runs on the main thread before the intent is queued, so CANCEL takes effect while a LOAD or
    // EXPAND is still running on the worker instead of waiting behind it.
    if ((intent != null) && ("com.ixlerel.dev500880.app742909.Audioplayer_1589634779_d99d6da06a.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      cancelled = true;
      if (loader != null) {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (expander != null) {
        expander.cancel();
      }
      stopSelf();
    }
    // The CANCEL intent is still passed to super and queued, and onHandleIntent then does nothing
    // with it.
    return super.onStartCommand(intent, flags, startId);
  }
}
