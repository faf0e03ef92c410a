// Stand-in for OpenMap's ProjectionListener (OpenMap is served by no registry here).
package com.bbn.openmap.proj;

public interface ProjectionListener {

    void projectionChanged(ProjectionEvent event);
}
