package com.prinolor.util;

/*
 * 
 * Action 함수들을 크리티컬 섹션 접근할 경우에, Touch Safe 처리를 해야 한다.
 * 
 */
public class SafeTouch
{
	public static SafeTouch live = null;
	
	/**
	 * Unlike ResourceManager, the most recently constructed instance replaces live.
	 */
	public SafeTouch()
	{
		live = this;
	}
	
	long lastTouchTime = 0;
	/**
	 * The first call is always accepted. After that a call is accepted only more than 120 ms after
	 * the last accepted one, and rejected calls do not move that time.
	 */
	public boolean isOk() 
	{ 
		// 마지막 터치로부터 120ms 이내의 터치는 무시한다.
		boolean rc = false;
		if (lastTouchTime == 0) 
		{
			lastTouchTime = System.currentTimeMillis();
			rc = true;
		}
		else
		{
			long cur = System.currentTimeMillis();
			long delta = cur - lastTouchTime;
			if (delta > 120)
			{
				lastTouchTime = cur;
				rc = true;
			}
		}
		return rc; 
	}
}
