/*
 * Caches sprite sheets and their PNG texture pages by code, parsing a binary sprite description
 * the first time a code is requested. getSprite and getSprite_obb read the description and put
 * each texture page that is not yet cached into a queue. Each sprite request first runs idle(),
 * which loads at most one queued texture per 10 ms. Every 100 ms idle() also counts down each
 * sprite's biscuitRef and releases sprites, with their textures, that reach zero. A later request
 * for a cached sprite resets its countdown and fills in texture slots that have loaded since;
 * paths that failed are kept in erroredResource and not read again.
 */
package com.prinolor.queue;

import com.prinolor.UserPref;
import com.prinolor.android.BiscuitZipFile;
import com.prinolor.android.Sogon;
import com.prinolor.biscuit.BiscuitFile;
import com.prinolor.common.ColorPoint;
import com.prinolor.common.Output;
import com.prinolor.util.ResourceUtil;
import com.prinolor.util.SpriteGroupInfo;
import com.prinolor.util.SpriteInfo;
import com.prinolor.util.SpriteTexture;
import com.prinolor.v2.TextureFile;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class SpriteManager {
	/**
	 * Set by the constructor and cleared by dispose(); other classes reach the manager through
	 * this field.
	 */
	public static SpriteManager instance = null;
	
	/**
	 * Keyed by the code passed in, not by file path, so getObjectSprite("x") and
	 * getCharSprite("x") share one entry and return whichever sheet was loaded first.
	 */
	private ArrayMap<String, SpriteTexture> mapSprites = new ArrayMap<String, SpriteTexture>();
	/**
	 * Keyed by full texture path, so sprites naming the same page share one Texture.
	 */
	private ArrayMap<String, Texture> mapTexture = new ArrayMap<String, Texture>();
	/**
	 * Pending texture paths in insertion order, each mapped to the code that first asked for it;
	 * addQueue keeps every path at most once.
	 */
	private ArrayMap<String,String> queTextures = new ArrayMap<String,String>();	
	/**
	 * Only presence matters; this class never removes entries, so a path listed here makes later
	 * requests return null without touching the file.
	 */
	private ArrayMap<String,Integer> erroredResource = new ArrayMap<String,Integer>();
	
	/**
	 * Time of the last idle() pass that ran, used to keep passes at least 10 ms apart.
	 */
	private long lasttime = 0;
	/**
	 * Time of the last countdown sweep, used to keep sweeps at least 100 ms apart.
	 */
	private long lasttime10 = 0;
	
	public SpriteManager() {
		instance = this;
	}
	
	/**
	 * Sprites are disposed first and then every cached texture, and the static instance is cleared
	 * so nothing reaches a disposed manager.
	 */
	public void dispose() {
		for (int i=mapSprites.size-1;i>=0;i--) {
			SpriteTexture st = mapSprites.getValueAt(i);
			st.destroyTextures();
			st.dispose();
		}
		mapSprites.clear();
		for (int i=mapTexture.size-1;i>=0;i--) {
			mapTexture.getValueAt(i).dispose();
		}
		mapTexture.clear();
		instance = null;
	}

	public Texture checkTexture(String fullpath) {
		return mapTexture.get(fullpath);
	}
	
	/**
	 * Disposes and uncaches one texture; a path that is not cached is ignored.
	 */
	private void releaseTexture(String texturepath) {
		Texture tt = mapTexture.get(texturepath);
		if (tt!=null) {
			tt.dispose();
			mapTexture.removeKey(texturepath);
		}
	}
	
	/**
	 * Loads a texture through TextureFile and caches it under its path. It returns null on failure
	 * and records nothing, so the same path can be requested again later.
	 */
	public Texture getTexture(String fullpath) {
		Texture newtexture = null;

		newtexture = TextureFile.getTexture(fullpath);
		if (newtexture==null) {
			Output.print("SpriteManger.getTexture", "get_texture_failed : "+fullpath);
			newtexture = null;
		}else{
			// Nearest sampling keeps texels from blending with their neighbours, and clamping
			// stops edge texels from wrapping to the opposite side.
			newtexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
			newtexture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
			mapTexture.put(fullpath, newtexture);
		}
		return newtexture;
	}
	
	public Texture getTexture_obb(String fullpath) {
		Texture newtexture = null;

		String simpleFileName = BiscuitFile.getFileName(fullpath);
		if (Sogon.isAndroid()) {
			// extract zip
			String cacheFile = "caches/" + simpleFileName;
			FileHandle fhNewFile = Gdx.files.local(cacheFile);

			if (fhNewFile.exists()) {
				// An existing zero-length cache file counts as a failure and is not extracted
				// again.
				if (fhNewFile.file().length()<1) {
					return null;
				}
			}else{
				boolean r = BiscuitZipFile.extract(fullpath, fhNewFile);
				if (r==false) {
					Output.print("SpriteManger.getTexture", "BiscuitZipFile.extract_error "+fullpath);
					return null;
				}
			}
			try {
				newtexture = new Texture(fhNewFile, false);
			}catch (GdxRuntimeException e) {
				Output.print("SpriteManger.getTexture", "newTexture_error "+fullpath);
				return null;
			}
		} else {
			FileHandle h = Gdx.files.internal(fullpath);
			if (h.exists()==false)
			{
				Output.print("SpriteManger.getTexture", "file_not_found "+fullpath);
				return null;
			}
			newtexture = new Texture(h, false);
		}

		newtexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
		newtexture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
		mapTexture.put(fullpath, newtexture);
		
		return newtexture;
	}
	
	
	/**
	 * Builds the path from the lowercased code but caches under the code as given, so "Tree" reads
	 * objects/tree.spt and is stored under "Tree".
	 */
	public SpriteTexture getObjectSprite(String code) {
		String fullpath = "objects/"+code.toLowerCase()+".spt";
		return getSprite(code, fullpath);
	}
	
	public SpriteTexture getCharSprite(String code) {
		String fullpath = "character/"+code.toLowerCase()+".spt";
		return getSprite(code, fullpath);
	}
	
	/**
	 * Parses the same format as getSprite. On Android it reads an extracted copy under caches/,
	 * extracting it from the archive only when no copy exists yet.
	 */
	public SpriteTexture getSprite_obb(String code, String fullpath) {
		idle();

		SpriteTexture st = null;
		String simpleFileName = BiscuitFile.getFileName(fullpath);
		String resourcePath = BiscuitFile.getPath(fullpath);
		String resourceName = BiscuitFile.getShortName(fullpath);

		st = mapSprites.get(code);
		if (st!=null) { 
			// Any request restarts the countdown that idle() uses to release unused sprites.
			st.biscuitRef = 360;
			for (int i=0;i<st.textureArray.size;i++) {
				if (st.textureArray.get(i)==null) {
					String texturepath = resourcePath+"textures/"+resourceName+i+".png";
					Texture tt = null; 

					// At UHIGH quality a missing page is loaded right away; at other qualities a
					// page is taken only once the queue has loaded it.
					if (UserPref.instance.quality==UserPref.eGRAPHICQUALITY.UHIGH) {
						tt = checkTexture(texturepath);
						if (tt==null) tt = getTexture(texturepath);
					}else{
						tt = checkTexture(texturepath);
					}
					
					if (tt!=null) st.textureArray.set(i, tt);
				}
			}
			return st;// 이미 로딩되어 있고, 추가 로딩할 필요가 없다.
		}
		
		
		DataInputStream in = null;
		
		int newFilesize = 0;

		if (Sogon.isAndroid()) {
			// extract zip
			String cacheFile = "caches/" + simpleFileName;
			FileHandle fhNewFile = Gdx.files.local(cacheFile);

			if (fhNewFile.exists()==false) {
				// The errored check runs only when no extracted copy exists, so an existing cache
				// file is always parsed.
				Integer errored = erroredResource.get(fullpath);
				if (errored!=null) return null;
				
				boolean r = BiscuitZipFile.extract(fullpath, fhNewFile);
				if (r==false) {Output.print("SpriteManger.getCharSprite", "BiscuitZipFile.extract_fail : "+fullpath); erroredResource.put(fullpath, 1); return null;}
			}
			if (fhNewFile.exists()==false) {Output.print("SpriteManger.getCharSprite", "zip_file_extraction_fail : "+fullpath); return null;}
			newFilesize = (int) fhNewFile.length();
			if (newFilesize<=0) {Output.print("SpriteManger.getCharSprite", "newFilesize < 0 : "+fullpath); return null;}
			
			BufferedInputStream bis = null;

			// Buffer sized to the whole file, which is known to be at least one byte here.
			bis = fhNewFile.read(newFilesize);
			in = new DataInputStream(bis);
		}else{
			Integer errored = erroredResource.get(fullpath);
			if (errored!=null) return null;
			
			FileHandle h = ResourceUtil.createFileHandle(fullpath, false);
			if (h.exists()==false) {Output.print("SpriteManger.getCharSprite", "file_not_found : "+fullpath);erroredResource.put(fullpath, 1); return null;}
			in = new DataInputStream( h.read(Math.max(1, (int) h.length())) );
		} 

		SpriteTexture stRef = new SpriteTexture();
		stRef.setResource(resourcePath, resourceName);

		try {
			// The two leading ints are read and discarded.
			in.readInt();
			in.readInt();
			short texturecount = in.readShort();
			int i       = 0;
			int j       = 0;

			// A slot is added for every page even when its texture is null, so textureArray index
			// i always matches page i, whose path ends in textures/<name>i.png, e.g.
			// textures/hero2.png for page 2.
			for (i=0;i<texturecount;i++) {
				String texturepath = resourcePath+"textures/"+resourceName+i+".png";

				Texture t = checkTexture(texturepath);
				if (t==null) {
					addQueue(texturepath, code);
					
				}
				
				stRef.textureArray.add(t);
			}

			short spritecount = in.readShort();
			for (i=0;i<spritecount;i++) {
				SpriteInfo info = new SpriteInfo();
				info.id = in.readInt();

				// A short length followed by that many UTF-8 bytes; a negative length throws
				// NegativeArraySizeException, which is caught below.
				short keylen = in.readShort();
				byte[] keybytes = new byte[keylen];
				in.read(keybytes, 0, keylen);
				info.key = new String(keybytes, "UTF-8");
				info.key = info.key.toUpperCase();

				info.texturepos = in.readShort();
				info.x = in.readShort();
				info.y = in.readShort();
				info.w = in.readShort();
				info.h = in.readShort();

				info.px = in.readShort();
				info.py = in.readShort();
				info.ox = in.readShort();
				info.oy = in.readShort();

				// The four np values are present in the stream only when npuse is true, so the
				// flag must be read before them.
				info.npuse = in.readBoolean();
				if (info.npuse) {
					info.npleft   = in.readShort();
					info.npright  = in.readShort();
					info.nptop    = in.readShort();
					info.npbottom = in.readShort();
				}

				// The count is a signed byte, so it is at most 127 points, each an int followed by
				// two shorts.
				short pointscount = in.readByte();
				for (j=0;j<pointscount;j++) {
					info.colorPoints.add(new ColorPoint(in.readInt(), in.readShort(), in.readShort()));
				}
				stRef.putSprite(info);
			}

			short groupcount = in.readShort();
			for (i=0;i<groupcount;i++) {
				SpriteGroupInfo group = new SpriteGroupInfo();

				group.id = in.readInt();

				short keylen = in.readShort();
				byte[] keybytes = new byte[keylen];
				in.read(keybytes, 0, keylen);
				group.key = new String(keybytes, "UTF-8");
				group.key = group.key.toUpperCase();
				group.xcount = in.readShort();
				group.ycount = in.readShort();
				group.width = in.readShort();
				group.height = in.readShort();

				// A group lists xcount*ycount sprite ids, e.g. 3 by 2 reads six ints.
				for (j=0;j<group.xcount*group.ycount;j++) {
					group.spriteArray.add(in.readInt());
				}
				stRef.putGroup(group);
			}

			in.close();
		} catch (IOException e) {
			// A partly built sprite is disposed and nothing is cached or marked errored, so the
			// next request parses the file again.
			Output.print("SpriteManger.getCharSprite", "ioException "+fullpath);
			stRef.dispose();
			return null;
		} catch (NegativeArraySizeException e) {
			Output.print("SpriteManger.getCharSprite", "NegativeArraySizeException "+fullpath);
			stRef.dispose();
			return null;
		} finally {
			StreamUtils.closeQuietly(in);
		}
		// idle() decrements this once per 100 ms sweep, so a sprite not requested for 360 sweeps
		// (about 36 s) is released.
		stRef.biscuitRef = 360;
		mapSprites.put(code, stRef);
		return stRef;
	}
	
	/**
	 * Reads the description through ResourceUtil on every platform, with the same parsing as
	 * getSprite_obb.
	 */
	public SpriteTexture getSprite(String code, String fullpath) {
		//UHIGH  : 실시간 텍스처 처리
		//!UHIGH : 선처리
		
		idle();

		SpriteTexture st = null;
		String resourcePath = BiscuitFile.getPath(fullpath);
		String resourceName = BiscuitFile.getShortName(fullpath);

		st = mapSprites.get(code);
		if (st!=null) { 
			st.biscuitRef = 360;
			for (int i=0;i<st.textureArray.size;i++) {
				if (st.textureArray.get(i)==null) {
					String texturepath = resourcePath+"textures/"+resourceName+i+".png";
					Texture tt = null; 
					

					if (UserPref.instance.quality==UserPref.eGRAPHICQUALITY.UHIGH) {
						tt = checkTexture(texturepath);
						if (tt==null) tt = getTexture(texturepath);
					}else{
						tt = checkTexture(texturepath);
					}
					
					
					if (tt!=null) st.textureArray.set(i, tt);
				}
			}
			return st;// 이미 로딩되어 있고, 추가 로딩할 필요가 없다.
		}
		
		Integer errored = erroredResource.get(fullpath);
		if (errored!=null) return null;
		
		FileHandle h = ResourceUtil.createFileHandle(fullpath, false);
		if (h.exists()==false) {Output.print("SpriteManger.getCharSprite", "file_not_found : "+fullpath); erroredResource.put(fullpath, 1); return null;}

		// Math.max keeps the buffer size positive; an empty file then fails at the first readInt
		// with an EOFException and returns null.
		DataInputStream in = new DataInputStream( h.read(Math.max(1, (int) h.length())) );
		SpriteTexture stRef = new SpriteTexture();
		stRef.setResource(resourcePath, resourceName);

		try {
			in.readInt();
			in.readInt();
			short texturecount = in.readShort();
			int i       = 0;
			int j       = 0;

			for (i=0;i<texturecount;i++) {
				String texturepath = resourcePath+"textures/"+resourceName+i+".png";
				Texture t = checkTexture(texturepath);
				if (t==null) {
					addQueue(texturepath, code);
				}
				
				stRef.textureArray.add(t);
			}

			short spritecount = in.readShort();
			for (i=0;i<spritecount;i++) {
				SpriteInfo info = new SpriteInfo();
				info.id = in.readInt();

				short keylen = in.readShort();
				byte[] keybytes = new byte[keylen];
				in.read(keybytes, 0, keylen);
				info.key = new String(keybytes, "UTF-8");
				info.key = info.key.toUpperCase();

				info.texturepos = in.readShort();
				info.x = in.readShort();
				info.y = in.readShort();
				info.w = in.readShort();
				info.h = in.readShort();

				info.px = in.readShort();
				info.py = in.readShort();
				info.ox = in.readShort();
				info.oy = in.readShort();

				info.npuse = in.readBoolean();
				if (info.npuse) {
					info.npleft   = in.readShort();
					info.npright  = in.readShort();
					info.nptop    = in.readShort();
					info.npbottom = in.readShort();
				}

				short pointscount = in.readByte();
				for (j=0;j<pointscount;j++) {
					info.colorPoints.add(new ColorPoint(in.readInt(), in.readShort(), in.readShort()));
				}
				stRef.putSprite(info);
			}

			short groupcount = in.readShort();
			for (i=0;i<groupcount;i++) {
				SpriteGroupInfo group = new SpriteGroupInfo();

				group.id = in.readInt();

				short keylen = in.readShort();
				byte[] keybytes = new byte[keylen];
				in.read(keybytes, 0, keylen);
				group.key = new String(keybytes, "UTF-8");
				group.key = group.key.toUpperCase();
				group.xcount = in.readShort();
				group.ycount = in.readShort();
				group.width = in.readShort();
				group.height = in.readShort();

				for (j=0;j<group.xcount*group.ycount;j++) {
					group.spriteArray.add(in.readInt());
				}
				stRef.putGroup(group);
			}

			in.close();
		} catch (IOException e) {
			Output.print("SpriteManger.getCharSprite", "ioException "+fullpath);
			stRef.dispose();
			return null;
		} catch (NegativeArraySizeException e) {
			Output.print("SpriteManger.getCharSprite", "NegativeArraySizeException "+fullpath);
			stRef.dispose();
			return null;
		} finally {
			StreamUtils.closeQuietly(in);
		}
		stRef.biscuitRef = 360;
		mapSprites.put(code, stRef);
		return stRef;
	}
	
    /**
     * Runs at most once per 10 ms, loads one queued texture per pass, and sweeps the sprite
     * countdowns at most once per 100 ms.
     */
    public void idle() {
		long cur = System.currentTimeMillis();
    	if ((cur-lasttime)<10) return;
    	lasttime = cur;
    	
    	if (queTextures.size>0) {
    		String fullpath = queTextures.getKeyAt(0); 
    		// Skips paths already loaded, e.g. by the UHIGH branch. The entry is removed even when
    		// loading fails, so a failed page leaves the queue.
    		if (checkTexture(fullpath)==null) getTexture(fullpath);
    		queTextures.removeIndex(0);
    	}
    	
		if (cur-lasttime10>=100) {
	    	lasttime10 = cur;
	    	// Walks backwards so removeIndex does not shift an unvisited entry into the current
	    	// index.
	    	for (int i=mapSprites.size-1;i>=0;i--) {
	    		SpriteTexture st = mapSprites.getValueAt(i);
	    		st.biscuitRef--;
	    		
	    		if (st.biscuitRef<1) {
	    			for (int j=0;j<st.textureArray.size;j++) {
	    				// Rebuilds each page path from the sprite's stored resource path and name,
	    				// the same way the sprite was loaded.
	    				String texturepath = st.resourcePath+"textures/"+st.resourceName+j+".png";
	    				releaseTexture(texturepath);
	    			}
	    			st.dispose();
	    			mapSprites.removeIndex(i);
	    		}
	    	}
		}
	}
    
	public int getSizeQueue() {
		return queTextures.size;
	}
    
	public int getSizeSprites() {
		return mapSprites.size;
	}
    
	/**
	 * Returns true only when the path was newly queued.
	 */
	public boolean addQueue(String path, String code) {
    	if (queTextures.containsKey(path)==false) {
    		queTextures.put(path, code);
    		return true;
    	}else{
    		return false;
    	}
    }
    
	public void clearQueues() {
		queTextures.clear();
	}
	
    /**
     * Calls getCharSprite for each code, which loads or refreshes the sprite and runs idle(), so
     * repeated calls keep the queue moving. A code whose sprite is null does not block; the first
     * sprite missing a page returns false.
     */
    public boolean checkSprites(Array<String> currentResource) {
    	boolean allLoaded = true;
    	
    	for (String code: currentResource) {
    		SpriteTexture st = getCharSprite(code.toLowerCase());
    		if (st!=null && st.haveAllTextures()==false) {
    			allLoaded = false; 
    			break;
    		}
    	}
    	
    	return allLoaded;
    }
    
	/**
	 * Releases every cached page of every sprite and empties the sprite map; queued paths stay in
	 * queTextures.
	 */
	public void releaseall_() {
		SpriteTexture st;
		
		for (int i=mapSprites.size-1;i>=0;i--) {
			st = mapSprites.getValueAt(i);
			if (st==null) {
				mapSprites.removeIndex(i);
				continue;
			}
			
			for (int j=0;j<st.textureArray.size;j++) {
				String texturepath = st.resourcePath+"textures/"+st.resourceName+j+".png";
				
				if (mapTexture.containsKey(texturepath)) {
					releaseTexture(texturepath);
				}else{
					Output.print("-> no texture"+texturepath);
				}
				
				st.textureArray.set(j, null);
			}

			st.textureArray.clear();

		}
		mapSprites.clear();
	}
	
}
