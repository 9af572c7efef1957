/*
 * Holds the map editor's selection state in static fields shared by every caller: active layer,
 * draw mode, brush, tile or object id, selected groups, and a scene-object preview. select,
 * cancelSelect and reset write these fields, and enablePaint and enableAction read them to decide
 * whether an edit can go ahead. The LAYER_MAX, DM_MAX and BRUSH_MAX values and an id of -1 act as
 * "nothing chosen". cellSprites and editorSprites stay null until initResource has run.
 */
package com.prinolor.editor;

import com.prinolor.avatar.SceneObject;
import com.prinolor.common.eDirection;
import com.prinolor.map.ARAEditorMapObject;
import com.prinolor.map.ARAMapLayer;
import com.prinolor.map.ARAMapLayerCell;
import com.prinolor.map.ARAMapLayerObject;
import com.prinolor.map.ARAMapObject;
import com.prinolor.map.eDrawMode;
import com.prinolor.map.eLayerBrush;
import com.prinolor.map.eLayerKind;
import com.prinolor.util.SpriteInfo;
import com.prinolor.util.SpriteTexture;
import com.prinolor.util.TextureUtil;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.IntArray;

/**
 * 游戏地图编辑
 */
public class Editor
{
	public static eLayerKind selectedLayer = eLayerKind.LAYER_MAX;
	public static int selectedTileID = -1;
	public static int selectedObjectID = -1;
	public static eDrawMode selectedDrawMode = eDrawMode.DM_MAX;
	public static eLayerBrush selectedBrush = eLayerBrush.BRUSH_MAX;
	public static IntArray selectedGroups = new IntArray();
	public static ARAMapLayerCell selectedCell = null;

	public static SpriteTexture cellSprites = null;
	public static SpriteTexture editorSprites = null;

	public static ARAEditorMapObject selectedMapObject = null;
	public static ARAMapLayerObject selectedLayerObject = null;
	public static SceneObject selectedSceneObject = null;

	/**
	 * Disposes any earlier preview before building the new one, so only one SceneObject is held at
	 * a time.
	 */
	public static void setSelectedSceneObject(ARAMapObject mapobj, ARAMapLayer layer, String objectCode, int drawAb, eDirection dir, int color) {
		clearSelectedSceneObject();
		
		selectedSceneObject = new SceneObject();
		selectedSceneObject.setMapObject(mapobj, layer);
		selectedSceneObject.setObjectCode(objectCode, drawAb, dir);
		// color is packed 24-bit RGB, e.g. 0xFF0000 gives red; rgb888ToColor fills only r, g and
		// b, so alpha is forced to 1 next.
		Color.rgb888ToColor(selectedSceneObject.maskColor, color);
		selectedSceneObject.maskColor.a = 1.f;
	}
	
	public static void clearSelectedSceneObject() {
		if (selectedSceneObject != null) {
			selectedSceneObject.dispose();
			selectedSceneObject = null;
		}
	}
	
	/**
	 * Unlike reset, this keeps selectedLayer and selectedGroups.
	 */
	public static void cancelSelect()
	{
		selectedDrawMode = eDrawMode.DM_MAX;
		selectedBrush = eLayerBrush.BRUSH_MAX;
		selectedTileID = -1;
		selectedObjectID = -1;
	}

	public static void selectLayer(eLayerKind kind)
	{
		selectedLayer = kind;
	}

	/**
	 * The id is stored only for DM_TILE or DM_OBJECT; the other id keeps its old value, and any
	 * other mode drops id.
	 */
	public static void select(eDrawMode drawmode, eLayerBrush brush, int id)
	{
		selectedDrawMode = drawmode;
		selectedBrush = brush;
		if (selectedDrawMode == eDrawMode.DM_TILE)
			selectedTileID = id;
		else if (selectedDrawMode == eDrawMode.DM_OBJECT)
			selectedObjectID = id;
	}

	/**
	 * Any brush not listed, including BRUSH_MAX, falls through to false.
	 */
	public static boolean isCellBrush()
	{
		switch (selectedBrush)
		{
			case BRUSH_CELL:
			case BRUSH_MOVE:
			case BRUSH_BLOCK:
				return true;
		}
		return false;
	}

	public static boolean isSpriteBrush()
	{
		switch (selectedBrush)
		{
			case BRUSH_DRAW:
			case BRUSH_FILL:
			case BRUSH_ERASE:
				return true;
		}
		return false;
	}


	/**
	 * Checks only the tile id and ignores the draw mode, so painting with an object selected
	 * depends on a leftover tile id.
	 */
	public static boolean enablePaint()
	{
		return selectedLayer != eLayerKind.LAYER_MAX && selectedBrush == eLayerBrush.BRUSH_DRAW && selectedTileID != -1;
	}

