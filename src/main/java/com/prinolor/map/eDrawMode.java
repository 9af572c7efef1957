/*
 * Lists three modes, tile, object and cell, with DM_MAX last.
 */
package com.prinolor.map;

// 그리기 방식
public enum eDrawMode {
    DM_TILE,
    DM_OBJECT,
    DM_CELL,
    DM_MAX
}
