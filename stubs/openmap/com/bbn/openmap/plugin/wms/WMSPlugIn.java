// Stand-in for OpenMap's WMSPlugIn (OpenMap is served by no registry here): plain, it fetches nothing.
package com.bbn.openmap.plugin.wms;

import com.bbn.openmap.plugin.PlugIn;

import java.util.Properties;

public class WMSPlugIn implements PlugIn {

    private Properties properties;

    /**
     * Only stores them, while OpenMap's WMSPlugIn reads its server settings from them.
     */
    public void setProperties(Properties properties) {
        this.properties = properties;
    }
}
