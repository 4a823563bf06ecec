// Stand-in for the UMeng share SDK's image: a drawable resource to show with a shared item.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, int resId) {
    }
}
