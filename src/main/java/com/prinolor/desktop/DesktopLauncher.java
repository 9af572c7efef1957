package com.prinolor.desktop;

import com.prinolor.SogonSogonApp;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * The desktop program: the game in a window, 1280x720 unless a width and height are given.
 * The assets are read from the class path, userdata/ is written in the working directory.
 */
public class DesktopLauncher {
	public static void main(String[] args) {
		int w = args.length >= 2 ? Integer.parseInt(args[0]) : 1280;
		int h = args.length >= 2 ? Integer.parseInt(args[1]) : 720;
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("SogonSogon");
		config.setWindowedMode(w, h);
		config.setResizable(false);
		new Lwjgl3Application(new SogonSogonApp(w, h), config);
	}
}
