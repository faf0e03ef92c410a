// Stand-in for OpenMap's MapBean (OpenMap is served by no registry here): the map component. It holds
// the centre and scale, tells every change of them or of its size to its listeners and layers, and
// paints its layers, the first on top.
package com.bbn.openmap;

import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.ProjectionEvent;
import com.bbn.openmap.proj.ProjectionListener;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class MapBean extends JComponent {

    private double centerLat;
    private double centerLon;
    private float scale = 10000000f;
    private final List<ProjectionListener> listeners = new ArrayList<>();

    public MapBean() {
        setOpaque(true);
        setBackground(Color.WHITE);
    }

    public void setCenter(Point2D center) {
        setCenter(center.getY(), center.getX());
    }

    public void setCenter(double lat, double lon) {
        centerLat = lat;
        centerLon = lon;
        fireProjectionChanged();
    }

    public Point2D getCenter() {
        return new LatLonPoint.Double(centerLat, centerLon);
    }

    public void setScale(float scale) {
        this.scale = scale;
        fireProjectionChanged();
    }

    public float getScale() {
        return scale;
    }

    public Projection getProjection() {
        return new Projection(centerLat, centerLon, scale, getWidth(), getHeight());
    }

    /**
     * The listener only hears later changes in this stub; OpenMap's MapBean also sends the current
     * projection to a listener as soon as it is added.
     */
    public void addProjectionListener(ProjectionListener listener) {
        listeners.add(listener);
    }

    /** Puts the layers on the map, the first on top (Swing paints component 0 last). */
    public void setLayers(Layer[] layers) {
        removeAll();
        for (Layer layer : layers) {
            add(layer);
            layer.setBounds(0, 0, getWidth(), getHeight());
            layer.projectionChanged(new ProjectionEvent(this, getProjection()));
        }
        revalidate();
        repaint();
    }

    private void fireProjectionChanged() {
        ProjectionEvent event = new ProjectionEvent(this, getProjection());
        for (Component layer : getComponents()) {
            ((Layer) layer).projectionChanged(event);
        }
        for (ProjectionListener listener : listeners) {
            listener.projectionChanged(event);
        }
        repaint();
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        boolean resized = width != getWidth() || height != getHeight();
        super.setBounds(x, y, width, height);
        if (resized) {
            fireProjectionChanged();
        }
    }

    @Override
    public void doLayout() {
        for (Component layer : getComponents()) {
            layer.setBounds(0, 0, getWidth(), getHeight());
        }
    }

    @Override
    public boolean isOptimizedDrawingEnabled() {
        return false;
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}
