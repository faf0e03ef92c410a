// Stand-in for OpenMap's PlugIn (OpenMap is served by no registry here): plain.
package com.bbn.openmap.plugin;

/**
 * Empty here, while OpenMap's PlugIn declares methods such as getRectangle(Projection).
 */
public interface PlugIn {
}
