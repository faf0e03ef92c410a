/*
 * Builds and runs an OpenMap map view: the main map, an overview map, a scale bar, a graticule, a
 * vessel graphics layer and tile or WMS background layers, all registered with one MapHandler. The
 * constructor only lays out an empty BasicMapPanel, and createMapBean must be called afterwards to
 * fill it. Background layers come from two XML files under the user's home directory, which are
 * written from built-in defaults when missing. getAvailableLayers turns the first file into
 * LayerConfig objects, and getSelectedLayers matches the second file's names against them.
 * createMapLayers and createOverviewMapLayers then build layers from that selection, and tile
 * images can have chosen colours made transparent before they are drawn.
 */
package no.syvelor.client.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.MapHandler;
import com.bbn.openmap.MouseDelegator;
import com.bbn.openmap.dataAccess.mapTile.OSMMapTileCoordinateTransform;
import com.bbn.openmap.event.OMMouseMode;
import com.bbn.openmap.gui.BasicMapPanel;
import com.bbn.openmap.gui.EmbeddedScaleDisplayPanel;
import com.bbn.openmap.gui.OverviewMapHandler;
import com.bbn.openmap.layer.GraticuleLayer;
import com.bbn.openmap.layer.daynight.DayNightLayer;
import com.bbn.openmap.layer.imageTile.MapTileLayer;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMScalingRaster;
import com.bbn.openmap.plugin.PlugInLayer;
import com.bbn.openmap.plugin.wms.WMSPlugIn;
import com.bbn.openmap.proj.Length;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.awt.image.RGBImageFilter;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import no.syvelor.client.gui.layers.GraphicsLayer;
import no.syvelor.client.gui.layers.ScaleLayer;
import no.syvelor.client.handlers.BackgroundHandler;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The Panel contains a map. 
 * 
 */
public class MapPanel extends JPanel
{

