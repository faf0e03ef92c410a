// Stand-in for OpenMap's EmbeddedScaleDisplayPanel (OpenMap is served by no registry here): plain,
// it shows nothing.
package com.bbn.openmap.gui;

public class EmbeddedScaleDisplayPanel {
}
