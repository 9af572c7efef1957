/*
 * Holds pending display data for users, keyed by UID, and hands entries out one at a time once the
 * sprites for their items are loaded. addUserQueue replaces any earlier entry for the same UID and
 * puts the new one last. get() looks only at the oldest entry. It returns that entry at once if it
 * needs no resources and drops it if the game screen has no such user. Otherwise it keeps the
 * entry until SpriteManager reports all its sprites complete.
 */
package com.prinolor.queue;

import com.prinolor.avatar.UserObject;
import com.prinolor.common.Output;
import com.prinolor.common.eDirection;
import com.prinolor.common.eGender;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.tables.ItemTable;
import com.prinolor.util.ParseUtil;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;

public class UserManager {
	public static class UserShowData {
		public int nUID;
		public int nWearCount;
		public String sNickName;
		public float nX;
		public float nY;
		public eDirection nDir;
		public int nColor;
		public int nFamilyColor;
		public int nTransColor;
		public int nAction;
		public String sTypeCode;
		public String sTransCode;
		public eGender nGender;
		public int nEmblem;
		public String[] sBodyItems;
		public int nBodyCount;
		public String[] sWearItems;
		public String sFamilyCode;
		public int nLevel;
		public int[] nHearts;
		public String sShopText;
		public int nShopShow;
		public int nAwayShow;
		public String sAwayText;
		public int nBadge;
		public String sTitle;
		public String sFamily;
		public int nRainbow = 0;
	    
		Array<String> currentResource = new Array<String>();
		
	    /**
	     * get() reads currentResource, which stays empty until this runs, so an entry queued
	     * before calling this is handed out at once.
	     */
	    public int extractResource() {// 현재 유저 오브젝트가 보유한 리소스
	    	currentResource.clear();
	    	
	    	innerParse(sBodyItems);
	    	innerParse(sWearItems);
	    	
			return currentResource.size;
	    }
		
		private void innerParse(String[] strs) {
		    for (int i=0;i<strs.length;i++
		    ) {
		    	// Each entry is split on ':' and its second token is looked up upper-cased, e.g.
		    	// "a:hat01:b" looks up "HAT01"; entries with fewer than three tokens are skipped.
		    	String[] params = ParseUtil.getTokens(strs[i], ":");
		    	if (params.length<3) continue;
		    	
		    	ItemTable.ItemData itemdata = ItemTable.instance.get(params[1].toUpperCase());
		    	if (itemdata!=null) {
		    		// realname is used in place of id when set, and attach adds a second resource.
		    		if (itemdata.realname.isEmpty()==false) {
		    			currentResource.add(itemdata.realname);
		    		}else{
		    			currentResource.add(itemdata.id);
		    		}
			    	if (itemdata.attach.isEmpty()==false)  currentResource.add(itemdata.attach);
		    	}
		    }
		}

	}
	
	public static UserManager instance = null;
	
	
	ArrayMap<String, UserShowData> mData = new ArrayMap<String, UserShowData>();
	
	public UserManager() {
		instance = this;
	}
	
	public boolean addUserQueue(UserShowData data) {
		String key = Integer.toString(data.nUID);
		// Removing first puts a re-sent user at the end of the order instead of keeping the old
		// position.
		if (mData.containsKey(key)) {
			mData.removeKey(key);
		}
		mData.put(key, data);
		return true;
	}
	
	public UserShowData get() {
		if (mData.size<1) return null; 
		
		UserShowData show = mData.getValueAt(0);
		if (show.currentResource.size<1) {// 현재 리소스가 존재 유무를 검사
			mData.removeIndex(0);
			return show;
		}
		
		UserObject uo = GameScreen.instance.getUserObject(show.nUID);
		if (uo==null)
		{
			Output.print("unknown userobject "+show.nUID);
			mData.removeIndex(0);
			return null;
		}
		
		// The entry stays at the head and blocks later ones, but each call advances texture
		// loading through checkSprites.
		if (SpriteManager.instance.checkSprites(show.currentResource)==false) {
			return null;
		}
		
		mData.removeIndex(0);

		return show;
	}
	
	public int getSize() {
		return mData.size;
	}
	
	/**
	 * Drops the pending entry for this UID; returns false when none is queued.
	 */
	public boolean cout(int uid) {
		String key = Integer.toString(uid);
		UserShowData the = mData.get(key);
		if (the!=null) {
	        System.out.println(String.format("Usermanager.cout1 : %s", the.sNickName));
			mData.removeKey(key);
			return true;
		}
		return false;
	}
	
	public void clearAll() {
		mData.clear();
	}

	public void dispose() {
		clearAll();
		instance = null;
	}
	
}
