/*
 * Drives AudioService by calling onStartCommand with playback intents and idling the main looper
 * after each one. ShadowMediaPlayer stands in for the media stack. The playlist holds two asset
 * tracks and one remote track. Tests read the service's own state, the recorded state-change and
 * error broadcasts, and the playlist's current index.
 */
package com.ixlerel.dev500880.app742909;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private AudioService service;
    private Playlist playlist;
    private final List<Intent> states = Screens.record(AudioService.BROADCAST_STATE_CHANGED);
    private final List<Intent> errors = Screens.record(AudioService.BROADCAST_ERROR);

    /** The device's media stack: every track plays for five seconds, but missing.wav does not open. */
    static void registerMedia() {
        final DataSource missing = DataSource.toDataSource("http://127.0.0.1:18080/missing.wav");
        // MediaInfo(5000, 0) gives every other source a duration of 5000 ms and no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(missing) ? null : new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    @Before
    public void startService() {
        registerMedia();
        service = Robolectric.buildService(AudioService.class).create().get();
        playlist = new Playlist("Audioplayer_1589635549_a15b3c4bd3/playlist_3", java.util.Arrays.asList(
                new AudioItem(AudioItem.Type.ASSET, "bell.wav", "Bell", ""), new AudioItem(AudioItem.Type.ASSET, "chime.wav", "Chime", ""),
                new AudioItem(AudioItem.Type.REMOTE, "http://127.0.0.1:18080/sounds/rain.wav", "Rain", "")));
        service.setPlaylist(playlist);
    }

    private void send(String action, int index) {
        // Tests pass -1 when the action names no track. Idling afterwards lets preparation and
        // broadcasts finish before the assertions.
        service.onStartCommand(new Intent(action).putExtra(AudioService.EXTRA_TRACK_INDEX, index), 0, 1);
        Screens.idle();
    }

    private List<String> stateNames() {
        List<String> names = new ArrayList<String>();
        for (Intent intent : states)
            names.add(intent.getStringExtra(AudioService.EXTRA_STATE));
        return names;
    }

    @Test
    public void playsPausesAndStepsThroughTheTracks() {
        send(AudioService.ACTION_PLAY, 0);
        assertTrue(service.isPlaying());
        assertEquals("Bell", service.getNowPlayingText());
        assertEquals(5000, service.getDuration());
        send(AudioService.ACTION_PAUSE, -1);
        assertTrue(service.isPaused());
        send(AudioService.ACTION_PLAY, -1);
        // Resuming after a pause goes straight to Playing, with no second Preparing.
        assertEquals(List.of("Preparing", "Playing", "Paused", "Playing"), stateNames());

        // Two steps from Bell reach Rain, the remote track, which therefore streams. A third step
        // wraps to index 0, and stepping back from 0 wraps to 2.
        send(AudioService.ACTION_NEXT, -1);
        send(AudioService.ACTION_NEXT, -1);
        assertEquals("Rain", service.getCurrentItem().title);
        assertTrue(service.isStreaming());
        send(AudioService.ACTION_NEXT, -1);
        assertEquals(0, playlist.getCurrentIndex());
        send(AudioService.ACTION_PREVIOUS, -1);
        assertEquals(2, playlist.getCurrentIndex());
        assertEquals("Rain", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
    }

    @Test
    public void anEndedTrackIsFollowedAsTheRepeatModeSays() {
        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        send(AudioService.ACTION_PLAY, 1);
        // Six seconds passes the five-second track length, so the track completes and the repeat
        // mode chooses what follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());

        service.setRepeatMode(Playlist.RepeatMode.OFF);
        // From index 1, NEXT reaches the last track. With repeat OFF, that track's end stops
        // playback.
        send(AudioService.ACTION_NEXT, -1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue("the last track ends playback", service.isStopped());

        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        send(AudioService.ACTION_PLAY, 2);
        // With ALL_TRACKS, the end of the last track (index 2) wraps to index 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0, playlist.getCurrentIndex());
    }

    @Test
    public void shuffleReordersTheTracksAndKeepsTheCurrentOne() {
        send(AudioService.ACTION_PLAY, 1);
        AudioItem current = service.getCurrentItem();
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        boolean reordered = false;

        // Shuffling is random, so the test tries up to 20 times for an order that does not start
        // with Bell, Chime. Each attempt must keep the current item current.
        for (int i = 0; i < 20 && !reordered; i++) {
            playlist.shuffle();
            reordered = !playlist.getItem(0).title.equals("Bell") || !playlist.getItem(1).title.equals("Chime");
            assertTrue(AudioItem.areSame(current, playlist.getCurrentItem()));
        }

        assertTrue(reordered);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getShuffleMode());
        playlist.shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        // Switching back to SEQUENTIAL restores the original order, with Chime at index 1 again.
        playlist.shuffle();
        assertEquals("Chime", playlist.getCurrentItem().title);
        assertEquals(1, playlist.getCurrentIndex());
    }

    @Test
    public void aTrackThatCannotBeOpenedIsReportedAsAnError() {
        // The remote track is pointed at the address the media stack refuses to open. The error
        // message is the string resource formatted with the track title "Rain".
        playlist.getItem(2).uri = "http://127.0.0.1:18080/missing.wav";
        send(AudioService.ACTION_PLAY, 2);
        assertTrue(service.isStopped());
        assertEquals(service.getString(R.string.error_playing_track, "Rain"),
                errors.get(0).getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
        assertNotEquals(0, states.size());
    }
}
