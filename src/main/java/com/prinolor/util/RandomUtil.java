/*
 * A single shared random source, seeded from the clock, supplies the colors, ints and floats.
 */
package com.prinolor.util;

import com.badlogic.gdx.graphics.Color;

import java.util.Random;

public class RandomUtil {    
    
	private static Random mRandom = new Random(System.nanoTime());

    public static Color nextColor() {
    	// Each channel is in [0, 1) and alpha is fixed at 1.
    	return new Color(mRandom.nextFloat(), mRandom.nextFloat(), mRandom.nextFloat(), 1);
    }

    public static int nextColorInt() {
    	return Color.rgb888(RandomUtil.nextColor());
    }
 
    /**
     * Returns 0 to limit - 1; limit must be positive or Random throws.
     */
    public static int nextInt(int limit) {
    	return mRandom.nextInt(limit);
    }

    public static float nextFloat() {
    	return mRandom.nextFloat();
    }
}
