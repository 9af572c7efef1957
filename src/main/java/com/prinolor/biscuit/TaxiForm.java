/*
 * Shows a scrollable list of destinations; tapping one asks for confirmation, and accepting sends
 * that entry's id and dest through NetUtil and hides the window. onCreate finds a template slot
 * and detaches it from the table. addValues resets the list, then for each "id:dest:desc:price"
 * entry clones the template, fills in its price and label, and stores it at matching indexes in
 * arrayTaxi and arraySlot. changed records the tapped index in selectedSlot, which onConfirmDialog
 * later reads.
 */
package com.prinolor.biscuit;

import com.prinolor.SimpleString;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.ConfirmDialogForm;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class TaxiForm  extends ChangeListener implements IForm {
	public static TaxiForm instance = null;
	
	private Button mWindow = null;
	private Button mCloseButton = null;
	
	private Table mTable = null;
	private ScrollPane mScrollPane = null;
	/**
	 * Template row that stays detached from the table; every list row is a clone of it.
	 */
	private Button iSlot = null;

	/**
	 * Parallel arrays: the slot at index i displays arrayTaxi entry i.
	 */
	private Array<TaxiData> arrayTaxi = new Array<TaxiData>();
	private Array<Button> arraySlot = new Array<Button>();
	
	public TaxiForm() {
		instance = this;
	}
	
	@Override
	public void onCreate() {
		mWindow = (Button) UILib.instance.getActor("nwTaxi", false);
		if (mWindow != null) {
			mCloseButton = (Button) UILib.instance.getActor(mWindow, "btnClose");
			mCloseButton.addListener(this);

			Button pnlTaxi = (Button) UILib.instance.getActor(mWindow, "pnlTaxi");
			Button pnlList = (Button) UILib.instance.getActor(pnlTaxi, "pnlTaxiList");
			mScrollPane = (ScrollPane) UILib.instance.getActor(pnlList, "ScrollPane");
			mScrollPane.setCancelTouchFocus(true);
			mTable = (Table) UILib.instance.getActor(mScrollPane, "Table");
			mTable.align(Align.topLeft);
			
			iSlot = (Button) UILib.instance.getActor(mTable, "pnlList");
			// Removing the template keeps it out of the visible list while it remains available as
			// the clone source.
			iSlot.remove();
		}
	}

	@Override
	public void onDestroy() {
		;
	}

	@Override
	public void show() {
		if (mWindow != null) {
			GameScreen.instance.blackIn();
			mWindow.toFront();
			mWindow.setVisible(true);
		}
	}

	@Override
	public void hide() {
		if (mWindow != null) {
			mWindow.setVisible(false);
			GameScreen.instance.blackOut();
		}
	}

	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) { ; }

	@Override
	public void update(float fDeltaTime) {
		;
	}
	
	@Override
	public boolean isVisible() {
		return (mWindow == null) ? false : mWindow.isVisible();
	}
	
	@Override
	public void setPosition(float x, float y) {
	}


	/// IForm functions..
	///---------------------------------------------------------------------------------
	@Override
	public void onModalCompleted(IForm dialogform) { ; }

	@Override
	public void onInputDialog(int actorid, int which, String text) { ; }

	@Override
	public void onConfirmDialog(int actorid, int which) {
		// -2 is the cancel answer
		if (which != -2) {
			if (actorid == 1001) {
				// selectedSlot is -1 after reset, so a confirmation without a tapped slot sends
				// nothing and leaves the window open.
				if (selectedSlot >= 0) {
					TaxiData td = arrayTaxi.get(selectedSlot);
					if (td != null) {
						NetUtil.instance.sendTAXI(td.id, td.dest);
					}
					hide();
				}
			}
		}
	}
	
	/// ChangeListener functions..
	///---------------------------------------------------------------------------------
	@Override
	public void changed(ChangeListener.ChangeEvent event, Actor actor) {
		if (actor == mCloseButton) {
			hide();
		} else if (actor instanceof Button) {
			// Buttons that are not in arraySlot give -1 and are ignored.
			int npos = arraySlot.indexOf((Button) actor,  false);
			if (npos >= 0) {
				selectedSlot = npos;
				TaxiData td = arrayTaxi.get(npos);
				// The SS_TAXI text is used as a format string, with desc first and price second.
				String msg = String.format(SimpleString.instance.getString("SS_TAXI"), td.desc, td.price);
				ConfirmDialogForm.instance.showConfirmDialog(this, 1001, "Confirm", msg,
					"OK", "cancel");
			}
		}
	}

	/**
	 * Holds one list entry. set reads cols[0] to cols[3], so callers must pass at least four
	 * columns.
	 */
	class TaxiData {
		String	id;
		String 	dest;
		String	desc;
		int		price;
		
		public void set(String cols[]) {
			id		= cols[0];
			dest	= cols[1];
			desc	= cols[2];
			price	= ParseUtil.toInt(cols[3]);
		}
	}
	
	int selectedSlot = -1;
	
	public void addValues(String strs) {
		reset();
		
		// For example, "t1:d1:Harbor:300,t2:d2" yields one row, for Harbor at 300; the second
		// entry has fewer than four fields and is skipped.
		String columns[] = ParseUtil.getTokens(strs, ",");
		for (int i = 0; i < columns.length; i++) {
			String inCol[] = ParseUtil.getTokens(columns[i], ":");
			
			if (inCol.length >= 4) {
				TaxiData td = new TaxiData();
				td.set(inCol);
				
				Button aSlot = (Button) UILib.instance.cloneActor(null, iSlot);
				setupSlot(aSlot, td);
				aSlot.setVisible(true);
				aSlot.addListener(this);
				arrayTaxi.add(td);
				arraySlot.add(aSlot);
				// row() after each add places one slot per row.
				mTable.add(aSlot).width(aSlot.getWidth()).height(aSlot.getHeight());
				mTable.row();
			}
		}
	}
	private void setupSlot(Button aSlot, TaxiData td) {
		// Each child actor is filled only if the clone contains it.
		NumberImage niPrice = (NumberImage) aSlot.findActor("niPrice");
		Label labelDest = (Label) aSlot.findActor("lblDestination");
		
		if (niPrice != null) {
			niPrice.setValue(String.valueOf(td.price));
		}
		if (labelDest != null) {
			labelDest.setText(td.desc);
		}
	}
	
	private void reset() {
		arrayTaxi.clear();
		arraySlot.clear();
		mTable.clear();
		// Scrolls back to the top for the new list, and selectedSlot -1 marks that nothing is
		// chosen.
		mScrollPane.setScrollPercentY(0.0f);
		
		selectedSlot = -1;
	}
}
