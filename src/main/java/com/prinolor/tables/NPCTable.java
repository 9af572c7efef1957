/*
 * Keeps NPC and user display records, in file order in mRecords and by id in mIDMap, from either
 * of two loaders that share those collections and the same first-row-wins rule. processLine takes
 * rows of at least five columns from CsvZip, while load_old reads a file itself and accepts any
 * row set can parse. Lookups return null or NT_MAX for ids that were never loaded.
 */
package com.prinolor.tables;

import com.prinolor.csv.CsvZip;
import com.prinolor.util.ResourceUtil;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.BufferedReader;
import java.io.IOException;

public class NPCTable extends CsvZip {
	public class NPCData {
		public String id = "";
		public eNPCType type = eNPCType.NT_MAX;
		public String image = "";
		public String imageUrl = "";
		public String text  = "";
		
		/**
		 * Column 1 decides the type: "npc" in any case gives NT_NPC, every other value NT_USER;
		 * text comes from optional column 4, so four-column rows keep it empty.
		 */
		public void set(String column[]) {
			if (column.length >= 4) {
				id = column[0];
				type = eNPCType.NT_USER;
				if (column[1].compareToIgnoreCase("npc") == 0) {
					type = eNPCType.NT_NPC;
				}
				image = column[2];
				imageUrl = column[3];
                if (column.length >= 5) {
                    text = column[4];
                }
			}
		}
	}
	
	public static NPCTable instance = null;
	
	public NPCTable() {
		instance = this;
	}
			
	private Array<NPCData> mRecords = new Array<NPCData>();
	private ArrayMap<String, NPCData> mIDMap = new ArrayMap<String, NPCData>();
	
	public NPCData get(String id) {
		return (mIDMap.containsKey(id) ? mIDMap.get(id) : null);
	}
	
	public eNPCType getType(String id) {
		return (mIDMap.containsKey(id) ? mIDMap.get(id).type : eNPCType.NT_MAX);
	}	

    /**
     * Reads the file line by line as UTF-8, dropping the header line, blank lines and lines
     * starting with '#'. Rows with fewer than four columns leave the id empty and are skipped.
     * Returns true only when the file exists and is read without an IOException, which is
     * otherwise swallowed and yields false.
     */
    public boolean load_old(String filename) {
        boolean ret = false;
        BufferedReader rdr = null;
        try {
            FileHandle handle = ResourceUtil.createFileHandle(filename);
            if (handle.exists()) {
                // The buffer size is kept at least 1 because an empty file reports length 0.
                rdr = new BufferedReader(handle.reader(Math.max(1, (int)handle.length()), "UTF-8"));
                rdr.readLine(); // skip first line(CSV Column Header)
                while (true) {
                    final String aLine = rdr.readLine();
                    if (aLine == null) {
                        break;
                    }
                    if (aLine.length() <= 0) {
                        continue;
                    }
    	            boolean skip = false;
    	            if (aLine.charAt(0) == '#') {
    	                skip = true;
    	            }
                    
    	            if (!skip) {
    	                final String sarr[] = StringUtil.getTokens(aLine, ",");
                        if (sarr.length > 0) {
                            NPCData data = new NPCData();
                            data.set(sarr);
                            if (data.id.length() > 0 && !mIDMap.containsKey(data.id)) {
                                mRecords.add(data);
                                mIDMap.put(data.id, data);
                            }
                        }
                    }
                }
                rdr.close();
                ret = true;
            }
        } catch (IOException e) {
        } finally {
            StreamUtils.closeQuietly(rdr);
        }
        return ret;
    }
	
	@Override
	public boolean processLine(String aLine) {
		String sarr[] = StringUtil.getTokens(aLine, ",");
		if (sarr.length >= 5) {
			NPCData data = new NPCData();
			data.set(sarr);
			if (!data.id.isEmpty() && !mIDMap.containsKey(data.id)) {
				mRecords.add(data);
				mIDMap.put(data.id, data);
			}
		}
		return true;
	}
	
	public enum eNPCType {
	    NT_USER,
	    NT_NPC,
	    NT_MAX
	};
}
