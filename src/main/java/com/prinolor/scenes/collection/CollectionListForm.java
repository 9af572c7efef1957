/*
 * Lists every CollectionTable entry as a cloned title row in a scroll pane. Tapping a row makes
 * CollectionForm show that set, and then this form closes. updateUI must run before showing,
 * because it rebuilds the rows and the mSlots order that changed() maps back to tableArray.
 */
package com.prinolor.scenes.collection;

import com.prinolor.biscuit.BiscuitForm;
import com.prinolor.scenes.common.IForm;
import com.prinolor.tables.CollectionTable;
import com.prinolor.ui.UILib;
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

public class CollectionListForm extends BiscuitForm {

	public static CollectionListForm	live = null;

	private	Button	mWindow = null;
	private	Button	mCloseButton = null;
	private	ScrollPane	mScrollPane = null;

	private	Table	mTable = null;
	private	Button	mSlot = null;
	private	Array<Button>	mSlots = new Array<Button>();

	public CollectionListForm() {
		live = this;
	}

	@Override
	public void onCreate() {
		mWindow = (Button)UILib.instance.getActor("nwCollectionList", false);

		mCloseButton = (Button)UILib.instance.getActor(mWindow, "btnClose");
		mCloseButton.addListener(this);

		mScrollPane = (ScrollPane)UILib.instance.getActor(mWindow, "ScrollPane");
		// A drag that starts scrolling cancels the touch on the row under it, so scrolling the
		// list does not pick a set.
		mScrollPane.setCancelTouchFocus(true);

		mTable = (Table)UILib.instance.getActor(mWindow, "Table");
		mTable.align(Align.topLeft);

		// Template row that updateUI clones once per entry. It is never filled itself.
		mSlot = (Button)UILib.instance.getActor(mWindow, "btnSlot");
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void show() {
		mWindow.setVisible(true);
		mWindow.toFront();
	}

	@Override
	public void hide() {
		mWindow.setVisible(false);
	}

	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
	}

	@Override
	public void update(float fDeltaTime) {
	}

	@Override
	public boolean isVisible() {
		return mWindow.isVisible();
	}

	@Override
	public void setPosition(float x, float y) {
	}

	@Override
	public void onModalCompleted(IForm dialogform) {
	}

	@Override
	public void onInputDialog(int actorid, int which, String strinputted) {
	}

	@Override
	public void onConfirmDialog(int actorid, int which) {
	}

	@Override
	public void changed(ChangeListener.ChangeEvent event, Actor actor ) {
		if( actor == mCloseButton ) {
			hide();
		} else if( actor instanceof Button ) {
			int npos = mSlots.indexOf((Button)actor, false);

			if( npos >= 0 ) {
				// The row index equals the table index because updateUI adds rows in tableArray
				// order, so the table must not change between updateUI and the tap.
				CollectionTable.CollectionData cd = CollectionTable.instance.tableArray.get(npos);
				CollectionForm.live.setCID(cd.id);
				// CollectionForm is redrawn before this list hides, so it already shows the chosen
				// set.
				CollectionForm.live.updateUI();
				hide();
			}
		}
	}

	public void updateUI() {
		// Both are cleared first, so repeated calls replace the rows rather than append to them.
		mTable.clear();
		mSlots.clear();

		for( int i=0; i<CollectionTable.instance.tableArray.size; i++ ) {
			CollectionTable.CollectionData cd = CollectionTable.instance.tableArray.get(i);

			// Each clone gets this form as its listener, which is how row taps reach changed().
			Button clone = (Button)UILib.instance.cloneActor(null, mSlot);
			clone.addListener(this);

			Label lblName = (Label)clone.findActor("lblSetTitle");
			lblName.setText(cd.title);

			mTable.add(clone).size(clone.getWidth(), clone.getHeight());
			mTable.row();

			mSlots.add(clone);
		}
	}

}
