/*
 * Adds three hooks to ViewPager. Touch dispatch tells the delegate about presses and releases
 * before normal handling. The intercept and touch handlers refuse all swipes while mEnableSwipe is
 * false. A scroller swapped in by reflection lets setSwipeSpeed replace the duration of
 * page-change scrolls.
 */
package com.torrobex.sdk.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.torrobex.sdk.I2WAdEventDelegate;
import com.torrobex.sdk.I2WConfig;
import com.torrobex.sdk.utility.L;

import java.lang.reflect.Field;

/**
 * The reward wall's pager: reports touches to the delegate, can stop swiping
 * and can scroll page changes in a fixed time.
 */
public class BouncedViewPager extends ViewPager {

    private I2WAdEventDelegate mDelegate;
    private boolean mEnableSwipe = true;
    private FixedSpeedScroller mScroller;

    public BouncedViewPager(Context context, I2WAdEventDelegate delegate) {
        super(context);
        mDelegate = delegate;

        // Swap in a scroller whose duration setSwipeSpeed can fix
        try {
            // Replaces ViewPager's private scroller field. If the field cannot be found or set,
            // mScroller stays null and setSwipeSpeed has no effect.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            mScroller = new FixedSpeedScroller(context);
            field.set(this, mScroller);
        } catch (Exception e) {
            mScroller = null;
            if (I2WConfig.DEBUG_MODE) {
                L.e("[BouncedViewPager] Exception at setting scroller : %s", e, e.toString());
            }
        }
    }

    public void setEnableSwipe(boolean enable) {
        mEnableSwipe = enable;
    }

    /**
     * Sets how long, in ms, a page change scrolls.
     */
    public void setSwipeSpeed(int duration) {
        if (mScroller != null) {
            mScroller.mDuration = duration;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The delegate hears presses and releases even while swiping is disabled, because this
        // runs before the swipe checks; the event is always passed on afterwards.
        if (mDelegate != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDelegate.onTouchDown();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mDelegate.onTouchUp();
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When swiping is off, the superclass is never reached, so the pager neither steals
        // children's touches nor consumes its own.
        return mEnableSwipe && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mEnableSwipe && super.onTouchEvent(event);
    }

    private static class FixedSpeedScroller extends Scroller {

        // 0 keeps the duration ViewPager asks for
        int mDuration = 0;

        FixedSpeedScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // A positive mDuration overrides whatever the pager asked for, so 800 makes every page
            // change take 800 ms; a negative value, like 0, keeps the pager's own duration.
            super.startScroll(startX, startY, dx, dy, mDuration > 0 ? mDuration : duration);
        }
    }

}
