/*
 * Mutable bean for one place row. It holds a title, province, city and district, a snippet and
 * latitude and longitude in degrees, plus a flag for the chosen row. Unset strings are null and
 * unset coordinates are 0.0, so a row never given a position points to 0,0.
 */
package com.evlalin.user.rong;

/**
 * One POI row of the location pickers: its title, address parts and coordinates, and whether it is
 * the row currently chosen.
 */
public class PositionModel {
    /**
     * Set through setIsCurrent; nothing in this class keeps it true on just one row.
     */
    private boolean isCurrent;
    private String title;
    private String province;
    private String city;
    private String district;
    private String snippet;
    /**
     * Plain doubles, so latitude and longitude can be swapped without any error; callers must keep
     * the order.
     */
    private double latitude;
    private double longitude;

    public boolean isCurrent() {
        return isCurrent;
    }

    public void setIsCurrent(boolean isCurrent) {
        this.isCurrent = isCurrent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
