/*
 * Represents one placed scene character or object on the map: it loads its object data, animations
 * and parts from a code, drives its action and animation each frame, and draws its parts plus an
 * optional tappable speech balloon. setProperty or setObjectCode must run first, since most
 * methods do nothing or return defaults while mObjectData is null. update() applies delayed event
 * actions and pending next actions, follows the map scroll and sets drawColor from the stat-change
 * state that the changeStat methods write. A footprint of sizeW by sizeH cells, centred on
 * cellPos.x and ending at row cellPos.y, is shared by the install checks, the editor grids and the
 * map's block counts. Balloon taps reach the server through onTouch and onTouchLong, with repeated
 * exact touch positions flagged by macroData.
 */
package com.prinolor.avatar;

import com.prinolor.SogonSogonApp;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.common.ARAConst;
import com.prinolor.common.RenderObject;
import com.prinolor.common.eDirection;
import com.prinolor.map.ARAMapLayer;
import com.prinolor.map.ARAMapLayerCell;
import com.prinolor.map.CellPos;
import com.prinolor.map.eInstallType;
import com.prinolor.map.eLayerKind;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.tables.ItemTable;
import com.prinolor.ui.AniImage;
import com.prinolor.ui.UILib;
import com.prinolor.util.InputManager;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.RandomUtil;
import com.prinolor.util.ResourceManager;
import com.prinolor.util.SpriteAnimation;
import com.prinolor.util.SpriteAnimationSet;
import com.prinolor.util.SpriteInfo;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;

/**
 * 화면상의 하나의 캐릭터 객체
 * 말풍선, 보상 아이템 슬롯, 애니메이션, 사운드 재생 등을 처리한다.
 */
public class SceneObject extends SpriteObject {
	/**
	 * Scratch vector shared by every instance. It holds the previous screen position in update and
	 * per-cell draw positions in the render helpers, so its value never survives across calls.
	 */
	protected static Vector2 mV = new Vector2();
	/**
	 * Scratch cell position shared by every instance, reused while walking footprint cells.
	 */
	protected static CellPos mCP = new CellPos();

	/**
	 * @brief 캐릭터 생성시 전달받는 정보들을 여기에 저장
	 */
	public String classCode = "";
	/**
	 * Step count, HP and MP values come from setProperty or the changeStat methods. hpCur/hpMax
	 * picks the flicker colour in update.
	 */
	public int stepCount = 0;
	public int hpMax = 0;
	public int hpCur = 0;
	public int mpMax = 0;
	public int mpCur = 0;
	public String statCode = "";
	public String optionCode = "";
	public String eventKey = "";
	public int offsetX = 0;
	public int offsetY = 0;
	/**
	 * eventAction -1 or eventDelay 0 turns off the timed event action in update.
	 */
	public int eventAction = -1;
	public float eventDelay = 0.f;
	/**
	 * @breif 아바타가 그려질때 사용되는 컬러
	 */
	public Color drawColor = new Color( 1,1,1,1 );
	/**
	 * Built from objectColor in setProperty with alpha forced to 1, and reset to gray by reuse.
	 */
	public Color maskColor = new Color( Color.GRAY );	//< 마스킹시 사용되는 컬러
	
	protected SceneObjectData mObjectData = null;
	/**
	 * mAction -1 and mDirection DIR_MAX mean no action set yet. Rendering of parts and the balloon
	 * is skipped while the direction is DIR_MAX.
	 */
	protected int mAction = -1;
	protected eDirection mDirection = eDirection.DIR_MAX;
	/**
	 * Pending action that update applies on its next pass, then clears back to -1 and DIR_MAX.
	 */
	protected int mNextAction = -1;
	protected eDirection mNextDirection = eDirection.DIR_MAX;
	
	/**
	 * @breif 게임 객체의 부품들을 멤버로 가지고 있다.
	 */
	protected SceneParts mParts = new SceneParts();
	/**
	 * Reward items parsed from optionCode, one per comma-separated token.
	 */
	protected Array<CoreItem> mItems = new Array<CoreItem>();
	
	/**
	 * @brief 터치 가능한 말풍선 버튼
	 */
	protected Button mTouchBalloonButton = null;
	/**
	 * @brief 아바타 tap사운드
	 */
	protected String mTouchSound = "";
	/**
	 * Screen-space outline of the balloon filled by calcRenderedVertices and used for hit tests in
	 * touchDown and touchUp.
	 */
	protected float[] mTBVertices = new float[12];
	
	// 보상ui용 버튼
	protected Button mItemButton = null;
	/**
	 * @brief 아바타 보상버튼 
	 */
	protected Button[] mItemSlots = null;
	/**
	 * Base time for the eventDelay countdown. It restarts whenever the event action is queued.
	 */
	private long mUpdateTime = 0l;				// 이벤트/애니메이션 갱신용 시간 값
	private long mStatChangedTime = 0l;			// 최근 stat변경 시간 
	private byte mDrawStatus = 0;				//< 그려지는 상태(0:normal, 1:statchanged, 2:die)
	
	/**
	 * Links the parts to this object and its animation instance, and starts the event timer from
	 * construction time.
	 */
	public SceneObject()
	{
		mParts.sceneObject = this;
		mParts.setAnimationInstance(mAnimation);
		
		mUpdateTime = System.currentTimeMillis();
	}
	
	/**
	 * Floor and wall decorations report that they need to be drawn first. Any other install type,
	 * or a missing object data, returns false.
	 */
	@Override
	public boolean needFirstDraw()
	{
		return ( mObjectData != null && ( mObjectData.installType == eInstallType.INSTALL_FLOOR || 
				mObjectData.installType == eInstallType.INSTALL_WALL ) );
	}
	
	public SceneObjectData getObjectData()
	{
		return mObjectData;
	}

