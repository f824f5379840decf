package com.brilalio.android.apps.tvremote.mirrorControl;

import com.brilalio.android.apps.tvremote.BaseActivity;

// SKELETON: to be written for real.
public class MirrorConnectActivity extends BaseActivity {
}
