/*
 * Drives the local player's avatar: the constructor publishes itself as instance, and each update
 * turns input (or a followed user's action) into movement that the map must allow before it is
 * committed, scrolled to and reported over the network. A held-item list keyed by slot, timed-item
 * countdowns run once per wall-clock second, hearts and money mirrored into Wire, and emoticon
 * flags hang off the same object. dispose writes the level, creation date and worn items into the
 * stored user shape before tearing down.
 */
package com.prinolor.avatar;

import com.prinolor.UserPref;
import com.prinolor.Wire;
import com.prinolor.common.ARAConst;
import com.prinolor.common.UserShapeData;
import com.prinolor.common.eAction;
import com.prinolor.common.eDirection;
import com.prinolor.map.ARAMapLayer;
import com.prinolor.map.ARAMapObject;
import com.prinolor.net.NetUtil;
import com.prinolor.tables.ItemTable;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.PlayerInputAdapter;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class PlayerObject extends UserObject {
	/**
	 * Last constructed PlayerObject; each new constructor call overwrites it.
	 */
	public static PlayerObject instance = null;
	
	protected PlayerInputAdapter		mInputAdapter = new PlayerInputAdapter();
	
	public UserObject targetUser = null;
	
	public boolean heartStatus = false;
	public int expRate = 0;
	public int curExp = 0;
	public int nextExp = 0;
	public String comment = "";
	public String email = "";
	public String mCreateDate = "";
	public String mSogonid = "";
	public String mPassword = "";
	public int mMoneyFake = 0;
	
	/**
	 * Mirrored to Wire at index pos + 1, since Wire index 0 holds money.
	 */
	private int[] mHearts = new int[ARAConst.heartCountMax];
	private boolean[] mEmoticons = new boolean[40];
	private int[] mUseEmoticons = new int[ARAConst.emoCountMax];
	
	/**
	 * Held items, looked up by slot; setHaveItem keeps a slot to one entry by replacing it in
	 * place, and the lookups return the first match.
	 */
	private Array<HaveItem> mHaveItems = new Array<HaveItem>();
	
	public boolean bPrefDontSave = false;
	
	public PlayerObject() {
		instance = this;
		mInputAdapter.Player = this;
	}
			
	public Vector2 getMoveDeltaV2() { return mMoveDelta; }
		
	@Override
	public void setMapObject(ARAMapObject map, ARAMapLayer layer) {
		mInputAdapter.Map = map;
		super.setMapObject(map, layer);
	}
	
	/**
	 * Reports a turn to the network only when the base class accepted the action, the action is a
	 * move and the facing changed; starting or stopping a move is not sent from here.
	 */
	public boolean setAction(eAction action, eDirection dir, boolean forceUpdate) {
		eDirection lastdir = mDirection;
		
		if (super.setAction(action, dir, forceUpdate)) {
			if (mAction == eAction.ACT_MOVE && mDirection != lastdir) {
				if (NetUtil.instance != null) {
					NetUtil.instance.changeDirection(mAction, mDirection);
				}
			}
						
			return true;
		}
		
		return false;
	}
	
	/**
	 * Whole-second timestamp of the last timed-item countdown.
	 */
	long lastSec = 0;	
	
	/**
	 * Every held or equipped item with topt 1 loses one from times per call; once times is already
	 * 0, topt becomes 2. For example, times 2 goes to 1, then 0, then topt 2 on the third call.
	 */
	void updateTimeItem() {
		for (HaveItem each : mHaveItems) {
			if (each.topt == 1) {
				if (each.times > 0) {
					each.times--;
				} else {
					each.topt = 2;
				}
			}
		}

		for (EquipItem each : mEquipItems) {
			if (each.topt == 1) {
				if (each.times > 0) {
					each.times--;
				} else {
					each.topt = 2;
				}
			}
		}
	}
	
	public void update(float fDeltaTime) {
		// With no targetUser, movement comes from input; otherwise the player copies that user's
		// move.
		if (targetUser == null) {
			if (mInputAdapter != null) {
				mInputAdapter.update();
				
				// DIR_MAX means no direction is pressed, so a move turns into a stand.
				if (mInputAdapter.MoveDir == eDirection.DIR_MAX) {
					if (mAction == eAction.ACT_MOVE) {
						setNextAction(eAction.ACT_STAND);
					}
				} else {
					if (mAction == eAction.ACT_STAND) {
						setNextAction(eAction.ACT_MOVE, mInputAdapter.MoveDir);
					} else if (mAction == eAction.ACT_SIT) {
						if (mInputAdapter.LastMoveDir != mInputAdapter.MoveDir) {
							if (mInputAdapter.MoveDir != mDirection && NetUtil.instance != null) {
								NetUtil.instance.sendACT(36, mInputAdapter.MoveDir);
							}
						}
					}
				}
				
				// Stored so the next update can tell whether the input direction changed.
				mInputAdapter.LastMoveDir = mInputAdapter.MoveDir;
			}
		} else {
			// Follows only a real move by the target; anything else makes the player stand in its
			// own facing.
			if (targetUser.getAction() == eAction.ACT_MOVE && targetUser.getDirection() != eDirection.DIR_MAX) { 
				setNextAction(targetUser.getAction(), targetUser.getDirection());
			} else {
				setNextAction(eAction.ACT_STAND, mDirection);
			}
		}
		
		if (mAction == eAction.ACT_MOVE && mDirection != eDirection.DIR_MAX) {
			// Step length is speed times delta; for example, speed 120 at 0.016 s gives 1.92 units
			// along the facing.
			float fValue = mMoveSpeed * fDeltaTime;
			mMoveDelta = ARAConst.getMoveOffset(mDirection, fValue, fValue, mMoveDelta);
			
			// The candidate position is built in V1 and checked first, so worldPos changes only
			// when the map allows it, and a blocked step makes the player stand.
			V1.set(worldPos);
			V1.add(mMoveDelta);
			if (mMap.isMovable(V1, mDirection)) {
				worldPos.add(mMoveDelta);
				// After the move, the map scrolls and the screen and cell positions are recomputed
				// from the new worldPos.
				mMap.scrollTo(worldPos, true);
				screenPos = mMap.getCenterPos(mLayer, worldPos, screenPos);
				cellPos = mMap.getCellPosByWorld(mLayer, worldPos, cellPos);
				
				if (NetUtil.instance != null) {
					NetUtil.instance.moveTarget(worldPos, mDirection);
				}
			} else {
				setNextAction(eAction.ACT_STAND, mDirection);
			}
		}
		
		// count down timed items once per second
		long cur = System.currentTimeMillis() / 1000;
		// Runs the countdown at most once per change of wall-clock second, whatever the frame
		// rate, and also on the first update, since lastSec starts at 0.
		if (cur != lastSec) {
			lastSec = cur;
			updateTimeItem();
		}
		
		// The base update runs after movement, so it sees this frame's position and action.
		super.update(fDeltaTime);
	}
	
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
		super.render(camera, sb, fDeltaTime);
	}
	
	public PlayerInputAdapter getInputAdapter() { return mInputAdapter; }
	
	/**
	 * Returns a new array built from the list rather than the list itself.
	 */
	public HaveItem[] getHaveItems() { return mHaveItems.toArray(HaveItem.class); }
	
	public HaveItem getHaveItem(int slot) {
		for (int i = 0; i < mHaveItems.size; i++) {
			HaveItem item = mHaveItems.get(i);
			
			if (item.slot == slot) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Rejects a code unknown to ItemTable and returns false without changing anything; otherwise
	 * it updates the entry for that slot or appends a new one.
	 */
	public boolean setHaveItem(int slot, int id, String code, int color, int count, String sItemOpt1, int nItemNopt1, String sItemOpt2, int nItemNopt2, int nTimeOpt, int nItemTime) {
		ItemTable.ItemData data = ItemTable.instance.get(code);
		if (data == null) return false;
		
		for (int i = 0; i < mHaveItems.size; i++) {
			HaveItem item = mHaveItems.get(i);
			if (item.slot == slot) {
				item.setManual(slot, id, code, color, count, sItemOpt1, nItemNopt1, sItemOpt2, nItemNopt2, nTimeOpt, nItemTime);
				return true;
			}
		}
		
		HaveItem item = new HaveItem();
		item.setManual(slot, id, code, color, count, sItemOpt1, nItemNopt1, sItemOpt2, nItemNopt2, nTimeOpt, nItemTime);
		
		mHaveItems.add(item);
		return true;
	}

	/**
	 * Sums counts over every slot whose code matches, ignoring case; for example, two slots
	 * holding 3 and 5 give 8.
	 */
	public int getItemCount(String code) {
		int totalCount = 0;
		for (HaveItem item : mHaveItems) {
			if (item.code.compareToIgnoreCase(code) == 0) {
				totalCount += item.count;
			}
		}
		return totalCount;
	}

	/**
	 * A negative slot answers 0 without searching, as does a slot that is not held.
	 */
	public int getItemCount(int slot) {
		if (slot < 0) return 0;

		for (HaveItem item : mHaveItems) {
			if (item.slot == slot) {
				return item.count;
			}
		}

		return 0;
	}
	
	public void clearHaveItems() {
		mHaveItems.clear();
	}

	/**
	 * Removes only the first entry with that slot.
	 */
	public boolean clearHaveItem(int slot) {
		for (int i = 0; i < mHaveItems.size; i++) {
			HaveItem item = mHaveItems.get(i);
			if (item.slot == slot) {
				mHaveItems.removeIndex(i);
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Returns a new HaveItem built from the held one, or null when the slot is empty.
	 */
	public HaveItem cloneHaveItem(int slot) {
		HaveItem held = getHaveItem(slot);
		if (held == null) return null;
		
		return new HaveItem(held);
	}
	
	/**
	 * Only sends the use request and leaves the local count unchanged; it returns true whenever
	 * the slot exists, even without a network connection.
	 */
	public boolean useHaveItem(int slot) {
		for (int i = 0; i < mHaveItems.size; i++) {
			HaveItem item = mHaveItems.get(i);
			if (item.slot == slot) {
				if (NetUtil.instance != null) {
					NetUtil.instance.sendUseItem(slot);
				}
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Copies identity, body items and equipped items, then forces the copy to stand facing down.
	 */
	public void cloneAvatar(AvatarObject avatar) {
		if (avatar == null) return;
		
		avatar.setProperty(objectID, objectName, emblemID, gender, level, objectColor, 0);
		
		avatar.resetBodyItems(mBodyItems.toArray(EquipItem.class));
		avatar.resetEquipItems(mEquipItems.toArray(EquipItem.class));
		
		avatar.setAction(eAction.ACT_STAND, eDirection.DIR_DOWN, true);

	}
	
		public void setPlayerProperty(int _heartstatus, int _exp, String _comment) {
			// Only 1 means true; any other value gives false.
			heartStatus = _heartstatus == 1 ? true : false;
			curExp = _exp;
			comment = _comment;
		}
		
		public void setMoney(int n1, int n2) {
			// Money lives in Wire index 0, which getMoney reads back.
			mMoneyFake = n1;
			Wire.instance.setValue(0, n1);
		}
		
		public int getMoney(int npos) {
			return Wire.instance.getValue(0);
		}
		
		public void setHeart(int pos, int heart) {
			if (pos >=0 && pos < mHearts.length) {
				mHearts[pos] = heart;
			}
			
			Wire.instance.setValue(pos + 1, heart);
		}
		
		/**
		 * Entries beyond the local capacity are ignored, and a shorter input leaves the remaining
		 * hearts unchanged; the whole local array is then pushed to Wire.
		 */
		public void setHeart(int[] hearts) {
			for (int i = 0; i < hearts.length; i++) {
				if (i < mHearts.length) {
					mHearts[i] = hearts[i];
				}
			}
			
			Wire.instance.setHeart(mHearts);
		}

		public int getHeart(int npos) {
			if (npos >= 0 && npos < mHearts.length) {
				return mHearts[npos];
			}
			
			return 0;
		}
		
		public int[] getHearts() {
			return mHearts;
		}
		
		/**
		 * A '1' enables a flag and any other character disables it, while positions past the
		 * string's end keep their old values; for example, "101" enables 0 and 2 and disables 1.
		 */
		public void setEmoticons(String emoticons, String[] useemoticons) {
			for (int i = 0; i < emoticons.length() && i < mEmoticons.length; i++) {
				if (emoticons.charAt(i) == '1')	mEmoticons[i] = true;
				else mEmoticons[i] = false;
			}
			
			for (int i = 0; i < ARAConst.emoCountMax && i < useemoticons.length; i++) {
				mUseEmoticons[i] = ParseUtil.toInt(useemoticons[i]);
			}
		}
		
		/**
		 * Returns the capacity, 40, rather than the number enabled.
		 */
		public int getEmoticonCount() {
			return mEmoticons.length;
		}
		
		public boolean enableEmoticon(int index) {
			if (index >= 0 && index < mEmoticons.length) {
				return mEmoticons[index];
			}
			
			return false;
		}
		
		/**
		 * Out-of-range indexes give -1 rather than throwing.
		 */
		public int getUseEmoticon(int index) {
			if (index >= 0 && index < mUseEmoticons.length) {
				return mUseEmoticons[index];
			}
			
			return -1;
		}
		
		public void setUseEmoticon(int index, int id) {
			if (index >= 0 && index < mUseEmoticons.length) {
				mUseEmoticons[index] = id;
			}
		}
		
	/**
	 * Before the base teardown, the saved shape for this name gets the level, creation date and
	 * each body item's code and colour, followed by each equipped item's, all with slot -1, and is
	 * then saved.
	 */
	public void dispose() {
		if (UserPref.instance != null) {
			UserShapeData ud = UserPref.instance.getUserShape(objectName);
			if (ud != null) {
				ud.Level = level;
				ud.CreateDate = mCreateDate;

				ud.EquipItems.clear();
				for (EquipItem equipitem : mBodyItems) {
					EquipItem n = new EquipItem();
					
					n.set(-1, equipitem.code, equipitem.color, "0", 0, "0", 0, 0, 0, null, null);
					ud.EquipItems.add(n);
				}

				for (EquipItem equipitem : mEquipItems) {
					EquipItem n = new EquipItem();
					
					n.set(-1, equipitem.code, equipitem.color, "", 0, "0", 0, 0, 0, null, null);
					ud.EquipItems.add(n);
				}
				
				UserPref.instance.saveBiscuit();
			}
		}
		
		super.dispose();
		mHaveItems.clear();
	}

	/**
	 * Zeroes Wire's money and hearts along with the local state, so the mirrored values match the
	 * reset player.
	 */
	public void reuse() {
		targetUser = null;
		
		heartStatus = false;
		expRate = 0;
		curExp = 0;
		nextExp = 0;
		comment = "";
		email = "";
		
		for (int i = 0; i < mHearts.length; i++) mHearts[i] = 0;
		for (int i = 0; i < mEmoticons.length; i++) mEmoticons[i] = false;
		for (int i = 0; i < mUseEmoticons.length; i++) mUseEmoticons[i] = 0;
		
		Wire.instance.setValue(0, 0); 
		Wire.instance.setHeart(mHearts);

		mHaveItems.clear();
	}
	
	/**
	 * Play requires not being away, having a map and that map being in MM_ALLDRAW mode.
	 */
	public boolean enablePlay() {
		return awayStatus == CharacterObject.eAwayStatus.AS_NONE && mMap != null && mMap.mapMode == ARAMapObject.eMapMode.MM_ALLDRAW;
	}
	
	/**
	 * Each matching equipped item counts as 1, and held items add their count when it is positive;
	 * matching is case-sensitive, unlike getItemCount. For example, one equipped item plus a held
	 * count of 3 gives 4.
	 */
	public int checkItem(String itemcode) {
		int havecount = 0;
		for (EquipItem ei : mEquipItems) {
			if (ei.code.compareTo(itemcode) == 0) ++havecount;
		}
		
		for (HaveItem hi : mHaveItems) {
			if (hi.code.compareTo(itemcode) == 0 && hi.count > 0) havecount += hi.count;
		}
		
		return havecount;
	}
}
