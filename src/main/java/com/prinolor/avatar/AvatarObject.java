/*
 * Draws a user avatar off-screen into a frame buffer and exposes the result as a TextureRegion and
 * a drawable for the UI. The constructors fix the canvas size and place the avatar a fixed offset
 * from the canvas center. Body and equip items can be replaced wholesale or removed one by one,
 * and the part lists are re-sorted after each change. render creates the buffer on its first call,
 * or on the first call after invalidateFB, clears it to the stored color and has the parent draw
 * its parts. getTextureRegion and getDrawable return null until a render has built the buffer.
 */
package com.prinolor.avatar;

import android.util.Log;

import com.prinolor.SogonSogonApp;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class AvatarObject extends UserObject
{
	//------------------------------------------------------------------------------------------------
	public float drawScale = 1.0f;

	//------------------------------------------------------------------------------------------------
	private Color			mClearColor = null;
	private boolean			mUsePlayer = true;

	//------------------------------------------------------------------------------------------------
	private FrameBuffer			mFB = null;
	private TextureRegion 		mFBRegion = null;
	private TextureRegionDrawable mFBDrawable = null;

	//------------------------------------------------------------------------------------------------
	public AvatarObject(Color clearColor, int canvasW, int canvasH, boolean usePlayer)
	{
		// Copied, so later changes to the caller's Color object do not alter this avatar's
		// background.
		mClearColor = new Color(clearColor);
		mUsePlayer = usePlayer;

		canvasSize.set(canvasW, canvasH);
		// Example: a 420x640 canvas puts the avatar at (192, 378); a 280x440 canvas puts it at
		// (122, 278).
		screenPos.x = (canvasSize.x / 2.0f) - 18.0f;
		screenPos.y = (canvasSize.y / 2.0f) + 18.0f + 40.0f;	// 쇼윈도 텍스쳐용 아바타 좌표
	}

	public AvatarObject(Color clearColor, boolean usePlayer)
	{
		mClearColor = new Color(clearColor);
		mUsePlayer = usePlayer;
		
		// Without an explicit size, the canvas follows the app's UI mode: 420x640 in FHD mode,
		// 280x440 otherwise.
		if(SogonSogonApp.instance.uiMode == SogonSogonApp.eUIMODE.FHD)
			canvasSize.set(420.0f, 640.0f);
		else
			canvasSize.set(280.0f,440.0f);

		screenPos.x = (canvasSize.x / 2.0f) - 18.0f;
		screenPos.y = (canvasSize.y / 2.0f) + 18.0f + 40.0f;	// 쇼윈도 텍스쳐용 아바타 좌표
	}
	
	//------------------------------------------------------------------------------------------------
	public TextureRegion getTextureRegion() { return mFBRegion; }
	public TextureRegionDrawable getDrawable() { return mFBDrawable; }

	//------------------------------------------------------------------------------------------------
	public void resetBodyItems(EquipItem[] bodys)
	{
		// Clearing first makes the array a full replacement rather than an addition; every element
		// must be non-null because its fields are read directly.
		clearBodys();

		for(int i = 0; i < bodys.length; ++i)
		{
			EquipItem ii = bodys[i];
			setBodyItem(ii.slot, ii.code, ii.color, true);
		}
	}
	
	/**
	 * Returns false for null; otherwise takes the item's main and sub part objects out of mParts
	 * (matched with equals), drops the item, disposes its parts and re-sorts the remaining parts.
	 */
	public boolean removeBodyItem(EquipItem ii)
	{
		if(ii != null)
		{
			if(ii.po != null)
				mParts.removeValue(ii.po, false);

			if(ii.subpo != null)
				mParts.removeValue(ii.subpo, false);

			mBodyItems.removeValue(ii, false);
			ii.dispose();
			
			sortParts();
			return true;
		}
		
		return false;
	}
	
	public void clearEquipsAvatar()
	{
		// After clearing, inner wear is added back only when this avatar mirrors the player and a
		// PlayerObject instance exists, with all option fields set to "0" or 0.
		clearEquips();

		//	플레이어의 내의 아이템은 따로 로드 한다.
		if(mUsePlayer && PlayerObject.instance != null)
		{
			EquipItem PlayerInnerEquips[] = PlayerObject.instance.getInnerWears();
			for(int i = 0; i < PlayerInnerEquips.length; ++i)
			{
				EquipItem ii = PlayerInnerEquips[i];
				setEquipItem(ii.slot, ii.code, ii.color, "0", 0, "0", 0, 0, 0, true);	
			}
		}
		
		sortParts();		
	}

	public void resetEquipItems(EquipItem[] equips)
	{
		// Starts from clearEquipsAvatar, so for a player avatar the inner wear is in place before
		// the given equips are added.
		clearEquipsAvatar();
		
		for(int i = 0; i < equips.length; ++i)
		{
			EquipItem ii = equips[i];
			setEquipItem(ii.slot, ii.code, ii.color, "0", 0, "0", 0, 0, 0, true);	
		}
	}
	
	public boolean removeEquipItem(EquipItem ii)
	{
		if(ii != null)
		{
			if(ii.po != null)
				mParts.removeValue(ii.po, false);

			if(ii.subpo != null)
				mParts.removeValue(ii.subpo, false);

			mEquipItems.removeValue(ii, false);
			// Disposal comes after the item leaves both lists, and sortParts then runs on what
			// remains.
			ii.dispose();
			
			sortParts();
			return true;
		}
		
		return false;
	}

	//------------------------------------------------------------------------------------------------
	@Override
	public void dispose()
	{
		super.dispose();
		
		// The frame buffer is released after the parent's cleanup; a later render would create a
		// new one.
		if(mFB != null)
		{
			mFB.dispose();
			mFB = null;
			mFBRegion = null;
		}
	}
	
	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime)
	{
		// If buffer creation throws, the error is logged and nothing is drawn this frame; while
		// mFB is still null, the next call tries again.
		if(mFB == null)
		{
			try
			{
				mFB = new FrameBuffer(Pixmap.Format.RGBA8888, (int)canvasSize.x, (int)canvasSize.y, false);
				mFBRegion = new TextureRegion(mFB.getColorBufferTexture());
				// Flipped vertically because a frame buffer's color texture is stored upside down
				// relative to sprite coordinates.
				mFBRegion.flip(false, true);
				mFBDrawable = new TextureRegionDrawable(mFBRegion);
			}
			catch (IllegalStateException e)			// Frame buffer couldn't be constructed
			{
				Log.e("SogonSogonAvatarObject", "IllegalStateException on FrameBuffer");
				return;
			}
			catch (GdxRuntimeException e)			// cannot load pixmap
			{
				Log.e("SogonSogonAvatarObject", "GdxRuntimeException cannot load pixmap");
				return;
			}
		}
		
		// Between begin and end, all drawing lands in the frame buffer instead of the screen.
		mFB.begin();
			Gdx.gl.glClearColor(mClearColor.r, mClearColor.g, mClearColor.b, mClearColor.a);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
			// Parts are drawn only when the current direction's ordinal indexes an entry of
			// mSortedParts; otherwise the buffer keeps just the clear color.
			if(mDirection.ordinal() < mSortedParts.size)
			{
				// The shared camera is changed in place and not restored. Example: for a 420x640
				// buffer at drawScale 1 it is centered at (210, 320) and covers the whole buffer,
				// while a drawScale of 2 shows twice the area.
				camera.zoom = drawScale;
				camera.position.set(mFBRegion.getRegionWidth() / 2.0f, mFBRegion.getRegionHeight() / 2.0f, 1.0f);
				camera.viewportWidth = mFBRegion.getRegionWidth();
				camera.viewportHeight = mFBRegion.getRegionHeight();
				camera.update();
				sb.setProjectionMatrix(camera.combined);

				// The parent's render is called inside this batch's begin and end.
				sb.begin();
					super.render(camera, sb, fDeltaTime);
				sb.end();
			}
		
		mFB.end();
	}

	//------------------------------------------------------------------------------------------------
	public void setPhotoMode(boolean bPhotoMode) { mPhotoMode = bPhotoMode; }
	
	//------------------------------------------------------------------------------------------------
	public void setShowName(boolean isShow)
	{
		if(mNameButton != null)
			mNameButton.setVisible(isShow);
	}
		
	//	다음 렌더링 때 프레임버퍼를 새로 만들도록 한다.
	public void invalidateFB()
	{
		if(mFB != null)
			mFB.dispose();
		mFB = null;
		mFBRegion = null;
		mFBDrawable = null;
	}
}
