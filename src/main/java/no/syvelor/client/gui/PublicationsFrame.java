/*
 * Builds one full-screen, undecorated Swing window that stacks a map, an overview map, a clock, a
 * table of upcoming stops, an optional ticker image and a scrolling ticker in a single layered
 * pane. The constructor creates the layers and starts a clock thread. The pane's resize handler
 * computes every widget's bounds and fonts from the pane height, and the ETA loop and the image
 * updates later read those stored sizes. Callers push ETA lists and ticker messages in. The first
 * ETA list starts a five-second loop that refits fonts, switches the map scale near a stop,
 * toggles a second overlay frame and refreshes the table on the event thread.
 */
package no.syvelor.client.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import no.syvelor.client.entities.TripStopInformation;
import no.syvelor.client.handlers.BackgroundHandler;

/**
 * Main publications frame. Shows the map, clock, upcoming port calls and ticker messages.
 */
public class PublicationsFrame extends javax.swing.JFrame {

    /**
     * Volatile because playVideoInUI reads and sets it on the caller's thread, while the player
     * thread clears it when the external process ends or fails.
     */
    private volatile boolean playingVideo;
    //Singleton
    private static PublicationsFrame theInstance;
    /**
     * Replaced as a whole by etaListReceived and read, and possibly cleared, by the ETA loop
     * thread on each pass.
     */
    private ArrayList<TripStopInformation> etaList;
    private MarqueePanel tickerLayer;
    private JPanel tickerImageLayer;
    /**
     * Shared between fireTickerImageChange and the resize handler, so that bufferLayer's
     * visibility follows whether a ticker image is shown.
     */
    private boolean tickerImageVisible = false;
    public Font standardFont;
    /**
     * Ensures startScrolling is called from tickerMessageReceived only on the first non-null
     * message list.
     */
    private boolean tickerStarted = false;
    /**
     * Static and read only in the constructor, so it must be set before the first getInstance call
     * for dark colours to apply.
     */
    public static boolean DARK_MODE = false;
    /**
     * Shadow thickness in pixels, reused in the ETA table height and the ticker image's vertical
     * offset (twice this value in each).
     */
    private int shadowSize = 11;
    private TimeTableTableModel model;

    /**
     * Lazily creates the single frame. It is synchronized so that concurrent first calls cannot
     * build two frames and start two clock threads.
     */
    public static synchronized PublicationsFrame getInstance() {
        if (theInstance == null) {
            theInstance = new PublicationsFrame();
        }
        return theInstance;
    }