    /**
     * Shared instance from GraphicsLayer.getInstance(), set in createMapBean and added to the main
     * map's handler.
     */
    private GraphicsLayer vesselLayer;
    private MapBean mapBean;
    /**
     * Created in createMapBean and given a reversed copy of the selected layers by
     * createOverviewMapLayers, so createMapBean must run before it.
     */
    private OverviewMapHandler overview;
    //The day/night layer on overview map.
    private DayNightLayer dnOLayer;
    //The day/night layer on main map.
    private DayNightLayer dnLayer;
    private MapHandler mapHandler;
    private LayerHandler layerHandler;
    /**
     * Written word for word to availablelayers.xml when that file is missing; it defines five wmts
     * layers, and only the last lists transparent colours.
     */
    private String defaultAvailableLayersAsXML = "<?xml version='1.0' encoding='ISO-8859-1'?><AvailableLayers><Layer><Name>WMTS Norwegian Mapping Authority Gray</Name><Type>wmts</Type><RootDir>http://opencache.statkart.no/gatekeeper/gk/gk.open_wmts?SERVICE=WMTS&amp;REQUEST=GetTile&amp;VERSION=1.0.0&amp;LAYER=topo2graatone&amp;STYLE=default&amp;FORMAT=image/png&amp;TILEMATRIXSET=EPSG:3857&amp;TILEMATRIX=EPSG:3857:{z}&amp;TILEROW={y}&amp;TILECOL={x}</RootDir><TransparentColors></TransparentColors></Layer><Layer><Name>WMTS Syvelor C-Map</Name><Type>wmts</Type><RootDir>https://charts.example/MapService/wmts.axd/Day/tile/default/CMap/Default.256.3857/{z}/{y}/{x}.png</RootDir><TransparentColors></TransparentColors></Layer><Layer><Name>WMTS OpenStreetMap</Name><Type>wmts</Type><RootDir>http://c.tile.openstreetmap.org/</RootDir><TransparentColors></TransparentColors></Layer><Layer><Name>WMTS Norwegian Mapping Authority</Name><Type>wmts</Type><RootDir>http://opencache.statkart.no/gatekeeper/gk/gk.open_wmts?SERVICE=WMTS&amp;REQUEST=GetTile&amp;VERSION=1.0.0&amp;LAYER=topo2&amp;STYLE=default&amp;FORMAT=image/png&amp;TILEMATRIXSET=EPSG:3857&amp;TILEMATRIX=EPSG:3857:{z}&amp;TILEROW={y}&amp;TILECOL={x}</RootDir><TransparentColors></TransparentColors></Layer><Layer><Name>WMTS Syvelor C-Map Transparent Land</Name><Type>wmts</Type><RootDir>https://charts.example/MapService/wmts.axd/Day/tile/default/CMap/Default.256.3857/{z}/{y}/{x}.png</RootDir><TransparentColors><Color><Red>255</Red><Green>250</Green><Blue>190</Blue></Color><Color><Red>147</Red><Green>116</Green><Blue>39</Blue></Color><Color><Red>182</Red><Green>157</Green><Blue>64</Blue></Color><Color><Red>171</Red><Green>192</Green><Blue>177</Blue></Color><Color><Red>231</Red><Green>226</Green><Blue>194</Blue></Color><Color><Red>221</Red><Green>219</Green><Blue>180</Blue></Color></TransparentColors></Layer></AvailableLayers>";
    /**
     * Written to selectedlayers.xml when that file is missing; both names it uses occur in the
     * available-layers default, so both resolve in getSelectedLayers.
     */
    private String defaultSelectedLayersAsXML = "<?xml version='1.0' encoding='ISO-8859-1'?><SelectedLayers><Layer><Name>WMTS OpenStreetMap</Name><Transparency>1.0</Transparency></Layer><Layer><Name>WMTS Syvelor C-Map Transparent Land</Name><Transparency>0.67</Transparency></Layer></SelectedLayers>";
    /**
     * One transform is used for both wheel zooming and centerAndScaleProjection, so both snap to
     * the same set of tile zoom levels.
     */
    private final OSMMapTileCoordinateTransform trans = new OSMMapTileCoordinateTransform();
    /**
     * Created in initComponents and the source of the MapHandler and MapBean taken in
     * createMapBean.
     */
    private BasicMapPanel mapPanel;


    /**
     * Constructor
     */
    public MapPanel()
    {
        // Only the layout is set up here; mapBean and every layer stay null until createMapBean is
        // called.
        initComponents();
    }

    public void setScale(float scale)
    {
        // Applies the scale exactly as given, with no snapping to a tile zoom level, unlike
        // centerAndScaleProjection.
        mapBean.setScale(scale);
    }

    public float getScale()
    {

        return mapBean.getScale();
    }

    public OverviewMapHandler getOverviewMapHandler()
    {
        return overview;
    }

    /**
     * Center and scales the main map.
     */
    public void centerAndScaleProjection(LatLonPoint newCenter, float scale)
    {

        // The centre and the requested scale are applied first, because the zoom level below is
        // computed from the resulting projection.
        mapBean.setCenter(newCenter);
        mapBean.setScale(scale);

        //Adjust scale to match the scale in the actual tile.
        int zoomLevel = trans.getZoomLevelForProj(mapBean.getProjection());
        // Replaces the requested scale with the exact scale of the zoom level the projection fell
        // into, so tiles are drawn at their own resolution rather than stretched.
        mapBean.setScale(trans.getScaleForZoom(zoomLevel));

    }

