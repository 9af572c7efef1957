/*
 * Holds one map cell's tile and object ids with their positions and a code byte, printable as a
 * single line.
 */
package com.prinolor.map;

public class ARAMapCell {
    public short TileID = 0;
    public byte TileIndex = 0;
    public short ObjectID = 0;
    public byte ObjectIndex = 0;
    public byte Code = 0;

    public String toString() {
        return String.format("ARAMapCell tileid=%d tilepos=%d objid=%d objpos=%d code=%d", TileID, TileIndex, ObjectID, ObjectIndex, Code);
    }
}
