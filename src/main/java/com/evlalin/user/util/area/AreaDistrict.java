/*
 * A plain record for one area entry: its id, its display name, and the id of the area that
 * contains it. AreaWheelPop uses that parent id to link provinces to cities and cities to
 * districts.
 */
package com.evlalin.user.util.area;

/**
 * One province, city or district of assets/district.xml; parentid 0 marks a province.
 */
public class AreaDistrict {

    private int districtId;
    private String districtName;
    private int parentid;

    public int getDistrictId() {
        return districtId;
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public int getParentid() {
        return parentid;
    }

    public void setParentid(int parentid) {
        this.parentid = parentid;
    }
}
