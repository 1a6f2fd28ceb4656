/*
 * Holds one song's fields, filled through the setters and read back through the getters. To travel
 * in an intent it is flattened by writeToParcel and rebuilt by CREATOR through the private Parcel
 * constructor. Those two must handle the same fields in the same order with the same types,
 * because a Parcel stores values without their field names.
 */
package com.pelnotra.mp3player.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One song of the media library, as the lists, the service and the full player show it. It is
 * Parcelable so a list of songs can travel in an intent extra.
 */
public class Song implements Parcelable {

    private String songName;

    private String songFullPath;

    private int songId;

    private String songAlbumName;

    private String artist;

    private Uri songUri;

    private String songDuration;

    private long albumID;

    private String albumImage;

    public Song() {
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them. A field added to one
     * but not at the same place in the other shifts every later read onto the wrong bytes.
     */
    private Song(Parcel in) {
        songName = in.readString();
        songFullPath = in.readString();
        songId = in.readInt();
        songAlbumName = in.readString();
        artist = in.readString();
        // The Uri class loader lets the parcel rebuild the Uri, and a null songUri written by
        // writeParcelable comes back as null.
        songUri = (Uri) in.readParcelable(Uri.class.getClassLoader());
        songDuration = in.readString();
        albumID = in.readLong();
        albumImage = in.readString();
    }

    /**
     * Android calls createFromParcel for each song when the intent extra is read, and newArray to
     * get an array of the needed size.
     */
    public static final Parcelable.Creator<Song> CREATOR = new Parcelable.Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    /**
     * Zero means a flattened song carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(songName);
        dest.writeString(songFullPath);
        dest.writeInt(songId);
        dest.writeString(songAlbumName);
        dest.writeString(artist);
        dest.writeParcelable(songUri, flags);
        dest.writeString(songDuration);
        dest.writeLong(albumID);
        dest.writeString(albumImage);
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getSongFullPath() {
        return songFullPath;
    }

    public void setSongFullPath(String songFullPath) {
        this.songFullPath = songFullPath;
    }

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public String getSongAlbumName() {
        return songAlbumName;
    }

    public void setSongAlbumName(String songAlbumName) {
        this.songAlbumName = songAlbumName;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public Uri getSongUri() {
        return songUri;
    }

    public void setSongUri(Uri songUri) {
        this.songUri = songUri;
    }

    public String getSongDuration() {
        return songDuration;
    }

    public void setSongDuration(String songDuration) {
        this.songDuration = songDuration;
    }

    public void setAlbumID(long albumID) {
        this.albumID = albumID;
    }

    public String getAlbumImage() {
        return albumImage;
    }

    public void setAlbumImage(String albumImage) {
        this.albumImage = albumImage;
    }
}
