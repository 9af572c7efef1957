/*
 * Measures heap use as a percentage of the JVM's maximum heap, optionally prints it with used and
 * maximum megabytes, and returns the percentage.
 */
package com.prinolor;

public class ReportMemory 
{
	public static float report(boolean bDump)
	{
		float maxMemory = Runtime.getRuntime().maxMemory() / 1024f / 1024f;
		float usedMemory = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024f / 1024f;
		float percent = 100f*usedMemory / maxMemory;
		
		if (bDump)
		{
			System.out.println(String.format("Memory Use Status %3.0f%% (%5.1f/%5.1f MB)", percent, usedMemory, maxMemory));
		}
		
		return percent;
	}
}