    /**
     * Creates and setups the map.
     * 
     */
    public void createMapBean()
    {
        try
        {

            // Needs mapPanel from initComponents; any exception in this method only prints its
            // message, which can leave some fields null.
            mapHandler = mapPanel.getMapHandler();

            mapHandler.add(new EmbeddedScaleDisplayPanel());
            mapBean = mapPanel.getMapBean();
            mapBean.setBorder(new EmptyBorder(0, 0, 0, 0));

            // The same instance is returned by getVesselLayer and is added to the handler below.
            vesselLayer = GraphicsLayer.getInstance();

            //Scrolling Mouse Mode.
            OMMouseMode mm = new OMMouseMode()
            {

                @Override
                public void mouseWheelMoved(MouseWheelEvent e)
                {
                    // A negative rotation moves one tile zoom level in; otherwise the map moves
                    // one level out, for example from level 12 to 13 or from 12 to 11.
                    int rot = e.getWheelRotation();
                    if (e.getSource() instanceof MapBean)
                    {
                        MapBean mb = (MapBean) e.getSource();
                        if (rot < 0)
                        {
                            int zoomLevel = trans.getZoomLevelForProj(mb.getProjection());
                            // Level 19 is the deepest level this handler zooms to, so further
                            // scrolling in does nothing.
                            if (zoomLevel != 19)
                            {
                                zoomLevel++;
                                mb.setScale(trans.getScaleForZoom(zoomLevel));
                                // Stores the new scale in the shared BackgroundHandler, which is
                                // also where createMapBean reads the starting scale.
                                BackgroundHandler.getInstance().scale = mb.getScale();
                                
                            }

                        }
                        else
                        {
                            int zoomLevel = trans.getZoomLevelForProj(mb.getProjection());
                            // Level 0 is the widest level, so scrolling out stops there.
                            if (zoomLevel != 0)
                            {
                                zoomLevel--;
                                mb.setScale(trans.getScaleForZoom(zoomLevel));
                                BackgroundHandler.getInstance().scale = mb.getScale();
                            }
                        }
                    }
                }
            };

            mm.setLeaveShadow(false);
            mm.setOpaqueness(1.0f);
            // Must be registered before createMapLayers runs, because that method reads and
            // reorders its layer list.
            layerHandler = new LayerHandler();
            mapHandler.add(layerHandler);
            ScaleLayer scale = new ScaleLayer();
            scale.setUnitOfMeasure(Length.METER.toString());

            mapHandler.add(new MouseDelegator());
            mapHandler.add(mm);
            mapHandler.add(new GraticuleLayer());
            mapHandler.add(scale);
            dnLayer = new DayNightLayer();

            mapHandler.add(vesselLayer);
            // The starting view comes from the shared BackgroundHandler values, so it matches what
            // the wheel handler last stored there.
            mapBean.setCenter(BackgroundHandler.getInstance().lat, BackgroundHandler.getInstance().lon);
            mapBean.setScale(BackgroundHandler.getInstance().scale);

            // Overview map
            overview = new OverviewMapHandler();
            // Follows the main MapBean; the projection listener added below keeps it updated when
            // the main map moves or zooms.
            overview.setSourceMap(mapBean);
            Properties props = new Properties();
            props.put("lineColor", "ff000000"); // Color for the polygon itself
            props.put("fillColor", "83bdde83"); // Color for the transparent polygon fill.
            props.put("overviewScaleFactor", "5f"); 
            props.put("overviewMinScale", "10f");
            props.put("overviewMinScaleUom", "km");
            overview.setProperties(props);
            mapBean.addProjectionListener(overview);
            dnOLayer = new DayNightLayer();


            // The main layers are built first, then the overview layers; each call reads the XML
            // files separately.
            createMapLayers();

            createOverviewMapLayers();


        }
        catch (Exception e)
        {

            // Only the message is printed, and the exception does not reach the caller.
            System.err.println(e.getMessage());
        }

    }

