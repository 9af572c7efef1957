/*
 * Cycles through a list of sprite keys, moving one frame each time timeDelay seconds have passed
 * as measured during drawing. Each key is resolved to a Drawable either from BiscuitImage, for
 * keys starting with '#', or from UILib. setAniCount sizes the key list and setSpriteKey fills its
 * slots. draw pulls the frame through getDrawable on every render, so the frame clock only moves
 * while the widget is being drawn. When loopCount is positive, the widget hides itself after that
 * many passes through the list.
 */
package com.prinolor.ui;

import com.prinolor.biscuit.BiscuitImage;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;

public class AniImage extends Widget {
	public float			timeDelay = 0.3f;
	public int				loopCount = 0;				// 반복 루프 횟수 (0 이면, 무제한)

	private Array<String> 	spriteKeys = new Array<String>();
	
	private int				currentFrame = 0;			// 현재 프레임 (음수이면 그리지 않음)
	private int				currentLoop = 0;
	private long        	mUpdateTime = System.currentTimeMillis();
	
	/**
	 * Grows the list with empty keys or trims entries from the end until it holds count keys;
	 * negative counts are ignored, and empty keys draw nothing.
	 */
	public void setAniCount(int count) {
		if ( count < 0 )
			return;
		if ( count == spriteKeys.size )
			return;
		
		int havecount = spriteKeys.size;
		if ( count > havecount ) {
			for(int ii = 0; ii < count - havecount; ii++ ) {
				spriteKeys.add("");
			}
		}
		else {
			for(int ii = 0; ii < havecount - count; ii++ ) {
				spriteKeys.removeIndex(spriteKeys.size-1);
			}
		}
		
	}
	
	public int getAniCount() {
		return spriteKeys.size;
	}
	
	/**
	 * Returns false and changes nothing when npos is outside the current list size, so setAniCount
	 * must run first.
	 */
	public boolean setSpriteKey(int npos, String key) {
		boolean set = false;
		if ( npos >= 0 && npos < spriteKeys.size ) {
			spriteKeys.set(npos, key);
			set = true;
		}
		return set;
	}
	
	public String getSpriteKey(int npos) {
		if ( npos >= 0 && npos < spriteKeys.size ) {
			return spriteKeys.get(npos);
		}
		return "";
	}

	public void play(int loopcount) {
	}

	public Drawable getDrawable() {
		Drawable drawable = null;
		
		if ( spriteKeys.size > 0 && timeDelay > 0 ) {
			long dtime = System.currentTimeMillis();
			// Converts seconds to whole milliseconds, so 0.3 gives 300. At most one frame is
			// advanced per call, even if several delays have passed.
			int delaytime = (int)(1000 * timeDelay);
			if ( dtime >= mUpdateTime + delaytime ) {
	       		mUpdateTime = dtime;
	    		currentFrame++;
	    	}

			if ( currentFrame < 0 )
				return drawable;
			
			if ( loopCount > 0 && currentLoop >= loopCount ) {
				// 반복이 끝나면 숨김
				setVisible(false);
				return drawable;
			}
			
			// 도달해야 초기화
			if ( currentFrame >= spriteKeys.size ) {
				currentFrame = 0;
				currentLoop ++;
			}

			String tmpkey = spriteKeys.get(currentFrame);
			if ( tmpkey != null && !tmpkey.isEmpty() ) {
				// "#" 로 시작하면, 비스킷에서 얻어옴
				if ( tmpkey.charAt(0) == '#' ) {
					// substring(1) drops the leading '#' before the lookup.
					drawable = BiscuitImage.getIcon(tmpkey.substring(1));
				}else {
					drawable = UILib.instance.getDrawable(tmpkey);
				}
			}
		}

		return drawable;
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		validate();

        Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		
		float dx = getX();
		float dy = getY();
		float dw = getWidth();
		float dh = getHeight();

		Drawable drawable = getDrawable();
		if ( drawable != null )
			drawable.draw(batch, dx, dy, dw, dh);

	}

    /**
     * The min and preferred sizes echo the current size, so a layout keeps whatever size was set
     * instead of sizing to the frames.
     */
    @Override
    public float getMinWidth () {
        return getWidth();
    }

    @Override
    public float getMinHeight() {
        return getHeight();
    }

    @Override
	public float getPrefWidth() {
		return getWidth();
	}

	@Override
	public float getPrefHeight() {
		return getHeight();
	}

}
