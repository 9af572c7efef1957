/*
 * Small static helpers that classify an item code by its first letter, lock the screen
 * orientation, detect the libGDX Android backend and sleep the current thread.
 */
package com.prinolor.android;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

public class Sogon
{
	public static enum eItemTypeOld {
		BODY,
		HAIR,
		HAIRBACK,
		FACE,
		NONE
	}
	/**
	 * Example: "H012" gives HAIR and "Y3" gives HAIRBACK; an empty code or an unlisted letter
	 * gives NONE, and the match is case-sensitive.
	 */
	public static eItemTypeOld getType(String code)
	{
		if( code.isEmpty() )
			return eItemTypeOld.NONE;
		else
		{
			char header = code.charAt(0);
			switch( header )
			{
			case 'B':
				return eItemTypeOld.BODY;				
			case 'H':
				return eItemTypeOld.HAIR;
			case 'Y':
				return eItemTypeOld.HAIRBACK;
			case 'F':
				return eItemTypeOld.FACE;
			default:
				return eItemTypeOld.NONE;
			}
		}
	}
	public static void changeOrientation(Activity activity, boolean is_Landscape)
	{		
		if( is_Landscape ) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
    }
	public static boolean isAndroid()
	{
		if( Gdx.app.getType() == Application.ApplicationType.Android ) return true;
		return false;
	}
	public static void sleep(int msec)
	{
		try
		{
			// An interrupt ends the sleep early and is only printed.
			Thread.sleep(msec);
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}
	}
}
