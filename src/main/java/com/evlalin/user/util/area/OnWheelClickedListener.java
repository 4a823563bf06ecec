/*
 * Callback fired when an AreaWheel item is clicked, given that item's index.
 */
package com.evlalin.user.util.area;

public interface OnWheelClickedListener {
    void onItemClicked(AreaWheel wheel, int itemIndex);
}
