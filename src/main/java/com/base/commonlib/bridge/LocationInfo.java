/*
 * Plain mutable bean of a location result, filled and read only through setters and getters. Every
 * field, including the permission flag, is a String that stays null until set, so readers must
 * handle null for any part the sender left out.
 */
package com.base.commonlib.bridge;

/**
 * 定位结果：国家、省、市、城市坐标，以及是否已授予精确定位权限（"1"/"0"）
 */
public class LocationInfo {
    private String country;
    private String province;
    private String city;
    private String city_geocode;
    private String permission_granted;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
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

    public String getCity_geocode() {
        return city_geocode;
    }

    public void setCity_geocode(String city_geocode) {
        this.city_geocode = city_geocode;
    }

    public String getPermission_granted() {
        return permission_granted;
    }

    public void setPermission_granted(String permission_granted) {
        this.permission_granted = permission_granted;
    }
}
