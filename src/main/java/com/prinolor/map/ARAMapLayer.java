/*
 * Holds one grid layer of a tile map: a row-major array of cells, each with two tile slots and
 * flags, plus a list of placed objects that cells refer to by index. resize and scrollTo work out
 * the visible cell window and scroll offset. collectDrawObjects turns that window into the lists
 * that update and render walk each frame, creating SceneObjects on demand and disposing those that
 * leave the view. Objects added through addObject are linked into every cell their footprint
 * covers, so removing or renumbering objects must keep those indices in step with Objects. The
 * layer is stored as binary (load/save), as a reduced blocking-and-event form (saveForServer) and
 * as XML (loadXML, loadXML0, saveXML).
 */
package com.prinolor.map;

import com.prinolor.avatar.SceneObject;
import com.prinolor.avatar.SceneObjectData;
import com.prinolor.common.eDirection;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.ResourceManager;
import com.prinolor.util.SpriteGroupInfo;
import com.prinolor.util.SpriteInfo;
import com.prinolor.util.XMLUtil;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader.Element;
import com.badlogic.gdx.utils.XmlWriter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ARAMapLayer
{
	private eLayerKind layerKind = eLayerKind.LAYER_MAX;
	
	public boolean Visible = true;
	public int CellWidth = 0 ;
	public int CellHeight = 0 ;
	public int WCellCount = 0;
	public int HCellCount = 0 ;
	/**
	 * Row-major grid: the cell at (cx, cy) is at index WCellCount * cy + cx, so (3, 2) in a
	 * 10-wide layer is index 23. init keeps its size at WCellCount * HCellCount.
	 */
	public Array<ARAMapLayerCell> Cells = new Array<ARAMapLayerCell>();
	/**
	 * Cells store positions in this array, so reordering entries needs every cell's object list
	 * rewritten, as saveXML and remap do.
	 */
	public Array<ARAMapLayerObject> Objects = new Array<ARAMapLayerObject>();
	/**
	 * Both draw lists are rebuilt by collectDrawObjects: visible cells with a positive tile id,
	 * and the SceneObjects of objects those cells refer to.
	 */
	public Array<ARAMapLayerCell> drawCells = new Array<ARAMapLayerCell>(); 
	public Array<SceneObject> drawObjects = new Array<SceneObject>(); 
	/**
	 * Set by resize: how many columns and rows fit the view, capped at the layer size.
	 */
	public int WCellCountInView = 0 ;
	public int HCellCountInView = 0;
	/**
	 * Top-left visible cell, derived by scrollTo from ScrollOffset.
	 */
	public int LeftCell = 0 ;
	public int TopCell = 0 ;
	/**
	 * Set by scrollTo as a negated fraction of the scrollable size, so it is zero or negative when
	 * the fraction is between 0 and 1.
	 */
	public Vector2 ScrollOffset = new Vector2();
	public Vector2 ScreenOffset = new Vector2();
	/**
	 * Pixels by which the layer is larger than the view, or 0 when it fits; set by resize.
	 */
	public int ScrollableWidth = 0 ;
	public int ScrollableHeight = 0 ;
	public ARAMapObject map = null ;
	
	/**
	 * Tint put on the batch before each tile is drawn.
	 */
	public Color drawColor = new Color( Color.WHITE );
	

	public ARAMapLayer( ARAMapObject map , eLayerKind e , Color drawColor )
	{
		this.map = map ;
		layerKind = e;
		// set copies the channel values, so later changes to the caller's Color do not reach this
		// layer.
		this.drawColor.set(drawColor);
	}
	
	/**
	 * Sets the grid geometry and rebuilds Cells. With doclear the grid gets fresh cells and
	 * Objects is emptied. Otherwise each old cell whose (x, y) still fits is kept and new cells
	 * fill the rest: growing 4x3 to 5x4 keeps 12 cells and adds 8. Either way the tint ends as
	 * opaque white.
	 */
	public void init( int cw , int ch , int wc , int hc , Vector2 screenoffset  , boolean doclear )
	{
		this.drawColor = new Color( Color.WHITE );

		// The old row width is needed to find old cells in saveCells after the fields are
		// overwritten below.
		int saveWCellCount = this.WCellCount;
		int saveHCellCount = this.HCellCount;
		
		this.CellWidth = cw ;
		this.CellHeight = ch ; 
		this.WCellCount = wc ;
		this.HCellCount = hc ;
		this.ScreenOffset.set( screenoffset );
		
		if ( doclear == true )
		{
			this.Cells.clear();
			for( int i=0; i<this.HCellCount; i++ )
			{
				for ( int j=0; j<this.WCellCount; j++ )
				{
					ARAMapLayerCell cell = new ARAMapLayerCell();
					cell.cellX = j;
					cell.cellY = i;
					this.Cells.add( cell );
				}
			}
			this.Objects.clear();
		}
		else
		{
			// Copied because Cells is cleared and refilled in place.
			Array<ARAMapLayerCell> saveCells = new Array<ARAMapLayerCell>();
			saveCells.addAll( this.Cells );
			
			this.Cells.clear();
			for( int i=0; i<this.HCellCount; i++ )
			{
				for ( int j=0; j<this.WCellCount; j++ )
				{
					ARAMapLayerCell cell;
					if ( (i < saveHCellCount) && (j < saveWCellCount) )
					{
						// Indexed with the old width: with an old width of 4, cell (2, 1) was at 1
						// * 4 + 2 = 6.
						cell = saveCells.get( (i * saveWCellCount ) + j );
					}
					else
					{
						cell = new ARAMapLayerCell();
					}
					// Rewritten so every kept cell carries its position in the new grid.
					cell.cellX = j;
					cell.cellY = i;
					this.Cells.add( cell );
				}
			}
			
			saveCells.clear();
		}
		drawColor.set( 1.0f , 1.0f , 1.0f , 1.0f);
	}

	/**
	 * Works out how many cells cover a w x h view plus one spare, and how far the layer can
	 * scroll. With w = 100 and CellWidth = 32: maxw = 132, wc = 4, and 4 * 32 = 128 < 132, so 5
	 * columns, capped at WCellCount. A layer 20 cells wide has a ScrollableWidth of 640 - 100 =
	 * 540.
	 */
	public void resize( int w , int h )
	{
		// Leaves everything unchanged until the cell size is set, which also avoids dividing by
		// zero.
		if ((this.CellWidth <= 0) || (this.CellHeight <= 0) ) return;

		int maxw = w + this.CellWidth;
		int maxh = h + this.CellHeight;
		
		int wc = maxw / this.CellWidth;
		int hc = maxh / this.CellHeight;
		
		this.WCellCountInView = wc ;
		if ( (this.WCellCountInView * this.CellWidth) < maxw )
		{
			this.WCellCountInView++;
		}
		
		if ( this.WCellCountInView >= this.WCellCount )
		{
			this.WCellCountInView = this.WCellCount;
		}

		
		this.HCellCountInView = hc;
		if ( (this.HCellCountInView * this.CellHeight) < maxh )
		{
			this.HCellCountInView++;
		}
		if ( this.HCellCountInView >= this.HCellCount )
		{
			this.HCellCountInView = this.HCellCount;
		}

		this.ScrollableWidth = 0;
		if ( (this.WCellCount * this.CellWidth) > w )
		{
			this.ScrollableWidth = ((this.WCellCount * this.CellWidth) - w);
		}
		this.ScrollableHeight = 0;
		if ( (this.HCellCount * this.CellHeight) > h )
		{
			this.ScrollableHeight = ((this.HCellCount * this.CellHeight) - h);
		}
	}

	/**
	 * Empties all four lists and disposes the SceneObjects in drawObjects before dropping them.
	 */
	public void clear()
	{
		this.Cells.clear();
		this.Objects.clear();
		this.drawCells.clear();
		for ( SceneObject so : this.drawObjects )
		{
			so.dispose();
		}
		this.drawObjects.clear();
	}

	/**
	 * Zeros both tile slots of every cell. Block flags and object links stay. Rendering and
	 * collection treat ids of 0 or below as no tile.
	 */
	public void resetTiles()
	{
		for ( ARAMapLayerCell cell : this.Cells )
		{
			cell.tileID[0] = 0;
			cell.tileID[1] = 0;
		}
	}	
	
	/**
	 * Returns null for a coordinate off the grid, or when the index passes Cells.size, as it does
	 * before init has filled the array.
	 */
	public ARAMapLayerCell getLayerCell( int cx , int cy )
	{
		ARAMapLayerCell cell = null;

		if ( (cx >= 0) && (cy >= 0) && (cx < (this.WCellCount)) && (cy < (this.HCellCount)) )
		{
			int npos = (this.WCellCount * cy) + cx;
			
			if ( (npos >= 0) && (npos < this.Cells.size) )
			{
				cell = this.Cells.get( npos );
			}
		}
		
		return cell;
	
	}

	
	public Vector2 getScreenPos( CellPos cp , Vector2 vOut )
	{
		return getScreenPos( cp.x , cp.y , vOut );
	}
	
	/**
	 * The cell origin plus the map's systemOffset, this layer's ScreenOffset and ScrollOffset, cut
	 * to whole pixels toward zero. Cell (2, 1) at 32x32 with offsets summing to (10, -40) gives
	 * (74, -8). When vOut is given it is filled and returned, so renderTile can reuse one vector.
	 */
	public Vector2 getScreenPos( int cx , int cy , Vector2 vOut )
	{
		if ( vOut == null )
		{
			vOut = new Vector2();
		}

		vOut.set( CellWidth * cx , CellHeight * cy );
		vOut.add( this.map.systemOffset );
		vOut.add( this.ScreenOffset );
		vOut.add( this.ScrollOffset );
		vOut.x = (int) vOut.x;
		vOut.y = (int) vOut.y;
		return vOut;
	}

	public Vector2 getWorldPos( CellPos cp , Vector2 vOut )
	{
		return getWorldPos( cp.x , cp.y , vOut );
	}
	
	/**
	 * The cell origin in layer pixels, with no offsets.
	 */
	public Vector2 getWorldPos( int cx , int cy , Vector2 vOut )
	{
		if ( vOut == null )
		{
			vOut = new Vector2();
		}

		vOut.set( CellWidth * cx , CellHeight * cy );
		return vOut;
	}

	/**
	 * Reverses getWorldPos by division that truncates toward zero: x = 70 with CellWidth 32 gives
	 * column 2, and x = -10 gives 0, not -1. Before the cell size is set, cpOut comes back
	 * unchanged.
	 */
	public CellPos getCellPosByWorld( float x , float y , CellPos cpOut )
	{
		if (cpOut == null) cpOut = new CellPos();
		if ((this.CellWidth <= 0) || (this.CellHeight <= 0)) return cpOut;
		cpOut.x = (int) (x / this.CellWidth);
		cpOut.y = (int) (y / this.CellHeight);
		return cpOut;
	}
	

	/**
	 * Reverses getScreenPos by taking off the same three offsets, then dividing. Screen (74, -8)
	 * with offsets summing to (10, -40) leaves (64, 32), which is cell (2, 1). The result is not
	 * range-checked, so pass it through isValidCell first.
	 */
	public CellPos getCellPosByScreen( float x , float y , CellPos cpOut )
	{
		
		if (cpOut == null) cpOut = new CellPos();
		
		int dx = (int) (x - this.ScrollOffset.x - this.ScreenOffset.x );
		int dy = (int) (y - this.ScrollOffset.y - this.ScreenOffset.y );
				
		dx -= this.map.systemOffset.x;
		dy -= this.map.systemOffset.y;
		
		if ((this.CellWidth <= 0) || (this.CellHeight <= 0)) return cpOut;
		cpOut.x = dx / this.CellWidth ;
		cpOut.y = dy / this.CellHeight ;		
		return cpOut;
	}
	
	public boolean isValidCell( CellPos cp )
	{
		return isValidCell( cp.x , cp.y );
	}

	/**
	 * Same bounds as getLayerCell, but checked against the counts only, not against Cells.size.
	 */
	public boolean isValidCell( int cx , int cy )
	{
		if ( (cx >= 0) && (cx < this.WCellCount) && (cy >= 0) && (cy < this.HCellCount) )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	/**
	 * Walks (HCellCountInView + 1) x (WCellCountInView + 1) cells from LeftCell/TopCell, one more
	 * row and column than resize counted. Cells past the grid edge are skipped through
	 * getLayerCell's null.
	 */
	public void collectDrawObjects()
	{
		drawCells.clear();
		drawObjects.clear();
		
		// Cleared so each object is added once, even when its footprint spans several visible
		// cells.
		for ( ARAMapLayerObject lo : this.Objects )
		{
			lo.collected = false;
		}

		for ( int i=0; i<this.HCellCountInView+1; i++ )
		{
			for ( int j=0; j<this.WCellCountInView+1; j++ )
			{
				ARAMapLayerCell cell = this.getLayerCell( this.LeftCell + j , this.TopCell + i );
				
				if (cell == null) continue ;
				
				// Either slot being positive is enough. enableDrawTile is not checked here.
				if ( (cell.tileID[0] > 0) || (cell.tileID[1] > 0) )
				{
					drawCells.add(cell);					
				}
				
				if ( cell.objects.size > 0 )
				{
					for ( int k=0; k<cell.objects.size; k++ )
					{
						int objectpos = cell.objects.get(k);
						// Stale or out-of-range indices in a cell's list are skipped.
						if  ( (objectpos >= 0) && (objectpos < this.Objects.size) )
						{
							ARAMapLayerObject lo = this.Objects.get(objectpos);
							if ( (lo == null ) || (lo.collected == true) ) continue ;
							// A SceneObject is built the first time its object becomes visible,
							// set up from the stored fields, with maskColor unpacked from a packed
							// RGB888 int.
							if ( lo.sceneObject == null )
							{
								lo.sceneObject = new SceneObject( );
								lo.sceneObject.setMapObject( this.map, this );
								lo.sceneObject.createUI( this.map.getTouchBalloon() , null );
								lo.sceneObject.setObjectCode(lo.objectCode, lo.action, lo.direction);
								Color.rgb888ToColor(lo.sceneObject.maskColor, lo.maskColor);
								lo.sceneObject.setCellPos( lo.cellX , lo.cellY , true);
								lo.sceneObject.setEventParam( lo.eventKey , lo.offsetX , lo.offsetY , lo.eventAction, lo.eventDelay );
							}
							
							drawObjects.add( lo.sceneObject );
							lo.collected = true ;
						}
					}
				}
			}
		}
		
		// dispose scene objects that were not collected
		for ( ARAMapLayerObject lo : this.Objects )
		{
			// An object that left the view loses its SceneObject, and the next collection rebuilds
			// it from the stored fields.
			if ( (lo.collected == false) && (lo.sceneObject != null) )
			{
				lo.sceneObject.dispose();
				lo.sceneObject = null;
			}
		}
		
	}	
	
	/**
	 * dx and dy are fractions of the scrollable range, 0 at the origin and 1 fully scrolled. With
	 * ScrollableWidth 200 and dx = 0.5, ScrollOffset.x = -100, and with CellWidth 32, LeftCell =
	 * 3. Passing collected = false forces a rebuild. Otherwise the draw lists are rebuilt only
	 * when the top-left cell changes.
	 */
	public void scrollTo( float dx , float dy , boolean collected )
	{
		ScrollOffset.x = this.ScrollableWidth * dx;
		ScrollOffset.x *= -1;
		ScrollOffset.y = this.ScrollableHeight * dy;
		ScrollOffset.y *= -1;

		// The offset is still updated before the cell size is set, but the cell window is not.
		if ((this.CellWidth <= 0) || (this.CellHeight <= 0)) return;

		final int prevLeftCell = this.LeftCell;
		final int prevTopCell = this.TopCell;
		this.LeftCell = (int) (-ScrollOffset.x / this.CellWidth);
		this.TopCell = (int) (-ScrollOffset.y / this.CellHeight);
		
		if ( (collected == false) || (this.LeftCell != prevLeftCell) || ( this.TopCell != prevTopCell) )
		{
			this.collectDrawObjects();
		}
	}

	
	
	/**
	 * Reads the layout save writes, in the same order: four shorts of geometry, two floats of
	 * screen offset, a counted run of cell records, then a counted run of object records. init
	 * with doclear empties Objects first, so loaded objects replace the old ones. Each goes
	 * through addObject, which rebuilds cell links and block counts and drops objects whose code
	 * has no SceneObjectData.
	 */
	public boolean load( DataInputStream in )
	{
		try
		{
			int cw = in.readShort();
			int ch = in.readShort();
			int wc = in.readShort();
			int hc = in.readShort();
			float ox = in.readFloat();
			float oy = in.readFloat();
			
			this.init( cw , ch , wc , hc , new Vector2( ox , oy ) , true );

			// Cells.get(i) needs the stored count to be at most wc * hc, the number of cells init
			// just made.
			int cellcount = in.readShort();
			for ( int i=0; i<cellcount; i++)
			{
				ARAMapLayerCell cell = this.Cells.get(i);
				cell.tileID[0] = in.readInt();
				cell.tileID[1] = in.readInt();
				cell.blockTile = (in.readByte() == 1);
				cell.enableDrawTile = (in.readByte() == 1);
				cell.enableDrawObject = (in.readByte() == 1);
			}

			// One buffer is shared by both strings of every record and grows only when a longer
			// string arrives.
			byte[] bytes = null;
			int objectcount = in.readShort();
			for ( int i=0; i<objectcount; i++)
			{
				String objectCode = "";
				eDirection direction = eDirection.DIR_MAX;
				String eventKey = "";
				
				// Strings carry a one-byte length prefix, and a length of 0 leaves the string
				// empty.
				int byteslen = in.readUnsignedByte();
				if ( byteslen > 0 )
				{
					if (bytes == null || byteslen > bytes.length) { bytes = new byte[byteslen]; }
					in.read(bytes, 0, byteslen);
					objectCode = new String(bytes, 0, byteslen, "UTF-8");
				}

				int action = in.readShort();
				// Direction is stored as the enum's ordinal.
				direction = eDirection.values()[in.readByte()];
				int cellX = in.readShort();
				int cellY = in.readShort();
				int offsetX = in.readShort();
				int offsetY  = in.readShort();

				byteslen = in.readUnsignedByte();
				if ( byteslen > 0 )
				{
					if (bytes == null || byteslen > bytes.length) { bytes = new byte[byteslen]; }
					in.read(bytes, 0, byteslen);
					eventKey = new String(bytes, 0, byteslen, "UTF-8");
				}
				
				int eventAction = in.readShort();
				float eventDelay = in.readFloat();
				int maskColor = in.readInt();
				
				this.addObject( new ARAMapLayerObject( objectCode , action , direction , cellX , cellY , offsetX , offsetY , eventKey , eventAction , eventDelay , maskColor ) , false );
			}
			
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}				
	}

	/**
	 * Writes the layout load reads. Geometry, action, cell positions and offsets go out as shorts,
	 * which keep only 16 bits and come back sign-extended, so they round-trip only from -32768 to
	 * 32767. Each string has a one-byte length prefix ahead of its UTF-8 bytes.
	 */
	public boolean save( DataOutputStream out )
	{
		try
		{
			out.writeShort( this.CellWidth );
			out.writeShort( this.CellHeight );
			out.writeShort( this.WCellCount );
			out.writeShort( this.HCellCount );
			out.writeFloat( this.ScreenOffset.x );
			out.writeFloat( this.ScreenOffset.y );
			
			// Written from Cells.size so load reads exactly that many cell records.
			out.writeShort( this.Cells.size );
			for ( int i=0; i<this.Cells.size; i++ )
			{
				ARAMapLayerCell cell = this.Cells.get(i);
				out.writeInt( cell.tileID[0] );
				out.writeInt( cell.tileID[1] );
				out.writeByte( (cell.blockTile ? 1 : 0) );
				out.writeByte( (cell.enableDrawTile ? 1 : 0) );
				out.writeByte( (cell.enableDrawObject ? 1 : 0) );
			}
			
			out.writeShort( this.Objects.size );
			for ( int i=0; i<this.Objects.size; i++ )
			{
				ARAMapLayerObject lo = this.Objects.get(i);

				if ( lo != null )
				{
					byte[] bytes = lo.objectCode.getBytes("UTF-8");
					out.writeByte( bytes.length );
					out.write(bytes, 0, bytes.length ); 
					
					out.writeShort( lo.action );
					out.writeByte( lo.direction.ordinal() );
					out.writeShort( lo.cellX );
					out.writeShort( lo.cellY );
					out.writeShort( lo.offsetX );
					out.writeShort( lo.offsetY  );

					bytes = lo.eventKey.getBytes("UTF-8");
					out.writeByte( bytes.length );
					out.write(bytes, 0, bytes.length ); 
					
					out.writeShort( lo.eventAction );
					out.writeFloat( lo.eventDelay );
					out.writeInt( lo.maskColor );
				}
				else
				{
					// A placeholder with empty strings, action -1, direction ordinal 0 and zeroed
					// fields keeps the record count equal to Objects.size.
					out.writeByte( 0 );
					out.writeShort( -1 );
					out.writeByte( 0 );

					out.writeShort( 0 );
					out.writeShort( 0 );
					out.writeShort( 0 );
					out.writeShort( 0  );

					out.writeByte( 0 );
					
					out.writeShort( -1 );
					out.writeFloat( 0 );
					out.writeInt( 0 );
				}
			}			
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}				
	}

	/**
	 * Writes a reduced layout: geometry without offsets, then one byte per cell that is 1 when the
	 * cell's own flag or any blocking object footprint blocks it. After that come only the objects
	 * with a non-empty event key, each as int cell x, int cell y, int byte length and the UTF-8
	 * key. The first pass counts those objects so the count can go before their records.
	 */
	public boolean saveForServer( DataOutputStream out )
	{
		try
		{
			out.writeShort( this.CellWidth );
			out.writeShort( this.CellHeight );
			out.writeShort( this.WCellCount );
			out.writeShort( this.HCellCount );
			
			out.writeShort( this.Cells.size );
			for ( int i=0; i<this.Cells.size; i++ )
			{
				ARAMapLayerCell cell = this.Cells.get(i);
				out.writeByte( (cell.blockTile || (cell.blockObjectCount > 0)) ? 1 : 0 );
			}
			
			int ncount = 0;
			for ( ARAMapLayerObject lo : this.Objects )
			{
				if ( lo != null )
				{
					if ( lo.eventKey.length() > 0 ) ncount++ ;
				}
			}
			
			out.writeShort( ncount );

			for ( ARAMapLayerObject lo : this.Objects )
			{
				if ( lo == null ) continue ;
				if ( lo.eventKey.length() <= 0 ) continue ;
				out.writeInt(lo.cellX);
				out.writeInt(lo.cellY);
				
				byte[] bytes = lo.eventKey.getBytes("UTF-8");
				out.writeInt( bytes.length );
				out.write(bytes);
			}					
			

			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}				
	}
	
	
	/**
	 * Children are handled in document order. UNIT and SIZE only store values, and OFFSET calls
	 * init with them, so UNIT and SIZE must come before OFFSET, and OFFSET before any CELL or
	 * OBJECT, or those land in the previous grid. Returns false as soon as UNIT or SIZE has a size
	 * of zero or less. Names are matched by prefix because saveXML numbers them CELL0, OBJECT0 and
	 * so on.
	 */
	public boolean loadXML( Element element )
	{
		int unitwidth = 0;
		int unitheight = 0;
		int layerwidth = 0;
		int layerheight = 0;
		int cx , cy ;
		
		for ( int i=0; i<element.getChildCount(); i++ )
		{
			Element child = element.getChild(i);
			String childname = child.getName();
			
			if (childname.compareTo("UNIT") == 0)
			{
				unitwidth = ParseUtil.toInt( child.get("width" , "0" ) );
				unitheight = ParseUtil.toInt( child.get("height" , "0" ) ) ;
				if ( (unitwidth <= 0) || (unitheight <= 0) ) 
				{
					return false;
				}
			}
			else if (childname.compareTo("SIZE") == 0 )
			{
				layerwidth = ParseUtil.toInt( child.get("width" , "0" ) );
				layerheight = ParseUtil.toInt( child.get("height" , "0" ) ) ;
				if ( (layerwidth <= 0) || (layerheight <= 0) ) 
				{
					return false;
				}
			}
			else if (childname.compareTo("OFFSET") == 0 )
			{
				float offsetx = ParseUtil.toFloat( child.get("x" , "0.0" ) );
				float offsety = ParseUtil.toFloat( child.get("y" , "0.0" ) ) ;
				this.init( unitwidth , unitheight , layerwidth , layerheight , new Vector2( offsetx , offsety ) , true );
			}
			else if (childname.startsWith("CELL") )
			{
				cx = ParseUtil.toInt( XMLUtil.getProperty(child, "cx") ) ;
				cy = ParseUtil.toInt( XMLUtil.getProperty(child, "cy") ) ;
				
				// The index uses the current width, and an index outside Cells is ignored.
				int npos = (WCellCount * cy) + cx ;
				if ( (npos >= 0) && (npos < this.Cells.size) )
				{
					ARAMapLayerCell cell = this.Cells.get(npos);
					cell.tileID[0] = ParseUtil.toInt( XMLUtil.getProperty(child, "tileid0") ) ;
					cell.tileID[1] = ParseUtil.toInt( XMLUtil.getProperty(child, "tileid1") ) ;
					cell.blockTile = ParseUtil.toBoolean( XMLUtil.getProperty(child, "blocktile") ) ;
					cell.enableDrawTile = ParseUtil.toBoolean( XMLUtil.getProperty(child, "drawtile") ) ;
					cell.enableDrawObject = ParseUtil.toBoolean( XMLUtil.getProperty(child, "drawobject") ) ;
				}
			}
			else if (childname.startsWith("OBJECT") )
			{
				String objectCode = XMLUtil.getProperty(child, "objectcode") ;
				int action = ParseUtil.toInt( XMLUtil.getProperty(child, "action") ) ;
				eDirection direction = eDirection.valueOf( XMLUtil.getProperty(child, "direction") ) ;
				int cellX = ParseUtil.toInt( XMLUtil.getProperty(child, "cellx") ) ;
				int cellY = ParseUtil.toInt( XMLUtil.getProperty(child, "celly") ) ;
				
				int offsetX = ParseUtil.toInt( XMLUtil.getProperty(child, "offsetx") ) ;
				int offsetY = ParseUtil.toInt( XMLUtil.getProperty(child, "offsety") ) ;
				String eventKey = XMLUtil.getProperty(child, "eventkey") ;
				int eventAction = ParseUtil.toInt( XMLUtil.getProperty(child, "eventaction") ) ;
				float eventDelay = ParseUtil.toFloat( XMLUtil.getProperty(child, "eventdelay") ) ;				
				int maskColor = ParseUtil.toInt( XMLUtil.getProperty(child, "maskcolor") );
				
				// Added through addObject, so cell links and block counts are rebuilt from each
				// object's position rather than read from the file.
				this.addObject( new ARAMapLayerObject( objectCode , action , direction , cellX , cellY , offsetX , offsetY , eventKey , eventAction , eventDelay , maskColor ) , false );
			}
		}
		return true;
	}
	
	/**
	 * Reads the older XML layout: one tile id goes to slot 0, and a code of 1 sets blockTile.
	 * Cells list their objects through nested OBJECT children with an objectpos. Objects are
	 * appended straight to Objects without addObject, so cell links come only from the file and
	 * blockObjectCount is never raised. Attributes are read with child.get instead of
	 * XMLUtil.getProperty.
	 */
	public boolean loadXML0( Element element )
	{
		int unitwidth = 0;
		int unitheight = 0;
		int layerwidth = 0;
		int layerheight = 0;
		int cx , cy ;
		
		for ( int i=0; i<element.getChildCount(); i++ )
		{
			Element child = element.getChild(i);
			String childname = child.getName();
			
			if (childname.compareTo("UNIT") == 0)
			{
				unitwidth = ParseUtil.toInt( child.get("width" , "0" ) );
				unitheight = ParseUtil.toInt( child.get("height" , "0" ) ) ;
				if ( (unitwidth <= 0) || (unitheight <= 0) ) 
				{
					return false;
				}
			}
			else if (childname.compareTo("SIZE") == 0 )
			{
				layerwidth = ParseUtil.toInt( child.get("width" , "0" ) );
				layerheight = ParseUtil.toInt( child.get("height" , "0" ) ) ;
				if ( (layerwidth <= 0) || (layerheight <= 0) ) 
				{
					return false;
				}
			}
			else if (childname.compareTo("OFFSET") == 0 )
			{
				float offsetx = ParseUtil.toFloat( child.get("x" , "0.0" ) );
				float offsety = ParseUtil.toFloat( child.get("y" , "0.0" ) ) ;
				this.init( unitwidth , unitheight , layerwidth , layerheight , new Vector2( offsetx , offsety ) , true );
			}
			else if (childname.startsWith("CELL") )
			{
				cx = ParseUtil.toInt( XMLUtil.getProperty(child, "cx") ) ;
				cy = ParseUtil.toInt( XMLUtil.getProperty(child, "cy") ) ;
				int tileid = ParseUtil.toInt( XMLUtil.getProperty(child, "tileid") ) ;
				int code = ParseUtil.toInt( XMLUtil.getProperty(child, "code") ) ;
				
				int npos = (WCellCount * cy) + cx ;
				if ( (npos >= 0) && (npos < this.Cells.size) )
				{
					ARAMapLayerCell cell = this.Cells.get(npos);
					cell.setTile( 0 , tileid );
					cell.blockTile = (code == 1);

					for ( int j=0; j<child.getChildCount(); j++ )
					{
						Element tilechild = child.getChild(j);
						String tilechildname = tilechild.getName();
						
						if ( tilechildname.startsWith("OBJECT") )
						{
							int objectpos = tilechild.getInt("objectpos" , -1 ) ;
							if ( objectpos >= 0 )
							{
								cell.addObject(objectpos);
							}							
						}
					}

				}
			}
			else if (childname.startsWith("OBJECT") )
			{
				String objectCode = child.get("objectcode") ;
				int action = ParseUtil.toInt( child.get("action") ) ;
				eDirection direction = eDirection.valueOf(child.get("direction") ) ;
				int cellX = ParseUtil.toInt( child.get("cellx") ) ;
				int cellY = ParseUtil.toInt( child.get("celly") ) ;
				
				int offsetX = ParseUtil.toInt( child.get("offsetx") ) ;
				int offsetY = ParseUtil.toInt( child.get("offsety") ) ;
				String eventKey = child.get("eventkey") ;
				int eventAction = ParseUtil.toInt( child.get("eventaction") ) ;
				float eventDelay = ParseUtil.toFloat( child.get("eventdelay") ) ;				
				int maskColor = ParseUtil.toInt( child.get("maskcolor") );
				
				this.Objects.add( new ARAMapLayerObject( objectCode , action , direction , cellX , cellY , offsetX , offsetY , eventKey , eventAction , eventDelay , maskColor) );
			}
		}
		return true;
	}
	
	
	/**
	 * Sets collected on exactly the objects that some cell refers to.
	 */
	private void markReferencedObjects()
	{
		for ( ARAMapLayerObject lo : this.Objects )
		{
			lo.collected = false ;
		}
		
		for ( ARAMapLayerCell cell : this.Cells )
		{
			
			for ( int k=0; k<cell.objects.size; k++ )
			{
				int npos = cell.objects.get(k);
				this.Objects.get(npos).collected = true ;
			}				
		}
	}
	
	/**
	 * Before writing, drops every object no cell refers to and renumbers the rest, so OBJECTn
	 * matches the index the cells hold. This changes the layer itself. With [A, B, C] where only A
	 * and C are referenced, A stays 0 and C becomes 1, and cell entries of 2 are rewritten to 1.
	 */
	public boolean saveXML( XmlWriter xml)
	{
		markReferencedObjects();

		
		
		
		Array<ARAMapLayerObject> newObjects = new Array<ARAMapLayerObject>();
		for( int i=0; i<this.Objects.size; i++ )
		{
			ARAMapLayerObject lo = this.Objects.get(i);
			if ( lo.collected == false ) continue ;
			
			newObjects.add( lo );
			
			// Update the object indices stored in the cells
			for ( ARAMapLayerCell cell : this.Cells )
			{
				for ( int k=0; k<cell.objects.size; k++ )
				{
					int npos = cell.objects.get(k);
					// The new index is never larger than i, and i only grows, so an entry already
					// rewritten is never matched again.
					if ( npos == i ) cell.objects.set( k , newObjects.size - 1 );
				}
			}
		}
		this.Objects.clear();
		this.Objects.addAll( newObjects );
		
		
		
		try
		{
			// Set UNIT 
			xml.element("UNIT").attribute("height", this.CellHeight).attribute("width", this.CellWidth);
			xml.pop() ;
			
			// Set SIZE
			xml.element("SIZE").attribute("height", this.HCellCount).attribute("width", this.WCellCount) ;
			xml.pop() ;

			// Set OFFSET
			xml.element("OFFSET").attribute("y", this.ScreenOffset.y).attribute("x", this.ScreenOffset.x) ;
			xml.pop() ;
			
			// Set CELL
			int cellid = 0 ;
			for ( int i=0; i<this.Cells.size; i++)
			{
				ARAMapLayerCell cell = this.Cells.get( i );
				
				// Empty cells (no tile, no block flag, no objects) are left out, so their draw
				// flags are not saved.
				if ( (cell.tileID[0] <= 0) && (cell.tileID[1] <= 0) && (cell.blockTile == false) && (cell.objects.size <= 0) ) continue ;
				
				// Gets the coordinates back from the row-major index: i = 23 with width 10 gives
				// (3, 2).
				final int cx = i % this.WCellCount ;
				final int cy = i / this.WCellCount ;
				
				// CELL numbers count only the written cells. Object lists are not written, because
				// loadXML rebuilds them from each OBJECT's position.
				xml.element("CELL" + cellid ).attribute("drawobject", cell.enableDrawObject).attribute("drawtile", cell.enableDrawTile).attribute("blocktile", cell.blockTile).attribute("tileid1", cell.tileID[1] ).attribute("tileid0", cell.tileID[0]).attribute("cy", cy).attribute("cx", cx);
				xml.pop() ;

				cellid++ ;
			}
			
			for ( int i=0; i<this.Objects.size; i++ )
			{
				ARAMapLayerObject lo = this.Objects.get(i);
				xml.element("OBJECT" + i ).attribute("maskcolor", lo.maskColor).attribute("eventdelay", lo.eventDelay).attribute("eventaction", lo.eventAction).attribute("eventkey", lo.eventKey).attribute("offsety", lo.offsetY).attribute("offsetx", lo.offsetX).attribute("celly", lo.cellY).attribute("cellx", lo.cellX).attribute("direction", lo.direction).attribute("action", lo.action).attribute("objectcode", lo.objectCode);
				xml.pop() ;
			}
			
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}				
	}	
	
	
	/**
	 * A tile id whose last decimal digit is non-zero (e.g. 123) sets one slot of one cell. A
	 * multiple of 10 (e.g. 120) is looked up as a sprite group and spread over xcount x ycount
	 * cells with (cx, cy) as the bottom-left: a 2x3 group at (5, 10) covers x 5..6 and y 8..10.
	 * Group cells off the grid are skipped. Returns false when the single cell is off the grid or
	 * the group id is unknown.
	 */
	public boolean setTile( int tilepos , int tileid , int cx , int cy , boolean redraw )
	{
		// Normal Tile
		if ( tileid % 10 > 0 )
		{
			ARAMapLayerCell cell = this.getLayerCell( cx , cy );
			if ( cell != null )
			{
				cell.setTile(tilepos, tileid);
				if ( redraw == true )
				{
					this.collectDrawObjects();
				}
				
				return true;
			}		
		}
		// Group Tile
		else
		{
			SpriteGroupInfo groupinfo = map.tileSprites.getGroupID(tileid);
			if ( groupinfo != null )
			{
				for ( int i=0; i<groupinfo.ycount; i++ )
				{
					for ( int j=0; j<groupinfo.xcount; j++ )
					{
						int dx = cx + j;
						int dy = cy - (groupinfo.ycount-1) + i;

						ARAMapLayerCell cell = this.getLayerCell( dx , dy );
						if ( cell != null )
						{
							int npos = (groupinfo.xcount * i) + j;
							cell.setTile(tilepos, groupinfo.spriteArray.get( npos ) );
						}
					}
				}				
				if ( redraw == true )
				{
					this.collectDrawObjects();
				}
				
				return true;
			}		
		}
		
		
		return false;
	}
	
	/**
	 * Only SceneObjects in the current draw list are advanced.
	 */
	public void 	update( float fDeltaTime )
	{
		for ( SceneObject sceneobj : this.drawObjects )
		{
			sceneobj.update( fDeltaTime );
		}
	}
	
	
	/**
	 * Tiles go first and objects second, so objects are drawn over this layer's tiles. A hidden
	 * layer draws neither.
	 */
	public void render( OrthographicCamera camera , SpriteBatch sb, float fDeltaTime , boolean renderObjects )
	{
		if (this.Visible == false) return; 
		
		for (ARAMapLayerCell cell : this.drawCells )
		{
			if ( (cell.tileID[0] <= 0) && (cell.tileID[1] <= 0) ) continue;
			this.renderTile(sb, fDeltaTime, cell );
		}
		
		if ( renderObjects == true )
		{
			for ( SceneObject sceneobj : this.drawObjects )
			{
				sceneobj.render( camera , sb, fDeltaTime ); 
			}
		}
		
	}
	
	/**
	 * Slot 0 is drawn before slot 1, so slot 1 ends up on top.
	 */
	ARAMapLayerCell renderTile( SpriteBatch sb, float fDeltaTime , ARAMapLayerCell cell )
	{
		if ( cell.tileID[ 0 ] > 0 )
		{
			this.renderTile( sb , fDeltaTime , cell.tileID[ 0 ] ,cell.cellX , cell.cellY );					
		}
		if ( cell.tileID[ 1 ] > 0 )
		{
			this.renderTile( sb , fDeltaTime , cell.tileID[ 1 ] ,cell.cellX , cell.cellY );
		}
		
		return null;
	}
	
	
	/**
	 * Scratch vector reused for every tile drawn, so drawing makes no new vectors.
	 */
	private Vector2 mV = new Vector2();
	
	/**
	 * Uses the same last-digit split as setTile. A group id is drawn as its whole block anchored
	 * at this cell's bottom-left, which is how a group stored whole by an XML load is drawn.
	 * Sprites at least 36 pixels tall move 36 more in screen y, then by their own px and py. The y
	 * is flipped against the screen height, and the sprite's source region is drawn at its own
	 * size.
	 */
	ARAMapLayerCell renderTile( SpriteBatch sb, float fDeltaTime , int tileID , int cx , int cy )
	{
		if ( tileID == 0 ) return null;


		// Normal Tile
		if ( tileID % 10 > 0 )
		{
			SpriteInfo spriteinfo = this.map.tileSprites.getSpriteID(tileID);
			if ( (spriteinfo != null) && (spriteinfo.texture != null) )
			{
				mV = getScreenPos( cx , cy , mV );
				
				if ( spriteinfo.h >= 36 )
				{
					mV.add( 0 , 36 );
				}
				
				mV.add( spriteinfo.px , spriteinfo.py );
				sb.setColor(drawColor);
				sb.draw(spriteinfo.texture,
						mV.x,
						Gdx.graphics.getHeight() - mV.y,
						spriteinfo.w,
						spriteinfo.h,
						spriteinfo.x,
						spriteinfo.y,
						spriteinfo.w,
						spriteinfo.h, false, false);
			}
		}
		// Group Tile
		else
		{
			SpriteGroupInfo groupinfo = this.map.tileSprites.getGroupID( tileID );
			if ( groupinfo != null )
			{
				for ( int y = 0; y < groupinfo.ycount; y ++ ) 
				{
					for ( int x = 0; x < groupinfo.xcount; x ++ ) 
					{
						int spriteid = groupinfo.spriteArray.get( (y * groupinfo.xcount) + x );
						SpriteInfo spriteinfo = this.map.tileSprites.getSpriteID(spriteid);
						if ( (spriteinfo != null) && (spriteinfo.texture != null) )
						{
							mV = getScreenPos( cx + x , cy - (groupinfo.ycount-1) + y, mV );
							
							if ( spriteinfo.h >= 36 )
							{
								mV.add( 0 , 36 );
							}
							
							mV.add( spriteinfo.px , spriteinfo.py );
							sb.setColor(drawColor);
							sb.draw(spriteinfo.texture,
									mV.x,
									Gdx.graphics.getHeight() - mV.y,
									spriteinfo.w,
									spriteinfo.h,
									spriteinfo.x,
									spriteinfo.y,
									spriteinfo.w,
									spriteinfo.h, false, false);
						}						
					}				
				}
				
			}
		}
			
		return null;
	}
	
	
	/**
	 * Adds nothing and returns false when the code has no SceneObjectData. Otherwise appends the
	 * object, uses its index as its id, stores that id in every footprint cell and adds one to
	 * blockObjectCount for each blocked footprint cell. A 3x2 object at (5, 10) starts at (5 - 1,
	 * 9) and covers x 4..6, y 9..10. A 4-wide object at x 5 starts at 5 - 3 / 2 = 4 and covers
	 * 4..7.
	 */
	public boolean addObject( ARAMapLayerObject lo , boolean doCollect )
	{
		if ( lo != null )
		{
			SceneObjectData objectdata = ResourceManager.instance.getSceneObjectData(lo.objectCode);
			if ( objectdata == null ) return false;

			this.Objects.add( lo );
			
			int objectid = this.Objects.size - 1;
			
			// the object's cell is the horizontal center of its bottom row
			int startCellX = lo.cellX - (objectdata.sizeW-1)/2;
			int startCellY = lo.cellY - (objectdata.sizeH -1);
			
			
			for ( int i=0; i<objectdata.sizeH; i++ )
			{
				for ( int j=0; j<objectdata.sizeW; j++ )
				{
					int npos = ((startCellY + i) * this.WCellCount) + (startCellX + j);

					if ( (npos >= 0) && (npos < this.Cells.size) )
					{
						ARAMapLayerCell cell = this.Cells.get(npos);
						cell.addObject(objectid);
						if ( objectdata.cells[ (objectdata.sizeW * i) + j] == 1 ) // 1-Blocked , 0-Not Blocked
						{
							cell.blockObjectCount++ ;
						}
					}
				}
			}
			
			if ( doCollect == true )
			{
				this.collectDrawObjects();
			}
			
			return true;
		}
		return false;
	}
	
	/**
	 * Looks up the object by index, returns false when the index is out of range, and otherwise
	 * hands over to the object overload.
	 */
	public boolean removeObject( int objectid , boolean doCollect )
	{
		if ( (objectid >= 0) && (objectid < this.Objects.size) )
		{
			ARAMapLayerObject lo = this.Objects.get(objectid);
			return this.removeObject( lo , doCollect );
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Removes the object's id from its footprint cells and undoes the block counts, using its
	 * current cellX, cellY and size. It stays in Objects, so later indices do not shift and other
	 * cells' links stay valid. indexOf with false compares by equals. When the object's data is
	 * missing it returns true without unlinking anything.
	 */
	public boolean removeObject( ARAMapLayerObject  lo , boolean doCollect )
	{
		if ( lo != null )
		{
			int objectid = this.Objects.indexOf(lo , false );

			if ( objectid >= 0 )
			{
				SceneObjectData objectdata = ResourceManager.instance.getSceneObjectData(lo.objectCode);
				if ( objectdata == null ) return true;
	
				// the object's cell is the horizontal center of its bottom row
				int startCellX = lo.cellX - (objectdata.sizeW-1)/2;
				int startCellY = lo.cellY - (objectdata.sizeH -1);
				
				for ( int i=0; i<objectdata.sizeH; i++ )
				{
					for ( int j=0; j<objectdata.sizeW; j++ )
					{
						int npos = ((startCellY + i) * this.WCellCount) + (startCellX + j);

						if ( (npos >= 0) && (npos < this.Cells.size) )
						{
							ARAMapLayerCell cell = this.Cells.get(npos);
							cell.removeObject(objectid);
							if ( objectdata.cells[ (objectdata.sizeW * i) + j] == 1 ) // 1-Blocked , 0-Not Blocked
							{
								cell.blockObjectCount-- ;
							}
						}
					}
				}
				
				if ( doCollect == true )
				{
					this.collectDrawObjects();
				}
				
				return true;
			}
		}
		return false;	
	}
	
	public ARAMapLayerObject getObject( int objectid )
	{
		// Returns null for an index outside Objects.
		return ((objectid >= 0) && (objectid < this.Objects.size)) ? this.Objects.get(objectid) : null ;
	}

	/**
	 * Re-derives every cell link and block count from each object's current position and size.
	 * Objects are unlinked using their old indices before the clear, then re-added as 0..n-1 in
	 * the original order, dropping any whose data is missing. An object that no cell refers to
	 * was removed by removeObject: it stays in Objects, unlinked.
	 */
	public void remap()
	{
		// Copied because Objects is cleared below.
		Array<ARAMapLayerObject> nobjects = new Array<ARAMapLayerObject>();
		nobjects.addAll( this.Objects );

		markReferencedObjects();
		for ( ARAMapLayerObject lo : nobjects )
		{
			if ( lo.collected ) this.removeObject(lo, false );
		}

		this.Objects.clear();
		for ( ARAMapLayerObject lo : nobjects )
		{
			if ( lo.collected ) this.addObject(lo, false);
			else this.Objects.add(lo);
		}
		
		// Rebuilt because the object ids held by cells may have changed.
		this.collectDrawObjects();
	}
	
	
	
	public void doCompact()
	{
	}
	
	/**
	 * Matches the object code ignoring case, including objects still in Objects that no cell links
	 * to.
	 */
	public boolean findObject( String code )
	{
		for ( ARAMapLayerObject lo : this.Objects )
		{
			if ( lo.objectCode.compareToIgnoreCase(code) == 0 )
			{
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Compares stored ids only, and only positive ones. A cell filled through setTile from a group
	 * holds member sprite ids, not the group id.
	 */
	public boolean findTile( int id )
	{
		for ( ARAMapLayerCell cell : this.Cells )
		{
			for ( int i=0; i<cell.tileID.length; i++ )
			{
				if ( (cell.tileID[i] > 0) && (cell.tileID[i] == id ) ) return true;
			}
		}
		return false;
	}
}
