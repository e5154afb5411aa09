/*
 * Serializable polled state of one light: id, io and status s; the light list shows the light as
 * on only when s is exactly 1.
 */
package com.pelravex.localcontrol;

import java.io.Serializable;

class LightData implements Serializable {
    private int id;
    private int io;
    private int s;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setIo(int io) {
        this.io = io;
    }

    public int getIo() {
        return io;
    }

    public void setS(int s) {
        this.s = s;
    }

    public int getS() {
        return s;
    }
}
