/*
 * Starts the client in dark mode with font size 20, after writing location.txt in the working
 * directory as latitude#longitude#scale and removing the old log file. The tests then check the
 * full-screen frame, its two maps, the clock and log, drive Ctrl key bindings through
 * SwingUtilities.processKeyBindings on the EDT, and send text commands to TCP port 3500. Video
 * plays are counted from the log, which holds one "Only windows is supported" line for each play
 * the client attempts.
 */
package no.syvelor.client.handlers;

import com.bbn.openmap.MapBean;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import no.syvelor.client.gui.MapPanel;
import no.syvelor.client.gui.MarqueePanel;
import no.syvelor.client.gui.PublicationsFrame;

import org.junit.BeforeClass;
import org.junit.Test;

import static no.syvelor.client.TestSupport.find;
import static no.syvelor.client.TestSupport.freshHome;
import static no.syvelor.client.TestSupport.onEdt;
import static no.syvelor.client.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The program's start, its keys and its video command.
 */
public class StartTest {

    private static File home;
    private static PublicationsFrame frame;
    private static MapBean map;

    @BeforeClass
    public static void start() throws Exception {
        home = freshHome();
        Files.write(new File("location.txt").toPath(), "60.39#5.32#62525.49".getBytes());
        // Deleted so the log, and the video count taken from it, only covers this run.
        new File("logfile.txt").delete();
        BackgroundHandler.main(new String[]{"-darkmode;true", "-fontsize;20"});
        frame = PublicationsFrame.getInstance();
        map = onEdt(() -> find(frame.getContentPane(), MapPanel.class).get(0).getMapBean());
    }

    private static String log() {
        try {
            return new String(Files.readAllBytes(new File("logfile.txt").toPath()));
        } catch (Exception e) {
            // A missing or unreadable log counts as empty, so polls that start before the first
            // write just go on waiting.
            return "";
        }
    }

    private static void key(int key) throws Exception {
        // The event is built on the frame with Ctrl held and goes through the frame's key bindings
        // on the EDT; an exception from the bound action comes back wrapped in ExecutionException.
        onEdt(() -> SwingUtilities.processKeyBindings(new KeyEvent(frame, KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, key, KeyEvent.CHAR_UNDEFINED)));
    }

    @Test
    public void startShowsTheMapsAndTheClockInDarkModeAndLogsToTheLogFile() throws Exception {
        waitFor("the clock", 3000, () -> {
            // The clock's text in the default locale, e.g. 5. March, 14:07; polling for up to 3 s
            // also covers a minute that turns during the check.
            String now = new SimpleDateFormat("d. MMMM, HH:mm").format(new Date());
            return find(frame.getContentPane(), JLabel.class).stream().anyMatch(l -> l.getText().equals(now));
        });
        assertTrue(onEdt(() -> frame.isShowing() && frame.isUndecorated() && frame.getExtendedState() == Frame.MAXIMIZED_BOTH));
        List<MapBean> maps = onEdt(() -> find(frame.getContentPane(), MapBean.class));
        assertEquals(2, maps.size());
        assertTrue(maps.get(0).isShowing() && maps.get(1).isShowing());
        //The position and scale of ./location.txt
        assertEquals(60.39, map.getCenter().getY(), 1e-4);
        assertEquals(5.32, map.getCenter().getX(), 1e-4);
        // Centre and scale are the three values written to location.txt before start.
        assertEquals(62525.49f, map.getScale(), 0.01f);
        assertTrue(new File(home, "syvelor/layers/availablelayers.xml").exists());
        assertTrue(new File(home, "syvelor/layers/selectedlayers.xml").exists());
        // Dark mode gives the marquee a black background.
        assertEquals(Color.BLACK, find(frame.getContentPane(), MarqueePanel.class).get(0).getBackground());
        assertTrue(log().contains("Location file exists..."));
    }

    @Test
    public void ctrlSSavesTheCentreAndScaleOfTheMap() throws Exception {
        onEdt(() -> {
            map.setCenter(61.5, 7.25);
            map.setScale(7815.686f);
            return null;
        });
        key(KeyEvent.VK_S);
        // The same # format as at start, with the float scale written as Java prints it.
        assertEquals("61.5#7.25#7815.686", new String(Files.readAllBytes(new File("location.txt").toPath())));
        assertEquals(7815.686f, BackgroundHandler.getInstance().scale, 0);
    }

    private static void command(String line) throws Exception {
        // println on an auto-flushing writer sends the line before the socket closes.
        try (Socket socket = new Socket("localhost", 3500); PrintWriter out = new PrintWriter(socket.getOutputStream(), true)) {
            out.println(line);
        }
    }

    private static int played() {
        // A limit of -1 keeps trailing empty pieces, so the count is pieces - 1; e.g. "x ONLY y
        // ONLY" splits into 3 pieces, so 2 plays.
        return log().split("Only windows is supported", -1).length - 1;
    }

    @Test
    public void videoCommandsAndCtrlVPlayOnlyVideosInTheVideoFolder() throws Exception {
        //A client that drops its connection (reset) leaves the listener running
        Socket dropped = new Socket("localhost", 3500);
        dropped.getOutputStream().write("FIRE_".getBytes());
        // A linger time of 0 makes close send a reset instead of a normal end, after a
        // half-written command.
        dropped.setSoLinger(true, 0);
        dropped.close();
        command("FIRE_START_VIDEO");
        waitFor("the video", 3000, () -> played() == 1);
        assertTrue(log().contains("Starting video"));

        Files.write(new File(home, "syvelor/video/clip.mp4").toPath(), new byte[1]);
        Files.write(new File(home, "syvelor/outside.mp4").toPath(), new byte[1]);
        // A path that leaves the video folder and a file that does not exist must not play; only
        // clip.mp4, sent last, may.
        command("FIRE_START_CUSTOM_VIDEO#../outside.mp4");
        command("FIRE_START_CUSTOM_VIDEO#missing.mp4");
        command("FIRE_START_CUSTOM_VIDEO#clip.mp4");
        waitFor("the custom video", 3000, () -> played() == 2);
        // Gives any wrongly accepted command time to reach the log before the count is checked
        // again.
        Thread.sleep(500);
        assertEquals(2, played());

        key(KeyEvent.VK_V);
        waitFor("the video of Ctrl+V", 3000, () -> played() == 3);
    }

    @Test
    public void ctrlQQuits() throws Exception {
        // Permits everything but turns System.exit into an exception carrying the status, so the
        // JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            key(KeyEvent.VK_Q);
            fail("Ctrl+Q did not quit");
        } catch (ExecutionException e) {
            // The exception thrown inside the key binding comes back as the cause; status 0 means
            // a normal quit.
            assertEquals("exit 0", e.getCause().getMessage());
        } finally {
            // Removed in finally so a later test can exit or run under normal rules.
            System.setSecurityManager(null);
        }
    }
}
