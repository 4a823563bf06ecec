/*
 * Plain holder for one emotion icon: its flag string, its drawable, and whether it is selected or
 * hidden.
 */
package com.evlalin.user.discover.emotion;

import android.graphics.drawable.Drawable;

public class ImageModel {
    public String flag = null;
    public Drawable icon = null;
    public boolean isSelected = false;
    public boolean isHidden = false;
}
