// Stand-in for OpenMap's DayNightLayer (OpenMap is served by no registry here): plain, it draws nothing.
package com.bbn.openmap.layer.daynight;

import com.bbn.openmap.Layer;

public class DayNightLayer extends Layer {
}
