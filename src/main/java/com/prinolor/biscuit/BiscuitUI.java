package com.prinolor.biscuit;

import com.badlogic.gdx.scenes.scene2d.ui.Button;

public class BiscuitUI {
	/**
	 * Centres the panel in the viewport.
	 */
	public static void alignCenter(Button panel) {
		BiscuitImage.centerWindow(panel);
	}
}
