package com.ixlerel.dev500880.app742909;

import android.net.Uri;
import android.text.Html;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream server's status page, the SHOUTcast 7.html beside the stream, whose
 * comma-separated fields are current listeners, status, peak, max and unique listeners, bitrate
 * and the song title.
 */
public class TrackLookup extends TrackInfoTask<String, LookupResult> {
    /** The server cannot be reached. */
    public static final int ERROR_UNREACHABLE = -1;
    /** The server answers with an error status. */
    public static final int ERROR_STATUS = -2;
    /** The page is not a status page. */
    public static final int ERROR_UNREADABLE = -3;

    /** Told of the status; after an error it is told of LookupResult.empty() too. */
    public interface ResultCallback {
        void onResult(LookupResult result);

        void onError(String url, int code);
    }

    private final ResultCallback callback;
    private String url;
    private int error;

    public TrackLookup(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    protected LookupResult doInBackground(String... streams) {
        url = streams[0];
        Uri stream = Uri.parse(url);
        HttpURLConnection connection = null;

        try {
            URL page = new URL(stream.getScheme() + "://" + stream.getEncodedAuthority() + "/7.html");
            connection = (HttpURLConnection) page.openConnection();
            connection.setRequestProperty("User-Agent", "Mozilla/5.0"); // servers show 7.html to browsers only

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                error = ERROR_STATUS;
                return null;
            }

            String body = new String(Playlist.readAll(connection.getInputStream()), "UTF-8");
            String[] fields = Html.fromHtml(body).toString().trim().split(",", 7);
            LookupResult result = new LookupResult();
            result.currentListeners = Integer.parseInt(fields[0].trim());
            result.status = Integer.parseInt(fields[1].trim());
            result.peakListeners = Integer.parseInt(fields[2].trim());
            result.maxListeners = Integer.parseInt(fields[3].trim());
            result.uniqueListeners = Integer.parseInt(fields[4].trim());
            result.bitrate = Integer.parseInt(fields[5].trim());
            result.streamTitle = fields[6].trim();
            return result;
        } catch (IOException e) {
            error = ERROR_UNREACHABLE;
        } catch (RuntimeException e) {
            error = ERROR_UNREADABLE;
        } finally {
            if (connection != null)
                connection.disconnect();
        }

        return null;
    }

    @Override
    protected void onPostExecute(LookupResult result) {
        if (result == null) {
            callback.onError(url, error);
            result = LookupResult.empty();
        }

        callback.onResult(result);
    }
}
