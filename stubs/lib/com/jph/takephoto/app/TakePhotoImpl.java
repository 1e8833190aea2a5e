/* Stand-in for TakePhoto (not served by any registry): written from the app's calls. */
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class TakePhotoImpl implements TakePhoto {

    private static final int CAPTURE = 1001;
    private static final int GALLERY = 1002;
    private final Activity activity;
    private final TakeResultListener listener;
    private int width;
    private int height;
    private boolean crop;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromCapture(int width, int height, boolean crop) {
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAPTURE, width, height, crop);
    }

    @Override
    public void onPickFromGallery(int width, int height, boolean crop) {
        start(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY, width, height, crop);
    }

    private void start(Intent intent, int requestCode, int width, int height, boolean crop) {
        this.width = width;
        this.height = height;
        this.crop = crop;
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != CAPTURE && requestCode != GALLERY) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.takeCancel();
            return;
        }
        try {
            Bitmap picture;
            if (requestCode == CAPTURE) {
                // Without EXTRA_OUTPUT the camera app returns only a small thumbnail in the "data"
                // extra, unlike TakePhoto, which has the camera write the full photo to a file.
                picture = (Bitmap) data.getExtras().get("data");
            } else {
                try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
                    picture = BitmapFactory.decodeStream(in);
                }
            }
            File file = new File(activity.getCacheDir(), "takephoto_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                (crop ? cut(picture) : picture).compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            listener.takeSuccess(new TResult(new TImage(file.getAbsolutePath())));
        } catch (Exception e) {
            listener.takeFail(null, e.getMessage());
        }
    }

    /** The middle of the picture at the width:height ratio, scaled to width × height. */
    private Bitmap cut(Bitmap picture) {
        // Cropping here is a fixed centre cut with no crop screen, where TakePhoto lets the user
        // choose the area.
        int w = picture.getWidth();
        int h = Math.min(picture.getHeight(), w * height / width);
        w = h * width / height;
        Bitmap middle = Bitmap.createBitmap(picture, (picture.getWidth() - w) / 2, (picture.getHeight() - h) / 2, w, h);
        return Bitmap.createScaledBitmap(middle, width, height, true);
    }
}
