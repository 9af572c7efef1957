/*
 * Accumulates timing for named code sections, one section at a time. funcBegin starts the clock,
 * funcLoop counts iterations, and funcEnd adds the elapsed nanoseconds, one call and the loop
 * count to that name's record. Calling funcBegin again before funcEnd restarts timing under the
 * new name, and toString reports per-call averages.
 */
package com.prinolor.util;

import java.util.HashMap;

public class ProfilerUtil {
	
	public static ProfilerUtil instance = null;
	public HashMap<String,ProfileData> Records = new HashMap<String, ProfileData>();
	
	private String mCurrentFunc = "";
	private long mBeginTime = 0;
	private long mLoopCount = 0;
	
	public ProfilerUtil() {
		
		if(instance == null) instance = this;
	}
	
	public void funcBegin(String funcname) {
		
		mCurrentFunc = funcname;
		mBeginTime = System.nanoTime();
		mLoopCount = 0;
	}

	public void funcLoop() {
		
		mLoopCount++;
	}
	
	public void funcEnd() {
		
		// Ignores a funcEnd without a matching funcBegin, because the name is reset to empty after
		// each end.
		if(mCurrentFunc.length() <= 0) return;
		
		long processTime = System.nanoTime() - mBeginTime;
		
		ProfileData p = Records.get(mCurrentFunc);
		if(p == null) {
			p = new ProfileData();
			Records.put(mCurrentFunc, p);
		}
		p.FunctionName = mCurrentFunc;
		p.CallCount++;
		p.ProcessTime += processTime;
		p.LoopCount += mLoopCount;
		
		mBeginTime = 0;
		mLoopCount = 0;
		mCurrentFunc = "";
	}
	
	@Override
	public String toString() {
		
		String retText = "";
		for(ProfileData p : Records.values()) {
			
			float processDelta = 0;
			long  loopDelta = 0;
			if(p.CallCount > 0) {
				// Average milliseconds per call: 3,000,000 ns over 2 calls gives 1.50 ms. The loop
				// average uses integer division.
				processDelta = (p.ProcessTime / 1000000.0f) / p.CallCount;
				loopDelta = p.LoopCount/p.CallCount; 
			}
			retText += String.format("%s - %5.2f ms (%d)\n", p.FunctionName, processDelta, loopDelta);
		}
		return retText;
	}
	
	public class ProfileData {
		
		public String FunctionName = "";
		public long CallCount = 0;
		public long ProcessTime = 0;
		public long LoopCount = 0;
	}
}
