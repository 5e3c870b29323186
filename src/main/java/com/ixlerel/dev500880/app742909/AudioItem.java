/*
 * Describes one playlist track by its type, address and text fields. It travels between components
 * as a Parcel and between runs as JSON. Both forms write the type's constant name and the six
 * strings, and read them back in the same way. Two items are the same track when their type and
 * address match, whatever their titles.
 */
package com.ixlerel.dev500880.app742909;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/** One track of a playlist: an asset, a remote file, a live stream, or a feed that expands into tracks. */
public class AudioItem implements Parcelable {

    /** What a track is; a content array names it in lower case ("asset", "remote", "live", "feed"). */
    public enum Type {
        ASSET, REMOTE, LIVE, FEED;

        public boolean isLive() {
            return this == LIVE;
        }

        static Type parse(String name) {
            // Trims and upper-cases the name first, so " Remote " gives REMOTE; an unknown name
            // throws IllegalArgumentException.
            return valueOf(name.trim().toUpperCase(Locale.US));
        }
    }

    public String title = "", description = "", uri = "", narrator = "", genre = "", album = "";
    public Type type = Type.ASSET;

    public AudioItem(Type type, String uri, String title, String description) {
        this.type = type;
        this.uri = uri;
        this.title = title;
        this.description = description;
    }

    public static AudioItem empty() {
        return new AudioItem(Type.ASSET, "", "", "");
    }

    public static boolean areSame(AudioItem a, AudioItem b) {
        // True for two nulls or for the same object; a null a with a non-null b gives false.
        return a == b || a != null && a.isSame(b);
    }

    public boolean isSame(AudioItem other) {
        return other != null && type == other.type && uri.equals(other.uri);
    }

    public boolean isAsset() {
        return type == Type.ASSET;
    }

    /** A track with a web address, which a share names. */
    public boolean isRemote() {
        return type == Type.REMOTE || type == Type.LIVE;
    }

    /** Only a remote file can be downloaded into the offline cache. */
    public boolean isCacheable() {
        return type == Type.REMOTE;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("type", type.name()).put("uri", uri).put("title", title)
                .put("description", description).put("narrator", narrator).put("genre", genre).put("album", album);
    }

    /**
     * "type" and "uri" are required and throw JSONException when absent, while the other fields
     * fall back to "" through optString. The type goes through valueOf, so it must be the
     * upper-case name that toJson writes.
     */
    static AudioItem fromJson(JSONObject json) throws JSONException {
        AudioItem item = new AudioItem(Type.valueOf(json.getString("type")), json.getString("uri"),
                json.optString("title"), json.optString("description"));
        item.narrator = json.optString("narrator");
        item.genre = json.optString("genre");
        item.album = json.optString("album");
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A single string array holds the fields in the order createFromParcel reads them back by
        // position: type, uri, title, description, narrator, genre, album.
        out.writeStringArray(new String[] {type.name(), uri, title, description, narrator, genre, album});
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            String[] f = in.createStringArray();
            AudioItem item = new AudioItem(Type.valueOf(f[0]), f[1], f[2], f[3]);
            item.narrator = f[4];
            item.genre = f[5];
            item.album = f[6];
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
