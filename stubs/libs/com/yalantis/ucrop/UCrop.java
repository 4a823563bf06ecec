// Stand-in for uCrop's request builder: UCrop.of(source, destination) with aspect ratio, maximum size and
// options, started for a result in the stand-in UCropActivity; getOutput reads its result.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class UCrop {
    /**
     * Both codes have other values than uCrop's own, so only these constants match what this stub
     * returns.
     */
    public static final int REQUEST_CROP = 5003;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;

    static final String EXTRA_INPUT_URI = "ucrop.input";
    static final String EXTRA_OUTPUT_URI = "ucrop.output";
    static final String EXTRA_ASPECT_RATIO_X = "ucrop.ratio_x";
    static final String EXTRA_ASPECT_RATIO_Y = "ucrop.ratio_y";
    static final String EXTRA_MAX_SIZE_X = "ucrop.max_x";
    static final String EXTRA_MAX_SIZE_Y = "ucrop.max_y";

    /** Settings of the interactive crop screen (gestures, colours, zoom); the stand-in has none to apply them to. */
    public static class Options {
        public void setAllowedGestures(int tabScale, int tabRotate, int tabAspectRatio) {
        }

        public void setToolbarColor(int color) {
        }

        public void setStatusBarColor(int color) {
        }

        public void setMaxScaleMultiplier(float multiplier) {
        }

        public void setImageToCropBoundsAnimDuration(int millis) {
        }
    }

    private final Intent request = new Intent();

    private UCrop(Uri source, Uri destination) {
        request.putExtra(EXTRA_INPUT_URI, source);
        request.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        request.putExtra(EXTRA_ASPECT_RATIO_X, x);
        request.putExtra(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        request.putExtra(EXTRA_MAX_SIZE_X, width);
        request.putExtra(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    /**
     * The options are dropped in this stub, unlike uCrop, which passes them to its crop screen.
     */
    public UCrop withOptions(Options options) {
        return this;
    }

    public void start(Activity activity, int requestCode) {
        request.setClass(activity, UCropActivity.class);
        activity.startActivityForResult(request, requestCode);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }
}
