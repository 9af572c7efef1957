package com.prinolor.util;

import com.prinolor.common.ARAConst;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SpriteList를 Tile로 정의하여 관리한다.
 */
public class SpriteTiles {
	
	public String resourcePath = "";					// Resource Path
	public String resourceName = "";					// Resource Name (ShortName)
	
	/**
	 * This holds the last issued id, so ids start at 1. It is saved and loaded, so new ids
	 * continue past the ones already in use.
	 */
	private int mTileID = 0;							// TileID
	
	private SpriteTexture mSpriteTexture = new SpriteTexture();	// Sprite Texture
	private Array<SpriteTileInfo> mTileArray = new Array<SpriteTileInfo>();
	private IntMap<SpriteTileInfo> mTileMap = new IntMap<SpriteTileInfo>();
	
	/**
	 * 새로운 TileID를 생산한다.
	 */
	public int getNewTileID() {
		mTileID++;
		return mTileID;
	}
	
	/**
	 * 스프라이트텍스쳐를 리턴한다.
	 */
	public SpriteTexture getSpriteTexture() {
		return mSpriteTexture;
	}
	
	/**
	 * 타일을 추가한다.
	 * @param tileinfo
	 */
	public SpriteTileInfo putTileInfo(SpriteTileInfo tileinfo) {
		// A null or duplicate id is rejected and null is returned; callers must check for it.
		if (tileinfo == null || mTileMap.containsKey(tileinfo.id) == true) {
			tileinfo = null;
		} else {
			mTileArray.add(tileinfo);
			mTileMap.put(tileinfo.id, tileinfo);
		}
		return tileinfo;
	}
	/**
	 * 타일을 추가하고 신규 추가된 타일 정보를 리턴한다.
	 */
	public SpriteTileInfo addTileInfo() {
		SpriteTileInfo info = new SpriteTileInfo();
		info.id = getNewTileID();
		return putTileInfo(info);
	}
	/**
	 * 타일 전체 개수를 리턴한다.
	 */
	public int size() {
		return mTileArray.size;
	}
	/**
	 * 해당 Index TileInfo를 리턴한다.
	 */
	public SpriteTileInfo get(int npos) {
		return npos>=0 && npos<mTileArray.size ? mTileArray.get(npos) : null;
	}
	/**
	 * 해당 Index TileInfo를 삭제한다.
	 */
	public boolean remove(int npos) {
		boolean removed = false;
		if (npos>=0 && npos<mTileArray.size) {
			// The entry is removed from both the list and mTileMap, so getTileInfo no longer finds
			// it and the same id can be added again.
			mTileMap.remove(mTileArray.removeIndex(npos).id);
			removed = true;
		}
		return removed;
	}
	/**
	 * 해당 ID의 TileInfo를 리턴한다.
	 */
	public SpriteTileInfo getTileInfo(int id) {
		return mTileMap.containsKey(id) ? mTileMap.get(id) : null;
	}
	/**
	 * 해당 TileID의 현재 SpriteID를 리턴한다.
	 */
	public int getSpriteID(int tileid) {
		return getSpriteID(getTileInfo(tileid));
	}
	/**
	 * 해당 TileID의 현재 SpriteID를 리턴한다.
	 */
	public int getSpriteID(SpriteTileInfo tileinfo) {
		int spriteid = -1;
		if (tileinfo != null && tileinfo.spriteArray.size > 0) {
			// Frames follow the wall clock at 500 ms, so all tiles run in the same phase. With 3
			// sprites at 1250 ms, this gives 2 % 3 = 2.
			int frame = (int) ((System.currentTimeMillis()/500) % (long)tileinfo.spriteArray.size);
			spriteid = tileinfo.spriteArray.get(frame);
		}
		return spriteid;
	}
	/**
	 * 해당 SpriteID의 SpriteInfo를 리턴한다.
	 */
	public SpriteInfo getSpriteInfo(int spriteid) {
		return mSpriteTexture.getSpriteID(spriteid);
	}
	/**
	 * 해당 SpriteID의 GroupInfo를 리턴한다.
	 */
	public SpriteGroupInfo getGroupInfo(int groupid) {
		return mSpriteTexture.getGroupID(groupid);
	}
	
	/**
	 * 경로, 파일이름
	 */
	public void setResource(String path, String name) {
		resourcePath = path;
		resourceName = name;
	}
	
