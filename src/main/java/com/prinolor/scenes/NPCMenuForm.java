/*
 * Shows the NPC interaction window: updateUI sets the NPC name, the caption text from NPCTable and
 * the portrait, and adds one tappable label per menu entry. Touching a label sends that entry's
 * key with the NPC's uid through NetUtil and hides the window. mSlots and mMenuItems are filled in
 * the same loop step, so a label's index gives its key. onCreate must run before updateUI, and
 * hide releases the portrait image.
 */
package com.prinolor.scenes;

import com.prinolor.SogonSogonApp;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.tables.NPCMenuTable;
import com.prinolor.tables.NPCTable;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class NPCMenuForm extends InputListener implements IForm {
	private static  NPCMenuForm instance = null;
	
	private Button mWindow = null;
	private Button mCloseButton = null;
	
	private Label mNameLabel = null;
	private Image mNPCImage = null;
	private Label mCaptionLabel = null;
	private Table mTable = null;
	private Label mSlot = null;
	private ScrollPane spaneCaption = null;
	private Table tableCaption = null;
	
	/**
	 * Index i in mSlots is the label for key i in mMenuItems; reset clears both together so the
	 * two stay aligned.
	 */
	private Array<Label> mSlots = new Array<Label>();
	private Array<String> mMenuItems = new Array<String>();
	private int mNPCUID = 0;

	public NPCMenuForm() {
		// Keeps only the most recently constructed form in the static field.
		NPCMenuForm.instance = this;
	}

	@Override
	public void onCreate() {
		mWindow = (Button) UILib.instance.getActor("nwNpcMenu", false);
		mCloseButton = (Button) UILib.instance.getActor(mWindow, "btnClose");
		mCloseButton.addListener(this);
		mNameLabel = (Label) UILib.instance.getActor(mWindow, "lblNpcName");
		
		mNPCImage = (Image) UILib.instance.getActor(mWindow, "ImageCr");
		
		spaneCaption = (ScrollPane) UILib.instance.getActor(mWindow, "ScrollPane");
		// Horizontal scrolling is disabled and vertical scrolling allowed, so the wrapped caption
		// scrolls only up and down.
		spaneCaption.setScrollingDisabled(true, false);
		spaneCaption.setSmoothScrolling(true);
		
		tableCaption = (Table) UILib.instance.getActor(spaneCaption, "Table");
		tableCaption.align(Align.topLeft);
		
		mCaptionLabel = (Label) UILib.instance.getActor(tableCaption, "lblCaption");
		mCaptionLabel.setWrap(true);
		if (SogonSogonApp.instance.uiMode == SogonSogonApp.eUIMODE.FHD) {
			mCaptionLabel.setFontScale(1.6f); // FHD 폰트 사이즈 조정.
			mNameLabel.setFontScale(1.6f);
		}
		
		Button pnlNpcMenu = (Button) UILib.instance.getActor(mWindow, "pnlNpcMenu");
		Button pnlMenu = (Button) UILib.instance.getActor(pnlNpcMenu, "pnlMenu");
		mTable = (Table) UILib.instance.getActor(pnlMenu, "Table");
		mTable.align(Align.center);
		
		mSlot = (Label) UILib.instance.getActor(mTable, "lblMenu");
		// Detached from the menu table so this template label is never displayed; the menu uses
		// pooled labels instead.
		mSlot.remove();
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void show() {
		GameScreen.instance.blackIn();
		
		mWindow.toFront();
		mWindow.setVisible(true);
	}

	@Override
	public void hide() {
		mWindow.setVisible(false);
		// Releases the portrait that npcSetImage loaded in updateUI.
		BiscuitImage.instance.releaseNPCImage();
		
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
		return mWindow.isVisible();
	}

	@Override
	public void setPosition(float x, float y) {
	}

	@Override
	public void onModalCompleted(IForm dialogform) {
	}

	@Override
	public void onInputDialog(int actorid, int which, String text) {
	}

	@Override
	public void onConfirmDialog(int actorid, int which) {
	}
	
	/**
	 * Returning true claims the touch; a touch on a label that is not in mSlots returns false and
	 * is left for other listeners.
	 */
	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		boolean b = false;
		Actor actor = event.getTarget();
		if (actor == mCloseButton) {
			hide();
			b = true;
		}
		else if (actor instanceof Label) {
			// The label's position in mSlots selects the key stored at the same position in
			// mMenuItems.
			int npos = mSlots.indexOf((Label) actor, false);
			if (npos >= 0) {
				NetUtil.instance.sendNPCMenu(mNPCUID, mMenuItems.get(npos));
				hide();
				b = true;
			}
		}
		return b;
	}
	
	public boolean haveNpc(String npcName) {
		boolean b = false;
		NPCTable.NPCData npcdata = NPCTable.instance.get(npcName);
		if (npcdata != null) {
			b = true;
		}
		return b;
	}
	
	void reset() {
		mSlots.clear();
		mMenuItems.clear();
		mTable.clear();
	}
	
	/**
	 * An NPC name missing from NPCTable leaves the caption empty, but the menu and portrait are
	 * still built.
	 */
	public void updateUI(String npcName, int npcUID, String[] menuItems) {
		String npctext = "";
		
		reset();
		NPCTable.NPCData npcdata = NPCTable.instance.get(npcName);
		if (npcdata != null) {
			npctext = npcdata.text;
		}
		
		mNPCUID = npcUID;
		mNameLabel.setText(npcName);
		mCaptionLabel.setText(npctext);
		mCaptionLabel.layout();
		// The padding goes above and below each menu label, 12 normally and 24 in FHD mode.
		float pad = 12;
		for (String item : menuItems) {
			String[] tokens = ParseUtil.getTokens(item, ":");
			String Key = "";
			String Desc = "";
			// key:desc -> an empty desc falls back to the menu table text
			if (tokens.length >= 2) {
				Key = tokens[0];
				if (tokens[1].length() > 0) {
					Desc = tokens[1];
				} else {
					Desc = NPCMenuTable.instance.getText(tokens[0]);
				}
			} else {
				Key = item;
				Desc = NPCMenuTable.instance.getText(item);
			}
			mMenuItems.add(Key);
			
			// A label is taken from the chat pool for each entry, and this form registers itself
			// as its listener so touchDown receives the tap.
			Label clone = BiscuitImage.instance.getLabelPoolChat();
			if (SogonSogonApp.instance.uiMode == SogonSogonApp.eUIMODE.FHD) {
				clone.setFontScale(1.5f); // FHD 폰트 사이즈 조정.
				pad = 24;
			}
			clone.setText(Desc);
			clone.layout();
			clone.addListener(this);
			GlyphLayout glLayout = clone.getGlyphLayout();
			// The cell is sized to the glyph layout measured by layout() just before, so each row
			// fits its text.
			mTable.add(clone).size(glLayout.width, glLayout.height).pad(pad, 0, pad, 0).center();
			mTable.row();
			mSlots.add(clone);
		}
		
		BiscuitImage.instance.npcSetImage(mNPCImage, npcName);
	}

}
