/*
 * Base class for scenes. It keeps the camera and stage given at construction for subclasses, which
 * implement creation, disposal, showing, hiding, updating, the three render passes and resizing.
 * The constructor clears debugText.
 */
package com.prinolor.scenes.common;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;

public abstract class Scene {

    protected OrthographicCamera mCamera = null;
    protected Stage mStage = null;

    public String debugText = "";

    public Scene(OrthographicCamera camera, Stage stage) {
        mCamera = camera;
        mStage = stage;
        debugText = "";
    }

    public abstract boolean onCreate();
    public abstract boolean onDispose();
    /**
     * Lets a subclass switch to a new camera and stage; the fields set by the constructor are not
     * replaced here.
     */
    public abstract boolean reinit(OrthographicCamera camera, Stage stage);

    public abstract void show();
    public abstract void hide();
    public abstract void update(float deltaTime);
    public abstract void render(SpriteBatch spriteBatch,float  deltaTime);
    public abstract void preRender(SpriteBatch spriteBatch,float  deltaTime);
    public abstract void postRender(SpriteBatch spriteBatch,float  deltaTime);
    public abstract void resize(int width, int height);
}