    /**
     * Returns all selected map layers(to be shown on main map) as a Vector of SelectedLayerConfig objects.
     */
    public Vector<SelectedLayerConfig> getSelectedLayers() throws Exception
    {


        // Keeps the file's order, which createMapLayers and createOverviewMapLayers use when they
        // stack layers.
        Vector<SelectedLayerConfig> listOfLayers = new Vector<SelectedLayerConfig>();

        // Called first because it also creates the layers directory, which
        // createDefaultSelectedLayers needs before it can write into it.
        HashMap<String, LayerConfig> mapOfLayers = getAvailableLayers();

        //Create default selected layers file if it not exist.
        if (!(new File(System.getProperty("user.home") + "/syvelor/layers/selectedlayers.xml").exists()))
        {
            createDefaultSelectedLayers();
        }

        // The parser does not validate, and external entities are turned off, so a DOCTYPE in the
        // file cannot pull in outside content.
        SAXBuilder builder = new SAXBuilder(false);
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = builder.build(new File(System.getProperty("user.home") + "/syvelor/layers/selectedlayers.xml"));
        Element root = doc.getRootElement();

        //Loop over each Layer element.
        List layers = root.getChildren("Layer");
        for (int i = 0; i < layers.size(); i++)
        {
            Element aLayer = (Element) layers.get(i);
            String layerName = aLayer.getChildText("Name");
            // Every selected Layer needs a numeric Transparency element; a missing or bad value
            // throws, and the whole call fails.
            float transparency = Float.parseFloat(aLayer.getChildText("Transparency"));

            //Create SelectedLayerConfig and add to Vector if selected layer exists in available layers file.
            if (mapOfLayers.containsKey(layerName))
            {
                LayerConfig layer = mapOfLayers.get(layerName);
                // A selected name with no matching available layer is skipped without any message.
                SelectedLayerConfig slc = new SelectedLayerConfig(transparency, layerName, layer, layer.isTransparency());
                listOfLayers.add(slc);
            }

        }

        return listOfLayers;
    }

    /**
     * Creates an default available layers file.
     */
    private void createDefaultAvailableLayers() throws Exception
    {
        // Relies on getAvailableLayers having created the layers directory; the file is
        // overwritten from the built-in string.
        File f = new File(System.getProperty("user.home") + "/syvelor/layers/availablelayers.xml");
        BufferedWriter writer = new BufferedWriter(new FileWriter(f));
        writer.write(defaultAvailableLayersAsXML);
        writer.flush();
        writer.close();
    }

    /**
     * Creates a default selected layers file.
     */
    private void createDefaultSelectedLayers() throws Exception
    {
        // Reached only from getSelectedLayers, after getAvailableLayers has made sure the
        // directory exists.
        File f = new File(System.getProperty("user.home") + "/syvelor/layers/selectedlayers.xml");
        BufferedWriter writer = new BufferedWriter(new FileWriter(f));
        writer.write(defaultSelectedLayersAsXML);
        writer.flush();
        writer.close();
    }

