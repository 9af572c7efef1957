/*
 * Wraps a cloned button that holds an item icon image and a number image for a stack count, so
 * pooled copies can draw different items. clone copies a template button and loadUI looks up the
 * two children by name. reset returns the button to hidden, unchecked, enabled and touchable, so
 * the object can go back into a Pool. The draw methods change the icon drawable, its tint and the
 * count text, or the button's up background.
 */
package com.prinolor.biscuit;

import com.prinolor.tables.ItemTable;
import com.prinolor.ui.Icon;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Pool;

public class CommonIconSimple implements Pool.Poolable {
	
	public Button mButton = null;
	private NumberImage niCount = null;
	protected Icon icon = null;

	protected void loadUI() {
        icon = (Icon) mButton.findActor("Icon");
        niCount = (NumberImage) mButton.findActor("niCount");
	}
	
	/**
	 * loadUI must run before reset, because reset writes to niCount, which loadUI sets.
	 */
	public void clone(Button cloneSource) {
		mButton = (Button) UILib.instance.cloneActor(null, cloneSource);
		loadUI();
		reset();
	}
	
    @Override
    public void reset() {
		niCount.setValue("");
		mButton.setChecked(false);
		mButton.setVisible(false);
		mButton.setDisabled(false);
		mButton.setTouchable(Touchable.enabled);
    }
    
	public void drawIconSimple(ItemTable.ItemData itemdata, int color, int count, boolean bShowNumber ) {
		Drawable noImage = UILib.instance.getDrawable("000");
		// A null item shows the "000" drawable if UILib has it; otherwise the previous drawable
		// stays.
		if ( itemdata == null ) {
			if ( noImage != null ) {
				icon.setDrawable( noImage );
			}
		}
		else {
			String iconname = itemdata.icon;
			// A non-empty showicon name replaces the item's own icon name for the lookup.
			if ( itemdata.showicon.length() > 0 ) {
				iconname = itemdata.showicon;
			}
			Drawable image = BiscuitImage.getIcon(iconname);
			if ( image != null ) {
				// The packed RGB color argument is unpacked into the icon's maskColor, so each
				// drawn item gets its own tint.
				Color.rgb888ToColor(icon.maskColor, color);
				icon.setDrawable( image );
			}
			else {
				icon.setDrawable( noImage );
			}
		}
		// A count of 1 with bShowNumber false leaves the label blank. A count of 3, or any count
		// with bShowNumber true, is shown and brought in front of the icon.
		if ( bShowNumber == false && count <= 1) {
			niCount.setValue("");
		}
		else {
			niCount.setValue(String.valueOf(count));
			niCount.toFront();
		}
	}
	
	public void drawIcon(boolean isIcon,String strDraw) {
		// Only the BiscuitImage path tints, and always light gray; the UILib path keeps whatever
		// mask color was set last.
		int color = Color.rgb888(Color.LIGHT_GRAY);
		if ( isIcon ) {
			Drawable image = BiscuitImage.getIcon(strDraw);
			if ( image != null ) {
				Color.rgb888ToColor(icon.maskColor, color);
				icon.setDrawable( image );
			}
		}
		else {
			Drawable drawable = UILib.instance.getDrawable(strDraw);
			icon.setDrawable(drawable);
		}
		icon.setVisible(true);
	}
	
	private void drawBackground( String strDrawable ) {
		 Drawable backImage = UILib.instance.getDrawable(strDrawable);	
		 mButton.getStyle().up = backImage;
	}
	public void drawDark() {
		drawBackground("BGBT02OFF");
	}
	public void drawWhite() {
		drawBackground("BGBT02");
	}
	public void drawOrange() {
		drawBackground("BGBT01");
	}
	
    public void iconClear() {
		niCount.setValue("");
		Drawable noImage = UILib.instance.getDrawable("BGBT02OFF");
		icon.setDrawable( noImage );
    }
    
	/**
	 * Doubles the icon and moves it 90 units left and 90 units down from its origin point.
	 */
	protected void scale2() {
		icon.setScale(2);
		icon.setPosition(icon.getOriginX()-90, icon.getOriginY()-90);
	}
}
