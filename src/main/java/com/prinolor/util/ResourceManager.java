/*
 * Caches game assets (scene object data, per-code animation tables, sprite animation sets, sounds,
 * fonts and one color-paint shader), each loaded on first request and then served from a map. Most
 * getters follow one pattern: check the map, otherwise construct the object, load it from file and
 * store it, and some also store null to remember a miss. The tool variants read XML instead of
 * data files, and the single-code save methods write XML first and only then the data file.
 * createAnimations must run before lookups by animation name return anything but an empty
 * animation. dispose releases sounds, fonts and the shader and clears the scene object, sound,
 * font and IntMap animation caches.
 */
package com.prinolor.util;

import com.prinolor.avatar.PlayerObject;
import com.prinolor.avatar.SceneObjectData;
import com.prinolor.common.eAction;
import com.prinolor.common.eDirection;
import com.prinolor.tables.AniTable;
import com.prinolor.tables.AnimationTable;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.IntMap;

public class ResourceManager
{
	/**
	 * Set by the first constructor call only, so any later instance leaves it pointing at the
	 * first one.
	 */
	public static ResourceManager instance = null;
	
	private ShaderProgram mColorPaintShader = null;							// 컬러 대입 쉐이더.
	private ArrayMap<String, SceneObjectData> mObjectDataMap = new ArrayMap<String, SceneObjectData>();	// 씬 오브젝트 데이터.
	private ArrayMap<String, AniTable> mAniTables = new ArrayMap<String, AniTable>();				// ani_*.csv 파일들.
	private SpriteAnimation mDefaultAnimation = null;						// 기본 애니메이션 셋.
	private IntMap<SpriteAnimation> mCharacterAnimations = new IntMap<SpriteAnimation>();				// 캐릭터 애니메이션들.
	private IntMap<SpriteAnimation> mSceneAnimations = new IntMap<SpriteAnimation>();				// 씬 애니메이션들. 
	private ArrayMap<String, Sound> mSounds = new ArrayMap<String, Sound>();
	private ArrayMap<String, BitmapFont> mFonts = new ArrayMap<String, BitmapFont>();
	private ArrayMap<String, SpriteAnimations> mAnimations = new ArrayMap<String, SpriteAnimations>();// 코드별 애니메이션 데이터.
	
	public ResourceManager()
	{
		if (instance == null)
			instance = this;
	}
	
	public void reinit()
	{
		
	}
	
	//---------------------------------------------------------------------------------------------
	// 기본 함수들.
	//---------------------------------------------------------------------------------------------
	public void dispose()
	{
		// Sounds and fonts are disposed one by one because clearing a map alone does not release
		// them; the null checks matter because the sound map can hold null for files that were
		// missing.
		disposeShader();
		Sound sound;
		int i;
		for (i = 0; i < mSounds.size; i++)
		{
			sound = mSounds.getValueAt(i);
			if (sound != null)
				sound.dispose();
		}//~for(i)
		mSounds.clear();

		mObjectDataMap.clear();
		
		mCharacterAnimations.clear();
		mSceneAnimations.clear();
		mDefaultAnimation = null;
		
		BitmapFont font;
		for (i = 0; i < mFonts.size; i++)
		{
			font = mFonts.getValueAt(i);
			if (font != null)
				font.dispose();
		}//~for(i)
		mFonts.clear();
	}

