/*
 * Draws an image through the shared colour-paint shader from ResourceManager, setting u_maskColor
 * for each draw. Afterwards it puts back whatever shader the batch had, so actors drawn later are
 * unaffected.
 */
package com.prinolor.ui;

import com.prinolor.util.ResourceManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * An item icon, painted with maskColor through the colour-paint shader, as avatar parts are.
 */
public class Icon extends Image {
	/**
	 * A copy of gray, so changing this icon's colour leaves Color.GRAY and other icons alone.
	 */
	public Color maskColor = new Color(Color.GRAY);

	public Icon() {
		super();
	}

	public Icon(Drawable drawable) {
		super(drawable);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		ShaderProgram before = batch.getShader();
		ShaderProgram shader = ResourceManager.instance.getColorPaintShader();
		batch.setShader(shader);
		shader.setUniformf("u_maskColor", maskColor);
		super.draw(batch, parentAlpha);
		batch.setShader(before);
	}
}
