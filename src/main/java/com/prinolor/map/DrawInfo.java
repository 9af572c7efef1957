/*
 * Pairs sprite info with a float draw position.
 */
package com.prinolor.map;

import com.prinolor.util.SpriteInfo;

public class DrawInfo {
    public SpriteInfo info = null;
    public float dx = 0.0f;
    public float dy = 0.0f;
}
