// Stand-in for OpenMap's OMGraphic (OpenMap is served by no registry here): a graphic drawn in a projection.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.Graphics;

public abstract class OMGraphic {

    /**
     * OpenMap splits this into generate(Projection) and render(Graphics).
     */
    public abstract void render(Graphics g, Projection projection);
}
