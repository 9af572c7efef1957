/*
 * Manages a sprite sheet: sprite records kept in a list and in a map by upper-case key, the atlas
 * textures they point into, and sprite groups laid out as grids of sprite IDs. A sprite either
 * owns a standalone texture drawn from its origin, with texturepos -1, or names an atlas by its
 * index in textureArray; loadData binds that atlas on demand and rebuilds the drawable. Saving
 * repacks the sprites: they are cut out into standalone textures, sorted by size, placed in rows
 * by collectSprites and drawn into power-of-two atlases by makeTexture. The atlases are then
 * written as PNGs next to a binary record file. loadFromCST2 reads the same record layout back and
 * fetches the atlas PNGs through CacheTexture.
 */
package com.prinolor.util;

import com.prinolor.biscuit.CacheTexture;
import com.prinolor.common.ColorPoint;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Holds the sprite records, the groups and the atlas textures, and packs, saves and loads them as
 * one sheet.
 */
public class SpriteTexture extends RefObject implements Disposable {
	
	public String resourcePath="";
	public String resourceName="";
	
	
	/**
	 * Last issued IDs. They are stored in the file and advanced by getNewSpriteID and
	 * getNewGroupID.
	 */
	public int		groupID=0;
	public int		spriteID=0;
	/**
	 * spriteArray and spriteMap hold the same SpriteInfo objects. The map key is the sprite key
	 * upper-cased, and the array keeps insertion order, which is also the order written to the
	 * file.
	 */
	public Array<SpriteInfo> spriteArray=new Array<SpriteInfo>();
	public ArrayMap<String,SpriteInfo> spriteMap=new ArrayMap<String,SpriteInfo>();
	/**
	 * Position in this list is what SpriteInfo.texturepos refers to, so reordering it rebinds
	 * sprites to other atlases.
	 */
	public Array<Texture> textureArray=new Array<Texture>();
	/**
	 * putGroup appends to the list even when the key is already present, while groupMap keeps only
	 * the first group seen for a key.
	 */
	public Array<SpriteGroupInfo> groupArray=new Array<SpriteGroupInfo>();
	public ArrayMap<String,SpriteGroupInfo> groupMap=new ArrayMap<String,SpriteGroupInfo>();
	
	
	public void setResource(String ppath, String pname) {
		// resourcePath is used as a directory prefix and resourceName as a base name without
		// extension; the .spt and atlas PNG paths are built by concatenating the two.
		resourcePath = ppath;
		resourceName = pname;
	}
	
	
	//===========================================================================
	//	로딩함수
	//===========================================================================
	protected void loadData(SpriteInfo pinfo) {
		// A sprite without a texture is bound to its atlas only when texturepos is a valid index.
		// The drawable is cleared so it gets rebuilt against whatever texture is now set.
		if(pinfo.texture==null) {
			if(pinfo.texturepos>=0 && pinfo.texturepos<textureArray.size) {
				pinfo.texture = textureArray.get(pinfo.texturepos);
			}
			pinfo.drawable = null;
		}
		
		// Also rebuilds when a caller has nulled the drawable but left the texture in place, as
		// the build_check path does.
		if(pinfo.drawable==null) {
			pinfo.buildDrawable();
		}
	}
	
	
	public SpriteInfo getSprite(int ppos) {
		SpriteInfo info = null;
		// Out-of-range positions return null without touching any sprite.
		if(ppos>=0 && ppos<spriteArray.size) {
			info = spriteArray.get(ppos);
			loadData(info);
		}
		return info;
	}
	
	
	public SpriteInfo getSpriteID(int pid) {
		SpriteInfo info=null;
		// Linear scan that returns the first sprite with a matching id, or null if none matches.
		Iterator<SpriteInfo> it = spriteArray.iterator();
		while(it.hasNext()) {
			SpriteInfo v = it.next();
			if(v.id==pid) {
				info = v;
				loadData(info);
				break;
			}
		}
		return info;
	}
	
	
	public SpriteGroupInfo getGroup(int ppos) {
		SpriteGroupInfo info = null;
		// Unlike getSprite, no texture or drawable is prepared for a group here.
		if(ppos>=0 && ppos<groupArray.size) {
			info = groupArray.get(ppos);
		}
		return info;		
	}

	
	public SpriteGroupInfo getGroupID(int pid) {
		SpriteGroupInfo info=null;
		Iterator<SpriteGroupInfo> it = groupArray.iterator();
		while(it.hasNext()) {
			SpriteGroupInfo v = it.next();
			if(v.id==pid) {
				info = v;
				break;
			}
		}
		return info;
	}
	
	
	
