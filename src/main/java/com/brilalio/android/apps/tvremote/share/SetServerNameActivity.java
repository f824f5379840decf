/*
 * Lets the user rename the phone's media server and closes once the rename succeeds. The field
 * starts from the stored name or the default. Save only sends the request; the answer arrives
 * through setServerNameReturned, which SimplyShareImpl calls while this screen is its DmsCallBack.
 */
package com.brilalio.android.apps.tvremote.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.brilalio.android.apps.tvremote.MyRemoteApplication;
import com.brilalio.android.apps.tvremote.R;
import com.brilalio.android.apps.tvremote.myremote.constType;

/**
 * Edits the name of the phone's media server. Save asks the media service to rename it; the
 * screen closes once the service has done so.
 */
public class SetServerNameActivity extends Activity implements SimplyShareInterface.DmsCallBack {
    private SimplyShareImpl mInterface;
    private EditText mEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_server_name);
        mInterface = ((MyRemoteApplication) getApplication()).getDlnaImpl();
        mEdit = (EditText) findViewById(R.id.edit);
        // Shows the last confirmed name, or DEFAULT_LOCAL_SERVER_NAME if no rename has succeeded
        // yet.
        mEdit.setText(getSharedPreferences(constType.PREFERENCE_FILE_NAME, Context.MODE_PRIVATE)
                .getString(constType.KEY_SERVER_NAME, constType.DEFAULT_LOCAL_SERVER_NAME));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mInterface.setServerName(mEdit.getText().toString());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is registered only between onResume and onPause. An answer that arrives while
        // it is paused is not delivered here, and the screen stays open.
        mInterface.setDmsCallBack(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mInterface.setDmsCallBack(null);
    }

    public void setServerNameReturned(final int result) {
        // finish runs on the UI thread whichever thread delivers the result. A non-zero result
        // keeps the screen open for another try.
        runOnUiThread(new Runnable() {
            public void run() {
                if (result == 0) {
                    finish();
                }
            }
        });
    }

    public void startServerReturned(int result) {
    }

    public void stopServerReturned(int result) {
    }
}
