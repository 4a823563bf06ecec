/*
 * Loads the district list that GetDistrict builds from the application context. It checks that ids
 * are unique and that 34 entries have parent id 0, then follows parent links from 西湖区 through 杭州市
 * to 浙江省.
 */
package com.evlalin.user.util.area;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GetDistrictTest {

    @Test
    public void readsTheShippedDistrictData() {
        List<AreaDistrict> all = new GetDistrict().getDistrict(RuntimeEnvironment.getApplication());
        Map<Integer, AreaDistrict> byId = new HashMap<>();
        int provinces = 0;
        for (AreaDistrict area : all) {
            byId.put(area.getDistrictId(), area);
            if (area.getParentid() == 0) {
                provinces++;
            }
        }
        // Equal sizes mean no two entries share an id, since a repeated id would overwrite its map
        // entry.
        assertEquals(all.size(), byId.size());
        assertEquals(34, provinces);
        for (AreaDistrict area : all) {
            // The parent's name is checked too, so a 西湖区 under any other city does not count.
            if (area.getDistrictName().equals("西湖区") && byId.get(area.getParentid()).getDistrictName().equals("杭州市")) {
                assertEquals("浙江省", byId.get(byId.get(area.getParentid()).getParentid()).getDistrictName());
                return;
            }
        }
        throw new AssertionError("西湖区 of 杭州市 not found");
    }
}
