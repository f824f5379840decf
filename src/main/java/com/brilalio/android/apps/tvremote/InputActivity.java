/*
 * Screen for typing text and sending it to the remote side through the command object inherited
 * from BaseActivity. Text is sent either by the keyboard's Done action or by the send button, and
 * the field is cleared after each send. When the launching intent does not set input_support to
 * true, the field and button are hidden and a not-supported notice is shown instead. The
 * connection is set up again on every onResume.
 */
package com.brilalio.android.apps.tvremote;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brilalio.android.apps.tvremote.myremote.constType;
import com.brilalio.android.apps.tvremote.util.Action;

public class InputActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "InputActivity";

    private ImageButton mBack;
    private Button mConfirm;
    private EditText mEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.input);
        // Defaults to false, so an intent without this extra shows the not-supported view.
        boolean isInputSupport = getIntent().getBooleanExtra("input_support", false);
        
		View v = findViewById(R.id.inputView);

        mBack = (ImageButton) findViewById(R.id.title_back);
        mEdit = (EditText) findViewById(R.id.edit);

        mEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Returning false for other actions lets the editor handle them normally.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendText();
                    handled = true;
                }
                return handled;
            }
        });

        mConfirm = (Button) findViewById(R.id.send);
        mConfirm.setOnClickListener(this);

        mEdit.setPadding(constType.getXValue(64), 0, constType.getXValue(64), 0);
        mBack.setPadding(0, constType.getXValue(60), 0, constType.getXValue(60));
        
        mBack.setOnClickListener(this);
		constType.multiScreenSupport(v);
		if (!isInputSupport) {
		    mEdit.setVisibility(View.GONE);
		    mConfirm.setVisibility(View.GONE);
	        View view = findViewById(R.id.input_not_support);
	        view.setVisibility(View.VISIBLE);
		}
        
    }

    @Override
    protected void onResume() {
        super.onResume();
		super.initconnect();
    }

    /**
     * Sends the whole field content as one string command, then empties the field so the next send
     * starts fresh.
     */
    private void sendText() {
        Log.i(TAG,"                 sendText");
        getCommands().string(mEdit.getText().toString());
        mEdit.setText("");
    }

    @Override
    public void onClick(View v) {
        if (v == mBack) {
            onBackPressed();
        } else if (v == mConfirm) {
            sendText();
        }
    }
    
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
    	Log.i(TAG,"                 dispatchKeyEvent");
    	
		// Only key-down events are checked; up events and all other keys go on to the normal
		// dispatch below.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DEL:
				Log.d(TAG,"                 dispatchKeyEvent 1");
                // An empty field forwards the delete key to the remote side
                if(mEdit.getText().toString().equals(""))
                {
                    Log.d(TAG,"                 dispatchKeyEvent 2");
		        	Action.BACKSPACE.execute(commands);
		        	// Consuming the event keeps the empty field from also handling the delete.
		        	return true;
     	        }
				break;
	
			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
