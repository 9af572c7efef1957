/*
 * Click listener that reacts only when the touched actor is the one the listener is attached to,
 * so touches landing on child actors neither start nor finish a click.
 */
package com.prinolor.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class ChildClickListener extends ClickListener {
	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		if ( event.getListenerActor()==event.getTarget() )
			return super.touchDown(event, x, y, pointer, button);
		return false;
	}

	@Override
	public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
		if ( event.getListenerActor()==event.getTarget() )
			super.touchUp(event, x, y, pointer, button);
	}
}
