package com.prinolor.scenes.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prinolor.net.NetUtil;
import com.prinolor.testutil.GdxTestHarness;
import com.prinolor.testutil.World;

import org.junit.Test;

/** Exit on the desktop: closing the window ends the program. */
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
		// The network thread is captured before the close. join waits at most 3 s for it, and
		// isAlive then shows whether it finished.
		network.join(3000);
		assertFalse("nothing keeps the program alive", network.isAlive());
		assertNull(NetUtil.instance);
	}

	@Test
	public void closingInTheWorldSaysOutToTheServerFirst() throws Exception {
		World w = World.enter("ann");
		try {
			assertTrue(w.sent("OUT").isEmpty());
			w.h.close();
			// OUT can arrive after close returns, so this polls up to 100 times at 20 ms (about 2
			// s) before reading its first field.
			for (int i = 0; i < 100 && w.sent("OUT").isEmpty(); i++) Thread.sleep(20);
			assertEquals("0", w.sent("OUT").get(0)[1]);
		} finally {
			w.server.stop();
			System.clearProperty("sogon.server");
		}
	}
}
