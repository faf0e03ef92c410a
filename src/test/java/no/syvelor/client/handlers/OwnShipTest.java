/*
 * Runs the whole client once in a fresh home and feeds it own-ship AIS sentences (AIVDO) as UDP
 * datagrams on the loopback address, port 3501. The tests then poll BackgroundHandler's own ship
 * until it shows the sent values. position builds type 1 reports through ReportFactoryTest and
 * waits for the ship and then for the event dispatch thread, so map assertions see the update. All
 * tests share one running client, one own ship and one map, so each test sends the positions it
 * checks rather than relying on earlier tests.
 */
package no.syvelor.client.handlers;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.dataAccess.mapTile.OSMMapTileCoordinateTransform;

import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import no.callalia.javaais.ReportFactoryTest;
import no.syvelor.client.entities.AISEntity;
import no.syvelor.client.gui.MapPanel;
import no.syvelor.client.gui.PublicationsFrame;
import no.syvelor.client.gui.layers.GraphicsLayer;

import org.junit.BeforeClass;
import org.junit.Test;

import static no.syvelor.client.TestSupport.find;
import static no.syvelor.client.TestSupport.freshHome;
import static no.syvelor.client.TestSupport.onEdt;
import static no.syvelor.client.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The own ship from the AIS sentences on UDP 3501, and the map that follows it.
 */
public class OwnShipTest {

    /**
     * The own ship's MMSI; sentencesSetTheOwnShip checks that the handler took this same value
     * from the sentences into MMSI_OF_VESSEL.
     */
    private static final int MMSI = 257123450;
    private static MapBean map;

    @BeforeClass
    public static void start() throws Exception {
        freshHome();
        // Arguments are given as name;value pairs.
        BackgroundHandler.main(new String[]{"-outputconsole;true"});
        map = onEdt(() -> find(PublicationsFrame.getInstance().getContentPane(), MapPanel.class).get(0).getMapBean());
        // The map only has a usable projection once it is laid out with a width, so the tests wait
        // for up to 10 s.
        waitFor("the map", 10000, () -> map.isShowing() && map.getWidth() > 0);
    }

