// Stand-in for OpenMap's MapHandler (OpenMap is served by no registry here): it joins the parts it is
// given, whatever their order: layers go through the LayerHandler onto the MapBean, and the mouse mode
// through the MouseDelegator onto the MapBean's mouse events.
package com.bbn.openmap;

import com.bbn.openmap.event.OMMouseMode;

import java.util.ArrayList;
import java.util.List;

public class MapHandler {

    private final List<Object> parts = new ArrayList<>();

    public void add(Object part) {
        for (Object other : parts) {
            join(part, other);
            join(other, part);
        }
        parts.add(part);
    }

    private static void join(Object a, Object b) {
        if (a instanceof LayerHandler && b instanceof MapBean) {
            ((LayerHandler) a).setMapBean((MapBean) b);
        } else if (a instanceof LayerHandler && b instanceof Layer) {
            ((LayerHandler) a).addLayer((Layer) b);
        } else if (a instanceof MouseDelegator && b instanceof MapBean) {
            ((MouseDelegator) a).setMapBean((MapBean) b);
        } else if (a instanceof MouseDelegator && b instanceof OMMouseMode) {
            ((MouseDelegator) a).setActiveMouseMode((OMMouseMode) b);
        }
    }
}
