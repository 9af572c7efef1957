/*
 * Loads one character texture through CacheTexture on a headless libGDX app whose GL is StubGL. It
 * then lets the texture go by name with cout and checks that cout returns 1 and that the texture's
 * GL handle reads 0 afterwards.
 */
package com.prinolor.biscuit;

import static org.junit.Assert.assertEquals;

import com.prinolor.testutil.StubGL;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;

/** Character textures that are let go by name leave the cache and free their GL texture. */
public class CacheTextureTest {
	@Test
	public void texturesLetGoByNameAreDisposed() {
		new HeadlessApplication(new ApplicationAdapter() {});
		// Set after the headless app is created so that texture uploads go to StubGL and need no
		// GPU.
		Gdx.gl = Gdx.gl20 = StubGL.create();
		CacheTexture cache = new CacheTexture();
		Texture texture = cache.getBiscuitTexture("character/textures/c0010.png", Gdx.app.getType(), 360, false);
		assertEquals(1, cache.cout(Array.with("C001")));
		assertEquals(0, texture.getTextureObjectHandle());
	}
}
