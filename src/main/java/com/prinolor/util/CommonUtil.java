/*
 * Cancels any in-progress press on an actor by calling cancel on each of its ClickListeners,
 * leaving other listener kinds untouched.
 */
package com.prinolor.util;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class CommonUtil
{
    public static void cancelClickListener(Actor actor)
    {
        for (EventListener listener : actor.getListeners())
        {
            if (listener instanceof ClickListener)
            {
                ((ClickListener)listener).cancel();
            }
        }
    }
}
