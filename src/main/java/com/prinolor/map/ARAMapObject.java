/*
 * Holds a layered tile map (sky layers, a far field, a mid field and the walkable field layer) and
 * runs it as one render object: building the layers, loading and saving them, scrolling them
 * together, and drawing scene objects on top. init sizes each layer. load reads a .map stream
 * whose object-code header preloads sprites and whose layer blocks follow in a fixed order. resize
 * derives the centering offset and the scroll window that scrollTo, scrollBy and getCenterPos use.
 * The field layer is the reference for cell counts, movability and coordinate conversion, and the
 * conversion helpers fall back to it when no layer is passed. Each render rebuilds a sorted list
 * from the field layer's draw objects and the server objects; pick, touch handling and alpha
 * changes act on that list as the last render left it.
 */
package com.prinolor.map;

import com.prinolor.android.Sogon;
import com.prinolor.avatar.NPCObject;
import com.prinolor.avatar.RenderObjectSortComparator;
import com.prinolor.avatar.RenderObjectTimeSortComparator;
import com.prinolor.avatar.SceneObject;
import com.prinolor.avatar.SceneObjectData;
import com.prinolor.avatar.UserObject;
import com.prinolor.common.ARAConst;
import com.prinolor.common.Output;
import com.prinolor.common.RenderObject;
import com.prinolor.common.eDirection;
import com.prinolor.gdx.ZOrder;
import com.prinolor.queue.SpriteManager;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.ui.UILib;
import com.prinolor.util.PathUtil;
import com.prinolor.util.ResourceManager;
import com.prinolor.util.ResourceUtil;
import com.prinolor.util.SpriteInfo;
import com.prinolor.util.SpriteTexture;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

public class ARAMapObject extends RenderObject {
	/**
	 * Map kinds; MT_MAX is the starting value until setParams assigns one.
	 */
	public enum eMapType {
		MT_NORMAL, MT_HOME, MT_MAX,
	}

	/**
	 * Draw modes read by render: only MM_ALLDRAW draws user objects in the main pass, and
	 * MM_DEBUGDRAW replaces the overhead pass with the blocked-cell grid.
	 */
	public enum eMapMode {
		MM_ALLDRAW, MM_MAPDRAW, MM_DEBUGDRAW, MM_MAX,
	}

	/**
	 * Recomputed by resize as half the spare screen space on each axis, or zero when the field is
	 * larger; getCenterPos and getScrollPos add it to every screen position they return.
	 */
	public Vector2 systemOffset = new Vector2(); // 중앙정렬 위한것.
	/**
	 * 맵의 종류. 사용처에 따라 다르게 쓰임.
	 */
	public eMapType mapType = eMapType.MT_MAX;
	/**
	 * 쓰임새에 따라서 다르다. 에디터에서는 수정 가능한 것을 뜻한다.
	 */
	public boolean enableEdit = false;
	/**
	 * 오브젝트 표시 층.
	 */
	public eMapMode mapMode = eMapMode.MM_MAX;

	/* in/out params */
	public String themeCode = "";
	public String ownerName = "";
	public String comment = "";

	/* in/out params */
	public String resourcePath = "";
	public String resourceName = "";

	/**
	 * Tile sprite sheet whose ids are stored in the cells' tileID slots; filled by loadTiles,
	 * written by saveTiles_maptool and released in dispose.
	 */
	public SpriteTexture tileSprites = new SpriteTexture();
	/**
	 * Sprites preloaded from the object codes in the .map header; saveMap writes their
	 * resourceName values back as that header, and dispose releases each one's count.
	 */
	public Array<SpriteTexture> objectSprites = new Array<SpriteTexture>();

	/**
	 * Slots are filled with new layers by init when isnewmap is set; in a low-spec load, slot 1 is
	 * made to hold the same object as slot 0.
	 */
	protected ARAMapLayer[] mSkyLayer = new ARAMapLayer[ARAConst.skyLayers];
	/**
	 * The only sky layer that render draws; when it is null, update advances every sky layer
	 * instead. init leaves it null for ARAEditorMapObject maps, and changeSkyLayer sets it.
	 */
	protected ARAMapLayer mCurrentSkyLayer = null;
	// 호수 같은 대형 배경.
	protected ARAMapLayer mFarFieldLayer = null;
	// 산,밭
	protected ARAMapLayer mMidFieldLayer = null;
	// 일반 지면.
	protected ARAMapLayer mFieldLayer = null;

	/**
	 * World-space range in which the screen-centre point may travel, computed by resize; when the
	 * map is no larger than the screen on an axis, the start holds the map size and the end holds
	 * 0, so the start is not below the end and scrolling on that axis is off.
	 */
	public Vector2 scrollLeftTop = new Vector2();
	public Vector2 scrollRightBottom = new Vector2();

	/**
	 * 현재 Map의 각 레이어의 셀 가로 갯수.
	 */
	public int getWidth() {
		// Cell counts come from the field layer, so init or load must have run before this is
		// called.
		return mFieldLayer.WCellCount;
	}

	/**
	 * 현재 Map의 각 레이어의 셀 세로 갯수.
	 */
	public int getHeight() {
		return mFieldLayer.HCellCount;
	}

	/**
	 * Last cell passed to setCenterPos; getCenterPos() returns this same instance, so a caller
	 * that changes the result changes the map's value.
	 */
	private CellPos mCenterPos = new CellPos();

	public void setParams(eMapType type, boolean bEdit, String sThemeCode, String sOwner, String sComment) {
		mapType = type;
		enableEdit = bEdit;
		themeCode = sThemeCode;
		ownerName = sOwner;
		comment = sComment;
	}

	public void setResource(String path, String name) {
		resourcePath = path;
		resourceName = name;
	}

	public CellPos getRandomPos(CellPos cp) {
		return getRandomPos(cp.x, cp.y);
	}

