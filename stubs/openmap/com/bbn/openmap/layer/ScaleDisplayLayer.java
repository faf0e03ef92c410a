// Stand-in for OpenMap's ScaleDisplayLayer (OpenMap is served by no registry here): plain, it draws nothing.
package com.bbn.openmap.layer;

import com.bbn.openmap.Layer;

public class ScaleDisplayLayer extends Layer {

    private String unitOfMeasure;

    public void setUnitOfMeasure(String unitOfMeasure) {
        this.unitOfMeasure = unitOfMeasure;
    }
}