    /**
     * Returns all available map layers.
     */
    public HashMap<String, LayerConfig> getAvailableLayers() throws Exception
    {

        // Keyed by layer name; getSelectedLayers uses this map to resolve the names in the
        // selected-layers file.
        HashMap<String, LayerConfig> mapOfLayers = new HashMap<String, LayerConfig>();

        //If Directory does not exist - create.
        if (!(new File(System.getProperty("user.home") + "/syvelor/layers").exists()))
        {
            // mkdirs also creates the syvelor parent if it is missing.
            new File(System.getProperty("user.home") + "/syvelor/layers").mkdirs();
        }

        //Create default available layers file if it not exist.
        if (!(new File(System.getProperty("user.home") + "/syvelor/layers/availablelayers.xml").exists()))
        {
            createDefaultAvailableLayers();
        }

        SAXBuilder builder = new SAXBuilder(false);
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = builder.build(new File(System.getProperty("user.home") + "/syvelor/layers/availablelayers.xml"));
        Element root = doc.getRootElement();

        //Loop every available layer.
        List layers = root.getChildren("Layer");
        // If two Layer elements share a Name, the later one replaces the earlier in the map.
        for (int i = 0; i < layers.size(); i++)
        {
            Element aLayer = (Element) layers.get(i);
            String layerName = aLayer.getChildText("Name");
            // Each Layer needs a Type element, since a null type throws in the comparisons below;
            // a type other than wms, wmts or shape is skipped.
            String layerType = aLayer.getChildText("Type");
            LayerConfig config;
            Properties properties = new Properties();


            //Read Available Layer Properties for WMS Layer.
            if (layerType.equalsIgnoreCase("wms"))
            {
                // These elements become the WMSPlugIn properties in createMapLayers;
                // Properties.put rejects null, so all four must be present.
                String server = aLayer.getChildText("URL");
                String wmsLayer = aLayer.getChildText("WmsLayers");
                String wmsVersion = aLayer.getChildText("WmsVersion");
                String format = aLayer.getChildText("WmsFormat");

                properties.put("wmsserver", server);
                properties.put("wmsversion", wmsVersion);
                properties.put("format", format);
                properties.put("layers", wmsLayer);

                config = new LayerConfig(layerName, layerType, properties, true);
                mapOfLayers.put(layerName, config);
            }
            else if (layerType.equalsIgnoreCase("wmts"))
            {
                // RootDir is a tile URL template or base address, copied unchanged into the
                // rootDir property.
                String rootDir = aLayer.getChildText("RootDir");

                ArrayList<Color> colors = new ArrayList<Color>();

                if (aLayer.getChild("TransparentColors") != null)
                {
                    List<Element> colorList = aLayer.getChild("TransparentColors").getChildren("Color");
                    Iterator iter = colorList.iterator();
                    while (iter.hasNext())
                    {
                        Element aColor = (Element) iter.next();
                        // Each value must be an integer from 0 to 255, otherwise parseInt or the
                        // Color constructor throws and loading stops.
                        int red = Integer.parseInt(aColor.getChildText("Red"));
                        int green = Integer.parseInt(aColor.getChildText("Green"));
                        int blue = Integer.parseInt(aColor.getChildText("Blue"));

                        Color color = new Color(red, green, blue);
                        colors.add(color);
                    }
                }

                // Each wmts layer gets its own cache folder named after the layer, so two layers
                // with the same name would share one.
                String localCahceRootDir = System.getProperty("user.home") + "/syvelor/cache/" + layerName;
                properties.setProperty("localCacheRootDir", localCahceRootDir);
                properties.setProperty("rootDir", rootDir);

                config = new LayerConfig(layerName, layerType, properties, true);
                config.setTransparentColors(colors);
                mapOfLayers.put(layerName, config);
            }
            else if (layerType.equalsIgnoreCase("shape"))
            {

                // The first six elements are required because setProperty rejects null values;
                // AttributeFormat and PointImageURL are optional.
                String lineColor = aLayer.getChildText("LineColor");
                String fillColor = aLayer.getChildText("FillColor");
                String minScale = aLayer.getChildText("MinScale");
                String maxScale = aLayer.getChildText("MaxScale");
                String shapeFile = aLayer.getChildText("ShapeFile");
                String spatialIndex = aLayer.getChildText("SpatialIndex");
                String attributeFormat = aLayer.getChildText("AttributeFormat");
                String pointImageURL = aLayer.getChildText("PointImageURL");

                properties.setProperty("lineColor", lineColor);
                properties.setProperty("fillColor", fillColor);
                properties.setProperty("minScale", minScale);
                properties.setProperty("maxScale", maxScale);
                properties.setProperty("shapeFile", shapeFile);
                properties.setProperty("spatialIndex", spatialIndex);

                if (attributeFormat != null)
                {
                    properties.setProperty("attributeformat", attributeFormat);

                }
                if (pointImageURL != null)
                {
                    properties.setProperty("pointImageURL", pointImageURL);
                }
                else
                {
                    // Used when no PointImageURL element is given.
                    properties.setProperty("pointImageURL", "http://downloads.example/images/pi.png");

                }

                // Shape configs are created here, but createMapLayers and createOverviewMapLayers
                // only build wms and wmts layers, so they add no layer for them.
                config = new LayerConfig(layerName, layerType, properties, false);

                mapOfLayers.put(layerName, config);


            }

        }

        return mapOfLayers;
    }

