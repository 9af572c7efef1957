/*
 * Keeps a table from each code to a list of names, filled by add or by reading a binary file. The
 * file holds a short entry count, then for each code a byte length and its bytes, a short list
 * count, and for each name a byte length and its bytes. save writes the same layout that load
 * reads. load clears the table first, so a failed read can leave it partly filled and return
 * false.
 */
package com.prinolor.avatar;

import com.badlogic.gdx.files.FileHandle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class _PartsManager {

	private HashMap<String, ArrayList<String>> mPartsTable = new HashMap<String, ArrayList<String>>();
	
	public _PartsManager() {		
	}

	/**
	 * Duplicate names are kept, so the same name can appear several times under one code.
	 */
	public void add(String code, String stname) {
		if (mPartsTable.containsKey(code) == false) {
			mPartsTable.put(code, new ArrayList<String>());
		}
		ArrayList<String> list = mPartsTable.get(code);
		list.add(stname);
	}

	/**
	 * Returns true whenever the code exists, even if the name was not in its list; only the first
	 * matching name is removed.
	 */
	public boolean remove(String code, String stname) {
		if (mPartsTable.containsKey(code) == false) return false;
		ArrayList<String> list = mPartsTable.get(code);
		list.remove(stname);
		return true;
	}
	
	public void getPartsList(String code, ArrayList<String> list) {
		ArrayList<String> source = mPartsTable.get(code); 
		if (source != null) {
			list.addAll(source);
		}
	}
	
	public boolean load(String filename) {
		try {
			mPartsTable.clear();
			
			FileHandle h = new FileHandle(filename);
			// The buffer size is kept at 1 or more, since an empty file reports length 0.
			DataInputStream in = new DataInputStream(h.read(Math.max(1, (int) h.length())));
			try {

			int codeCount = in.readShort();
			for (int i = 0; i < codeCount; i++) {
				// Lengths are single signed bytes, so only codes and names of at most 127 bytes
				// read back correctly.
				int codelen = in.readByte();
				byte[] codebytes = new byte[codelen];
				in.read(codebytes, 0, codelen);
				// The bytes are decoded with the platform default charset.
				String code = new String(codebytes);
						
				ArrayList<String> list = new ArrayList<String>();
		    	int listCount = in.readShort();
		    	for (int j = 0; j < listCount; j++) {
		    		int fnamelen = in.readByte();
		    		byte[] fnamebytes = new byte[fnamelen];
		    		in.read(fnamebytes, 0, fnamelen);
		    		String fname = new String(fnamebytes);
		    		list.add(fname);
		    	}
		    	
		    	mPartsTable.put(code, list);
			}
			
			return true;
			} finally {
				// The finally block closes the stream on the success path too, after the return
				// value is set.
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean save(String filename) {
		try {
			FileHandle h = new FileHandle(filename);
			DataOutputStream out = new DataOutputStream(h.write(false));
			try {
			
			// HashMap iteration order is unspecified, so entries may be written in a different
			// order from one save to the next.
			out.writeShort(mPartsTable.size());
			Set<String> ks = mPartsTable.keySet();
			for (String code : ks) {
				out.writeByte(code.length());
				// writeBytes keeps only the low byte of each char, so only single-byte characters
				// round-trip through load.
				out.writeBytes(code);
					
				ArrayList<String> list = mPartsTable.get(code);				
				out.writeShort(list.size());
				for (String fname : list) {
					out.writeByte(fname.length());
					out.writeBytes(fname);
				}
			}
	
			return true;
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}	
}