	public CellPos getRandomPos(int cx, int cy) {
		// Returns the given cell when it is movable; otherwise it picks uniformly among field
		// cells whose blockTile is false. Random.nextInt needs a positive bound, so at least one
		// such cell must exist.
		ARAMapLayer layer = getLayer(eLayerKind.LAYER_FIELD);

		if (false == isMovable(cx, cy)) {
			Array<ARAMapLayerCell> cells = new Array<ARAMapLayerCell>();
			for (int i = 0; i < layer.Cells.size; i++) {
				ARAMapLayerCell cell = layer.Cells.get(i);
				if (cell.blockTile == false) {
					cells.add(cell);
				}
			}

			Random r = new Random(System.nanoTime());
			int nindex = r.nextInt(cells.size);
			int npos = layer.Cells.indexOf(cells.get(nindex), false);
			// Cells is row-major, so the list index splits into column and row: with 50 cells per
			// row, index 123 gives (23, 2).
			return new CellPos(npos % layer.WCellCount, npos / layer.WCellCount);
		}

		return new CellPos(cx, cy);
	}

	public void setCenterPos(CellPos cp) {
		setCenterPos(cp.x, cp.y);
	}

	public void setCenterPos(int cx, int cy) {
		// Stores the cell, then scrolls every layer so that the cell's offset world position is
		// brought toward the screen centre, as far as the scroll window allows.
		mCenterPos.set(cx, cy);
		Vector2 vWorld = getWorldPos(mFieldLayer, cx, cy, null);
		vWorld.add(18.0f, 18.0f);
		scrollTo(vWorld, false);
	}

	public CellPos getCenterPos() {
		return mCenterPos;
	}

	public Vector2 getCenterPos(ARAMapLayer layer, Vector2 vWorld, Vector2 vScreen) {
		// Maps a world point to the screen for an object the view follows. Horizontally, while the
		// view can scroll, the point stays at scrollLeftTop.x between the limits and keeps its
		// world x before them; vertically, it only follows the layer's current scroll offset.
		if (layer == null) {
			layer = mFieldLayer;
		}
		if (vScreen == null) {
			vScreen = new Vector2();
		}

		// 1. 스크린 시작지점이 최소 이하일때.
		// 2. 스크린 종료지점이 최대 이하일때
		// 3. 그 외 경우.
		if (scrollLeftTop.x < scrollRightBottom.x) {
			if (vWorld.x < scrollLeftTop.x) {
				vScreen.x = vWorld.x;
			} else if (vWorld.x > scrollRightBottom.x) {
				// Past the right limit the point moves right of centre: with limits 400 and 1400,
				// world x 1500 gives 400 + (1500 - 1400) = 500.
				vScreen.x = scrollLeftTop.x + (vWorld.x - scrollRightBottom.x);
			} else {
				vScreen.x = scrollLeftTop.x;
			}
		} else {
			vScreen.x = vWorld.x;
		}
		vScreen.y = vWorld.y + layer.ScrollOffset.y;
		vScreen.add(layer.ScreenOffset);
		vScreen.add(systemOffset);
		return vScreen;
	}

	public Vector2 getScrollPos(ARAMapLayer layer, Vector2 vWorld, Vector2 vScreen) {
		if (layer == null) {
			layer = mFieldLayer;
		}
		if (vScreen == null) {
			vScreen = new Vector2();
		}
		// Unlike getCenterPos, both axes simply apply the layer's current scroll offset, followed
		// by the layer's screen offset and systemOffset.
		vScreen.x = vWorld.x + layer.ScrollOffset.x;
		vScreen.y = vWorld.y + layer.ScrollOffset.y;
		vScreen.add(layer.ScreenOffset);
		vScreen.add(systemOffset);
		return vScreen;
	}

	public CellPos getCellPosByWorld(ARAMapLayer layer, Vector2 vWorld, CellPos cpOut) {
		return getCellPosByWorld(layer, vWorld.x, vWorld.y, cpOut);
	}

	public CellPos getCellPosByWorld(ARAMapLayer layer, float wx, float wy, CellPos cpOut) {
		// A null layer means the field layer, as in the other conversion helpers; the conversion
		// itself is delegated to the layer.
		if (layer == null) {
			layer = mFieldLayer;
		}
		return layer.getCellPosByWorld(wx, wy, cpOut);
	}

	public CellPos getCellPosByScreen(ARAMapLayer layer, Vector2 vScreen, CellPos cpOut) {
		if (layer == null) {
			layer = mFieldLayer;
		}
		return layer.getCellPosByScreen(vScreen.x, vScreen.y, cpOut);
	}

	public Vector2 getWorldPos(ARAMapLayer layer, int cx, int cy, Vector2 vOut) {
		if (layer == null) {
			layer = mFieldLayer;
		}
		return layer.getWorldPos(cx, cy, vOut);
	}

	public Vector2 getScreenPos(ARAMapLayer layer, CellPos cp, Vector2 vOut) {
		if (layer == null) {
			layer = mFieldLayer;
		}
		return layer.getScreenPos(cp, vOut);
	}

	public ARAMapLayer getLayer(eLayerKind kind) {
		// Any kind without a case below, such as LAYER_MAX, yields null.
		ARAMapLayer layer = null;
		switch (kind) {
		case LAYER_SKY1:
		case LAYER_SKY2:
		case LAYER_SKY3:
			// The array is indexed by ordinal, so the sky kinds must be the first constants of
			// eLayerKind, in this order. The dropped fourth sky has no layer: null.
			layer = mSkyLayer[kind.ordinal()];
			break;
		case LAYER_FARFIELD:
			layer = mFarFieldLayer;
			break;
		case LAYER_MIDFIELD:
			layer = mMidFieldLayer;
			break;
		case LAYER_FIELD:
			layer = mFieldLayer;
			break;
		}
		return layer;
	}

	/**
	 * Scratch values reused by renderGrid and isMovable so they do not allocate on each call; each
	 * call overwrites what the previous call left.
	 */
	private Vector2 mV = new Vector2();
	private CellPos mCP = new CellPos();

	public ARAMapObject() {
	}

	/**
	 * Rebuilt on every render from the field layer's draw objects plus serverObjects.
	 */
	private Array<RenderObject> mDrawObjects = new Array<RenderObject>();
	protected boolean mRenderSpriteObject = true;

