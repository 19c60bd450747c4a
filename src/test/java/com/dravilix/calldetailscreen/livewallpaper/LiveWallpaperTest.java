/*
 * Robolectric tests for the live wallpaper. The engine adds a floating bubble for each recent
 * call, one at a time, and reloads the call log when the time changes; BubbleAnimator turns a
 * bubble's direction at the canvas edges. Native graphics mode gives real pixel bitmaps, so
 * drawing text onto a bubble visibly changes it. Private state is read by reflection through
 * field. wait advances the paused main looper, because a new bubble is added only after the
 * earlier ones move out of its way.
 */
package com.dravilix.calldetailscreen.livewallpaper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.CallLog;

import com.dravilix.calldetailscreen.AppTest;
import com.dravilix.calldetailscreen.CallInfo;
import com.dravilix.calldetailscreen.PhoneData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperTest extends AppTest {

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /**
     * Advances the main looper's clock by whole seconds and runs everything posted in that span.
     */
    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Moves every bubble out of the way of the next one until all pending bubbles are added. */
    private static List<Bubble> settle(LiveWallpaperService service) throws Exception {
        // Forty one-second steps. Each step lifts every bubble 1000 pixels so none blocks the spot
        // for the next, then lets frames run.
        for (int second = 0; second < 40; second++) {
            for (Bubble bubble : LiveWallpaperTest.<List<Bubble>>field(service, LiveWallpaperService.class, "bubbles")) bubble.setY(bubble.getY() - 1000);
            wait(1);
        }
        return field(service, LiveWallpaperService.class, "bubbles");
    }

    @Test
    public void theEngineAddsABubblePerRecentCallAndReloadsWhenTheTimeChanges() throws Exception {
        long now = System.currentTimeMillis();
        PhoneData.addCall("9876543210", "Asha", now - 60_000, CallLog.Calls.INCOMING_TYPE);
        PhoneData.addCall("9810012345", null, now - 120_000, CallLog.Calls.MISSED_TYPE);
        LiveWallpaperService service = Robolectric.buildService(LiveWallpaperService.class).create().get();
        LiveWallpaperService.WallpaperEngine engine = (LiveWallpaperService.WallpaperEngine) service.onCreateEngine();
        idle();
        // the first show reloads the call log too
        engine.onVisibilityChanged(true);
        engine.onVisibilityChanged(false);
        LiveWallpaperTest.<Thread>field(engine, LiveWallpaperService.WallpaperEngine.class, "renderThread").join();

        wait(1);
        List<Bubble> bubbles = field(service, LiveWallpaperService.class, "bubbles");
        List<Bitmap> bitmaps = field(service, LiveWallpaperService.class, "bubbleBitmaps");
        // After one second only the first call has a bubble; the second is held back until there
        // is room.
        assertEquals(1, bubbles.size());
        Bitmap plain = android.graphics.BitmapFactory.decodeResource(service.getResources(), com.dravilix.calldetailscreen.R.drawable.bubble_1);
        // The drawn bitmap keeps the width of the plain bubble resource.
        assertEquals(plain.getWidth(), bitmaps.get(0).getWidth());
        // the caller's name, location and date are drawn on the bubble
        assertFalse(plain.sameAs(bitmaps.get(0)));
        // frames move the first bubble up and out of the way of the next one
        bubbles.get(0).setY(bubbles.get(0).getY() - 1000);
        // Five seconds after the first bubble is moved away, the second one has been added.
        wait(5);
        assertEquals(2, bubbles.size());
        assertEquals(2, settle(service).size());

        PhoneData.addCall("9820012345", "Ravi", now, CallLog.Calls.OUTGOING_TYPE);
        // ACTION_TIME_CHANGED makes the engine reload the call log. Ravi's call is the newest, so
        // it comes first, with Mumbai as its location.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        idle();
        List<CallInfo> calls = field(engine, LiveWallpaperService.WallpaperEngine.class, "callDetails");
        assertEquals(3, calls.size());
        assertEquals("Ravi", calls.get(0).getDisplayName());
        assertEquals("Mumbai", calls.get(0).getLocation());
        // settle then lets the third bubble appear.
        assertEquals(3, settle(service).size());
    }

    @Test
    public void bubblesTurnAtEachEdge() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888));
        int[][] cases = {
                // x, y, direction before, direction after: right edge, bottom edge, left edge
                {380, 400, 1, 3}, {380, 400, 2, 4},
                {100, 790, 3, 4}, {100, 790, 1, 2},
                {0, 400, 4, 2}, {0, 400, 3, 1},
                {100, 400, 1, 1}};
        // Each case places a fresh bubble and checks its direction after one update on a 400 by
        // 800 canvas. At x 380 it is at the right edge, so 1 becomes 3. At (100, 400) no edge is
        // near, so 1 stays 1.
        for (int[] c : cases) {
            Bubble bubble = new Bubble();
            bubble.setX(c[0]);
            bubble.setY(c[1]);
            bubble.setDirection(c[2]);
            assertEquals(c[3], BubbleAnimator.updateBubble(canvas, 50, bubble, 2, 3, null).getDirection());
        }
    }
}
