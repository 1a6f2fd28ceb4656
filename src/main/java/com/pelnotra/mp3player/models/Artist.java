package com.pelnotra.mp3player.models;

/**
 * One artist of the media library and the number of songs by it.
 */
public class Artist {

    private String name;

    private int numberOfSongs;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumberOfSongs() {
        return numberOfSongs;
    }

    public void setNumberOfSongs(int numberOfSongs) {
        this.numberOfSongs = numberOfSongs;
    }
}