	// --------------------------------------------------------------------------------------------
	// 씬 오브젝트 데이터.
	// --------------------------------------------------------------------------------------------
	public SceneObjectData getSceneObjectData(String code)
	{
		SceneObjectData objectdata;
		// A code whose load fails is not cached, so every later call builds a new object, tries
		// the load again and returns null again.
		if (mObjectDataMap.containsKey(code))
		{
			objectdata = mObjectDataMap.get(code);
		}
		else
		{
			objectdata = new SceneObjectData(code);
			boolean bLoad = objectdata.load();
			if (bLoad == false)
			{
				objectdata = null;
			}
			else
			{
				mObjectDataMap.put(code, objectdata);
			}
		}
		return objectdata;
	}
	/**
	 * Shares mObjectDataMap with getSceneObjectData, so an object cached by either getter is
	 * returned by both. Here the XML is read and the object is cached without any success check,
	 * so the result is never null.
	 */
	public SceneObjectData getSceneObjectDataForTool(String code)
	{
		SceneObjectData objectdata;
		if (mObjectDataMap.containsKey(code))
		{
			objectdata = mObjectDataMap.get(code);
		}
		else
		{
			objectdata = new SceneObjectData(code);
			objectdata.loadXML();	// .xml 읽기.
			mObjectDataMap.put(code, objectdata);
		}
		return objectdata;
	}
	public void clearSceneObjectData()
	{
		mObjectDataMap.clear();
	}
	public boolean saveSceneObjectData(String code)
	{
		boolean rc = false;
		// Goes through getSceneObjectData, so an uncached code is loaded first. The result is true
		// only when saveXML succeeds.
		SceneObjectData objectdata = getSceneObjectData(code);
		if (objectdata != null) 
		if (objectdata.saveXML())
		{					
			objectdata.save(); // .xml 저장에 성공하면 데이터 파일도 같이 작성해준다.
			rc = true;
		}
		return rc;
	}
	public boolean saveAllSceneObjectData()
	{
		boolean rc = true;
		SceneObjectData objectdata;
		// Writes only the XML for each cached object and keeps going past failures. The result is
		// false if any single write failed.
		for (int i = 0; i < mObjectDataMap.size; i++)
		{
			objectdata = mObjectDataMap.getValueAt(i);
			if (objectdata.saveXML() == false)
				rc = false;
		}//~for(i)
		return rc;
	}
	
	class TextureAssetData extends RefObject
	{
		public Texture texture = null;
		public boolean zipasset = false;
	}//~class TextureAssetData
	
