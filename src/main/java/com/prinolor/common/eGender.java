/*
 * Two genders plus GENDER_MAX, which ARAConst.getGender returns for out-of-range ints.
 */
package com.prinolor.common;

public enum eGender {
	GENDER_MALE,				// 남성
	GENDER_FEMALE,				// 여성
	GENDER_MAX
}
