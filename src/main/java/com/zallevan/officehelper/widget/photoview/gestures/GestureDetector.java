/*
 * Declares a touch-event gesture detector with a scaling query and settable listener.
 */
package com.zallevan.officehelper.widget.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
