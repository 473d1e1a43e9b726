/*
 * Converts touches on a view into swipe calls through a GestureDetector. A fling that moves mostly
 * sideways, more than 100 pixels at more than 100 pixels per second, calls showPrevious when it
 * moves right and showNext when it moves left. Vertical flings and slower or shorter moves do
 * nothing.
 */
package app.translator.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {
    public GestureDetector detector;

    public SwipeTouchListener(Context context) {
        this.detector = new GestureDetector(context, new SwipeGestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return this.detector.onTouchEvent(event);
    }

    /**
     * Throws a NullPointerException unless a subclass overrides it; onFling catches and prints
     * that exception.
     */
    public void showNext() {
        throw null;
    }

    public void showPrevious() {
        throw null;
    }

    public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public final boolean onDown(MotionEvent e) {
            // Returning true marks the down event as consumed, so the view keeps delivering the
            // move and up events a fling needs.
            return true;
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // Example: x goes from 300 to 120 while y changes by 40. |−180| exceeds both 40
                // and 100, so with enough velocity showNext runs.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > 100.0f && Math.abs(velocityX) > 100.0f) {
                        if (diffX > 0.0f) {
                            showPrevious();
                        } else {
                            showNext();
                        }
                    }
                } else if (Math.abs(diffY) > 100.0f && Math.abs(velocityY) > 100.0f) {
                    // vertical swipes are ignored
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // false is returned even after a swipe was handled.
            return false;
        }

        @Override
        public final void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public final boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }
    }
}
