/*
 * Has the server call a taxi, picks the row labelled Forest, says yes, then waits for the new map
 * and checks the TAXI message, the room and the money. The ride is found by its destination label,
 * not by its place in the list.
 */
package com.prinolor.scenes.main;

import static org.junit.Assert.assertEquals;

import com.prinolor.map.ARAMapObject;
import com.prinolor.stub.server.Activities;
import com.prinolor.testutil.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import org.junit.Test;

/** Taxi: TAXI lists the rides; picking one (the second of the list) and saying yes sends TAXI;key;map, the fare is paid and the map changes. */
public class TaxiTest {
	@Test
	public void pickingADestinationPaysTheFareAndChangesTheMap() throws Exception {
		try (World w = World.enter("ann")) {
			Activities.callTaxi(w.server, "ann");
			w.h.stepUntil(() -> World.shown("nwTaxi"), 5);
			// Walks the rows of the taxi list and returns the button whose lblDestination reads
			// Forest, or null if no row does.
			Button forest = w.h.onGdxThread(() -> {
				for (Actor a : World.<Table>find("pnlTaxiList", "Table").getChildren()) {
					Label l = ((Button) a).findActor("lblDestination");
					if (l.getText().toString().equals("Forest")) return (Button) a;
				}
				return null;
			});
			w.h.step(2);
			w.h.click(forest);
			MissionTest.confirm(w);
			// Up to ten steps for the map resource name to start with "forest" before the world
			// settles.
			w.h.stepUntil(() -> GameScreen.instance.getMapObject().resourceName.startsWith("forest"), 10);
			w.waitInWorld();
			assertEquals("forest", w.sent("TAXI").get(0)[2]);
			assertEquals("forest", w.account.room);
			// The asserted balance is the starting 1000 less a fare of 50.
			assertEquals(1000 - 50, w.account.money);
		}
	}
}