	/**
	 * Sizes every layer for a map wc cells wide and hc tall. With isnewmap, the old content is
	 * disposed and new layer objects are created; without it, the existing layers are
	 * re-initialised in place, so they must already exist. Ends with resize, which reads
	 * GameScreen.instance.
	 */
	public void init(int wc, int hc, boolean isnewmap) {
		mapMode = eMapMode.MM_ALLDRAW;

		if (isnewmap) {
			dispose();
		}

		/* 일단 전층 구조를 만들자. */
		Vector2 v = new Vector2();

		// Background layers are narrower than the field: at wc 100 they get 40, 60 and 80 cells.
		// Maps of 40 cells or fewer keep the full width on every layer.
		int skywc = (int) (wc * 0.4f);	/* 하늘 */
		int ffwc = (int) (wc * 0.6f);	/* 멀리 산,강,밭 */
		int mfwc = (int) (wc * 0.8f);
		if (wc <= 40) {
			skywc = wc;
			ffwc = wc;
			mfwc = wc;
		}

		// 각 레이어가 최소한 화면 넓이를 채울 수 있도록 셀 갯수를 맞춘다.
		final int screenWidth = GameScreen.instance.getWidth();
		// Rounds up, giving the fewest cells whose total width covers the screen.
		int screenCell = screenWidth / ARAConst.cellWidth;
		if (screenCell * ARAConst.cellWidth < screenWidth) {
			screenCell++;
		}

		// A layer too narrow for the screen is widened to screenCell, and then each width is
		// capped at wc so no layer is wider than the field; on a field narrower than the screen,
		// every layer ends at wc.
		if (skywc * ARAConst.cellWidth < screenWidth) {
			skywc = screenCell;
		}
		if (ffwc * ARAConst.cellWidth < screenWidth) {
			ffwc = screenCell;
		}
		if (mfwc * ARAConst.cellWidth < screenWidth) {
			mfwc = screenCell;
		}
		if (skywc > wc) {
			skywc = wc;
		}
		if (ffwc > wc) {
			ffwc = wc;
		}
		if (mfwc > wc) {
			mfwc = wc;
		}

		if (isnewmap) {
			for (int i = 0; i < mSkyLayer.length; i++) {
				// Each slot gets the eLayerKind constant at LAYER_SKY1's ordinal plus the slot
				// index.
				mSkyLayer[i] = new ARAMapLayer(this, eLayerKind.values()[eLayerKind.LAYER_SKY1.ordinal() + i], Color.WHITE);
			}
			// Editor maps start with no current sky layer, so update advances every sky layer and
			// render draws none.
			if (this instanceof ARAEditorMapObject) {
				mCurrentSkyLayer = null;
			} else {
				mCurrentSkyLayer = mSkyLayer[0];
			}

			mFarFieldLayer = new ARAMapLayer(this, eLayerKind.LAYER_FARFIELD, Color.WHITE);
			mMidFieldLayer = new ARAMapLayer(this, eLayerKind.LAYER_MIDFIELD, Color.WHITE);
			mFieldLayer = new ARAMapLayer(this, eLayerKind.LAYER_FIELD, Color.WHITE);
		}

		for (int i = 0; i < ARAConst.skyLayers; i++) {
			mSkyLayer[i].init(ARAConst.cellWidth, ARAConst.cellHeight, skywc, hc, v, isnewmap);
		}
		mFarFieldLayer.init(ARAConst.cellWidth, ARAConst.cellHeight, ffwc, hc, v, isnewmap);
		mMidFieldLayer.init(ARAConst.cellWidth, ARAConst.cellHeight, mfwc, hc, v, isnewmap);
		mFieldLayer.init(ARAConst.cellWidth, ARAConst.cellHeight, wc, hc, v, isnewmap);

		resize(GameScreen.instance.getWidth(), GameScreen.instance.getHeight());
	}

	/**
	 * Builds placeholder 10x10 layers, lets loadMap fill them from '<mappath><mapname>.map', then
	 * lets loadTiles read the matching tile sheet. resize runs again after loading so that the
	 * offsets and scroll limits reflect the loaded layers, and remap runs last.
	 */
	public boolean load(String mappath, String mapname, boolean modeHighSpec) {
		init(10, 10, true);
		loadMap(mappath + mapname + ".map", modeHighSpec);
		loadTiles(mappath, mapname);
		resize(GameScreen.instance.getWidth(), GameScreen.instance.getHeight());
		remap();
		return true;
	}

	public boolean save() {
		// Needs a resource path and name set by an earlier load or save; otherwise nothing is
		// written and false is returned.
		if (resourcePath.length() <= 0 || resourceName.length() <= 0)
			return false;

		return saveAs_check(resourcePath, resourceName);
	}

	public boolean saveAs_check(String mappath, String mapname) {
		// Writes the .map first, then the tile sheet, then the .smap. The order matters: saveMap
		// resets resourcePath and resourceName from the new file, and saveTiles_maptool uses them
		// to place the tile sheet. Only saveMap's result is returned.
		boolean saved = saveMap(mappath + mapname + ".map");

		saveTiles_maptool();

		saveForServer(mappath + mapname + ".smap");
		return saved;
	}

