/*
 * Draws a numeric string with one drawable per digit plus one for the comma, placed side by side.
 * recalcImageSize measures the string at the current scale and stores a vertically centred offset
 * and an aligned horizontal offset, which draw then uses. The value, drawable, alignment and size
 * setters, and layout, rerun that measurement. Characters without a drawable, including any other
 * character, advance by a fixed gap instead of drawing.
 */
package com.prinolor.ui;

import com.prinolor.util.ParseUtil;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class NumberImage extends Widget {

	/**
	 * Unscaled horizontal advance for a character that has no drawable.
	 */
	static final float widthSpace = 7f;	// 기본 너비 간격

	private float			imageX = 0;
	private float			imageY = 0;
	private float 			imageWidth = 0;
	private float 			imageHeight = 0;

	private ParseUtil.TextHAlign		align = ParseUtil.TextHAlign.center;
	private String			value = "";
	/**
	 * Slots 0 to 9 hold the digit images and slot 10 holds the comma, as mapped by findDrawable.
	 */
	private Drawable		drawables[] = new Drawable[11];
	private float			mScale = 1f;							// 배율
	
	/**
	 * Positions are recomputed by the setters and here after the size changes.
	 */
	@Override
	public void layout() {
		recalcImageSize();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		validate();

        Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		
		float dx = getX();
		float dy = getY();

		Drawable tmpDraw = null;

		for(int ii = 0; ii < value.length(); ii++) {
			char cCode = value.charAt(ii);
			tmpDraw = findDrawable(cCode);
			if ( tmpDraw != null ) {
				// Only exact TextureRegionDrawable instances are drawn, at their region size times
				// the scale, followed by a 1 pixel gap. Drawables of other types are neither drawn
				// nor advanced.
				if ( tmpDraw.getClass() == TextureRegionDrawable.class ) {
					TextureRegionDrawable trd = (TextureRegionDrawable)tmpDraw; 
					float regionw = trd.getRegion().getRegionWidth();
					float regionh = trd.getRegion().getRegionHeight();
					trd.draw(batch, dx + imageX, dy + imageY, regionw * mScale, regionh * mScale);		
					dx += regionw * mScale + 1;
				}
			}
			else {
				// 그리기는 안하고, widthSpace 만 여백 처리
				dx += widthSpace;
			}
		}
	}

	/**
	 * Changing the scale does not remeasure; the offsets and preferred size catch up on the next
	 * call that runs recalcImageSize.
	 */
	public void setScale(float newScale) {
		this.mScale = newScale;
	}

	/**
	 * Out-of-range slots are ignored. A valid change remeasures and asks the parents to lay out
	 * again, since the preferred size may change.
	 */
	public void setDrawable(int npos, Drawable drawable) {
		if ( npos < 0 || npos >= drawables.length )
			return;
		
		drawables[npos] = drawable;
		recalcImageSize();
		invalidateHierarchy();
	}

	public Drawable getDrawable(int npos) {
		if ( npos < 0 || npos >= drawables.length )
			return null;
		
		return drawables[npos];
	}

    @Override
    public float getMinWidth () {
        return 0f;
    }

    @Override
    public float getMinHeight() {
        return 0f;
    }

    @Override
	public float getPrefWidth() {
		return imageWidth;
	}

	@Override
	public float getPrefHeight() {
		return imageHeight;
	}

	@Override
	public void setWidth(float width) {
		super.setWidth(width);
		recalcImageSize();
	}

	@Override
	public void setHeight(float height) {
		super.setHeight(height);
		recalcImageSize();
	}
	
	public void setValue(String text) {
		value = text;
		recalcImageSize();
	}
	
	public String getValue() {
		return value;
	}
	
	public void setAlign(ParseUtil.TextHAlign value) {
		align = value;
		recalcImageSize();
	}

	public ParseUtil.TextHAlign getAlign() {
		return align;
	}
	
	/**
	 * Maps '0' to '9' to slots 0 to 9 and ',' to slot 10; any other character yields null.
	 */
	Drawable findDrawable(char cCode) {
		int iCode = -1;
		switch( cCode ) {
			case '0' :
			case '1' :
			case '2' :
			case '3' :
			case '4' :
			case '5' :
			case '6' :
			case '7' :
			case '8' :
			case '9' :
				iCode = cCode - '0';
				break;
			case ',' :
				iCode = 10;
			break;
		}
		return ( iCode >= 0 && iCode < drawables.length ) ? drawables[iCode] : null;
	}
	
	/**
	 * Example: "1,5" with 20x30 digit regions and an 8x10 comma region at scale 1 gives width
	 * 21+9+21=51 and height 30. In a 100x40 widget that makes imageY 5, imageX 24 when centred,
	 * and imageX 49 when right aligned.
	 */
	void recalcImageSize() {
		imageX = imageY = imageWidth = imageHeight = 0;

		Drawable tmpDraw = null;

		for(int ii = 0; ii < value.length(); ii++) {
			char cCode = value.charAt(ii);
			tmpDraw = findDrawable(cCode);
			if ( tmpDraw == null ) {
				imageWidth += widthSpace;
			}
			else if ( tmpDraw.getClass() == TextureRegionDrawable.class ) {
				float regionw = ((TextureRegionDrawable)tmpDraw).getRegion().getRegionWidth();
				float regionh = ((TextureRegionDrawable)tmpDraw).getRegion().getRegionHeight();
				
				imageWidth += regionw * mScale + 1;
				
				// 가장 큰이미지에 맞추자
				if ( imageHeight < regionh * mScale )
					imageHeight = regionh * mScale;
			}
		}
		
		// Y 정렬
		imageY = (int)(0.5f * (getHeight() - imageHeight));
		
		// The offsets are truncated to whole pixels and become negative when the string is larger
		// than the widget.
		switch( align ) {
		case left:
			imageX = 0; 
			break;
		case center:
			imageX = (int)(0.5f * (getWidth() - imageWidth));
			break;
		case right:
			imageX = (int)(getWidth() - imageWidth);
			break;
		}
	}
	
}
