/*
 * A mutable integer cell coordinate pair, copyable from another CellPos.
 */
package com.prinolor.map;

public class CellPos {
    public int x = 0;
    public int y = 0;

    public CellPos() {}
    public CellPos(int _x, int _y) {
        set(_x, _y);
    }
    public CellPos(CellPos _p) {
        set(_p);
    }
    public void set(CellPos _p) {
        set(_p.x, _p.y);
    }
    public void set(int _x, int _y) {
        this.x = _x;
        this.y = _y;
    }

    public String toString() {
        // For example x 3 and y 5 print as (3,5).
        return String.format("(%d,%d)", x, y);
    }

}
