/*
 * Holds one avatar action (action, facing direction and a movement vector mx, my), handed out
 * through a static pool whose newObject builds blank instances.
 */
package com.prinolor.avatar;

import com.prinolor.common.eAction;
import com.prinolor.common.eDirection;
import com.prinolor.util.ARAPool;

public class ActionSt
{
	public static ARAPool<ActionSt> pool = new ARAPool<ActionSt>(100) {
		protected ActionSt newObject() {
			return new ActionSt();
		}
	};

	public eAction act = eAction.ACT_MAX;
	public eDirection dir = eDirection.DIR_MAX;
	public float	mx = 0.0f, my = 0.0f;
	
	/**
	 * Overwrites all four fields, so a pooled instance carries nothing over from its earlier use.
	 */
	public void set(eAction _act, eDirection _dir, float _mx, float _my)
	{
		act = _act;
		dir	= _dir;
		mx = _mx;
		my = _my;
	}
}