    /**
     * Creates and adds map layers specified in selected layers file to the main map.
     */
    public void createMapLayers()
    {
        try
        {

            // Each call re-reads both XML files; any failure is printed, and no layers are added.
            Vector<SelectedLayerConfig> list = getSelectedLayers();

            final ArrayList<Layer> layerList = new ArrayList<Layer>();


            for (final SelectedLayerConfig l : list)
            {
                final String name = l.getName();
                final LayerConfig config = l.getConfig();
                final float transparency = l.getTransparency();
                String type = config.getType();



                //Special implementaiton for WMS.
                if (type.equalsIgnoreCase("wms"))
                {

                    // The layer exists before its plugin does, so it can be named and queued
                    // straight away.
                    final PlugInLayer layer = new PlugInLayer();

                    Runnable run = new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            final WMSPlugIn plugin = new WMSPlugIn();

                            plugin.setProperties(config.getProperties());
                            layer.setPlugIn(plugin);

                        }
                    };

                    try
                    {
                        // invokeLater returns at once, so the plugin is created and attached on
                        // the event dispatch thread after this method has already handed the layer
                        // to the map handler.
                        SwingUtilities.invokeLater(run);
                    }
                    catch (Exception ex)
                    {
                        Logger.getLogger(MapPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }

                    layer.setName(name);

                    layer.setTransparency(transparency);
                    layerList.add(layer);
                }
                else if (type.equalsIgnoreCase("wmts"))
                {



                    //Handle Transparent Colors.
                    MapTileLayer layer = new MapTileLayer()
                    {

                        @Override
                        public synchronized OMGraphicList prepare()
                        {
                            // super.prepare fetches the tiles for the current view; recolouring
                            // happens only when the layer config lists at least one transparent
                            // colour.
                            OMGraphicList list = super.prepare();
                            if (!config.getTransparentColors().isEmpty() && list != null)
                            {

                                for (OMGraphic tile : list)
                                {
                                    // Assumes every graphic the tile layer returns is an
                                    // OMScalingRaster.
                                    OMScalingRaster aTile = (OMScalingRaster) tile;
                                    Image im = aTile.getImage();
                                    for (Color color : config.getTransparentColors())
                                    {
                                        im = MapPanel.makeColorTransparent(im, color);
                                    }

                                    // Each tile goes through one filter per configured colour, six
                                    // filters for six colours, and then gets one conversion back
                                    // to a BufferedImage that can be set on the tile.
                                    aTile.setImage(MapPanel.toBufferedImage(im));

                                }

                            }

                            return list;
                        }
                    };

                    layer.setProperties(config.getProperties());

                    layer.setName(name);
                    layer.setTransparency(transparency);
                    layerList.add(layer);
                }




            }
            // Read once before any adding, so every new layer is moved to the same index; for
            // example, with 4 layers already present, each is moved to index 3.
            int numberOfLayers = layerHandler.getLayerList().size();
            for (Layer layer : layerList)
            {
                // Adding to the MapHandler also registers the layer with layerHandler, which is
                // why it can be moved right after.
                mapHandler.add(layer);
                layerHandler.moveLayer(layer, numberOfLayers - 1);
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Creates and adds overview map layers specified in selected layers file to the overview map.
     */
    public void createOverviewMapLayers()
    {
        try
        {

            // Builds new layer objects from the same selection, since a layer instance is not
            // shared between the main and overview maps.
            Vector<SelectedLayerConfig> list = getSelectedLayers();

            final ArrayList<Layer> layerList = new ArrayList<Layer>();


            for (final SelectedLayerConfig l : list)
            {

                final String name = l.getName();

                final LayerConfig config = l.getConfig();
                final float transparency = l.getTransparency();
                String type = config.getType();




                //Special implementaiton for WMS.
                if (type.equalsIgnoreCase("wms"))
                {

                    final PlugInLayer layer = new PlugInLayer();
                    Runnable run = new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            final WMSPlugIn plugin = new WMSPlugIn();


                            plugin.setProperties(config.getProperties());
                            layer.setPlugIn(plugin);
                        }
                    };
                    
                    try
                    {
                        // As on the main map, the plugin is attached later on the event dispatch
                        // thread.
                        SwingUtilities.invokeLater(run);
                    }
                    catch (Exception ex)
                    {
                        Logger.getLogger(MapPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    
                    layer.setName(name);


                    layer.setTransparency(transparency);
                    layerList.add(layer);
                }
                else if (type.equalsIgnoreCase("wmts"))
                {

                    //Handle Transparent Colors.
                    MapTileLayer layer = new MapTileLayer()
                    {

                        @Override
                        public synchronized OMGraphicList prepare()
                        {
                            OMGraphicList list = super.prepare();
                            if (!config.getTransparentColors().isEmpty() && list != null)
                            {

                                for (OMGraphic tile : list)
                                {
                                    OMScalingRaster aTile = (OMScalingRaster) tile;
                                    Image im = aTile.getImage();
                                    for (Color color : config.getTransparentColors())
                                    {
                                        im = MapPanel.makeColorTransparent(im, color);
                                    }

                                    aTile.setImage(MapPanel.toBufferedImage(im));

                                }

                            }

                            return list;
                        }
                    };


                    layer.setProperties(config.getProperties());

                    layer.setName(name);
                    layer.setTransparency(transparency);
                    layerList.add(layer);
                }

            }
            // Fills the array back to front, so selected layers A, B, C become [C, B, A].
            Layer[] l = new Layer[layerList.size()];

            int index = layerList.size() - 1;
            for (Layer layer : layerList)
            {
                l[index] = layer;
                index--;
            }

            // Replaces whatever layers the overview held before.
            overview.setLayers(l);




        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Make transparent colors in an image
     * @param im image
     * @param color color to be transparent
     */
    public static Image makeColorTransparent(Image im, final Color color)
    {

        // Returns a new filtered Image and leaves the input unchanged; chaining calls makes
        // several colours transparent.
        ImageFilter filter = new RGBImageFilter()
        {

            // the color we are looking for... Alpha bits are set to opaque
            public int markerRGB = color.getRGB() | 0xFF000000;

            @Override
            public final int filterRGB(int x, int y, int rgb)
            {
                // Forcing the alpha bits to FF makes the match ignore alpha. For colour (10,20,30)
                // the marker is 0xFF0A141E, so pixel 0x800A141E matches and is returned as
                // 0x000A141E.
                if ((rgb | 0xFF000000) == markerRGB)
                {

                    // Mark the alpha bits as zero - transparent
                    return 0x00FFFFFF & rgb;
                }
                else
                {
                    // nothing to do
                    return rgb;
                }
            }
        };

        // The filter runs lazily, when the returned image's pixels are produced, for example when
        // it is drawn in toBufferedImage.
        ImageProducer ip = new FilteredImageSource(im.getSource(), filter);
        return Toolkit.getDefaultToolkit().createImage(ip);
    }

    /**
     * Converts java.awt.Image to java.awt.image.BufferedImage
     */
    public static BufferedImage toBufferedImage(Image image)
    {
        // A BufferedImage is returned as is, without copying.
        if (image instanceof BufferedImage)
        {
            return (BufferedImage) image;
        }
        // ImageIcon waits for the image to load, so width and height are known before sizing the
        // buffer.
        image = new ImageIcon(image).getImage();
        boolean hasAlpha = true;

        try
        {
            // If the alpha check throws, the image is treated as having alpha.
            hasAlpha = hasAlpha(image);
        }
        catch (Exception e)
        {
        }

        BufferedImage bimage = null;
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        try
        {
            int transparency = Transparency.OPAQUE;

            if (hasAlpha)
            {
                // BITMASK allows fully opaque or fully clear pixels only, which is enough for the
                // alpha-0 pixels made by makeColorTransparent.
                transparency = Transparency.BITMASK;
            }

            // Determine the type of transparency of the new buffered image
            // Create the buffered image
            GraphicsDevice gs = ge.getDefaultScreenDevice();
            GraphicsConfiguration gc = gs.getDefaultConfiguration();
            bimage = gc.createCompatibleImage(
                    image.getWidth(null), image.getHeight(null), transparency);
        }
        catch (Exception e)
        {
        }

        // Reached when there is no usable screen device or createCompatibleImage threw, for
        // example in a headless environment.
        if (bimage == null)
        {
            // Create a buffered image using the default color model
            int type = BufferedImage.TYPE_INT_RGB;
            if (hasAlpha)
            {
                type = BufferedImage.TYPE_INT_ARGB;
            }


            // A negative size means the image dimensions are unknown, and null is returned instead
            // of a buffer.
            if (image.getWidth(null) < 0 || image.getHeight(null) < 0)
            {
                return null;
            }
            bimage = new BufferedImage(image.getWidth(null), image.getHeight(null), type);
        }

        // Copy image to buffered image
        Graphics g = bimage.createGraphics();

        // Paint the image onto the buffered image
        g.drawImage(image, 0, 0, null);
        // Releases the graphics context once the single copy is done.
        g.dispose();

        return bimage;
    }

    /**
     * Returns true if an image has transparent or translucent pixels.
     */
    public static boolean hasAlpha(Image image) throws Exception
    {
        // If buffered image, the color model is readily available
        if (image instanceof BufferedImage)
        {
            BufferedImage bimage = (BufferedImage) image;
            // A BufferedImage's colour model answers directly, with no pixel grabbing.
            return bimage.getColorModel().hasAlpha();
        }

        // Use a pixel grabber to retrieve the image's color model;
        // grabbing a single pixel is usually sufficient
        PixelGrabber pg = new PixelGrabber(image, 0, 0, 1, 1, false);
        try
        {
            // Grabbing one pixel with forceRGB false loads the image's own colour model, so
            // getColorModel reflects the source rather than default RGB.
            pg.grabPixels();
        }
        catch (InterruptedException e)
        {
        }

        // Get the image's color model
        ColorModel cm = pg.getColorModel();
        // The result says whether the colour model supports alpha, not whether any pixel is
        // actually transparent.
        return cm.hasAlpha();
    }

    /**
     * Initialize the different components of this GUI.
     */
    private void initComponents()
    {//GEN-BEGIN:initComponents
        // Only the container is created here; its map content is set up by createMapBean.
        mapPanel = new BasicMapPanel();

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Both groups let the map panel grow to fill this panel in each direction.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(mapPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(mapPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
    }//GEN-END:initComponents

    /**
     * Returns the MapBean used to display the map.
     * @return MapBean 
     */
    public MapBean getMapBean()
    {
        // Null until createMapBean has run.
        return mapBean;
    }

    /**
     * Returns the graphics layer for vessels and points graphics.
     * @return GraphicsLayer Vessel layer.
     */
    public GraphicsLayer getVesselLayer()
    {
        // Null until createMapBean has run.
        return vesselLayer;
    }

    /**
     * Returns the day and night layer.
     * @return DayNightLayer 
     */
    public DayNightLayer getDayNightLayer()
    {
        // Null until createMapBean has run; it is created there but not added to the map handler
        // in this code.
        return dnLayer;
    }

    /**
     * Returns the overview dat and night layer
     * @return DayNightLayer 
     */
    public DayNightLayer getDayNightOverviewLayer()
    {
        // Null until createMapBean has run, like the main map's day/night layer.
        return dnOLayer;
    }


}
