/*
 * Declares one callback that switches chat mode on or off.
 */
package com.prinolor.util;

public interface ActionResolver
{
	public void setChatMode(boolean b);
}
