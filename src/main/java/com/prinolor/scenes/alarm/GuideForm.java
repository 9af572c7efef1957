/*
 * Builds the help guide window from a named UI layout, puts a help image into its scrolling table
 * and shows or hides the window over the game screen. onCreate resolves every widget field, so it
 * must run before show, hide, setImage or any button event; the constructor only publishes the
 * static instance. setImage replaces the table content and sets the title, and the close button
 * reaches hide through changed.
 */
package com.prinolor.scenes.alarm;

import com.prinolor.SogonSogonApp;
import com.prinolor.android.BiscuitResource;
import com.prinolor.common.StringEnum;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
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

public class GuideForm extends ChangeListener implements IForm {
	/**
	 * Holds the most recently constructed form, so other code can reach it without keeping its own
	 * reference.
	 */
	public static GuideForm instance = null;

	public enum eGuideImage {
		HELP_MENU,
	}

	private Button mWindow = null;

	private Button mCloseButton = null;

	private Table mTable = null;


	private Label labelTitle = null;

	public GuideForm() {
		instance = this;
	}

	@Override
	public void onCreate() {

		mWindow = (Button) UILib.instance.getActor("nwGuide", false);
		Button pnlGuide = (Button) UILib.instance.getActor(mWindow, "pnlGuide");
		Button pnlTitle = (Button) UILib.instance.getActor(pnlGuide, "pnlTitle");
		mCloseButton = (Button) UILib.instance.getActor(pnlTitle, "btnClose");
		// The form is its own change listener; changed tells buttons apart by comparing the actor
		// with mCloseButton.
		mCloseButton.addListener(this);

		ScrollPane scrollPane = (ScrollPane)UILib.instance.getActor(pnlGuide, "ScrollPane");
		scrollPane.setCancelTouchFocus(true);
		// Scrolling stays enabled on both axes, so a help image larger than the viewport can be
		// panned either way.
		scrollPane.setScrollingDisabled(false, false);

		mTable = (Table) UILib.instance.getActor(scrollPane, "Table");
		// Places the table content at the top-left instead of centring it when the image is
		// smaller than the pane.
		mTable.align(Align.top | Align.left);

		labelTitle = (Label) UILib.instance.getActor(pnlTitle, "lblTitle");
		// The title stays blank until setImage supplies text.
		labelTitle.setText("");
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void show() {
		// show and hide call blackIn and blackOut in mirrored order, so each show should be paired
		// with one hide; toFront puts the window above its sibling actors.
		GameScreen.instance.blackIn();
		mWindow.toFront();
		mWindow.setVisible(true);
	}

	@Override
	public void hide() {
		mWindow.setVisible(false);
		GameScreen.instance.blackOut();
	}

	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {

	}

	@Override
	public void update(float fDeltaTime) {

	}

	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	public void setPosition(float x, float y) {

	}

	@Override
	public void onModalCompleted(IForm dialogform) {

	}

	@Override
	public void onInputDialog(int actorid, int which, String value) {

	}

	@Override
	public void onConfirmDialog(int actorid, int which) {

	}

	@Override
	public void changed(ChangeEvent event, Actor actor) {
		if (actor == mCloseButton) {
			hide();
		}
	}

	public void setImage(eGuideImage eImage) {
		// Clearing first keeps repeated calls from stacking images; for a null argument the table
		// is left empty and the title unchanged.
		mTable.clear();

		if (eImage == eGuideImage.HELP_MENU) {
			labelTitle.setText(SogonSogonApp.instance.getString(StringEnum.eString.title_guide));
			Button article = UILib.instance.createButton();

		    // Only the FHD mode gets the full-HD asset; every other UI mode falls through to the
		    // HD image.
		    if(SogonSogonApp.instance.uiMode == SogonSogonApp.eUIMODE.FHD) {
		    	// FHD resolution
		        BiscuitResource.slowDraw(article, "help_ui.fhd.jpg");
		    } else {
		        BiscuitResource.slowDraw(article, "help_ui.hd.jpg");
		    }
			// Disabling the button makes the image display only, so it does not react to taps.
			article.setDisabled(true);
			mTable.add(article);
		}
	}



}
