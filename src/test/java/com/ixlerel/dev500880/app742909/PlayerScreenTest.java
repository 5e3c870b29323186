/*
 * Drives a player screen end to end under Robolectric. startScreen serves the podcast feed, a
 * stream status page and the held-back remote track from a local ContentServer. It then builds the
 * AudioService and AudioCacheService the screen binds to, starts the screen and delivers what the
 * screen started. Each test acts through views, context-menu groups or toolbar options, then calls
 * Screens.runStartedServices or Screens.await so queued service intents and posted work finish
 * before it asserts. The screen's own resource arrays, read into titles and files, give the
 * expected row texts and asset paths.
 */
package com.ixlerel.dev500880.app742909;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
/**
 * The jobs every player screen does, each through the screen as Android starts it. Every screen's
 * content has the same shape: two asset tracks, a remote track, the live stream and the podcast
 * feed, which expands into two episodes (rows 4 and 5).
 */
public abstract class PlayerScreenTest<T extends AndromoActivity> {
    /**
     * Served at /7.html; the live stream tests expect its numbers 12 and 9 in the listener line
     * and "Song A - Band" after the stream's title.
     */
    static final String STATUS_PAGE = "<html><body>12,1,30,100,9,128,Song A - Band</body></html>";
    private final Class<T> screen;
    final String folder;
    ContentServer server;
    AudioService service;
    AudioCacheService cache;
    ActivityController<T> controller;
    T activity;
    RecyclerView list;
    String[] titles, files;

    /**
     * T is the concrete screen class; its simple name prefixes both the asset folder and every
     * resource array this class reads.
     */
    PlayerScreenTest(Class<T> screen, String folder) {
        this.screen = screen;
        // Asset paths are built as folder + "/" + a file name, for example when opening files[0]
        // and files[1] in the ringtone and track info tests.
        this.folder = screen.getSimpleName() + "/" + folder;
    }

    @Before
    public void startScreen() throws Exception {
        server = new ContentServer().serve("/podcast/feed.xml", "application/rss+xml", PlaylistManagerTest.FEED)
                .serve("/7.html", "text/html", STATUS_PAGE);
        // The true flag makes the server hold this response back, so a download of the remote
        // track blocks until a test counts down server.release.
        server.serve(new java.net.URL(files2()).getPath(), "audio/wav", AudioCacheServiceTest.SONG, true);
        service = Screens.audioService();
        cache = Screens.cacheService();
        // The services must exist and be registered for binding before the screen starts, so the
        // screen connects to these instances.
        controller = Screens.start(Screens.screen(screen));
        activity = controller.get();
        // Passing both running services makes their queued intents go to onStartCommand on these
        // instances instead of being dropped.
        Screens.runStartedServices(service, cache);
        list = (RecyclerView) activity.findViewById(R.id.recycler);
        titles = array("titles");
        files = array("files");
    }

    @After
    public void stopServer() {
        server.close();
        controller.pause().stop().destroy();
        // The cache was built outside the screen's controller, so it has to be destroyed by hand.
        cache.onDestroy();
    }

    String[] array(String name) {
        String pkg = activity.getPackageName();
        // Looks up "<SimpleName>_track_<name>"; if no such array exists, getIdentifier yields 0
        // and getStringArray throws, failing the test early.
        return activity.getResources().getStringArray(activity.getResources().getIdentifier(screen.getSimpleName() + "_track_" + name, "array", pkg));
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        // Only the audio service is passed, so started intents for other non-IntentService
        // services are returned unused; contextItem passes the cache as well.
        Screens.runStartedServices(service);
    }

    void contextItem(int row, int group) throws Exception {
        select(row, group);
        Screens.runStartedServices(service, cache);
    }

