package standin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brilalio.android.apps.tvremote.myremote.constType;

/**
 * Plain stand-in for the SimplyShare media server, the phone's DLNA media server (a separate
 * service the app asks by broadcast). It answers constType's start / stop / rename broadcasts with
 * the matching success broadcast, and with ACTION_ERR_BROACAST for what it cannot do: stop a
 * server that is not running. It serves no media. Use: SimplyShareMediaService.register(context).
 */
public class SimplyShareMediaService extends BroadcastReceiver {
    private boolean mRunning;
    private String mName = constType.DEFAULT_LOCAL_SERVER_NAME;

    public static SimplyShareMediaService register(Context context) {
        SimplyShareMediaService service = new SimplyShareMediaService();
        IntentFilter filter = new IntentFilter(constType.START_DMS_BROACAST);
        filter.addAction(constType.STOP_DMS_BROACAST);
        filter.addAction(constType.SET_LOCAL_SERVER_NAME_BROACAST);
        context.registerReceiver(service, filter);
        return service;
    }

    public String getName() {
        return mName;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String answer;
        if (constType.START_DMS_BROACAST.equals(action)) {
            mRunning = true;
            answer = constType.START_DMS_SUCCESS_BROACAST;
        } else if (constType.STOP_DMS_BROACAST.equals(action)) {
            answer = mRunning ? constType.STOP_DMS_SUCCESS_BROACAST : constType.ACTION_ERR_BROACAST;
            mRunning = false;
        } else {
            mName = intent.getStringExtra(constType.KEY_SERVER_NAME);
            answer = constType.SET_LOCAL_SERVER_NAME_SUCCESS_BROACAST;
        }
        System.out.println("media service got " + action + ", answers " + answer + " (running " + mRunning
                + ", name " + mName + ")");
        context.sendBroadcast(new Intent(answer));
    }
}
