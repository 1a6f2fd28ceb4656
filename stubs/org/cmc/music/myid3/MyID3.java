// Stand-in for the MyID3 tag library (org.cmc.music.myid3.MyID3): it reads and writes the MP3
// file's ID3 tags through mp3agic.
package org.cmc.music.myid3;

import com.mpatric.mp3agic.BaseException;
import com.mpatric.mp3agic.EncodedText;
import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class MyID3 {

    /**
     * Reads title, artist, album and genre from the ID3v2 tag, else from the ID3v1 tag. A value the
     * file has no tag for is null. A file that is not an MP3 gives an IOException.
     */
    public MusicMetadataSet read(File file) throws IOException {
        Mp3File mp3;
        try {
            mp3 = new Mp3File(file);
        } catch (BaseException | IllegalArgumentException e) { // mp3agic's answers to a file that is no MP3
            throw new IOException(e);
        }
        MusicMetadata simplified = new MusicMetadata(file.getName());
        ID3v1 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : mp3.getId3v1Tag();
        if (tag != null) {
            simplified.setSongTitle(tag.getTitle());
            simplified.setArtist(tag.getArtist());
            simplified.setAlbum(tag.getAlbum());
            simplified.setGenre(tag.getGenreDescription());
        }
        return new MusicMetadataSet(simplified);
    }

    /**
     * Writes the values into the file's ID3v2 tag, which is made when the file has none, and keeps
     * the tag's other frames. An empty value removes its frame. The file is written beside the
     * original and then takes its place.
     */
    public void update(File file, MusicMetadataSet set, MusicMetadata values)
            throws UnsupportedEncodingException, ID3WriteException, IOException {
        File temp = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
        try {
            Mp3File mp3 = new Mp3File(file);
            ID3v2 tag = mp3.getId3v2Tag();
            if (tag == null || tag.getObseleteFormat()) {
                tag = new ID3v24Tag();
            }
            if (isEmpty(values.getSongTitle())) tag.clearFrameSet("TIT2"); else tag.setTitle(values.getSongTitle());
            if (isEmpty(values.getArtist())) tag.clearFrameSet("TPE1"); else tag.setArtist(values.getArtist());
            if (isEmpty(values.getAlbum())) tag.clearFrameSet("TALB"); else tag.setAlbum(values.getAlbum());
            if (isEmpty(values.getGenre())) {
                tag.clearFrameSet("TCON");
            } else {
                // setGenre makes the frame and has the tag count its length again. The ID3v2.4 tag
                // then takes any text; mp3agic's older tags take only ID3v1 genre names, so there
                // the frame is given the text itself.
                tag.setGenre(0);
                if (tag instanceof ID3v24Tag) {
                    tag.setGenreDescription(values.getGenre());
                } else {
                    // A text frame holds the encoding byte and then the text.
                    EncodedText text = new EncodedText(values.getGenre());
                    byte[] bytes = text.toBytes(true, false);
                    byte[] data = new byte[bytes.length + 1];
                    data[0] = text.getTextEncoding();
                    System.arraycopy(bytes, 0, data, 1, bytes.length);
                    tag.getFrameSets().get("TCON").getFrames().get(0).setData(data);
                }
            }
            mp3.setId3v2Tag(tag);
            mp3.save(temp.getPath());
        } catch (BaseException e) {
            temp.delete();
            throw new ID3WriteException(e);
        } catch (IOException e) {
            temp.delete();
            throw e;
        }
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("Cannot replace " + file);
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
