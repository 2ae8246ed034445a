/*
 * Lets an owner veto paging by registering a CanScrollListener; while it answers false, touches go
 * on to the children instead of turning pages.
 */
package net.bravatec.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that pages only while its CanScrollListener allows it (e.g. not while a zoomed image pans).
 */
public class CustomViewPager extends ViewPager {

    public interface CanScrollListener {
        boolean canScroll();
    }

    private CanScrollListener mScrollListener;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(CanScrollListener scrollListener) {
        mScrollListener = scrollListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false keeps the pager from taking over the gesture, so the child keeps
        // receiving the touch events.
        if (mScrollListener != null && !mScrollListener.canScroll()) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }
}
