/*
 * Stand-in for the swipe-to-dismiss touch listener of the Android samples, which no package
 * registry serves. Written from its one caller, FavoriteActivity, with only what it calls: a row
 * dragged sideways past a third of the list's width is reported through OnDismissCallback. A
 * shorter drag, a drag while disabled and a drag while the list scrolls dismiss nothing. The row
 * is not animated.
 */
package com.example.android.swipedismiss;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface OnDismissCallback {
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView mListView;
    private final OnDismissCallback mCallback;
    private final int mSlop;
    private boolean mEnabled = true, mScrolling, mSwiping;
    private float mDownX, mDownY;
    private int mDownPosition = ListView.INVALID_POSITION;

    public SwipeDismissListViewTouchListener(ListView listView, OnDismissCallback callback) {
        mListView = listView;
        mCallback = callback;
        mSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /** Swiping pauses while the user scrolls the list. */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrolling = scrollState == SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDownPosition = mEnabled && !mScrolling
                        ? mListView.pointToPosition((int) mDownX, (int) mDownY) : ListView.INVALID_POSITION;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - mDownX);
                if (!mSwiping && mDownPosition != ListView.INVALID_POSITION && !mScrolling
                        && dx > mSlop && dx > Math.abs(event.getY() - mDownY)) {
                    mSwiping = true;
                    // The list gets a cancel, so the swiped row is neither clicked nor scrolled.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    mListView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                return mSwiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean swiped = mSwiping;
                if (swiped && mEnabled && event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(event.getX() - mDownX) > mListView.getWidth() / 3f) {
                    mCallback.onDismiss(mListView, new int[]{mDownPosition});
                }
                mSwiping = false;
                mDownPosition = ListView.INVALID_POSITION;
                return swiped;
            default:
                return false;
        }
    }
}