	protected boolean loadMap(String filename, boolean modeHighSpec) {
		// Reads the layout that saveMap writes: a short count of object codes, each as an unsigned
		// length byte plus UTF-8 bytes, then the sky layer blocks, one block that is read and
		// dropped, and finally the far, mid and field layers. Returns false when the file is
		// missing, on an IOException, or when any layer load reports failure.
		DataInputStream in = null;
		try {
			FileHandle handle = ResourceUtil.createFileHandle(filename, false);
			if (handle.exists() == false)
				return false;

			if (Sogon.isAndroid()) {
				// On Android the path and name are cut from the string itself: 'maps/town.map'
				// gives path 'maps/' and name 'town'.
				int slashpos = filename.lastIndexOf("/");
				int pointpos = filename.lastIndexOf(".");

				String fpath = filename.substring(0, slashpos + 1);
				String fname = filename.substring(slashpos + 1, pointpos);
				setResource(fpath, fname);
			} else {
				setResource(PathUtil.getPath(handle.file()), PathUtil.getShortName(handle.file()));
			}
			in = new DataInputStream(handle.read(Math.max(1, (int) handle.length())));

			int byteslen;
			byte[] bytes = null;
			/* 맵에서 사용하는 오브젝트 코드를 읽어 애니메이션과 스프라이트를 미리 로딩해둔다. */
			int nCount = in.readShort();
			for (int i = 0; i < nCount; i++) {
				byteslen = in.readUnsignedByte();
				// The buffer is reallocated only when a longer code appears, so one array serves
				// every code.
				if (bytes == null || byteslen > bytes.length) {
					bytes = new byte[byteslen];
				}
				in.read(bytes, 0, byteslen);
				// Codes are lower-cased before lookup; a code with no scene object data or no
				// sprite is skipped, so objectSprites can end up shorter than the stored count.
				String objectCode = new String(bytes, 0, byteslen, "UTF-8").toLowerCase();
				// 경로를 뺀 순수파일명.
				SceneObjectData od = ResourceManager.instance.getSceneObjectData(objectCode);
				if (od != null) {
					boolean haveAnimation = od.haveAnimation;
					ResourceManager.instance.getSpriteAnimations(objectCode, haveAnimation, false);
					SpriteTexture spritetex = SpriteManager.instance.getObjectSprite(objectCode);
					if (spritetex != null) {
						objectSprites.add(spritetex);
					}
				}
			}

			boolean loaded = true;
			for (int i = 0; i < ARAConst.skyLayers; i++) {
				Output.print("layer " + i + " loading... ");

				// '&=' still runs every later load but keeps any earlier false.
				loaded &= mSkyLayer[i].load(in);
			}
			// 이제 더이상 필요하지 않다.
			ARAMapLayer tempLayer = new ARAMapLayer(this, eLayerKind.DEPLICATED_LAYER_SKY4, Color.WHITE);
			loaded &= tempLayer.load(in);

			// This puts the same layer object in both slots rather than a copy, so a change
			// through either slot affects both, and getCurrentSkyLayer reports LAYER_SKY1 for that
			// layer.
			if (modeHighSpec == false) {
				// LowSpec 일때 SkyLayer2 = SkyLayer1 카피
				mSkyLayer[1] = mSkyLayer[0];
			}

			loaded &= mFarFieldLayer.load(in);
			loaded &= mMidFieldLayer.load(in);
			loaded &= mFieldLayer.load(in);
			in.close();
			if (!loaded) return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Also closes the stream on the early returns and exception paths.
			StreamUtils.closeQuietly(in);
		}
		return true;
	}

	public boolean loadTiles(String fpath, String mapname) {
		// The tile sheet lives in a spritetextures folder beside the map, named
		// '<mapname>_tile.spt'.
		return tileSprites.loadTiles(fpath + "spritetextures/" + mapname + "_tile.spt");
	}

	protected boolean saveMap(String filename) {
		// Replaces any existing file and points resourcePath/resourceName at it, then writes the
		// layout that loadMap reads.
		DataOutputStream out = null;
		try {
			FileHandle handle = ResourceUtil.createFileHandle(filename, false);
			if (handle.exists()) {
				handle.delete();
			}
			setResource(PathUtil.getPath(handle.file()), PathUtil.getShortName(handle.file()));
			out = new DataOutputStream(handle.write(false));

			/* 이 맵에서 사용한 오브젝트들의 정보를 같이 저장한다. */
			out.writeShort(objectSprites.size);
			for (int i = 0; i < objectSprites.size; i++) {
				SpriteTexture spritetex = objectSprites.get(i);
				byte[] bytes = spritetex.resourceName.getBytes("UTF-8");
				// Each name length is written as a single byte, matching the unsigned byte that
				// loadMap reads.
				out.writeByte(bytes.length);
				out.write(bytes);
			}

			boolean saved = true;
			for (int i = 0; i < 4; i++) {
				// The fourth entry is read and dropped by loadMap, so the last sky layer fills it.
				saved &= mSkyLayer[Math.min(i, mSkyLayer.length - 1)].save(out);
			}
			saved &= mFarFieldLayer.save(out);
			saved &= mMidFieldLayer.save(out);
			saved &= mFieldLayer.save(out);
			out.close();
			if (!saved) return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			StreamUtils.closeQuietly(out);
		}
		return true;
	}

