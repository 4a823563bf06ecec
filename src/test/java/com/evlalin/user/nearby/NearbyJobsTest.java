package com.evlalin.user.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;

import com.evlalin.user.TestSupport;
import com.evlalin.user.run.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NearbyJobsTest {

    @Test
    public void tabShowsPeopleAndTasks() {
        AppDriver app = Nearby.open();
        System.out.println(app.describe());
        TabLayout tabs = (TabLayout) app.find("nearby_tablayout");
        assertEquals(2, tabs.getTabCount());
        assertTrue(app.waitFor(() -> !TestSupport.prefs().getString("lat", "").isEmpty()));
        System.out.println(app.describe());
    }
}
