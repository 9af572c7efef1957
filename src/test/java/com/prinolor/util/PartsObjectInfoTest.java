package com.prinolor.util;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/** The parts file keeps each part's name and code through a save and a load. */
public class PartsObjectInfoTest {
	@Test
	public void namesWithAccentsSurviveASaveAndALoad() throws Exception {
		File file = File.createTempFile("parts", ".dat");
		file.deleteOnExit();
		PartsObjectInfo saved = new PartsObjectInfo();
		saved.addParts((byte) 3, "Café hat", "hé01", (byte) 2);
		saved.save(file.getPath());

		PartsObjectInfo loaded = new PartsObjectInfo();
		loaded.load(file.getPath());
		PartsObjectInfo.PartsInfo part = loaded.findParts((byte) 3);
		assertEquals("Café hat", part.name);
		assertEquals("hé01", part.code);
		assertEquals(2, part.zorder);
	}
}
