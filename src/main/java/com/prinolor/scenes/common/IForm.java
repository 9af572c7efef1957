/*
 * The contract each dialog form implements. Forms shown here report a confirm result through
 * onConfirmDialog, with 0 meaning OK and -2 meaning Cancel.
 */
package com.prinolor.scenes.common;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public interface IForm {
	void onCreate();
	void onDestroy();
	void show();
	void hide();
	boolean isVisible();
	void update(float fDeltaTime);
	void render(OrthographicCamera camera, SpriteBatch sb,float fDeltaTime);
	void setPosition(float x, float y);
	void onInputDialog(int actorid, int which, String text);
	void onConfirmDialog(int actorid, int which);
	void onModalCompleted(IForm dialogform);
}
