/*
 * Callback fired when an AreaWheel's value changes, given the old and new values.
 */
package com.evlalin.user.util.area;

public interface OnWheelChangedListener {
	public void onChanged(AreaWheel wheel, int oldValue, int newValue);
}
