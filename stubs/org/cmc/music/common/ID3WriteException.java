// Stand-in for the MyID3 library's write failure (org.cmc.music.common.ID3WriteException).
package org.cmc.music.common;

public class ID3WriteException extends Exception {

    public ID3WriteException(Throwable cause) {
        super(cause);
    }
}
