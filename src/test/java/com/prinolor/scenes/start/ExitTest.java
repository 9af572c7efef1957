package com.prinolor.scenes.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.prinolor.net.NetUtil;
import com.prinolor.testutil.GdxTestHarness;

import org.junit.Test;

/** Job 56 on the desktop: closing the window ends the program. */
public class ExitTest {
	@Test
	public void closingUnconnectedDisposesAndEndsTheNetworkThread() throws Exception {
		GdxTestHarness.clearLocalFiles();
		NetUtil network;
		try (GdxTestHarness h = new GdxTestHarness()) {
			h.toLoginScreen();
			network = h.onGdxThread(() -> NetUtil.instance);
			assertFalse(network.isConnected());
		}
		network.join(3000);
		assertFalse("nothing keeps the program alive", network.isAlive());
		assertNull(NetUtil.instance);
	}
}
