/*
 * Extends the base map object with map-editor behaviour. It turns off movement checks while an
 * editor draw mode is active, and it draws editing overlays and a pointer preview on top of the
 * normal render. It also applies the editor's current layer, draw mode and brush to the cell under
 * the touch point. Every edit and preview path reads the touch point into the shared scratch
 * vector mV and turns it into a cell with the layer's getCellPosByScreen, so the static Editor
 * selection must be set first. loadXML and saveXML read and write a MAP / OBJECTS / LAYERn
 * document, and doCompact removes duplicate object sprites and any object or tile sprites that no
 * layer uses.
 */
package com.prinolor.map;

import com.prinolor.biscuit.CacheSpriteTexture;
import com.prinolor.editor.Editor;
import com.prinolor.util.InputManager;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.PathUtil;
import com.prinolor.util.SpriteInfo;
import com.prinolor.util.SpriteTexture;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlWriter;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

//--------------------------------------------------------------------------------------
// 맵 에디터용 맵 오브젝트
//--------------------------------------------------------------------------------------
public class ARAEditorMapObject extends ARAMapObject
{
	//--------------------------------------------------------------------------------------
	private Vector2	mV = new Vector2();
	
	
	//--------------------------------------------------------------------------------------
	public ARAEditorMapObject() {}

	//--------------------------------------------------------------------------------------
	// override
	@Override
	public boolean isMovable(int cx, int cy)
	{
		// 맵에디터 모드일때는 모두 false
		if (Editor.selectedDrawMode != eDrawMode.DM_MAX) 
			return false;
		
		// Only when the editor's draw mode is DM_MAX does the base movement rule apply; any real
		// editing mode makes every cell report not movable.
		return super.isMovable(cx, cy);
	}
	//--------------------------------------------------------------------------------------
	@Override
	public void dispose()
	{
		super.dispose();
	}
	
