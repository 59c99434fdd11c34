/*
 * Each constant carries a string equal to its own name, so getType() and name() return the same
 * text, for example FLUTTER_PV for FLUTTER_PV; renaming a constant alone would not change what
 * getType() returns.
 */
package com.base.trackingdata.constants;

/**
 * 埋点类型，上报时作为 log_type
 */
public enum TrackType {
    PRODUCT("PRODUCT"),
    BI("BI"),
    CUSTOM("CUSTOM"),
    CLICK("CLICK"),
    PV("PV"),
    EXPOSURE("EXPOSURE"),
    SYSTEM("SYSTEM"),
    H5CLICK("H5CLICK"),
    H5PV("H5PV"),
    H5EXPOSURE("H5EXPOSURE"),
    FLUTTER_CLICK("FLUTTER_CLICK"),
    FLUTTER_PV("FLUTTER_PV"),
    FLUTTER_EXPOSURE("FLUTTER_EXPOSURE"),
    FLUTTER_CUSTOM("FLUTTER_CUSTOM"),
    FLUTTER_SYSTEM("FLUTTER_SYSTEM");

    private final String type;

    TrackType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
