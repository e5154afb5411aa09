/*
 * Serializable container for one board's device, scene and task lists, kept inside
 * CloudCache.ThemeCacheInfo.
 */
package com.pelravex.localcontrol;

import java.io.Serializable;
import java.util.List;

class BoardThemeData implements Serializable {

    /**
     * Each list stays null until set; CloudCache walks them directly when it searches for devices,
     * scenes and tasks.
     */
    private List<ThemeDevice> themeDevice;
    private List<ThemeScene> themeScene;
    private List<ThemeTask> themeTask;

    public void setThemeDevice(List<ThemeDevice> list) {
        themeDevice = list;
    }
    public List<ThemeDevice> getThemeDevice() {
        return themeDevice;
    }

    public void setThemeScene(List<ThemeScene> list) {
        themeScene = list;
    }
    public List<ThemeScene> getThemeScene() {
        return themeScene;
    }

    public void setThemeTask(List<ThemeTask> list) {
        themeTask = list;
    }
    public List<ThemeTask> getThemeTask() {
        return themeTask;
    }
}
