/*
 * Shows a short ranking popup for the mission held in selectedMissionData: three ranked rows, a
 * first-place row and the local player's row, each with a name, a heart icon and a heart count.
 * onCreate looks up the window and its five slot panels. updateUI fills them from
 * selectedMissionData, so that field must be set first. show then plays a fade-in, a hold and a
 * fade-out that ends by hiding the window. onCreate must run before show, hide, isVisible or
 * updateUI, since they use mWindow or mRankSlots.
 */
package com.prinolor.scenes;

import com.prinolor.avatar.PlayerObject;
import com.prinolor.biscuit.BiscuitForm;
import com.prinolor.scenes.common.IForm;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public class ShareMissionMiniForm extends BiscuitForm
{
	/**
	 * Set by the constructor, so it refers to the most recently built form.
	 */
	static public ShareMissionMiniForm instance = null;
	
	public ShareMissionForm.ShareMissionData selectedMissionData = null;

	private Button mWindow = null;
	/**
	 * Indices 0–2 hold the ranked rows, 3 the first-place row and 4 the player's own row, matching
	 * the order in which updateUI fills them.
	 */
	private Button mRankSlots[] = new Button[5];
	
	public ShareMissionMiniForm()
	{
		instance = this;
	}

	@Override
	public void onCreate()
	{
		mWindow = (Button)UILib.instance.getActor("nwSMRanking", false);
		
		mRankSlots[0] = (Button)UILib.instance.getActor(mWindow, "pnlRank01");
		mRankSlots[1] = (Button)UILib.instance.getActor(mWindow, "pnlRank02");
		mRankSlots[2] = (Button)UILib.instance.getActor(mWindow, "pnlRank03");
		mRankSlots[3] = (Button)UILib.instance.getActor(mWindow, "pnlRankFirst");
		mRankSlots[4] = (Button)UILib.instance.getActor(mWindow, "pnlRankMy");
	}
	
	@Override
	public void onDestroy()
	{
	}
	
	@Override
	public void show()
	{
		mWindow.toFront();
		// Alpha drops to 0 before show so the window never appears at full opacity; the sequence
		// lasts 2 seconds (0.5 fade in, 1.0 hold, 0.5 fade out) and leaves the window hidden.
		mWindow.addAction(Actions.sequence(
			Actions.alpha(0.0f),
			Actions.show(),
			Actions.alpha(1.0f, 0.5f),
			Actions.delay(1.0f),
			Actions.alpha(0.0f, 0.5f),
			Actions.hide()
			));
	}
	
	@Override
	public void hide()
	{
		mWindow.setVisible(false);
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
		return mWindow.isVisible();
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
	public void changed(ChangeListener.ChangeEvent event, Actor actor)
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


	private String getHeartName()
	{
		final String heartNames[] = {"iconht01", "iconht02", "iconht03", "iconht04", "iconht05", "iconht06"};
		
		// heartType 1–6 maps to index heartType-1, so 3 gives "iconht03"; any other value, or no
		// selected mission, gives an empty name.
		return (selectedMissionData != null && selectedMissionData.heartType >= 1 && selectedMissionData.heartType <= 6) ? heartNames[selectedMissionData.heartType-1] : "";
	}

	private void setRankSlot(Button slot, String nickName, int heartCount)
	{
		Label lbl = (Label)slot.findActor("lblName");
		if (lbl != null) lbl.setText(nickName);

		Image image = (Image)slot.findActor("imgHt");
		image.setDrawable(UILib.instance.getDrawable(getHeartName()));
		
		NumberImage ni = (NumberImage)slot.findActor("niEa");
		ni.setValue(String.valueOf(heartCount));
	}
	
	public void updateUI()
	{
		if (selectedMissionData != null)
		{
			for (int i=0; i<3; i++)
			{
				// Names and counts are read at indices 0–2, so both arrays need at least three
				// entries.
				setRankSlot(mRankSlots[i], selectedMissionData.rankNames[i], selectedMissionData.rankCounts[i]);
			}
			
			setRankSlot(mRankSlots[3], selectedMissionData.firstName, selectedMissionData.firstCount);
			setRankSlot(mRankSlots[4], PlayerObject.instance.objectName, selectedMissionData.myCount);
		}
	}
}
