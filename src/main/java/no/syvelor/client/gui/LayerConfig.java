/*
 * Describes one layer by its name, type and Properties, plus a transparency flag and a list of
 * colors that starts empty and can be replaced as a whole. Instances sort by name, and string
 * conversion gives just the name.
 */
package no.syvelor.client.gui;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Properties;

public class LayerConfig implements Comparable<LayerConfig>
{
    private String name;
    private String type;
    private Properties properties;

    private boolean transparency;
    private ArrayList<Color> transparentColors;

    public LayerConfig(String name, String type, Properties properties, boolean transparency)
    {
        this.name = name;
        this.type = type;
        this.properties = properties;
        this.transparency = transparency;

        transparentColors = new ArrayList<Color>();
    }

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }

    public Properties getProperties()
    {
        return properties;
    }

    @Override
    public String toString()
    {
            return name;
    }

    public boolean isTransparency()
    {
        return transparency;
    }

    @Override
    public int compareTo(LayerConfig other)
    {
        // Orders by String.compareTo on the names, which is case-sensitive and throws
        // NullPointerException if either name is null.
        return getName().compareTo(other.getName());
    }

    public ArrayList<Color> getTransparentColors()
    {
        // Returns the stored list itself, so changes a caller makes to it change this config.
        return transparentColors;
    }

    public void setTransparentColors(ArrayList<Color> transparentColors)
    {
        this.transparentColors = transparentColors;
    }
}
