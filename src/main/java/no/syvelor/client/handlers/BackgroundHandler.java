/*
 * Drives the non-visual side of a vessel display client and passes its results to the
 * PublicationsFrame singleton. main reads "-name;value" arguments into static settings, may start
 * a one-off video download, and can send output to a log file. It then creates the singleton,
 * whose constructor starts four threads: a TCP command listener that plays videos, a UDP listener
 * that feeds own-vessel NMEA lines to a ReportFactory, a ticker poller that merges HTTPS
 * notifications with an RSS feed, and a trip poller that builds ETA lists. The factory calls back
 * reportReceived, which updates the own-ship AISEntity and its track and records the vessel MMSI.
 * Vessel notifications and trips wait until that MMSI and a token are both known, and the static
 * settings must be filled in before getInstance is first called.
 */
package no.syvelor.client.handlers;

import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

import no.callalia.javaais.ReportFactory;
import no.callalia.javaais.ReportListener;
import no.callalia.javaais.reports.PositionReport;
import no.callalia.javaais.reports.Report;
import no.callalia.javaais.reports.StaticVoyageReport;
import no.syvelor.client.entities.AISEntity;
import no.syvelor.client.entities.TripInformation;
import no.syvelor.client.entities.TripStopInformation;
import no.syvelor.client.gui.PublicationsFrame;
import no.syvelor.client.gui.TickerMessage;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Receives decoded AIS reports as the factory's ReportListener; every thread it starts shares the
 * static settings below and the own-ship state.
 */
public class BackgroundHandler implements ReportListener {

    /**
     * Built lazily by getInstance; building it starts the listener and polling threads.
     */
    private static BackgroundHandler theInstance;
    /**
     * TCP port for one-line video commands, read by startInputListener.
     */
    private static final int INPUT_PORT = 3500;
    /**
     * UDP port for NMEA sentences, read by startNMEAListener.
     */
    private static final int NMEA_PORT = 3501;
    /**
     * Exact command line that plays VIDEO_PATH.
     */
    private static final String FIRE_START_VIDEO = "FIRE_START_VIDEO";
    /**
     * Command prefix; the video file name follows a single '#'.
     */
    private static final String FIRE_START_CUSTOM_VIDEO = "FIRE_START_CUSTOM_VIDEO";
    public static int SCREEN = 0;
    /**
     * Set together with RSS_URL by -ticker; the ticker thread checks it only once, when it starts.
     */
    public static boolean ENABLE_TICKER = false;
    public static boolean ENABLE_DEAF_MODE = false;
    /**
     * Set by -eta; checked only once, when the trip thread starts, so changing it after the
     * singleton exists does not start trip polling.
     */
    public static boolean ENABLE_ETA = false;
    public static boolean ALWAYS_ON_TOP = false;
    /**
     * Filled from the first own-vessel position report unless it is already set; together with
     * TOKEN it gates notification and trip requests.
     */
    public static Integer MMSI_OF_VESSEL = null;
    /**
     * Set by -token and sent as a query parameter to the notification and trip endpoints.
     */
    public static String TOKEN = null;
    public static String USER = null;
    /**
     * Host used in notification and trip URLs; main treats only this default value as production
     * when it picks the video download server.
     */
    public static String ENVIRONMENT = "software.syvelor.no";
    public static String RSS_URL = null;
    /**
     * Relative to the working directory unless -video gives an absolute path; played by the
     * FIRE_START_VIDEO command.
     */
    public static String VIDEO_PATH = "sample.mpg";
    public static String TICKER_LICENSE = null;
    /**
     * Defaults come from the screen width in main; -scrollfrequency and -scrollamount override
     * them.
     */
    public static int SCROLL_FREQUNCY;
    public static int SCROLL_AMOUNT;
    /**
     * Maps config file names to etags; it is loaded from disk once per process and then updated as
     * files download, so later downloadVideoFiles calls reuse it.
     */
    private static JSONObject eTagMapVideoFiles = null;
    /**
     * JSON file in the home directory that keeps the etag map between runs.
     */
    private static final String audienceSystemVideoFilesEtagFile = System.getProperty("user.home") + "/videofilesaudiencesystem.json";
    public static String VERSION = "2.1.0";
    private AISEntity ais;
    /**
     * Own-ship track, extended only while the vessel is moving and cleared when its speed drops
     * below the threshold in reportReceived.
     */
    private final ArrayList<LatLonPoint> positionHistoryList;
    /**
     * Decodes the NMEA lines pushed by the UDP thread and reports back through reportReceived.
     */
    private final ReportFactory factory;
    /**
     * Makes sure static voyage data is applied only from the first own-vessel static report.
     */
    private boolean ownDataIsSet = false;

