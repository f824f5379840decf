/*
 * Turns the phone into a TV remote: once the connection manager reports a target device, the
 * activity maps that device's version string to an XMIC_TV_PHASE and uses the phase to decide
 * which key codes, voice, touchpad and sensor features each tab offers. Three bottom tabs swap a
 * select, remote-control or voice fragment into R.id.content through setCategory. Button presses
 * reach onclick, onTouch and onRelease, which send key events or data commands through
 * getCommands(). Voice audio goes over two Connection objects opened to the device's host, and a
 * one-second daemon thread reconnects them and starts the recordings the TV requests. A broadcast
 * receiver feeds ambilight state, pushed URLs for the embedded WebView and sensor registration
 * requests back into the UI, and phone sensor readings are rotated to the screen orientation
 * before being forwarded.
 */
package com.brilalio.android.apps.tvremote;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brilalio.android.apps.tvremote.myremote.InfoActivity;
import com.brilalio.android.apps.tvremote.myremote.TextSeekBar;
import com.brilalio.android.apps.tvremote.myremote.constType;
import com.brilalio.android.apps.tvremote.protocol.ICommandSender;
import com.brilalio.android.apps.tvremote.widget.KeyCodeButton;
import com.google.anymote.Key;
import com.ixnotec.rcclient.ClientEncoder;
import com.ixnotec.rcclient.Connection;
import com.ixnotec.rcclient.ConnectionEventListener;
import com.ixnotec.rcclient.audio.AudioRecordListener;
import com.ixnotec.rcclient.audio.AudioRecorder;
import com.ixnotec.rcclient.util.AudioLogFile;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ShowToast")
public class EbonyUIActivity extends BaseActivity implements Pagehint,AudioRecordListener,ConnectionEventListener,View.OnLongClickListener,View.OnClickListener,SensorEventListener,SelectFragment.ISelectFragment
{


	/**
	 * Screen rotation as last recorded by onConfigurationChanged; sensor readings, the orientation
	 * lock and the cached touchpad size are all corrected relative to it.
	 */
	private enum SENSOR_ORIENTATION
	{
		PORTRAIT,
		LANDSCAPE,
		REVERSE_PORTRAIT,
		REVERSE_LANDSCAPE
	}
	/**
	 * Stays PORTRAIT until the first configuration change; setOrientationLock,
	 * sendDataAccordDevOri, onSensorChanged and updateTouchPadSize all read it.
	 */
	private  SENSOR_ORIENTATION mOrientation = SENSOR_ORIENTATION.PORTRAIT; 
	/**
	 * True while the screen is pinned by the gyro lock icon; onclick flips it together with
	 * setOrientationLock so the two stay in step.
	 */
	private boolean isOrientationLock = false;
	
	/**
	 * Mirrors whether ambilight is on; it is set by the ambi switch and by State and Brightness
	 * broadcasts, and a brightness update is ignored while it is false.
	 */
	private  boolean mAmbiState = false;
	/**
	 * arg1 values carried by an AMBILIGHT_STATE message.
	 */
	private static final int AMBILIGHT_STATE_OFF = 0;
    private static final int AMBILIGHT_STATE_ON = 1;
	/**
	 * msg.what values understood by mServerDataHandler; an AMBILIGHT_BRIGHTNESS message carries
	 * the level in arg1.
	 */
	private static final int AMBILIGHT_STATE = 0;
	private static final int AMBILIGHT_BRIGHTNESS = 1;

	
	/**
	 * Locking pins the requested orientation to the one held in mOrientation, so the screen stays
	 * as it is at the moment the lock is pressed; unlocking hands rotation back to the sensor. The
	 * lock icon may be absent from the current fragment, hence the null checks.
	 */
	private void setOrientationLock(boolean state){
		ImageView imgLock = (ImageView)this.findViewById(R.id.img_gsensor_lock);
		if(state){
			if (null != imgLock) {
				imgLock.setImageResource(R.drawable.gsensor_lock_selector);
			}
			switch(mOrientation){
				case PORTRAIT:
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
				case LANDSCAPE:
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				case REVERSE_PORTRAIT:
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					break;
				case REVERSE_LANDSCAPE:
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					break;
			}
			
		}else{
			if (null != imgLock) {
				imgLock.setImageResource(R.drawable.gsensor_unlock_selector);
			}
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}
	
	/**
	 * Bundle keys written by saveState.
	 */
	public static final String CURR_URL = "current_url";
	public static final String CURR_TITLE = "current_title";
	public static final String CURR_ICON = "current_icon";
	/**
	 * Because this is a compile-time true constant, refreshUIOnConnectionSuccessful always takes
	 * the host straight from the connected device's address and opens the voice connections.
	 */
	private static final boolean TEST_FEATURE_DISABLE_DISCOVERY_STEP = true;
    /**
     * Static, so the last host is shared by every instance of this activity.
     */
    private static String TEST_HOST = null;

	public static final String CURRENT_ADDR = "current_addr";

     public static final int BOOKMARK_ACTIVITY = 3;

    private static final String TAG = "EbonyUIActivity";
    public static final String BROWSER_ACTIVITY = "browser_activity";
    public static final String ACTIVITY_NAME = "activity_name";
    private static final String TV_VERSION = "tv_version";
    /**
     * Intent extra key under which both createConnectIntent overloads store the RemoteDevice.
     */
    private static final String EXTRA_REMOTE_DEVICE = "remte_device";
    

	/**
	 * Vendor suffix that filtGoogleVirSensor uses to drop sensors from the list announced to the
	 * TV.
	 */
	private static final String GOOGLE_VIR_SENSOR = "Google Inc.";
    /**
     * Filled by saveState.
     */
    private Bundle mSavedState;
    private String mCurWebUrl;
    private String mCurWebTitle;
    private Bitmap mCurFavorIcon;
    private EditText mAddressEd;
    private LinearLayout mWebContentView;
    private LinearLayout mEmptyView;
    private ImageButton mGoBtn;
    private ImageButton mStopBtn;
    private ProgressBar mLoadingPb;
    private LinearLayout mBrowerView;
    /**
     * Voice connection for key commands, audio start and stop packets and encoded short audio
     * chunks.
     */
    private Connection mConnection;
    /**
     * Second voice connection that receives raw byte audio chunks; onRecordingStop closes it and
     * the voice daemon reopens it.
     */
    private Connection mConnection2;
    /**
     * Obtained only when the voice tab is opened on a device with voice support.
     */
    private AudioRecorder mRecord = null;
    private WebView mWebView = null;
 
	@Override
	protected void onResume()
	{
		// onActivityResult runs before onResume, so a cancelled device-connect result shows the
		// reminder here instead of reconnecting; otherwise the base connection starts and the
		// voice daemon begins polling.
		super.onResume();
        Log.v(TAG, "----------------------------onResume,mIsConncectCancelled:"+mIsConncectCancelled);
		if(!mIsConncectCancelled){
			super.initconnect();
			startVoiceDaemon();
		}else{
			mConnectRemindDalog = createConnectionReminder();
			mConnectRemindDalog.show();
		}
		// Adds the push, pulled-URL and sensor actions to the receiver already registered in
		// onCreate; registering the same receiver object again adds filters, and the single
		// unregisterReceiver in onDestroy removes all of them.
		IntentFilter intent = new IntentFilter("com.xmic.remote.onflingresult");
		intent.addAction("com.xmic.remote.pulledurl");
		intent.addAction("com.xmic.remote.sensorenable");
		intent.addAction("com.xmic.remote.sensor.regis");
		intent.addAction("com.xmic.remote.sensor.unregis");
		
		registerReceiver(mServerDataReceiver,intent);
	    
    
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        Log.v(TAG, "----------------------------onCreate");
    // Order matters below: the sensor list is filtered before any sendSensorList call, and the
    // views looked up must exist before multiScreenSupport resizes them.
    mMainView = LayoutInflater.from(this).inflate(R.layout.ebony_main, null);
    setContentView(mMainView);
    mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	allSensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
	// allSensorsFilt must exist before filtGoogleVirSensor fills it and swaps it into allSensors.
	allSensorsFilt = new ArrayList<Sensor>();
	filtGoogleVirSensor();
	// Ambilight State and Brightness and the TV-info action stay registered for the whole
	// lifetime, unlike the actions added on every onResume.
	IntentFilter intent = new IntentFilter("State");
	intent.addAction("Brightness");
	intent.addAction("com.tpvaoc.smarttv.gettvinfo");
	registerReceiver(mServerDataReceiver,intent);
    mTitle = (TextView) findViewById(R.id.rc_title);
    mSelectBtn = (Button) findViewById(R.id.selectBtn);
    mSelectTxt = (TextView) findViewById(R.id.selectTxt);
    mRcBtn = (Button) findViewById(R.id.rcBtn);
    mRcTxt = (TextView) findViewById(R.id.rcTxt);
    mVoiceBtn = (Button) findViewById(R.id.voiceBtn);
    mVoiceTxt = (TextView) findViewById(R.id.voiceTxt);
    
	mPageViewIndex = (ImageviewIndex)findViewById(R.id.imageviewindex);
	mBrowerView = (LinearLayout) findViewById(R.id.bar_browsing_view);
	mAddressEd = (EditText) findViewById(R.id.web_addr_et);
	mGoBtn = (ImageButton) findViewById(R.id.go_icon);
	mStopBtn = (ImageButton) findViewById(R.id.cancelbutton);
	mLoadingPb = (ProgressBar) findViewById(R.id.loading);
	mEmptyView = (LinearLayout) findViewById(R.id.none);
	mWebContentView = (LinearLayout) findViewById(R.id.web_view_parent);
	mWebView = (WebView) findViewById(R.id.epg_web_view);
	mPushLl = (LinearLayout) findViewById(R.id.animation_container);
	// The push animation is the container's background, so the layout must give it an
	// AnimationDrawable or this cast fails.
	animPush = (AnimationDrawable) mPushLl.getBackground();
	
	multiScreenSupport();
	
	}

	
    /**
     * Scales fixed layout sizes through constType: bar heights and button paddings via getYValue,
     * the page indicator and tab buttons via getXValue, and labels via getTextSize. It runs at
     * creation and again after every configuration change, so it sets absolute values rather than
     * adjusting the current ones.
     */
    private void multiScreenSupport(){
    	RelativeLayout titleBar = (RelativeLayout)findViewById(R.id.titleBar);
    	RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)titleBar.getLayoutParams();
    	rlp.height = constType.getYValue(184);
    	titleBar.setLayoutParams(rlp);
    	
    	ImageButton back = (ImageButton)findViewById(R.id.title_back);
    	RelativeLayout.LayoutParams rlp1 = (RelativeLayout.LayoutParams)back.getLayoutParams();
    	rlp1.width = constType.getYValue(192);
    	rlp1.height = constType.getYValue(184);
    	back.setLayoutParams(rlp1);
    	back.setPadding(constType.getYValue(64), constType.getYValue(60), constType.getYValue(64), constType.getYValue(60));
    	mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(60));
    	
