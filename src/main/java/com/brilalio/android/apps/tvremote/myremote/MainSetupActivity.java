/*
 * Settings screen for a sharing server with three rows: one starts or stops the server, one opens
 * SetServerNameActivity to rename it, and a seek bar sets a slideshow interval. Settings live in
 * the "SimplyShare_info" preferences: "DmsState" is only read here, while "PicturePlayInterval" is
 * read and written. The activity registers itself as the DmsCallBack of the application's
 * SimplyShareImpl in onResume and clears it in onPause, so results reach it only while it is in
 * front. The server row is disabled while a start, stop or rename is pending, and the result
 * callbacks enable it again on the UI thread.
 */
package com.brilalio.android.apps.tvremote.myremote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilalio.android.apps.tvremote.MyRemoteApplication;
import com.brilalio.android.apps.tvremote.R;
import com.brilalio.android.apps.tvremote.share.SetServerNameActivity;
import com.brilalio.android.apps.tvremote.share.SimplyShareImpl;
import com.brilalio.android.apps.tvremote.share.SimplyShareInterface;

public class MainSetupActivity extends Activity implements View.OnClickListener, SimplyShareInterface.DmsCallBack {
	private static final String TAG = "MainSetupActivity";
	private RelativeLayout mTitleBar;
	private TextView mTitle;
	private ImageButton mBack;
	private RelativeLayout mServerItem;
	private TextView mServerLabel;
	private Button mCheck;
	private RelativeLayout mServerNameItem;
	private TextView mServerNameLabel;
	private Button mArrow;
	private RelativeLayout mSlideItem;
	private TextView mSlideLabel;
	private SeekBar mSeekBar;
	private SimplyShareImpl mInterface;
	/**
	 * Mirrors the check mark; onClick reads it to decide between stop and start.
	 */
	private boolean mChecked;
	private SharedPreferences mInfo = null;
	/**
	 * Interval value stored as progress + 5, so it ranges from 5 to 30.
	 */
	private int mSlideShowTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		setContentView(R.layout.main_setup);
		mTitleBar = (RelativeLayout) findViewById(R.id.titleBar);
		mTitle = (TextView)findViewById(R.id.title);
		mBack = (ImageButton)findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mServerItem = (RelativeLayout) findViewById(R.id.serverItem);
		mServerItem.setOnClickListener(this);
		mServerLabel = (TextView)findViewById(R.id.serverLabel);
		mCheck = (Button)findViewById(R.id.check);
		mServerNameItem = (RelativeLayout)findViewById(R.id.serverNameItem);
		mServerNameItem.setOnClickListener(this);
		mServerNameLabel = (TextView)findViewById(R.id.serverNameLabel);
		mArrow = (Button)findViewById(R.id.arrow);
		mSlideItem = (RelativeLayout)findViewById(R.id.slideItem);
		mSlideLabel = (TextView)findViewById(R.id.slideLabel);
		mSeekBar = (SeekBar)findViewById(R.id.time);
		// With the +5 offset the interval runs from 5 (progress 0) to 30 (progress 25).
		mSeekBar.setMax(25);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only drags by the user change the value, so the setProgress call in onResume
				// does not write back into mSlideShowTime.
				if(fromUser) {
					mSlideShowTime = progress + 5;
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				// Saved once, when the finger lifts. mInfo is assigned later in onCreate, but this
				// runs only after a user touch, by which time mInfo is set.
				SharedPreferences.Editor editor = mInfo.edit();
		        editor.putInt("PicturePlayInterval", mSlideShowTime);
		        editor.commit();
			}

		});

		multiScreenSupport();
		mInterface = ((MyRemoteApplication)getApplication()).getDlnaImpl();
		// Default interval is 10, which onResume shows as progress 5.
		mInfo = getSharedPreferences("SimplyShare_info", Context.MODE_PRIVATE);
		mSlideShowTime = mInfo.getInt("PicturePlayInterval", 10);
	}
	
	private void multiScreenSupport() {
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)mTitleBar.getLayoutParams();
		rlp.height = constType.getYValue(172);
		mTitleBar.setLayoutParams(rlp);
		
		rlp = (RelativeLayout.LayoutParams)mBack.getLayoutParams();
		rlp.width = constType.getYValue(192);
		rlp.height = constType.getYValue(172);
		mBack.setLayoutParams(rlp);
		mBack.setPadding(constType.getYValue(64), constType.getYValue(54), constType.getYValue(64), constType.getYValue(54));
		
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(60));
		
		rlp = (RelativeLayout.LayoutParams)mServerItem.getLayoutParams();
		rlp.leftMargin = constType.getXValue(48);
		rlp.rightMargin = constType.getXValue(48);
		rlp.bottomMargin = constType.getYValue(16);
		rlp.height = constType.getYValue(192);
		mServerItem.setLayoutParams(rlp);
		
		rlp = (RelativeLayout.LayoutParams)mServerLabel.getLayoutParams();
		rlp.leftMargin = constType.getXValue(64);
		mServerLabel.setLayoutParams(rlp);
		mServerLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(48));
		
		rlp = (RelativeLayout.LayoutParams)mCheck.getLayoutParams();
		rlp.height = constType.getYValue(32);
		rlp.width = constType.getYValue(32);
		rlp.rightMargin = constType.getXValue(72);
		mCheck.setLayoutParams(rlp);
		
		rlp = (RelativeLayout.LayoutParams)mServerNameItem.getLayoutParams();
		rlp.leftMargin = constType.getXValue(48);
		rlp.rightMargin = constType.getXValue(48);
		rlp.height = constType.getYValue(192);
		rlp.bottomMargin = constType.getYValue(16);
		mServerNameItem.setLayoutParams(rlp);
		
		rlp = (RelativeLayout.LayoutParams)mServerNameLabel.getLayoutParams();
		rlp.leftMargin = constType.getXValue(64);
		mServerNameLabel.setLayoutParams(rlp);
		mServerNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(48));
		
		rlp = (RelativeLayout.LayoutParams)mArrow.getLayoutParams();
		rlp.height = constType.getYValue(48);
		rlp.width = constType.getYValue(24);
		rlp.rightMargin = constType.getXValue(72);
		mArrow.setLayoutParams(rlp);
		
		rlp = (RelativeLayout.LayoutParams)mSlideItem.getLayoutParams();
		rlp.leftMargin = constType.getXValue(48);
		rlp.rightMargin = constType.getXValue(48);
		rlp.height = constType.getYValue(248);
		mSlideItem.setLayoutParams(rlp);
		
		rlp = (RelativeLayout.LayoutParams)mSlideLabel.getLayoutParams();
		rlp.leftMargin = constType.getXValue(64);
		rlp.topMargin = constType.getYValue(48);
		rlp.bottomMargin = constType.getYValue(48);
		mSlideLabel.setLayoutParams(rlp);
		mSlideLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(48));
		
		rlp = (RelativeLayout.LayoutParams)mSeekBar.getLayoutParams();
		rlp.leftMargin = constType.getXValue(64);
		rlp.width = constType.getXValue(572);
		mSeekBar.setLayoutParams(rlp);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume because onPause clears it.
		mInterface.setDmsCallBack(this);
	
		// The check mark is rebuilt from the stored state each time, since results that arrive
		// while paused are not delivered here.
		boolean state = mInfo.getBoolean("DmsState", false);
		setCheckState(state);
		// The row stays disabled while a start, stop or rename is still pending, so a second
		// request cannot be sent.
		if(mInterface.getServerActioning() || mInterface.getSettingServerName()) {
			mServerItem.setEnabled(false);
		} else {
			mServerItem.setEnabled(true);
		}
		// E.g. a stored interval of 10 is shown as progress 5.
		mSeekBar.setProgress(mSlideShowTime - 5);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mInterface.setDmsCallBack(null);
	}

	/**
	 * Keeps mChecked and the check image in step: ok100 when checked, ok25 when not.
	 */
	private void setCheckState(boolean isCheck) {
		mChecked = isCheck;
		if(mChecked) {
			mCheck.setBackgroundResource(R.drawable.ok100);
		} else {
			mCheck.setBackgroundResource(R.drawable.ok25);
		}
	}
	
	
	/**
	 * The server row sends stop or start according to mChecked and disables itself at once; the
	 * check mark does not change here, only in the result callbacks.
	 */
	public void onClick(View v) {
		if(v == mBack) {
			finish();
		} else if(v == mServerItem) {
			if(mChecked) {
				mInterface.stopServer();
			} else {
				mInterface.startServer();
			}
			mServerItem.setEnabled(false);
		} else if(v == mServerNameItem) {
			Intent i = new Intent();
			i.setClass(this, SetServerNameActivity.class);
			startActivity(i);
		}
		
	}

	/**
	 * A rename that ends while this screen shows frees the server item, unless a start or stop is
	 * still out.
	 */
	public void setServerNameReturned(int result) {
		// Posted with runOnUiThread so the view can be changed whatever thread the callback
		// arrives on.
		runOnUiThread(new Runnable() {
			public void run() {
				// The row is enabled only if no start or stop is in progress.
				mServerItem.setEnabled(!mInterface.getServerActioning());
			}
		});
	}
	
	/**
	 * The row is enabled again on any result, but the check mark turns on only for result 0; any
	 * other result leaves it unchanged.
	 */
	public void startServerReturned(final int result) {
		Log.i(TAG, "---------------------------------startServerReturned:" + result);
		runOnUiThread(new Runnable() {
			public void run() {
				mServerItem.setEnabled(true);
				if(result == 0) {
					setCheckState(true);
				}
			}
		});
	}

	/**
	 * The row is enabled again on any result, and the check mark clears only for result 0.
	 */
	public void stopServerReturned(final int result) {
		Log.i(TAG, "---------------------------------stopServerReturned:" + result);
		runOnUiThread(new Runnable() {
			public void run() {
				mServerItem.setEnabled(true);
				if(result == 0) {
					setCheckState(false);
				}
			}
		});
	}
	

}
