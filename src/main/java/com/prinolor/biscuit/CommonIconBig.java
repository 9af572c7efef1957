/*
 * Clones a source button, then runs loadUI, scale2 and reset in that order, timing each step with
 * system milliseconds and printing the five durations. time1 only spans two back-to-back clock
 * reads.
 */
package com.prinolor.biscuit;

import com.prinolor.common.Output;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

public class CommonIconBig extends CommonIconComplex {

	@Override
	public void clone(Button cloneSource) {
		
		long cur1 = System.currentTimeMillis();
		long cur0 = System.currentTimeMillis();
		
		long time1 = cur0 - cur1;

		mButton = (Button) UILib.instance.cloneActor(null, cloneSource);
		cur1 = System.currentTimeMillis();
		long time2 = cur1 - cur0;
		loadUI();

		cur0 = System.currentTimeMillis();
		long time3 = cur0 - cur1;
		
		scale2();
		
		cur1 = System.currentTimeMillis();
		long time4 = cur1 - cur0;
		
		reset();
		
		long time5 = System.currentTimeMillis() - cur1;
		
		Output.print(String.format("timewraps %d %d %d %d %d", time1, time2, time3, time4, time5));
	}
	
}
