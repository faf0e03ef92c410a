/*
 * Writes trip, notification, RSS, video-config and video files into a data folder that
 * ServicesStub serves over HTTPS on port 443, then starts the client against localhost with a
 * wrong token and swaps in the right one after its first fetch. Each test runs one of the
 * handler's fetch methods on a daemon thread and polls the Swing component or home folder it
 * should change. All times in the served files are minutes from NOW, and the expected rows are
 * formatted from the same NOW, so the served data and the expected results stay in step.
 */
package no.syvelor.client.handlers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.JLabel;
import javax.swing.JTable;

import no.syvelor.client.gui.MarqueePanel;
import no.syvelor.client.gui.PublicationsFrame;
import no.syvelor.stubs.ServicesStub;

import org.json.simple.parser.JSONParser;
import org.junit.BeforeClass;
import org.junit.Test;

import static no.syvelor.client.TestSupport.find;
import static no.syvelor.client.TestSupport.freshHome;
import static no.syvelor.client.TestSupport.onEdt;
import static no.syvelor.client.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Trips, ticker and videos from the web services, here ServicesStub on port 443.
 */
public class ServicesTest {

    private static final int MMSI = 257123450;
    /**
     * Rounded down to the whole minute, e.g. 12:34:56.789 becomes 12:34:00.000, so times written
     * as yyyy-MM-dd'T'HH:mm and expected as HH:mm name the same minute.
     */
    private static final long NOW = System.currentTimeMillis() / 60000 * 60000;
    private static File home, data;

    @BeforeClass
    public static void start() throws Exception {
        home = freshHome();
        File dir = Files.createTempDirectory(new File(".").toPath(), "stub").toFile();
        data = new File(dir, "data");
        //Trip stops: name, cancelled, scheduled and estimated arrival, scheduled and actual departure (minutes from now)
        write("trips-" + MMSI + ".xml", "<Trips>"
                + trip(true, false, stop("Floro", 0, null, null, -120, null),
                        stop("Maloy", 0, -60, null, null, null))
                + trip(false, true, stop("Bergen", 0, null, null, 10, null),
                        stop("Leirvik", 0, 20, null, 25, 25), stop("Kvitsoy", 1, 40, null, 45, null),
                        stop("Stavanger", 0, 60, 75, null, null))
                + trip(false, false, stop("Stavanger", 0, null, null, 90, null),
                        stop("Tau", 0, 110, null, 115, null), stop("Hommersak", 0, 130, null, 135, null),
                        stop("Lysebotn", 0, 180, null, null, null))
                + "</Trips>");
        // Only the first notice is both for this MMSI and valid now; the second is for another
        // ship and the third ended an hour ago.
        write("notifications.xml", "<N>" + note("Kiosken er stengt", MMSI, -60, 60)
                + note("Annet skip", 257000001, -60, 60) + note("Utgatt", MMSI, -120, -60) + "</N>");
        SimpleDateFormat rfc = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        // Two items, one dated now and one a day before NOW, in the RFC 822 date form RSS uses,
        // with English day and month names.
        write("rss.xml", "<rss version=\"2.0\"><channel><title>Nyheter</title>"
                + item("I dag", rfc.format(new Date())) + item("I gar", rfc.format(new Date(NOW - 86400000L)))
                + "</channel></rss>");
        // Short text stands in for video bytes so the downloaded copies can be compared by
        // content.
        write("v/a.mpg", "AAA");
        write("v/b.mp4", "BBB");
        config("1");
        File keystore = new File(dir, "stub.p12");
        // The stub only accepts the token T0K and answers for the two host names given, using a
        // certificate kept in the keystore.
        ServicesStub.start(data, 443, "T0K", keystore, "localhost", "test.grieg.io");
        // Every HttpsURLConnection in this JVM then accepts the stub's certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(ServicesStub.sslContext(keystore).getSocketFactory());
        // Set before start, so trips are asked for with this MMSI and the served file is
        // trips-257123450.xml.
        BackgroundHandler.MMSI_OF_VESSEL = MMSI;
        BackgroundHandler.main(new String[]{"-outputconsole;true", "-environment;localhost", "-eta;true",
            "-token;WRONG", "-ticker;https://localhost/rss.xml", "-tickerlicense;Kilde NTB", "-user;U"});
        //The first fetch of trips and ticker, 5 s after start, is made with the wrong token; the next trips come after 55 s
        Thread.sleep(7000);
        // From now on the handler's fetches carry the token the stub accepts.
        BackgroundHandler.TOKEN = "T0K";
    }

