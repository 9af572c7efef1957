/*
 * Describes one layer cell: two tile slots, a list of object ids, and blocking and drawing flags
 * that decide whether it can be walked on.
 */
package com.prinolor.map;

import com.badlogic.gdx.utils.IntArray;

public class ARAMapLayerCell {
    public int[] tileID = new int[2];
    public IntArray objects = new IntArray();
    public boolean blockTile = false;
    public boolean enableDrawTile = true;
    public boolean enableDrawObject = true;
    public int blockObjectCount = 0;
    public int cellX = 0;
    public int cellY = 0;
    public ARAMapLayerCell() {}
    public void clear() {
        setTile(0,0);
        setTile(1,0);
        blockTile = false;
        blockObjectCount = 0;
        enableDrawTile = true;
        enableDrawObject = true;
        objects.clear();
    }
    public void set(ARAMapLayerCell c) {
        setTile(0, c.tileID[0]);
        setTile(1, c.tileID[1]);
        blockTile = c.blockTile;
        blockObjectCount = c.blockObjectCount;
        enableDrawTile = c.enableDrawTile;
        enableDrawObject = c.enableDrawObject;
        objects.clear();
        // The object list is copied by value, while cellX and cellY keep this cell's own values.
        objects.addAll(c.objects);
    }
    public void setTile(int npos, int tileID) {
        // Indexes outside the two tile slots are ignored silently.
        if (npos <0 || npos >= this.tileID.length) {
            return;
        }
        this.tileID[npos] = tileID;
    }
    public void setObject(int npos, int objectid) {
        if (npos < 0 || npos >= objects.size) {
            return;
        }
        objects.set(npos,objectid);
    }
    public void addObject(int objectid) {
        // An id already in the list is not added a second time.
        if (objects.indexOf(objectid) < 0) {
            objects.add(objectid);
        }
    }
    public void removeObject(int objectid) {
        objects.removeValue(objectid);
    }

    public boolean isMovable() {
        // Blocked when the tile blocks or any blocking object is counted; for example blockTile
        // false with blockObjectCount 1 gives false.
        return (blockTile == false) && (blockObjectCount <= 0);
    }
}
