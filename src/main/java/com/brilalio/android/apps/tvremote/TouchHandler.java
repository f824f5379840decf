/*
 * Turns touches on one view into pointer moves and clicks, sent through an ICommandSender. The
 * constructor registers the object as the view's touch listener, so creating it is enough to wire
 * it up. Each gesture begins on ACTION_DOWN, which resets the positions that later MOVE and UP
 * events are compared against.
 */
package com.brilalio.android.apps.tvremote;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.brilalio.android.apps.tvremote.protocol.ICommandSender;
import com.google.anymote.Key;

/**
 * Makes a view a touchpad: a finger moving on it moves the TV's pointer by the same distance, a
 * tap (a touch that does not move past the touch slop) clicks.
 */
public class TouchHandler implements View.OnTouchListener {
    public enum Mode { POINTER_MULTITOUCH }

    private final ICommandSender mSender;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    private boolean mMoved;

    public TouchHandler(View view, Mode mode, ICommandSender sender) {
        mSender = sender;
        mTouchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        view.setOnTouchListener(this);
    }

    /** width and height: the pad's size; moves are sent in the pad's pixels, so it is not needed. */
    public TouchHandler(View view, Mode mode, ICommandSender sender, int width, int height) {
        this(view, mode, sender);
    }

    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // the pad sits in a pager: its drags move the pointer, not the page
            if (v.getParent() != null) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
            }
            mDownX = mLastX = x;
            mDownY = mLastY = y;
            mMoved = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // Moves are ignored until the finger leaves the slop square around the down point, so
            // a slightly shaky tap still clicks. Once mMoved is set, this check is skipped for the
            // rest of the gesture.
            if (!mMoved && Math.abs(x - mDownX) <= mTouchSlop && Math.abs(y - mDownY) <= mTouchSlop) {
                break;
            }
            mMoved = true;
            // Deltas are truncated to whole pixels, and only the amount sent is added to mLast, so
            // fractions carry over. For example, with mLastX at 10.0, a move to 10.6 sends
            // nothing; a move to 11.3 then sends 1, leaving mLastX at 11.0 with 0.3 kept.
            int dx = (int) (x - mLastX);
            int dy = (int) (y - mLastY);
            if (dx != 0 || dy != 0) {
                mSender.moveRelative(dx, dy);
                mLastX += dx;
                mLastY += dy;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (!mMoved) {
                mSender.keyPress(Key.Code.BTN_MOUSE);
            }
            break;
        default:
            break;
        }
        // Returning true for every action keeps the whole gesture on this view, which it needs in
        // order to receive ACTION_UP.
        return true;
    }
}
