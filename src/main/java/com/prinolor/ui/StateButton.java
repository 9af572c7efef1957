/*
 * Table that paints one drawable, chosen by a named state, behind its children and turns clicks on
 * itself into ChangeEvents. The states map names to drawables in insertion order. setCurrentState
 * selects a name only if it is registered, and the preferred size grows to fit that drawable's
 * minimum size. cloneMembers copies another button's states and its current selection.
 */
package com.prinolor.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Pools;

import java.util.Iterator;

public class StateButton extends Table {
	private String 					mCurrentState = "";
	private Drawable				mCurrentDrawable = null;
	/**
	 * ArrayMap keeps insertion order, so the order of getStates and the positions used by
	 * getStates(int) and indexOfState follow the order in which states were added.
	 */
	private ArrayMap<String, Drawable>  mStates = new ArrayMap<String, Drawable>(); // String : 상태, Drawable: 상태 이미지

	public StateButton() {
		initialize();
		setWidth(getPrefWidth());
		setHeight(getPrefHeight());
	}
	
	private void initialize( ) {
		setTouchable(Touchable.enabled);
		
		// Because ChildClickListener ignores touches on children, only taps on the button itself
		// fire the change event. The pooled event is freed as soon as fire returns.
		addListener( new ChildClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				ChangeListener.ChangeEvent changeEvent = Pools.obtain(ChangeListener.ChangeEvent.class);  
				fire(changeEvent);  
				Pools.free(changeEvent);
			}
		} );
	}

	public String[] getStates() {
		Array<String> stateKeys = new Array<String>();
        Iterator<String> iter = mStates.keys();
		while(iter.hasNext()) {
			stateKeys.add( iter.next() );
		}
		
		return stateKeys.toArray(String.class);
	}
	
	public String getStates(int npos) {
		return mStates.getKeyAt(npos);
	}
	
	public int indexOfState(String state) {
		return mStates.indexOfKey(state);
	}

	public Drawable getState(String state) {
		return mStates.get(state);
	}

	/**
	 * Replaces any drawable already stored under the name, but does not refresh the current
	 * drawable even when the name is the current state. A state stored with a null drawable can
	 * never become current.
	 */
	public void setState(String state, Drawable drawable) {
		mStates.put(state, drawable);
	}

	/**
	 * An unknown name leaves the current state untouched and returns false.
	 */
	public boolean setCurrentState(String state) {
		boolean set = false;
		Drawable drawable = mStates.get(state);
		if ( drawable != null ) {
			mCurrentState = state;
			mCurrentDrawable = drawable;
			invalidateHierarchy();
			set = true;
		}
		
		return set;
	}
	
	public String getCurrentState() {
		return mCurrentState;
	}
	
	public Drawable getCurrentDrawable() {
		return mCurrentDrawable;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The state drawable fills the whole bounds first; super.draw then paints the table
		// background and children over it.
		validate();
		
		if ( mCurrentDrawable != null ) {
	        Color color = getColor();
			batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
			mCurrentDrawable.draw(batch, getX(), getY(), getWidth(), getHeight());
		}
		
		super.draw(batch, parentAlpha);
	}

	protected void drawBackground(SpriteBatch batch, float parentAlpha) {

	}

	/**
	 * Example: if the children prefer a width of 40 and the current drawable has a minimum width
	 * of 64, the reported width is 64.
	 */
	@Override
	public float getPrefWidth() {
		float width = super.getPrefWidth();
		if ( mCurrentDrawable != null ) {
			width = Math.max(width, mCurrentDrawable.getMinWidth());
		}

		return width;
	}

	@Override
	public float getPrefHeight() {
		float height = super.getPrefHeight();
		if ( mCurrentDrawable != null ) {
			height = Math.max(height, mCurrentDrawable.getMinHeight());
		}
		return height;
	}

	@Override
	public float getMinWidth() {
		return getPrefWidth();
	}

	@Override
	public float getMinHeight() {
		return getPrefHeight();
	}

	/**
	 * Merges into the existing states instead of clearing them, then selects the current state of
	 * src if that name is registered here.
	 */
	public void cloneMembers(StateButton src) {
		if ( src == null )
			return;
		
		for (String  state : src.getStates() ) {
			setState(state, src.getState(state) );
		}
		setCurrentState(src.getCurrentState());
	}
}