    	ImageButton help = (ImageButton)findViewById(R.id.title_info);
    	RelativeLayout.LayoutParams rlp2 = (RelativeLayout.LayoutParams)help.getLayoutParams();
    	rlp2.width = constType.getYValue(192);
    	rlp2.height = constType.getYValue(184);
    	help.setLayoutParams(rlp2);
    	help.setPadding(constType.getYValue(64), constType.getYValue(60), constType.getYValue(64), constType.getYValue(60));
    	
    	LinearLayout secondBar = (LinearLayout)findViewById(R.id.linearLayout_title_control);
    	RelativeLayout.LayoutParams rlp3 = (RelativeLayout.LayoutParams)secondBar.getLayoutParams();
    	rlp3.height = constType.getYValue(192);
    	secondBar.setLayoutParams(rlp3);
    	
    	KeyCodeButton power = (KeyCodeButton)findViewById(R.id.imageButton_power);
    	power.setPadding(0, constType.getYValue(64), 0, constType.getYValue(64));
    	
    	KeyCodeButton volDown = (KeyCodeButton)findViewById(R.id.imageButton_voldown);
    	volDown.setPadding(0, constType.getYValue(64), 0, constType.getYValue(64));
    	
    	KeyCodeButton mute = (KeyCodeButton)findViewById(R.id.imageButton_mute);
    	mute.setPadding(0, constType.getYValue(64), 0, constType.getYValue(64));
    	
    	KeyCodeButton volUp = (KeyCodeButton)findViewById(R.id.imageButton_volup);
    	volUp.setPadding(0, constType.getYValue(64), 0, constType.getYValue(64));
    	
    	KeyCodeButton option = (KeyCodeButton)findViewById(R.id.imageButton_option);
    	option.setPadding(0, constType.getYValue(64), 0, constType.getYValue(64));
    	
    	RelativeLayout.LayoutParams rlp4 = (RelativeLayout.LayoutParams)mPageViewIndex.getLayoutParams();
    	rlp4.height = constType.getXValue(108);
    	mPageViewIndex.setLayoutParams(rlp4);
    	// The page indicator also resizes its own children.
    	mPageViewIndex.multiScreenSupport();
    	
    	LinearLayout bottomBar = (LinearLayout)findViewById(R.id.bottomBar);
    	RelativeLayout.LayoutParams rlp5 = (RelativeLayout.LayoutParams)bottomBar.getLayoutParams();
    	rlp5.height = constType.getYValue(192);
    	bottomBar.setLayoutParams(rlp5);
    	
    	Button selectBtn = (Button)findViewById(R.id.selectBtn);
    	RelativeLayout.LayoutParams rlp6 = (RelativeLayout.LayoutParams)selectBtn.getLayoutParams();
    	rlp6.width = constType.getXValue(100);
    	rlp6.height = constType.getXValue(100);
    	rlp6.bottomMargin = constType.getYValue(12);
    	selectBtn.setLayoutParams(rlp6);
    	
