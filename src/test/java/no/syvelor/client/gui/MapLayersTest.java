/*
 * Tests how MapPanel reads and writes its layer lists in the layers folder under user.home. Each
 * test gets a new empty home. It then either writes availablelayers.xml and selectedlayers.xml
 * itself or lets MapPanel write its defaults. The tests check the parsed LayerConfig properties
 * and the order of the selected layers. Using real PNG tiles on disk, they also check that listed
 * colours become fully transparent in both the main map and the overview map.
 */
package no.syvelor.client.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.layer.imageTile.MapTileLayer;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMScalingRaster;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

import static no.syvelor.client.TestSupport.find;
import static no.syvelor.client.TestSupport.freshHome;
import static no.syvelor.client.TestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The map layers of ~/syvelor/layers, and the transparent colours of their tiles.
 */
public class MapLayersTest
{

    /**
     * The layers folder of the current fresh home; MapPanel reads its two XML files from here.
     */
    private File layers;

    @Before
    public void home() throws Exception
    {
        // freshHome points user.home at a new folder, so every test starts with no layer files.
        layers = new File(freshHome(), "syvelor/layers");
        layers.mkdirs();
    }

    private void write(String file, String xml) throws Exception
    {
        // Adds the XML declaration, so each test writes only the root element.
        Files.write(new File(layers, file).toPath(), ("<?xml version='1.0' encoding='UTF-8'?>" + xml).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void defaultLayerFilesAreWrittenAndReadBack() throws Exception
    {
        // Removes the empty folder made in home, so MapPanel has to create the folder as well as
        // both files.
        layers.delete();
        MapPanel panel = new MapPanel();
        Vector<SelectedLayerConfig> selected = panel.getSelectedLayers();
        assertTrue(new File(layers, "availablelayers.xml").exists() && new File(layers, "selectedlayers.xml").exists());
        // There are five built-in layers. The first two selected layers are checked by name and
        // transparency, and the second also by its six transparent colours.
        assertEquals(5, panel.getAvailableLayers().size());
        assertEquals("WMTS OpenStreetMap", selected.get(0).getName());
        assertEquals(1.0f, selected.get(0).getTransparency(), 0);
        assertEquals("WMTS Syvelor C-Map Transparent Land", selected.get(1).getName());
        assertEquals(0.67f, selected.get(1).getTransparency(), 0);
        assertEquals(6, selected.get(1).getConfig().getTransparentColors().size());
    }

    @Test
    public void userLayersGetTheirPropertiesAndUnknownSelectionsAreSkipped() throws Exception
    {
        // One layer of each type. Each element ends up as a property under another key, which the
        // assertions below check.
        write("availablelayers.xml", "<AvailableLayers>"
                + "<Layer><Name>W</Name><Type>wms</Type><URL>https://wms.example/wms</URL><WmsLayers>sea</WmsLayers><WmsVersion>1.1.1</WmsVersion><WmsFormat>image/png</WmsFormat></Layer>"
                + "<Layer><Name>T</Name><Type>wmts</Type><RootDir>/tiles</RootDir><TransparentColors><Color><Red>1</Red><Green>2</Green><Blue>3</Blue></Color></TransparentColors></Layer>"
                + "<Layer><Name>S</Name><Type>shape</Type><LineColor>ff000000</LineColor><FillColor>ff00ff00</FillColor><MinScale>1</MinScale><MaxScale>9</MaxScale><ShapeFile>a.shp</ShapeFile><SpatialIndex>a.ssx</SpatialIndex></Layer>"
                + "</AvailableLayers>");
        // Gone names no available layer, so it is skipped rather than failing the load, and only T
        // remains selected.
        write("selectedlayers.xml", "<SelectedLayers><Layer><Name>Gone</Name><Transparency>1</Transparency></Layer>"
                + "<Layer><Name>T</Name><Transparency>0.5</Transparency></Layer></SelectedLayers>");
        MapPanel panel = new MapPanel();
        HashMap<String, LayerConfig> available = panel.getAvailableLayers();
        assertEquals("https://wms.example/wms", available.get("W").getProperties().getProperty("wmsserver"));
        assertEquals("sea", available.get("W").getProperties().getProperty("layers"));
        assertEquals("/tiles", available.get("T").getProperties().getProperty("rootDir"));
        assertEquals(Arrays.asList(new Color(1, 2, 3)), available.get("T").getTransparentColors());
        assertEquals("a.shp", available.get("S").getProperties().getProperty("shapeFile"));
        // pointImageURL is not in the XML, so MapPanel must add it to shape layers as a default.
        assertEquals("http://downloads.example/images/pi.png", available.get("S").getProperties().getProperty("pointImageURL"));
        // Only the layer that lists transparent colours counts as transparent.
        assertTrue(available.get("T").isTransparency() && !available.get("S").isTransparency());

        Vector<SelectedLayerConfig> selected = panel.getSelectedLayers();
        assertEquals(1, selected.size());
        assertEquals("T", selected.get(0).getName());
        assertEquals(0.5f, selected.get(0).getTransparency(), 0);
    }

    @Test
    public void listedColoursAreTransparentInTheTilesOfBothMaps() throws Exception
    {
        // The tiles sit next to the layers folder, stored as z/x/y.png.
        File tiles = new File(layers.getParentFile(), "tiles");
        BufferedImage tile = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        // Pixel (0,0) has the listed colour, and pixel (1,0) differs from it by one in blue. A
        // match that was not exact would therefore fail the second check.
        tile.setRGB(0, 0, new Color(255, 244, 192).getRGB());
        tile.setRGB(1, 0, new Color(255, 244, 193).getRGB());
        //Zoom 1 for the main map, zoom 0 for the overview map at 5 times its scale
        for (String name : Arrays.asList("0/0/0", "1/0/0", "1/0/1", "1/1/0", "1/1/1"))
        {
            new File(tiles, name).getParentFile().mkdirs();
            ImageIO.write(tile, "png", new File(tiles, name + ".png"));
        }
        // Both layers share this tail, which also closes each Layer element, so Base and Over read
        // the same tiles.
        String local = "<Type>wmts</Type><RootDir>" + tiles
                + "</RootDir><TransparentColors><Color><Red>255</Red><Green>244</Green><Blue>192</Blue></Color></TransparentColors></Layer>";
        write("availablelayers.xml", "<AvailableLayers><Layer><Name>Base</Name>" + local + "<Layer><Name>Over</Name>" + local + "</AvailableLayers>");
        write("selectedlayers.xml", "<SelectedLayers><Layer><Name>Base</Name><Transparency>1</Transparency></Layer>"
                + "<Layer><Name>Over</Name><Transparency>0.8</Transparency></Layer></SelectedLayers>");

        // Built and sized on the event thread. At the scale of zoom 1, 512 pixels is two 256-pixel
        // tiles each way, which covers the four zoom 1 tiles written above.
        MapPanel panel = onEdt(() -> {
            MapPanel p = new MapPanel();
            p.createMapBean();
            p.getMapBean().setSize(512, 512);
            p.getMapBean().setScale(new com.bbn.openmap.dataAccess.mapTile.OSMMapTileCoordinateTransform().getScaleForZoom(1));
            p.getOverviewMapHandler().getMap().setSize(512, 512);
            return p;
        });
        for (com.bbn.openmap.MapBean map : Arrays.asList(panel.getMapBean(), panel.getOverviewMapHandler().getMap()))
        {
            //The first layer is the top one: the layer selected later is above the earlier one
            List<String> names = new ArrayList<>();
            // find walks the component tree in order, so the top layer comes first.
            for (Layer layer : find(map, Layer.class))
            {
                names.add(layer.getName());
            }
            assertTrue(names.contains("Over") && names.indexOf("Over") < names.indexOf("Base"));
            // prepare builds the tile graphics directly; this uses the first MapTileLayer in tree
            // order.
            OMGraphicList list = find(map, MapTileLayer.class).get(0).prepare();
            BufferedImage image = MapPanel.toBufferedImage(((OMScalingRaster) list.get(0)).getImage());
            // >>> 24 takes the alpha byte, and 0 means the listed colour was made fully
            // transparent.
            assertEquals(0, image.getRGB(0, 0) >>> 24);
            // The near colour keeps both its RGB and full alpha, since Color.getRGB includes an
            // alpha of 255.
            assertEquals(new Color(255, 244, 193).getRGB(), image.getRGB(1, 0));
        }
        // The vessel layer must be the top layer of the main map.
        assertEquals(0, find(panel.getMapBean(), Layer.class).indexOf(panel.getVesselLayer()));
    }
}
