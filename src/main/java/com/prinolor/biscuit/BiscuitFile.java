/*
 * Opens a file as an input stream and splits slash-separated paths. _getInputStrem first tries a
 * readable file on disk. On Android it otherwise falls back to ZipResourceUtil, and on other
 * platforms it logs and returns null. The path helpers look only at '/' and '.'.
 */
package com.prinolor.biscuit;

import android.util.Log;

import com.prinolor.android.ZipResourceUtil;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class BiscuitFile {
	/**
	 * May return null; the caller owns any stream returned and must close it.
	 */
	static InputStream _getInputStrem(String fullpath) {
		InputStream is = null;
		File aFile = new File(fullpath);
		if(aFile.exists() && aFile.canRead()) {
			Log.d("BiscuitFile.getInputStrem", "exitst:"+fullpath);
			try {
				is = new FileInputStream(fullpath);
			} catch (FileNotFoundException e) {
				Log.e("BiscuitFile", "FILE_NOT_FOUND_1 "+fullpath);
			}
		}
		else {
			if( Gdx.app.getType() == Application.ApplicationType.Android) {
				Log.d("BiscuitFile.getInputStrem", "android:"+fullpath);
				is = ZipResourceUtil._getInputStream(fullpath);
			}
			else {
				Log.e("BiscuitFile", "FILE_NOT_FOUND_2 "+fullpath);
			}
		}	
		return is;
	}
	
	/**
	 * The path keeps its trailing slash, e.g. "a/b.png" -> "a/". With no slash the path is empty.
	 */
	public static String getPath(String filename) {
		int slashpos = filename.lastIndexOf("/");
		if(slashpos>=0) {
			return filename.substring(0,slashpos+1);
		}
		else
			return "";
	}
	
	/**
	 * "a/b.png" -> "b". A name with no dot after the last slash is returned whole.
	 */
	public static String getShortName(String filename) {
		int slashpos = filename.lastIndexOf("/");
		int pointpos = filename.lastIndexOf(".");
		// A dot before the last slash belongs to a folder, e.g. "a.b/c" has the dot at 1 and the
		// slash at 3, so the result is "c".
		if(pointpos<=slashpos)
			pointpos = filename.length();
		return filename.substring(slashpos+1, pointpos);
	}

	/**
	 * Text after the last slash, or the whole string when there is none, e.g. "a/b.png" gives
	 * "b.png".
	 */
	public static String getFileName(String fullpath) {
		int slashpos = fullpath.lastIndexOf("/");
		return fullpath.substring(slashpos+1);
	}

}
