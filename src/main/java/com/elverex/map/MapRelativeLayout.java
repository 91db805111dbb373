/*
 * A RelativeLayout that reports touch downs and ups passing through it to an optional listener,
 * without taking the gesture from its children.
 */
package com.elverex.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MapRelativeLayout extends RelativeLayout {

    public interface InterceptTouchEventListener {
        void onActionDownEvent(MotionEvent motionEvent);
        void onActionUpEvent(MotionEvent motionEvent);
    }

    private InterceptTouchEventListener mTouchListener;

    public MapRelativeLayout(Context context, AttributeSet attrSet) {
        super(context, attrSet);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // For a ViewGroup, events after a down reach this method only while a child holds the
        // gesture and has not disallowed interception, so an up may not arrive.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mTouchListener != null) {
                    mTouchListener.onActionDownEvent(ev);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mTouchListener != null) {
                    mTouchListener.onActionUpEvent(ev);
                }
                break;
        }
        // Returning the parent's result leaves dispatch unchanged, so children such as the map
        // still receive the events.
        return super.onInterceptTouchEvent(ev);
    }

    public void setInterceptListener(InterceptTouchEventListener listener) {
        // Only one listener is kept; passing null stops the reports.
        mTouchListener = listener;
    }

}
