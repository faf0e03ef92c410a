// Stand-in for OpenMap's OverviewMapHandler (OpenMap is served by no registry here): its own map shows
// its layers centred on the source map, at the source scale times overviewScaleFactor.
package com.bbn.openmap.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.ProjectionEvent;
import com.bbn.openmap.proj.ProjectionListener;

import java.util.Properties;

public class OverviewMapHandler implements ProjectionListener {

    private final MapBean map = new MapBean();
    private float scaleFactor = 1f;

    public void setSourceMap(MapBean source) {
        follow(source.getProjection());
    }

    public void setProperties(Properties properties) {
        scaleFactor = Float.parseFloat(properties.getProperty("overviewScaleFactor", "1"));
    }

    /** Puts the layers on the overview map, the first on top. */
    public void setLayers(Layer[] layers) {
        map.setLayers(layers);
    }

    public MapBean getMap() {
        return map;
    }

    @Override
    public void projectionChanged(ProjectionEvent event) {
        follow(event.getProjection());
    }

    private void follow(Projection source) {
        map.setCenter(source.getCenter());
        map.setScale(source.getScale() * scaleFactor);
    }
}