	/**
	 * Mutable int holder, so that collectSprites can hand back the adjusted atlas width and height
	 * through its parameters as well as returning the count.
	 */
	class IntClass {
		public int value=0;
		public IntClass(int pvalue) { value = pvalue; }
	}
	
	
	//===========================================================================
	//알맞은 크기에 맞춰 스프라이트를 나열한다.
	//패킹된 스프라이트 개수를 리턴한다.=======================================
	protected int collectSprites(int ptpos, IntClass tw, IntClass th, Array<SpriteInfo> psortedsprites) {
		// Row packing over the list in its current order. Each sprite goes right of the previous
		// one, and a new row starts when the row is full or the sprite is at least twice the row's
		// height. It stops at the first sprite that doesn't fit vertically and returns how many
		// leading entries got texturepos, x and y. It removes nothing from the list.
		int				i;
		int				px=0;
		int				py=0;
		int				ph=0;
		int				pcount=0;
		
		for(i=0; i<psortedsprites.size; i++) {
			SpriteInfo		pinfo = psortedsprites.get(i);
			
			// For the first sprite ph is 0, so this test passes and resets to (0,0), which changes
			// nothing. Later, a sprite twice as tall as the current row starts a new row even if
			// width remains.
			if(px+pinfo.w>=tw.value || pinfo.h>=ph*2) {
				px = 0;
				py += ph;
				ph = 0;
			}
			
			// Sprites from here on are left for the next atlas. The caller makes one atlas per
			// call, so the count marks the split.
			if(py+pinfo.h>=th.value) {
				break;
			}
			
			pinfo.texturepos = ptpos;
			pinfo.x = px;
			pinfo.y = py;
			
			px += pinfo.w;
			if(ph<pinfo.h) {
				ph = pinfo.h;
			}
			
			pcount++;
		}
		
		// Only a sheet that stayed on one row shrinks its width to what was used.
		if(py==0) {
			tw.value = px;
		}
		
		// The last row's height is added only if something was placed on it.
		th.value = py;
		if(px>0) {
			th.value += ph;
		}
		
		// Rounds up to a power of two with a minimum of 32. Example: three 100x50 sprites in a
		// 1024 limit use 300x50, which becomes 512x64.
		int nw=32;
		while(tw.value>nw) {
			nw*=2;
		}
		tw.value = nw;

		int nh=32;
		while(th.value>nh) {
			nh*=2;
		}
		th.value = nh;
		
		return pcount;
	}
	
	
	//===========================================================================
	protected Texture makeTexture(int pcount, Array<SpriteInfo> psortedsprites, int pwidth, int pheight, String ptexturepath) {
		int				i;
		// Used by createTextures. Here every sprite owns a standalone texture whose image starts
		// at (0,0), and it is copied into the atlas at the x,y that collectSprites assigned.
		Array<SpriteInfo>	pchangedinfos = new Array<SpriteInfo>();
		
		Pixmap dpm = new Pixmap(pwidth,pheight,Pixmap.Format.RGBA8888);
		// Always takes index 0, because each handled sprite is removed at the end of the pass. The
		// size check stops early if the list holds fewer than pcount sprites.
		for(i=0; i<pcount && psortedsprites.size>0; i++) {
			SpriteInfo pinfo = psortedsprites.get(0);
			if(pinfo.texture!=null) {
				TextureData ptexturedata = pinfo.texture.getTextureData();
				if(ptexturedata.isPrepared()==false) {
					ptexturedata.prepare();
				}
				// consumePixmap gives the pixels. disposePixmap() reports whether the caller owns
				// that pixmap and must free it.
				Pixmap spm=ptexturedata.consumePixmap();
				dpm.drawPixmap(spm, pinfo.x,pinfo.y, 0,0, pinfo.w,pinfo.h);
				if(ptexturedata.disposePixmap()) {
					spm.dispose();
				}
				// The standalone texture is freed because the sprite now lives only in the atlas.
				pinfo.texture.dispose();
			}
			pinfo.texture = null;
			pinfo.drawable = null;
			
			pchangedinfos.add(pinfo);
			psortedsprites.removeValue(pinfo, false);
		}
		
		// The GPU texture is created after all copies, so it contains every sprite placed in this
		// pass.
		Texture newtexture = new Texture(dpm);
		
		//수정한 스프라이트는 텍스처를 고쳐준다.
		for(SpriteInfo v : pchangedinfos) {
			v.texture = newtexture;
			v.buildDrawable();
		}
		
		return newtexture;
	}
	
	
	//===========================================================================
	protected Texture makeTexture(int pcount, Array<SpriteInfo> copysprites, Array<TextureRegion> copyregions,	int pwidth, int pheight, String ptexturepath ) {
		int				i;
		// Used by build_check. copysprites and copyregions are parallel lists, so entry i of each
		// is the same sprite, and each region points into an old atlas.
		Pixmap dpm = new Pixmap(pwidth,pheight,Pixmap.Format.RGBA8888);
		ArrayMap<Texture,Pixmap> pixmaps=new ArrayMap<Texture,Pixmap>();

		// Reads each distinct source texture's pixels once and caches them by Texture, so several
		// regions from one atlas share one pixmap.
		for(i=0; i<pcount; i++) {
			TextureRegion region = copyregions.get(i);
			Pixmap sourcepixmap = pixmaps.get(region.getTexture());
			if(sourcepixmap==null) {
				TextureData ptexturedata = region.getTexture().getTextureData();
				if(ptexturedata.isPrepared()==false) {
					ptexturedata.prepare();
				}
				Pixmap spm=ptexturedata.consumePixmap();
				pixmaps.put(region.getTexture(), spm);
			}
		}
		
		for(i=0; i<pcount; i++) {
			SpriteInfo info = copysprites.get(i);
			TextureRegion region = copyregions.get(i);
			Pixmap sourcepixmap = pixmaps.get(region.getTexture());
			
			dpm.drawPixmap(sourcepixmap, info.x,info.y, region.getRegionX(),region.getRegionY(),region.getRegionWidth(),region.getRegionHeight() );
		}
		
		
		// Releases every cached source pixmap once the copies are done.
		for(i=0; i<pixmaps.size; i++) {
			Texture key = pixmaps.getKeyAt(i);
			Pixmap value = pixmaps.getValueAt(i);
			value.dispose();
			key.getTextureData().disposePixmap();
		}
		pixmaps.clear();
		
		// The atlas image is written as a PNG before the texture is created from the same pixmap.
		FileHandle h = ResourceUtil.createFileHandle(String.format("%sTextures\\%s.png",resourcePath,ptexturepath), false);
		PixmapIO.writePNG(h, dpm);
		
		Texture newtexture = new Texture(dpm);
		
		//수정한 스프라이트는 텍스처를 고쳐준다.
		for(i=0; i<pcount; i++) {
			SpriteInfo info = copysprites.get(0);
			TextureRegion region = copyregions.get(0);
			info.w = region.getRegionWidth();
			info.h = region.getRegionHeight();
			info.texture = newtexture;
			copysprites.removeIndex(0);
			copyregions.removeIndex(0);
		}
		
		return newtexture;
	}
	
	
	//===========================================================================
	public void build_check() {
		// Repacks sprites from regions of their current textures into fresh atlases without first
		// cutting them into standalone textures. It then saves through saveTools. The old textures
		// are kept in copytextures until every region has been copied.
		Array<Texture> copytextures=new Array<Texture>();
		for(int i=0; i<textureArray.size; i++) {
			Texture t=textureArray.get(i);
			copytextures.add(t);
		}
		// Emptied first, so that collectSprites numbers the new atlases from 0 through
		// textureArray.size.
		textureArray.clear();

		Array<SpriteInfo> copysprites=new Array<SpriteInfo>(spriteArray);
		copysprites.sort(new SpriteSizeComparator());
		
		Array<TextureRegion> copyregions = new Array<TextureRegion>();
		Array<SpriteInfo> notexture = new Array<SpriteInfo>();

		// Each sprite with a texture adds exactly one region, which keeps copysprites and
		// copyregions the same length after notexture is removed.
		for(SpriteInfo info : copysprites) {
			if(info.texture==null) {
				loadData(info);
			}
			if(info.texture!=null) {
				copyregions.add(new TextureRegion(info.texture, info.x,info.y, info.w,info.h));
			} else {
				// Sprites without a texture are left out of packing but stay in spriteArray, with
				// texturepos -1.
				info.texturepos = -1;
				notexture.add(info);
			}
			info.texture = null;
			info.drawable = null;
		}
		copysprites.removeAll(notexture, true);
		
		int texcount=0;
		// Each pass fills one atlas of at most 1024x1024. A pass that places nothing stops the
		// loop, so an oversized sprite ends the packing.
		while(copysprites.size>0 && copyregions.size>0) {
			String ptexturename = String.format("%s%d",resourceName, texcount);
			IntClass pwidth=new IntClass(1024);
			IntClass pheight=new IntClass(1024);
			
			int spritecount =this.collectSprites(textureArray.size, pwidth,pheight, copysprites);

			if(spritecount>0) {
				Texture t=this.makeTexture(spritecount, copysprites,copyregions, pwidth.value, pheight.value, ptexturename);
				textureArray.add(t);
				++texcount;
			} else {
				break;
			}
		}
		
		// Old textures are disposed only now, because the regions read from them until the last
		// makeTexture call.
		for(Texture t : copytextures) {
			t.dispose();
		}
		
		this.saveTools(true);
	}
	
	
	//===========================================================================
	public void init() {
		// With both names empty, saveTools returns false until setResource is called again.
		resourcePath = "";
		resourceName = "";
		
		dispose();
	}
	
	
	//===========================================================================
	//스프라이트 텍스처에 모든 스프라이트를 정렬하여 붙인다.==================
	//===========================================================================
	public boolean saveTools(boolean pbuild) {
		// Refuses only when both path and name are empty.
		if(resourcePath.length()==0 && resourceName.length()==0)
			return false;
		
		return saveAs_tools(resourcePath+resourceName+".spt", pbuild);
	}
	
	
	//===========================================================================
	public void createTextures() {
		// Expects every sprite to own a standalone texture at (0,0), as
		// destroyTextures_avatartoolonly leaves them. Atlas names run resourceName0, resourceName1
		// and so on.
		textureArray.clear();
		
		Array<SpriteInfo> sortedsprites = new Array<SpriteInfo>();
		sortedsprites.addAll(spriteArray);
		sortedsprites.sort(new SpriteSizeComparator());
		
		int texcount=0;
		while( sortedsprites.size>0 ) {
			String				ptexturename = String.format("%s%d",resourceName, texcount);
			IntClass			pwidth=new IntClass(1024);
			IntClass			pheight=new IntClass(1024);
			int					spritecount;
			
			spritecount = collectSprites(textureArray.size, pwidth,pheight, sortedsprites);
			 
			if(spritecount>0) {
				Texture t=makeTexture(spritecount, sortedsprites, pwidth.value, pheight.value, ptexturename);
				textureArray.add(t);
				++texcount;
			} else {
				break;
			}
		}
	}
	
	
	//===========================================================================
	//텍스처를 저장한후에 제거한다.
	//===========================================================================
	public void destroyTextures_avatartoolonly() {
		// Turns each atlas-bound sprite into one with a standalone texture cut from its atlas at
		// x,y,w,h, with origin (0,0) and texturepos -1. After that, the atlases can be freed and
		// createTextures can repack them.
		for(int i=0; i<spriteArray.size; i++) {
			SpriteInfo		pinfo;
			// getSprite binds the atlas first, so copyTexture reads from the atlas that texturepos
			// names.
			pinfo = getSprite(i);
			if(pinfo.texturepos>=0) {
				pinfo.texture = TextureUtil.copyTexture(pinfo.texture, pinfo.x,pinfo.y,pinfo.w,pinfo.h);
				pinfo.texturepos = -1;
				pinfo.x = 0;
				pinfo.y = 0;
				pinfo.buildDrawable();
			}
		}
		
		// Removes the PNG at the path built from resourcePath and resourceName if it exists, then
		// disposes the atlas.
		for(int i=0; i<textureArray.size; i++) {
			Texture t = textureArray.get(i);
			if(t != null) {
				FileHandle h = new FileHandle(resourcePath+"Textures\\"+ resourceName + ".png");
				if(h.exists()) {h.delete();}
				t.dispose();
			}
		}
		textureArray.clear();
	}

	
	
