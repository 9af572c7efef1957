/*
 * Holds one pending confirmation request and sends it to the server when the user accepts the
 * shared confirm dialog. showConfirm and showConfirmPrice store a code and two integers, then open
 * the dialog with this object as listener, so onConfirmDialog later sends the stored values. A
 * second request made before the answer replaces the first one's values. Every IForm method other
 * than onConfirmDialog does nothing, and isVisible always returns false.
 */
package com.prinolor.biscuit;

import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.ConfirmDialogForm;
import com.prinolor.scenes.common.IForm;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public class ConfirmReceive extends ChangeListener implements IForm {

	public static ConfirmReceive instance = null;
	
	private String m_code = "";
	private int m_uid = 0;
	private int m_param = 0;
	
	public ConfirmReceive(){
		// The object constructed last becomes the static instance that other code reaches.
		instance = this;	// singleton
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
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
	public void onInputDialog(int actorid, int which, String text) {
	}

	@Override
	public void onConfirmDialog(int actorid, int which) {
		// Any answer other than -2 counts as acceptance, and dialog ids 1001 and 1002 send the
		// same request.
		if ( which != -2 ) {	// -2: cancel
			switch ( actorid ) {
			case 1001:
			case 1002:
				NetUtil.instance.sendCONFIRM(m_code, m_uid, m_param);
				break;
			}
		}
	}

	@Override
	public void changed(ChangeEvent event, Actor actor) {
	}

	void reset() {
		m_code = "";
		m_uid = 0;
		m_param = 0;
	}
	
	void setValue ( String l_code , int l_uid , int l_param ) {
		m_code = l_code;	
		m_uid = l_uid;
		m_param = l_param;
	}

	public void showConfirm(String l_code , int l_uid, int l_param, String msg ) {
		// Values are stored before the dialog opens, so they are in place when the answer arrives.
		setValue( l_code , l_uid , l_param );
		ConfirmDialogForm.instance.showConfirmDialog(this, 1001, "Confirm", msg, "OK", "Cancel");
	}

	public void showConfirmPrice(String l_code , int kind , int cost, String msg ) {
		// kind and cost go into the uid and param slots, so accepting sends them in those
		// positions of sendCONFIRM; the dialog also receives them to show the price.
		setValue( l_code , kind , cost );
		ConfirmDialogForm.instance.showConfirmDialog(this, 1002, "Confirm", msg, "OK", "Cancel");
		ConfirmDialogForm.instance.setCost(kind, cost);
	}
}
