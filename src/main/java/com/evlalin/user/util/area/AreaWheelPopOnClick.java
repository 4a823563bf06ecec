/*
 * Area picker callback: confirm passes chosen province, city and district ids and names.
 */
package com.evlalin.user.util.area;

public interface AreaWheelPopOnClick {

    void sureOnClick(int province_id, int city_id, int district_id, String province_name,
                     String city_name, String district_name);

    void cancelOnClick();
}
