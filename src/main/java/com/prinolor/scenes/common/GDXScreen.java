/*
 * A screen's lifecycle contract: creation, resizing, pausing and resuming, updating, showing,
 * hiding and disposal, plus three render passes, each of which receives the camera and sprite
 * batch.
 */
package com.prinolor.scenes.common;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public interface GDXScreen {
    public void create();
    public void resize(int width, int height);
    public void render(OrthographicCamera camera, SpriteBatch spriteBatch,float delta);
    public void preRender(OrthographicCamera camera, SpriteBatch spriteBatch,float delta);
    public void postRender(OrthographicCamera camera, SpriteBatch spriteBatch,float delta);
    public void update(float delta);
    public void pause();
    public void resume();
    public void dispose();
    public void show();
    public void hide();
}
