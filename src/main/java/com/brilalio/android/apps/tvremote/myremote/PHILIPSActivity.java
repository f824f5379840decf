/*
 * Runs the portrait home screen of the remote app. It scales the title bar, connect button and
 * three feature rows to the screen, then sends taps to the share, remote, mirror, help, settings
 * and device-connect screens. A full-screen help overlay blocks every one of those taps except the
 * connect button until it is tapped away, and a static flag keeps it hidden for the rest of the
 * process. Wi-Fi is checked in onCreate, and if it is neither connected nor connecting a dialog
 * offers the Wi-Fi settings; on return, onActivityResult decides whether the activity finishes.
 * While resumed, the activity is the DLNA callback, so a lost renderer updates the share row's
 * device label; onPause unregisters it.
 */
package com.brilalio.android.apps.tvremote.myremote;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilalio.android.apps.tvremote.BaseActivity;
import com.brilalio.android.apps.tvremote.CoreService;
import com.brilalio.android.apps.tvremote.EbonyUIActivity;
import com.brilalio.android.apps.tvremote.LocationShared;
import com.brilalio.android.apps.tvremote.MyRemoteApplication;
import com.brilalio.android.apps.tvremote.R;
import com.brilalio.android.apps.tvremote.mirrorControl.MirrorConnectActivity;
import com.brilalio.android.apps.tvremote.protocol.ICommandSender;
import com.brilalio.android.apps.tvremote.share.DlnaDeviceInfo;
import com.brilalio.android.apps.tvremote.share.MediaFileInfoParcel;
import com.brilalio.android.apps.tvremote.share.SimplyShareActivity;
import com.brilalio.android.apps.tvremote.share.SimplyShareInterface;
import com.brilalio.android.apps.tvremote.util.Debug;

import java.util.List;

/**
 * Implements the DLNA callback so the shared interface can notify this screen. Only
 * onSelectedRenderLost does anything; the browse, server, action and position callbacks are left
 * empty.
 */
