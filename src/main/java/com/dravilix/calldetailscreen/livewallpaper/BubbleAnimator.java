/*
 * Moves one bubble per call across a canvas: updateBubble places or recycles the bubble,
 * handleEdge names the edge it touches, turnBubble picks a new direction from the current
 * direction and that edge, and moveBubble shifts it by the speeds. Each step changes the passed
 * Bubble in place and returns it, and the edge found is kept in a static field shared by all
 * calls.
 */
package com.dravilix.calldetailscreen.livewallpaper;

import android.graphics.Canvas;

import java.util.Random;

public class BubbleAnimator {
	// movement directions
	private static final int UP_FORWARD = 1;
	private static final int DOWN_FORWARD = 2;
	private static final int UP_BACKWARD = 3;
	private static final int DOWN_BACKWARD = 4;

	// edge states
	private static final int OUT_OF_DISPLAY_ZERO_WIDTH = 1;
	private static final int OUT_OF_DISPLAY_WIDTH = 2;
	private static final int OUT_OF_DISPLAY = 3;
	private static final int OUT_OF_DISPLAY_HEIGHT = 4;
	private static final int NONE = 5;

	/**
	 * Written by updateBubble and read straight away by turnBubble in the same call.
	 */
	private static int edge;

	private static int handleEdge(Canvas c, int bitmapWidth, Bubble bubble,
			BubbleResetListener bubbleResetListener) {
		// The first matching test wins, so a bubble at both the right and bottom edges reports the
		// right one; the bottom test uses bitmapWidth as the height. Example: 1080x1920 canvas,
		// 200-px bitmap, x=-5, y=1920 gives 1920 <= 2120, so OUT_OF_DISPLAY_HEIGHT.
		if (c.getWidth() <= bubble.getX() + bitmapWidth) {
			return OUT_OF_DISPLAY_WIDTH;
		} else if (c.getHeight() <= bubble.getY() + bitmapWidth) {
			return OUT_OF_DISPLAY_HEIGHT;
		} else if (bubble.getX() <= 0) {
			return OUT_OF_DISPLAY_ZERO_WIDTH;
		} else if (bubble.getY() <= -c.getHeight()) {
			// Fires on every frame while y stays at minus the canvas height or below, until
			// updateBubble recycles the bubble at -3000.
			bubbleResetListener.onBubbleReset(bubble);
			return NONE;
		} else {
			return NONE;
		}

	}

	public static Bubble createBubble(Canvas c) {
		Bubble b = new Bubble();

		// nextInt needs a positive width; direction stays 0, which moveBubble treats like
		// UP_FORWARD and turnBubble never changes.
		b.setX(new Random().nextInt(c.getWidth()));
		b.setY(c.getHeight());
		return b;
	}

	// return current bubble co-ordinates
	public static Bubble updateBubble(Canvas c, int bitmapWidth, Bubble bubble,
			int horizontalSpeed, int verticalSpeed,
			BubbleResetListener bubbleResetListener) {
		// create new bubble
		if (bubble == null) {
			bubble = createBubble(c);
		} else if (bubble.getX() <= -500 || bubble.getY() <= -3000) {
			// A Bubble still at its default y of -3000 is also placed here, at a random x on the
			// bottom edge.
			bubble.setX(new Random().nextInt(c.getWidth()));
			bubble.setY(c.getHeight());
		}
		// reach one of the edges
		edge = handleEdge(c, bitmapWidth, bubble, bubbleResetListener);

		bubble = turnBubble(bubble, edge);

		// moving bubble
		return moveBubble(bubble, horizontalSpeed, verticalSpeed);

	}

	// change direction movement
	private static Bubble turnBubble(Bubble bubble, int edge) {
		// Only these direction and edge pairs turn the bubble; any other pair, NONE included,
		// keeps its course.
		if (bubble.getDirection() == UP_FORWARD && edge == OUT_OF_DISPLAY_WIDTH) {
			bubble.setDirection(UP_BACKWARD);
		} else if (bubble.getDirection() == UP_BACKWARD
				&& edge == OUT_OF_DISPLAY_HEIGHT) {
			bubble.setDirection(DOWN_BACKWARD);
		} else if (bubble.getDirection() == DOWN_BACKWARD
				&& edge == OUT_OF_DISPLAY_ZERO_WIDTH) {
			bubble.setDirection(DOWN_FORWARD);
		} else if (bubble.getDirection() == DOWN_FORWARD
				&& edge == OUT_OF_DISPLAY) {
			bubble.setDirection(UP_FORWARD);

			// special case
		} else if (bubble.getDirection() == DOWN_FORWARD
				&& edge == OUT_OF_DISPLAY_WIDTH) {
			bubble.setDirection(DOWN_BACKWARD);
		} else if (bubble.getDirection() == UP_FORWARD
				&& edge == OUT_OF_DISPLAY_HEIGHT) {
			bubble.setDirection(DOWN_FORWARD);
		} else if (bubble.getDirection() == UP_BACKWARD
				&& edge == OUT_OF_DISPLAY_ZERO_WIDTH) {
			bubble.setDirection(UP_FORWARD);
		} else if (bubble.getDirection() == DOWN_BACKWARD
				&& edge == OUT_OF_DISPLAY) {
			bubble.setDirection(UP_BACKWARD);
		}

		return bubble;
	}

	// move bubble
	private static Bubble moveBubble(Bubble bubble, int horizontalSpeed,
			int verticalSpeed) {
		// UP adds verticalSpeed to y and DOWN subtracts it; FORWARD adds horizontalSpeed to x.
		// With speeds 2 and 3, DOWN_FORWARD takes (-5, 1920) to (-3, 1917).
		switch (bubble.getDirection()) {
		case UP_FORWARD:
			bubble.setX(bubble.getX() + horizontalSpeed);
			bubble.setY(bubble.getY() + verticalSpeed);
			break;
		case DOWN_FORWARD:
			bubble.setX(bubble.getX() + horizontalSpeed);
			bubble.setY(bubble.getY() - verticalSpeed);
			break;
		case UP_BACKWARD:
			bubble.setX(bubble.getX() - horizontalSpeed);
			bubble.setY(bubble.getY() + verticalSpeed);
			break;
		case DOWN_BACKWARD:
			bubble.setX(bubble.getX() - horizontalSpeed);
			bubble.setY(bubble.getY() - verticalSpeed);
			break;
		default:
			bubble.setX(bubble.getX() + horizontalSpeed);
			bubble.setY(bubble.getY() + verticalSpeed);
		}

		return bubble;
	}

	// listener when bubble reset coordinate space
	public interface BubbleResetListener {
		public void onBubbleReset(Bubble resetBubble);
	}
}
