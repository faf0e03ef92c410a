// Stand-in for OpenMap's Layer (OpenMap is served by no registry here): a component on the MapBean
// that keeps the map's projection and is painted with its transparency.
package com.bbn.openmap;

import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.ProjectionEvent;
import com.bbn.openmap.proj.ProjectionListener;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

public class Layer extends JComponent implements ProjectionListener {

    private Projection projection;
    private float transparency = 1f;

    public Projection getProjection() {
        return projection;
    }

    @Override
    public void projectionChanged(ProjectionEvent event) {
        projection = event.getProjection();
        repaint();
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }

    @Override
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, transparency));
        super.paint(g2);
        g2.dispose();
    }
}
