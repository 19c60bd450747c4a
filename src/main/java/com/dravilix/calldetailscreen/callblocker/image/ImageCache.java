/*
 * Holds decoded bitmaps in an LruCache keyed by string. Reads and writes do nothing while the
 * cache field is null, and put never replaces an existing entry.
 */
package com.dravilix.calldetailscreen.callblocker.image;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageCache {

	private LruCache<String, Bitmap> cache;
	
	public Bitmap get(String key){
		if(cache != null){
			Bitmap b = cache.get(key);
			if(b != null) return b;
		}
		return null;
	}
	
	public void put(String key, Bitmap bitmap){
		if(key != null && bitmap != null && cache != null){
			Bitmap b = cache.get(key);
			
			if(b == null){
				cache.put(key, bitmap);
			}
		}
	}
}
