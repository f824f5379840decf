/*
 * A keyboard key that, on each click, sends its own label text to the hosting Context, which must
 * implement KeyboardHandler, and sizes that label to a quarter of its height at every layout.
 */
package com.brilalio.android.apps.tvremote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.brilalio.android.apps.tvremote.R;

public class KeyboardButton extends Button {

	public interface KeyboardHandler {
		public void onClick(CharSequence charSequence);
	}

	public KeyboardButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEnableClick();
		// Set after super, so it replaces any background given in the layout.
		setBackgroundResource(R.drawable.e_keyboard);
		setGravity(Gravity.CENTER);
	}

	private void setEnableClick() {
		OnClickListener keyClickListeners = new OnClickListener() {

			// Read when the listener is built; the cast in onClick throws ClassCastException if
			// the context is not a KeyboardHandler.
			Context context = getContext();
			public void onClick(View v) {
				KeyboardHandler keyboardHandler = (KeyboardHandler) context;
				CharSequence content = getText();
				if (content != null) {
					keyboardHandler.onClick(content);
				}
			}
		};
		setOnClickListener(keyClickListeners);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		final int height = this.getMeasuredHeight();
		// In pixels: a button measured 80 px tall gets 20 px text.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (height * .25));
	}
}
