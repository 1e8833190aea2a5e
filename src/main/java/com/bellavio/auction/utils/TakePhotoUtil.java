package com.bellavio.auction.utils;

import com.jph.takephoto.app.TakePhoto;

/**
 * Starts taking a photo: type 0 with the camera, any other from the gallery.
 */
public class TakePhotoUtil {

    private static final TakePhotoUtil INSTANCE = new TakePhotoUtil();

    public static TakePhotoUtil getInstance() {
        return INSTANCE;
    }

    public void onClick(int type, TakePhoto takePhoto, int width, int height, boolean crop) {
        if (type == 0) {
            takePhoto.onPickFromCapture(width, height, crop);
        } else {
            takePhoto.onPickFromGallery(width, height, crop);
        }
    }
}