	/**
	 * 서버에서 랜더 오브젝트같은거는 필요없다. 서버에서 꼭 필요한 것만 보관한다.
	 */
	protected boolean saveForServer(String filename) {
		try {
			// Writes only the field layer's server data to the .smap file, and also resets
			// resourcePath/resourceName from that file's handle.
			FileHandle handle = ResourceUtil.createFileHandle(filename, false);
			if (handle.exists()) {
				handle.delete();
			}
			setResource(PathUtil.getPath(handle.file()), PathUtil.getShortName(handle.file()));
			DataOutputStream out = new DataOutputStream(handle.write(false));
			mFieldLayer.saveForServer(out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}

	public boolean saveTiles_maptool() {
		return tileSprites.saveAs_tools(resourcePath + "spritetextures/" + resourceName + "_tile.spt", false);
	}

	public boolean loadTheme(String fpath, boolean forceApply) {
		// Fills this map's tiles from the theme map 'theme-<themeCode>.map' in fpath. For each
		// layer and row, it finds the repeating run of tiles at the start of the matching theme
		// row and repeats it across the whole row. Without forceApply, only cells whose first tile
		// id is 0 are filled. Returns false when themeCode is empty or the theme map fails to
		// load.
		if (themeCode.isEmpty()) {
			return false;
		}

		String fname = "theme-" + themeCode.toLowerCase();

		// The theme is loaded into a separate map with its own tile sheet, which is disposed after
		// a successful apply; its init also reads GameScreen.instance through resize.
		ARAMapObject thememap = new ARAMapObject();
		thememap.init(20, 20, true);
		if (thememap.loadMap(fpath + fname + ".map", false)) {
			thememap.loadTiles(fpath, fname);
			/* 이제 이 타일맵을 적용해보자. */
			for (int layerIndex = 0; layerIndex < eLayerKind.LAYER_MAX.ordinal(); layerIndex++) {
				if (layerIndex == eLayerKind.DEPLICATED_LAYER_SKY4.ordinal()) {
					continue;
				}

				/* 1. 원본, 사본찾기 */
				/*
				 * forceApply 가 아니면 본맵의 해당 셀에 타일이 없는 것만 처리해준다.
				 */
				ARAMapLayer slayer = thememap.getLayer(eLayerKind.values()[layerIndex]);
				ARAMapLayer dlayer = this.getLayer(eLayerKind.values()[layerIndex]);

				for (int i = 0; i < dlayer.HCellCount; i++) {
					/* 사본찾기. */
					/* 1. 시작지점이 0번 아닌것. */
					/* 2. 마지막 바(bar) 찾기. 연속한 바(1개의 패턴)찾기. */

					/*
					 * 원본 레이어보다 아래 행은 상단 13행을 제외한 나머지 행들을 반복해서 사용한다.
					 */
					int si = i;
					// Rows below the theme's height reuse theme rows 13 and beyond in a cycle:
					// with a 20-row theme, row 20 maps to 13 and row 25 maps to (5 % 7) + 13 = 18.
					// Whenever the destination is taller, the theme must have more than 13 rows
					// for the modulus to be non-zero.
					if (i > slayer.HCellCount - 1) {
						si = (i - slayer.HCellCount) % (slayer.HCellCount - 13) + 13;
					}

					// The pattern length counts cells from column 0 up to, but not including, the
					// first empty tile or the first repeat of the starting tile: ids A B C A give
					// 3. A row that starts with an empty tile has no pattern and is skipped.
					int nPatternCount = 0;
					int nStartTileID = 0;
					for (int j = 0; j < slayer.WCellCount; j++) {
						ARAMapLayerCell scell = slayer.getLayerCell(j, si);
						if (scell == null)
							break;

						if (nStartTileID == 0) {
							nStartTileID = scell.tileID[0];
							if (nStartTileID == 0)
								break;
						} else {
							if (scell.tileID[0] == 0)
								break;

							if (nStartTileID == scell.tileID[0])
								break;
						}
						nPatternCount++;
					}
					if (nPatternCount <= 0)
						continue;

					/* 본맵의 dlayer/i 맵 바닥이미지는 그 바이미지를 둘러싼 패턴에 따라 적용시켜주면 된다. */
					for (int j = 0; j < dlayer.WCellCount; j++) {
						ARAMapLayerCell dcell = dlayer.getLayerCell(j, i);
						if (dcell == null)
							continue;
						if (forceApply == false) {
							if (dcell.tileID[0] != 0) {
								continue;
							}
						}

						// Destination column j copies theme column j modulo the pattern length, so
						// the pattern repeats across the row.
						int sj = j % nPatternCount;
						ARAMapLayerCell scell = slayer.getLayerCell(sj, si);
						if (scell == null)
							continue;

						// set copies the whole theme cell; its tile ids are translated below
						// because the two maps number their sprites independently.
						dcell.set(scell);

						/* TileID 맵핑 */
						for (int k = 0; k < 2; k++) {
							if (scell.tileID[k] > 0) {
								SpriteInfo sinfo = thememap.tileSprites.getSpriteID(scell.tileID[k]);
								if (sinfo != null) {
									SpriteInfo dinfo = this.tileSprites.getSprite(sinfo.key);
									if (dinfo != null) {
										dcell.tileID[k] = dinfo.id;
									}
								}
							}
						}
					} // for(int j = 0 ; j < dlayer.WCellCount

				} // for(int i = 0 ; i < dlayer.HCellCount

				// Each layer's draw list is rebuilt once its cells have been changed.
				dlayer.collectDrawObjects();
			}
		} else {
			return false;
		}

		thememap.dispose();
		return true;
	}

	/**
	 * 모든 레이어의 모와 관계된 오브젝트/엑터 등등 업데이트.
	 */
	public void remap() {
		for (int i = 0; i < ARAConst.skyLayers; i++) {
			mSkyLayer[i].remap();
		}

		mFarFieldLayer.remap();
		mMidFieldLayer.remap();
		mFieldLayer.remap();
	}

	/** 서버에서 받은 오브젝트들에 대해서 위치 변경 처리. */
	public void reinstallServerObjects() {
		// Re-registers each SceneObject in serverObjects with its cell; serverObjects must be
		// assigned first, since it is iterated without a null check.
		for (RenderObject ro : serverObjects) {
			if (ro instanceof SceneObject) {
				((SceneObject) ro).registCell();
			}
		}
	}

	/** 서버에서 받은 오브젝트들 */
	public Array<RenderObject> serverObjects = null;

	public eLayerKind getCurrentSkyLayer() {
		// Finds the current layer by identity and turns its slot index into an eLayerKind, which
		// relies on the sky kinds being the first constants; LAYER_MAX means there is no current
		// sky layer.
		if (mCurrentSkyLayer != null) {
			for (int i = 0; i < mSkyLayer.length; i++) {
				if (mSkyLayer[i] == mCurrentSkyLayer) {
					return eLayerKind.values()[i];
				}
			}
		}
		return eLayerKind.LAYER_MAX;
	}

	/**
	 * 하늘 레이어만 교체.
	 */
	public void changeSkyLayer(eLayerKind kind) {
		Color drawColor = new Color(1.0f, 1.0f, 1.0f, 1.0f);
		// Only the maps named here tint the far, mid and field layers per sky kind, and for them a
		// non-sky kind returns without changing anything. Any other map keeps white and indexes
		// mSkyLayer by the kind's ordinal, so the kind must be a sky kind.
		if (0 != resourceName.compareToIgnoreCase("map0") && 0 != resourceName.compareToIgnoreCase("map2")
				&& 0 != resourceName.compareToIgnoreCase("map4") && 0 != resourceName.compareToIgnoreCase("map5")
				&& 0 != resourceName.compareToIgnoreCase("map_wed") && 0 != resourceName.compareToIgnoreCase("town")) {
			// 그 외 맵은 색 변경 없음.
		} else {
			switch (kind) {
			case LAYER_SKY1:
				drawColor.set(1.0f, 1.0f, 1.0f, 1.0f);
				break;
			case LAYER_SKY2:
				drawColor.set(0.8f, 0.7f, 0.6f, 1.0f);
				break;
			case LAYER_SKY3:
				drawColor.set(0.6f, 0.6f, 0.6f, 1.0f);
				break;
			default:
				return;
			}
		}
		mCurrentSkyLayer = mSkyLayer[kind.ordinal()];

		mFarFieldLayer.drawColor.set(drawColor);
		mMidFieldLayer.drawColor.set(drawColor);
		mFieldLayer.drawColor.set(drawColor);
	}

	@Override
	public void update(float fDeltaTime) {
		// With no current sky layer (the editor case), every sky layer is advanced.
		if (mCurrentSkyLayer != null) {
			mCurrentSkyLayer.update(fDeltaTime);
		} else {
			for (ARAMapLayer layer : mSkyLayer) {
				layer.update(fDeltaTime);
			}
		}

		mFarFieldLayer.update(fDeltaTime);
		mMidFieldLayer.update(fDeltaTime);
		mFieldLayer.update(fDeltaTime);
	}

	void renderGrid(SpriteBatch sb, float fDeltaTime, ARAMapLayer layer, int cx, int cy) {
		// 실제로 그려질 셀 좌표.
		if (false == layer.Visible)
			return;

		int ccx = layer.LeftCell + cx;
		int ccy = layer.TopCell + cy;
		if (ccx < 0 || ccx >= layer.WCellCount)
			return;
		if (ccy < 0 || ccy >= layer.HCellCount)
			return;

		SpriteInfo blocksi = UILib.editorSprites.getSprite("REDBOX");
		if (blocksi == null)
			return;

		mV = layer.getScreenPos(ccx, ccy, mV);
		if (blocksi.h >= 36) {
			mV.add(0, 36);
		}
		mV.add(blocksi.px, blocksi.py);

		sb.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		if (false == this.isMovable(ccx, ccy)) {
			// The y value is flipped against the screen height before it is passed to the batch.
			sb.draw(blocksi.texture, mV.x, GameScreen.instance.getHeight() - mV.y, blocksi.w, blocksi.h, blocksi.x, blocksi.y, blocksi.w, blocksi.h, false,
					false);
		}
	}

	@Override
	public void preRender(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
		zOrder = ZOrder.getZOrder();
	}

	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
		// Draws back to front: the current sky layer, the far and mid layers, then the field
		// layer, then the field's draw objects and server objects in RenderObjectSortComparator
		// order, and finally either the debug grid or each object's renderOthers pass in
		// RenderObjectTimeSortComparator order.
		long startTime = System.currentTimeMillis();
		sb.setColor(1, 1, 1, 1);
		sb.enableBlending();

		if (mCurrentSkyLayer != null) {
			mCurrentSkyLayer.render(camera, sb, fDeltaTime, true);
		}

		mFarFieldLayer.render(camera, sb, fDeltaTime, true);
		mMidFieldLayer.render(camera, sb, fDeltaTime, true);
		// 지상.
		mFieldLayer.render(camera, sb, fDeltaTime, false);

		long c1 = System.currentTimeMillis();
		// 층별 개체 등 순위로 그리기.
		mDrawObjects.clear();
		mDrawObjects.addAll(mFieldLayer.drawObjects);
		if (serverObjects != null) {
			mDrawObjects.addAll(serverObjects);
		}
		mDrawObjects.sort(RenderObjectSortComparator.sortCompare);

		// c1 is taken again after the sort, so the reported character time covers only the object
		// draw loop.
		c1 = System.currentTimeMillis();
		for (RenderObject ro : mDrawObjects) {
			// Outside MM_ALLDRAW, user objects are left out of this pass but still reach
			// renderOthers below when the grid is off.
			if (mapMode != eMapMode.MM_ALLDRAW && ro instanceof UserObject)
				continue;
			ro.render(camera, sb, fDeltaTime);
		}
		long c2 = System.currentTimeMillis();

		if (mapMode == eMapMode.MM_DEBUGDRAW || (GameScreen.instance != null && GameScreen.instance.drawGrid)) {
			// The grid covers one more row and column than the in-view counts; renderGrid skips
			// any cell that falls outside the layer.
			for (int i = 0; i < mFieldLayer.HCellCountInView + 1; i++) {
				for (int j = 0; j < mFieldLayer.WCellCountInView + 1; j++) {
					renderGrid(sb, fDeltaTime, mFieldLayer, j, i);
				}
			}
		} else {
			// 머리위 등 별도로 그려야하는 것.
			mDrawObjects.sort(RenderObjectTimeSortComparator.sortCompare);
			for (RenderObject ro : mDrawObjects) {
				ro.renderOthers(camera, sb, fDeltaTime);
			}
		}

		sb.disableBlending();
		long endTime = System.currentTimeMillis();

		GameScreen.instance.setTimeDrawMap(endTime - startTime);
		GameScreen.instance.setTimeDrawChar(c2 - c1);
	}

	@Override
	public void renderOthers(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
	}

	/**
	 * Resizes every layer, then derives systemOffset and the scroll window from the field's pixel
	 * size. A 1800-wide field on an 800-wide screen gives ox 0 and a window from 400 to 1400; a
	 * 600-wide field gives ox 100 and a window collapsed to left 600, right 0.
	 */
	public void resize(int width, int height) {
		for (int i = 0; i < mSkyLayer.length; i++) {
			mSkyLayer[i].resize(width, height);
		}
		mFarFieldLayer.resize(width, height);
		mMidFieldLayer.resize(width, height);
		mFieldLayer.resize(width, height);

		// 중앙 정렬을 위한 값.
		float ox = 0, oy = 0;
		float stagewidth = mFieldLayer.WCellCount * mFieldLayer.CellWidth;
		float stageheight = mFieldLayer.HCellCount * mFieldLayer.CellHeight;
		if (width >= stagewidth) {
			ox = (width - stagewidth) / 2;
		}
		if (height >= stageheight) {
			oy = (height - stageheight) / 2;
		}
		systemOffset.set(ox, oy);

		// 화면 끌고가기를 위한 값 계산.
		float wsizemax = mFieldLayer.WCellCount * mFieldLayer.CellWidth;
		float hsizemax = mFieldLayer.HCellCount * mFieldLayer.CellHeight;
		float left = width / 2.0f;
		float top = height / 2.0f;
		float right = wsizemax - left;
		float bottom = hsizemax - top;
		if (left >= right) {
			left = wsizemax;
			right = 0;
		}

		if (top >= bottom) {
			top = hsizemax;
			bottom = 0;
		}
		scrollLeftTop.set(left, top);
		scrollRightBottom.set(right, bottom);
	}

	public boolean isMovable(Vector2 vWorld, eDirection dir) {
		// Tests the cell reached by stepping half a cell from the centre of the cell whose origin
		// is vWorld, in the direction of travel: for DIR_RIGHT from x 0, the probe lies one full
		// cell width along, on the border with the next column. Points past the last cell's origin
		// are rejected first. Uses and overwrites the shared mV and mCP.
		boolean result = false;
		final float hcw = mFieldLayer.CellWidth / 2;
		final float hch = mFieldLayer.CellHeight / 2;

		float right = (mFieldLayer.WCellCount - 1) * mFieldLayer.CellWidth;
		float bottom = (mFieldLayer.HCellCount - 1) * mFieldLayer.CellHeight;
		if (vWorld.x < 0 || vWorld.x > right) {
			return false;
		}
		if (vWorld.y < 0 || vWorld.y > bottom) {
			return false;
		}

		mV.set(vWorld);
		mV.add(hcw, hch);
		switch (dir) {
		case DIR_DOWN:
			mV.add(0, hch);
			break;
		case DIR_UP:
			mV.add(0, -hch);
			break;
		case DIR_RIGHT:
			mV.add(hcw, 0);
			break;
		case DIR_LEFT:
			mV.add(-hcw, 0);
			break;
		}
		mCP = mFieldLayer.getCellPosByWorld(mV.x, mV.y, mCP);
		result = isMovable(mCP);

		return result;
	}

	public boolean isMovable(CellPos cp) {
		return isMovable(cp.x, cp.y);
	}

	public boolean isMovable(int cx, int cy) {
		// Out-of-range coordinates are not movable; inside the range, the field cell's own
		// isMovable decides.
		boolean result = false;
		if (cx < 0 || cx >= getWidth()) {
			return result;
		}

		if (cy < 0 || cy >= getHeight()) {
			return result;
		}

		ARAMapLayerCell cell = mFieldLayer.getLayerCell(cx, cy);
		if (cell != null && cell.isMovable()) {
			result = true;
		}
		return result;
	}

	public boolean isInstallable(CellPos cp) {
		return isInstallable(cp.x, cp.y);
	}

	public boolean isInstallable(int cx, int cy) {
		// Uses the same test as isMovable(int, int): a bounds check, then the field cell's
		// isMovable.
		boolean result = false;
		if (cx < 0 || cx >= getWidth()) {
			return result;
		}

		if (cy < 0 || cy >= getHeight()) {
			return result;
		}

		ARAMapLayerCell cell = mFieldLayer.getLayerCell(cx, cy);
		if (cell != null && cell.isMovable()) {
			result = true;
		}
		return result;
	}

	public int getBlockObjectCount(CellPos cp) {
		return getBlockObjectCount(cp.x, cp.y);
	}

	public int getBlockObjectCount(int cx, int cy) {
		// Returns 0 for out-of-range cells, otherwise the field cell's blockObjectCount.
		int count = 0;
		if (cx < 0 || cx >= getWidth()) {
			return count;
		}

		if (cy < 0 || cy >= getHeight()) {
			return count;
		}

		ARAMapLayerCell cell = mFieldLayer.getLayerCell(cx, cy);
		if (cell != null) {
			count = cell.blockObjectCount;
		}
		return count;
	}

	public void scrollTo(Vector2 vPos, boolean collected) {
		scrollTo(vPos.x, vPos.y, collected);
	}

	public void scrollTo(float x, float y, boolean collected) {
		// Turns a world point into a 0..1 scroll fraction per axis inside the scroll window and
		// passes it, with collected, to every layer. With a window from 400 to 1400, x 800 gives
		// 0.5; an axis that cannot scroll stays at 0.
		float fScrollX = 0, fScrollY = 0;

		if (scrollLeftTop.x < scrollRightBottom.x) {
			if (x <= scrollLeftTop.x) {
				fScrollX = 0;
			} else if (x >= scrollRightBottom.x) {
				fScrollX = 1.0f;
			} else {
				fScrollX = (x - scrollLeftTop.x) / (scrollRightBottom.x - scrollLeftTop.x);
			}
		}
		if (scrollLeftTop.y < scrollRightBottom.y) {
			if (y <= scrollLeftTop.y) {
				fScrollY = 0;
			} else if (y >= scrollRightBottom.y) {
				fScrollY = 1.0f;
			} else {
				fScrollY = (y - scrollLeftTop.y) / (scrollRightBottom.y - scrollLeftTop.y);
			}
		}

		for (int i = 0; i < mSkyLayer.length; i++) {
			mSkyLayer[i].scrollTo(fScrollX, fScrollY, collected);
		}

		mFarFieldLayer.scrollTo(fScrollX, fScrollY, collected);
		mMidFieldLayer.scrollTo(fScrollX, fScrollY, collected);
		mFieldLayer.scrollTo(fScrollX, fScrollY, collected);
	}

	public void scrollBy(float vx, float vy, boolean collected) {
		// vx and vy divide the scrollable size, so a larger value moves less, the sign sets the
		// direction, and 0 means no movement. The step is added to the negated current
		// ScrollOffset and turned into a clamped fraction: scrollable width 1000, offset -250 and
		// vx 10 give (250 + 100) / 1000 = 0.35.
		float fScrollX = 0, fScrollY = 0;
		float fOffsetX = 0, fOffsetY = 0;

		/* vx / vy 는 움직임 비율 */
		if (vx != 0) {
			fOffsetX = mFieldLayer.ScrollableWidth / vx;
		}
		if (vy != 0) {
			fOffsetY = mFieldLayer.ScrollableHeight / vy;
		}

		fOffsetX = -mFieldLayer.ScrollOffset.x + fOffsetX;
		fOffsetY = -mFieldLayer.ScrollOffset.y + fOffsetY;

		if (mFieldLayer.ScrollableWidth > 0) {
			fScrollX = fOffsetX / mFieldLayer.ScrollableWidth;
		}
		if (mFieldLayer.ScrollableHeight > 0) {
			fScrollY = fOffsetY / mFieldLayer.ScrollableHeight;
		}

		if (fScrollX < 0) {
			fScrollX = 0;
		}
		if (fScrollX > 1.0f) {
			fScrollX = 1.0f;
		}

		if (fScrollY < 0) {
			fScrollY = 0;
		}
		if (fScrollY > 1.0f) {
			fScrollY = 1.0f;
		}

		for (int i = 0; i < mSkyLayer.length; i++) {
			mSkyLayer[i].scrollTo(fScrollX, fScrollY, collected);
		}

		mFarFieldLayer.scrollTo(fScrollX, fScrollY, collected);
		mMidFieldLayer.scrollTo(fScrollX, fScrollY, collected);
		mFieldLayer.scrollTo(fScrollX, fScrollY, collected);
	}

	@Override
	public void dispose() {
		System.out.println(String.format("Map.dispose() objectSprites.size=%d", objectSprites.size));
		System.out.println(String.format("Map.dispose() mDrawObjects.size=%d", mDrawObjects.size));

		// Releases each preloaded object sprite's count and clears the layers and the tile sheet;
		// the null checks let init call this before any layer exists.
		for (SpriteTexture spritetex : objectSprites) {
			spritetex.releaseCount();
		}
		objectSprites.clear();
		mDrawObjects.clear();
		for (int i = 0; i < mSkyLayer.length; i++) {
			if (mSkyLayer[i] != null)
				mSkyLayer[i].clear();
		}
		if (mFarFieldLayer != null)
			mFarFieldLayer.clear();
		if (mMidFieldLayer != null)
			mMidFieldLayer.clear();
		if (mFieldLayer != null)
			mFieldLayer.clear();
		tileSprites.dispose();
	}

	@Override
	public void reuse() {
	}

	public void resetAllTile() {
		// Every layer must already exist, as none is null-checked.
		for (int i = 0; i < mSkyLayer.length; i++) {
			mSkyLayer[i].resetTiles();
		}
		mFarFieldLayer.resetTiles();
		mMidFieldLayer.resetTiles();
		mFieldLayer.resetTiles();
	}

	public boolean setTile(eLayerKind kind, int tilePos, String tileKey, int cx, int cy, boolean redraw) {
		// Looks up tileKey in this map's tile sheet and writes its id into the given slot of the
		// cell; returns false when the key or the layer is missing.
		if (tileSprites != null) {
			SpriteInfo tileinfo = tileSprites.getSprite(tileKey);
			if (tileinfo != null) {
				ARAMapLayer layer = getLayer(kind);
				if (layer != null) {
					layer.setTile(tilePos, tileinfo.id, cx, cy, redraw);
					return true;
				}
			}
		}

		return false;
	}

	public ARAMapLayerObject selectLayerObject(int sx, int sy) {
		return null;
	}

	@Override
	public RenderObject pick(Ray ray) {
		// Checks NPCs first, then user objects, then scene objects, each pass starting from the
		// end of the sorted list; the object itself is returned on the first hit, not the value
		// its pick returned.
		mDrawObjects.sort(RenderObjectSortComparator.sortCompare);

		for (int i = mDrawObjects.size - 1; i >= 0; i--) {
			RenderObject ro = mDrawObjects.get(i);
			if (ro instanceof NPCObject) {
				RenderObject result = ro.pick(ray);
				if (result != null) {
					return ro;
				}
			}
		}

		for (int i = mDrawObjects.size - 1; i >= 0; i--) {
			RenderObject ro = mDrawObjects.get(i);
			if (ro instanceof UserObject) {
				RenderObject result = ro.pick(ray);
				if (result != null) {
					return ro;
				}
			}
		}

		for (int i = mDrawObjects.size - 1; i >= 0; i--) {
			RenderObject ro = mDrawObjects.get(i);
			if (ro instanceof SceneObject) {
				RenderObject result = ro.pick(ray);
				if (result != null) {
					return ro;
				}
			}
		}

		return null;
	}

	@Override
	public boolean touchDown(Stage stage, int screenX, int screenY, int pointer, int button) {
		// Non-user objects get the first chance, then user objects, each in list order; the first
		// one returning true ends the search.
		for (int i = 0; i < mDrawObjects.size; i++) {
			RenderObject ro = mDrawObjects.get(i);
			if (ro instanceof UserObject)
				continue;
			if (ro.touchDown(stage, screenX, screenY, pointer, button)) {
				return true;
			}
		}
		for (int i = 0; i < mDrawObjects.size; i++) {
			RenderObject ro = mDrawObjects.get(i);
			if (ro instanceof UserObject) {
				if (ro.touchDown(stage, screenX, screenY, pointer, button)) {
					UserObject oo = (UserObject) ro;
					System.out.println(String.format("true : %s", oo.objectName));
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean touchUp(Stage stage, int screenX, int screenY, int pointer, int button) {
		// Same two-pass priority as touchDown, but each pass runs from the end of the list.
		for (int i = mDrawObjects.size - 1; i >= 0; i--) {
			RenderObject ro = mDrawObjects.get(i);
			if (ro instanceof UserObject)
				continue;
			if (ro.touchUp(stage, screenX, screenY, pointer, button)) {
				return true;
			}
		}

		for (int i = mDrawObjects.size - 1; i >= 0; i--) {
			RenderObject ro = mDrawObjects.get(i);
			if (ro instanceof UserObject) {
				if (ro.touchUp(stage, screenX, screenY, pointer, button)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Only stored and returned here, through setUI and getTouchBalloon.
	 */
	private Button mTouchBalloon = null;

	public Button getTouchBalloon() {
		return mTouchBalloon;
	}

	public void setUI(Button touchBalloon) {
		mTouchBalloon = touchBalloon;
	}

	public void setAlphaToAllObjects(float fAlpha) {
		// Resets the colour's RGB to white as well as setting alpha, and only on scene objects in
		// the list left by the last render.
		for (RenderObject ro : mDrawObjects) {
			if (ro instanceof SceneObject) {
				SceneObject so = (SceneObject) ro;
				so.drawColor.set(1, 1, 1, fAlpha);
			}
		}
	}
}
