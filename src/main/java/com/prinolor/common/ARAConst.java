/*
 * Game-wide constants plus static helpers that turn stored ints into enums, map directions to
 * their reverse and to text codes, and step a grid cell or a pixel offset one cell in a direction.
 * Grid y grows downward, so DIR_UP decrements y in getNextPos and gives a negative y in the offset
 * helpers, which keeps cell steps and pixel scrolls in agreement. Each int-to-enum lookup falls
 * back to that enum's MAX constant instead of throwing.
 */
package com.prinolor.common;

import com.prinolor.map.CellPos;
import com.badlogic.gdx.math.Vector2;

public class ARAConst {
	static public final String SKU_STAR10	= "star10";
	static public final String SKU_STAR20	= "star20";
	static public final String SKU_STAR50	= "star50";
	static public final String SKU_STAR100	= "star100";
	static public final String SKU_STAR500	= "star500";
	
	/**
	 * appVersion is the only non-final field here, so any code can reassign it at run time.
	 */
	static public int appVersion = 88;
	
	static public final int paramMax = 30;
	
	static public final int avatarSpriteWidth = 160;
	static public final int avatarSpriteHeight = 240;
	/**
	 * avatarSpritePX is half of the 160-pixel sprite width, and avatarSpritePY lies inside the
	 * 240-pixel height.
	 */
	static public final int avatarSpritePX = 80;
	static public final int avatarSpritePY = 200;
	static public final int avatarBodyHeight = 170;
	
	static public final int[] colorRainbow = { 0, 0xF80000, 0xF88200, 0xF8EB00, 0xB000, 0xA0F8, 0x20A0, 0x8000B0, 0xF8F8F8, 0x1, 0xF8B000};
	
	static public final float	avatarZoomMin = 1.0f;
	static public final float	avatarZoomMax = 0.32f;
	static public final float	avatarZoomDefault = 0.50f;

	static public final float	avatarFHDZoomMin = 1.0f;
	static public final float	avatarFHDZoomMax = 0.32f;
	static public final float	avatarFHDZoomDefault = 0.50f;

	static public final float	avatarSDZoomMin = 1.0f;
	static public final float	avatarSDZoomMax = 0.6f;
	static public final float	avatarSDZoomDefault = 0.7f;
	
	static public final int cellWidth = 36;		// 헥사 기준 폭
	static public final int cellHeight = 36;
	
	// 캐시나 .. 할때 이전 데이터를 모두 초비과 시키려고 하면은 이것을 높일것
	static public final int storageOld = 999;
	
	public static final int layerCount = 8;
	// 화면의 가로 셀 카운트
	public static final int fieldHCellCount = 7;
	
	public static final int maxScreenWidth = 1280;
	public static final int maxScreenHeight = 720;
	
	/**
	 * Indexes by ordinal, so 0 gives GENDER_MALE and 2 gives GENDER_MAX directly; anything below 0
	 * or at least 3 also falls back to GENDER_MAX.
	 */
	static public eGender getGender(int iValue) {
		eGender[] genders = eGender.values();
		if ((iValue >= 0) && (iValue < genders.length)) return genders[iValue];
		return eGender.GENDER_MAX;
	}
	
	static public eAction getAction(int iValue) {
		eAction[] acts = eAction.values();
		if ((iValue >= 0) && (iValue < acts.length)) return acts[iValue];
		return eAction.ACT_MAX;
	}
	
	/**
	 * Same ordinal lookup as getGender: for example 3 gives DIR_LEFT and 7 gives DIR_MAX.
	 */
	static public eDirection getDirection(int iValue) {
		eDirection[] dirs = eDirection.values();
		if ((iValue >= 0) && (iValue < dirs.length)) return dirs[iValue];
		return eDirection.DIR_MAX;
	}
	
