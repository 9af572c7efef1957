/*
 * Abstract base for scene objects that are drawn, updated and picked each frame, plus static
 * helpers for touch hit-testing of scene2d actors. A helper fills a 12-float array with the four
 * corners of a rectangle or of an actor, and processTouch casts the camera's pick ray against the
 * two triangles named by pickIndices over those corners. On a hit it hands a pooled InputEvent
 * straight to the actor's own listeners rather than routing it through a Stage.
 */
package com.prinolor.common;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pools;

public abstract class RenderObject implements Disposable, Reusable {
	public boolean used = false;
	public float zOrder = 0.0f;
	
	public boolean needFirstDraw() {
		return false;
	}
	
	public boolean needOverDraw() {
		return false;
	}
	
	public abstract void preRender(OrthographicCamera cam, SpriteBatch spriteBatch, float fDelta);
	public abstract void render(OrthographicCamera cam, SpriteBatch spriteBatch, float fDelta);
	public abstract void renderOthers(OrthographicCamera cam, SpriteBatch spriteBatch, float fDelta);
	public abstract void update(float fDelta);
	public abstract RenderObject pick(Ray ray);
	
	public abstract boolean touchDown(Stage stage, int x, int y, int pointer, int button);
	public abstract boolean touchUp(Stage stage, int x, int y, int pointer, int button);
	
	// 사각형을 두 개의 삼각형으로 나누는 인덱스
	protected static short[] pickIndices = { 0, 1, 2, 2, 3, 0 };
	/**
	 * Shared scratch vector that receives the hit point; processTouch discards it, and every
	 * caller shares the same instance.
	 */
	protected static Vector3 pickV = new Vector3();
	
	/**
	 * Writes x, y, z for four corners in the order (x,y), (x,y+h), (x+w,y+h), (x+w,y), which is
	 * the order pickIndices expects; for (10,20,30,40) the corners are (10,20), (10,60), (40,60),
	 * (40,20). An array shorter than 12 comes back unchanged.
	 */
	public static float[] buildVertices(float[] outs, float orgx, float orgy, float orgw, float orgh) {
		if (outs.length < 12) return outs;
		
		float x = orgx;
		float y = orgy;
		float fx2 = orgx + orgw;
		float fy2 = orgy + orgh;
		int idx = 0;
		
		outs[idx++] = x; outs[idx++] = y; outs[idx++] = 0;
		outs[idx++] = x; outs[idx++] = fy2; outs[idx++] = 0;
		outs[idx++] = fx2; outs[idx++] = fy2; outs[idx++] = 0;
		outs[idx++] = fx2; outs[idx++] = y; outs[idx++] = 0;
		
		return outs;
	}
	
	public float getCompareX() { return 0; }
	public float getCompareY() { return 0; }
	public long getCompareTime() { return 0; }
	
	/**
	 * Sums the actor's position with every ancestor's, giving coordinates relative to the root;
	 * scale and rotation of the actor or its parents are ignored, and width and height are used
	 * unscaled. A null actor, a null array or a short array returns outs as passed.
	 */
	public static float[] calcRenderedVertices(Actor actor, float[] outs) {
		if ((actor == null) || (outs == null) || (outs.length < 12)) return outs;
		
		int idx = 0;
		float sx = actor.getX();
		float sy = actor.getY();
		Group tmp = actor.getParent();
		while (tmp != null) {
			sx += tmp.getX();
			sy += tmp.getY();
			tmp = tmp.getParent();
		}
		float x = sx;
		float y = sy;
		float fx2 = x + actor.getWidth();
		float fy2 = y + actor.getHeight();
		
		outs[idx++] = x; outs[idx++] = y; outs[idx++] = 0;
		outs[idx++] = x; outs[idx++] = fy2; outs[idx++] = 0;
		outs[idx++] = fx2; outs[idx++] = fy2; outs[idx++] = 0;
		outs[idx++] = fx2; outs[idx++] = y; outs[idx++] = 0;
		
		return outs;
	}
	
	/**
	 * sx and sy are screen coordinates that the camera turns into a ray, and the same raw values
	 * go into stageX and stageY. Returns true on any hit, whether or not a listener handles the
	 * event, and every listener is called even after one has handled it.
	 */
	public static boolean processTouch(Stage stage, Camera camera, InputEvent.Type type, float sx, float sy, int pointer, int button, Actor actor, float[] vertices) {
		float x = sx;
		float y = sy;
		Ray ray = camera.getPickRay(x, y);
    	if (Intersector.intersectRayTriangles(ray, vertices, pickIndices, 3, pickV)) {
    		// The event comes from the shared pool and is reset so fields left by an earlier use
    		// do not leak into this dispatch.
    		InputEvent event = Pools.obtain(InputEvent.class);
    		event.reset();
    		event.setType(type);
    		event.setStage(null);
    		event.setTouchFocus(false);	// libGDX 1.11: no stage here to hold touch focus
    		event.setStageX(x);
    		event.setStageY(y);
    		event.setPointer(pointer);
    		event.setButton(button);
    		event.setTarget(actor);
    		event.setListenerActor(actor);
    		
	        for (EventListener listener : actor.getListeners())
	        	listener.handle(event);
    		
    		event.setTouchFocus(true);	// the pool's events keep it; the stage's own need it
    		Pools.free(event);
    		return true;
    	}
    	return false;
	}
}
