/*
 * Paints the own ship on the map: its past positions as a red line, a circle of fixed pixel radius
 * around its current position, and a filled hull outline turned to its heading. The ship and the
 * track are both read from the BackgroundHandler singleton on every paint. A caller therefore
 * updates them there and then calls updateScreen to have the layer repaint. Length, beam and
 * circle radius are pixel sizes and do not change with the map scale.
 */
package no.syvelor.client.gui.layers;

import com.bbn.openmap.Layer;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import no.syvelor.client.entities.AISEntity;
import no.syvelor.client.handlers.BackgroundHandler;

/**
 * The graphics layer for vessels and points graphics: draws the own ship, its circle and its track.
 */
public class GraphicsLayer extends Layer
{

    public static final Color VESSEL_COLOR = new Color(220, 30, 30);
    /**
     * Created lazily by getInstance; the private constructor keeps it the only instance.
     */
    private static GraphicsLayer theInstance;
    /**
     * Pixel sizes, used unchanged at every map scale and read again on each paint.
     */
    private int unscaledLength = 30;
    private int unscaledBeam = 8;
    private int circleRadius = 75;

    public static synchronized GraphicsLayer getInstance()
    {
        if (theInstance == null)
        {
            theInstance = new GraphicsLayer();
        }
        return theInstance;
    }

    private GraphicsLayer()
    {
    }

    /**
     * Repaints the layer with the current own ship.
     */
    public void updateScreen()
    {
        repaint();
    }

    /**
     * Takes effect on the next paint. It is halved with integer division, so a length of 31 draws
     * as 30.
     */
    public void setUnscaledLength(int unscaledLength)
    {
        this.unscaledLength = unscaledLength;
    }

    public void setUnscaledBeam(int unscaledBeam)
    {
        this.unscaledBeam = unscaledBeam;
    }

    public void setCircleRadius(int circleRadius)
    {
        this.circleRadius = circleRadius;
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        AISEntity ownShip = BackgroundHandler.getInstance().getOwnShip();
        Projection projection = getProjection();
        // Nothing is drawn until there is both an own ship and a projection.
        if (ownShip == null || projection == null)
        {
            return;
        }
        // Works on a copy of the Graphics, so the translate, rotate and stroke below do not carry
        // over to other painting; the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(VESSEL_COLOR);
        g2.setStroke(new BasicStroke(3f));

        //The track of the own ship
        ArrayList<LatLonPoint> track = new ArrayList<>(BackgroundHandler.getInstance().getPositionHistoryList());
        Path2D.Double line = new Path2D.Double();
        // LatLonPoint keeps latitude in Y and longitude in X, and forward takes latitude first.
        // The first point starts the path and each later one extends it; an empty track draws
        // nothing.
        for (LatLonPoint point : track)
        {
            Point2D p = projection.forward(point.getY(), point.getX());
            if (line.getCurrentPoint() == null)
            {
                line.moveTo(p.getX(), p.getY());
            }
            else
            {
                line.lineTo(p.getX(), p.getY());
            }
        }
        g2.draw(line);

        // The stored latitude and longitude are divided by 600000 to get the degrees that forward
        // expects.
        Point2D position = projection.forward(ownShip.getLatitude() / 600000f, ownShip.getLongitude() / 600000f);
        int heading = ownShip.getHeading();
        // COG is kept in tenths of a degree, so a COG of 450 gives a heading of 45.
        if (heading == 511)
        {
            //Heading not available, use COG
            heading = ownShip.getCOG() / 10;
        }
        // Moves the origin to the ship, so the circle and the hull below are drawn around 0,0.
        g2.translate(position.getX(), position.getY());
        g2.drawOval(-circleRadius, -circleRadius, 2 * circleRadius, 2 * circleRadius);

        //The ship's outline, the bow pointing along the heading
        g2.rotate(Math.toRadians(heading));
        // Before rotating, the bow points up (negative y). Screen y grows downward, so a positive
        // angle turns clockwise, as a compass heading does. With length 30 and beam 8 the points
        // are (0,-15), (4,-7), (4,15), (-4,15) and (-4,-7): a pointed bow and a square stern.
        int halfLength = unscaledLength / 2;
        int halfBeam = unscaledBeam / 2;
        Polygon hull = new Polygon(
                new int[]{0, halfBeam, halfBeam, -halfBeam, -halfBeam},
                new int[]{-halfLength, -halfLength / 2, halfLength, halfLength, -halfLength / 2}, 5);
        g2.fill(hull);
        // The thin black outline is drawn over the red fill.
        g2.setColor(Color.BLACK);
        g2.setStroke(new BasicStroke(1f));
        g2.draw(hull);
        g2.dispose();
    }
}
