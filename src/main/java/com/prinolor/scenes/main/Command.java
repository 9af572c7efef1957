/*
 * Handles client debug commands typed into chat: processCommand matches the first token against
 * known names, ignoring case, and flips public flags or calls into the game screen, network or
 * chat form. It returns false for an unknown name so ChatForm sends the line as ordinary chat.
 */
package com.prinolor.scenes.main;

import com.prinolor.map.eLayerKind;
import com.prinolor.net.NetUtil;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.ResourceManager;
import com.badlogic.gdx.graphics.Color;

public class Command {

	public static Command instance = null;

	// client command
	public boolean showFPS = false;
	public long    showFPSTime = 0;
	public boolean showCache = false;
	public long    showCacheTime = 0;

	public boolean useShader = true;
	
	// constructors
	public Command()
	{
		instance = this;
	}

	/**
	 * params[0] must exist; extra tokens matter only for #debug and #sky.
	 */
	public boolean processCommand(String[] params)
	{
		boolean handled = true;

		if( params[0].compareToIgnoreCase("#debug")==0 )
		{
			if( params.length > 1 )
			{
				GameScreen.instance.debugName = params[1];
			}
			else
			{
				GameScreen.instance.debugName = "";
			}
		}
		else if( params[0].compareToIgnoreCase("#grid")==0 )
		{
			GameScreen.instance.drawGrid = !GameScreen.instance.drawGrid;
		}
		else if( params[0].compareToIgnoreCase("#sky")==0 )
		{
			if( params.length > 1 )
			{
				int npos = ParseUtil.toInt(params[1]);
				// Only numbers from the LAYER_SKY1 ordinal to the LAYER_SKY3 ordinal inclusive
				// pick a layer; others are ignored.
				if( npos >= eLayerKind.LAYER_SKY1.ordinal() && npos <= eLayerKind.LAYER_SKY3.ordinal() )
				{
					GameScreen.instance.changeSkyLayer(eLayerKind.values()[npos]);
				}
			}
		}
		else if( params[0].compareToIgnoreCase("#stat")==0 )
		{
			float fRate = ResourceManager.instance.getMemoryUsedRate() * 100.0f;
			// A used rate of 0.4567 prints as "memory 45.67% used" in yellow.
			ChatForm.instance.addText("", String.format("memory %3.2f%% used", fRate), Color.rgb888(Color.YELLOW));
		}
		else if( params[0].compareToIgnoreCase("#fps")==0 )
		{
			showFPS = !showFPS;

			// The start time is recorded when turned on and reset to 0 when off; #cache does the
			// same.
			if( showFPS )
			{
				showFPSTime = System.currentTimeMillis();
			}
			else
			{
				showFPSTime = 0;
			}
		}
		else if( params[0].compareToIgnoreCase("#cache")==0 )
		{
			showCache = !showCache;

			if( showCache )
			{
				showCacheTime = System.currentTimeMillis();
			}
			else
			{
				showCacheTime = 0;
			}
		}
		else if( params[0].compareToIgnoreCase("#shader")==0 )
		{
			useShader = !useShader;
		}
		else if( params[0].compareToIgnoreCase("#gm")==0 )
		{
			NetUtil.instance.sendGMRepList();
		}
		else
		{
			handled = false;
		}

		return handled;
	}

	
}
