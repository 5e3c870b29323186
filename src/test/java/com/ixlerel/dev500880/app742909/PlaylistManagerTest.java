/*
 * Exercises the player screen's playlist manager IntentService directly. Each test builds LOAD,
 * EXPAND or CANCEL intents and runs onHandleIntent, on the test thread or on a worker thread. It
 * records the local broadcasts the service sends, in order, and reads the current playlist and
 * status through its static getters and setters. A ContentServer serves FEED when an expand must
 * fetch the podcast. Screens.idle must run after each handled intent, because the broadcasts
 * arrive only through the main looper.
 */
package com.ixlerel.dev500880.app742909;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    private static final String SCREEN = "Audioplayer_1589634779_d99d6da06a";
    /**
     * Prefix for this screen's action and broadcast names; EXTRA is the shared prefix for extras.
     */
    private static final String PM = "com.ixlerel.dev500880.app742909." + SCREEN + ".PlaylistManager.";
    private static final String EXTRA = "com.ixlerel.dev500880.app742909.PlaylistManager.extra.";
    private static final String FILE = "test_playlist.json";
    /**
     * Three items, but only the first two have an enclosure; an expand adds just those two as
     * episodes, at rows 4 and 5.
     */
    static final String FEED = "<rss><channel><title>The Show</title><author>Ann</author>"
            + "<item><title>Episode 1</title><description>First</description><enclosure url=\"http://127.0.0.1:18080/ep1.wav\" type=\"audio/wav\"/></item>"
            + "<item><title>Episode 2</title><enclosure url=\"http://127.0.0.1:18080/ep2.wav\" type=\"audio/wav\"/></item>"
            + "<item><title>No audio</title></item></channel></rss>";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Registered as each test instance is made, before any intent is handled, so every broadcast
     * of these five actions is captured.
     */
    private final List<Intent> broadcasts = Screens.record(PM + "broadcast.PLAYLIST_LOADED", PM + "broadcast.PLAYLIST_NOT_LOADED",
            PM + "broadcast.PLAYLIST_EXPANDED", PM + "broadcast.PLAYLIST_SAVED", PM + "broadcast.ERROR");

    private static Intent request(String action) {
        // Every request names the same playlist file, so a LOAD reads what an earlier save wrote.
        return new Intent(PM + "action." + action).putExtra(EXTRA + "FILENAME", FILE);
    }

    private Audioplayer_1589634779_d99d6da06a_PlaylistManager handle(Intent intent) {
        // Built through Robolectric so onCreate runs before onHandleIntent.
        Audioplayer_1589634779_d99d6da06a_PlaylistManager manager =
                Robolectric.buildIntentService(Audioplayer_1589634779_d99d6da06a_PlaylistManager.class, intent).create().get();
        manager.onHandleIntent(intent);
        // Delivers the broadcasts the handler posted.
        Screens.idle();
        return manager;
    }

    private Intent last() {
        // Throws if nothing was recorded.
        return broadcasts.get(broadcasts.size() - 1);
    }

    private static Playlist screenPlaylist(Context context, boolean withTracks) {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(context);
        // The key ties the playlist to this screen; without tracks, the playlist serves as an
        // empty source for EXPAND.
        builder.key = SCREEN + "/playlist_1";
        if (withTracks)
            builder.fromResources(context, R.array.Audioplayer_1589635549_a15b3c4bd3_track_files,
                    R.array.Audioplayer_1589635549_a15b3c4bd3_track_titles,
                    R.array.Audioplayer_1589635549_a15b3c4bd3_track_descriptions,
                    R.array.Audioplayer_1589635549_a15b3c4bd3_track_types);
        return builder.build();
    }

    private static Intent expandRequest() {
        // Passes the four resource arrays to rebuild from and asks for a save once the feed is
        // expanded.
        return request("EXPAND").putExtra(EXTRA + "FILES_RES_ID", R.array.Audioplayer_1589634779_d99d6da06a_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audioplayer_1589634779_d99d6da06a_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audioplayer_1589634779_d99d6da06a_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audioplayer_1589634779_d99d6da06a_track_types)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    @Test
    public void loadBroadcastsLoadedOrNotFoundOrStale() throws Exception {
        // With no saved file yet, LOAD answers NOT_FOUND.
        handle(request("LOAD"));
        assertEquals(PM + "broadcast.PLAYLIST_NOT_LOADED", last().getAction());
        assertEquals("NOT_FOUND", last().getStringExtra(EXTRA + "STATUS"));

        Playlist saved = screenPlaylist(app, true);
        new Playlist.PlaylistLoader(saved).save(app, FILE);
        handle(request("LOAD"));
        assertEquals(PM + "broadcast.PLAYLIST_LOADED", last().getAction());
        assertEquals(saved.id, last().getStringExtra(EXTRA + "PLAYLIST_ID"));
        assertTrue(saved.hasSameOrder(Audioplayer_1589634779_d99d6da06a_PlaylistManager.getCurrentPlaylist()));

        // Back-dates the saved playlist by two days (2 × 86,400,000 ms) so LOAD reports it stale.
        saved.timestamp -= 2 * 86400000L;
        new Playlist.PlaylistLoader(saved).save(app, FILE);
        handle(request("LOAD"));
        assertEquals("STALE", last().getStringExtra(EXTRA + "STATUS"));
        assertEquals(PlaylistStatus.STALE, Audioplayer_1589634779_d99d6da06a_PlaylistManager.getStatus(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void expandFetchesTheFeedsEpisodesAndSavesWhatLoadReadsBack() throws Exception {
        Playlist current = screenPlaylist(app, false);
        AudioService service = Screens.audioService();
        // Asks the service to play track 0 of a playlist id that is not loaded yet; the last
        // assert shows the expanded playlist reaching the service.
        service.onStartCommand(new Intent(AudioService.ACTION_PLAY).putExtra(AudioService.EXTRA_PLAYLIST_ID, current.id)
                .putExtra(AudioService.EXTRA_TRACK_INDEX, 0), 0, 1); // waits for the playlist
        try (ContentServer server = new ContentServer().serve("/podcast/feed.xml", "application/rss+xml", FEED)) {
            Audioplayer_1589634779_d99d6da06a_PlaylistManager.setCurrentPlaylist(current);
            handle(expandRequest());
        }

        // Expanded is sent before saved.
        assertEquals(PM + "broadcast.PLAYLIST_EXPANDED", broadcasts.get(0).getAction());
        assertEquals(PM + "broadcast.PLAYLIST_SAVED", broadcasts.get(1).getAction());
        Playlist expanded = Audioplayer_1589634779_d99d6da06a_PlaylistManager.getCurrentPlaylist();
        assertEquals(6, expanded.size());
        assertEquals("intro.wav", expanded.getItem(0).uri);
        assertEquals(AudioItem.Type.LIVE, expanded.getItem(3).type);
        assertEquals("Episode 1", expanded.getItem(4).title);
        assertEquals("http://127.0.0.1:18080/ep2.wav", expanded.getItem(5).uri);
        // The episode's narrator is the feed's author.
        assertEquals("Ann", expanded.getItem(5).narrator);
        assertEquals(AudioItem.Type.REMOTE, expanded.getItem(5).type);
        assertEquals(6, service.getPlaylist().size());

        // LOAD reads back the saved file in the same order.
        handle(request("LOAD"));
        assertEquals(PM + "broadcast.PLAYLIST_LOADED", last().getAction());
        assertTrue(expanded.hasSameOrder(Audioplayer_1589634779_d99d6da06a_PlaylistManager.getCurrentPlaylist()));
    }

    @Test
    public void cancelStopsARunningExpand() throws Exception {
        try (ContentServer server = new ContentServer()) {
            // The true flag holds the feed back until release is counted down, which this test
            // never does.
            server.serve("/podcast/feed.xml", "application/rss+xml", FEED.getBytes("UTF-8"), true);
            Audioplayer_1589634779_d99d6da06a_PlaylistManager.setCurrentPlaylist(screenPlaylist(app, false));
            final Intent expand = expandRequest();
            final Audioplayer_1589634779_d99d6da06a_PlaylistManager manager =
                    Robolectric.buildIntentService(Audioplayer_1589634779_d99d6da06a_PlaylistManager.class, expand).create().get();
            Thread worker = new Thread(() -> manager.onHandleIntent(expand));
            worker.start();

            // Waits until the worker is expanding, then gives it 200 ms more to reach the feed
            // request.
            while (Audioplayer_1589634779_d99d6da06a_PlaylistManager.getStatus(manager) != PlaylistStatus.EXPANDING)
                Thread.sleep(20);
            Thread.sleep(200);
            // Cancels from the test thread, with start id 2, while the worker is blocked on the
            // feed.
            manager.onStartCommand(new Intent(PM + "action.CANCEL"), 0, 2);
            worker.join(5000);
            // A release count still at 1 proves the feed was never sent, so the worker ended
            // because of the cancel.
            assertTrue("the expand ends without waiting for the feed", server.release.getCount() == 1 && !worker.isAlive());
        }

        // Runs after the server is closed to deliver the error broadcast the cancel caused.
        Screens.idle();
        assertEquals(PM + "broadcast.ERROR", broadcasts.get(0).getAction());
        assertEquals("CANCELLED_EXPANDING", broadcasts.get(0).getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void aCancelBeforeTheExpandStartsIsItsOnlyResult() {
        Audioplayer_1589634779_d99d6da06a_PlaylistManager.setCurrentPlaylist(screenPlaylist(app, false));
        Intent expand = expandRequest();
        Audioplayer_1589634779_d99d6da06a_PlaylistManager manager =
                Robolectric.buildIntentService(Audioplayer_1589634779_d99d6da06a_PlaylistManager.class, expand).create().get();
        // The cancel arrives before onHandleIntent, so the expand that follows must stop at once.
        manager.onStartCommand(new Intent(PM + "action.CANCEL"), 0, 1);

        manager.onHandleIntent(expand);
        Screens.idle();
        // Only one of the five recorded actions is sent, and the status stays CANCELLED_EXPANDING.
        assertEquals(1, broadcasts.size());
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audioplayer_1589634779_d99d6da06a_PlaylistManager.getStatus(manager));
    }
}
