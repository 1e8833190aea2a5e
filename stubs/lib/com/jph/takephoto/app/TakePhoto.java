/* Stand-in for TakePhoto (not served by any registry): written from the app's calls. */
package com.jph.takephoto.app;

import android.content.Intent;

import com.jph.takephoto.model.TResult;

/**
 * Takes a picture with the camera or picks one from the gallery through the system's intents, then
 * hands back a compressed copy, cut to width:height first when crop is asked for. The activity
 * passes its onActivityResult on.
 */
public interface TakePhoto {

    void onPickFromCapture(int width, int height, boolean crop);

    void onPickFromGallery(int width, int height, boolean crop);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
