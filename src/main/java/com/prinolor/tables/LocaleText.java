/*
 * Maps the text before each line's first comma to the rest of the line, commas included, turning
 * literal backslash-n pairs into newlines. Lines without a comma are skipped; a repeated key
 * replaces the earlier text.
 */
package com.prinolor.tables;

import com.prinolor.csv.CsvZip;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;

public class LocaleText extends CsvZip {
	public static LocaleText instance = null;
	public ArrayMap<String, String> mMap = new ArrayMap<String, String>();

	final String fileName = "tables/" + "locale.txt";
	
	public LocaleText() {
		instance = this;
	}
		
	/**
	 * Falls back to the key itself, so a missing entry shows its id.
	 */
	public String get2(String id) {
		return ( mMap.containsKey(id) ? mMap.get(id) : id );
	}
	
	/**
	 * Splits at the first comma into exactly two parts: "a,b,c" gives "a" and "b,c", and "abc"
	 * gives "abc" and "".
	 */
	public static String[] commaSaperate(String src) {
	    Array<String> arr = new Array<String>();
	    int npos = src.indexOf(",");
	    if (npos < 0) {
	        arr.add(src);
	        arr.add("");
	    }
	    else {
	        arr.add(src.substring(0, npos));
	        arr.add(src.substring(npos + 1));
	    }
	    return arr.toArray(String.class);
	}

	@Override
	public boolean processLine(String aLine) {
	    int npos = aLine.indexOf(",");
	    if (npos >= 0) {
	        String msg = aLine.substring(npos + 1).replace("\\n", "\n");
	        mMap.put( aLine.substring(0, npos), msg );
	    }
	    return true;
	}
}
