// Stand-in for OpenMap's LatLonPoint (OpenMap is served by no registry here): x is the longitude, y the latitude.
package com.bbn.openmap.proj.coords;

import java.awt.geom.Point2D;

public abstract class LatLonPoint extends Point2D {

    public static class Double extends LatLonPoint {

        private double lat;
        private double lon;

        public Double(double lat, double lon) {
            this.lat = lat;
            this.lon = lon;
        }

        @Override
        public double getX() {
            return lon;
        }

        @Override
        public double getY() {
            return lat;
        }

        @Override
        public void setLocation(double x, double y) {
            lon = x;
            lat = y;
        }
    }
}