	/**
	 * Turns a step code into an action index. "Z" picks the last animation, because that data is
	 * stored at the end, and "F" picks action 0; anything else is parsed as a number. For example,
	 * with 5 animations "z" gives 4 and "3" gives 3. It returns -1 when there are no animations.
	 */
	public int getActionFromStepCode( String stepcode )
	{
		int act = -1;
		
		if ( mSpriteAnimations != null && mSpriteAnimations.getCount() > 0 )
		{
			if ( stepcode.compareToIgnoreCase( "Z" ) == 0 )			// zz 캐릭(죽음)은 데이터를 마지막에 둠
			{
				act = mSpriteAnimations.getCount() - 1;
			}
			else
			if ( stepcode.compareToIgnoreCase( "F" ) == 0 )		// 패배: 0번 액션
			{
				act = 0;
			}
			else
			{
				act = ParseUtil.toInt( stepcode );
			}
		}
		return act;
	}
	
	/**
	 * Option code is applied before the object code, because setObjectCode may call
	 * changeStatSimple("F") when the step is "F" and load a new action.
	 */
	public void setProperty( String _class, int _id, String _name, int _color, String _code, String _step, 
			eDirection _dir, int stepcount, int hpmax, int hpcur, 
			int mpmax, int mpcur, String opt )
	{
		classCode = _class;
		objectID = _id;
		objectName = _name;
		objectColor = _color;
		stepCount = stepcount;
		hpMax = hpmax;
		hpCur = hpcur;
		mpMax = mpmax;
		mpCur = mpcur;
		// The low 24 bits of objectColor become the mask RGB. Alpha is then forced opaque, since
		// rgb888 carries no alpha.
		Color.rgb888ToColor( maskColor, objectColor );
		maskColor.a = 1.f;
		setOptionCode( opt );
		setObjectCode( _code, _step, _dir );
	}
	
	/**
	 * @brief 아이템 옵션 설정.
	 * @param sOption
	 */
	public void setOptionCode( String sOption )
	{
		// Clears first, so an empty option string leaves the object with no items.
		mItems.clear();
		
		optionCode = sOption;
		// 아이템 리스트 ex) 5001,30,8,7
		if (optionCode.length() > 0)
		{
			String[] items = ParseUtil.getTokens( optionCode, "," );
			for( String item: items )
			{
				CoreItem coreitem = new CoreItem();
				coreitem.set( item );
				mItems.add( coreitem );
			}			
		}
	}
	
	/**
	 * A non-empty event key shows the balloon right away with no sprite key and no show sound,
	 * using touch001.wav as its tap sound. onTouch then sends the event key instead of the object
	 * ID.
	 */
	public void setEventParam( String key, int ox, int oy, int eventAction, float eventDelay )
	{
		this.eventKey = key;
		this.offsetX = ox;
		this.offsetY = oy;
		this.eventAction = eventAction;
		this.eventDelay = eventDelay;
		
		if ( eventKey.length() > 0 ){
			showTouchBalloon( true, "", "", "touch001.wav" );
		}
	}
	
	/**
	 * @breif SpriteInfo의 크기로 셀 크기를 설정
	 */
	public void setSizeFromSprite()
	{
		// Rounds the sprite size up to whole cells. A sprite 2.5 cells wide and exactly 2 cells
		// tall gives 3 by 2, which setSize then keeps as 3 by 2 because the width is already odd.
		if ( mParts != null ){
			SpriteInfo si = mParts.getSpriteInfo();
			if ( si != null ){

				int sw = si.w / ARAConst.cellWidth;
				int sh = si.h / ARAConst.cellHeight;
				if ( si.w % ARAConst.cellWidth > 0 ) sw ++;
				if ( si.h % ARAConst.cellHeight > 0 ) sh ++;
				setSize( sw, sh );
			}
		}
	}
	
	/**
	 * @brief 게임상 셀 가로,세로 크기
	 * @param w
	 * @param h
	 */
	public void setSize( int w, int h )
	{
		// Width is forced odd so the footprint has a centre column under cellPos.x; height is kept
		// as given. Resizing copies the overlapping top-left part of the old cell grid and leaves
		// new cells at 0. For example, a 3x2 grid resized to (4,3) becomes 5x3, with row 2 and
		// columns 3-4 empty. It does nothing without object data or when the size is unchanged.
		if ( mObjectData != null ){
			int nw = w;
			int nh = h;
			if ( nw % 2 == 0 ) nw ++;
			if ( ( mObjectData.sizeW != nw ) || ( mObjectData.sizeH != nh ) ){
				byte[] ncells = new byte[nw*nh];
				for ( int i = 0; i < nh; i ++ ){
					for ( int j = 0; j < nw; j ++ ){
						if ( j < mObjectData.sizeW && i < mObjectData.sizeH ){
							ncells[i*nw+j] = mObjectData.cells[mObjectData.sizeW*i+j];
						}
					}
				}
				mObjectData.sizeW = nw;
				mObjectData.sizeH = nh;
				mObjectData.cells = ncells;
			}
		}
	}

