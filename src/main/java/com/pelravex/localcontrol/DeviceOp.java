/*
 * Serializable pair holding an integer id and an integer op.
 */
package com.pelravex.localcontrol;

import java.io.Serializable;

class DeviceOp implements Serializable {

    public int id;
    public int op;

}
