/*
 * A modal friend picker. setData splits a comma-separated name list into mFriendNames, dropping
 * empty tokens and the caller's own nickname. showModal then records the caller, builds one cloned
 * slot per name and shows the window. A click on a slot goes through the shared ButtonGroup, whose
 * checked index maps back into mFriendNames to give the selection. Select calls the caller's
 * onModalCompleted, where it can read getSelected, and only then hides. onCreate must run before
 * anything else, because every other method uses the widgets it looks up.
 */
package com.prinolor.scenes;

import com.prinolor.SogonResolution;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.scenes.common.IForm;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class SelectFriendForm extends ChangeListener implements IForm
{	
	/**
	 * Set by the constructor, so it points at the most recently constructed form.
	 */
	public static SelectFriendForm instance = null;
	
	//Window
	private Button mWindow = null;
	private Button mSelectButton = null;
	private Button mCancelButton = null;
	private ScrollPane mScrollPane = null;
	private Table mTable = null;
	private Button mSlotBase = null;
	/**
	 * The template's own up background, kept because onCreate clears it on the template;
	 * setFriendSlot puts it back on each filled clone.
	 */
	private Drawable mSlotUpBG = null;
	private Array<Button> mFriendSlots = new Array<Button>();
	private Array<String> mFriendNames = null;

	private Button mSelectedSlot = null;
	private String mSelectedFriendData = null;

	private IForm mCallerForm = null;		
	private ButtonGroup<Button> buttonGroupFriend = null;
		
	public SelectFriendForm()
	{		
		instance = this;
	}
	
	@Override
	public void onCreate() 
	{
		//Window
		mWindow = (Button)UILib.instance.getActor("nwSelectFriend", false);
		mWindow.setSize(SogonResolution.live.viewportWidth, SogonResolution.live.viewportHeight);
		mWindow.setPosition(0.0f, 0.0f);

		Button panelScreen = (Button)UILib.instance.getActor(mWindow, "pnlFriend");
		BiscuitImage.centerWindow(panelScreen);

		mSelectButton = (Button)UILib.instance.getActor(mWindow, "btnSelect");
		mSelectButton.addListener(this);

		mCancelButton = (Button)UILib.instance.getActor(mWindow, "btnCancel");
		mCancelButton.addListener(this);
				
		mScrollPane = (ScrollPane)UILib.instance.getActor(mWindow, "ScrollPane");
		mScrollPane.setCancelTouchFocus(true);
		
		mTable = (Table)UILib.instance.getActor(mWindow, "Table");
		mTable.align(Align.center | Align.top);

		mSlotBase = (Button)UILib.instance.getActor(mWindow, "btnSlot", false);
		// Detached from the window so the template itself is never displayed; updateUI only ever
		// shows clones of it.
		mSlotBase.remove();
		
		mSlotUpBG = mSlotBase.getStyle().up;
		// After the up drawable is saved, up, checked and down are cleared on the template, so a
		// slot only gets a background when setFriendSlot fills it.
		mSlotBase.getStyle().up = null;
		mSlotBase.getStyle().checked = null;
		mSlotBase.getStyle().down = null;
		
		mFriendNames = new Array<String>();

		buttonGroupFriend = new ButtonGroup<Button>();
		// A minimum of zero lets every slot be unchecked, in which case getCheckedIndex returns -1
		// and changed treats that as no selection.
		buttonGroupFriend.setMinCheckCount(0);
	}
	
	private void disposeData()
	{
		mFriendNames.clear();		
	}
	
	@Override
	public void onDestroy() 
	{
		
	}
	
	@Override
	public void show() {
		mWindow.toFront();		
		mWindow.setVisible(true);		
	}
	
	@Override
	public void hide() 
	{
		// Clearing the names here means setData must be called again before the next showModal, or
		// updateUI builds an empty list.
		disposeData();

		mWindow.setVisible(false);		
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
	
	void setFriendSlot(Button slot, String idwithName) 
	{
		// An empty name leaves the clone without its background or listener, although setData
		// already drops empty tokens.
		if (idwithName.isEmpty() == true)
			return;

		Label lblNickname = (Label)slot.findActor("lblName");
		lblNickname.setText(idwithName);
				
		slot.getStyle().up = this.mSlotUpBG;			
					
		slot.setVisible(true);
		// The form listens to its own slots so that changed can track the selection.
		slot.addListener(this);
	}
	
	public void setData(String names, String mynick)
	{
		mFriendNames.clear();
		
		String[] datas = ParseUtil.getTokens(names, ",");

		for (int i = 0; i < datas.length; i++)
		{
			if (datas[i].isEmpty() == true)
				continue;

			// leave the caller's own nickname out of the list
			if (datas[i].compareTo(mynick) == 0)
				continue;

			mFriendNames.add(datas[i]);
		}
	}
	
	public void updateUI(boolean bShowPresent)
	{
		mTable.clear();
		mFriendSlots.clear();
		// Rebuilding the list always resets the selection, so an earlier choice never survives a
		// new showModal.
		mSelectedSlot = null;
		mSelectedFriendData = null;
		
		buttonGroupFriend.clear();
		
		for (int i = 0; i < mFriendNames.size; i++)
		{
			String friendName = mFriendNames.get(i);
			
			Button clone = (Button) UILib.instance.cloneActor(null, mSlotBase);
			setFriendSlot(clone, friendName);

			Button btn = (Button)clone.findActor("btnSendPresent");
			// The present button is hidden or shown per showModal's flag.
			btn.setVisible(bShowPresent);

			mFriendSlots.add(clone);

			mTable.add(clone).width(clone.getWidth()).height(clone.getHeight());
			mTable.row();

			// Slots join the group in mFriendNames order, so the checked index is the name index:
			// with names [a, b, c], checking the second slot gives 1 and selects "b".
			buttonGroupFriend.add(clone);
		}
	}
	
	public void showModal(IForm caller, boolean bShowPresent)
	{
		mCallerForm = caller;
		this.updateUI(bShowPresent);
		this.show();
	}
	
	public String getSelected()
	{
		return mSelectedFriendData;
	}
	
	@Override
	public void changed(ChangeEvent event, Actor actor) 
    {   	    
		if (actor == mSelectButton)
		{				
			// With no caller or nothing selected, Select does nothing and the window stays open.
			if (mCallerForm != null && mSelectedSlot != null)
			{
				mCallerForm.onModalCompleted(this);
				this.hide();
			}

			return;			
		}		
		else if (actor == mCancelButton)
		{			
			this.hide();
			return;			
		}
		else
		{			
			// Any other listened actor is a friend slot; the index is -1 once the group has
			// nothing checked.
			int npos = this.buttonGroupFriend.getCheckedIndex();
			if (npos < 0)
			{
				this.mSelectedSlot = null;
				this.mSelectedFriendData = null;
				return;
			}
			else
			{				
				this.mSelectedSlot = (Button)actor;
				this.mSelectedFriendData = mFriendNames.get(npos);
			}
		}	
	}
	
	
}
