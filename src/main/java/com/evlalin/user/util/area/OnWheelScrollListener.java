/*
 * Callback pair marking when scrolling on an AreaWheel starts and when it finishes.
 */
package com.evlalin.user.util.area;

public interface OnWheelScrollListener {

	void onScrollingStarted(AreaWheel wheel);

	void onScrollingFinished(AreaWheel wheel);
}
