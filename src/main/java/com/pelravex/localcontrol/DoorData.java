/*
 * Serializable holder for one door's polled state: an id, two integers named oio and cio, and a
 * status s, which the door list shows as on when it is 1 or less.
 */
package com.pelravex.localcontrol;

import java.io.Serializable;

class DoorData implements Serializable {
    private int id;
    private int oio;
    private int cio;
    private int s;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setOio(int oio) {
        this.oio = oio;
    }

    public int getOio() {
        return oio;
    }

    public void setCio(int cio) {
        this.cio = cio;
    }

    public int getCio() {
        return cio;
    }

    public void setS(int s) {
        this.s = s;
    }

    public int getS() {
        return s;
    }
}