	/**
	 * @brief 화면에 보여지는 말풍선 설정 
	 * @param touchBalloonButton
	 * @param rewardButton
	 */
	public void createUI( Button touchBalloonButton, Button rewardButton )
	{
		// 말풍선
		if ( touchBalloonButton != null )
		{
			// The template is cloned only once. Its listeners are replaced so that long presses
			// and taps reach this object. Later calls only copy the template's look onto the
			// existing clone.
			if ( mTouchBalloonButton == null ){
				mTouchBalloonButton = (Button) UILib.instance.cloneActor( null, touchBalloonButton );
				mTouchBalloonButton.clearListeners();
				mTouchBalloonButton.addListener( new ActorGestureListener() {

					@Override
					public boolean longPress(Actor actor, float x, float y) {
						System.out.println( "LONG" );
						onTouchLong(actor);
						return true;
					}

					@Override
					public void tap(InputEvent event, float x, float y, int count, int button) {
						System.out.println( "TAP" );
						super.tap(event, x, y, count, button);
						onTouch();
					}
						
				} );
			}			
			
			UILib.copyButton( touchBalloonButton, mTouchBalloonButton );
			AniImage srcImage = (AniImage) touchBalloonButton.findActor( "AniImage" );
			AniImage dstImage = (AniImage) mTouchBalloonButton.findActor( "AniImage" );
			if ( srcImage != null && dstImage != null ){
				UILib.copyAniImage( srcImage, dstImage );
			}
			// Stays hidden until showTouchBalloon(true, ...) is called.
			mTouchBalloonButton.setVisible( false );
		}
		
		// 보상아이템
		if ( rewardButton != null )
		{
			// Only the "btnSlot" child is kept. getItemButton clones it per slot, so reward
			// buttons need this call with a non-null rewardButton first.
			mItemButton = (Button) rewardButton.findActor( "btnSlot" );
		}
	}

	
	/**
	 * @brief 액션값 세팅
	 * @param action
	 * @return
	 */
	public boolean setAction( int action )
	{
		return setAction( action, mDirection, false );
	}
	public boolean setAction( eDirection dir )
	{
		return setAction( mAction, dir, false );
	}
	/**
	 * Restarts the animation only when the action or direction changes, unless forceUpdate is set.
	 * It returns true when it restarted.
	 */
	public boolean setAction( int action, eDirection dir, boolean forceUpdate )
	{
		boolean result = false;
		
		if ( forceUpdate || mAction != action || mDirection != dir ){
			initAction( action, dir );
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Always resets the animation, even for the same action and direction, and plays one of its
	 * sounds.
	 */
	public void initAction( int action, eDirection dir )
	{
		mAction = action;
		mDirection = dir;

		setAnimation( mAction, mDirection );
	}
	
	/**
	 * Clears any pending next action.
	 */
	public void setNextAction()
	{
		setNextAction( -1, eDirection.DIR_MAX );
	}
	public void setNextAction( int action )
	{
		setNextAction( action, mDirection );
	}
	public void setNextAction( eDirection dir )
	{
		setNextAction( mAction, dir );
	}
	public void setNextAction( int action, eDirection dir )
	{
		mNextAction = action;
		mNextDirection = dir;
	}
	
	public int getAction()
	{
		return mAction;
	}
	public eDirection getDirection()
	{
		return mDirection;
	}
	/**
	 * Gives the reverse of the facing direction through ARAConst.
	 */
	public eDirection getScrollDirection()
	{
		return ARAConst.getReverseDirection( mDirection );
	}
	
	/**
	 * Sounds play only while the game screen is in play mode. When the animation has several
	 * sounds, one is picked at random, and an empty file name is skipped.
	 */
	private void playAnimationSound()
	{
		if ( GameScreen.instance != null && GameScreen.instance.playGame && mAnimation.currentAnimation != null ){
			if ( mAnimation.currentAnimation.getSoundCount() > 0 ){
				String fname = mAnimation.currentAnimation.getSound( RandomUtil.nextInt( mAnimation.currentAnimation.getSoundCount() ) );
				if ( fname.length() > 0 ){
					playSound( fname );
				}
			}
		}		
	}
	/**
	 * Returns false when the sprite set has no animation for this action and direction. With no
	 * sprite set at all, it falls back to the default animation and still returns false.
	 */
	public boolean setAnimation( int act, eDirection dir )
	{
		boolean result = false;
		
		if ( mSpriteAnimations != null ){
			mAnimation.reset();
			mAnimation.currentAnimation = mSpriteAnimations.getAnimation( act, dir.ordinal() );
			playAnimationSound();
			
			if ( mAnimation.currentAnimation != null ){
				result = true;			
			}
		}
		else{
			mAnimation.reset();
			mAnimation.currentAnimation = ResourceManager.instance.getDefaultAnimation();
		}
		
		return result;
	}
	
	/**
	 * Loads object data under the item table's real name when one exists. Animations and
	 * objectName are updated only when object data is found for that name.
	 */
	public void setObjectCode( String code )
	{
		objectCode = code;
		
		// 아이템 테이블에 실제 이름이 있으면 그 이름을 사용
		ItemTable.ItemData itemdata = ItemTable.instance.get( code );
		if ( itemdata != null ){
			if ( ! itemdata.realname.isEmpty() ) objectCode = itemdata.realname;
		}
		
		mObjectData = ResourceManager.instance.getSceneObjectData( objectCode );
		if ( mObjectData != null ){
			mSpriteAnimations = ResourceManager.instance.getSpriteAnimations( objectCode, mObjectData.haveAnimation, false );
			objectName = mObjectData.objectName;
		}
	}
	
	public void setObjectCode( String code, int act, eDirection dir )
	{
		setObjectCode( code );
		
		initAction( act, dir );
		// Parts use objectCode, which may already be the real name. setSceneParts resolves it
		// again and lowercases it.
		setSceneParts( objectCode );
	}
	
	public void setObjectCode( String code, String step, eDirection dir )
	{
		setObjectCode( code );
		
		// Step "F" also marks the stat as "F", so the object is drawn in steady red.
		if ( step.compareToIgnoreCase( "F" ) == 0 ){		// 패배
			changeStatSimple( "F" );
		}
		
		int act = getActionFromStepCode( step );
		initAction( act, dir );

		setSceneParts( objectCode );
	}
	
	/**
	 * Not forced, so repeating the current step and direction does not restart the animation.
	 */
	public void setObjectStep( String stepcode, eDirection dir )
	{
		int act = getActionFromStepCode( stepcode );
		setAction( act, dir, false );
	}
	
	public void setSceneParts( String code )
	{
		// Old part resources are released before the new code is loaded.
		mParts.dispose();
		
		String realname = code;
		ItemTable.ItemData itemdata = ItemTable.instance.get( code );
		if ( itemdata != null ){
			if ( ! itemdata.realname.isEmpty() ) realname = itemdata.realname;
		}		
		
		mParts.setCode( realname.toLowerCase() );
	}
	
	@Override
	public void update(float fDeltaTime)
	{
		super.update(fDeltaTime);

		long curTime = System.currentTimeMillis();

		// Follows the map scroll and moves the balloon only when the screen position actually
		// changed. mV keeps the old position for the comparison.
		if ( mMap != null ){
			mV.set( screenPos );
			screenPos = mMap.getScrollPos( mLayer, worldPos, screenPos );
			if ( mV.x != screenPos.x || mV.y != screenPos.y ){
				resetTBPosition();
			}
		}
		
		if ( mObjectData != null )
		{
			// Queues eventAction once eventDelay seconds have passed since mUpdateTime, unless it
			// is already playing or pending. For example, 2.5 s needs 2500 ms, then the timer
			// restarts.
			if ( eventAction >= 0 && eventDelay > 0.f ){
				if ( mAction != eventAction && mNextAction != eventAction ){
					long delayTime = (long) ( eventDelay * 1000.f );
					if ( curTime >= ( mUpdateTime + delayTime ) ){
						setNextAction( eventAction, mDirection );
						mUpdateTime = curTime;
					}
				}
			}
			// A finished animation returns to the default action when the data allows it. In that
			// case the pending next action waits for a later update in which this branch is not
			// taken.
			if ( mAction >= 0 && mAnimation.isStop() && mObjectData.enableResetAnimation ){
				setAction( mObjectData.defaultAction );
			}
			else if ( mNextAction >= 0 ){
				// Forced, so a pending action equal to the current one still restarts the
				// animation.
				setAction( mNextAction, mNextDirection, true );
				mNextAction = -1;
				mNextDirection = eDirection.DIR_MAX;
			}
		}
		
		if ( mParts != null )
		{
			mParts.update( fDeltaTime );
		}
		
		if ( mTouchBalloonButton != null && mTouchBalloonButton.isVisible() )
		{
			mTouchBalloonButton.act( fDeltaTime );
		}
		
		// For 200 ms after a stat change, the object flickers: in each 50 ms window the tint shows
		// for 35 ms and white for 15 ms. The tint follows HP percent: 60 or more gives yellow,
		// 35-59 black, under 35 red. For example, 30/80 HP gives 37, which is black. The frame
		// that ends the flicker leaves the colour as it is, and white returns on the next update.
		if ( mDrawStatus == 1 ){
			if ( curTime < ( mStatChangedTime + 200 ) )
			{
				if ( ( curTime % 50 ) >= 15 ) {
					int rate = 100;
					if ( hpMax > 0 ) rate = ( hpCur * 100 / hpMax );
					if ( rate >= 60 ) {
						drawColor.set( 0.8f, 0.8f, 0, 1 );
					}
					else if ( rate >= 35 ){
						drawColor.set( 0, 0, 0, 1 );
					}
					else{
						drawColor.set( 1.0f, 0, 0, 1 );
					}
				}
				else{
					drawColor.set( 1, 1, 1, 1 );
				}
			}
			else{
				mDrawStatus = 0;
			}
		}
		else if ( mDrawStatus == 2 ){
			drawColor.set( 1.0f, 0, 0, 1 );
		}
		else if ( mDrawStatus == 0 ){
			drawColor.set( 1, 1, 1, 1 );
		}
	}
	
	/**
	 * @breif 에디터 보조모드에서 셀을 채움/빈공간 변경
	 * @param sx
	 * @param sy
	 * @param cx
	 * @param cy
	 * @return
	 */
	public boolean changeCellValue( int sx, int sy, int cx, int cy )
	{
		// Toggles the footprint cell under screen pixel (sx, sy) between walkable (0) and blocking
		// (1). Columns start hcw cells left of cx and the bottom row is cy. For example, a 3x2
		// object at cx 10, cy 14 covers columns 9-11 and rows 13-14. It returns false when there
		// is no object data or the point is outside the grid.
		boolean result = true;
		if ( mObjectData != null ){
			
			int hcw = mObjectData.sizeW / 2;
			
			int left = ( cx - hcw ) * ARAConst.cellWidth;
			int top = ( cy - mObjectData.sizeH ) * ARAConst.cellHeight;
			top += ARAConst.cellHeight;
			
			if ( sx >= left && sy >= top ){
				int dx = ( sx - left ) / ARAConst.cellWidth;
				int dy = ( sy - top ) / ARAConst.cellHeight;
				if ( dx >= 0 && dx < mObjectData.sizeW && dy >= 0 && dy < mObjectData.sizeH ){
					int npos = mObjectData.sizeW * dy + dx;
					if ( mObjectData.cells != null && npos >= 0 && npos < mObjectData.cells.length ){
						if ( mObjectData.cells[npos] == 0 ) mObjectData.cells[npos] = 1;
						else mObjectData.cells[npos] = 0;
					}
					else{
						result = false;
					}
				}
				else{
					result = false;
				}
			}
			else{
				result = false;
			}
		}
		else{
			result = false;
		}

		return result;
	}
	
	/**
	 * @breif 에디터 보조모드에서 걷기 가능한 셀 Grid표시
	 * @param sb
	 * @param fDeltaTime
	 * @param cx
	 * @param cy
	 */
	public void renderGrid( SpriteBatch sb, float fDeltaTime, int cx, int cy )
	{
		SpriteInfo framesi = UILib.editorSprites.getSprite( "GREENFRAME" );
		SpriteInfo blocksi = UILib.editorSprites.getSprite( "REDBOX" );
		
		if ( framesi != null && blocksi != null && mObjectData != null ){
			
			// Draws a frame on each footprint cell and a red box on the blocking ones. It places
			// them by raw cell times cell size, without map scroll, and flips y against the screen
			// height.
			int hcw = mObjectData.sizeW / 2;
			
			for ( int i = 0; i < mObjectData.sizeH; i ++ ){
				for ( int j = 0; j < mObjectData.sizeW; j ++ ){
					mV.set( ( cx - hcw + j ) * ARAConst.cellWidth, ( cy - mObjectData.sizeH + 1 + i ) * ARAConst.cellHeight );
					// Sprites at least one cell tall are shifted down a row so that they hang from
					// the cell's top edge in the flipped coordinates.
					if ( blocksi.h >= ARAConst.cellHeight ){
						mV.add( 0, ARAConst.cellHeight );
					}
					mV.add( blocksi.px, blocksi.py );
					sb.setColor( 1, 1, 1, 1 );
					int npos = mObjectData.sizeW * i + j;
					if ( mObjectData.cells != null && npos >= 0 && npos < mObjectData.cells.length ){
						if ( mObjectData.cells[npos] == 1 ){
							sb.draw( blocksi.texture,
									mV.x, Gdx.graphics.getHeight() - mV.y,
									blocksi.w, blocksi.h, blocksi.x, blocksi.y, 
									blocksi.w, blocksi.h, false, false );
						}
					}
					sb.draw( framesi.texture,
							mV.x, Gdx.graphics.getHeight() - mV.y,
							framesi.w, framesi.h, framesi.x, framesi.y, 
							framesi.w, framesi.h, false, false );
				}
			}
		}
	}
	
	/**
	 * Checks one cell; blocked says whether the footprint cell placed there blocks. Row 13 and
	 * below counts as ground and rows above 12 as wall. Field objects accept any non-blocking
	 * cell, while blocking cells need ground rows that the map allows. Floor pieces need ground
	 * rows. Wall pieces need rows above 12, and blocking cells there also need the map's approval.
	 * Any other install type passes.
	 */
	public boolean isInstallable( int cx, int cy, boolean blocked )
	{
		boolean result = false;
		if ( mObjectData != null ){
			switch( mObjectData.installType )
			{
			case INSTALL_FIELD:		// 일반 설치, 땅위, Block 셀위.
				if ( !blocked || ( blocked && cy >= 13 && mMap.isInstallable( cx, cy ) ) ) result = true;
				break;
			case INSTALL_FLOOR:		// 장판조형물, 13번 행 이후에만 설치 가능
				if ( cy >= 13 ) result = true;
				break;
			case INSTALL_WALL:		// 벽장식, 12번 행 위쪽에만 설치 가능
				if ( cy < 12 ){
					if ( blocked ){
						if ( mMap.isInstallable( cx, cy ) ) result = true;
					}
					else{
						result = true;
					}
				}
				break;
			case INSTALL_BORDER:
				// Border objects reject cells in their own current row unless that row is 12.
				// Blocking cells are also rejected wherever the map already counts a block object.
				if ( cy == cellPos.y && cellPos.y != 12 ){
					// 설치 불가능
				}
				else{
					result = true;
				}
				if ( blocked ){
					if ( mMap.getBlockObjectCount( cx, cy ) > 0 ) result = false;
				}
				break;
			default:
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * @breif cellPos를 기준으로 설치가능여부 판단한다
	 * @return
	 */
	public boolean isInstallable()
	{
		// Every footprint cell at the current cellPos must pass the per-cell check; the first
		// failure returns false. Cells beyond the cells array are not checked. It returns false
		// without object data.
		boolean result = false;
		
		if ( mObjectData != null ){
			
			int hcw = mObjectData.sizeW / 2;
			
			for ( int i = 0; i < mObjectData.sizeH; i ++ ){
				for ( int j = 0; j < mObjectData.sizeW; j ++ ){
					mCP.x = cellPos.x - hcw + j;
					mCP.y = cellPos.y - mObjectData.sizeH + 1 + i;

					// 모든 조건을 만족하지 않으면 설치 불가능.
					int npos = mObjectData.sizeW * i + j;
					if ( mObjectData.cells != null && npos >= 0 && npos < mObjectData.cells.length )					
					{
						boolean blocked = ( mObjectData.cells[npos] == 1 );
						if ( !isInstallable( mCP.x, mCP.y, blocked ) ) return result;
					}
				}
			}
			result = true;
		}
		
		return result;
	}
	
	/**
	 * @breif 설치가능 영역 표시(디버그용)
	 * @param sb
	 * @param fDeltaTime
	 * @param cx
	 * @param cy
	 */
	public void renderHelper( SpriteBatch sb, float fDeltaTime, int cx, int cy )
	{
		SpriteInfo blocksi = UILib.editorSprites.getSprite( "REDFRAME" );
		
		if ( blocksi != null && mObjectData != null ){
			
			int hcw = mObjectData.sizeW / 2;
			
			for ( int i = 0; i < mObjectData.sizeH; i ++ ){
				for ( int j = 0; j < mObjectData.sizeW; j ++ ){
					mCP.x = cx - hcw + j;
					mCP.y = cy - mObjectData.sizeH + 1 + i;
					// Unlike renderGrid, this uses the map's screen position for the layer, so it
					// follows scrolling. It reassigns the shared mV.
					mV = mMap.getScreenPos( mLayer, mCP, mV );		// Object의 셀로 그릴 위치를 구한다.
					if ( blocksi.h >= ARAConst.cellHeight ){
						mV.add( 0, ARAConst.cellHeight );
					}
					mV.add( blocksi.px, blocksi.py );
					sb.setColor( 1, 1, 1, 1 );
					
					// 설치 불가능한 셀만 그린다.
					int npos = mObjectData.sizeW * i + j;
					if ( mObjectData.cells != null && npos >= 0 && npos < mObjectData.cells.length )
					{
						boolean blocked = ( mObjectData.cells[npos] == 1 );
						if ( !isInstallable( mCP.x, mCP.y, blocked ) ){
							sb.draw( blocksi.texture,
									mV.x, Gdx.graphics.getHeight() - mV.y,
									blocksi.w, blocksi.h, blocksi.x, blocksi.y, 
									blocksi.w, blocksi.h, false, false );
						}
					}
				}
			}
		}
	}
	
	@Override
	public void preRender(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime)
	{
		super.preRender(camera, sb, fDeltaTime);
		// Parts are drawn only once a direction has been set.
		if ( mDirection != eDirection.DIR_MAX )
		{
			if ( mParts != null )
			{
				mParts.preRender( camera, sb, fDeltaTime );
			}		
		}
	}
	
	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime)
	{
		super.render(camera, sb, fDeltaTime);
		
		if ( mParts != null )
		{
			if ( mDirection != eDirection.DIR_MAX )
			{
				mParts.render( camera, sb, fDeltaTime );
			}		
		}
	}

	@Override
	public void renderOthers(OrthographicCamera camera, SpriteBatch sb,
			float fDeltaTime)
	{
		super.renderOthers(camera, sb, fDeltaTime);
		
		// 제일 위로 가는 다이알로그
		if ( mDirection != eDirection.DIR_MAX )
		{
			if ( mTouchBalloonButton != null && mTouchBalloonButton.isVisible() )
			{
				mTouchBalloonButton.draw( sb, 1.0f );
			}
		}
	}
	
	@Override
	public void dispose()
	{
		super.dispose();
		mParts.dispose();
	}
	
	@Override
	public void reuse()
	{
		// Resets the data and state to a fresh object. mParts and mTouchBalloonButton are left as
		// they are, so a reused object keeps its cloned balloon.
		super.reuse();
		
		classCode = "";
		stepCount = 0;
		hpMax = 0;
		hpCur = 0;
		mpMax = 0;
		mpCur = 0;
		statCode = "";
		optionCode = "";
		eventKey = "";
		offsetX = 0;
		offsetY = 0;
		eventAction = -1;
		eventDelay = 0.f;
		
		drawColor.set( 1, 1, 1, 1 );
		maskColor.set( Color.GRAY );
		
		mObjectData = null;
		mAction = -1;
		mDirection = eDirection.DIR_MAX;
		mNextAction = -1;
		mNextDirection = eDirection.DIR_MAX;
		
		mItems.clear();
		
		mTouchSound = "";
		for( int i = 0; i < mTBVertices.length; i ++ ) mTBVertices[i] = 0;
		mItemButton = null;
		mItemSlots = null;
		
		mUpdateTime = System.currentTimeMillis();
		mStatChangedTime = 0l;
		mDrawStatus = 0;
	}
	
	public void resetTBPosition()
	{
		// Runs only while the balloon is visible. It places the balloon relative to the sprite in
		// top-down pixels, then converts to stage y by subtracting from the screen height.
		if ( mTouchBalloonButton != null && mTouchBalloonButton.isVisible() )
		{
			SpriteInfo si = mParts.getSpriteInfo();
			if ( si != null && mObjectData != null )
			{
				float dx = screenPos.x + screenPosOffset.x + si.px - si.ox + 18;
				float dy = si.h + screenPos.y + screenPosOffset.y - si.oy + 36;
				
				// bubbleHAlign 8 centres the balloon on the anchor point, 1 centres it over the
				// sprite width, and 16 puts its centre near the sprite's right edge. Other values
				// keep the balloon's left edge at the anchor.
				if ( mObjectData.bubbleHAlign == 8 )
				{
					// 좌우 가운데
					dx -= mTouchBalloonButton.getWidth() / 2.f;
				}
				else if ( mObjectData.bubbleHAlign == 1 )
				{
					// 이미지에 가운데
					dx += ( si.w - mTouchBalloonButton.getWidth() ) / 2.f;
				}
				else if ( mObjectData.bubbleHAlign == 16 )
				{
					// 이미지 오른쪽
					dx += ( si.w - mTouchBalloonButton.getWidth() / 2.f );
				}
				
				// bubbleVAlign 2 drops the balloon below the sprite top by the sprite height plus
				// 18. Value 1 centres it vertically on the sprite.
				if ( mObjectData.bubbleVAlign == 2 )
				{
					dy -= ( si.h + 18 );
				}
				else if ( mObjectData.bubbleVAlign == 1 )
				{
					dy -= ( si.h - mTouchBalloonButton.getHeight() ) / 2.f;
				}
				
				// Keeps the balloon on screen at the top. For example, a 40 px tall balloon is
				// clamped to at least 90.
				if ( dy < mTouchBalloonButton.getHeight() + 50 ) dy = 50 + mTouchBalloonButton.getHeight();
				
				int int_dx = (int) dx;
				int int_dy = (int) ( Gdx.graphics.getHeight() - dy );
				mTouchBalloonButton.setPosition( int_dx, int_dy );
				// Refreshes the hit-test outline whenever the balloon moves.
				calcRenderedVertices( mTouchBalloonButton, mTBVertices );
			}
		}
	}
	
	@Override
	public void showTouchBalloon( boolean show, String spritekey, String showSound, String touchSound )
	{
		// Does nothing until createUI has cloned a balloon. An empty sprite key keeps the current
		// image; the name is still set to the key.
		if ( mTouchBalloonButton != null ){
			if ( show ){
				playSound( showSound );
				
				mTouchBalloonButton.setName( spritekey );
				mTouchSound = touchSound;
				AniImage image = (AniImage)mTouchBalloonButton.findActor( "AniImage" );
				if ( image != null ){
					if ( spritekey.length() > 0 ){
						image.setAniCount( 1 );
						image.setSpriteKey( 0, spritekey );
					}
				}
				AniImage effect = (AniImage)mTouchBalloonButton.findActor( "Effect" );
				if ( effect != null ){
					effect.setVisible( false );
				}
				// Clears old actions so that a previous bobbing loop does not stack.
				mTouchBalloonButton.clearActions();
				mTouchBalloonButton.setVisible( true );
				resetTBPosition();
				// "TBIHITCH" balloons bob up and back 10 px over 0.3 s, then rest 0.2 s, repeating
				// forever.
				if ( spritekey.compareTo( "TBIHITCH" ) == 0 )
					mTouchBalloonButton.addAction( Actions.forever( Actions.sequence( Actions.moveBy( 0, 10, 0.15f ), Actions.moveBy( 0, -10, 0.15f ), Actions.delay( 0.2f ) ) ) );
			}
			else{
				mTouchBalloonButton.setVisible( false );
				// Hiding the balloon also clears the tap sound.
				mTouchSound = "";
			}
		}
	}

	public float getAvatarHeight()
	{
		SpriteInfo spriteinfo = mParts.getSpriteInfo();
		// Falls back to 240 when no sprite info is loaded.
		return spriteinfo != null ? spriteinfo.h : 240.f;
	}

	/**
	 * Adds one to blockObjectCount on the field layer for each blocking footprint cell at cellPos.
	 * unregistCell must run with the same cellPos and footprint before either changes, or the
	 * counts drift.
	 */
	public void registCell()
	{
		if ( mObjectData != null ){
			ARAMapLayer layer = mMap.getLayer( eLayerKind.LAYER_FIELD );
			int hcw = mObjectData.sizeW / 2;
			
			for ( int i = 0; i < mObjectData.sizeH; i ++ ){
				for ( int j = 0; j < mObjectData.sizeW; j ++ ){
					int npos = mObjectData.sizeW * i + j;
					if ( npos >= 0 && npos < mObjectData.cells.length ){
						ARAMapLayerCell cell = layer.getLayerCell( cellPos.x - hcw + j, cellPos.y - mObjectData.sizeH + 1 + i );
						if ( cell != null ){
							if ( mObjectData.cells[npos] == 1 ){
								cell.blockObjectCount ++;
							}
						}
					}
				}
			}
		}		
	}
	
	public void unregistCell()
	{
		if ( mObjectData != null ){
			ARAMapLayer layer = mMap.getLayer( eLayerKind.LAYER_FIELD );
			int hcw = mObjectData.sizeW / 2;
			
			for ( int i = 0; i < mObjectData.sizeH; i ++ ){
				for ( int j = 0; j < mObjectData.sizeW; j ++ ){
					int npos = mObjectData.sizeW * i + j;
					if ( npos >= 0 && npos < mObjectData.cells.length ){
						ARAMapLayerCell cell = layer.getLayerCell( cellPos.x - hcw + j, cellPos.y - mObjectData.sizeH + 1 + i );
						if ( cell != null ){
							if ( mObjectData.cells[npos] == 1 ){
								cell.blockObjectCount --;
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	public boolean touchDown( Stage stage, int screenX, int screenY, int pointer, int button)
	{
		// Recomputes the outline before testing, so a touch lands on the balloon's current
		// position.
		Camera camera = SogonSogonApp.instance.getCamera();
		
		// 유닛버튼 overlap체크
		if ( mTouchBalloonButton != null && mTouchBalloonButton.isVisible() )
		{
			calcRenderedVertices( mTouchBalloonButton, mTBVertices );
			if ( RenderObject.processTouch( stage, camera, InputEvent.Type.touchDown, screenX, screenY, pointer, button, mTouchBalloonButton, mTBVertices ) )
			{
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public boolean touchUp( Stage stage, int screenX, int screenY, int pointer, int button)
	{
		Camera camera = SogonSogonApp.instance.getCamera();
		
		// Runs before the balloon hit test, so isMacro already reflects this release when the tap
		// is handled.
		macroData( screenX, screenY ) ;
		// 유닛버튼 overlap체크
		if ( mTouchBalloonButton != null && mTouchBalloonButton.isVisible() )
		{
			// Uses the outline last computed by touchDown or resetTBPosition.
			if ( processTouch( stage, camera, InputEvent.Type.touchUp, screenX, screenY, pointer, button, mTouchBalloonButton, mTBVertices ) )
			{
				return true;
			}
		}
		
		return false;
	}
	
	boolean isMacro = false;
	public int nMacroCount = 0;
	ArrayList<int_pair> listPos = new ArrayList<int_pair>();
	
	class int_pair {
		public int x, y;
		public int_pair(int ax, int ay) {
			x = ax; y = ay; 
		}
	}
	
	// 최근 터치 위치와 같은 위치가 반복되면 매크로로 간주
	void macroData( int ax, int ay ) {
		int_pair pos = new int_pair( ax, ay );
		
		for( int_pair ip : listPos ) {
			if (ip.x == ax && ip.y == ay) {
				isMacro = true;
				nMacroCount ++;
				return;
			}
		}
		
		if (listPos.size() >= 20) {
			listPos.remove(0);
		}

		listPos.add( pos);
		isMacro = false;
	}
	
	@Override
	public RenderObject pick( Ray ray )
	{
		RenderObject ro = null;
		// Picking works only while the game stage has input. Any part hit returns this object
		// rather than the part.
		if ( InputManager.instance.isProcessor( SogonSogonApp.instance.getStage() ) ){
			ro = mParts.pick( ray );
			if ( ro != null ){
				ro = this;
			}
		}
		
		return ro;
	}
	
	public void onTouch()
	{
		if ( InputManager.instance.isProcessor( SogonSogonApp.instance.getStage() ) )
		{
			// Plays the effect once and the tap sound. Without an event key it sends the object ID
			// with 1, skipped for macro-flagged taps; otherwise it sends the event key.
			AniImage effect = (AniImage)mTouchBalloonButton.findActor( "Effect" );
			effect.play( 1 );
			playSound( mTouchSound );
			
			if ( eventKey.length() == 0 ){
				if ( ! isMacro ) 
					NetUtil.instance.sendBBC( objectID, 1 );
			}
			else{
				NetUtil.instance.sendMOC( eventKey );
			}
		}
	}
	
	public void onTouchLong( Actor actor )
	{
		if ( InputManager.instance.isProcessor( SogonSogonApp.instance.getStage() ) )
		{
			AniImage effect = (AniImage)mTouchBalloonButton.findActor( "Effect" );
			effect.play( 1 );
			playSound( mTouchSound );
			
			// Long presses send 10 instead of 1, and have no macro check.
			if ( eventKey.length() == 0 ){
				NetUtil.instance.sendBBC( objectID, 10 );
			}
			else{
				NetUtil.instance.sendMOC( eventKey );
			}
		}
	}

	public int getSpriteWidth()
	{
		if ( mParts != null ){
			SpriteInfo info = mParts.getSpriteInfo();
			if ( info != null ){
				return info.w;
			}
		}
		return 0;
	}
	
	public int getSpriteHeight()
	{
		if ( mParts != null ){
			SpriteInfo info = mParts.getSpriteInfo();
			if ( info != null ){
				return info.h;
			}
		}
		return 0;
	}
	
	// 현재 방향말고 가능한 다음 방향을 구함
	public eDirection getEnableNextDirection()
	{
		// Walks directions with getNextDirection, starting after the current one. It returns the
		// first direction whose animation exists and differs from the current one, and stops on
		// reaching DIR_MAX or the current direction again. It returns DIR_MAX when there is no
		// such direction or no current animation.
		eDirection nextDir = eDirection.DIR_MAX;
		if ( mSpriteAnimations != null ){
			SpriteAnimationSet aniset = mSpriteAnimations.getAnimationSet( mAction );
			if ( aniset != null ){
				SpriteAnimation curani = aniset.get( mDirection.ordinal() );
				if ( curani != null ){
					nextDir = eDirection.getNextDirection( mDirection );
					while ( nextDir != eDirection.DIR_MAX && nextDir != mDirection ){
						SpriteAnimation ani = aniset.get( nextDir.ordinal() );
						if ( ani != null && ( curani.isDiff( ani ) ) ){
							return nextDir;
						}
						nextDir = eDirection.getNextDirection( nextDir );
					}
				}
			}
		}
		return eDirection.DIR_MAX;
	}

	public Color getDrawColor()
	{
		// Lit objects take the layer's colour, so the flicker and red tints apply only when
		// applyLight is off.
		return ( mObjectData != null && mObjectData.applyLight && mLayer != null ) ? mLayer.drawColor : drawColor;
	}

	@Override
	public boolean needOverDraw()
	{
		return ( mObjectData != null && mObjectData.overDraw );
	}
	
	public CoreItem getItem( int npos )
	{
		// Returns null for an index outside the parsed items.
		return ( npos >= 0 && npos < mItems.size ) ? mItems.get( npos ) : null;
	}
	
	public void changeStat2( String statcode, int hpmax, int hpcur, int mpmax, int mpcur )
	{
		// Any call starts the flicker. Entering "F" turns it into steady red, and leaving "F"
		// returns to normal drawing at once.
		mStatChangedTime = System.currentTimeMillis();
		mDrawStatus = 1;
		
		boolean prev = ( statCode.compareToIgnoreCase("F") == 0 );
		statCode = statcode;
		boolean next = ( statCode.compareToIgnoreCase("F") == 0 );
		if ( next )	mDrawStatus = 2;
		else if ( prev && !next ) mDrawStatus = 0;

		hpMax = hpmax;
		hpCur = hpcur;
		mpMax = mpmax;
		mpCur = mpcur;		
	}
	
	public void changeStat( String statcode, int hpmax, int hpcur, int mpmax, int mpcur )
	{
		// HP and MP are set after the status, and update reads them for the flicker colour.
		changeStatSimple( statcode );
		hpMax = hpmax;
		hpCur = hpcur;
		mpMax = mpmax;
		mpCur = mpcur;
	}
	
	public void changeStatSimple( String statcode )
	{
		mStatChangedTime = System.currentTimeMillis();
		
		// Compares case-insensitively against "F": entering it gives status 2, leaving it gives 0,
		// and any other change gives the 200 ms flicker.
		boolean prev = ( statCode.compareToIgnoreCase("F") == 0 );
		statCode = statcode;
		boolean next = ( statCode.compareToIgnoreCase("F") == 0 );
		if ( next ) mDrawStatus = 2;
		else if ( prev && !next ) mDrawStatus = 0;
		else mDrawStatus = 1;
		
		System.out.println( String.format( "chageStatSimple : %s %c->%c drawStatus:%d", statcode, prev ? 'T' : 'f', next ? 'T' : 'f', mDrawStatus ) );
	}
	
	public Button getItemButton( int npos )
	{
		Button button = null;
		// Up to three slots, each cloned once from the reward template on first request. Indexes
		// outside 0-2 return null.
		if ( mItemSlots == null ) mItemSlots = new Button[3];
		if ( npos >= 0 && npos < 3 ){
			if ( mItemSlots[npos] == null ){
				mItemSlots[npos] = (Button) UILib.instance.cloneActor( null, mItemButton );
			}
			button = mItemSlots[npos];
		}
		return button;
	}

	public void setTitle( int familyCode, String familyName )
	{
		
	}
	
	public void shakeBubble()
	{
		// Shakes the balloon only while it is visible.
		if ( mTouchBalloonButton != null && mTouchBalloonButton.isVisible() ){
			BiscuitImage.showActorShaking( mTouchBalloonButton );
		}
	}
}
