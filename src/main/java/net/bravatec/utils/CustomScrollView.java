/*
 * A ScrollView that can be locked: lockScroll stops it from taking touch gestures and unlockScroll
 * restores normal scrolling. Both touch methods read the same mScrollable flag.
 */
package net.bravatec.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    private boolean mScrollable = true;
    View.OnTouchListener mGestureListener;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While locked this always returns false, so touches reach child views instead of being
        // taken for scrolling.
        return super.onInterceptTouchEvent(ev) && mScrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean onTouchResult = true;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Declining ACTION_DOWN while locked means the view gets none of the rest of that
                // gesture. A gesture that started before lockScroll still passes its later events
                // to super, so it keeps scrolling.
                onTouchResult = (mScrollable ? super.onTouchEvent(ev)
                        : mScrollable);
                break;
            default:
                onTouchResult = super.onTouchEvent(ev);
                break;
        }
        return onTouchResult;
    }

    public void lockScroll() {
        mScrollable = false;
    }

    public void unlockScroll() {
        mScrollable = true;
    }

}
