/*
 * Button that holds an Icon in a table cell and swaps the icon's drawable to match the button
 * state. The style supplies both the background drawables inherited from ButtonStyle and four icon
 * drawables. Every constructor funnels into the style constructor, which creates the icon, adds
 * it, applies the style and sizes the button to its preferred size. updateIcon runs on each draw,
 * so the icon follows pressed, checked and disabled changes without any listener.
 */
package com.prinolor.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

public class IconButton extends Button {
	private IconButtonStyle style;
	private final Icon icon;
	
	public IconButton (Skin skin) {
		this(skin.get(IconButtonStyle.class));
	}

	public IconButton (Skin skin, String styleName) {
		this(skin.get(styleName, IconButtonStyle.class));
	}

	public IconButton (IconButtonStyle style) {
		super(style);
        // The Button constructor already calls the overridden setStyle while icon is still null,
        // which is why setStyle checks for null; the style is applied again once the icon exists.
        this.icon = new Icon();
        this.icon.setScaling(Scaling.fit);
		add(icon);
		setStyle(style);
		setWidth(getPrefWidth());
		setHeight(getPrefHeight());
	}

	public IconButton (Drawable iconUp) {
		// These constructors leave the background drawables null, giving an icon-only button.
		this(new IconButtonStyle(null, null, null, iconUp, null, null));
	}

	public IconButton (Drawable iconUp, Drawable iconDown) {
		this(new IconButtonStyle(null, null, null, iconUp, iconDown, null));
	}

	public IconButton (Drawable iconUp, Drawable iconDown, Drawable iconChecked) {
		this(new IconButtonStyle(null, null, null, iconUp, iconDown, iconChecked));
	}

	public void setStyle (ButtonStyle style) {
		// Rejects a plain ButtonStyle so that the cast and the icon fields are always available
		// afterwards.
		if (!(style instanceof IconButtonStyle)) throw new IllegalArgumentException("style must be an IconButtonStyle.");
		super.setStyle(style);
		this.style = (IconButtonStyle)style;
		if (icon != null) updateIcon();
	}

	public IconButtonStyle getStyle () {
		return style;
	}

	/**
	 * Priority runs disabled, then pressed, then checked, then up. A state whose icon is null
	 * falls through to the next one, and if iconUp is also null the previous drawable stays.
	 */
	private void updateIcon () {
		boolean isPressed = isPressed();
		if (isDisabled() && style.iconDisabled != null)
			icon.setDrawable(style.iconDisabled);
		else if ( (isPressed) && style.iconDown != null)
			icon.setDrawable(style.iconDown);
		else if (isChecked() && style.iconChecked != null)
			icon.setDrawable(style.iconChecked);
		else if (style.iconUp != null)
			icon.setDrawable(style.iconUp);
	}

	public void draw (Batch batch, float parentAlpha) {
		// Refreshing here keeps the icon in step with the state before the table and icon are
		// drawn.
		updateIcon();
		super.draw(batch, parentAlpha);
	}

	/** Returns the button's icon. */
	public Icon getIcon() {
		return icon;
	}

	/** Returns the cell containing the button's icon. */
	public Cell getIconCell () {
		return getCell(icon);
	}

	/** The style for an icon button.
	 * @see Button
	 */
	static public class IconButtonStyle extends ButtonStyle {
		/** Optional. */
		public Drawable iconDisabled;
		/** Optional. */
		public Drawable iconUp;
		/** Optional. */
		public Drawable iconDown;
		/** Optional. */
		public Drawable iconChecked;

		public IconButtonStyle () {
		}

		public IconButtonStyle (Drawable up, Drawable down, Drawable checked, Drawable iconUp, Drawable iconDown,
			Drawable iconChecked) {
			super(up, down, checked);
			this.iconUp = iconUp;
			this.iconDown = iconDown;
			this.iconChecked = iconChecked;
		}

		public IconButtonStyle (IconButtonStyle style) {
			super(style);
			this.iconDisabled = style.iconDisabled;
			this.iconUp = style.iconUp;
			this.iconDown = style.iconDown;
			this.iconChecked = style.iconChecked;
		}

		public IconButtonStyle (Button.ButtonStyle style) {
			// Copies only the background drawables, so all icon fields stay null.
			super(style);
		}
	}	
}
