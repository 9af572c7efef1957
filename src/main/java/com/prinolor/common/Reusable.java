/*
 * Declares one reuse method; RenderObject leaves it abstract, so concrete subclasses must supply
 * it.
 */
package com.prinolor.common;

public interface Reusable {
	public void reuse();
}
