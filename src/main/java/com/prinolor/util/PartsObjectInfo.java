/*
 * Keeps an ordered list of part records, each with a byte id that addParts and updateParts keep
 * unique, and stores the list in a compact binary file. load replaces the list with the file's
 * contents and save writes it back in the same field order, so the two must change together. The
 * file holds a count byte, then for each part its id, a length byte and UTF-8 bytes for the name,
 * the same for the code, and finally its zorder byte.
 */
package com.prinolor.util;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PartsObjectInfo {
	public ArrayList<PartsInfo> Parts = new ArrayList<PartsInfo>();

	/**
	 * Returns false for a duplicate id; new parts go to the end of the list.
	 */
	public boolean addParts(byte id, String name, String code, byte zorder) {
		PartsInfo temp = findParts(id);
		if(temp != null) return false;
		temp = new PartsInfo(id, name, code, zorder);
		Parts.add(temp);
		return true;
	}
	
	/**
	 * The bounds check in getParts keeps Parts.remove from being reached with a bad index.
	 */
	public boolean removeParts(int index) {
		PartsInfo temp = getParts(index);
		if(temp == null) return false;
		Parts.remove(index);
		return true;
	}
	
	/**
	 * Fails if index is out of range or if id already belongs to another part; keeping the part's
	 * own id is allowed.
	 */
	public boolean updateParts(int index, byte id, String name, String code, byte zorder) {
		boolean result = false;
		PartsInfo temp = getParts(index);
		if(temp != null) {
			PartsInfo temp2 = findParts(id);
			if(temp2 == null || temp2 == temp) {
				temp.id = id;
				temp.name = name;
				temp.code = code;
				temp.zorder = zorder;
				result = true;
			}
		}
		return result;
	}
	
	public PartsInfo getParts(int index) {
		if(index >= 0 && index < Parts.size()) {
			return Parts.get(index);
		}
		return null;
	}
	
	public PartsInfo findParts(byte id) {
		for(PartsInfo ai : Parts) {
			if(ai.id == id) return ai;
		}
		return null;
	}
	
	public class PartsInfo {
		public byte id = 0;
		public String name = "";
		public String code = "";
		public byte zorder = 0;
		
		public PartsInfo() {}
		public PartsInfo(byte pid, String pname, String pcode, byte pzorder) {
			id = pid;
			name = pname;
			code = pcode;
			zorder = pzorder;
		}
	}
	
    public void load(String filename) {
    	// The list is cleared first, so after a read error it holds only the parts read before the
    	// error.
    	Parts.clear();
    	DataInputStream in = null;
    	try {
    		FileHandle h = new FileHandle(filename);
    		in = new DataInputStream(h.read(Math.max(1, (int) h.length())));
			int Count = in.readByte();
			for(int i=0; i<Count; i++) {
				PartsInfo info = new PartsInfo();
	    		info.id = in.readByte();
	    		byte[] namebytes = new byte[in.readByte()];
	    		in.read(namebytes, 0, namebytes.length);
	    		info.name = new String(namebytes, "UTF-8");
	    		byte[] codebytes = new byte[in.readByte()];
	    		in.read(codebytes, 0, codebytes.length);
	    		info.code = new String(codebytes, "UTF-8");
	    		info.zorder = in.readByte();
	    		Parts.add(info);
			}
			in.close();
    	} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamUtils.closeQuietly(in);
		}
    }
    
	public void save(String filename) {
		DataOutputStream out = null;
		try {
			FileHandle h = new FileHandle(filename);
			out = new DataOutputStream(h.write(false));
			// The count and both lengths are written as single bytes to match the readByte calls
			// in load.
			out.writeByte(Parts.size());
			for(PartsInfo info : Parts) {
				out.writeByte(info.id);
				byte[] namebytes = info.name.getBytes("UTF-8");
				out.writeByte(namebytes.length);
				out.write(namebytes);
				byte[] codebytes = info.code.getBytes("UTF-8");
				out.writeByte(codebytes.length);
				out.write(codebytes);
				out.writeByte(info.zorder);
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamUtils.closeQuietly(out);
		}
	}
}
