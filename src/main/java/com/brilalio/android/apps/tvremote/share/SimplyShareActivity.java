package com.brilalio.android.apps.tvremote.share;

import android.app.Activity;

// SKELETON: to be written for real.
public class SimplyShareActivity extends Activity {
}
