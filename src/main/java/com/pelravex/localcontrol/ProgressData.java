package com.pelravex.localcontrol;

import java.io.Serializable;

/**
 * Serializable record of four public ints: task, elps, te, id.
 */
class ProgressData implements Serializable {

    /* State */
    public int task;
    public int elps;
    public int te;
    public int id;
}
