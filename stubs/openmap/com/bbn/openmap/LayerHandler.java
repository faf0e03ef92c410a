// Stand-in for OpenMap's LayerHandler (OpenMap is served by no registry here): it holds the layers
// that the MapHandler gives it, index 0 at the top (a new layer goes there), and puts them on the MapBean
// in that order.
package com.bbn.openmap;

import java.util.ArrayList;
import java.util.List;

public class LayerHandler {

    private final List<Layer> layers = new ArrayList<>();
    private MapBean mapBean;

    public List<Layer> getLayerList() {
        return layers;
    }

    public void moveLayer(Layer layer, int position) {
        layers.remove(layer);
        layers.add(position, layer);
        update();
    }

    void addLayer(Layer layer) {
        layers.add(0, layer);
        update();
    }

    void setMapBean(MapBean mapBean) {
        this.mapBean = mapBean;
        update();
    }

    private void update() {
        if (mapBean != null) {
            mapBean.setLayers(layers.toArray(new Layer[0]));
        }
    }
}
