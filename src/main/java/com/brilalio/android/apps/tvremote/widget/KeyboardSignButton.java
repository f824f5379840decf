/*
 * A keyboard key that holds down a Key.Code named in its layout attributes. Press sends onKeyDown,
 * and release or cancel sends onKeyUp, to the hosting Context when that context implements
 * SignKeyHandler. There is no delay or move check, so each press goes out at once. The label is
 * sized to a quarter of the measured height at each layout.
 */
package com.brilalio.android.apps.tvremote.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.brilalio.android.apps.tvremote.R;
import com.google.anymote.Key;

public class KeyboardSignButton extends Button {
	
	public interface SignKeyHandler {
	        public void onKeyDown(Key.Code keyCode);
	        public void onKeyUp(Key.Code keyCode);
	    }

	/**
	 * Null when the attribute is absent; then no touch listener is set and touches send nothing.
	 */
	private final Key.Code keyCode;

	public KeyboardSignButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.e_keyboard);
		setGravity(Gravity.CENTER);
		TypedArray a =
                context.obtainStyledAttributes(
                        attrs, R.styleable.RemoteButton);
        try {
            final CharSequence keyCodeSequence = a.getString(R.styleable.RemoteButton_key_code);
            if (keyCodeSequence != null) {
                // Throws IllegalArgumentException when the attribute text is not an exact Key.Code
                // constant name; the TypedArray is still recycled.
                keyCode = Key.Code.valueOf(keyCodeSequence.toString());
                enableKeyCodeAction();
            } else {
                keyCode = null;
            }
        } finally {
            a.recycle();
        }
	}

	private void enableKeyCodeAction() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final Context context = getContext();
                if(context instanceof SignKeyHandler){
                SignKeyHandler handler = (SignKeyHandler) context;
                switch (event.getAction()) {
                	case MotionEvent.ACTION_DOWN:
                		handler.onKeyDown(keyCode);
                		break;
                	// A cancelled gesture lifts the key as well.
                	case MotionEvent.ACTION_UP:
                	case MotionEvent.ACTION_CANCEL:
                		handler.onKeyUp(keyCode);
                		break;
               		default:
                		break;
                }
                }
                // Not consuming the event keeps Button's own touch handling, so it shows pressed
                // and goes on getting the later UP or CANCEL that sends onKeyUp.
                return false;
            }});
	}
	
    @Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		final int height = this.getMeasuredHeight();
		// Text size is a quarter of the measured height, in pixels.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (height * .25));
	}
}
