// Stand-in for the MyID3 library's tags of one file (org.cmc.music.metadata.MusicMetadataSet).
package org.cmc.music.metadata;

public class MusicMetadataSet {

    private final MusicMetadata simplified;

    public MusicMetadataSet(MusicMetadata simplified) {
        this.simplified = simplified;
    }

    public MusicMetadata getSimplified() {
        return simplified;
    }
}
