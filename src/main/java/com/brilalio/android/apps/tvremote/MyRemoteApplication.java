/*
 * Application-wide holder for shared services. onCreate builds the sharing implementation and the
 * SharePlayer around it and installs the crash handler. The image loader and its display options
 * are built together on the first getImageLoader call, and releaseImageLoader clears its caches
 * and drops it so the next call builds it again; releaseDlnaImpl exits the sharing implementation
 * and drops it.
 */
package com.brilalio.android.apps.tvremote;

import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.Log;

import com.brilalio.android.apps.tvremote.exception.ExceptionHandler;
import com.brilalio.android.apps.tvremote.share.SharePlayer;
import com.brilalio.android.apps.tvremote.share.SimplyShareImpl;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.Locale;

public class MyRemoteApplication extends Application {
	
	private static final String TAG = "MyRemoteApplication";
	private ImageLoader mImageLoader;
	private DisplayImageOptions mImgLoaderOptions;
	
	private SharePlayer mSharePlayer;
	private SimplyShareImpl mDlnaImpl;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "                         onCreate");
		mDlnaImpl = new SimplyShareImpl(this);
		// The player is handed the implementation created just above, so it must be built second.
		mSharePlayer = new SharePlayer(this, mDlnaImpl);
		
		ExceptionHandler crashHandler = ExceptionHandler.getInstance();
		crashHandler.init(getApplicationContext()); 
	}
	
	/**
	 * Replaces the locale in the resource configuration and pushes it back, so resource lookups
	 * through this Application use the given language and country.
	 */
	private void initLanguage(String language, String country) {
		Configuration config = getResources().getConfiguration();  
		// 应用用户选择语言  
		config.locale = new Locale(language, country);  
		getResources().updateConfiguration(config,  
		getResources().getDisplayMetrics());  

	}
	
	public SharePlayer getSharePlayer(){
		return mSharePlayer;
	}
	
	/**
	 * Returns null after releaseDlnaImpl.
	 */
	public SimplyShareImpl getDlnaImpl(){
		return mDlnaImpl;
	}
	
	public void releaseDlnaImpl(){
		if(mDlnaImpl != null){
			mDlnaImpl.exit();
			mDlnaImpl = null;
		}
	}
	
	public ImageLoader getImageLoader(){
		if (mImageLoader == null) {
			Log.v(TAG, "*****************************creatImageLoader*****************");
			mImageLoader = ImageLoader.getInstance();
			File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "imagesCache");
			// 20 * 1024 * 1024 = 20,971,520 bytes, the total size cap for the disc cache
			// directory.
			int maxSize = 20*1024*1024;
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
			.memoryCacheExtraOptions(480, 800) // max width, max height，即保存的每个缓存文件的最大长宽
			.threadPoolSize(3)//线程池内加载的数量
			.threadPriority(Thread.NORM_PRIORITY - 1)
			.denyCacheImageMultipleSizesInMemory()
			.discCache(new TotalSizeLimitedDiscCache(cacheDir, maxSize))
			.build();
			
			mImageLoader.init(config);
			
			mImgLoaderOptions = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.showImageOnLoading(R.drawable.icon_image)
            .showImageForEmptyUri(R.drawable.icon_image)
            .showImageOnFail(R.drawable.icon_image)
            .imageScaleType(ImageScaleType.EXACTLY)
            .cacheOnDisc(true)
			.build();
		}
		return mImageLoader;
	}
	
	/**
	 * Null until getImageLoader has run once, since the options are built there.
	 */
	public DisplayImageOptions getDisplayImageOptions(){
		return mImgLoaderOptions;
	}
	
	public void releaseImageLoader(){
		Log.v(TAG, "*****************************releaseImageLoader*****************");
		if(mImageLoader != null){
			// Caches are cleared before destroy, and the field is nulled so getImageLoader starts
			// over.
			mImageLoader.clearDiscCache();
			mImageLoader.clearMemoryCache();
			mImageLoader.destroy();
			mImageLoader = null;
		}
	}
}
