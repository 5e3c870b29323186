/*
 * Streams an HTTP response into a .part file beside the target, then renames it to the target once
 * the whole body is read and the listener has not asked to stop. The status and content type are
 * checked before any byte is written, and failures surface as IOException. The listener gets the
 * total size first, then a report every progress interval, then one final report.
 */
package com.ixlerel.dev500880.app742909;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/** Downloads a file over HTTP. */
public final class FileDownloadUtils {

    /** Told of a download's progress; it may stop the download. */
    public interface ProgressListener {
        void setTotalBytes(long totalBytes);

        /** The bytes between two progress reports. */
        int getProgressInterval();

        /** Returns true to stop the download. */
        boolean onProgress(long downloadedBytes);
    }

    private FileDownloadUtils() {
    }

    /**
     * Downloads url into file, asking for acceptHeader and refusing the listed MIME types. The
     * file appears only once it is whole; a stopped download leaves none.
     */
    public static void download(String url, File file, String acceptHeader, Collection<String> unacceptableMimeTypes,
                                ProgressListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        File partial = new File(file.getPath() + ".part");

        try {
            if (acceptHeader != null)
                connection.setRequestProperty("Accept", acceptHeader);

            int code = connection.getResponseCode();

            if (code != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + url);

            String type = connection.getContentType();
            // Keeps only the media type in lower case: "Audio/MPEG; charset=x" gives "audio/mpeg",
            // and a missing header gives "".
            String mimeType = type != null ? type.split(";")[0].trim().toLowerCase(Locale.US) : "";

            if (unacceptableMimeTypes != null && unacceptableMimeTypes.contains(mimeType))
                throw new IOException("Unacceptable content type " + mimeType + ": " + url);

            // An unknown length of -1 is passed on as 0.
            listener.setTotalBytes(Math.max(connection.getContentLength(), 0));
            long downloaded = 0, reported = 0;
            byte[] buffer = new byte[16384];

            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    downloaded += n;

                    // With an interval of 65536 and full 16384-byte reads, this reports on every
                    // fourth read.
                    if (downloaded - reported >= listener.getProgressInterval()) {
                        reported = downloaded;

                        // Returning here still runs the finally block, so the part file is deleted
                        // and the target never appears.
                        if (listener.onProgress(downloaded))
                            return;
                    }
                }
            }

            // The final report carries the full count even when the last bytes fall short of an
            // interval, and the listener can still cancel here.
            if (listener.onProgress(downloaded))
                return;

            if (!partial.renameTo(file))
                throw new IOException("Unable to write " + file);
        } finally {
            connection.disconnect();
            // After a successful rename no .part file is left, so this only removes what a failed
            // or stopped download leaves behind.
            partial.delete();
        }
    }
}
