/*
 * Runs a live wallpaper that draws a background with floating bubbles, each showing one recent
 * call's name or number, location and date. Each engine loads the call log when built and again
 * when shown after more than 5 s hidden. A finished load resets the bubble lists and starts a
 * handler chain in which MessageCallback calls addBubble with indices 0 to 6, about one per 5 s.
 * While visible, a RenderThread redraws every 16 ms or more, moving each bubble through
 * BubbleAnimator. The lists, background, paint and frame times are service fields shared by all
 * engines and by the render and handler threads.
 */
package com.dravilix.calldetailscreen.livewallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import com.dravilix.calldetailscreen.CallInfo;
import com.dravilix.calldetailscreen.CallListListener;
import com.dravilix.calldetailscreen.CallLogLoadTask;
import com.dravilix.calldetailscreen.R;

import java.util.ArrayList;
import java.util.List;

public class LiveWallpaperService extends WallpaperService {
	/**
	 * A bubble's bitmapIndex points into bubbleBitmaps; both lists stay null until startAnimation,
	 * and the render loop skips frames while bubbleBitmaps is null.
	 */
	private List<Bubble> bubbles;
	private List<Bitmap> bubbleBitmaps;

	private Bitmap background;
	private Bubble lastBubble;

	/**
	 * Pixels per frame. Frames are at least 16 ms apart, so at most 62.5 a second: up to about 125
	 * px/s across and 188 px/s vertically.
	 */
	private static int horizontalSpeed = 2;
	private static int verticalSpeed = 3;
	private Paint paint;
	long frameStartTime = 0;
	long lastFrameTime = 0;
	public static boolean visible = true;
	private int orientation = Configuration.ORIENTATION_PORTRAIT;
	long frameTime, frameDelta;

	public class WallpaperEngine extends Engine implements CallListListener {

		private final BroadcastReceiver timeSetReceiver = new TimeSetReceiver(this);

		private Handler handler;

		private RenderThread renderThread;
		private IntentFilter timeFilter;
		private ArrayList<CallInfo> callDetails;
		DisplayMetrics metrics;
		private CallLogLoadTask loader;
		private long hiddenAt;
		BubbleAnimator.BubbleResetListener bubbleListener = new EngineBubbleListener(this);

		public WallpaperEngine() {
			super();
			// Handler(Callback) binds to the looper of the thread building the engine; each
			// message's what is the bubble index.
			handler = new Handler(new MessageCallback(this));
			timeFilter = new IntentFilter();
			timeFilter.addAction(Intent.ACTION_TIME_CHANGED);

			registerReceiver(timeSetReceiver, timeFilter);

			loader = new CallLogLoadTask(LiveWallpaperService.this.getApplicationContext(), this, false, true);
			loader.execute();

		}

		/**
		 * Replaces both lists and drops pending bubble messages, dropping any earlier bubbles.
		 * Message 0 adds the first bubble after one second.
		 */
		final void startAnimation() {
			// Clearing first stops a chain from an earlier load adding its next index into the new
			// lists, which would run two chains at once.
			handler.removeCallbacksAndMessages(null);
			bubbleBitmaps = new ArrayList<Bitmap>();
			bubbles = new ArrayList<Bubble>();
			handler.sendEmptyMessageDelayed(0, 1000);

		}

		/**
		 * bubbleIndex indexes both callDetails and bubbleImageIds. Scheduling stops once it
		 * reaches callDetails.size(); MessageCallback drops indices of 7 or more.
		 */
		void addBubble(int bubbleIndex) {
			metrics = LiveWallpaperService.this.getResources()
					.getDisplayMetrics();
			// Example: with 3 calls, indices 0 to 2 add bubbles and addBubble(3) returns without
			// scheduling, ending the chain.
			if (callDetails != null && callDetails.size() > bubbleIndex) {
				Bubble bubble = new Bubble();
				// x keeps Bubble's default of -5. On a canvas the display's height, the first
				// frame reports the bottom edge and turns direction 1 (UP_FORWARD) into
				// DOWN_FORWARD, so the bubble rises while drifting right.
				bubble.setY(metrics.heightPixels);

				Bitmap bmp = BitmapFactory.decodeResource(
						getResources(), bubbleImageIds[bubbleIndex]);
				bubble.setHeight(bmp.getHeight());
				bubble.setDirection(1);
				// On overlap the same index is retried after 5 s, so calls keep their order.
				boolean overlap = overlapsExisting(bubble);
				if (!overlap) {
					String name;

					// The name is used unless it matches the "unknown" string resource; then
					// the number is used.
					if (callDetails.size() > bubbleIndex
							&& callDetails.get(bubbleIndex).getDisplayName() != null
							&& !callDetails.get(bubbleIndex).getDisplayName()
									.trim()
									.equalsIgnoreCase(getString(R.string.unKnown))) {
						name = callDetails.get(bubbleIndex).getDisplayName();
					} else {
						name = callDetails.get(bubbleIndex).getNumber();
					}
					if (callDetails.size() > bubbleIndex
							&& callDetails.get(bubbleIndex).getLocation() != null
							&& callDetails.get(bubbleIndex).getLocation()
									.length() > 0
							&& !callDetails.get(bubbleIndex).getLocation()
									.equalsIgnoreCase("Unknown")) {
						// The location is joined after a comma; drawBubbleText splits on that first
						// comma.
						name = name + "," + callDetails.get(bubbleIndex).getLocation();
					}

					// getDate must hold epoch milliseconds as digits, or Long.parseLong
					// throws NumberFormatException.
					bubbleBitmaps
							.add(drawBubbleText(
									name,
									DateFormatter.formatDate(
											Long.parseLong(callDetails.get(
													bubbleIndex)
													.getDate()),
											"dd-MMM-yy"), bmp));

					bubble.setBitmapIndex(bubbleBitmaps.size() - 1);
					bubbles.add(bubble);
					handler.sendEmptyMessageDelayed(bubbleIndex + 1, 5000);
				} else {
					handler.sendEmptyMessageDelayed(bubbleIndex, 5000);
				}

			}
		}

