package com.prinolor.android;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test stand-in for two methods of libGDX's AndroidGraphics under Robolectric, which has no EGL and
 * never starts the GL thread's surface: everything else of the backend runs for real.
 */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {
	/** The real check reaches android-all's EGLImpl, whose native class init is absent on the JVM. */
	@Implementation
	protected boolean checkGL20() {
		return true;
	}

	/** The real one waits, without a timeout, for a GL thread that never renders here. */
	@Implementation
	protected void destroy() {
	}
}
