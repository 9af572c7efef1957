/*
 * Shows lines of text in the scrolling nwLog window. addLogs and addStats both clear the table
 * first. addLogs splits a colon-separated string and adds one pooled label per field. addStats
 * pairs each field with a caption from string_stats and appends it through addLog. addLog clones
 * the template label, keeps at most 50 of its own labels and scrolls to the bottom. onCreate must
 * run before any add or reset call, since it supplies the table, scroll pane and template.
 */
package com.prinolor.scenes.family;

import com.prinolor.SimpleString;
import com.prinolor.UserPref;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.StringUtil;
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

public class FamilyLogForm extends ChangeListener implements IForm {
	public static FamilyLogForm	instance;
	
	// empty entries are skipped in addStats
	static final String[] string_stats = {
		"",
		SimpleString.instance.getString("SS_STAT1"),
		SimpleString.instance.getString("SS_STAT2"),
		SimpleString.instance.getString("SS_STAT3"),
		SimpleString.instance.getString("SS_STAT4"),
		SimpleString.instance.getString("SS_STAT5"),
		SimpleString.instance.getString("SS_STAT6"),
		SimpleString.instance.getString("SS_STAT7"),
		SimpleString.instance.getString("SS_STAT8"),
		SimpleString.instance.getString("SS_STAT9"),
		SimpleString.instance.getString("SS_STAT10"),
		"",
		SimpleString.instance.getString("SS_STAT12"),
		"",
		SimpleString.instance.getString("SS_STAT14"),
		SimpleString.instance.getString("SS_STAT15"),
		SimpleString.instance.getString("SS_STAT16"),
		"",
		SimpleString.instance.getString("SS_STAT18")
	};
	
	private Button			mWindow = null;	//main window
	private Button			mCloseButton = null;

	private Table			mTable = null;
	/**
	 * Template label, taken out of the table in onCreate and used only as the source for clones.
	 */
	private Label			iLabel = null;
	private ScrollPane		mScrollPane = null;
	/**
	 * Labels added by addLog, oldest first, so the oldest can be trimmed.
	 */
	private Array<Label>	aLabels = new Array<Label>();
	
	public FamilyLogForm() {
		instance = this;	
	}
	
	@Override
	public void onCreate()
	{
		mWindow = (Button) UILib.instance.getActor("nwLog", false);
		if ( mWindow != null)
		{
			mCloseButton = (Button) UILib.instance.getActor(mWindow, "btnClose");
			mCloseButton.addListener(this);
			
			Button pnlLog = (Button) UILib.instance.getActor(mWindow, "pnlLog");
			
			Button pnlList = (Button) UILib.instance.getActor(pnlLog, "pnlList");
			mScrollPane = (ScrollPane) UILib.instance.getActor(pnlList, "ScrollPane");
			mScrollPane.setCancelTouchFocus(true);
			
			mTable = (Table) UILib.instance.getActor(mScrollPane, "Table");
			mTable.align(Align.topLeft);
			
			iLabel = (Label) UILib.instance.getActor(mTable, "lblLog");
			// Removing the template keeps it from showing as an empty first row.
			iLabel.remove();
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
	 * Each colon-separated field becomes one left-aligned row; "a:b" gives two rows. These pooled
	 * labels are not put into aLabels.
	 */
	public void addLogs(String strs)
	{
		reset();
		String[] columns = ParseUtil.getTokens(strs, ":");
		StringBuilder sb = new StringBuilder();
		for( int i = 0; i < columns.length; ++i)
		{
			StringUtil.decodeString(columns[i], sb);
			Label aLabel = BiscuitImage.instance.getLabelPoolChat();
			aLabel.setText(sb.toString());
			aLabel.setVisible(true);
			mTable.add(aLabel).left();
			mTable.row();
		}
		
		// Layout runs first so the scroll pane knows the new table height before scrolling to the
		// newest row at the bottom.
		mScrollPane.layout();
		mScrollPane.setScrollPercentY(1.0f);
	}
	
	/**
	 * Clears both the table rows and the tracked labels, so the 50-line count starts again from
	 * zero.
	 */
	public void reset() {
		mTable.clear();
		aLabels.clear();
	} 
	
	public void addLog(String str)
	{
		StringBuilder sb = new StringBuilder();
		StringUtil.decodeString(str, sb);
		
		Label aLabel = (Label) UILib.instance.cloneActor(null, iLabel);
		// Each line takes the user's chat font size at the moment it is added.
		aLabel.setFontScale(UserPref.instance.fontsizeChat);
		aLabel.setText(sb.toString());
		aLabel.setVisible(true);
		mTable.add(aLabel).left();
		mTable.row();
		
		aLabels.add(aLabel);
		
		// keep at most 50 log lines
		if (aLabels.size > 50)
		{
			// When the 51st line is added, the oldest tracked label is taken out of the table and
			// the list, keeping 50.
			Label iLabel = aLabels.get(0);
			iLabel.remove();
			aLabels.removeIndex(0);
		}
		mScrollPane.layout();
		
		mScrollPane.setScrollPercentY(1.0f);
	}
	
	public void addStats(String stats)
	{
		reset();

		// Fields past the last caption, index 18, are ignored.
		int lenstatic = string_stats.length;

		String[] columns = ParseUtil.getTokens(stats, ":");
		for( int i = 0; i < columns.length && i < lenstatic; ++i)
		{
			if ( ! string_stats[i].isEmpty())
			{
				// An empty field shows as 0. For example, an empty field 2 gives the SS_STAT2
				// caption followed by "0".
				String value = "0";
				if ( ! columns[i].isEmpty()) value = columns[i];
				addLog(string_stats[i] + value);
			}
		}
	}
}
