/*
 * Serializable pair of a task id and name in public fields.
 */
package com.pelravex.localcontrol;

import java.io.Serializable;

class ThemeTask implements Serializable {
    public int task_id;
    public String task_name;
}
