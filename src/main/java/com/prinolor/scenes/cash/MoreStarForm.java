/*
 * Builds and drives a scrollable "Free Star" window whose rows are timed heart/coin slots,
 * app-install ad slots and video-ad slots described by server records. onCreate looks up three
 * template slot buttons in the layout, detaches them and empties the table. Each setDataEnum call
 * then parses one colon-separated record, clones a template into a new table row and records it in
 * arraySlot. every1s counts timed slots down and re-enables them at zero, while updateTimer
 * redraws their remaining time. A click on a slot opens a confirm dialog tagged with an action id,
 * and onConfirmDialog turns a confirmed id into a server message, a market launch or a video ad.
 */
package com.prinolor.scenes.cash;

import com.prinolor.SimpleString;
import com.prinolor.SogonSogonApp;
import com.prinolor.android.BiscuitResource;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.common.StringEnum;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.ConfirmDialogForm;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.tables.ItemTable;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class MoreStarForm extends ChangeListener implements IForm {
	/**
	 * Set by the constructor and cleared in onDestroy; other code reaches the form through this
	 * field.
	 */
	public static MoreStarForm instance = null;
	
	private Button mWindow = null;
	private Button mCloseButton = null;
	private Table mTable = null;
	/**
	 * Template rows detached in onCreate; every row shown is a clone of one of these three, and
	 * slotFree is the template for 'A' ad rows.
	 */
	private Button slotHeart = null; 
	private Button slotFree = null; 
	private Button slotVideo = null; 
	/**
	 * One entry per row added to mTable, in the same order; reset clears both together so they
	 * stay in step.
	 */
	private Array<CountSlot> arraySlot = new Array<CountSlot>();
	/**
	 * Package of the last clicked ad slot. The dialog callback only carries an action id, so cases
	 * 2001 and 2002 in onConfirmDialog read the package from here.
	 */
	String selectedPackageName = ""; 
	
	/**
	 * Per-row state: code is 'H', 'C', 'A' or 'V'; ni and a non-negative count are set only for
	 * rows created with a running timer; packageName, isInstalled and itemIcon are set only for
	 * 'A' rows.
	 */
	class CountSlot {
		public char     code    = 'H'; 
		public Button   slot    = null; 
		public NumberImage ni = null; 
		/**
		 * -1 means no countdown; every1s lowers a positive value by one per call and stops at 0,
		 * and updateTimer reads it as seconds.
		 */
		public int       count = -1; 
		public String packageName = ""; 
		public boolean isInstalled = false; 
		public Button itemIcon = null; 
	}
	
	public MoreStarForm()  {
		instance = this;
	}

	@Override
	public void onCreate() {
		mWindow = (Button) UILib.instance.getActor("nwMoreStar", false);
		mCloseButton = (Button) UILib.instance.getActor(mWindow, "btnClose");
		mCloseButton.addListener(this);
		
		Button panleList = (Button) UILib.instance.getActor(mWindow, "pnlList");
		ScrollPane spane = (ScrollPane) UILib.instance.getActor(panleList, "ScrollPane");
		spane.setCancelTouchFocus(true);
		// Horizontal scrolling is turned off and vertical scrolling kept, so rows scroll as a
		// single column.
		spane.setScrollingDisabled(true, false);
		spane.setSmoothScrolling(true);
		mTable  = (Table) UILib.instance.getActor(spane, "Table");
		mTable.align(Align.topLeft); // top | left
		
		slotHeart = (Button) UILib.instance.getActor(mTable, "pnlSlotHeart");
		// Detaching the templates keeps them out of the list while leaving them available for
		// cloning; mTable.clear below then removes whatever else the layout put in the table.
		slotHeart.remove();
		slotFree = (Button) UILib.instance.getActor(mTable, "pnlSlotFree");
		slotFree.remove();
		slotVideo = (Button) UILib.instance.getActor(mTable, "pnlSlotAd");
		slotVideo.remove();
		
		mTable.clear();
	}

	@Override
	public void onDestroy() {
		instance = null;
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
		// -2: dialog cancelled
		if (which == -2)
			return;
		// Ids come from changed: 1001 for 'H', 1002 for 'C', 2001 for an ad whose app is not
		// installed, 2002 for an installed one, and 3001 for video.
		switch (actorid) {
		case 1001:
			NetUtil.instance.sendSIMPLE("V2MSGETH");
			break;
		case 1002:
			NetUtil.instance.sendSIMPLE("V2MSGETC");
			break;
		case 2001: // Install Application
			// Hiding first also calls blackOut, undoing the blackIn from show before the market or
			// ad takes over.
			this.hide();
			SogonSogonApp.instance.runMarket(selectedPackageName);
			break;
		case 2002: // Application already installed: claim stars
			NetUtil.instance.sendADINS(selectedPackageName);
			break;
		case 3001: 
			this.hide();
			SogonSogonApp.instance.showUnityAds();
			break;
		}
	}
	
	@Override
	public void changed(ChangeEvent event, Actor actor) {
		if (actor == mCloseButton) {
			hide();
		} else {
	    // Scans every slot to find which clone fired. Timed rows are disabled buttons, and scene2d
	    // buttons ignore clicks while disabled, so they do not reach this point until every1s
	    // re-enables them.
	    if (actor instanceof Button) {
	    	for (CountSlot cs: arraySlot) {
	    		if (cs.slot == actor) {
	    			switch (cs.code) {
	    			case 'H':
	    			case 'C':
	    				ConfirmDialogForm.instance.showConfirmDialog(this, 
	    						cs.code == 'H' ? 1001:1002,
	    						"Free Star", 
	    						cs.code == 'H' ? SogonSogonApp.instance.getString(StringEnum.eString.conf_msh) :
	    							SogonSogonApp.instance.getString(StringEnum.eString.conf_msc) , "OK", "cancel");
	    				break;
	    			case 'A': // INSTALL application and get stars
	    				// Stored before the dialog opens, because onConfirmDialog only learns the
	    				// action id.
	    				selectedPackageName = cs.packageName;
	    				if (cs.isInstalled)
		    				ConfirmDialogForm.instance.showConfirmDialog(this, 2002, "Free Star", 
		    						SogonSogonApp.instance.getString(StringEnum.eString.conf_msa)
		    						, "OK", "cancel");
	    				else
		    				ConfirmDialogForm.instance.showConfirmDialog(this, 2001, "Free Star", 
		    						SogonSogonApp.instance.getString(StringEnum.eString.conf_adins)
		    						, "OK", "cancel");
	    				break;
	    			case 'V': // watch video ad and get stars
	    				ConfirmDialogForm.instance.showConfirmDialog(this, 3001, "Free Star", 
	    						SogonSogonApp.instance.getString(StringEnum.eString.conf_msv)
	    						, "OK", "cancel");
	    				break;
	    			}
	    		}
	    	}
		}
		}
	}
	
	/**
	 * Record layout is code:value:value[:...]. For example "H:30:5" gives addSlot('H', 30, 5), a
	 * heart row priced 5 that stays locked for 30 ticks. 'A' needs six tokens: star count, ad
	 * code, package, title and text. Records with fewer tokens, or with an unknown code, add
	 * nothing.
	 */
	public void setDataEnum(String data) {
		String[] tokens = ParseUtil.getTokens(data, ":");
		if (tokens.length >= 3) {
			char code = tokens[0].charAt(0);
			switch (code) {
			case 'C':
			case 'H':
				int timerSecs = ParseUtil.toInt(tokens[1]);
				int priceHeart = ParseUtil.toInt(tokens[2]);
				addSlot(code, timerSecs, priceHeart);
				break;
			case 'A':
				if (tokens.length >= 6) {
					int priceStar = ParseUtil.toInt(tokens[1]);
					// Whether the app is installed is checked on this device while parsing, not
					// taken from the record.
					boolean isInstalled = SogonSogonApp.instance.isInstalledApp(tokens[3]) ;
					addAds(priceStar, tokens[2], tokens[3], tokens[4], tokens[5], isInstalled);
				}
				break;
			case 'V':
				int timerMins = ParseUtil.toInt(tokens[1]);
				int price = ParseUtil.toInt(tokens[2]);
				addSlotVideo(timerMins, price);
				break;
			}
		}
	}

	private void addAds(int starcount, String adCode, String packageName, String adTitle, String adText, boolean isInstalled) {
			// Builds the image file name; ad code "XY" would load "ads_xy.png" into btnImage.
			String key = "ads_"+adCode.toLowerCase();
			Button clone = (Button) UILib.instance.cloneActor(null, slotFree);
			Label labelTitle = (Label) UILib.instance.getActor(clone, "lblTitle");
			Label labelText = (Label) UILib.instance.getActor(clone, "lblAdd");
			Table actor = (Table) UILib.instance.getActor(clone, "Table");
			Button panelChange = (Button) UILib.instance.getActor(clone, "pnlChange");
			Table tableIcon = (Table) UILib.instance.getActor(panelChange, "Table");
			if (isInstalled)
				labelTitle.setText(adTitle+" (Installed)");
			else
				labelTitle.setText(adTitle);
			labelText.setText(StringUtil.decodeString(adText, null));
			Button newIcon = BiscuitImage.instance.getNewIcon();
			ItemTable.ItemData itemdata = ItemTable.instance.get("2007");
			BiscuitImage.iconSetImage(newIcon, itemdata, 0, starcount, true, false, 0);
			newIcon.setVisible(true);
			newIcon.setDisabled(true);
			tableIcon.add(newIcon).width(newIcon.getWidth()).height(newIcon.getHeight()).pad(1);

			Button aWeb = (Button) UILib.instance.getActor(clone, "btnImage");
			aWeb.setVisible(true);
			aWeb.setDisabled(true);
			BiscuitResource.slowDraw(aWeb, key+".png");
			
			// A zero star count shows the disabled overlay on the reward icon; if the app is also
			// installed the row is disabled so it can no longer be claimed.
			if (starcount == 0) {
				Image disImage = (Image) newIcon.findActor("imgDisabled");
				if (disImage != null) {
					disImage.setVisible(true);
					disImage.toFront();
				}
				if (isInstalled)
					clone.setDisabled(true);
			}
			clone.addListener(this);
			mTable.add(clone).width(clone.getWidth()).height(clone.getHeight()).pad(1);
			mTable.row();
			CountSlot aslot = new CountSlot();
			aslot.code = 'A';
			aslot.slot = clone;
			aslot.packageName = packageName;
			aslot.isInstalled = isInstalled;
			aslot.itemIcon = newIcon;
			
			arraySlot.add(aslot);
	}

	/**
	 * Uses the same layout as addSlot: time below 1 gives a row usable at once that shows freq
	 * through the FMT_FREQ format, while any other value starts a locked countdown of that length.
	 */
	private void addSlotVideo(int time, int freq) {
		Button clone = (Button) UILib.instance.cloneActor(null, slotVideo);
		Button panelLimit = (Button) UILib.instance.getActor(clone, "pnlLimit");
		Label labelInfo = (Label) UILib.instance.getActor(clone, "lblInfo");
		CountSlot cs = new CountSlot();
		cs.code = 'V';
		if (time < 1) {
			panelLimit.setVisible(false);
			clone.setDisabled(false);
			labelInfo.setText(String.format(SimpleString.instance.getString("FMT_FREQ"), freq));
			labelInfo.setVisible(true);
		} else {
			NumberImage niDays = (NumberImage) UILib.instance.getActor(panelLimit, "niDays");
			Image imgDays  = (Image) UILib.instance.getActor(panelLimit, "imgDays");
			imgDays.setVisible(false);
			panelLimit.setVisible(true);		
			labelInfo.setVisible(false);
			cs.ni = niDays;
			cs.count = time;
			clone.setDisabled(true);
		}
		clone.setVisible(true);
		clone.addListener(this);
		mTable.add(clone).width(clone.getWidth()).height(clone.getHeight()).pad(1);
		mTable.row();
		cs.slot = clone;
		arraySlot.add(cs);
		// Drawing immediately shows the countdown before the first every1s tick; the call redraws
		// all timed rows, not only the new one.
		updateTimer();
	}
	
	/**
	 * Must run before a new list of records is applied, otherwise new rows are appended below the
	 * old ones.
	 */
	public void reset() {
		arraySlot.clear();
		mTable.clear();
	}
	
	/**
	 * 'H' and 'C' share the heart template, and imgHt1/imgHt2 pick the icon. Any other code
	 * returns before the clone is added to the table or to arraySlot.
	 */
	private void addSlot(char code, int time, int price) {
		Button clone = (Button) UILib.instance.cloneActor(null, slotHeart);
		Label labelFrom = (Label) UILib.instance.getActor(clone, "lblPrice");
		Label actor = (Label) UILib.instance.getActor(clone, "lblStar");
		Button panelLimit = (Button) UILib.instance.getActor(clone, "pnlLimit");
		Image imageHt1 = (Image) UILib.instance.getActor(clone, "imgHt1");
		Image imageHt2 = (Image) UILib.instance.getActor(clone, "imgHt2");
		Label labelInfo = (Label) UILib.instance.getActor(clone, "lblInfo");

		switch (code) {
		case 'H':
			imageHt1.setVisible(true);
			imageHt2.setVisible(false);
			break;
		case 'C':
			imageHt1.setVisible(false);
			imageHt2.setVisible(true);
			break;
		default:
			return;
		}
		// Price text comes from the fmt_count format string applied to price.
		labelFrom.setText(String.format(SogonSogonApp.instance.getString(StringEnum.eString.fmt_count), price));
		CountSlot cs = new CountSlot();
		cs.code = code;
		if (time < 1) {
			panelLimit.setVisible(false);
			clone.setDisabled(false);
			labelInfo.setVisible(true);
		} else {
			NumberImage niDays = (NumberImage) UILib.instance.getActor(panelLimit, "niDays");
			Image imgDays  = (Image) UILib.instance.getActor(panelLimit, "imgDays");
			imgDays.setVisible(false);
			panelLimit.setVisible(true);		
			labelInfo.setVisible(false);
			cs.ni = niDays;
			cs.count = time;
			clone.setDisabled(true);
		}
		clone.setVisible(true);
		clone.addListener(this);
		mTable.add(clone).width(clone.getWidth()).height(clone.getHeight()).pad(1);
		mTable.row();
		cs.slot = clone;
		arraySlot.add(cs);
		updateTimer();
	}
	
	/**
	 * Only rows with a positive count tick. The step from 1 to 0 re-enables the row and swaps the
	 * time panel for the info label, which happens once because rows at 0 or -1 are skipped
	 * afterwards.
	 */
	public void every1s() {
		for (CountSlot cs: arraySlot) {
			if (cs.count > 0) {
				cs.count--;
				if (cs.count == 0) {
					cs.slot.setDisabled(false);
					Button panelLimit = (Button) UILib.instance.getActor(cs.slot, "pnlLimit");
					Label labelInfo = (Label) UILib.instance.getActor(cs.slot, "lblInfo");
					panelLimit.setVisible(false);
					labelInfo.setVisible(true);
				}
			}
		}
		updateTimer();
	}
	
	void updateTimer() {
		for(CountSlot cs : arraySlot) {
			if (cs.ni != null) {
				// A finished row at 0 is still redrawn as 00,00,00, although its panel is hidden
				// by then.
				if (cs.count >= 0) {
					// Example: count 3725 gives totalMin 62, nHour 1, nMin 2, nSec 5. Because 5 is
					// odd the display is "01 02 05". Hours are not capped at 24.
					int totalMin = cs.count / 60;
					int nHour = totalMin / 60;
					int nMin = totalMin % 60;
					int nSec = cs.count % 60;
					// separators blink every other second
					if (nSec%2 == 0) 
						cs.ni.setValue(String.format("%02d,%02d,%02d", nHour, nMin, nSec));
					else
						cs.ni.setValue(String.format("%02d %02d %02d", nHour, nMin, nSec));
				}
			}
		}
	}

	/**
	 * Only result 1 acts: every slot with this package is disabled and its reward icon gets the
	 * disabled overlay. Non-ad rows keep an empty packageName, so a non-empty package matches only
	 * ad rows.
	 */
	public void updateAds(String packageName, int result) {
		if (result == 1) {
			for (CountSlot cs : arraySlot) {
				if (cs.packageName.equals(packageName)) {
					cs.slot.setDisabled(true);
					Image disImage = (Image) cs.itemIcon.findActor("imgDisabled");
					if (disImage != null) {
						disImage.setVisible(true);
						disImage.toFront();
					}
				}
			}
		}	
	}

}
