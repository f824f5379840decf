/*
 * Lazy singleton around a private preferences file that holds one location code; getInstance
 * returns null until setActivity has supplied an Activity, and the first Activity used stays bound
 * afterwards.
 */
package com.brilalio.android.apps.tvremote;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class LocationShared {

	private SharedPreferences mSharedPreferences;
	
	private static LocationShared mInstance = null;
	
	private static Activity mActivity = null;
	public static void setActivity(Activity activity){
		mActivity = activity;
	}
	
	public static LocationShared getInstance(){
		
		if(mInstance == null && mActivity != null)
		{
			mInstance = new LocationShared(mActivity);
		}
		return mInstance;
	}
	public void setLocation(String location)
	{
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.putString("locationCode", location);
		edit.commit();
	}
	public String getLocation()
	{
		// Returns the string 0 when no code has been saved.
		return mSharedPreferences.getString("locationCode", "0");
	}

	private LocationShared(Activity activity) {
		
		mSharedPreferences = activity.getSharedPreferences("locationSharePre", Context.MODE_PRIVATE);
	}
}
