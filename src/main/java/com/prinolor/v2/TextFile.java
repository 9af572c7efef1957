/*
 * Reads a text file, located through ResourceUtil, as UTF-8 into the public lines list. readAll
 * appends, so repeated calls gather lines from several files; a missing file is reported through
 * Output and adds nothing.
 */
package com.prinolor.v2;

import com.prinolor.common.Output;
import com.prinolor.util.ResourceUtil;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

public class TextFile {
	public ArrayList<String> lines = new ArrayList<String>(); 

	public TextFile() {
		this.lines.clear();
	}


	public void readAll(String filename) {
		FileHandle h = ResourceUtil.createFileHandle(filename);
		if( h.exists() == false ) {
			Output.print("file_not_found : " + filename);
			return;
		}
		BufferedReader reader = null;
		try {
			// Buffer size is the file length, floored at 1 so an empty file still gets a valid
			// size.
			reader = new BufferedReader(h.reader(Math.max(1, (int)h.length()), "UTF-8"));
			String aLine = reader.readLine();
			// The first line is stored as read, even when empty; only later empty lines become a
			// space.
			if( aLine != null ) lines.add(aLine);
			while( true ) {
				aLine = reader.readLine();
				if( aLine == null) break;
				// empty lines are stored as a single space
				if( aLine.isEmpty() ) lines.add(" ");
				else lines.add(aLine);
			}
			reader.close();
		} catch(IOException e) {
			e.printStackTrace();
		} finally {
			StreamUtils.closeQuietly(reader);
		}
	}

	
}
