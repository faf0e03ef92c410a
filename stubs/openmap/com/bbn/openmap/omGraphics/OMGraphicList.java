// Stand-in for OpenMap's OMGraphicList (OpenMap is served by no registry here).
package com.bbn.openmap.omGraphics;

import java.util.ArrayList;

/**
 * A plain ArrayList here, while OpenMap's list is itself an OMGraphic.
 */
public class OMGraphicList extends ArrayList<OMGraphic> {
}
