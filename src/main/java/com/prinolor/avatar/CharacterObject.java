/*
 * Draws and drives one avatar on the map as a stack of PartsObject layers, together with a queued
 * action state machine and floating UI widgets above its head. Equipping an item builds its layers
 * through createParts and adds them to mParts. sortParts then rebuilds one z-ordered copy of
 * mParts per direction, and preRender and render draw from that copy. Callers queue ActionSt
 * entries. Each update drains the queue into the pending action, promotes it to the current
 * action, steps movement for objects that are not exactly PlayerObject, applies the jump arc and
 * places the head widgets. createUI must run before the say, board, balloon and sticker methods,
 * and setRewardUI before showRewardEffect, since those only act on the cloned widgets.
 */
package com.prinolor.avatar;

import com.prinolor.SogonSogonApp;
import com.prinolor.UserPref;
import com.prinolor.android.BiscuitResource;
import com.prinolor.android.Sogon;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.common.ARAConst;
import com.prinolor.common.RenderObject;
import com.prinolor.common.eAction;
import com.prinolor.common.eDirection;
import com.prinolor.net.NetUtil;
import com.prinolor.queue.SoundManager;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.scenes.main.GameScreen2;
import com.prinolor.scenes.main.MenuForm;
import com.prinolor.scenes.main.TargetForm;
import com.prinolor.tables.BadgeTable;
import com.prinolor.tables.ItemTable;
import com.prinolor.tables.ItemTableEx;
import com.prinolor.ui.AniImage;
import com.prinolor.ui.Icon;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.prinolor.util.InputManager;
import com.prinolor.util.RandomUtil;
import com.prinolor.util.ResourceManager;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class CharacterObject extends SpriteObject {
	/**
	 * Picks the name-plate animation run by animateName; only COLORIZE changes anything.
	 */
	enum eEffectCharName {
		EFF_CHAR_NONE,
		EFF_CHAR_COLORIZE,
	}

	/**
	 * animateName uses lastColor as a phase marker, WHITE meaning fading out and BLACK fading in,
	 * and lastAlpha as the alpha it applies.
	 */
	private class CharNameEffect {
		public long lastTime = 0; // 설정한 시간
		public Color lastColor = Color.WHITE; // 현재의 색
		public int originalColor = 0; // 기존의 색
		public float lastAlpha = 1.0f; // 현재의 투명도
	}

	/** 이동 계산용 버퍼 */
	protected static Vector2 V1 = new Vector2();

	/**
	 * 애니메이션 코드
	 */
	protected String mAniCode = "USER";
	/**
	 * 사진찍는 모드
	 */
	protected boolean mPhotoMode = false;
	/**
	 * 현재동작
	 */
	protected eAction mAction = eAction.ACT_MAX;
	/**
	 * 현재방향
	 */
	protected eDirection mDirection = eDirection.DIR_MAX;
	/**
	 * 다음동작
	 */
	protected eAction mNextAction = eAction.ACT_MAX;
	/**
	 * 다음방향
	 */
	protected eDirection mNextDirection = eDirection.DIR_MAX;
	/**
	 * 복귀방향
	 */
	protected eDirection mRestoreDirection = eDirection.DIR_MAX;
	/**
	 * 남은이동거리
	 */
	protected Vector2 mMoveLength = new Vector2();
	/**
	 * 이동속도에 의한 현재프레임이동변화량
	 */
	protected Vector2 mMoveDelta = new Vector2();
	/**
	 * 이동속도
	 */
	protected float mMoveSpeed = ARAConst.speedHuman;
	/**
	 * 점프시작시간
	 */
	private long mJumpStartTime = -1;
	/**
	 * 점프속도
	 */
	protected float mJumpSpeed = 200;
	/**
	 * Parts
	 */
	protected Array<PartsObject> mParts = new Array<PartsObject>();
	/**
	 * 방향별 Parts 소팅
	 */
	protected Array<Array<PartsObject>> mSortedParts = new Array<Array<PartsObject>>();
	/** 장착된 아바타 아이템 */
	protected Array<EquipItem> mBodyItems = new Array<EquipItem>();
	/** 장착된 아이템 */
	protected Array<EquipItem> mEquipItems = new Array<EquipItem>();

	/**
	 * Cloned name plate laid out by setNameLabel. update and render use it only when neither board
	 * button is visible, because a board takes its place above the head.
	 */
	protected Button mNameButton = null;
	/**
	 * 말풍선
	 */
	protected Button mTextSayButton = null;
	/**
	 * 레벨업 효과
	 */
	protected Image mLevelUpEffect = null;

	/** UI 관련 **/
	protected Button mTouchBalloonButton = null;
	/**
	 * Away board shown by showAwayBoard; touch handling and drawing check it before the shop
	 * board, so it wins when both are visible.
	 */
	protected Button mAwayBoardButton = null;
	/**
	 * Shop board shown by showShopBoard; it is positioned and drawn only while the away board is
	 * hidden.
	 */
	protected Button mShopBoardButton = null;
	/**
	 * Sticker widget; update hides it once 6000 ms have passed since mTimeSticker.
	 */
	protected Button mStickerButton = null;
	/**
	 * Played when the touch balloon is tapped; showTouchBalloon sets it and clears it when it
	 * hides the balloon.
	 */
	protected String mTouchSound = "";
	/**
	 * Millisecond time at which Say last showed the bubble. update hides the bubble 6000 ms later
	 * and resets this to 0, and getCompareTime returns it.
	 */
	protected long mTimeSay = 0;
	/**
	 * Millisecond time at which showSticker last ran; it stays 0 until then, so a visible sticker
	 * is hidden on the first update.
	 */
	protected long mTimeSticker = 0;
	/**
	 * Set to AS_AWAY or AS_SHOP when a board is shown, and back to AS_NONE when either board is
	 * hidden.
	 */
	public eAwayStatus awayStatus = eAwayStatus.AS_NONE;
	/**
	 * For the local player, onTouch reads PlayerObject.instance's copy of this text as the
	 * dialog's starting value.
	 */
	public String awayBoardText = "";
	public String shopBoardText = "";
	/**
	 * 문파마크 ID
	 */
	public int emblemID = 0;

	/**
	 * 액션 배열 (액션, 방향, 타겟위치)
	 */
	protected Array<ActionSt> mActionArray = new Array<ActionSt>();

	/**
	 * Scratch vertices refreshed from the touch balloon before each processTouch call, so the hit
	 * test follows the balloon's latest position.
	 */
	protected float[] mTBVertices = new float[12];// 말풍선
	/**
	 * Same scratch role as mTBVertices, for the away board.
	 */
	protected float[] mABVertices = new float[12];// 자리비움
	/**
	 * Same scratch role as mTBVertices, for the shop board.
	 */
	protected float[] mSBVertices = new float[12];// 개인상점

	/**
	 * RGB888 value that setNameLabel converts into the family label's font colour; setTitle
	 * overwrites it.
	 */
	public int familyColor = Color.rgb888(Color.CYAN);

	/**
	 * Key that setNameLabel looks up in ItemTableEx to find the family mark drawable.
	 */
	private String familyCode = "";
	/**
	 * A non-empty value makes setNameLabel show the family panel above the name.
	 */
	public String familyName = "";
	// 호칭
	private String mTitle = "";
	/**
	 * Values above 0 are looked up in BadgeTable by setNameLabel. A null or empty badge name hides
	 * the badge panel.
	 */
	private int badgeCode = 0;

	/**
	 * Changed only by setCharNameEffect; animateName switches on it.
	 */
	private eEffectCharName effectChar = eEffectCharName.EFF_CHAR_NONE;
	/**
	 * Stays null until setNameLabel captures it; animateName skips it while null.
	 */
	private Label labelHeadName = null;
	/**
	 * Emblem icon captured by setNameLabel; animateName fades its alpha together with the name.
	 */
	private Image imageMb = null;

	/**
	 * Colorize animation state, kept across update calls.
	 */
	CharNameEffect effectName = new CharNameEffect();
	/**
	 * Time of the last animateName call; update throttles the name animation to at most once per
	 * 100 ms.
	 */
	private long lastTime = 0;

	// =======================Reward Effect
	private Button mRewardUI = null;
	/**
	 * Detached from mRewardUI by setRewardUI. showRewardEffect re-adds it to the table only when
	 * there is an item to show.
	 */
	private Button mRewardItemButton = null;
	/**
	 * Experience row; showRewardEffect re-adds it only for positive experience.
	 */
	private Button mRewardExpButton = null;
	/**
	 * Money row; showRewardEffect re-adds it only for a positive amount.
	 */
	private Button mRewardMoneyButton = null;

	/**
	 * First item slot inside the item panel, found before that panel is detached from the clone.
	 */
	Button buttonRewardSlot1 = null;
	/**
	 * Second item slot; showRewardEffect uses it only for the doubled reward effect.
	 */
	Button buttonRewardSlot2 = null;

	/**
	 * showRewardEffect maps nEffect 2 to RWD_EFFECT_X2 and any other value to NONE.
	 */
	public enum eRewardEffect {
		RWD_EFFECT_X2, NONE,
	}
	
	public enum eAwayStatus {
		AS_NONE, AS_AWAY, AS_SHOP,
	}
	
	/**
	 * EMP_2 and EMP_3 select the pop-in animations in showSticker; NONE plays none.
	 */
	public enum eStickerAction {
		EMP_2, EMP_3,
		NONE,
	}
	
	/**
	 * Only 1 selects colorize. Any other value leaves the current effect as it was and does not
	 * reset it to NONE.
	 */
	public void setCharNameEffect(int neffect) {
		switch (neffect) {
			case 1: this.effectChar = eEffectCharName.EFF_CHAR_COLORIZE; break;
			default:
				break;
		}
	}
	public String getAniCode() {
		return mAniCode;
	}
	
	/**
	 * Appends at the tail while update consumes from index 0, so actions run first in, first out.
	 * Entries come from ActionSt.pool and go back to it through popAction or clearAction.
	 */
	public void pushAction(eAction act, eDirection dir, float mx, float my) {
		ActionSt actionst = ActionSt.pool.obtain();
		actionst.set(act, dir, mx, my);
		mActionArray.add(actionst);
	}
	
	/**
	 * Peeks at the head without removing it; returns null when the queue is empty.
	 */
	public ActionSt viewAction() {
		return mActionArray.size>0 ? mActionArray.get(0) : null;
	}
	
	/**
	 * Returns the head to the pool, so a reference taken from viewAction must not be used after
	 * this call.
	 */
	public void popAction() {
		ActionSt actionst = viewAction();
		if( actionst != null ) {
			mActionArray.removeIndex(0);
			ActionSt.pool.free(actionst);
		}
	}
	
	/**
	 * Frees every queued entry to the pool before clearing. It also zeroes mMoveLength, so a move
	 * already taken from the queue stops as well.
	 */
	public void clearAction() {
		ActionSt.pool.freeAll(mActionArray);
		mActionArray.clear();
		mMoveLength.set(0, 0);
	}
	
	/**
	 * 기존방향유지
	 * @param action
	 * @return
	 */
	public boolean setAction(eAction action) {
		return setAction( action, mDirection, false );
	}
	
	/**
	 * 기존동작유지
	 * @param dir
	 * @return
	 */
	public boolean setAction(eDirection dir) {
		return setAction( mAction, dir, false );
	}
	
	/**
	 * Applies the action without setAction's change check and without starting a jump timer. For
	 * the USER animation code, a hit plays attack01 or attack02: a random value of 5 or more out
	 * of nextInt(10) picks attack02.
	 */
	public void initAction( eAction action, eDirection dir ) {
		mAction = action;
		mDirection = dir;

		if (mAniCode.compareToIgnoreCase("USER") == 0 && mAction == eAction.ACT_HIT) {
			String soundid = "attack01";
			if (RandomUtil.nextInt(10) >= 5) {
				soundid = "attack02";
			}
			SoundManager.instance.playSound("sounds/" + soundid + ".wav", UserPref.instance.soundVolume);
		}

		setAnimation( mAction, mDirection );
	}

	/**
	 * Saves the current facing in mRestoreDirection and faces down. When the animation stops,
	 * update returns to STAND facing the saved direction and clears the saved value.
	 */
	public void initDownAction(eAction action) {
		mRestoreDirection = mDirection;
		mAction = action;
		mDirection = eDirection.DIR_DOWN;

		setAnimation( mAction, mDirection );
	}

	/**
	 * Returns false without restarting anything when action and direction are unchanged, unless
	 * forceUpdate is set. Entering a jump stamps mJumpStartTime and sets the launch speed to 200
	 * plus nextInt(400).
	 */
	public boolean setAction(eAction action, eDirection dir, boolean forceUpdate) {
		if (forceUpdate || mAction != action || mDirection != dir) {
			initAction(action, dir);
			if (mAction == eAction.ACT_JUMP) {
				mJumpStartTime = System.currentTimeMillis();
				mJumpSpeed = 200 + RandomUtil.nextInt(400);
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Clears the pending request; update applies a pending action only while neither field is MAX.
	 */
	public void setNextAction() {
		setNextAction(eAction.ACT_MAX, eDirection.DIR_MAX);
	}

	/**
	 * Keeps the current facing for the pending action.
	 */
	public void setNextAction(eAction action) {
		setNextAction(action, mDirection);
	}

	/**
	 * Keeps the current action for the pending direction.
	 */
	public void setNextAction(eDirection dir) {
		setNextAction(mAction, dir);
	}

	public void setNextAction(eAction action, eDirection dir) {
		mNextAction = action;
		mNextDirection = dir;
	}

	public eAction getAction() {
		return mAction;
	}

	public eDirection getDirection() {
		return mDirection;
	}
	
	/**
	 * Uses the reverse of the current facing, as ARAConst.getReverseDirection gives it.
	 */
	public eDirection getScrollDirection() {
		return ARAConst.getReverseDirection(this.mDirection);
	}

	/**
	 * Plays one sound picked at random from the current animation's list; empty names and
	 * animations without sounds play nothing.
	 */
	private void playAnimationSound() {
		if( mAnimation.currentAnimation != null ) {
			if( mAnimation.currentAnimation.getSoundCount()>0 ) {
				String fname = mAnimation.currentAnimation.getSound( RandomUtil.nextInt(mAnimation.currentAnimation.getSoundCount()) );
				if( fname.length()>0 ) {
					playSound(fname);
				}
			}
		}
	}
	
	/**
	 * 애니메이션 설정
	 */
	public boolean setAnimation(eAction act, eDirection dir, String fname) {
		// Resets the shared animation and then each part, so every layer starts its frames
		// together. Returns false when ResourceManager has no animation for this code, action and
		// direction.
		mAnimation.reset();
		mAnimation.currentAnimation = ResourceManager.instance.getAnimation(mAniCode, act, dir);

		for( PartsObject po : mParts ) {
			po.resetAnimation();
		}
		
		playAnimationSound();
		
		return mAnimation.currentAnimation != null;
	}

	/**
	 * 애니메이션 설정
	 */
	public boolean setAnimation(eAction act, eDirection dir) {
		// Same steps as the three-argument overload: reset, look up the animation, reset each
		// part, play a sound.
		mAnimation.reset();
		mAnimation.currentAnimation = ResourceManager.instance.getAnimation(mAniCode, act, dir);

		for( PartsObject po : mParts ) {
			po.resetAnimation();
		}
		
		playAnimationSound();
		
		return mAnimation.currentAnimation != null;
	}

	/**
	 * Parts 수
	 * @return
	 */
	public int getPartsCount() {
		return mParts.size;
	}

	/**
	 * Parts Object 조회
	 * @param index
	 * @return
	 */
	public PartsObject getPartsObject(int index) {
		// An index out of range gives null rather than throwing.
		return (index >= 0 && index < mParts.size) ? mParts.get(index) : null;
	}

	/**
	 * Parts 인덱스 조회
	 * @param partsname
	 * @return
	 */
	public int getPartsIndex(String partsname) {
		// Matches by prefix and returns the first hit in mParts order. For example, with codes "a"
		// and "ab", the name "abc" matches whichever of the two comes first.
		for (int i = 0; i < mParts.size; i++) {
			PartsObject po = mParts.get(i);
			if (partsname.startsWith(po.getCode())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Gives one more than the highest ID present: IDs 3, 7 and 5 give 8. With no parts it gives 0.
	 */
	public int getNewID() {
		int nid = 0;
		for (PartsObject p : mParts) {
			if (p.getID() >= nid) {
				nid = p.getID() + 1;
			}
		}
		return nid;
	}

	/**
	 * Parts 추가
	 */
	public PartsObject addParts(int id, ePartsType type, String name, String code, boolean useShader, int zdown, int zup, int zright, int zleft) {
		// Unlike createParts, this appends the part to mParts. It does not re-sort, so sortParts
		// must run before the part shows up in preRender or render.
		PartsObject po = new PartsObject();
		po.setData( mAnimation, id, type, name, code, useShader, zdown, zup, zright, zleft );
		po.characterObject = this;

		mParts.add(po);

		return po;
	}

	/**
	 * Parts 생성
	 */
	public PartsObject createParts(int id, ePartsType type, String name, String code, boolean useShader, int zdown, int zup, int zright, int zleft) {
		// Binds the part to this character's animation without adding it to mParts; the caller
		// decides when to add it and sort.
		PartsObject po = new PartsObject();
		po.setData( mAnimation, id, type, name, code, useShader, zdown, zup, zright, zleft );
		po.characterObject = this;

		return po;
	}

	public PartsObject createParts(String code) {
		// Codes shorter than four characters give null.
		if (code.length() < 4) {
			return null;
		}

		// Z-orders start from the item table's per-direction orders; an unknown code leaves all of
		// them 0, so the slot defaults below apply.
		ItemTable.ItemData itemdata = ItemTable.instance.get(code);
		int[] zorders = new int[4];	// 조정값
		if( itemdata != null ) {
			for( int i=0; i<eDirection.DIR_MAX.ordinal(); i++ ) {
				zorders[i] = itemdata.orders[i];
			}
		}

		// The first letter, in upper case, picks the slot, and each case replaces zero orders with
		// that slot's default. For example, a hat with orders {0, 1350, 0, 0} becomes {1300, 1350,
		// 1300, 1300}. Letters without a case return null.
		switch (code.toUpperCase().charAt(0)) {
		case 'A': /*hat*/
			for( int i=0; i<zorders.length; i++ ) {
				if( zorders[i] == 0 )
					zorders[i] = 1300;
			}
			return createParts(3, ePartsType.PT_PARTS, "achead", "a", true, zorders[0], zorders[1], zorders[2], zorders[3]);
		case 'B': /*body*/
			for( int i=0; i<zorders.length; i++ ) {
				if( zorders[i] == 0 )
					zorders[i] = 200;
			}
			return createParts(13, ePartsType.PT_PARTS, "body", "b", false, zorders[0], zorders[1], zorders[2], zorders[3]);
		case 'C': /*top[a]*/
			for( int i=0; i<zorders.length; i++ ) {
				if( zorders[i] == 0 )
					zorders[i] = 800;
			}
			return createParts(8, ePartsType.PT_PARTS, "upwear", "c", true, zorders[0], zorders[1], zorders[2], zorders[3]);
		case 'D': /*suit*/
			for( int i=0; i<zorders.length; i++ ) {
				if( zorders[i] == 0 )
					zorders[i] = 900;
			}
			return createParts(2, ePartsType.PT_PARTS, "overwear", "d", true, zorders[0], zorders[1], zorders[2], zorders[3]);
		case 'E': /*emoticon*/
			for( int i=0; i<zorders.length; i++ ) {
				if( zorders[i] == 0 )
					zorders[i] = 1400;
			}
			return createParts(1, ePartsType.PT_LINK, "emoticon", "e", true, zorders[0], zorders[1], zorders[2], zorders[3]);
		case 'F': /*face*/
			for( int i=0; i<zorders.length; i++ ) {
				if( zorders[i] == 0 )
					zorders[i] = 1000;
			}
			return createParts(14, ePartsType.PT_PARTS, "face", "f", true, zorders[0], zorders[1], zorders[2], zorders[3]);
		case 'H': /*hair1*/
			for( int i=0; i<zorders.length; i++ ) {
				if( zorders[i] == 0 )
					zorders[i] = 1100;
			}
			return createParts(12, ePartsType.PT_PARTS, "hairfront", "h", true, zorders[0], zorders[1], zorders[2], zorders[3]);
		case 'J': /*wings*/
		{
			for( int i=0; i<zorders.length; i++ ) {
				if( zorders[i] == 0 )
					zorders[i] = 1500;
			}
			// The part is a PT_LINK unless the item's class is ITEMCLASS_NOFLY, which makes it a
			// PT_PARTS layer.
			ePartsType etype = ePartsType.PT_LINK;
			if( itemdata != null && itemdata.classkind == ItemTable.eItemClass.ITEMCLASS_NOFLY )
				etype = ePartsType.PT_PARTS;
			return createParts(1, etype, "fly", "j", true, zorders[0], zorders[1], zorders[2], zorders[3]);
		}
		case 'N': /*bottom[a]*/
			for( int i=0; i<zorders.length; i++ ) {
				if( zorders[i] == 0 )
					zorders[i] = 1200;
			}
			return createParts(4, ePartsType.PT_PARTS, "acbody", "n", true, zorders[0], zorders[1], zorders[2], zorders[3]);
		case 'P': /*top2[b]*/
			for( int i=0; i<zorders.length; i++ ) {
				if( zorders[i] == 0 )
					zorders[i] = 400;
			}
			return createParts(10, ePartsType.PT_PARTS, "upinnerwear", "p", true, zorders[0], zorders[1], zorders[2], zorders[3]);
		case 'S': /*shoes*/
			for( int i=0; i<zorders.length; i++ ) {
				if( zorders[i] == 0 )
					zorders[i] = 600;
			}
			return createParts(5, ePartsType.PT_PARTS, "shoes", "s", true, zorders[0], zorders[1], zorders[2], zorders[3]);
		case 'U': /*bottom2[b]*/
			for( int i=0; i<zorders.length; i++ ) {
				if( zorders[i] == 0 )
					zorders[i] = 300;
			}
			return createParts(9, ePartsType.PT_PARTS, "underinnerwear", "u", true, zorders[0], zorders[1], zorders[2], zorders[3]);
		case 'V': /*socks*/
			for( int i=0; i<zorders.length; i++ ) {
				if( zorders[i] == 0 )
					zorders[i] = 500;
			}
			return createParts(6, ePartsType.PT_PARTS, "socks", "v", true, zorders[0], zorders[1], zorders[2], zorders[3]);
		case 'W': /*bottom[b]*/
			for( int i=0; i<zorders.length; i++ ) {
				if( zorders[i] == 0 )
					zorders[i] = 700;
			}
			return createParts(7, ePartsType.PT_PARTS, "underwear", "w", true, zorders[0], zorders[1], zorders[2], zorders[3]);
		case 'Y': /*hair2*/
			for( int i=0; i<zorders.length; i++ ) {
				if( zorders[i] == 0 )
					zorders[i] = 100;
			}
			return createParts(11, ePartsType.PT_PARTS, "hairback", "y", true, zorders[0], zorders[1], zorders[2], zorders[3]);
		default:
			break;
		}

		return null;
	}

	/**
	 * Parts Sort
	 */
	public void sortParts() {
		// Rebuilds one sorted copy of mParts per direction, skipping DIR_MAX. mDirection is
		// switched to each direction before that copy is sorted, so the comparator can order it
		// for that direction. The real direction is restored afterwards. render and preRender
		// index the result by mDirection.ordinal().
		eDirection saveDirection = mDirection;

		mSortedParts.clear();
		for (eDirection e : eDirection.values()) {
			if (e == eDirection.DIR_MAX) {
				continue;
			}

			Array<PartsObject> v = new Array<PartsObject>(mParts);
			mDirection = e;
			v.sort(PartsSortComparator.sortCompare);
			mSortedParts.add(v);
		}

		mDirection = saveDirection;
	}

	/** 갱신 */
	public void updateParts(int index, int id, ePartsType type, String name, String code, boolean useShader, byte zdown, byte zup, byte zright, byte zleft) {
		// An index out of range is ignored. A valid one re-applies the data and re-sorts, since
		// the z-orders may have changed.
		if( index>=0 && index<mParts.size ) {
			PartsObject po = mParts.get(index);
			po.setData( mAnimation, id, type, name, code, useShader, zdown, zup, zright, zleft );
			sortParts();
		}
	}

	/** 삭제 */
	public void removeParts(int index) {
		// Removes the part from every sorted list and from mParts, then rebuilds the sorted lists
		// from what remains.
		if( index>=0 && index<mParts.size ) {
			PartsObject po = mParts.get(index);
			for( int i=0; i<mSortedParts.size; i++ ) {
				mSortedParts.get(i).removeValue( po, true);
			}
			mParts.removeIndex(index);
			sortParts();
		}
	}

	/** 아바타 아이템 슬롯별 아이템 코드 */
	public EquipItem[] getBodyItems() {
		// Returns a new array, so changes to it do not reach mBodyItems.
		return mBodyItems.toArray(EquipItem.class);
	}

	/** 아이템 슬롯별 아이템 코드 */
	public EquipItem[] getEquipItems() {
		return mEquipItems.toArray(EquipItem.class);
	}

	/** 장착된 아바타 아이템 조회 */
	public EquipItem getBodyItem(char code) {
		// Only four-character codes are checked, and the first character is compared
		// case-sensitively.
		for (EquipItem equipitem : mBodyItems) {
			if (equipitem.code.length() == 4) {
				if (equipitem.code.charAt(0) == code) {
					return equipitem;
				}
			}
		}
		return null;
	}
	
	/**
	 * Applies each item in array order through setBodyItem, so a later item of the same type
	 * replaces an earlier one.
	 */
	public void setBodyItems(EquipItem[] items, boolean apply) {
		for( EquipItem item : items ) {
			setBodyItem(item.slot, item.code, item.color, apply);
		}
	}

	/**
	 * 아이템 장착/해제
	 */
	public EquipItem setBodyItem(int slot, String code, int color, boolean apply) {
		// 아이템 검사
		ItemTable.ItemData itemdata = ItemTable.instance.get(code);
		// Unknown codes return null and change nothing. Otherwise the first worn item whose
		// Sogon.getType matches the new code's type is taken off: its parts leave mParts and it is
		// disposed before the new item is added.
		if( itemdata != null ) {
			// 동일한 아이템, 다른색의 아이템이 있는경우 지워버린다.
			Sogon.eItemTypeOld eAlready = Sogon.getType(code);
			for( int i=0; i<mBodyItems.size; i++ ) {
				EquipItem i_equipitem = mBodyItems.get(i);
				if( Sogon.getType(i_equipitem.code) == eAlready ) {
					// 장착된 아바타 아이템을 착탈시킨다.
					if (i_equipitem.po != null) {
						mParts.removeValue(i_equipitem.po, false);
					}
					if (i_equipitem.subpo != null) {
						mParts.removeValue(i_equipitem.subpo, false);
					}
					
					mBodyItems.removeIndex(i);
					i_equipitem.dispose();
					break;
				}
			}
			
			// 장착
			EquipItem new_equipitem = new EquipItem();
			new_equipitem.reset();
			mBodyItems.add(new_equipitem);
			
			// With apply false the item is only recorded, without parts, so nothing is drawn for
			// it.
			if( !apply )
	        {
				new_equipitem.set( slot, code, color, "0", 0, "0", 0, 0, 0, null, null );
	        }
			else
	        {
				PartsObject po = createParts(code);
				PartsObject subpo = null;
				// An item with an attach code gets a second layer built from that code.
				if( !itemdata.attach.isEmpty() ) {
					subpo = createParts( itemdata.attach );
				}
				
				new_equipitem.set( slot, code, color, "0", 0, "0", 0, 0, 0, po, subpo );
				// Parts are added only when createParts recognised the code's first letter.
				// sortParts runs after both additions so render sees the new layers.
				if( new_equipitem.po != null ) {
					BiscuitImage.setST( po, itemdata, code, color );
					mParts.add(po);
				}
				if( new_equipitem.subpo != null ) {
					BiscuitImage.setSTsub( subpo, itemdata.attach, color );
					mParts.add(subpo);
				}
	            
				sortParts();
	        }
			
			return new_equipitem;
		}
		
		return null;
	}

	/**
	 * 아이템 장착 / 해제
	 */
	public EquipItem setEquipItem(int slot, String code, int color, String opt1, int nopt1, String opt2, int nopt2, int topt, int times, boolean apply) {
		// 현재 장착된 아이템 조회
		EquipItem cur_equipitem = null;
		// A negative slot never matches, so no earlier item is taken off.
		if (slot >= 0) {
			for( int i=0; i<mEquipItems.size; i++ ) {
				EquipItem i_equipitem = mEquipItems.get(i);
				if( i_equipitem.slot == slot ) {
					cur_equipitem = i_equipitem;
					break;
				}
			}
		}

		// 아이템 검사
		ItemTable.ItemData itemdata = ItemTable.instance.get(code);
		// Unknown codes return null before the current item is touched.
		if( itemdata == null )
		{
			return null;
		}

		// 이전 아이템 해제
		if( cur_equipitem != null )
		{
			mParts.removeValue( cur_equipitem.po , false );
			if( cur_equipitem.subpo != null )
			{
				mParts.removeValue( cur_equipitem.subpo, false );
			}
			mEquipItems.removeValue(cur_equipitem, false);
			cur_equipitem.dispose();
		}

		// 새로운 아이템 장착
		EquipItem new_equipitem = new EquipItem();
		new_equipitem.reset();
		mEquipItems.add(new_equipitem);

		if( !apply )
		{
			new_equipitem.set( slot, code, color, opt1, nopt1, opt2, nopt2, topt, times, null, null );
		}
		else
		{
			// The layer is built from itemdata.id, so the table's ID rather than the raw code
			// decides the slot letter.
			PartsObject po = createParts(itemdata.id);
			PartsObject subpo = null;
			if( !itemdata.attach.isEmpty() ) {
				subpo = createParts( itemdata.attach );
			}

			new_equipitem.set( slot, code, color, opt1, nopt1, opt2, nopt2, topt, times, po, subpo );
			if( po != null )
			{
				mParts.add(po);
				BiscuitImage.setST( po, itemdata, new_equipitem.code, color );
			}
			if( subpo != null )
			{
				mParts.add(subpo);
				// The attach code is lowercased for setSTsub here.
				BiscuitImage.setSTsub( subpo, itemdata.attach.toLowerCase(), color );
			}

			sortParts();
		}

		return new_equipitem;
	}

	/**
	 * 아이템 해제
	 * @param slot
	 * @return
	 */
	public boolean clearEquipItem(int slot) {
		// Takes off only the first item found in the slot and re-sorts. Returns false when the
		// slot is empty.
		for( int i=0; i<mEquipItems.size; i++ ) {
			EquipItem equipitem = mEquipItems.get(i);
			if( equipitem.slot == slot ) {
				mParts.removeValue(equipitem.po, false);
				if( equipitem.subpo != null )
					mParts.removeValue(equipitem.subpo, false);
				mEquipItems.removeIndex(i);
				equipitem.dispose();
				sortParts();
				return true;
			}
		}

		return false;
	}

	@Override
	public RenderObject pick(Ray ray) {
		// Hit-tests only while the app stage is the input processor. A hit on any part returns the
		// whole character.
		if( InputManager.instance.isProcessor(SogonSogonApp.instance.getStage()) ) {
			for( PartsObject po : mParts ) {
				if( po.pick(ray) != null )
					return this;
			}

			return null;
		}
		return null;
	}

	@Override
	public boolean touchDown (Stage stage, int screenX, int screenY, int pointer, int button) {
		// Checks the touch balloon, then the away board, then the shop board. Each visible
		// button's vertices are recomputed first because the character may have moved. The first
		// button that handles the touch ends the search.
		Camera camera = SogonSogonApp.instance.getCamera();

		if( mTouchBalloonButton != null && mTouchBalloonButton.isVisible() ) {
			calcRenderedVertices( mTouchBalloonButton, mTBVertices );
			if( processTouch(stage, camera, InputEvent.Type.touchDown, screenX, screenY, pointer, button, mTouchBalloonButton, mTBVertices) )
				return true;
		}
		if( mAwayBoardButton != null && mAwayBoardButton.isVisible() ) {
			calcRenderedVertices( mAwayBoardButton, mABVertices );
			if( processTouch(stage, camera, InputEvent.Type.touchDown, screenX, screenY, pointer, button, mAwayBoardButton, mABVertices) )
				return true;
		}
		if( mShopBoardButton != null && mShopBoardButton.isVisible() ) {
			calcRenderedVertices( mShopBoardButton, mSBVertices );
			if( processTouch(stage, camera, InputEvent.Type.touchDown, screenX, screenY, pointer, button, mShopBoardButton, mSBVertices) )
				return true;
		}

		return false;
	}

	@Override
	public boolean touchUp (Stage stage, int screenX, int screenY, int pointer, int button) {
		// Same order and vertex refresh as touchDown, so press and release are tested against the
		// same buttons.
		Camera camera = SogonSogonApp.instance.getCamera();

		if( mTouchBalloonButton != null && mTouchBalloonButton.isVisible() ) {
			calcRenderedVertices( mTouchBalloonButton, mTBVertices );
			if( processTouch(stage, camera, InputEvent.Type.touchUp, screenX, screenY, pointer, button, mTouchBalloonButton, mTBVertices) )
				return true;
		}
		if( mAwayBoardButton != null && mAwayBoardButton.isVisible() ) {
			calcRenderedVertices( mAwayBoardButton, mABVertices );
			if( processTouch(stage, camera, InputEvent.Type.touchUp, screenX, screenY, pointer, button, mAwayBoardButton, mABVertices) )
				return true;
		}
		if( mShopBoardButton != null && mShopBoardButton.isVisible() ) {
			calcRenderedVertices( mShopBoardButton, mSBVertices );
			if( processTouch(stage, camera, InputEvent.Type.touchUp, screenX, screenY, pointer, button, mShopBoardButton, mSBVertices) )
				return true;
		}
		return false;
	}

    /**
     * Shared click target of the buttons cloned in createUI, acting only while the app stage is
     * the input processor. A balloon tap plays its effect and touch sound, then calls sendBBC with
     * objectID and 1. On the local player, a board tap opens an input dialog (id 0 for away, 1 for
     * shop); on others it opens the target form or sends sendMyShopOpen.
     */
    public void onTouch(Actor actor) {
        if (InputManager.instance.isProcessor(SogonSogonApp.instance.getStage())) {
            if (actor == mTouchBalloonButton) {
                AniImage effect = (AniImage) mTouchBalloonButton.findActor("Effect");
                effect.play(1);
                playSound(mTouchSound);

                NetUtil.instance.sendBBC(objectID, 1);
            } else if (actor == mAwayBoardButton) {
                if (this instanceof PlayerObject) {
                    SogonSogonApp.instance.showInputDialog(MenuForm.instance, 0, "텍스트 입력",
                            PlayerObject.instance.awayBoardText, "메세지를 입력해 주세요", 10);
                } else {
                    TargetForm.instance.prepare(objectName, false);
                }
            } else if (actor == mShopBoardButton) {
                if (this instanceof PlayerObject) {
                    SogonSogonApp.instance.showInputDialog(MenuForm.instance, 1, "텍스트 입력",
                            PlayerObject.instance.shopBoardText, "메세지를 입력해 주세요", 10);
                } else {
                    NetUtil.instance.sendMyShopOpen(objectID);
                }
            }
        }
    }

    /**
     * Steps alpha in bands: 0.02 per call above 0.9, 0.05 above 0.7 and 0.2 below that. Below 0.1
     * it turns to fading in, and above 0.99 back to fading out. The 0.2 steps can carry alpha a
     * little past the range, for example to about -0.1, before it turns. The name is tinted black
     * and the emblem white, both at this alpha.
     */
    private void animateName() {
		switch (effectChar) {
			case EFF_CHAR_NONE: break;
			case EFF_CHAR_COLORIZE: {
				if (effectName.lastColor == Color.WHITE) {
					if (effectName.lastAlpha > 0.9f) {
						effectName.lastAlpha -= 0.02f;
					} else if (effectName.lastAlpha > 0.7f) {
						effectName.lastAlpha -= 0.05f;
					} else {
						effectName.lastAlpha -= 0.2f;
					}

					if (effectName.lastAlpha < 0.1f) {
						effectName.lastColor = Color.BLACK;
					}
				} else {
					if (effectName.lastAlpha > 0.9f) {
						effectName.lastAlpha += 0.02f;
					} else if (effectName.lastAlpha > 0.7f) {
						effectName.lastAlpha += 0.05f;
					} else {
						effectName.lastAlpha += 0.2f;
					}

					if (effectName.lastAlpha > 0.99f) {
						effectName.lastColor = Color.WHITE;
					}
				}

				if (labelHeadName != null) {
					labelHeadName.setColor(0.0f, 0.0f, 0.0f, effectName.lastAlpha);
				}

				if (imageMb != null) {
					imageMb.setColor(1.0f, 1.0f, 1.0f, effectName.lastAlpha);
				}
				break;
			}
		}
    }

	@Override
	public void update( float fDeltaTime ) {
		// This timestamp also drives the speech bubble and sticker timers below.
		long curLastTime = System.currentTimeMillis();

		if (curLastTime - lastTime > 100) {
			lastTime = curLastTime;
			animateName();
		}

		// Advances the fade and rise actions queued by showRewardEffect.
		if( mRewardUI != null ) {
			mRewardUI.act( fDeltaTime );
		}

		// 액션 큐 처리
		while( true ) {
			// Drains queued actions while the current state can take them. A MAX entry removes the
			// object from GameScreen and ends this update without popping. A move is taken only
			// while standing, or while already moving the same way, and it sets mMoveLength to the
			// distance to its target. Other actions are taken only from STAND or SIT with no move
			// pending; otherwise the head waits for a later frame.
			ActionSt actionst = viewAction();
			if( actionst == null )
				break;
			else if( actionst.act == eAction.ACT_MAX ) {
				GameScreen.instance.removeObject(objectID, this);
				return;
			} else if( actionst.act == eAction.ACT_MOVE ) {
				if( mAction == eAction.ACT_STAND || (mAction == eAction.ACT_MOVE && mDirection == actionst.dir) ) {
					setNextAction(actionst.act, actionst.dir);
					mMoveLength.set( actionst.mx-worldPos.x, actionst.my-worldPos.y );
					popAction();
				} else
					break;
			} else {
				if( mAction == eAction.ACT_STAND || mAction == eAction.ACT_SIT ) {
					if( mNextAction != eAction.ACT_MOVE ) {
						setNextAction(actionst.act, actionst.dir);
						mMoveLength.set(0, 0);
						popAction();
						// continue lets several non-move actions be popped in one frame, and each
						// overwrites the pending pair, so only the last one reaches the next step.
						continue;
					}
				}

				break;
			}
		}

		// 다음 액션 처리
		if( mNextAction != eAction.ACT_MAX && mNextDirection != eDirection.DIR_MAX ) {
			switch (mAction) {
			case ACT_MOVE:
				if (mNextAction == eAction.ACT_STAND) {
					setAction(mNextAction, mNextDirection, false);
				}
				break;
			case ACT_SIT:
				if (mNextAction == eAction.ACT_SIT) {
					setAction(mNextAction, mNextDirection, false);
				} else if (mNextAction == eAction.ACT_STANDUP) {
					setAction(mNextAction, mNextDirection, false);
				}
				break;
			default:
				switch (mNextAction) {
				case ACT_EMOTION01:case ACT_EMOTION02:case ACT_EMOTION03:case ACT_EMOTION04:
				case ACT_EMOTION05:case ACT_EMOTION06:case ACT_EMOTION07:case ACT_EMOTION08:
				case ACT_EMOTION09:case ACT_EMOTION10:case ACT_EMOTION11:case ACT_EMOTION12:
				case ACT_EMOTION13:case ACT_EMOTION14:case ACT_EMOTION15:case ACT_EMOTION16:
					initDownAction(mNextAction);
					break;
				default:
					setAction(mNextAction, mNextDirection, false);
					break;
				}
				break;
			}

			mNextAction = eAction.ACT_MAX;
			mNextDirection = eDirection.DIR_MAX;
		}

		// 애니메이션이 끝나면 다음 동작 설정
		if (mAnimation.isStop()) {
			switch (mAction) {
			case ACT_SITDOWN:
				setNextAction( eAction.ACT_SIT );
				break;
			case ACT_JUMP:
				if( mJumpStartTime <= 0 && !mPhotoMode )
					setNextAction( eAction.ACT_STAND );
				break;
			default:
				if( !mPhotoMode ) {
					if( mRestoreDirection == eDirection.DIR_MAX )
						setNextAction( eAction.ACT_STAND );
					else {
						setNextAction( eAction.ACT_STAND, mRestoreDirection );
						mRestoreDirection = eDirection.DIR_MAX;
					}
				}
				break;
			}
		}

		// 이동처리
		if( mMap != null ) {
			// The test compares exact classes, so only objects whose class is exactly PlayerObject
			// skip this block; their movement and screenPos are not updated here.
			if( getClass() == PlayerObject.class ) {
				;
			} else {
				if( mMoveLength.len() > 0 )
					setNextAction( eAction.ACT_MOVE );
				else if( mAction == eAction.ACT_MOVE ) {
					setNextAction( eAction.ACT_STAND );
				}

				if( mAction == eAction.ACT_MOVE && mDirection != eDirection.DIR_MAX ) {
					// Each axis moves by speed times delta, limited to what remains. For example,
					// speed 100 and delta 0.05 give 5, and a remaining (12, -3) yields a step of
					// (5, -3) and leaves (7, 0). Both axes move at full speed, so diagonal steps
					// are longer than straight ones.
					float fValue = mMoveSpeed*fDeltaTime;

					mMoveDelta.set(0, 0);
					if( mMoveLength.x>0 ) {
						if( fValue <= mMoveLength.x )
							mMoveDelta.x = fValue;
						else
							mMoveDelta.x = mMoveLength.x;
					} else if( mMoveLength.x<0 ) {
						if( fValue <= -mMoveLength.x )
							mMoveDelta.x = -fValue;
						else
							mMoveDelta.x = mMoveLength.x;
					}
					if( mMoveLength.y>0 ) {
						if( fValue <= mMoveLength.y )
							mMoveDelta.y = fValue;
						else
							mMoveDelta.y = mMoveLength.y;
					} else if( mMoveLength.y<0 ) {
						if( fValue <= -mMoveLength.y )
							mMoveDelta.y = -fValue;
						else
							mMoveDelta.y = mMoveLength.y;
					}

					V1.set(worldPos);
					V1.add(mMoveDelta);
					// The remaining distance shrinks before the movability test, so a blocked step
					// still counts against it; a block also switches the action to STAND.
					mMoveLength.sub(mMoveDelta);
					if( mMap.isMovable(V1, mDirection) ) {
						worldPos.set(V1);
						cellPos = mMap.getCellPosByWorld(mLayer, worldPos, cellPos);
					} else {
						setAction( eAction.ACT_STAND );
					}
				}

				// screenPos is recomputed every frame from worldPos for these objects, even while
				// standing.
				screenPos = mMap.getScrollPos(mLayer, worldPos, screenPos);
			}
		}

		// Height follows h = v*t - 400*t*t. With v = 400 the arc peaks at 100 when t = 0.5 s and
		// falls below 0 just after 1 s. At that point the offset is set to 0 and mJumpStartTime
		// resets to -1, which lets the stopped JUMP animation go back to STAND.
		if( mJumpStartTime >= 0 ) {
			float fTime = (System.currentTimeMillis()-mJumpStartTime)/1000.0f;
			float fJumpHeight = mJumpSpeed*fTime - 800*fTime*fTime/2;

			if( fJumpHeight < 0 ) {
				fJumpHeight = 0;
				mJumpStartTime = -1;
			}
			
			screenPosOffset.set(0, fJumpHeight);	
		}

		// Runs after the move and jump so the base class works with this frame's position and
		// offset.
		super.update(fDeltaTime);

		// 파츠
		for (PartsObject po : mParts) {
			po.update(fDeltaTime);
		}

		// Effect UI update
		if( mStickerButton != null && mStickerButton.isVisible() ) {
			// The sticker sits 43 px left of the screen x, or 20 px in SD UI mode. Its offset is
			// measured downward in screen y and subtracted from canvasSize.y before positioning
			// the actor.
			mStickerButton.act(fDeltaTime);
			if (mStickerButton.isVisible()) {
				float deltax = 43;
				if( SogonSogonApp.instance.uiMode == SogonSogonApp.eUIMODE.SD )
					deltax = 20;
				float dx = getScreenX() - deltax;
				float dy = getScreenY() + 18 - 185;
				mStickerButton.setPosition(dx, canvasSize.y - dy);

				if (curLastTime >= mTimeSticker + 6000) {
					mStickerButton.setVisible(false);
				}
			}
		}
		if( mTextSayButton != null && mNameButton != null ) {
			// The bubble is centred on the avatar and raised by the name plate height plus the
			// avatar height; this block needs mNameButton as well. It hides 6000 ms after Say and
			// resets mTimeSay so getCompareTime reports 0.
			mTextSayButton.act(fDeltaTime);
			if (mTextSayButton.isVisible()) {
				float dx = getScreenX() - (int)(mTextSayButton.getWidth()/2)  + 18;
				float dy = getScreenY() - mNameButton.getHeight() - getAvatarHeight();
				mTextSayButton.setPosition(dx, canvasSize.y - dy);

				if( curLastTime >= mTimeSay+6000 ) {
					mTextSayButton.setVisible(false);
					mTimeSay = 0;
				}
			}
		}

		// Only one of the away board, shop board and name plate is positioned in a frame, matching
		// the one render draws; the name plate's actions also run only in that case.
		if( mAwayBoardButton != null && mAwayBoardButton.isVisible() ) {
			float dx = getScreenX() - 160/2;
			float dy = getScreenY() + 18 - 100;
			mAwayBoardButton.setPosition(dx, canvasSize.y - dy);
		} else if( mShopBoardButton != null && mShopBoardButton.isVisible() ) {
			float dx = getScreenX() - 160/2;
			float dy = getScreenY() + 18 - 100;
			mShopBoardButton.setPosition(dx, canvasSize.y - dy);
		} else if( mNameButton != null && mNameButton.isVisible() ) {
			mNameButton.act(fDeltaTime);
			float dx = getScreenX() - (int)(mNameButton.getWidth()/2) + 18;
			float dy = getScreenY() - (getAvatarHeight()) + 10;
			mNameButton.setPosition(dx, canvasSize.y - dy );
		}

		// The level-up image runs its actions even while hidden, so a sequence started by
		// showLevelUp finishes on its own.
		if( mLevelUpEffect != null ) {
			mLevelUpEffect.act(fDeltaTime);
		}

		if( mTouchBalloonButton != null && mTouchBalloonButton.isVisible() ) {
			mTouchBalloonButton.act(fDeltaTime);

			// The name plate height is dropped when objectName is empty, so the balloon sits right
			// above the avatar.
			float nNamePanelHeight = mNameButton.getHeight();
			if( this.objectName.isEmpty() )
				nNamePanelHeight = 0;
			float dx = getScreenX() - ((int)(mTouchBalloonButton.getWidth()/2))  + 18;
			float dy = getScreenY() - nNamePanelHeight - getAvatarHeight();
			mTouchBalloonButton.setPosition(dx, canvasSize.y - dy);
		}
	}

	@Override
	public void preRender(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
		// Parts pre-render in the sorted order for the current facing. The size check skips them
		// until sortParts has built that direction's list.
		super.preRender(camera, sb, fDeltaTime);

		if (mDirection != eDirection.DIR_MAX) {
			if (mDirection.ordinal() < mSortedParts.size) {
				for (PartsObject po : mSortedParts.get(mDirection.ordinal())) {
					po.preRender(camera, sb, fDeltaTime);
				}
			}
		}
	}
	
	// 파츠
	@Override
	public void render( OrthographicCamera camera, SpriteBatch sb, float fDeltaTime ) {
		// Draws the parts in z-order, then one of the away board, shop board or name plate, then
		// level-up, reward, balloon, sticker and bubble on top. The reward panel's x is reset
		// every frame to follow the avatar, while its y comes from its actions.
		super.render(camera, sb, fDeltaTime);

		if( mDirection != eDirection.DIR_MAX )
		{
			if (mDirection.ordinal() < mSortedParts.size) {
				for (PartsObject po : mSortedParts.get(mDirection.ordinal())) {
					po.render(camera, sb, fDeltaTime);
				}
			}

			if( mAwayBoardButton != null && mAwayBoardButton.isVisible() ) {
				mAwayBoardButton.draw(sb,1);
			} else if( mShopBoardButton != null && mShopBoardButton.isVisible() ) {
				mShopBoardButton.draw(sb,1);
			} else if( mNameButton != null && mNameButton.isVisible() ) {
				mNameButton.draw(sb,1);
			}

			if( mLevelUpEffect != null && mLevelUpEffect.isVisible() ) {
				mLevelUpEffect.draw(sb,1);
			}

			if (mRewardUI != null && mRewardUI.isVisible()) {
				float dx = getScreenX() - ((int) (mRewardUI.getWidth() / 2)) + 18;
				mRewardUI.setX(dx);
				mRewardUI.draw(sb,1);
			}

			if( mDirection != eDirection.DIR_MAX ) {
				if( mTouchBalloonButton != null && mTouchBalloonButton.isVisible() ) {
					mTouchBalloonButton.draw(sb,1);
				}
				if( mStickerButton != null && mStickerButton.isVisible() ) {
					mStickerButton.draw(sb,1);
				}
				if( mTextSayButton != null && mTextSayButton.isVisible() ) {
					mTextSayButton.draw(sb,1);
				}
			}
		}
	}
	
	@Override
	public void renderOthers( OrthographicCamera camera, SpriteBatch sb, float fDeltaTime ) {
		// Draws only the balloon, speech bubble and sticker, with the bubble before the sticker.
		super.renderOthers(camera, sb, fDeltaTime);
		
		if( mDirection != eDirection.DIR_MAX )
		{
			if( mTouchBalloonButton != null && mTouchBalloonButton.isVisible() ) {
				mTouchBalloonButton.draw(sb,1);
			}
			if( mTextSayButton != null && mTextSayButton.isVisible() ) {
				mTextSayButton.draw(sb,1);
			}
			if( mStickerButton != null && mStickerButton.isVisible() ) {
				mStickerButton.draw(sb,1);
			}
		}
	}

	/**
	 * Sets only the pending action and direction; the distance comes from moveToTarget or from a
	 * queued move.
	 */
	public void moveTo(eDirection e) {
		mNextAction = eAction.ACT_MOVE;
		mNextDirection = e;
	}

	/**
	 * Stores the offset from the current position, not the target. For example, at (100, 50) a
	 * target of (130, 20) stores (30, -30).
	 */
	public void moveToTarget(float wx, float wy) {
		mMoveLength.x = wx - worldPos.x;
		mMoveLength.y = wy - worldPos.y;
	}

	@Override
	public void dispose() {
		// Removes the reward clone from its parent, drops all layers and disposes every worn item.
		// clearAction then returns queued entries to the pool and zeroes the remaining move.
		super.dispose();

		if( mRewardUI != null ) {
			mRewardUI.remove();
			mRewardUI = null;
		}

		mParts.clear();
		mSortedParts.clear();

		for (EquipItem ei : mBodyItems) {
			ei.dispose();
		}
		for (EquipItem ei : mEquipItems) {
			ei.dispose();
		}

		mBodyItems.clear();
		mEquipItems.clear();

		clearAction();
	}

	@Override
	public void reuse() {
		// Resets movement, action, item and status fields to their starting values. The cloned
		// name, bubble, sticker, balloon and board widgets are kept, so a later createUI reuses
		// them instead of cloning again.
		mAniCode = "USER";
		mAction = eAction.ACT_MAX;
		mDirection = eDirection.DIR_MAX;

		mNextAction = eAction.ACT_MAX;
		mNextDirection = eDirection.DIR_MAX;
		mRestoreDirection = eDirection.DIR_MAX;

		mMoveLength.set(0, 0);
		mMoveDelta.set(0, 0);
		
		mMoveSpeed = ARAConst.speedHuman;

		mJumpStartTime = -1;
		mJumpSpeed = 200;

		mParts.clear();
		mSortedParts.clear();
		mBodyItems.clear();
		mEquipItems.clear();

		mTimeSay = 0;
		mTimeSticker = 0;

		awayStatus = eAwayStatus.AS_NONE;
		awayBoardText = "";
		shopBoardText = "";

		mActionArray.clear();

		mRewardUI = null;
		mRewardItemButton = null;
		mRewardExpButton = null;
		mRewardMoneyButton = null;
	}

	public void setRewardUI(Button ui) {
		// Clones the template, finds the two slot buttons inside the item panel, then detaches the
		// item, experience and money panels. showRewardEffect can then re-add only the rows it
		// needs.
		mRewardUI = (Button) UILib.instance.cloneActor(null,ui);

		mRewardItemButton = (Button) mRewardUI.findActor("pnlItem");
		mRewardItemButton.remove();

		buttonRewardSlot1 = (Button) UILib.instance.getActor(mRewardItemButton, "btnSlot");
		buttonRewardSlot2 = (Button) UILib.instance.getActor(mRewardItemButton, "btnSlot2");

		mRewardExpButton = (Button) mRewardUI.findActor("pnlExp");
		mRewardExpButton.remove();
		mRewardMoneyButton = (Button) mRewardUI.findActor("pnlMoney");
		mRewardMoneyButton.remove();
	}

	/**
	 * Parts Name List 조회
	 * @return
	 */
	public String[] getPartsNames() {
		// The result follows mParts order, so its indices line up with getPartsObject and
		// getPartsIndex.
		String[] list = new String[mParts.size];
		for (int i = 0; i < mParts.size; i++) {
			list[i] = mParts.get(i).getName();
		}

		return list;
	}

	public void createUI(Button nameButton, Button bubbleButton, Image levelupImage, Button touchBalloonButton, Button awayBoardButton, Button shopBoardButton, Button stickerButton) {
		// Each widget is cloned only while its field is null, so later calls keep the existing
		// clones and only reset visibility. Every widget starts hidden except the sticker, which
		// then hides on the first update because mTimeSticker is 0. The balloon and both boards
		// send clicks to onTouch.
		if (mNameButton == null && nameButton != null) {
			mNameButton = (Button) UILib.instance.cloneActor(null, nameButton);
		}

		if (mNameButton != null) {
			mNameButton.setVisible(false);
		}

		if (mTextSayButton == null && bubbleButton != null) {
			mTextSayButton = (Button) UILib.instance.cloneActor(null, bubbleButton);
		}

		if (mTextSayButton != null) {
			mTextSayButton.setVisible(false);
		}

		if (mStickerButton == null && stickerButton != null) {
			mStickerButton = (Button) UILib.instance.cloneActor(null, stickerButton);
		}

		if (mStickerButton != null) {
			mStickerButton.setVisible(true);
		}

		if (mLevelUpEffect == null && levelupImage != null) {
			mLevelUpEffect = (Image) UILib.instance.cloneActor(null, levelupImage);
		}
		if (mLevelUpEffect != null) {
			mLevelUpEffect.setVisible(false);
		}

		if( mTouchBalloonButton == null && touchBalloonButton != null ) {
			mTouchBalloonButton = (Button) UILib.instance.cloneActor(null, touchBalloonButton);
			mTouchBalloonButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					onTouch( actor );
				}});
		}
		if( mTouchBalloonButton != null ) {
			mTouchBalloonButton.setVisible(false);
		}

		if( mAwayBoardButton == null && awayBoardButton != null ) {
			mAwayBoardButton = (Button) UILib.instance.cloneActor(null, awayBoardButton);
			mAwayBoardButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					onTouch( actor );
				}});
		}
		if( mAwayBoardButton != null ) {
			mAwayBoardButton.setVisible(false);
		}

		if( mShopBoardButton == null && shopBoardButton != null ) {
			mShopBoardButton = (Button) UILib.instance.cloneActor(null, shopBoardButton);
			mShopBoardButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					onTouch( actor );
				}});
		}
		if( mShopBoardButton != null ) {
			mShopBoardButton.setVisible(false);
		}
	}

	public void setNameLabel() {
		// Measures the name and widens the plate by the emblem's width plus a 5 px gap when
		// emblemID is non-zero. The family and badge panels are centred against that width. With a
		// badge, the badge sits at y 28 and the family panel at y 50; without one, the family
		// panel sits at y 30.
		if( mNameButton != null ) {
			// 이름
			labelHeadName = (Label)mNameButton.findActor("lblHeadName");
			Label labelFamily = (Label)mNameButton.findActor("lblFamilyName");
			Button panelFam = (Button)mNameButton.findActor("pnlFamily");
			imageMb = (Image) mNameButton.findActor("IconMb");
			Image imageF = (Image) mNameButton.findActor("IconFamily");

			Button panelBadge = (Button)mNameButton.findActor("pnlBadge");
			Label labelBadge = (Label)panelBadge.findActor("lblBadge");
			int widthBadge = 0;
			
			// Writes the objectColor RGB888 value into the label style's font colour before the
			// text is set.
			Color.rgb888ToColor(labelHeadName.getStyle().fontColor, objectColor);
			labelHeadName.setText(objectName);
			labelHeadName.layout();
			GlyphLayout layoutName = labelHeadName.getGlyphLayout();
			layoutName.setText(labelHeadName.getStyle().font, objectName);
			labelHeadName.setSize(layoutName.width, layoutName.height);
			int widthName = (int)layoutName.width;
			
			// 문파마크
			if( emblemID == 0 ) {
				imageMb.setVisible(false);
				labelHeadName.setX(0);
			} else {
				imageMb.setDrawable( GameScreen2.getEmblemDrawable(emblemID) );
				imageMb.setVisible(true);
				labelHeadName.setX(imageMb.getWidth()+5);
				widthName += (int)(imageMb.getWidth()+5);
			}
			
			mNameButton.setWidth( widthName );
			
			boolean bShowBadge = false;
			String badgeName = "";
			if( badgeCode > 0 ) {
				badgeName = BadgeTable.instance.getBadgeName(badgeCode);
				if( badgeName != null && !badgeName.isEmpty())
					bShowBadge = true;
			}
			
			if( bShowBadge && labelBadge != null ) {
				labelBadge.getStyle().fontColor = Color.WHITE;
				labelBadge.setFontScale( 0.68f ); 
				labelBadge.setText( badgeName );
				labelBadge.layout();
				GlyphLayout layoutBadge = labelBadge.getGlyphLayout();
				labelBadge.setSize(layoutBadge.width, layoutBadge.height);
				widthBadge = (int)labelBadge.getWidth();
			}
			
			// 상단 가문.
			if( !familyName.isEmpty() ) {
				Color.rgb888ToColor(labelFamily.getStyle().fontColor, this.familyColor);
				labelFamily.setFontScale( 0.75f );
				labelFamily.setText(this.familyName);
				labelFamily.layout();
				GlyphLayout layoutFamily = labelFamily.getGlyphLayout();
				labelFamily.setSize(layoutFamily.width, layoutFamily.height);
				labelFamily.setX(0);
				int widthFam = (int)labelFamily.getWidth();
				
				// 가문 마크
				ItemTableEx.ItemDataEx itemdataex = ItemTableEx.instance.get(familyCode);
				// An ItemTableEx miss hides the family mark. A hit whose drawable is null leaves
				// the icon as it was and keeps the label at x 0.
				if( itemdataex != null ) {
					Drawable drawable = UILib.instance.getDrawable(itemdataex.imageRef);
					if( drawable != null ) {
						imageF.setDrawable(drawable);
						imageF.setVisible(true);
						labelFamily.setX(imageF.getWidth()+5);
						widthFam = (int) ( imageF.getWidth()+5 + labelFamily.getWidth() );
					}
				} else {
					imageF.setVisible(false);
				}
				
				// Centres the family panel on the name: a name 100 wide with a family row 60 wide
				// gives an x offset of 20.
				int delta = (widthName-widthFam)/2;
				panelFam.setX(delta);
				panelFam.setVisible(true);
			} else {
				panelFam.setVisible(false);				
			}

			if( bShowBadge && labelBadge != null ) {
				int deltaBadge = (widthName-widthBadge)/2;
				panelBadge.setX(deltaBadge);
				panelBadge.setVisible(true);

				panelBadge.setY(28);
				panelFam.setY(50);
			} else {
				panelBadge.setVisible(false);
				panelFam.setY(30);
			}
			
			mNameButton.setVisible(true);
			mNameButton.toBack();
		}
	}

	public void hideSay() {
		if( mTextSayButton != null ) {
			mTextSayButton.setVisible(false);
		}
	}

	public void hideSticker() {
		if( mStickerButton != null ) {
			mStickerButton.setVisible(false);
		}
	}

	/**
	 * Hides the sticker first, since both sit over the head. The text wraps within 240 px and the
	 * label shrinks to the measured text, while the bubble adds 30 by 40 px: 120 by 30 text gives
	 * a 150 by 70 bubble. The bubble is tinted with objectColor, and mTimeSay starts update's 6000
	 * ms timer.
	 */
	public void Say( String text ) {
		hideSticker();

		if( mTextSayButton != null ) {
			Label label = (Label) mTextSayButton.findActor("lblText");

			label.getStyle().fontColor = Color.BLACK;
			label.setAlignment(Align.center, Align.left);
			label.setWidth(240);
			label.setHeight(70);
			label.setWrap(true);

			label.setText(text);
			label.layout();
			GlyphLayout layoutText = label.getGlyphLayout();
			float gw = layoutText.width;
			float gh = layoutText.height;
			label.setSize(gw, gh);
			label.setPosition(15, 25);

			// Copies WHITE so that rgb888ToColor writes into a new Color rather than the shared
			// constant.
			Color c = new Color(Color.WHITE);
			Color.rgb888ToColor(c, objectColor);
			mTextSayButton.setColor(c);
			mTextSayButton.setSize(30 + gw, 40 + gh);

			mTextSayButton.setVisible(true);
			mTextSayButton.toBack();

			mTimeSay = System.currentTimeMillis();
		}
	}

	/**
	 * Resets colour and scale so a repeated call starts opaque. The image rises 20 px in 0.2 s,
	 * then rises another 40 px while fading out over 0.3 s and 0.5 s, then hides.
	 */
	public void showLevelUp() {
		if( mLevelUpEffect != null ) {
			float dx = getScreenX() - ((int)(mLevelUpEffect.getWidth()/2))  + 18;
			float dy = getScreenY() - getAvatarHeight();
			dy = canvasSize.y - dy;
			mLevelUpEffect.setColor(1, 1, 1, 1);
			mLevelUpEffect.setScale(1);
			mLevelUpEffect.setPosition(dx,dy);

			mLevelUpEffect.addAction(
					Actions.sequence(
							Actions.show(),
							Actions.parallel(
									Actions.moveTo(dx, 20+dy, 0.2f)
								),
							Actions.parallel(
									Actions.color(new Color(1, 1, 1, 0), 0.5f),
									Actions.moveTo(dx, 60+dy, 0.3f)
								),
							Actions.hide()
							));
		}
	}

	/**
	 * Does nothing before createUI supplies a board. The message shows in yellow with the object's
	 * name, and hiding sets awayStatus to AS_NONE whatever its value was.
	 */
	public void showAwayBoard(boolean show, String text) {
		if( mAwayBoardButton != null ) {
			if (show) {
				awayStatus = eAwayStatus.AS_AWAY;

				awayBoardText = text;
				Button panel = (Button)mAwayBoardButton.findActor("pnlBoard");
				Label lblMessage = (Label)panel.findActor("lblMessage");
				Label lblName = (Label)panel.findActor("lblName");

				lblMessage.getStyle().fontColor = Color.YELLOW;
				lblMessage.setText(awayBoardText);
				lblMessage.layout();
				lblName.setText(objectName);

				mAwayBoardButton.setVisible(true);
			} else {
				awayStatus = eAwayStatus.AS_NONE;

				mAwayBoardButton.setVisible(false);
			}
		}
	}

	/**
	 * Same as showAwayBoard with a green message and AS_SHOP; hiding likewise resets awayStatus to
	 * AS_NONE.
	 */
	public void showShopBoard(boolean show, String text) {
		if( mShopBoardButton != null ) {
			if (show) {
				awayStatus = eAwayStatus.AS_SHOP;

				shopBoardText = text;
				Button panel = (Button)mShopBoardButton.findActor("pnlBoard");
				Label lblMessage = (Label)panel.findActor("lblMessage");
				Label lblName = (Label)panel.findActor("lblName");

				lblMessage.setText(shopBoardText);
				lblMessage.getStyle().fontColor = Color.GREEN;
				lblName.setText(objectName);

				mShopBoardButton.setVisible(true);
			} else {
				awayStatus = eAwayStatus.AS_NONE;

				mShopBoardButton.setVisible(false);
			}
		}
	}

	@Override
	public void showTouchBalloon(boolean show, String spritekey, String showSound, String touchSound ) {
		if( mTouchBalloonButton != null ) {
			if( show ) {
				playSound(showSound); 
				mTouchSound = touchSound;
				
				AniImage image = (AniImage) mTouchBalloonButton.findActor("AniImage");
				if( image != null ) {
					image.setAniCount(1);
					image.setSpriteKey(0, spritekey);
				}
				
				AniImage effect = (AniImage) mTouchBalloonButton.findActor("Effect");
				if( effect != null ) {
					effect.setVisible(false);
				}
				
				mTouchBalloonButton.setVisible(true);
			} else {
				mTouchBalloonButton.setVisible(false);
				mTouchSound = "";
			}
		}
	}
	
	/**
	 * Uses the face part "f" first, then the body part "b", as 240 minus the part's py: a py of 80
	 * gives 160. 160 is also the result when neither part exists.
	 */
	public float getAvatarHeight() {
		for( int i=0; i<mParts.size; i++ ) {
			PartsObject po = mParts.get(i);
			if( po.getCode().compareToIgnoreCase("f") == 0 )
				return 240-po.getPy();
		}
		
		for( int i=0; i<mParts.size; i++ ) {
			PartsObject po = mParts.get(i);
			if( po.getCode().compareToIgnoreCase("b") == 0 )
				return 240-po.getPy();
		}
		
		return 160;
	}

	@Override
	public long getCompareTime() {
		// Returns 0 once the bubble has timed out or before any Say.
		return mTimeSay;
	}

	/**
	 * Only stores the values; setNameLabel must run for them to show.
	 */
	public void setTitle(String sTitle, String sFamilyCode, String sFamily, int nFamilyColor, int nBadge) {
		mTitle = sTitle;
		familyCode = sFamilyCode;
		familyName = sFamily;
		familyColor = nFamilyColor;
		badgeCode = nBadge;
	}

	public void setBadge(int nBadge) {
		badgeCode = nBadge;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getBadge() {
		return badgeCode;
	}

	/**
	 * Removes every equipped item's layers, disposes the items and re-sorts once at the end.
	 */
	public void clearEquips() {
		for (EquipItem ei : mEquipItems) {
			if( ei.po != null ) {
				mParts.removeValue(ei.po, false);
			}
			if( ei.subpo != null ) {
				mParts.removeValue(ei.subpo, false);
			}
			ei.dispose();
		}
		mEquipItems.clear();

		sortParts();
	}

	/**
	 * Same as clearEquips for the avatar items.
	 */
	public void clearBodys() {
		for (EquipItem ei : mBodyItems) {
			if( ei.po != null ) {
				mParts.removeValue(ei.po, false);
			}
			if( ei.subpo != null ) {
				mParts.removeValue(ei.subpo, false);
			}
			ei.dispose();
		}
		mBodyItems.clear();

		sortParts();
	}

	/**
	 * Flags every layer owned by a worn item; layers added straight through addParts are not
	 * flagged.
	 */
	public void setFadeout() {
		for (EquipItem ei : mBodyItems) {
			if( ei.po != null ) {
				ei.po.runFade = true;
			}
			if( ei.subpo != null ) {
				ei.subpo.runFade = true;
			}
		}
		for (EquipItem ei : mEquipItems) {
			if( ei.po != null ) {
				ei.po.runFade = true;
			}
			if( ei.subpo != null ) {
				ei.subpo.runFade = true;
			}
		}
	}

	/**
	 * Does nothing before setRewardUI. nEffect 2 adds a second item slot. Rows are added only for
	 * an item whose code has at least four characters and is not "0000" (case-insensitive), and
	 * for positive experience or money. The panel is as wide as the widest row and as tall as all
	 * rows together: rows of 120 by 40 and 80 by 20 give 120 by 60.
	 */
	public void showRewardEffect(HaveItem item, int nExp, int nMoney, int nEffect) {
		eRewardEffect effect = eRewardEffect.NONE;
		if( nEffect == 2 )
			effect = eRewardEffect.RWD_EFFECT_X2;

		if( mRewardUI != null ) {
			Table table = (Table) mRewardUI.findActor("Table");

			table.clear();

			int nwidth = 0;
			int nheight = 0;

			// 아이템
			if (item.code.length() >= 4 && item.code.compareToIgnoreCase("0000") != 0) {
				String iconname = ItemTable.instance.getIcon(item.code);

				Icon icon = (Icon) buttonRewardSlot1.findActor("Icon");
				Color.rgb888ToColor(icon.maskColor, item.color);
				icon.setDrawable(BiscuitImage.getIcon(iconname));
				NumberImage ni = (NumberImage) buttonRewardSlot1.findActor("niCount");
				if (item.count > 1) {
					ni.setValue(String.valueOf(item.count));
				} else {
					ni.setValue("");
				}

				if (effect == eRewardEffect.RWD_EFFECT_X2) {
					Icon icon2 = (Icon) buttonRewardSlot2.findActor("Icon");
					Color.rgb888ToColor(icon2.maskColor, item.color);
					icon2.setDrawable(BiscuitImage.getIcon(iconname));
					NumberImage ni2 = (NumberImage) buttonRewardSlot2.findActor("niCount");
					if (item.count > 1) {
						ni2.setValue(String.valueOf(item.count));
					} else {
						ni2.setValue("");
					}

					buttonRewardSlot2.setX(10);
					buttonRewardSlot2.setVisible(true);
				} else {
					buttonRewardSlot2.setVisible(false);
				}

				table.add(mRewardItemButton).size(mRewardItemButton.getWidth(), mRewardItemButton.getHeight());
				table.row();

				if (nwidth < mRewardItemButton.getWidth())
					nwidth = (int) mRewardItemButton.getWidth();
				nheight += mRewardItemButton.getHeight();
			}

			// 경험치
			if (nExp > 0) {
				NumberImage ni = (NumberImage) mRewardExpButton.findActor("niExp");
				ni.setValue(String.valueOf(nExp));
				mRewardExpButton.setWidth( ni.getX()+ni.getPrefWidth() );

				table.add(mRewardExpButton).size(mRewardExpButton.getWidth(), mRewardExpButton.getHeight());
				table.row();

				if (nwidth < mRewardExpButton.getWidth())
					nwidth = (int) mRewardExpButton.getWidth();
				nheight += mRewardExpButton.getHeight();
			}

			// 금액
			if (nMoney > 0) {
				NumberImage ni = (NumberImage) mRewardMoneyButton.findActor("niMoney");
				ni.setValue(String.valueOf(nMoney));

				mRewardMoneyButton.setWidth( ni.getX()+ni.getPrefWidth() );

				table.add(mRewardMoneyButton).size(mRewardMoneyButton.getWidth(), mRewardMoneyButton.getHeight());
				table.row();

				if (nwidth < mRewardMoneyButton.getWidth())
					nwidth = (int) mRewardMoneyButton.getWidth();
				nheight += mRewardMoneyButton.getHeight();
			}

			mRewardUI.setSize(nwidth, nheight);
			table.setSize(nwidth, nheight);
			float dx = getScreenX() - ((int)(mRewardUI.getWidth()/2)) + 18;
			// Uses the name plate height, so mNameButton must exist when a reward is shown.
			float dy = getScreenY() - mNameButton.getHeight() - getAvatarHeight();
			dy = canvasSize.y - dy;

			mRewardUI.clearActions();
			// The fade in (0.2 s), hold (1.0 s) and fade out (0.2 s) last 1.4 s, the same as the
			// 35 px rise, so the panel hides as it finishes rising.
			mRewardUI.addAction(
					Actions.parallel(
							Actions.sequence(
									Actions.alpha(0), Actions.show(),
									Actions.alpha(1, 0.2f),
									Actions.delay(1.0f),
									Actions.alpha(0, 0.2f),
									Actions.hide()),
							Actions.sequence(
									Actions.moveTo(dx, dy), Actions.moveBy(0, 35, 1.4f)
							)
					)
			);

			buttonRewardSlot1.clearActions();
			buttonRewardSlot1.setPosition(0, 0);
			buttonRewardSlot2.clearActions();
			// With the doubled effect the two slots slide apart over 1.4 s: the second from x 10
			// to 40, the first from 0 to -20.
			if (effect == eRewardEffect.RWD_EFFECT_X2) {
				buttonRewardSlot2.addAction(
						Actions.sequence(
								Actions.moveTo(10, 0), Actions.moveBy(30, 0, 1.4f)
						)
				);

				buttonRewardSlot1.addAction(
						Actions.sequence(
								Actions.moveTo(0, 0), Actions.moveBy(-20, 0, 1.4f)
						)
				);
			}
		}
	}

	/**
	 * Hides the speech bubble first. The drawable is cleared before slowDrawSticker so the
	 * previous sticker does not show in the meantime. EMP_2 starts at twice the size shifted by
	 * -45 and settles back over 0.2 s. EMP_3 starts at three times the size shifted by -90,
	 * settles over 0.3 s, then bounces to 2x and back in 0.08 s steps. The 6000 ms hide timer
	 * restarts.
	 */
	public void showSticker(String code, eStickerAction sAction ) {
		hideSay();

		if( mStickerButton != null ) {
			Image image = (Image) UILib.instance.getActor(mStickerButton,"imgSticker");
			if (image != null) {
				image.setDrawable(null);

				BiscuitResource.slowDrawSticker( image, code );
			}

			image.clearActions();
			switch (sAction) {
			case EMP_2:
				image.addAction(Actions.sequence(
						Actions.parallel(Actions.scaleTo(2, 2, 0), Actions.moveBy(-45, -45, 0)),
						Actions.parallel(Actions.moveBy(45, 45, 0.2f), Actions.scaleTo(1, 1, 0.2f))
						));
				break;
			case EMP_3:
				image.addAction(Actions.sequence(
						Actions.scaleTo(3, 3, 0),
						Actions.moveBy(-90, -90, 0),
						Actions.parallel(Actions.moveBy(90, 90, 0.3f), Actions.scaleTo(1, 1, 0.3f)),
						Actions.parallel(Actions.moveBy(-45, -45, 0.08f), Actions.scaleTo(2, 2, 0.08f)),
						Actions.parallel(Actions.moveBy(45, 45, 0.08f), Actions.scaleTo(1, 1, 0.08f))
						));
				break;
			default:
				break;
			}

			mTimeSticker = System.currentTimeMillis();
			mStickerButton.setVisible(true);
		}
	}
}
