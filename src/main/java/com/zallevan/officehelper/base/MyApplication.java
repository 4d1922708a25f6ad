/*
 * Application subclass that saves the application context in a static field during onCreate. It
 * exposes that context, the shared preferences file and the image and voice caches through static
 * getters. onCreate installs the crash handler, creates the caches and then configures Universal
 * Image Loader, in that order. Every static getter relies on onCreate having run, because getPref
 * and the pattern-flag methods dereference mContext.
 */
package com.zallevan.officehelper.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.jw.cjzc.c.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zallevan.officehelper.base.exception.CrashHandler;
import com.zallevan.officehelper.cache.ImageFileCache;
import com.zallevan.officehelper.cache.ImageMemoryCache;
import com.zallevan.officehelper.cache.VoiceFileCache;

public class MyApplication extends Application {
	private static Context mContext;
	//缓存图片
	private static ImageMemoryCache mImageMemCache;
	private static ImageFileCache mImageFileCache;
	
	private static VoiceFileCache mVoiFileCache;
	
	/**
	 * Starts true and is set to true again in onCreate. Only cancelForceShowPattern clears it.
	 */
	private boolean isForceShowPattern = true;
	
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		initCashHandler();
		//初始化缓存
		createImageCache();

		//初始化ImageDispler
		initImageDisplayer();
		isForceShowPattern = true;
	}
	

	
	private void initImageDisplayer() {
		// 设置默认显示图片
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.view_message_image_loading)
				.showImageOnFail(R.drawable.view_message_image_error)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		// The disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes and at 100 files.
		// denyCacheImageMultipleSizesInMemory keeps only one decoded size of each image in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(options)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheSize(50 * 1024 * 1024) 
				.diskCacheFileCount(100)
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}



	/**
	 * 创建图片，语音缓存
	 * 
	 */
	private void createImageCache() {
		mImageMemCache = new ImageMemoryCache(mContext);
		mImageFileCache = new ImageFileCache();
		mVoiFileCache = new VoiceFileCache();
	}
	
	
	public static ImageMemoryCache getImgMemCache() {
		return mImageMemCache;
	}
	
	public static ImageFileCache getImgFileCache() {
		return mImageFileCache;
	}
	
	public static VoiceFileCache getVoiFileCache() {
		return mVoiFileCache;
	}

	/**
	 * 捕获异常
	 */
	private void initCashHandler() {
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}
	
	public static Context getContext() {
		return mContext;
	}
	
	/**
	 * The file is looked up on each call, but it is always the same named private file, so every
	 * caller shares the same values.
	 */
	public static SharedPreferences getPref() {
		return mContext.getSharedPreferences(
                "smartofficepreferences", Context.MODE_PRIVATE);
	}
	
	
	/**
	 * 判断是否强制显示手势密码界面
	 * @return 是返回true，否返回false
	 */
	public static boolean isForceShowPattern() {
		// The flag is an instance field, reached by casting the stored application context back to
		// MyApplication. This only works because getApplicationContext returns this Application
		// object.
		return ((MyApplication)mContext).isForceShowPattern;
	}
	
	public static void setForceShowPattern() {
		((MyApplication)mContext).isForceShowPattern = true;
	}
	
	public static void cancelForceShowPattern() {
		((MyApplication)mContext).isForceShowPattern = false;
	}
	
}
