/*
 * Declares five void methods for an implementer; only didShowTouchpad and didPushURL take
 * arguments.
 */
package com.brilalio.android.apps.tvremote.myremote;

import android.widget.LinearLayout;

public interface ResourceShareInterface {
	public void didShowTouchpad(LinearLayout layout);
	public void didPushURL(final String URL);
	public void didPullURL();
	public void didOnlineSelected();
	public void didBackPressed();
}