	// --------------------------------------------------------------------------------------------
	// 애니메이션 데이터. createAnimations(); 를 호출하면 초기 객체가 생성된다.
	// --------------------------------------------------------------------------------------------
	public void createAnimations()
	{
		// The name list is loaded once, from tables/animations.csv. Each name then loads
		// ani_<lower-case name>.csv and is stored under the upper-case name, so "Walk" reads
		// ani_walk.csv and is stored as "WALK". Names whose file fails to load are left out.
		if (AnimationTable.instance == null)
		{
			new AnimationTable();
			AnimationTable.instance.loadZip("tables/", "animations.csv");
		}
		String[] items = AnimationTable.instance.getItems();
		for (String text : items)
		{
			AniTable anitable = new AniTable();
			if (anitable.loadZip("tables/", "ani_" + text.toLowerCase() + ".csv"))
			{
				mAniTables.put(text.toUpperCase(), anitable);
			}
		}
	}
	/**
	 * Builds one looping clip over all of the texture's frames, 0.1 s per frame, adds it for every
	 * direction index below DIR_MAX, and stores it under code exactly as given, without
	 * upper-casing. For three sprites that gives frames {0,1,2} and times {0.1,0.1,0.1}. An empty
	 * code or a null texture adds nothing.
	 */
	public void createObjectAnimation(String code, SpriteTexture spritetex)
	{
		if (code.length() <= 0)
			return ;
		if (spritetex != null)
		{
			AniTable anitable = new AniTable();
			int framecount = 0;
			// Frames are counted by probing getSprite from index 0 until it returns null. A
			// texture with no sprites yields empty arrays.
			while (true)
			{
				SpriteInfo spriteinfo = spritetex.getSprite(framecount);
				if (spriteinfo == null)
				{
					break;
				}
				framecount ++;
			}//~while()
			
			int[] frames = new int[framecount];
			float[] times = new float[framecount];
			for (int i = 0; i < frames.length; i++)
			{
				frames[i] = i;
				times[i] = 0.1f;				
			}
			
			for (int i = 0; i < eDirection.DIR_MAX.ordinal(); i++)
			{
				anitable.addAniData(i, SpriteAnimation.eLoopType.LT_LOOP, frames, times);
			}//~for(i)
			
			mAniTables.put(code, anitable);
		}//~if(spritetex)
	}//~createObjectAnimation()
	/**
	 * Returns the item count of the table stored under code, or 0 when there is none.
	 */
	public int getAnimationCount_whocall(String code)
	{
		int rc = 0;
		AniTable anitable = mAniTables.get(code);
		if (anitable != null)
		{
			rc = anitable.getItems().length;
		}
		return rc;
	}
	/**
	 * Same lookup and result as getAnimationCount_whocall.
	 */
	public int getAnimations_whocall(String code)
	{
		int rc = 0;
		AniTable anitable = mAniTables.get(code);
		if (anitable != null)
		{
			rc = anitable.getItems().length;
		}
		return rc;
	}
	/**
	 * Built on the first call and then shared, so every caller gets the same object.
	 */
	public SpriteAnimation getDefaultAnimation()
	{
		if (mDefaultAnimation == null)
		{
			mDefaultAnimation = new SpriteAnimation();
			mDefaultAnimation.setData(0, SpriteAnimation.eLoopType.LT_CLAMP, new String[]{""}, new int[1], new float[]{1.0f});
		}
		return mDefaultAnimation;
	}
	/**
	 * Never returns null: an unknown table or key yields a fresh empty SpriteAnimation, so a miss
	 * cannot be told apart from an empty clip by a null check.
	 */
	public SpriteAnimation getAnimation(String textkey, int valuekey)
	{
		SpriteAnimation sa = null;
		AniTable anitable = mAniTables.get(textkey);
		if (anitable != null)
		{
			sa = anitable.getAnimation(valuekey);
		}
		if (sa == null)
			sa = new SpriteAnimation();
		return sa;
	}
	public SpriteAnimation getAnimation(String textkey, eAction act, eDirection dir)
	{
		// Packs the key as action*4 + direction, so action ordinal 2 with direction ordinal 1
		// gives key 9. For action ordinal 0 the key is the direction ordinal alone, which matches
		// the keys createObjectAnimation adds.
		int valuekey = act.ordinal()*4 + dir.ordinal();
		return getAnimation(textkey, valuekey);
	}
	public SpriteAnimation getAnimation_whocall(String textkey, int act, eDirection dir)
	{
		// Same packing, but with a raw action number in place of the enum.
		int valuekey = act*4 + dir.ordinal();
		return getAnimation(textkey, valuekey);
	}
	
