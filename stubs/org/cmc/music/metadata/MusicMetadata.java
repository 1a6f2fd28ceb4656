// Stand-in for the MyID3 library's simplified tag values (org.cmc.music.metadata.MusicMetadata).
package org.cmc.music.metadata;

public class MusicMetadata {

    private String songTitle;
    private String artist;
    private String album;
    private String genre;

    /** The name only labels the set of values; nothing reads it. */
    public MusicMetadata(String name) {
    }

    public String getSongTitle() {
        return songTitle;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }
}
