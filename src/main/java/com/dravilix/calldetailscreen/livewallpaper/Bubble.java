package com.dravilix.calldetailscreen.livewallpaper;

/**
 * Position and direction of one bubble. The default y of -3000 meets the respawn test in
 * updateBubble, so an unplaced bubble restarts at the bottom.
 */
public class Bubble {

	private int x = -5;
	private int y = -3000;
	private int direction;
	private int bitmapIndex;
	private int height;
	public Bubble() {
		super();
	}

	/**
	 * @return the x
	 */
	public int getX() {
		return x;
	}
	/**
	 * @param x the x to set
	 */
	public void setX(int x) {
		this.x = x;
	}
	/**
	 * @return the y
	 */
	public int getY() {
		return y;
	}
	/**
	 * @param y the y to set
	 */
	public void setY(int y) {
		this.y = y;
	}

	/**
	 * @return the direction
	 */
	public int getDirection() {
		return direction;
	}

	/**
	 * @param direction the direction to set
	 */
	public void setDirection(int direction) {
		this.direction = direction;
	}

	/**
	 * @return the bitmapIndex
	 */
	public int getBitmapIndex() {
		return bitmapIndex;
	}

	/**
	 * @param bitmapIndex the bitmapIndex to set
	 */
	public void setBitmapIndex(int bitmapIndex) {
		this.bitmapIndex = bitmapIndex;
	}

	/**
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * @param height the height to set
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	
	
	
}