	/**
	 * Swaps each opposite pair; DIR_MAX maps to itself, and a null argument throws
	 * NullPointerException from the switch.
	 */
	static public eDirection getReverseDirection(eDirection e) {
		switch (e) {
			case DIR_DOWN: return eDirection.DIR_UP;
			case DIR_UP: return eDirection.DIR_DOWN;
			case DIR_RIGHT: return eDirection.DIR_LEFT;
			case DIR_LEFT: return eDirection.DIR_RIGHT;
			default: return eDirection.DIR_MAX;
		}
	}
	
	/**
	 * The codes "0" to "3" equal each direction's ordinal in eDirection; DIR_MAX gets an empty
	 * string.
	 */
	static public String getDirectionCode(eDirection e) {
		switch (e) {
			case DIR_DOWN: return "0";
			case DIR_UP: return "1";
			case DIR_RIGHT: return "2";
			case DIR_LEFT: return "3";
			default: return "";
		}
	}
	
	/**
	 * ACT_STAND is sent as "TURN"; every action other than stand and move gets an empty string.
	 */
	static public String getActionCode(eAction e) {
		switch (e) {
		case ACT_STAND: return "TURN";
		case ACT_MOVE: return "MOVE";
		default: return "";
		}
	}
	
	// 다음 타일 좌표를 얻는다 : Grid 기준이기 때문에 그대로 사용할 수 있다
	static public CellPos getNextPos(CellPos cp, eDirection e) {
		return getNextPos(cp.x, cp.y, e);
	}
	/**
	 * Always returns a new CellPos, so the caller's position is untouched; for example (3,5) with
	 * DIR_UP gives (3,4), and DIR_MAX returns an unmoved copy.
	 */
	static public CellPos getNextPos(int cx, int cy, eDirection e) {
		CellPos cp = new CellPos(cx, cy);
		if (e == eDirection.DIR_MAX) return cp;
		
		if (e == eDirection.DIR_UP)
			cp.y--;
		else if (e == eDirection.DIR_RIGHT)
			cp.x++;
		else if (e == eDirection.DIR_DOWN)
			cp.y++;
		else if (e == eDirection.DIR_LEFT)
			cp.x--;
		return cp;
	}
	
	// 방향별 스크롤 길이 : 셀 한 칸
	static public Vector2 getScrollLength(eDirection e) {
		Vector2 v = new Vector2(0.0f, 0.0f);
		switch (e) {
			case DIR_DOWN: v.y = ARAConst.cellHeight; break;
			case DIR_UP: v.y = -ARAConst.cellHeight; break;
			case DIR_RIGHT: v.x = ARAConst.cellWidth; break;
			case DIR_LEFT: v.x = -ARAConst.cellWidth; break;
		}
		return v;
	}
	
	/**
	 * Reuses vOut when one is given, avoiding an allocation; it is zeroed first so a component
	 * from a previous direction never survives. Example: DIR_UP with lengths 10 and 20 yields
	 * (0,-20).
	 */
	static public Vector2 getMoveOffset(eDirection e, float fXLength, float fYLength, Vector2 vOut) {
		if (vOut == null) vOut = new Vector2(0.0f, 0.0f);
		vOut.set(0.0f, 0.0f);
		switch (e) {
			case DIR_DOWN: vOut.y = fYLength; break;
			case DIR_UP: vOut.y = -fYLength; break;
			case DIR_RIGHT: vOut.x = fXLength; break;
			case DIR_LEFT: vOut.x = -fXLength; break;
		}
		return vOut;
	}
	
	/********** 캐싱 **********/
	public static final int lifeSound = 60;
	/**
	 * 360, six times lifeSound, in the same unit as lifeSound.
	 */
	public static final int lifeTexture = 60 * 6;
	
	/**
	 * A mutable holder: every code sharing a TString reference sees reassignments of str, which
	 * starts empty rather than null.
	 */
	static public class TString {
		public String str = "";
	}
	
	public static final int heartCountMax = 7;
	public static final int emoCountMax = 5;

	public static final int skyLayers = 3;
	public static final int skyCellHeight = 18 * 26;			// 18px * 26cell
	public static final int speedHuman = 280;
	
	public static final int avatarEquipItemMax = 8;
	public static final int avatarHaveItemMax = 100;
}
