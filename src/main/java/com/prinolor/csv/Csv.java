package com.prinolor.csv;

import com.prinolor.common.Output;
import com.prinolor.util.ResourceUtil;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * All the basic functionality for reading a CSV files.
 */
public abstract class Csv
{
	public ArrayList<String> lines = new ArrayList<String>();

	public Csv() {
	}

	/*
	 * Processing each line.
	 */
	public abstract boolean processLine(String line);
	
	/**
	 * Loads a CSV file from a resource in assets path.
	 * The first line is skipped as a header.
	 */
	public boolean loadFromAssets(String resourceName) {

		FileHandle fh = ResourceUtil.createFileHandle(resourceName);
		if (fh.exists() == false) {
			Output.print("file_not_found : " + resourceName);
			return false;
		}

		BufferedReader reader = null;
		try {

			// The whole file length is used as the reader's buffer size.
			reader = new BufferedReader(fh.reader(Math.max(1, (int) fh.length()), "UTF-8"));
			String aLine;
			// The first line is read and dropped as the header, even when it is blank or starts
			// with '#'.
			reader.readLine();
			// The result of processLine is ignored, so a line it rejects does not stop the load.
			while ((aLine = reader.readLine()) != null) {
				// skip comment lines and empty lines
				if ("".equals(aLine) == false && aLine.charAt(0) != '#')
					processLine(aLine);

			}
			reader.close();

			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamUtils.closeQuietly(reader);
		}
		return false;
	}
}
