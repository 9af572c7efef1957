/*
 * Caches SpriteTexture objects by code, each with a biscuitRef countdown. getSpriteTexture loads
 * on a miss, resets the count to 360 and refreshes the page textures in CacheTexture through hit,
 * so CacheTexture.instance must exist first. every100ms counts entries down. manage evicts entries
 * that reached zero once the cache is at its size limit. Keys starting with b, u, f or p are
 * skipped by both, so they stay resident; clearExceptMe and updateRef set counts directly.
 */
package com.prinolor.biscuit;

import com.prinolor.util.SpriteTexture;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;

public class CacheSpriteTexture {
	public static CacheSpriteTexture instance = null;
	
	private ArrayMap<String, SpriteTexture> mSpriteTextures = new ArrayMap<String, SpriteTexture>();
	
	public int mLimit = 50;
	
	public CacheSpriteTexture() {
		instance = this;
	}
	
	public void dispose() {
		for ( SpriteTexture each : mSpriteTextures.values() ) {
			each.dispose();
		}
	}
	
	public SpriteTexture getSpriteTexture_rem(String code, String fname) {
		return getSpriteTexture(code, fname, Gdx.app.getType());
	}
	
	public SpriteTexture getSpriteTextureDesktop(String fname) {
		return getSpriteTexture(fname, fname, Application.ApplicationType.Desktop);
	}
	
	/**
	 * The cache is looked up by code, not by path, so two codes naming the same file are loaded
	 * and held separately.
	 */
	public SpriteTexture getSpriteTexture(String code, String fname, Application.ApplicationType appType ) {
		SpriteTexture texture = null;
		
		// Backslashes become forward slashes before loading.
		String s = fname.replace('\\', '/');
		
		SpriteTexture spritetex = mSpriteTextures.get(code);
		if ( spritetex == null ) {
			spritetex = new SpriteTexture();
			if ( !spritetex.loadFromCST2(s, appType) ) {
				return texture ;	// return null
			}
			mSpriteTextures.put(code, spritetex);
		}
		
		// Each successful lookup refreshes the countdown: with every100ms(10) an untouched entry
		// reaches zero after 36 calls.
		spritetex.biscuitRef = 360;
		
		for ( int i=0; i<spritetex.textureArray.size; i++ ) {
			// Page files follow resourcePath + "textures/" + resourceName + index + ".png", so
			// page 0 of "x" is ".../textures/x0.png", the same key shape CacheTexture uses.
			String fullpath = spritetex.resourcePath+"textures/"+spritetex.resourceName+i+".png";
			fullpath = fullpath.replace('\\', '/');
			CacheTexture.instance.hit(fullpath);
		}
		
		// An empty page list returns null but leaves the entry cached. A null first page or a
		// negative GL handle returns null and drops the entry, so the next call reloads it.
		if (spritetex.textureArray.size < 1) {
			System.out.println(String.format("spritetex.textureArray.size < 1 code:%s", code));
		} else {
			Texture tx = spritetex.textureArray.get(0);
			if ( tx == null  ) {
				System.out.println(String.format("spritetex.textureArray.size>=1 & tx==null code:%s", code));
				mSpriteTextures.removeKey(code);
			} else {
				if ( tx.getTextureObjectHandle() < 0 ) {
					System.out.println(String.format("spritetex.textureArray.size>=1 & tx!=null & tx.handel<0 code:%s", code));
					mSpriteTextures.removeKey(code);
				} else {
					texture = spritetex;
				}
			}
		}
		return texture;
	}
	
	public void releaseSpriteTexture(String code) {
		SpriteTexture spritetex = mSpriteTextures.get(code);
		if ( spritetex != null ) {
			spritetex.releaseCount();
			// removeValue with identity false compares by equals, then the sprite texture is
			// disposed.
			mSpriteTextures.removeValue(spritetex, false);
			spritetex.dispose();
		}
	}
	
	/**
	 * 지워도 되는지....
	 */
	boolean allowRelease(String code) {
		// Codes whose first letter is b, u, f or p report false, which keeps them out of countdown
		// and eviction.
		switch ( code.charAt(0) ) {
		case 'b':
		case 'u':
		case 'f':
		case 'p':
			return false ;
		}
		return true;
	}
	
