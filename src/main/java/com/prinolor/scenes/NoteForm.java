/*
 * Shows one note conversation with the player in targetName as a resizable window of wrapped text
 * rows inside a vertical scroll pane. Taps on the window's buttons, the pane and the rows all
 * reach the single tap() handler, which resizes, closes, opens chat input or asks before sending
 * the call request. Every line passes through addText(), which keeps the raw strings in sayData
 * and rebuilds the rows from them once the history grows past its limit. A line the player sends
 * is sent over the network, recorded in NoteListForm and kept in stringToAdd until the next
 * update() draws it. onCreate() must run first, since every other method uses the actors it looks
 * up.
 */
package com.prinolor.scenes;

import com.prinolor.SimpleString;
import com.prinolor.SogonResolution;
import com.prinolor.SogonSogonApp;
import com.prinolor.UserPref;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.ChatForm;
import com.prinolor.scenes.main.TargetForm;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class NoteForm  extends ActorGestureListener implements IForm {
	public static NoteForm instance = null;

	/**
	 * Gate for show(): while false, show() does nothing; NoteListForm sets it before opening a
	 * conversation and closeReturn() clears it.
	 */
	public boolean		enable = false;
	//---------------------------------------------
	public String		targetName = "";
	//---------------------------------------------
	private Button 		mWindow = null;
	private Button 		mChatPanel = null;
	private Button  	mResizeButton = null;
	private Button 		mCloseButton = null;
	private Button 		buttonCall = null;
	
	private Drawable 	mPlusDrawable = null;
	private Drawable 	mMinusDrawable = null;
	private ScrollPane 	mScrollPane = null;
	private Table 		mTable = null;
	private Label   	mChatLabel = null;
	/**
	 * Row labels in display order; tap() uses it to tell chat rows from other labels, and
	 * resetFontScale() rebuilds the table from it.
	 */
	private Array<Label> mTextLabels = new Array<Label>();
	/**
	 * Index into mSizePresets; nextPreset() advances it and resizeChat() applies it.
	 */
	private int 		mPreset = 0;
	private int			mDeltaPreset = 1;
	/**
	 * Filled once by createPresets() in onCreate(): a short and a tall window of the same width,
	 * then the full viewport.
	 */
	private Array<Vector2> mSizePresets = new Array<Vector2>();
	/**
	 * Home position read from the layout in onCreate(); moveUp() and moveDown() offset the window
	 * from it.
	 */
	private float		mX = 0;
	private float		mY = 0;
	//---------------------------------------------
	private Array<String> sayData = new Array<String>();
	/**
	 * Holds one pending line from acceptText(); update() draws it on the next frame and resets it
	 * to empty, and a second acceptText() before that replaces it.
	 */
	private String stringToAdd = "";
	
	public NoteForm() {
		instance = this;
	}
	
	@Override
	public void onCreate() {
		// The up and checked images are kept aside and removed from the style, so the button shows
		// only the image resizeChat() assigns: minus at the largest preset, plus below it.
		mWindow = (Button)UILib.instance.getActor("nwNote", false);
		mX = mWindow.getX();
		mY = mWindow.getY();
		//------------------------------------------------
		mChatPanel = (Button)UILib.instance.getActor(mWindow, "pnlChat"); 
		
		mResizeButton = (Button)UILib.instance.getActor(mWindow, "btnResize");
		mPlusDrawable =mResizeButton.getStyle().up;
		mMinusDrawable =mResizeButton.getStyle().checked;
		mResizeButton.getStyle().up = null;
		mResizeButton.getStyle().checked = null;
		mResizeButton.addListener(this);
		//------------------------------------------------
		mCloseButton = (Button)UILib.instance.getActor(mWindow, "btnClose");
		mCloseButton.addListener(this);
		//------------------------------------------------
		buttonCall = (Button)UILib.instance.getActor(mWindow, "btnCall");
		buttonCall.addListener(this);
		//------------------------------------------------
		mScrollPane = (ScrollPane)UILib.instance.getActor(mWindow, "ScrollPane");
		// Only vertical scrolling; rows are sized to the pane's width.
		mScrollPane.setScrollingDisabled(true, false);
		mScrollPane.setCancelTouchFocus(true);
		mScrollPane.setSmoothScrolling(false);
		mScrollPane.addListener(this);
		//------------------------------------------------
		mTable = (Table)UILib.instance.getActor(mWindow, "Table");
		mTable.align(Align.topLeft);
		//------------------------------------------------
		mChatLabel = (Label)UILib.instance.getActor(mTable, "lblChat", false);
		mChatLabel.setTouchable(Touchable.disabled);
		// The template row is taken out of the table; addText_() clones it for each row it builds.
		mChatLabel.remove();
		mChatLabel.setAlignment(Align.topLeft, Align.left);
		//------------------------------------------------
		createPresets();
		//------------------------------------------------
		mPreset = 0;
		mDeltaPreset = 1;
		resizeChat();
	}
	/**
	 * Width is 43% of the viewport truncated to whole pixels, so a 1920-wide viewport gives 825.
	 * In FHD mode the heights are 400 and 800, the taller clamped to the viewport height; other
	 * modes keep 172 and 300 unclamped.
	 */
	void createPresets(){
		int screenW = SogonResolution.live.viewportWidth;
		int screenH = SogonResolution.live.viewportHeight;
		//-----------------------------------------------------
		float wNew = screenW*0.43f;
		float w1 = (int)wNew, h1 = 172.0f, h2 = 300f;
		//-----------------------------------------------------
		switch( SogonSogonApp.instance.uiMode) {
			case  FHD:
				h1 = 400f;
				h2 = 800f;
				if(h2>screenH)h2=screenH;
				break;
			case  HD:
				h1 = 240f;
				h2 = 480f;
				if(h2>screenH)h2=screenH;
				break;
			default:
				break;
		}
		Vector2 v = new Vector2( w1, h1);
		mSizePresets.add(v);
		Vector2 v1 = new Vector2( w1, h2);
		mSizePresets.add(v1);
		Vector2 v2 = new Vector2( screenW,screenH);
		mSizePresets.add(v2);
	}
	/**
	 * Builds the same three presets from the window size: half the width less 60, a height of 200
	 * (170 when enableHigh is false) and twice that, each clamped to the window.
	 */
	void createPresets2(){
		
		float w1 = Gdx.graphics.getWidth()/2.0f - 60.0f, h1 = 200.0f;
		if( UILib.instance.enableHigh == false)
			h1 = 170;
		float h2 = h1*2.0f;
		//------------------------------
		Vector2 v = new Vector2( w1, h1);
		if( v.x > Gdx.graphics.getWidth())v.x = Gdx.graphics.getWidth();
		if( v.y > Gdx.graphics.getHeight())v.y = Gdx.graphics.getHeight();
		mSizePresets.add(v);
		//------------------------------
		Vector2 v1 = new Vector2( w1, h2);
		if( v1.x > Gdx.graphics.getWidth())v1.x = Gdx.graphics.getWidth();
		if( v1.y > Gdx.graphics.getHeight())v1.y = Gdx.graphics.getHeight();
		mSizePresets.add(v1);
		//------------------------------
		Vector2 v2 = new Vector2( Gdx.graphics.getWidth(),Gdx.graphics.getHeight());
		if( v2.x > Gdx.graphics.getWidth())v2.x = Gdx.graphics.getWidth();
		if( v2.y > Gdx.graphics.getHeight())v2.y = Gdx.graphics.getHeight();
		mSizePresets.add(v2);
	}
	
	@Override
	public void onDestroy() {
	}
	@Override
	public void show(){
		if( enable ) {
			mWindow.toFront();
			mWindow.setVisible(true);
		}
	}
	@Override
	public void hide() {
		mWindow.setVisible(false);
	}
	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime){
	}

	//--------------------------------------------------------------------------------------------
	@Override
	public void update(float fDeltaTime) { 
		if( stringToAdd.isEmpty() == false) {
			addText(stringToAdd, Color.rgb888(Color.WHITE));
			stringToAdd = "";
		}
	}
	@Override
	public boolean isVisible(){ return mWindow.isVisible(); }
	@Override
	public void setPosition(float x, float y){
		mWindow.setPosition(x,y);
	}
	//--------------------------------------------------------------------------------------------
	public void nextPreset() {
		// With a step of 1 and three presets the index runs 0, 1, 2, 0; the wrap tests for
		// equality, so it relies on the step landing exactly on the size.
		mPreset += mDeltaPreset;
		if(mPreset == mSizePresets.size)
			mPreset = 0;
	}
	/**
	 * Resizing works by differences: for preset 0 on a 1920 by 1080 FHD viewport, a 600 by 300
	 * panel gives deltaW 225 and deltaH 100. The resize and close buttons move by both deltas and
	 * keep their corner, the call button moves only sideways and sits at y 0, and the pane and
	 * table grow by the same amounts.
	 */
	public void resizeChat() {
		if( TargetForm.instance != null)
			TargetForm.instance.clearHide();
		//----------------------------------------------
		Vector2 v = mSizePresets.get(mPreset);
		float deltaW = v.x - mChatPanel.getWidth();
		float deltaH = v.y - mChatPanel.getHeight();
		mChatPanel.setSize(v.x, v.y);
		//----------------------------------------------
		mResizeButton.setPosition( mResizeButton.getX()+deltaW, mResizeButton.getY()+deltaH);
		mCloseButton.setPosition( mCloseButton.getX()+deltaW, mCloseButton.getY()+deltaH);
		buttonCall.setPosition( buttonCall.getX()+deltaW, 0);
		//----------------------------------------------
		mScrollPane.setSize(mScrollPane.getWidth()+deltaW, mScrollPane.getHeight()+deltaH);
		mTable.setSize(mTable.getWidth()+deltaW, mTable.getHeight()+deltaH);
		// Rows are rebuilt at the new pane width so their wrapped heights are measured again.
		resetFontScale(UserPref.instance.fontsizeChat);
		mTable.layout();
		mScrollPane.invalidateHierarchy();
		// Jumps to the newest line; act() applies the scroll position at once, since smooth
		// scrolling is off.
		mScrollPane.setScrollPercentY(1.0f);
		mScrollPane.act(1.0f);
		//----------------------------------------------
		if( mPreset == mSizePresets.size-1)
			mResizeButton.getStyle().up = mMinusDrawable;
		else
			mResizeButton.getStyle().up = mPlusDrawable;
	}
	//=================================================================================
	int getTextWidth(Label label, String text, int maxwidth) {
		// Drops characters from the end until the label's laid-out width fits maxwidth and returns
		// how many remain. A 30-character line that fits only at 24 returns 24. The label's text
		// is left set to the last candidate, and a maxwidth of 0 or less returns the full length.
		StringBuilder sb= new StringBuilder(text);
		while( maxwidth > 0 ) {
			if (sb.length() <= 0)
				break;
			label.setText(sb.toString());
			if (label.getGlyphLayout().width <= maxwidth)
				break;
			sb.setLength(sb.length() - 1);
		}
		return sb.length();
	}
	/**
	 * Splits a line into several unwrapped rows, each holding the longest prefix that fits the
	 * pane width. The pane is scrolled to the bottom after each row, and if the reader was above
	 * the bottom before, the earlier scroll percentage is restored at the end.
	 */
	public void addText_(String text, int color) {
		float fScrollY = mScrollPane.getScrollPercentY();
		int maxwidth = (int)mScrollPane.getWidth();
		while(text.length()>0) {
			//------------------------------------------------------
			Label label = (Label)UILib.instance.cloneActor(null, mChatLabel);
			Color.rgb888ToColor(label.getStyle().fontColor, color);
			label.getStyle().fontColor.a = 1.0f;
			label.setVisible(true);
			label.setTouchable(Touchable.disabled);
			label.setAlignment(Align.left, Align.center);
			// Height is scaled before the font so the row box grows with the chat font size.
			label.setHeight(label.getHeight()*UserPref.instance.fontsizeChat);
			label.setFontScale(UserPref.instance.fontsizeChat);
			//-------------------------------------------
			int npos = getTextWidth(label, text, maxwidth);
			String subtext = text.substring(0, npos);
			text = text.substring(npos);
			//-------------------------------------------------------
			label.setText(subtext);
			mTextLabels.add(label);
			mTable.add(label).size(label.getWidth(), label.getHeight()).left();
			mTable.row();
			mScrollPane.layout();
			mScrollPane.setScrollPercentY(1.0f);
		}
		if( fScrollY<1.0f)
			mScrollPane.setScrollPercentY(fScrollY);
	}
	public void addText(String text, int color) {
		// Captured before adding, so a reader who has scrolled up is not pulled to the bottom by a
		// new line.
		float fScrollY = mScrollPane.getScrollPercentY();
		//----------------------------------------------------------
		if( sayData.size > 100){
			mTextLabels.clear();
			mTable.clear();
			//----------------------------------------------------------
			while( sayData.size>70){
				sayData.removeIndex(0);
			}
			// NaN marks the rebuild, which forces the scroll to the bottom below whatever the
			// reader's position was.
			fScrollY = Float.NaN;

			for( String each : sayData) {
				drawText_inner(each, Color.rgb888(Color.WHITE));
			}
		}
		sayData.add(text);
		//----------------------------------------------------------
		drawText_inner(text, color);
		//----------------------------------------------------------
		mScrollPane.layout();
		// Scrolls to the bottom only after a rebuild or when the reader was already at the bottom
		// (percentage 1.0).
		boolean bScroll = false;
		if( Float.isNaN(fScrollY) ) {
			bScroll = true;
		}
		else{
			if( fScrollY >= 1.0f)
				bScroll = true;
		}
		if( bScroll )
			mScrollPane.setScrollPercentY(1.0f);
	}
	/**
	 * Rows come from the shared chat label pool and wrap at the pane's width. Height
	 * is measured after the font scale and layout are applied, so each row fits its wrapped lines.
	 * Labels stay touchable so a tap can open input.
	 */
	public void drawText_inner(String text, int color){
		// The row's width is the pane's current width, so it must be sized before lines are drawn;
		// resizeChat() re-measures rows when that width changes.
		int maxwidth = (int)mScrollPane.getWidth();
		
		Label textLabel = BiscuitImage.instance.getLabelPoolChat();
		Color.rgb888ToColor(textLabel.getStyle().fontColor, color);
		textLabel.getStyle().fontColor.a = 1.0f;
		textLabel.setTouchable(Touchable.enabled);
		textLabel.setAlignment(Align.left, Align.left);
		textLabel.setWrap(true);
		textLabel.setWidth(maxwidth);
		textLabel.setText(text);
		textLabel.setFontScale(UserPref.instance.fontsizeChat);
		textLabel.layout();
		textLabel.setVisible(true);
	
		//------------------------------
		float textHeight = textLabel.getGlyphLayout().height;
		
		mTextLabels.add(textLabel);
		mTable.add(textLabel).width(maxwidth).height(textHeight).left().padBottom(10);
		mTable.row();
	}
	/**
	 * Gives the scroll pane keyboard focus, so key input goes to the note window rather than to an
	 * actor that had focus before the dialog.
	 */
	public void setChatFocus() {
		UILib.instance.getStage().setKeyboardFocus(mScrollPane);
	}
	//--------------------------------------------------------------------------------------------
	@Override public void onModalCompleted(IForm dialogform){
	}

	/**
	 * Only dialog id 0, the chat input, is handled. Empty input is ignored; otherwise the text is
	 * cut to 80 characters first and newlines are removed afterwards, so the sent text can be
	 * shorter than 80.
	 */
	@Override
	public void onInputDialog(int actorid, int which, String text){
		setChatFocus();
		//-------------------------------------------------------
		if(actorid==0){
			if( text.isEmpty() == false) {
				if( text.length() > 80)
					text = text.substring(0, 80);
				text = text.replace("\n", "");
				acceptText(text);
			}
		}
	}
	/**
	 * The local copy carries this player's name, e.g. "Kim:hello"; the same string goes into the
	 * NoteListForm history and onto the screen.
	 */
	public void acceptText(String text) {
		NetUtil.instance.sendMSG(targetName, text);
		//-----------------------------------------------------
		String sSay = PlayerObject.instance.objectName+":"+text;
		NoteListForm.instance.addNote(this.targetName, sSay);
		stringToAdd = sSay;
	}
	
	/**
	 * 1001 is the confirmation opened from the call button in tap(). Once confirmed, the target
	 * goes onto the ignore list with the value 999 and the window closes back to the chat form.
	 */
	@Override
	public void onConfirmDialog(int actorid, int which) {
		// -2: negative (cancel) button
		if(which==-2)
			return;
		//-------------------------------------------------
		switch( actorid) {
			case 1001:
				NetUtil.instance.sendAddIgnoreList(targetName,  999);
				closeReturn(); //다시 발동전으로 돌아감
				break;
		}
	}
	//--------------------------------------------------------------------------------------------
	private void closeReturn() {
		// Resets the conversation state before handing control back, so a later show() does
		// nothing until a conversation is opened again.
		enable = false;
		targetName = "";
		stringToAdd = "";
		hide();
		//---------------------------------------------------
		ChatForm.instance.enable = true;
		ChatForm.instance.show();
	}
	
	/**
	 * One listener serves the resize, close and call buttons, the scroll pane and the rows, so the
	 * branch is picked by which actor the tap hit. Labels count only when they are in mTextLabels.
	 */
	@Override
	public void tap (InputEvent event, float x, float y, int count, int button){
		Actor actor = event.getTarget();
		//-------------------------------------------------
		if(actor == mResizeButton)
		{
			this.nextPreset();
			this.resizeChat();
		}
		else if (actor==mScrollPane) {
			//---------------------------------
			TargetForm.instance.clearHide();
			SogonSogonApp.instance.setChatMode(this, true,"");
		}
		else if (actor==mCloseButton) {
			//---------------------------------
			closeReturn();
		}
		else if (actor==buttonCall) {
			//---------------------------------
			SogonSogonApp.instance.showConfirmDialogBox2(this, 1001, "Confirmation",  SimpleString.instance.getString("SS_CONFCALL"), "OK", "cancel");
		}
		else if((actor instanceof Label)) {
			int npos = mTextLabels.indexOf((Label)actor,false);
			if( npos >=0) {
				SogonSogonApp.instance.setChatMode(this, true,"");
			}
		}
	}
	//--------------------------------------------
	
	public void moveUp() {
		// Raises the window by the chat edit box height from its home position; moveDown() returns
		// it there.
		int offset = SogonSogonApp.instance.getChatEditHeight();
		mWindow.setPosition(mX, mY+offset);
	}
	public void moveDown() {
		mWindow.setPosition(mX, mY);
	}
	//--------------------------------------------------------------------------------------------
	public void setNoteData(NoteListForm.NoteData notedata) {
		targetName 	= notedata.sender;
		//--------------------------------------------------------------------------------------------
		mTextLabels.clear();
		mTable.clear();
		//----------------------------------
		startChat();
		//----------------------------------
		for( String text : notedata.chatlist) {
			this.addText(text, Color.rgb888(Color.WHITE));
		}
		mScrollPane.setScrollPercentY(1.0f);
	}
	/**
	 * Clears the raw history too, unlike the trimming in addText(), so nothing from the previous
	 * conversation is redrawn.
	 */
	private void clearText() {
		mTextLabels.clear();
		mTable.clear();
		sayData.clear();
	}
	/**
	 * Every conversation opens with a cyan line made from the FMT_NOTESTART format and the target
	 * name, which counts toward sayData.
	 */
	public void startChat() {
		clearText();
		this.addText(String.format(SimpleString.instance.getString("FMT_NOTESTART"),targetName), Color.rgb888(Color.CYAN));
	}
	/**
	 * Used by NoteListForm.removeAll() to drop the current target along with all rows.
	 */
	public void clear() {
		targetName = "";
		clearText();
	}

	/**
	 * Rows are rebuilt with heights measured again at the new scale and the pane's current width.
	 * Width and padding match drawText_inner.
	 */
	public void resetFontScale(float scale) {
		// Only the table's cells are rebuilt; the labels stay in mTextLabels and keep their text
		// and color.
		mTable.clear();
		float maxWidth = mScrollPane.getWidth();
		for( Label label : mTextLabels){
			label.setFontScale(scale);
			label.setWidth(maxWidth);
			label.layout();
			float th = label.getGlyphLayout().height;

			mTable.add(label).height(th).width(maxWidth).left().padBottom(10);
			mTable.row();
		}
	}
}