    /** Picks an entry of the row's context menu, as a long press and a tap on it do. */
    void select(int row, int group) {
        // findViewHolderForAdapterPosition returns null for rows not yet laid out, so the row is
        // scrolled in first and the posted layout pass is run.
        list.scrollToPosition(row);
        Screens.idle();
        // Screens.item takes the first menu item whose group id matches; an unknown group gives
        // null.
        activity.onContextItemSelected(Screens.item(Screens.contextMenu(list.findViewHolderForAdapterPosition(row).itemView), group));
    }

    /** The remote track's address; the server holds it back until release (see cancel). */
    private String files2() {
        // Reads through the application rather than the activity because startScreen calls this
        // before the screen exists; index 2 is the remote track.
        return RuntimeEnvironment.getApplication().getResources().getStringArray(RuntimeEnvironment.getApplication()
                .getResources().getIdentifier(screen.getSimpleName() + "_track_files", "array",
                        RuntimeEnvironment.getApplication().getPackageName()))[2];
    }

    private String rowStatus(int row) {
        list.scrollToPosition(row);
        Screens.idle();
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.row_status)).getText().toString();
    }

    /** What the user answers on the system's "modify system settings" screen. */
    private void allowWriteSettings(boolean allowed) {
        android.app.AppOpsManager appOps = (android.app.AppOpsManager) activity.getSystemService(android.content.Context.APP_OPS_SERVICE);
        // MODE_ERRORED makes the app see the write-settings grant as refused, so it sends the user
        // to the settings screen.
        shadowOf(appOps).setMode(android.app.AppOpsManager.OP_WRITE_SETTINGS, android.os.Process.myUid(), activity.getPackageName(),
                allowed ? android.app.AppOpsManager.MODE_ALLOWED : android.app.AppOpsManager.MODE_ERRORED);
    }

    MenuItem option(int id) {
        // Looks in the toolbar's menu, so this finds an option only once the screen has inflated
        // its options there.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    @Test
    public void theExpandedPlaylistShowsAndATapPlaysWithTheControlsFollowing() throws Exception {
        // Six rows: two asset tracks, the remote track, the live stream and the two feed episodes
        // that have enclosures.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(titles[1], ((TextView) list.getChildAt(1).findViewById(R.id.row_title)).getText().toString());
        assertEquals("Episode 2", ((PlaylistAdapter) list.getAdapter()).getItem(5).title);

        // Row 1 is a laid-out child because the list starts at the top, so child index and adapter
        // position agree here.
        list.getChildAt(1).performClick();
        Screens.runStartedServices(service);
        assertTrue(service.isPlaying());
        assertEquals(titles[1], text(R.id.track_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
        // Times show as minutes and seconds, so a five-second track reads 0:05.
        assertEquals("0:05", text(R.id.time_total));

        click(R.id.pause);
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void aScreenStoppedBeforeItsServicesConnectUnbindsThem() throws Exception {
        // Counts the connections bound before, so the check below holds whatever other screens are
        // bound.
        int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
        // create().start() without setup() or idle leaves the bind callbacks unrun, so the screen
        // stops before its services connect.
        ActivityController<T> early = Robolectric.buildActivity(screen, Screens.screen(screen)).create().start();

        early.stop();
        assertEquals(bound, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        early.destroy();
    }

    @Test
    public void nextPreviousAndSeekMoveThePlayback() throws Exception {
        list.getChildAt(0).performClick();
        Screens.runStartedServices(service);
        // From track 0: next goes to 1, next to 2, prev back to 1.
        click(R.id.next);
        assertEquals(titles[1], service.getCurrentItem().title);
        click(R.id.next);
        click(R.id.prev);
        assertEquals(titles[1], text(R.id.track_title));

        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        // Calls the listener as a user drag would; progress is in milliseconds, so 3000 seeks to 3
        // s and the current time reads 0:03.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 3000, true);
        Screens.idle();
        assertEquals(3000, service.getCurrentPosition());
        assertEquals("0:03", text(R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatCycleAndAreRemembered() throws Exception {
        // The repeat indicator cycles current song, then all tracks; one shuffle tap turns shuffle
        // on.
        click(R.id.indicator_repeat);
        assertEquals(activity.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        click(R.id.indicator_repeat);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, service.getRepeatMode());
        click(R.id.indicator_shuffle);
        assertEquals(activity.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());

        // The screen is torn down and rebuilt on the same services. The next taps continue the
        // cycle (repeat off, shuffle off) rather than starting over, so the modes outlived the
        // screen.
        controller.pause().stop().destroy();
        controller = Screens.start(Screens.screen(screen));
        activity = controller.get();
        Screens.runStartedServices(service);
        click(R.id.indicator_repeat);
        assertEquals(activity.getString(R.string.repeat_is_off), ShadowToast.getTextOfLatestToast());
        click(R.id.indicator_shuffle);
        assertEquals(activity.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trackInfoShowsAnAssetsTags() throws Exception {
        AssetFileDescriptor evening = activity.getAssets().openFd(folder + "/" + files[1]);
        // Keys every descriptor by its start offset alone, so the descriptor the app opens for the
        // same asset maps to this same source and gets these tags.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        DataSource source = DataSource.toDataSource(evening.getFileDescriptor(), evening.getStartOffset(), evening.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/wav");

        // The same group opens an info dialog for an asset row here and for the live stream row in
        // the status test.
        contextItem(1, 6);
        // The dialog appears only after background work, so the test polls until it exists.
        Screens.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("The Band", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
    }

    @Test
    public void setAsRingtoneAsksForThePermissionsAndSetsTheDefault() throws Exception {
        // Shared storage must be mounted for the ringtone copy.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Write-settings starts refused, so the app first sends the user to the system settings
        // screen.
        allowWriteSettings(false);
        contextItem(0, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());

        allowWriteSettings(true);
        // Returning from settings with the grant on leads the app to ask for external storage
        // next.
        shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_OK, null);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A result of 0 is PackageManager.PERMISSION_GRANTED, the answer after the grant above.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {0});
        Screens.runStartedServices(service);
        android.net.Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        // The default ringtone must hold exactly the bytes of the first asset track.
        assertArrayEquals(Playlist.readAll(activity.getAssets().open(folder + "/" + files[0])),
                Playlist.readAll(activity.getContentResolver().openInputStream(ringtone)));
    }

    @Test
    public void shareSendsTheNowPlayingText() throws Exception {
        list.getChildAt(0).performClick();
        Screens.runStartedServices(service);
        activity.onOptionsItemSelected(option(R.id.share));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // Accepts the send intent whether the app wraps it in a chooser or sends it directly.
        Intent share = Intent.ACTION_CHOOSER.equals(sent.getAction()) ? (Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT) : sent;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.listening_to, titles[0]), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refreshExpandsThePlaylistAndStopsTheSpinner() throws Exception {
        MenuItem refresh = option(R.id.refresh);
        activity.onOptionsItemSelected(refresh);
        // The spinner shows as the refresh item's action view while the playlist work is queued.
        assertNotNull(refresh.getActionView());
        // Runs the expand and save, after which the screen clears the spinner and the manager
        // records SAVED.
        Screens.runStartedServices(service);
        assertNull(refresh.getActionView());
        assertEquals("SAVED", activity.getSharedPreferences("com.ixlerel.dev500880.app742909." + screen.getSimpleName()
                + ".PlaylistManager", 0).getString("STATUS", null));
    }

    @Test
    public void aLiveStreamsStatusShowsAndSurvivesARotationWithTheListPosition() throws Exception {
        // Row 3 is the live stream; its info dialog fetches the status page.
        contextItem(3, 6);
        Screens.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        String status = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.shoutcast_text)).getText().toString();
        // The message carries the assert's two numbers from the status page.
        assertTrue(status, status.contains(activity.getString(R.string.metadata_current_listeners, 12, 9)));
        // Scrolling to the last row makes the first fully visible row past 0, so keeping position
        // 0 would not pass.
        list.scrollToPosition(5);
        Screens.idle();
        int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        assertTrue(first > 0);

        // recreate() rebuilds the screen as a rotation does; the dialog and the list position must
        // both come back.
        controller.recreate();
        Screens.runStartedServices(service);
        activity = controller.get();
        RecyclerView rotated = (RecyclerView) activity.findViewById(R.id.recycler);
        assertEquals(first, ((LinearLayoutManager) rotated.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        // (?s) lets .* span line breaks between the stream's title and the track name from the
        // status page.
        assertTrue(((TextView) info.findViewById(R.id.title_text)).getText().toString().matches("(?s)" + titles[3] + ".*Song A - Band"));
    }

    @Test
    public void downloadSavesTheTrackIntoTheCacheAndTheRowShowsIt() throws Exception {
        // Released first so the held-back track is sent at once.
        server.release.countDown();
        contextItem(2, PlayerCache.DOWNLOAD);
        // await gives up silently after 100 rounds of 50 ms (5 s), so the assert after it is what
        // fails.
        Screens.await(() -> rowStatus(2).equals(activity.getString(R.string.cache_status_cached)));
        assertEquals(activity.getString(R.string.cache_status_cached), rowStatus(2));
        assertArrayEquals(AudioCacheServiceTest.SONG, Playlist.readAll(new java.io.FileInputStream(cache.getItemPath(files[2]))));
    }

    @Test
    public void downloadThenPlayPlaysTheCachedFileOnceItIsThere() throws Exception {
        server.release.countDown();
        // The download-and-play entry plays once the file is cached.
        contextItem(2, PlayerCache.DOWNLOAD_AND_PLAY);
        Screens.runStartedServices(service, cache); // the autoplay intent
        assertTrue(service.isPlaying());
        assertEquals(titles[2], service.getCurrentItem().title);
        // Playing from the cached file rather than the network is the point of this entry.
        assertTrue("plays from the cached file", !service.isStreaming());
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        // select, not contextItem, so the download intent stays queued and is run below on a
        // worker thread that blocks on the held-back server.
        select(2, PlayerCache.DOWNLOAD);
        final Intent request = shadowOf(activity.getApplication()).getNextStartedService();
        final FileDownloader downloader = org.robolectric.Robolectric.buildIntentService(FileDownloader.class, request).create().get();
        Thread worker = new Thread(() -> downloader.onHandleIntent(request));
        worker.start();
        // The row shows downloading while the worker waits on the server.
        Screens.await(() -> rowStatus(2).equals(activity.getString(R.string.cache_status_downloading)));

        select(2, PlayerCache.CANCEL);
        // The cancel intent goes to the same downloader instance, with start id 2, so it can stop
        // the running download.
        downloader.onStartCommand(shadowOf(activity.getApplication()).getNextStartedService(), 0, 2);
        // Released only after the cancel, so the blocked read returns and the worker can end.
        server.release.countDown();
        worker.join(5000);
        Screens.await(() -> rowStatus(2).isEmpty());
        // The registry keeps the item as CANCELLED, and no partial file is left.
        assertEquals(CacheItem.Status.CANCELLED, cache.getCacheItem(files[2]).status);
        assertTrue(!new java.io.File(cache.getItemPath(files[2])).exists());
    }

    @Test
    public void removeDeletesTheDownload() throws Exception {
        server.release.countDown();
        // Runs the download to completion so there is a file to remove.
        contextItem(2, PlayerCache.DOWNLOAD);
        java.io.File file = new java.io.File(cache.getItemPath(files[2]));
        assertTrue(file.isFile());

        contextItem(2, PlayerCache.REMOVE);
        // The file and the row status go in separate steps, so the test waits for both.
        Screens.await(() -> !file.exists() && rowStatus(2).isEmpty());
        assertTrue(!file.exists());
        assertEquals("", rowStatus(2));
    }
}