	/**
	 * 기존 내용을 모두 삭제한다.
	 */
	public void init() {
		mTileID = 0;
		resourcePath = "";
		resourceName = "";
		dispose();
	}
	/**
	 * Dispose Module
	 */
	public void dispose() {
		mSpriteTexture.dispose();
		mTileArray.clear();
		mTileMap.clear();
	}
	/**
	 * 파일로 부터 타일과 스프라이트를 읽어들인다.
	 * @param filename
	 * @return 로딩 실패시 false를 리턴한다.
	 */
	public boolean load(String filename) {
		boolean ok = true;
		// Existing content is cleared first. An IOException part-way through leaves the tiles read
		// so far.
		dispose();
		/// File Read
		DataInputStream in = null;
		try {
			FileHandle h = ResourceUtil.createFileHandle(filename, false);
			setResource(PathUtil.getPath(h.file()), PathUtil.getShortName(h.file()));
			// A missing file counts as success. It leaves no tiles and skips loading the sprite
			// texture.
			if (h.exists()==false) return ok;	// NoFile 
			// Create Int Stream
			in = new DataInputStream(h.read(Math.max(1, (int) h.length())));
			mTileID = in.readInt();						// TileID
			short tilecount = in.readShort();
			for (int i=0; i<tilecount; i++) {
				SpriteTileInfo info = new SpriteTileInfo();
				info.id = in.readInt();						// Tile ID
				info.frameTime = in.readFloat();			// frameTime
				short spritecount = in.readShort();			// SpriteID Count
				for (int j=0; j<spritecount; j++) {
					info.spriteArray.add(in.readInt());		// SpriteID
				}
				putTileInfo(info);
			}
			in.close();
		} catch (IOException e) {
			// 로딩 실패
			StreamUtils.closeQuietly(in);
			e.printStackTrace();
			return false;
		}
		// 스프라이트텍스쳐 파일 읽기
		String fullpath = resourcePath + "spritetextures/" + resourceName + ".spt";	// SpriteTexture Fullpath
		mSpriteTexture.loadTiles(fullpath);
		return ok;
	}
	/**
	 * 지정된 이름으로 저장한다.
	 * @param filename	기준 디렉토리에서의 분리된 파일이름
	 * @param isWorkingFolder	true이면 어플리케이션의 작업경로를 기준 DataPath로 사용한다.
	 */
	public boolean saveAs_check(String filename, boolean isWorkingFolder) {
		boolean saved = false;
		if (filename.length()!=0) {
			// ".til" is appended when it is missing.
			FileHandle h = ResourceUtil.createFileHandle((filename.endsWith(".til")==false) ? (filename + ".til") : filename, isWorkingFolder);
			if (h.exists()) {
				h.delete();
			}
			setResource(PathUtil.getPath(h.file()), PathUtil.getShortName(h.file()));
			DataOutputStream out = null;
			try {
				// Append mode starts empty only because the file was deleted above.
				out = new DataOutputStream(h.write(true)); // 기존파일은 위에서 삭제됨
				out.writeInt(mTileID);						// TileID
				// Counts are written as shorts, so only their low 16 bits are kept.
				out.writeShort((short) mTileArray.size);
				for (int i=0; i<mTileArray.size; i++) {
					SpriteTileInfo info = mTileArray.get(i);
					out.writeInt(info.id);					// Tile ID 
					out.writeFloat(info.frameTime);			// Animation Interval 
					out.writeShort(info.spriteArray.size);	// SpriteID Count
					for (int j=0; j<info.spriteArray.size; j++) {
						out.writeInt(info.spriteArray.get(j));
					}
				}
				out.close();
			} catch (IOException e) {
				StreamUtils.closeQuietly(out);
				e.printStackTrace();
				return saved;
			}
			// 스프라이트텍스쳐 파일 저장
			mSpriteTexture.saveAs_tools(resourcePath + "spritetextures/" + resourceName + ".spt", isWorkingFolder);
			saved = true;
		}
		return saved;
	}
	/**
	 * 현재 파일로 저장한다.
	 * @param isPreviewFolder true이면 어플리케이션의 작업경로를 기준 DataPath로 사용한다.
	 */
	public boolean save(boolean isPreviewFolder) {
		// This returns false only when both path and name are empty.
		return resourcePath.length()==0 && resourceName.length()==0 ? 
				false :		// 파일 설정을 하라고 유도할 것 (UI에서)
				saveAs_check(resourcePath + resourceName + ".til", isPreviewFolder);	// 기존 파일에 덮어쓰기
	}
	
	/**
	 * @param tileid TileID
	 * @return TileID의 너비
	 */
	public int getTileWidth(int tileid) {
		int width = 0;
		SpriteTileInfo tileinfo = getTileInfo(tileid);
		if (tileinfo != null && tileinfo.spriteArray.size > 0) {
			int spriteid = tileinfo.spriteArray.get(0);	// 첫번째 SpriteID만 사용한다.
			// Ids divisible by 10 are looked up as groups and all others as sprites. Only the
			// first entry is measured.
			if (spriteid%10==0) {	// SpriteGroup
				SpriteGroupInfo groupinfo = mSpriteTexture.getGroupID(spriteid);
				if (groupinfo != null) {
					width = groupinfo.width;
				}
			} else {				// SpriteInfo
				SpriteInfo spriteinfo = mSpriteTexture.getSpriteID(spriteid);
				if (spriteinfo != null) {
					width = spriteinfo.w;
				}
			}
		}
		return width;
	}
	/**
	 * @param tileid TileID
	 * @return TileID의 높이
	 */
	public int getTileHeight(int tileid) {
		int height = 0;
		SpriteTileInfo tileinfo = getTileInfo(tileid);
		if (tileinfo != null && tileinfo.spriteArray.size > 0) {
			int spriteid = tileinfo.spriteArray.get(0);	// 첫번째 SpriteID만 사용한다.
			if (spriteid%10==0) {	// SpriteGroup
				SpriteGroupInfo groupinfo = mSpriteTexture.getGroupID(spriteid);
				if (groupinfo != null) {
					height = groupinfo.height;
				}
			} else {				// SpriteInfo
				SpriteInfo spriteinfo = mSpriteTexture.getSpriteID(spriteid);
				if (spriteinfo != null) {
					height = spriteinfo.h;
				}
			}
		}
		return height;
	}
	/**
	 * @param tileid TileID
	 * @return TileID의 가로칸수
	 */
	public int getTileWC(int tileid) {
		int w = getTileWidth(tileid);
		// This rounds up to 36-pixel cells: a width of 80 gives 3 and a width of 0 gives 0.
		int wc = w / ARAConst.cellWidth;	// Tile 모듈단위: 36x36
		if (w > wc*ARAConst.cellWidth) wc++;
		return wc;
	}
	/**
	 * @param tileid TileID
	 * @return TileID의 세로칸수
	 */
	public int getTileHC(int tileid) {
		int h = getTileHeight(tileid);
		int hc = h / ARAConst.cellHeight;	// Tile 모듈단위: 36x36
		if (h > hc*ARAConst.cellHeight) hc++;
		return hc;
	}
	
}
