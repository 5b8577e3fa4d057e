/*
 * A ListView whose vertical overscroll limit is fixed when it is built: overScrollBy passes every
 * argument through unchanged except the vertical limit, which becomes mMaxOverScrollY.
 */
package com.torrobex.sdk.ui;

import android.content.Context;
import android.widget.ListView;

/**
 * A ListView that may bounce a given distance past its top and bottom ends.
 */
public class BouncedListView extends ListView {

    private int mMaxOverScrollY;

    public BouncedListView(Context context, int maxOverScrollY) {
        super(context);
        mMaxOverScrollY = maxOverScrollY;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
            int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
            boolean isTouchEvent) {
        // The vertical limit the framework supplies is dropped, so with 100 the list can travel
        // 100 px past either end.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, mMaxOverScrollY, isTouchEvent);
    }

}
