// Stand-in for OpenMap's MapTileLayer (OpenMap is served by no registry here): it shows the 256-pixel
// z/x/y tiles that cover the view at the projection's zoom level, read from rootDir, a folder or a URL.
// On each projection change prepare() runs off the event thread, and the layer then paints what it returned.
package com.bbn.openmap.layer.imageTile;

import com.bbn.openmap.Layer;
import com.bbn.openmap.dataAccess.mapTile.OSMMapTileCoordinateTransform;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMScalingRaster;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.ProjectionEvent;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

public class MapTileLayer extends Layer {

    private String rootDir;
    private OMGraphicList tiles = new OMGraphicList();
    private final OSMMapTileCoordinateTransform transform = new OSMMapTileCoordinateTransform();
    private final AtomicInteger pending = new AtomicInteger();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(run -> {
        Thread thread = new Thread(run, "MapTileLayer");
        thread.setDaemon(true);
        return thread;
    });

    public void setProperties(Properties properties) {
        rootDir = properties.getProperty("rootDir");
    }

    @Override
    public void projectionChanged(ProjectionEvent event) {
        super.projectionChanged(event);
        pending.incrementAndGet();
        worker.execute(() -> {
            //prepare() reads the current projection, so only the last of the queued changes needs it
            if (pending.decrementAndGet() > 0) {
                return;
            }
            OMGraphicList prepared = prepare();
            SwingUtilities.invokeLater(() -> {
                tiles = prepared;
                repaint();
            });
        });
    }

    /** One raster for each tile that covers the view; a tile that can't be read is left out. */
    public synchronized OMGraphicList prepare() {
        OMGraphicList list = new OMGraphicList();
        Projection proj = getProjection();
        if (proj == null || rootDir == null) {
            return list;
        }
        int zoom = transform.getZoomLevelForProj(proj);
        int last = (1 << zoom) - 1;
        LatLonPoint upperLeft = proj.inverse(0, 0);
        LatLonPoint lowerRight = proj.inverse(proj.getWidth(), proj.getHeight());
        int minX = Math.max(0, Math.min(last, tileX(upperLeft.getX(), zoom)));
        int maxX = Math.max(0, Math.min(last, tileX(lowerRight.getX(), zoom)));
        int minY = Math.max(0, Math.min(last, tileY(upperLeft.getY(), zoom)));
        int maxY = Math.max(0, Math.min(last, tileY(lowerRight.getY(), zoom)));
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                BufferedImage image = readTile(zoom, x, y);
                if (image != null) {
                    list.add(new OMScalingRaster(lat(y, zoom), lon(x, zoom), lat(y + 1, zoom), lon(x + 1, zoom), image));
                }
            }
        }
        return list;
    }

    private BufferedImage readTile(int zoom, int x, int y) {
        String location = rootDir;
        if (location.contains("{z}") || location.contains("{x}") || location.contains("{y}")) {
            location = location.replace("{z}", "" + zoom).replace("{x}", "" + x).replace("{y}", "" + y);
        } else {
            location = location + (location.endsWith("/") ? "" : "/") + zoom + "/" + x + "/" + y + ".png";
        }
        try {
            if (!location.contains("://")) {
                return ImageIO.read(new File(location));
            }
            URLConnection connection = new URL(location).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (InputStream in = connection.getInputStream()) {
                return ImageIO.read(in);
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static int tileX(double lon, int zoom) {
        return (int) Math.floor((lon + 180) / 360 * (1 << zoom));
    }

    private static int tileY(double lat, int zoom) {
        double phi = Math.toRadians(lat);
        return (int) Math.floor((1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2 * (1 << zoom));
    }

    private static double lon(int x, int zoom) {
        return x / (double) (1 << zoom) * 360 - 180;
    }

    private static double lat(int y, int zoom) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2.0 * y / (1 << zoom)))));
    }

    @Override
    protected void paintComponent(Graphics g) {
        Projection proj = getProjection();
        for (OMGraphic tile : tiles) {
            tile.render(g, proj);
        }
    }
}
