// Stand-in for OpenMap's OSMMapTileCoordinateTransform (OpenMap is served by no registry here):
// the scales at which the 256-pixel tiles of each zoom level show one to one.
package com.bbn.openmap.dataAccess.mapTile;

import com.bbn.openmap.proj.Projection;

public class OSMMapTileCoordinateTransform {

    public static final int MAX_ZOOM = 20;

    public float getScaleForZoom(int zoom) {
        double metersPerPixel = 2 * Math.PI * Projection.EARTH_RADIUS / (256.0 * (1 << zoom));
        return (float) (metersPerPixel * Projection.PIXELS_PER_METER);
    }

    /** The zoom level whose scale is nearest the projection's. */
    public int getZoomLevelForProj(Projection proj) {
        long zoom = Math.round(Math.log(getScaleForZoom(0) / proj.getScale()) / Math.log(2));
        return (int) Math.max(0, Math.min(MAX_ZOOM, zoom));
    }
}