    /**
     * Order matters here: initComponents creates every component, the layers are added to
     * layeredPane, and only after createMapBean can the overview map be attached.
     */
    private PublicationsFrame() {
        initComponents();
        deafFrame.setVisible(false);
        // The opacity takes effect because initComponents made deafFrame undecorated.
        deafFrame.setOpacity(0.85f);
        model = new TimeTableTableModel();
        // The constructor installs the custom renderer and model over the default model set in
        // initComponents.
        nextPortCallTable.setDefaultRenderer(Object.class, new TripTableRenderer());
        nextPortCallTable.setModel(model);



        // Copies the label's initial font as the base for every later deriveFont call, before the
        // resize handler replaces the label's font with a larger bold one.
        standardFont = new Font(dateAndTimeLabel.getFont().getFontName(), dateAndTimeLabel.getFont().getStyle(), dateAndTimeLabel.getFont().getSize());


        // The map sits on DEFAULT_LAYER, so every widget added to POPUP_LAYER below is painted
        // over it.
        layeredPane.add(mapLayer);
        layeredPane.setLayer(mapLayer, JLayeredPane.DEFAULT_LAYER);

        dateAndTimeLayer.setOpaque(false);

        // A single border instance is shared by the compound borders of four layers; its shadow
        // colour is chosen below from DARK_MODE.
        DropShadowBorder border = new DropShadowBorder();
        border.setFillContentArea(true);
        border.setShadowSize(shadowSize);
        border.setShadowOpacity(0.2f);




        overviewMapLayer.setOpaque(false);
        layeredPane.add(overviewMapLayer);
        layeredPane.setLayer(overviewMapLayer, JLayeredPane.POPUP_LAYER);
        layeredPane.add(dateAndTimeLayer);
        layeredPane.setLayer(dateAndTimeLayer, JLayeredPane.POPUP_LAYER);

        // The ticker image panel starts hidden because tickerImageVisible is false until
        // fireTickerImageChange succeeds.
        tickerImageLayer = new JPanel();
        tickerImageLayer.setOpaque(false);
        tickerImageLayer.setLayout(new BorderLayout());
        tickerImageLayer.add(tickerImageLabel, BorderLayout.CENTER);
        tickerImageLayer.setVisible(tickerImageVisible);
        nextPortCallLayer.setOpaque(false);
        nextPortCallLayer.setVisible(false);
        // With no header, the rows alone fill the panel; the row height is set by the resize
        // handler.
        nextPortCallTable.setTableHeader(null);

        layeredPane.add(nextPortCallLayer);
        layeredPane.setLayer(nextPortCallLayer, JLayeredPane.POPUP_LAYER);

        bufferLayer.setVisible(tickerImageVisible);
        layeredPane.add(tickerImageLayer);
        layeredPane.setLayer(tickerImageLayer, JLayeredPane.POPUP_LAYER);
        layeredPane.add(bufferLayer);
        layeredPane.setLayer(bufferLayer, JLayeredPane.POPUP_LAYER);
        tickerLayer = new MarqueePanel();
        // Scroll timing comes from BackgroundHandler constants, so the ticker speed is fixed when
        // the frame is built.
        tickerLayer.setScrollFrequency(BackgroundHandler.SCROLL_FREQUNCY);
        tickerLayer.setScrollAmount(BackgroundHandler.SCROLL_AMOUNT);

        layeredPane.add(tickerLayer);
        layeredPane.setLayer(tickerLayer, JLayeredPane.POPUP_LAYER);


        // Must run before getOverviewMapHandler is used on the next lines. The resize handler also
        // does nothing until this has produced an overview map handler.
        mapLayer.createMapBean();

        overviewMapPanel.setLayout(new BorderLayout());

        overviewMapPanel.add(mapLayer.getOverviewMapHandler().getMap());

        // Overview black/white.
        if (DARK_MODE) {
            border.setShadowColor(Color.WHITE);
            dateAndTimeLabel.setForeground(Color.WHITE);
            dateAndTimeLayer.setBackground(Color.BLACK);
            dateAndTimeLayer.setBorder(new CompoundBorder(border, new EmptyBorder(0, 0, 0, 0)));
            tickerImageLayer.setBorder(new CompoundBorder(border, new EmptyBorder(0, 0, 0, 0)));
            overviewMapLayer.setBorder(new CompoundBorder(border, new EmptyBorder(0, 0, 0, 0)));
            nextPortCallLayer.setBorder(new CompoundBorder(border, new EmptyBorder(0, 0, 0, 0)));
            tickerLayer.setBackground(Color.BLACK);
            bufferLayer.setBackground(Color.BLACK);
        } else {
            // Overview shadow
            border.setShadowColor(Color.BLACK);
            dateAndTimeLayer.setBorder(new CompoundBorder(border, new EmptyBorder(0, 0, 0, 0)));
            tickerImageLayer.setBorder(new CompoundBorder(border, new EmptyBorder(0, 0, 0, 0)));
            overviewMapLayer.setBorder(new CompoundBorder(border, new EmptyBorder(0, 0, 0, 0)));
            nextPortCallLayer.setBorder(new CompoundBorder(border, new EmptyBorder(0, 0, 0, 0)));
        }

        etaList = new ArrayList<>();

        // BackgroundHandler.SCREEN indexes the list of screen devices. An index out of range, or
        // no screens, throws here, and the catch leaves both frames at their default location.
        try {
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice defaultDisplay = ge.getScreenDevices()[BackgroundHandler.SCREEN];
            double x = defaultDisplay.getDefaultConfiguration().getBounds().getX();
            double y = defaultDisplay.getDefaultConfiguration().getBounds().getY();
            setLocation((int) x, (int) y);
            deafFrame.setLocation((int) x, (int) y);
        } catch (Exception e) {
            System.err.println("Unable to set default screen, setting display0 as primary");
        }
        // Both frames are maximized on the chosen screen, so the overlay frame covers the same
        // area as the main frame.
        this.setExtendedState(JFrame.MAXIMIZED_BOTH);
        deafFrame.setExtendedState(JFrame.MAXIMIZED_BOTH);
        addListeners();
        playingVideo = false;

        this.setAlwaysOnTop(BackgroundHandler.ALWAYS_ON_TOP);



        ////////////////////////// TIME CLOCK //////////////////////////
        final SimpleDateFormat dateAndTime = new SimpleDateFormat("d. MMMM, HH:mm");
        // The clock thread wakes every second and formats the time with the pattern above, giving
        // text such as day, month name and 14:07, with the month name in the default locale. The
        // label is only set when the text differs, so it changes once a minute. invokeAndWait
        // makes the thread wait until the event thread has run the check. An interrupt is printed
        // and the loop carries on; the loop never ends.
        Runnable timeUpdate = new Runnable() {
            @Override
            public void run() {

                while (true) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }

                    Runnable swingUpdate = new Runnable() {
                        @Override
                        public void run() {

                            //Check if label is still the same, only update if different
                            String hourString = dateAndTime.format(new Date(System.currentTimeMillis()));
                            if (!dateAndTimeLabel.getText().equals(hourString)) {
                                dateAndTimeLabel.setText(hourString);
                            }
                        }
                    };

                    try {
                        SwingUtilities.invokeAndWait(swingUpdate);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    } catch (InvocationTargetException ex) {
                        ex.printStackTrace();
                    }

                }
            }
        };
        new Thread(timeUpdate).start();
    }

    /**
     * Keeps the RGB parts and maps alpha from 0..1 to 0..255, e.g. 0.2 gives round(51.0) = 51.
     * Alpha outside 0..1 produces a value outside 0..255, and the Color constructor throws
     * IllegalArgumentException.
     */
    protected Color applyAlpha(Color color, float alpha) {
        return new Color(
                color.getRed(), color.getGreen(), color.getBlue(), Math.round(255 * alpha));
    }
    public int fontPixSize = 16;

    public void setFontSize(int size) {
        this.fontPixSize = size;
    }

    /**
     * A null list is ignored. The first non-null list starts scrolling before the messages are
     * set; later lists only replace the messages.
     */
    public void tickerMessageReceived(ArrayList<TickerMessage> tList) {
        if (tList == null) {
            return;
        }
        if (!tickerStarted) {
            tickerStarted = true;
            tickerLayer.startScrolling();
        }

        tickerLayer.setMessages(tList);


    }

    public void clearETAList() {
        etaList.clear();
    }
    /**
     * Guards against starting a second ETA loop thread from etaListReceived.
     */
    private boolean etaThreadStarted = false;
    /**
     * Milliseconds of the last etaListReceived call; -1 until then, so the loop's age check sees a
     * very old update.
     */
    private long lastETAUpdated = -1;

    /**
     * Stores the caller's list itself and stamps the time. Only the first call starts the loop
     * through showETAs; the loop rereads the etaList field on each pass, so later lists are picked
     * up within five seconds.
     */
    public void etaListReceived(ArrayList<TripStopInformation> update) {
        etaList = update;
        lastETAUpdated = System.currentTimeMillis();
        if (!etaThreadStarted) {
            etaThreadStarted = true;
            showETAs();
        }
    }
    /**
     * Layout metrics written by layeredPaneComponentResized and zero until the first resize after
     * the map exists. The ETA loop and fireTickerImageChange read them to place widgets.
     */
    int height;
    int width;
    int startXOfWidget;
    int widthOfWidget;
    int heightOfWidget;
    int heightOfBottomLayer;
    int widthOfTicketLayer;
    int widgetSeparator;
    int heightOfTopLayer;

    /**
     * Each call starts a new, endless polling thread; etaListReceived makes sure this happens once
     * from there.
     */
    public void showETAs() {
        Runnable etaRun = new Runnable() {
            @Override
            public void run() {
                while (true) {
                    //IF the last update was more than four minutes ago, clear all ETAs
                    long delta = System.currentTimeMillis() - lastETAUpdated;
                    // Four minutes is 240000 ms, so a list last received 241000 ms ago is cleared,
                    // and the empty branch below then hides the table. The clear acts on the list
                    // object last passed to etaListReceived.
                    long max = 4 * 60 * 1000;
                    if (delta > max) {
                        etaList.clear();
                    }

                    try {

                        // Runs on the event thread, so that Swing components are only touched
                        // there.
                        if (etaList.isEmpty()) {
                            Runnable run = new Runnable() {
                                @Override
                                public void run() {
                                    nextPortCallLayer.setVisible(false);
                                }
                            };
                            try {
                                SwingUtilities.invokeAndWait(run);
                            } catch (InterruptedException ex) {
                                Logger.getLogger(PublicationsFrame.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (InvocationTargetException ex) {
                                Logger.getLogger(PublicationsFrame.class.getName()).log(Level.SEVERE, null, ex);
                            }

                        } else {
                            // Start by determining the list of areas and check if the vessel is about to arrive.
                            // Deaf mode will be used if enabled.
                            Runnable run = () -> {
                                // copy holds the at most visibleETAs entries that are actually
                                // shown in the table.
                                ArrayList<TripStopInformation> copy = new ArrayList<>();
                                boolean arriving = false;
                                String arrivingBerth = null;

                                // The base table font is 35% of the row height; a row of 86 px
                                // gives 30.1 pt.
                                tableFont = standardFont.deriveFont(tableRowHeight * 0.35f);
                                int fontSizeToUse = tableFont.getSize();
                                // For each shown row the name must fit in 65% of the widget width
                                // minus one row height. With a widget width of 405 and a row
                                // height of 86 the room is 177 px; a name 240 px wide at 30 pt
                                // gives a ratio of 0.7375 and a size of 22. The smallest fit over
                                // all rows wins, and the size never grows above the base. An empty
                                // name measures 0 px, and the infinite ratio casts to
                                // Integer.MAX_VALUE, so the row height caps it and the row has no
                                // effect.
                                for (int i = 0; i < etaList.size() && i < visibleETAs; i++) {

                                    String area = etaList.get(i).getAreaName();
                                    FontRenderContext frc = new FontRenderContext(new AffineTransform(), true, true);
                                    int stringWidth = (int) tableFont.getStringBounds(area, frc).getWidth();
                                    int componentWidth = (int) ((widthOfWidget * 0.65) - tableRowHeight);

                                    double widthRatio = (double) componentWidth / (double) stringWidth;

                                    int newFontSize = (int) (tableFont.getSize() * widthRatio);
                                    int componentHeight = tableRowHeight;


                                    int temp = Math.min(newFontSize, componentHeight);
                                    if (temp < fontSizeToUse) {
                                        fontSizeToUse = temp;
                                    }

                                    //Update the data model
                                    copy.add(etaList.get(i));

                                    // Minutes are truncated toward zero, so an ETA 119 s away
                                    // gives 1 and counts as arriving, as does any ETA already in
                                    // the past. Only this case sets arrivingBerth; when several
                                    // rows match, the last one's area is kept.
                                    if (etaList.get(i).getEstimatedArrival() != null) {
                                        long arrival = etaList.get(i).getEstimatedArrival();
                                        int minutes = (int) (((arrival - System.currentTimeMillis()) / 1000f) / 60f);
                                        if (minutes < 2) {
                                            arriving = true;
                                            arrivingBerth = area;
                                        }

                                    } else if (etaList.get(i).getIndex() == 0 && etaList.get(i).getActualDeparture() == null) {
                                        arriving = true;

                                    } else if (etaList.get(i).getActualArrival() != null && etaList.get(i).getActualDeparture() == null) {
                                        // Actual arrival but not departed, still in port
                                        arriving = true;
                                    }


                                }
                                tableFont = standardFont.deriveFont((float) fontSizeToUse);

                                // When arriving, the map is set to a fixed close-up scale;
                                // otherwise it goes back to BackgroundHandler's scale. Each is
                                // applied only when the current scale differs, which avoids
                                // redrawing the vessel layer every five seconds.
                                if (arriving) {

                                    if (mapLayer.getScale() != 3907.843f) {
                                        mapLayer.setScale(3907.843f);
                                        mapLayer.getVesselLayer().updateScreen();
                                    }
                                } else if (mapLayer.getScale() != BackgroundHandler.getInstance().scale) {
                                    mapLayer.setScale(BackgroundHandler.getInstance().scale);
                                    mapLayer.getVesselLayer().updateScreen();
                                }
                                // The overlay frame is shown only when a row with an ETA name is
                                // flagged, and hidden on any pass that flags none.
                                if (BackgroundHandler.ENABLE_DEAF_MODE) {
                                    if (arriving && arrivingBerth != null) {
                                        enableDeafWindow(arrivingBerth);
                                    } else {
                                        disableDeafWindow();
                                    }
                                }

                                // The table is placed under the overview map, at the top layer
                                // plus three separators plus the widget height. Its height is the
                                // rows times the row height plus two shadows: 5 × 86 + 22 = 452.
                                nextPortCallLayer.setBounds(startXOfWidget, heightOfTopLayer + (widgetSeparator * 3) + heightOfWidget, widthOfWidget, (tableRowHeight * copy.size()) + (shadowSize * 2));
                                nextPortCallLayer.validate();

                                // The model gets the new rows before fireTableDataChanged, and the
                                // panel is shown only if there is at least one row.
                                model.updateContext(copy);
                                model.fireTableDataChanged();
                                nextPortCallLayer.setVisible(!copy.isEmpty());
                            };

                            // invokeAndWait holds this thread until the table is updated, so the
                            // five-second sleep starts after each refresh.
                            try {
                                SwingUtilities.invokeAndWait(run);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Sets the polling period. An interrupt during the sleep is logged and the
                        // loop keeps running.
                        Thread.sleep(5000);

                    } catch (InterruptedException ex) {
                        Logger.getLogger(PublicationsFrame.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        };
        new Thread(etaRun).start();
    }



    /**
     * The text is set only while the overlay is hidden, so a shown overlay keeps its first berth
     * name until disableDeafWindow hides it.
     */
    private void enableDeafWindow(String arrivalBerth) {


        if (!deafFrame.isVisible()) {
            deafText.setText("Ankomst " + arrivalBerth);
            deafFrame.setVisible(true);

        }
    }

    private void disableDeafWindow() {
        if (deafFrame.isVisible()) {
            deafFrame.setVisible(false);
        }
    }


    /**
     * Adds the keyboard shortcuts of the frame (play video, quit, save position and scale).
     */
    private void addListeners() {
        // Bindings use WHEN_IN_FOCUSED_WINDOW, so they fire whenever this frame's window has
        // focus, whichever child is focused.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK), "play");

        getRootPane().getActionMap().put("play", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    playVideoInUI(BackgroundHandler.VIDEO_PATH);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_DOWN_MASK), "quit");

        getRootPane().getActionMap().put("quit", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.exit(0);
            }
        });

        // deafFrame is a separate always-on-top window, so Ctrl+Q is bound there as well to quit
        // while the overlay has focus.
        deafText.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_DOWN_MASK), "quit");

        deafText.getActionMap().put("quit", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.exit(0);
            }
        });


        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK), "save");

        getRootPane().getActionMap().put("save", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // Copies the current scale into BackgroundHandler first, so the ETA loop restores
                // this scale when no vessel is arriving, and then writes it to the file.
                BackgroundHandler.getInstance().scale = mapLayer.getScale();
                saveCurrentPositionAndScaleToFile();
            }
        });

    }

    /**
     * Scale is set before the centre, on the map bean directly rather than through
     * mapLayer.setScale.
     */
    public void setScaleAndPosition(float scale, float lat, float lon) {
        mapLayer.getMapBean().setScale(scale);
        mapLayer.getMapBean().setCenter(lat, lon);
    }

    /**
     * Writes one line in the form lat#lon#scale, e.g. 59.91#10.75#50000.0, to location.txt in the
     * working directory, replacing any earlier content.
     */
    public void saveCurrentPositionAndScaleToFile() {
        double lat = mapLayer.getMapBean().getCenter().getY();
        double lon = mapLayer.getMapBean().getCenter().getX();
        float scale = mapLayer.getMapBean().getScale();
        String toFile = lat + "#" + lon + "#" + scale;
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(new File("location.txt"), false));
            writer.write(toFile);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Caps the table rows and divides the table height in the row height formula, so changing it
     * changes both the row height and the fonts.
     */
    int visibleETAs = 5;
    public Font tableFont;
    /**
     * Set by the resize handler and read by the ETA loop for font fitting and table height.
     */
    public int tableRowHeight;
    // Variables declaration - do not modify
    private javax.swing.JPanel backroundPanel;
    private javax.swing.JPanel bufferLayer;
    private javax.swing.JLabel dateAndTimeLabel;
    private javax.swing.JPanel dateAndTimeLayer;
    private javax.swing.JFrame deafFrame;
    private javax.swing.JLabel deafText;
    private javax.swing.JPanel overviewMapPanel;
    private javax.swing.JScrollPane nextPortCallScrollPane;
    private javax.swing.JTable nextPortCallTable;
    private javax.swing.JLayeredPane layeredPane;
    private MapPanel mapLayer;
    private javax.swing.JPanel nextPortCallLayer;
    private javax.swing.JPanel overviewMapLayer;
    private javax.swing.JLabel tickerImageLabel;

    // End of variables declaration//GEN-END:variables
    private void initComponents() {//GEN-BEGIN:initComponents
        overviewMapLayer = new javax.swing.JPanel();
        overviewMapPanel = new javax.swing.JPanel();
        mapLayer = new MapPanel();
        tickerImageLabel = new javax.swing.JLabel();
        bufferLayer = new javax.swing.JPanel();
        dateAndTimeLayer = new javax.swing.JPanel();
        dateAndTimeLabel = new javax.swing.JLabel();
        nextPortCallLayer = new javax.swing.JPanel();
        nextPortCallScrollPane = new javax.swing.JScrollPane();
        nextPortCallTable = new javax.swing.JTable();
        deafFrame = new javax.swing.JFrame();
        deafText = new javax.swing.JLabel();
        backroundPanel = new javax.swing.JPanel();
        layeredPane = new javax.swing.JLayeredPane();

        overviewMapLayer.setToolTipText("");
        overviewMapLayer.setOpaque(false);
        overviewMapLayer.setLayout(new java.awt.BorderLayout());

        javax.swing.GroupLayout overviewMapPanelLayout = new javax.swing.GroupLayout(overviewMapPanel);
        overviewMapPanel.setLayout(overviewMapPanelLayout);
        overviewMapPanelLayout.setHorizontalGroup(
                overviewMapPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 216, Short.MAX_VALUE));
        overviewMapPanelLayout.setVerticalGroup(
                overviewMapPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 281, Short.MAX_VALUE));

        overviewMapLayer.add(overviewMapPanel, java.awt.BorderLayout.CENTER);

        bufferLayer.setBackground(new java.awt.Color(255, 255, 255));

        javax.swing.GroupLayout bufferLayerLayout = new javax.swing.GroupLayout(bufferLayer);
        bufferLayer.setLayout(bufferLayerLayout);
        bufferLayerLayout.setHorizontalGroup(
                bufferLayerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 100, Short.MAX_VALUE));
        bufferLayerLayout.setVerticalGroup(
                bufferLayerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 100, Short.MAX_VALUE));

        dateAndTimeLayer.setBackground(new java.awt.Color(255, 255, 255));
        dateAndTimeLayer.setLayout(new java.awt.BorderLayout());

        dateAndTimeLabel.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 12)); // NOI18N
        dateAndTimeLabel.setForeground(new java.awt.Color(24, 28, 86));
        dateAndTimeLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        dateAndTimeLayer.add(dateAndTimeLabel, java.awt.BorderLayout.CENTER);

        nextPortCallLayer.setLayout(new java.awt.BorderLayout());

        nextPortCallScrollPane.setBorder(null);
        nextPortCallScrollPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        nextPortCallScrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_NEVER);

        // The constructor replaces this model with a TimeTableTableModel once initComponents
        // returns.
        nextPortCallTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null}
                },
                new String[]{
                    "Title 1", "Title 2", "Title 3", "Title 4"
                }));
        nextPortCallScrollPane.setViewportView(nextPortCallTable);

        nextPortCallLayer.add(nextPortCallScrollPane, java.awt.BorderLayout.CENTER);

        // The window manager cannot close the overlay; only disableDeafWindow hides it.
        deafFrame.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        deafFrame.setAlwaysOnTop(true);
        deafFrame.setUndecorated(true);

        deafText.setBackground(new java.awt.Color(255, 255, 255));
        deafText.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        deafText.setText("Arrival berth...");
        deafText.setOpaque(true);
        // Each resize of the overlay label refits its font to the new size.
        deafText.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                deafTextComponentResized(evt);
            }
        });

        javax.swing.GroupLayout deafFrameLayout = new javax.swing.GroupLayout(deafFrame.getContentPane());
        deafFrame.getContentPane().setLayout(deafFrameLayout);
        deafFrameLayout.setHorizontalGroup(
                deafFrameLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(deafText, javax.swing.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE));
        deafFrameLayout.setVerticalGroup(
                deafFrameLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(deafText, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE));

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Syvelor");
        setUndecorated(true);

        backroundPanel.setLayout(new java.awt.BorderLayout());

        // Every resize of the layered pane recomputes the whole widget layout.
        layeredPane.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                layeredPaneComponentResized(evt);
            }
        });
        backroundPanel.add(layeredPane, java.awt.BorderLayout.CENTER);

        getContentPane().add(backroundPanel, java.awt.BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents

    private void layeredPaneComponentResized(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_layeredPaneComponentResized
        // Resize events are ignored until the map bean has built its overview map handler, because
        // the layout attaches to that map.
        if (mapLayer.getOverviewMapHandler() != null) {


            mapLayer.setBounds(0, 0, layeredPane.getWidth(), layeredPane.getHeight());

            // Worked for a 1080 px pane on a 1920 px screen: width 270, widthOfWidget 405,
            // heightOfWidget 227, bottom 67, top 90, separator 10, startX 67. startXOfWidget uses
            // the screen width, not the pane width.
            height = layeredPane.getHeight();
            width = height / 4;
            startXOfWidget = (int) (Toolkit.getDefaultToolkit().getScreenSize().width * 0.035f);

            widthOfWidget = (int) (width * 1.5f);
            heightOfWidget = (int) (widthOfWidget / (16f / 9f));
            heightOfBottomLayer = height / 16;
            heightOfTopLayer = height / 12;
            widthOfTicketLayer = layeredPane.getWidth();
            widgetSeparator = (int) (layeredPane.getHeight() * 0.01f);
            dateAndTimeLabel.setBorder(new EmptyBorder(0, 0, 0, 0));

            dateAndTimeLayer.setBounds(startXOfWidget, widgetSeparator, widthOfWidget, heightOfTopLayer);
            // The clock font is 30% of the top layer height, 27 pt bold for a 90 px top layer.
            dateAndTimeLabel.setFont(standardFont.deriveFont(heightOfTopLayer * 0.3f).deriveFont(Font.BOLD));

            overviewMapLayer.setBounds(startXOfWidget, (heightOfTopLayer) + (widgetSeparator * 2), widthOfWidget, heightOfWidget);
            // Setting the maximum to MAX_VALUE first lets the minimum move to 70% of the widget
            // (283 px for 405) whether the widget grew or shrank. TableColumn keeps the maximum at
            // least the minimum, and this order lets both bounds land on the new value.
            nextPortCallTable.getColumnModel().getColumn(1).setMaxWidth(Integer.MAX_VALUE);
            nextPortCallTable.getColumnModel().getColumn(1).setMinWidth((int) (widthOfWidget * 0.7f));
            nextPortCallTable.getColumnModel().getColumn(1).setMaxWidth((int) (widthOfWidget * 0.7f));

            // The table spans about twice the widget height less the shadows: (454 − 22) / 5 = 86.
            // The floor of 1 keeps setRowHeight from throwing on a zero or negative height.
            tableRowHeight = (2 * heightOfWidget - 2 * shadowSize) / visibleETAs;

            if (tableRowHeight < 1) {
                tableRowHeight = 1;
            }
            nextPortCallTable.setRowHeight(tableRowHeight);
            tableFont = standardFont.deriveFont(tableRowHeight * 0.35f);

            nextPortCallTable.setFont(tableFont);
            // The ticker image panel is anchored to the bottom of the pane; fireTickerImageChange
            // later moves it to match the image.
            tickerImageLayer.setBounds(startXOfWidget, height - heightOfWidget, widthOfWidget, heightOfWidget);

            // The buffer strip covers the ticker row from the left edge to the widget's right
            // edge, and is only visible together with a ticker image.
            bufferLayer.setBounds(0, height - heightOfBottomLayer, startXOfWidget + widthOfWidget, heightOfBottomLayer);
            if (tickerImageVisible) {
                bufferLayer.setVisible(true);
            } else {
                bufferLayer.setVisible(false);
            }


            // The ticker spans the full width with a font of 40% of the bottom layer height (26
            // for 67). Scrolling is stopped and restarted so the new size takes effect.
            tickerLayer.setBounds(0, height - heightOfBottomLayer, widthOfTicketLayer, heightOfBottomLayer);
            tickerLayer.setFontSize((int) (heightOfBottomLayer * 0.4f));  // 40% of heightOfBottomLayer
            tickerLayer.setPreferredWidth((layeredPane.getWidth() - width) / 2);
            tickerLayer.stopScrolling();
            tickerLayer.startScrolling();
            layeredPane.validate();
            layeredPane.repaint();
            // Vessel symbol sizes follow the pane height: 4% of 1080 is 43, the beam is 43 / 3.5 =
            // 12 and the circle radius is 107.
            int l = (int) (layeredPane.getHeight() * 0.04f);
            mapLayer.getVesselLayer().setUnscaledLength(l);
            mapLayer.getVesselLayer().setUnscaledBeam((int) (l / 3.5f));
            mapLayer.getVesselLayer().setCircleRadius((int) (l * 2.5f));

        }
    }//GEN-LAST:event_layeredPaneComponentResized

    /**
     * Scales the base font so the text fills 80% of the label width, capped at the label height.
     * Example: a 1920 px label gives 1536 px; text 200 px wide at size 12 gives a ratio of 7.68
     * and a size of 92. Empty text measures 0 px, giving Integer.MAX_VALUE, so the cap makes the
     * font as tall as the label.
     */
    private void deafTextComponentResized(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_deafTextComponentResized
        FontRenderContext frc = new FontRenderContext(new AffineTransform(), true, true);
        int stringWidth = (int) standardFont.getStringBounds(deafText.getText(), frc).getWidth();
        int componentWidth = (int) (deafText.getWidth() * 0.8);

        double widthRatio = (double) componentWidth / (double) stringWidth;

        int newFontSize = (int) (standardFont.getSize() * widthRatio);
        int componentHeight = deafText.getHeight();


        int fontSizeToUse = Math.min(newFontSize, componentHeight);


        deafText.setFont(standardFont.deriveFont((float) fontSizeToUse));
}//GEN-LAST:event_deafTextComponentResized

    /**
     * Changes the ticker image
     *
     * @param message the ticker message whose image URL is shown, if any
     */
    public void fireTickerImageChange(TickerMessage message) {
        // A message with no image URL hides the image panel and the buffer strip.
        if (message.getUrlToImage() != null) {

            try {
                URL url = new URL(message.getUrlToImage());
                // ImageIO.read returns null when no reader handles the data; the next line then
                // throws, and the catch hides the image.
                BufferedImage image = ImageIO.read(url);


                // For an 800×450 image and a 405 px label the factor is 0.5625 and the scaled
                // height is 227. wOfImage holds that scaled height, so images whose height would
                // exceed 1.1 times the widget width are not shown. yOfImage is 1080 − 227 + 22 =
                // 875 for a 1080 px pane.
                float scaleFactor = (float) image.getHeight() / (float) image.getWidth();
                int yOfImage = height - (int) (tickerImageLabel.getWidth() * scaleFactor) + (shadowSize * 2);
                int wOfImage = (int) (tickerImageLabel.getWidth() * scaleFactor);
                if (wOfImage > widthOfWidget * 1.1) {
                    // Don't display images that are larger than frame, visual bug
                    tickerImageVisible = false;
                } else {
                    ImageIcon imageIcon = new ImageIcon(image.getScaledInstance(widthOfWidget, (int) (tickerImageLabel.getWidth() * scaleFactor), Image.SCALE_DEFAULT));
                    tickerImageLayer.setBounds(startXOfWidget, yOfImage, widthOfWidget, wOfImage);
                    tickerImageLabel.setIcon(imageIcon);
                    tickerImageVisible = true;
                }

            } catch (Exception e) {
                tickerImageVisible = false;
                e.printStackTrace();
            }
        } else {
            tickerImageVisible = false;
        }
        // Both panels follow the final flag, including when loading failed.
        bufferLayer.setVisible(tickerImageVisible);
        tickerImageLayer.setVisible(tickerImageVisible);
    }

    public void playVideoInUI(final String videoFile) {


        // Only one video plays at a time; the flag is set before the thread starts, so a second
        // Ctrl+V during playback is ignored.
        if (playingVideo) {
            System.out.println("Already playing video, will not play...");
            return;
        }
        playingVideo = true;
        Runnable run = new Runnable() {
            @Override
            public void run() {
                String os = System.getProperty("os.name");
                System.out.println(os);


                // Playback runs only where os.name contains "Windows"; anywhere else the flag is
                // reset at once so a later attempt can retry.
                if (os.contains("Windows")) {
                    //Call VLC through the command line
                    try {
                        try {
                            // Passing an array to exec keeps the path as a single argument, so
                            // spaces in the path are not split.
                            String[] command = {"vlc", "--no-video-title-show", "--play-and-exit", "--video-on-top", "-f", videoFile};
                            System.out.println("Running " + String.join(" ", command));
                            Runtime rt = Runtime.getRuntime();
                            Process proc = rt.exec(command);

                            // Drain the error stream until the process ends
                            InputStream stderr = proc.getErrorStream();



                            InputStreamReader isr = new InputStreamReader(stderr);
                            BufferedReader br = new BufferedReader(isr);
                            String line = null;
                            while ((line = br.readLine()) != null) {
                            }

                            // waitFor blocks only this worker thread. The flag is cleared after
                            // the player exits, so the next play request is accepted.
                            int exitVal = proc.waitFor();
                            System.out.println("Process exitValue: " + exitVal);

                            playingVideo = false;
                            System.out.println("Done");
                        } catch (Exception ex) {
                            playingVideo = false;
                            ex.printStackTrace();
                        }
                    } catch (Exception e) {
                        playingVideo = false;
                        e.printStackTrace();
                    }
                } else {
                    System.out.println("Only windows is supported");
                    playingVideo = false;
                }
            }
        };


        Thread t = new Thread(run);
        t.start();
    }

    /**
     * Keeps the vessel in view. The ship's coordinates are divided by 600000 before use, and the
     * map is recentred only when the projected point leaves the middle 60% of the view.
     */
    public void updateVesselPosition() {
        if (mapLayer != null) {

            float lat = BackgroundHandler.getInstance().getOwnShip().getLatitude() / 600000f;
            float lon = BackgroundHandler.getInstance().getOwnShip().getLongitude() / 600000f;

            float percentage = 0.2f;
            // A 20% inset on each side: for a 1000×800 projection the kept region runs from x 200
            // to 800 and y 160 to 640.
            int indent_w = (int) (mapLayer.getMapBean().getProjection().getWidth() * percentage);
            int indent_h = (int) (mapLayer.getMapBean().getProjection().getHeight() * percentage);
            Rectangle bounds = new Rectangle(indent_w,
                    indent_h,
                    mapLayer.getMapBean().getProjection().getWidth() - 2 * indent_w,
                    mapLayer.getMapBean().getProjection().getHeight() - 2 * indent_h);


            if (!bounds.contains(mapLayer.getMapBean().getProjection().forward(lat, lon))) {
                mapLayer.getMapBean().setCenter(lat, lon);
            }


            // The vessel layer is redrawn on every call, whether or not the map was recentred.
            mapLayer.getVesselLayer().updateScreen();
        }
    }
}
