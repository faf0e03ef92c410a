// Stand-in for OpenMap's MouseDelegator (OpenMap is served by no registry here): it makes the mouse
// mode the listener of the MapBean's mouse and mouse-wheel events.
package com.bbn.openmap;

import com.bbn.openmap.event.OMMouseMode;

public class MouseDelegator {

    private MapBean mapBean;
    private OMMouseMode mouseMode;

    void setMapBean(MapBean mapBean) {
        this.mapBean = mapBean;
        listen();
    }

    void setActiveMouseMode(OMMouseMode mouseMode) {
        this.mouseMode = mouseMode;
        listen();
    }

    private void listen() {
        if (mapBean != null && mouseMode != null) {
            mapBean.addMouseListener(mouseMode);
            mapBean.addMouseWheelListener(mouseMode);
        }
    }
}
