/*
 * Gives subclasses a TakePhoto instance, made on first use with this screen as the result
 * listener. Activity results are passed to it before the usual handling, and it reports to the
 * three callbacks, which do nothing until overridden.
 */
package com.bellavio.auction.ui;

import android.content.Intent;

import com.bellavio.auction.base.IBaseActivity;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.TResult;

/**
 * A screen that takes pictures: getTakePhoto() starts the camera or the gallery, and the picture
 * comes back to takeSuccess.
 */
public abstract class TakePhotoActivity extends IBaseActivity implements TakePhoto.TakeResultListener {

    private TakePhoto takePhoto;

    public TakePhoto getTakePhoto() {
        // Created lazily, so onActivityResult can rebuild it if it is still unset when a result
        // arrives.
        if (takePhoto == null) {
            takePhoto = new TakePhotoImpl(this, this);
        }
        return takePhoto;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding first lets TakePhoto handle the camera or gallery result and call the
        // listener methods below.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The empty callbacks let a subclass override only the outcomes it needs.
     */
    @Override
    public void takeSuccess(TResult result) {
    }

    @Override
    public void takeFail(TResult result, String msg) {
    }

    @Override
    public void takeCancel() {
    }
}
