/*
 * Holds a date-time parsed from a fixed-position string of the form yyyyMMdd, one separator char,
 * then HHmmss, and formats it as short Korean text.
 */
package com.prinolor.util;

public class TDate
{
	public int year, month, day, hour, min, sec;
	
	private void reset()
	{
		year = 1900;
		month = 1;
		day = 1;
		hour = 0;
		min = 0;
		sec = 0;
	}
	
	public	TDate(String datestr)
	{
		reset();
		// Strings shorter than 15 chars keep the reset values of 1900-01-01 00:00:00. The char at
		// index 8 is skipped as the separator.
		if (datestr.length()>=15)
		{
			year = ParseUtil.toInt( datestr.substring( 0, 4) );
			month = ParseUtil.toInt( datestr.substring( 4, 6) );
			day = ParseUtil.toInt( datestr.substring( 6, 8) );
			
			hour = ParseUtil.toInt( datestr.substring( 9, 11) );
			min = ParseUtil.toInt( datestr.substring( 11, 13) );
			sec = ParseUtil.toInt( datestr.substring( 13, 15) );
		}
	}
	
	public	String	toKoreanSimple()
	{
		return	month + "월" + day + "일" + hour + "시 " + min + "분 ";
	}
}
