/*
 * Serializable polled state of one input device: id, io and status s.
 */
package com.pelravex.localcontrol;

import java.io.Serializable;

class InputDeviceData implements Serializable {
    public int id;
    public int io;
    public int s;
}