	/**
	 * The releasable entry with the lowest count below 1000 is chosen, and on a tie the first one
	 * found wins. It is then released by passing its resourceName as the key.
	 */
	public boolean releaseMinRef() {
		String key = null;
		int smallest = 1000;
		for ( SpriteTexture asset : mSpriteTextures.values() ) {
			if (allowRelease(asset.resourceName)) {
				if ( asset.biscuitRef < smallest ) {
					smallest = asset.biscuitRef;
					key = asset.resourceName;
				}
			}
		}
		
		if ( key != null ) {
			System.out.println(String.format("min release ref:%d %s", smallest, key));
			releaseSpriteTexture(key);
			return true;
		}
		return false;
	}
	
	/**
	 * The id is lowercased and every entry with that resourceName gets a count of 10.
	 */
	public void updateRef(String itemid, int value) {
		itemid = itemid.toLowerCase();
		for ( SpriteTexture asset : mSpriteTextures.values() ) {
			if ( asset.resourceName.equals(itemid) ) {
				asset.biscuitRef = 10;
			}
		}
	}
	
	public void every1s() {
	}
	
	public int getSize() {
		return mSpriteTextures.size;
	}
	
	/**
	 * Names in the list, compared lowercased, get a full 360 and all others get 0, so the next
	 * manage call can evict the others if they are releasable.
	 */
	public void clearExceptMe(Array<String> ars) {
		for ( SpriteTexture asset : mSpriteTextures.values() ) {
			boolean bHave = false;
			for ( String aa : ars ) {
				if ( aa.toLowerCase().equals(asset.resourceName) ) {
					bHave = true;
					break;
				}
			}
			
			if ( bHave ) {
				asset.biscuitRef = 360;
			} else {
				asset.biscuitRef = 0;
			}
		}		
	}
	
	/**
	 * Each name here starts with b, f, p or u, so once preloaded these entries are never counted
	 * down or evicted.
	 */
	final String pre[] = {
			"b000", 
			"b001", 
			"f001",
			"f002",
			"f003",
			"f004",
			"f005",
			"p001",
			"u001",
	};
	public void preLoading__()  {
		for ( int i=0; i<pre.length; i++ ) {
			SpriteTexture aspt = new SpriteTexture();
			String fname = "character/"+pre[i]+".spt";
			if ( !mSpriteTextures.containsKey(pre[i]) ) {
				boolean loadsuccess = aspt.loadFromCST2(fname, Gdx.app.getType());
				if ( loadsuccess ) {
					mSpriteTextures.put(pre[i], aspt);
					System.out.println("Preloading "+pre[i]);
				}
			}
		}
	}

	public void resume() {
		
	}
	
	public boolean check(String key) {
		return mSpriteTextures.containsKey(key);
	}
	
	/**
	 * Counts are clamped at zero, e.g. 25 with dec 10 goes 15, 5, 0.
	 */
	public void every100ms(int dec) {
		for ( int i=mSpriteTextures.size-1; i>=0; i-- ) {
			SpriteTexture st = mSpriteTextures.getValueAt(i);
			if ( allowRelease(mSpriteTextures.getKeyAt(i)) ) {
				if ( st.biscuitRef > dec ) {
					st.biscuitRef -= dec;
				} else {
					st.biscuitRef = 0;
				}
			}
		}

	}
	
	/**
	 * Nothing happens below the limit. At or above it, every releasable entry at zero is removed,
	 * which can leave the cache well under the limit. Iterating backwards keeps the remaining
	 * indices valid after removeIndex.
	 */
	public void manage(int limit) {
		if ( mSpriteTextures.size >= limit ) {
			for ( int i=mSpriteTextures.size-1; i>=0; i-- ) {
				String key = mSpriteTextures.getKeyAt(i);
				SpriteTexture st = mSpriteTextures.getValueAt(i);
				if ( allowRelease(key) ) {
					if ( st.biscuitRef < 1 ) {
						st.textureArray.clear();
						st.dispose();
						mSpriteTextures.removeIndex(i);
					}
				}
			}
		}
	}
	
}
