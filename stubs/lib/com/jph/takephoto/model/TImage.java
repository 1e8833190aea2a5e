/* Stand-in for TakePhoto (not served by any registry). */
package com.jph.takephoto.model;

/** A taken picture: the path of its compressed copy. */
public class TImage {

    private final String compressPath;

    public TImage(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
