/*
 * Holds a screen's tracks twice: sequence keeps them in the order they were given, and items is
 * the playing order that shuffle() rebuilds from sequence, so every index here (current, next,
 * previous, adapter rows) points into items. Playlists come from three places: PlaylistBuilder
 * reads a screen's content arrays, PlaylistExpander fetches each feed entry over HTTP and turns
 * its RSS items into remote tracks, and PlaylistLoader reads a saved JSON file back through
 * fromJson. toJson and fromJson keep both lists and the current index, so a reloaded playlist
 * plays in the same order from the same track.
 */
package com.ixlerel.dev500880.app742909;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A player screen's tracks in their playing order, with the current track and the shuffle and
 * repeat modes. Built from a screen's content arrays, expanded from its feeds, saved as a file.
 */
public class Playlist {

    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    /** MANUAL: the user asked for the next track; AUTOMATIC: the last one ended. */
    public enum AdvanceMode { MANUAL, AUTOMATIC }

    /** Where a playlist comes from: the screen's content arrays. */
    public enum PlaylistSource { AUTOMATIC }

    /**
     * Shared by every playlist and created lazily by ensureInitialized; shuffle() calls that
     * first, so it is set whenever it is used.
     */
    private static Random random;

    /** id: the playlist's key; name and folder: where its asset tracks are, under the assets. */
    public String id, name, folder, ownerClassName;
    public String title, artist, description, coverImage;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;
    /** When the tracks were read from their sources. */
    long timestamp = System.currentTimeMillis();

    /**
     * The tracks in the order they were given. This list is never reordered after construction;
     * each shuffle starts from it, and toJson writes it as the tracks array.
     */
    private final List<AudioItem> sequence = new ArrayList<AudioItem>();
    /**
     * The playing order. shuffle() reassigns it and fromJson refills it; every index in this class
     * points into this list.
     */
    private List<AudioItem> items = new ArrayList<AudioItem>();
    /**
     * -1 means there is no current track, as after building or expanding; setCurrentIndex cannot
     * set it back to -1.
     */
    private int currentIndex = -1;

    Playlist(String id, List<AudioItem> tracks) {
        this.id = id;
        this.name = id;
        this.folder = id;
        sequence.addAll(tracks);
        items.addAll(tracks);
    }

    public static void ensureInitialized() {
        // Locks on the class so that two threads shuffling at once still create a single Random.
        synchronized (Playlist.class) {
            if (random == null)
                random = new Random();
        }
    }

    /** Whether the content arrays name a feed, whose tracks come from expanding it. */
    public static boolean isExpandable(Context context, int typesResId, int filesResId) {
        String[] types = context.getResources().getStringArray(typesResId);
        String[] files = context.getResources().getStringArray(filesResId);

        // Checks only as many entries as the shorter of the two arrays has.
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (AudioItem.Type.parse(types[i]) == AudioItem.Type.FEED)
                return true;
        }

