/*
 * Lets the player compose a broadcast and pay for it with gold or stars. The edit button opens an
 * input dialog, and onInputDialog copies the result into the label. Each pay button checks that
 * the label is not empty, then opens a confirm dialog; onConfirmDialog sends the text with the
 * kind and amount for that button. The three pay buttons start disabled and are enabled by every1s
 * once coolTime counts down to zero. setCooltime disables them again for a given number of calls.
 */
package com.prinolor.scenes.main;

import com.prinolor.SogonSogonApp;
import com.prinolor.biscuit.BiscuitForm;
import com.prinolor.common.StringEnum;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class BroadWriteForm extends BiscuitForm {
	
	/**
	 * Set by the constructor, so it points at the most recently built form.
	 */
	public static BroadWriteForm live = null;

	private Button      mWindow     = null;
	private Button 		mCloseButton = null;
	
	private Button buttonGold = null, buttonStar = null, buttonStarP = null;
	private NumberImage niGold = null;
	private Label labelMessage = null;
	private Button buttonWrite = null;
	private Button buttonClear = null;
	
	/**
	 * Calls to every1s left before the pay buttons enable. The starting value 30 enables them on
	 * the 31st call.
	 */
	private int coolTime = 30;
	/**
	 * Sent with each gold broadcast and shown on niGold. updatePrice replaces both together.
	 */
	private int priceGold = 100;
	/**
	 * Copy of the last entered text with newlines removed. It prefills the next input dialog and
	 * is cleared by the clear button.
	 */
	private String lastString = "";
	
	public BroadWriteForm() {
		live = this;
	}

	public void onCreate() {
		mWindow = (Button)UILib.instance.getActor("nwBroadTxt", true);
		
		Button panelBroadTxt = (Button)UILib.instance.getActor(mWindow, "pnlBroadTxt");		
		
		mCloseButton = (Button)UILib.instance.getActor(panelBroadTxt, "btnClose");
		mCloseButton.addListener(this);
		
		buttonGold = (Button)UILib.instance.getActor(panelBroadTxt, "btnBroadGold");
		buttonGold.addListener(this);
		buttonStar = (Button)UILib.instance.getActor(panelBroadTxt, "btnBroadStar");
		buttonStar.addListener(this);
		buttonStarP = (Button)UILib.instance.getActor(panelBroadTxt, "btnBroadStarP");		
		buttonStarP.addListener(this);
		
		buttonWrite = (Button)UILib.instance.getActor(panelBroadTxt, "btnEdit");
		buttonWrite.addListener(this);
		buttonClear = (Button)UILib.instance.getActor(panelBroadTxt, "btnClear");
		buttonClear.addListener(this);
		
		labelMessage = (Label)UILib.instance.getActor(panelBroadTxt, "lblComment");		
		labelMessage.setAlignment(Align.topLeft);
		labelMessage.setWrap(true);
		labelMessage.setText("");
		
		buttonGold.setDisabled(true);
		buttonStar.setDisabled(true);
		buttonStarP.setDisabled(true);
		
		niGold = (NumberImage)UILib.instance.getActor(buttonGold, "niGold");
		// Shows the same starting price as priceGold until updatePrice changes it.
		niGold.setValue("100");
	}
	
	public void onDestroy() {
		
	}
	
	public void show() {
		// blackIn runs before the window shows and blackOut after it hides, so the dimming follows
		// the window's visibility.
		GameScreen.instance.blackIn();
		mWindow.toFront();
		mWindow.setVisible(true);
	}

	public void hide() {
		mWindow.setVisible(false);
		GameScreen.instance.blackOut();
	}

	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
		
	}

	public void update(float fDeltaTime) {

	}
	
	public boolean isVisible() {
		return false;
	}

	public void setPosition(float x, float y) {
	}

	public void onModalCompleted(IForm dialogform) {
		
	}
	
	public void onInputDialog(int actorid, int which, String text) {
		if(which == -2) return;  // negative button
		// 1001 is the id that buttonWrite passes to showInputDialog, so only that dialog's text is
		// accepted. The label keeps the raw text, newlines included.
		if(actorid == 1001) {
			String sText = text.replace("\n", "");
			lastString = sText;  /// 마지막 텍스트를 보관한다.
			labelMessage.setText(text);
		}
	}
	
	public void onConfirmDialog(int actorid, int which) {
		if(which == -2) return;  // negative button

		// The text is read from the label at confirm time, so any edit made after the confirm
		// dialog opened is what gets sent.
		String sText = labelMessage.getText().toString();
		// Text longer than 80 characters is cut before encoding.
		if(sText.length() > 80) sText = sText.substring(0, 79);
		
		final String encoded = StringUtil.encodeString(sText, null);
		
		// The action id given by changed picks the kind. 2001 sends 0 with the current priceGold;
		// 2002 and 2003 both send 7, with 1 and 3 respectively.
		if(actorid == 2001) {   // 기본 브로드 골드
  		  NetUtil.instance.sendBROAD(0, priceGold, encoded);		
		}
		else if(actorid == 2002) {  // 별 브로드
  		  NetUtil.instance.sendBROAD(7, 1, encoded);
		}
		else if(actorid == 2003) {  // 별 프리미엄 브로드
  		  NetUtil.instance.sendBROAD(7, 3, encoded);
		}
	}

	public void changed(ChangeEvent event, Actor actor) {
		if(actor == mCloseButton) {
			hide();
		}
		else if(actor == buttonWrite) {  			
			SogonSogonApp.instance.showInputDialog(this, 1001, "Message", lastString, "Enter a message", 40);
		}
		else if(actor == buttonClear) {
			lastString = "";
			labelMessage.setText("");
		}
		else if(actor == buttonGold) {
			String sText = labelMessage.getText().toString();
			// An empty label stops here with a toast, so no confirm dialog opens and nothing is
			// sent. The two star buttons below repeat this check with their own ids.
			if(sText.isEmpty()) {
				SogonSogonApp.instance.showToastString("Enter a message");
				return;
			}
			SogonSogonApp.instance.showConfirmDialogBox2(this, 2001, "Confirmation", SogonSogonApp.instance.getString(StringEnum.eString.conf_broad), "OK", "cancel");   
		}
		else if(actor == buttonStar) {  
			String sText = labelMessage.getText().toString();
			if(sText.isEmpty()) {
				SogonSogonApp.instance.showToastString("Enter a message");
				return;
			}
			SogonSogonApp.instance.showConfirmDialogBox2(this, 2002, "Confirmation", SogonSogonApp.instance.getString(StringEnum.eString.conf_broad), "OK", "cancel");  
		}
		else if(actor == buttonStarP) {  
			String sText = labelMessage.getText().toString();
			if(sText.isEmpty()) {
				SogonSogonApp.instance.showToastString("Enter a message");
				return;
			}
  		  SogonSogonApp.instance.showConfirmDialogBox2(this, 2003, "Confirmation", SogonSogonApp.instance.getString(StringEnum.eString.conf_broad), "OK", "cancel");  
		}
	}
	
	/**
	 * Disables all three pay buttons at once. For example, secs 10 sets coolTime to 11: every1s
	 * counts that down to 0 over 11 calls and enables the buttons on the 12th.
	 */
	void setCooltime(int secs) {
		buttonGold.setDisabled(true);
		buttonStar.setDisabled(true);
		buttonStarP.setDisabled(true);
		coolTime = secs + 1;
	}
	
	/**
	 * Once the buttons are enabled, coolTime restarts at 600. If setCooltime is not called in the
	 * meantime, the enable branch runs again 601 calls later.
	 */
	public void every1s() {
		if(coolTime > 0) {
			coolTime--;
		} else {
			buttonGold.setDisabled(false);
			buttonStar.setDisabled(false);
			buttonStarP.setDisabled(false);
			coolTime = 600;
		}
	}
	
	/**
	 * The new price applies to the next gold broadcast and is shown with commas, through
	 * ParseUtil.commaString.
	 */
	public void updatePrice(int newPriceGold) {
		this.priceGold = newPriceGold;
		niGold.setValue(ParseUtil.commaString(newPriceGold));
	}
}
