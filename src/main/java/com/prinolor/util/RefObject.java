/*
 * Tracks a reference count and the time it last fell to zero.
 */
package com.prinolor.util;

public class RefObject {

	private int mRefCount = 0;
	private long mLastRefTime = 0;
	public int biscuitRef = 0;
	
	public void addRef_whocall() {
		mRefCount++;
	}
	public void addRef_whocall(int value) {
		// Sets the count directly and records no time.
		mRefCount = value;
	}
	public void releaseCount() {
		mRefCount--;
		// Only a release that brings the count to zero stamps mLastRefTime.
		if(mRefCount == 0) {
			mLastRefTime = System.currentTimeMillis();
		}
	}
	public int getRefCount() {
		return mRefCount;
	}
	public long  getLastRefTime() {
		return mLastRefTime;
	}
}
