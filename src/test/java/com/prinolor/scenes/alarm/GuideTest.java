package com.prinolor.scenes.alarm;

import static com.prinolor.testutil.World.find;
import static com.prinolor.testutil.World.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prinolor.stub.server.ImageServer;
import com.prinolor.testutil.World;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import org.junit.Test;

/**
 * The guide (with the free-star jobs' images): a player of level 10 or less gets the blinking
 * Guide alarm, whose window shows the guide picture the client fetched from the image server
 * through HttpGetImage and keeps in caches/.
 */
public class GuideTest {
	@Test
	public void theGuideAlarmOpensTheGuidePictureFromTheImageServer() throws Exception {
		ImageServer images = ImageServer.start(0);
		System.setProperty("sogon.images", images.base());
		try (World w = World.enter("ann")) {
			Button guide = w.child("nwAlarm", "btnGuide");
			w.h.stepUntil(() -> guide.getStage() != null && guide.isVisible(), 5);
			w.h.click(guide);
			w.h.stepUntil(() -> shown("nwGuide"), 3);
			assertEquals("Guide", w.text("nwGuide", "lblTitle"));

			Button article = w.h.onGdxThread(() -> (Button) World.<Table>find("nwGuide", "Table").getChildren().get(0));
			w.h.stepUntil(() -> article.getStyle().up instanceof TextureRegionDrawable
					&& ((TextureRegionDrawable) article.getStyle().up).getRegion().getRegionWidth() == 64, 5);
			assertTrue(images.served().contains("/help_ui.hd.jpg"));
			assertTrue(new java.io.File("caches/help_ui.hd.jpg").length() > 0);

			w.h.click(w.child("nwGuide", "btnClose"));
			w.h.stepUntil(() -> !shown("nwGuide"), 3);
		} finally {
			System.clearProperty("sogon.images");
			images.stop();
		}
	}
}