	// --------------------------------------------------------------------------------------------
	// 코드별 애니메이션 정의. SpriteAnimations.
	// --------------------------------------------------------------------------------------------
	public void removeSpriteAnimations(String code)
	{
		// Removing the key also drops a remembered null, so the tool getter will look for the XML
		// file again.
		if (mAnimations.containsKey(code))
			mAnimations.removeKey(code);
	}
	/**
	 * A cached non-null set is returned at once, while a cached null falls through and is rebuilt
	 * when either flag is set. haveAnimation loads from the data file and forceCreate makes an
	 * empty set. With neither flag, null is stored and returned so the miss is remembered.
	 */
	public SpriteAnimations getSpriteAnimations(String code, boolean haveAnimation, boolean forceCreate)
	{
		SpriteAnimations animations = null;
		if (mAnimations.containsKey(code))
		{
			animations = mAnimations.get(code);
			if (animations != null)
			{
				return animations;
			}
		}
		if (haveAnimation)
		{
			animations = new SpriteAnimations(code);
			animations.load();
			mAnimations.put(code, animations);
		}
		else
		if (forceCreate)
		{			
			animations = new SpriteAnimations(code);
			mAnimations.put(code, animations);
		}
		else // null 상태 저장.
		{			
			mAnimations.put(code, animations);
		}
		return animations;
	}
	public SpriteAnimations getSpriteAnimationsForTool_whocall(String code, boolean forceCreate)
	{
		SpriteAnimations animations = null;
		// Unlike getSpriteAnimations, this returns any cached entry as is, including a stored
		// null. A remembered miss therefore hides an XML file added later until the key is removed
		// or the map is cleared.
		if (mAnimations.containsKey(code))
		{
			animations = mAnimations.get(code);
			return animations;
		}
		
		// Whether the XML file exists decides between loading it and the forceCreate path.
		FileHandle fh = ResourceUtil.createFileHandle(SpriteAnimations.getXMLPath(code));
		if (fh != null && fh.exists())
		{
			animations = new SpriteAnimations(code);
			animations.loadXML();
			mAnimations.put(code, animations);
		}
		else
		if (forceCreate)
		{			
			animations = new SpriteAnimations(code);
			mAnimations.put(code, animations);
		}
		else // null 상태 저장.
		{			
			mAnimations.put(code, animations);
		}
		return animations;
	}
	public void clearSpriteAnimations()
	{
		mAnimations.clear();
	}
	public boolean saveSpriteAnimations(String code)
	{
		// Returns false for a code not in the map, for a remembered null or for a failed saveXML.
		// Nothing is loaded first, unlike saveSceneObjectData.
		if (mAnimations.containsKey(code))
		{
			SpriteAnimations animations = mAnimations.get(code); 
			if (animations != null) 
			if (animations.saveXML() == true)
			{
				animations.save(); // .xml 저장에 성공하면 데이터 파일도 같이 작성해준다.
				return true;
			}
		}
		return false;
	}
	
