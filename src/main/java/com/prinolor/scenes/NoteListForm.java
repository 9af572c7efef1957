/*
 * Keeps the list of note conversations, one per sender, and shows each as a slot cloned from a
 * template row. Four parallel lists, mSlots, mAgreeButtons, mRejectButtons and mDeleteButtons,
 * share one index with mNoteArray, while mNoteMap maps a sender to its NoteData. addNote() appends
 * to a conversation or creates its slot, and the delete paths remove the same index from every
 * list before rebuilding the table. Button presses reach changed(), which closes the window,
 * clears everything, selects a slot, deletes one, or opens the conversation in NoteForm through
 * arrangeNoteChat().
 */
package com.prinolor.scenes;

import com.prinolor.SogonSogonApp;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.ChatForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.ui.UILib;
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
import com.badlogic.gdx.utils.ArrayMap;

/**
 * The listener is attached only to the close button, the clear-all button and each slot; change
 * events from a slot's inner buttons bubble up to the slot, and ChangeListener passes the event's
 * target as actor.
 */
public class NoteListForm extends ChangeListener implements IForm {
	public static NoteListForm instance = null;
	
	private Button 		mWindow = null;
	private Button  	mCloseButton = null;

	private Button 		mNoteView = null; 
	private Button 		mClearAllButton = null;
	
	private ScrollPane 	mScrollPane = null;
	private Table 		mTable = null;
	private Button 		mSlot = null;
	private Button 		mSelectedSlot = null;
	
	private Array<String> mNoteArray = new Array<String>();           //key값. 닉네임 sender의 텍스트가 저장된다.
	/**
	 * Looked up by sender; mNoteArray gives the same senders in slot order, which the index-based
	 * lists depend on.
	 */
	private ArrayMap<String, NoteData> mNoteMap = new ArrayMap<String, NoteData>();
	/**
	 * Index i in each of these lists belongs to the sender at mNoteArray index i; setupNoteSlot()
	 * appends one button to each per new sender.
	 */
	private Array<Button> mSlots = new Array<Button>();
	private Array<Button> mAgreeButtons 	= new Array<Button>();
	private Array<Button> mRejectButtons 	= new Array<Button>();
	private Array<Button> mDeleteButtons 	= new Array<Button>();
	//------------------------------------------------------
	public NoteListForm() {
		instance = this;
	}
	