    private static void write(String name, String text) throws Exception {
        File file = new File(data, name);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    private static String time(Integer minutes, String pattern) {
        // A null time gives an empty string, so the element is written empty; the factor is long
        // so large minute counts do not overflow int.
        return minutes == null ? "" : new SimpleDateFormat(pattern).format(new Date(NOW + minutes * 60000L));
    }

    private static String el(String name, Integer minutes) {
        return "<" + name + ">" + time(minutes, "yyyy-MM-dd'T'HH:mm") + "</" + name + ">";
    }

    /**
     * A null scheduled arrival or departure leaves that whole group out; the actual arrival and
     * the estimated departure are always written empty.
     */
    private static String stop(String name, int cancelled, Integer sa, Integer ea, Integer sd, Integer ad) {
        // cancelled is 1 or 0 and becomes the text true or false.
        return "<Stop><PublicStopName>" + name + "</PublicStopName><IsStopCancelled>" + (cancelled == 1) + "</IsStopCancelled>"
                + (sa == null ? "" : el("ScheduledArrival", sa) + el("EstimatedArrival", ea) + el("ActualArrival", null))
                + (sd == null ? "" : el("ScheduledDeparture", sd) + el("EstimatedDeparture", null) + el("ActualDeparture", ad))
                + "</Stop>";
    }

    private static String trip(boolean finished, boolean active, String... stops) {
        return "<Trip><ID>1-7-1100-3-1</ID><PublicLineNo>1100</PublicLineNo><IsFinished>" + finished
                + "</IsFinished><IsActive>" + active + "</IsActive><Stops>" + String.join("", stops) + "</Stops></Trip>";
    }

    private static String note(String message, int mmsi, int from, int to) {
        return "<Notification><Message>" + message + "</Message><Receiver>1-7-" + mmsi + "</Receiver>"
                + el("ValidFrom", from) + el("ValidTo", to) + "</Notification>";
    }

    private static String item(String title, String date) {
        return "<item><title>" + title + "</title><description>Sol</description><pubDate>" + date + "</pubDate></item>";
    }

    private static void config(String etagOfA) throws Exception {
        // The second file's name has a clips/ folder; the test expects the etag file to keep that
        // name while the file itself lands directly in the video folder.
        write("api/traffic/assets/video/U/config.json", "{\"configs\":{\"default\":{\"files\":["
                + "{\"name\":\"a.mpg\",\"url\":\"https://test.grieg.io/v/a.mpg\",\"etag\":\"" + etagOfA + "\"},"
                + "{\"name\":\"clips/b.mp4\",\"url\":\"https://test.grieg.io/v/b.mp4\",\"etag\":\"1\"}]}}}");
    }

    private static String row(int minutes, String stop) {
        return time(minutes, "HH:mm") + " " + stop;
    }

    private static Thread daemon(Runnable run) {
        Thread thread = new Thread(run);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    @Test
    public void portCallsAreTheComingStopsOnlyForTheToken() throws Exception {
        JTable table = onEdt(() -> find(PublicationsFrame.getInstance().getContentPane(), JTable.class).get(0));
        // The first fetch ran with the wrong token, so the table has neither rows nor a visible
        // place on screen.
        assertFalse("Port calls for a wrong token", onEdt(() -> table.isShowing() || table.getRowCount() > 0));

        // A daemon thread, so a fetch method that keeps looping cannot keep the JVM alive after
        // the tests.
        daemon(BackgroundHandler.getInstance()::readTripsForVessel);
        waitFor("the port calls", 15000, () -> table.isShowing() && table.getRowCount() > 0);
        List<String> rows = onEdt(() -> {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < table.getRowCount(); i++) {
                list.add(table.getValueAt(i, 0) + " " + table.getValueAt(i, 1));
            }
            return list;
        });
        //The active trip is 15 minutes late at its last stop
        assertEquals(List.of(row(10, "Bergen"), row(75, "Stavanger"), row(125, "Tau"), row(145, "Hommersak"),
                row(195, "Lysebotn")), rows);
    }

    @Test
    public void tickerHasTheVesselsNoticesAndTodaysNews() throws Exception {
        MarqueePanel marquee = onEdt(() -> find(PublicationsFrame.getInstance().getContentPane(), MarqueePanel.class).get(0));
        daemon(BackgroundHandler.getInstance()::readRSSAndUpdateTicker);
        // Polls until the notice reaches the marquee, up to 15 s, since the fetch runs on its own
        // thread.
        waitFor("the notices", 15000, () -> texts(marquee).toString().contains("Driftsmelding"));
        // The other ship's notice, the expired one and yesterday's item are all left out; a news
        // item is shown as title: description.
        assertEquals(List.of("Driftsmelding: Kiosken er stengt", "Kilde NTB", "Nyheter", "I dag: Sol"),
                onEdt(() -> texts(marquee)));

        //A feed that fails is read again later
        BackgroundHandler.RSS_URL = "http://localhost/rss.xml";
        try {
            Thread ticker = daemon(BackgroundHandler.getInstance()::readRSSAndUpdateTicker);
            ticker.join(7000);
            // After 7 s the thread must still be alive, waiting to read again, instead of ending
            // on the failure.
            assertTrue("The ticker thread ended", ticker.isAlive());
        } finally {
            // Restored even if the assertion fails, because the other tests share the same static
            // URL.
            BackgroundHandler.RSS_URL = "https://localhost/rss.xml";
        }
    }

    private static List<String> texts(MarqueePanel marquee) {
        List<String> list = new ArrayList<>();
        // The marquee's labels in component order.
        find(marquee, JLabel.class).forEach(label -> list.add(label.getText()));
        return list;
    }

    private static Object etags() throws Exception {
        return new JSONParser().parse(Files.readString(new File(home, "videofilesaudiencesystem.json").toPath()));
    }

    @Test
    public void videosComeOnceAndAgainWhenTheirEtagChanges() throws Exception {
        File a = new File(home, "syvelor/video/a.mpg");
        File b = new File(home, "syvelor/video/b.mp4");
        // The startup download writes this file last, so its presence means both videos are there.
        waitFor("the etag file", 10000, new File(home, "videofilesaudiencesystem.json")::exists);
        assertEquals("AAA", Files.readString(a.toPath()));
        assertEquals("BBB", Files.readString(b.toPath()));
        assertEquals(Map.of("a.mpg", "1", "clips/b.mp4", "1"), etags());

        a.delete();
        b.delete();
        BackgroundHandler.downloadVideoFiles("U", false);
        // With the same etags the files are not fetched again, even though they are missing on
        // disk.
        assertFalse("Same etags, downloaded again", a.exists() || b.exists());

        config("2");
        BackgroundHandler.downloadVideoFiles("U", false);
        // Only a.mpg, whose etag changed from 1 to 2, is fetched; b stays missing and the etag
        // file records the new value.
        assertEquals("AAA", Files.readString(a.toPath()));
        assertFalse(b.exists());
        assertEquals(Map.of("a.mpg", "2", "clips/b.mp4", "1"), etags());
    }
}
