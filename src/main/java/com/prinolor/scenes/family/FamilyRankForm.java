/*
 * Shows a family ranking list in the nwFamilyRank window. setValue splits a comma-separated string
 * into entries and parses each into one reused FamRankData. For each entry it adds a clone of the
 * btnSlot template to the scrolling table. setupSlot fills each clone's rank, points, money,
 * member count, name and icon. onCreate must find the window before setValue is called, since it
 * supplies the table and the template.
 */
package com.prinolor.scenes.family;

import com.prinolor.biscuit.BiscuitForm;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.tables.ItemTableEx;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

public class FamilyRankForm extends BiscuitForm
{
	public static FamilyRankForm	instance;
	
	private Button			mWindow = null;	//main window
	private Button			mCloseButton = null;

	private Table			mFamilyTable = null;
	/**
	 * Row template, removed from the table in onCreate and only cloned afterwards.
	 */
	private Button			mFamilySlot = null;


	public FamilyRankForm() {
		instance = this;	
	}
	
	@Override
	public void onCreate()
	{
		mWindow = (Button) UILib.instance.getActor("nwFamilyRank", false);
		if ( mWindow != null)
		{
			mCloseButton = (Button) UILib.instance.getActor(mWindow, "btnClose");
			mCloseButton.addListener(this);
			
			Button panelFamilyRank = (Button) UILib.instance.getActor(mWindow,"pnlFamilyRank");
			Button panelFamilyList = (Button) UILib.instance.getActor(panelFamilyRank, "pnlFamilyList");
			ScrollPane mFamilyScrollPane = (ScrollPane) UILib.instance.getActor(panelFamilyList, "ScrollPane");
			mFamilyScrollPane.setCancelTouchFocus(true);
			
			mFamilyTable = (Table) UILib.instance.getActor(mFamilyScrollPane, "Table");
			mFamilyTable.align(Align.topLeft);
			mFamilySlot = (Button) UILib.instance.getActor(mFamilyTable, "btnSlot", false);
			mFamilySlot.remove();
		}
	}

	@Override
	public void onDestroy()
	{
		
	}

	@Override
	public void show()
	{
		if ( mWindow != null)
		{
			GameScreen.instance.blackIn();
			
			mWindow.toFront();
			mWindow.setVisible(true);
		}
	}

	@Override
	public void hide()
	{
		if ( mWindow != null)
		{
			mWindow.setVisible(false);
			
			GameScreen.instance.blackOut();
		}
	}

	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime)
	{
		
	}

	@Override
	public void update(float fDeltaTime)
	{
		
	}

	@Override
	public boolean isVisible()
	{
		return (mWindow == null) ? false : mWindow.isVisible();
	}

	@Override
	public void setPosition(float x, float y)
	{
		
	}

	@Override
	public void onModalCompleted(IForm dialogform)
	{
		
	}

	@Override
	public void onInputDialog(int actorid, int which, String text)
	{
		
	}

	@Override
	public void onConfirmDialog(int actorid, int which)
	{
		
	}

	@Override
	public void changed(ChangeListener.ChangeEvent event, Actor actor)
	{
		if ( actor == mCloseButton)
		{
			hide();
		}
	}
	
	/**
	 * Parsed values of one ranking entry. A missing rank is stored as 99.
	 */
	public class FamRankData
	{
		int rank;
		String famname;
		String icon;
		
		int money;
		int livepoint;
		int members;

		// format: name:icon:money:members[:livepoint[:rank]]
		void set(String famstr)
		{
			String[] cols = ParseUtil.getTokens(famstr, ":");
			
			// With fewer than four fields nothing is assigned. Because setValue reuses one object,
			// such an entry keeps the previous entry's values.
			if ( cols.length >= 4)
			{
				famname = cols[0]; icon = cols[1];
				money = ParseUtil.toInt(cols[2]); members = ParseUtil.toInt(cols[3]);
				// livepoint and rank start at these defaults so that five- or four-field entries
				// still get defined values.
				livepoint = 0; rank = 99;
				if ( cols.length >= 5) livepoint = ParseUtil.toInt(cols[4]);
				if ( cols.length >= 6) rank = ParseUtil.toInt(cols[5]);
			}
		}
	}
	
	/**
	 * The table is cleared before the checks, so a count below 1 or an empty string leaves an
	 * empty list. Beyond that, count is not used; the number of rows follows the number of
	 * comma-separated entries.
	 */
	public void setValue(int count, String rankstrs)
	{
		mFamilyTable.clear();
		if ( count < 1 || rankstrs.isEmpty()) return;
		
		FamRankData frd = new FamRankData();
		
		String[] columns = ParseUtil.getTokens(rankstrs, ",");
		for( int i = 0; i < columns.length; ++i)
		{
			frd.set(columns[i]);
			Button slot = (Button) UILib.instance.cloneActor(null, mFamilySlot);
			setupSlot(slot, i + 1, frd);
			// Each cell is sized to the cloned slot so rows keep the template's size.
			mFamilyTable.add( slot ).width( slot.getWidth() ).height( slot.getHeight() );
			mFamilyTable.row();
		}
	}
	
	private void setupSlot(Button slot, int nLine, FamRankData frd)
	{
		NumberImage niRank = (NumberImage) slot.findActor("niRank");
		NumberImage niPoint = (NumberImage) slot.findActor("niPoint");
		NumberImage niMoney = (NumberImage) slot.findActor("niFamilyMoney");
		NumberImage niPersons = (NumberImage) slot.findActor("niPersons");
		Label labelFamilyName = (Label) slot.findActor("lblFamilyName");
		Image imgIcon = (Image) slot.findActor("IconFamily");
		
		// Ranks 3 and below get a yellow name. The default 99 counts as white.
		if ( frd.rank <= 3) labelFamilyName.getStyle().fontColor = Color.YELLOW;
		else labelFamilyName.getStyle().fontColor = Color.WHITE;
		 
		labelFamilyName.setText(frd.famname);
		
		// Only the first ten rows show a rank. A rank of 99 means none was sent, so the row number
		// is shown instead; for example, a third entry with four fields shows 3. From row 11 on,
		// the rank is blank and the slot background switches to BGPPDK.
		if ( nLine <= 10)
		{
			if ( frd.rank >= 99) niRank.setValue(String.valueOf(nLine));
			else niRank.setValue(String.valueOf(frd.rank));
		}
		else
		{
			niRank.setValue("");
			slot.getStyle().up = UILib.instance.getDrawable("BGPPDK");
		}
		
		niMoney.setValue(String.valueOf(frd.money));
		niPoint.setValue(String.valueOf(frd.livepoint));
		niPersons.setValue(String.valueOf(frd.members));
		
		// The icon stays hidden unless its id is found in ItemTableEx and that item's image
		// resolves to a drawable.
		imgIcon.setVisible(false);
		ItemTableEx.ItemDataEx itemdataex = ItemTableEx.instance.get(frd.icon);
		if ( itemdataex != null)
		{
			Drawable drawable = UILib.instance.getDrawable( itemdataex.imageRef);
			if ( drawable != null)
			{
				imgIcon.setDrawable( drawable );
				imgIcon.setVisible(true);
			}
		}
	}
}
