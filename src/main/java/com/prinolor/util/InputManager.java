/*
 * Owns one InputMultiplexer installed as the global input processor and lets other code add or
 * remove processors on it, and it maps raw touch coordinates through the current zoom. Only the
 * first constructed instance registers itself and creates the multiplexer, so createInstance
 * disposes any existing one before building again. Every add or remove re-installs the multiplexer
 * with Gdx.input.
 */
package com.prinolor.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;

public class InputManager
{
    public static InputManager instance = null;

    public static float zoomValue = 1.0f;
    public static Vector2 zoomFocus = new Vector2();

    public InputManager()
    {
        // A second construction while an instance exists leaves that object's mInput null, so all
        // of its methods do nothing.
        if (instance == null)
        {
            instance = this;
            mInput = new InputMultiplexer();
            Gdx.input.setInputProcessor(mInput);
        }
    }

    public static void createInstance()
    {
        deleteInstance();
        new InputManager();
    }

    public static void deleteInstance()
    {
        if (instance != null)
        {
            instance.dispose();
            instance = null;
        }

    }

    public void dispose()
    {
        // Unsets the global processor and empties the multiplexer; calling it again does nothing,
        // since mInput is then null.
        if (mInput != null)
        {
            Gdx.input.setInputProcessor(null);
            mInput.clear();
            mInput = null;
        }
    }

    private InputMultiplexer mInput = null;

    public void addProcessor(int index, InputProcessor processor)
    {
        if (mInput != null && processor != null)
        {
            mInput.addProcessor(index, processor);
            Gdx.input.setInputProcessor(mInput);
        }
    }

    public void addProcessor(InputProcessor processor)
    {
        if (mInput != null && processor != null)
        {
            mInput.addProcessor(processor);
            Gdx.input.setInputProcessor(mInput);
        }
    }

    public void removeProcessor(InputProcessor processor)
    {
        if (mInput != null && processor != null)
        {
            mInput.removeProcessor(processor);
            Gdx.input.setInputProcessor(mInput);
        }
    }

    public void removeProcessor()
    {
        if (mInput != null)
        {
            mInput.clear();
            Gdx.input.setInputProcessor(mInput);
        }
    }

    public boolean isProcessor(InputProcessor processor)
    {
        // indexOf with false compares by identity, not by equals.
        return (mInput != null && processor != null && mInput.getProcessors().indexOf(processor, false) >= 0);
    }

    public static float getTouchX()
    {
        // The net result is (touchX - screenWidth/2) * zoomValue + zoomFocus.x; e.g. width 800,
        // zoom 2, focus x 100 and touch 500 give (500 - 400) * 2 + 100 = 300.
        float cx = Gdx.graphics.getWidth() / 2f;
        float ix = Gdx.input.getX();

        ix -= (cx - zoomFocus.x);
        ix -= zoomFocus.x;
        ix *= zoomValue;
        ix += zoomFocus.x;
        return ix;
    }
    public static float getTouchY()
    {
        float cy = Gdx.graphics.getHeight() / 2f;
        float iy = Gdx.input.getY();
        // zoomFocus.y is y-up, so it is flipped to top-down first; the result is (touchY - H/2) *
        // zoomValue + (H - focus.y), e.g. H 600, zoom 2, focus y 200 and touch 300 give 0 * 2 +
        // 400 = 400.
        float zoomfocusy = Gdx.graphics.getHeight() - zoomFocus.y;

        iy = iy - (cy - zoomfocusy);
        iy -= zoomfocusy;
        iy *= zoomValue;
        iy += zoomfocusy;

        return iy;
    }

    public static Vector2 getTouchPt(Vector2 v)
    {
        // Fills the given vector, or a new one when null is passed.
        if (v == null)
        {
            v = new Vector2();
        }
        v.set(getTouchX(), getTouchY());

        return v;
    }
}
