/*
 * Shows a terms-of-service panel over the logo window. onCreate finds the window and its contract
 * widgets, detaches the two template labels and disables Agree until both confirm toggles are
 * checked. showTerm fills two scroll tables with lines from two text files, cloning the first
 * template label for each line. Agree stores the current term version in UserPref and asks
 * LogoScreen to open login. Cancel opens an exit confirmation whose OK hides the form and starts a
 * frame countdown in render that ends the app. onCreate must run before any other method.
 */
package com.prinolor.scenes.start;

import com.prinolor.SogonSogonApp;
import com.prinolor.UserPref;
import com.prinolor.common.StringEnum;
import com.prinolor.scenes.common.IForm;
import com.prinolor.ui.UILib;
import com.prinolor.v2.TextFile;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

public class LogoForm extends ChangeListener implements IForm {
	private Button mWindow = null;
	
	Button panelContract = null;	
	Button buttonAgree = null;
	Button buttonCancel = null;
	Button buttonConfirm1 = null;
	Button buttonConfirm2 = null;
	
	Label labelA = null;
	Label labelB = null;
	
	Table tableA = null;
	Table tableB = null;
	
	/**
	 * Counts render calls after forceClose is set: starting at 15, the value first drops below
	 * zero on the sixteenth call, so the exit is tied to frames, not time.
	 */
	int closecount = 15;
	boolean forceClose = false;
	
	/**
	 * Set by showTerm; LogoScreen checks it so the files are not read again, which would append
	 * duplicate rows.
	 */
	private boolean isVisibleTerm = false;
	
	@Override
	public void onCreate() {
 
		mWindow = (Button) UILib.instance.getActor("nwLogo", true); 
		// The logo window fills the whole screen at creation time.
		mWindow.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		UILib.instance.redrawActor(mWindow);
		
		panelContract = (Button) UILib.instance.getActor(mWindow, "pnlContract");
		buttonAgree = (Button) UILib.instance.getActor(panelContract, "btnAgree");
		buttonCancel = (Button) UILib.instance.getActor(panelContract, "btnCancel");
		
		Button pnlInput1 = (Button) UILib.instance.getActor(panelContract, "pnlInput1");
		Button pnlInput2 = (Button) UILib.instance.getActor(panelContract, "pnlInput2");
		
		buttonConfirm1 = (Button) UILib.instance.getActor(pnlInput1, "btnConfirm1");
		buttonConfirm2 = (Button) UILib.instance.getActor(pnlInput2, "btnConfirm2");
		
		ScrollPane spane1 = (ScrollPane) UILib.instance.getActor(pnlInput1, "ScrollPane");
		ScrollPane spane2 = (ScrollPane) UILib.instance.getActor(pnlInput2, "ScrollPane");
		
		tableA = (Table) UILib.instance.getActor(spane1, "Table");
		tableB = (Table) UILib.instance.getActor(spane2, "Table");
		
		labelA =   (Label) UILib.instance.getActor(tableA, "lblContract1");
		labelB =   (Label) UILib.instance.getActor(tableB, "lblContract2");
					
		spane1.setScrollingDisabled(true, false);
		spane2.setScrollingDisabled(true, false);
				
		tableA.align(Align.left | Align.top);
		tableB.align(Align.left | Align.top);
		spane1.setSmoothScrolling(true);
		spane2.setSmoothScrolling(true);		
		
		// Both labels serve only as templates: they keep their wrap setting but leave their
		// tables, so only clones appear as rows.
		labelA.setWrap(true);
		labelA.remove();
		
		labelB.setWrap(true);
		labelB.remove();
		
		
		buttonAgree.addListener(this);
		// Agree starts disabled; changed enables it only while both confirm toggles are checked.
		buttonAgree.setDisabled(true);
		buttonCancel.addListener(this);		
		buttonConfirm1.addListener(this);
		buttonConfirm2.addListener(this);
		
	}
 
	@Override
	public void onDestroy() {
	
	}
	
	@Override
	public void show() {
		mWindow.toFront();
		mWindow.setVisible(true);
	}
 
	@Override
	public void hide() {
		mWindow.setVisible(false);
	}
 
	@Override
	public void render(OrthographicCamera camera, SpriteBatch batch,
			float fDeltaTime) {
		if ( forceClose) {
			closecount--;
			// Once the count passes below zero, exit is requested on every later render call.
			if ( closecount < 0 ) {
				Gdx.app.exit();
			}
		}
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
	public void onInputDialog(int actorid, int which,  String text) {
		
	}

	@Override
	public void onConfirmDialog(int actorid, int which) {
		// -2: negative button
		if( which == -2) {
			return;
		}
		
		// 1001 is the id passed with the exit confirmation in changed. Hiding the form and setting
		// forceClose leaves the actual exit to the countdown in render.
		if( actorid == 1001) {
			hide();
			
			forceClose = true;
		}
	}
	
	public boolean isVisibleTerm() {
		return isVisibleTerm;
	}
	
	/**
	 * Each string becomes a wrapped clone of labelA on its own table row, with the clone's width
	 * and a height of its preferred height plus 10. For example, a preferred height of 30 gives a
	 * 40-pixel row. An empty list adds nothing.
	 */
	private void addLines(ArrayList<String> list, Table target)
	{		 
		for( int i=0; i< list.size(); i++)
		{
			 
				Label newlabel = (Label) UILib.instance.cloneActor(null, labelA);
				newlabel.setWrap(true);
				newlabel.setText(list.get(i));
				newlabel.validate();
				newlabel.setVisible(true);
				
				target.add(newlabel).width(newlabel.getWidth()).height(newlabel.getPrefHeight()+10).row();
		
		}
	}
	
	/**
	 * Reads both files and appends rows on every call; only the caller's isVisibleTerm check keeps
	 * this to a single load.
	 */
	public void showTerm()
	{
		 
		TextFile file1;
		TextFile file2;
		
		file1 = new TextFile();
		file2 = new TextFile();
		file1.readAll( "tables/tos1.txt" );
		file2.readAll( "tables/tos2.txt" );
		
		addLines(file1.lines, tableA);
		addLines(file2.lines, tableB);
		
		panelContract.setVisible(true);
		
		isVisibleTerm = true;
	}
	
	@Override
	public void changed(ChangeEvent event, Actor actor) {
		
		
		if ( actor == buttonConfirm1 || actor == buttonConfirm2 )
		{						
			// Unchecking either toggle disables Agree again.
			if ( buttonConfirm1.isChecked() && buttonConfirm2.isChecked())
			{
				buttonAgree.setDisabled(false);
			}
			else
			{
				buttonAgree.setDisabled(true);
			}		
		}
		
		
		if ( actor == buttonCancel ) {

			SogonSogonApp.instance.showConfirmDialogBox2(this, 1001, "DISAGREE",
					 SogonSogonApp.instance.getString(StringEnum.eString.conf_areyousureexit),
					"OK", "cancel");
		} 
		
		if ( actor == labelA )
		{
			hide();
		}
		
		if ( actor == buttonAgree )
		{
			hide();
						
			 
			// While UserPref.terms equals this version, LogoScreen.showTerm skips the panel and
			// goes straight to login.
			UserPref.instance.setTerm(LogoScreen.gTermVersion);
			LogoScreen.instance.showLoginScreen();
		}
		
		
	}
}
