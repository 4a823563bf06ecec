/*
 * Calls View.postOnAnimation, which runs the Runnable on the next animation frame (API 16).
 */
package com.evlalin.user.util.imgbrowser;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16{

	public static void postOnAnimation(View v, Runnable r) {
		v.postOnAnimation(r);
	}

}
