/*
 * Caches GPU textures by file path, each wrapped in a TextureTimer with a life countdown.
 * getBiscuitTexture returns a cached texture and resets its life, or loads one through
 * TextureFile, sets filter and wrap, and stores it. every100ms lowers the life of releasable paths
 * and manage disposes those at zero once the cache reaches a size limit. hit, called from
 * CacheSpriteTexture, renews a path to 360. resume rebuilds every texture from its file.
 */
package com.prinolor.biscuit;

import com.prinolor.common.Output;
import com.prinolor.v2.TextureFile;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;

import java.io.DataInputStream;

public class CacheTexture {
	
	public static CacheTexture instance = null;
	
	private ArrayMap<String, TextureTimer> mTextures = new ArrayMap<String, TextureTimer>();
	
	public CacheTexture() {
		instance = this;
	}
	
	public void dispose() {
		for ( int i=0; i<mTextures.size; i++ ) {
			TextureTimer tt = mTextures.getValueAt(i);
			tt.texture.dispose();
		}
		mTextures.clear();
	}
	
	/**
	 * Returns null on a miss. On a hit, newlife overwrites the remaining life whether it is larger
	 * or smaller.
	 */
	public Texture getPreparedTexture(String fullpath, int newlife) {
		Texture texture = null;
		if ( mTextures.containsKey(fullpath) ) {
			TextureTimer tt = mTextures.get(fullpath);
			if ( tt == null ) {
				System.out.println("getTexture:ERROR "+fullpath);
			} else {
				tt.life = newlife;
				texture = tt.texture;
			}
		}
		
		return texture;
	}
	
	public Texture getBiscuitTexture(String fullpath, Application.ApplicationType apptype, int newlife, boolean bFilter) {
		
		Texture ttx = getPreparedTexture(fullpath,newlife);		// check
		if ( ttx == null ) {							// not prepare
			// Every entry created here is marked not-zip, so resume reloads it by building a fresh
			// Texture from the file.
			boolean biz = false;
			Texture newtexture = TextureFile.getTexture(fullpath);
			if ( newtexture == null ) {
				Output.print("CacheTexture.getBiscuitTexture", "file_not_exists : "+fullpath);
			} else {
				// bFilter selects Linear smoothing, otherwise Nearest keeps pixels sharp.
				if ( bFilter )
					newtexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
				else
					newtexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
				newtexture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge) ;
				TextureTimer tt = new TextureTimer(newtexture, newlife, biz );
				mTextures.put(fullpath, tt);
				ttx = newtexture;
			}
		}
		
