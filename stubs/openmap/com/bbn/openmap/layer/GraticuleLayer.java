// Stand-in for OpenMap's GraticuleLayer (OpenMap is served by no registry here): plain, it draws nothing.
package com.bbn.openmap.layer;

import com.bbn.openmap.Layer;

public class GraticuleLayer extends Layer {
}