        return false;
    }

    public int size() {
        return items.size();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Out-of-range values, including -1, are ignored and the old index stays.
     */
    public void setCurrentIndex(int index) {
        if (isValidIndex(index))
            currentIndex = index;
    }

    /**
     * Excludes -1, so that with no current track a query for -1 does not report a match.
     */
    public boolean isCurrentIndex(int index) {
        return index != -1 && index == currentIndex;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /** The key of a track in the offline cache: its address. */
    public String getItemKey(int index) {
        return isValidIndex(index) ? items.get(index).uri : null;
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            // Matches with AudioItem.isSame. shuffle() differs: it finds the current track with
            // equals.
            if (items.get(i).isSame(item))
                return i;
        }

        return -1;
    }

    public int indexOf(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // Compares each item's uri with equals, so every item must have a non-null uri.
            if (items.get(i).uri.equals(uri))
                return i;
        }

        return -1;
    }

    public boolean isSame(Playlist other) {
        return other != null && id != null && id.equals(other.id);
    }

    public boolean hasSameOrder(Playlist other) {
        // Checks the id and the length first, then compares the tracks pair by pair in playing
        // order, not in sequence order.
        if (!isSame(other) || other.size() != size())
            return false;

        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isSame(other.items.get(i)))
                return false;
        }

        return true;
    }

    /** The same tracks in the same order, at the same track. */
    public boolean matches(Playlist other) {
        return hasSameOrder(other) && currentIndex == other.currentIndex;
    }

    /** Puts the tracks in the order the shuffle mode asks for, keeping the current track current. */
    public void shuffle() {
        ensureInitialized();
        AudioItem current = getCurrentItem();
        // Starting again from sequence means each shuffle begins from the given order, and
        // switching back to SEQUENTIAL restores that order.
        items = new ArrayList<AudioItem>(sequence);

        if (shuffleMode == ShuffleMode.SHUFFLE)
            Collections.shuffle(items, random);

        // Finds the old current track in the new order with equals. For example, current C at
        // index 2 in [A,B,C] becomes index 0 in [C,A,B]. With no current track the index stays -1.
        currentIndex = current != null ? items.indexOf(current) : -1;
    }

    /** Steps back a track, from the first to the last. Returns the new current index. */
    public int previous() {
        if (items.isEmpty())
            return -1;

        // Wraps from the first track, or from no track at -1, to the last: with 3 tracks, index 0
        // becomes 2.
        currentIndex = currentIndex > 0 ? currentIndex - 1 : items.size() - 1;
        return currentIndex;
    }

    /**
     * Steps to the next track as the repeat mode says: a track that ends is repeated in ONE_TRACK,
     * and after the last one playback stops in OFF. Returns the new current index, or -1 to stop.
     */
    public int next(AdvanceMode mode) {
        if (items.isEmpty())
            return -1;

        // When a track ends in ONE_TRACK mode, the same index plays again. A manual next still
        // moves on, and with no current track this falls through and starts at 0.
        if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1)
            return currentIndex;

        // Only an automatic advance past the last track stops in OFF; a manual one wraps to the
        // first. currentIndex is left unchanged when -1 is returned.
        if (currentIndex + 1 >= items.size() && mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.OFF)
            return -1;

        // The modulo wraps the index: with 3 tracks, 2 becomes 0 and -1 becomes 0.
        currentIndex = (currentIndex + 1) % items.size();
        return currentIndex;
    }

    JSONObject toJson() throws JSONException {
        JSONArray tracks = new JSONArray(), order = new JSONArray();

        for (AudioItem item : sequence)
            tracks.put(item.toJson());

        // Stores each playing-order track as its position in sequence. For example, sequence
        // [A,B,C] played as [C,A,B] gives order [2,0,1].
        for (AudioItem item : items)
            order.put(sequence.indexOf(item));

        // org.json's put removes a key whose value is null, so unset text fields are absent from
        // the file and fromJson's optString reads them back as null.
        return new JSONObject().put("id", id).put("name", name).put("folder", folder)
                .put("owner", ownerClassName).put("title", title).put("artist", artist)
                .put("description", description).put("coverImage", coverImage)
                .put("shuffleMode", shuffleMode.name()).put("repeatMode", repeatMode.name())
                .put("timestamp", timestamp).put("currentIndex", currentIndex)
                .put("tracks", tracks).put("order", order);
    }

    static Playlist fromJson(JSONObject json) throws JSONException {
        List<AudioItem> tracks = new ArrayList<AudioItem>();
        // The getJSONArray, getString, getInt and getLong calls throw JSONException when their key
        // is missing, and PlaylistLoader.load turns that into an IOException.
        JSONArray array = json.getJSONArray("tracks");

        for (int i = 0; i < array.length(); i++)
            tracks.add(AudioItem.fromJson(array.getJSONObject(i)));

        Playlist playlist = new Playlist(json.getString("id"), tracks);
        JSONArray order = json.getJSONArray("order");
        // The constructor copied tracks into items in sequence order; here that order is replaced
        // by the saved playing order, each entry being an index into tracks.
        playlist.items.clear();

        for (int i = 0; i < order.length(); i++)
            playlist.items.add(tracks.get(order.getInt(i)));

        // These overwrite the constructor's id defaults, so a missing name or folder becomes null
        // rather than the id.
        playlist.name = json.optString("name", null);
        playlist.folder = json.optString("folder", null);
        playlist.ownerClassName = json.optString("owner", null);
        playlist.title = json.optString("title", null);
        playlist.artist = json.optString("artist", null);
        playlist.description = json.optString("description", null);
        playlist.coverImage = json.optString("coverImage", null);
        // valueOf throws IllegalArgumentException for a name that is not a constant of the enum.
        playlist.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
        playlist.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
        playlist.timestamp = json.getLong("timestamp");
        // Set directly rather than through setCurrentIndex, so a saved -1 comes back as no current
        // track.
        playlist.currentIndex = json.getInt("currentIndex");
        return playlist;
    }

    /** The tracks of a content entry: the entry itself, or a feed's episodes once it is fetched. */
    static AudioItem fromEntry(String file, String title, String description, String type) {
        // The type string goes through AudioItem.Type.parse. A FEED entry comes back as one item,
        // whose uri PlaylistExpander then fetches.
        return new AudioItem(AudioItem.Type.parse(type), file, title, description);
    }

    /** Builds a screen's playlist from its four content arrays. */
    public static class PlaylistBuilder {
        /** The playlist's id and its folder under the assets, e.g. "Screen/playlist_0". */
        public String key, ownerClassName;
        public PlaylistSource source = PlaylistSource.AUTOMATIC;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        private final List<AudioItem> tracks = new ArrayList<AudioItem>();

        public PlaylistBuilder(Context context) {
        }

        public PlaylistBuilder fromResources(Context context, int filesResId, int titlesResId,
                                             int descriptionsResId, int typesResId) {
            Resources res = context.getResources();
            // titles, descriptions and types are indexed by position in files, so each must be at
            // least as long as files.
            String[] files = res.getStringArray(filesResId), titles = res.getStringArray(titlesResId);
            String[] descriptions = res.getStringArray(descriptionsResId), types = res.getStringArray(typesResId);

            for (int i = 0; i < files.length; i++)
                tracks.add(fromEntry(files[i], titles[i], descriptions[i], types[i]));

            return this;
        }

        public Playlist build() {
            // The builder's key becomes the id and, through the constructor, the name and folder
            // as well.
            Playlist playlist = new Playlist(key, tracks);
            playlist.ownerClassName = ownerClassName;
            playlist.shuffleMode = shuffleMode;
            playlist.repeatMode = repeatMode;
            // With no current track yet, shuffle only sets the starting order: random in SHUFFLE,
            // the given order in SEQUENTIAL.
            playlist.shuffle();
            return playlist;
        }
    }

    /** Saves a playlist as a file in the app's files, and loads it back. */
    public static class PlaylistLoader {
        public enum LoaderState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

        /**
         * Public and volatile, so another thread may change it while load or save runs.
         */
        public volatile LoaderState state = LoaderState.PENDING;
        /** When the loaded playlist's tracks were read from their sources. */
        public long timestamp;
        private Playlist playlist;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        public boolean isPending() {
            return state == LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == LoaderState.RUNNING;
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        public boolean hasError() {
            return state == LoaderState.FAILED;
        }

        /** Throws FileNotFoundException when there is no such file. */
        public void load(Context context, String fileName) throws IOException {
            state = LoaderState.RUNNING;
            // Opened before the try, so a missing file throws FileNotFoundException straight to
            // the caller.
            InputStream in = context.openFileInput(fileName);

            try {
                Playlist loaded = fromJson(new JSONObject(new String(readAll(in), "UTF-8")));

                // If another thread moved state away from RUNNING while the file was being parsed,
                // the loaded playlist is dropped and that other state is kept.
                if (state == LoaderState.RUNNING) {
                    playlist = loaded;
                    timestamp = loaded.timestamp;
                    state = LoaderState.DONE;
                }
            } catch (JSONException e) {
                state = LoaderState.FAILED;
                // JSON errors leave as an IOException that carries the JSONException as its cause.
                throw new IOException("Unreadable playlist " + fileName, e);
            } finally {
                in.close();
            }
        }

        public Playlist createPlaylist(Context context) {
            // Returns the playlist given to the constructor or the last one a completed load read,
            // and null when there is neither.
            return playlist;
        }

        public void save(Context context, String fileName) throws IOException {
            state = LoaderState.RUNNING;
            OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);

            try {
                // Writes the whole JSON as UTF-8, the same encoding that load decodes.
                out.write(playlist.toJson().toString().getBytes("UTF-8"));
                state = LoaderState.DONE;
            } catch (JSONException e) {
                state = LoaderState.FAILED;
                throw new IOException("Unwritable playlist " + fileName, e);
            } finally {
                out.close();
            }
        }
    }

    /** Turns the content arrays into a playlist, fetching each feed entry's episodes as tracks. */
    public static class PlaylistExpander {
        private final String id, name;
        public String title, artist, description, coverImage;
        private final List<AudioItem> tracks = new ArrayList<AudioItem>();
        /**
         * Volatile, so a cancel() from another thread is seen by the loops in expand and readFeed,
         * which check it before each entry and each feed event.
         */
        private volatile PlaylistLoader.LoaderState progress = PlaylistLoader.LoaderState.PENDING;
        /**
         * The feed connection in progress, or null between feeds; cancel() disconnects it to break
         * off a blocking read.
         */
        private volatile HttpURLConnection connection;

        public PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public boolean isPending() {
            return progress == PlaylistLoader.LoaderState.PENDING;
        }

        public boolean isRunning() {
            return progress == PlaylistLoader.LoaderState.RUNNING;
        }

        public boolean isCancelled() {
            return progress == PlaylistLoader.LoaderState.CANCELLED;
        }

        public void cancel() {
            progress = PlaylistLoader.LoaderState.CANCELLED;
            // Copied to a local first, because readFeed's finally block sets the field to null and
            // could do so between the check and the call.
            HttpURLConnection open = connection;

            if (open != null)
                open.disconnect();
        }

        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] types) {
            // A cancel made before expanding starts is final. The expander returns itself, so a
            // chained build() gives null.
            if (progress == PlaylistLoader.LoaderState.CANCELLED)
                return this;

            progress = PlaylistLoader.LoaderState.RUNNING;

            try {
                // A feed entry is replaced by its episodes in place, so tracks keep the arrays'
                // order: files [a.mp3, feed, b.mp3] give a.mp3, then the feed's episodes, then
                // b.mp3.
                for (int i = 0; i < files.length && progress == PlaylistLoader.LoaderState.RUNNING; i++) {
                    AudioItem entry = fromEntry(files[i], titles[i], descriptions[i], types[i]);

                    if (entry.type == AudioItem.Type.FEED)
                        readFeed(entry.uri);
                    else
                        tracks.add(entry);
                }

                // Only a run that was neither cancelled nor failed becomes DONE, which build()
                // requires.
                if (progress == PlaylistLoader.LoaderState.RUNNING)
                    progress = PlaylistLoader.LoaderState.DONE;
            } catch (IOException | XmlPullParserException e) {
                // A disconnect from cancel() can surface here as an IOException; this check keeps
                // CANCELLED from being overwritten by FAILED. Tracks read before an error stay in
                // the list, but build() returns null.
                if (progress == PlaylistLoader.LoaderState.RUNNING)
                    progress = PlaylistLoader.LoaderState.FAILED;
            }

            return this;
        }

        /** The expanded playlist, or null when expanding failed or was cancelled. */
        public Playlist build() {
            if (progress != PlaylistLoader.LoaderState.DONE)
                return null;

            // The result is not shuffled and has no current track: the tracks are in expanded
            // order and the current index is -1.
            Playlist playlist = new Playlist(id, tracks);
            playlist.name = name;
            playlist.title = title;
            playlist.artist = artist;
            playlist.description = description;
            playlist.coverImage = coverImage;
            return playlist;
        }

        /** Adds an RSS feed's items that have an enclosure as remote tracks. */
        private void readFeed(String url) throws IOException, XmlPullParserException {
            // Stored in the field before anything is read, so that cancel() can disconnect it.
            connection = (HttpURLConnection) new URL(url).openConnection();

            try {
                // Any status other than 200 fails the whole expansion through expand's catch.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);

                XmlPullParser parser = Xml.newPullParser();
                // With namespaces processed, getName gives the local name, so a prefixed tag such
                // as itunes:author matches "author" below.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                parser.setInput(connection.getInputStream(), null);
                // channelTitle and channelAuthor hold the channel values seen so far and seed each
                // new item's album and narrator; text holds the text of the element being read.
                String channelTitle = "", channelAuthor = "", text = "";
                AudioItem item = null;

                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT
                        && progress == PlaylistLoader.LoaderState.RUNNING; event = parser.next()) {
                    String tag = parser.getName();

                    // Cleared at every start tag, so an empty element ends with empty text rather
                    // than the text of the element before it.
                    if (event == XmlPullParser.START_TAG)
                        text = "";

                    if (event == XmlPullParser.START_TAG && "item".equals(tag)) {
                        // Starts with an empty uri, so an item with no enclosure is dropped at its
                        // end tag.
                        item = new AudioItem(AudioItem.Type.REMOTE, "", "", "");
                        item.album = channelTitle;
                        item.narrator = channelAuthor;
                    } else if (event == XmlPullParser.START_TAG && "enclosure".equals(tag) && item != null) {
                        // A missing url attribute gives null, which also drops the item.
                        item.uri = parser.getAttributeValue(null, "url");
                    } else if (event == XmlPullParser.TEXT) {
                        text = parser.getText().trim();
                    } else if (event == XmlPullParser.END_TAG) {
                        // An item is kept only if its enclosure gave a non-empty url.
                        if ("item".equals(tag)) {
                            if (item.uri != null && item.uri.length() > 0)
                                tracks.add(item);
                            item = null;
                        } else if ("title".equals(tag)) {
                            if (item != null)
                                item.title = text;
                            else
                                channelTitle = text;
                        } else if ("description".equals(tag) && item != null) {
                            item.description = text;
                        } else if ("author".equals(tag)) {
                            if (item != null)
                                item.narrator = text;
                            else
                                channelAuthor = text;
                        }
                    }
                }
            } finally {
                // Runs on success, error and cancel alike, and clears the field so that cancel()
                // has nothing to disconnect between feeds.
                connection.disconnect();
                connection = null;
            }
        }
    }

    /**
     * Reads the stream to its end in 8 KiB chunks. It does not close the stream; that stays with
     * the caller.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];

        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);

        return out.toByteArray();
    }
}
