// Stand-in for OpenMap's Projection (OpenMap is served by no registry here): a spherical Mercator
// projection around a centre. The scale is the map scale denominator at 3272 pixels a metre.
package com.bbn.openmap.proj;

import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.geom.Point2D;

/**
 * In OpenMap, Projection is an interface with several implementations; this stub makes it one
 * concrete class whose fields are all final, so no projection can change after it is built.
 */
public class Projection {

    public static final double PIXELS_PER_METER = 3272;
    public static final double EARTH_RADIUS = 6378137;

    private final double centerLat;
    private final double centerLon;
    private final float scale;
    private final int width;
    private final int height;

    public Projection(double centerLat, double centerLon, float scale, int width, int height) {
        this.centerLat = centerLat;
        this.centerLon = centerLon;
        this.scale = scale;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getScale() {
        return scale;
    }

    public LatLonPoint getCenter() {
        return new LatLonPoint.Double(centerLat, centerLon);
    }

    /** The pixel of a position. */
    public Point2D forward(double lat, double lon) {
        double pixelsPerMeter = PIXELS_PER_METER / scale;
        double x = width / 2.0 + (Math.toRadians(lon - centerLon) * EARTH_RADIUS) * pixelsPerMeter;
        double y = height / 2.0 - (mercatorY(lat) - mercatorY(centerLat)) * pixelsPerMeter;
        return new Point2D.Double(x, y);
    }

    /** The position of a pixel. */
    public LatLonPoint inverse(double x, double y) {
        double metersPerPixel = scale / PIXELS_PER_METER;
        double lon = centerLon + Math.toDegrees((x - width / 2.0) * metersPerPixel / EARTH_RADIUS);
        double my = mercatorY(centerLat) - (y - height / 2.0) * metersPerPixel;
        double lat = Math.toDegrees(Math.atan(Math.sinh(my / EARTH_RADIUS)));
        return new LatLonPoint.Double(lat, lon);
    }

    private static double mercatorY(double lat) {
        double phi = Math.toRadians(lat);
        return EARTH_RADIUS * Math.log(Math.tan(Math.PI / 4 + phi / 2));
    }
}
