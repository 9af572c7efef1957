package com.prinolor.avatar;

/**
 * Only two kinds exist: ordinal 0 is PT_PARTS, 1 is PT_LINK.
 */
public enum ePartsType {
	PT_PARTS,		// 파츠
	PT_LINK			// 링크
}
