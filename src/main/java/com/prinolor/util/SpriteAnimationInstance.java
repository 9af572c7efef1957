/*
 * Plays back one SpriteAnimation by tracking the current frame index and the time spent on it.
 * update adds up delta time and calls next() once the frame's duration is reached. next and prev
 * wrap only for looping animations and otherwise stop at the ends. changed is set true by every
 * frame move and by reset, but nothing here sets it false. Assigning currentAnimation directly
 * leaves currentFrame as it was; reset() zeroes it.
 */
package com.prinolor.util;

public class SpriteAnimationInstance 
{
	public SpriteAnimation currentAnimation = null;
	public int currentFrame = 0x0;
	public boolean changed = true;
	private float mUpdateTime = 0F;
	
	public void reset()
	{
		currentFrame = 0;
		mUpdateTime = 0F;
		changed = true;
		currentAnimation = null;
	}
	
	public void update(float fDeltaTime)
	{
		if (currentAnimation != null && currentAnimation.getFrameCount() > 0)
		{
			mUpdateTime += fDeltaTime;
			// Example: frame time 0.1, mUpdateTime 0.08, delta 0.05 gives 0.13. next() moves on
			// and 0.03 carries over. If the carry alone reaches the new frame's time, it is
			// dropped to 0, so a call advances at most one frame. At the clamped end, next() fails
			// and time keeps growing, which isStop relies on.
			if (mUpdateTime >= currentAnimation.getTime(currentFrame))
			{
				float fFrameTime = currentAnimation.getTime(currentFrame);
				if (next())
				{
					mUpdateTime -= fFrameTime;
					if (mUpdateTime >= currentAnimation.getTime(currentFrame))
					{
						mUpdateTime = 0F;
					}
				}
			}
		}
	}
	
	/**
	 * No animation counts as stopped, and a looping one never stops. A clamped one stops once it
	 * is on the last frame and that frame's time has elapsed. Example: 3 frames, currentFrame 2,
	 * time 0.1, mUpdateTime 0.12 gives true.
	 */
	public boolean isStop()
	{
		boolean result = true;
		if (currentAnimation != null)
		{
			if (currentAnimation.isLoop()) result = false;
			else
			{
				if (currentFrame < currentAnimation.getFrameCount()-1)	result = false;
				else if (mUpdateTime < currentAnimation.getTime(currentFrame)) result = false;
			}
		}
		return result;
	}
	
	public boolean next()
	{
		if (currentAnimation != null && currentAnimation.getFrameCount() > 0)
		{
			if (currentFrame < currentAnimation.getFrameCount()-1)
			{
				currentFrame++;
				changed = true;
				return true;
			}
			else if (currentAnimation.isLoop())
			{
				currentFrame = 0;
				changed = true;
				return true;
			}
		}
		return false;
	}
	
	public boolean prev()
	{
		if (currentAnimation != null && currentAnimation.getFrameCount() > 0)
		{
			if (currentFrame > 0)
			{
				currentFrame--;
				changed = true;
				return true;
			}
			else if (currentAnimation.isLoop())
			{
				currentFrame = currentAnimation.getFrameCount()-1;
				changed = true;
				return true;
			}
		}
		return false;
	}
	
	public int getFrameKey()
	{
		// Returns -1 with no animation or with an index past the end, as after switching to a
		// shorter animation without reset.
		if (currentAnimation != null && currentAnimation.getFrameCount() > 0 && currentFrame >= 0 && currentFrame < currentAnimation.getFrameCount())
		{
			return currentAnimation.getFrame(currentFrame);
		}
		return -1;
	}
	
	public void setCurrentFrame(int frame)
	{
		// Out-of-range requests are ignored; neither changed nor the accumulated time is touched.
		if (currentAnimation != null && currentAnimation.getFrameCount() > 0)
		{
			if (frame >= 0 && frame < currentAnimation.getFrameCount())
			{
				currentFrame = frame;
			}
		}
	}
}
