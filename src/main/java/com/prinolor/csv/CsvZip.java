/*
 * Appends the file name directly to the directory, logs the path, then loads it through the
 * inherited loadFromAssets.
 */
package com.prinolor.csv;

import com.prinolor.common.Output;

public abstract class CsvZip extends Csv {

	static String zipSogonTable = "data/tables.sdt";

	String baseDir = "";

	public CsvZip() {

	}

	/**
	 * The directory needs its own trailing separator, e.g. "data/" + "a.csv" gives "data/a.csv".
	 */
	public boolean loadZip(String dir, String filename) {

		dir = dir + filename;
		
		Output.print("loading " + dir + "... ");

		return loadFromAssets(dir);
	}
}
