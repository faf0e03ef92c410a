package no.syvelor.client.gui.layers;

import com.bbn.openmap.layer.ScaleDisplayLayer;

/**
 * The scale layer of the main map.
 */
public class ScaleLayer extends ScaleDisplayLayer
{
}
