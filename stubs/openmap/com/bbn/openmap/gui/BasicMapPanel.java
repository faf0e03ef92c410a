// Stand-in for OpenMap's BasicMapPanel (OpenMap is served by no registry here): a panel that shows
// its MapBean and hands it to its MapHandler.
package com.bbn.openmap.gui;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.MapHandler;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class BasicMapPanel extends JPanel {

    private final MapBean mapBean = new MapBean();
    private final MapHandler mapHandler = new MapHandler();

    public BasicMapPanel() {
        super(new BorderLayout());
        add(mapBean, BorderLayout.CENTER);
        mapHandler.add(mapBean);
    }

    public MapHandler getMapHandler() {
        return mapHandler;
    }

    public MapBean getMapBean() {
        return mapBean;
    }
}
