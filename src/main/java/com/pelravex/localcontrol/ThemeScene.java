/*
 * Serializable holder for one scene's numeric id and name with plain accessors, so it can be
 * written with Java object serialization.
 */
package com.pelravex.localcontrol;

import java.io.Serializable;

class ThemeScene implements Serializable {
    private int scene_id;
    private String scene_name;

    public void setScene_id(int scene_id) {
        this.scene_id = scene_id;
    }

    public int getScene_id() {
        return scene_id;
    }

    public void setScene_name(String scene_name) {
        this.scene_name = scene_name;
    }

    public String getScene_name() {
        return scene_name;
    }

}
