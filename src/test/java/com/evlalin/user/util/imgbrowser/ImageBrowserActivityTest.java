/*
 * Starts ImageBrowserActivity with three network image URLs and start position 1, then reads the
 * index label as the pager moves. The label shows the page as 1-based current/total and wraps from
 * the last image to the first and back. A tap on the container finishes the activity.
 */
package com.evlalin.user.util.imgbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.evlalin.user.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImageBrowserActivityTest {

    @Test
    public void pagesThroughTheGivenAlbumsAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageBrowserActivity.class);
        intent.putStringArrayListExtra(ImageBrowserActivity.KEY_ALBUMS,
                new ArrayList<>(Arrays.asList("http://images.example/a.jpg", "http://images.example/b.jpg", "http://images.example/c.jpg")));
        intent.putExtra(ImageBrowserActivity.KEY_POSITION, 1);
        intent.putExtra(ImageBrowserActivity.KEY_SOURCE, "network");
        ActivityController<ImageBrowserActivity> controller = Robolectric.buildActivity(ImageBrowserActivity.class, intent).setup();
        ImageBrowserActivity activity = controller.get();
        TextView index = (TextView) activity.findViewById(R.id.imagebrowser_index);
        ScrollViewPager pager = (ScrollViewPager) activity.findViewById(R.id.imagebrowser_svp_pager);
        // Position 1 of three images shows as "2/3", because the label counts from 1.
        assertEquals("2/3", index.getText().toString());

        pager.setCurrentItem(pager.getCurrentItem() + 1);
        assertEquals("3/3", index.getText().toString());
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        // Stepping past the third image shows the first again, and stepping back from it shows the
        // third, so the label follows the album modulo its size.
        assertEquals("1/3", index.getText().toString());
        pager.setCurrentItem(pager.getCurrentItem() - 1);
        assertEquals("3/3", index.getText().toString());

        // A tap on the container closes the browser; isFinishing is true once finish() has been
        // called.
        activity.findViewById(R.id.imagebrowser_container).performClick();
        assertTrue(activity.isFinishing());
    }
}
