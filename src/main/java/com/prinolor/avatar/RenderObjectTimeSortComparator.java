/*
 * Sorts render objects by ascending getCompareTime, so earlier times come first and equal times
 * compare as equal.
 */
package com.prinolor.avatar;

import com.prinolor.common.RenderObject;

import java.util.Comparator;

public class RenderObjectTimeSortComparator implements Comparator<RenderObject> {
	public static RenderObjectTimeSortComparator sortCompare = new RenderObjectTimeSortComparator();
	
	@Override
	public int compare(RenderObject o1, RenderObject o2) {
		if (o1.getCompareTime() > o2.getCompareTime()) {
			return 1;
		} else if (o1.getCompareTime() < o2.getCompareTime()) {
			return -1;
		} else {			
			return 0; 
		} 
	}
}
