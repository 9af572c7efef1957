package com.prinolor.scenes.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.prinolor.SogonSogonApp;
import com.prinolor.avatar.CharacterObject;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.stub.server.Account;
import com.prinolor.stub.server.ImageServer;
import com.prinolor.testutil.Peer;
import com.prinolor.testutil.World;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Stickers: the sticker book from V2STCK, using one over the avatar on both screens,
 * hiding and showing them (kept in userpref), deleting with its confirm, and the sticker shop's
 * pages and buying. The images come from the stand-in's HTTP side into stickers/.
 */
public class StickerTest {
	private ImageServer images;

	@Before public void startImages() throws Exception {
		images = ImageServer.start(0);
		System.setProperty("sogon.images", images.base());
	}

	@After public void stopImages() {
		images.stop();
		System.clearProperty("sogon.images");
	}

	private static World enter(Consumer<Account> setup) throws Exception {
		return World.enter("ann", 1, setup);
	}

	/** The sticker slots of the sticker form; on the libGDX thread. */
	private static Table book() {
		return World.find("nwSticker", "Table");
	}

	/** The sticker bubble over a character's head; on the libGDX thread. */
	private static Button bubble(CharacterObject c) throws Exception {
		Field f = CharacterObject.class.getDeclaredField("mStickerButton");
		f.setAccessible(true);
		return (Button) f.get(c);
	}

	private static String toast() {
		return World.shown("nwToast") ? World.<Label>find("nwToast", "lblText").getText().toString() : "";
	}

	/** Holds a finger on the control for the given seconds, through the game's input. */
	private static void press(World w, Actor a, double seconds) throws Exception {
		Vector2 p = w.h.onGdxThread(() -> {
			Vector2 v = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
			return SogonSogonApp.instance.getStage().stageToScreenCoordinates(v);
		});
		w.h.onGdxThread(() -> Gdx.input.getInputProcessor().touchDown((int) p.x, (int) p.y, 0, Input.Buttons.LEFT));
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (System.currentTimeMillis() < end) w.h.step(1);
		w.h.onGdxThread(() -> Gdx.input.getInputProcessor().touchUp((int) p.x, (int) p.y, 0, Input.Buttons.LEFT));
		w.h.step(2);
	}

	@Test
	public void aStickerShowsOverTheAvatarOnBothScreensCanBeHiddenAndIsDeletedAfterTheConfirm() throws Exception {
		try (World w = enter(a -> a.stickers.add("u001"))) {
			Peer bob = w.peer("bob");
			w.h.stepUntil(() -> GameScreen.instance.getUserObject(bob.account.uid) != null, 5);
			bob.account.stickers.add("u002");

			w.h.click(w.child("nwEmoticon", "btnOpenSticker"));
			assertTrue(w.h.onGdxThread(() -> World.shown("nwSticker")));
			assertEquals(1, w.sent("V2STCKREF").size());
			w.h.stepUntil(() -> " 1,10".equals(World.<NumberImage>find("nwSticker", "niHaveLimit").getValue()), 5);
			Button slot = w.h.onGdxThread(() -> (Button) book().getChildren().first());
			// the image came from the stand-in's HTTP side and stays in stickers/
			w.h.stepUntil(() -> UILib.instance.<Image>getActor(slot, "imgSticker").getDrawable() instanceof TextureRegionDrawable, 5);
			assertTrue(images.served().contains("/stickers/u001.png"));
			assertTrue(Files.size(new File("stickers/u001.png").toPath()) > 0);

			// use it: over ann's head on her screen, and bob is told
			w.h.click(slot);
			assertFalse(w.h.onGdxThread(() -> World.shown("nwSticker")));
			String[] act = bob.await("ACTSTCK");
			assertEquals(String.valueOf(w.account.uid), act[2]);
			assertEquals("u001", act[3]);
			w.h.stepUntil(() -> bubble(PlayerObject.instance).isVisible(), 5);
			assertNotNull(w.h.onGdxThread(() -> UILib.instance.<Image>getActor(bubble(PlayerObject.instance), "imgSticker").getDrawable()));

			// bob's sticker shows on ann's screen too
			bob.send("V2STCKACT;u002");
			w.h.stepUntil(() -> bubble(GameScreen.instance.getUserObject(bob.account.uid)).isVisible(), 5);

			// hidden: kept in userpref, ann's own taps only tell her, others' stickers no longer show
			w.h.click(w.child("nwEmoticon", "btnOpenSticker"));
			w.h.click(w.child("nwSticker", "btnOnOff"));
			w.h.stepUntil(() -> "The sticker is hidden.".equals(toast()), 5);
			assertTrue(Files.readString(new File("userdata/userpref.xml").toPath()).contains("sticker=\"0\""));
			w.h.click(slot);
			w.h.stepUntil(() -> "Stickers are hidden: turn them on to use one.".equals(toast()), 5);
			assertEquals(1, w.sent("V2STCKACT").size());
			w.h.onGdxThread(() -> {
				bubble(GameScreen.instance.getUserObject(bob.account.uid)).setVisible(false);
				return null;
			});
			bob.send("V2STCKACT;u002");
			bob.await("ACTSTCK");
			bob.await("ACTSTCK");
			w.h.step(20);
			assertFalse(w.h.onGdxThread(() -> bubble(GameScreen.instance.getUserObject(bob.account.uid)).isVisible()));
			w.h.click(w.child("nwSticker", "btnOnOff"));
			assertTrue(Files.readString(new File("userdata/userpref.xml").toPath()).contains("sticker=\"1\""));

			// a long press asks first; cancel keeps it, OK deletes it
			press(w, slot, 1.5);
			w.h.stepUntil(() -> World.shown("fwConfirmImage"), 5);
			assertEquals("Delete this sticker?", w.text("fwConfirmImage", "lblMessage"));
			w.h.click(w.child("fwConfirmImage", "btnCancel"));
			assertTrue(w.sent("V2STCKDEL").isEmpty());
			press(w, slot, 1.5);
			w.h.stepUntil(() -> World.shown("fwConfirmImage"), 5);
			w.h.click(w.child("fwConfirmImage", "btnOK"));
			w.h.stepUntil(() -> book().getChildren().size == 0, 5);
			assertEquals("u001", w.sent("V2STCKDEL").get(0)[1]);
			assertEquals(List.of(), w.account.stickers);
		}
	}

