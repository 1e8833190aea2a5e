/*
 * Contract for a touch gesture source that reports to a listener and tells whether a scale is in
 * progress.
 */
package com.bellavio.auction.widget.imagepager.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean isScaling();

    boolean onTouchEvent(MotionEvent ev);

    void setOnGestureListener(OnGestureListener listener);
}