    private static void send(String... sentences) throws Exception {
        try (DatagramSocket socket = new DatagramSocket()) {
            for (String sentence : sentences) {
                // Each sentence gets CRLF and goes in its own datagram, so a two-part message
                // arrives as two packets in the order given.
                byte[] data = (sentence + "\r\n").getBytes(StandardCharsets.US_ASCII);
                socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 3501));
            }
        }
    }

    /** Sends a position report of the own ship and waits until the map has had it. */
    private static AISEntity position(int sog, double lat, double lon, int cog, int heading) throws Exception {
        // AIS positions count in 1/10000 of a minute, so degrees × 600000; e.g. 60.01 × 600000 =
        // 36006000.
        int latitude = (int) Math.round(lat * 600000);
        int longitude = (int) Math.round(lon * 600000);
        send(ReportFactoryTest.nmea("AIVDO", ReportFactoryTest.type1(1, MMSI, longitude, latitude, sog, cog, heading)));
        // The ship's getters return the raw AIS units, so the match is on the same integers that
        // were sent; sog is in tenths of a knot.
        AISEntity ship = waitForShip(s -> s.getLatitude() == latitude && s.getLongitude() == longitude && s.getSpeedOverGround() == sog);
        Thread.sleep(200);
        // A no-op run on the EDT returns only after everything queued on it before has run, so map
        // updates posted for this report have been painted or applied.
        onEdt(() -> null);
        return ship;
    }

    /**
     * Returns the ship read again after the wait, which is the object that matched unless another
     * report replaced it in between.
     */
    private static AISEntity waitForShip(java.util.function.Predicate<AISEntity> condition) throws Exception {
        waitFor("the own ship", 5000, () -> {
            AISEntity ship = BackgroundHandler.getInstance().getOwnShip();
            return ship != null && condition.test(ship);
        });
        return BackgroundHandler.getInstance().getOwnShip();
    }

    @Test
    public void sentencesSetTheOwnShip() throws Exception {
        send("!AIVDO,2,1,1,A,53m=TNP00000h5QWL01=UHDhu:1@E=@00000000t6@D6640Ht;@QDQiCP000,0*2D",
                "!AIVDO,2,2,1,A,00000000000,2*27");
        // The name is only known once both parts are joined, so waiting on it proves the two
        // datagrams were put together.
        AISEntity ship = waitForShip(s -> s.getName().equals("SYVELOR TEST"));
        assertEquals(50, ship.getA());
        assertEquals(20, ship.getB());
        assertEquals(6, ship.getC());
        assertEquals(6, ship.getD());

        send("!AIVDO,1,1,,A,13m=TNP01sPHFV0RSS41hQJt0000,0*26");
        ship = waitForShip(s -> s.getSpeedOverGround() == 123);
        // 36234000 / 600000 = 60.39 and 3192000 / 600000 = 5.32 degrees; COG 450 is 45.0 degrees
        // in tenths.
        assertEquals(36234000, ship.getLatitude());
        assertEquals(3192000, ship.getLongitude());
        assertEquals(450, ship.getCOG());
        assertEquals(45, ship.getHeading());
        assertEquals(Integer.valueOf(MMSI), BackgroundHandler.MMSI_OF_VESSEL);
    }

    @Test
    public void trackGrowsAtSpeedAndClearsBelowHalfAKnot() throws Exception {
        // Speed 4 is 0.4 knots, below half a knot, so the history is cleared, which also removes
        // whatever earlier tests left.
        position(4, 60.0, 5.0, 0, 0);
        assertTrue(BackgroundHandler.getInstance().getPositionHistoryList().isEmpty());
        position(50, 60.01, 5.0, 0, 0);
        position(60, 60.02, 5.0, 0, 0);
        //Not available speed: the report is dropped
        int latitude = (int) Math.round(60.03 * 600000);
        // Speed 1023 is AIS "not available"; its latitude of 60.03 must not reach the history.
        send(ReportFactoryTest.nmea("AIVDO", ReportFactoryTest.type1(1, MMSI, 3000000, latitude, 1023, 0, 0)));
        position(70, 60.04, 5.0, 0, 0);
        // Only 60.01, 60.02 and 60.04 were kept, so the third entry is the last accepted position.
        assertEquals(3, BackgroundHandler.getInstance().getPositionHistoryList().size());
        assertEquals(60.04, BackgroundHandler.getInstance().getPositionHistoryList().get(2).getY(), 1e-4);
        // Speed 0 is again below half a knot and empties the track.
        position(0, 60.05, 5.0, 0, 0);
        assertTrue(BackgroundHandler.getInstance().getPositionHistoryList().isEmpty());
    }

    @Test
    public void mapRecentresWhenTheShipLeavesTheInnerPartOfTheView() throws Exception {
        position(50, 61.0, 6.0, 0, 0);
        // Whatever centre an earlier test left, the map has moved onto the ship.
        Point2D centre = onEdt(() -> map.getCenter());
        assertEquals(61.0, centre.getY(), 1e-4);
        assertEquals(6.0, centre.getX(), 1e-4);

        //Centres that put the ship at 35 % (inside the inner 60 %) and at 15 % of the width (outside it)
        Point2D[] centres = onEdt(() -> new Point2D[]{
            map.getProjection().inverse(map.getWidth() * 0.65, map.getHeight() / 2.0),
            map.getProjection().inverse(map.getWidth() * 0.85, map.getHeight() / 2.0)});
        // With the view centred at 0.65 of the width, the ship sits 0.15 of the width left of
        // centre, at 0.35, inside the band from 0.2 to 0.8.
        onEdt(() -> { map.setCenter(centres[0]); return null; });
        position(51, 61.0, 6.0, 0, 0);
        // A ship inside the band leaves the centre alone, so it stays exactly where the test put
        // it.
        assertEquals(centres[0].getX(), onEdt(() -> map.getCenter()).getX(), 1e-6);

        onEdt(() -> { map.setCenter(centres[1]); return null; });
        // At 0.85 the ship falls to 0.15 of the width, outside the band, and the map centres on it
        // again at longitude 6.0.
        position(52, 61.0, 6.0, 0, 0);
        assertEquals(6.0, onEdt(() -> map.getCenter()).getX(), 1e-4);
    }

    @Test
    public void shipIsDrawnWhereTheProjectionPutsItAlongItsHeading() throws Exception {
        // Speed 0 keeps the track empty and COG 3600 is AIS "not available", so only the heading
        // of 90 can turn the drawing.
        position(0, 60.2, 5.2, 3600, 90);
        int[] pixels = onEdt(() -> {
            BufferedImage image = new BufferedImage(map.getWidth(), map.getHeight(), BufferedImage.TYPE_INT_ARGB);
            map.paint(image.createGraphics());
            Point2D p = map.getProjection().forward(60.2, 5.2);
            int x = (int) p.getX();
            int y = (int) p.getY();
            // Samples lie 3 pixels inside half of 4 % of the map's height from the ship's point;
            // at a height of 800 that is 16 - 3 = 13 pixels.
            int reach = (int) (map.getHeight() * 0.04 / 2) - 3;
            return new int[]{image.getRGB(x, y), image.getRGB(x + reach, y), image.getRGB(x, y + reach)};
        });
        assertEquals(GraphicsLayer.VESSEL_COLOR.getRGB(), pixels[0]);
        //Heading 90: the hull lies east-west
        assertEquals(GraphicsLayer.VESSEL_COLOR.getRGB(), pixels[1]);
        // The same distance south must not be vessel colour, which a hull drawn along the heading
        // would make it if the heading were 0.
        assertNotEquals(GraphicsLayer.VESSEL_COLOR.getRGB(), pixels[2]);
    }

    @Test
    public void mouseWheelZoomsOneTileLevel() throws Exception {
        OSMMapTileCoordinateTransform transform = new OSMMapTileCoordinateTransform();
        // The level nearest the current scale, so the expected scales below are exact tile scales
        // even if the map began between levels.
        int zoom = onEdt(() -> transform.getZoomLevelForProj(map.getProjection()));
        // A negative rotation zooms in one level, which halves the scale.
        wheel(-1);
        assertEquals(transform.getScaleForZoom(zoom + 1), map.getScale(), 0.01);
        // The handler's own scale field must follow the map's, not only the map itself.
        assertEquals(map.getScale(), BackgroundHandler.getInstance().scale, 0.01);
        wheel(1);
        // Two steps out from zoom + 1 land one level below the start.
        wheel(1);
        assertEquals(transform.getScaleForZoom(zoom - 1), map.getScale(), 0.01);
        assertEquals(map.getScale(), BackgroundHandler.getInstance().scale, 0.01);
    }

    private static void wheel(int rotation) throws Exception {
        onEdt(() -> {
            // The event goes to the map's centre with one unit of scroll and is dispatched on the
            // EDT, reaching the mouse listeners as a real wheel turn would.
            map.dispatchEvent(new MouseWheelEvent(map, MouseWheelEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0,
                    map.getWidth() / 2, map.getHeight() / 2, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation));
            return null;
        });
    }
}