	//--------------------------------------------------------------------------------------
	@Override
	public void update(float fDeltaTime)
	{
		super.update(fDeltaTime);
	}
	//--------------------------------------------------------------------------------------
	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime)
	{
		// Sprite objects are drawn by the base render only when editor actions are off, so the
		// overlays below are not hidden behind them.
		mRenderSpriteObject = !Editor.enableAction();
		super.render(camera, sb, fDeltaTime);
		
		if (Editor.enableAction())
		{
			// Blending is turned on only for the overlay pass and turned off again at the end of
			// this block, so the base render keeps its own blend state.
			sb.enableBlending();

			ARAMapLayer layer;
			SpriteInfo sprite;
			switch(Editor.selectedDrawMode)
			{
			case DM_TILE:
			case DM_OBJECT:
				// Tile and object modes outline every existing cell of the selected layer that
				// falls in the visible window, running from TopCell/LeftCell across
				// HCellCountInView rows and WCellCountInView columns.
				layer = getLayer(Editor.selectedLayer);
				sprite = Editor.editorSprites.getSprite("GREENFRAME");
				if (sprite != null && layer != null)
				{
					for(int i = layer.TopCell; i < layer.TopCell + layer.HCellCountInView; i++)
					{
						for(int j = layer.LeftCell; j < layer.LeftCell + layer.WCellCountInView; j++)
						{
							ARAMapLayerCell cell = layer.getLayerCell(j, i);
							if (cell != null)
							{
								mV = layer.getScreenPos(j, i, mV);
								// The 36-unit offset is applied the same way in the cell overlay
								// and the pointer preview, so frames, boxes and the preview line
								// up. The y value is then subtracted from the screen height, and
								// the texture is drawn with flipY, to match the batch's
								// coordinates.
								mV.add(0, 36);
								sb.draw(
										sprite.texture, mV.x, Gdx.graphics.getHeight() - mV.y, sprite.w, sprite.h,
										sprite.x, sprite.y, sprite.w, sprite.h, false, true);
							}
						}
					}
				}
				break;
			// Cell mode always inspects the field layer, whatever layer is selected, and colours
			// each visible cell red if blockTile is set, otherwise yellow if blockObjectCount is
			// above zero, otherwise green.
			case DM_CELL:
				SpriteInfo greenbox = Editor.cellSprites.getSprite("GREENBOX");
				SpriteInfo yellowbox = Editor.cellSprites.getSprite("YELLOWBOX");
				SpriteInfo redbox = Editor.cellSprites.getSprite("REDBOX");
				layer = getLayer(eLayerKind.LAYER_FIELD);
				if (layer != null)
				{
					int sx = layer.LeftCell;
					int sy = layer.TopCell;
					// This range takes one more column than the tile and object overlay. Cells
					// past the layer edge are skipped by the null check on getLayerCell.
					int ex = layer.LeftCell + layer.WCellCountInView + 1;
					int ey = layer.TopCell + layer.HCellCountInView;

					for(int i = sy; i < ey; i+=1)
					{
						for(int j = sx; j < ex; j+=1)
						{
							ARAMapLayerCell cell = layer.getLayerCell(j, i);
							if (cell != null)
							{
								mV = layer.getScreenPos(j, i, mV);
								mV.add(0, 36);
								if (cell.blockTile)
								{
									sb.draw(redbox.texture, mV.x, Gdx.graphics.getHeight() - mV.y, redbox.w, redbox.h, redbox.x, redbox.y, redbox.w, redbox.h, false, true);
								}
								else
								if (cell.blockObjectCount > 0)
								{
									sb.draw(yellowbox.texture, mV.x, Gdx.graphics.getHeight() - mV.y, yellowbox.w, yellowbox.h, yellowbox.x, yellowbox.y, yellowbox.w, yellowbox.h, false, true);
								}
								else
								{
									sb.draw(greenbox.texture, mV.x, Gdx.graphics.getHeight() - mV.y, greenbox.w, greenbox.h, greenbox.x, greenbox.y, greenbox.w, greenbox.h, false, true);
								}
							}
						}
					}
				}
				break;
			}
			
			// The pointer preview is drawn after the overlays, so it appears on top of the frames
			// and boxes.
			renderSelectedObject(camera, sb, fDeltaTime);
		
			sb.disableBlending();
		}
	}
	
	public void eraseAllTile(eLayerKind e, SpriteTexture spritetex, int pos)
	{
	}
	
	public ARAMapLayerCell getSelectedCell()
	{
		ARAMapLayerCell cell = null;
		// Returns null when the selected layer does not exist or when the touch point maps to a
		// position where getLayerCell finds no cell.
		mV = InputManager.getTouchPt(mV);
		
		ARAMapLayer layer = getLayer(Editor.selectedLayer);
		if (layer != null)
		{
			CellPos cp = layer.getCellPosByScreen(mV.x, mV.y, null);
			cell = layer.getLayerCell(cp.x, cp.y);
		}
		return cell;
	}
	
	//--------------------------------------------------------------------------------------
	public void putSelectedObject()
	{
		// Layer kinds not listed here fall through, so a click on them changes nothing.
		switch(Editor.selectedLayer)
		{
		case LAYER_SKY1:
		case LAYER_SKY2:
		case LAYER_SKY3:
			setSkyLayerCell(Editor.selectedLayer);
			break;
		case LAYER_FARFIELD:
			setFarFieldLayerCell();
			break;
		case LAYER_MIDFIELD:
			setMidFieldLayerCell();
			break;
		case LAYER_FIELD:
			setFieldLayerCell();
			break;
		}
	}
	//--------------------------------------------------------------------------------------
	void fillSkyTiles(ARAMapLayer layer)
	{
		ARAMapLayerCell cell;
		int i;
		
		// 첫 칸에 타일이 있는 첫 행을 찾는다.
		Array<ARAMapLayerCell> sCells = new Array<ARAMapLayerCell>();
		// Finds the first row whose column-0 cell has a non-zero tile in slot 0. If no row
		// qualifies, row stays -1 and the layer is left unchanged.
		int row = -1;
		for(i = 0; i < layer.HCellCount; i++)
		{
			cell = layer.Cells.get(layer.WCellCount * i);
			if (cell.tileID[0] > 0)
			{
				row = i;
				break;
			}
		}
		
		if (row != -1)
		{
			int count = 0;
			// Counts the run of non-zero tiles starting at column 0. For example, a row of 5,7,0,3
			// gives count 2.
			for(i = 0; i < layer.WCellCount; i++)
			{
				cell = layer.Cells.get(layer.WCellCount * row + i);
				if (cell.tileID[0] == 0)
					break;
				count ++;
			}
			if (count != 0)
			{
				for(i = 0; i < count; i++)
				{
					cell = layer.Cells.get(layer.WCellCount * row + i);
					sCells.add(cell);
				}
				// sCells에 들어간 셀을 복사 layer로 전부 complete fill
				int cellpos = 0;
				// Repeats the run across the whole row by wrapping cellpos back to 0. With the run
				// 5,7 and WCellCount 6, the row becomes 5,7,5,7,5,7. Only this one row is
				// rewritten.
				for(i = 0; i < layer.WCellCount; i++)
				{
					if (cellpos >= sCells.size) cellpos = 0;
					ARAMapLayerCell scell = sCells.get(cellpos);
					ARAMapLayerCell dcell = layer.Cells.get(layer.WCellCount * row + i);
					// Each target cell gets its own copy of the tileID array, so a later edit to
					// one cell does not change the cells it was copied from.
					dcell.tileID = scell.tileID.clone();
					cellpos ++;
				}
			}
		}
	}
	
	//--------------------------------------------------------------------------------------
	void setSkyLayerCell(eLayerKind e)
	{
		mV = InputManager.getTouchPt(mV);
		
		ARAMapLayer layer = getLayer(e);
		// The layer returned by getLayer is used without a null check, so the caller must pass a
		// layer kind that exists on this map.
		CellPos cp = layer.getCellPosByScreen(mV.x, mV.y, null);
		ARAMapLayerCell cell = layer.getLayerCell(cp.x, cp.y);
		if (cell == null) return;

		switch(Editor.selectedDrawMode)
		{
		case DM_TILE:
			switch(Editor.selectedBrush)
			{
			case BRUSH_DRAW:
				layer.setTile(0, Editor.selectedTileID, cp.x, cp.y, true);
				break;
			case BRUSH_FILL:
				// Fill rewrites tile data directly, so collectDrawObjects is called afterwards to
				// rebuild the layer's draw list. The erase branch does the same after its direct
				// setTile.
				fillSkyTiles(layer);
				layer.collectDrawObjects();
				break;
			case BRUSH_ERASE:
				cell.setTile(0, Editor.selectedTileID);
				layer.collectDrawObjects();
				break;
			}
			break;
		case DM_OBJECT:
			switch(Editor.selectedBrush)
			{
			case BRUSH_DRAW:
			case BRUSH_PICK:
				// A new layer object is placed only while the editor holds both a valid object id
				// (zero or more) and a scene object. It is anchored at the touched cell and added
				// to this layer.
				if (Editor.selectedObjectID >= 0 && Editor.selectedSceneObject != null)
				{
					ARAMapLayerObject lo = new ARAMapLayerObject(Editor.selectedSceneObject);
					lo.cellX = cp.x;
					lo.cellY = cp.y;
					layer.addObject(lo, true);
				}
				break;
			case BRUSH_ERASE:
				// Erasing lifts the top object off the touched cell into the editor selection,
				// through pickLayerObject.
				pickLayerObject();
				break;
			}
			break;
		}
	}

	
	//--------------------------------------------------------------------------------------
	void setFarFieldLayerCell()
	{
		mV = InputManager.getTouchPt(mV);
		
		ARAMapLayer layer = getLayer(eLayerKind.LAYER_FARFIELD);
		CellPos cp = layer.getCellPosByScreen(mV.x, mV.y, null);
		ARAMapLayerCell cell = layer.getLayerCell(cp.x, cp.y);
		if (cell == null) return;

		switch(Editor.selectedDrawMode)
		{
		case DM_TILE:
			switch(Editor.selectedBrush)
			{
			case BRUSH_DRAW:
				layer.setTile(0, Editor.selectedTileID, cp.x, cp.y, true);
				break;
			case BRUSH_FILL:
				// Writes the selected tile into slot 0 of every cell in the layer, then rebuilds
				// the draw list once, after the loop rather than per cell.
				for(ARAMapLayerCell c : layer.Cells)
					c.setTile(0, Editor.selectedTileID);
				layer.collectDrawObjects();
				break;
			case BRUSH_ERASE:
				cell.setTile(0, Editor.selectedTileID);
				layer.collectDrawObjects();
				break;
			}
			break;
		case DM_OBJECT:
			switch(Editor.selectedBrush)
			{
			case BRUSH_DRAW:
			case BRUSH_PICK:
				if (Editor.selectedObjectID >= 0 && Editor.selectedSceneObject != null)
				{
					ARAMapLayerObject lo = new ARAMapLayerObject(Editor.selectedSceneObject);
					lo.cellX = cp.x;
					lo.cellY = cp.y;
					layer.addObject(lo, true);
				}
				break;
			case BRUSH_ERASE:
				pickLayerObject();
				break;
			}
			break;
		}
	}
	//--------------------------------------------------------------------------------------
	void setMidFieldLayerCell()
	{
		mV = InputManager.getTouchPt(mV);
		
		ARAMapLayer layer = getLayer(eLayerKind.LAYER_MIDFIELD);
		CellPos cp = layer.getCellPosByScreen(mV.x, mV.y, null);
		ARAMapLayerCell cell = layer.getLayerCell(cp.x, cp.y);
		if (cell == null) return;

		switch(Editor.selectedDrawMode)
		{
		case DM_TILE:
			switch(Editor.selectedBrush)
			{
			case BRUSH_DRAW:
				layer.setTile(0, Editor.selectedTileID, cp.x, cp.y, true);
				break;
			case BRUSH_FILL:
				for(ARAMapLayerCell c : layer.Cells)
					c.setTile(0, Editor.selectedTileID);
				layer.collectDrawObjects();
				break;
			case BRUSH_ERASE:
				cell.setTile(0, Editor.selectedTileID);
				layer.collectDrawObjects();
				break;
			}
			break;
		case DM_OBJECT:
			switch(Editor.selectedBrush)
			{
			case BRUSH_DRAW:
			case BRUSH_PICK:
				if (Editor.selectedObjectID >= 0 && Editor.selectedSceneObject != null)
				{
					ARAMapLayerObject lo = new ARAMapLayerObject(Editor.selectedSceneObject);
					lo.cellX = cp.x;
					lo.cellY = cp.y;
					layer.addObject(lo, true);
				}
				break;
			case BRUSH_ERASE:
				pickLayerObject();
				break;
			}
			break;
		}
	}
	//--------------------------------------------------------------------------------------
	void setFieldLayerCell()
	{
		mV = InputManager.getTouchPt(mV);
		
		ARAMapLayer layer = getLayer(eLayerKind.LAYER_FIELD);
		CellPos cp = layer.getCellPosByScreen(mV.x, mV.y, null);
		ARAMapLayerCell cell = layer.getLayerCell(cp.x, cp.y);
		if (cell == null) return;

		switch(Editor.selectedDrawMode)
		{
		case DM_TILE:
			switch(Editor.selectedBrush)
			{
			case BRUSH_DRAW:
				layer.setTile(0, Editor.selectedTileID, cp.x, cp.y, true);
				break;
			case BRUSH_FILL:
				for(ARAMapLayerCell c : layer.Cells)
					c.setTile(0, Editor.selectedTileID);
				layer.collectDrawObjects();
				break;
			case BRUSH_ERASE:
				cell.setTile(0, Editor.selectedTileID);
				layer.collectDrawObjects();
				break;
			}
			break;
		case DM_OBJECT:
			switch(Editor.selectedBrush)
			{
			case BRUSH_DRAW:
			case BRUSH_PICK:
				if (Editor.selectedObjectID >= 0 && Editor.selectedSceneObject != null)
				{
					ARAMapLayerObject lo = new ARAMapLayerObject(Editor.selectedSceneObject);
					lo.cellX = cp.x;
					lo.cellY = cp.y;
					layer.addObject(lo, true);
				}
				break;
			case BRUSH_ERASE:
				pickLayerObject();
				break;
			}
			break;
		case DM_CELL:
			switch(Editor.selectedBrush)
			{
			case BRUSH_MOVE:
				// The move brush clears the block flag and the block brush sets it. Other brushes
				// leave the cell as it was in cell mode.
				cell.blockTile = false;
				break;
			case BRUSH_BLOCK:
				cell.blockTile = true;
				break;
			}
			break;
		}
		
	}

	
	
	
	
	
	
	public void pickLayerObject()
	{
		mV = InputManager.getTouchPt(mV);
		
		ARAMapLayer layer = getLayer(Editor.selectedLayer);
		if (layer != null)
		{
			CellPos cp = layer.getCellPosByScreen(mV.x, mV.y, null);
			ARAMapLayerCell cell = layer.getLayerCell(cp.x, cp.y);
			if (cell != null)
			{
				if (cell.objects.size > 0)
				{
					// The last id in the cell's object list is the object that is picked.
					int objectid = cell.objects.get(cell.objects.size - 1);
					ARAMapLayerObject lo = layer.getObject(objectid);
					if (lo != null)
					{
						// The object is taken out of the layer and loaded back into the editor
						// selection with its code, action, direction and mask colour. A following
						// draw brush therefore puts it down again, which makes pick followed by
						// draw a move.
						layer.removeObject(objectid, true);
						Editor.setSelectedSceneObject(this, layer, lo.objectCode, lo.action, lo.direction, lo.maskColor);
						Editor.selectedObjectID = objectid;
					}
				}
			}
		}
	}

	public ARAMapLayerObject getLayerObject()
	{
		ARAMapLayerObject object = null;
		mV = InputManager.getTouchPt(mV);
		
		ARAMapLayer layer = getLayer(Editor.selectedLayer);
		if (layer != null)
		{
			CellPos cp = layer.getCellPosByScreen(mV.x, mV.y, null);
			ARAMapLayerCell cell = layer.getLayerCell(cp.x, cp.y);
			if (cell != null)
			{
				if (cell.objects.size > 0)
				{
					// Same lookup as pickLayerObject, but it leaves the layer unchanged. Returns
					// null for no layer, no cell, an empty object list or an unknown id.
					int objectid = cell.objects.get(cell.objects.size - 1);
					object = layer.getObject(objectid);
				}
			}
		}
		return object;
	}
	
	//--------------------------------------------------------------------------------------
	public void resetAllTiles(eLayerKind e)
	{
		ARAMapLayer layer = getLayer(e);
		if (layer != null)
			layer.resetTiles();
	}
	
	//--------------------------------------------------------------------------------------
	void renderSelectedObject(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime)
	{
		mV = InputManager.getTouchPt(mV);
		ARAMapLayer layer = getLayer(Editor.selectedLayer);
		if (layer != null)
		{
			CellPos cp = layer.getCellPosByScreen(mV.x, mV.y, null);
			// The preview is drawn only when the pointer is over a valid cell of the selected
			// layer.
			if (layer.isValidCell(cp))
			{
				switch(Editor.selectedDrawMode)
				{
				case DM_TILE:
					layer.renderTile(sb, fDeltaTime, Editor.selectedTileID, cp.x, cp.y);
					break;
				case DM_OBJECT:
					if (Editor.selectedSceneObject != null)
					{
						// The shared selected scene object is moved to the cell's screen position
						// and then rendered there as a ghost of where a click would place it.
						Editor.selectedSceneObject.screenPos = layer.getScreenPos(cp.x, cp.y, Editor.selectedSceneObject.screenPos);
						Editor.selectedSceneObject.render(camera, sb, fDeltaTime);
					}
					break;
				case DM_CELL:
					if (Editor.selectedLayer == eLayerKind.LAYER_FIELD)
					{
						// Cell-mode preview appears only on the field layer. getScreenPos is given
						// null here, so its result is used instead of the shared mV.
						Vector2 v = layer.getScreenPos(cp.x, cp.y, null);
						v.add(0, 36);
						
						SpriteInfo spriteinfo = null;
						// Only the move and block brushes have a box sprite. For any other brush
						// spriteinfo stays null and nothing is drawn.
						switch(Editor.selectedBrush)
						{
						case BRUSH_MOVE:
							spriteinfo = Editor.cellSprites.getSprite("GREENBOX");
							break;
						case BRUSH_BLOCK:
							spriteinfo = Editor.cellSprites.getSprite("REDBOX");
							break;
						}
						if (spriteinfo != null && spriteinfo.texture != null)
						{
							sb.draw(
									spriteinfo.texture, v.x, Gdx.graphics.getHeight() - v.y, spriteinfo.w, spriteinfo.h,
									spriteinfo.x, spriteinfo.y, spriteinfo.w, spriteinfo.h, false, true);
						}
					}
					break;
				}
			}
		}
	}

	//--------------------------------------------------------------------------------------
	// io methods
	//--------------------------------------------------------------------------------------
	String getXMLValue(XmlReader.Element element, String childname, String attrname, String defaultvalue)
	{
		XmlReader.Element child = element.getChildByName(childname);
		// Returns defaultvalue when the named child is missing, and also when the child lacks the
		// attribute.
		return (child != null ? child.get(attrname, defaultvalue) : defaultvalue);
	}
	//--------------------------------------------------------------------------------------
	public boolean loadXML(FileHandle fh)
	{
		// The map is reset to a 10 by 10 base before loading, and the resource path and name are
		// taken from the file, so loadTiles at the end reads from the same place.
		init(10, 10, true);
		setResource(PathUtil.getPath(fh.file()), PathUtil.getShortName(fh.file()));

		Reader reader = fh.reader("UTF-8");
		XmlReader	xml = new XmlReader();
		XmlReader.Element	element = xml.parse(reader);
		// A root element not named MAP skips all content, but the method still resizes, remaps and
		// loads tiles.
		if (element.getName().compareTo("MAP")==0)
		{
			XmlReader.Element child = element.getChildByName("OBJECTS");		// Objects
			if (child != null)
			{
				//--------------------------------------------
				int objectcount = ParseUtil.toInt(child.get("count"));
				for(int xIdx = 0; xIdx < objectcount; xIdx++)
				{
					String objectcode = child.getChildByName("OBJECT" + xIdx).get("code", "");
					// Each OBJECTn code is turned into the path objects/<code>.spt. Codes whose
					// texture cannot be found are skipped, so objectSprites can end up shorter
					// than the saved count.
					SpriteTexture spritetex = CacheSpriteTexture.instance.getSpriteTextureDesktop("objects/" + objectcode +".spt");
					if (spritetex != null)
					{
						objectSprites.add(spritetex);
					}
				}
			}
			
			for(int i = 0; i < eLayerKind.LAYER_MAX.ordinal(); i++)
			{
				// Layers are matched by enum ordinal through the LAYERn element name. The saved
				// name attribute is not read, so reordering eLayerKind would attach saved data to
				// different layers.
				child = element.getChildByName("LAYER" + i);
				if (child != null)
				{
					ARAMapLayer layer = getLayer(eLayerKind.values()[i]);
					if (layer != null)
					{
						// The first layer that fails to parse ends the load with false, before the
						// resize, remap and tile load.
						if (!layer.loadXML(child)) return false;
					}
				}
			}
		}
		// Layer view sizes are computed against the current screen size before remap and the tile
		// load run.
		resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		remap();
		
		// The load result depends on the tile load: the XML part by itself only fails through a
		// layer parse.
		return loadTiles(resourcePath, resourceName);
	}

	//--------------------------------------------------------------------------------------
	public boolean saveXML(FileHandle fh)
	{
		setResource(PathUtil.getPath(fh.file()), PathUtil.getShortName(fh.file()));
		
		// The writer is opened with append false, so any previous file contents are replaced.
		Writer writer = fh.writer(false, "UTF-8");
		XmlWriter	xml = new XmlWriter(writer);
		// Each element call is matched by a pop, so OBJECTn sits inside OBJECTS and each LAYERn
		// inside MAP. The final pop closes MAP before the writer is closed.
		try{
			//--------------------------------------------
			xml.element("MAP").attribute("width",  String.valueOf(getWidth())).attribute("height", String.valueOf(getHeight()));
			//--------------------------------------------
			xml.element("OBJECTS").attribute("count", objectSprites.size);
			int i;
			//--------------------------------------------
			for(i = 0; i < objectSprites.size; i++)
			{
				SpriteTexture spritetex = objectSprites.get(i);
				xml.element("OBJECT" + i)
						.attribute("code", spritetex.resourceName);
				xml.pop();
			}
			xml.pop();
			
			for(i = 0; i < eLayerKind.LAYER_MAX.ordinal(); i++)
			{
				eLayerKind e = eLayerKind.values()[i];
				ARAMapLayer layer = getLayer(e);
				if (layer == null) continue;
				// Layers missing from this map are skipped, so the file may have gaps in its
				// LAYERn numbering. The loader tolerates this because it looks each index up by
				// name.
				xml.element("LAYER" + e.ordinal()).attribute("name", e.toString());
				layer.saveXML(xml);
				xml.pop();
			}
			xml.pop();
			xml.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
			// A write error returns false, and in that case the tiles are not saved.
			return false;
		}
		
		return saveTiles_maptool();
	}
	
	//--------------------------------------------------------------------------------------
	public void doCompact()
	{
		int i;
		
		for(i = 0; i < eLayerKind.LAYER_MAX.ordinal(); i++)
		{
			eLayerKind e = eLayerKind.values()[i];
			ARAMapLayer layer = getLayer(e);
			// Each layer compacts itself first, so the object and tile use checks below run on the
			// compacted data.
			if (layer != null) layer.doCompact();
		}
		
		//------------------------------------------------------------------
		// 중복된 오브젝트 코드 정리
		String code;
		Array<String> codes = new Array<String>();
		
		// Codes are gathered from every sprite except the last. A duplicate of the last sprite's
		// code always appears earlier in the list, so its code is still checked.
		for(i = 0; i < objectSprites.size-1; i++)
		{
			SpriteTexture s = objectSprites.get(i);
			codes.add(s.resourceName);
		}
		
		while(codes.size > 0)
		{
			code = codes.get(0);
			boolean found = false;
			// The scan runs from the end, so the last occurrence of a code is kept and earlier
			// matches are removed, ignoring case. For example, a,b,A becomes b,A. Running
			// backwards keeps the indexes still to be visited valid after each removal.
			for(i = objectSprites.size-1; i >= 0; i--)
			{
				SpriteTexture s = objectSprites.get(i);
				if (code.compareToIgnoreCase(s.resourceName)==0)
				{
					if (!found) found = true;
					else
					{
						objectSprites.removeIndex(i);
					}
				}
			}
			codes.removeIndex(0);
		}
		
		//------------------------------------------------------------------
		// objectcode 정리
		for(i = objectSprites.size-1; i >= 0; i--)
		{
			SpriteTexture spt = objectSprites.get(i);
			code = spt.resourceName;
			
			boolean found = false;
			// The search stops at the first layer that uses the code. If no layer uses it, the
			// sprite is removed from the object list.
			for(int j = 0; j < eLayerKind.LAYER_MAX.ordinal(); j++)
			{
				eLayerKind e = eLayerKind.values()[j];
				ARAMapLayer layer = getLayer(e);
				if (layer != null) found = layer.findObject(code);
				if (found) break;
			}
			if (!found)
			{
				// 연결된 코드 제거
				objectSprites.removeIndex(i);
			}
		}

		//------------------------------------------------------------------
		// Tile 정리
		for(i = tileSprites.spriteArray.size-1; i >= 0; i--)
		{
			// The same backward scan drops every tile sprite whose id no layer's findTile reports.
			// This shrinks the tile set saved by saveXML.
			SpriteInfo si = tileSprites.spriteArray.get(i);
			
			boolean found = false;
			for(int j = 0; j < eLayerKind.LAYER_MAX.ordinal(); j++)
			{
				eLayerKind e = eLayerKind.values()[j];
				ARAMapLayer layer = getLayer(e);
				if (layer != null) found = layer.findTile(si.id);
				if (found) break;
			}
			if (!found)
			{
				tileSprites.removeSprite(i);
			}
		}

	}
}
