package com.prinolor.map;

import com.prinolor.UserPref;
import com.prinolor.queue.SpriteManager;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.testutil.StubGL;
import com.prinolor.util.ResourceManager;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** The start map as the game loads it (GameScreen.changeMap): size, tiles, a walkable cell, its object. */
public class TownMapTest {
	@BeforeClass public static void gdx() {
		new HeadlessApplication(new ApplicationAdapter() {});
		Gdx.gl = Gdx.gl20 = StubGL.create();
		new UserPref();
		new SpriteManager();
		new ResourceManager();
		new GameScreen();
	}

	@Test public void townLoadsWalkableWithItsTilesAndBox() {
		ARAMapObject map = new ARAMapObject();
		map.load("map/", "town", true);
		ARAMapLayer field = map.getLayer(eLayerKind.LAYER_FIELD);
		assertEquals(30, field.WCellCount);
		assertEquals(20, field.HCellCount);
		assertTrue(map.isMovable(3, 3));
		assertNotNull(map.tileSprites.getSpriteID(field.getLayerCell(3, 3).tileID[0]));
		assertEquals(1, map.tileSprites.textureArray.size);
		assertEquals("m001", field.Objects.get(0).objectCode);
		assertFalse(map.isMovable(8, 7));
	}

	/** The map tools' edits: a removed object stays out after a remap; a sky fill's cells are edited one at a time; a compact passes the dropped sky layer. */
	@Test public void editsKeepRemovedObjectsOutAndFilledCellsApart() {
		ARAEditorMapObject map = new ARAEditorMapObject();
		map.load("map/", "town", true);
		ARAMapLayer field = map.getLayer(eLayerKind.LAYER_FIELD);
		ARAMapLayerCell box = field.getLayerCell(8, 7);
		field.removeObject(0, false);
		map.remap();
		assertEquals(0, box.objects.size);
		assertEquals(0, box.blockObjectCount);

		ARAMapLayer sky = map.getLayer(eLayerKind.LAYER_SKY1);
		sky.getLayerCell(0, 0).setTile(0, 5);
		sky.getLayerCell(1, 0).setTile(0, 0);
		map.fillSkyTiles(sky);
		sky.getLayerCell(1, 0).setTile(0, 6);
		assertEquals(5, sky.getLayerCell(0, 0).tileID[0]);

		map.doCompact();
	}
}