		return ttx ;
	}
	
	/**
	 * Matches by object identity and removes only the first matching entry. The texture itself is
	 * not disposed here.
	 */
	public void releaseATexture(Texture t) {
		for ( TextureTimer each : mTextures.values() ) {
			
			if ( t == each.texture ) {
				mTextures.removeValue(each, true);
				break;
			}
		}
	}
	
	/**
	 * Names are checked from the end of the list. Ones already cached are removed from the
	 * caller's list, and the first missing one starts a load and returns false. For [a, b] with
	 * only b cached, b is dropped and a is loaded (false); the next call drops a and returns true.
	 */
	public boolean checks(Array<String> astrs, int newlife) {
		
		for ( int i=astrs.size-1; i>=0; i-- ) {
			String fullpath = "character/textures/"+astrs.get(i).toLowerCase()+"0.png";
			if ( mTextures.containsKey(fullpath) == false ) {
				getBiscuitTexture(fullpath, Gdx.app.getType(), newlife, false);
				return false;
			} else {
				astrs.removeIndex(i);
			}
		}
		return true;
	}
	
	public void clearAll() {
		
	}
	
	public void clearExceptMe(Array<String> playerCharGoods) {
		
	}
	
	/**
	 * Paths containing any of these prefixes are exempt from countdown and eviction.
	 */
	boolean allowRelease(String path) {
		
		if ( path.contains("character/textures/b") ) {
			return false ;
		}
		
		if ( path.contains("character/textures/p") ) {
			return false ;
		}
		
		if ( path.contains("character/textures/u") ) {
			return false ;
		}
		
		if ( path.contains("ui/textures/icon") ) {
			return false ;
		}
		
		if ( path.contains("ui/textures/sogon") ) {
			return false ;
		}
		
		return true;
	}
	
	public void every100ms(int dec) {
		for ( int i=mTextures.size-1; i>=0; i--  ) {
			TextureTimer tt = mTextures.getValueAt(i);
			if ( allowRelease(mTextures.getKeyAt(i)) ) {
				if ( tt.life > dec ) {
					tt.life -= dec;
				} else {
					tt.life = 0;
				}
			}
		}
	}
	
	/**
	 * Runs one extra countdown step of 10.
	 */
	public void fastExpire_()  {
		every100ms(10);
	}

	/**
	 * Nothing happens below the limit. At or above it, every releasable zero-life entry is
	 * removed, and backward iteration keeps indices valid after each removeIndex.
	 */
	public void manage(int limit) {
		if ( mTextures.size >= limit ) {
			for ( int i=mTextures.size-1; i>=0; i-- ) {
				String key = mTextures.getKeyAt(i);
				TextureTimer tt = mTextures.getValueAt(i);
				if ( allowRelease(key) ) {
					// The texture is disposed and its reference dropped.
					if ( tt.life < 1 ) {
						System.out.println("CacheTexture.manage() "+key);
						tt.texture.dispose();
						tt.texture = null;
						mTextures.removeIndex(i);
					}
				}
			}
		}
	}

	/**
	 * Zip-marked entries are decoded from the file's bytes into an RGBA8888 pixmap and reloaded
	 * into the same Texture object. Other entries get a new Texture with the old filter and wrap
	 * copied, which replaces the cached reference, so objects fetched earlier still point at the
	 * previous Texture.
	 */
	public void resume() {
		for ( String fpath : mTextures.keys() ) {
			TextureTimer tt = mTextures.get(fpath);
			FileHandle fh = Gdx.files.internal(fpath);
			if ( tt.iszip ) {
				Gdx2DPixmap pm = Gdx2DPixmap.newPixmap
						(new DataInputStream(fh.read(Math.max(1, (int) fh.length()))), Gdx2DPixmap.GDX2D_FORMAT_RGBA8888);
				PixmapTextureData td = new PixmapTextureData(new Pixmap(pm), Pixmap.Format.RGBA8888, false, false);
				try {
					tt.texture.load(td);
				} catch ( NullPointerException npe ) {
					npe.printStackTrace();
				}
				
			} else {
				Texture atexture = new Texture(fh);
				atexture.setFilter(tt.texture.getMinFilter(), tt.texture.getMagFilter());
				atexture.setWrap(tt.texture.getUWrap(), tt.texture.getVWrap());
				tt.texture = atexture; 
			}
		}
		
	}

	/**
	 * Removes and disposes the cached first-page texture of each releasable name and returns how
	 * many were removed.
	 */
	public int cout(Array<String> astrs) {
		int n = 0;
		for ( int i=astrs.size-1; i>=0; i-- ) {
			String key = astrs.get(i).toLowerCase();
			String fullpath = "character/textures/"+key+"0.png";
			if ( allowRelease(fullpath) ) {
				TextureTimer tt = mTextures.removeKey(fullpath);
				if ( tt != null ) {
					tt.life = 0;
					tt.texture.dispose();
					n++;
				}
			}
		}
		return n;
	}
	
	public void clear1(String astr) {
		
	}	

	/**
	 * Renews an existing entry's life to 360 and ignores paths that are not cached.
	 */
	public void hit(String fname) {
		TextureTimer tt = mTextures.get(fname);
		if ( tt != null ) {
			tt.life = 360;
		}
	}
	
	class TextureTimer {
		public Texture 	texture = null;
		/**
		 * Stored as long although callers pass int lifetimes.
		 */
		public long		life = 0;
		public boolean	iszip = false;

		public TextureTimer(Texture nt, int nlife, boolean biz) {
			texture = nt;
			life = nlife;
			iszip = biz;
		}
	}
}