    /**
     * Returns the singleton, building it on the first call; that build also starts every
     * background thread, so the first call does far more than allocate.
     */
    public static BackgroundHandler getInstance() {
        if (theInstance == null) {
            theInstance = new BackgroundHandler();
        }
        return theInstance;
    }
    /**
     * Map centre read from ./location.txt; both stay 0 when the file is absent.
     */
    public float lat, lon;
    /**
     * Default map scale, replaced by the third field of ./location.txt when that file parses.
     */
    public float scale = 31262.744F;

    /**
     * Reads the first line of ./location.txt in the form "lat#lon#scale", so "60.39#5.32#25000"
     * sets lat 60.39, lon 5.32 and scale 25000. Fields are assigned in order, so a failure on a
     * later field (a missing scale, say) keeps the ones already set. Any exception, including the
     * null line of an empty file, is only printed.
     */
    private void readScaleAndPositionFile() {
        try {
            File f = new File("./location.txt");
            if (f.exists()) {
                System.out.println("Location file exists...");
                BufferedReader reader = new BufferedReader(new FileReader(f));
                String aLine = reader.readLine();
                reader.close();
                // Fields after the third are ignored.
                String[] parts = aLine.split("#");
                
                lat = Float.parseFloat(parts[0]);
                lon = Float.parseFloat(parts[1]);
                scale = Float.parseFloat(parts[2]);
                
            } else {
                System.out.println("File does not exist");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Default constructor
     */
    private BackgroundHandler() {
        
        // Runs first so lat, lon and scale are set before any thread starts.
        readScaleAndPositionFile();
        
        //This list holds previous positions of own ship
        positionHistoryList = new ArrayList<>();
        // The list and the factory must exist before the threads below start, because the UDP
        // thread feeds the factory and its callback writes to the list.
        factory = new ReportFactory();
        factory.setReportListener(this);

        Runnable inputListenerRunnable = () -> startInputListener();
        Runnable nmeaListenerRunnable = () -> startNMEAListener();
        Runnable messageUpdateRunnable = () -> {
            // Evaluated once, when the thread runs: if the ticker is off or has no URL at that
            // moment, the thread ends and never polls.
            if (RSS_URL != null && ENABLE_TICKER) {
                readRSSAndUpdateTicker();
            }
        };
        Runnable tripUpdateRunnable = () -> {
            if (ENABLE_ETA) {
                readTripsForVessel();
            }
        };
        // None of these threads is marked as a daemon, so they inherit the starting thread's
        // non-daemon status and keep the JVM alive after main returns.
        new Thread(inputListenerRunnable).start();
        new Thread(nmeaListenerRunnable).start();
        new Thread(messageUpdateRunnable).start();
        new Thread(tripUpdateRunnable).start();
    }

    /**
     * Null until the first own-vessel static or position report arrives.
     */
    public AISEntity getOwnShip() {
        return ais;
    }

    /**
     * List holds previous positions of own ship
     *
     * @return A list of previous own ship positions
     */
    public ArrayList<LatLonPoint> getPositionHistoryList() {
        // Returns the live list itself; the report callback keeps adding to it and clearing it.
        return positionHistoryList;
    }

    /**
     * Set system.out to write to a plain file.
     */
    private static void setSystemOut() {
        // Sends both System.out and System.err to logfile.txt in the working directory and
        // truncates the file on every start, since append is false. If the file cannot be created,
        // output stays on the console.
        try {
            File out = new File("logfile.txt");
            if (!out.exists()) {
                if (!out.createNewFile()) {
                    return;
                }
            }
            FileOutputStream fos = new FileOutputStream(out, false);
            PrintStream printOut = new PrintStream(fos);
            System.setOut(printOut);
            System.setErr(printOut);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads UDP datagrams on NMEA_PORT and rebuilds text lines byte by byte, ending a line at each
     * carriage return (13). The buffer carries over between datagrams, so a sentence split across
     * two packets is joined again. Only lines containing "AIVDO", the own-vessel sentence type,
     * reach the factory. Any receive error ends the loop and the thread.
     */
    private void startNMEAListener() {
        try {
            DatagramSocket udpSocket = new DatagramSocket(NMEA_PORT);
            StringBuffer sb = new StringBuffer();
            try {
                while (true) {
                    // A fresh 1024-byte buffer each round; DatagramSocket truncates longer
                    // datagrams, and only the first getLength bytes are scanned.
                    byte[] data = new byte[1024];
                    final DatagramPacket packet = new DatagramPacket(data, data.length);
                    udpSocket.receive(packet);
                    byte[] b = packet.getData();
                    for (int i = 0; i < packet.getLength(); i++) {
                        int c = b[i];
                        sb.append((char) c);
                        if (c == 13) {
                            // trim drops the closing carriage return and any line feed left at the
                            // start from the previous CRLF, so "\n!AIVDO,...\r" becomes
                            // "!AIVDO,...".
                            String line = sb.toString().trim();
                            if (line.contains("AIVDO")) {
                                factory.setNMEAData(line);
                            }
                            sb = new StringBuffer();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception e) {
            System.out.println("Unable to read from UDP socket");
        }
    }

    /**
     * True when the date has the same calendar year and day of year as now in the default time
     * zone, so 23:59 yesterday is false even if it was only minutes ago.
     */
    private boolean isToday(Date aDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());

        int year = cal.get(Calendar.YEAR);
        int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);

        cal.setTime(aDate);
        if (year == cal.get(Calendar.YEAR) && dayOfYear == cal.get(Calendar.DAY_OF_YEAR)) {
            return true;
        }
        return false;
    }

    /**
     * Fetches the notification XML for the token and keeps the Message of each Notification that
     * is valid now and addressed to this vessel. A receiver must split on '-' into exactly three
     * parts with the MMSI third, so "x-y-257123000" matches mmsi 257123000. A non-200 response
     * gives an empty list. An exception partway keeps the messages collected so far and prints the
     * error.
     */
    private ArrayList<String> getMessagesForVessel(int mmsi, String token) {
        ArrayList<String> messages = new ArrayList<>();
        // Validity times carry minutes but no zone, so they are read in the default time zone.
        SimpleDateFormat sdfHours = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        try {
            String urlAsString = "https://" + ENVIRONMENT + "/SyvelorAPI/GetNotifications?token=" + token;
            URL url = new URL(urlAsString);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestProperty("Connection", "Close");
            connection.setDoOutput(true);
            connection.setReadTimeout(10000);
            connection.connect();
            int rCode = connection.getResponseCode();
            if (rCode == 200) {
                SAXBuilder builder = new SAXBuilder(false);
                // These three features stop the parser from loading external entities or DTDs
                // named in the response.
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                Document doc = builder.build(connection.getInputStream());
                Element root = doc.getRootElement();

                List notifications = root.getChildren("Notification");
                Date now = new Date(System.currentTimeMillis());
                for (int i = 0; i < notifications.size(); i++) {
                    Element notification = (Element) notifications.get(i);
                    String message = notification.getChildText("Message");
                    String receiver = notification.getChildText("Receiver");
                    Date validFrom = sdfHours.parse(notification.getChildText("ValidFrom"));
                    Date validTo = sdfHours.parse(notification.getChildText("ValidTo"));

                    // Both comparisons are strict, so a notice is left out at exactly validFrom or
                    // exactly validTo.
                    if (now.after(validFrom) && now.before(validTo)) {
                        if (receiver.split("-").length == 3) {
                            // A non-numeric third part throws, which ends the scan through the
                            // catch below.
                            int vesselID = Integer.parseInt(receiver.split("-")[2]);
                            if (vesselID == mmsi) {
                                messages.add(message);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println("Unable to read own messages!");
        }
        return messages;
    }

    /**
     * Loops forever: wait 5 s, build the ticker list, then wait 900000 ms (15 minutes). The list
     * holds vessel notifications titled "Driftsmelding" first, then the license text, the channel
     * title, and today's RSS items with title, description and enclosure url. It goes to the frame
     * on the Swing event thread. An exception sends null instead, while a non-200 RSS response
     * sends nothing that round.
     */
    public void readRSSAndUpdateTicker() {
        while (true) {

            try {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                ArrayList<TickerMessage> tList = new ArrayList<>();
                // Notifications need both the MMSI, which comes from the first own position
                // report, and the token; until then only RSS content appears.
                if (MMSI_OF_VESSEL != null && TOKEN != null) {
                    ArrayList<String> otherMessages = getMessagesForVessel(MMSI_OF_VESSEL, TOKEN);
                    otherMessages.forEach((String aMessage) -> tList.add(new TickerMessage("Driftsmelding", aMessage, null)));
                }
                URL url = new URL(RSS_URL);
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestProperty("Connection", "Close");
                connection.setDoOutput(true);
                connection.setReadTimeout(10000);
                connection.connect();
                int rCode = connection.getResponseCode();
                if (rCode == 200) {
                    SAXBuilder builder = new SAXBuilder(false);
                    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    Document doc = builder.build(connection.getInputStream());
                    Element root = doc.getRootElement();

                    // Parses RFC 822 style pubDate values with English day and month names,
                    // whatever the default locale is.
                    DateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
                    // Expects the RSS layout rss/channel/item; a missing channel throws, and the
                    // catch then sends null.
                    List itemList = root.getChild("channel").getChildren("item");
                    if (TICKER_LICENSE != null) {
                        tList.add(new TickerMessage(TICKER_LICENSE, null, null));
                    }
                    if (root.getChild("channel").getChildText("title") != null) {
                        tList.add(new TickerMessage(root.getChild("channel").getChildText("title"), null, null));
                    }
                    for (int i = 0; i < itemList.size(); i++) {
                        Element anItem = (Element) itemList.get(i);
                        String dateAsString = anItem.getChildText("pubDate");
                        // Items without a pubDate, or with one that fails to parse, are skipped;
                        // only items published today in local time are shown.
                        if (dateAsString != null) {
                            try {
                                Date pubDate = formatter.parse(dateAsString);
                                if (isToday(pubDate)) {
                                    String title = anItem.getChildText("title");
                                    String description = anItem.getChildText("description");
                                    String urlToImage = null;
                                    Element enclosure = anItem.getChild("enclosure");
                                    if (enclosure != null) {
                                        urlToImage = enclosure.getAttributeValue("url");
                                    }
                                    TickerMessage msg = new TickerMessage(title, description, urlToImage);
                                    tList.add(msg);
                                }

                            } catch (ParseException e) {
                                System.out.println("Unable to parse date -> " + dateAsString);
                            }
                        }
                    }
                    // Frame updates are posted to the Swing event thread rather than run on this
                    // polling thread.
                    SwingUtilities.invokeLater(() -> PublicationsFrame.getInstance().tickerMessageReceived(tList));
                }

            } catch (Exception e) {
                // Null tells the frame that this round's fetch failed.
                SwingUtilities.invokeLater(() -> PublicationsFrame.getInstance().tickerMessageReceived(null));
            }
            try {
                Thread.sleep(900000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Accepts TCP connections on INPUT_PORT one at a time and reads a single ISO-8859-1 line from
     * each as a command. FIRE_START_VIDEO plays VIDEO_PATH. "FIRE_START_CUSTOM_VIDEO#name" plays
     * ~/syvelor/video/name, but only if that path resolves inside the folder and exists. Other
     * lines are ignored, and failing to bind the port ends the thread.
     */
    private void startInputListener() {
        try {
            ServerSocket server = new ServerSocket(INPUT_PORT);
            Socket request;
            BufferedReader reader;
            while (true) {
                request = server.accept();
                try {
                    reader = new BufferedReader(new InputStreamReader(request.getInputStream(), "ISO-8859-1"));
                    String context = reader.readLine();
                    System.out.println(context);
                    // Null means the client closed the connection without sending a line.
                    if (context == null) {
                        //Connection closed without a command
                        reader.close();
                        request.close();
                        continue;
                    }
                    if (context.equals(FIRE_START_VIDEO)) {
                        System.out.println("Starting video");
                        PublicationsFrame.getInstance().playVideoInUI(VIDEO_PATH);

                    } else if (context.startsWith(FIRE_START_CUSTOM_VIDEO)) {
                        // Needs exactly two parts, so "FIRE_START_CUSTOM_VIDEO#clip.mpg" works,
                        // while a missing name or a name containing '#' is ignored.
                        String[] data = context.split("#");
                        if (data.length == 2) {
                            String file = System.getProperty("user.home") + "/syvelor/video/" + data[1];
                            File videoFolder = new File(System.getProperty("user.home") + "/syvelor/video/");
                            // The canonical check rejects names such as "../x.mpg" that would
                            // point outside the video folder.
                            if (isInsideFolder(videoFolder, new File(file)) && new File(file).exists()) {
                                PublicationsFrame.getInstance().playVideoInUI(file);
                            }
                        }
                    }

                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after both a handled command and a caught failure, so the client socket
                // is closed either way.
                request.close();
            }
        } catch (Exception e) {
            System.out.println("Unable to listen on socket");
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments, and requires the file's path
     * to start with the folder's path plus a trailing separator. The separator stops a sibling
     * such as "/home/u/video2/a" from passing for folder "/home/u/video". The folder itself also
     * fails, since its own path lacks the separator.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Loops forever with a 5 s pause before and a 55 s pause after each attempt, which is roughly
     * one request a minute, and does nothing until the MMSI and the token are known. Each round
     * fetches the trip XML, gzip-decoded when the server says so, builds a TripInformation with
     * its stops, and hands the frame a flat list of upcoming stops. Finished trips are dropped
     * entirely. On an exception, nothing is sent that round.
     */
    public void readTripsForVessel() {
        while (true) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            if (MMSI_OF_VESSEL != null && TOKEN != null) {
                try {
                    ArrayList<TripStopInformation> theList = new ArrayList<>();
                    String requestURL = "https://" + ENVIRONMENT + "/SyvelorAPI/GetPublicTrasportationTrips?mmsi=" + MMSI_OF_VESSEL + "&token=" + TOKEN;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                    URL url = new URL(requestURL);
                    HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                    connection.setReadTimeout(15000);
                    connection.setRequestProperty("Connection", "Close");
                    // Asks for gzip; the header check below decides whether the body is actually
                    // compressed.
                    connection.setRequestProperty("Accept-Encoding", "gzip");
                    connection.setRequestProperty("Content-Encoding", "deflate");
                    connection.setDoOutput(true);
                    connection.connect();

                    int rCode = connection.getResponseCode();
                    double kb;
                    if (rCode == 200) {
                        boolean usGZip = false;
                        // HttpURLConnection lists the status line under a null key, which is why
                        // the key is checked for null.
                        Map<String, List<String>> headers = connection.getHeaderFields();
                        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {

                            if (entry.getKey() != null) {
                                
                                if (entry.getKey().equalsIgnoreCase("Content-Encoding")) {
                                    // Header values come as a list; only an entry exactly equal to
                                    // "gzip" counts.
                                    if (entry.getValue().contains("gzip")) {
                                        usGZip = true;
                                    }
                                }
                                if (entry.getKey().contains("Content-Length")) {
                                    try {
                                        kb = Double.parseDouble(entry.getValue().toString().replace("[", "").replace("]", "").trim());
                                        kb = kb / 1000;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        SAXBuilder builder = new SAXBuilder(false);
                        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                        Document doc = null;
                        if (usGZip) {
                            doc = builder.build(new GZIPInputStream(connection.getInputStream()));
                        } else {
                            doc = builder.build(connection.getInputStream());
                        }
                        // Delay in ms taken from an active trip whose final stop runs late; a
                        // later active trip in the document overwrites an earlier one.
                        Long addInMs = null;
                        Element root = doc.getRootElement();
                        List tripList = root.getChildren("Trip");
                        ArrayList<TripInformation> tList = new ArrayList<>();
                        for (int i = 0; i < tripList.size(); i++) {
                            Element aTrip = (Element) tripList.get(i);
                            String serviceName = aTrip.getChildText("ServiceName");
                            String publicLineNumber = aTrip.getChildText("PublicLineNo");
                            // ID holds five '-'-separated integers in the order admin code, run,
                            // line, trip and direction, as in "1-2-3-4-0"; fewer parts or a
                            // non-number throws and aborts the whole round.
                            String[] ids = aTrip.getChildText("ID").split("-");
                            int adminCode = Integer.parseInt(ids[0]);
                            int runNo = Integer.parseInt(ids[1]);
                            int lineNo = Integer.parseInt(ids[2]);
                            int tripNo = Integer.parseInt(ids[3]);
                            int direction = Integer.parseInt(ids[4]);
                            boolean isCancelled = Boolean.parseBoolean(aTrip.getChildText("IsCancelled"));
                            boolean isActive = Boolean.parseBoolean(aTrip.getChildText("IsActive"));
                            boolean isQueued = Boolean.parseBoolean(aTrip.getChildText("IsQueued"));
                            boolean isFinished = Boolean.parseBoolean(aTrip.getChildText("IsFinished"));
                            // Finished trips are skipped before their stops are read, so they add
                            // nothing to either list.
                            if(isFinished){
                                continue;
                            }
                            List stopList = aTrip.getChild("Stops").getChildren("Stop");
                            LinkedList<TripStopInformation> listOfStops = new LinkedList<>();
                            // The constructor takes lineNo, direction and tripNo in that order,
                            // which differs from the ID order; its first argument is an empty
                            // string.
                            TripInformation ti = new TripInformation("", serviceName, adminCode, runNo, lineNo, direction, tripNo);
                            for (int j = 0; j < stopList.size(); j++) {
                                Element aStop = (Element) stopList.get(j);
                                String stopName = aStop.getChildText("PublicStopName");                                
                                Long scheduledArrival = null;
                                Long scheduledDeparture = null;
                                Long estimatedArrival = null;
                                Long estimatedDeparture = null;
                                Long actualArrival = null;
                                Long actualDeparture = null;
                                boolean isStopCancelled = Boolean.parseBoolean(aStop.getChildText("IsStopCancelled"));
                                // The first stop gets no arrival times and the last gets no
                                // departure times. Blank estimated or actual values stay null, but
                                // scheduled values must parse or the round aborts.
                                if (j != 0) {
                                    //Arrival - not first stop
                                    if(!aStop.getChildText("EstimatedArrival").trim().isEmpty()){
                                        estimatedArrival = sdf.parse(aStop.getChildText("EstimatedArrival")).getTime();
                                    }
                                    if(!aStop.getChildText("ActualArrival").trim().isEmpty()){
                                        actualArrival = sdf.parse(aStop.getChildText("ActualArrival")).getTime();
                                    }
                                    scheduledArrival = sdf.parse(aStop.getChildText("ScheduledArrival")).getTime();
                                }
                                if (j != stopList.size() - 1) {
                                    //Departure - not last stop
                                    if(!aStop.getChildText("EstimatedDeparture").trim().isEmpty()){
                                        estimatedDeparture = sdf.parse(aStop.getChildText("EstimatedDeparture")).getTime();
                                    }
                                    if(!aStop.getChildText("ActualDeparture").trim().isEmpty()){
                                        actualDeparture = sdf.parse(aStop.getChildText("ActualDeparture")).getTime();
                                    }
                                    scheduledDeparture = sdf.parse(aStop.getChildText("ScheduledDeparture")).getTime();
                                }

                                // The index is the stop's position within its trip, starting at 0.
                                TripStopInformation tsi = new TripStopInformation(stopName, j);
                                if (estimatedArrival != null) {
                                    tsi.setEstimatedArrival(estimatedArrival);
                                }
                                if (estimatedDeparture != null) {
                                    tsi.setDeparture(estimatedDeparture);
                                }
                                if (scheduledDeparture != null) {
                                    tsi.setScheduledDeparture(scheduledDeparture);
                                }
                                if (scheduledArrival != null) {
                                    tsi.setScheduledArrival(scheduledArrival);
                                }
                                if (actualDeparture != null) {
                                    tsi.setActualDeparture(actualDeparture);
                                }
                                if (actualArrival != null) {
                                    tsi.setActualArrival(actualArrival);
                                }
                                
                                tsi.setCancelled(isStopCancelled);

                                tsi.setTrip(ti);
                                listOfStops.add(tsi);
                                // A stop after the first is listed when it is not cancelled and
                                // has not departed; the last stop never has departure data, so it
                                // is listed unless cancelled. The first stop is listed only while
                                // its trip is active and it has not departed.
                                if (tsi.getIndex() != 0) {
                                    if (!isStopCancelled && tsi.getActualDeparture() == null) {
                                        theList.add(tsi);
                                    }
                                } else {
                                    if (tsi.getIndex() == 0 && isActive && tsi.getActualDeparture() == null) {
                                        theList.add(tsi);
                                    }
                                }
                            }
                            ti.setPublicLineNumber(publicLineNumber.trim());
                            ti.setCanceledByUser(isCancelled);
                            ti.setFinnished(isFinished);
                            ti.setTripStops(listOfStops);
                            ti.setInQueue(isQueued);
                            ti.setActive(isActive);
                            // The trip's departure time is its first stop's scheduled departure.
                            ti.setDepartureTime(listOfStops.getFirst().getScheduledDeparture());
                            
                            tList.add(ti);

                            if (isActive) {
                                TripStopInformation lastStop = ti.getTripStops().getLast();
                               // For example, a final stop scheduled at 10:00 and estimated at
                               // 10:07 gives addInMs 420000.
                               if (lastStop.getEstimatedArrival() != null && lastStop.getEstimatedArrival() > lastStop.getScheduledArrival()) {
                                    long msDiff = lastStop.getEstimatedArrival() - lastStop.getScheduledArrival();
                                    addInMs = msDiff;
                                }
                            }

                        }

                        // Pushes that delay onto every stop but the first of each inactive trip,
                        // so with the 420000 ms example a stop scheduled at 11:30 is estimated at
                        // 11:37. These stop objects are the same ones already in theList, so the
                        // shift shows in the list sent to the frame.
                        if (addInMs != null) {
                            for (TripInformation ti : tList) {
                                if (!ti.isActive()) {
                                    for (TripStopInformation stop : ti.getTripStops()) {
                                        if (stop.getIndex() != 0) {
                                            stop.setEstimatedArrival(stop.getScheduledArrival() + addInMs);
                                        }
                                    }
                                }
                            }
                        }

                        // Called directly on this polling thread, not through invokeLater.
                        PublicationsFrame.getInstance().etaListReceived(theList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                Thread.sleep(55000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Syncs ~/syvelor/video with a per-user JSON config from a production or test server, chosen
     * by productionEnv. The config lists files under configs.default.files, each with a name, url
     * and etag, and a file is fetched only when its etag differs from the stored one. The etag
     * file is rewritten only when at least one file was written. A 404 means the user has no
     * config; other failures are printed.
     */
    public static void downloadVideoFiles(String user, boolean productionEnv) {
        
        String server = "grieg.io";
        if(!productionEnv){
            //Running in test environment
            server = "test.grieg.io";
        }
        String url = "https://" + server + "/api/traffic/assets/video/" + user + "/config.json";
        InputStreamReader reader;
        try {
            JSONParser jsonParser;
            
            
            // The map is read from disk only on the first call in a process; a missing file starts
            // an empty map.
            if (eTagMapVideoFiles == null) {
                File settingsFile = new File(audienceSystemVideoFilesEtagFile);
                if (settingsFile.exists()) {
                    //Read settings from json file
                    jsonParser = new JSONParser();
                    reader = new InputStreamReader(new FileInputStream(settingsFile), "UTF-8");
                    eTagMapVideoFiles = (JSONObject) jsonParser.parse(reader);
                    reader.close();
                } else {
                    eTagMapVideoFiles = new JSONObject();
                }
            }
            URL urlObj = new URL(url);
            HttpsURLConnection connection = (HttpsURLConnection) urlObj.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.connect();
            int response = connection.getResponseCode();
            if (response == 404) {
                System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " Video config file for user " + user + " does not exist.");
            } else if (response == 200) {
                System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " Video config file for user " + user + " found, downloading and checking if files are up to date...");
                jsonParser = new JSONParser();
                reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
                JSONObject jsonRoot = (JSONObject) jsonParser.parse(reader);
                reader.close();
                JSONObject root = (JSONObject) jsonRoot.get("configs");

                JSONObject sTop = null;
                if (root.containsKey("default")) {
                    sTop = (JSONObject) root.get("default");
                }
                if (sTop != null) {
                    JSONArray files = (JSONArray) sTop.get("files");

                    //Donwload files and update temp directory
                    String tempDirAsString = System.getProperty("user.home") + "/syvelor/video/";

                    boolean updateDetected = false;
                    for (int i = 0; i < files.size(); i++) {
                        JSONObject aFile = (JSONObject) files.get(i);
                        // name, url and etag must all be present, since a missing key makes
                        // toString throw and stops the whole sync.
                        String fileNameAsString = aFile.get("name").toString();
                        String urlAsString = aFile.get("url").toString();
                        String etagAsString = aFile.get("etag").toString();
                        boolean download = true;
                        if (eTagMapVideoFiles.containsKey(fileNameAsString)) {
                            String tag = (String) eTagMapVideoFiles.get(fileNameAsString);
                            // An equal etag means the file has not changed since it was last
                            // downloaded.
                            if (tag.equals(etagAsString)) {
                                download = false; //No need to dowload the file - it has not been modified since last download
                            }
                        }
                        if (download) {
                            URL urlToFile = new URL(urlAsString);
                            HttpsURLConnection con = (HttpsURLConnection) urlToFile.openConnection();
                            con.setConnectTimeout(15000);
                            con.setReadTimeout(15000);
                            con.connect();
                            int responseCode = con.getResponseCode();
                            if (responseCode == 200) {
                                File tempDir = new File(tempDirAsString);
                                if (!tempDir.exists()) {
                                    tempDir.mkdirs();
                                }
                                eTagMapVideoFiles.put(fileNameAsString, etagAsString);
                                // Only the last path segment is kept, so "clips/intro.mpg" is
                                // saved as ~/syvelor/video/intro.mpg, and two entries with the
                                // same last segment overwrite each other.
                                if(fileNameAsString.contains("/")){
                                    String[] pathParts = fileNameAsString.split("/");
                                    fileNameAsString = pathParts[pathParts.length - 1];
                                }
                                File pathToContextFile = new File(tempDirAsString + fileNameAsString);
                                if (isInsideFolder(tempDir, pathToContextFile)) {
                                    System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " Downloading file " + fileNameAsString);
                                    // REPLACE_EXISTING lets a changed file overwrite the older
                                    // copy.
                                    Files.copy(con.getInputStream(),
                                            pathToContextFile.toPath(),
                                            StandardCopyOption.REPLACE_EXISTING);
                                    updateDetected = true;
                                }
                            }
                            con.disconnect();
                        }
                    }
                    if (updateDetected) {
                        //New files has been downloaded, write new etag file to disk
                        System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " Writing updated etag version for video files...");
                        OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(new File(audienceSystemVideoFilesEtagFile), false), "UTF-8");
                        writer.write(eTagMapVideoFiles.toJSONString());
                        writer.flush();
                        writer.close();
                    } else {
                        System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " No new video files available - system is up to date");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Main method in this application
     *
     * @param args
     */
    public static void main(String[] args) {
        
        // Defaults scale with the screen width: 1920 px gives frequency 32 and amount 4 (4.8
        // truncated). They are set before the argument loop, so explicit arguments win.
        SCROLL_FREQUNCY = (int)(Toolkit.getDefaultToolkit().getScreenSize().width / 60.0f);
        SCROLL_AMOUNT = (int)(Toolkit.getDefaultToolkit().getScreenSize().width / 400.0f);
        
        try {
            UIManager.setLookAndFeel(new NimbusLookAndFeel());
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(BackgroundHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
        boolean outputToConsole = false;
        int fontSize = 16;
        // Each argument has the form "-name;value", and the value is the text between the first
        // and second ';'. Unknown names are ignored, and a missing value throws and ends main.
        // Boolean.parseBoolean turns anything except "true", in any case, into false.
        for (String argument : args) {
            if (argument.startsWith("-screen;")) {
                SCREEN = Integer.parseInt(argument.split(";")[1]);
            } else if (argument.startsWith("-ticker;")) {
                RSS_URL = argument.split(";")[1];
                ENABLE_TICKER = true;
            } else if (argument.startsWith("-fontsize;")) {
                fontSize = Integer.parseInt(argument.split(";")[1]);
            } else if (argument.startsWith("-token;")) {
                TOKEN = argument.split(";")[1];
            } else if (argument.startsWith("-video;")) {
                VIDEO_PATH = argument.split(";")[1];
            } else if (argument.startsWith("-tickerlicense;")) {
                TICKER_LICENSE = argument.split(";")[1];
            } else if (argument.startsWith("-alwaysontop;")) {
                ALWAYS_ON_TOP = Boolean.parseBoolean(argument.split(";")[1]);
            } else if (argument.startsWith("-darkmode;")) {
                PublicationsFrame.DARK_MODE = Boolean.parseBoolean(argument.split(";")[1]);
            } else if (argument.startsWith("-environment;")) {
                ENVIRONMENT = argument.split(";")[1];
            } else if (argument.startsWith("-eta;")) {
                ENABLE_ETA = Boolean.parseBoolean(argument.split(";")[1]);
            } else if (argument.startsWith("-scrollfrequency;")) {
                SCROLL_FREQUNCY = Integer.parseInt(argument.split(";")[1]);
            } else if (argument.startsWith("-scrollamount;")) {
                SCROLL_AMOUNT = Integer.parseInt(argument.split(";")[1]);
            } else if (argument.startsWith("-deaf;")) {
                ENABLE_DEAF_MODE = Boolean.parseBoolean(argument.split(";")[1]);
            } else if (argument.startsWith("-outputconsole;")) {
                outputToConsole = Boolean.parseBoolean(argument.split(";")[1]);
            }else if (argument.startsWith("-user;")) {                
                USER = argument.split(";")[1];
            }
        }
        
        // Creates the video folder before the download thread and the command listener need it.
        if(!new File(System.getProperty("user.home") + "/syvelor/video").exists()){
            new File(System.getProperty("user.home") + "/syvelor/video").mkdirs();
        }
        
        if(USER != null){
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    // Production only while ENVIRONMENT still equals the default host, so any
                    // -environment value selects the test server.
                    boolean prodEnv = ENVIRONMENT.equals("software.syvelor.no");
                    downloadVideoFiles(USER, prodEnv);
                }
            };
            
            new Thread(run).start();
        }
        
        
        // Output stays on the console only with -outputconsole;true.
        if (!outputToConsole) {            
            setSystemOut();
        }        
        // Only a warning; the client still starts without the file.
        if (!new File(VIDEO_PATH).exists()) {
            System.out.println("Video file is missing...");
        }
        
        // Starts every background thread; it comes after argument parsing because the ticker and
        // trip threads read their flags only once.
        getInstance();
        
        final int size = fontSize;
        
        try {
            // Blocks until the frame's font is set and the frame is shown on the Swing event
            // thread.
            SwingUtilities.invokeAndWait(() -> {
                PublicationsFrame.getInstance().setFontSize(size);
                PublicationsFrame.getInstance().setVisible(true);
            });
        } catch (InterruptedException ex) {
            Logger.getLogger(BackgroundHandler.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvocationTargetException ex) {
            Logger.getLogger(BackgroundHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Called by the factory for each decoded report. Only own-vessel reports change state: the
     * first static one sets name and dimensions, and each position one updates the own ship and
     * its track. Any report not dropped for missing speed triggers a frame refresh.
     */
    @Override
    public void reportReceived(Report msg) {
        if (msg instanceof StaticVoyageReport) {
            StaticVoyageReport report = (StaticVoyageReport) msg;
            if (report.isReportAIVDO()) {
                //Only set static info once, this information will not change
                if (!ownDataIsSet) {
                    System.out.println("First static message received");
                    ownDataIsSet = true;
                    // The entity may already exist from an earlier position report, since either
                    // report type can arrive first.
                    if (ais == null) {
                        ais = new AISEntity(report.getUserID());
                    }
                    ais.setIsOwnVessel(true);                    
                    ais.setName(report.getName().trim().replace("@", ""));
                    ais.setABCD(report.getA(), report.getB(), report.getC(), report.getD());
                }

            }
        }
        if (msg instanceof PositionReport) {                       
            PositionReport report = (PositionReport) msg;
            // 1023 marks speed over ground as not available; such reports are dropped before any
            // state changes or any refresh.
            if(report.getSpeedOverGround() == 1023){
                System.err.println("SOG is not available, packet is thrown.");
                return;
            }
            if (report.isReportAIVDO()) {
                if (ais == null) {
                    ais = new AISEntity(report.getUserID());
                }
                // The first own position fixes the MMSI, which enables vessel notifications and
                // trip polling.
                if(MMSI_OF_VESSEL == null){
                    MMSI_OF_VESSEL = report.getUserID();
                    System.out.println("MMSI of vessel detected");
                }
                ais.setLatitude(report.getLatitude());
                ais.setLongitude(report.getLongitude());
                ais.setCOG(report.getCourseOverGround());
                ais.setHeading(report.getTrueHeading());
                ais.setSpeedOverGround(report.getSpeedOverGround());                
                
                // A speed below 5 in the report's units clears the history, so the list holds only
                // the current run of movement.
                if(ais.getSpeedOverGround() < 5){
                    positionHistoryList.clear();
                }else{
                    // Dividing by 600000 turns the report's integer position into degrees, so a
                    // raw 36000000 becomes 60.0. These locals shadow the lat and lon fields, which
                    // stay unchanged.
                    float lat = ais.getLatitude()/600000f;
                    float lon = ais.getLongitude()/600000f;
                    positionHistoryList.add(new LatLonPoint.Double(lat, lon));
                }                
            }
        }
        // The refresh runs for every report that got this far, whether it came from the own vessel
        // or not.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {                
                PublicationsFrame.getInstance().updateVesselPosition();
            }
        });
    }
}
