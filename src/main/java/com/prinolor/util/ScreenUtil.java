/*
 * Positions scene2d actors from top-left style offsets on top of libGDX's bottom-left origin,
 * measuring against the parent's size or, when that is zero, the screen's. move applies the X and
 * Y alignment helpers together, and toStageCoord walks up the parent chain to total an actor's
 * offset.
 */
package com.prinolor.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;

public class ScreenUtil
{
	public enum eHAlign
	{
		HALIGN_LEFT,
		HALIGN_CENTER,
		HALIGN_RIGHT
	}
	
	public enum eVAlign
	{
		VALIGN_TOP,
		VALIGN_CENTER,
		VALIGN_BOTTOM
	}
	
	/**
	 * Takes y as a distance from the top: with a parent height of 480, y 10 and h 50, the actor's
	 * bottom sits at 420. The stage height is used when there is no parent or the parent has a
	 * zero width or height, so the actor must already be on a stage.
	 */
	public static void reset(Actor actor, float x, float y, float w, float h)
	{
		actor.setSize(w, h);
		float parentH = actor.getStage().getHeight();
		if (actor.getParent() != null && actor.getParent().getWidth() > 0 && actor.getParent().getHeight() > 0)
			parentH = actor.getParent().getHeight();
		actor.setPosition(x, parentH - (y + h));
	}
	
	public static float getAlignX(Actor actor, int align, float x)
	{
		if (actor == null)
			return x;
		
		float pw = 0;
		if (actor.getParent() != null)
			pw = actor.getParent().getWidth();
		if (pw == 0)
			pw = Gdx.graphics.getWidth();
		// Center returns (space/2 - 1 + x) truncated, so a parent of 800, an actor of 200 and x 0
		// give 299. Right returns 600 - x. Any other value returns x, including combined flags
		// such as topRight, because the switch tests for equality.
		float fSpace = pw - actor.getWidth();
		int alignX = (int)(fSpace / 2 - 1 + x);
					
		switch (align)
		{
			case Align.center:
				return alignX;
			case Align.right:
				return fSpace - x;	
		}//~switch(...)
		
		return x;
	}//~getAlignX()
	
	public static float getAlignY(Actor actor, int align, float y)
	{
		if (actor == null)
			return y;
		
		float ph = 0;
		if (actor.getParent() != null)
			ph = actor.getParent().getHeight();
		if (ph == 0)
			ph = Gdx.graphics.getHeight();
		float fSpace = ph - actor.getHeight();
		int alignY = (int)(fSpace / 2 - 1 + y);
		
		// With a parent of 480 and an actor of 80, center gives 480 - (200 + y + 80), so y 0 gives
		// 200, and top gives 480 - (80 + y). Any other value returns y.
		switch (align)
		{
			case Align.center:
				float offset = (ph - actor.getHeight()) / 2f;
				return ph - (int)(offset+y+actor.getHeight());
			case Align.top:
				return ph - (actor.getHeight() + y);
		}//~switch(...)
		
		return y;
	}//~getAlignY()
	
	public static void move(Actor actor, int halign, int valign, float x, float y, boolean doPack)
	{		
		// 창크기가 변경될 때.
		if (doPack)
		{
			//ScrollPane 한테 이러면 곤란하다. 강제 width값이 설정되어 버린다!!
			if (actor.getClass() == Window.class)
				((Window)actor).pack();
		}
		
		float dx = getAlignX(actor, halign, x);
		float dy = getAlignY(actor, valign, y);
		
		actor.setPosition(dx, dy);
	}
	
	public static Vector2 toStageCoord(Actor actor, Vector2 vOut)
	{
		if (vOut == null)
			vOut = new Vector2();
		// Adds each ancestor's x and y to the actor's own, writing into vOut (a new Vector2 when
		// vOut is null) and returning it.
		vOut.set(actor.getX(), actor.getY());
		Group parent = actor.getParent();
		while (parent != null)
		{
			vOut.add(parent.getX(), parent.getY());
			parent = parent.getParent();
		}//~while()
		return vOut;
	}
}
