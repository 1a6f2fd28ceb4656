package com.pelnotra.mp3player.models;

/**
 * One genre of the media library: its name and its MediaStore id.
 */
public class Genres {

    private String genreName;

    private long genreId;

    public String getGenreName() {
        return genreName;
    }

    public void setGenreName(String genreName) {
        this.genreName = genreName;
    }

    public long getGenreId() {
        return genreId;
    }

    public void setGenreId(long genreId) {
        this.genreId = genreId;
    }
}