	/**
	 * The id is needed only when drawing: DM_TILE with BRUSH_DRAW and tile id -1 gives false, but
	 * DM_TILE with BRUSH_ERASE and tile id -1 gives true.
	 */
	public static boolean enableAction()
	{
		return selectedLayer != eLayerKind.LAYER_MAX 
				&& selectedDrawMode != eDrawMode.DM_MAX 
				&& selectedBrush != eLayerBrush.BRUSH_MAX
				&& !(selectedDrawMode == eDrawMode.DM_TILE && selectedBrush == eLayerBrush.BRUSH_DRAW && selectedTileID<0)
				&& !(selectedDrawMode == eDrawMode.DM_OBJECT && selectedBrush == eLayerBrush.BRUSH_DRAW && selectedObjectID<0);
	}

	/**
	 * Leaves selectedDrawMode untouched, so whether enableAction passes after this depends on the
	 * mode chosen earlier.
	 */
	public static void reset()
	{
		selectedBrush = eLayerBrush.BRUSH_DRAW;
		selectedLayer = eLayerKind.LAYER_MAX;
		selectedTileID = -1;
		selectedObjectID = -1;
		selectedGroups.clear();
	}

	public static void selectGroups()
	{

	}

	/**
	 * Rebuilds the draw list of the selected layer only; it does nothing if there is no map object
	 * or getLayer returns null.
	 */
	public static void updateSelectedLayer()
	{
		if (selectedMapObject != null)
		{
			ARAMapLayer mapLayer = selectedMapObject.getLayer(selectedLayer);
			if (mapLayer != null)
			{
				mapLayer.collectDrawObjects();
			}
		}
	}

	/**
	 * Every sprite is 36 pixels wide and gets its own generated texture instead of a region of a
	 * shared sheet.
	 */
	public static void initResource()
	{
		// cellSprites : 맵 내부의 셀 표시를 위한 특별한 스프라이트들 
		cellSprites = new SpriteTexture();

		SpriteInfo spr = new SpriteInfo();

		// GREEN BOX
		spr = new SpriteInfo();
		spr.key = "GREENBOX";
		spr.x = 0;
		spr.y = 0;
		spr.w = 36;
		spr.h = 36;
		spr.px = 0;
		spr.py = 0;
		spr.texturepos = -1;
		// An alpha of 0.3 keeps the cell's content visible under the coloured box.
		spr.texture = TextureUtil.createRectangleTexture(spr.w, spr.h, new Color(0.f, 0.5f, 0.f, 0.3f));
		cellSprites.putSprite(spr);

		spr = new SpriteInfo();
		spr.key = "REDBOX";
		spr.x = 0;
		spr.y = 0;
		spr.w = 36;
		spr.h = 36;
		spr.px = 0;
		spr.py = 0;
		spr.texturepos = -1;
		spr.texture = TextureUtil.createRectangleTexture(spr.w, spr.h, new Color(1.f, 0.f, 0.f, 0.3f));
		cellSprites.putSprite(spr);

		spr = new SpriteInfo();
		spr.key = "YELLOWBOX";
		spr.x = 0;
		spr.y = 0;
		spr.w = 36;
		spr.h = 36;
		spr.px = 0;
		spr.py = 0;
		spr.texturepos = -1;
		spr.texture = TextureUtil.createRectangleTexture(spr.w, spr.h, new Color(1.f, 1.f, 0.f, 0.3f));
		cellSprites.putSprite(spr);

		editorSprites = new SpriteTexture();
		spr = new SpriteInfo();

		// GREEN FRAME
		spr = new SpriteInfo();
		spr.key = "GREENFRAME";
		spr.x = 0;
		spr.y = 0;
		spr.w = 36;
		spr.h = 36;
		spr.px = 0;
		spr.py = 0;
		spr.texturepos = -1;
		// Frames pass Color.CLEAR and a fully opaque green, instead of the single translucent
		// colour that the boxes use.
		spr.texture = TextureUtil.createRectangleTexture(spr.w, spr.h, 1, Color.CLEAR, new Color(0.f, 0.5f, 0.f, 1.0f));
		editorSprites.putSprite(spr);

		spr = new SpriteInfo();
		spr.key = "SKYGREENFRAME";
		spr.x = 0;
		spr.y = 0;
		spr.w = 36;
		// 36*13 gives 468 pixels, the height of thirteen 36-pixel cells stacked in one column.
		spr.h = 36*13;
		spr.px = 0;
		spr.py = 0;
		spr.texturepos = -1;
		spr.texture = TextureUtil.createRectangleTexture(spr.w, spr.h, 1, Color.CLEAR, new Color(0.f, 0.5f, 0.f, 1.0f));
		editorSprites.putSprite(spr);

		spr = new SpriteInfo();
		spr.key = "WALLPAPERGREENFRAME";
		spr.x = 0;
		spr.y = 0;
		spr.w = 36;
		spr.h = 36*13;
		spr.px = 0;
		spr.py = 0;
		spr.texturepos = -1;
		spr.texture = TextureUtil.createRectangleTexture(spr.w, spr.h, 1, Color.CLEAR, new Color(0.f, 0.5f, 0.f, 1.0f));
		editorSprites.putSprite(spr);

	}
}
