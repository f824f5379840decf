/*
 * An Android screen that lists TVs found on the network and the TVs connected recently, and
 * connects to the one the user taps. On resume, setOnConnect arms a 30-second timer, and a
 * detection thread watches the finder's list, posting DISCOVERIED once it has entries.
 * loadDeviceFinder builds a DeviceFinder that fills mDeviceList; a tap sets the connection
 * manager's target and connects. Worker threads and the timer never touch views; they send codes
 * to mConnectManageCallBack, which updates the refresh animation, the recent-device list and the
 * not-found message. CheckThread, started by a manual refresh, polls the list once a second and
 * swaps the target to a matching entry.
 */
package com.brilalio.android.apps.tvremote.myremote;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilalio.android.apps.tvremote.BaseActivity;
import com.brilalio.android.apps.tvremote.DeviceFinder;
import com.brilalio.android.apps.tvremote.R;
import com.brilalio.android.apps.tvremote.RemoteDevice;
import com.brilalio.android.apps.tvremote.protocol.ICommandSender;
import com.brilalio.android.apps.tvremote.util.Debug;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceConnectActivity extends BaseActivity {
	private static final String LOG_TAG = "DeviceConnectActivity"; 
	private ImageButton mBtnBack = null;
	private ImageButton mRefreshIcon = null;
	private ListView mConnectedDeviceList = null;
	protected ListView mDeviceList = null;
	private RecentDeviceAdapter mRecentDeviceAdapter = null;

	/**
	 * Snapshot of the connection manager's recently connected devices, replaced on each
	 * updateConnectedDevice call; RecentDeviceAdapter reads this field directly, so the adapter
	 * needs a notify after each replacement.
	 */
	private List<RemoteDevice> recentConnected = null;
	
	private Thread mDetectionThread = null;
	private DeviceFinder mDeviceFinder = null;
	
	/**
	 * These values serve both as Handler message codes and as statuses for switchRefreshIcon.
	 */
	private final static int DISCOVERING = 0;
	private final static int DISCOVERIED = 1;
	private final static int DISCOVER_CANCEL = 2;
	private final static int BACKPRESSED = 1;
	private final static int NOT_FOUND = 3;
    private final static int REFRESH_CONNECTED = 4;
    
    /**
     * Holds the one poller that refreshes the target against the device list; replaced by
     * checkConnectedDevice and dropped by stopDeviceCheck.
     */
    private CheckThread mCheckThread = null;
    
	@Override
	public void onBackPressed() {
		// The finder is stopped and the spinner cleared through connectionFinished after the
		// default back handling.
		super.onBackPressed();
		Log.i(LOG_TAG, "DeviceConnectActivity--onBackPressed + resultcode0");
		connectionFinished();
	}
	
    /**
     * A single pending task that posts NOT_FOUND 30 seconds after the last reset by setOnConnect
     * or restartDeviceFinder.
     */
    private TimerTask mFinderTimerTask = null;
    private Timer mFinderTimer = null;
	
	private RelativeLayout mTitleBar;
	private TextView mTitle;
	private TextView mConnectedTitle;
	private RelativeLayout mConnectedView;
	private TextView mAvailableTitle;
	private RelativeLayout mAvailableView;
	private TextView mNotFoundMsg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(LOG_TAG, "------------------------onCreate");
		
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.ebony_device_connection);

		mTitleBar = (RelativeLayout) findViewById(R.id.titleBar);
		mBtnBack = (ImageButton) findViewById(R.id.connection_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				connectionFinished();
			}
		});

		mTitle = (TextView) findViewById(R.id.title);

		mRefreshIcon = (ImageButton) findViewById(R.id.refresh_icon);
		mRefreshIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(LOG_TAG, "refresh icon is touched.");
				restartDeviceFinder();
				mConnectManageCallBack.sendEmptyMessage(DISCOVERING);
			}
		});
				
        mConnectedTitle = (TextView) findViewById(R.id.connected_title);
        mConnectedView = (RelativeLayout) findViewById(R.id.connectedView);
        
        mAvailableTitle = (TextView) findViewById(R.id.availableTitle);
        mAvailableView = (RelativeLayout) findViewById(R.id.availableView);

        mDeviceList = (ListView) findViewById(R.id.TV_device_list);
        mNotFoundMsg = (TextView) findViewById(R.id.device_not_found);
        // Runs last because it needs every view looked up above.
        multiScreenSupport();
	}
	
	/**
	 * Resizes the title bar, its two buttons and both sections from fixed numbers passed through
	 * constType. Each cast assumes the view sits in a RelativeLayout; any other parent throws
	 * ClassCastException.
	 */
	private void multiScreenSupport() {
		//title bar group
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mTitleBar.getLayoutParams();
		rlp.height = constType.getYValue(184);
		mTitleBar.setLayoutParams(rlp);
		
		RelativeLayout.LayoutParams rlp1 = (RelativeLayout.LayoutParams) mBtnBack.getLayoutParams();
		rlp1.width = constType.getYValue(192);
		rlp1.height = constType.getYValue(184);
		mBtnBack.setLayoutParams(rlp1);
		mBtnBack.setPadding(constType.getYValue(64), constType.getYValue(60), constType.getYValue(64), constType.getYValue(60));
		
		// getTextSize results are applied as raw pixels, so no further density scaling happens.
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(60));
		
		RelativeLayout.LayoutParams rlp2 = (RelativeLayout.LayoutParams) mRefreshIcon.getLayoutParams();
		rlp2.width = constType.getYValue(192);
		rlp2.height = constType.getYValue(184);
		mRefreshIcon.setLayoutParams(rlp2);
		mRefreshIcon.setPadding(constType.getYValue(64), constType.getYValue(60), constType.getYValue(64), constType.getYValue(60));
		
		
		//content region
		RelativeLayout.LayoutParams rlp3 = (RelativeLayout.LayoutParams) mConnectedTitle.getLayoutParams();
		rlp3.leftMargin = constType.getXValue(64);
		rlp3.topMargin = constType.getYValue(48);
		rlp3.bottomMargin = constType.getYValue(48);
		mConnectedTitle.setLayoutParams(rlp3);
		mConnectedTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(48));

		RelativeLayout.LayoutParams rlp4 = (RelativeLayout.LayoutParams) mConnectedView.getLayoutParams();
		rlp4.leftMargin = constType.getXValue(104);
		rlp4.rightMargin = constType.getXValue(104);
		// Only the connected section gets a fixed height; the available section below keeps the
		// height from its layout file.
		rlp4.height = constType.getYValue(600);
		mConnectedView.setLayoutParams(rlp4);
		
		RelativeLayout.LayoutParams rlp5 = (RelativeLayout.LayoutParams) mAvailableTitle.getLayoutParams();
		rlp5.leftMargin = constType.getXValue(64);
		rlp5.topMargin = constType.getYValue(48);
		rlp5.bottomMargin = constType.getYValue(48);
		mAvailableTitle.setLayoutParams(rlp5);
		mAvailableTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(48));
		
		RelativeLayout.LayoutParams rlp6 = (RelativeLayout.LayoutParams) mAvailableView.getLayoutParams();
		rlp6.leftMargin = constType.getXValue(104);
		rlp6.rightMargin = constType.getXValue(104);
		mAvailableView.setLayoutParams(rlp6);
		
		mNotFoundMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(48));
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v(LOG_TAG, "------------------------onResume");
		// Arming the timer first means every return to the screen gets a fresh 30-second not-found
		// window.
		setOnConnect();
		// Any earlier detection thread is interrupted before the new one starts.
		discoveriedDeviceDetection();
	}

	@Override
	protected void onPause() {
		// Discovery, the not-found timer and the polling thread are stopped before the activity
		// gives up the foreground; onResume starts them again.
		stopDiscovery();
		mFinderTimer.cancel();
		stopDeviceDetection();
		super.onPause();
		dismissPendingDialog();
	}

	@Override
	protected void onDestroy() {
		// CheckThread is not stopped in onPause, only here and in checkIfNotFound, so it can keep
		// polling while the screen is in the background.
		stopDeviceCheck();
		super.onDestroy();
	}

	
	@Override
	public void finishPairing(int resultCode) {
		super.finishPairing(resultCode);
		Log.i(LOG_TAG, "Device Connect Activity -- finishPairing " + resultCode);
			// The result code is passed back to the caller before deciding whether to reconnect.
			setResult(resultCode);
			if (resultCode == RESULT_OK) {
				Log.i(LOG_TAG, "DeviceConnectActivity -- finishPairing -- result_OK " + resultCode);
				// After a successful pairing the activity reconnects to the current target; a
				// cancelled pairing only logs.
				getConnectionManager().connect(this);
			} else if (resultCode == RESULT_CANCELED) {
				Log.i(LOG_TAG, "DeviceConnectActivity -- finishPairing -- result_canceled " + resultCode);
			}
	}

	@Override
	public void setOnConnect() {
        //每次restart的时候需要启动Device搜索，并设置超时时间，超过时间就显示搜不到
        if (mFinderTimer != null) {
        	mFinderTimer.cancel();
        }
        // A new Timer is needed each time because a cancelled java.util.Timer throws
        // IllegalStateException on schedule.
        mFinderTimer = new Timer();
        // 30 * 1000 ms is 30 seconds; when it elapses the task posts NOT_FOUND to the handler.
        mFinderTimer.schedule(getFinderTimer(), 30 * 1000);
        if (mNotFoundMsg != null) {
        	mNotFoundMsg.setVisibility(View.INVISIBLE);
        }
		super.setOnConnect();
	}
 
	@Override
	public void stopDiscovery() {
		// The finder exists only after loadDeviceFinder has run, so it may still be null here.
		if (mDeviceFinder != null) {
			mDeviceFinder.setOnStop();
		}
		super.stopDiscovery();
	}

	@Override
	public void onLoadDeviceList() {
		// The dialog stays up until the handler dismisses it on DISCOVERIED, NOT_FOUND or a
		// connected-list refresh.
		showPendingDialog(getResources().getString(R.string.connection_search));
		Log.i(LOG_TAG, "DeviceConnectActivity -- onLoadDeviceList");
		// Runs later if the core service is not yet bound.
		executeWhenCoreServiceAvailable(new Runnable() {
			public void run() {
				getConnectionManager().deviceFinderFinished();
			}
		});
		commands.setSender(null);
		logConnectionStatus("Load Device List");
		loadDeviceFinder();	
	}

	public void loadDeviceFinder() {
		Log.i(LOG_TAG, "Device Connect Activity - loadDeviceFinder");
		// The old connection is dropped before a new scan; keep-connected is then set for the next
		// connection.
		disconnect();	
		getConnectionManager().setKeepConnected(true);
		Message msg = new Message();
		msg.what = DISCOVERING;
		// Starts the spinning refresh icon through the handler.
		mConnectManageCallBack.sendMessage(msg);
		mDeviceFinder = new DeviceFinder();
		mDeviceList = (ListView) findViewById(R.id.TV_device_list);
		
		if (mDeviceList != null && mDeviceFinder != null) {
			// The finder fills mDeviceList itself; the detection thread only watches that list's
			// adapter count.
			mDeviceFinder.loadDeviceListFromMainView(this, mDeviceList, getConnectionManager().getTarget(), getConnectionManager().getRecentlyConnected(), true);
			mDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
					// Taps are ignored while Debug.keystate is false.
					if (Debug.keystate) {
						// Order matters: stop scanning, set the target, close the finder, then
						// connect; onConnectionSuccessful later refreshes the recent list and
						// dismisses the connecting dialog.
						mDeviceFinder.setOnStop();
						RemoteDevice device = (RemoteDevice) parent.getItemAtPosition(position);
						device.description();
						getConnectionManager().setTarget(device);
						getConnectionManager().deviceFinderFinished();											
						getConnectionManager().connect(DeviceConnectActivity.this);
						showPendingDialog(getResources().getString(R.string.connection_connecting));
					}
				}
			});
		}
	}

	@Override
	public void onConnectionSuccessful(ICommandSender sender) {
		super.onConnectionSuccessful(sender);
		// Refreshing after the base handling lets the new connection appear in the recent list
		// with its check mark.
		updateConnectedDevice();
	}

	private void connectionFinished() {
		if(getConnectionManager() != null){
			getConnectionManager().getTarget();
		}
		if (mDeviceFinder != null) {
			mDeviceFinder.setOnStop();
		}
		// Stops the refresh spinner before the activity closes.
		switchRefreshIcon(DISCOVERIED);
		finish();
	}
	
	/**
	 * Copies the manager's recent devices into recentConnected, logs each, then binds or refreshes
	 * the list. If the manager or its list is null it returns early and leaves any pending dialog
	 * shown.
	 */
	private void updateConnectedDevice() {
		Log.i(LOG_TAG, "DeviceConnectActivity -- updateConnectedDevice()");
		if (getConnectionManager() == null) {
			Log.i(LOG_TAG, "DeviceConnectActivity -- updateConnectedDevice() -- CoreService is null");
			return ;
		}
		recentConnected = getConnectionManager().getRecentlyConnected();
		if (recentConnected == null) {
			Log.i(LOG_TAG, "DeviceConnectActivity -- updateConnectedDevice() -- recentConnected is null");
			return ;
		}
		Log.i(LOG_TAG, "DeviceConnectActivity -- onResume  recentConnect count is " + recentConnected.size());
		for (int i = 0; i < recentConnected.size(); i ++) {
			recentConnected.get(i).description();
		}
		// The list view and adapter are bound only on the first call; later calls only notify,
		// since the adapter reads recentConnected each time.
		if(mConnectedDeviceList == null){
			mConnectedDeviceList = (ListView) findViewById(R.id.connected_device_list);
		    if(mRecentDeviceAdapter == null) {
		    	mRecentDeviceAdapter  = new RecentDeviceAdapter();
		    } 	 
			mConnectedDeviceList.setAdapter(mRecentDeviceAdapter);
		}
		mRecentDeviceAdapter.notifyDataSetChanged();
		dismissPendingDialog();
	}
	
	/**
	 * A background thread polls once a second until the device list has an adapter with at least
	 * one item. It then posts DISCOVERIED so that views are only touched on the handler's thread.
	 * An interrupt from stopDeviceDetection ends the polling without a post.
	 */
	private void discoveriedDeviceDetection() {
		stopDeviceDetection();
		mDetectionThread = new Thread(new Runnable() {
			public void run() {
				do {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						Log.e(LOG_TAG, e.getMessage());
						return;
					}
				} while((mDeviceList == null) || (mDeviceList.getAdapter() == null) || (mDeviceList.getAdapter().getCount() <= 0));				
				
				Message msg = new Message();
				msg.what = DISCOVERIED;
				mConnectManageCallBack.sendMessage(msg);
			}
		});
		mDetectionThread.start();
	}
	
	private void stopDeviceDetection() {
		if(mDetectionThread != null){
			mDetectionThread.interrupt();
			mDetectionThread = null;
		}
	}
	
	/**
	 * Created with no Looper argument during activity construction, so its messages run on the
	 * main thread, where views may be changed.
	 */
	private Handler mConnectManageCallBack = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DISCOVERING: {
				Log.i(LOG_TAG, "mConnectManger: discovering");				
				switchRefreshIcon(DISCOVERING);
				break;
			}
			case DISCOVERIED: {
				Log.i(LOG_TAG, "mConnectManager: discoveried");
				dismissPendingDialog();
				updateConnectedDevice();
				switchRefreshIcon(DISCOVERIED);
				break;
			}
			// Posted by the finder timer once 30 seconds pass without a reset.
			case NOT_FOUND:
				checkIfNotFound();
				break;
            // Posted by CheckThread after it changes the target.
            case REFRESH_CONNECTED:
            	updateConnectedDevice();
                break;
			default:
				break;
			}
		}	
	};
	

	/**
	 * DISCOVERING starts the spin; DISCOVERIED and DISCOVER_CANCEL both stop it; other codes do
	 * nothing.
	 */
	private void switchRefreshIcon(int status) {
		switch(status){
		case DISCOVERING: {
			setRefreshIconAnim(true);
			break;
		}
		case DISCOVERIED:
		case DISCOVER_CANCEL: {
			setRefreshIconAnim(false);
			break;
		}
		default: break;
		}
	}	
	/**
	 * true shows the button and starts the linear refresh animation; false shows the button and
	 * clears the animation.
	 */
	private void setRefreshIconAnim(boolean animation) {
		if(mRefreshIcon == null) {
			mRefreshIcon = (ImageButton) findViewById(R.id.refresh_icon);
		}
		if(animation){
			mRefreshIcon.setVisibility(View.VISIBLE);
			// The animation is loaded fresh on each start, with a linear interpolator so the spin
			// runs at constant speed.
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.device_refresh_anim);
			anim.setInterpolator(new LinearInterpolator());
			mRefreshIcon.startAnimation(anim);			
		} else {
			mRefreshIcon.setVisibility(View.VISIBLE);
			mRefreshIcon.clearAnimation();
		}

	}	

	private TimerTask getFinderTimer() {
		// The previous task is cancelled first, since a TimerTask can be scheduled only once.
		if (mFinderTimerTask != null) {
			mFinderTimerTask.cancel();
			mFinderTimerTask = null;
		}
		mFinderTimerTask = new TimerTask() {
			@Override
			public void run() {
				Log.i(LOG_TAG, "Finder Timer: run");
				mConnectManageCallBack.sendEmptyMessage(NOT_FOUND);
			}
		};
		return mFinderTimerTask;
	}
	
	private void checkIfNotFound() {
		//如果连接不上就显示连接不上的提示信息，并停止搜索，停止loading动画
        Log.i(LOG_TAG, "stop discovery processing");
        // Stops the target poller, the scan, the spinner and the dialog before deciding on the
        // message.
        stopDeviceCheck();
        stopDiscovery();
        switchRefreshIcon(DISCOVER_CANCEL);
        dismissPendingDialog();	
        stopDiscovery();
		switchRefreshIcon(DISCOVER_CANCEL);
        // The message appears only when the finder's list has no entries, so devices found before
        // the timeout keep it hidden.
        if (mDeviceList.getAdapter().getCount() <= 0 && mNotFoundMsg != null) {
            mNotFoundMsg.setVisibility(View.VISIBLE);  
        }
	}
	
	/**
	 * Same timer reset as setOnConnect, followed by a fresh scan. Until loadDeviceFinder has
	 * created mDeviceFinder there is nothing to refresh. The refresh also restarts the CheckThread.
	 */
	private void restartDeviceFinder() {
		//设备搜索与手动刷新设备
    	//设置restart device finder定时器
        if (mFinderTimer != null) {
        	mFinderTimer.cancel();
        }
        mFinderTimer = new Timer();
        mFinderTimer.schedule(getFinderTimer(), 30 * 1000);
        if (mNotFoundMsg != null) {
        	mNotFoundMsg.setVisibility(View.INVISIBLE);
        }
        if (mDeviceFinder != null) {
        	mDeviceFinder.refreshDevice(this);
        	// A refresh also restarts the target poller, so a moved device can be matched again.
        	checkConnectedDevice();
        }
	}

	private void checkConnectedDevice() {
		// The old poller is flagged to stop before the new one starts.
		stopDeviceCheck();
		mCheckThread = new CheckThread();
		mCheckThread.start();
	}
	
	/**
	 * cancel only sets a flag, so the thread ends after its current sleep (or scan), not at once.
	 */
	private void stopDeviceCheck() {
		if (mCheckThread != null && mCheckThread.isAlive() == true) {
			mCheckThread.cancel();
			mCheckThread = null;
		}
	}
	
	/**
	 * Once a second, looks for a list entry that sameTo reports as the target while equals does
	 * not. On the first such entry it asks the manager to change the target by name and posts
	 * REFRESH_CONNECTED, then ends that round. It keeps running until cancel is called.
	 */
	class CheckThread extends Thread {

		private volatile boolean isCancelled = false;

		void cancel() {
			isCancelled = true;
		}

		@Override
		public void run() {
			
			while (isCancelled == false) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt only logs; the flag check below decides whether to stop.
					Log.e(LOG_TAG, e.getMessage());
				}
				if (isCancelled) {
					break;
				}
				Log.v(LOG_TAG, "             check connected device 1");
				RemoteDevice target = getConnectionManager().getTarget();
				// The round is skipped until there is a target and a list with an adapter.
				if (target == null || (mDeviceList == null) || (mDeviceList.getAdapter() == null)) {
					continue;
				}

				int count = mDeviceList.getAdapter().getCount();
				target.description();
				Log.v(LOG_TAG, "             check connected device 2");
				for (int i = 0; i < count; i++) {
					RemoteDevice device = (RemoteDevice) mDeviceList.getAdapter().getItem(i);
					device.description();
					if (target.sameTo(device) == true && (target.equals(device) == false)) {
						Log.v(LOG_TAG, "             check connected device 3");
						getConnectionManager().changeTargetByName(device);
			            Message msg = new Message();
			            msg.what = REFRESH_CONNECTED;
			            mConnectManageCallBack.sendMessage(msg);
						break;
					}
				}
				Log.v(LOG_TAG, "             check connected device 4");
			} 
		}
	}

	/**
	 * Backs the recent-device list: the count is the size of recentConnected, or 0 when it is
	 * null, and the item ids are positions.
	 */
	private class RecentDeviceAdapter extends BaseAdapter {

		public RecentDeviceAdapter() {
		}

		public int getCount() {
			return (recentConnected == null) ? 0 : recentConnected.size();
		}

		public Object getItem(int position) {
			return (recentConnected == null) ? null : recentConnected.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// A position equal to the size of recentConnected inflates the separator layout
			// instead of a device row.
			if (position ==  recentConnected.size()) {
				return  getLayoutInflater().inflate(R.layout.device_list_separator_layout, null);
			} else {		
				RemoteDevice device = getRemoteDevice(position);
				device.description();
				// A recycled view is reused only when it matches the expected type; otherwise a
				// new row is inflated and resized.
				if (convertView == null || !(convertView instanceof DeviceFinder.ListEntryView)) {
					view = LayoutInflater.from(DeviceConnectActivity.this).inflate(R.layout.device_list_current_item, null);
					multiScreenSupport(view);
				} else {
					view = convertView;
				}
	
				RecentDeviceView devicesView = (RecentDeviceView) view;
				// setDevice fills the name and shows the check icon when this device is the
				// current target.
				devicesView.setDevice(getRemoteDevice(position));
			}

			return view;
		}

		/**
		 * Row height is getYValue(120) and the name width is getXValue(792); the check icon is 32
		 * by 32, with both sides taken from getXValue, so it stays square.
		 */
		private void multiScreenSupport(View v) {
			//multiscreen support
			AbsListView.LayoutParams alp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, constType.getYValue(120));
			v.setLayoutParams(alp);
			
			TextView txt = (TextView) v.findViewById(R.id.current_tv_name);
			ImageView img = (ImageView) v.findViewById(R.id.device_check_icon);

	        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) txt.getLayoutParams();
	        lp.width = constType.getXValue(792);
			txt.setLayoutParams(lp);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(48));
			
	        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) img.getLayoutParams();
	        lp1.width = constType.getXValue(32);
	        lp1.height = constType.getXValue(32);
	        lp1.rightMargin = constType.getXValue(48);
			img.setLayoutParams(lp1);				

		}
		
		/**
		 * Returns null for positions at or past the end of recentConnected.
		 */
		public RemoteDevice getRemoteDevice(int position) {
			RemoteDevice device = null;
			if (position < recentConnected.size()) {
				Log.e(LOG_TAG, "position = " + position + " trackedDevices size " + recentConnected.size());
				device = recentConnected.get(position);
			} 
			return device;
		 }
	}
    
	/**
	 * Row view for a recent device; its children are looked up once, after inflation.
	 */
	public static class RecentDeviceView  extends LinearLayout {
		private TextView  txtTVName =  null;
		private TextView txtDvcName = null;
		/**
		 * Must be a DeviceConnectActivity, because setDevice casts it to read the current target.
		 */
		private Context ctx = null;
		private ImageView imgChecked = null;
		private View connectedDeviceView = null;
		
		public RecentDeviceView(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.ctx = context;
		}

		@Override
		protected void onFinishInflate() {
			super.onFinishInflate();
			if (txtTVName == null) {
				txtTVName  = (TextView) findViewById(R.id.current_tv_name);
			}
			if (imgChecked == null) {
				imgChecked = (ImageView) findViewById(R.id.device_check_icon);
			}
			if (connectedDeviceView == null) {
				connectedDeviceView = findViewById(R.id.connected_device_view);
			}
		}

		public void setDevice(RemoteDevice device) {
			
			if(txtTVName != null) {
				if(device != null && device.getName() != null) {
					txtTVName .setText(device.getName());
				}
			} else {
				Log.i(LOG_TAG, "txtTVName is null");
			}
			if(txtDvcName !=null) {
				if(device != null && device.getName() != null) {
					txtDvcName .setText(device.getName());
				}
			} else {
				Log.i(LOG_TAG, "txtDvcName is null");
			}
			// The check icon is shown only when the device equals the connection manager's current
			// target; no branch here hides it.
			if (device != null && device.equals(((DeviceConnectActivity) ctx).getConnectionManager().getTarget())) {
				if (imgChecked != null) {
					imgChecked.setVisibility(View.VISIBLE);				
				}
			}
		}
	}
}
