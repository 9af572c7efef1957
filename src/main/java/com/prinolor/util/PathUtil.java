/*
 * Small helpers that split a File's path text into directory, name and extension, and pick the
 * first numbered file name not yet on disk.
 */
package com.prinolor.util;

import com.badlogic.gdx.files.FileHandle;

import java.io.File;

public class PathUtil {

	public static String appWorkingPath = "";
	
	public static void initAppWorkingPath() {
		
		File f = new File(".");
		// The absolute form of "." ends in a "." name, so stripping it leaves the working
		// directory with a trailing separator.
		appWorkingPath = PathUtil.getPath(f.getAbsoluteFile());
	}
	
	/**
	 * Drops the final name component: "/a/b/c.txt" gives "/a/b/".
	 */
	public static String getPath(File f) {
		String fname = f.toString();
		return fname.substring(0, fname.length() - f.getName().length());
	}
	
	public static String getLongName(File f) {
		return f.getName();
	}

	/**
	 * Returns the text after the first dot, so "a.tar.gz" gives "tar.gz"; a name without a dot
	 * comes back whole.
	 */
	public static String getExt(File f) {
		String lname = f.getName();
		return lname.substring(lname.indexOf(".") + 1);
	}
	
	public static String getShortName(File f) {
		String lname = f.getName();
		int npos = lname.indexOf(".");
		if(npos >= 0) lname = lname.substring(0, npos);
		return lname;
	} 

	/**
	 * Tries before + 0 + after, then 1, 2 and so on, e.g. "shot_0.png"; it only checks existence
	 * and creates nothing.
	 */
	public static String getCreatableFileName(String before, String after) {
		int fileindex = 0;
		while(true){
			String filepath = before + fileindex + after;
			FileHandle fh = new FileHandle(filepath);
			if(fh.exists() == false) {
				return filepath;
			} else {
				fileindex++;
			}
		}
	}	
}
