/*
 * Sorts render objects so that first-draw objects precede all others, with over-draw ones after
 * the rest of them; the remaining objects go by ascending compare-Y.
 */
package com.prinolor.avatar;

import com.prinolor.common.RenderObject;

import java.util.Comparator;

public class RenderObjectSortComparator implements Comparator<RenderObject> {
	public static RenderObjectSortComparator sortCompare = new RenderObjectSortComparator();
	
	@Override
	public int compare(RenderObject o1, RenderObject o2) {
		if (o1.needFirstDraw() && o2.needFirstDraw()) {
			if (o1.needOverDraw() && !o2.needOverDraw()) {
				return 1;
			} else if (o2.needOverDraw() && !o1.needOverDraw()) {
				return -1;
			} else {
				return 0; 
			}
		}
		
		if (o1.needFirstDraw()) {
			return -1;
		}
		
		if (o2.needFirstDraw()) {
			return 1;
		}
		
		if (o1.getCompareY() > o2.getCompareY()) {
			return 1;
		} else if (o1.getCompareY() < o2.getCompareY()) {
			return -1;
		} else {
			// On equal Y, the larger X comes first; for example, X 5 sorts before X 3.
			if (o1.getCompareX() < o2.getCompareX()) {
				return 1;
			} else if (o1.getCompareX() > o2.getCompareX()) {
				return -1;
			} 
		}
		
		return 0; 
	}
}
