/*
 * Runs the chat window: onCreate looks up its named child actors, adds this object as their
 * gesture listener and builds size presets, after which tap routes each button, scroll-pane and
 * label tap by its event target. Chat lines go through addText into the parallel lists mNames and
 * mTextLabels, and drawText turns each entry into a wrapped label row in mTable inside
 * mScrollPane. The panel size follows mPreset, which nextPreset and prevPreset step and resizeChat
 * applies, with index 0 meaning closed. Typed text comes back through onInputDialog, where GM
 * commands reach Command before anything is sent.
 */
package com.prinolor.scenes.main;

import com.prinolor.SogonResolution;
import com.prinolor.SogonSogonApp;
import com.prinolor.UserPref;
import com.prinolor.avatar.CharacterObject;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.NoteForm;
import com.prinolor.scenes.NoteListForm;
import com.prinolor.scenes.SceneManager;
import com.prinolor.scenes.common.IForm;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.StringKorean;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class ChatForm extends ActorGestureListener implements IForm {

	public static ChatForm instance = null;
	
	/**
	 * While false, show does nothing; onInputDialog clears it when handing over to the note form.
	 */
	public boolean enable = true;
	
	/**
	 * Used as heights: createPresets takes SDFIX1 and SDFIX2 as the small and large panel heights
	 * when the UI mode is neither HD nor FHD, and the HDFIX pair in HD mode.
	 */
	public final static int WIDTH_CHATFORM_SDFIX1      = 172;
	public final static int WIDTH_CHATFORM_SDFIX2      = 300;
	public final static int WIDTH_CHATFORM_HDFIX1      = 240;
	public final static int WIDTH_CHATFORM_HDFIX2      = 480;

	// chat data conception
	class SayData 
	{
		/**
		 * One chat entry, kept in mNames at the same index as its label in mTextLabels; when
		 * isActivate is true, tapping the start of the line selects the sender.
		 */
		public String  name;
		public String  text;
		public int     color;
		public boolean isActivate;
		
		public SayData(String _name, String _text, int _color, boolean _isact)
		{
			this.name = _name;
			this.text = _text;
			this.color = _color;
			this.isActivate = _isact;
		}
	}

	private Button		mWindow          = null;

	private Button      mOpenButton      = null;
	private Button      mAwayButton      = null;
	private Button      mMyShopButton    = null;
	private Button      mChatPanel       = null;
	private Button      mResizeButton    = null;
	private Button      mResizeSmallButton = null;
	private Button      mShoutButton     = null;
	private Button      mFamButton       = null;
	private Button      mCoupleButton    = null;
	private Button      mNoteButton      = null;
	private Button      mBroadButton     = null;
	private ScrollPane  mScrollPane      = null;
	private Table       mTable           = null;
	private Label       mChatLabel       = null;
	 
	/**
	 * Parallel lists: entry i of mNames is drawn by label i of mTextLabels, and tap maps a tapped
	 * label back to its entry by that index, so they must stay aligned.
	 */
	private Array<SayData>       mNames   = new Array<SayData>();
	private Array<Label>         mTextLabels = new Array<Label>();

	// Presets
	private int      mPreset       = 0;
	/**
	 * mPreset indexes mSizePresets and mDeltaPreset is the step nextPreset and prevPreset apply;
	 * onCreate resets both.
	 */
	private int      mDeltaPreset  = 1;

	/**
	 * Width and height pairs for the chat panel; index 0 has zero size, which resizeChat treats as
	 * closed.
	 */
	private Array<Vector2> mSizePresets = new Array<Vector2>();

	// origin position
	private float mX = 0;
	private float mY = 0;
	
	
	
	// constructors
	public ChatForm()
	{
		instance = this;
	}

	@Override
	public void onCreate() 
	{
		// Lookups run in this order because later ones search inside actors found earlier:
		// mChatPanel holds mScrollPane, which holds mTable, which holds mChatLabel.
		mWindow = (Button)UILib.instance.getActor("nwChat", true);

		mX = mWindow.getX();
		mY = mWindow.getY();
		
		mOpenButton = (Button)UILib.instance.getActor(mWindow, "btnOpen", true);
		mOpenButton.addListener(this);
		
		mAwayButton = (Button)UILib.instance.getActor(mWindow, "btnAway", true);
		mAwayButton.addListener(this);
	
		mMyShopButton = (Button)UILib.instance.getActor(mWindow, "btnMyShop", true);
		mMyShopButton.addListener(this);
		
		mChatPanel = (Button)UILib.instance.getActor(mWindow, "pnlChat", false);
		
		mResizeButton = (Button)UILib.instance.getActor(mWindow, "btnResize");
		mResizeSmallButton = (Button)UILib.instance.getActor(mWindow, "btnResizeSmall");
		mResizeButton.addListener(this);
		mResizeSmallButton.addListener(this);
		
		mShoutButton = (Button)UILib.instance.getActor(mWindow, "btnShout");
		mShoutButton.addListener(this);
		mFamButton = (Button)UILib.instance.getActor(mWindow, "btnFamily");
		mFamButton.addListener(this);
		mCoupleButton = (Button)UILib.instance.getActor(mWindow, "btnCouple");
		mCoupleButton.addListener(this);
		mNoteButton = (Button)UILib.instance.getActor(mWindow, "btnNote");
		mNoteButton.addListener(this);
		mBroadButton = (Button)UILib.instance.getActor(mWindow, "btnBroad");
		mBroadButton.addListener(this);
		
		mScrollPane = (ScrollPane)UILib.instance.getActor(mChatPanel, "ScrollPane");
		mScrollPane.setScrollingDisabled(true, false);
		mScrollPane.setCancelTouchFocus(true);
		mScrollPane.setSmoothScrolling(false);
		mScrollPane.addListener(this);
		
		mTable = (Table)UILib.instance.getActor(mScrollPane, "Table");
		mTable.align(Align.left|Align.top);
		
		// Kept as an off-table measuring label: the clear below takes it out of the table, and tap
		// sets a sender name on it to find where that name ends.
		mChatLabel = (Label)UILib.instance.getActor(mTable, "lblChat", false);
		mChatLabel.setTouchable(Touchable.disabled);
		mChatLabel.setAlignment(Align.left|Align.top, Align.left);
		
		mTable.clear();
		
		// Presets need the live viewport size; with mPreset at 0, resizeChat then starts the form
		// closed.
		createPresets();
		mPreset = 0;
		mDeltaPreset = 1;
		
		this.resizeChat();
	}	

	/**
	 * Rebuilds every table row from mTextLabels in order at the given scale and the pane's current
	 * width, so lines reflow after a width or font change.
	 */
	public void resetFontScale(float scale)
	{
		mTable.clear();
		
		// Same width rule as drawText: the pane's current width.
		float maxWidth = mScrollPane.getWidth();
		
		for(Label label : mTextLabels)
		{ 
			label.setFontScale(scale);
			label.setWidth(maxWidth);
			label.layout();
			
			// target height
			float th = label.getGlyphLayout().height;
			mTable.add(label).height(th).width(maxWidth).left().padBottom(10);
			mTable.row();
		}
	}
	
	/**
	 * Both open presets share a width of 43% of the viewport width, truncated: a 1280-wide
	 * viewport gives 550. Heights depend on the UI mode, and in HD and FHD the large height is
	 * capped at the viewport height, so FHD on a 720-high viewport gets 720, not 800.
	 */
	void createPresets()
	{
		int screenW = SogonResolution.live.viewportWidth;
		int screenH = SogonResolution.live.viewportHeight;
		
		float sc = 0.43f;
		
		float fw1 = (int)(screenW * sc);
		float fw2 = fw1;
		float fh1 = WIDTH_CHATFORM_SDFIX1;
		float fh2 = WIDTH_CHATFORM_SDFIX2;
		
		
		switch(SogonSogonApp.instance.uiMode)
		{
		case HD:
			fh1 = WIDTH_CHATFORM_HDFIX1;
			fh2 = WIDTH_CHATFORM_HDFIX2;
			
			// advanced
			if( fh2 > screenH)
			{
				fh2 = screenH;
			}
			
			break;
		case FHD:
			fh1 = 400.0f;
			fh2 = 800.0f;

			// advanced
			if( fh2 > screenH)
			{
				fh2 = screenH;
			}
			
			break;
		default:
			break;
		}
		
		
		// add presets: closed, small, large, full screen
		Vector2 v1 = new Vector2(0.0f,0.0f);
		mSizePresets.add(v1);
		
		Vector2 v2 = new Vector2(fw1,fh1);
		mSizePresets.add(v2);
		
		Vector2 v3 = new Vector2(fw2,fh2);
		mSizePresets.add(v3);
		
		Vector2 v4 = new Vector2(screenW, screenH);
		mSizePresets.add(v4);
	}
	
	@Override
	public void onDestroy()
	{
	}

	@Override
	public void show() 
	{
		if( enable )
		{
			mWindow.toFront();
			mWindow.setVisible(true);
		}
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
		mWindow.setPosition(x, y);
	}

	/**
	 * Returns true only when the index moved, and the caller applies it with resizeChat. With four
	 * presets and mPreset at 2, it moves to 3, the full-screen preset, and switches to simple UI;
	 * at 3 it returns false.
	 */
	public boolean nextPreset()
	{
		boolean reval = false;
		
		if( mPreset < mSizePresets.size-1 )
		{
			mPreset = mPreset + mDeltaPreset;
			
			if( mPreset == mSizePresets.size-1 )
			{
				// Full screen --> simple UI
				BasicInfoForm.instance.toSimpleUI();
			}
			
			reval = true;
		}
		
		return reval;
	}
	
	public boolean prevPreset()
	{
		boolean reval = false;

		if( mPreset > 0 )
		{
			mPreset = mPreset - mDeltaPreset;
			reval = true;
		}

		return reval;
	}
	
	public void resizeChat()
	{
		if( TargetForm.instance != null )
		{
			TargetForm.instance.clearHide();
		}
				
		Vector2 v = mSizePresets.get(mPreset);
		
		// Deltas against the panel's current size let the resize buttons, table and pane move and
		// grow by the same amount and keep their offsets: going from 0 by 0 to 550 by 240 moves
		// both buttons 550 right and 240 up.
		float deltaW = v.x - mChatPanel.getWidth();
		float deltaH = v.y - mChatPanel.getHeight();
		
		mChatPanel.setSize(v.x, v.y);
		mResizeButton.setPosition(mResizeButton.getX()+deltaW, mResizeButton.getY()+deltaH);
		mResizeSmallButton.setPosition(mResizeSmallButton.getX()+deltaW, mResizeSmallButton.getY()+deltaH);
		mTable.setSize(mTable.getWidth()+deltaW, mTable.getHeight()+deltaH);
		mTable.layout();

		mScrollPane.setSize(mScrollPane.getWidth()+deltaW, mScrollPane.getHeight()+deltaH);
		resetFontScale(UserPref.instance.fontsizeChat);
		mScrollPane.invalidateHierarchy();
		mScrollPane.layout();
		mScrollPane.setScrollPercentY(1.0f);
		// With smooth scrolling off, one act moves the visible scroll position to the bottom now
		// rather than on the next frame.
		mScrollPane.act(1.0f);
		
		// Preset 0 is the closed state; isClosed reads it back from the open button's visibility.
		if( mPreset == 0 )
		{
			mOpenButton.setVisible(true);
			mAwayButton.setVisible(true);
			mMyShopButton.setVisible(true);
			mChatPanel.setVisible(false);
		}
		else
		{
			mOpenButton.setVisible(false);
			mAwayButton.setVisible(false);
			mMyShopButton.setVisible(false);
			mChatPanel.setVisible(true);
		}
	}
	
	/**
	 * Trims one character at a time from the end until the label renders the text within maxwidth
	 * and returns the count kept; empty text gives 0, a maxwidth of 0 or less returns the full
	 * length without measuring, and the label keeps the last text tried.
	 */
	int  getTextWidth(Label label, String text, int maxwidth)
	{
		StringBuilder sb = new StringBuilder(text);

		while(maxwidth > 0 && sb.length() > 0)
		{
			label.setText(sb.toString());
			
			if( label.getGlyphLayout().width <= maxwidth )
			{
				break;
			}
			
			sb.setLength(sb.length()-1);
		}

		return sb.length();
	}

	public void addText(String name, String text, int color)
	{
		addText(name, text, color, false);
	}
	
	public void addText(String name, String text, int color, boolean isActivate)
	{
		SayData saydata = new SayData(name, text, color, isActivate);

		// History cap: once 101 entries are stored, the next call drops the oldest down to 80,
		// redraws the rest, then adds the new line as the 81st.
		if( mNames.size > 100 )
		{
			// Init chat talk
			mTextLabels.clear();
			// Labels and rows are dropped and rebuilt by drawText from the remaining entries,
			// keeping mTextLabels aligned with the trimmed mNames.
			mTable.clear();

			// Delete oldest chat.
			while( mNames.size > 80 )
			{
				mNames.removeIndex(0);
			}

			// create again
			for(SayData each : mNames)
			{
				drawText(each);
			}

			// scroll to bottom
			mScrollPane.setScrollPercentY(1.0f);
		}

		// add member
		mNames.add(saydata);

		// draw chat screen & resizing
		drawText(saydata);
		
		// popup effect
		if( mChatPanel.isVisible() == false )
		{
			// While the panel is hidden, the open button blinks: alpha goes 1, 0, 1, 0, 1 with
			// half-second waits.
			mOpenButton.addAction(Actions.sequence(Actions.alpha(1.0f), Actions.delay(0.5f), Actions.alpha(0.0f), Actions.delay(0.5f), Actions.alpha(1.0f), Actions.delay(0.5f), Actions.alpha(0.0f), Actions.delay(0.5f), Actions.alpha(1.0f)));
		}
	}
	
	public void drawText(SayData saydata)
	{
		// save previous scroll Y 
		float fScrollY1 = mScrollPane.getScrollPercentY();
		
		int maxwidth = (int)mScrollPane.getWidth();
		
		// create new text label
		Label textLabel = BiscuitImage.instance.getLabelPoolChat();
		// The int is read as 0xRRGGBB into the style's font colour; this conversion sets only red,
		// green and blue, so alpha is set to 1 next.
		Color.rgb888ToColor(textLabel.getStyle().fontColor, saydata.color);
		textLabel.getStyle().fontColor.a = 1.0f;
		textLabel.setTouchable(Touchable.enabled);
		textLabel.setAlignment(Align.left, Align.left);
		textLabel.setWrap(true);
		textLabel.setWidth(maxwidth);
		textLabel.setText(saydata.text);
		textLabel.setFontScale(UserPref.instance.fontsizeChat);
		textLabel.setVisible(true);
		
		// Measured after wrap, width and scale are set, so a multi-line message gets a row tall
		// enough for all its lines.
		float textHeight = textLabel.getPrefHeight();
		
		mTextLabels.add(textLabel);
		mTable.add(textLabel).width(maxwidth).height(textHeight).left().padBottom(0.2f);
		mTable.row();

		
		mScrollPane.layout(); 
		
		mScrollPane.getScrollPercentY();
		
		boolean bScroll = false;
		
		// NaN comes from a pane with no scroll range yet, so it counts as at the bottom; a reader
		// scrolled up keeps their place.
		if(Float.isNaN(fScrollY1))
		{
			bScroll = true;
		}
		else if(fScrollY1 >= 1.0f )
		{
			bScroll = true;
		}

		// scroll to bottom
		if( bScroll )
		{
			mScrollPane.setScrollPercentY(1.0f);
		}
	}
	
	public boolean isClosed()
	{
		return mOpenButton.isVisible();
	}
	
	public void setChatFocus()
	{
		UILib.instance.getStage().setKeyboardFocus(mScrollPane);
	}

	@Override
	public void onModalCompleted(IForm dialogform) {

	}

	@Override
	public void onInputDialog(int actorid, int which, String text)
	{
		setChatFocus();
		
		// Actor 0 is the chat line and actor 1 the note recipient; empty text is ignored for both.
		if( actorid == 0 )
		{
			if( text.length() > 0 )
			{

				// In GM mode a line starting with '#' is tried as a command first and sent as chat
				// only when Command does not handle it, such as an unknown '#name'.
				if(text.charAt(0)=='#' && GameScreen.instance.gmMode==true) {
					//GM CMD로 처리될 가능성이 있다
					String [] tokens	= ParseUtil.getTokens(text, " ");

					if(Command.instance.processCommand(tokens)) {
						return;
					}
				}

				String s = StringKorean.removeBadChar(text);

				GameScreen.instance.sendSay(s);
			}
		}
		else if( actorid == 1 ) // note
		{
			if( text.length() > 0 )
			{
				hide();
				enable = false;
				NoteForm.instance.enable = true;
				NoteForm.instance.targetName = text;
				NoteForm.instance.show();
			}
		}
		
	}

	@Override
	public void onConfirmDialog(int actorid, int which) {
		
	}

	@Override
	public void tap(InputEvent event, float x, float y, int count, int button) 
	{
		// get target
		Actor actor = event.getTarget();
		
		if( actor == mOpenButton || actor == mResizeButton ) // expand 
		{
			// open chat row.
			if( nextPreset() )
			{
				resizeChat();
			}
		}
		else if( actor == mResizeSmallButton )
		{
			if( prevPreset() )
			{
				resizeChat();
			}
		}
		else if( actor == mAwayButton )
		{
			if( mAwayButton.isDisabled()==false )
			{
				// From no away state it sends 1 with the player's board text; from any other state
				// it sends 0 with empty text.
				if( PlayerObject.instance.awayStatus == CharacterObject.eAwayStatus.AS_NONE )
				{
					NetUtil.instance.sendAway(1, PlayerObject.instance.awayBoardText);
				}
				else
				{
					NetUtil.instance.sendAway(0, "");
				}
			}
		}
		else if( actor == mMyShopButton )
		{
			if( mMyShopButton.isDisabled() == false )
			{
				NetUtil.instance.sendMyShopL();
			}
		}
		else if( actor == mShoutButton )
		{
			// Broad-cast chat
			SogonSogonApp.instance.setChatMode(this, true, "!");
		}
		else if( actor == mFamButton )
		{
			// family chat
			SogonSogonApp.instance.setChatMode(this, true, "#");
		}
		else if( actor == mCoupleButton )
		{
			// couple chat
			SogonSogonApp.instance.setChatMode(this, true, "%");
		}
		else if( actor == mNoteButton )
		{
			// note list
			NoteListForm.instance.show();
			AlarmForm.instance.showNoteAlarm(false);
		}
		else if( actor == mBroadButton )
		{
			SceneManager.live.prepare(SceneManager.eScene.BROADTEXT);
			BroadWriteForm.live.show(); 
			NetUtil.instance.sendBROADREG();
		}
		else if( actor == mScrollPane )
		{
			TargetForm.instance.clearHide();
			// chat mode
			SogonSogonApp.instance.setChatMode(this,true, "");
		}
		else if( actor instanceof Label )
		{
			// Identity lookup of the tapped label; its index selects the entry in mNames, and a
			// label not in the list gives -1 and is ignored.
			int npos = this.mTextLabels.indexOf((Label)actor, false);
			
			if( npos >= 0 )
			{
				SayData uname = this.mNames.get(npos);

				boolean openChat = false;

				if( uname.isActivate )
				{
					// The sender name laid out on the measuring label gives its rendered width: a
					// tap left of that width selects the sender, further right opens chat input.
					this.mChatLabel.setText(uname.name);
					this.mChatLabel.layout();

					// check first-token position.
					if( x < this.mChatLabel.getGlyphLayout().width  )
					{
						if( InputDialogForm.instance.isVisible() )
						{
							InputDialogForm.instance.appendText(uname.name);
						}

						// prepare 
						TargetForm.instance.prepare(uname.name, false);

						// set note target
						NoteForm.instance.targetName = uname.name;
					}
					else
					{
						openChat = true;
					}
				}
				else
				{
					openChat = true;
				}


				// open-chat.
				if( openChat )
				{
					SogonSogonApp.instance.setChatMode(this,true, "");
				}
			}
		}
	}

	/**
	 * Always offsets from the creation origin, so repeated calls do not add up.
	 */
	public void moveUp()
	{
		int offset = SogonSogonApp.instance.getChatEditHeight();
		
		// position update
		mWindow.setPosition(mX, mY+offset);
	}
	
	public void moveDown()
	{
		// position update
		mWindow.setPosition(mX, mY);
	}

	/**
	 * Away and shop exclude each other: in shop state away is disabled, in away state shop is
	 * disabled, and otherwise each follows enableAway.
	 */
	public void updateUI(boolean enableAway)
	{
		// 1. disable away if already SHOP mode
		if( PlayerObject.instance.awayStatus == CharacterObject.eAwayStatus.AS_SHOP )
		{
			mAwayButton.setDisabled(true);
		}
		else
		{
			mAwayButton.setDisabled(!enableAway);
		}
		
		// 2. disable shop if already AWAY mode
		if( PlayerObject.instance.awayStatus == CharacterObject.eAwayStatus.AS_AWAY )
		{
			mMyShopButton.setDisabled(true);
		}
		else
		{
			mMyShopButton.setDisabled(!enableAway);
		}
	}

	
}
