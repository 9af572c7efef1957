/*
 * Holds one tile to draw: its id, pixel draw position, optional sprite info and cell coordinates.
 */
package com.prinolor.map;

import com.prinolor.util.SpriteTileInfo;

public class ARAMapLayerTile {
    public int objectID = 0;
    public int pixelX = 0;
    public int pixelY = 0;

    public SpriteTileInfo objectInfo = null;
    public int cellx = 0;
    public int celly = 0;

    public void clear() {
        objectID = 0;
        pixelX = 0;
        pixelY = 0;
        objectInfo = null;
        cellx = 0;
        celly = 0;
    }
    /**
     * Also resets objectInfo and the cell coordinates, so those must be assigned after this call.
     */
    public void set(int objid, int drawx, int drawy) {
        pixelX = drawx;
        pixelY = drawy;
        objectID = objid;
        objectInfo = null;
        cellx = 0;
        celly = 0;
    }
}