public class PHILIPSActivity
    extends BaseActivity
    implements SimplyShareInterface.DlnaCallBack
    {

    /**
     * Values for msg.what in refreshTrans, chosen from getIsConnected().
     */
    private static final int CONNECTED = 1;
    private static final int DISCONNECTED = 0;
    /**
     * Read once, when the class loads, from the running device's API level.
     */
    public static int PHONE_VER = Build.VERSION.SDK_INT;
    /**
     * Static start counter shared by every instance. onStart adds one, and onStop resets it to 0
     * once it is above 1.
     */
    static int count = 0;

    private final String TAG = "PHILIPSActivity";

    public RelativeLayout         mMainView;


    private Button                mConnectBtn;

    private RelativeLayout        mSimplyShareItem;
    private ImageView             mSimplyShareIcon;
    private TextView              mSimplyShareTxt;
    private TextView              mSimplyShareDevice;
    
    private RelativeLayout        mRemoteItem;
    private ImageView             mRemoteIcon;
    private TextView              mRemoteTxt;
    private TextView              mRemoteHint;
    
    private RelativeLayout        mMirrorItem;
    private ImageView             mMirrorIcon;
    private TextView              mMirrorTxt;
    private TextView              mMirrorHint;
    
    public static  String         mdeviceIp_test = null;
    public static  String      mdeviceIp = null;
    public static  String      mdeviceName = null;
    
    private RelativeLayout        mTitleBar;
    private TextView              mAppTitle;

    /**
     * Static, so it outlives this activity instance: once the overlay is tapped away, it stays
     * hidden for later onCreate calls in the same process. onActivityResult can set it back to
     * false.
     */
    private static boolean        mHelpDismissed = false;
	/**
	 * Built lazily by showNowifiDialog and set back to null whenever the dialog is confirmed or
	 * cancelled, so the next call builds a fresh one.
	 */
	private 	Dialog mNoWifiDialog = null; 

	/**
	 * Filled in onCreate, and again in onActivityResult for SET_WIFI, right before the Wi-Fi state
	 * is read.
	 */
	ConnectivityManager conMan = null; 
	NetworkInfo.State wifi = null; 
	
	private RelativeLayout mainHelpView = null;
	private Button mHelpBtn;
	private Button mSetBtn;
	/**
	 * A Thread can be started only once, so onResume swaps in a new one when start() throws.
	 */
	private Thread mStateThread = null;
	/**
	 * Set only when REQUEST_DEVICE_CONNECT returns RESULT_OK. The next onResume then calls initconnect,
	 * and onConnectionSuccessful clears it.
	 */
	private boolean                mDiscoveried = false;
	/**
	 * Request code for the Wi-Fi settings screen. It has the same value 1 as CONNECTED, but it is
	 * only compared with requestCode in onActivityResult.
	 */
	private static final int SET_WIFI= 1;
	/**
	 * DLNA interface obtained from the application. onResume registers this activity as its
	 * callback and onPause clears it, so the two calls must stay paired.
	 */
	private SimplyShareInterface      mInterface;


    @Override
    public void onCreate(Bundle savedInstanceState)
        {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the window feature cannot be
        // applied, so these three calls keep this order.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Screen metrics are stored in constType before constType.multiScreenSupport and the other
        // constType sizing calls below run.
        constType.displayWidth = metric.widthPixels;     // get screen width
        constType.displayHeight = metric.heightPixels;  // get screen height 
        constType.density = metric.density;  // get density
        Log.i ( TAG, "---------------------------screen display width:" + constType.displayWidth + " ,display height:" + constType.displayHeight + " ,display density:" + metric.density + " ,display densityDpi:" + metric.densityDpi);
        
        //Init main views
        mMainView = (RelativeLayout) findViewById(R.id.mainView);
        mTitleBar = (RelativeLayout) findViewById(R.id.titleBar);
        mAppTitle = (TextView) findViewById(R.id.ebonyTxt);
        mConnectBtn = (Button) findViewById(R.id.connectBtn);
        mSimplyShareItem = (RelativeLayout) findViewById(R.id.simplyShareItem);
        mSimplyShareIcon = (ImageView) findViewById(R.id.simplyShareIcon);
        mSimplyShareTxt = (TextView) findViewById(R.id.simplyShareTxt);
        mSimplyShareDevice = (TextView) findViewById(R.id.simplyShareDevice);
        mRemoteItem = (RelativeLayout) findViewById(R.id.remoteItem);
        mRemoteIcon = (ImageView) findViewById(R.id.remoteIcon);
        mRemoteTxt = (TextView) findViewById(R.id.remoteTxt);
        mRemoteHint = (TextView) findViewById(R.id.remoteDevice);
        mMirrorItem = (RelativeLayout) findViewById(R.id.mirrorItem);
        mMirrorIcon = (ImageView) findViewById(R.id.mirrorIcon);
        mMirrorTxt = (TextView) findViewById(R.id.mirrorTxt);
        mMirrorHint = (TextView) findViewById(R.id.mirrorDevice);
        
        mHelpBtn = (Button) findViewById(R.id.helpBtn);
        mSetBtn = (Button) findViewById(R.id.setBtn);
        
        conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 


        mainHelpView = (RelativeLayout) findViewById(R.id.main_help_view);
        constType.multiScreenSupport(mainHelpView);
        // Only created here; it is started in onResume, so the first resume uses this instance.
        mStateThread = new Thread(refreshTrans);
    
        LocationShared.setActivity(this);

        //show the help view until it has been dismissed once
        if(!mHelpDismissed){
            mainHelpView.bringToFront();
            mainHelpView.setVisibility(View.VISIBLE);
        }
        else{
            mainHelpView.setVisibility(View.GONE);
        }
        // A tap anywhere on the overlay hides it and sets the static flag, so it does not come
        // back while the process lives.
        mainHelpView.setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {
                mHelpDismissed = true;
                mainHelpView.setVisibility(View.GONE);
            }
        });
        
        mHelpBtn.setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {
            	// Help, settings, share, remote and mirror all check that the overlay is GONE, so
            	// their taps do nothing while the help overlay is showing.
            	if(mainHelpView.getVisibility()==View.GONE){
            		Intent intent = new Intent(PHILIPSActivity.this,InfoActivity.class);   
                    startActivity(intent);
            	}
            }
        });
        mSetBtn.setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {
            	if(mainHelpView.getVisibility()==View.GONE){
	            	final Intent intent = new Intent();
	                intent.setClass(PHILIPSActivity.this, MainSetupActivity.class);
	                startActivity(intent);
            	}
            }
        });
        
        mSimplyShareItem.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v)
                {
                Log.w(TAG, "SimplyShare button clicked!");
                // Checks the active network of any type, so mobile data also passes here. The
                // onCreate check looks only at Wi-Fi.
                ConnectivityManager mConnMgr =  (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo aActiveInfo = mConnMgr.getActiveNetworkInfo();
                if ( aActiveInfo != null && (
                	aActiveInfo.getState() == NetworkInfo.State.CONNECTED
                	|| aActiveInfo.getState() == NetworkInfo.State.CONNECTING   
                   ))
                	{
                	if(mainHelpView.getVisibility()==View.GONE){
	                	final Intent intent = new Intent();
	                    intent.setClass(PHILIPSActivity.this, SimplyShareActivity.class);
	                    startActivity(intent);
                	}
                	}
                else
                	{
                	// Reached when there is no active network, or when its state is anything other
                	// than CONNECTED or CONNECTING; the screen is then not opened.
                	Toast.makeText(getBaseContext(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                	}
                }

        });
        
        mRemoteItem.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v)
                {
            	// Opens the remote only when the overlay is hidden and Debug.keystate is true;
            	// otherwise the tap is ignored.
            	if(mainHelpView.getVisibility()==View.GONE&&Debug.keystate){
    	        	final Intent intent = new Intent();
    	            intent.setClass(PHILIPSActivity.this, EbonyUIActivity.class);
    	            startActivity(intent);
            	}
                }

        });
        
        mMirrorItem.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v)
                {
            	// Same gate as the remote row: the overlay must be hidden and Debug.keystate must
            	// be true.
            	if(mainHelpView.getVisibility()==View.GONE&&Debug.keystate){
	            	final Intent intent = new Intent();
	                intent.setClass(PHILIPSActivity.this, MirrorConnectActivity.class);
	                startActivity(intent);
            	}
                }

        });

        mConnectBtn.setOnClickListener(new OnClickListener()
            {

            @Override
            public void onClick(View v)
                {
            	// This button opens DeviceConnectActivity with plain startActivity, and it does
            	// not check the help overlay, so it works even while the overlay is visible.
            	final Intent intent = new Intent();
                intent.setClass(PHILIPSActivity.this, DeviceConnectActivity.class);
                startActivity(intent);
                }
            
            });
        
        // Logs the package's version name and code; the returned number is not kept here.
        getVersionCode();
        // Rewrites the layout params of the views looked up above, so it must run after all the
        // findViewById calls.
        multiScreenSupport();
        
        // Must be set before onResume and onPause run, because both call setCallBack on it.
        mInterface = ((MyRemoteApplication)getApplication()) .getDlnaImpl ();
       
        conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
		// Only the Wi-Fi network is tested here. Any state other than CONNECTED or CONNECTING,
		// such as DISCONNECTED or SUSPENDED, opens the reminder dialog.
		wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); 
		//if wifi not connect
		if(!(wifi == NetworkInfo.State.CONNECTED||wifi == NetworkInfo.State.CONNECTING))
		{
			showNowifiDialog();
		}
        }

    /**
     * Overwrites the sizes, margins and text sizes of the title bar, the connect button, the three
     * feature rows with their icons and labels, and the help and settings buttons. All values pass
     * through constType conversions. Horizontal margins use getXValue, and most heights use
     * getYValue. Each row repeats one pattern: a height of 192 units, a 96-unit square icon with
     * 32-unit side margins and 48-unit top and bottom margins, title text of size 48 and a device
     * hint of size 36, placed 16 units down.
     */
    private    void multiScreenSupport()
    {
    	mAppTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(60));
    	RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mTitleBar.getLayoutParams();
        rlp.leftMargin = constType.getXValue(48);
        rlp.rightMargin = constType.getXValue(48);
        rlp.height = constType.getYValue(168);
        mTitleBar.setLayoutParams(rlp);
    	
    	// The connect button takes its width and its height from getYValue (344 by 120 units) and
    	// gets 24-unit top and bottom margins.
    	RelativeLayout.LayoutParams rlp1 = (RelativeLayout.LayoutParams) mConnectBtn.getLayoutParams();
        rlp1.topMargin = constType.getYValue(24);
        rlp1.bottomMargin = constType.getYValue(24);
        rlp1.width = constType.getYValue(344);
        rlp1.height = constType.getYValue(120);
        mConnectBtn.setLayoutParams(rlp1);
        mConnectBtn.setPadding(constType.getYValue(50), 0, constType.getYValue(50), 0);
        
        RelativeLayout.LayoutParams rlp2 = (RelativeLayout.LayoutParams) mSimplyShareItem.getLayoutParams();
        rlp2.leftMargin = constType.getXValue(48);
        rlp2.rightMargin = constType.getXValue(48);
        rlp2.height = constType.getYValue(192);
        mSimplyShareItem.setLayoutParams(rlp2);
        
        RelativeLayout.LayoutParams rlp3 = (RelativeLayout.LayoutParams) mSimplyShareIcon.getLayoutParams();
        rlp3.width = constType.getYValue(96);
        rlp3.height = constType.getYValue(96);
        rlp3.leftMargin = constType.getXValue(32);
        rlp3.rightMargin = constType.getXValue(32);
        rlp3.topMargin = constType.getYValue(48);
        rlp3.bottomMargin = constType.getYValue(48);
        mSimplyShareIcon.setLayoutParams(rlp3);
        
        RelativeLayout.LayoutParams rlp4 = (RelativeLayout.LayoutParams) mSimplyShareTxt.getLayoutParams();
        rlp4.height = constType.getYValue(96);
        mSimplyShareTxt.setLayoutParams(rlp4);
        mSimplyShareTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(48));
        
        RelativeLayout.LayoutParams rlp5 = (RelativeLayout.LayoutParams) mSimplyShareDevice.getLayoutParams();
        rlp5.rightMargin = constType.getXValue(32);
        rlp5.topMargin = constType.getYValue(16);
        rlp5.height = constType.getYValue(96);
        mSimplyShareDevice.setLayoutParams(rlp5);
        mSimplyShareDevice.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(36));
        
        
        RelativeLayout.LayoutParams rlp6 = (RelativeLayout.LayoutParams) mRemoteItem.getLayoutParams();
        rlp6.leftMargin = constType.getXValue(48);
        rlp6.rightMargin = constType.getXValue(48);
        rlp6.topMargin = constType.getYValue(16);
        rlp6.height = constType.getYValue(192);
        mRemoteItem.setLayoutParams(rlp6);
        
        RelativeLayout.LayoutParams rlp7 = (RelativeLayout.LayoutParams) mRemoteIcon.getLayoutParams();
        rlp7.width = constType.getYValue(96);
        rlp7.height = constType.getYValue(96);
        rlp7.leftMargin = constType.getXValue(32);
        rlp7.rightMargin = constType.getXValue(32);
        rlp7.topMargin = constType.getYValue(48);
        rlp7.bottomMargin = constType.getYValue(48);
        mRemoteIcon.setLayoutParams(rlp7);
        
        RelativeLayout.LayoutParams rlp8 = (RelativeLayout.LayoutParams) mRemoteTxt.getLayoutParams();
        rlp8.height = constType.getYValue(96);
        mRemoteTxt.setLayoutParams(rlp8);
        mRemoteTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(48));
        
        RelativeLayout.LayoutParams rlp9 = (RelativeLayout.LayoutParams) mRemoteHint.getLayoutParams();
        rlp9.rightMargin = constType.getXValue(32);
        rlp9.topMargin = constType.getYValue(16);
        rlp9.height = constType.getYValue(96);
        mRemoteHint.setLayoutParams(rlp9);
        mRemoteHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(36));
        
        
        RelativeLayout.LayoutParams rlp10 = (RelativeLayout.LayoutParams) mMirrorItem.getLayoutParams();
        rlp10.leftMargin = constType.getXValue(48);
        rlp10.rightMargin = constType.getXValue(48);
        rlp10.topMargin = constType.getYValue(16);
        rlp10.height = constType.getYValue(192);
        mMirrorItem.setLayoutParams(rlp10);
        
        RelativeLayout.LayoutParams rlp11 = (RelativeLayout.LayoutParams) mMirrorIcon.getLayoutParams();
        rlp11.width = constType.getYValue(96);
        rlp11.height = constType.getYValue(96);
        rlp11.leftMargin = constType.getXValue(32);
        rlp11.rightMargin = constType.getXValue(32);
        rlp11.topMargin = constType.getYValue(48);
        rlp11.bottomMargin = constType.getYValue(48);
        mMirrorIcon.setLayoutParams(rlp11);
        
        RelativeLayout.LayoutParams rlp12 = (RelativeLayout.LayoutParams) mMirrorTxt.getLayoutParams();
        rlp12.height = constType.getYValue(96);
        mMirrorTxt.setLayoutParams(rlp12);
        mMirrorTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(48));
        
        RelativeLayout.LayoutParams rlp13 = (RelativeLayout.LayoutParams) mMirrorHint.getLayoutParams();
        rlp13.rightMargin = constType.getXValue(32);
        rlp13.topMargin = constType.getYValue(16);
        rlp13.height = constType.getYValue(96);
        mMirrorHint.setLayoutParams(rlp13);
        mMirrorHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(36));
        
        
        // The help and settings buttons take their width and height from getXValue (344 by 120
        // units) and sit 72 units above the bottom with 48-unit side margins.
        RelativeLayout.LayoutParams rlp14 = (RelativeLayout.LayoutParams) mHelpBtn.getLayoutParams();
        rlp14.leftMargin = constType.getXValue(48);
        rlp14.bottomMargin = constType.getYValue(72);
        rlp14.width = constType.getXValue(344);
        rlp14.height = constType.getXValue(120);
        mHelpBtn.setLayoutParams(rlp14);
        
        RelativeLayout.LayoutParams rlp15 = (RelativeLayout.LayoutParams) mSetBtn.getLayoutParams();
        rlp15.rightMargin = constType.getXValue(48);
        rlp15.bottomMargin = constType.getYValue(72);
        rlp15.width = constType.getXValue(344);
        rlp15.height = constType.getXValue(120);
        mSetBtn.setLayoutParams(rlp15);
    }

    /**
     * Reads versionCode and versionName from the package manager and logs them. It returns 0 and
     * prints the stack trace if the lookup throws NameNotFoundException.
     */
    private int getVersionCode()
        {
            int versionCode = 0;
            String versionName = "";
            try
            {
                versionCode = getPackageManager().getPackageInfo(getPackageName(), 
                        0).versionCode;
                versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                Log.i ( TAG, "versionName===" + versionName + "versionCode===" + versionCode);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            return versionCode;
        }
     
    @Override
    public void onBackPressed()
        {
        // The application's image loader is released after the default back handling has run.
        super.onBackPressed();
        ((MyRemoteApplication)getApplication()).releaseImageLoader();
        }

    /**
     * Shows the main view again; the View argument is not read.
     */
    public void onAppHomePressed(View view)
        {
            mMainView.setVisibility(View.VISIBLE);
        }

    @Override
    protected void onPause()
        {         
        super.onPause();
        Log.w(TAG, "==========================onPause===============");
        // Clears the callback so DLNA events stop reaching this activity while it is out of the
        // foreground; onResume registers it again.
        mInterface.setCallBack( null );        
        }

    @Override
    protected void onStop()
        {
        super.onStop();
        // Example: the first start makes count 1 and the stop leaves it; the second start makes it
        // 2 and the next stop resets it to 0; the following start makes it 1 again.
        if( count > 1)
        {
        	count = 0;
        }
        }

    @Override
    protected void onStart()
        {
        super.onStart();
        // Logs the version again on every start, not only on creation.
        getVersionCode();
        count++;
        Log.i ( "count", "count====" + count );        
        }
    
    /**
     * Builds the no-Wi-Fi dialog on first use and then shows it. A dialog still held in
     * mNoWifiDialog is shown again rather than rebuilt.
     */
    private void showNowifiDialog() {
		// display the dialog
		if (mNoWifiDialog == null) {
			mNoWifiDialog = new Dialog(this, R.style.ReminderDialog);
			LayoutInflater factory = LayoutInflater.from(this);
			final View dview = factory.inflate(R.layout.no_wifi_reminder, null);
			Button btn_OK = (Button) dview.findViewById(R.id.confirm);
			OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mNoWifiDialog.dismiss();
					mNoWifiDialog = null;
					// The dialog is dismissed and the field cleared before leaving, so a later
					// call builds a new dialog. The settings screen is started for result with
					// SET_WIFI, so onActivityResult checks Wi-Fi again when the user returns.
					startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), SET_WIFI);
				}
			};

			btn_OK.setOnClickListener(listener);
			
			mNoWifiDialog.setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// A back press or a touch outside cancels the dialog and ends the activity,
					// because setCancelable and setCanceledOnTouchOutside are both true below.
					mNoWifiDialog.dismiss();
					mNoWifiDialog = null;
					finish();
				}
			});
			mNoWifiDialog.setContentView(dview);
	        constType.multiScreenSupport(dview);
			//get dialog window
			Window dialogWindow = mNoWifiDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// Width and height both go through getXValue, giving a 920-by-560-unit dialog.
			lp.width = constType.getXValue(920);
			lp.height = constType.getXValue(560);
			dialogWindow.setAttributes(lp);
			
	         
			mNoWifiDialog.setCancelable(true);
			mNoWifiDialog.setCanceledOnTouchOutside(true);
		}

		mNoWifiDialog.show();
	}
    
    // checks the connection state once, one second after the thread starts
    private Runnable refreshTrans = new Runnable() {

        @Override
        public void run() {
            try {
                // Sleeping first makes the check run one second after the thread starts rather
                // than at once.
                Thread.sleep(1000);
                Message msg = new Message();
                // getIsConnected() true gives msg.what 1 (CONNECTED); false gives 0
                // (DISCONNECTED).
                if (getIsConnected()) {
                    msg.what = CONNECTED;
                }
                else {
                    msg.what = DISCONNECTED;
                }
            }
            catch (InterruptedException e) {
                // An interrupt during the sleep skips the check entirely and only logs the
                // exception message.
                Log.e( TAG , e.getMessage());
            }
        }
    };
    
    @Override
    protected void onResume() {
        super.onResume();
        Log.w( TAG , "==========================onResume===============");
        
        try {
            // The first resume starts the thread built in onCreate. Any later resume makes start()
            // throw, because a Thread runs only once, and the catch then starts a replacement.
            mStateThread.start();
        }
        catch (Exception e) {
            // the thread was already started, so run a fresh one
            mStateThread = null;
            mStateThread = new Thread(refreshTrans);
            System.gc();
            mStateThread.start();
        }
        
        getVersionCode();
        // When the connection service already has a target, the connect button shows that target's
        // name instead of its layout text.
        CoreService server = getConnectionManager();
        if (server != null && server.getTarget() != null && mConnectBtn != null)
        	{
        	mConnectBtn.setText(server.getTarget().getName());
        	}
        // Reconnects only after REQUEST_DEVICE_CONNECT returned RESULT_OK.
        if ( mDiscoveried )
        	super.initconnect();
        // Registers for DLNA events and then refreshes the renderer label at once, since a
        // renderer loss during the pause was not delivered while the callback was null.
        mInterface.setCallBack( this );
        updateRender ( mInterface.getSelectedRender() );
    }
    

    /**
     * Shows the selected renderer's Name on the share row, or the no_render_selected string when
     * the interface reports null.
     */
    private void updateRender (DlnaDeviceInfo dev)
    	{
    	if ( dev == null )
    		mSimplyShareDevice.setText( getResources().getString(R.string.no_render_selected) );
    	else    		
    		mSimplyShareDevice.setText( dev.Name );
    	}
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.w(TAG,  "onDestroy()=======================");

        // Drops these view references once the activity is destroyed.
        mSimplyShareDevice = null;
        mMainView = null;
    }
    
	@Override
	public void onConnectionSuccessful(ICommandSender sender) {
		super.onConnectionSuccessful(sender);
		Log.i( TAG, "Philips Activity on Connection Successful");
		mDiscoveried = false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request and result codes are logged only when Debug.isDebugConnection() is true.
		if(Debug.isDebugConnection()) {
			Log.i(TAG, "onActivityResoult requestCode = " + requestCode + " resultCode = " + resultCode );
		}
		super.onActivityResult(requestCode, resultCode, data);
		// For the device-connect request, any result code other than RESULT_OK leaves mDiscoveried
		// unchanged.
		if (requestCode == REQUEST_DEVICE_CONNECT) {
			if(resultCode == RESULT_OK ) {
				mDiscoveried = true;
			}
		}
		else if ((requestCode == SET_WIFI)) {
			conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
			// Wi-Fi is read again on return from the settings screen. If it is still neither
			// connected nor connecting, the activity finishes; otherwise it stays open without
			// showing the dialog again.
			wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); 
			//if wifi not connect
			if(!(wifi == NetworkInfo.State.CONNECTED||wifi == NetworkInfo.State.CONNECTING))
			{
				if(mainHelpView!=null){
					if(mainHelpView.getVisibility() == View.VISIBLE){
						// If the overlay is still showing, mHelpDismissed stays false so the overlay
						// appears again on the next launch.
						mHelpDismissed = false;
					}
				}
				finish();
			}			
		}
	}
	
	/**
	 * The browse, server, action and position callbacks are left empty; this screen reacts only to
	 * a lost renderer.
	 */
	@Override
	public void onBrowseCompleted(List<MediaFileInfoParcel> result) {
	}

	@Override
	public void onBrowseError() {
	}

	@Override
	public void onSelectedServerLost() {
	}

	@Override
	public void onSelectedRenderLost()
		{
		Log.w(TAG, "                       onSelectedRenderLost" );
		// The update is posted with runOnUiThread so the TextView is changed on the UI thread,
		// whatever thread delivers the callback.
		runOnUiThread(  new Runnable () { 
			@Override
			public void run() 
				{
				// Reads the selection again instead of assuming none is left, so the label shows
				// whatever the interface now reports, including the no-renderer text for null.
				updateRender ( mInterface.getSelectedRender() );   
				}
			});
		}

	@Override
	public void onRenderActionReturned(int actionType, int value)
		{
		
		}

	@Override
	public void onGetPositionReturn(String duration, String position,
			int status)
		{
		
		}
	}
