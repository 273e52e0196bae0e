/*
 * A ViewPager that stops taking moves while two or more fingers are down, so multi-finger gestures
 * do not page. It also treats any IllegalArgumentException raised during interception as not
 * intercepting.
 */
package com.weldevio.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ProductPhotosViewPager extends ViewPager {
    /**
     * Counts the fingers that are down: set to 1 on the first touch, raised by each extra pointer,
     * lowered when one lifts, and reset to 0 on the final lift.
     */
    private int mode = 0;

    public ProductPhotosViewPager(Context context) {
        super(context);
    }

    public ProductPhotosViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Moves made with two or more fingers are not passed to the pager
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                mode += 1;
                // Returning false also keeps the extra pointer's down event from reaching the
                // ViewPager.
                return false;
            case MotionEvent.ACTION_POINTER_UP:
                mode -= 1;
                break;
            case MotionEvent.ACTION_DOWN:
                mode = 1;
                break;
            case MotionEvent.ACTION_UP:
                mode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: with two fingers down mode is 2, so moves return false and never reach
                // super; lifting one finger brings mode back to 1, and paging resumes.
                if (mode >= 2) return false;
                break;
        }

        return super.onTouchEvent(event);
    }
}