	@Test
	public void theShopPagesAndSellsForGoldOrStarsButNotWithTooFewStars() throws Exception {
		try (World w = enter(a -> a.stars = 2)) {
			w.h.click(w.child("nwEmoticon", "btnOpenSticker"));
			w.h.click(w.child("nwSticker", "btnShop"));
			w.h.stepUntil(() -> World.shown("nwStickerShop"), 5);
			assertFalse(w.h.onGdxThread(() -> World.shown("nwSticker")));
			assertEquals(List.of("Smile", "Wave"), names());

			// the next page of the gold shop, then buy the heart for 200 gold
			w.h.click(w.child("nwStickerShop", "btnNext"));
			w.h.stepUntil(() -> names().equals(List.of("Heart")), 5);
			w.h.click(w.h.onGdxThread(() -> shopSlots().getChildren().first()));
			Button buy = w.child("nwStickerShop", "btnBuy");
			assertFalse(buy.isDisabled());
			w.h.click(buy);
			w.h.stepUntil(() -> World.shown("fwMessage"), 5);
			assertEquals("Buy the sticker set Heart?", w.text("fwMessage", "lblMessage"));
			w.h.click(w.child("fwMessage", "btnOK"));
			w.h.stepUntil(() -> !World.shown("nwStickerShop"), 5);
			assertEquals(800, w.account.money);
			assertEquals(List.of("u003"), w.account.stickers);
			w.h.stepUntil(() -> book().getChildren().size == 1, 5);

			// the star shop: the set costs 3 stars and ann has 2
			w.h.click(w.child("nwEmoticon", "btnOpenSticker"));
			w.h.click(w.child("nwSticker", "btnStarShop"));
			w.h.stepUntil(() -> World.shown("nwStickerShop") && names().equals(List.of("Star set", "Crown")), 5);
			w.h.click(w.h.onGdxThread(() -> shopSlots().getChildren().first()));
			w.h.click(w.child("nwStickerShop", "btnBuy"));
			w.h.stepUntil(() -> World.shown("fwMessage"), 5);
			w.h.click(w.child("fwMessage", "btnOK"));
			w.h.stepUntil(() -> toast().contains("Not enough stars."), 5);
			assertTrue(w.h.onGdxThread(() -> World.shown("nwStickerShop")));
			assertEquals(2, w.account.stars);
			assertEquals(List.of("u003"), w.account.stickers);

			// the crown costs 2: bought with stars, it carries the star mark in the book
			w.h.click(w.h.onGdxThread(() -> shopSlots().getChildren().get(1)));
			w.h.click(w.child("nwStickerShop", "btnBuy"));
			w.h.stepUntil(() -> World.shown("fwMessage"), 5);
			w.h.click(w.child("fwMessage", "btnOK"));
			w.h.stepUntil(() -> !World.shown("nwStickerShop") && book().getChildren().size == 2, 5);
			assertEquals(0, w.account.stars);
			assertEquals(List.of("u003", "@s002"), w.account.stickers);
			assertTrue(w.h.onGdxThread(() -> ((Button) book().getChildren().get(1)).findActor("imgStar").isVisible()));
			assertEquals(List.of("101", "102", "1"), pages(w));
		}
	}

	/** The shop's rows (and its page buttons); on the libGDX thread. */
	private static Table shopSlots() {
		return World.find("nwStickerShop", "Table");
	}

	/** The names on the shop's rows; on the libGDX thread. */
	private static List<String> names() {
		List<String> list = new java.util.ArrayList<>();
		for (Actor a : shopSlots().getChildren()) {
			Label name = ((com.badlogic.gdx.scenes.scene2d.Group) a).findActor("lblName");
			if (name != null) list.add(name.getText().toString());
		}
		return list;
	}

	private static List<String> pages(World w) {
		List<String> list = new java.util.ArrayList<>();
		for (String[] f : w.sent("V2STCKSHOP")) list.add(f[1]);
		return list;
	}
}
