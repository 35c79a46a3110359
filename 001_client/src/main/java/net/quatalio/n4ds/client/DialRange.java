/*
 * Holds a window of inclusive positions from top to bottom, no longer than maxLength, and ajust
 * moves it to take in the other range's bottom or top edge.
 */
package net.quatalio.n4ds.client;

class DialRange {
	private int top, bottom;
	private int maxLength;
	
	public int getLength() {
		return bottom - top + 1;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getBottom() {
		return bottom;
	}

	public void setBottom(int bottom) {
		this.bottom = bottom;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
	
	public int getRemainLength() {
		return maxLength - getLength();
	}
	
	/**
	 * If the other bottom lies lower, bottom moves to it and top follows only as far as the length
	 * limit needs. For example, with top 0, bottom 4 and max 8, an other bottom of 10 gives db 6
	 * and a remaining length of 3, so the result is top 3, bottom 10, length 8. A higher other top
	 * is handled the same way.
	 */
	public void ajust(DialRange other) {
		int db = other.bottom - this.bottom;
		if (db > 0) {
			if (db > getRemainLength()) {
				top += db - getRemainLength();
			}
			bottom += db;
			return;
		}
		
		int dt = this.top - other.top;
		if (dt > 0) {
			if (dt > getRemainLength()) {
				bottom -= dt - getRemainLength();
			}
			top -= dt;
			return;
		}
	}
}