	// --------------------------------------------------------------------------------------------
	// 사운드 제어.
	// --------------------------------------------------------------------------------------------
	public void setSoundVolume(float value)
	{
	}
	public Sound getSoundPhysics(String fullpath)
	{
		// Creates a new Sound on every call without caching it, and returns null rather than
		// throwing when the file is missing.
		FileHandle fh = ResourceUtil.createFileHandle(fullpath);
		if (fh.exists() == false)
			return null;
		return Gdx.audio.newSound(fh);
	}
	/**
	 * Volumes below 0.05 count as silence and return false without loading anything. A cached
	 * sound is stopped, which halts all of its playing instances, and then played again, so
	 * repeated calls restart the sound instead of layering it.
	 */
	public boolean playSound__(final String fullpath, final float fVolume)
	{
		boolean rc = true;
		if (fVolume < 0.05f)
			return false;
		Sound sound = mSounds.get(fullpath);
		if (sound != null)
		{
			sound.stop();
			sound.play(fVolume);
		}
		else
		{
			// 아직 로드되지 않은 사운드는 렌더 스레드에서 로드 후 재생한다.
			Gdx.app.postRunnable(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// The result is cached even when it is null, so a missing file gets the
						// null from mSounds.get and is probed again on the next call.
						Sound _sound = getSoundPhysics(fullpath);
						mSounds.put(fullpath, _sound);
						if (_sound != null)
						{
							// The sleep runs inside the posted runnable, so it blocks the render
							// thread for 100 ms before playback.
							Thread.sleep(100);
							_sound.play(fVolume);
						}
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}	
				}
			});
		}
		// Returns true once the load is posted, before the runnable has run and whether or not the
		// file exists.
		return rc;
	}
	
	// --------------------------------------------------------------------------------------------
	// 쉐이더들.
	// --------------------------------------------------------------------------------------------
	public ShaderProgram getColorPaintShader()
	{
		// Created on first use and kept until disposeShader. Compile failures are only logged, so
		// the cached program may be uncompiled.
		if (mColorPaintShader == null)
		{
			mColorPaintShader = createColorPaintShader();
		}
		return mColorPaintShader;
	}
	public ShaderProgram createColorPaintShader()
	{
		// Disposes the cached shader first. Calling this directly while a shader is cached
		// therefore frees that shader and returns a new one that is not stored in the field.
		disposeShader();
		FileHandle hVertexShader = ResourceUtil.createFileHandle("shaders/colorpaint-vertexshader.txt");
		FileHandle hFragmentShader = ResourceUtil.createFileHandle("shaders/colorpaint-fragmentshader.txt");
		// With pedantic off, ShaderProgram tolerates uniforms and attributes the shader does not
		// declare instead of throwing.
		ShaderProgram.pedantic = false;
		ShaderProgram shader = new ShaderProgram(hVertexShader, hFragmentShader);	
		if (shader.isCompiled() == false)	        	
		{
	       	System.out.println(shader.getLog());
	    }
		return shader;
	}
	void disposeShader()
	{
		if (mColorPaintShader != null)
		{
			mColorPaintShader.dispose();
			mColorPaintShader = null;
		}
	}
	
	// --------------------------------------------------------------------------------------------
	// ttf 폰트 렌더링.
	BitmapFont createFont(FileHandle fontfh, int fontsize)
	{
		// ttf 폰트 생성은 지원하지 않는다.
		return null;
	}
	public BitmapFont getFont(String fontname, int fontsize)
	{
		BitmapFont font;
		// The key is the name and size joined with no separator, so "ui" and 16 give key "ui16"
		// and file fonts/ui16.ttf. A missing file returns null without caching. An existing file
		// caches whatever createFont returns, which is null here, so later calls skip the file
		// check.
		String key = fontname + fontsize;
		
		if (mFonts.containsKey(key))
		{
			font = mFonts.get(key);
		}
		else
		{			
			FileHandle fh = ResourceUtil.createFileHandle("fonts/" + key + ".ttf");
			
			if (fh.exists() == false)
			{
				font = null;
			}
			else
			{
				font = createFont(fh, fontsize);
				mFonts.put(key, font);
			}
		}
		
		return font;
	}
	
	//---------------------------------------------------------------------------------------------
	// 객체생성시 호출 필요없고, 핸들러로 주기적으로 체크하는 코드를 돌리고 싶을 때 호출시키면 된다.
	public void manage()
	{
		if (PlayerObject.instance != null)
		{
			if (PlayerObject.instance.getAction() == eAction.ACT_MOVE)
			{
			}
		}
	}
	
	//---------------------------------------------------------------------------------------------
	// for debug
	//---------------------------------------------------------------------------------------------
	public void resume()
	{
		
	}
	public void report()
	{
		System.out.println("====================================================");
		System.out.println(String.format("ArrayMap <String, SceneObjectData> %dx" , mObjectDataMap.size));
		System.out.println(String.format("ArrayMap <String, AniTable> %dx"		, mAniTables.size));
		System.out.println(String.format("IntMap <SpriteAnimation> %dx"		, mCharacterAnimations.size));
		System.out.println(String.format("IntMap <SpriteAnimation> %dx"		, mSceneAnimations.size));
		System.out.println(String.format("ArrayMap <String, BitmapFont> %dx"		, mFonts.size));		
		System.out.println(String.format("ArrayMap <String, SpriteAnimations> %dx"		, mAnimations.size));
		System.out.println("====================================================");
	}
	public float getMemoryUsedRate()
	{
		float rc = 1;
		// Used heap over the largest heap the JVM may grow to. If that is 0 the rate is 1.
		float maxMem = Runtime.getRuntime().maxMemory() / 1024.0f / 1024.0f;
		float usedMem = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024.0f / 1024.0f;
		if (maxMem > 0)
		{
			// With 256 MB used (total minus free) of a 1024 MB maximum, the rate is 0.25.
			rc = usedMem / maxMem;
		}
		return rc;
	}
}//~class ResourceManager
