// Stand-in for OpenMap's OMScalingRaster (OpenMap is served by no registry here): an image between
// two corners, drawn scaled into the projection.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.Point2D;

public class OMScalingRaster extends OMGraphic {

    private final double upperLeftLat;
    private final double upperLeftLon;
    private final double lowerRightLat;
    private final double lowerRightLon;
    private Image image;

    public OMScalingRaster(double upperLeftLat, double upperLeftLon, double lowerRightLat, double lowerRightLon, Image image) {
        this.upperLeftLat = upperLeftLat;
        this.upperLeftLon = upperLeftLon;
        this.lowerRightLat = lowerRightLat;
        this.lowerRightLon = lowerRightLon;
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    /**
     * Projects both corners on every call and stretches the whole image between them; OpenMap's
     * class projects in generate, and its render takes only a Graphics.
     */
    @Override
    public void render(Graphics g, Projection projection) {
        Point2D upperLeft = projection.forward(upperLeftLat, upperLeftLon);
        Point2D lowerRight = projection.forward(lowerRightLat, lowerRightLon);
        int x = (int) Math.round(upperLeft.getX());
        int y = (int) Math.round(upperLeft.getY());
        g.drawImage(image, x, y, (int) Math.round(lowerRight.getX()) - x, (int) Math.round(lowerRight.getY()) - y, null);
    }
}
