/*
 * Holds one entry from the selected-layers file: its name and transparency, the matching available
 * LayerConfig, and a flag, all built by MapPanel.getSelectedLayers. Only the transparency can be
 * changed after construction.
 */
package no.syvelor.client.gui;

/**
 * A selected layer configuration.
 * 
 */
public class SelectedLayerConfig
{

    private float transparency;
    private String name;
    private LayerConfig config;
    /**
     * Filled from the matched config's isTransparency value and returned by isTrans.
     */
    private boolean trans;

    public SelectedLayerConfig(float transparency, String name, LayerConfig config, boolean trans)
    {
        this.transparency = transparency;
        this.name = name;
        this.config = config;
        this.trans = trans;
    }

    public float getTransparency()
    {
        return transparency;
    }

    public String getName()
    {
        return name;
    }

    public LayerConfig getConfig()
    {
        return config;
    }

    @Override
    public String toString()
    {
        // Returns the layer name, so any Swing list that shows these objects displays the name.
        return name;
    }

    public void setTransparency(float transparency)
    {
        this.transparency = transparency;
    }
    
    public boolean isTrans(){
        return trans;
    }
}
