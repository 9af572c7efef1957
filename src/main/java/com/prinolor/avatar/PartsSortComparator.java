/*
 * Sorts parts by their z-order for the owner's current direction, in ascending order.
 */
package com.prinolor.avatar;

import java.util.Comparator;

public class PartsSortComparator implements Comparator<PartsObject> {
	public static PartsSortComparator sortCompare = new PartsSortComparator();
	
	@Override
	public int compare(PartsObject p1, PartsObject p2) {
		return p1.getZOrder() > p2.getZOrder() ? 1 : (p1.getZOrder() < p2.getZOrder() ? -1 : 0);
	}
}
