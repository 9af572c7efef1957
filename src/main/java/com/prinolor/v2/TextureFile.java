/*
 * Loads a texture from an internal asset path without mipmaps, logging and returning null when the
 * file is absent.
 */
package com.prinolor.v2;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;

public class TextureFile {
	public TextureFile() {
	}

	public static Texture getTexture(String path) {
		FileHandle fh = Gdx.files.internal(path);
		if( fh.exists() == false ) {
			Log.e("TextureFile.getTexture", "file_not_exists : " + path);
			return null;
		}
		return new Texture(fh, false);
	}

	 
}
