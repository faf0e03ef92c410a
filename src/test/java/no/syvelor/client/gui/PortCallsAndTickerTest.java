/*
 * Tests the port call table, the arrival view and the ticker of the running client. The client is
 * started once for the whole class through BackgroundHandler.main with a fresh home. The frame,
 * its first JTable and its MapPanel are shared by all tests, so each test ends by sending a list
 * that puts the frame back. Data goes in through the frame's listener methods. waitFor then polls
 * the Swing state on the event thread until the result shows, for up to 8 seconds.
 */
package no.syvelor.client.gui;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import no.syvelor.client.entities.TripStopInformation;
import no.syvelor.client.handlers.BackgroundHandler;

import org.junit.BeforeClass;
import org.junit.Test;

import static no.syvelor.client.TestSupport.find;
import static no.syvelor.client.TestSupport.freshHome;
import static no.syvelor.client.TestSupport.onEdt;
import static no.syvelor.client.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The next port calls, the arrival and the ticker, as the frame shows them.
 */
public class PortCallsAndTickerTest
{

    private static final long MINUTE = 60000;
    private static PublicationsFrame frame;
    private static JTable table;
    private static MapPanel map;

    @BeforeClass
    public static void start() throws Exception
    {
        // Must come before main, so the client's files go to the temporary home.
        freshHome();
        BackgroundHandler.main(new String[]{"-outputconsole;true", "-deaf;true"});
        frame = PublicationsFrame.getInstance();
        // Looked up on the event thread, like every read of Swing state here.
        table = onEdt(() -> find(frame.getContentPane(), JTable.class).get(0));
        map = onEdt(() -> find(frame.getContentPane(), MapPanel.class).get(0));
    }

    private static TripStopInformation stop(String name, int index, Long estimated, long scheduled)
    {
        // Index 0 is the departure stop and gets departure times; later stops get arrival times.
        // estimated may be null.
        TripStopInformation stop = new TripStopInformation(name, index);
        if (index == 0)
        {
            stop.setDeparture(estimated);
            stop.setScheduledDeparture(scheduled);
        }
        else
        {
            stop.setEstimatedArrival(estimated);
            stop.setScheduledArrival(scheduled);
        }
        return stop;
    }

    private static String hhmm(long time)
    {
        // Formatted in the default time zone, as the table is expected to show it.
        return new SimpleDateFormat("HH:mm").format(new Date(time));
    }

    @Test
    public void etaListShowsTheTimesAndNamesOfTheNextStops() throws Exception
    {
        long now = System.currentTimeMillis();
        // Bergen is expected with its estimated departure (now+10), not its scheduled one (now+5).
        // Knarvik has no estimate, so its scheduled arrival (now+70) is expected.
        frame.etaListReceived(new ArrayList<>(Arrays.asList(
                stop("Bergen", 0, now + 10 * MINUTE, now + 5 * MINUTE),
                stop("Askøy", 1, now + 40 * MINUTE, now + 30 * MINUTE),
                stop("Knarvik", 2, null, now + 70 * MINUTE))));
        //Shown: the table is laid out with room for the names
        waitFor("the port calls", 8000, () -> table.getRowCount() == 3 && table.isShowing()
                && table.getCellRect(0, 1, false).width > 0 && table.getWidth() > table.getCellRect(0, 1, false).x);
        List<String> rows = onEdt(() -> {
            List<String> cells = new ArrayList<>();
            for (int row = 0; row < 3; row++)
            {
                // Column 0 holds the time and column 1 the name.
                cells.add(table.getValueAt(row, 0) + " " + table.getValueAt(row, 1));
            }
            return cells;
        });
        assertEquals(Arrays.asList(hhmm(now + 10 * MINUTE) + " Bergen", hhmm(now + 40 * MINUTE) + " Askøy",
                hhmm(now + 70 * MINUTE) + " Knarvik"), rows);

        // An empty list hides the table again.
        frame.etaListReceived(new ArrayList<>());
        waitFor("the port calls to hide", 8000, () -> !table.isShowing());
    }

    @Test
    public void arrivalZoomsTheMapAndShowsTheDeafWindow() throws Exception
    {
        long now = System.currentTimeMillis();
        // An estimated arrival one minute away counts as an arrival: the map zooms to a fixed
        // scale and the deaf window shows the stop's name.
        frame.etaListReceived(new ArrayList<>(Arrays.asList(stop("Kleppestø", 1, now + MINUTE, now))));
        // The scale is compared exactly, as a float.
        waitFor("the arrival", 8000, () -> map.getScale() == 3907.843f && deafText().equals("Ankomst Kleppestø"));

        // At 30 minutes it is no longer an arrival, so the map goes back to the handler's scale
        // and the deaf window hides.
        frame.etaListReceived(new ArrayList<>(Arrays.asList(stop("Kleppestø", 1, now + 30 * MINUTE, now))));
        waitFor("the way back", 8000, () -> map.getScale() == BackgroundHandler.getInstance().scale && deafText().isEmpty());
    }

    /**
     * The text of the deaf window when it shows, else "".
     */
    private static String deafText()
    {
        for (java.awt.Window window : java.awt.Window.getWindows())
        {
            // The deaf window is any other JFrame that is showing; its first label holds the text.
            if (window != frame && window.isShowing() && window instanceof javax.swing.JFrame)
            {
                return find(((javax.swing.JFrame) window).getContentPane(), JLabel.class).get(0).getText();
            }
        }
        return "";
    }

    @Test
    public void tickerScrollsItsMessagesAndShowsTheImageOfTheMessageInView() throws Exception
    {
        // A 160 by 90 image in the working folder, passed to the second message as a file URI.
        File png = File.createTempFile("ticker", ".png", new File("."));
        ImageIO.write(new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB), "png", png);
        TickerMessage first = new TickerMessage("Title A", "text A", null);
        TickerMessage second = new TickerMessage("Title B", null, png.toURI().toString());
        // Sent on the event thread with invokeLater, unlike the ETA lists.
        SwingUtilities.invokeLater(() -> frame.tickerMessageReceived(new ArrayList<>(Arrays.asList(first, second))));

        waitFor("the image", 8000, () -> tickerImage() != null && tickerImage().isShowing());
        int before = onEdt(() -> first.getComponent().getLocationOnScreen().x);
        // A title with text shows as title, colon, text; a null text leaves the title alone.
        assertEquals("Title A: text A", first.getComponent().getText());
        assertEquals("Title B", second.getComponent().getText());
        // After one second the first message must have moved left on screen, which shows that the
        // ticker scrolls.
        Thread.sleep(1000);
        assertTrue(onEdt(() -> first.getComponent().getLocationOnScreen().x) < before);

        // A list whose only message has no image hides the image label.
        SwingUtilities.invokeLater(() -> frame.tickerMessageReceived(new ArrayList<>(Arrays.asList(new TickerMessage("Title C", null, null)))));
        waitFor("the image to hide", 8000, () -> !tickerImage().isShowing());
    }

    private static JLabel tickerImage()
    {
        // The image label is the first label that has an icon; the method returns null until the
        // ticker has set one.
        for (JLabel label : find(frame.getContentPane(), JLabel.class))
        {
            if (label.getIcon() != null)
            {
                return label;
            }
        }
        return null;
    }
}
