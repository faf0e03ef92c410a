// Stand-in for OpenMap's PlugInLayer (OpenMap is served by no registry here): plain, it draws nothing.
package com.bbn.openmap.plugin;

import com.bbn.openmap.Layer;

public class PlugInLayer extends Layer {

    private PlugIn plugIn;

    public void setPlugIn(PlugIn plugIn) {
        this.plugIn = plugIn;
    }
}