		/**
		 * Overlap means an existing bubble's y lies between the new y minus the new height and the
		 * new y. Example: new y 1920, height 300: existing y 1620 to 1920 blocks it, 1619 does
		 * not.
		 */
		private boolean overlapsExisting(Bubble bubble) {
			boolean overlap = false;
			for (Bubble existing : bubbles) {
				if ((existing.getY() + bubble.getHeight()) >= bubble.getY()
						&& existing.getY() <= bubble.getY()) {
					overlap = true;
					break;
				}

			}
			return overlap;
		}

		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);

		}

		/**
		 * interrupt wakes the thread from its frame sleep so it reaches the running check sooner.
		 */
		private void stopRendering() {
			if (renderThread != null) {
				renderThread.setRunning(false);
				renderThread.interrupt();
			}
		}

		@Override
		public void onCallListLoaded(List<CallInfo> callInfos) {
			if (callInfos != null) {
				// Longer lists are copied; shorter ones are used as given, so they must already be
				// ArrayLists or the cast throws ClassCastException. A null list changes nothing.
				if (callInfos.size() > 10) {
					callDetails = new ArrayList<CallInfo>();
					for (int i = 0; i < callInfos.size(); i++) {
						callDetails.add(callInfos.get(i));
					}
				} else {
					callDetails = (ArrayList<CallInfo>) callInfos;
				}
				// Each load restarts the animation, dropping bubbles already on screen.
				startAnimation();
			}

		}

		@Override
		public void onDestroy() {

			super.onDestroy();
			// The bubble lists are shared, so a destroyed engine stops filling them.
			handler.removeCallbacksAndMessages(null);
			loader.cancel(false);

			if (timeSetReceiver != null) {
				unregisterReceiver(timeSetReceiver);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {

			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {

			super.onSurfaceCreated(holder);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);

			if (visible) {
				LiveWallpaperService.visible = true;
				long diff=System.currentTimeMillis()-hiddenAt;
				// The call log is reloaded on the first show and after being hidden more than 5000 ms.
				if(diff>5000){
					loader = new CallLogLoadTask(LiveWallpaperService.this.getApplicationContext(), this, false, true);
					loader.execute();
				}
				// Loaded before the thread starts because every frame draws background with paint.
				loadBackground(orientation);
				renderThread = new RenderThread(getSurfaceHolder());
				renderThread.setRunning(true);
				renderThread.start();

			} else {
				// Read on the next show to decide whether the call log is reloaded.
				hiddenAt=System.currentTimeMillis();
				stopRendering();
			}

		}

		

		class RenderThread extends Thread {
			private SurfaceHolder holder;

			private boolean running = false;

			public RenderThread(SurfaceHolder holder) {
				this.holder = holder;
			}

			public void setRunning(boolean run) {
				running = run;
			}

			public void run() {
				while (running) {
					frameTime = System.currentTimeMillis();
				     frameDelta = frameTime - lastFrameTime;
				    // Paces against the end of the previous frame. Example: lastFrameTime 1000,
				    // frameTime 1010 gives frameDelta 10, so the thread sleeps 6 ms.
				    if(frameDelta < 16) {

				    // An interrupt from stopRendering ends the sleep early and is ignored; this
				    // frame is still drawn before running is checked again.
				    try {
				        //Target 60FPS to reduce CPU usage.
				        Thread.sleep(16 - frameDelta);
				    } catch (InterruptedException e) {
				    }
				    }
					metrics = LiveWallpaperService.this.getResources()
							.getDisplayMetrics();
					// Set before the null check, so frames skipped while bubbleBitmaps is null are
					// still paced.
					lastFrameTime = System.currentTimeMillis();
					Canvas c = null;
					try {
						if (bubbleBitmaps == null)
							continue;
						c = holder.lockCanvas();
						synchronized (holder) {
							try {
								float dstWidth = metrics.widthPixels;
								float dstHeight = metrics.heightPixels;
								// The background is stretched to the display size from metrics,
								// not to the canvas size.
								RectF dstRectMain = new RectF(0, 0, dstWidth,
										dstHeight);
								c.drawColor(Color.TRANSPARENT,
										PorterDuff.Mode.CLEAR);
								c.drawBitmap(background, null, dstRectMain,
										paint);
								if (bubbles.size() > 0) {

									int index = 0;

									for (index = 0; index < bubbles.size(); index++) {

										// updateBubble tests edges with this bubble's bitmap width
										// and moves it in place; the set below stores the result
										// back.
										lastBubble = BubbleAnimator
												.updateBubble(
														c, bubbleBitmaps.get(
																bubbles.get(
																		index)
																		.getBitmapIndex())
																.getWidth(),
														bubbles.get(index),
														horizontalSpeed,
														verticalSpeed,
														bubbleListener);
										Rect dst = new Rect(
												lastBubble.getX(),
												lastBubble.getY(),
												lastBubble.getX() + (bubbleBitmaps.get(
														bubbles.get(index)
																.getBitmapIndex())
														.getWidth()),
												lastBubble.getY() + (bubbleBitmaps.get(
														bubbles.get(index)
																.getBitmapIndex())
														.getHeight()));
										c.drawBitmap(
												bubbleBitmaps.get(bubbles.get(
														index)
														.getBitmapIndex()),
												null, dst, new Paint());

										bubbles.set(index, lastBubble);
									}

								}

							} catch (Exception e) {
								// A drawing failure is logged and the finally block still posts
								// the canvas, so the loop goes on to the next frame.
								e.printStackTrace();
							}

						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (OutOfMemoryError ome) {
						ome.printStackTrace();
					} finally {
						if (c != null) {
							try {
								holder.unlockCanvasAndPost(c);
							} catch (Exception e) {
							}
						}
					}

				}
			}

		}
	}

	/**
	 * Seven images for indices 0 to 6, matching MessageCallback's limit; indices 5 and 6 reuse the
	 * first two.
	 */
	private int[] bubbleImageIds = { R.drawable.bubble_1,
			R.drawable.bubble_2, R.drawable.bubble_3, R.drawable.bubble_4,
			R.drawable.bubble_5, R.drawable.bubble_1, R.drawable.bubble_2 };

	private Bitmap drawBubbleText(String text, String date, Bitmap bitmap) {

		// Text is drawn on a mutable ARGB_8888 copy, leaving the source bitmap as it was.
		Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(getResources().getDimension(R.dimen.text_size));

		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		// Splits at the first comma only. Nothing is drawn unless a comma is present, so a bubble
		// with no location shows no name or date; a comma inside the name moves its rest into the
		// location lines.
		String[] items = text.split(",", 2);
		if (items != null && items.length > 1) {
			// Each line resets the size before fitting because fitTextSize only shrinks, so a size
			// from the previous line would otherwise carry over.
			paint.setTextSize(getResources().getDimension(R.dimen.text_size));
			fitTextSize(paint, (int) (result.getWidth() * 0.6f), items[0]);
			// drawText's y is the baseline; the name sits centred at a quarter of the height.
			canvas.drawText(items[0], result.getWidth() / 2,
					(result.getHeight() / 4), paint);

			// Locations over 10 characters are split into words across up to three lines. With four or
			// more words, any after the fourth are not drawn.
			if (items[1].length() > 10) {
				Log.v("test", "items[1] " + items[1]);
				String[] words = items[1].split("\\s+");
				Log.v("test", "" + words.length);
				for (int i = 0; i < words.length; i++) {
					Log.v("test", words[i] + ",");
				}
				if (words.length > 3 && words != null) {
					paint.setTextSize(getResources()
							.getDimension(R.dimen.text_size));
					fitTextSize(paint, (int) (result.getWidth() * 0.9f),
							words[0] + " " + words[1]);
					canvas.drawText(words[0] + " " + words[1],
							result.getWidth() / 2, (result.getHeight() / 2.5f),
							paint);
					paint.setTextSize(getResources()
							.getDimension(R.dimen.text_size));
					fitTextSize(paint, (int) (result.getWidth() * 0.75f),
							words[2]);
					canvas.drawText(words[2] + " ", result.getWidth() / 2,
							(result.getHeight() / 2.5f)
									+ getResources().getDimension(
											R.dimen.text_gap_sec_holiday),
							paint);

					paint.setTextSize(getResources()
							.getDimension(R.dimen.text_size));
					fitTextSize(paint, (int) (result.getWidth() * 0.9f),
							words[3]);
					canvas.drawText(
							words[3],
							result.getWidth() / 2,
							(result.getHeight() / 2.5f)
									+ getResources().getDimension(
											R.dimen.text_gap_third_holiday),
							paint);
				} else if (words.length > 2 && words != null) {
					// Three words each get a line at height/2.5 plus the two holiday gap
					// dimensions.
					paint.setTextSize(getResources()
							.getDimension(R.dimen.text_size));
					fitTextSize(paint, (int) (result.getWidth() * 0.9f),
							words[0]);
					canvas.drawText(words[0] + " ", result.getWidth() / 2,
							(result.getHeight() / 2.5f), paint);
					paint.setTextSize(getResources()
							.getDimension(R.dimen.text_size));
					fitTextSize(paint, (int) (result.getWidth() * 0.75f),
							words[1]);
					canvas.drawText(words[1] + " ", result.getWidth() / 2,
							(result.getHeight() / 2.5f)
									+ getResources().getDimension(
											R.dimen.text_gap_sec_holiday),
							paint);

					paint.setTextSize(getResources()
							.getDimension(R.dimen.text_size));
					fitTextSize(paint, (int) (result.getWidth() * 0.9f),
							words[2]);
					canvas.drawText(
							words[2],
							result.getWidth() / 2,
							(result.getHeight() / 2.5f)
									+ getResources().getDimension(
											R.dimen.text_gap_third_holiday),
							paint);
				} else if (words.length > 1 && words != null) {
					paint.setTextSize(getResources()
							.getDimension(R.dimen.text_size));
					fitTextSize(paint, (int) (result.getWidth() * 0.75f),
							words[0]);
					canvas.drawText(words[0] + " ", result.getWidth() / 2,
							(result.getHeight() / 2.5f), paint);
					paint.setTextSize(getResources()
							.getDimension(R.dimen.text_size));
					fitTextSize(paint, (int) (result.getWidth() * 0.75f),
							words[1]);
					canvas.drawText(words[1], result.getWidth() / 2,
							(result.getHeight() / 2.5f)
									+ getResources().getDimension(
											R.dimen.text_gap), paint);

				} else {
					// A single word over 10 characters is drawn at mid height with a hyphen
					// appended.
					paint.setTextSize(getResources()
							.getDimension(R.dimen.text_size));
					fitTextSize(paint, (int) (result.getWidth() * 0.75f),
							words[0]);
					canvas.drawText(words[0] + "-", result.getWidth() / 2,
							(result.getHeight() / 2), paint);
				}
			} else {
				// A location of 10 characters or fewer is drawn on one line at mid height.
				paint.setTextSize(getResources()
						.getDimension(R.dimen.text_size));
				fitTextSize(paint, (int) (result.getWidth() * 0.75f), items[1]);
				canvas.drawText(items[1], result.getWidth() / 2,
						(result.getHeight() / 2), paint);
			}

			paint.setTextSize(getResources().getDimension(R.dimen.text_size));
			// The date sits at height/1.2, fitted to 60% of the width like the name.
			fitTextSize(paint, (int) (result.getWidth() * 0.6f), date);
			canvas.drawText(date, result.getWidth() / 2,
					(result.getHeight() / 1.2f), paint);
		}

		return result;
	}

	/**
	 * Only portrait and landscape load a bitmap; any other orientation keeps the previous
	 * background and paint. paint is created only here, so this must run before the first frame.
	 */
	private void loadBackground(int orientation) {

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			paint = new Paint();
			background = BitmapFactory.decodeResource(getResources(),
					R.drawable.wallpaper_background_portrait);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			paint = new Paint();
			background = BitmapFactory.decodeResource(getResources(),
					R.drawable.wallpaper_background_landscape);
		}
	}

	

	/**
	 * Lowers the size one unit at a time until the text fits or the size is 5 or less. Example: a
	 * 200-px bubble with factor 0.6 gives desireWidth 120; text measuring 150 shrinks until it
	 * measures 120 or less.
	 */
	private void fitTextSize(Paint p, int desireWidth, String text) {
		float currentTextSize = p.measureText(text);
		while (currentTextSize > desireWidth) {
			if (p.getTextSize() <= 5)
				break;
			p.setTextSize(p.getTextSize() - 1f);
			currentTextSize = p.measureText(text);
		}

	}

	Context context;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reloading at once lets the running render thread draw the new orientation on its next
		// frame.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = Configuration.ORIENTATION_LANDSCAPE;
			loadBackground(orientation);

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			orientation = Configuration.ORIENTATION_PORTRAIT;
			loadBackground(orientation);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}

}