    	TextView selectTxt = (TextView)findViewById(R.id.selectTxt);
    	selectTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(36));
    	
    	Button rcBtn = (Button)findViewById(R.id.rcBtn);
    	RelativeLayout.LayoutParams rlp7 = (RelativeLayout.LayoutParams)rcBtn.getLayoutParams();
    	rlp7.width = constType.getXValue(100);
    	rlp7.height = constType.getXValue(100);
    	rlp7.bottomMargin = constType.getYValue(12);
    	rcBtn.setLayoutParams(rlp7);
    	
    	TextView rcTxt = (TextView)findViewById(R.id.rcTxt);
    	rcTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(36));
    	
    	Button voiceBtn = (Button)findViewById(R.id.voiceBtn);
    	RelativeLayout.LayoutParams rlp8 = (RelativeLayout.LayoutParams)voiceBtn.getLayoutParams();
    	rlp8.width = constType.getXValue(100);
    	rlp8.height = constType.getXValue(100);
    	rlp8.bottomMargin = constType.getYValue(12);
    	voiceBtn.setLayoutParams(rlp8);
    	
    	TextView voiceTxt = (TextView)findViewById(R.id.voiceTxt);
    	voiceTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(36));
    	
    	RelativeLayout ambiView = (RelativeLayout)findViewById(R.id.ctrl_ambilight);
    	// The ambilight panel is resized by the shared helper rather than field by field.
    	constType.multiScreenSupport(ambiView);
    	
 
    }
    
    
    
	/**
	 * Posts to the main-thread handler because callers such as cancelRecording may run on worker
	 * threads; the fragment is only touched when the voice fragment is the one shown.
	 */
	private void cancelVoiceAnimation(){
		mHandler.post(new Runnable() {
			public void run() {
				FragmentManager mgr = getSupportFragmentManager();
				Fragment f = mgr.findFragmentById(R.id.content);
				if(f!= null &&f instanceof VoiceFragment)
					((VoiceFragment) f).setVoiceState(false);
			}
		});
	}
	

	/**
	 * Returns true only when the back action was absorbed by closing an open ambilight panel,
	 * which restores the info button, content and title. A started voice session on the voice tab
	 * gets an exit command and a cancelled recording on a worker thread, but the method still
	 * returns false, so the activity handles back as well.
	 */
	private boolean consumeBack(){
		boolean consume = false;
		if(null != mAmbilightView && mAmbilightView.getVisibility() == View.VISIBLE){
			mAmbilightView.setVisibility(View.INVISIBLE);
			ImageButton help = (ImageButton)findViewById(R.id.title_info);
			help.setVisibility(View.VISIBLE);
			RelativeLayout content = (RelativeLayout) findViewById(R.id.content);
			content.setVisibility(View.VISIBLE);
			mTitle.setText(R.string.philipSmartControl);
			consume = true;
		}else if(this.mIsVoiceControlAvailable){
			FragmentManager mgr = getSupportFragmentManager();
			Fragment f = mgr.findFragmentById(R.id.content);
			boolean isVoiceStarted = false;
			if(f!= null &&f instanceof VoiceFragment){
				isVoiceStarted = ((VoiceFragment) f).isVoiceStarted();
			}
			if (mCategory == CATEGORY_VOICE && isVoiceStarted && mConnection != null) {
				// The thread keeps its own reference: onDestroy may clear mConnection first.
				final Connection connection = mConnection;
				// Sending runs on its own thread so the back press does not wait on the
				// connection.
				Thread sendPacketThread = new Thread(new Runnable() {
					public void run() {
						connection.sendPacket(ClientEncoder.encodeKeyCommand("exit"));
						cancelRecording();
					}
				});
				sendPacketThread.start();
			}
		}
		return consume;
	}
	
	@Override
	public void onBackPressed(){
		// Default back handling runs only when consumeBack did nothing visible.
		if(!consumeBack()){
			super.onBackPressed();
		}
	}
	
	/**
	 * Plays the system key click for every onTouch press.
	 */
	private void playClick(){
		AudioManager aAudioManager=(AudioManager)EbonyUIActivity.this.getSystemService(Context.AUDIO_SERVICE);
		aAudioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
	}
		
	
	// View listener
	public void onclick(View v) {
		// Dispatches by view id: select items send key presses or named data commands, remote
		// items map to D-pad, channel and digit keys, and tab, page-dot, ambilight and lock items
		// change local UI state.
		switch (v.getId()) {
		case R.id.select_tv_item:
			getCommands().keyPress(Key.Code.KEYCODE_TV_INPUT);
			break;
		case R.id.select_recommend_item:
			getCommands().sendData("com.xmic.VIEW_RECOMMEND", "");
			break;
		case R.id.select_video_item:
			getCommands().sendData("com.xmic.VIEW_VOD", "");
			System.out.println("=============click video");
			break;
		case R.id.select_game_item:
			getCommands().sendData("com.xmic.VIEW_GAME", "");
			break;
		case R.id.select_app_item:
		// Both app items send the same command.
		case R.id.select_my_item:
			getCommands().sendData("com.xmic.VIEW_APP", "");
			System.out.println("=============click app");
			break;
		case R.id.select_source_item:
			getCommands().keyPress(Key.Code.KEYCODE_MEDIA_RECORD);
			break;
		case R.id.select_set_item:
			getCommands().keyPress(Key.Code.KEYCODE_MEDIA_SKIP_FORWARD);
			break;
		case R.id.select_help_item:
			Log.i("EbonyUIActivity", "                   press select_help_item");
			getCommands().keyPress(Key.Code.KEYCODE_MEDIA_SKIP_BACK);
			break;
		case R.id.select_ambi_item:
			// Pairing onTouch and onRelease makes the guide item follow the same phase rules as a
			// pressed guide key, including opening the ambilight panel.
			this.onTouch(Key.Code.KEYCODE_GUIDE);
			this.onRelease(Key.Code.KEYCODE_GUIDE);
			break;
		case R.id.title_back:
			// The title back button closes the ambilight panel first and finishes the activity
			// only when nothing was consumed.
			if(!consumeBack()){
				finish();
			}
			break;
		case  R.id.title_info:
			Intent i = new Intent();
			i.setClass(EbonyUIActivity.this, InfoActivity.class);
			startActivity(i);
			break;
		case R.id.ambi_switch: 
			System.out.println("=============ambi_Switch:"+mAmbiState);
			// Turning off updates the panel at once and sends the off commands; turning on shows a
			// pending dialog that a later State or Brightness broadcast dismisses through
			// mServerDataHandler.
			mAmbiState = !mAmbiState;
			if(mAmbiState == false){
				ambilightSwitcher(false,0);
				this.getCommands().ambilightSwitcher(2, 0);
			}else{
				String pendingTitle = getResources().getString(
						R.string.connecting_message);
				this.showPendingDialog(pendingTitle);
				this.getCommands().ambilightSwitcher(2, 1);
				this.getCommands().ambilightSwitcher(3, 0);
			}
			break;
		case R.id.selectItem:
			this.setCategory(CATEGORY_SELECT);
			break;
		case R.id.rcItem:
			this.setCategory(CATEGORY_RC);
			break;
		case R.id.voiceItem:
			this.setCategory(CATEGORY_VOICE);
			break;
		case R.id.select_apps_item:
			getCommands().sendData("com.xmic.VIEW_APP_ONLINE", "");
			break;
		case R.id.c2_voice_icon:
			// Starts the fragment's voice animation and sends the mic command; the worker reads
			// mConnection when it runs.
			FragmentManager mgr = getSupportFragmentManager();
			Fragment f = mgr.findFragmentById(R.id.content);
			if(f!= null &&f instanceof VoiceFragment)
				((VoiceFragment) f).startVoice();
			if (mConnection != null) {
				Thread sendPacketThread = new Thread(new Runnable() {
					public void run() {

						mConnection.sendPacket(ClientEncoder.encodeKeyCommand("mic"));

					}
				});
				sendPacketThread.start();
			} else {
				Log.i("EbonyUIActivity", "mConnection is null");
			}
			break;
		// Page dots are zero-based pages: idx1 selects page 0.
		case  R.id.idx1:
			setPageByIdx(0);
			break;
			
		case  R.id.idx2:
			setPageByIdx(1);
			break;
			
		case  R.id.idx3:
			setPageByIdx(2);
			break;
		
		case R.id.rc1_chDown_item:
			getCommands().keyPress(Key.Code.KEYCODE_CHANNEL_DOWN);
			break;
		case R.id.rc1_up_item:
			getCommands().keyPress(Key.Code.KEYCODE_DPAD_UP);
			break;
			
		case R.id.rc1_chUp_item:
			getCommands().keyPress(Key.Code.KEYCODE_CHANNEL_UP);
			break;
		case R.id.rc1_left_item:		
			getCommands().keyPress(Key.Code.KEYCODE_DPAD_LEFT);
			break;
		case R.id.rc1_ok_item:
			getCommands().keyPress(Key.Code.KEYCODE_DPAD_CENTER);
			break;
		case R.id.rc1_right_item:
			getCommands().keyPress(Key.Code.KEYCODE_DPAD_RIGHT);
			break;
		case R.id.rc2_back_item:
		case R.id.rc1_back_item:
			getCommands().keyPress(Key.Code.KEYCODE_BACK);
			break;
		case R.id.rc1_down_item:
			getCommands().keyPress(Key.Code.KEYCODE_DPAD_DOWN);
			break;
		case R.id.rc1_keyboard_item:
		    // Input support only depends on the version being known; with no connected device the
		    // flag is false but InputActivity still opens.
		    boolean isInputAvailble = isInputControlAvailable(null != currentRemoteDevice ? 
		    		currentRemoteDevice.getVersion() : null);
			Intent intent = new Intent(EbonyUIActivity.this,InputActivity.class);
			intent.putExtra("input_support", isInputAvailble);
			startActivity(intent);
			break;
			
		case R.id.rc2_1:
			// Digit keys read their Key.Code names from string resources, so each resource must
			// match an enum constant name exactly, or Key.Code.valueOf throws
			// IllegalArgumentException.
			getCommands().keyPress(Key.Code.valueOf(getResources().getString(R.string.c3_keycode_1)));
			break;
		case R.id.rc2_2:
			getCommands().keyPress(Key.Code.valueOf(getResources().getString(R.string.c3_keycode_2)));
			break;
		case R.id.rc2_3:
			getCommands().keyPress(Key.Code.valueOf(getResources().getString(R.string.c3_keycode_3)));
			break;
		case R.id.rc2_4:
			getCommands().keyPress(Key.Code.valueOf(getResources().getString(R.string.c3_keycode_4)));
			break;
		case R.id.rc2_5:
			getCommands().keyPress(Key.Code.valueOf(getResources().getString(R.string.c3_keycode_5)));
			break;
		case R.id.rc2_6:
			getCommands().keyPress(Key.Code.valueOf(getResources().getString(R.string.c3_keycode_6)));
			break;
		case R.id.rc2_7:
			getCommands().keyPress(Key.Code.valueOf(getResources().getString(R.string.c3_keycode_7)));
			break;
		case R.id.rc2_8:
			getCommands().keyPress(Key.Code.valueOf(getResources().getString(R.string.c3_keycode_8)));
			break;
		case R.id.rc2_9:
			getCommands().keyPress(Key.Code.valueOf(getResources().getString(R.string.c3_keycode_9)));
			break;
		case R.id.rc2_0:
			getCommands().keyPress(Key.Code.valueOf(getResources().getString(R.string.c3_keycode_0)));
			break;
		case R.id.rc2_dot:
			getCommands().keyPress(Key.Code.valueOf(getResources().getString(R.string.c3_keycode_dot)));
			break;
		case R.id.img_gsensor_lock:
				// Applies the opposite of the current lock state first, then flips the flag so it
				// records what was applied.
				setOrientationLock(!isOrientationLock);
				isOrientationLock = !isOrientationLock?true:false;
			break;
		default:
			break;
		}
		
	}
	

	 /**
	  * Modes for showTouchpad; only TOUCH_SENSOR adds behaviour, the others just rebuild the touch
	  * handler.
	  */
	 enum touchpad_type{
		TOUCH_URL,
		TOUCH_SENSOR,
		TOUCH_NORMAL,
	}
	
	 
	/**
	 * Replaced on every showTouchpad and dropped by hideTouchPad; null while no touchpad page is
	 * active.
	 */
	private TouchHandler mTouchHandler = null;

	/**
	 * Undoes sensor mode: hides the gyro and lock icons, forces portrait, drops the touch handler
	 * and stops forwarding sensor data to the TV.
	 */
	private void hideTouchPad(){
		Log.d(TAG,"==============hideTouchPad");
		ImageView touchGyroImg = (ImageView) this.findViewById(R.id.img_gyro);
		if(null != touchGyroImg){
			touchGyroImg.setVisibility(ImageView.INVISIBLE);
		}
		
		ImageView touchLockImg = (ImageView) this.findViewById(R.id.img_gsensor_lock);
		if(null != touchLockImg){
			touchLockImg.setVisibility(ImageView.INVISIBLE);
		}
		setActivityOri(false);
		Log.i(TAG,"EbonyUIActiviyt: HideTouchpad->finilize touch handler");
		if(mTouchHandler != null ){
			mTouchHandler = null;
		}
		
		removeSensorListner();
	}
	
	private void removeSensorListner() {
		// Removes every sensor registration of this activity and tells the TV to disable its
		// sensors, so both sides stop together; nothing is sent before onCreate has set
		// mSensorManager.
		if(mSensorManager != null){
		     // remove listeners
		     mSensorManager.unregisterListener(this);
		     getCommands().sendSensorList(0, "com.tpvaoc.smarttv.disable.sensor", 0, 0, 0, 0, "exit", 0);
		}
	}

	/**
	 * Last positive touchpad size seen; -1 means never measured, and TouchHandler is then built
	 * without dimensions.
	 */
	private int mScreenWidth = -1;
	private int mScreenHeight = -1;
	
	
	
	/**
	 * Sensor mode unlocks rotation, shows the gyro progress bar and announces the phone's sensors;
	 * a later sensorenable broadcast hides that bar. Every mode then builds a new TouchHandler on
	 * the touchpad view, passing a size only when one is known.
	 */
	private void showTouchpad(touchpad_type state)
	{
		Log.i(TAG, "                              Showtouchpad type"+state);
		Log.d(TAG,"==============showTouchpad:"+state);
		LinearLayout touchpad = (LinearLayout) this.findViewById(R.id.c2_touchpad);
		if (touchpad == null) {
			Log.e(TAG, "error touchpad == null");
			return ;
		}
		
		switch(state){
		 case TOUCH_URL:
			 
			 break;
		 case TOUCH_SENSOR:
			setActivityOri(true);
			ProgressBar sensorProg = (ProgressBar) touchpad.findViewById(R.id.progress_gyro);
			if(null != sensorProg){
				sensorProg.setVisibility(ProgressBar.VISIBLE);
				sendSensorList();
			}
			break;
		 case TOUCH_NORMAL:
			
			 break;
		}
		
		// getWidth and getHeight are 0 before layout; updateTouchPadSize then keeps the cached
		// size, swapped to fit mOrientation.
		updateTouchPadSize(touchpad.getWidth(),touchpad.getHeight());
		Log.i(TAG,"mScreenWidth = "+mScreenWidth+" mScreenHeight = "+mScreenHeight);
		if(mTouchHandler != null ){
			mTouchHandler = null;
		}
		//init touch handler
		if(mScreenWidth > 0 && mScreenHeight >0){
			mTouchHandler = new TouchHandler(touchpad, TouchHandler.Mode.POINTER_MULTITOUCH, getCommands(),mScreenWidth,mScreenHeight);
		}else{
			mTouchHandler = new TouchHandler(touchpad, TouchHandler.Mode.POINTER_MULTITOUCH, getCommands());
		}
		
	}
	
	
	
	/**
	 * true lets the sensor rotate the screen while the gyro touchpad is active; false returns to
	 * portrait.
	 */
	private void setActivityOri(boolean state){
		if(state){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	

	/**
	 * Moves the remote fragment's pager to idx when that fragment is shown, then updates the
	 * indicator and touchpad state through SetCurrentPage.
	 */
	public   void setPageByIdx(int idx)
	{
		FragmentManager mgr = getSupportFragmentManager();
		Fragment f = mgr.findFragmentById(R.id.content);
		if(f!= null &&f instanceof RemoteControlFragment)
			((RemoteControlFragment) f).setToScreen(idx);
		this.SetCurrentPage(idx);
	}
	
	private int mCurrentPage = CATEGORY_SELECT;
	@Override
	public  void SetCurrentPage(int currentpage)
	{
			// The indicator is one-based: page 0 shows index 1.
			mPageViewIndex.setIndex(currentpage + 1);
			FragmentManager mgr = getSupportFragmentManager();
			Fragment f = mgr.findFragmentById(R.id.content);
			// Page 2 is the touchpad page; the listed phases get sensor mode, others a plain
			// touchpad. currentRemoteDevice must be set, as its version is read directly.
			if (currentpage == 2){
				
				switch (getCurrentVersion(this.currentRemoteDevice.getVersion()))
				{
				case XMIC_PHASE_1_6940:
				case XMIC_PHASE_3:
				case XMIC_PHASE_3_9340:
				case XMIC_PHASE_3_6000:
				case XMIC_PHASE_3_5840:
				case XMIC_PHASE_2K16_v620:
					showTouchpad(touchpad_type.TOUCH_SENSOR);
					break;
				default:
					showTouchpad(touchpad_type.TOUCH_NORMAL);
					break;	
				}
			}else if(f!= null &&f instanceof RemoteControlFragment){
				if(mCurrentPage == 2){
					switch (getCurrentVersion(this.currentRemoteDevice.getVersion()))
					{
					case XMIC_PHASE_1_6940:
					case XMIC_PHASE_3:
					case XMIC_PHASE_3_9340:
					case XMIC_PHASE_3_6000:
					case XMIC_PHASE_3_5840:
					case XMIC_PHASE_2K16_v620:
						hideTouchPad();
						break;
				    default:
						break;
					}
				}
			}
			mCurrentPage = currentpage;
	}

	private Dialog mPoweroffDialog;
	/**
	 * Builds the power-off confirmation. Its buttons dismiss through mPoweroffDialog, so the
	 * caller must store the returned dialog there before it can be clicked, as onTouch does.
	 */
	private Dialog buildComfirmDialog()
	{
		Dialog dialog = null;
		dialog = new Dialog(EbonyUIActivity.this, R.style.ReminderDialog);
		View view = LayoutInflater.from(EbonyUIActivity.this).inflate(
				R.layout.ebony_poweroff_reminder, null);
		Button btn_OK = (Button) view.findViewById(R.id.confirm);
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				mPoweroffDialog.dismiss();
				mPoweroffDialog = null;
				// The power key goes out as a single keyPress here, which is why onRelease never
				// sends an UP for KEYCODE_TV_POWER.
				getCommands().keyPress(Key.Code.KEYCODE_TV_POWER);
			}
		};
		btn_OK.setOnClickListener(listener);
		Button btn_cancel = (Button) view.findViewById(R.id.cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPoweroffDialog.dismiss();
				mPoweroffDialog = null;
			}
		});
		dialog.setContentView(view);
		constType.multiScreenSupport(view);
		Window dialogWindow = dialog.getWindow();
	
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();	       
	    // Dialog size is given in design units and converted by constType.
	    lp.width = constType.getXValue(920); 
	    lp.height = constType.getXValue(560);   
		dialogWindow.setAttributes(lp);

		return dialog;
	}
	
	@Override
	public void onTouch(Key.Code keyCode) {
		
		// Every press clicks; most keys then send DOWN, but some are replaced, delayed or followed
		// by ambilight depending on the phase.
		playClick();
		System.out.println("================onTouch:" + keyCode.name());

		switch (keyCode) {
		// Keys in this group skip the special cases and reach the shared DOWN at the end.
		case KEYCODE_HOME:
		case KEYCODE_MENU:
		case KEYCODE_INFO:
		case KEYCODE_BOOKMARK:
		case KEYCODE_DVR:
		case KEYCODE_MEDIA_SKIP_BACK:
		case KEYCODE_MEDIA_SKIP_FORWARD:
		case KEYCODE_TV_INPUT:
		case KEYCODE_AVR_INPUT:
			break;
		case KEYCODE_STB_POWER:
			// Phase 1 and 653X devices get MENU DOWN instead; other phases show a toast and fall
			// out of the switch to send KEYCODE_STB_POWER DOWN.
			switch (getCurrentVersion(this.currentRemoteDevice.getVersion())) {
			case XMIC_PHASE_1:
			case XMIC_PHASE_2_653X:
				getCommands().key(Key.Code.KEYCODE_MENU, Key.Action.DOWN);
				return;
			default:
				Toast.makeText(getApplication(),
						getResources().getString(R.string.c1_RC_finder_title),
						Toast.LENGTH_LONG).show();
				break;
			}
			break;
		case KEYCODE_GUIDE:
			// Phase 1 and 1_6940 send GUIDE DOWN and stop; the listed 2K15 and 2K16 phases send it
			// and then open ambilight; all other phases open ambilight without sending the key.
			switch (getCurrentVersion(this.currentRemoteDevice.getVersion())) {
			case XMIC_PHASE_1:
			case XMIC_PHASE_1_6940:
				getCommands().key(keyCode, Key.Action.DOWN);
				return;
			case XMIC_PHASE_2K15_6850:
			case XMIC_PHASE_2K15_9950:
			case XMIC_PHASE_2K16_6401:
			case XMIC_PHASE_2K16_v620:
				getCommands().key(keyCode, Key.Action.DOWN);
				break;
			default:
				break;
			}
			startAmbilight();
			return;
		case KEYCODE_TV_POWER:
			// Power-off waits for confirmation; the key is sent from the dialog's OK button.
			mPoweroffDialog = buildComfirmDialog();
			mPoweroffDialog.show();
			return;
		default:
			getCommands().key(keyCode, Key.Action.DOWN);
			return;
		}
		getCommands().key(keyCode, Key.Action.DOWN);
		Log.e(TAG, "keycode = " + keyCode.getNumber());
	}

	

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pairs with startVoiceDaemon in onResume, so polling only runs while the activity is in
		// front.
		stopVoiceDaemon();
	}

	@Override
	public void onRelease(Key.Code keyCode) {
		// Sends key UP except for KEYCODE_TV_POWER and for KEYCODE_GUIDE on the listed phase 2 and
		// phase 3 devices; a phase 1 device, for example, gets GUIDE DOWN from onTouch and GUIDE
		// UP here.
		switch(keyCode){
		case KEYCODE_GUIDE:
			switch (getCurrentVersion(this.currentRemoteDevice.getVersion()))
			{
			case XMIC_PHASE_2_X730:
			case XMIC_PHASE_2_653X:
			case XMIC_PHASE_3:
			case XMIC_PHASE_3_9340:
			case XMIC_PHASE_3_6000:
			case XMIC_PHASE_3_5840:
			case XMIC_PHASE_3_6640:
			case XMIC_PHASE_3_PDL660:
				return;
			default:
				break;
			}
			break;
		case KEYCODE_TV_POWER:
			return;
		default:
			break;
		}
		getCommands().key(keyCode, Key.Action.UP);
	}
	

	public static Intent createConnectIntent(Context ctx, RemoteDevice recentlyConnected) {

		// recentlyConnected must be non-null, since description() is called on it before it is
		// stored.
		Intent intent = new Intent(ctx, EbonyUIActivity.class);
		recentlyConnected.description();
		intent.putExtra(EXTRA_REMOTE_DEVICE, recentlyConnected);
		return intent;
	}
	
	public static Intent createConnectIntent(Context ctx, RemoteDevice recentlyConnected, String TVVersion){
    	
       Intent intent = new Intent(ctx, EbonyUIActivity.class);
       // Also stores the TV version string under TV_VERSION.
       intent.putExtra(EXTRA_REMOTE_DEVICE, recentlyConnected);
       intent.putExtra(TV_VERSION,TVVersion);
       return intent;
        
        
    }


	@Override
	protected void onDestroy()
	{
		// Closes both voice connections and detaches the recorder before the views are unbound;
		// one unregisterReceiver removes every filter added in onCreate and onResume, and
		// super.onDestroy comes last.
		if (null != mConnection)
		{
			mConnection.close();
			mConnection = null;
		}
		if (null != mConnection2)
		{
			mConnection2.close();
			mConnection2 = null;
		}
		cleanupAudioRecorder();
		mSensorManager.unregisterListener(this);
		
		if(mMainView != null){
			unbindDrawables(mMainView);
			// System.gc is only a request to the runtime once the drawables are released.
			System.gc();
		}
		unregisterReceiver(mServerDataReceiver);
		super.onDestroy();
	}

	private void onServiceReady(boolean ready, String host, int port)
	{
		// Creates each voice connection on first use and opens both on separate threads so the
		// caller does not wait. The connections use the ports written in the constructor calls,
		// not the port argument.
		if (mConnection == null)
		{
			mConnection = new Connection(this, host, 4321);
		}

		new Thread(new Runnable() {
			@Override
			public void run()
			{
				   mConnection.open();
			}
		}).start();
		
		if (mConnection2 == null)
		{
			mConnection2 = new Connection(this, host, 4331);
		}

		new Thread(new Runnable() {
			@Override
			public void run()
			{
				   mConnection2.open();
			}
		}).start();
	}

	public void setupAudioRecorder()
	{
		// Reuses the current recorder or obtains one, subscribes this activity to its callbacks
		// and picks the byte-chunk path from the device phase; currentRemoteDevice must be set.
		if (mRecord == null)
			mRecord = AudioRecorder.getAudioRecorder();

		if (mRecord != null)
		{
			mRecord.addAudioRecordListener(this);
			boolean isBaiduEngine = isBaiduVoiceEngine(this.currentRemoteDevice.getVersion());
			Log.v(TAG, "       ------------isBaiduEngine:"+isBaiduEngine);
			mRecord.setBaiduEngine(isBaiduEngine);
		}
	}

	public void cleanupAudioRecorder()
	{
		// Unsubscribes this activity before dropping the reference; setupAudioRecorder obtains a
		// recorder again when needed.
		if (mRecord != null)
			mRecord.removeAudioRecordListener(this);
		
		mRecord = null;
	}

	@Override
	public void onstartRecordingCommandReceived()
	{
		// Only raises a flag; the voice daemon starts the recording on its next pass, within about
		// a second.
		this.voice_begin = true;
	}

	@Override
	public void onstopRecordingCommandReceived()
	{
		cancelRecording();
	}


	private void scheduleRecording()
	{
		 // Called from the voice daemon thread after it saw voice_begin.
		 if (mRecord != null) {
			 mRecord.startRecording();
		 } else {
			 Log.d(TAG, "mRecord.startRecording() ====2222");
		 }

	}

	private void cancelRecording()
	{

		// Resets the voice animation on the main thread; clearing voice_begin keeps the daemon
		// from starting a recording after cancellation.
		mHandler.post(new Runnable() {
			public void run() {
				cancelVoiceAnimation();
			}
		});

		
		voice_begin = false;
		if (mRecord != null) {
			mRecord.stopRecording();

		}
	}

	public void handleConnectionError()
	{
		// cancelRecording clears the flag too; clearing it first covers the time before the stop
		// completes.
		voice_begin = false;

		cancelRecording();

	}

	@Override
	public void onRecordingStart()
	{
		// Tells the TV on a worker thread that audio is starting; chunks follow through the two
		// chunk callbacks.
		if (mConnection != null) {
			Thread sendPacketThread = new Thread(new Runnable() {
				public void run() {
					mConnection.sendPacket(ClientEncoder.encodeAudioStartStop(true));
				}
			});
			sendPacketThread.start();


		} else {
			Log.w(TAG, "onRecordingStart() mConnection is null");
		}
	}

	@Override
	public void onRecordingStop()
	{
		// The local keeps the connection present at stop time for the worker. Closing mConnection2
		// ends the byte stream; the daemon reopens it on a later pass.
		final Connection connection = mConnection;
		if (connection != null) {
			Thread sendPacketThread = new Thread(new Runnable() {
				public void run() {
					connection.sendPacket(ClientEncoder.encodeAudioStartStop(false));

				}
			});
			sendPacketThread.start();
		} else {
			Log.i(TAG, "onRecordingStop() mConnection is null");
		}
		
		Connection connection2 = mConnection2;
		if (connection2 != null) {
			connection2.close();
		}
	}

	@Override
	public void onRecordingEndAlert()
	{
	}

	@Override
	public void onAudioChunkRecorded(short[] buffer, int length)
	{
		// Sends on the calling thread, encoding each short buffer through ClientEncoder; chunks
		// are dropped while mConnection is null.
		if (mConnection != null) {
			mConnection.sendPacket(ClientEncoder.encodeAudioChunk(buffer, length));
		} else {
			Log.i(TAG, "onAudioChunkRecorded(short[] buffer, int length) mConnection is null");
		}
	}

	@Override
	public void onAudioChunkRecordedForBaidu(byte[] buffer, int length)
	{
		// Copies only the filled part, so a 4096-byte buffer with length 1280 becomes a 1280-byte
		// packet; these bytes go to mConnection2 without ClientEncoder.
		if (mConnection2 != null) {
			byte[] buffer_copy = new byte[length];
			System.arraycopy(buffer, 0, buffer_copy, 0, length);
			mConnection2.sendPacket(buffer_copy);

		} else {
			Log.i(TAG, "onAudioChunkRecordedForBaidu(byte[] buffer, int length) mConnection2 is null");
		}
	}


	@Override
	protected void onStop(){
		super.onStop();
		// Clears a pending start request so the daemon does not begin recording while the activity
		// is stopped.
		voice_begin = false;
	}
	
	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true consumes every long press, so no click follows it.
		return true;
	}
	
	 /**
     * load web pages
     */
    private void loadUrl() {
    	mEmptyView.setVisibility(View.GONE);
    	mWebContentView.setVisibility(View.VISIBLE);
    	
        String urlStr = mAddressEd.getText().toString();
        if (urlStr != null) {
            // New clients are installed on each load so page events drive the Go and Stop buttons
            // and the progress bar.
            mWebView.setWebChromeClient(new MyRemoteWebChromeClient());
            mWebView.setWebViewClient(new MyRemoteWebViewClient());
            if (URLUtil.isNetworkUrl(urlStr)) {
                mWebView.loadUrl(urlStr);
                //save current visited url
                mCurWebUrl = urlStr;
            } else if (urlStr.startsWith("www.")) {
                urlStr = "http://" + urlStr + "/";
                mWebView.loadUrl(urlStr);
            } else {
            	//use baidu for search
                urlStr = " http://www.baidu.com/s?wd=" + urlStr;
                mWebView.loadUrl(urlStr);
            }
            mAddressEd.setText(urlStr);
        }
    }

    /**
     * save current state
     */
    public void saveState() {
        // Always replaces the bundle; it is filled only when URL, title and icon are all known,
        // otherwise it stays empty.
        mSavedState = new Bundle();
        if (mCurWebUrl != null && mCurWebTitle != null && mCurFavorIcon != null) {
            mSavedState.putString(CURR_URL, mCurWebUrl);
            mSavedState.putString(CURR_TITLE, mCurWebTitle);
            //transform bitamp object to byte array
            ByteArrayOutputStream baos = new ByteArrayOutputStream();  
            // Stores the favicon as JPEG bytes at quality 100.
            mCurFavorIcon.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
            byte[] bitmapByte = baos.toByteArray(); 
            mSavedState.putByteArray(CURR_ICON, bitmapByte);
        }
    }
   
    private VoiceControlHandler mVoiceHandler = null;
	/**
	 * Created with the activity on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler();
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_DEVICE_CONNECT results decide what the next onResume does: OK reconnects, any
        // other result shows the connection reminder.
        switch (requestCode) {
            case REQUEST_DEVICE_CONNECT:
            	if(resultCode == RESULT_OK){
            		mIsConncectCancelled = false;
            	}else{
            		mIsConncectCancelled = true;
            	}
            	break;
            default:
                break;
        }
    }
    

	/**
	 * Swaps Go for Stop while a page loads and keeps followed links inside this WebView.
	 */
	private class MyRemoteWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mStopBtn.setEnabled(true);
            mStopBtn.setVisibility(View.VISIBLE);
            mGoBtn.setEnabled(false);
            mGoBtn.setVisibility(View.INVISIBLE);

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mGoBtn.setEnabled(true);
            mGoBtn.setVisibility(View.VISIBLE);
            mStopBtn.setEnabled(false);
            mStopBtn.setVisibility(View.INVISIBLE);

            super.onPageFinished(view, url);
        }

        /**
         * clicked the links in pages
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading here and returning true keeps the address bar and mCurWebUrl in step with
            // followed links.
            view.loadUrl(url);
            mAddressEd.setText(url);
            mCurWebUrl = url;
            return true;
        }
        
    }

    private class MyRemoteWebChromeClient extends WebChromeClient {
    	 @Override
    	 public void onProgressChanged(WebView view, int newProgress) {
    		 // Below 100 the bar shows progress and the address box goes transparent; at 100 both
    		 // return to normal.
    		 if(newProgress<100){
    			 mLoadingPb.setVisibility(View.VISIBLE);
    			 mLoadingPb.setProgress(newProgress);
    			 mAddressEd.setBackgroundResource(R.color.transparent);
            }else{
            	 mLoadingPb.setVisibility(View.INVISIBLE);
            	 mAddressEd.setBackgroundResource(R.drawable.input_normal);
            }
         }
        
        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            // Kept for saveState.
            mCurFavorIcon = icon;
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            mCurWebTitle = title; 
            super.onReceivedTitle(view, title);
        }
    }

	/**
	 * Set by onConnectionSuccessful; most phase checks read its version without a null check.
	 */
	private RemoteDevice currentRemoteDevice = null;
	/**
	 * Derived from the phase in refreshUIOnConnectionSuccessful; gates recorder setup and the exit
	 * command in consumeBack.
	 */
	private boolean mIsVoiceControlAvailable = false;
    @Override
	public void onConnectionSuccessful(ICommandSender sender) {
          super.onConnectionSuccessful(sender);
          // Nothing is updated once the activity is finishing.
          if(isFinishing()){
        		Log.e(TAG, "------------------------------------onConnectionSuccessful when activity finishing.");
        		return;
        	}

        	Log.e(TAG, "------------------------------------onConnectionSuccessful 2.");
        	// A null target leaves the UI as it is.
        	currentRemoteDevice = this.getConnectionManager().getTarget();
        	if(currentRemoteDevice != null){
        		currentRemoteDevice.description();
        		refreshUIOnConnectionSuccessful();
        	}else{
        		Log.i(TAG, "current device is null");
        	}
	}
    
    /**
     * Kept across reconnects, so refreshUIOnConnectionSuccessful rebuilds the tab that was
     * showing.
     */
    private int mCategory = CATEGORY_SELECT;
    private  static final int CATEGORY_SELECT = 0;
    private static final int CATEGORY_RC = 1;
    private static final int CATEGORY_VOICE = 2;
    /**
     * Forces the first setCategory to build a fragment even though mCategory already equals the
     * requested tab.
     */
    private boolean mIsFirstTime = true;
    /**
     * Switching tabs first undoes the old tab, then draws all tabs unselected, highlights the
     * chosen one and puts a new fragment configured with the phase into R.id.content.
     */
    private void setCategory(int category){
    	// Re-selecting the current tab does nothing once a fragment is shown, except on the very
    	// first call.
    	if(category == mCategory){
    		if(getSupportFragmentManager().findFragmentById(R.id.content) != null
    				&& !mIsFirstTime){
    			
    			return;
    		}
    		
    	}else{
    		// Leaving the remote tab on page 2 hides the sensor touchpad for the listed phases;
    		// leaving the voice tab sends exit and cancels recording on a worker thread.
    		if(mCategory == CATEGORY_RC && mCurrentPage == 2){
    			switch (getCurrentVersion(this.currentRemoteDevice.getVersion()))
    			{
    			case XMIC_PHASE_1_6940:
    			case XMIC_PHASE_3:
    			case XMIC_PHASE_3_9340:
    			case XMIC_PHASE_3_6000:
    			case XMIC_PHASE_3_5840:
    			case XMIC_PHASE_2K16_v620:
    				hideTouchPad();
    				break;
    			default:
    				break;	
    			}
    		}else if (mCategory == CATEGORY_VOICE && mConnection != null) {
				Thread sendPacketThread = new Thread(new Runnable() {
					public void run() {
						mConnection.sendPacket(ClientEncoder.encodeKeyCommand("exit"));
						cancelRecording();
					}
				});
				sendPacketThread.start();
			}
    		// Any open ambilight panel is closed when the tab changes.
    		if(null != mAmbilightView && mAmbilightView.getVisibility() == View.VISIBLE){
    			mAmbilightView.setVisibility(View.INVISIBLE);
    			ImageButton help = (ImageButton)findViewById(R.id.title_info);
    			help.setVisibility(View.VISIBLE);
    			RelativeLayout content = (RelativeLayout) findViewById(R.id.content);
    			content.setVisibility(View.VISIBLE);
    			mTitle.setText(R.string.philipSmartControl);
    		}
    	}
    	
    	
    	
    	mSelectBtn.setBackgroundResource(R.drawable.premiun_nor);
		mSelectTxt.setTextColor(this.getResources().getColor(R.color.main_text_color));
		mRcBtn.setBackgroundResource(R.drawable.smartcontrol_nor);
		mRcTxt.setTextColor(this.getResources().getColor(R.color.main_text_color));
		mVoiceBtn.setBackgroundResource(R.drawable.voicecontrol_nor);
		mVoiceTxt.setTextColor(this.getResources().getColor(R.color.main_text_color));
    	
		Fragment fragment = null;
		// currentRemoteDevice must be set here, since its version is read directly.
		XMIC_TV_PHASE phase = getCurrentVersion(this.currentRemoteDevice.getVersion());
    	switch (category) {
		case CATEGORY_SELECT:
			mSelectBtn.setBackgroundResource(R.drawable.premiun_sel);
			mSelectTxt.setTextColor(this.getResources().getColor(R.color.select_text_color));
			SelectFragment f = new SelectFragment();
			f.setPhase(phase);
			fragment = f;
			mPageViewIndex.setVisibility(View.INVISIBLE);
			break;
		case CATEGORY_RC:
			mRcBtn.setBackgroundResource(R.drawable.smartcontrol_sel);
			mRcTxt.setTextColor(this.getResources().getColor(R.color.select_text_color));
			RemoteControlFragment rcf =new RemoteControlFragment();
			rcf.setPhase(phase);
			fragment = rcf;
			mPageViewIndex.setVisibility(View.VISIBLE);
			break;
			
		case CATEGORY_VOICE:
			
			mVoiceBtn.setBackgroundResource(R.drawable.voicecontrol_sel);
			mVoiceTxt.setTextColor(this.getResources().getColor(R.color.select_text_color));
			mPageViewIndex.setVisibility(View.INVISIBLE);
			VoiceFragment vf =new VoiceFragment();
			 vf.setPhase(phase);
			 vf.setVoiceSupport(this.mIsVoiceControlAvailable);
			fragment = vf;
			 // Recorder, log storage and the handler the daemon signals are set up only for
			 // devices with voice support.
			 if(this.mIsVoiceControlAvailable){
				 setupAudioRecorder();
		         AudioLogFile.setStoragePath(this);//init logfile
		         mVoiceHandler = new VoiceControlHandler();
			 }
			break;
		default:
			break;
		}
    	mCategory = category;

  
        FragmentManager mgr = getSupportFragmentManager();
        FragmentTransaction transaction = mgr.beginTransaction();
        
        // A new fragment is built on every call, so when one is present the replace always
        // happens.
        if(mgr.findFragmentById(R.id.content) == null){
        	transaction.add(R.id.content, fragment);
        }else{
        	if(mgr.findFragmentById(R.id.content)!= fragment)
        	   transaction.replace(R.id.content, fragment);
        }
        
		// commitAllowingStateLoss does not throw if the activity state was already saved; the
		// change is then lost if that saved state is restored.
		transaction.commitAllowingStateLoss();
		
		if(mIsFirstTime){
			mIsFirstTime = false;
		}
        
    }
    
    private void refreshUIOnConnectionSuccessful(){
    	if(currentRemoteDevice != null){
    		// Works out voice support, opens the voice connections to the device's host, and
    		// rebuilds the current tab now that the phase is known.
    		this.mIsVoiceControlAvailable = isVoiceControlAvailable(currentRemoteDevice.getVersion());
    		
    		if (TEST_FEATURE_DISABLE_DISCOVERY_STEP)
    		{
    			TEST_HOST = currentRemoteDevice.getAddress().getHostAddress();
    			if(TEST_HOST != null){
    				onServiceReady(true, TEST_HOST, 4321);
    			}
    		}
    		currentRemoteDevice.description();
    		Log.i("phasetest", "current version is:"+getCurrentVersion(currentRemoteDevice.getVersion())+" ,mCategory:"+mCategory);
    		setCategory(mCategory);
    	}
    }

	private Dialog mConnectRemindDalog = null;
	/**
	 * Builds the reminder shown after a cancelled device connection. Both buttons clear
	 * mIsConncectCancelled; Cancel then finishes the activity and Continue starts connecting
	 * again.
	 */
	private Dialog createConnectionReminder() {

		ConnectionReminderDialog dialog = null;
		dialog = new ConnectionReminderDialog(EbonyUIActivity.this,
				R.style.ReminderDialog);
		View view = LayoutInflater.from(EbonyUIActivity.this).inflate(
				R.layout.ebony_connection_cancel, null);
		Button btnCancel = (Button) view.findViewById(R.id.connectCancel_back);
		Button btnContinue = (Button) view
				.findViewById(R.id.connectCancel_continute);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mIsConncectCancelled = false;
				dimissReminderDialog();
				finish();
			}
		});

		btnContinue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mIsConncectCancelled = false;
				dimissReminderDialog();
				initconnect();
			}
		});

		dialog.setContentView(view);
		constType.multiScreenSupport(view);
		Window dialogWindow = dialog.getWindow();
	
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();	       
	    lp.width = constType.getXValue(920); 
	    lp.height = constType.getXValue(560);   
		dialogWindow.setAttributes(lp);
		
		return dialog;
	}
	
	private void dimissReminderDialog(){
		  // Does nothing when no reminder is stored, and clears the field so a second call is a
		  // no-op.
		  if(mConnectRemindDalog != null){
			  mConnectRemindDalog.dismiss();
			  mConnectRemindDalog = null;
		  }
	}
	
	private class ConnectionReminderDialog extends Dialog
	{
		/**
		 * Kept so onBackPressed can reach initconnect on the owning activity.
		 */
		Context ctx;

		public ConnectionReminderDialog(Context context, int theme)
		{
			super(context, theme);
			ctx = context;
		}

		// leaving the reminder with back reconnects
		@Override
		public void onBackPressed()
		{
			super.onBackPressed();
			if (ctx instanceof BaseActivity) {
				((BaseActivity) ctx).initconnect();
			}
		}
	}
	
	/**
	 * Turns daemon signals into voice fragment state: MSG_SPEAK sets it true, MSG_LOAD false. It
	 * binds to the looper of the thread that constructs it in setCategory.
	 */
	private final class VoiceControlHandler extends Handler
	{
		final static int MSG_LOAD = 0;
		final static int MSG_SPEAK = 1;
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case MSG_LOAD:
				setVoiceState(false);
				break;
			case MSG_SPEAK:
				setVoiceState(true);
			default:
				break;
			}

		}
	}
	
	/**
	 * Only acts when the voice fragment is the one shown.
	 */
	private void setVoiceState(boolean state){
		FragmentManager mgr = getSupportFragmentManager();
		Fragment f = mgr.findFragmentById(R.id.content);
		if(f!= null &&f instanceof VoiceFragment)
			((VoiceFragment) f).setVoiceState(state);
	}
	
	private void stopVoiceDaemon(){
		// Only clears the flag and the reference; the running thread is not interrupted and ends
		// after its current one-second sleep.
		this.threadflag_voice = false;
		if(mVoiceDaemon != null){
			mVoiceDaemon = null;
		}
	}

	/**
	 * Polls once a second: reconnects either voice connection that voiceisconnect reports as down,
	 * and when voice_begin is set signals the voice fragment and starts recording. A running
	 * daemon is stopped first so only one keeps polling.
	 */
	private void startVoiceDaemon() {
		if (mVoiceDaemon != null) {
			stopVoiceDaemon();
		}
		mVoiceDaemon = new Thread(new Runnable() {
			@Override
			public void run() {
				// A daemon that a quick pause and resume has replaced ends here.
				while (threadflag_voice && mVoiceDaemon == Thread.currentThread()) {

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {

						Log.e(TAG, e.getMessage());
					}

					if (mConnection != null) {
						if (!mConnection.voiceisconnect()) {
							mConnection.open();
						}
					}
					if (mConnection2 != null) {
						if (!mConnection2.voiceisconnect()) {
							Log.d(TAG, "mConnection2 disconnect!");
							mConnection2.open();
						}

					}

					// The flag is cleared after scheduleRecording, so each start request begins
					// one recording.
					if (voice_begin) {
						if (mVoiceHandler != null) {
							Message msg = new Message();
							msg.what = VoiceControlHandler.MSG_SPEAK;
							mVoiceHandler.sendMessage(msg);
						}
                       
						scheduleRecording();
						voice_begin = false;

					}

				}

			}
		});
		// The flag is raised after the old daemon's reference was dropped, so an old thread still
		// ends by the identity check.
		threadflag_voice = true;
		mVoiceDaemon.start();
	}
	
	private BroadcastReceiver mServerDataReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			  if(intent.getAction().equals("com.xmic.remote.onflingresult")){
				  // The result extra must be present, since equals is called on it.
				  String sucOrFail = intent.getStringExtra("com.xmic.remote.result");
				  // On push success the animation stops, the browser bar hides and the touchpad
				  // returns in URL mode; a failure changes nothing.
				  if(sucOrFail.equals("com.xmic.remote.onflingresult.suc")){
					  animPush.stop();
					  mPushLl.setVisibility(View.GONE);
					  mBrowerView.setVisibility(View.INVISIBLE);
					  showTouchpad(touchpad_type.TOUCH_URL);
				  }else if(sucOrFail.equals("com.xmic.remote.onflingresult.fail")){
					  
				  }
			  }else if(intent.getAction().equals("com.xmic.remote.pulledurl")){
				  String url = intent.getStringExtra("com.xmic.remote.pulledurl.key");
				  // A pulled URL leaves touchpad mode and loads the page in the embedded browser.
				  if(url!=null){
					  hideTouchPad();
					  mBrowerView.setVisibility(View.VISIBLE);
					  mPushLl.setVisibility(View.GONE);
					  mAddressEd.setText(url);
					  loadUrl();
				  }
			  }else if(intent.getAction().equals("com.xmic.remote.sensorenable")){
				  // The gyro progress bar always hides; success shows the gyro and lock icons,
				  // failure hides the gyro icon and shows a toast.
				  String sucOrFail = intent.getStringExtra("com.xmic.remote.sensorenable.key");
				  ProgressBar pb = (ProgressBar) EbonyUIActivity.this.findViewById(R.id.progress_gyro);
				  if(null != pb){
					  pb.setVisibility(ProgressBar.INVISIBLE);
				  }
				  ImageView imgGyro = (ImageView) EbonyUIActivity.this.findViewById(R.id.img_gyro);
				  ImageView  imgLock = (ImageView) EbonyUIActivity.this.findViewById(R.id.img_gsensor_lock);
				  if(sucOrFail.equals("com.xmic.remote.sensorenable.suc")){
					  if(null != imgGyro){
						  imgGyro.setVisibility(ImageView.VISIBLE);
					  }
					  if(null != imgLock){
						  imgLock.setVisibility(ImageView.VISIBLE);
					  }
					  
				  }else if(sucOrFail.equals("com.xmic.remote.sensorenable.fail")){
					  if(null != imgGyro){
						  imgGyro.setVisibility(ImageView.INVISIBLE);
					  }
					  Toast.makeText(EbonyUIActivity.this, R.string.gyro_connect_fail, Toast.LENGTH_LONG).show();
				  }
			  }else if(intent.getAction().equals("State")){
				  boolean ambi_state = intent.getBooleanExtra("State", false);
					Message msg = new Message();
					msg.what = AMBILIGHT_STATE;
					if(ambi_state){
						msg.arg1 = AMBILIGHT_STATE_ON;
					}else{
						msg.arg1 = AMBILIGHT_STATE_OFF;
					}
					// Calls the callback directly, synchronously on this thread rather than
					// through a message queue.
					mServerDataHandler.handleMessage(msg);
			  }else if(intent.getAction().equals("Brightness")){
				  
				  int ambi_value = intent.getIntExtra("Brightness", 0);
				  // A negative brightness counts as ambilight off: only the flag and the pending
				  // dialog are reset, and the panel is left as it is.
				  if(ambi_value < 0){
					  mAmbiState = false;
					  dismissPendingDialog();
				  }else{
					    Message msg = new Message();
						msg.what = AMBILIGHT_BRIGHTNESS;
						msg.arg1 = ambi_value;
						mServerDataHandler.handleMessage(msg);
				  }
				  
				  
			  }
			  else if(intent.getAction().equals("com.xmic.remote.sensor.regis")){
				     int sensorType = intent.getIntExtra("com.xmic.remote.sensorregi.type", -1);
				     int sensorRate = intent.getIntExtra("com.xmic.remote.sensorregi.rate", -1);
				     // The TV chooses the sensor type and rate; -1 is used for either extra when
				     // it is missing.
				     mSensorManager.registerListener(EbonyUIActivity.this,mSensorManager.getDefaultSensor(sensorType), sensorRate);
			  }else if(intent.getAction().equals("com.xmic.remote.sensor.unregis")){
				  mSensorManager.unregisterListener(EbonyUIActivity.this);
			  }
		}
		
	};
	
	/**
	 * Called directly from the receiver. Both state messages show the panel with brightness 0 and
	 * the matching on or off look; a brightness message shows it at the new level only while
	 * mAmbiState is true.
	 */
	private Handler.Callback mServerDataHandler = new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			 switch(msg.what){
			 case AMBILIGHT_STATE :
				if (msg.arg1 == AMBILIGHT_STATE_OFF) {
					mAmbiState = false;
					if (getAmbilightView(false, 0) != null) {
						mAmbilightView.setVisibility(View.VISIBLE);
						ImageButton help = (ImageButton) findViewById(R.id.title_info);
						help.setVisibility(View.INVISIBLE);
						RelativeLayout content = (RelativeLayout) findViewById(R.id.content);
						content.setVisibility(View.INVISIBLE);
						mTitle.setText(R.string.ambilight);
					}
				} else if (msg.arg1 == AMBILIGHT_STATE_ON) {
					mAmbiState = true;
					if (getAmbilightView(true, 0) != null) {
						mAmbilightView.setVisibility(View.VISIBLE);
						ImageButton help = (ImageButton) findViewById(R.id.title_info);
						help.setVisibility(View.INVISIBLE);
						RelativeLayout content = (RelativeLayout) findViewById(R.id.content);
						content.setVisibility(View.INVISIBLE);
						mTitle.setText(R.string.ambilight);
					}
				}
				 break;
			 case AMBILIGHT_BRIGHTNESS :
				
				 if(msg.arg1 >=0){
					if(mAmbiState){
						if (getAmbilightView(true, msg.arg1) != null) {
							mAmbilightView.setVisibility(View.VISIBLE);
							ImageButton help = (ImageButton) findViewById(R.id.title_info);
							help.setVisibility(View.INVISIBLE);
							RelativeLayout content = (RelativeLayout) findViewById(R.id.content);
							content.setVisibility(View.INVISIBLE);
							mTitle.setText(R.string.ambilight);
						}
					}else{
						// Returning false here skips dismissPendingDialog, so a brightness that
						// arrives while ambilight is off leaves the pending dialog up.
						return false;
					}
				 }
					
					 break;
				
			 }
			
			 dismissPendingDialog();
			return true;
		}
	};
	private void startAmbilight() {
		// Sends the commands that open ambilight and waits under a pending dialog for the TV's
		// reply broadcasts.
		this.getCommands().ambilightSwitcher(1, 0);
		this.getCommands().ambilightSwitcher(3, 0);
		String pendingTitle = getResources().getString(
				R.string.connecting_message);
		showPendingDialog(pendingTitle);
	}
	
	/**
	 * A null version gives false; otherwise only the listed phases report voice support, and
	 * unmatched versions fall back to AOC_PHASE_2K16_510, which has none.
	 */
	private boolean isVoiceControlAvailable(String version){
		boolean hasVoiceControlInterface = false;
		if(version != null){
			switch(getCurrentVersion(version))
			{
		    case XMIC_PHASE_2_X730:
			case XMIC_PHASE_2_653X:
		    case XMIC_PHASE_3:
		    case XMIC_PHASE_3_9340:
		    case XMIC_PHASE_2K15_9950:
		    	hasVoiceControlInterface = true;
		    	break;
			default:
				
				break;
			}
		}
		
		return hasVoiceControlInterface;
		
	}
	
	// every known phase supports input control
	private boolean isInputControlAvailable(String version){
		boolean hasInputCntrolInterface = false;
		if(version != null){
			hasInputCntrolInterface = true;
		}
		return hasInputCntrolInterface;
		
	}
	
	/**
	 * Only 2K15_9950 devices use the byte-chunk recorder path; falling into default afterwards
	 * changes nothing.
	 */
	private boolean isBaiduVoiceEngine(String version){
		boolean isBaiduVoice = false;
		if(version != null){
			switch(getCurrentVersion(version))
			{
		    case XMIC_PHASE_2K15_9950:
		    	isBaiduVoice =true;
			default:
				
				break;
			}
		}
		
		return isBaiduVoice;
	}
	

    /**
     * Cleared by stopVoiceDaemon and raised by startVoiceDaemon; the daemon also has to be the
     * current mVoiceDaemon to keep running.
     */
    private boolean threadflag_voice = true;
    /**
     * Start request raised by onstartRecordingCommandReceived and consumed by the daemon; cleared
     * on cancel, connection error and onStop.
     */
    private boolean voice_begin = false;
	
	private boolean mIsConncectCancelled = false;
	/**
	 * Volatile so the daemon thread sees a replacement or clearing promptly in its identity check.
	 */
	private volatile Thread mVoiceDaemon = null;
	private TextView mTitle;
	
	/**
	 * Device families derived from the TV version string; feature switches throughout the activity
	 * key on these values.
	 */
	public enum XMIC_TV_PHASE
	{
		XMIC_UNKNOWN,
		XMIC_PHASE_1,
		XMIC_PHASE_1_6940,
		XMIC_PHASE_2_X730,
		XMIC_PHASE_2_653X,
		XMIC_PHASE_3,
		XMIC_PHASE_3_9340,
		XMIC_PHASE_3_6000,
		XMIC_PHASE_3_5840,
		XMIC_PHASE_3_PDL,
		XMIC_PHASE_3_6640,
		XMIC_PHASE_3_6540,
		XMIC_PHASE_3_PDL660,
		XMIC_PHASE_2K15_6850,
		XMIC_PHASE_1_6550,
		XMIC_PHASE_2K15_6650,
		XMIC_PHASE_2K15_9950,
		XMIC_PHASE_2K15_6560,
		XMIC_PHASE_2K15_6701,
		XMIC_PHASE_2K15_5701,
		XMIC_PHASE_2K16_6401,
		XMIC_PHASE_2K16_53X1,
		XMIC_PHASE_2K16_6701hk,
		XMIC_PHASE_2K16_6721,
		XMIC_PHASE_2K16_v620,
		AOC_PHASE_2K16_510,
		AOC_PHASE_2K17_310
	}

	private XMIC_TV_PHASE getCurrentVersion(String tvVersion)
	{
		// Tests the version against each device list in this fixed order and returns the first
		// match, so a version in two lists gets the earlier family. A null or unmatched version
		// yields AOC_PHASE_2K16_510, so XMIC_UNKNOWN is never returned here.
		if (tvVersion != null)
		{	
			if ( isBelongTo(phase_1_devices, tvVersion) )
			{
				return XMIC_TV_PHASE.XMIC_PHASE_1;
			}
			else if ( isBelongTo(phase_1_6940, tvVersion) )
			{
				return XMIC_TV_PHASE.XMIC_PHASE_1_6940;
			}
			else if ( isBelongTo(phase_2_X730, tvVersion) )
			{
				return XMIC_TV_PHASE.XMIC_PHASE_2_X730;
			}
			else if ( isBelongTo(phase_2_653X, tvVersion) )
			{
				return XMIC_TV_PHASE.XMIC_PHASE_2_653X;
			}
			else if ( isBelongTo(phase_3_devices, tvVersion) )
			{
				return XMIC_TV_PHASE.XMIC_PHASE_3;
			}
			else if ( isBelongTo(phase_3_devices_9340, tvVersion) )
			{
				return XMIC_TV_PHASE.XMIC_PHASE_3_9340;
			}
			else if ( isBelongTo(phase_3_devices_6000, tvVersion) )
			{
				return XMIC_TV_PHASE.XMIC_PHASE_3_6000;
			}
			else if ( isBelongTo(phase_3_devices_5840, tvVersion) )
			{
				return XMIC_TV_PHASE.XMIC_PHASE_3_5840;
			}
			else if ( isBelongTo(phase_3_devices_PDL, tvVersion) )
			{
				return XMIC_TV_PHASE.XMIC_PHASE_3_PDL;
			}
			else if ( isBelongTo(phase_3_devices_6640, tvVersion) )
			{
				return XMIC_TV_PHASE.XMIC_PHASE_3_6640;
			}
			else if ( isBelongTo(phase_3_devices_6540, tvVersion) )
			{
				return XMIC_TV_PHASE.XMIC_PHASE_3_6540;
			}
			else if ( isBelongTo(phase_3_devices_PDL660, tvVersion) )
			{
				return XMIC_TV_PHASE.XMIC_PHASE_3_PDL660;
			}
			else if ( isBelongTo(phase_2k15_devices_6850, tvVersion) )
			{
				return XMIC_TV_PHASE.XMIC_PHASE_2K15_6850;
			}
			else if ( isBelongTo(phase_1_devices_PDL6550, tvVersion) )
			{
				return XMIC_TV_PHASE.XMIC_PHASE_1_6550;
			}
			else if ( isBelongTo(phase_2k15_devices_6650, tvVersion) )
			{
				return XMIC_TV_PHASE.XMIC_PHASE_2K15_6650;
			}
			else if ( isBelongTo(phase_2k15_devices_9950, tvVersion) )
			{
				return XMIC_TV_PHASE.XMIC_PHASE_2K15_9950;
			}
			else if ( isBelongTo(phase_2k15_devices_6560, tvVersion) )
			{
				return XMIC_TV_PHASE.XMIC_PHASE_2K15_6560;
			}
			else if ( isBelongTo(phase_2k15_devices_5701, tvVersion) )
			{
				return XMIC_TV_PHASE.XMIC_PHASE_2K15_5701;
			}
			else if ( isBelongTo(phase_2k16_devices_6401, tvVersion) )
			{
				return XMIC_TV_PHASE.XMIC_PHASE_2K16_6401;
			}
			else if ( isBelongTo(phase_2k16_devices_53X1, tvVersion) )
			{
				return XMIC_TV_PHASE.XMIC_PHASE_2K16_53X1;
			}
			else if ( isBelongTo(phase_2k15_devices_6701, tvVersion) )
			{
				return XMIC_TV_PHASE.XMIC_PHASE_2K15_6701;
			}
			else if ( isBelongTo(phase_2k16_devices_6701hk, tvVersion) )
			{
				return XMIC_TV_PHASE.XMIC_PHASE_2K16_6701hk;
			}
			else if ( isBelongTo(phase_2k16_devices_6721, tvVersion) )
			{
				return XMIC_TV_PHASE.XMIC_PHASE_2K16_6721;
			}
			else if ( isBelongTo(phase_2k16_devices_620, tvVersion) )
			{
				return XMIC_TV_PHASE.XMIC_PHASE_2K16_v620;
			}
			else if ( isBelongTo(phase_2k16_devices_510, tvVersion) )
			{
				return XMIC_TV_PHASE.AOC_PHASE_2K16_510;
			}
			else if ( isBelongTo(phase_2k16_devices_310, tvVersion) )
			{
				return XMIC_TV_PHASE.AOC_PHASE_2K17_310;
			}
					
		}

		return XMIC_TV_PHASE.AOC_PHASE_2K16_510;
	}
	private LinearLayout mPushLl;
	private AnimationDrawable animPush;
	private Button mSelectBtn;
	private TextView mSelectTxt;
	private Button mRcBtn;
	private TextView mRcTxt;
	private Button mVoiceBtn;
	private TextView mVoiceTxt;

	
	private void sendSensorList(){
		// Announces each filtered sensor with its delay, name, power, range, resolution and type;
		// the vendor field is prefixed with position and count, so the first of three sensors
		// sends "0;3;" followed by its vendor.
		int sensorNum = allSensors.size();
		for(int i = 0; i < sensorNum;i++){
			        Sensor sensor = allSensors.get(i);  
					String vendorInfo = new StringBuilder(String.valueOf(i)).append(";").append(sensorNum).append(";").append(sensor.getVendor()).toString();
					getCommands().sendSensorList(sensor.getMinDelay(), sensor.getName(), sensor.getPower(), sensor.getMaximumRange(),sensor.getResolution(), sensor.getType(), vendorInfo, 5);
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	private SensorManager mSensorManager;
	private List<Sensor> allSensors;
	private List<Sensor> allSensorsFilt;
	private void filtGoogleVirSensor(){
		// Keeps sensors whose vendor does not end with GOOGLE_VIR_SENSOR and points allSensors at
		// that list; it must run only once, since a second run would append to the list it reads.
		int sensorNum = allSensors.size();
		for(int i = 0; i < sensorNum;i++){
	        if(!allSensors.get(i).getVendor().endsWith(GOOGLE_VIR_SENSOR)){
	        	allSensorsFilt.add(allSensors.get(i));
	        }
		}
		
		allSensors = allSensorsFilt;
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		   // Vector sensors are rotated to the screen by sendDataAccordDevOri, the orientation
		   // sensor's azimuth is shifted by the rotation, scalar sensors send only values[0], and
		   // the rotation vector is sent unchanged.
		   Log.d(TAG, "=====onSensorChanged=====");
		   float[] values=event.values;  
		   int sensorType = event.sensor.getType();
		   int sensorAccuracy = event.accuracy;
		   // The cast keeps only the low 32 bits of the nanosecond timestamp.
		   int sensorTs = (int) (event.timestamp);
		   switch(sensorType){
		   case Sensor.TYPE_ACCELEROMETER:
			   sendDataAccordDevOri(sensorType, sensorAccuracy, sensorTs, values[0], values[1], values[2], 0);
			   break;
		   case Sensor.TYPE_GYROSCOPE:
			   sendDataAccordDevOri(sensorType, sensorAccuracy, sensorTs, values[0], values[1], values[2], 0);
			   break;
		   case Sensor.TYPE_ORIENTATION:
			   switch(mOrientation){
				case PORTRAIT:
					getCommands().sendSensor(sensorType, sensorAccuracy, sensorTs, values[0], values[1], values[2], 0);
					break;
				case LANDSCAPE:
					// Azimuth shifts are not wrapped: in landscape 300 becomes 30 but 100 becomes
					// -170.
					getCommands().sendSensor(sensorType, sensorAccuracy, sensorTs, values[0]-270, values[1], values[2], 0);
					break;
				case REVERSE_PORTRAIT:
					getCommands().sendSensor(sensorType, sensorAccuracy, sensorTs, values[0]-180, values[1], values[2], 0);
					break;
				case REVERSE_LANDSCAPE:
					getCommands().sendSensor(sensorType, sensorAccuracy, sensorTs, values[0]-90, values[1], values[2], 0);
					break;
			   }
			   break;
		   case Sensor.TYPE_MAGNETIC_FIELD:
			   sendDataAccordDevOri(sensorType, sensorAccuracy, sensorTs, values[0], values[1], values[2], 0);
			   break;
		   case Sensor.TYPE_PROXIMITY:
			   getCommands().sendSensor(sensorType, sensorAccuracy, sensorTs, values[0], 0, 0, 0);
			   break;
		   case Sensor.TYPE_LIGHT:
			   getCommands().sendSensor(sensorType, sensorAccuracy, sensorTs, values[0], 0, 0, 0);
			   break;
		   case Sensor.TYPE_PRESSURE:
			   getCommands().sendSensor(sensorType, sensorAccuracy, sensorTs, values[0], 0, 0, 0);
			   break;
		   case Sensor.TYPE_TEMPERATURE:
			   getCommands().sendSensor(sensorType, sensorAccuracy, sensorTs, values[0], 0, 0, 0);
			   break;
		   case Sensor.TYPE_GRAVITY:
			   sendDataAccordDevOri(sensorType, sensorAccuracy, sensorTs, values[0], values[1], values[2], 0);
			   break;
		   case Sensor.TYPE_LINEAR_ACCELERATION:
			   sendDataAccordDevOri(sensorType, sensorAccuracy, sensorTs, values[0], values[1], values[2], 0);
			   break;
		   case Sensor.TYPE_ROTATION_VECTOR:
			   getCommands().sendSensor(sensorType, sensorAccuracy, sensorTs, values[0], values[1], values[2], 0);
			   break;
		   }
	}

	private void sendDataAccordDevOri(int sensorType, int sensorAccuracy,int sensorTimestamp,float values0, float values1, float values2, float values3){
		// Rotates x and y so the axes follow the screen: landscape sends (-y, x), reverse portrait
		// (-x, -y), reverse landscape (y, -x), with z and the fourth value unchanged. For example
		// (1, 2, 9.8) in landscape becomes (-2, 1, 9.8).
		switch(mOrientation){
		case PORTRAIT:
			getCommands().sendSensor(sensorType, sensorAccuracy, sensorTimestamp, values0, values1, values2, values3);
			break;
		case LANDSCAPE:
			getCommands().sendSensor(sensorType, sensorAccuracy, sensorTimestamp, 0-values1, values0, values2, values3);
			break;
		case REVERSE_PORTRAIT:
			getCommands().sendSensor(sensorType, sensorAccuracy, sensorTimestamp, 0-values0, 0-values1,values2, values3);
			break;
		case REVERSE_LANDSCAPE:
			getCommands().sendSensor(sensorType, sensorAccuracy, sensorTimestamp, values1, 0-values0, values2, values3);
			break;
	   }
	}
	private void updateTouchPadSize(int width,int height){
		// A positive measured size replaces the cache. A zero size, as before layout, keeps the
		// cached size but swaps it to match mOrientation, so a cached 1080 by 1920 in landscape
		// becomes 1920 by 1080; with nothing cached both stay -1.
		if(width > 0 && height>0){
			mScreenWidth = width;
			mScreenHeight = height;
		}
		else if(mScreenWidth>0 && mScreenHeight>0){
			switch(this.mOrientation){
			case LANDSCAPE:
				
			case REVERSE_LANDSCAPE:
				if(mScreenWidth < mScreenHeight){
					int temp = mScreenHeight;
					mScreenHeight = mScreenWidth;
					mScreenWidth = temp;
				}
				break;
			case PORTRAIT:
				
			case REVERSE_PORTRAIT:
				if(mScreenWidth > mScreenHeight){
					int temp = mScreenHeight;
					mScreenHeight = mScreenWidth;
					mScreenWidth = temp;
				}
				break;
		   }
		}
	}
	
	private ImageView mAmbiButton = null;
	private ImageviewIndex mPageViewIndex;
	private RelativeLayout mAmbilightView = null;
	private TextView mAmbiOpenHint;
	private ImageView mBrightnessView = null;
	private TextSeekBar mAmbiSeekbar = null;
	private SeekBar.OnSeekBarChangeListener mSeekBarListener = null;
	private RelativeLayout getAmbilightView(boolean state,int value) {
		// Looks up the ambilight views and attaches the seek bar listener on first use only, then
		// applies state and value and returns the panel. The seek bar range is 0 to 10.
		if (mAmbilightView == null) {
			mAmbilightView = (RelativeLayout) findViewById(R.id.ctrl_ambilight);
			mAmbiSeekbar = (TextSeekBar) findViewById(R.id.ambi_seek_bar);
			mAmbiSeekbar.setMax(10);
			mBrightnessView = (ImageView) findViewById(R.id.tv_ambi_brightness);
			mAmbiButton = (ImageView) findViewById(R.id.ambi_switch);
			mAmbiOpenHint = (TextView) findViewById(R.id.openHint);
			mBrightnessContainer = (LinearLayout) findViewById(R.id.brightnessView);
			if(mSeekBarListener == null){
				mSeekBarListener = new SeekBar.OnSeekBarChangeListener(){

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						
						// Only user drags move the brightness image here, since ambilightSwitcher
						// sets the image itself; every change, including a programmatic
						// setProgress, sends the level to the TV.
						if(null != mBrightnessView && fromUser){
							mBrightnessView.setImageLevel(progress);
						}
						getCommands().ambilightSwitcher(4, progress);
						
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						
						
					}
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Sends the final level once more when the drag ends.
						int value = seekBar.getProgress();
						if(value >=0){
						  getCommands().ambilightSwitcher(4, value);
						}
						
						
					}
					
				};
			}
			if(mAmbiSeekbar != null){
				mAmbiSeekbar.setOnSeekBarChangeListener(mSeekBarListener);
			}
		}
		ambilightSwitcher(state, value);
		return mAmbilightView;

	}

	private LinearLayout mBrightnessContainer;
	private void ambilightSwitcher(boolean status,int value) {
		// Does nothing until getAmbilightView has found the views. On with a level of 0 or more
		// shows the brightness controls at that level; otherwise the open hint shows and the image
		// resets to 0.
		if (mAmbiButton != null && mAmbiSeekbar != null && mBrightnessView != null) {
			if (status && value >= 0) {
				mBrightnessView.setImageLevel(value);
				mBrightnessContainer.setVisibility(View.VISIBLE);
				mAmbiOpenHint.setVisibility(View.INVISIBLE);
				mAmbiSeekbar.setProgress(value);
			} else {
				mBrightnessContainer.setVisibility(View.INVISIBLE);
				mAmbiOpenHint.setVisibility(View.VISIBLE);
				mBrightnessView.setImageLevel(0);
			}
		}
	}
	
	/**
	 * Root view, kept so onDestroy can unbind its drawables.
	 */
	private View mMainView = null;
	
	
	  @Override  
	  public void onConfigurationChanged(Configuration newConfig) {  
	      super.onConfigurationChanged(newConfig);  
	      // Display rotation counts quarter turns from 0 to 3, so rotation 1 gives 90 and
	      // LANDSCAPE, and rotation 3 gives 270 and REVERSE_LANDSCAPE.
	      int rotation = getWindowManager().getDefaultDisplay().getRotation();   
	      int degree = rotation * 90;
	  
	      // 翻转了多少度
	      switch (degree) {
	   
	      case 0:
    	    mOrientation = SENSOR_ORIENTATION.PORTRAIT;
	        break;
	   
	      case 90:
	        mOrientation = SENSOR_ORIENTATION.LANDSCAPE;
	         break;
	         
	      case 180:
		    mOrientation = SENSOR_ORIENTATION.REVERSE_PORTRAIT;
		    break;
		   
		  case 270:
		    mOrientation = SENSOR_ORIENTATION.REVERSE_LANDSCAPE;
		    break;
	      }
	      
	      Log.i(TAG,"                       onConfigurationChanged screen digree:"+degree);
	      //调整相关控件位置
	      multiScreenSupport();
	      
	  }
}
