/*
 * Sets up app-wide state when the process starts, before any activity runs. It records the running
 * Application in a static field and configures the Universal Image Loader singleton. The loader
 * gets defaults that show a contact placeholder while loading and cache images both in memory and
 * on disk.
 */
package com.dravilix.calldetailscreen;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ApplicationController extends Application{
	public static final String logTag = ApplicationController.class.getSimpleName();

    /**
     * Holds the running Application once onCreate has run and stays null before that.
     */
    private static ApplicationController instance = null;

    @Override
    public void onCreate() {
    	super.onCreate();
		instance = this;


        // Disk cache folder for image files, placed under the app's own cache directory.
        File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "UniversalImageLoader/Cache");
        // Create global configuration and initialize ImageLoader with this configuration

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_contact)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        // The builder keeps the later of the two memoryCache calls, an LRU cache of 1024*1024*10 =
        // 10,485,760 bytes. LimitedAgeDiskCache takes its age limit in seconds, so a cached file
        // older than 20 seconds counts as expired.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(5)
                .threadPriority(4)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .memoryCache(new LruMemoryCache(1024*1024*10))
                .diskCache(new LimitedAgeDiskCache(cacheDir, 20))
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        // The ImageLoader singleton must be initialised before its first use, so it is done here,
        // ahead of every activity.
        ImageLoader.getInstance().init(config);
	    
    }
}
