package com.pelravex.localcontrol;

import java.io.Serializable;

/**
 * Serializable record of public ints s, id, dm and string a.
 */
class NetDeviceData implements Serializable {

    /* State */
    public int s;
    public int id;

    public int dm;
    public String a;
}
