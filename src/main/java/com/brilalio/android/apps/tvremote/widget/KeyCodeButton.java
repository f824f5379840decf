/*
 * An image button that turns touches into remote key events for a Key.Code read from its layout
 * attributes, and passes them to the hosting Context when that context implements KeyCodeHandler.
 * A press stores the touch point and starts a 500 ms timer whose task posts a message to a
 * Handler, which sends onTouch and marks the hold as sent. Release cancels the timer and sends
 * onTouch then onRelease; moving past the threshold or a cancel stops the pending send. The timer,
 * start point and hold flag are shared between these events and reset on each press.
 */
package com.brilalio.android.apps.tvremote.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.brilalio.android.apps.tvremote.R;
import com.google.anymote.Key;

import java.util.Timer;
import java.util.TimerTask;

public class KeyCodeButton extends ImageButton {

    private String TAG = "KeyCodeButton";

    /**
     * Compared against a squared distance in pixels; it is static, so each button built from
     * attributes overwrites it for every instance.
     */
    private static int CLICK_DISTANCE_THRESHOLD_SQUARE = 30;

    /**
     * Implemented by the hosting Context. onTouch can arrive twice for one press: once from the
     * hold timer and once on release.
     */
    public interface KeyCodeHandler {
        public void onTouch(Key.Code keyCode);
        public void onRelease(Key.Code keyCode);
    }

    private final Key.Code keyCode;

    public KeyCodeButton(Context context) {
        super(context);
        keyCode = null;
        initialize();
    }

    private Timer timer;

    public KeyCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources r    = context.getResources();
        CLICK_DISTANCE_THRESHOLD_SQUARE = r.getDimensionPixelSize(R.dimen.keycode_move_distance);
        TypedArray a =
                context.obtainStyledAttributes(
                        attrs, R.styleable.RemoteButton);
        try {
            final CharSequence keyCodeSequence = a.getString(R.styleable.RemoteButton_key_code);
            if (keyCodeSequence != null) {
                // valueOf throws IllegalArgumentException unless the attribute text exactly
                // matches a Key.Code constant name.
                keyCode = Key.Code.valueOf(keyCodeSequence.toString());
                enableKeyCodeAction();
            } else {
                keyCode = null;
            }
        } finally {
            a.recycle();
        }
    }

    private void initialize() {
       setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }
    private PositionState mState;
    long mDowntime = 0;
    long mIntervaltime = 0;
    long mUptime = 0;

    /**
     * Set once the hold timer has sent onTouch; ACTION_CANCEL reads it to decide whether a release
     * is owed.
     */
    private boolean mLongPressSent = false;

    private void enableKeyCodeAction() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final Context context = getContext();
                if(context instanceof KeyCodeHandler){
                final KeyCodeHandler handler = (KeyCodeHandler) context;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.i(TAG, "ACTION_DOWN-----keyCode===" + String.valueOf(keyCode));
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        mState = new PositionState(x, y);
                        mLongPressSent = false;
                        timer = new Timer();
                        // Long press: send the key once the timer fires on the UI thread
                        final Handler messageHandler = new Handler(){
                                @Override
                                public void handleMessage(Message msg) {
                                    switch (msg.what) {
                                        case 1 :
                                            Log.i(TAG, "ACTION_DOWN mLongPressSent keyCode" + String.valueOf(keyCode) + "mLongPressSent==" + mLongPressSent);
                                            handler.onTouch(keyCode);
                                            mLongPressSent = true;
                                            Log.i(TAG, "ACTION_DOWN mLongPressSent keyCode" + String.valueOf(keyCode) + "mLongPressSent==" + mLongPressSent);
                                        break;
                                }
                                super.handleMessage(msg);
                            }
                        };
                        // Runs on the Timer's own thread, so it only posts a message, and the
                        // Handler delivers it on the thread that created it, the one handling
                        // touches.
                        TimerTask task = new TimerTask(){
                            public void run() {
                                Message message = new Message();
                                message.what = 1;
                                messageHandler.sendMessage(message);
                            }
                        };
                        // Example: held 600 ms, the task sends onTouch at 500 ms and release adds
                        // onTouch and onRelease; released at 200 ms, only the release pair is
                        // sent.
                        timer.schedule(task,500);
                        break;

                    case MotionEvent.ACTION_UP:
                        Log.i(TAG, "MotionEvent.ACTION_UP11  keyCode==" + String.valueOf(keyCode));

                        // Nulling the timer keeps a later ACTION_CANCEL from releasing again.
                        if(timer != null){
                            Log.i(TAG, "MotionEvent.ACTION_UP12  keyCode==" + String.valueOf(keyCode));
                            timer.cancel();
                            timer = null;
                            handler.onTouch(keyCode);
                            handler.onRelease(keyCode);
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(mState == null){
                            return true;
                        }
                        // Cancelling without nulling stops the hold send but leaves timer set, so
                        // ACTION_UP still sends touch and release.
                        if (mState.isMove((int)event.getX(), (int)event.getY())) {
                            Log.i(TAG, "ACTION_MOVE2222222");
                            if(timer != null){
                                timer.cancel();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // The parent took the gesture over: the pending send is dropped, and a key
                        // that the long press already sent down is released.
                        if(timer != null){
                            timer.cancel();
                            timer = null;
                            if(mLongPressSent){
                                handler.onRelease(keyCode);
                            }
                        }
                        break;
                    default:
                            break;
                    }
                }
                // Not consuming the event lets ImageButton's own touch handling run, so it keeps
                // its pressed state and gets the rest of the gesture.
                return false;
            }
        });
    }

    private class PositionState {
        int refX;
        int refY;

        public PositionState(int x, int y) {
            refX = x;
            refY = y;
        }

        /**
         * Squared distances avoid a square root: with the default 30, a move of 3 and 4 px gives
         * 25 and stays a press, while 4 and 4 gives 32 and counts as a move.
         */
        public Boolean isMove(int x, int y) {
            int distance = (refX - x) * (refX - x) + (refY - y) * (refY - y);

            return distance > CLICK_DISTANCE_THRESHOLD_SQUARE ? true : false;
        }

    }
}
