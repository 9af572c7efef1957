/*
 * Shows a full-window splash image: create loads the texture, render stretches part of it over the
 * window each frame, and dispose frees it; the other screen callbacks do nothing.
 */
package com.prinolor.scenes.start;

import com.prinolor.scenes.common.GDXScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class LoadingScreen implements GDXScreen {

    public static LoadingScreen instance = null;

    private Texture splashTexture;
    private TextureRegion splashTextureRegion;


    public LoadingScreen()
    {
        instance = this;
    }

    @Override
    public void create() {

        splashTexture = new Texture(Gdx.files.internal("ui/textures/loading.png"));
        // Uses the 512 by 301 pixel area at the texture's top-left corner.
        splashTextureRegion = new TextureRegion(splashTexture, 0, 0, 512, 301);

        show();
    }

    @Override
    public void dispose() {
        // create must have run first, since the texture is null until then.
        splashTexture.dispose();
    }

    @Override
    public void update(float fDeltaTime) {

    }

    @Override
    public void preRender(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {

    }

    @Override
    public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
        sb.begin();
        // Drawn at the window's current pixel size, so the image is stretched to fill it whatever
        // the aspect ratio.
        sb.draw(splashTextureRegion, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        sb.end();
    }

    @Override
    public void postRender(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {

    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }
}
