// Stand-in for OpenMap's ProjectionEvent (OpenMap is served by no registry here).
package com.bbn.openmap.proj;

import java.util.EventObject;

public class ProjectionEvent extends EventObject {

    private final transient Projection projection;

    public ProjectionEvent(Object source, Projection projection) {
        super(source);
        this.projection = projection;
    }

    public Projection getProjection() {
        return projection;
    }
}
