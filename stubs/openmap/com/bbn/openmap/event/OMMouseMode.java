// Stand-in for OpenMap's OMMouseMode (OpenMap is served by no registry here): a listener of the
// MapBean's mouse and mouse-wheel events, which does nothing of its own.
package com.bbn.openmap.event;

import java.awt.event.MouseAdapter;

public class OMMouseMode extends MouseAdapter {

    private boolean leaveShadow = true;
    private float opaqueness = 1f;

    public void setLeaveShadow(boolean leaveShadow) {
        this.leaveShadow = leaveShadow;
    }

    public void setOpaqueness(float opaqueness) {
        this.opaqueness = opaqueness;
    }
}