	public Drawable getDrawable(String pkey) {
		Drawable pdrawable=null;
		// An empty key gives null. An unknown key falls back to the sprite keyed "000", and null
		// is returned if that is also missing.
		if(pkey.isEmpty()==false) {
			SpriteInfo	pinfo = this.getSprite(pkey);
			if(pinfo==null) {
				pinfo = this.getSprite("000");
			}
			if(pinfo!=null) {
				pdrawable = pinfo.drawable;
			}
		}
		return pdrawable;
	}
	
	
	public String getSpriteKey(int ppos) {
		// Returns an empty string for an out-of-range position.
		SpriteInfo info = getSprite(ppos);
		if(info!=null) {
			return info.key;
		} else
		return "";
	}
	
	
	public SpriteInfo getSprite(String pkey) {
		// Upper-casing the lookup makes it case-insensitive, since putSprite stores every entry
		// under its upper-cased key.
		SpriteInfo info = spriteMap.get(pkey.toUpperCase());
		if(info==null) {
			info=null;
		}
		else
		{
			loadData(info);
		}
		return info;
	}
	
	
	public int getInfoSize() { return spriteArray.size; }
	
	
	
	public boolean removeSprite(String pkey) {
		boolean		bl = true;
		// Removes the sprite from both collections, from the list by identity. Returns false when
		// the key is unknown.
		SpriteInfo info = spriteMap.get(pkey.toUpperCase());
		if(info!=null) {
			spriteArray.removeValue(info, true);
			spriteMap.removeKey(pkey.toUpperCase());
		}
		else
			bl = false;
		return bl;
	}
	
	
	public void removeAll() {
		// Same as dispose: clears sprites, groups and the atlas list.
		dispose();
	}
	
	
	public boolean removeSprite(int ppos) {
		boolean bl=false;
		// getSprite also validates the index, so an out-of-range position returns false without
		// changes.
		SpriteInfo info = getSprite(ppos);
		if(info!=null) {
			spriteArray.removeIndex(ppos);
			spriteMap.removeKey(info.key.toUpperCase());
			bl = true;
		}
		return bl;
	}

	
	public SpriteInfo putSprite(SpriteInfo psprite) {
		// A new key is appended to both collections. For a known key, the geometry, nine-patch
		// values and texture are copied into the existing record, and that record is returned. Its
		// id, key and colorPoints are kept, and it is marked as owning a standalone texture
		// (texturepos -1).
		if(psprite==null)
			return null;
		
		if(spriteMap.containsKey(psprite.key.toUpperCase())==false) {
			spriteArray.add(psprite);
			spriteMap.put(psprite.key.toUpperCase(), psprite);
		}
		else
		{
			SpriteInfo	sinfo = spriteMap.get(psprite.key.toUpperCase());
			sinfo.x = psprite.x;
			sinfo.y = psprite.y;
			sinfo.w = psprite.w;
			sinfo.h = psprite.h;
			sinfo.px = psprite.px;
			sinfo.py = psprite.py;
			sinfo.ox = psprite.ox;
			sinfo.oy = psprite.oy;
			sinfo.npuse = psprite.npuse;
			sinfo.npleft = psprite.npleft;
			sinfo.npright = psprite.npright;
			sinfo.nptop = psprite.nptop;
			sinfo.npbottom = psprite.npbottom;
			sinfo.texture = psprite.texture;
			// Clearing the drawable makes loadData rebuild it from the new texture.
			sinfo.drawable = null;
			sinfo.texturepos = -1;
			
			psprite = sinfo;
		}
		
		return psprite;
	}
	
	
	public SpriteGroupInfo putGroup(SpriteGroupInfo pgroup) {
		// Null is passed through unchanged. When a key is duplicated, the list holds both groups
		// and the map points to the first.
		if(pgroup!=null) {
			groupArray.add(pgroup);
			if(groupMap.containsKey(pgroup.key)==false) {
				groupMap.put(pgroup.key, pgroup);
			}
		}
		return pgroup;
	}
	
	
	//===========================================================================
	@Override
	public void dispose() {
		// Group textures are disposed because getDrawable(SpriteGroupInfo) creates them. The atlas
		// list is only emptied here.
		textureArray.clear();
				
		for(int i=0; i<groupArray.size; i++) {
			SpriteGroupInfo		pinfo = groupArray.get(i);
			if(pinfo.texture!=null) {
				pinfo.texture.dispose();
				pinfo.texture = null;
				pinfo.drawable = null;
			}
		}
		groupArray.clear();
		groupMap.clear();
		
		spriteArray.clear();
		spriteMap.clear();
	}

	
	
