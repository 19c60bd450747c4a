/*
 * Loads bitmaps into ImageViews off the UI thread, with subclasses supplying the decoding in
 * processBitmap. loadImage first checks the memory cache. On a miss, it cancels any task already
 * bound to the view for different data. It then puts up an AsyncDrawable that shows the
 * placeholder and points back to a new BitmapWorkerTask, and starts that task. The task waits
 * while work is paused and decodes only if it is still the view's current task. It caches the
 * result, then shows it on the UI thread, with an optional cross-fade. pauseLock is shared between
 * the pause wait and the wake-up sent on cancellation.
 */
package com.dravilix.calldetailscreen.callblocker.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public abstract class ImageLoader {

	/**
	 * Static, so every ImageLoader shares one value, and each constructor call overwrites it.
	 */
	private static int imageSize;
	private Resources resources;
	private Bitmap placeholder;
	private boolean fadeEnabled = true;
	/**
	 * While true, background tasks block on pauseLock before decoding; it is read under that lock.
	 */
	private boolean pauseWork = false;
    private final Object pauseLock = new Object();
	
	protected ImageLoader(Context context, int imageSize, boolean arg){
		resources = context.getResources();
		ImageLoader.imageSize = imageSize;
	}
	
	/**
	 * Placeholder drawable that also carries a weak reference to the task loading the view's
	 * image. The view can find its current task through it without keeping the task alive.
	 */
	private static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> taskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            taskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return taskReference.get();
        }
    }
	
	/**
	 * The old drawable becomes the background so it stays visible under the fade from transparent
	 * to the new bitmap, which takes 200 ms.
	 */
	private void displayBitmap(ImageView imageView, Bitmap bitmap){
		 if (fadeEnabled) {
             final TransitionDrawable td =
                     new TransitionDrawable(new Drawable[] {
                            new ColorDrawable(android.R.color.transparent),
                            new BitmapDrawable(resources, bitmap)
                     });
             imageView.setBackgroundDrawable(imageView.getDrawable());
             imageView.setImageDrawable(td);
             td.startTransition(200);
         } else {
             imageView.setImageBitmap(bitmap);
         }
	}
	
	/**
	 * Returns a task only while the view still shows an AsyncDrawable; once a real bitmap is
	 * displayed it returns null.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
	        final Drawable drawable = imageView.getDrawable();
	        if (drawable instanceof AsyncDrawable) {
	            final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
	            return asyncDrawable.getBitmapWorkerTask();
	        }
	    }
	    return null;
	}
	
	/**
	 * Returns true when the caller should start a new task for this view and false when matching
	 * work is already running.
	 */
	public static boolean cancelPotentialWork(Object data, ImageView imageView) {
	    final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
	    
	    if (bitmapWorkerTask != null) {
	        // data is set only when the background work begins, so a task that has not started yet
	        // is cancelled and replaced even when asked for the same data.
	        final Object bitmapData = bitmapWorkerTask.data;
	        // If bitmapData is not yet set or it differs from the new data
	        if (bitmapData == null || !bitmapData.equals(data)) {
	            bitmapWorkerTask.cancel(true);
	        } else {
	            // The same work is already in progress
	            return false;
	        }
	    }
	    // No task associated with the ImageView, or an existing task was
	    // cancelled
	    return true;
	}
	
	private class BitmapWorkerTask extends AsyncTask {
        private Object data;
        private final WeakReference<ImageView> imageViewReference;

        public BitmapWorkerTask(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }
        
        /**
         * Returns the view only if it is still alive and its drawable still points to this task. A
         * view reused for other data therefore never gets this task's bitmap.
         */
        private ImageView getAttachedImageView() {
            final ImageView imageView = imageViewReference.get();
            final BitmapWorkerTask bitmapWorkerTask =
                    getBitmapWorkerTask(imageView);

            if (this == bitmapWorkerTask) {
                return imageView;
            }
            return null;
        }
        
        protected Bitmap loadBitmap(Object... params) {
            data = params[0];
            final String dataString = String.valueOf(data);
            Bitmap bitmap = null;

            // Wait while work is paused, unless this task gets cancelled
            synchronized (pauseLock) {
                // The condition is re-checked after each wake, because a cancellation's notifyAll
                // wakes every waiting task, not only the cancelled one.
                while (pauseWork && !isCancelled()) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {}
                }
            }

            // Decoding is skipped if the task was cancelled during the pause or the view has moved
            // on to another task.
            if (!isCancelled() && getAttachedImageView() != null) {
                bitmap = processBitmap(params[0]);
            }

            if (bitmap != null && memoryCache != null) {
                // The key is String.valueOf(data), the same key loadImage reads with, so a later
                // load of the same data hits the cache.
                memoryCache.put(dataString, bitmap);
            }

            return bitmap;
        }

		@Override
		protected Object doInBackground(Object... params) {
			return loadBitmap(params);
		}
		
		 @Override
	     protected void onPostExecute(Object out) {
			 showBitmap((Bitmap) out);
		 }
		 
		 protected void showBitmap(Bitmap bitmap){
			 // A cancelled task drops its bitmap so nothing is shown.
			 if (isCancelled()) {
				 bitmap = null;
	         }
			 
			 final ImageView imageView = getAttachedImageView();
             if (bitmap != null && imageView != null) {
            	 displayBitmap(imageView, bitmap);
             }
		 }
		 
		 @Override
	        protected void onCancelled(Object data) {
	            notifyCancelled((Bitmap) data);
	        }
		 
		 protected void notifyCancelled(Bitmap bitmap){
			 super.onCancelled(bitmap);
	           
               // Wakes tasks blocked in the pause loop so this cancelled task can leave it; the
               // others re-check pauseWork and keep waiting.
               synchronized (pauseLock) {
            	   pauseLock.notifyAll();
               }
		 }
	}
	
	public int getImageSize() {
	    return imageSize;
	}
	
	private ImageCache memoryCache;
	protected abstract Bitmap processBitmap(Object data);
	
	public void setPlaceholder(int id){
		// Decoded once here. It is reused both for null data and as the image inside each
		// AsyncDrawable.
		placeholder = BitmapFactory.decodeResource(resources, id);
	}
	
	public void loadImage(Object data, ImageView imageView){
		 if (data == null) {
             imageView.setImageBitmap(placeholder);
         } else {
        	 Bitmap bitmap = null;
             if (memoryCache != null) {
                 bitmap = memoryCache.get(String.valueOf(data));
             }
             
             if (bitmap != null) {
                 imageView.setImageBitmap(bitmap);
             } else {
            	 // If this is false, the same data is already loading for this view, so nothing
            	 // new is started.
            	 if (cancelPotentialWork(data, imageView)) {
                     final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
                     final AsyncDrawable asyncDrawable =
                             new AsyncDrawable(resources, placeholder, task);
                     // The drawable is attached before execute so that getAttachedImageView inside
                     // the task already finds this task.
                     imageView.setImageDrawable(asyncDrawable);
                     task.execute(data);
                 }
               
             }
         }
	}
}
