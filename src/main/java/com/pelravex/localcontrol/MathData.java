package com.pelravex.localcontrol;

import java.io.Serializable;

/**
 * Serializable record of two public ints, id and v, with no behavior.
 */
class MathData implements Serializable {

    /* Math */
    public int id;
    public int v;
}