	@Override
	public void onCreate() {
		mWindow = (Button)UILib.instance.getActor("nwNoteList", false);
		//------------------------------------------------
		mCloseButton = (Button)UILib.instance.getActor(mWindow, "btnClose");
		mCloseButton.addListener(this);
		//------------------------------------------------
		mNoteView = (Button)UILib.instance.getActor(mWindow, "pnlMail"); 
		mClearAllButton = (Button)UILib.instance.getActor(mNoteView, "btnClearAll"); 
		mClearAllButton.addListener(this);

		mScrollPane = (ScrollPane)UILib.instance.getActor(mNoteView, "ScrollPane");
		mScrollPane.setCancelTouchFocus(true);
		//------------------------------------------------
		mTable = (Table)UILib.instance.getActor(mNoteView, "Table");
		mTable.align(Align.center | Align.top);
		//------------------------------------------------
		mSlot = (Button)UILib.instance.getActor(mNoteView, "btnSlot");
		// The template slot leaves the table and serves only as the clone source in addNote().
		mSlot.remove();
		//------------------------------------------------
	}
	@Override
	public void onDestroy() {
	}
	/**
	 * blackIn() on show is paired with blackOut() in hide().
	 */
	@Override
	public void show(){
		//------------------------------------------------
		GameScreen.instance.blackIn();
		//-----------------------------------------------------
		mWindow.toFront();
		mWindow.setVisible(true);
		//-----------------------------------------------------
	}
	@Override
	public void hide() {
		//-----------------------------
		GameScreen.instance.blackOut();
		//-----------------------------
		mWindow.setVisible(false);
	}
	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime){
	}
	@Override
	public void update(float fDeltaTime) { }
	@Override
	public boolean isVisible(){ return mWindow.isVisible(); }
	@Override
	public void setPosition(float x, float y){ }
	//--------------------------------------------------------------------------------------------
	@Override public void onModalCompleted(IForm dialogform){}
	//--------------------------------------------------------------------------------------------
	public boolean addNote( String sName, String sText ) {
		//-------------------------------------------------------------
		NoteData notedata = getNote(sName);
		//-------------------------------------------------------------
		if( notedata != null) {
			// Beyond 40 lines the oldest is dropped: a 41st line removes index 0 and the list
			// stays at 40.
			notedata.chatlist.add(sText);
			if( notedata.chatlist.size > 40) //메모 제한 개수
				notedata.chatlist.removeIndex(0);
		}
		else {
			//--------------------------------------------------------
			notedata = new NoteData();
			notedata.sender		= sName;
			notedata.chatlist.add(sText);
			//---------------------------------------------------
			mNoteArray.add(sName);
			mNoteMap.put(sName, notedata);
			//-----------------------------------------------------
			Button clone = (Button)UILib.instance.cloneActor(null, mSlot);
			setupNoteSlot( clone, notedata);
			mSlots.add(clone);
			mTable.add(clone).size(clone.getWidth(), clone.getHeight());
			mTable.row();
		}
		return true;
	}
	/**
	 * Re-adds every slot in list order; used after a removal so the table order matches the
	 * indices.
	 */
	private void redrawTable() {
		mTable.clear();
		for (Button aSlot : mSlots) {
			mTable.add(aSlot).size(aSlot.getWidth(), aSlot.getHeight());
			mTable.row();
		}
	}
	/**
	 * Removes the sender at the same index from every list and the map, then rebuilds the table.
	 * It returns false whether or not the sender was found.
	 */
	public boolean removeNote(String sName) {
		NoteData notedata = getNote(sName);
		if( notedata != null) {
			//---------------------------------------------
			int npos = mNoteArray.indexOf(sName, false);
			mNoteArray.removeIndex(npos);
			mNoteMap.removeKey(sName);
			//-----------------------------------------------------
			Button slot =  mSlots.get(npos);
			mTable.removeActor(slot);
			//---------------------------------
			mSlots.removeIndex(npos);
			mAgreeButtons.removeIndex(npos);
			mRejectButtons.removeIndex(npos);
			mDeleteButtons.removeIndex(npos);
			redrawTable();
		}
		return false;
	}
	/**
	 * Clears the open conversation in NoteForm as well.
	 */
	public void removeAll() {
		mTable.clear();
		//---------------------------------
		mSlots.clear();
		mAgreeButtons.clear();
		mRejectButtons.clear();
		mDeleteButtons.clear();
		//---------------------------------
		mNoteArray.clear();
		mNoteMap.clear();
		//---------------------------------
		NoteForm.instance.clear();
	}
	/**
	 * Returns null for a sender with no stored conversation.
	 */
	public NoteData getNote(String sName) {
		if( mNoteMap.containsKey(sName) )
			return mNoteMap.get(sName);
		return null;
	}
	public int getNoteCount() {
		return mNoteArray.size;
	}
	/**
	 * chatlist holds the raw lines in arrival order, capped at 40 by addNote().
	 */
	class NoteData {
		public String sender = "";
		public String senddate="";
		//---------------------------------------------
		public Array<String> chatlist = new Array<String>();
	}
	void dump(NoteData notedata) {
	}
	//--------------------------------------------------------------------------------------------
	public void arrangeNoteChat(String sender) {
		// Swaps the chat form for the note form and points it at this sender. A sender with
		// nothing stored gets an empty NoteData that is not added to the map, so no slot is
		// created.
		ChatForm.instance.hide();
		ChatForm.instance.enable = false;
		//----------------------------------------
		NoteForm.instance.enable = true;
		NoteForm.instance.targetName = sender;
		//----------------------------------------
		NoteListForm.NoteData notedata = mNoteMap.get(sender);
		if( notedata == null){
			notedata = new NoteData();
			notedata.sender = sender;
		}

		NoteForm.instance.setNoteData(notedata);
		NoteForm.instance.show();
	}
	//--------------------------------------------------------------------------------------------
	@Override
	public void changed (ChangeListener.ChangeEvent event, Actor actor){
		if(actor==mCloseButton) {
			hide();
		}
		else if(actor == mClearAllButton) {
			removeAll();
		}
		else if(actor instanceof Button) {
			//---------------------------------------------------------------
			int npos = mAgreeButtons.indexOf((Button)actor,false);
			if( npos>=0 && npos < mNoteArray.size ) {
				hide();
				String sender = mNoteArray.get(npos);
				arrangeNoteChat(sender);
				return;
			}
			//---------------------------------------------------------------
			npos = mSlots.indexOf( (Button)actor,false);
			// Slot buttons act as single selection: a newly checked slot unchecks and re-enables
			// the previous one, and is disabled itself so tapping it again cannot uncheck it.
			if( npos>=0 ) {
				Button btn = (Button)actor;
				if(btn.isChecked() ) {
					//-------------------------------------------------
					if( mSelectedSlot != null) {
						mSelectedSlot.setChecked(false);
						mSelectedSlot.setDisabled(false);
					}
					//-------------------------------------------------
					btn.setDisabled(true);
					mSelectedSlot = btn;
				}
				//---------------------------------------------------------------
 				return;
			}
			//---------------------------------------------------------------
			npos = mDeleteButtons.indexOf((Button)actor,false);
			// Deleting mirrors removeNote() by index across the map and all lists, and also drops
			// the selection when the removed slot was the selected one.
			if( npos>=0 ) {
				String sender = mNoteArray.get(npos);
				//---------------------------------------------
				mNoteMap.removeKey(sender);
				mNoteArray.removeIndex(npos);
				//---------------------------
				mDeleteButtons.removeIndex(npos);
				mAgreeButtons.removeIndex(npos);
				mRejectButtons.removeIndex(npos);
				//---------------
				Button button = mSlots.get(npos);
				mSlots.removeIndex(npos);
				// After removal the table is rebuilt from mSlots, and the selection is dropped if it was the removed slot.
				redrawTable();
				//-------------
				if( mSelectedSlot == button)
					mSelectedSlot = null;
				return;
			}
		
		}
	}
	//--------------------------------------------------------------------------------------------
	void setupNoteSlot(final Button slot, final NoteData notedata ){
		if( notedata == null) 
			return;
		//-----------------------------------------------------
		Label lblNickname 	= (Label)slot.findActor("lblNickname");
		lblNickname.setText(notedata.sender);
		//-----------------------------------------------------
		Label lblText 	= (Label)slot.findActor("lblDesc");
		String notePreview = notedata.chatlist.get(0);
		if( notePreview.length() > 20){
			notePreview = notePreview.substring(0, 20)+"...";
		}
		if( notedata.chatlist.size > 0)
			lblText.setText(notePreview);
		else
			lblText.setText("");
		//-----------------------------------------------------
		if( SogonSogonApp.instance.uiMode == SogonSogonApp.eUIMODE.FHD) {
			// FHD mode enlarges both texts by 1.6.
			lblNickname.setFontScale(1.6f);
			lblText.setFontScale(1.6f);
		}
		// Each list gets exactly one button per slot, in creation order, which keeps their indices
		// aligned with mNoteArray.
		Button btnReject 	= (Button)slot.findActor("btnReject");
		mRejectButtons.add(btnReject);

		Button btnAgree 	= (Button)slot.findActor("btnAgree");
		mAgreeButtons.add(btnAgree);
		
		Button btnDelete 	= (Button)slot.findActor("btnDelete");
		mDeleteButtons.add(btnDelete);
		//-----------------------------------------------------
		slot.addListener(this);
		slot.setVisible(true);
	}
	//--------------------------------------------------------
	@Override
	public void onInputDialog(int actorid, int which, String text) {
	}
	//--------------------------------------------------------
	@Override
	public void onConfirmDialog( int actorid, int which) {
		
	}
	//--------------------------------------------------------
}
