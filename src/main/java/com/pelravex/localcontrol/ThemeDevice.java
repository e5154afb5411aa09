package com.pelravex.localcontrol;

import java.io.Serializable;

/**
 * One device of a board's theme. device_type is the ordinal of CloudCache.DeviceDataType.
 */
class ThemeDevice implements Serializable {
    private int device_id;
    private int device_type;
    private String device_name;

    public int getDevice_id() {
        return device_id;
    }

    public int getDevice_type() {
        return device_type;
    }

    public String getDevice_name() {
        return device_name;
    }
}