	//===========================================================================
	//==== File IO Part
	//===========================================================================
	
	
	//===========================================================================
	public boolean loadTiles(String fname) {
		// Loads using the running platform's application type.
		return this.loadFromCST2(fname,Gdx.app.getType());
	}
	
	
	//===========================================================================
	public boolean loadFromCST2(String fname, Application.ApplicationType ptype) {
		// Binary layout: spriteID and groupID (int); atlas count (short); sprite count (short) and
		// sprite records; group count (short) and group records. The atlas images are not in the
		// stream; they are loaded as separate PNGs by index. A missing file falls through to
		// return true with nothing loaded.
		DataInputStream in=null;
		try {
			FileHandle h=ResourceUtil.createFileHandle(fname, false);
			if(h.exists()) {
				// On Android the path is split at the last '/', and the name drops everything from
				// the last '.'. Without a slash, the resource names stay unchanged.
				if(ptype==Application.ApplicationType.Android) {
					int slashpos=fname.lastIndexOf("/");
					int pointpos=fname.lastIndexOf(".");

					if(slashpos>=0) {
						setResource(fname.substring(0,slashpos+1),
								pointpos>=0 ? fname.substring(slashpos+1,pointpos) : fname.substring(slashpos+1));
					}
				} else {
					setResource(PathUtil.getPath(h.file()), PathUtil.getShortName(h.file()));
				}
				
				// Buffer size is the file length, kept at least 1 so an empty file still gets a
				// valid buffer.
				in=new DataInputStream(h.read(Math.max(1, (int) h.length())));
				
				spriteID=in.readInt();
				groupID=in.readInt();
				
				String		fullpath; 
				short	texturecount = in.readShort();
				for(int i=0; i<texturecount; i++) {
					// Backslashes are turned into forward slashes so the same path works on every
					// platform.
					fullpath = resourcePath+"textures/"+resourceName+""+i+".png";
					fullpath = fullpath.replace('\\', '/');
					boolean	bFilter=false;
					if(resourceName.contains("sogon")) {
						bFilter = true;
					}
					// Constructs a CacheTexture when no instance exists, before asking it for the
					// atlas.
					if(CacheTexture.instance==null) {
						new CacheTexture();
					}
					Texture	t=CacheTexture.instance.getBiscuitTexture(fullpath, ptype,360, bFilter);
					if(t!=null) {
						textureArray.add(t);
					}
					else
					{
						// A failed atlas load is reported and not added to textureArray.
						System.out.println("textureLoadingFail "+fname);
					}
				}
				
				SpriteInfo			info;
				short			keylength, pointlength;
				byte[]				bytes;
				short			spritecount = in.readShort();
				for(int i=0; i<spritecount; i++) {
					info = new SpriteInfo();
					info.id = in.readInt();
					
					// Keys are stored as a short byte length followed by UTF-8 bytes. They are
					// upper-cased to match the spriteMap keying.
					keylength = in.readShort();
					bytes = new byte[keylength];
					in.readFully(bytes, 0, keylength);
					info.key = new String(bytes,"UTF-8");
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
					// The four nine-patch shorts are present only when the flag is true.
					if(info.npuse) {
						info.npleft = in.readShort();
						info.npright = in.readShort();
						info.nptop = in.readShort();
						info.npbottom = in.readShort(); 
					}
					
					// The color point count is a single byte, followed by an int color and two
					// shorts for each point.
					pointlength = (short)in.readByte();
					for(int j=0; j<pointlength; j++) {
						info.colorPoints.add(new ColorPoint(in.readInt(), in.readShort(), in.readShort()));
					}

					// Goes through putSprite, so a key repeated in the file merges into the
					// earlier record.
					this.putSprite(info);
				}
				
				//GroupTextures
				SpriteGroupInfo		group;
				short		groupcount = in.readShort();
				for(int i=0; i<groupcount; i++) {
					group = new SpriteGroupInfo();
					group.id = in.readInt();
					keylength = in.readShort();
					bytes = new byte[keylength];
					in.readFully(bytes, 0, keylength);
					group.key = new String(bytes,"UTF-8");
					group.key = group.key.toUpperCase();
					
					group.xcount = in.readShort();
					group.ycount = in.readShort();
					
					group.width = in.readShort();
					group.height = in.readShort();
					
					// Each group is followed by xcount*ycount sprite IDs in row-major order.
					for(int j=0; j<group.xcount*group.ycount; j++) {
						group.spriteArray.add(in.readInt());
					}
					
					this.putGroup(group);
				}
				
				in.close();
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			StreamUtils.closeQuietly(in);
		}
		
		return true;
	}
	
	
	
	//===========================================================================
	public boolean saveAs_tools(String fname, boolean pbuild) {
		// An empty name gives false. Otherwise ".spt" is appended if missing, and any existing
		// file is deleted first.
		if(fname.length()==0)
			return false;
		
		FileHandle h = ResourceUtil.createFileHandle(!fname.endsWith(".spt") ? fname+".spt" : fname,pbuild);
		if(h.exists()) {
			h.delete();
		}
		setResource(PathUtil.getPath(h.file()), PathUtil.getShortName(h.file()));
		
		
		SpriteInfo info;

		// Cuts every sprite out of the old atlases, repacks them, and writes each new atlas image
		// before the records that refer to it by index.
		destroyTextures_avatartoolonly();
		createTextures();
		for(int i = 0; i < textureArray.size; i++) {
			Texture tex = textureArray.get(i);
			TextureUtil.saveTexture(tex, resourcePath + "textures\\" + resourceName + i);
		}
		
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(h.write(true));
			out.writeInt(spriteID);
			out.writeInt(groupID);
				
			// These counts, and most of the fields below, are stored as 16-bit values, so they
			// only round-trip when they fit in a short.
			out.writeShort(textureArray.size);
			out.writeShort((short)spriteArray.size);
			
			for(int i = 0; i < spriteArray.size; i++) {
				info = spriteArray.get(i);
				out.writeInt(info.id);
				byte[] bytes = info.key.getBytes("UTF-8");
				out.writeShort((short)bytes.length);
				out.write(bytes);
				
				out.writeShort((short)info.texturepos);
				out.writeShort((short)info.x);
				out.writeShort((short)info.y);
				out.writeShort((short)info.w);
				out.writeShort((short)info.h);
				out.writeShort((short)info.px);
				out.writeShort((short)info.py);
				out.writeShort((short)info.ox);
				out.writeShort((short)info.oy);
				out.writeBoolean(info.npuse);
				if(info.npuse) {
					out.writeShort((short)info.npleft);
					out.writeShort((short)info.npright);
					out.writeShort((short)info.nptop);
					out.writeShort((short)info.npbottom);
				}
				
				// The color point count is a single byte. The reader reads it as a signed byte, so
				// the count must stay within that range.
				out.writeByte(info.colorPoints.size);
				for(ColorPoint v : info.colorPoints) {
					out.writeInt(v.color);
					out.writeShort(v.x);
					out.writeShort(v.y);
				}
			}
			
			out.writeShort((short)groupArray.size);
			for(int i = 0; i < groupArray.size; i++) {
				SpriteGroupInfo group = groupArray.get(i);
				out.writeInt(group.id);
				byte[] bytes = group.key.getBytes("UTF-8");
				out.writeShort((short)bytes.length);
				out.write(bytes);
				
				out.writeShort((short)group.xcount);
				out.writeShort((short)group.ycount);
				out.writeShort((short)group.width);
				out.writeShort((short)group.height);
				
				// Always writes a full xcount*ycount grid and pads missing entries with -1,
				// because the reader reads a fixed count.
				for(int j=0; j<group.xcount*group.ycount; j++) {
					if(j<group.spriteArray.size) {
						out.writeInt(group.spriteArray.get(j) );
					}
					else
					{
						out.writeInt(-1);
					}
				}
			}
			
			out.close();
			
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			StreamUtils.closeQuietly(out);
		}
		
		return true;
	}
	
	
	//===========================================================================
	//베이스 이동함수==========================================================
	//===========================================================================
	
	
	//===========================================================================
	public boolean exportSprite(SpriteTexture spt, int ppos) {
		// getSprite binds the atlas first, so addSprite in the target can cut its standalone
		// texture from it. Returns true when the target gave back a record.
		SpriteInfo pinfo = getSprite(ppos);
		if(pinfo!=null) {
			SpriteInfo pnew = spt.addSprite(pinfo);
			return pnew!=null ? true:false;
		}
		return false;
	}
	
	
	//===========================================================================
	public boolean exportSpriteAll(SpriteTexture spt) {
		// Copies every sprite into spt and always returns true.
		for(int i=0; i<spriteArray.size; i++) {
			SpriteInfo		pinfo;
			pinfo = getSprite(i);
			if(pinfo!=null) {
				spt.addSprite(pinfo);
			}
		}
		
		return true;
	}
	
	
	//===========================================================================
	//리소스의 모든 스프라이트를 개별 이미지로 만들어내기==============
	//===========================================================================
	public boolean exportAll(String fpath, int dw, int dh) {
		// Sprites with zero width or height are skipped. Each other sprite is written to fpath as
		// key.png, with dw and dh passed to extractTexture.
		for(SpriteInfo info : spriteArray) {
			if(info.w>0 && info.h>0) {
				loadData(info);
				
				String fname = fpath+"\\"+info.key+".png";
				TextureUtil.extractTexture(info, dw,dh , fname);
			}
		}
		return true;
	}

	
	
