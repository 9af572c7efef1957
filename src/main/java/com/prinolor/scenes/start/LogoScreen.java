/*
 * Acts as the first screen. create hides every UI actor and builds the terms form. After a touch,
 * or after three seconds of rendering, showTerm goes straight to LoginScreen when the stored term
 * version matches gTermVersion; otherwise it shows the terms panel, loading it only once.
 * showLoginScreen creates the LoginScreen on first use and switches to it, and LoginScreen.show
 * then disposes this screen.
 */
package com.prinolor.scenes.start;

import com.prinolor.SogonSogonApp;
import com.prinolor.UserPref;
import com.prinolor.scenes.common.GDXScreen;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class LogoScreen implements GDXScreen {	
	public static LogoScreen instance = null;
	/**
	 * Compared with UserPref.instance.terms and stored when the user agrees, so changing it shows
	 * the terms again wherever the stored value differs.
	 */
	public static int gTermVersion = 100;
	 
	private LogoForm mLogoForm = null;
	/**
	 * Zero means not yet started; the first render call stamps the current time.
	 */
	private long mTimeStarted = 0;
	
	public LogoScreen() {
		instance = this;
	}
	
	@Override
	public void create() {		
		
		UILib.instance.hideAll();
		
		mLogoForm = new LogoForm();
		mLogoForm.onCreate();
	}
 
	@Override
	public void dispose() {
		System.out.println("LogoScreen.dispose()");
		mLogoForm.onDestroy();
	}
	 
	@Override
	public void update(float delta) {
 
		
		if (Gdx.input.justTouched()) {	
			showTerm();
		}
	}
	
	@Override
	public void preRender(OrthographicCamera camera, SpriteBatch b,
			float fDeltaTime) {
		
		
	}
	
	@Override
	public void render(OrthographicCamera camera, SpriteBatch batch, float fDeltaTime) {
		
		if( mLogoForm != null ) { 
			mLogoForm.render(camera, batch, fDeltaTime);
		}
		
		if( mTimeStarted == 0) {
			mTimeStarted = System.currentTimeMillis();
		}
		// After three seconds this runs on every frame. The isVisibleTerm guard stops the terms
		// from reloading, and when the terms already match it requests the login screen each frame
		// until the screen changes.
		if( System.currentTimeMillis() - mTimeStarted >= 3000) {
			showTerm();
		}
		
	}
	@Override
	public void postRender(OrthographicCamera camera, SpriteBatch batch,
			float fDeltaTime) {
		
	}

	@Override
	public void resize(int width, int height) {
		
	}
 
	@Override
	public void show() {
		
	}
 
	@Override
	public void hide() {
		
	}
	
	@Override
	public void pause() {
		
	}
	
	@Override
	public void resume() {
		
	}
	
	void showTerm()
	{
		if( UserPref.instance.terms == gTermVersion) {
			showLoginScreen();
		}
		else
		{
			if ( mLogoForm.isVisibleTerm() == false)
			{
				mLogoForm.showTerm();				
			}
		}
	}
	
	public void showLoginScreen()
	{
		// Reuses an existing LoginScreen so its forms are built only once.
		if( LoginScreen.instance == null) {
			LoginScreen.instance = new LoginScreen();
			LoginScreen.instance.create();
		}
		
		SogonSogonApp.instance.setScreen(LoginScreen.instance);
		
	}

}
