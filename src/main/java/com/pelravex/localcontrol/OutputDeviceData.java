package com.pelravex.localcontrol;

import java.io.Serializable;

/**
 * Serializable record of three public ints: s, io and id.
 */
class OutputDeviceData implements Serializable {

    /* State */
    public int s;
    public int io;
    public int id;
}