	//===========================================================================
	//스프라이트 그룹 조작 함수 ===========================================
	//===========================================================================
	public SpriteGroupInfo addGroup(String pkey, int xcount, int ycount, int pwidth, int pheight) {
		// An existing key returns that group unchanged and ignores the given sizes. The lookup
		// uses the key exactly as given.
		SpriteGroupInfo pinfo;
		if(groupMap.containsKey(pkey)) {
			pinfo = groupMap.get(pkey);
		} else {
			SpriteGroupInfo g = new SpriteGroupInfo();
			g.id = this.getNewGroupID();
			g.key = pkey;
			g.xcount = xcount;
			g.ycount = ycount;
			g.width = pwidth;
			g.height = pheight;
			pinfo = putGroup(g);
		}
		
		return pinfo;
	}
	
	
	//===========================================================================
	public boolean removeGroup(int ppos) {
		boolean bl=false;
		// Invalid positions return false. The map entry is removed by the group's key.
		SpriteGroupInfo pinfo = getGroup(ppos);
		if(pinfo!=null) {
			groupArray.removeIndex(ppos);
			groupMap.removeKey(pinfo.key);
			bl = true;
		}
		return bl;
	}
	
	
	
	//===========================================================================
	//스프라이트 붙여 넣기 함수 ===========================================
	//===========================================================================
	public SpriteInfo addSprite(SpriteInfo ps) {
		// Forwards the texture, geometry and nine-patch fields. Id and colorPoints are not carried
		// over, so the target assigns a new id.
		return addSprite(ps.key,ps.texture,ps.x,ps.y,ps.w,ps.h,ps.px,ps.py,ps.ox,ps.oy,ps.npuse,ps.npleft,ps.npright,ps.nptop,ps.npbottom);
	}
	
	
	public SpriteInfo addSprite(String key, Texture ptex, int x, int y, int w, int h, int px, int py, int ox, int oy) {
		return addSprite(key, ptex, x, y, w, h, px,py, ox, oy, false, 0,0, 0,0);
	}
	
	
	public SpriteInfo addSprite(String key, Texture ptex, int x, int y, int w, int h, int px, int py, int ox, int oy, boolean npuse, int npleft, int npright, int nptop, int npbottom) {
		// Gets the texture's pixels, preparing the data if needed. The pixmap is freed afterwards
		// only if the texture data says the caller owns it.
		TextureData ptexturedata = ptex.getTextureData();
		if(ptexturedata.isPrepared()==false) {
			ptexturedata.prepare();
		}
		Pixmap pm=ptexturedata.consumePixmap();
		SpriteInfo si=addSprite(key, pm, x, y, w, h, px,py, ox, oy, npuse, npleft,npright, nptop,npbottom);
		if(ptexturedata.disposePixmap()) {
			pm.dispose();
		}
		
		return si;
	}
	
	
	public SpriteInfo addSprite(String key, Pixmap ppm, int x, int y, int w, int h, int px, int py, int ox, int oy) {
		return addSprite(key, ppm, x, y, w, h, px,py, ox, oy, false, 0,0, 0,0);
	}
	
	
	public SpriteInfo addSprite(String key, Pixmap ppm, int x, int y, int w, int h, int px, int py, int ox, int oy, boolean npuse, int npleft, int npright, int nptop, int npbottom) {
		// A new id is used up even when the key already exists and putSprite merges into the old
		// record, which keeps its own id.
		SpriteInfo info = new SpriteInfo();
		
		info.id = getNewSpriteID();
		if(key.length()>0) {
			info.key = key;
		} else {
			// An empty key is replaced with the id as text, for example "11".
			info.key = String.valueOf(info.id);
		}
		info.texturepos = -1;
		
		// The sprite gets its own copy of the w by h area at (x,y), so its stored origin becomes
		// (0,0).
		if(ppm!=null && w>0 && h>0) {
			info.texture = TextureUtil.copyTexture(ppm,x,y,w,h);
		}
		
		info.x = 0;
		info.y = 0;
		info.w = w;
		info.h = h;
		
		info.px = px;
		info.py = py;
		info.ox = ox;
		info.oy = oy;
		
		// Only nine-patch sprites get a drawable here. The others get one later through loadData,
		// since their drawable is still null.
		if(npuse) {
			info.npuse = npuse;
			info.npleft = npleft;
			info.npright = npright;
			info.nptop = nptop;
			info.npbottom = npbottom;
			info.buildDrawable();
		}
		return putSprite(info);
	}
	
	
	//===========================================================================
	public int getNewSpriteID() {
		// Skips multiples of 10: from 9 the counter goes to 10 and then 11, and 11 is returned.
		spriteID++;
		if(spriteID%10 == 0) {
			spriteID++;
		}
		
		return spriteID;
	}

	
	public int getNewGroupID() {
		// Group IDs go up in steps of 10: 10, 20, 30 and so on.
		groupID += 10;
		return groupID;
	}
	
	
	public int indexOfSprite(SpriteInfo pspriteinfo) {
		// Searches with equals rather than identity.
		return spriteArray.indexOf(pspriteinfo, false);
	}
	
	
	public int indexOfGroup(SpriteGroupInfo pgroup) {
		return groupArray.indexOf(pgroup, false);
	}
	
	
	//===========================================================================
	public Drawable getDrawable(SpriteGroupInfo group) {
		// Builds the group texture once and caches it with its drawable. Sprites are drawn row by
		// row, with x advancing by each sprite's width and each row's height taken from its first
		// sprite. For example, four 16x16 sprites in a 2x2 grid go to (0,0), (16,0), (0,16) and
		// (16,16). Every ID in the grid must match a sprite.
		if(group==null)
			return null;
		
		if(group.drawable==null && group.texture==null) {
			group.texture = new Texture(group.width,group.height, Pixmap.Format.RGBA8888);

			SpriteInfo	pinfo;
			int npos=0;
			int spriteid=0;
			int dh=0;
			int dx=0;
			int dy=0;
			
			for(int i=0; i<group.ycount; i++) {
				dh=0;
				for(int j=0; j<group.xcount; j++) {
					npos=group.xcount*i+j;
					spriteid = group.spriteArray.get(npos);
					pinfo = getSpriteID(spriteid);
					if(pinfo.texture!=null) {
						TextureUtil.drawTexture(group.texture, dx,dy, pinfo.texture, pinfo.x,pinfo.y, pinfo.w,pinfo.h);
					}
					dx+=pinfo.w;
					if(j==0) {dh=pinfo.h;}
				}
				dx=0;
				dy+=dh;
			}
			
			group.drawable = new TextureRegionDrawable(new TextureRegion(group.texture));
		}
			
		return group.drawable;
	}

	
	public void destroyTextures() {
		// Slots are set to null rather than removed, so sprite texturepos indices keep their
		// meaning and haveAllTextures reports false until the slots are refilled.
		for(int i=0; i<textureArray.size; i++) {
			Texture tex = textureArray.get(i);
			if(tex!=null)
				tex.dispose();
			textureArray.set(i, null);
		}
	}
	
	
	public boolean haveAllTextures() {
		for(int i=0; i<textureArray.size; i++) {
			Texture tex = textureArray.get(i);
			if(tex==null)
				return false;
		}
		return true;
	}
	
	
	class SpriteInfoComparator implements Comparator<SpriteInfo> {
		@Override
		public int compare(SpriteInfo pa, SpriteInfo pb) {
			// Orders sprites by their key strings.
			return pa.key.compareTo(pb.key);
		}
	}
	
	
	class SpriteSizeComparator implements Comparator<SpriteInfo> {
		@Override
		public int compare(SpriteInfo pa, SpriteInfo pb) {
			// Sorts ascending by height, then by width. It returns 1 when pa is taller, or the
			// same height and wider, 0 when both match, and -1 otherwise. For example, 10x20
			// against 30x10 gives 1, so the 30x10 sprite sorts first.
			int		nretu=-1;
			if(pa.h>=pb.h) {
				if(pa.h>pb.h)
					nretu = 1;
				else {
					if(pa.w>=pb.w) {
						if(pa.w>pb.w)
							nretu = 1;
						else
							nretu = 0;
					}
				}
			}
			return nretu;
		}
	}
	
	
	public boolean copyAll(SpriteTexture spt) {
		// Each SpriteInfo object from spt is put into this sheet as the same object rather than a
		// copy. It first gets its texture bound from spt's atlas, and any sprite here with the
		// same key is removed.
		for(SpriteInfo si : spt.spriteArray) {
			spt.loadData(si);
			this.removeSprite(si.key);
			this.putSprite(si);
		}
		
		// For each source group, a group with that key is reused or created here. Its cached image
		// is dropped, so getDrawable rebuilds it, and its ID grid is replaced with the source's
		// grid.
		for(SpriteGroupInfo gi : spt.groupArray) {
			SpriteGroupInfo ngi = this.addGroup(gi.key, gi.xcount, gi.ycount, gi.width, gi.height);
			ngi.drawable = null;
			if(ngi.texture != null) {
				ngi.texture.dispose();
				ngi.texture = null;
			}
			ngi.spriteArray.clear();
			ngi.spriteArray.addAll(gi.spriteArray);
		}
		
		return true;
	}
	
	
	
}
