/*
 * A SpriteTexture subtype whose two overrides pass their arguments straight to SpriteTexture, so
 * it loads and saves exactly as its parent does.
 */
package com.prinolor.util;

import com.badlogic.gdx.Application;

/*
 * 
 * SpriteTexture() 을 상속한 씬 스프라이트 텍스처 클래스이다.
 * 
 */
public class SceneSpriteTexture extends SpriteTexture
{
	@Override
	public boolean loadFromCST2(String filename, Application.ApplicationType apptype)
	{
		return super.loadFromCST2(filename, apptype);
	}
	
	@Override
	public boolean saveAs_tools(String filename, boolean useWorkingPath)
	{
		return super.saveAs_tools(filename, useWorkingPath);
	}
}//~class SceneSpriteTexture
