/*
 * A scene2d widget that paints a two-layer fill bar from a ProgressBarStyle. Either drawable may
 * be null and is then skipped.
 */
package com.prinolor.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * Draws bg over the whole widget, then bar over width x progressValue (0 to 1; values outside are clamped).
 */
public class ProgressBar extends Widget {
	public float progressValue = 1.0f;

	private ProgressBarStyle style;

	public ProgressBar(ProgressBarStyle style) {
		this.style = style;
	}

	public ProgressBarStyle getStyle() {
		return style;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		validate();
		Color color = getColor();
		// Multiplying alpha by parentAlpha makes the bar fade along with its parent group.
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		if (style.bg != null) {
			style.bg.draw(batch, getX(), getY(), getWidth(), getHeight());
		}
		// For example, 0.25 on a 200-wide widget fills 50 pixels. 1.4 becomes 1 and fills the
		// whole width. -0.2 becomes 0, and then the bar is not drawn at all.
		float rate = Math.max(0f, Math.min(1f, progressValue));
		if (style.bar != null && rate > 0) {
			style.bar.draw(batch, getX(), getY(), getWidth() * rate, getHeight());
		}
	}

	static public class ProgressBarStyle {
		public Drawable bg;
		public Drawable bar;

		public ProgressBarStyle(Drawable bg, Drawable bar) {
			this.bg = bg;
			this.bar = bar;
		}
	}
}
